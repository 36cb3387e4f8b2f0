/*
 * Records one alarm as a mutable value object: its id, type, error count, source chassis, two
 * parameters and a processing status. Equality, hashing and ordering rest on id, type and
 * errorCount alone. Two alarms from different chassis, or with different parameters or status,
 * therefore count as the same entry. Cloning goes through the copy constructor.
 */
package usi.common;

public class AlarmEntry implements Cloneable, Comparable {

    public static final int MAX_BOARDS = 44;
    public static final int STATUS_INIT = -1;
    public static final int STATUS_MSG_RECEIVED = 1;
    public static final int STATUS_MSG_ANALYZED = 0;
    public int id;
    public int type;
    public int errorCount;
    public int chassisID;
    public int param1;
    public int param2;
    public int sendFlag;

    /**
     * Every field starts at -1, which for sendFlag equals STATUS_INIT and marks an entry not yet
     * filled.
     */
    public AlarmEntry() {
        id = -1;
        type = -1;
        errorCount = -1;
        chassisID = -1;
        param1 = -1;
        param2 = -1;
        sendFlag = STATUS_INIT;
    }

    public AlarmEntry(int chassisIndex, int id, int type, int errorCount, int param1, int param2, int sendFlag) {
        this.id = id;
        this.type = type;
        this.errorCount = errorCount;
        this.chassisID = chassisIndex;
        this.param1 = param1;
        this.param2 = param2;
        this.sendFlag = sendFlag;
    }

    public AlarmEntry(AlarmEntry copy) {
        // With a null copy every field keeps the Java default of 0, not the -1 used by the
        // no-argument constructor.
        if (copy != null) {
            this.chassisID = copy.chassisID;
            this.id = copy.id;
            this.type = copy.type;
            this.errorCount = copy.errorCount;
            this.param1 = copy.param1;
            this.param2 = copy.param2;
            this.sendFlag = copy.sendFlag;
        }
    }

    /**
     * Sorts by id, then type, then errorCount. Integer.compare avoids the overflow that
     * subtracting extreme values would give, and a non-AlarmEntry argument makes the cast throw
     * ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        AlarmEntry tmp = (AlarmEntry) obj;
        if (id != tmp.id) {
            return Integer.compare(id, tmp.id);
        } else if (type != tmp.type) {
            return Integer.compare(type, tmp.type);
        } else {
            return Integer.compare(errorCount, tmp.errorCount);
        }
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int count) {
        errorCount = count;
    }

    public int getSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(int flag) {
        sendFlag = flag;
    }

    @Override
    public Object clone() {
        return new AlarmEntry(this);
    }

    @Override
    public boolean equals(Object entry) {
        if (entry == null) {
            return false;
        } else {
            if(((AlarmEntry) entry).id == id && 
               ((AlarmEntry) entry).errorCount == errorCount &&
               ((AlarmEntry) entry).type == type) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uses the same three fields as equals, so equal entries hash alike. For id 1, type 2 and
     * errorCount 3: 71*7+1=498, then 71*498+2=35360, then 71*35360+3=2510563.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 71 * hash + this.id;
        hash = 71 * hash + this.type;
        hash = 71 * hash + this.errorCount;
        return hash;
    }
}
