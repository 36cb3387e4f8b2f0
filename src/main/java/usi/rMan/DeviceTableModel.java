package usi.rMan;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import usi.common.DeviceEntry;
import usi.common.SocketProtocol;

/**
 * One device list of the Device Config tab, sources or destinations: a row per device with its
 * index, its name and its number on each level (hidden levels left out). It is filled by the
 * device callbacks, edited in its table, read from and written to a plain text file (a line per
 * device: index, name, the numbers and the LOS modes of the 16 levels as comma lists, separated
 * by tabs) and stored to the controller. The output list also keeps the destinations' locks.
 */
@SuppressWarnings("serial")
public class DeviceTableModel extends AbstractTableModel
{
    private static final int MAX_LEVELS = DeviceTablePanel.MAX_LEVELS;

    /** Destination index -> {levels locked or protected, levels locked}, from lockUpdate */
    private static Hashtable<Integer, int[]> locks = new Hashtable<Integer, int[]>();

    private JFrame frame;
    private DevTable table;
    private int type;
    private Hashtable<Integer, DeviceEntry> devices = new Hashtable<Integer, DeviceEntry>();
    /**
     * Replaced whole by updateLists; only setValueAt changes a single row in place.
     */
    private DeviceEntry deviceArray[] = new DeviceEntry[0];   // the rows, sorted by index
    private Level levels[] = new Level[MAX_LEVELS];

    /** Brings the table up to date after devices came from the controller */
    private Runnable refresh = new Runnable() {
        public void run() {
            updateLists();
            updateTableView();
        }
    };

    public DeviceTableModel(JFrame frame, DevTable table, int type)
    {
        super();
        this.frame = frame;
        this.table = table;
        this.type = type;
        for (int i = 0; i < MAX_LEVELS; i++) levels[i] = new Level(frame, i);
    }

    public void resetTable()
    {
        devices.clear();
        deviceArray = new DeviceEntry[0];
        fireTableDataChanged();
    }

    /** Rebuilds the sorted rows from the devices */
    public void updateLists()
    {
        DeviceEntry rows[] = devices.values().toArray(new DeviceEntry[0]);
        Arrays.sort(rows, new Comparator<DeviceEntry>() {
            public int compare(DeviceEntry a, DeviceEntry b) {
                return Integer.compare(a.getIndex(), b.getIndex());
            }
        });
        deviceArray = rows;
    }

    public void updateTableView()
    {
        fireTableDataChanged();
    }

    public void inputDeviceUpdate(int index, DeviceEntry entry)
    {
        devices.put(index, entry);
        // devices changes on the caller's thread. The rows are rebuilt later on the event thread,
        // so the table never sees a half-built array.
        SwingUtilities.invokeLater(refresh);
    }

    public void outputDeviceUpdate(int index, DeviceEntry entry)
    {
        inputDeviceUpdate(index, entry);
    }

