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
        return Recorder.connect(settings);
    }

    @Test
    public void takeReachesEveryClientAndTheMatrix() throws Exception {
        Recorder first = connect("127.0.0.1");
        first.await("communicationsUp");
        Recorder second = connect("127.0.0.1");
        second.await("communicationsUp");
        // a round trip, so that the controller has taken the second client in
        second.protocol.requestLevelInfo(0);
        second.await("levelUpdate 0");
        first.protocol.takeStn(7, (short) 2, (short) 4, 5);
        assertEquals("xptUpdate 2 4 5", second.await("xptUpdate"));
        assertEquals("xptUpdate 2 4 5", first.await("xptUpdate"));
        second.protocol.take((short) 6, (short) 4, 2);
        first.await("xptUpdate 6 4 2");
        first.protocol.requestMatrixWithEndFlag();
        assertEquals("outputUpdate 4 [2, 6, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1]", first.await("outputUpdate 4"));
        first.await("outputUpdate 5");
        first.await("matrixStatusDone");
        first.protocol.close();
        first.await("communicationsDown");
    }

    @Test
    public void lockProtectAndClear() throws Exception {
        Recorder panel = connect("127.0.0.1");
        panel.await("communicationsUp");
        panel.protocol.lock((short) 2, 1, (short) 3);
        assertEquals("lockUpdate 2 3 1 1", panel.await("lockUpdate"));
        panel.protocol.protect((short) 2, 6, (short) 3);
        assertEquals("lockUpdate 2 3 7 1", panel.await("lockUpdate"));
        // the locked level refuses even its own station; the protected ones only others
        panel.protocol.takeStn(9, (short) 5, (short) 2, 7);
        panel.protocol.takeStn(3, (short) 5, (short) 2, 7);
        assertEquals("xptUpdate 5 2 6", panel.await("xptUpdate"));
        panel.protocol.requestLockStatus();
        assertEquals("lockUpdate 2 3 7 1", panel.await("lockUpdate"));
        panel.protocol.clearLock((short) 2, 7, (short) 3);
        assertEquals("lockUpdate 2 3 0 0", panel.await("lockUpdate"));
        panel.protocol.close();
    }

    @Test
    public void shuffleIsReadBack() throws Exception {
        Recorder panel = connect("127.0.0.1");
        panel.await("communicationsUp");
        byte[] map = {1, 0, 16, 17, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        panel.protocol.shuffle((short) 3, map, 1L);
        panel.protocol.requestAudioShuffleStatus(3, 1, 1L);
        assertEquals("shuffleStatus 3 [1, 0, 16, 17, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15]", panel.await("shuffleStatus"));
        panel.protocol.close();
    }

    @Test
    public void levelsAndDeviceTables() throws Exception {
        Recorder panel = connect("127.0.0.1");
        panel.await("communicationsUp");
        panel.protocol.requestLevelInfo(1);
        assertEquals("levelUpdate 1 AES1 3 2 1", panel.await("levelUpdate"));
        panel.protocol.setLevelInfo(2, "AES 2", 4, 1);
        assertEquals("levelUpdate 2 AES 2 4 1 2", panel.await("levelUpdate"));
        panel.protocol.requestInputDevices();
        assertEquals("inputDeviceUpdate 1 CAM1 1 0", panel.await("inputDeviceUpdate"));
        panel.await("inputDeviceUpdate 6 GFX1");
        panel.await("inputEndOfDeviceTableUpdate");
        panel.protocol.requestOutputDevices();
        panel.await("outputDeviceUpdate 5 TX1");
        panel.await("outputEndOfDeviceTableUpdate");
        DeviceEntry entry = new DeviceEntry(7, "NEW OUT", new int[16], new int[16]);
        entry.setLOSMode(1, 1);
        panel.protocol.setDevice((byte) 1, 7, entry);
        assertEquals("outputDeviceUpdate 7 NEW OUT 0 1", panel.await("outputDeviceUpdate"));
        panel.protocol.close();
    }

    @Test
    public void nothingListening() throws Exception {
        Recorder panel = connect("127.0.0.2");
        String status = panel.await("receiveStatusMessage No connection");
        assertTrue(status, status.contains("127.0.0.2"));
        panel.await("communicationsDown");
        assertNull(panel.protocol);
    }

    @Test
    public void powerUpAnswersEndInTheOrderRManCountsOn() throws Exception {
        Recorder rman = connect("127.0.0.1");
        rman.await("communicationsUp");
        rman.protocol.requestChassisMisc(0, 0, 0);
        rman.protocol.requestChassisBoardInfo(0, 0, -1);
        rman.protocol.requestChassisAlarm(0, 0, 0);
        rman.protocol.requestChassisBoardMap(0, 0, 0);
        rman.protocol.requestLevelPresenseBoth(0, 0, 0);
        rman.protocol.requestTieInfo();
        rman.protocol.requestTielineStatus(0, 0);
        rman.protocol.requestPanelsInfo(0, 0);
        String[] order = {"ChassisMiscData 0 0 HD-IO-1 HD_input_output 0 0 1 81 0 0 1200 1 A 12 3 1 10001", "ChassisMiscData 0 0 HD-IO-1 HD_input_output 0 0 1 81 0 0 1110",
            "ChassisMiscData 0 1 HD-XP-1 HD_crosspoint 0 0 2 90 0 0 11100000", "ChassisMiscDataSC4 0 SC4-STUB alarms 2",
            "ChassisMiscEndFound 0", "ChassisBoardData -1 0 2 4121 2 C 5003 1", "ChassisBoardEndFound -1",
            "ChassisAlarmData 0 1 [0] [1] [1, 2, -1, -1, -1, 1] [0, 0]", "ChassisAlarmEndFound 0",
            "chassisAlarmActiveUpdate 2 4 5 1 0 0", "chassisAlarmActiveEndFound 0", "ChassisBoardMapData 0 2 [1, 0,",
            "ChassisBoardMapEndFound 0", "LevelSignalPresenseInData 0 2 1 [5]", "LevelSignalPresenseInEndFound 0",
            "LevelSignalPresenseOutData 0 0 0 [3]", "LevelSignalPresenseOutEndFound 0", "tielineUpdate TIE2 1 8 7 [8] [7] 0 0 0",
            "AllTieInfoReceived", "poolUpdate STUDIO-POOL 7 7 0 2 0 0 0 2", "AllPoolInfoReceived", "ClearSrcDestLists 1 0",
            "TieStatusIndexEndReceived 1", "updateTielinesGUI", "clearPanels", "panelInfoReceived 2 0 MCR-B CP-16 2.0 2 false",
            "updatePanelsGUI"};
        for (String answer : order) {
            rman.await(answer);
        }
        rman.protocol.close();
    }

    @Test
    public void crosspointToggleShowsInTheChassisData() throws Exception {
        Recorder rman = connect("127.0.0.1");
        rman.await("communicationsUp");
        String card = "ChassisMiscData 0 1 HD-XP-1 HD_crosspoint 0 0 2 90 0 0 ";
        rman.protocol.requestChMiscXpointControl(1, 0, 1);
        rman.await(card + "10110000");
        rman.await("ChassisMiscEndFound");
        // a redundant card hands over to the other one installed
        rman.protocol.requestChMiscXpointControl(1, 1, 1);
        rman.await(card + "11100000");
        rman.protocol.close();
    }

    @Test
    public void takeThroughATielineMovesItsChangeCount() throws Exception {
        Recorder rman = connect("127.0.0.1");
        rman.await("communicationsUp");
        rman.protocol.requestTielineStatusChangeCount(0, 0);
        int count = Integer.parseInt(rman.await("TieStatusChangedCountReceived").split(" ")[1]);
        rman.protocol.take((short) 2, (short) 5, 1);
        rman.protocol.requestTielineStatusChangeCount(0, 0);
        rman.await("TieStatusChangedCountReceived " + count);
        rman.protocol.take((short) 4, (short) 6, 7);
        rman.protocol.take((short) 7, (short) 5, 7);
        rman.await("receiveStatusMessage Take: source 7 to destination 5, levels 7");
        rman.protocol.requestTielineStatusChangeCount(0, 0);
        rman.await("TieStatusChangedCountReceived " + (count + 2));
        rman.protocol.requestTielineStatus(0, 1);
        rman.await("ClearSrcDestLists 0 1");
        rman.await("TielineStatusReceived 0 4 0 0");
        rman.await("TielineStatusReceived 0 5 1 0");
        rman.await("updateTielinesGUI");
        rman.protocol.close();
    }

    @Test
    public void hardwareChangesReachEveryReceiver() throws Exception {
        Recorder rman = connect("127.0.0.1");
        rman.await("communicationsUp");
        rman.protocol.requestLevelInfo(0);
        rman.await("levelUpdate 0");
        controller.console("ALARM 0 9 3 2 5 6");
        rman.await("chassisAlarmDeltaUpdate 0 9 3 2 5 6");
        // the log and the alarm manager are told in words
        rman.await("receiveStatusMessage Chassis 0 alarm 9 type 3 count 2 (5,6)");
        rman.await("receiveStatusMessage Chassis 0 alarm 9 type 3 count 2 (5,6)");
        rman.await("chassisAlarmDeltaEndFound");
        rman.protocol.requestSC4Misc(0, 0, 0);
        rman.await("ChassisMiscDataSC4 0 SC4-STUB alarms 3");
        controller.console("ALARM 0 9 3 0 5 6");
        rman.await("chassisAlarmDeltaUpdate 0 9 3 0 5 6");
        controller.console("PANEL 3 1 EDIT-C CP-8 1.0 1 1");
        rman.await("panelInfoChangedCountReceived 1");
        rman.protocol.requestPanelsInfo(0, 0);
        rman.await("panelInfoReceived 3 1 EDIT-C CP-8 1.0 1 true");
        rman.protocol.close();
    }
}
