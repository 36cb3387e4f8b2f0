/*
 * Builds the hardware alarm summary dialog around one shared list, alarms, which refresh rebuilds
 * from the Hardware Info chassis model and which the table model and the double-click handler both
 * read by row index. setUpdate and communicationsUp only schedule refresh on the Swing event
 * thread. Refresh fills the list, tells the table, then sets the toolbar button through
 * changeAlarmColor. Acknowledging marks every listed alarm as analyzed and then refreshes, so the
 * button colour follows at once.
 */
package usi.rMan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import usi.common.AlarmEntry;
import usi.common.ChassisEntry;
import usi.common.SocketProtocol;

/**
 * The "Hardware alarms Summary" window: the active hardware alarms that the
 * Hardware Info tab's chassis hold, by level and chassis, shown again on each
 * setUpdate (rManApp.UpdateAlarms). Double-clicking a row
 * shows its chassis in Hardware Info. The toolbar's Alarm button is red while
 * an alarm is not acknowledged, yellow while acknowledged alarms are active.
 * Alarms are acknowledged with the Ack button when Config>Enable Acknowledge
 * is on, else by showing the window.
 */
@SuppressWarnings("serial")
public class AlarmSummary extends JDialog
{
    /**
     * Its visibility is set from isAckEnable only here, at construction.
     */
    public JButton ackbutton;
    private rManApp app;
    /**
     * Row i of the table is alarms.get(i); only refresh and acknowledge change its contents.
     */
    private ArrayList<AlarmEntry> alarms = new ArrayList<AlarmEntry>();
    private AlarmTableModel model = new AlarmTableModel();
    private JTable table;

    public AlarmSummary(rManApp app)
    {
        super(app, "Hardware alarms Summary", false);
        this.app = app;
        table = new JTable(model);
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // rowAtPoint gives -1 for a click below the last row, hence the row >= 0 test.
                int row = table.rowAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && row >= 0)
                {
                    AlarmEntry a = alarms.get(row);
                    // Chassis levels are 0-based and ShowSelectedChassis takes them 1-based, so a
                    // chassis on level 2 is shown as level 3.
                    app.ShowSelectedChassis(chassis(a).getLevel() + 1, a.chassisID);
                }
            }
        });
        JScrollPane scroller = new JScrollPane(table);
        scroller.setPreferredSize(new Dimension(550, 250));
        ackbutton = new JButton("Ack");
        ackbutton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                acknowledge();
            }
        });
        ackbutton.setVisible(app.isAckEnable());
        JPanel buttons = new JPanel();
        buttons.add(ackbutton);
        add(scroller, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        pack();
    }

    public void setProtocol(SocketProtocol protocol)
    {
    }

    /** A new link: the controller sends the active alarms again. */
    public void communicationsUp(SocketProtocol protocol)
    {
        setUpdate(true);
    }

    public void communicationsDown()
    {
    }

    /** Shows the list again and sets the Alarm button (st is not read). */
    public void setUpdate(boolean st)
    {
        // Running refresh on the event thread keeps the list from changing while the table reads
        // it there.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                refresh();
            }
        });
    }

    private void refresh()
    {
        alarms.clear();
        ChassisTableModel chassisModel = app.GetChassisTablePanel().getTableModel();
        // Levels are walked upward, so rows come grouped by level, with chassis not yet described
        // (level -1) first.
        for (int level = -1; level < DeviceTablePanel.MAX_LEVELS; level++)    // -1: a chassis not described yet
        {
            for (ChassisEntry ch : chassisModel.getChassisOnLevel(level))
            {
                ArrayList<AlarmEntry> active = ch.getAlarms();
                // The sort orders the list that getAlarms returns by alarm id, so within one
                // chassis the rows run by id.
                active.sort(new Comparator<AlarmEntry>()
                {
                    public int compare(AlarmEntry a, AlarmEntry b)
                    {
                        return Integer.compare(a.id, b.id);
                    }
                });
                alarms.addAll(active);
            }
        }
        // The table is told first, so it redraws from the rebuilt list before the button colour
        // changes.
        model.fireTableDataChanged();
        if (alarms.isEmpty())
            app.changeAlarmColor(false, 0);
        else
        {
            // State 0 is passed while any alarm is still STATUS_MSG_RECEIVED, else 1. For example,
            // one new alarm among three acknowledged ones still gives 0.
            boolean unacknowledged = false;
            for (AlarmEntry a : alarms)
                unacknowledged |= a.sendFlag == AlarmEntry.STATUS_MSG_RECEIVED;
            app.changeAlarmColor(true, unacknowledged ? 0 : 1);
        }
    }

    @Override
    public void setVisible(boolean b)
    {
        // With acknowledge off, opening the window counts as seeing the alarms, so they are marked
        // before it shows.
        if (b && !app.isAckEnable())
            acknowledge();
        super.setVisible(b);
    }

    private void acknowledge()
    {
        // Only alarms in the current list are marked; one arriving later stays RECEIVED until the
        // next acknowledge.
        for (AlarmEntry a : alarms)
            a.sendFlag = AlarmEntry.STATUS_MSG_ANALYZED;
        refresh();
    }

    private ChassisEntry chassis(AlarmEntry a)
    {
        return app.GetChassisTablePanel().getTableModel().getChassisFromID(a.chassisID);
    }

    class AlarmTableModel extends AbstractTableModel
    {
        private final String[] names = { "Level", "Chassis", "Alarm", "Type", "Count", "Param 1", "Param 2" };

        public int getRowCount()
        {
            return alarms.size();
        }

        public int getColumnCount()
        {
            return names.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return names[column];
        }

        public Object getValueAt(int row, int column)
        {
            AlarmEntry a = alarms.get(row);
            switch (column)
            {
                // Level -1 shows as a blank cell, any other level 1-based: level 0 shows "1".
                case 0: return chassis(a).getLevel() < 0 ? "" : Integer.toString(chassis(a).getLevel() + 1);
                case 1: return a.chassisID;
                case 2: return a.id;
                case 3: return a.type;
                case 4: return a.errorCount;
                case 5: return a.param1;
                case 6: return a.param2;
            }
            // Any column outside 0 to 6 yields null.
            return null;
        }
    }
}
