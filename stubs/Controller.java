/*
 * Stand-in for the router's SC-4 controller, for running AutoPanel and rMan on
 * a machine without the router. It is not the real controller: a small TCP
 * server on 127.0.0.1 at the port of usi.common.SocketProtocol, speaking the
 * wire format written at the top of SocketProtocol. It loads the router's
 * state from a plain data file (router.txt beside it: the format is in its
 * comments), applies each command to that state, answers from it and sends
 * every change to each connected client.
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

    public static void main(String[] args) throws IOException {
        Controller c = new Controller();
        c.load(args.length > 0 ? args[0] : "stubs/router.txt");
        ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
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
    }

    /** Lines of the data file that the hardware part reads. */
    void loadMore(String[] f) {
        throw new IllegalArgumentException("Unknown line in data file: " + String.join(" ", f));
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
        System.out.println("Unknown request: " + String.join(" ", f));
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
