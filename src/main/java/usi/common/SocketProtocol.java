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
 *   TAKE  station src dst levels        (station -1: none) XPT and OUT to every client,
 *                                       and POOL for each pool when the tielines change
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
 * The hardware requests take a range of chassis, start and count (0, 0: all),
 * and a command number that the answers give back:
 *   CHMISC start count cmnd             CHMISC for each chassis, CHXP for each with
 *                                       crosspoint cards, SC4 (when all), CHMISCEND
 *   CHBOARDS start count cmnd           CHBOARD for each board, CHBOARDEND
 *   CHALARMS start count cmnd           CHALARM for each chassis, CHALARMEND, then the
 *                                       active alarms: ALARM for each, ALARMEND
 *   CHMAPS start count cmnd             CHMAP for each chassis, CHMAPEND
 *   PRESENCE start count cmnd           PRESIN for each, PRESINEND, PRESOUT for each, PRESOUTEND
 *   SC4 start count cmnd                SC4
 *   XPCONTROL xp action chassis         (action 0 make active, 1 make redundant)
 *                                       CHMISC, CHXP and CHMISCEND of that chassis
 *   TIES                                TIE for each tieline, TIEEND, POOL for each pool, POOLEND
 *   TIESTATUS start count               for each tieline: TIECLEAR, TIESTAT for its
 *                                       source (type 0) and each destination (type 1),
 *                                       TIESTATEND; then TIEGUI
 *   TIECOUNT                            TIECOUNT: moves whenever a take changes a tieline's use
 *   PANELS start count                  PANELCLEAR, PANEL for each panel, PANELEND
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
 *   CHMISC cmnd chassis name description input-offset output-offset mx-config type
 *          alarm-type level part part-sub rev sw-rev fw-rev status serial
 *   CHXP cmnd chassis name description input-offset output-offset mx-config type
 *        alarm-type level installed active   (a list each: one per crosspoint card)
 *   SC4 cmnd name customer chassis slot active alarm-count states sw fw
 *   CHMISCEND cmnd
 *   CHBOARD cmnd chassis board part part-sub rev serial signal-presence / CHBOARDEND cmnd
 *   CHALARM cmnd chassis lost lost-mask internal board-lost (lists) / CHALARMEND cmnd
 *   CHMAP cmnd chassis active mask (lists, one per board) / CHMAPEND cmnd
 *   PRESIN | PRESOUT cmnd chassis level bits / PRESINEND | PRESOUTEND cmnd
 *   ALARM chassis id type error-count param1 param2 / ALARMEND cmnd
 *   ALARMDELTA chassis id type error-count param1 param2 / ALARMDELTAEND cmnd
 *                                       a hardware alarm change, to every client
 *   TIE name index logical-src logical-dest primary-src secondary-dest usage pool padding
 *   TIEEND
 *   POOL name primary-levels secondary-levels index capacity usage max-usage denials threshold
 *   POOLEND
 *   TIECLEAR tieline status / TIESTAT tieline index type cmnd / TIESTATEND tieline / TIEGUI
 *   TIECOUNT count
 *   PANELCLEAR / PANEL node status name model version type connection(0|1) / PANELEND
 *   PANELCOUNT count                    the panel list changed, to every client
 *
 * The event receiver is told each take and lock in words; the log and the
 * alarm manager each hardware alarm change, as
 * "Chassis <c> alarm <id> type <type> count <n> (<param1>,<param2>)".
 */
public class SocketProtocol implements Runnable {

    /** The controller's TCP port. */
    public static final int PORT = 5001;

    private StatusReceiver statusGuy;
    private StatusReceiver eventStatus;
    private StatusReceiver logStatus;
    private RouterReceiver routerGuy;
    private ChassisReceiver chassisGuy;
    private TielineReceiver tielineGuy;
    private Settings settings;
    private StatusReceiver alarmManager;
    private PanelInfoReceiver panelInfoGuy;

    /**
     * Made with the object, so close() has a socket to close even before connect; a closed socket
     * then fails to connect and run ends.
     */
    private Socket socket = new Socket();
    private PrintWriter out;
    /**
     * Set by close() from any thread; read by the reader loop and by send().
     */
    private volatile boolean closed = false;

