package usi.common;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SocketProtocolTest {

    private static ControllerStub controller;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startController() throws Exception {
        controller = new ControllerStub();
    }

    @AfterClass
    public static void stopController() throws Exception {
        controller.stop();
    }

    private Recorder connect(String ip) throws Exception {
        Settings settings = new Settings(new File(folder.getRoot(), "test.settings").getPath());
        settings.setIPAddress1(ip);
        Recorder recorder = new Recorder();
        new SocketProtocol(recorder, null, null, null, recorder, null, null, settings, null, null);
        return recorder;
    }

    @Test
    public void takeReachesEveryClientAndTheMatrix() throws Exception {
        Recorder first = connect("127.0.0.1");
        first.await("up");
        Recorder second = connect("127.0.0.1");
        second.await("up");
        // a round trip, so that the controller has taken the second client in
        second.protocol.requestLevelInfo(0);
        second.await("level 0");
        first.protocol.takeStn(7, (short) 2, (short) 4, 5);
        assertEquals("xpt 2 4 5", second.await("xpt"));
        assertEquals("xpt 2 4 5", first.await("xpt"));
        second.protocol.take((short) 6, (short) 4, 2);
        first.await("xpt 6 4 2");
        first.protocol.requestMatrixWithEndFlag();
        assertEquals("out 4 [2, 6, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1]", first.await("out 4"));
        first.await("out 5");
        first.await("matrixDone");
        first.protocol.close();
        first.await("down");
    }

    @Test
    public void lockProtectAndClear() throws Exception {
        Recorder panel = connect("127.0.0.1");
        panel.await("up");
        panel.protocol.lock((short) 2, 1, (short) 3);
        assertEquals("lock 2 3 1 1", panel.await("lock"));
        panel.protocol.protect((short) 2, 6, (short) 3);
        assertEquals("lock 2 3 7 1", panel.await("lock"));
        // the locked level refuses even its own station; the protected ones only others
        panel.protocol.takeStn(9, (short) 5, (short) 2, 7);
        panel.protocol.takeStn(3, (short) 5, (short) 2, 7);
        assertEquals("xpt 5 2 6", panel.await("xpt"));
        panel.protocol.requestLockStatus();
        assertEquals("lock 2 3 7 1", panel.await("lock"));
        panel.protocol.clearLock((short) 2, 7, (short) 3);
        assertEquals("lock 2 3 0 0", panel.await("lock"));
        panel.protocol.close();
    }

    @Test
    public void shuffleIsReadBack() throws Exception {
        Recorder panel = connect("127.0.0.1");
        panel.await("up");
        byte[] map = {1, 0, 16, 17, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        panel.protocol.shuffle((short) 3, map, 1L);
        panel.protocol.requestAudioShuffleStatus(3, 1, 1L);
        assertEquals("shuffle 3 [1, 0, 16, 17, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15]", panel.await("shuffle"));
        panel.protocol.close();
    }

    @Test
    public void levelsAndDeviceTables() throws Exception {
        Recorder panel = connect("127.0.0.1");
        panel.await("up");
        panel.protocol.requestLevelInfo(1);
        assertEquals("level 1 AES1 3 2 1", panel.await("level"));
        panel.protocol.setLevelInfo(2, "AES 2", 4, 1);
        assertEquals("level 2 AES 2 4 1 2", panel.await("level"));
        panel.protocol.requestInputDevices();
        assertEquals("input 1 CAM1 1 0", panel.await("input"));
        panel.await("input 6 GFX1");
        panel.await("inputEnd");
        panel.protocol.requestOutputDevices();
        panel.await("output 5 TX1");
        panel.await("outputEnd");
        DeviceEntry entry = new DeviceEntry(7, "NEW OUT", new int[16], new int[16]);
        entry.setLOSMode(1, 1);
        panel.protocol.setDevice((byte) 1, 7, entry);
        assertEquals("output 7 NEW OUT 0 1", panel.await("output"));
        panel.protocol.close();
    }

    @Test
    public void nothingListening() throws Exception {
        Recorder panel = connect("127.0.0.2");
        String status = panel.await("status No connection");
        assertTrue(status, status.contains("127.0.0.2"));
        panel.await("down");
        assertNull(panel.protocol);
    }
}
