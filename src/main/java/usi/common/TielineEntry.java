package usi.common;

import java.util.ArrayList;

/**
 * A tieline: its name, pool and use (1 in use, 0 free), its logical
 * destination (the output that feeds it) and logical source (the input that
 * carries it on), and from its status the source on it and the destinations
 * it feeds.
 */
public class TielineEntry implements Comparable<TielineEntry> {

    private int tielineID;
    public String name;
    public int pool;
    public int usage;
    public SrcDestNames logicalSrc;
    public SrcDestNames logicalDest;
    private ArrayList<SrcDestNames> srcs = new ArrayList<SrcDestNames>();
    private ArrayList<SrcDestNames> dests = new ArrayList<SrcDestNames>();

    public TielineEntry(int tielineID, String name, int pool, int usage, int logicalSrc, int logicalDest) {
        this.tielineID = tielineID;
        this.name = name;
        this.pool = pool;
        this.usage = usage;
        this.logicalSrc = new SrcDestNames(logicalSrc);
        this.logicalDest = new SrcDestNames(logicalDest);
    }

    public int getTielineID() {
        return tielineID;
    }

    public ArrayList<SrcDestNames> getSrcs() {
        return srcs;
    }

    public ArrayList<SrcDestNames> getDests() {
        return dests;
    }

    /** Takes a new status: the use, the source(s) on the tieline and the destinations it feeds. */
    public void setStatus(int usage, ArrayList<SrcDestNames> srcs, ArrayList<SrcDestNames> dests) {
        this.usage = usage;
        this.srcs = srcs;
        this.dests = dests;
    }

    @Override
    public int compareTo(TielineEntry other) {
        return tielineID - other.tielineID;
    }
}
