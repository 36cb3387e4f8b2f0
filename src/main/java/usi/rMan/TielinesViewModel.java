package usi.rMan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

import usi.common.DeviceEntry;
import usi.common.SrcDestNames;
import usi.common.TielineEntry;

/**
 * The Tielines tab's table: one row per tieline with its pool, use, logical
 * source and destination, the source on it, the destinations it feeds, and its
 * pool's capacity, use, maximum use, denials and alarm threshold. The protocol
 * callbacks fill it; updateLists publishes the rows, FillSrcDestNames names the
 * devices from the Device Config tables.
 */
@SuppressWarnings("serial")
public class TielinesViewModel extends AbstractTableModel
{

    private static final String[] COLUMNS = {"ID", "Tieline", "Pool", "Status", "Logical Src", "Logical Dest",
        "Source", "Destinations", "Capacity", "Pool Use", "Max Use", "Denials", "Alarm Threshold"};
    private Hashtable<Integer, TielineEntry> tielines = new Hashtable<Integer, TielineEntry>();
    private Hashtable<Integer, Object[]> pools = new Hashtable<Integer, Object[]>(); // name, capacity, usage, max usage, denials, threshold
    private TielineEntry[] tieArray;    // the rows, by tieline ID
    // the tieline status being received, from ClearSrcDestLists to TieStatusIndexEndReceived
    private int newStatus;
    private ArrayList<SrcDestNames> newSrcs, newDests;

    public void TielineUpdate(String name, int index, int logicalSrc, int logicalDest, int[] primarySrc,
            int[] secondaryDest, int usage, int pool, int padding)
    {
        tielines.put(index, new TielineEntry(index, name, pool, usage, logicalSrc, logicalDest));
    }

    public void poolUpdate(String name, long primaryLevels, long secondaryLevels, int index, int capacity,
            int usage, int maxUsage, int denials, int alarmThreshold)
    {
        pools.put(index, new Object[] {name, capacity, usage, maxUsage, denials, alarmThreshold});
    }

    public void ClearSrcDestLists(int tieID, int status)
    {
        newStatus = status;
        newSrcs = new ArrayList<SrcDestNames>();
        newDests = new ArrayList<SrcDestNames>();
    }

    /** type 0: index is the source on the tieline; type 1: index is a destination it feeds. */
    public void TielineStatusReceived(int tieID, int index, int type, int cmnd)
    {
        (type == 0 ? newSrcs : newDests).add(new SrcDestNames(index));
    }

    public void TieStatusIndexEndReceived(int tieID)
    {
        tielines.get(tieID).setStatus(newStatus, newSrcs, newDests);
    }

    /** Puts the device names from the Device Config tables on every tieline's sources and destinations. */
    public void FillSrcDestNames()
    {
        DeviceTablePanel devices = DeviceTablePanel.getInstance();
        for (TielineEntry tie : tielines.values())
        {
            setName(tie.logicalSrc, devices.getInputDeviceEntry(tie.logicalSrc.logicalID));
            setName(tie.logicalDest, devices.getOutputDeviceEntry(tie.logicalDest.logicalID));
            for (SrcDestNames src : tie.getSrcs())
            {
                setName(src, devices.getInputDeviceEntry(src.logicalID));
            }
            for (SrcDestNames dest : tie.getDests())
            {
                setName(dest, devices.getOutputDeviceEntry(dest.logicalID));
            }
        }
    }

    private static void setName(SrcDestNames s, DeviceEntry dev)
    {
        if (dev != null)
        {
            s.name = dev.getName();
        }
    }

    public void updateLists()
    {
        TielineEntry[] rows = tielines.values().toArray(new TielineEntry[0]);
        Arrays.sort(rows);
        tieArray = rows;
    }

    public void updateTableView()
    {
        fireTableDataChanged();
    }

    public TielineEntry getTielineAt(int row)
    {
        return tieArray[row];
    }

    @Override
    public int getRowCount()
    {
        return (tieArray == null) ? 0 : tieArray.length;
    }

    @Override
    public int getColumnCount()
    {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        TielineEntry tie = tieArray[row];
        Object[] pool = pools.get(tie.pool);
        switch (column)
        {
            case 0: return tie.getTielineID();
            case 1: return tie.name;
            case 2: return (pool == null) ? tie.pool : pool[0];
            case 3: return (tie.usage == 1) ? "In use" : "Free";
            case 4: return tie.logicalSrc.name;
            case 5: return tie.logicalDest.name;
            case 6: return names(tie.getSrcs());
            case 7: return names(tie.getDests());
            default: return (pool == null) ? null : pool[column - 7];
        }
    }

    private static String names(ArrayList<SrcDestNames> list)
    {
        StringBuilder s = new StringBuilder();
        for (SrcDestNames n : list)
        {
            s.append((s.length() == 0) ? "" : ", ").append(n.name);
        }
        return s.toString();
    }
}
