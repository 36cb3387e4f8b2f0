package usi.common;

/**
 * The sound played for one hardware alarm type: whether it plays, the sound
 * file (empty means the system beep), how many times and the delay in seconds
 * between two plays.
 */
public class alarmSoundObj {

    private String name;
    private boolean enabled;
    private String fileName;
    private int count;
    private int delay;

    /**
     * The default sound for alarm type 0..5.
     */
    public alarmSoundObj(int type) {
        name = "Alarm type " + type;
        enabled = true;
        fileName = "";
        count = 1;
        delay = 1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
