package usi.common;

/**
 * The state of one crosspoint card, as the controller sends it with a chassis.
 */
public class XPointInfo {

    /** 1 when the card is installed. */
    public int installed;
    /** 1 when the card is the active one, 0 when it is redundant. */
    public int active;

    public XPointInfo(int installed, int active) {
        this.installed = installed;
        this.active = active;
    }
}
