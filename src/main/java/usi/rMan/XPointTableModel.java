package usi.rMan;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import usi.common.XPointEntry;

/**
 * The crosspoint cards of a chassis for HwInfoDisplayPanel: number (0-based),
 * then part, subpart, revision, serial, software and firmware (not sent by the
 * controller: -1, shown blank), installed and active.
 */
public class XPointTableModel extends AbstractTableModel {

    private XPointEntry xpArray[] = new XPointEntry[0];    // rows shown
    private XPointEntry newXp[] = new XPointEntry[0];      // rows FillXPointData gave, until updateLists

    public XPointTableModel(JTable table) {
        super();
        resetTable();
    }

    public void resetTable() {
        xpArray = newXp = new XPointEntry[0];
        this.fireTableStructureChanged();
    }

    public void FillXPointData(XPointEntry[] xp, int xpCount) {
        newXp = new XPointEntry[xpCount];
        System.arraycopy(xp, 0, newXp, 0, xpCount);
    }

    public void updateLists() {
        xpArray = newXp;
    }

    public int getRowCount() {
        return xpArray.length;
    }

    public int getColumnCount() {
        return 9;   // XP Num, Part Num, Subpart Num, Rev., Serial Num, S.W, F.W, Installed, Active
    }

    public String getColumnName(int index) {
        switch (index) {
            case 0: return "XP Num";
            case 1: return "Part Num";
            case 2: return "Subpart Num";
            case 3: return "Rev.";
            case 4: return "Serial Num";
            case 5: return "S.W";
            case 6: return "F.W";
            case 7: return "Installed";
            case 8: return "Active";
        }
        return "";
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public Object getValueAt(int row, int column) {
        switch (column) {
            case 0: return xpArray[row].num;
            case 7: return Boolean.valueOf(xpArray[row].installed == 1);
            case 8: return Boolean.valueOf(xpArray[row].active == 1);
        }
        return -1;
    }

    public int getXpInstall(int row) {
        return xpArray[row].installed;
    }

    public int getXpAct(int row) {
        return xpArray[row].active;
    }

    public XPointEntry getXpAt(int row) {
        return xpArray[row];
    }
}
