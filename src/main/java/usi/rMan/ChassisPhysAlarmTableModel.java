/*
 * Holds one chassis' physical alarm entry for a one-row table. FillPhysAlarmData stages an entry
 * and updateLists makes it the shown one, so the two calls must come in that order before the
 * table sees new data. The columns follow setPSCount and setRefCount: Chassis, then two or five PS
 * columns, then Fan, then one Ref column per reference. resetTable clears both entries, which
 * leaves the table with no row.
 */
package usi.rMan;

import javax.swing.table.AbstractTableModel;

import usi.common.ChassisPhysAlarmEntry;

/**
 * The physical alarms of a chassis for HwInfoDisplayPanel, one row: the
 * chassis link, the power supplies (PS1, PS2, or PS1-PS5 when there are five),
 * the fan and the references (not sent: -1). Cells are 0 error, 1 OK,
 * 2 warning, -1 none.
 */
public class ChassisPhysAlarmTableModel extends AbstractTableModel {

    private ChassisPhysAlarmEntry alarm;       // the row shown
    private ChassisPhysAlarmEntry newAlarm;    // the row FillPhysAlarmData gave, until updateLists
    /**
     * psCount only chooses between two and five PS columns; refCount adds that many Ref columns.
     */
    private int psCount = 0;
    private int refCount = 0;

    public ChassisPhysAlarmTableModel() {
        super();
        resetTable();
    }

    public void resetTable() {
        // With both entries null, getRowCount returns 0, so getValueAt is never asked for a row.
        alarm = newAlarm = null;
        this.fireTableStructureChanged();
    }

    public void setPSCount(int count) {
        psCount = count;
    }

    public void setRefCount(int count) {
        refCount = count;
    }

    public void FillPhysAlarmData(ChassisPhysAlarmEntry entry) {
        newAlarm = entry;
    }

    public void updateLists() {
        alarm = newAlarm;
    }

    private int psColumns() {
        // For example, psCount 3 gives 2 columns, and psCount 5 or more gives 5.
        return psCount < 5 ? 2 : 5;
    }

    public int getRowCount() {
        return alarm == null ? 0 : 1;
    }

    public int getColumnCount() {
        // For example, psCount 2 and refCount 3 give 1 + 2 + 1 + 3 = 7 columns: Chassis, PS1, PS2,
        // Fan, Ref1, Ref2, Ref3.
        return 1 + psColumns() + 1 + refCount;
    }

    public String getColumnName(int index) {
        if (index == 0) {
            return "Chassis";
        } else if (index <= psColumns()) {
            return "PS" + index;
        } else if (index == psColumns() + 1) {
            return "Fan";
        }
        // With two PS columns, index 4 gives "Ref" + (4 - 2 - 1) = "Ref1".
        return "Ref" + (index - psColumns() - 1);
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public Object getValueAt(int row, int column) {
        if (column == 0) {
            return alarm.chassis;
        } else if (column <= psColumns()) {
            // PS column n reads ps[n - 1], so five PS columns need an entry with at least five ps
            // values.
            return alarm.ps[column - 1];
        } else if (column == psColumns() + 1) {
            return alarm.fan;
        }
        // Reference columns carry no data in the entry and always show -1.
        return -1;
    }

    /**
     * Ignores row and reads the shown entry, so it needs updateLists to have made a non-null entry
     * visible.
     */
    public int getAlarmPs1(int row) {
        return alarm.ps[0];
    }

    public int getAlarmPs2(int row) {
        return alarm.ps[1];
    }

    public int getAlarmPs3(int row) {
        return alarm.ps[2];
    }

    public int getAlarmPs4(int row) {
        return alarm.ps[3];
    }

    public int getAlarmPs5(int row) {
        return alarm.ps[4];
    }

    public int getAlarmFan1(int row) {
        return alarm.fan;
    }

    public ChassisPhysAlarmEntry getAlarmAt(int row) {
        return alarm;
    }
}
