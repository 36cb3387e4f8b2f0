package usi.common;

/**
 * One crosspoint card of a chassis, from the XPointInfo[] form of
 * ChassisMiscData: its number (0-based), installed and active (1 yes, 0 no).
 */
public class XPointEntry {

    public int num;
    public int installed;
    public int active;

    public XPointEntry(int num, int installed, int active) {
        this.num = num;
        this.installed = installed;
        this.active = active;
    }
}