    public SocketProtocol(StatusReceiver statusGuy, StatusReceiver alarmStatus, StatusReceiver eventStatus,
                          StatusReceiver logStatus, RouterReceiver routerGuy, ChassisReceiver chassisGuy,
                          TielineReceiver tielineGuy, Settings settings, StatusReceiver alarmManager,
                          PanelInfoReceiver panelInfoGuy) {
        this.statusGuy = statusGuy;
        this.eventStatus = eventStatus;
        this.logStatus = logStatus;
        this.routerGuy = routerGuy;
        this.chassisGuy = chassisGuy;
        this.tielineGuy = tielineGuy;
        this.settings = settings;
        this.alarmManager = alarmManager;
        this.panelInfoGuy = panelInfoGuy;
        // Started from the constructor, after every field is set. Daemon, so it does not keep the
        // program running.
        Thread thread = new Thread(this, "SocketProtocol");
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        String ip = settings.getIPAddress1();
        String reason;
        try {
            statusGuy.receiveStatusMessage("Connecting to controller " + ip);
            // Waits at most 5000 ms for the connection.
            socket.connect(new InetSocketAddress(ip, PORT), 5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            synchronized (this) {
                // Set under the lock send() holds, so a sender sees either null and drops the
                // message, or a ready writer. Autoflush sends each println at once.
                out = new PrintWriter(socket.getOutputStream(), true);
            }
            statusGuy.receiveStatusMessage("Connected to controller " + ip);
            // Told only after out is set, so requests sent from communicationsUp are not dropped.
            statusGuy.communicationsUp(this);
            String line;
            // readLine blocks; closed is seen only between lines, and close() ends a blocked read
            // by closing the socket.
            while (!closed && (line = in.readLine()) != null) {
                // Limit -1 keeps trailing empty fields, so an empty last list still has its index
                // and gives an empty array.
                receive(line.split("\t", -1));
            }
            reason = "Connection to controller " + ip + " closed";
        } catch (IOException e) {
            // out still null means the link never came up.
            reason = (out == null ? "No connection to controller " : "Connection lost to controller ") + ip + ": " + e.getMessage();
        } catch (RuntimeException e) {
            // A malformed line, such as a bad number or too few fields, ends the link here.
            reason = "Connection to controller " + ip + " closed: " + e;
        }
        // Closed on every exit path; communicationsDown is told once, after the reason.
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
        // Field indexes follow the message list in the class comment; unknown messages are
        // ignored. The tieline and panel handlers see every line, but their message names differ
        // from all others, so each line is handled once.
        if (m.equals("OUT")) {
            routerGuy.outputUpdate(num(f[1]), nums(f[2]));
        } else if (m.equals("MATRIXEND")) {
            routerGuy.matrixStatusDone();
        } else if (m.equals("XPT")) {
            routerGuy.xptUpdate(num(f[1]), num(f[2]), num(f[3]));
            tell(eventStatus, "Take: source " + f[1] + " to destination " + f[2] + ", levels " + f[3]);
        } else if (m.equals("LOCK")) {
            // Destination and panel are narrowed to short; values outside the short range wrap.
            routerGuy.lockUpdate((short) num(f[1]), (short) num(f[2]), num(f[3]), num(f[4]));
            tell(eventStatus, "Lock: destination " + f[1] + " by panel " + f[2] + ", levels " + f[3] + ", locked " + f[4]);
        } else if (m.equals("SHUF")) {
            int[] map = nums(f[2]);
            byte[] status = new byte[map.length];
            for (int i = 0; i < map.length; i++) {
                // Narrowed to byte; channel numbers and the 16 silence and 17 off codes fit.
                status[i] = (byte) map[i];
            }
            routerGuy.shuffleStatus(num(f[1]), status);
        } else if (m.equals("LEVEL")) {
            // Wire order is level, type, stereo, physical, name; the name (f[5]) is passed second.
            routerGuy.levelUpdate(num(f[1]), f[5], num(f[2]), num(f[3]), num(f[4]));
        } else if (m.equals("INDEV")) {
            // The index is passed both as the table key and inside the entry.
            routerGuy.inputDeviceUpdate(num(f[1]), new DeviceEntry(num(f[1]), f[2], nums(f[3]), nums(f[4])));
        } else if (m.equals("OUTDEV")) {
            routerGuy.outputDeviceUpdate(num(f[1]), new DeviceEntry(num(f[1]), f[2], nums(f[3]), nums(f[4])));
        } else if (m.equals("INEND")) {
            routerGuy.inputEndOfDeviceTableUpdate();
        } else if (m.equals("OUTEND")) {
            routerGuy.outputEndOfDeviceTableUpdate();
        } else if (chassisGuy != null) {
            receiveChassis(m, f);
        }
        if (tielineGuy != null) {
            receiveTieline(m, f);
        }
        if (panelInfoGuy != null) {
            receivePanel(m, f);
        }
    }

    private void receiveChassis(String m, String[] f) {
        if (m.equals("CHMISC")) {
            // rev is the first character of f[13]; an empty field throws and ends the link.
            chassisGuy.ChassisMiscData(num(f[1]), num(f[2]), f[3], f[4], num(f[5]), num(f[6]), num(f[7]), num(f[8]), num(f[9]),
                    num(f[10]), num(f[11]), num(f[12]), f[13].charAt(0), num(f[14]), num(f[15]), num(f[16]), num(f[17]));
        } else if (m.equals("CHXP")) {
            // installed and active are paired by position; active needs at least as many entries
            // as installed.
            int[] installed = nums(f[11]);
            int[] active = nums(f[12]);
            XPointInfo[] xpInfo = new XPointInfo[installed.length];
            for (int i = 0; i < installed.length; i++) {
                xpInfo[i] = new XPointInfo(installed[i], active[i]);
            }
            chassisGuy.ChassisMiscData(num(f[1]), num(f[2]), f[3], f[4], num(f[5]), num(f[6]), num(f[7]), num(f[8]), num(f[9]),
                    num(f[10]), xpInfo);
        } else if (m.equals("SC4")) {
            chassisGuy.ChassisMiscDataSC4(num(f[1]), new SC4InfoEntry(f[2], f[3], f[4], num(f[5]), num(f[6]), num(f[7]),
                    nums(f[8]), f[9], f[10]));
        } else if (m.equals("CHMISCEND")) {
            chassisGuy.ChassisMiscEndFound(num(f[1]));
        } else if (m.equals("CHBOARD")) {
            chassisGuy.ChassisBoardData(num(f[1]), num(f[2]), num(f[3]), num(f[4]), num(f[5]), f[6].charAt(0), num(f[7]), num(f[8]));
        } else if (m.equals("CHBOARDEND")) {
            chassisGuy.ChassisBoardEndFound(num(f[1]));
        } else if (m.equals("CHALARM")) {
            chassisGuy.ChassisAlarmData(num(f[1]), num(f[2]), nums(f[3]), nums(f[4]), nums(f[5]), nums(f[6]));
        } else if (m.equals("CHALARMEND")) {
            chassisGuy.ChassisAlarmEndFound(num(f[1]));
        } else if (m.equals("CHMAP")) {
            chassisGuy.ChassisBoardMapData(num(f[1]), num(f[2]), nums(f[3]), nums(f[4]));
        } else if (m.equals("CHMAPEND")) {
            chassisGuy.ChassisBoardMapEndFound(num(f[1]));
        } else if (m.equals("PRESIN")) {
            chassisGuy.LevelSignalPresenseInData(num(f[1]), num(f[2]), num(f[3]), nums(f[4]));
        } else if (m.equals("PRESINEND")) {
            chassisGuy.LevelSignalPresenseInEndFound(num(f[1]));
        } else if (m.equals("PRESOUT")) {
            chassisGuy.LevelSignalPresenseOutData(num(f[1]), num(f[2]), num(f[3]), nums(f[4]));
        } else if (m.equals("PRESOUTEND")) {
            chassisGuy.LevelSignalPresenseOutEndFound(num(f[1]));
        } else if (m.equals("ALARM")) {
            chassisGuy.chassisAlarmActiveUpdate(num(f[1]), num(f[2]), num(f[3]), num(f[4]), num(f[5]), num(f[6]));
        } else if (m.equals("ALARMEND")) {
            chassisGuy.chassisAlarmActiveEndFound(num(f[1]));
        } else if (m.equals("ALARMDELTA")) {
            chassisGuy.chassisAlarmDeltaUpdate(num(f[1]), num(f[2]), num(f[3]), num(f[4]), num(f[5]), num(f[6]));
            // AlarmManager splits this text on spaces and reads words 5 and 7 as type and count,
            // so the word order must stay.
            String text = "Chassis " + f[1] + " alarm " + f[2] + " type " + f[3] + " count " + f[4] + " (" + f[5] + "," + f[6] + ")";
            tell(logStatus, text);
            tell(alarmManager, text);
        } else if (m.equals("ALARMDELTAEND")) {
            chassisGuy.chassisAlarmDeltaEndFound(num(f[1]));
        }
    }

    private void receiveTieline(String m, String[] f) {
        if (m.equals("TIE")) {
            tielineGuy.tielineUpdate(f[1], num(f[2]), num(f[3]), num(f[4]), nums(f[5]), nums(f[6]), num(f[7]), num(f[8]), num(f[9]));
        } else if (m.equals("TIEEND")) {
            tielineGuy.AllTieInfoReceived();
        } else if (m.equals("POOL")) {
            // The two level sets of a pool are parsed as long.
            tielineGuy.poolUpdate(f[1], Long.parseLong(f[2]), Long.parseLong(f[3]), num(f[4]), num(f[5]), num(f[6]), num(f[7]),
                    num(f[8]), num(f[9]));
        } else if (m.equals("POOLEND")) {
            tielineGuy.AllPoolInfoReceived();
        } else if (m.equals("TIECLEAR")) {
            tielineGuy.ClearSrcDestLists(num(f[1]), num(f[2]));
        } else if (m.equals("TIESTAT")) {
            tielineGuy.TielineStatusReceived(num(f[1]), num(f[2]), num(f[3]), num(f[4]));
        } else if (m.equals("TIESTATEND")) {
            tielineGuy.TieStatusIndexEndReceived(num(f[1]));
        } else if (m.equals("TIEGUI")) {
            tielineGuy.updateTielinesGUI();
        } else if (m.equals("TIECOUNT")) {
            tielineGuy.TieStatusChangedCountReceived(num(f[1]));
        }
    }

    private void receivePanel(String m, String[] f) {
        if (m.equals("PANELCLEAR")) {
            panelInfoGuy.clearPanels();
        } else if (m.equals("PANEL")) {
            // Connected only when the field is exactly "1".
            panelInfoGuy.panelInfoReceived(num(f[1]), num(f[2]), f[3], f[4], f[5], num(f[6]), f[7].equals("1"));
        } else if (m.equals("PANELEND")) {
            panelInfoGuy.updatePanelsGUI();
        } else if (m.equals("PANELCOUNT")) {
            panelInfoGuy.panelInfoChangedCountReceived(num(f[1]));
        }
    }

    private static void tell(StatusReceiver receiver, String text) {
        if (receiver != null) {
            receiver.receiveStatusMessage(text);
        }
    }

    private static int num(String s) {
        return Integer.parseInt(s);
    }

    private static int[] nums(String s) {
        // An empty field gives an empty array; "".split(",") would give one empty element that
        // fails to parse.
        String[] parts = s.isEmpty() ? new String[0] : s.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    private static String list(int[] values) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // Comma only between values: {3,5} gives "3,5", an empty array gives "".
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
            // Fields are joined with tabs, so a text field holding a tab or line break would split
            // the message.
            s.append(i == 0 ? "" : "\t").append(fields[i]);
        }
        out.println(s);
    }

