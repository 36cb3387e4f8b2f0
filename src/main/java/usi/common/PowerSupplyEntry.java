/*
 * Holds one power supply's number, id, and the state of each output, temperature and fan, each -1
 * until set. Entries sort by number through compareTo, and the copy constructor gives an
 * independent snapshot.
 */
package usi.common;

/**
 * A power supply row of PowerSupplyTableModel: its number and the state of
 * its 12, -12, 3.3 and 5 volt outputs, temperature and fan (-1 none).
 */
public class PowerSupplyEntry implements Comparable {

    private int num = -1;
    private int id = -1;
    private int pow12 = -1;
    private int powminus12 = -1;
    private int pow3point3 = -1;
    private int pow5 = -1;
    private int powTemp = -1;
    private int powFan = -1;

    public PowerSupplyEntry() {
    }

    /**
     * All fields are primitives, so copying them one by one makes the two entries fully
     * independent, and later setters on either leave the other alone.
     */
    public PowerSupplyEntry(PowerSupplyEntry copy) {
        num = copy.num;
        id = copy.id;
        pow12 = copy.pow12;
        powminus12 = copy.powminus12;
        pow3point3 = copy.pow3point3;
        pow5 = copy.pow5;
        powTemp = copy.powTemp;
        powFan = copy.powFan;
    }

    @Override
    public int compareTo(Object obj) {
        // Integer.compare cannot overflow the way a subtraction could; nums 1 and 3 give -1. The
        // cast throws ClassCastException for any other type, since the raw Comparable accepts any
        // argument.
        return Integer.compare(num, ((PowerSupplyEntry) obj).num);
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getpow12() {
        return pow12;
    }

    public void setpow12(int value) {
        pow12 = value;
    }

    public int getpowminus12() {
        return powminus12;
    }

    public void setpowminus12(int value) {
        powminus12 = value;
    }

    public int getpow3point3() {
        return pow3point3;
    }

    public void setpow3point3(int value) {
        pow3point3 = value;
    }

    public int getpow5() {
        return pow5;
    }

    public void setpow5(int value) {
        pow5 = value;
    }

    public int getpowTemp() {
        return powTemp;
    }

    public void setpowTemp(int value) {
        powTemp = value;
    }

    public int getpowFan() {
        return powFan;
    }

    public void setpowFan(int value) {
        powFan = value;
    }
}
