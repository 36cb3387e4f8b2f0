/*
 * Drives SocketProtocol through a Recorder against three kinds of endpoint: an address where
 * nothing listens, the ControllerStub started once for the whole class, and a plain ServerSocket
 * that writes protocol lines by hand. Each test builds its own Settings in a temporary folder,
 * sets only the first IP address, and then waits for recorded callback lines in the order it
 * expects them. Recorder.await discards every line that does not match, so each expected line must
 * arrive after the one awaited before it.
 */
package usi.common;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

    /**
     * Only IP address 1 is set, so the path to the controller is decided by that address alone.
     */
    private Recorder connect(String ip) throws Exception {
        Settings settings = new Settings(new File(folder.getRoot(), "test.settings").getPath());
        settings.setIPAddress1(ip);
        return Recorder.connect(settings);
    }

    @Test
    public void nothingListening() throws Exception {
        Recorder panel = connect("127.0.0.2");
        String status = panel.await("receiveStatusMessage No connection");
        assertTrue(status, status.contains("127.0.0.2"));
        panel.await("communicationsDown");
        // Recorder sets protocol only when a callback passes a SocketProtocol argument, so null
        // means that no such callback came before the link went down.
        assertNull(panel.protocol);
    }

    @Test
    public void hardwareChangesReachEveryReceiver() throws Exception {
        Recorder rman = connect("127.0.0.1");
        rman.await("communicationsUp");
        // a round trip, so that the controller has taken the client in
        rman.protocol.requestLevelInfo(0);
        rman.await("levelUpdate 0");
        controller.console("ALARM 0 9 3 2 5 6");
        rman.await("chassisAlarmDeltaUpdate 0 9 3 2 5 6");
        // the log and the alarm manager are told in words
        rman.await("receiveStatusMessage Chassis 0 alarm 9 type 3 count 2 (5,6)");
        // await removes each line it returns, so this second call needs a second matching line,
        // one for each receiver that was told.
        rman.await("receiveStatusMessage Chassis 0 alarm 9 type 3 count 2 (5,6)");
        rman.await("chassisAlarmDeltaEndFound");
        rman.protocol.close();
    }

    @Test
    public void emptyListKeepsTheLink() throws Exception {
        try (ServerSocket server = new ServerSocket(SocketProtocol.PORT, 1, InetAddress.getByName("127.0.0.3"))) {
            Recorder rman = connect("127.0.0.3");
            Socket client = server.accept();
            PrintWriter out = new PrintWriter(client.getOutputStream(), true);
            // a chassis with no boards: its board-lost list is empty
            out.println("CHALARM\t1\t2\t0\t1\t1,1,-1,-1,-1,1\t");
            out.println("CHALARMEND\t1");
            // These waits prove only that the data callback and the end callback both arrive, in
            // that order, after an empty board-lost list.
            rman.await("ChassisAlarmData 1 2");
            rman.await("ChassisAlarmEndFound 1");
            rman.protocol.close();
            client.close();
        }
    }
}
