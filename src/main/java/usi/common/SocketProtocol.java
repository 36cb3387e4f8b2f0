package usi.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The link to the router's controller. A background thread connects by TCP to
 * settings.getIPAddress1() on PORT, tells the first receiver communicationsUp,
 * then reads the controller's messages and hands each to its receiver, until
 * the link is lost or close() is called; then it tells communicationsDown.
 * Requests may be sent from any thread.
 *
 * Wire format: plain text, UTF-8, one message per line, fields separated by a
 * tab; the first field names the message. A list is its numbers separated by
 * commas. Levels are numbered 0-15; a set of levels is a bit field.
 *
 * Requests, client to controller, and what the controller answers:
 *   MATRIX                              OUT for each destination, then MATRIXEND
 *   TAKE  station src dst levels        (station -1: none) XPT to every client
 *   LOCKS                               LOCK for each locked or protected destination
 *   LOCK | PROTECT | CLEARLOCK  dst levels station
 *                                       LOCK to every client
 *   SHUFFLE  dst levels map             (map: 16 source channels, one per
 *                                       destination channel; 16 silence, 17 off)
 *   SHUFFLES dst count levels           SHUF for dst .. dst+count-1
 *   LEVEL level                         LEVEL
 *   SETLEVEL level type stereo name     LEVEL to every client
 *   INPUTS / OUTPUTS                    INDEV / OUTDEV for each device, then INEND / OUTEND
 *   SETDEV type index name numbers los  (type 0 input, 1 output) INDEV / OUTDEV to every client
 *
 * Messages, controller to client:
 *   OUT dst inputs                      the source on each level, -1 where none
 *   MATRIXEND
 *   XPT src dst levels                  a take, on the levels it was switched to
 *   LOCK dst panel levels types         a bit of types set within levels is a
 *                                       lock, clear a protect; levels 0: cleared
 *   SHUF dst map
 *   LEVEL level type stereo physical name
 *   INDEV | OUTDEV index name numbers los   a number and a LOS mode per level
 *   INEND / OUTEND
 */
public class SocketProtocol implements Runnable {

    /** The controller's TCP port. */
    public static final int PORT = 5001;

    private StatusReceiver statusGuy;
    private StatusReceiver alarmStatus;
    private StatusReceiver eventStatus;
    private StatusReceiver logStatus;
    private RouterReceiver routerGuy;
    private ChassisReceiver chassisGuy;
    private TielineReceiver tielineGuy;
    private Settings settings;
    private StatusReceiver alarmManager;
    private PanelInfoReceiver panelInfoGuy;

    private Socket socket = new Socket();
    private PrintWriter out;
    private volatile boolean closed = false;

