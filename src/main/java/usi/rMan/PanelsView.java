/*
 * Singleton tab that lists the controller's control panels. The protocol reports a change count;
 * when the count differs from the last one seen, panelInfoChangedCountReceived asks rManApp for
 * the list. The replies are collected by clearPanels and panelInfoReceived and then published by
 * updatePanelsGUI on the event thread. setApp must be called before a differing count arrives.
 * communicationsDown empties the table, and communicationsUp resets the count so that any non-zero
 * count after reconnecting triggers a request.
 */
package usi.rMan;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import usi.common.SocketProtocol;

/**
 * The "Panels" tab: the control panels the controller reports (node, status,
 * name, model, version, type, connection). When the controller's panel change
 * count moves, the list is asked for again.
 */
@SuppressWarnings("serial")
public class PanelsView extends JPanel
{

    /**
     * The panels: clearPanels and panelInfoReceived collect a new list on the
     * protocol's thread, updatePanelsGUI shows it.
     */
    public static class PanelsTableModel extends AbstractTableModel
    {

        private static final String[] COLUMNS = {"Node", "Status", "Name", "Model", "Version", "Type", "Connection"};
        /**
         * Read by the table on the event thread only.
         */
        private ArrayList<Object[]> panels = new ArrayList<Object[]>();       // shown
        /**
         * Filled on the protocol thread while the shown list stays untouched.
         */
        private ArrayList<Object[]> newPanels = new ArrayList<Object[]>();    // being received

        public void clearPanels()
        {
            // A fresh list rather than clear(), so that a list already handed to updatePanelsGUI
            // is left intact.
            newPanels = new ArrayList<Object[]>();
        }

        public void panelInfoReceived(int node, int status, String name, String model, String version, int type,
                boolean connection)
        {
            // Values follow the COLUMNS order; connection is shown as "Yes" or "No".
            newPanels.add(new Object[] {node, status, name, model, version, type, connection ? "Yes" : "No"});
        }

        public void updatePanelsGUI()
        {
            // Captures the collected list now; the swap and the table notification happen on the
            // event thread.
            final ArrayList<Object[]> list = newPanels;
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    panels = list;
                    fireTableDataChanged();
                }
            });
        }

        @Override
        public int getRowCount()
        {
            return panels.size();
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
            return panels.get(row)[column];
        }
    }

    public PanelsTableModel model = new PanelsTableModel();
    /**
     * The single instance is created when the class loads; the private constructor prevents
     * others.
     */
    private static final PanelsView INSTANCE = new PanelsView();
    private JTable table;
    private rManApp app = null;
    private int myChangeCount = 0;

    private PanelsView()
    {
        setLayout(new BorderLayout());
        table = new JTable(model);
        // Clicking a header sorts the view without reordering the model's rows.
        table.setAutoCreateRowSorter(true);
        JScrollPane scroller = new JScrollPane(table);
        scroller.setBorder(BorderFactory.createTitledBorder("Panels"));
        add(scroller, BorderLayout.CENTER);
    }

    public static PanelsView getInstance()
    {
        return INSTANCE;
    }

    public void setApp(rManApp app)
    {
        this.app = app;
    }

    public void communicationsUp(SocketProtocol protocol)
    {
        myChangeCount = 0;      // a new connection counts afresh
    }

    public void communicationsDown()
    {
        // Publishing an empty list clears the table.
        model.clearPanels();
        model.updatePanelsGUI();
    }

    /** Redraws the table; called from the protocol's thread. */
    public void updateGui()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                table.repaint();
            }
        });
    }

    public void panelInfoChangedCountReceived(int count)
    {
        // For example, if the last count was 3, a count of 4 triggers one request and a second 4
        // triggers none.
        if (count != myChangeCount)
        {
            myChangeCount = count;
            app.requestPanelsInfo(0, 0);
        }
    }
}
