/*
 * A single shared Swing panel that shows a sortable table of tielines above a graph of the
 * selected tieline's path. communicationsUp stores the protocol and builds a fresh model and split
 * pane on the event thread. It then starts a background thread that every five seconds asks the
 * protocol for the tieline status change count and empties the path panel. When a count that
 * differs from the last one arrives, full tieline status is requested. A right-click popup offers
 * a clear command that sends takes on every level from a dedicated clear source to each of the
 * tieline's destinations, and communicationsDown removes the view and stops the poller.
 */
package usi.rMan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import usi.common.DeviceEntry;
import usi.common.SocketProtocol;
import usi.common.SrcDestNames;
import usi.common.TielineEntry;

@SuppressWarnings("serial")
public class TielinesView extends JPanel implements Runnable
{

    private TielinesTable table;
    public TielinesViewModel model;
    private SocketProtocol protocol;
    /**
     * Holds a model index, not a view index, written by showPopup and read by the clear action; it
     * stays -1 until a popup has been opened.
     */
    public int rowSelected = -1;
    public int colSelected = -1;
    private MouseListener popupTieListener;
    private static final TielinesView INSTANCE = new TielinesView();
    private JScrollPane scrollerTieline;
    private JScrollPane scrollerPath;
    private JPanel mainPanel;
    private GraphPanel pathPanel;
    JSplitPane splitPaneTopBottom;
    private JFrame frame;
    private DeviceTablePanel deviceTable; // for source of Clear tieline
    /**
     * Set true only once TielineUpdateFunction has created the model and false by
     * communicationsDown; run polls only if it is true when the thread starts, so start must come
     * after TielineUpdateFunction, as communicationsUp does.
     */
    private boolean accessFlag;
    public int showwaitflag = 0;
    final boolean debugTraceStatusTablePanel = false;
    /**
     * Static, but given its value in the constructor; the clear action compares the clicked menu
     * item's text against it to pick the command.
     */
    private static String CLEAR_TIELINE_CMD;
    private Thread pollThread;
    /**
     * Cleared by stop, which also interrupts the thread so a loop sleeping in Thread.sleep ends at
     * once instead of after the current five-second wait.
     */
    private boolean runFlag;

    /**
     * The last change count seen; since it starts at 0, a first reported count of 0 triggers no
     * status request.
     */
    private int myChangeCount = 0;
    JPopupMenu popupTieMenu = new JPopupMenu();
    rManApp app = null;

    class ActionAdapter implements ActionListener
    {

        TielinesView adapter;

