/*
 * Holds one device's index, name, and per-level numbers and loss-of-signal modes, read by level
 * index. clone gives a copy whose arrays are separate from this one's.
 */
package usi.common;

/**
 * A source or destination: its index, name, and for each level its number
 * and its loss-of-signal alarm mode.
 */
public class DeviceEntry implements Cloneable {

    public static final int MAX_LEVELS = 16;
    private int index;
    private String name;
    private int[] numbers;
    private int[] losModes;

    public DeviceEntry(int index, String name, int[] numbers, int[] losModes) {
        this.index = index;
        this.name = name;
        // The arrays are kept as passed, not copied, so setLOSMode also writes into the caller's
        // array.
        this.numbers = numbers;
        this.losModes = losModes;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getNumber(int level) {
        return numbers[level];
    }

    public int getLOSMode(int level) {
        return losModes[level];
    }

    public void setLOSMode(int mode, int level) {
        losModes[level] = mode;
    }

    @Override
    public Object clone() {
        // Copies both arrays, so setLOSMode on the clone leaves this entry unchanged.
        return new DeviceEntry(index, name, numbers.clone(), losModes.clone());
    }

    @Override
    public String toString() {
        return name;
    }
}
