/*
 * Shows hardware details for one chassis picked from a grid and drives a separate chassis-image
 * window from its rows. init builds the grid, backed by the parent's ChassisTableModel, and the
 * detail, alarm, cross-point and two board tables; it must run first. A grid click records the
 * chassis and calls UpdateMisc, which on the Swing event thread copies that ChassisEntry into the
 * lower tables and then calls updateLastSelection. Popups and double clicks call the
 * ShowChassisImagesFrom* methods to create or update parent.showChassis; Selection, rowSelection
 * and colSelection remember what was shown. print and exportData output the same data.
 */
package usi.rMan;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import usi.common.BoardDevicesNames;
import usi.common.BoardEntry;
import usi.common.ChassisEntry;
import usi.common.ChassisPhysAlarmEntry;
import usi.common.XPointEntry;

/**
 * Implements Printable so Printing can hand this panel to a PrinterJob, and
 * TableColumnModelListener so it can size the chassis grid's columns as they are added.
 */
public class HwInfoDisplayPanel extends JPanel
        implements TableColumnModelListener,
        Printable, MouseListener {

    private static final HwInfoDisplayPanel INSTANCE = new HwInfoDisplayPanel();
    /**
     * Grid of chassis cells. UpdateMisc and SelectChassis treat each row as four five-column
     * blocks (0-4, 5-9, 10-14, 15-19), and the renderer shows a status code in the last column of
     * each block.
     */
    private ChassisTable chassisTable;

    /**
     * One-row table of Chassis ID, Name, Description and Type; UpdateMisc writes it, exportData
     * reads it back, and print copies its size and column widths.
     */
    private JTable chassisDetailTable;
    private AlarmTable alarmTable;
    private XPTable xpTable;
    /**
     * Holds Make Active at index 0 and Make Redundant at index 1; PopupXPListener enables them by
     * index, so their add order in init must stay as it is.
     */
    JPopupMenu popupXPMenu = new JPopupMenu();
    /**
     * Holds only the Show Me item for cross points, used wherever the Active toggle menu does not
     * apply.
     */
    JPopupMenu popupXPMenu2 = new JPopupMenu();
    /**
     * XPToggleAdapter tests the clicked item's text against the literal strings Make Active and
     * Make Redundant, so these labels and those literals must change together.
     */
    private static String ACTIVE_CMD = "Make Active";
    private static String REDUND_CMD = "Make Redundant";
    JPopupMenu popupChassisMenu = new JPopupMenu();
    /**
     * Label of every Show Me item; each ShowChassisImagesFrom* method acts only when its text
     * argument equals this string, and the double-click paths pass it directly.
     */
    public static String SHOW_CHASSIS_CMD = "Show Me";
    private static String SHOW_CHASSIS2_CMD = "Show All";
    JPopupMenu popupBoardMenu = new JPopupMenu();
    JPopupMenu popupBoard2Menu = new JPopupMenu();
    JPopupMenu popupPSMenu = new JPopupMenu();
    public BoardTable boardTable;
    public BoardTable board2Table;
    private ChassisPhysAlarmTableModel alarmModel;
    private XPointTableModel xpModel;
    private BoardTableModel boardModel;
    private BoardTableModel board2Model;
    private JScrollPane chassisView;
    private JScrollPane chassisDetailPane;
    private JScrollPane alarmPane;
    private JScrollPane xpPane;
    private JScrollPane boardPane;
    private JScrollPane board2Pane;
    JPanel ChassisPanel;
    JPanel DetailsPanel;
    JPanel AlarmPanel;
    JPanel XpPanel;
    JPanel BoardPanel;
    /**
     * Display level given to init and returned by getLevel; it starts as SHOW_CHASSIS.
     */
    private int level;
    /**
     * Same object as this, kept so the anonymous and inner listener classes can pass the panel
     * where their own this would be the listener.
     */
    private HwInfoDisplayPanel thisPanel;
    /**
     * Mode codes passed to DisplayChassisImage and chassisUpdate to say which kind of part is
     * highlighted: whole chassis, board, power supply, cross point or fan.
     */
    public static final int SHOW_CHASSIS = 0;
    public static final int SHOW_BOARD = 1;
    public static final int SHOW_POWER_SUPPLY = 2;
    public static final int SHOW_XPOINTS = 3;
    public static final int SHOW_FAN = 4;
    /**
     * Owning panel given to init; it supplies the chassis model, the TabScrollPane used for
     * hit-testing, the shared showChassis window and theApp.
     */
    private ChassisTablePanel parent;
    /**
     * Kind of item last shown in the image window: empty, chassis, xp, board, board2, power or
     * fan; updateLastSelection switches on these exact strings.
     */
    public String Selection;
    /**
     * Row and column of the item last sent to the image window, read back by updateLastSelection;
     * -1 means none or not applicable.
     */
    private int rowSelection = -1;
    private int colSelection = -1;
    /**
     * Row and column last right-clicked in the cross-point or alarm table, or the grid cell last
     * clicked; the menu adapters read them when an item is chosen.
     */
    private int rowSelected = -1;
    private int colSelected = -1;
    /**
     * Grid cell of the chassis last picked by click or SelectChassis; print, getChassisID and
     * exportData use it and fall back to cell (0, 0) while it is -1.
     */
    private int rowSelectedCh = -1;
    private int colSelectedCh = -1;
    private JScrollPane mainScroll;
    private JPanel Main;

    /**
     * Only sets defaults; no tables, menus or sub-panels exist until init runs.
     */
    public HwInfoDisplayPanel() {
        super();
        level = SHOW_CHASSIS;
        thisPanel = this;
        Selection = "";
    }

    /**
     * Reads the model through parent, so it throws NullPointerException until init has set parent.
     */
    public ChassisTableModel getTableModelFromParent() {
        return parent.getTableModel();
    }

    /**
     * Overrides Component.getParent with a covariant return: it yields the panel handed to init,
     * not necessarily the container holding this panel, and null before init.
     */
    public ChassisTablePanel getParent() {
        return parent;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Builds every table, model, popup menu and titled sub-panel, wires their listeners and stacks
     * the sub-panels vertically; the other methods rely on the fields set here.
     */
    public void init(int level, ChassisTablePanel parent) {
        Selection = "";
        this.parent = parent;
        this.level = level;
        ChassisPanel = new JPanel();
        DetailsPanel = new JPanel();
        AlarmPanel = new JPanel();
        XpPanel = new JPanel();
        BoardPanel = new JPanel();
        chassisTable = new ChassisTable();
        DefaultTableCellRenderer d = new DefaultTableCellRenderer();
        d.setHorizontalAlignment(SwingConstants.LEFT);

        // The grid shares the parent's model, so its row and column indexes are the ones
        // getChassiAt and saveLastClick work with.
        chassisTable.setModel(parent.getTableModel());
        chassisTable.getTableHeader().setReorderingAllowed(false);
        chassisTable.setEnabled(false);
        // Registered after setModel, so columnAdded sizes only columns created later, such as when
        // the model reports a structure change and JTable rebuilds its columns.
        chassisTable.getColumnModel().addColumnModelListener(this);

        chassisTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        chassisTable.setCellSelectionEnabled(true);
        // prepareRenderer reads the model through hw, so the panel must be set before the grid is
        // painted.
        chassisTable.SetPanel(this);
        // Show Me item for the grid; VK_S gives the S mnemonic and the Alt+S accelerator, and
        // ShowChassisAdapter may open a new image window from it.
        JMenuItem chassisMenuItem = new JMenuItem(SHOW_CHASSIS_CMD, KeyEvent.VK_S);
        chassisMenuItem.setMnemonic(KeyEvent.VK_S);
        chassisMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK));
        chassisMenuItem.addActionListener(new ShowChassisAdapter(this));
        popupChassisMenu.add(chassisMenuItem);
        MouseListener popupChassisListener = new PopupChassisListener();
        chassisTable.addMouseListener(popupChassisListener);


        String columnNames[] = {"Chassis ID",
            "Name",
            "Description",
            "Type"};
        // Starts with one blank row so UpdateMisc, ResetAll and exportData can always address row
        // 0.
        String data[][] = {{" ", " ", " ", " "}};

        // Overriding isCellEditable stops user edits only; the code's own setValueAt calls on the
        // model still change the cells.
        chassisDetailTable = new JTable(data, columnNames) {
            public boolean isCellEditable(int rowIndex, int colIndex) {
                return false;
            }
        };

        chassisDetailTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // Shifts the event point by the scroll position of parent's TabScrollPane before
                // hit-testing; with the view at (0, 100), a click at (10, 40) is tested at (10,
                // 140). The other hit-tests in this class use the same shift.
                Point view = parent.TabScrollPane.getViewport().getViewPosition();
                e.translatePoint(view.x, view.y);
                int row = chassisDetailTable.rowAtPoint(e.getPoint());
                int col = chassisDetailTable.columnAtPoint(e.getPoint());

                // rowAtPoint and columnAtPoint return -1 off the table, so the range test skips
                // clicks outside any cell.
                if (row >= 0 && row < chassisDetailTable.getRowCount() && col >= 0 && col < chassisDetailTable.getColumnCount()) {
                    getParent().repaint();
                }
            }
        });


        alarmTable = new AlarmTable();
        alarmModel = new ChassisPhysAlarmTableModel();
        alarmTable.setModel(alarmModel);
        alarmTable.getTableHeader().setReorderingAllowed(false);
        alarmTable.setEnabled(false);

        // The cross-point model receives the table it serves as well as being set on it.
        xpTable = new XPTable();
        xpModel = new XPointTableModel(xpTable);
        xpTable.setModel(xpModel);

        xpTable.getTableHeader().setReorderingAllowed(false);

        xpTable.setEnabled(false);

        // Two board tables split the board list: UpdateMisc fills type 1 with half 0 and type 2
        // with half 1, and the type also sets how the renderer numbers empty slots.
        boardTable = new BoardTable(1);
        boardModel = new BoardTableModel();
        boardTable.setModel(boardModel);
        boardTable.getTableHeader().setReorderingAllowed(false);
        // setColSize indexes seven columns, so it must follow setModel and needs a model with at
        // least seven columns.
        boardTable.setColSize();
        // Single-row selection lets the popup and click listeners mark exactly the board a Show Me
        // will act on.
        boardTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        boardTable.setRowSelectionAllowed(true);

        board2Table = new BoardTable(2);
        board2Model = new BoardTableModel();
        board2Table.setModel(board2Model);
        board2Table.getTableHeader().setReorderingAllowed(false);
        board2Table.setColSize();

        board2Table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        board2Table.setRowSelectionAllowed(true);

        // Each board table gets its own Show Me menu because ShowBoardAdapter and
        // ShowBoard2Adapter read a different table's selectedRow.
        JMenuItem brdMenuItem = new JMenuItem(SHOW_CHASSIS_CMD, KeyEvent.VK_S);
        brdMenuItem.setMnemonic(KeyEvent.VK_S);
        brdMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK));
        brdMenuItem.addActionListener(new ShowBoardAdapter(this));

        popupBoardMenu.add(brdMenuItem);

        JMenuItem brd2MenuItem = new JMenuItem(SHOW_CHASSIS_CMD, KeyEvent.VK_S);
        brd2MenuItem.setMnemonic(KeyEvent.VK_S);
        brd2MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK));
        brd2MenuItem.addActionListener(new ShowBoard2Adapter(this));

        popupBoard2Menu.add(brd2MenuItem);
        MouseListener popupBoardListener = new PopupBoardListener();
        boardTable.addMouseListener(popupBoardListener);
        MouseListener popupBoard2Listener = new PopupBoard2Listener();
        board2Table.addMouseListener(popupBoard2Listener);


        // Both toggle items use XPToggleAdapter and are told apart by their text; Make Active must
        // be added before Make Redundant to match the index-based enabling in PopupXPListener.
        JMenuItem menuItem = new JMenuItem(ACTIVE_CMD, KeyEvent.VK_A);
        menuItem.setMnemonic(KeyEvent.VK_A);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.ALT_MASK));
        menuItem.addActionListener(new XPToggleAdapter(this));
        popupXPMenu.add(menuItem);
        menuItem = new JMenuItem(REDUND_CMD, KeyEvent.VK_R);
        menuItem.setMnemonic(KeyEvent.VK_R);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.ALT_MASK));
        menuItem.addActionListener(new XPToggleAdapter(this));
        popupXPMenu.add(menuItem);

        JMenuItem xp2MenuItem = new JMenuItem(SHOW_CHASSIS_CMD, KeyEvent.VK_S);
        xp2MenuItem.setMnemonic(KeyEvent.VK_S);
        xp2MenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK));
        xp2MenuItem.addActionListener(new ShowXPAdapter(this));

        popupXPMenu2.add(xp2MenuItem);

        // One listener handles popup triggers and double clicks on the cross-point table.
        MouseListener popupListener = new PopupXPListener();
        xpTable.addMouseListener(popupListener);

        JMenuItem PsMenuItem = new JMenuItem(SHOW_CHASSIS_CMD, KeyEvent.VK_S);
        PsMenuItem.setMnemonic(KeyEvent.VK_S);
        PsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK));
        PsMenuItem.addActionListener(new ShowPowerSupplyAdapter(this));

        popupPSMenu.add(PsMenuItem);
        // Power-supply and fan popups come from the alarm table, whose columns hold those parts'
        // alarm states.
        MouseListener popupPSListener = new PopupPSListener();
        alarmTable.addMouseListener(popupPSListener);


        // Clears any selection left by an earlier init so the menu adapters start with no target.
        rowSelected = -1;
        rowSelection = -1;
        colSelected = -1;
        colSelection = -1;

        // A click on a chassis cell records it as the last click and fills the lower tables; a
        // double click also refreshes an image window that is already open.
        chassisTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                Point view = parent.TabScrollPane.getViewport().getViewPosition();
                e.translatePoint(view.x, view.y);
                int row = chassisTable.rowAtPoint(e.getPoint());
                int col = chassisTable.columnAtPoint(e.getPoint());

                if (row >= 0 && row < chassisTable.getRowCount() && col >= 0 && col < chassisTable.getColumnCount()) {
                    // getChassiAt can return null for a cell with no chassis; then the selection
                    // fields keep their old values but UpdateMisc still runs and clears the lower
                    // tables.
                    ChassisEntry ch = getTableModelFromParent().getChassiAt(row, col);
                    if (ch != null) {
                        getTableModelFromParent().saveLastClick(ch.chassisID);
                        rowSelectedCh = rowSelected = row;
                        colSelectedCh = colSelected = col;
                    }
                    UpdateMisc(row, col);
                }

                // A double click first arrives as a single click, so by now the chassis is already
                // recorded and UpdateMisc queued; the row and column stored here are -1 if the
                // click was outside the grid.
                if (e.getClickCount() == 2) {
                    String text = HwInfoDisplayPanel.SHOW_CHASSIS_CMD;
                    boolean doubleClick = true;
                    Selection = "chassis";
                    rowSelection = row;
                    colSelection = col;
                    // Passing doubleClick true means the call only updates an existing image
                    // window; it never creates one.
                    ShowChassisImagesFromChassis(text, thisPanel, doubleClick);
                }
                getParent().repaint();
            }
        });

        chassisView = new JScrollPane(chassisTable);

        ChassisPanel.add(chassisView);
        ChassisPanel.setLayout(new BoxLayout(ChassisPanel, BoxLayout.X_AXIS));
        ChassisPanel.setBorder(BorderFactory.createTitledBorder("Chassis Table"));
        // BoxLayout honours these sizes: equal minimum, preferred and maximum heights, 125 here,
        // pin the section's height while its width may range from 100 to 3500.
        ChassisPanel.setPreferredSize(new Dimension(600, 125));
        ChassisPanel.setMinimumSize(new Dimension(100, 125));
        ChassisPanel.setMaximumSize(new Dimension(3500, 125));


        chassisDetailPane = new JScrollPane(chassisDetailTable);

        DetailsPanel.add(chassisDetailPane);
        DetailsPanel.setLayout(new BoxLayout(DetailsPanel, BoxLayout.X_AXIS));
        DetailsPanel.setBorder(BorderFactory.createTitledBorder("Chassis Details"));
        DetailsPanel.setPreferredSize(new Dimension(600, 62));
        DetailsPanel.setMinimumSize(new Dimension(100, 62));
        DetailsPanel.setMaximumSize(new Dimension(3500, 62));


        alarmPane = new JScrollPane(alarmTable);
        AlarmPanel.add(alarmPane);
        AlarmPanel.setLayout(new BoxLayout(AlarmPanel, BoxLayout.X_AXIS));
        AlarmPanel.setBorder(BorderFactory.createTitledBorder("Chassis Physical Alarms"));
        AlarmPanel.setPreferredSize(new Dimension(600, 70));
        AlarmPanel.setMinimumSize(new Dimension(100, 70));
        AlarmPanel.setMaximumSize(new Dimension(3500, 70));


        xpPane = new JScrollPane(xpTable);
        XpPanel.add(xpPane);
        XpPanel.setLayout(new BoxLayout(XpPanel, BoxLayout.X_AXIS));
        XpPanel.setBorder(BorderFactory.createTitledBorder("Cross Points"));
        XpPanel.setPreferredSize(new Dimension(600, 110));
        XpPanel.setMinimumSize(new Dimension(100, 110));
        XpPanel.setMaximumSize(new Dimension(3500, 110));

        // Board tables get scroll bars only when needed, in both directions, so long board lists
        // scroll inside the Boards section.
        boardPane = new JScrollPane(boardTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        boardPane.setViewportView(boardTable);

        board2Pane = new JScrollPane(board2Table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        board2Pane.setViewportView(board2Table);

        // The two board tables sit side by side in a horizontal BoxLayout, type 1 on the left, the
        // same left-right order print uses.
        BoardPanel.add(boardPane);
        BoardPanel.add(Box.createVerticalGlue());
        BoardPanel.add(board2Pane);
        BoardPanel.setLayout(new BoxLayout(BoardPanel, BoxLayout.X_AXIS));
        BoardPanel.setBorder(BorderFactory.createTitledBorder("Boards"));
        BoardPanel.setPreferredSize(new Dimension(1200, 200));
        BoardPanel.setMinimumSize(new Dimension(100, 200));
        // Unlike the other sections, the boards section may grow to 3500 high, so it receives the
        // height left over by the fixed-height sections.
        BoardPanel.setMaximumSize(new Dimension(3500, 3500));


        // Repaints the parent whenever a board table's vertical scroll bar settles on a new value,
        // whatever the kind of adjustment.
        class MyAdjustmentListener implements AdjustmentListener {

            public void adjustmentValueChanged(AdjustmentEvent evt) {
                Adjustable source = evt.getAdjustable();
                // Events sent while the thumb is still being dragged are ignored, so the parent
                // repaints once when the drag ends rather than on every step.
                if (evt.getValueIsAdjusting()) {
                    return;
                }
                int orient = source.getOrientation();
                int type = evt.getAdjustmentType();
                switch (type) {
                    case AdjustmentEvent.UNIT_DECREMENT:
                        parent.repaint();

                        break;
                    case AdjustmentEvent.UNIT_INCREMENT:
                        parent.repaint();

                        break;
                    case AdjustmentEvent.BLOCK_DECREMENT:
                        parent.repaint();

                        break;
                    case AdjustmentEvent.BLOCK_INCREMENT:
                        parent.repaint();

                        break;
                    case AdjustmentEvent.TRACK:
                        parent.repaint();

                        break;
                }
                int value = evt.getValue();
            }
        }

        AdjustmentListener listener = new MyAdjustmentListener();

        board2Pane.getVerticalScrollBar().addAdjustmentListener(listener);

        boardPane.getVerticalScrollBar().addAdjustmentListener(listener);


        // Stacks the sections top to bottom: grid, details, alarms, cross points, boards.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setAlignmentY(.5f);

        setMinimumSize(new Dimension(500, 250));
        setPreferredSize(new Dimension(1200, 610));
        setMaximumSize(new Dimension(3500, 3500));


        add(Box.createHorizontalGlue());
        add(ChassisPanel);
        add(Box.createHorizontalGlue());
        add(Box.createVerticalStrut(0));
        add(DetailsPanel);
        add(Box.createHorizontalGlue());
        add(Box.createVerticalStrut(0));
        add(AlarmPanel);
        add(Box.createHorizontalGlue());
        add(Box.createVerticalStrut(0));
        add(XpPanel);
        add(Box.createHorizontalGlue());
        add(Box.createVerticalStrut(0));
        add(BoardPanel);
        this.doLayout();

    }

    /**
     * Blanks the detail row, empties every lower table model and forgets the last shown item so
     * updateLastSelection will not reshow it; the grid and the selected-chassis fields are left as
     * they are.
     */
    public void ResetAll() {
        chassisDetailTable.getModel().setValueAt("", 0, 0);
        chassisDetailTable.getModel().setValueAt("", 0, 1);
        chassisDetailTable.getModel().setValueAt("", 0, 2);
        chassisDetailTable.getModel().setValueAt("", 0, 3);

        alarmModel.resetTable();
        xpModel.resetTable();
        boardModel.resetTable();
        board2Model.resetTable();
        Selection = "";
    }

    /**
     * Printable callback: the printing system calls it once per page index until NO_SUCH_PAGE
     * comes back. It summarizes the selected chassis in a throw-away mini table, computes one
     * scale that fits the panel width and the tables' total height on the page, then paints the
     * tables' headers and rows straight into the printer graphics.
     */
    public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        int response = Printable.NO_SUCH_PAGE;
        Graphics2D g2 = (Graphics2D) g;
        Font old;
        String title;
        double scaleW = 0;
        double scaleH = 0;
        double brdH = 0;
        double topH = 0;
        double panelHeight = 0;
        double panelWidth = 0;
        double pageHeight = 0;
        double pageWidth = 0;
        double titleH = 0;
        double w = 0;
        double height = 0;

        ChassisEntry cha = null;
        Dimension d = getSize();

        // Uses the chassis last picked in the grid, or the one at cell (0, 0) when none has been
        // picked; either may be null.
        if (rowSelectedCh >= 0 && colSelectedCh >= 0) {
            cha = getTableModelFromParent().getChassiAt(rowSelectedCh, colSelectedCh);
        } else {
            cha = getTableModelFromParent().getChassiAt(0, 0);
        }

        String[] columnNames = {"Type", "Input Offset", "Output Offset", "status"};

        String type;
        String in;
        String out;
        String status;
        if (cha != null) {
            type = cha.getTypeDisplay();
            in = Integer.toString(cha.getInputOffset());
            out = Integer.toString(cha.getOutputOffset());
            status = Integer.toString(cha.getChassisStatus());

            // Status codes map as 0 Error, 1 OK, 2 New and anything else N/A, the same words the
            // grid renderer shows.
            if (status.equals("0")) {
                status = "Error";
            } else if (status.equals("1")) {
                status = "OK";
            } else if (status.equals("2")) {
                status = "New";
            } else {
                status = "N/A";
            }
        } else {
            type = in = out = status = " ";
        }
        String data[][] = {{type, in, out, status}};

        // Built only for printing and never added to a container; it copies the detail table's
        // size so its header and cells lay out at the same width.
        JTable miniTable = new JTable(data, columnNames) {
            public boolean isCellEditable(int rowIndex, int colIndex) {
                return false;
            }
        };
        miniTable.setSize(chassisDetailTable.getSize());


        miniTable.getTableHeader().setSize(chassisDetailTable.getTableHeader().getSize());

        TableColumn column = null, column2 = null;
        // Copies the detail table's four column widths; both tables have exactly four columns.
        for (int i = 0; i < 4; i++) {

            column = miniTable.getColumnModel().getColumn(i);
            column2 = chassisDetailTable.getColumnModel().getColumn(i);
            column.setWidth(column2.getWidth());

        }


        title = "Hardware Info";
        // The title width is measured in the title font, the same font used when it is drawn, so
        // the centring below is right.
        g2.setFont(title_font);
        FontMetrics titleFm = g2.getFontMetrics();
        int titleW = titleFm.stringWidth(title);


        g2.setFont(body_font);
        FontMetrics bodyFm = g2.getFontMetrics();

        // Height of everything above the boards: two body-font line gaps plus header and one row
        // for the mini, detail and alarm tables, and header plus every row for the cross points.
        topH = (2 * bodyFm.getAscent()) + miniTable.getTableHeader().getHeight() + miniTable.getRowHeight() + chassisDetailTable.getTableHeader().getHeight() + chassisDetailTable.getRowHeight() + alarmTable.getTableHeader().getHeight() + alarmTable.getRowHeight() + xpTable.getTableHeader().getHeight() + (xpTable.getRowHeight() * xpTable.getRowCount());


        // Board height counts only the first board table because the second is printed beside it,
        // not below it.
        brdH = boardTable.getTableHeader().getHeight() + (boardTable.getRowHeight() * boardTable.getRowCount());
        panelWidth = d.width;
        panelHeight = topH + brdH;
        // Leaves 60 points of height and 40 of width inside the imageable area for titles and
        // margin; the drawing origin below starts 20 points right and 30 points down.
        pageHeight = pf.getImageableHeight() - 60;
        pageWidth = pf.getImageableWidth() - 40;
        scaleW = pageWidth / panelWidth;
        scaleH = pageHeight / panelHeight;
        // Keeps the smaller factor for both axes, so the panel fits in both directions without
        // distortion. Example: page 428 by 588 and a panel 1200 wide and 700 high give scaleW
        // 0.357 and scaleH 0.84, so both become 0.357.
        if (scaleH > scaleW) {
            scaleH = scaleW;
        } else if (scaleW > scaleH) {
            scaleW = scaleH;
        }
        // Pages needed for the scaled height; continuing the example, 0.357 times 700 is 250, and
        // 250 over 588 rounds up to 1 page.
        int totalNumPages = (int) Math.ceil(scaleH * panelHeight / pageHeight);

        height = pf.getImageableY() + 30;
        w = pf.getImageableX() + 20;


        // Any page index at or past the count reports NO_SUCH_PAGE, which ends the job.
        if (page >= totalNumPages) {
            response = Printable.NO_SUCH_PAGE;
        } else {
            w = pf.getImageableX() + 20;
            titleH = 0;
            double posH = 0;
            g2.setFont(title_font);

            posH = height;

            // Centres the title across the usable width: with pageWidth 428 and a title 80 wide,
            // it starts 174 points right of w.
            g2.drawString(title, (int) (w + ((pageWidth - (double) titleW) / 2)), (int) (posH));
            // The subtitle names the section on this page; after page 0 it changes only when there
            // is more than one page.
            if (page == 0) {
                title = "Chassis Info";
            } else {
                if (totalNumPages > 1) {
                    title = "Boards Info";
                }
            }
            g2.setFont(body_font);
            FontMetrics fm = g2.getFontMetrics();

            posH += fm.getAscent();

            g2.drawString(title, (int) w, (int) (posH));
            titleH = posH;
            // Saves alarmTable's current font; after painting, every printed table and header is
            // set to this one font rather than to its own earlier font.
            old = alarmTable.getFont();

            // The on-screen tables are switched to the print font while painting, which is why the
            // fonts are set back after the page is drawn.
            miniTable.setFont(table_font);
            miniTable.getTableHeader().setFont(table_font);
            chassisDetailTable.setFont(table_font);
            chassisDetailTable.getTableHeader().setFont(table_font);
            alarmTable.setFont(table_font);
            alarmTable.getTableHeader().setFont(table_font);
            xpTable.setFont(table_font);
            xpTable.getTableHeader().setFont(table_font);
            boardTable.setFont(table_font);
            boardTable.getTableHeader().setFont(table_font);
            board2Table.setFont(table_font);
            board2Table.getTableHeader().setFont(table_font);



            titleFm = g2.getFontMetrics();
            g2.setFont(table_font);
            // Page 0 draws the tables top to bottom: each header is painted, the origin moves down
            // by the header height, the table is painted, then the origin moves by its row height
            // plus a body-font ascent as a gap. Translations after the scale are in table units,
            // so they shrink with the drawing.
            if (page == 0) {
                g2.translate(w, titleH);
                g2.translate(0, -page * pageHeight);
                g2.scale(scaleW, scaleH);
                miniTable.getTableHeader().paint(g2);
                height = miniTable.getTableHeader().getHeight();
                g2.translate(0, height);
                miniTable.paint(g2);
                // Moving by a single row height matches the one row the mini and detail tables
                // hold; the ascent adds spacing before the next header.
                height = miniTable.getRowHeight() + fm.getAscent();
                g2.translate(0, height);
                chassisDetailTable.getTableHeader().paint(g2);
                height = chassisDetailTable.getTableHeader().getHeight();
                g2.translate(0, height);
                chassisDetailTable.paint(g2);
                height = chassisDetailTable.getRowHeight() + fm.getAscent();
                g2.translate(0, height);
                alarmTable.getTableHeader().paint(g2);
                height = alarmTable.getTableHeader().getHeight();
                g2.translate(0, height);
                alarmTable.paint(g2);
                height = alarmTable.getRowHeight() + fm.getAscent();
                g2.translate(0, height);
                xpTable.getTableHeader().paint(g2);
                height = xpTable.getTableHeader().getHeight();
                g2.translate(0, height);
                xpTable.paint(g2);


                // With everything on one page, the board tables follow the cross points, stepped
                // down by the cross-point table's full height.
                if (totalNumPages == 1) {
                    height = (xpTable.getRowHeight() * xpTable.getRowCount()) + fm.getAscent();
                    g2.translate(0, height);
                    boardTable.getTableHeader().paint(g2);
                    height = boardTable.getTableHeader().getHeight();
                    g2.translate(0, height);
                    boardTable.paint(g2);
                    height = boardTable.getTableHeader().getHeight();
                    // Moves right by the first board table's width and back up by its header
                    // height, so the second table's header lines up with the first's.
                    g2.translate(boardTable.getWidth(), -height);
                    board2Table.getTableHeader().paint(g2);
                    height = board2Table.getTableHeader().getHeight();
                    g2.translate(0, height);
                    board2Table.paint(g2);
                }
            } else {
                // A later page draws only the two board tables, side by side, below the subtitle.
                g2.translate(w, titleH);
                g2.scale(scaleW, scaleH);
                boardTable.getTableHeader().paint(g2);
                height = boardTable.getTableHeader().getHeight();
                g2.translate(0, height);
                boardTable.paint(g2);
                height = boardTable.getTableHeader().getHeight();

                g2.translate(boardTable.getWidth(), -height);
                board2Table.getTableHeader().paint(g2);
                height = board2Table.getTableHeader().getHeight();
                g2.translate(0, height);
                board2Table.paint(g2);
            }

            response = Printable.PAGE_EXISTS;
            miniTable.setFont(old);
            chassisDetailTable.setFont(old);
            alarmTable.setFont(old);
            xpTable.setFont(old);
            boardTable.setFont(old);
            board2Table.setFont(old);
            miniTable.getTableHeader().setFont(old);
            chassisDetailTable.getTableHeader().setFont(old);
            alarmTable.getTableHeader().setFont(old);
            xpTable.getTableHeader().setFont(old);
            boardTable.getTableHeader().setFont(old);
            board2Table.getTableHeader().setFont(old);
        }
        return (response);
    }

    /**
     * Shows the platform print dialog and prints this panel through print only if the user
     * confirms; a PrinterException is logged at SEVERE level, not thrown.
     */
    public void Printing() {


        Dimension d = getSize();
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        boolean ok = job.printDialog();
        if (ok) {
            try {

                job.print();
            } catch (PrinterException ex) {
                Logger.getLogger(HwInfoDisplayPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns the ID of the chassis last picked in the grid, or of the one at cell (0, 0) if none
     * was picked, and -1 when that cell holds no chassis.
     */
    public int getChassisID() {
        int ChassisID = -1;
        ChassisEntry cha = null;
        if (rowSelectedCh >= 0 && colSelectedCh >= 0) {
            cha = getTableModelFromParent().getChassiAt(rowSelectedCh, colSelectedCh);
        } else {
            cha = getTableModelFromParent().getChassiAt(0, 0);
        }
        if (cha != null) {
            ChassisID = cha.getID();
        }

        return ChassisID;
    }

    /**
     * Builds a plain-text report in the printout's order: chassis summary, detail row, physical
     * alarms, cross points and boards, each with a title line, a comma-separated column line and
     * one comma-separated line per row. Values are read from the tables, so it reflects the last
     * UpdateMisc that has run.
     */
    public String exportData() {
        String All = "";
        String title;
        String miniTitle;
        String miniCols;
        String miniData;
        String detTitle;
        String detCols;
        String detData;
        String alarmTitle;
        String alarmData;
        String alarmCols;
        String xpTitle;
        String xpCols;
        String xpData;
        String brdTitle;
        String brdCols;
        String brdData;
        String type, in, out, status;
        String val;
        String state;
        String prefix;
        ChassisEntry cha = null;
        if (rowSelectedCh >= 0 && colSelectedCh >= 0) {
            cha = getTableModelFromParent().getChassiAt(rowSelectedCh, colSelectedCh);
        } else {
            cha = getTableModelFromParent().getChassiAt(0, 0);
        }
        title = "HARDWARE INFO\n\n";
        miniTitle = "Chassis Info\n\n";
        miniCols = "Type, Input Offset,Output Offset, status \n";

        if (cha != null) {
            type = cha.getTypeDisplay();
            in = Integer.toString(cha.getInputOffset());
            out = Integer.toString(cha.getOutputOffset());
            status = Integer.toString(cha.getChassisStatus());

            if (status.equals("0")) {
                status = "Error";
            } else if (status.equals("1")) {
                status = "OK";
            } else if (status.equals("2")) {
                status = "New";
            } else {
                status = "N/A";
            }
        } else {
            type = in = out = status = " ";
        }


        // Each value is followed by a comma and space; with no chassis, the four fields are single
        // spaces.
        miniData = type + ", " + in + ", " + out + ", " + status + "\n\n";
        state = "Ok";
        All = All + title + miniTitle + miniCols + miniData;
        detTitle = "Chassis Detail\n\n";
        detCols = "Chassis ID, Name, Description, Type \n";
        detData = (String) chassisDetailTable.getValueAt(0, 0) + ", ";
        detData = detData + (String) chassisDetailTable.getValueAt(0, 1) + ", ";
        detData = detData + (String) chassisDetailTable.getValueAt(0, 2) + ", ";
        detData = detData + (String) chassisDetailTable.getValueAt(0, 3) + "\n\n";


        All = All + detTitle + detCols + detData;
        alarmTitle = "Chassis Physical Alarms\n\n";
        alarmCols = "";
        alarmData = "";
        int firstRow = 1;
        // The column line is collected from the headers during the first row only, so an empty
        // alarm table exports neither a column line nor rows.
        for (int i = 0; i < alarmTable.getRowCount(); i++) {
            for (int j = 0; j < alarmTable.getColumnCount(); j++) {
                if (firstRow == 1) {
                    alarmCols = alarmCols + (alarmTable.getColumnModel().getColumn(j).getHeaderValue() + ", ");
                }
                val = (alarmTable.getValueAt(i, j)).toString();
                // Every alarm cell, column 0 included, maps 0 to Error, 1 OK, 2 Warning and
                // anything else N/I, as the alarm renderer shows them.
                if (val.equals("0")) {
                    val = "Error";
                } else if (val.equals("1")) {
                    val = "OK";
                } else if (val.equals("2")) {
                    val = "Warning";
                } else {
                    val = "N/I";
                }
                alarmData = alarmData + val + ", ";

            }
            alarmData = alarmData + "\n";
            alarmCols = alarmCols + ((firstRow == 1) ? "\n" : "");
            firstRow = 0;
        }
        alarmData = alarmData + "\n\n";
        All = All + alarmTitle + alarmCols + alarmData;
        xpTitle = "Cross Points Info\n\n";
        xpCols = "XP Num, Part Num, Suppart Num, Rev., Serial Num, S.W, F.W, Installed, Active \n";

        xpData = "";
        for (int i = 0; i < xpTable.getRowCount(); i++) {

            // Reads exactly nine cross-point columns; 7 and 8 hold flags exported as Yes, No, or
            // N/A for -1, while -1 elsewhere becomes empty, as XPTable renders them.
            for (int j = 0; j < 9; j++) {
                val = (xpTable.getValueAt(i, j)).toString();
                if (j >= 7) {
                    if (val.equals("true")) {
                        val = "Yes";
                    } else if (val.equals("false")) {
                        val = "No";
                    } else if (val.equals("-1")) {
                        val = "N/A";
                    }
                } else {
                    if (val.equals("-1")) {
                        val = "";
                    }
                }
                xpData = xpData + val + ", ";

            }
            xpData = xpData + "\n";
        }

        xpData = xpData + "\n\n";
        All = All + xpTitle + xpCols + xpData;
        brdTitle = "Boards Info\n\n";
        brdCols = "Board, Part Num, Suppart Num, Card Name, Rev., Serial Num, SigP, State \n";


        brdData = "";
        state = "Ok";
        int k = -1;
        // Walks both board tables as one list of twice boardTable's row count: the first half
        // reads boardTable with k equal to i, the second reads board2Table with k restarting at 0.
        // Example with 8 rows: i 0 to 7 give k 0 to 7 in the first table, i 8 to 15 give k 0 to 7
        // in the second. board2Table needs at least as many rows as boardTable.
        for (int i = 0; i < boardTable.getRowCount() * 2; i++) {
            if (i >= boardTable.getRowCount()) {
                if (i == boardTable.getRowCount()) {
                    k = -1;
                }
                k++;
            } else {
                k = i;
            }
            // Seven columns are read; the state string is appended after them as the eighth field.
            for (int j = 0; j < 7; j++) {
                if (i < boardTable.getRowCount()) {
                    val = (boardTable.getValueAt(k, j)).toString();
                } else {
                    val = (board2Table.getValueAt(k, j)).toString();
                }


                // -1 marks an unused slot: column 0 prints the slot number i + 1, other columns
                // print empty and set the state to Not Used.
                if (val.equals("-1")) {
                    if (j == 0) {
                        val = Integer.toString(i + 1);
                    } else {
                        val = "";
                        state = "Not Used";
                    }
                } else {
                    // A -2, prefix marks a configured board that is missing and -3, a new board;
                    // the rest of the value is printed, and a 0 or -1 after the prefix in column 0
                    // becomes the slot number i + 1. Example: -3,7 in column 2 prints 7 and sets
                    // the new-board state.
                    int length = val.length();
                    if (length >= 3) {
                        prefix = val.substring(0, 3);
                        if (prefix.equals("-2,")) {
                            if ((val.substring(3, val.length()).equalsIgnoreCase("0") || val.substring(3, val.length()).equalsIgnoreCase("-1")) && j == 0) {
                                val = Integer.toString(i + 1);
                            } else {
                                val = val.substring(3, val.length());
                            }
                            state = "Board Configured but not Installed (Board Missing)";
                        } else if (prefix.equals("-3,")) {
                            if ((val.substring(3, val.length()).equalsIgnoreCase("0") || val.substring(3, val.length()).equalsIgnoreCase("-1")) && j == 0) {
                                val = Integer.toString(i + 1);
                            } else {
                                val = val.substring(3, val.length());
                            }
                            state = "Board Installed but not Configured (New board)";
                        } else {
                            state = "OK";
                        }
                    } else {
                        // A short value of 0 leaves the state as it was and prints the slot number
                        // in column 0; any other short value sets the state to OK.
                        if (val.equals("0")) {
                            if (j == 0) {
                                val = Integer.toString(i + 1);
                            }
                        } else {
                            state = "OK";
                        }
                    }
                }
                brdData = brdData + val + ", ";


            }
            // state is set once before the loop and not reset per row, so a row whose columns
            // never assign it reports the value left by an earlier column or row.
            brdData = brdData + state + ", " + "\n";
        }


        All = All + brdTitle + brdCols + brdData;
        return All;
    }

    /**
     * Fills or clears the lower tables for grid cell (row, col) on the Swing event thread;
     * synchronized only covers posting the task, so the filling happens later, after this method
     * has returned.
     */
    public synchronized void UpdateMisc(final int row, final int col) {
        // Run updating stuff on the EDT
        // Updating visual components should be done on the AWT event thread
        Runnable up = new Runnable() {

            public void run() {
                boolean clearAll = false;
                // An out-of-range cell, or one holding no chassis, clears every lower table
                // instead.
                if (row >= 0 && row < chassisTable.getRowCount() && col >= 0 && col < chassisTable.getColumnCount()) {
                    ChassisEntry ch = getTableModelFromParent().getChassiAt(row, col);
                    chassisTable.clearSelection();
                    // Selects the chassis's whole five-cell block: clearSelection empties the
                    // grid, the first changeSelection toggles the block's first cell on and makes
                    // it the anchor, and the second extends from that anchor to the block's last
                    // cell. Example: col 7 selects cells 5 through 9 of that row.
                    if (col >= 0 && col < 5) {
                        chassisTable.changeSelection(row, 0, true, false);
                        chassisTable.changeSelection(row, 4, true, true);
                    } else if (col >= 5 && col < 10) {
                        chassisTable.changeSelection(row, 5, true, false);
                        chassisTable.changeSelection(row, 9, true, true);
                    } else if (col >= 10 && col < 15) {
                        chassisTable.changeSelection(row, 10, true, false);
                        chassisTable.changeSelection(row, 14, true, true);
                    } else {
                        chassisTable.changeSelection(row, 15, true, false);
                        chassisTable.changeSelection(row, 19, true, true);
                    }

                    if (ch != null) {

                        // The ID is turned into a string because exportData casts each detail cell
                        // to String.
                        chassisDetailTable.getModel().setValueAt(ch.getID() + "", 0, 0);
                        chassisDetailTable.getModel().setValueAt(ch.getName(), 0, 1);
                        chassisDetailTable.getModel().setValueAt(ch.getDesc(), 0, 2);
                        chassisDetailTable.getModel().setValueAt(ch.getChassisTypeName(), 0, 3);

                        // The alarm model gets the power-supply and reference counts, then the
                        // alarm data, then updateLists; the cross-point and board models follow
                        // the same fill-then-updateLists order.
                        alarmModel.setPSCount(ch.getPowerSupplyCount());
                        alarmModel.setRefCount(ch.getRefCount());
                        alarmModel.FillPhysAlarmData(ch.getPhysAlarmData());

                        alarmModel.updateLists();
                        xpModel.FillXPointData(ch.getXPoint(), ch.getXPCount());

                        xpModel.updateLists();
                        // Both board models receive the whole board list with half 0 or 1, plus
                        // the chassis's active map and mask.
                        boardModel.FillBoardData(ch.getBoard(), 0, ch.getBoardCount(), ch.boardMapActive, ch.boardMapMask);
                        boardModel.updateLists();
                        boardTable.setColSize();
                        board2Model.FillBoardData(ch.getBoard(), 1, ch.getBoardCount(), ch.boardMapActive, ch.boardMapMask);
                        board2Model.updateLists();
                        board2Table.setColSize();
                        alarmModel.fireTableDataChanged();
                        xpModel.fireTableDataChanged();
                        boardModel.fireTableDataChanged();
                        board2Model.fireTableDataChanged();
                        // A structure change makes each JTable rebuild its columns, which drops
                        // custom widths, so setColSize is called again afterwards.
                        alarmModel.fireTableStructureChanged();
                        xpModel.fireTableStructureChanged();
                        boardModel.fireTableStructureChanged();
                        board2Model.fireTableStructureChanged();
                        boardTable.setColSize();
                        board2Table.setColSize();
                        chassisTable.repaint();
                        getParent().tabs.repaint();
                        getParent().repaint();
                        // Lets an open image window follow the new chassis by reshowing the last
                        // selected item with the refilled data.
                        updateLastSelection();
                    } else {
                        clearAll = true;
                    }
                } else {
                    clearAll = true;
                }
                // Clearing matches ResetAll but also fires change events so the tables repaint,
                // and it keeps Selection.
                if (clearAll == true) {
                    chassisDetailTable.getModel().setValueAt("", 0, 0);
                    chassisDetailTable.getModel().setValueAt("", 0, 1);
                    chassisDetailTable.getModel().setValueAt("", 0, 2);
                    chassisDetailTable.getModel().setValueAt("", 0, 3);
                    alarmModel.resetTable();
                    xpModel.resetTable();
                    boardModel.resetTable();
                    board2Model.resetTable();
                    alarmModel.fireTableDataChanged();
                    xpModel.fireTableDataChanged();
                    boardModel.fireTableDataChanged();
                    board2Model.fireTableDataChanged();
                    alarmModel.fireTableStructureChanged();
                    xpModel.fireTableStructureChanged();
                    boardModel.fireTableStructureChanged();
                    board2Model.fireTableStructureChanged();
                    boardTable.setColSize();
                    board2Table.setColSize();
                }
            }
        };
        // Put work on the Swing Event Queue thread (EDT)
        SwingUtilities.invokeLater(up);
    }

    /**
     * Finds the grid cell of the chassis with this ID and fills the lower tables for it; a cell
     * out of range makes UpdateMisc clear them. Unlike SelectChassis, it neither highlights nor
     * records the chassis as the last click.
     */
    public void UpdateMiscFromChassisID(int ID) {
        int val[] = new int[2];
        val[0] = -1;
        val[1] = -1;
        val = getTableModelFromParent().findChassisFromID(ID);
        int row = val[0];
        int col = val[1];
        UpdateMisc(row, col);
    }

    /**
     * Sizes each chassis-grid column as it is added: every column prefers 55 pixels and the first
     * may not grow past 65.
     */
    public void columnAdded(TableColumnModelEvent event) {

        DefaultTableColumnModel columnModel = (DefaultTableColumnModel) event.getSource();
        int index = event.getToIndex();
        if (index == 0) {
            columnModel.getColumn(index).setPreferredWidth(55);
            columnModel.getColumn(index).setMaxWidth(65);
        } else {
            columnModel.getColumn(index).setPreferredWidth(55);
        }
    }

    public void columnMarginChanged(ChangeEvent event) {
    }

    public void columnMoved(TableColumnModelEvent event) {
    }

    public void columnRemoved(TableColumnModelEvent event) {
    }

    public void columnSelectionChanged(ListSelectionEvent event) {
    }

    public void mouseClicked(MouseEvent e) {

        Point view = parent.TabScrollPane.getViewport().getViewPosition();

    }

    public void mousePressed(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseReleased(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseEntered(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseExited(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Selects the chassis with this ID as if the user had clicked it: highlights its block,
     * records it as the last click and selected cell, and refreshes the lower tables. It does
     * nothing when the model reports no position for the ID.
     */
    void SelectChassis(int id) {
        int row = -1;
        int col = -1;
        int pos = parent.getTableModel().getPosByChassisID(id);
        if (pos > -1) {
            // The position is a linear index over rows of 20 cells: position 47 gives row 2 and
            // column 7, which falls in block 5 to 9.
            row = pos / 20;
            col = pos - (row * 20);
            chassisTable.clearSelection();
            if (col >= 0 && col < 5) {
                chassisTable.changeSelection(row, 0, true, false);
                chassisTable.changeSelection(row, 4, true, true);
            } else if (col >= 5 && col < 10) {
                chassisTable.changeSelection(row, 5, true, false);
                chassisTable.changeSelection(row, 9, true, true);
            } else if (col >= 10 && col < 15) {
                chassisTable.changeSelection(row, 10, true, false);
                chassisTable.changeSelection(row, 14, true, true);
            } else {
                chassisTable.changeSelection(row, 15, true, false);
                chassisTable.changeSelection(row, 19, true, true);
            }

            getTableModelFromParent().saveLastClick(id);
            rowSelectedCh = rowSelected = row;
            colSelectedCh = colSelected = col;
            UpdateMisc(row, col);
        }

    }

    /**
     * Chassis grid that draws each cell as a bold, centred label with status LEDs and alternating
     * grey and white five-column blocks.
     */
    class ChassisTable extends JTable {

        /**
         * Panel whose model is read while rendering; set through SetPanel by init.
         */
        HwInfoDisplayPanel hw;

        public ChassisTable() {
        }

        public void SetPanel(HwInfoDisplayPanel panel) {
            hw = panel;

        }

        /**
         * The hint mentions double click only once an image window exists, because a double click
         * updates a window but never opens one.
         */
        public String getToolTipText(MouseEvent event) {
            String Tooltip = "";
            if (parent.showChassis == null) {
                Tooltip = "Right Click to Display Chassis Image";

            } else {
                Tooltip = "Right Click or Double click to Display Chassis Image";
            }
            return Tooltip;
        }

        /**
         * Loads an image from a resource path resolved against this class; an exception is printed
         * to the console and null returned.
         */
        public Image getImage(String pathName) {
            // read from a URL
            try {
                URL url = getClass().getResource(pathName);
                return Toolkit.getDefaultToolkit().getImage(url);
            } catch (Exception e) {
                System.out.println("err loading gif from jarhh: " + e);
                return null;
            }
        }

        /**
         * Replaces the default renderer's component with a new label for each model column;
         * columns outside the model keep the default component. The four LED icons are loaded
         * again on every call.
         */
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            Component c = super.prepareRenderer(renderer, row, column);
            int size = parent.getTableModel().getColumnCount();

            if (column >= 0 && column < size) {
                String value = ((JLabel) c).getText();
                // Looks up the chassis behind this cell so its status can mark every one of its
                // cells.
                ChassisEntry ch = hw.getTableModelFromParent().getChassiAt(row, column);
                int status = -1;
                if (ch != null) {
                    status = ch.getChassisStatus();
                }
                Font ft = getFont();
                ImageIcon greenLED = new ImageIcon(getImage("greenLED.gif"));
                ImageIcon redLED = new ImageIcon(getImage("redLED.gif"));
                ImageIcon yellowLED = new ImageIcon(getImage("yellowLED.GIF"));
                ImageIcon offLED = new ImageIcon(getImage("outLEDold.gif"));

                String val;
                if (value != null) {
                    val = value.toString();
                } else {
                    val = "";
                }
                JLabel label = new JLabel(val);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                // The last column of each block holds the status code: 0 red Error, 1 green OK, 2
                // yellow New, anything else the off LED and N/A, drawn bold and underlined.
                if (column == 4 || column == 9 || column == 14 || column == 19) {
                    if (val.equals("0")) {
                        label.setIcon(redLED);
                        val = "Error";
                    } else if (val.equals("1")) {
                        label.setIcon(greenLED);
                        val = "OK";
                    } else if (val.equals("2")) {
                        label.setIcon(yellowLED);
                        val = "New";
                    } else {
                        label.setIcon(offLED);
                        val = "N/A";
                    }

                    String text = "<html><b><u>" + val + "</u></b></html>";
                    label.setText(text);
                } else {
                    // Other cells of a chassis in status 0 or 2 get the matching red or yellow LED
                    // and bold underline; OK and unknown chassis show plain text.
                    if (status == 0 || status == 2) {
                        if (status == 0) {
                            label.setIcon(redLED);
                        } else if (status == 2) {
                            label.setIcon(yellowLED);
                        }

                        String text = "<html><b><u>" + val + "</u></b></html>";
                        label.setText(text);
                    }
                }
                Font ftnew = new Font(ft.getFontName(), Font.BOLD, ft.getSize());
                label.setFont(ftnew);
                label.setOpaque(true);
                if (isCellSelected(row, column)) {
                    label.setBackground(this.getSelectionBackground());
                    label.setForeground(this.getSelectionForeground());
                } else {
                    boolean gray = false;
                    // Blocks 0 to 4 and 10 to 14 are light grey and the other two white, so
                    // neighbouring chassis are told apart; selected cells take the selection
                    // colours instead.
                    if ((column >= 0 && column <= 4) || (column >= 10 && column <= 14)) {
                        gray = true;
                    } else {
                        gray = false;
                    }

                    if (gray == true) {
                        label.setBackground(new Color(225, 225, 225));
                    } else {
                        label.setBackground(Color.white);
                    }
                }
                return label;
            } else {
                return c;
            }
        }
    };

    /**
     * Physical alarm table that turns each state code into an LED and a word and marks the
     * clickable power-supply and fan cells bold and underlined.
     */
    class AlarmTable extends JTable {

        public AlarmTable() {
        }

        public String getToolTipText(MouseEvent event) {
            String Tooltip = "";
            // Adds the TabScrollPane view position before hit-testing, as the click listeners do;
            // only the model column index decides the hint.
            Point view = parent.TabScrollPane.getViewport().getViewPosition();
            Point p = event.getPoint();
            p.x += view.x;
            p.y += view.y;
            int rowIndex = rowAtPoint(p);
            int colIndex = columnAtPoint(p);
            int realColumnIndex = convertColumnIndexToModel(colIndex);
            ChassisEntry ch = getSelectedChassis();
            int type = -1;
            boolean valid = true;
            if (ch != null) {
                type = ch.getTypeCfg2();
            }
            // For chassis types 0x5A through 0x5D no hint is given, just as the renderer
            // underlines no cell for them.
            if (type == 0x5A || type == 0x5B || type == 0x5C || type == 0x05D) {
                valid = false;
            }
            if ((realColumnIndex == 1 || realColumnIndex == 2) && valid) {
                if (parent.showChassis == null) {
                    Tooltip = "Right Click to Display Power supply in Chassis Image";
                } else {
                    Tooltip = "Right Click or Double click to Display Power supply in Chassis Image";
                }
            }
            return Tooltip;
        }

        public Image getImage(String pathName) {
            //                     read from a URL
            try {
                URL url = getClass().getResource(pathName);
                return Toolkit.getDefaultToolkit().getImage(url);
            } catch (Exception e) {
                System.out.println("err loading gif from jarh: " + e);
                return null;
            }
        }

        public int getNumCols() {
            return getColumnCount();
        }

        /**
         * Builds a new label for each cell; when the selected chassis's type is one of the four
         * excluded ones, cells are plain instead of bold and underlined.
         */
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            Component c = super.prepareRenderer(renderer, row, column);
            String value = ((JLabel) c).getText();

            Font ft = getFont();
            Font ftnew;
            ImageIcon greenLED = new ImageIcon(getImage("greenLED.gif"));
            ImageIcon redLED = new ImageIcon(getImage("redLED.gif"));
            ImageIcon yellowLED = new ImageIcon(getImage("yellowLED.GIF"));
            ImageIcon offLED = new ImageIcon(getImage("outLEDold.gif"));
            int nc = getNumCols();
            ChassisEntry ch = getSelectedChassis();
            int type = -1;
            boolean underline = true;
            if (ch != null) {
                type = ch.getTypeCfg2();
            }
            if (type == 0x5A || type == 0x5B || type == 0x5C || type == 0x05D) {
                underline = false;
            }

            String val;
            if (value != null) {
                val = value.toString();
            } else {
                val = "";
            }
            JLabel label = new JLabel(val);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            if (underline == false) {
                ftnew = new Font(ft.getFontName(), Font.PLAIN, ft.getSize());
                label.setFont(ftnew);
            } else {
                ftnew = new Font(ft.getFontName(), Font.BOLD, ft.getSize());
                label.setFont(ftnew);
            }

            // Every column maps 0 to red Error, 1 green OK, 2 yellow Warning and anything else the
            // off LED with N/I.
            if (column >= 0) {
                if (val.equals("0")) {
                    label.setIcon(redLED);
                    val = "Error";
                } else if (val.equals("1")) {
                    label.setIcon(greenLED);
                    val = "OK";
                } else if (val.equals("2")) {
                    label.setIcon(yellowLED);
                    val = "Warning";
                } else {
                    label.setIcon(offLED);
                    val = "N/I";
                }

                String text = val;
                // Columns 1 and 2 are underlined, and columns 3 to 5 too when the table has more
                // than seven columns.
                if (column == 1 || column == 2) {
                    if (underline == true) {
                        text = "<html><b><u>" + val + "</u></b></html>";
                    }
                } else {
                    if (nc > 7 && column >= 3 && column <= 5) {
                        if (underline == true) {
                            text = "<html><b><u>" + val + "</u></b></html>";
                        }
                    }
                }
                label.setText(text);
            }
            // The font is chosen again by the same column rules, replacing the one set above, so
            // only those underlined columns end up bold.
            if (column == 1 || column == 2) {
                if (underline == true) {
                    ftnew = new Font(ft.getFontName(), Font.BOLD, ft.getSize());
                } else {
                    ftnew = new Font(ft.getFontName(), Font.PLAIN, ft.getSize());
                }
            } else if (nc > 7) {
                if (column >= 3 && column <= 5) {
                    if (underline == true) {
                        ftnew = new Font(ft.getFontName(), Font.BOLD, ft.getSize());
                    } else {
                        ftnew = new Font(ft.getFontName(), Font.PLAIN, ft.getSize());
                    }
                } else {
                    ftnew = new Font(ft.getFontName(), Font.PLAIN, ft.getSize());
                }
            } else {
                ftnew = new Font(ft.getFontName(), Font.PLAIN, ft.getSize());
            }
            label.setFont(ftnew);
            label.setOpaque(true);
            label.setBackground(Color.white);
            return label;
        }
    };

    /**
     * Cross-point table that renders flags as Yes, No or N/A, blanks -1 in the detail columns and
     * underlines cells unless the chassis type is excluded.
     */
    class XPTable extends JTable {

        public XPTable() {
        }

        public String getToolTipText(MouseEvent event) {
            String Tooltip = "";
            Point view = parent.TabScrollPane.getViewport().getViewPosition();
            Point p = event.getPoint();
            p.x += view.x;
            p.y += view.y;
            int rowIndex = rowAtPoint(p);
            int colIndex = columnAtPoint(p);
            int realColumnIndex = convertColumnIndexToModel(colIndex);

            ChassisEntry ch = getSelectedChassis();
            int type = -1;
            boolean valid = true;
            if (ch != null) {
                type = ch.getTypeCfg2();
            }
            if (type == 0x5A || type == 0x5B || type == 0x5C || type == 0x05D) {
                valid = false;
            }
            if (valid) {
                // Model columns 0 to 7 offer the image window; column 8 and beyond offer the
                // active or redundant toggle.
                if (realColumnIndex <= 7) {
                    if (parent.showChassis == null) {
                        Tooltip = "Right Click to Display Cross Point in Chassis Image";
                    } else {
                        Tooltip = "Right Click or Double click to Display Cross Point in Chassis Image";
                    }
                } else {
                    Tooltip = "Right Click to Make Cross Point Activate/Redundant";
                }
            }
            return Tooltip;
        }

        /**
         * Builds a centred label per cell; for excluded chassis types the text is plain, otherwise
         * bold and underlined through HTML.
         */
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            Component c = super.prepareRenderer(renderer, row, column);
            String value = ((JLabel) c).getText();
            Font ft = getFont();
            Font ftnew;

            String val;
            if (value != null) {
                val = value.toString();
            } else {
                val = "";
            }
            JLabel label = new JLabel(val);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            ChassisEntry ch = getSelectedChassis();
            int type = -1;
            boolean underline = true;
            if (ch != null) {
                type = ch.getTypeCfg2();
            }
            if (type == 0x5A || type == 0x5B || type == 0x5C || type == 0x05D) {
                underline = false;
            }
            if (underline == false) {
                ftnew = new Font(ft.getFontName(), Font.PLAIN, ft.getSize());
                label.setFont(ftnew);
            }

            // Columns from 7 up hold flags: true, false and -1 read Yes, No and N/A; any other
            // value is shown as is.
            if (column >= 7) {
                if (val.equals("true")) {
                    if (underline == true) {
                        label.setText("<html><b><u>Yes</u></b></html>");
                    } else {
                        label.setText("Yes");
                    }
                } else if (val.equals("false")) {
                    if (underline == true) {
                        label.setText("<html><b><u>No</u></b></html>");
                    } else {
                        label.setText("No");
                    }
                } else if (val.equals("-1")) {
                    if (underline == true) {
                        label.setText("<html><b><u>N/A</u></b></html>");
                    } else {
                        label.setText("N/A");
                    }
                } else {
                    if (underline == true) {
                        String text = "<html><b><u>" + val + "</u></b></html>";
                        label.setText(text);
                    } else {
                        label.setText(val);
                    }
                }
            } else {
                // In columns 0 to 6, -1 means no value and shows a single space.
                if (val.equals("-1")) {
                    label.setText(" ");
                } else {
                    if (underline == true) {
                        String text = "<html><b><u>" + val + "</u></b></html>";
                        label.setText(text);
                    } else {
                        label.setText(val);
                    }
                }
            }
            // The font is set bold at the end, except for excluded types where plain was set
            // above.
            if (underline == true) {
                ftnew = new Font(ft.getFontName(), Font.BOLD, ft.getSize());
                label.setFont(ftnew);
            }
            label.setOpaque(true);
            label.setBackground(Color.white);
            return label;
        }
    };

    /**
     * Board table for one half of the chassis's boards; values may carry a -2, or -3, prefix,
     * shown on a red or yellow background.
     */
    class BoardTable extends JTable {

        /**
         * Row under the last popup trigger, set by the popup listeners and read by
         * ShowBoardAdapter or ShowBoard2Adapter when Show Me is chosen; -1 before any.
         */
        int selectedRow = -1;
        /**
         * 1 for the first half of the boards, 2 for the second; the renderer uses it to number
         * empty slots.
         */
        int type = -1;

        public BoardTable(int typ) {
            super();
            type = typ;
        }

        public int getType() {
            return type;
        }

        /**
         * The hint is hidden for the four excluded chassis types.
         */
        public String getToolTipText(MouseEvent event) {
            String Tooltip = "";
            ChassisEntry ch = getSelectedChassis();
            int type = -1;
            boolean valid = true;
            if (ch != null) {
                type = ch.getTypeCfg2();
            }
            if (type == 0x5A || type == 0x5B || type == 0x5C || type == 0x05D) {
                valid = false;
            }
            if (valid) {
                if (parent.showChassis == null) {
                    Tooltip = "Right Click to Display board in Chassis Image";
                } else {
                    Tooltip = "Right Click or Double click to Display board in Chassis Image";
                }
            }
            return Tooltip;
        }

        /**
         * Sets preferred widths for the first seven columns: column 0 gets 60, column 3 gets 400
         * and the rest 100. It must be called again after any structure change, which rebuilds the
         * columns.
         */
        public void setColSize() {
            TableColumn column = null;
            for (int i = 0; i < 7; i++) {
                column = getColumnModel().getColumn(i);
                switch (i) {
                    case 0:
                        column.setPreferredWidth(60);
                        break;
                    case 3:
                        column.setPreferredWidth(400);
                        break;
                    default:
                        column.setPreferredWidth(100);
                        break;
                }
            }
        }

        /**
         * Turns each board cell into a label; a slot with no board number shows its slot number in
         * column 0, computed from the row and this table's half.
         */
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            Component c = super.prepareRenderer(renderer, row, column);
            String value = ((JLabel) c).getText();
            Font ft = getFont();
            Font ftnew;

            String text = "";
            String val;
            if (value != null) {
                val = value.toString();
            } else {
                val = "";
            }
            JLabel label = new JLabel(val);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            ChassisEntry ch = getSelectedChassis();
            int ctype = -1;
            boolean underline = true;
            if (ch != null) {
                ctype = ch.getTypeCfg2();
            }
            if (ctype == 0x5A || ctype == 0x5B || ctype == 0x5C || ctype == 0x05D) {
                underline = false;
            }
            // -1 marks an empty slot: column 0 shows the slot number and the other columns are
            // blank.
            if (val.equals("-1")) {
                if (column == 0) {
                    if (this.type == 1) {//odd
                        if (underline == true) {
                            text = "<html><b><u>" + (row + 1) + "</u></b></html>";

                        } else {
                            text = "" + (row + 1);
                        }
                    } else { //even
                        if (this.type == 2) {
                            if (underline == true) {
                                // Second-half slots are numbered after this table's own row count:
                                // with 8 rows, row 0 shows 9.
                                text = "<html><b><u>" + (row + getRowCount() + 1) + "</u></b></html>";

                            } else {
                                text = "" + (row + getRowCount() + 1);
                            }

                        }
                    }
                } else {
                    text = "";
                }
                label.setText(text);
                label.setBackground(Color.white);
            } else {
                int length = val.length();
                if (length >= 3) {
                    String prefix = val.substring(0, 3);
                    int type = getType();

                    // -2, marks a configured but missing board: red background, prefix stripped,
                    // and a 0 or -1 in column 0 replaced by the slot number. Example: -2,12 shows
                    // 12 on red.
                    if (prefix.equals("-2,")) {
                        if ((val.substring(3, val.length()).equalsIgnoreCase("0") || val.substring(3, val.length()).equalsIgnoreCase("-1")) && column == 0) {
                            if (type == 1) {//odd
                                if (underline == true) {
                                    text = "<html><b><u>" + (row + 1) + "</u></b></html>";

                                } else {
                                    text = "" + (row + 1);
                                }
                            } else { //even
                                if (type == 2) {
                                    if (underline == true) {
                                        text = "<html><b><u>" + (row + getRowCount() + 1) + "</u></b></html>";

                                    } else {
                                        text = "" + (row + getRowCount() + 1);
                                    }

                                }
                            }
                        } else {
                            if (underline == true) {
                                text = "<html><b><u>" + (val.substring(3, val.length())) + "</u></b></html>";
                            } else {
                                text = (val.substring(3, val.length())) + "";
                            }
                        }
                        label.setText(text);
                        label.setBackground(Color.RED);
                    } else if (prefix.equals("-3,")) {
                        if ((val.substring(3, val.length()).equalsIgnoreCase("0") || val.substring(3, val.length()).equalsIgnoreCase("-1")) && column == 0) {
                            if (type == 1) {//odd
                                if (underline == true) {
                                    text = "<html><b><u>" + (row + 1) + "</u></b></html>";

                                } else {
                                    text = "" + (row + 1);
                                }
                            } else { //even
                                if (type == 2) {
                                    if (underline == true) {
                                        text = "<html><b><u>" + (row + getRowCount() + 1) + "</u></b></html>";

                                    } else {
                                        text = "" + (row + getRowCount() + 1);
                                    }

                                }
                            }
                        } else {
                            if (underline == true) {
                                text = "<html><b><u>" + (val.substring(3, val.length())) + "</u></b></html>";
                            } else {
                                text = "<html>" + (val.substring(3, val.length())) + "</html>";
                            }
                        }
                        label.setText(text);
                        label.setBackground(Color.YELLOW);
                    } else {
                        if (underline == true) {
                            text = "<html><b><u>" + val + "</u></b></html>";
                        } else {
                            text = val;
                        }
                        label.setText(text);
                        label.setBackground(Color.white);
                    }
                } else {
                    // Short values: 0 in column 0 becomes the slot number; anything else is shown
                    // as is on white.
                    text = "";
                    if (val.equals("0")) {
                        if (column == 0) {
                            if (this.type == 1) {//odd
                                if (underline == true) {
                                    text = "<html><b><u>" + (row + 1) + "</u></b></html>";

                                } else {
                                    text = "" + (row + 1);
                                }
                            } else { //even
                                if (this.type == 2) {
                                    if (underline == true) {
                                        text = "<html><b><u>" + (row + getRowCount() + 1) + "</u></b></html>";

                                    } else {
                                        text = "" + (row + getRowCount() + 1);
                                    }

                                }
                            }
                        } else {
                            if (underline == true) {
                                text = "<html><b><u>" + val + "</u></b></html>";
                            } else {
                                text = val;
                            }
                        }
                    } else {
                        if (underline == true) {
                            text = "<html><b><u>" + val + "</u></b></html>";
                        } else {
                            text = val;
                        }
                    }
                    label.setText(text);
                    label.setBackground(Color.white);
                }

            }
            if (underline == true) {
                ftnew = new Font(ft.getFontName(), Font.BOLD, ft.getSize());
            } else {

                ftnew = new Font(ft.getFontName(), Font.PLAIN, ft.getSize());
            }
            label.setFont(ftnew);

            label.setOpaque(true);
            // Selection colours override the red or yellow status background.
            if (isCellSelected(row, column)) {
                label.setBackground(this.getSelectionBackground());
                label.setForeground(this.getSelectionForeground());
            }
            return label;
        }
    }

    /**
     * Sends the Make Active or Make Redundant request for the cross point last right-clicked, in
     * the chassis last clicked.
     */
    class XPToggleAdapter implements ActionListener {

        HwInfoDisplayPanel adapter;
        private rManApp theApp;

        /**
         * Caches the application from the chassis model at construction, so parent must already be
         * set when the menu items are built in init.
         */
        XPToggleAdapter(HwInfoDisplayPanel adapter) {
            theApp = getTableModelFromParent().getApp();
            this.adapter = adapter;
        }

        public void actionPerformed(ActionEvent e) {
            JMenuItem item = (JMenuItem) e.getSource();
            // The chassis comes from chassisIDClicked at the model's router level; a level outside
            // 0 to MAX_LEVELS - 1 sends nothing.
            int level = getTableModelFromParent().getRouterLevel();
            int chassisID = -1;
            int xpID = -1;
            if (level >= 0 && level < DeviceTablePanel.MAX_LEVELS) {
                chassisID = getTableModelFromParent().chassisIDClicked[level];
                xpID = rowSelected;

                // rowSelected is the cross-point row set by PopupXPListener, and only rows 0 to 3
                // are sent; Make Active sends 0 and Make Redundant sends 1.
                if (xpID >= 0 && xpID < 4) {
                    if (item.getText().equals("Make Active")) {
                        theApp.requestXPToggle(chassisID, xpID, 0);
                    } else if (item.getText().equals("Make Redundant")) {
                        theApp.requestXPToggle(chassisID, xpID, 1);
                    }
                }
            }
        }
    }

    /**
     * Popup trigger listener
     */
    class PopupXPListener implements MouseListener {

        /**
         * The popup is checked on both press and release because platforms differ in which of them
         * is the popup trigger.
         */
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                boolean active;
                int size = xpTable.getRowCount();
                int col, row;
                // The untranslated point is kept for showing the menu, since JPopupMenu.show takes
                // coordinates in the invoking component, while the shifted point is used for
                // hit-testing.
                Point old = new Point(e.getX(), e.getY());
                Point view = parent.TabScrollPane.getViewport().getViewPosition();
                e.translatePoint(view.x, view.y);
                Point p = new Point(e.getX(), e.getY());
                col = xpTable.columnAtPoint(p);
                row = xpTable.rowAtPoint(p);
                ChassisEntry ch = getSelectedChassis();
                int type = -1;
                boolean show = true;
                if (ch != null) {
                    type = ch.getTypeCfg2();
                }
                // No menu at all is shown for the four excluded chassis types.
                if (type == 0x5A || type == 0x5B || type == 0x5C || type == 0x05D) {
                    show = false;
                }
                // A right click in column 8 with more than one cross point opens the toggle menu,
                // enabling only the item that changes the row's Active flag. Example: an active
                // row enables Make Redundant only.
                if (show && size > 1 && col == 8 && row >= 0) {
                    rowSelected = row;
                    colSelected = col;
                    active = ((Boolean) xpTable.getValueAt(row, col)).booleanValue();
                    if (active) {
                        popupXPMenu.getComponent(0).setEnabled(false);
                        popupXPMenu.getComponent(1).setEnabled(true);
                    } else {
                        popupXPMenu.getComponent(0).setEnabled(true);
                        popupXPMenu.getComponent(1).setEnabled(false);
                    }
                    popupXPMenu.show(e.getComponent(), old.x, old.y);
                    show = false;
                }

                // Anywhere else, including column 8 when there is only one cross point, the Show
                // Me menu opens and rowSelected names the row for ShowXPAdapter.
                if (show == true) {
                    rowSelected = row;
                    colSelected = col;
                    if (col != 8) {
                        popupXPMenu2.getComponent(0).setEnabled(true);
                    }
                    popupXPMenu2.show(e.getComponent(), old.x, old.y);
                }
            }
        }

        /**
         * A double click on a row shows that cross point in an image window that is already open
         * and records it for updateLastSelection.
         */
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                Point view = parent.TabScrollPane.getViewport().getViewPosition();
                e.translatePoint(view.x, view.y);
                int row = xpTable.rowAtPoint(e.getPoint());
                int state;
                ChassisEntry ch = getSelectedChassis();
                int type = -1;
                if (ch != null) {
                    type = ch.getTypeCfg2();
                }
                // Types 0x5A, 0x5B and 0x5C take the empty branch; 0x5D fails the second test and
                // is handled like any other type.
                if ((type == 0x5A || type == 0x5B || type == 0x5C || type == 0x05D) && type != 0x5D) {
                } else {
                    if (row >= 0 && row < xpTable.getRowCount()) {
                        String text = HwInfoDisplayPanel.SHOW_CHASSIS_CMD;
                        boolean doubleClick = true;
                        String sNum = xpModel.getValueAt(row, 0).toString();
                        int installed = xpModel.getXpInstall(row);
                        int active = xpModel.getXpAct(row);
                        // State for the image: not installed and not active gives -1; installed
                        // and active 1; installed but inactive 2; active but not installed 0. It
                        // stays -1 while the alarm table is empty.
                        if (installed == 0 && active == 0) {
                            state = -1;
                        } else {
                            if (alarmTable.getRowCount() > 0) {
                                String val = alarmTable.getValueAt(0, 4).toString();
                                if (installed == 1) {
                                    if (active == 1) {
                                        val = "1";
                                    } else {
                                        val = "2";
                                    }
                                } else {
                                    if (active == 1) {
                                        val = "0";
                                    } else {
                                        val = "3";
                                    }
                                }
                                if (val.equals("0")) {
                                    state = 0;
                                } else if (val.equals("1")) {
                                    state = 1;
                                } else if (val.equals("2")) {
                                    state = 2;
                                } else {
                                    state = -1;
                                }
                            } else {
                                state = -1;
                            }
                        }
                        rowSelection = row;
                        Selection = "xp";
                        colSelection = -1;

                        ShowChassisImagesFromXP(sNum, thisPanel, text, doubleClick, state, row);
                    }
                }
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    }

    /**
     * Opens power-supply and fan views from the physical alarm table through a popup menu or a
     * double click.
     */
    class PopupPSListener implements MouseListener {

        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        /**
         * Decides per chassis type and column whether the cell is a part that can be shown, and
         * opens the Show Me menu only then.
         */
        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                int size = alarmTable.getRowCount();
                if (size >= 1) {
                    int col, row;
                    Point old = new Point(e.getX(), e.getY());
                    Point view = parent.TabScrollPane.getViewport().getViewPosition();
                    e.translatePoint(view.x, view.y);
                    Point p = new Point(e.getX(), e.getY());
                    col = alarmTable.columnAtPoint(p);
                    row = alarmTable.rowAtPoint(p);
                    ChassisEntry ch = getSelectedChassis();
                    if (row >= 0 && ch != null) {
                        int type = ch.getTypeCfg2();
                        int psCount = ch.getPowerSupplyCount();
                        boolean valid = false;
                        if (type == 0x5A || type == 0x5B || type == 0x5C || type == 0x05D) {
                            valid = false;
                        } else {
                            if (col >= 1 && col <= 6) {
                                // The valid flag is computed in two steps. Example: type 0x4C in
                                // column 1 starts false and is then flipped to true, so the menu
                                // opens; in column 4 it starts true and is flipped to false.
                                // Column 1 on types 0x54 and 0x55 is always accepted.
                                switch (type) {
                                    case 0x4C:
                                    case 0x4D:

                                        if (col > 2) {
                                            valid = true;
                                        }
                                        break;
                                    case 0x51:
                                    case 0x52:
                                    case 0x53:
                                    case 0x54:
                                    case 0x55:
                                        valid = true;
                                        break;
                                    default:
                                        break;
                                }
                                if (col >= 1 && col <= 6 && col != 3) {
                                    if (col == 1 && (type == 0x54 || type == 0x55)) {
                                        valid = true;
                                    } else {
                                        if (valid == true) {
                                            valid = false;
                                        } else {
                                            valid = true;
                                        }
                                    }
                                } else if (col == 3) {
                                    // Column 3 is a fan or a third supply: types left invalid by
                                    // the switch accept it only with five or more supplies, types
                                    // 0x4C, 0x4D, 0x54 and 0x55 reject it, and 0x51 to 0x53 keep
                                    // it.
                                    if (valid == false) {
                                        if (psCount >= 5) {
                                            valid = true;
                                        }
                                    } else {
                                        if (type == 0x54 || type == 0x55 || type == 0x4C || type == 0x4D) {
                                            valid = false;
                                        }
                                    }
                                }
                            }
                        }
                        // rowSelected and colSelected tell ShowPowerSupplyAdapter which cell the
                        // chosen item refers to.
                        if (valid == true) {
                            rowSelected = row;
                            colSelected = col;
                            popupPSMenu.getComponent(0).setEnabled(true);
                            popupPSMenu.show(e.getComponent(), old.x, old.y);
                        }
                    }
                }
            }
        }

        /**
         * A double click updates an open image window with the power supply or fan under the
         * pointer and records it for updateLastSelection.
         */
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                Point view = parent.TabScrollPane.getViewport().getViewPosition();
                e.translatePoint(view.x, view.y);
                int row = alarmTable.rowAtPoint(e.getPoint());
                int col = alarmTable.columnAtPoint(e.getPoint());
                int state;

                if (row >= 0 && row < alarmTable.getRowCount()) {
                    String text = HwInfoDisplayPanel.SHOW_CHASSIS_CMD;
                    boolean doubleClick = true;
                    state = -1;
                    int psCount = 0;
                    ChassisEntry ch = getSelectedChassis();

                    int type = -1;
                    if (ch != null) {
                        type = ch.getTypeCfg2();
                    }
                    // Because && binds tighter than ||, the last term is never true, so only types
                    // 0x5A, 0x5B and 0x5C are skipped here.
                    if (ch != null && !(type == 0x5A || type == 0x5B || type == 0x5C || type == 0x05D && type != 0x5D)) {
                        psCount = ch.getPowerSupplyCount();
                        // Picks the state for the clicked column: column 3 is fan 1 with fewer
                        // than five supplies and supply 3 otherwise; columns outside 1 to 5 leave
                        // it at -1.
                        switch (col) {
                            case 1:
                                state = alarmModel.getAlarmPs1(row);
                                break;
                            case 2:
                                state = alarmModel.getAlarmPs2(row);
                                break;
                            case 3:
                                if (psCount < 5) {
                                    state = alarmModel.getAlarmFan1(row);
                                } else {
                                    state = alarmModel.getAlarmPs3(row);
                                }
                                break;
                            case 4:
                                state = alarmModel.getAlarmPs4(row);
                                break;
                            case 5:
                                state = alarmModel.getAlarmPs5(row);
                                break;
                        }
                        // Same type rule as the popup's first step: 0x4C and 0x4D past column 2,
                        // and 0x51 to 0x55 in every column.
                        boolean valid = false;
                        switch (type) {
                            case 0x4C:
                            case 0x4D:
                                if (col > 2) {
                                    valid = true;
                                }
                                break;
                            case 0x51:
                            case 0x52:
                            case 0x53:
                            case 0x54:
                            case 0x55:
                                valid = true;
                                break;
                        }

                        // Columns 1, 2 and 4 to 6 reach the power-supply view in the same cases
                        // the popup accepts: where the type rule gave false, or column 1 on types
                        // 0x54 and 0x55.
                        if (col >= 1 && col <= 6 && col != 3) {
                            if (valid == true) {
                                if (col == 1 && (type == 0x54 || type == 0x55)) {
                                    // That column stands for supplies 1 and 2 together: their
                                    // states are added and capped at 1, and the column sent
                                    // becomes 7. Example: 1 plus 1 is 2, sent as 1; 0 plus 0 stays
                                    // 0.
                                    state = alarmModel.getAlarmPs1(row) + alarmModel.getAlarmPs2(row);
                                    if (state > 1) {
                                        state = 1;
                                    }
                                    rowSelection = row;
                                    Selection = "power";
                                    colSelection = col;
                                    if (col == 1 && (type == 0x54 || type == 0x55)) {
                                        col = 7;
                                    }
                                    ShowChassisImagesFromPowerSupply(col, thisPanel, text, doubleClick, state, row);
                                }
                            } else {
                                rowSelection = row;
                                Selection = "power";
                                colSelection = col;
                                ShowChassisImagesFromPowerSupply(col, thisPanel, text, doubleClick, state, row);
                            }
                        } else {
                            // Column 3 shows fan 1 for types 0x51 to 0x53 when there are fewer
                            // than five supplies, and supply 3 for types outside the switch when
                            // there are five or more.
                            if (col == 3) {
                                if (psCount < 5) {
                                    if (type == 0x54 || type == 0x55 || type == 0x4C || type == 0x4D) {
                                        valid = false;
                                    }
                                    if (valid == true) {
                                        rowSelection = row;
                                        Selection = "fan";
                                        colSelection = col;
                                        ShowChassisImagesFromFan(col, thisPanel, text, doubleClick, state, row);
                                    }
                                } else {
                                    if (valid == false) {
                                        rowSelection = row;
                                        Selection = "power";
                                        colSelection = col;
                                        ShowChassisImagesFromPowerSupply(col, thisPanel, text, doubleClick, state, row);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    }

    /**
     * Handles Show Me on the chassis grid; doubleClick false lets it open a new image window when
     * none exists.
     */
    class ShowChassisAdapter implements ActionListener {

        HwInfoDisplayPanel adapter;

        ShowChassisAdapter(HwInfoDisplayPanel adapter) {
            this.adapter = adapter;
        }

        public void actionPerformed(ActionEvent e) {
            String Text;
            JMenuItem item = (JMenuItem) e.getSource();
            Text = item.getText();
            boolean doubleClick = false;
            Selection = "chassis";
            ShowChassisImagesFromChassis(Text, adapter, doubleClick);
        }
    }

    /**
     * Returns the chassis whose ID the model stores in chassisIDClicked at its current router
     * level, or null when that level is outside 0 to MAX_LEVELS - 1.
     */
    public ChassisEntry getSelectedChassis() {

        ChassisTableModel tm = getTableModelFromParent();
        int level = getTableModelFromParent().getRouterLevel();
        int chassisID = -1;
        ChassisEntry ch = null;
        if (level >= 0 && level < DeviceTablePanel.MAX_LEVELS) {
            chassisID = getTableModelFromParent().chassisIDClicked[level];
            ch = getTableModelFromParent().getChassisFromID(chassisID);
        }
        return ch;
    }

    /**
     * Opens or updates the image window with the whole chassis selected. With no window, one is
     * created only when doubleClick is false; an existing window is made visible if hidden and
     * then told to show the chassis, with -1 and null for the part arguments.
     */
    public synchronized void ShowChassisImagesFromChassis(String Text, HwInfoDisplayPanel adapter, boolean doubleClick) {

        ChassisEntry ch = getSelectedChassis();
        if (ch != null) {
            if (Text.equals(SHOW_CHASSIS_CMD)) {
                if (parent.showChassis == null) {
                    if (doubleClick == false) {
                        parent.showChassis = new DisplayChassisImage(adapter, ch, -1, null, -1, null, SHOW_CHASSIS);
                        parent.showChassis.setLocationRelativeTo(parent);
                        parent.showChassis.setVisible(true);
                    }
                } else {
                    if (!parent.showChassis.isVisible()) {
                        parent.showChassis.setVisible(true);
                    }

                    parent.showChassis.chassisUpdate(ch, -1, null, -1, null, SHOW_CHASSIS);
                }
            }
        }
    }

    /**
     * Shows a board in the image window along with the device names wired to its connectors. The
     * board number comes from the column 0 text, the board entry from the given half's model row,
     * and the connector range from the chassis's xtraBrdInfo.
     */
    public synchronized void ShowChassisImagesFromBoard(String sBrd, HwInfoDisplayPanel adapter, String text, boolean doubleClick, int state, int row, int type) {
        int brdNum;
        String prefix;
        // Strips the -2, or -3, status prefix so only the number is parsed; the text left must be
        // an integer or parseInt throws.
        if (sBrd.length() >= 3) {
            prefix = sBrd.substring(0, 3);
            if (prefix.equals("-2,") || prefix.equals("-3,")) {
                sBrd = sBrd.substring(3, sBrd.length());
            }
        }
        brdNum = Integer.parseInt(sBrd);
        brdNum--;
        // brdNum becomes zero-based; a text of 0 or -1 leaves it negative, and the slot is then
        // taken from the row: the row itself for the first half, the row plus the first model's
        // row count for the second. Example: -2,0 in row 3 of the second table with 8 rows gives
        // index 11.
        if (brdNum < 0) {

            if (type == 1) {
                brdNum = row;
            } else {
                brdNum = row + boardModel.getRowCount();
            }
        }
        int level = getTableModelFromParent().getRouterLevel();
        int chassisID = -1;
        ChassisEntry ch = null;
        BoardEntry brdInfo = null;
        if (type == 1) {
            brdInfo = boardModel.getBoardAt(row);
        } else {
            brdInfo = board2Model.getBoardAt(row);
        }
        String brdType;
        if (level >= 0 && level < DeviceTablePanel.MAX_LEVELS) {
            chassisID = getTableModelFromParent().chassisIDClicked[level];
            ch = getTableModelFromParent().getChassisFromID(chassisID);
            // A chassis must exist for chassisID here, since its input and output offsets are read
            // without a null check.
            if (chassisID >= 0 && text.equals(SHOW_CHASSIS_CMD)) {
                int start = -1;
                int stop = -1;
                int inputOffset = ch.getInputOffset();
                int outputOffset = ch.getOutputOffset();
                int index = 0;
                brdType = "";
                ArrayList<BoardDevicesNames> brdDevices = new ArrayList<BoardDevicesNames>();
                int[] bncs;
                // Without extra board info covering brdNum, start and stop stay -1 and no device
                // names are looked up.
                if (ch.xtraBrdInfo != null) {
                    if (brdNum < ch.xtraBrdInfo.length && brdNum >= 0) {
                        brdType = ch.xtraBrdInfo[brdNum].brdtype;
                        start = ch.xtraBrdInfo[brdNum].startBNC;
                        stop = ch.xtraBrdInfo[brdNum].stopBNC;
                    }
                }

                // Fills bncs with the consecutive connector numbers from start to stop: start 16
                // and stop 19 give 16, 17, 18, 19.
                if (start >= 0 && stop >= 0) {
                    int arraySize = stop - start + 1;
                    bncs = new int[arraySize];
                    for (int i = start; i <= stop; i++) {
                        if (index < arraySize) {
                            bncs[index] = i;
                        }
                        index++;
                    }
                } else {
                    bncs = null;
                }
                if (bncs != null) {

                    // A board whose active value is -1 is looked up with signal 0 instead of its
                    // sigp.
                    int sig = brdInfo.sigp;
                    if (brdInfo.active == -1) {
                        sig = 0;
                    }
                    brdDevices = parent.theApp.deviceTable.getDevNames(level, brdType, inputOffset, outputOffset, bncs, sig);
                } else {
                    brdDevices = null;
                }
                // Same create-or-update rule as for the whole chassis, passing brdNum, the device
                // names, the state and the board entry.
                if (parent.showChassis == null) {
                    if (doubleClick == false) {
                        parent.showChassis = new DisplayChassisImage(adapter, ch, brdNum, brdDevices, state, brdInfo, SHOW_BOARD);
                        parent.showChassis.setVisible(true);
                        parent.showChassis.setLocationRelativeTo(parent);
                    }
                } else {
                    if (!parent.showChassis.isVisible()) {
                        parent.showChassis.setVisible(true);
                    }
                    parent.showChassis.chassisUpdate(ch, brdNum, brdDevices, state, brdInfo, SHOW_BOARD);
                }
            }
        }
    }

    /**
     * Shows a cross point, named by its column 0 number, in the image window with the given state
     * and the model's entry for that row.
     */
    public synchronized void ShowChassisImagesFromXP(String sNum, HwInfoDisplayPanel adapter, String text, boolean doubleClick, int state, int row) {
        int xpNum = Integer.parseInt(sNum);
        // The model numbers cross points from 0 and the window from 1, so 0 becomes 1.
        xpNum++;//for display
        int level = getTableModelFromParent().getRouterLevel();
        int chassisID = -1;
        ChassisEntry ch = null;
        XPointEntry xpInfo = null;
        xpInfo = xpModel.getXpAt(row);

        if (level >= 0 && level < DeviceTablePanel.MAX_LEVELS) {
            chassisID = getTableModelFromParent().chassisIDClicked[level];
            ch = getTableModelFromParent().getChassisFromID(chassisID);
            if (chassisID >= 0 && text.equals(SHOW_CHASSIS_CMD)) {
                if (parent.showChassis == null) {
                    if (doubleClick == false) {
                        parent.showChassis = new DisplayChassisImage(adapter, ch, xpNum, null, state, xpInfo, SHOW_XPOINTS);
                        parent.showChassis.setVisible(true);
                        parent.showChassis.setLocationRelativeTo(parent);
                    }
                } else {
                    if (!parent.showChassis.isVisible()) {
                        parent.showChassis.setVisible(true);
                    }
                    parent.showChassis.chassisUpdate(ch, xpNum, null, state, xpInfo, SHOW_XPOINTS);
                }
            }
        }
    }

    /**
     * Shows a power supply with the alarm entry of the given row; psNum is the alarm column, or 7,
     * which the callers pass for column 1 on types 0x54 and 0x55.
     */
    public synchronized void ShowChassisImagesFromPowerSupply(int psNum, HwInfoDisplayPanel adapter, String text, boolean doubleClick, int state, int row) {
        int level = getTableModelFromParent().getRouterLevel();
        int chassisID = -1;
        ChassisEntry ch = null;
        ChassisPhysAlarmEntry psInfo = null;
        psInfo = alarmModel.getAlarmAt(row);
        if (level >= 0 && level < DeviceTablePanel.MAX_LEVELS) {
            chassisID = getTableModelFromParent().chassisIDClicked[level];
            ch = getTableModelFromParent().getChassisFromID(chassisID);
            if (chassisID >= 0 && text.equals(SHOW_CHASSIS_CMD)) {
                if (parent.showChassis == null) {
                    if (doubleClick == false) {
                        parent.showChassis = new DisplayChassisImage(adapter, ch, psNum, null, state, psInfo, SHOW_POWER_SUPPLY);
                        parent.showChassis.setVisible(true);
                        parent.showChassis.setLocationRelativeTo(parent);
                    }
                } else {
                    if (!parent.showChassis.isVisible()) {
                        parent.showChassis.setVisible(true);
                    }
                    parent.showChassis.chassisUpdate(ch, psNum, null, state, psInfo, SHOW_POWER_SUPPLY);
                }
            }
        }
    }

    /**
     * Shows a fan, identified by its alarm column, with the alarm entry of the given row, using
     * the same create-or-update rule as the other show methods.
     */
    public synchronized void ShowChassisImagesFromFan(int fanNum, HwInfoDisplayPanel adapter, String text, boolean doubleClick, int state, int row) {
        int level = getTableModelFromParent().getRouterLevel();
        int chassisID = -1;
        ChassisEntry ch = null;
        ChassisPhysAlarmEntry fanInfo = null;
        fanInfo = alarmModel.getAlarmAt(row);
        if (level >= 0 && level < DeviceTablePanel.MAX_LEVELS) {
            chassisID = getTableModelFromParent().chassisIDClicked[level];
            ch = getTableModelFromParent().getChassisFromID(chassisID);
            if (chassisID >= 0 && text.equals(SHOW_CHASSIS_CMD)) {
                if (parent.showChassis == null) {
                    if (doubleClick == false) {
                        parent.showChassis = new DisplayChassisImage(adapter, ch, fanNum, null, state, fanInfo, SHOW_FAN);
                        parent.showChassis.setVisible(true);
                        parent.showChassis.setLocationRelativeTo(parent);
                    }
                } else {
                    if (!parent.showChassis.isVisible()) {
                        parent.showChassis.setVisible(true);
                    }
                    parent.showChassis.chassisUpdate(ch, fanNum, null, state, fanInfo, SHOW_FAN);
                }
            }
        }
    }

    /**
     * Reshows the last selected item after the tables were refilled, recomputing its state from
     * the new data. Every call passes doubleClick true, so nothing happens unless an image window
     * already exists.
     */
    public void updateLastSelection() {
        // A hidden window forgets the selection; a visible one with none falls back to the whole
        // chassis.
        if (parent.showChassis != null) {
            if (!parent.showChassis.isVisible()) {
                Selection = "";
            } else {
                if (Selection.equals("")) {
                    Selection = "chassis";
                }
            }
        }
        // Each branch checks that the remembered row still exists in the refilled table before
        // using it.
        if (Selection.equals("xp")) {
            if (rowSelection >= 0 && rowSelection < xpTable.getRowCount()) {
                int state;
                String text = HwInfoDisplayPanel.SHOW_CHASSIS_CMD;
                boolean doubleClick = true;
                String sNum = xpModel.getValueAt(rowSelection, 0).toString();
                int installed = xpModel.getXpInstall(rowSelection);
                int active = xpModel.getXpAct(rowSelection);
                // Same installed and active mapping as the cross-point double click.
                if (installed == 0 && active == 0) {
                    state = -1;
                } else {
                    if (alarmTable.getRowCount() > 0) {
                        String val = alarmTable.getValueAt(0, 4).toString();
                        if (installed == 1) {
                            if (active == 1) {
                                val = "1";
                            } else {
                                val = "2";
                            }
                        } else {
                            if (active == 1) {
                                val = "0";
                            } else {
                                val = "3";
                            }
                        }
                        if (val.equals("0")) {
                            state = 0;
                        } else if (val.equals("1")) {
                            state = 1;
                        } else if (val.equals("2")) {
                            state = 2;
                        } else {
                            state = -1;
                        }
                    } else {
                        state = -1;
                    }
                }
                ShowChassisImagesFromXP(sNum, thisPanel, text, doubleClick, state, rowSelection);
            }
        } else if (Selection.equals("board")) {
            // The board halves keep separate rows, so board and board2 read different models and
            // pass type 1 or 2.
            if (rowSelection >= 0 && rowSelection < boardTable.getRowCount()) {
                String sBrd;
                String text = HwInfoDisplayPanel.SHOW_CHASSIS_CMD;
                boolean doubleClick = true;
                sBrd = boardModel.getValueAt(rowSelection, 0).toString();
                int state = getBoardState(rowSelection, sBrd, 1);
                ShowChassisImagesFromBoard(sBrd, thisPanel, text, doubleClick, state, rowSelection, 1);
            }
        } else if (Selection.equals("board2")) {
            if (rowSelection >= 0 && rowSelection < board2Table.getRowCount()) {
                String sBrd;
                String text = HwInfoDisplayPanel.SHOW_CHASSIS_CMD;
                boolean doubleClick = true;

                sBrd = board2Model.getValueAt(rowSelection, 0).toString();
                int state = getBoardState(rowSelection, sBrd, 2);
                ShowChassisImagesFromBoard(sBrd, thisPanel, text, doubleClick, state, rowSelection, 2);
            }
        } else if (Selection.equals("power")) {
            if (rowSelection >= 0 && rowSelection < alarmTable.getRowCount()) {
                int state;
                String text = HwInfoDisplayPanel.SHOW_CHASSIS_CMD;
                boolean doubleClick = true;

                state = -1;
                // State for power: column 1 reads supply 5 on types 0x54 and 0x55 and supply 1
                // otherwise; column 3 reads supply 3 only with five or more supplies; column 1 on
                // those types is sent as part 7.
                ChassisEntry ch = getSelectedChassis();
                if (ch != null) {
                    int count = ch.getPowerSupplyCount();
                    int type = ch.getTypeCfg2();
                    switch (colSelection) {
                        case 1:
                            if (type == 0x54 || type == 0x55) {
                                state = alarmModel.getAlarmPs5(rowSelection);
                            } else {
                                state = alarmModel.getAlarmPs1(rowSelection);
                            }
                            break;
                        case 2:
                            state = alarmModel.getAlarmPs2(rowSelection);
                            break;
                        case 3:
                            if (count >= 5) {
                                state = alarmModel.getAlarmPs3(rowSelection);
                            }
                            break;
                        case 4:
                            state = alarmModel.getAlarmPs4(rowSelection);
                            break;
                        case 5:
                            state = alarmModel.getAlarmPs5(rowSelection);
                            break;
                    }
                    if (colSelection >= 1 && colSelection <= 6) {
                        int col = colSelection;
                        if (colSelection == 1 && (type == 0x54 || type == 0x55)) {
                            col = 7;
                        }
                        ShowChassisImagesFromPowerSupply(col, thisPanel, text, doubleClick, state, rowSelection);
                    }
                }
            }
        } else if (Selection.equals("fan")) {
            if (rowSelection >= 0 && rowSelection < alarmTable.getRowCount()) {
                int state;
                String text = HwInfoDisplayPanel.SHOW_CHASSIS_CMD;
                boolean doubleClick = true;
                state = -1;
                // A fan is only ever recorded in column 3.
                if (colSelection == 3) {
                    state = alarmModel.getAlarmFan1(rowSelection);
                    ShowChassisImagesFromFan(colSelection, thisPanel, text, doubleClick, state, rowSelection);
                }
            }
        } else if (Selection.equals("chassis")) {
            ShowChassisImagesFromChassis(SHOW_CHASSIS_CMD, thisPanel, true);
        }
    }

    /**
     * Show Me on the first board table acts on the row its popup listener stored in selectedRow,
     * may open a new window, and records a board selection.
     */
    class ShowBoardAdapter implements ActionListener {

        HwInfoDisplayPanel adapter;

        ShowBoardAdapter(HwInfoDisplayPanel adapter) {
            this.adapter = adapter;
        }

        public void actionPerformed(ActionEvent e) {
            String sBrd;
            // selectedRow is -1 until the popup has fired on a row, so nothing happens before
            // that.
            int row = boardTable.selectedRow;
            if (row >= 0 && row < boardTable.getRowCount()) {
                sBrd = boardModel.getValueAt(row, 0).toString();
                int state = getBoardState(row, sBrd, 1);
                JMenuItem item = (JMenuItem) e.getSource();

                rowSelection = row;
                Selection = "board";
                colSelection = -1;
                ShowChassisImagesFromBoard(sBrd, adapter, item.getText(), false, state, row, 1);
            }
        }
    }

    /**
     * Same as ShowBoardAdapter for the second board table, recorded as board2.
     */
    class ShowBoard2Adapter implements ActionListener {

        HwInfoDisplayPanel adapter;

        ShowBoard2Adapter(HwInfoDisplayPanel adapter) {
            this.adapter = adapter;
        }

        public void actionPerformed(ActionEvent e) {
            String sBrd;
            int row = board2Table.selectedRow;
            if (row >= 0 && row < board2Table.getRowCount()) {
                sBrd = board2Model.getValueAt(row, 0).toString();
                int state = getBoardState(row, sBrd, 2);
                JMenuItem item = (JMenuItem) e.getSource();

                rowSelection = row;
                Selection = "board2";
                colSelection = -1;
                ShowChassisImagesFromBoard(sBrd, adapter, item.getText(), false, state, row, 2);
            }
        }
    }

    /**
     * Show Me on the cross-point table acts on rowSelected and can open a new image window.
     */
    class ShowXPAdapter implements ActionListener {

        HwInfoDisplayPanel adapter;

        ShowXPAdapter(HwInfoDisplayPanel adapter) {
            this.adapter = adapter;
        }

        public void actionPerformed(ActionEvent e) {
            // rowSelected is also written by grid clicks and the alarm popup, so the row used is
            // whichever of those happened last.
            int row = rowSelected;
            if (row >= 0 && row < xpTable.getRowCount()) {
                int state;
                String sNum = xpModel.getValueAt(row, 0).toString();
                int installed = xpModel.getXpInstall(row);
                int active = xpModel.getXpAct(row);
                if (installed == 0 && active == 0) {
                    state = -1;
                } else {
                    if (alarmTable.getRowCount() > 0) {
                        String val = alarmTable.getValueAt(0, 4).toString();
                        if (installed == 1) {
                            if (active == 1) {
                                val = "1";
                            } else {
                                val = "2";
                            }
                        } else {
                            if (active == 1) {
                                val = "0";
                            } else {
                                val = "3";
                            }
                        }
                        if (val.equals("0")) {
                            state = 0;
                        } else if (val.equals("1")) {
                            state = 1;
                        } else if (val.equals("2")) {
                            state = 2;
                        } else {
                            state = -1;
                        }
                    } else {
                        state = -1;
                    }
                }

                JMenuItem item = (JMenuItem) e.getSource();
                rowSelection = row;
                Selection = "xp";
                colSelection = -1;
                ShowChassisImagesFromXP(sNum, adapter, item.getText(), false, state, row);
            }
        }
    }

    /**
     * Show Me on the alarm table acts on the cell stored by PopupPSListener and shows a fan or a
     * power supply.
     */
    class ShowPowerSupplyAdapter implements ActionListener {

        HwInfoDisplayPanel adapter;

        ShowPowerSupplyAdapter(HwInfoDisplayPanel adapter) {
            this.adapter = adapter;
        }

        public void actionPerformed(ActionEvent e) {
            int row = rowSelected;
            int col = colSelected;
            // The stored cell must still exist and lie in columns 1 to 6.
            if (row >= 0 && row < alarmTable.getRowCount() && colSelected >= 1 && colSelected <= 6) {

                boolean fan = false;
                int count = 0;
                ChassisEntry ch = getSelectedChassis();
                if (ch != null) {
                    count = ch.getPowerSupplyCount();
                    int state;
                    String val;
                    state = -1;
                    int type = ch.getTypeCfg2();
                    val = alarmModel.getValueAt(row, 0).toString();
                    // Column 1 reads supply 5 on types 0x54 and 0x55 and supply 1 otherwise,
                    // column 2 supply 2, column 3 fan 1; columns 4 to 6 get -1.
                    switch (colSelected) {
                        case 1:
                            if (type == 0x54 || type == 0x55) {
                                state = alarmModel.getAlarmPs5(row);
                            } else {
                                state = alarmModel.getAlarmPs1(row);
                            }
                            break;
                        case 2:
                            state = alarmModel.getAlarmPs2(row);
                            break;
                        case 3:
                            state = alarmModel.getAlarmFan1(row);
                            break;
                        default:
                            state = -1;
                            break;

                    }
                    JMenuItem item = (JMenuItem) e.getSource();
                    rowSelection = row;
                    colSelection = col;
                    // Column 3 is a fan when the chassis has fewer than five supplies; otherwise
                    // it is treated as a supply.
                    if (colSelected == 3 && count < 5) {
                        fan = true;
                    }
                    if (fan == false) {
                        // With more than one supply the column is shown as is; with one or none,
                        // only column 1 on types 0x54 and 0x55 is shown, as part 7.
                        if (count > 1) {
                            Selection = "power";

                            ShowChassisImagesFromPowerSupply(colSelected, adapter, item.getText(), false, state, row);
                        } else {
                            if (colSelected == 1 && (type == 0x54 || type == 0x55)) {
                                Selection = "power";
                                ShowChassisImagesFromPowerSupply(7, adapter, item.getText(), false, state, row);
                            }
                        }
                    } else {
                        Selection = "fan";
                        ShowChassisImagesFromFan(colSelected, adapter, item.getText(), false, state, row);
                    }
                }

            }
        }
    }

    /**
     * Opens the Show Me menu when the popup trigger lands on a grid cell.
     */
    class PopupChassisListener implements MouseListener {

        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                int size = chassisTable.getRowCount();
                if (size >= 1) {
                    int col, row;
                    // The menu appears at the untranslated point, as in the other popup listeners,
                    // while the shifted point decides whether a cell was hit.
                    Point old = new Point(e.getX(), e.getY());
                    Point view = parent.TabScrollPane.getViewport().getViewPosition();
                    e.translatePoint(view.x, view.y);
                    Point p = new Point(e.getX(), e.getY());
                    col = chassisTable.columnAtPoint(p);
                    row = chassisTable.rowAtPoint(p);
                    if (col >= 0 && row >= 0) {
                        popupChassisMenu.show(e.getComponent(), old.x, old.y);
                    }
                }
            }
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    }

    /**
     * Popup and click handling for the first board table; excluded chassis types get neither the
     * menu nor the double-click action.
     */
    class PopupBoardListener implements MouseListener {

        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                int size = boardTable.getRowCount();
                ChassisEntry ch = getSelectedChassis();
                int type = -1;
                if (ch != null) {
                    type = ch.getTypeCfg2();
                }
                // As in the cross-point listener, 0x5D passes the second test and is not excluded.
                if ((type == 0x5A || type == 0x5B || type == 0x5C || type == 0x05D) && type != 0x5D) {
                } else {
                    if (size >= 1) {
                        int col, row;
                        Point old = new Point(e.getX(), e.getY());
                        Point view = parent.TabScrollPane.getViewport().getViewPosition();
                        e.translatePoint(view.x, view.y);
                        Point p = new Point(e.getX(), e.getY());
                        col = boardTable.columnAtPoint(p);
                        row = boardTable.rowAtPoint(p);
                        // Stores the row under the pointer for ShowBoardAdapter and selects it, so
                        // the menu visibly acts on that board.
                        boardTable.selectedRow = row;
                        boardTable.getSelectionModel().setSelectionInterval(row, row);
                        if (col >= 0 && row >= 0) {
                            popupBoardMenu.show(e.getComponent(), old.x, old.y);
                        }
                    }
                }
            }
        }

        /**
         * A single click selects the row under the pointer; a double click also shows that board
         * in an open image window. The parent repaints afterwards either way.
         */
        public void mouseClicked(MouseEvent e) {
            Point view = parent.TabScrollPane.getViewport().getViewPosition();
            e.translatePoint(view.x, view.y);
            int row = boardTable.rowAtPoint(e.getPoint());
            if (e.getClickCount() == 2) {
                ChassisEntry ch = getSelectedChassis();
                int type = -1;
                if (ch != null) {
                    type = ch.getTypeCfg2();
                }
                if ((type == 0x5A || type == 0x5B || type == 0x5C || type == 0x05D) && type != 0x5D) {
                } else {
                    if (row >= 0 && row < boardTable.getRowCount()) {
                        String sBrd;
                        String text = HwInfoDisplayPanel.SHOW_CHASSIS_CMD;
                        boolean doubleClick = true;

                        sBrd = boardModel.getValueAt(row, 0).toString();
                        int state = getBoardState(row, sBrd, 1);
                        rowSelection = row;
                        boardTable.getSelectionModel().setSelectionInterval(row, row);
                        Selection = "board";
                        colSelection = -1;
                        ShowChassisImagesFromBoard(sBrd, thisPanel, text, doubleClick, state, row, 1);
                    }
                }
            } else {
                if (row >= 0 && row < boardTable.getRowCount()) {
                    boardTable.getSelectionModel().setSelectionInterval(row, row);
                }
            }
            getParent().repaint();
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    }

    /**
     * Same handling as PopupBoardListener for the second board table, recording board2 selections.
     */
    class PopupBoard2Listener implements MouseListener {

        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                ChassisEntry ch = getSelectedChassis();
                int type = -1;
                if (ch != null) {
                    type = ch.getTypeCfg2();
                }
                if ((type == 0x5A || type == 0x5B || type == 0x5C || type == 0x05D) && type != 0x5D) {
                } else {
                    int size = board2Table.getRowCount();
                    if (size >= 1) {
                        int col, row;
                        Point old = new Point(e.getX(), e.getY());
                        Point view = parent.TabScrollPane.getViewport().getViewPosition();
                        e.translatePoint(view.x, view.y);
                        Point p = new Point(e.getX(), e.getY());
                        col = board2Table.columnAtPoint(p);
                        row = board2Table.rowAtPoint(p);
                        board2Table.selectedRow = row;
                        board2Table.getSelectionModel().setSelectionInterval(row, row);
                        if (col >= 0 && row >= 0) {
                            popupBoard2Menu.show(e.getComponent(), old.x, old.y);
                        }
                    }
                }
            }
        }

        public void mouseClicked(MouseEvent e) {
            Point view = parent.TabScrollPane.getViewport().getViewPosition();
            e.translatePoint(view.x, view.y);
            int row = board2Table.rowAtPoint(e.getPoint());
            int col = board2Table.columnAtPoint(e.getPoint());
            if (e.getClickCount() == 2) {
                ChassisEntry ch = getSelectedChassis();
                int type = -1;
                if (ch != null) {
                    type = ch.getTypeCfg2();
                }
                if ((type == 0x5A || type == 0x5B || type == 0x5C || type == 0x05D) && type != 0x5D) {
                } else {
                    if (row >= 0 && row < board2Table.getRowCount()) {
                        String sBrd;

                        String text = HwInfoDisplayPanel.SHOW_CHASSIS_CMD;
                        boolean doubleClick = true;

                        sBrd = board2Model.getValueAt(row, 0).toString();
                        int state = getBoardState(row, sBrd, 2);
                        rowSelection = row;
                        board2Table.getSelectionModel().setSelectionInterval(row, row);
                        Selection = "board2";
                        ShowChassisImagesFromBoard(sBrd, thisPanel, text, doubleClick, state, row, 2);
                    }
                }
            } else {
                if (row >= 0 && row < board2Table.getRowCount()) {
                    board2Table.getSelectionModel().setSelectionInterval(row, row);
                }
            }
            // colSelection is cleared after every click on this table, not only after double
            // clicks.
            colSelection = -1;
            getParent().repaint();
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    }

    /**
     * Returns the board state from the first board model for type 1 and from the second for any
     * other type.
     */
    public int getBoardState(int row, String sBrd, int type) {
        int state = -1;
        if (type == 1) {
            state = boardModel.getBoardState(row);
        } else {
            state = board2Model.getBoardState(row);
        }

        return state;
    }
    /**
     * Print fonts: the title font for the page heading, the body font for the subtitle and the
     * gaps between tables, and the table font for every table and header while printing.
     */
    private static final Font title_font = new Font("Tahoma",
            Font.BOLD, 11);
    private static final Font body_font = new Font("Tahoma",
            Font.BOLD, 8);
    private static final Font table_font = new Font("Tahoma",
            Font.PLAIN, 12);
}