        ActionAdapter(TielinesView adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            JMenuItem item = (JMenuItem) e.getSource();
            TielineEntry tie = null;
            // Uses the row stored when the popup opened; because that is a model index, re-sorting
            // the table before the item is chosen still targets the same tieline.
            Object o = model.getTielineAt(rowSelected);
            if (o instanceof TielineEntry)
            {
                tie = (TielineEntry) o;
                short id = (short) tie.getTielineID();
                if ((item.getText()).equals(CLEAR_TIELINE_CMD))
                {
                    try
                    {
                        SendTakeClear(tie);
                    } catch (InterruptedException ex)
                    {
                        // The interruption is only logged; no takes are retried.
                        Logger.getLogger(TielinesView.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    class PopupTieListener implements MouseListener
    {

        @Override
        public void mousePressed(MouseEvent e)
        {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            showPopup(e);
        }

        private void showPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                // Counts rows as shown in the view, so an empty table shows no popup.
                int row, col, r, size = table.getRowCount();
                Object o;
                TielineEntry tie;
                Point p = new Point(e.getX(), e.getY());
                col = table.columnAtPoint(p);
                row = table.rowAtPoint(p);
                // rowAtPoint returns -1 when the click falls below the last row, which this check
                // rejects.
                if ((size > 0) && (row >= 0))
                {
                    // The table has an auto-created row sorter, so the clicked view row must be
                    // mapped to the model row before the model is read.
                    r = table.getRowSorter().convertRowIndexToModel(row);
                    rowSelected = r;
                    colSelected = col;
                    o = model.getTielineAt(r);
                    if (o instanceof TielineEntry)
                    {
                        tie = (TielineEntry) o;

                        // A right-click in the first column opens no menu.
                        if (col > 0)
                        {
                            // context sensitive menu
                            popupTieMenu.getComponent(0).setEnabled(true);
                            // show the menu at the clicked row and column
                            popupTieMenu.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                }
            }
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {

            int row = table.rowAtPoint(e.getPoint());
            int col = table.columnAtPoint(e.getPoint());
            // Clicks outside the cell area give -1 for row or column and leave the path panel
            // unchanged; the parent is still repainted.
            if ((row >= 0) && (row < table.getRowCount()) && (col >= 0) && (col < table.getColumnCount()))
            {
                int r = table.getRowSorter().convertRowIndexToModel(row);
                TielineEntry tie = model.getTielineAt(r);
                if (tie != null)
                {
                    pathPanel.setTieline(tie);
                }
            }
            getParent().repaint();
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {

        }

        @Override
        public void mouseExited(MouseEvent e)
        {

        }
    }

    public void setApp(rManApp app)
    {
        this.app = app;
    }

    /**
     * Requests full status only when the count changes; for counts 0, 3, 3, 4 received in turn,
     * requests go out for 3 and for 4 only.
     */
    public void TieStatusChangedCountReceived(int count)
    {
        if (count != myChangeCount)
        {
            myChangeCount = count;
            // request status
            app.requestTielineStatus(0, 0);
        }
    }

    private void SendTakeClear(TielineEntry tie) throws InterruptedException
    {
        int possibleLevels = 0, levelsBit = 1, i = 0;
        ArrayList<SrcDestNames> dests;

        // clear all 16 levels
        DeviceEntry dev = deviceTable.getInputDeviceEntry("ZCLRTLIN");     // for source of Clear tieline
        if (null != dev)
        {
            // Sets the low MAX_LEVELS bits of the mask one at a time; with 16 levels the loop ends
            // with possibleLevels = 0xFFFF.
            while (i < DeviceTablePanel.MAX_LEVELS)
            {
                possibleLevels |= levelsBit;
                ++i;
                levelsBit <<= 1;
            }

            dests = tie.getDests();
            int numdests = dests.size();            
            int srcID = dev.getIndex();
            int destID = -1;
            if (numdests > 0)
            {
                for (int d = 0; d < numdests; d++)
                {
                    destID = dests.get(d).logicalID;
                    // One take per destination, from the clear source to that destination's
                    // logical ID, both narrowed to short.
                    protocol.take((short) srcID, (short) destID, possibleLevels);
                }
                // Status for this tieline is requested once, after all takes have been sent.
                app.requestTielineStatus(tie.getTielineID(), 1);
            } else
            {
                String msg = "Tieline has no dests associated with. Tieline is clear";
                JOptionPane.showMessageDialog(null, msg + "\n\n " + "",
                        "TIELINE ERROR", JOptionPane.ERROR_MESSAGE);
            }
        } else
        {
            String msg = "No Clear Tieline source is defined";
            JOptionPane.showMessageDialog(null, msg + "\n\n " + "",
                    "TIELINE ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * A private Constructor prevents any other class from instantiating.
     */
    private TielinesView()
    {
        // Kept so the Runnable in TielineUpdateFunction can lay out this panel.
        mainPanel = this;
        deviceTable = DeviceTablePanel.getInstance();     // for source of Clear tieline

        setLayout(new BorderLayout());
        accessFlag = false;

        CLEAR_TIELINE_CMD = "Clear Tieline";
        JMenuItem menuItem = new JMenuItem(CLEAR_TIELINE_CMD, KeyEvent.VK_C);
        menuItem.setMnemonic(KeyEvent.VK_C);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_C, ActionEvent.ALT_MASK));
        menuItem.addActionListener(new ActionAdapter(this));
        popupTieMenu.add(menuItem);
        // Created once here and attached to each new table that TielineUpdateFunction builds.
        popupTieListener = new PopupTieListener();
        myChangeCount = 0;
    }

    public void setFrame(JFrame frame)
    {
        this.frame = frame;
    }

    /**
     * Refreshes the table and path panel, keeping the selected tieline.
     */
    public void updateGui()
    {
        int r = -1;

        // Captured as a view index before the refresh and converted to a model index, since
        // re-sorting after the update can move the row.
        int sel = table.getSelectedRow();                 // keep the selected row
        if ((sel >= 0) && (sel < table.getRowCount()))
        {
            r = table.getRowSorter().convertRowIndexToModel(sel);
        }

        // The path is cleared first and is redrawn only if the previously selected model row still
        // exists after the lists are updated.
        pathPanel.removeAll();
        model.updateLists();
        model.updateTableView();
        if (null != table)
        {
            if ((table.isValid()) && (table.isVisible()))
            {
                table.repaint();
            }
        }
        // The bounds check covers a list that shrank in the update; the model index is mapped back
        // to the view to reselect the same tieline.
        if ((r >= 0) && (r < table.getRowCount()))
        {
            table.setRowSelectionInterval(table.convertRowIndexToView(r), table.convertRowIndexToView(r));
            TielineEntry tie = model.getTielineAt(r);
            if (tie != null)
            {
                pathPanel.setTieline(tie);
                getParent().repaint();
            }
        }
    }

    /**
     * Stores the protocol, builds the view and starts polling.
     *
     * @param protocol
     */
    public void communicationsUp(SocketProtocol protocol)
    {
        // Stored before start so the poller's null check passes from its first cycle.
        this.protocol = protocol;
        TielineUpdateFunction();

        start();
    }

    public synchronized void communicationsDown()
    {
        accessFlag = false;
        // The table is dropped and the panel emptied on the event thread, while the poller is
        // stopped at once on the calling thread.
        Runnable runner = new Runnable()
        {
            @Override
            public void run()
            {
                table = null;
                removeAll();
            }
        };
        SwingUtilities.invokeLater(runner);
        stop();
    }

    public static TielinesView getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void run()
    {
        // If the view has not been built yet, run returns at once and polls nothing.
        if (accessFlag)
        {
            runFlag = true;
            while (runFlag)
            {
                try
                {
                    Thread.sleep(5000);
                } catch (InterruptedException ex)
                {
                    // An interrupt from stop ends the thread here instead of waiting for runFlag
                    // to be checked.
                    return;     // stop() ends this poller
                }
                if (protocol != null)
                {
                    protocol.requestTielineStatusChangeCount(0, 0);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Swing components are touched only on the event thread, so the
                            // clearing is queued there rather than done on the poll thread.
                            pathPanel.removeAll();
                        }
                    });
                }
            }
        }
    }

    public synchronized void start()
    {
        // Allows one poller at a time; stop sets the field back to null so a later start creates a
        // new thread.
        if (pollThread == null)
        {
            pollThread = new Thread(this, "rManTielinePoll");
            pollThread.start();
        }
    }

    public synchronized void stop()
    {
        runFlag = false;
        if (pollThread != null)
        {
            pollThread.interrupt();
            pollThread = null;
        }
    }
    Timer timer;

    public void TielineUpdateFunction()
    {
        // A new model is made for each connection; the table that uses it exists only after the
        // queued Runnable has run, so table is null until then.
        model = new TielinesViewModel();
        accessFlag = true;

        Runnable runner = new Runnable()
        {
            @Override
            public void run()
            {
                // Shared minimum size for the table, path panel, both scroll panes, the split pane
                // and this panel.
                Dimension minimumSize = new Dimension(1500, 300);

                table = new TielinesTable(model);
                table.setAutoCreateRowSorter(true);
                table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                table.setRowSelectionAllowed(true);
                table.addMouseListener(popupTieListener);

                table.setMinimumSize(minimumSize);
                scrollerTieline = new JScrollPane(table);
                scrollerTieline.setBorder(BorderFactory.createTitledBorder("Tieline Table"));

                pathPanel = new GraphPanel();
                pathPanel.setMinimumSize(minimumSize);
                pathPanel.AddTielineModel(model);

                scrollerPath = new JScrollPane(pathPanel);
                scrollerPath.setBorder(BorderFactory.createTitledBorder("Tieline Path"));

                scrollerTieline.setMinimumSize(minimumSize);
                scrollerPath.setMinimumSize(minimumSize);

                mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
                mainPanel.setPreferredSize(new Dimension(1200, 600));
                setMinimumSize(minimumSize);
                setMaximumSize(new Dimension(1800, 1800));
                splitPaneTopBottom = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollerTieline, scrollerPath);
                splitPaneTopBottom.setOneTouchExpandable(true);
                // The table pane starts 350 pixels tall, and the rest of the split goes to the
                // path pane.
                splitPaneTopBottom.setDividerLocation(350);
                splitPaneTopBottom.setMinimumSize(minimumSize);
                mainPanel.add(splitPaneTopBottom);
            }
        };
        // Construction is queued on the event thread, so this method returns before the components
        // exist.
        SwingUtilities.invokeLater(runner);
    }
}
