/*
 * Keeps every chassis the controller reports, of all levels, in one Hashtable keyed by chassis
 * index, and lays out the chassis of one level as a grid for a JTable. The synchronized data
 * methods create an entry on a chassis' first record and update it in place, without firing any
 * event. updateLists, run by setRouterLevel or by the panel, copies the chosen level's chassis
 * into the array the table reads, sorted by ID, and then fires a change. Each chassis takes five
 * columns, so a row holds four, and a cell position can be turned back into a chassis and an ID
 * into a position.
 */
package usi.rMan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

import usi.common.AlarmEntry;
import usi.common.BoardEntry;
import usi.common.ChassisEntry;
import usi.common.ChassisPhysAlarmEntry;
import usi.common.XPointInfo;

/**
 * The chassis of every router level, filled from the chassis callbacks that
 * ChassisTablePanel passes on. One model serves the 16 level panels of
 * Hardware Info and shows the level set with setRouterLevel (the selected
 * tab): four chassis a row, five columns each (ID, type, input offset,
 * output offset, status).
 */
public class ChassisTableModel extends AbstractTableModel {

    private static final String[] COLUMNS = {"ID", "Type", "In Offset", "Out Offset", "Status"};
    private Hashtable<Integer, ChassisEntry> chassis = new Hashtable<Integer, ChassisEntry>();
    private ChassisEntry chassisArray[] = new ChassisEntry[0];    // the shown level's chassis, by ID
    private int routerLevel = 0;
    /** The chassis last clicked on each level, -1 none. */
    public int[] chassisIDClicked = new int[DeviceTablePanel.MAX_LEVELS];
    private rManApp theApp = null;

    public ChassisTableModel() {
        super();
        // Int arrays start at 0, which showLastClicked would take as a clicked chassis ID, so -1
        // marks no click on every level.
        Arrays.fill(chassisIDClicked, -1);
    }

    /**
     * The clicked IDs are kept, so a level can show its last chassis again once the data comes
     * back.
     */
    public synchronized void resetTable() {
        chassis.clear();
        chassisArray = new ChassisEntry[0];
        fireTableDataChanged();
    }

    public int getRowCount() {
        // Rounds up to whole rows of four: 5 chassis give (5 + 3) / 4 = 2 rows, and none give 0.
        return (chassisArray.length + 3) / 4;
    }

    public int getColumnCount() {
        return 20;
    }

