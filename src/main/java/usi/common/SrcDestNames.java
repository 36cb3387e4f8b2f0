package usi.common;

/**
 * A source or destination on a tieline's path: its device index and, once
 * filled in from the device tables, its name.
 */
public class SrcDestNames {

    public int logicalID;
    public String name = "";

    public SrcDestNames(int logicalID) {
        this.logicalID = logicalID;
    }
}