    public SocketProtocol(StatusReceiver statusGuy, StatusReceiver alarmStatus, StatusReceiver eventStatus,
                          StatusReceiver logStatus, RouterReceiver routerGuy, ChassisReceiver chassisGuy,
                          TielineReceiver tielineGuy, Settings settings, StatusReceiver alarmManager,
                          PanelInfoReceiver panelInfoGuy) {
        this.statusGuy = statusGuy;
        this.alarmStatus = alarmStatus;
        this.eventStatus = eventStatus;
        this.logStatus = logStatus;
        this.routerGuy = routerGuy;
        this.chassisGuy = chassisGuy;
        this.tielineGuy = tielineGuy;
        this.settings = settings;
        this.alarmManager = alarmManager;
        this.panelInfoGuy = panelInfoGuy;
        Thread thread = new Thread(this, "SocketProtocol");
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        String ip = settings.getIPAddress1();
        String reason;
        try {
            statusGuy.receiveStatusMessage("Connecting to controller " + ip);
            socket.connect(new InetSocketAddress(ip, PORT), 5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            synchronized (this) {
                out = new PrintWriter(socket.getOutputStream(), true);
            }
            statusGuy.receiveStatusMessage("Connected to controller " + ip);
            statusGuy.communicationsUp(this);
            String line;
            while (!closed && (line = in.readLine()) != null) {
                receive(line.split("\t", -1));
            }
            reason = "Connection to controller " + ip + " closed";
        } catch (IOException e) {
            reason = (out == null ? "No connection to controller " : "Connection lost to controller ") + ip + ": " + e.getMessage();
        } catch (RuntimeException e) {
            reason = "Connection to controller " + ip + " closed: " + e;
        }
        close();
        statusGuy.receiveStatusMessage(reason);
        statusGuy.communicationsDown();
    }

    /**
     * Ends the link and its thread.
     */
    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    private void receive(String[] f) {
        String m = f[0];
        if (m.equals("OUT")) {
            routerGuy.outputUpdate(num(f[1]), nums(f[2]));
        } else if (m.equals("MATRIXEND")) {
            routerGuy.matrixStatusDone();
        } else if (m.equals("XPT")) {
            routerGuy.xptUpdate(num(f[1]), num(f[2]), num(f[3]));
        } else if (m.equals("LOCK")) {
            routerGuy.lockUpdate((short) num(f[1]), (short) num(f[2]), num(f[3]), num(f[4]));
        } else if (m.equals("SHUF")) {
            int[] map = nums(f[2]);
            byte[] status = new byte[map.length];
            for (int i = 0; i < map.length; i++) {
                status[i] = (byte) map[i];
            }
            routerGuy.shuffleStatus(num(f[1]), status);
        } else if (m.equals("LEVEL")) {
            routerGuy.levelUpdate(num(f[1]), f[5], num(f[2]), num(f[3]), num(f[4]));
        } else if (m.equals("INDEV")) {
            routerGuy.inputDeviceUpdate(num(f[1]), new DeviceEntry(num(f[1]), f[2], nums(f[3]), nums(f[4])));
        } else if (m.equals("OUTDEV")) {
            routerGuy.outputDeviceUpdate(num(f[1]), new DeviceEntry(num(f[1]), f[2], nums(f[3]), nums(f[4])));
        } else if (m.equals("INEND")) {
            routerGuy.inputEndOfDeviceTableUpdate();
        } else if (m.equals("OUTEND")) {
            routerGuy.outputEndOfDeviceTableUpdate();
        }
    }

    private static int num(String s) {
        return Integer.parseInt(s);
    }

    private static int[] nums(String s) {
        String[] parts = s.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    private static String list(int[] values) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            s.append(i == 0 ? "" : ",").append(values[i]);
        }
        return s.toString();
    }

    /**
     * Sends one message; dropped while the link is not up.
     */
    private synchronized void send(Object... fields) {
        if (out == null || closed) {
            return;
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            s.append(i == 0 ? "" : "\t").append(fields[i]);
        }
        out.println(s);
    }

    public void requestMatrixWithEndFlag() {
        send("MATRIX");
    }

    public void take(short src, short dst, int levels) {
        send("TAKE", -1, src, dst, levels);
    }

    public void takeStn(int station, short src, short dst, int levels) {
        send("TAKE", station, src, dst, levels);
    }

    public void requestLockStatus() {
        send("LOCKS");
    }

    public void lock(short dst, int levels, short station) {
        send("LOCK", dst, levels, station);
    }

    public void protect(short dst, int levels, short station) {
        send("PROTECT", dst, levels, station);
    }

    public void clearLock(short dst, int levels, short station) {
        send("CLEARLOCK", dst, levels, station);
    }

    public void shuffle(short dst, byte[] shuffle, long levels) {
        int[] map = new int[shuffle.length];
        for (int i = 0; i < shuffle.length; i++) {
            map[i] = shuffle[i];
        }
        send("SHUFFLE", dst, levels, list(map));
    }

    public void requestAudioShuffleStatus(int dst, int count, long levels) {
        send("SHUFFLES", dst, count, levels);
    }

    public void requestLevelInfo(int level) {
        send("LEVEL", level);
    }

    public void setLevelInfo(int level, String name, int type, int stereoLevel) {
        send("SETLEVEL", level, type, stereoLevel, name);
    }

    public void requestInputDevices() {
        send("INPUTS");
    }

    public void requestOutputDevices() {
        send("OUTPUTS");
    }

    public void setDevice(byte type, int index, DeviceEntry entry) {
        int[] numbers = new int[DeviceEntry.MAX_LEVELS];
        int[] los = new int[DeviceEntry.MAX_LEVELS];
        for (int i = 0; i < DeviceEntry.MAX_LEVELS; i++) {
            numbers[i] = entry.getNumber(i);
            los[i] = entry.getLOSMode(i);
        }
        send("SETDEV", type, index, entry.getName(), list(numbers), list(los));
    }
}
