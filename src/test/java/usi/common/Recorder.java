package usi.common;

import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A receiver that writes each callback down as a line of text, for tests to
 * wait for.
 */
public class Recorder implements StatusReceiver, RouterReceiver {

    public final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();
    public volatile SocketProtocol protocol;

    /** Waits for a callback starting with text; returns it. */
    public String await(String text) throws InterruptedException {
        String line;
        while ((line = seen.poll(10, TimeUnit.SECONDS)) != null) {
            if (line.startsWith(text)) {
                return line;
            }
        }
        fail("no callback " + text);
        return null;
    }

    private void add(Object... parts) {
        StringBuilder s = new StringBuilder();
        for (Object part : parts) {
            s.append(s.length() == 0 ? "" : " ").append(part instanceof int[] ? Arrays.toString((int[]) part) : part);
        }
        seen.add(s.toString());
    }

    public void receiveStatusMessage(String message) { add("status", message); }
    public void appendStatusMessage(String message) { add("append", message); }
    public void communicationsUp(SocketProtocol proto) { protocol = proto; add("up"); }
    public void communicationsDown() { add("down"); }
    public void levelUpdate(int level, String name, int type, int stereoLevel, int physicalLevel) {
        add("level", level, name, type, stereoLevel, physicalLevel);
    }
    public void inputDeviceUpdate(int index, DeviceEntry entry) { add("input", index, entry, entry.getNumber(1), entry.getLOSMode(1)); }
    public void outputDeviceUpdate(int index, DeviceEntry entry) { add("output", index, entry, entry.getNumber(1), entry.getLOSMode(1)); }
    public void outputEndOfDeviceTableUpdate() { add("outputEnd"); }
    public void inputEndOfDeviceTableUpdate() { add("inputEnd"); }
    public void sysId(byte[] id) { }
    public void xptUpdate(int input, int output, int levelBits) { add("xpt", input, output, levelBits); }
    public void lockUpdate(short dest, short panel, int levels, int types) { add("lock", dest, panel, levels, types); }
    public void lockUpdate(short dest, int[] panels, int levels, int types) { add("lock", dest, panels, levels, types); }
    public void accountUpdate(int index, Account account) { }
    public void stationUpdate(int index, Station station) { }
    public void monXptUpdate(int output, int levels) { }
    public void outputUpdate(int output, int[] inputs) { add("out", output, inputs); }
    public void matrixStatusDone() { add("matrixDone"); }
    public void shuffleStatus(int dst, byte[] status) { add("shuffle", dst, Arrays.toString(status)); }
    public void monitorUpdate(int[] outputs) { }
}
