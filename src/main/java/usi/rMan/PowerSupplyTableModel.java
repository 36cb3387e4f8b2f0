/*
 * Presents power-supply readings as a read-only Swing table with seven columns and at most four
 * rows. Entries live in a Hashtable keyed by Integer index, which FillPowerSupplyData fills
 * wholesale and PowerUpdate changes one index at a time. Cells are read from powerArray instead, a
 * sorted snapshot of the table's values. Only updateLists and deletePowerEntry rebuild that
 * snapshot, so after a fill, updateLists must run before getValueAt shows the new rows. Until a
 * snapshot exists, every cell reads as null.
 */
package usi.rMan;

import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import usi.common.PowerSupplyEntry;

public class PowerSupplyTableModel extends AbstractTableModel {
    /**
     * Row store keyed by Integer index; resetTable and FillPowerSupplyData replace it rather than
     * merge into it.
     */
    private Hashtable power;
    private PowerSupplyTableModel model = this;
    /**
     * Null until first rebuilt; after that it holds every entry in sorted order, not in key order.
     */
    private PowerSupplyEntry powerArray[];	//Power rows based on entries

    public PowerSupplyTableModel() {
        super();
        resetTable();
    }

    public void resetTable() {
        powerArray = null;
        if (power != null) {
            power.clear();
        }
        // A fresh table is created even after clear(), so a values collection taken earlier from
        // getpower is left empty and no longer tracks the model.
        power = new Hashtable(500, .75f);
        this.fireTableStructureChanged();   // this table definitely gets reloaded
    }

    public void PowerUpdate(int index, PowerSupplyEntry changedPower){
        Integer ind = new Integer(index);

        // An index already present is removed and an absent one is added, so two calls with the
        // same index leave it absent; an existing entry is never replaced in place.
        if (power.containsKey(ind)) 
            //     remove power entry from the table
            power.remove(ind);
        else 
            //    Add power entry to the table
            power.put(ind, changedPower);
    }

    // Instance methods

    public int getRowCount() {
        // Counts map entries, not the snapshot, and caps the result at four; with six entries only
        // powerArray[0] to powerArray[3] are shown.
        int nRows = power.size();
        if(nRows < 4){
            return nRows;
        }else{
            return 4;
        }
    }

    public int getColumnCount() {
        return 7; // ID, 12, -12, 3.3, 5, temp., FAN
    }

    /**
     * Each column maps to one getter on the entry at sorted position row; columns past 6 give
     * null.
     */
    public Object getValueAt(int row, int column) {
        if (powerArray == null) {
            return null;
        }
        switch (column) {
            case 0: return powerArray[row].getNum();
            case 1: return powerArray[row].getpow12();
            case 2: return powerArray[row].getpowminus12();
            case 3: return powerArray[row].getpow3point3();
            case 4: return powerArray[row].getpow5();
            case 5: return powerArray[row].getpowTemp();
            case 6: return powerArray[row].getpowFan();

            default:
                break;
        }
        return null;
    }
    /**
     * The column argument is ignored; the whole entry at that sorted row is returned.
     */
    public PowerSupplyEntry getPowerAt(int row , int column){
        if(powerArray == null){
            return null;
        }
        return powerArray[row];
    }

    /**
     * The value must be a String holding a decimal integer, or this throws ClassCastException or
     * NumberFormatException; column 0 also writes the same number to the ID. Because
     * isCellEditable returns false, a JTable will not route user edits here.
     */
    public void setValueAt(Object value, int row, int column) {
        switch (column) {
            case 0: powerArray[row].setNum(Integer.parseInt((String)value)); break;
            case 1:powerArray[row].setpow12(Integer.parseInt((String)value)); break;
            case 2:powerArray[row].setpowminus12(Integer.parseInt((String)value)); break;
            case 3:powerArray[row].setpow3point3(Integer.parseInt((String)value)); break;
            case 4:powerArray[row].setpow5(Integer.parseInt((String)value)); break;
            case 5:powerArray[row].setpowTemp(Integer.parseInt((String)value)); break;
            case 6:powerArray[row].setpowFan(Integer.parseInt((String)value));
        }
        if (column == 0) powerArray[row].setID(Integer.parseInt((String)value));
    }

    public String getColumnName(int index) {
        switch (index) {
            case 0: return "ID";
            case 1: return "12";
            case 2: return "-12";
            case 3: return "3.3";
            case 4: return "5";
            case 5: return "Temp.";
            case 6: return "FAN";
        }
        return "";
    }

    public boolean isCellEditable(int row, int column){
        return false;
    }

    /**
     * The snapshot is rebuilt from the remaining values and re-sorted at once, so unlike
     * FillPowerSupplyData this needs no later updateLists call.
     */
    public void deletePowerEntry(int index) {
        power.remove(new Integer(index));
        powerArray = (PowerSupplyEntry [])(power.values().toArray(new PowerSupplyEntry[0]));
        Arrays.sort(powerArray);
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Keys are array positions, so an array of three gives keys 0, 1 and 2; a null slot still gets
     * a row from the no-argument constructor, while non-null entries go through the
     * PowerSupplyEntry(entry) constructor.
     */
    public void FillPowerSupplyData(PowerSupplyEntry[] p){
        
        //fill power hashMap
        int j=0;
        // This local table shadows the field and is installed only once it is fully built.
        Hashtable power = new Hashtable(4);

        for (int i=0; i<p.length; i++) {
            PowerSupplyEntry entry = p[i];
            if (entry != null) {    // valid entry
                power.put(new Integer(j), new PowerSupplyEntry(entry));   
            }
            else {  // invalid entry
                power.put(new Integer(j), new PowerSupplyEntry());
            }
            j++;
    	}

        //put it in the field
        this.power = power;
        fireTableChanged(new TableModelEvent(this));

    }

    public void updateTableView() {
        fireTableStructureChanged();    // this table definitely gets reloaded
    }

    public void updateLists() {
        // rebuild the sorted row array from the power entries
        Object [] objs = power.values().toArray();
        powerArray = new PowerSupplyEntry [objs.length];
        for (int j = 0; j < powerArray.length; j++) {
            if (j >= 0 && j < powerArray.length) {
                powerArray[j] = (PowerSupplyEntry)objs[j];
                // An entry numbered -1 takes its position in the values array as its number; for
                // example, the third value read gets 2. That position follows Hashtable iteration
                // order, not the keys.
                if (powerArray[j].getNum() == -1) {
                    powerArray[j].setNum(j);
                }
            }
        }
        // Sorting uses PowerSupplyEntry's natural ordering, so the entries must be Comparable or
        // this throws ClassCastException.
        Arrays.sort(powerArray);

    }

    /**
     * Returns the Hashtable's live values view, which reflects later changes to this same table.
     */
    public Collection getpower() {
        return power.values();
    }

    public PowerSupplyEntry getPowerEntry(int index) {
        return ((PowerSupplyEntry)power.get(new Integer(index)));
    }

    /**
     * Throws NullPointerException while no snapshot has been built.
     */
    public PowerSupplyEntry getPowerRow(int row) {
        return powerArray[row];
    }

}
