/*
 * Stand-in for the router's SC-4 controller, for running AutoPanel and rMan on
 * a machine without the router. It is not the real controller: a small TCP
 * server on 127.0.0.1 at the port of usi.common.SocketProtocol, speaking the
 * wire format written at the top of SocketProtocol. It loads the router's
 * state from a plain data file (router.txt beside it: the format is in its
 * comments), applies each command to that state, answers from it and sends
 * every change to each connected client. Hardware events come from its
 * console: an ALARM or PANEL line typed in the data file's format changes that
 * alarm (error count 0 clears it) or panel, and the clients are told.
 *
 * Start: java stubs/Controller.java stubs/router.txt
 */

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Controller {

    static final int PORT = 5001;
    static final int LEVELS = 16;

    /** A level: type, stereo level, physical level, name. */
    static class Level {
        int type, stereo, physical;
        String name = "";
    }

    /** A source or destination: name, a number and a LOS mode per level. */
    static class Device {
        String name;
        int[] numbers = new int[LEVELS];
        int[] los = new int[LEVELS];
    }

    final Level[] levels = new Level[LEVELS];
    final TreeMap<Integer, Device> inputs = new TreeMap<>();
    final TreeMap<Integer, Device> outputs = new TreeMap<>();
    /** The source routed to each destination on each level, -1 where none. */
    final TreeMap<Integer, int[]> matrix = new TreeMap<>();
    /** Locked or protected levels, locked levels and the panel, per destination. */
    final TreeMap<Integer, int[]> locks = new TreeMap<>();
    final TreeMap<Integer, int[]> shuffles = new TreeMap<>();
    final List<PrintWriter> clients = new ArrayList<>();
    /** Hardware: chassis, crosspoint cards, boards, alarms, presence, SC-4, by chassis. */
    final TreeMap<Integer, String[]> chassis = new TreeMap<>();
    final TreeMap<Integer, String[]> xpoints = new TreeMap<>();
    final TreeMap<Integer, List<String[]>> boards = new TreeMap<>();
    final TreeMap<Integer, String[]> chassisAlarms = new TreeMap<>();
    final TreeMap<Integer, String[]> presence = new TreeMap<>();
    final TreeMap<String, String[]> activeAlarms = new TreeMap<>();
    String[] sc4;
    final TreeMap<Integer, String[]> tielines = new TreeMap<>();
    final TreeMap<Integer, int[]> pools = new TreeMap<>();
    final TreeMap<Integer, String> poolNames = new TreeMap<>();
    final TreeMap<Integer, String[]> panels = new TreeMap<>();
    int tieChangeCount, panelChangeCount;
    String tieState = "";

    public static void main(String[] args) throws IOException {
        Controller c = new Controller();
        c.load(args.length > 0 ? args[0] : "stubs/router.txt");
        ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        new Thread(c::console).start();
        System.out.println("Controller stand-in listening on 127.0.0.1:" + PORT);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> c.serve(s)).start();
        }
    }

    void load(String file) throws IOException {
        for (int i = 0; i < LEVELS; i++) {
            levels[i] = new Level();
        }
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = r.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                if (f[0].isEmpty() || f[0].startsWith("#")) {
                    continue;
                }
                switch (f[0]) {
                    case "LEVEL":
                        Level l = levels[num(f[1])];
                        l.type = num(f[2]);
                        l.stereo = num(f[3]);
                        l.physical = num(f[4]);
                        l.name = f[5];
                        break;
                    case "SRC":
                    case "DST":
                        Device d = new Device();
                        d.name = f[2];
                        for (int i = 3; i < f.length; i++) {
                            d.numbers[i - 3] = num(f[i]);
                        }
                        (f[0].equals("SRC") ? inputs : outputs).put(num(f[1]), d);
                        break;
                    case "ROUTE":
                        take(-1, num(f[1]), num(f[2]), num(f[3]));
                        break;
                    default:
                        loadMore(f);
                }
            }
        }
        for (int dst : outputs.keySet()) {
            matrix.putIfAbsent(dst, filled(-1));
        }
        tieState = tieState();
    }

    /** Lines of the data file that the hardware part reads. */
    void loadMore(String[] f) {
        int key = f[0].equals("SC4") ? 0 : num(f[1]);
        switch (f[0]) {
            case "CHASSIS": chassis.put(key, f); break;
            case "XPOINT": xpoints.put(key, f); break;
            case "BOARD": boards.computeIfAbsent(key, k -> new ArrayList<>()).add(f); break;
            case "CHALARM": chassisAlarms.put(key, f); break;
            case "PRESENCE": presence.put(key, f); break;
            case "ALARM":
                if (num(f[4]) == 0) {
                    activeAlarms.remove(f[1] + " " + f[2]);
                } else {
                    activeAlarms.put(f[1] + " " + f[2], f);
                }
                break;
            case "SC4": sc4 = f; break;
            case "TIELINE": tielines.put(key, f); break;
            case "POOL":
                pools.put(key, new int[] {num(f[3]), num(f[4]), num(f[5]), num(f[6]), num(f[7]), 0});
                poolNames.put(key, f[2]);
                break;
            case "PANEL": panels.put(key, f); break;
            default: throw new IllegalArgumentException("Unknown line in data file: " + String.join(" ", f));
        }
    }

    /** Reads hardware events, ALARM and PANEL lines, from the console. */
    void console() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                synchronized (this) {
                    try {
                        if (f[0].equals("ALARM")) {
                            loadMore(f);
                            broadcast("ALARMDELTA", f[1], f[2], f[3], f[4], f[5], f[6]);
                            broadcast("ALARMDELTAEND", 0);
                        } else if (f[0].equals("PANEL")) {
                            loadMore(f);
                            broadcast("PANELCOUNT", ++panelChangeCount);
                        } else {
                            System.out.println("Only ALARM and PANEL lines are taken here");
                        }
                    } catch (RuntimeException e) {
                        System.out.println("Bad line '" + line + "': " + e);
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("Console lost: " + e.getMessage());
        }
    }

    void serve(Socket s) {
        PrintWriter out;
        try {
            out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            synchronized (this) {
                clients.add(out);
            }
            String line;
            while ((line = in.readLine()) != null) {
                synchronized (this) {
                    try {
                        apply(out, line.split("\t", -1));
                    } catch (RuntimeException e) {
                        System.out.println("Bad request '" + line + "': " + e);
                    }
                }
            }
            synchronized (this) {
                clients.remove(out);
            }
            s.close();
        } catch (IOException e) {
            System.out.println("Client lost: " + e.getMessage());
        }
    }

    /** Applies one request; answers go to out, changes to every client. */
    void apply(PrintWriter out, String[] f) {
        switch (f[0]) {
            case "MATRIX":
                for (int dst : matrix.keySet()) {
                    send(out, "OUT", dst, list(matrix.get(dst)));
                }
                send(out, "MATRIXEND");
                break;
            case "TAKE":
                int taken = take(num(f[1]), num(f[2]), num(f[3]), num(f[4]));
                if (taken != 0) {
                    broadcast("XPT", num(f[2]), num(f[3]), taken);
                    broadcast("OUT", num(f[3]), list(matrix.get(num(f[3]))));
                }
                if (!tieState().equals(tieState)) {
                    tieState = tieState();
                    tieChangeCount++;
                    for (int p : pools.keySet()) {
                        broadcast(pool(p));
                    }
                }
                break;
            case "LOCKS":
                for (int dst : locks.keySet()) {
                    int[] lock = locks.get(dst);
                    if (lock[0] != 0) {
                        send(out, "LOCK", dst, lock[2], lock[0], lock[1]);
                    }
                }
                break;
            case "LOCK":
            case "PROTECT":
            case "CLEARLOCK":
                int dst = num(f[1]);
                int levelBits = num(f[2]);
                int[] lock = locks.computeIfAbsent(dst, k -> new int[3]);
                if (f[0].equals("CLEARLOCK")) {
                    lock[0] &= ~levelBits;
                } else {
                    lock[0] |= levelBits;
                }
                lock[1] = f[0].equals("LOCK") ? lock[1] | levelBits : lock[1] & ~levelBits;
                lock[2] = num(f[3]);
                broadcast("LOCK", dst, lock[2], lock[0], lock[1]);
                break;
            case "SHUFFLE":
                shuffles.put(num(f[1]), nums(f[3]));
                break;
            case "SHUFFLES":
                for (int i = num(f[1]); i < num(f[1]) + num(f[2]); i++) {
                    send(out, "SHUF", i, list(shuffles.getOrDefault(i, identity())));
                }
                break;
            case "LEVEL":
                Level l = levels[num(f[1])];
                send(out, "LEVEL", num(f[1]), l.type, l.stereo, l.physical, l.name);
                break;
            case "SETLEVEL":
                l = levels[num(f[1])];
                l.type = num(f[2]);
                l.stereo = num(f[3]);
                l.name = f[4];
                broadcast("LEVEL", num(f[1]), l.type, l.stereo, l.physical, l.name);
                break;
            case "INPUTS":
            case "OUTPUTS":
                boolean in = f[0].equals("INPUTS");
                for (int index : (in ? inputs : outputs).keySet()) {
                    Device d = (in ? inputs : outputs).get(index);
                    send(out, in ? "INDEV" : "OUTDEV", index, d.name, list(d.numbers), list(d.los));
                }
                send(out, in ? "INEND" : "OUTEND");
                break;
            case "SETDEV":
                in = num(f[1]) == 0;
                Device d = new Device();
                d.name = f[3];
                d.numbers = nums(f[4]);
                d.los = nums(f[5]);
                (in ? inputs : outputs).put(num(f[2]), d);
                if (!in) {
                    matrix.putIfAbsent(num(f[2]), filled(-1));
                }
                broadcast(in ? "INDEV" : "OUTDEV", num(f[2]), d.name, list(d.numbers), list(d.los));
                break;
            default:
                applyMore(out, f);
        }
    }

    /** Requests that the hardware part answers. */
    void applyMore(PrintWriter out, String[] f) {
        switch (f[0]) {
            case "CHMISC":
                for (int c : inRange(chassis, f)) {
                    misc(out, f[3], c);
                }
                if (num(f[2]) == 0 && sc4 != null) {
                    sc4(out, f[3]);
                }
                send(out, "CHMISCEND", f[3]);
                break;
            case "SC4":
                sc4(out, f[3]);
                break;
            case "XPCONTROL":
                int c = num(f[3]);
                String[] xp = xpoints.get(c);
                int[] installed = nums(xp[2]);
                int[] active = nums(xp[3]);
                int card = num(f[1]);
                if (card < installed.length && installed[card] == 1) {
                    active[card] = num(f[2]) == 0 ? 1 : 0;
                    for (int i = 0; i < active.length; i++) {
                        // one active card: the others stand by, or one takes over
                        if (i != card && installed[i] == 1) {
                            active[i] = active[card] == 1 ? 0 : 1;
                            if (active[card] == 0) {
                                break;
                            }
                        }
                    }
                    xp[3] = list(active);
                }
                misc(out, "0", c);
                send(out, "CHMISCEND", 0);
                break;
            case "CHBOARDS":
                for (int ch : inRange(chassis, f)) {
                    for (String[] b : boards.getOrDefault(ch, new ArrayList<>())) {
                        send(out, "CHBOARD", f[3], ch, b[2], b[3], b[4], b[5], b[6], b[7]);
                    }
                }
                send(out, "CHBOARDEND", f[3]);
                break;
            case "CHALARMS":
                for (int ch : inRange(chassisAlarms, f)) {
                    String[] a = chassisAlarms.get(ch);
                    send(out, "CHALARM", f[3], ch, a[2], a[3], a[4], a[5]);
                }
                send(out, "CHALARMEND", f[3]);
                for (String[] a : activeAlarms.values()) {
                    send(out, "ALARM", a[1], a[2], a[3], a[4], a[5], a[6]);
                }
                send(out, "ALARMEND", f[3]);
                break;
            case "CHMAPS":
                for (int ch : inRange(chassis, f)) {
                    int[] mapActive = new int[44];
                    int[] mask = new int[44];
                    for (String[] b : boards.getOrDefault(ch, new ArrayList<>())) {
                        mapActive[num(b[2])] = num(b[8]);
                        mask[num(b[2])] = num(b[9]);
                    }
                    send(out, "CHMAP", f[3], ch, list(mapActive), list(mask));
                }
                send(out, "CHMAPEND", f[3]);
                break;
            case "PRESENCE":
                for (String dir : new String[] {"PRESIN", "PRESOUT"}) {
                    for (int ch : inRange(presence, f)) {
                        String[] p = presence.get(ch);
                        send(out, dir, f[3], ch, p[2], p[dir.equals("PRESIN") ? 3 : 4]);
                    }
                    send(out, dir + "END", f[3]);
                }
                break;
            case "TIES":
                for (int t : tielines.keySet()) {
                    String[] tie = tielines.get(t);
                    send(out, "TIE", tie[2], t, tie[4], tie[5], tie[6], tie[7], tieInUse(t) ? 1 : 0, tie[3], tie[8]);
                }
                send(out, "TIEEND");
                for (int p : pools.keySet()) {
                    send(out, pool(p));
                }
                send(out, "POOLEND");
                break;
            case "TIESTATUS":
                for (int t : inRange(tielines, f)) {
                    String[] tie = tielines.get(t);
                    send(out, "TIECLEAR", t, tieInUse(t) ? 1 : 0);
                    int src = firstRouted(matrix.get(num(tie[5])));
                    if (src != -1) {
                        send(out, "TIESTAT", t, src, 0, 0);
                    }
                    for (int dst : tieDests(t)) {
                        send(out, "TIESTAT", t, dst, 1, 0);
                    }
                    send(out, "TIESTATEND", t);
                }
                send(out, "TIEGUI");
                break;
            case "TIECOUNT":
                send(out, "TIECOUNT", tieChangeCount);
                break;
            case "PANELS":
                send(out, "PANELCLEAR");
                for (int p : inRange(panels, f)) {
                    String[] panel = panels.get(p);
                    send(out, "PANEL", p, panel[2], panel[3], panel[4], panel[5], panel[6], panel[7]);
                }
                send(out, "PANELEND");
                break;
            default:
                System.out.println("Unknown request: " + String.join(" ", f));
        }
    }

    /** The keys from f[1] (start), f[2] (count; 0 with start 0: all). */
    static List<Integer> inRange(TreeMap<Integer, ?> map, String[] f) {
        int start = num(f[1]);
        int count = num(f[2]);
        List<Integer> keys = new ArrayList<>();
        for (int key : map.keySet()) {
            if (count == 0 && start == 0 || key >= start && key < start + count) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** Pool p's POOL message: its tielines in use now, and the most it has had. */
    Object[] pool(int p) {
        int[] pool = pools.get(p);
        int usage = 0;
        for (int t : tielines.keySet()) {
            usage += num(tielines.get(t)[3]) == p && tieInUse(t) ? 1 : 0;
        }
        pool[5] = Math.max(pool[5], usage);
        return new Object[] {"POOL", poolNames.get(p), pool[0], pool[1], p, pool[2], usage, pool[5], pool[4], pool[3]};
    }

    void misc(PrintWriter out, String cmnd, int c) {
        String[] ch = chassis.get(c);
        send(out, "CHMISC", cmnd, c, ch[3], ch[4], ch[5], ch[6], ch[7], ch[8], ch[9], ch[2], ch[10], ch[11], ch[12], ch[13],
                ch[14], ch[15], ch[16]);
        String[] xp = xpoints.get(c);
        if (xp != null) {
            send(out, "CHXP", cmnd, c, ch[3], ch[4], ch[5], ch[6], ch[7], ch[8], ch[9], ch[2], xp[2], xp[3]);
        }
    }

    void sc4(PrintWriter out, String cmnd) {
        send(out, "SC4", cmnd, sc4[1], sc4[2], sc4[3], sc4[4], sc4[5], activeAlarms.size(), sc4[8], sc4[6], sc4[7]);
    }

    static int firstRouted(int[] routes) {
        for (int src : routes == null ? new int[0] : routes) {
            if (src != -1) {
                return src;
            }
        }
        return -1;
    }

    /** The destinations that tieline t's logical source is routed to. */
    List<Integer> tieDests(int t) {
        int logicalSrc = num(tielines.get(t)[4]);
        List<Integer> dests = new ArrayList<>();
        for (int dst : matrix.keySet()) {
            for (int src : matrix.get(dst)) {
                if (src == logicalSrc) {
                    dests.add(dst);
                    break;
                }
            }
        }
        return dests;
    }

    boolean tieInUse(int t) {
        return !tieDests(t).isEmpty();
    }

    /** What the tielines carry, to tell when a take changed it. */
    String tieState() {
        StringBuilder s = new StringBuilder();
        for (int t : tielines.keySet()) {
            s.append(firstRouted(matrix.get(num(tielines.get(t)[5])))).append(tieDests(t)).append(';');
        }
        return s.toString();
    }

    /**
     * Routes src to dst on the given levels, but for those locked, and those
     * protected by another station; returns the levels routed.
     */
    int take(int station, int src, int dst, int levelBits) {
        if (!inputs.containsKey(src) || !outputs.containsKey(dst)) {
            return 0;
        }
        int[] lock = locks.getOrDefault(dst, new int[3]);
        levelBits &= ~lock[1];
        if (lock[2] != station) {
            levelBits &= ~lock[0];
        }
        int[] routes = matrix.computeIfAbsent(dst, k -> filled(-1));
        for (int i = 0; i < LEVELS; i++) {
            if ((levelBits & (1 << i)) != 0) {
                routes[i] = src;
            }
        }
        return levelBits;
    }

    void send(PrintWriter out, Object... fields) {
        StringBuilder s = new StringBuilder();
        for (Object field : fields) {
            s.append(s.length() == 0 ? "" : "\t").append(field);
        }
        out.println(s);
    }

    void broadcast(Object... fields) {
        for (PrintWriter out : clients) {
            send(out, fields);
        }
    }

    static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    static int[] nums(String s) {
        String[] parts = s.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = num(parts[i]);
        }
        return values;
    }

    static String list(int[] values) {
        StringBuilder s = new StringBuilder();
        for (int v : values) {
            s.append(s.length() == 0 ? "" : ",").append(v);
        }
        return s.toString();
    }

    static int[] filled(int value) {
        int[] values = new int[LEVELS];
        java.util.Arrays.fill(values, value);
        return values;
    }

    static int[] identity() {
        int[] values = new int[LEVELS];
        for (int i = 0; i < LEVELS; i++) {
            values[i] = i;
        }
        return values;
    }
}
