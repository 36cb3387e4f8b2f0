package usi.common;

/**
 * One router level (a switching layer such as video or audio): its index,
 * name, signal type and the levels it is paired with.
 */
public class LevelType {

    public static final int DIGITAL_VIDEO = 1;
    public static final int HD_VIDEO = 2;

    private int index;
    private String name;
    private int type;
    private int stereoLevel;
    private int physicalLevel;

    public LevelType(int index, String name, int type, int stereoLevel, int physicalLevel) {
        this.index = index;
        this.name = name;
        this.type = type;
        this.stereoLevel = stereoLevel;
        this.physicalLevel = physicalLevel;
    }

    /**
     * Reads the type column of a UCon export level line, which is a number.
     * Throws NumberFormatException if it is not one.
     */
    public static int getType(String text) {
        return Integer.parseInt(text.trim());
    }

    public boolean isDigitalVideoType() {
        return type == DIGITAL_VIDEO || type == HD_VIDEO;
    }

    public String name() {
        return name;
    }
}