    public void requestMatrixWithEndFlag() {
        send("MATRIX");
    }

    public void take(short src, short dst, int levels) {
        // Station -1 means no station.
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
        // Bytes widen with sign kept; 16 silence and 17 off pass unchanged.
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
        // Wire order differs from the parameters: type and stereo level come before the name.
        send("SETLEVEL", level, type, stereoLevel, name);
    }

    public void requestInputDevices() {
        send("INPUTS");
    }

    public void requestOutputDevices() {
        send("OUTPUTS");
    }

    public void setDevice(byte type, int index, DeviceEntry entry) {
        // Always MAX_LEVELS numbers and LOS modes, whatever the entry holds.
        int[] numbers = new int[DeviceEntry.MAX_LEVELS];
        int[] los = new int[DeviceEntry.MAX_LEVELS];
        for (int i = 0; i < DeviceEntry.MAX_LEVELS; i++) {
            numbers[i] = entry.getNumber(i);
            los[i] = entry.getLOSMode(i);
        }
        send("SETDEV", type, index, entry.getName(), list(numbers), list(los));
    }

    /**
     * start 0 and count 0 ask for all chassis; cmnd comes back in every answer line.
     */
    public void requestChassisMisc(int start, int count, int cmnd) {
        send("CHMISC", start, count, cmnd);
    }

    public void requestChassisBoardInfo(int start, int count, int cmnd) {
        send("CHBOARDS", start, count, cmnd);
    }

    public void requestChassisAlarm(int start, int count, int cmnd) {
        send("CHALARMS", start, count, cmnd);
    }

    public void requestChassisBoardMap(int start, int count, int cmnd) {
        send("CHMAPS", start, count, cmnd);
    }

    public void requestLevelPresenseBoth(int start, int count, int cmnd) {
        send("PRESENCE", start, count, cmnd);
    }

    public void requestSC4Misc(int start, int count, int cmnd) {
        send("SC4", start, count, cmnd);
    }

    /**
     * action 0 makes the crosspoint card active, 1 redundant.
     */
    public void requestChMiscXpointControl(int xpID, int action, int chassisID) {
        send("XPCONTROL", xpID, action, chassisID);
    }

    public void requestTieInfo() {
        send("TIES");
    }

    public void requestTielineStatus(int start, int count) {
        send("TIESTATUS", start, count);
    }

    public void requestTielineStatusChangeCount(int start, int count) {
        send("TIECOUNT");
    }

    public void requestPanelsInfo(int start, int count) {
        send("PANELS", start, count);
    }
}