    /** Sends every row to the controller; it answers each with a device update */
    public void storeTable(final SocketProtocol protocol)
    {
        // The rows are fixed now. The send runs later, when the panel may already have emptied the
        // table.
        final DeviceEntry rows[] = deviceArray;
        // sent after the panel's resetTable, so that the answers refill the table
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (DeviceEntry entry : rows) protocol.setDevice((byte) type, entry.getIndex(), entry);
            }
        });
    }

    /** Removes the device at a (model) row */
    public void deleteDeviceEntry(int row)
    {
        // row must be a model row, not a view row.
        devices.remove(deviceArray[row].getIndex());
        updateLists();
        fireTableDataChanged();
    }

    /**
     * Puts a new device at a (model) row: it takes that row's index and the devices from there up
     * to the next free index move up by one; at the row past the end it takes the next index.
     * The new row is selected.
     */
    public void insertDeviceEntry(int row)
    {
        // Rows are sorted by index, so the new index is the row's own, the last index + 1 past the
        // end, or 1 for an empty list.
        int index = (row < deviceArray.length) ? deviceArray[row].getIndex()
                  : (deviceArray.length == 0) ? 1 : deviceArray[deviceArray.length - 1].getIndex() + 1;
        int end = row;
        while ((end < deviceArray.length) && (deviceArray[end].getIndex() == index + end - row)) end++;
        for (int i = end - 1; i >= row; i--)
            devices.put(deviceArray[i].getIndex() + 1, entry(deviceArray[i], deviceArray[i].getIndex() + 1, -1, null));
        // This overwrites the old entry at index, which has already moved up by one.
        devices.put(index, new DeviceEntry(index, "", new int[MAX_LEVELS], new int[MAX_LEVELS]));
        updateLists();
        fireTableDataChanged();
        // The table may sort or filter, so the selection needs the view row.
        row = table.convertRowIndexToView(row);
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 1, true));
    }

    /** A copy of a device with another index, and another name (column 1) or number (column 2 up) */
    private DeviceEntry entry(DeviceEntry d, int index, int col, Object value)
    {
        int numbers[] = new int[MAX_LEVELS];
        int los[] = new int[MAX_LEVELS];
        for (int i = 0; i < MAX_LEVELS; i++) {
            numbers[i] = d.getNumber(i);
            los[i] = d.getLOSMode(i);
        }
        // Number columns have class Integer, so the edited value arrives as an Integer.
        if (col > 1) numbers[levelAt(col)] = (Integer) value;
        // The LOS modes are always copied unchanged.
        return new DeviceEntry(index, (col == 1) ? (String) value : d.getName(), numbers, los);
    }

    public void processFile(String path)
    {
        Hashtable<Integer, DeviceEntry> read = new Hashtable<Integer, DeviceEntry>();
        try {
            BufferedReader in = new BufferedReader(new FileReader(path));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    String fields[] = line.split("\t");
                    // A line with fewer than four tab fields, an empty line or a non-number fails
                    // the whole file. A repeated index keeps its last line.
                    read.put(Integer.valueOf(fields[0]), new DeviceEntry(Integer.parseInt(fields[0]), fields[1], numbers(fields[2]), numbers(fields[3])));
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, "Cannot read " + path + ":\n" + e, "Open", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Replaced only after the whole file has been read, so a failed read leaves the table as
        // it was.
        devices = read;
        updateLists();
        fireTableDataChanged();
    }

    private static int[] numbers(String list)
    {
        String parts[] = list.split(",");
        int numbers[] = new int[MAX_LEVELS];
        // Missing levels stay 0. More than MAX_LEVELS values fail the read.
        for (int i = 0; i < parts.length; i++) numbers[i] = Integer.parseInt(parts[i].trim());
        return numbers;
    }

    public void saveFile(String path)
    {
        try {
            PrintWriter out = new PrintWriter(path);
            try {
                for (DeviceEntry d : deviceArray) {
                    String numbers = "", los = "";
                    for (int i = 0; i < MAX_LEVELS; i++) {
                        numbers += (i == 0 ? "" : ",") + d.getNumber(i);
                        los += (i == 0 ? "" : ",") + d.getLOSMode(i);
                    }
                    // The same layout that processFile reads: index, name, numbers and LOS modes,
                    // separated by tabs.
                    out.println(d.getIndex() + "\t" + d.getName() + "\t" + numbers + "\t" + los);
                }
            } finally {
                out.close();
            }
            // PrintWriter swallows write errors; checkError is the only way they show.
            if (out.checkError()) throw new IOException("write error");
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, "Cannot write " + path + ":\n" + e, "Save", JOptionPane.ERROR_MESSAGE);
        }
    }

    public Level getLevel(int level)
    {
        return levels[level];
    }

    public int getLevelType(int level)
    {
        return levels[level].getLevelType();
    }

    public void levelUpdate(int level, String name, int type, int stereoLevel, int physicalLevel)
    {
        levels[level].levelUpdate(name, type, stereoLevel, physicalLevel);
        fireTableStructureChanged();
    }

    public void setLevelHidden(int level, boolean hide)
    {
        levels[level].hidden = hide;
        fireTableStructureChanged();
    }

    /** The level shown in a column from 2 up, the hidden levels left out */
    private int levelAt(int col)
    {
        // The loop has no other exit, so col must lie between 2 and getColumnCount() - 1. With
        // level 1 hidden, column 3 is level 2.
        for (int level = 0, c = 2; ; level++)
            if (!levels[level].hidden && c++ == col) return level;
    }

    public void lockUpdate(short dest, int[] panels, int levelBits, int types)
    {
        // Both overloads keep only the level bits and types; the panels are not stored.
        locks.put((int) dest, new int[] { levelBits, types });
    }

    public void lockUpdate(short dest, short panel, int levelBits, int types)
    {
        locks.put((int) dest, new int[] { levelBits, types });
    }

    /** {levels locked or protected, levels locked} of a destination, or null */
    public static int[] getLock(int dest)
    {
        return locks.get(dest);
    }

    /** The devices, sorted by index */
    public Collection getDevices()
    {
        return Arrays.asList(deviceArray);
    }

    public DeviceEntry getDeviceEntry(int index)
    {
        return devices.get(index);
    }

    public DeviceEntry getDeviceRow(int row)
    {
        return deviceArray[row];
    }

    public int getRowCount()
    {
        return deviceArray.length;
    }

    public int getColumnCount()
    {
        int count = 2;
        for (Level level : levels) if (!level.hidden) count++;
        return count;
    }

    public String getColumnName(int col)
    {
        return (col == 0) ? "Index" : (col == 1) ? "Name" : levels[levelAt(col)].getName();
    }

    public Class<?> getColumnClass(int col)
    {
        return (col == 1) ? String.class : Integer.class;
    }

    public boolean isCellEditable(int row, int col)
    {
        // The index column is read-only; index changes happen only through insert.
        return col > 0;
    }

    public Object getValueAt(int row, int col)
    {
        DeviceEntry d = deviceArray[row];
        return (col == 0) ? (Object) d.getIndex() : (col == 1) ? d.getName() : (Object) d.getNumber(levelAt(col));
    }

    /** A cell edit replaces the device and marks the panel dirty */
    public void setValueAt(Object value, int row, int col)
    {
        // The index stays the same, so the row keeps its place without a new sort.
        DeviceEntry d = entry(deviceArray[row], deviceArray[row].getIndex(), col, value);
        devices.put(d.getIndex(), d);
        deviceArray[row] = d;
        fireTableRowsUpdated(row, row);
        DeviceTablePanel.getInstance().setDirty();
    }
}