    public String getColumnName(int index) {
        // The five names repeat across the row: column 7 is 7 % 5 = 2, the "In Offset" of the
        // second chassis.
        return COLUMNS[index % 5];
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public Object getValueAt(int row, int column) {
        ChassisEntry ch = getChassiAt(row, column);
        // Slots past the last chassis show blank cells.
        if (ch == null) {
            return "";
        }
        switch (column % 5) {
            case 0: return "" + ch.getID();
            case 1: return ch.getTypeDisplay();
            case 2: return "" + ch.getInputOffset();
            case 3: return "" + ch.getOutputOffset();
            default: return "" + ch.getChassisStatus();
        }
    }

    /** The chassis shown in any column of its five. */
    public ChassisEntry getChassiAt(int row, int column) {
        // Reads the field once, so the bound check and the lookup use the same array even if
        // updateLists replaces it in between. Row 1, column 12 gives i = 4 + 2 = 6, the third
        // chassis of the second row.
        ChassisEntry[] shown = chassisArray;
        int i = row * 4 + column / 5;
        // Returns null instead of throwing for a negative row or column, a column past 19, or a
        // blank slot in the last row.
        if (row < 0 || column < 0 || column >= 20 || i >= shown.length) {
            return null;
        }
        return shown[i];
    }

    public ChassisEntry getChassisFromID(int id) {
        return chassis.get(id);
    }

    /** row * 20 + column of the chassis' first column on the shown level, -1 if not there. */
    public int getPosByChassisID(int id) {
        ChassisEntry[] shown = chassisArray;
        for (int i = 0; i < shown.length; i++) {
            if (shown[i].getID() == id) {
                // The reverse of getChassiAt's index: the sixth chassis, i = 5, is at row 1,
                // column 5, which encodes as 25.
                return (i / 4) * 20 + (i % 4) * 5;
            }
        }
        return -1;
    }

    public int[] findChassisFromID(int id) {
        int pos = getPosByChassisID(id);
        if (pos < 0) {
            return new int[] {-1, -1};
        }
        // Splits the position back into its parts: 25 gives row 1, column 5.
        return new int[] {pos / 20, pos % 20};
    }

    public void saveLastClick(int chassisID) {
        // Stored per level, so each tab remembers its own chassis.
        chassisIDClicked[routerLevel] = chassisID;
    }

    public int getRouterLevel() {
        return routerLevel;
    }

    public void setRouterLevel(int level) {
        routerLevel = level;
        // Rebuilds the shown array for the new level and fires a change, so the table redraws at
        // once.
        updateLists();
    }

    /** The chassis of a level, by ID. */
    public synchronized ArrayList<ChassisEntry> getChassisOnLevel(int level) {
        // Synchronized with the data callbacks, so no chassis is added to the Hashtable while its
        // values are being walked.
        ArrayList<ChassisEntry> list = new ArrayList<ChassisEntry>();
        for (ChassisEntry ch : chassis.values()) {
            if (ch.getLevel() == level) {
                list.add(ch);
            }
        }
        // Sorting by ID keeps one grid order whatever order the Hashtable gives.
        list.sort(new Comparator<ChassisEntry>() {
            public int compare(ChassisEntry a, ChassisEntry b) {
                return Integer.compare(a.getID(), b.getID());
            }
        });
        return list;
    }

    /** Worst status of a level's chassis (0 error, 2 warning, 1 OK), -1 if it has none. */
    public int findTabStatus(int level) {
        int stat = -1;
        for (ChassisEntry ch : getChassisOnLevel(level)) {
            int s = ch.getChassisStatus();
            // An error always wins, a warning beats OK, and OK only replaces -1. For statuses 1,
            // 2, 1, stat goes -1, 1, 2 and stays at 2. Any other status value leaves stat
            // unchanged.
            if (s == 0 || (s == 2 && stat != 0) || (s == 1 && stat == -1)) {
                stat = s;
            }
        }
        return stat;
    }

    public void updateLists() {
        // Swaps in a new array instead of filling the old one, which is what lets getChassiAt and
        // getPosByChassisID work on a single snapshot.
        chassisArray = getChassisOnLevel(routerLevel).toArray(new ChassisEntry[0]);
        fireTableDataChanged();
    }

    public void setApp(rManApp app) {
        theApp = app;
    }

    public rManApp getApp() {
        return theApp;
    }

    private ChassisEntry getEntry(int chassisIndex) {
        // Only called from synchronized methods, so the lookup and the put happen under the
        // model's lock.
        ChassisEntry ch = chassis.get(chassisIndex);
        if (ch == null) {
            ch = new ChassisEntry(chassisIndex);
            chassis.put(chassisIndex, ch);
        }
        return ch;
    }

    public synchronized void ChassisMiscData(int cmnd, int chassisIndex, String storageNameString, String storageDescriptionString, int inputOffset, int outputOffset,
                    int chassisMXConfigType, int chassisType, int alarmType, int routerMXLevel,
                    int partNo, int partNoSub, char rev, int swRevisionr, int fwRevisionr, int status, int serialNumber) {
        // Updates the chassis in place and fires nothing; the panel refreshes when the batch's end
        // callback arrives.
        ChassisEntry ch = getEntry(chassisIndex);
        ch.setMisc(storageNameString, storageDescriptionString, inputOffset, outputOffset, chassisType, routerMXLevel);
        ch.setStatus(status);
    }

    public synchronized void ChassisMiscData(int cmnd, int chassisIndex, String storageNameString, String storageDescriptionString, int inputOffset, int outputOffset,
                    int chassisMXConfigType, int chassisType, int alarmType, int routerMXLevel, XPointInfo[] xpInfoArray) {
        ChassisEntry ch = getEntry(chassisIndex);
        ch.setMisc(storageNameString, storageDescriptionString, inputOffset, outputOffset, chassisType, routerMXLevel);
        ch.setXPoints(xpInfoArray);
    }

    public synchronized void ChassisBoardData(int cmnd, int chassisIndex, int brdIndex, int partNo, int partNoSub, char rev, int serialNumber, int signalPresense) {
        getEntry(chassisIndex).setBoard(new BoardEntry(chassisIndex, brdIndex, partNo, partNoSub, rev, serialNumber, signalPresense, -1));
    }

    public synchronized void ChassisAlarmData(int cmnd, int chassisIndex, int[] chassisLost, int[] chassisLostMask, int[] internalAlarm, int[] boardLost) {
        getEntry(chassisIndex).setPhysAlarm(new ChassisPhysAlarmEntry(chassisLost, chassisLostMask, internalAlarm));
    }

    public synchronized void ChassisBoardMapData(int cmnd, int chassisIndex, int[] boardMapActive, int[] boardMapMask) {
        getEntry(chassisIndex).setBoardMap(boardMapActive, boardMapMask);
    }

    /** An active hardware alarm, or a change of one (error count 0 clears it). */
    public synchronized void alarmUpdate(int chassisIndex, int id, int type, int errorCount, int param1, int param2) {
        // Tagged with the received-message status; the other alarm values go to the chassis as
        // given.
        getEntry(chassisIndex).alarmUpdate(new AlarmEntry(chassisIndex, id, type, errorCount, param1, param2, AlarmEntry.STATUS_MSG_RECEIVED));
    }
}
