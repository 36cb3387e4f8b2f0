package usi.rMan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import usi.common.DeviceEntry;
import usi.common.LevelType;
import usi.common.SocketProtocol;

/**
 * The "Tabular Status" tab: a StatusTableModel in a table, a row per destination and a column
 * per level holding the source routed there; locked levels are shown red, protected ones blue.
 * It keeps the routing (a row of 16 sources per destination index) from outputUpdate and
 * xptUpdate; the table is shown once the first matrix status is complete.
 */
@SuppressWarnings("serial")
public class StatusTablePanel extends JPanel
{
    private static final StatusTablePanel INSTANCE = new StatusTablePanel();

    private ArrayList<ArrayList> matrixData = new ArrayList<ArrayList>();
    private ArrayList<LevelType> levelData = new ArrayList<LevelType>();
    private StatusTableModel model = new StatusTableModel(matrixData, levelData);
    private JTable table;

    /** Colours a level's cell by the destination's lock on it */
    class LockRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int col)
        {
            setForeground(null);
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            Object dest = model.getValueAt(row, 0);
            int lock[] = (dest instanceof DeviceEntry) ? DeviceTableModel.getLock(((DeviceEntry) dest).getIndex()) : null;
            if ((col > 0) && (lock != null) && ((lock[0] & (1 << (col - 1))) != 0))
                setForeground(((lock[1] & (1 << (col - 1))) != 0) ? Color.RED : Color.BLUE);
            return this;
        }
    }

    private StatusTablePanel()
    {
        setLayout(new BorderLayout());
    }

    public static StatusTablePanel getInstance()
    {
        return INSTANCE;
    }

    public void setFrame(JFrame frame)
    {
    }

    public void communicationsUp(SocketProtocol protocol)
    {
    }

    /** Drops the table and the routing; they come again with the next matrix status */
    public void communicationsDown()
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table = null;
                removeAll();
                revalidate();
                repaint();
                matrixData.clear();
            }
        });
    }

    public void levelUpdate(int level, String name, int type, int stereoLevel, int physicalLevel)
    {
        while (levelData.size() <= level) levelData.add(new LevelType(levelData.size(), "", 0, 0, 0));
        levelData.set(level, new LevelType(level, name, type, stereoLevel, physicalLevel));
        model.fireTableStructureChanged();
    }

    /** Makes sure the routing has a row (16 sources, -1: none) for a destination */
    private void addRows(int output)
    {
        while (matrixData.size() <= output) {
            ArrayList<Integer> row = new ArrayList<Integer>();
            for (int i = 0; i < DeviceTablePanel.MAX_LEVELS; i++) row.add(-1);
            matrixData.add(row);
        }
    }

    public void outputUpdate(final int output, final int[] inputs)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                addRows(output);
                model.setStatus(output, inputs);
            }
        });
    }

    /** A take: the input is now on the output's levelBits */
    public void xptUpdate(int input, int output, int levelBits)
    {
        addRows(output);
        int status[] = model.getStatus(output);
        for (int i = 0; i < status.length; i++)
            if ((levelBits & (1 << i)) != 0) status[i] = input;
        model.setStatus(output, status);
    }

    /** Shows the table once the routing is complete */
    public void matrixStatusDone()
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (table != null) return;
                table = new JTable(model);
                table.setDefaultRenderer(Object.class, new LockRenderer());
                table.getTableHeader().setReorderingAllowed(false);
                add(new JScrollPane(table));
                revalidate();
            }
        });
    }

    /** Redraws the table, e.g. after a lock changed */
    public void updateGui()
    {
        if (table != null) model.fireTableDataChanged();
    }
}
