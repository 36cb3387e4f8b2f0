/*
 * Shows the source and destination device tables in two tabs. The user can edit them, load them
 * from and store them to the router, open and save table files, and edit per-level parameters. The
 * same tables are also served to other threads through blocking getters. Device, level and lock
 * updates arriving through the RouterReceiver methods are passed to the two DeviceTableModel
 * instances. endOfDeviceTableUpdateFunction then sets accessFlag and wakes every getter parked in
 * wait() on this panel's monitor. init(frame) must run once before any action, search or update
 * touches the tables; tab index 0 is the source table and index 1 the destination table.
 */
package usi.rMan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;

import usi.common.Account;
import usi.common.BoardDevicesNames;
import usi.common.DeviceEntry;
import usi.common.RouterReceiver;
import usi.common.SocketProtocol;
import usi.common.Station;
import usi.common.Timer;
import usi.common.TimerCallback;

/**
 * Listens to its own Level Parameters button, to column additions on both tables' column models
 * and to tab changes; its TimerCallback tick does nothing.
 */
public class DeviceTablePanel extends JPanel implements ActionListener, RouterReceiver,
                                                         TableColumnModelListener, ChangeListener, TimerCallback
{
    /**
     * Number of level slots; it sizes the level menu and level action arrays and bounds every
     * per-level loop, including the LOS loops that write levels 0 to 15.
     */
    public static      final int           MAX_LEVELS = 16;

    /**
     * Table type codes passed to DeviceTableModel and findInput, and cast to byte as the type
     * argument of protocol.setDevice.
     */
    public static final int INPUT_TYPE = 0;
    public static final int OUTPUT_TYPE = 1;

    /**
     * LOS mode values written into every level of a cloned DeviceEntry; the set methods write
     * LOS_ALARM_ENABLE and the clear methods write LOS_INVALID.
     */
    public static final int LOS_INVALID = 0;
    public static final int LOS_ALARM_ENABLE = 1;
    public static final int LOS_ALARM_DISABLE = 2;    

    /** 
     * If this flag is set to 1, debug messages will be printed for the get* entry points.
     * These routines need to wait if the devices are not yet loaded 
     */
    public int                    showwaitflag = 0;
    /**
     * Created when the class loads, before any JFrame exists, so the frame and all components
     * arrive later through init.
     */
    private static final DeviceTablePanel INSTANCE = new DeviceTablePanel();

    /**
     * Popup of MAX_LEVELS items opened under levelButton; item i runs levelActions[i], and
     * levelUpdate replaces its text with the level's name.
     */
    private JPopupMenu            levelMenu;
    private JMenuItem             levelMenuItems[];
    private JButton               levelButton;

    private Action                newAction;
    private Action                openAction;
    private Action                saveAction;
    private Action                addRowAction;
    private Action                deleteRowAction;
    private Action                insertRowAction;
    private Action                loadAction;
    private Action                storeAction;
    private Action                exitAction;
    /**
     * Filled by buildActions with one action per level slot; each opens that slot's dialog from
     * the model of the tab selected at the time.
     */
    private Action                levelActions[];

    private DevTable              inDeviceTable;
    private DevTable              outDeviceTable;

    private TakePanel             takePanel;

    private TreeStatusView        treeView;

    private ConfigLOS             losDialog;

    private DeviceTableModel      inTableModel;
    private DeviceTableModel      outTableModel;

    private JScrollPane           inDeviceView;
    private JScrollPane           outDeviceView;
    private JTabbedPane           tabs;

    /**
     * One load dialog and one save dialog for each table; openAction and saveAction choose between
     * them by the selected tab.
     */
    private FileDialog            openInFileDialog;
    private FileDialog            saveInFileDialog;
    private FileDialog            openOutFileDialog;
    private FileDialog            saveOutFileDialog;
    /**
     * Set only by communicationsUp and null until then; Load and Store do nothing while it is
     * null, but setLevelInfo and the LOS methods dereference it directly, so they need
     * communicationsUp to have run first.
     */
    private SocketProtocol        protocol;

    /**
     * Parent of the file dialogs and the window that level dialogs are centred over; null until
     * init.
     */
    private JFrame                frame;
    /**
     * Unsaved-edit flags for the source and destination tables; stateChanged copies the selected
     * tab's flag into Store's enabled state.
     */
    private boolean               inDirtyFlag;
    private boolean               outDirtyFlag;

    /**
     * Makes init take effect at most once; later calls return at once.
     */
    private boolean               initFlag = false;

    /**
     * End-of-table markers: -1 after init and after Load, 0 after communicationsUp.
     */
    private int                   inputEndOfTable;
    private int                   outputEndOfTable;

    /**
     * Gate for the blocking getters: false from construction and again after each
     * communicationsUp, true once endOfDeviceTableUpdateFunction runs; while it is false those
     * getters wait() on this panel.
     */
    private boolean               accessFlag;

    /**
     * Type-ahead state shared by both tables: searchField holds only the last key typed, while
     * colSelected and rowSelected hold the view cell last clicked in whichever table was clicked
     * most recently, and rowSelected then advances to each search hit.
     */
    String                        searchField = "";
    int                           colSelected = -1;
    int                           rowSelected = -1;

    private KeyListener           inKeyListener;
    private KeyListener           outKeyListener;
    private MouseListener         inMouseListener;
    private MouseListener         outMouseListener;
    
    /**
     * Records the clicked source cell so findInput knows which column to search and which view row
     * to start after; a click outside the cells stores -1.
     */
    class InTableMouseListener implements MouseListener {
	public void mousePressed( MouseEvent e ) {}
    	public void mouseReleased( MouseEvent e ) {}
    	public void mouseClicked( MouseEvent e ) {
    		Point p = new Point( e.getX(), e.getY() );
    		colSelected = inDeviceTable.columnAtPoint( p );
    		rowSelected = inDeviceTable.rowAtPoint( p );
    	}
    	public void mouseEntered( MouseEvent e ) {}
    	public void mouseExited( MouseEvent e ) {}
    }

    /**
     * Each key press starts a fresh one-character prefix search in the source table, because
     * searchField is replaced rather than appended to.
     */
    class InKeyListener implements KeyListener {
    	public void keyTyped( KeyEvent e ) {}
    	public void keyPressed( KeyEvent e ) {
		searchField = "" + e.getKeyChar();
		findInput( INPUT_TYPE );
    	}
    	public void keyReleased( KeyEvent e ) {}
    }
    
    /**
     * Same as the source listener, but stores the clicked destination cell into the same shared
     * fields.
     */
    class OutTableMouseListener implements MouseListener {
	public void mousePressed( MouseEvent e ) {}
    	public void mouseReleased( MouseEvent e ) {}
    	public void mouseClicked( MouseEvent e ) {
    		Point p = new Point( e.getX(), e.getY() );
    		colSelected = outDeviceTable.columnAtPoint( p );
    		rowSelected = outDeviceTable.rowAtPoint( p );
    	}
    	public void mouseEntered( MouseEvent e ) {}
    	public void mouseExited( MouseEvent e ) {}
    }

    /**
     * Each key press starts a fresh one-character prefix search in the destination table, under
     * the same replace-not-append rule.
     */
    class OutKeyListener implements KeyListener {
    	public void keyTyped( KeyEvent e ) {}
    	public void keyPressed( KeyEvent e ) {
		searchField = "" + e.getKeyChar();
		findInput( OUTPUT_TYPE );
    	}
    	public void keyReleased( KeyEvent e ) {}
    }
    
    /**
     * Only allocates the level action slots and the four listeners; the actions, tables and all
     * other components are created in init.
     */
    private DeviceTablePanel ()
    {
        levelActions = new Action[MAX_LEVELS];
        frame = null;
        accessFlag = false;
        inKeyListener = new InKeyListener();
        inMouseListener = new InTableMouseListener();
        outKeyListener = new OutKeyListener();
        outMouseListener = new OutTableMouseListener();
    }

    public static DeviceTablePanel getInstance()
    {
        return INSTANCE;
    }

    /**
     * Builds the whole panel on the first call. The order is required: buildActions must fill
     * storeAction and levelActions before the buttons, menu items and setAllClean use them. Both
     * tables and models must exist before tabs gets its change listener, because stateChanged
     * reads them.
     */
    public void init( JFrame frame )
    {
        if (initFlag) return;

        this.frame = frame;

        setLayout( new BorderLayout() );

        buildActions();

        openInFileDialog = new FileDialog( frame, "Open input file", FileDialog.LOAD );
        saveInFileDialog = new FileDialog( frame, "Save input file", FileDialog.SAVE );
	openOutFileDialog = new FileDialog( frame, "Open output file", FileDialog.LOAD );
	saveOutFileDialog = new FileDialog( frame, "Save output file", FileDialog.SAVE );

        JPanel controls = new JPanel();
        controls.setLayout( new BoxLayout( controls, BoxLayout.X_AXIS ) );

        JPanel p1 = new JPanel();
        p1.setBorder( BorderFactory.createTitledBorder( "File Controls" ) );
        JPanel p2 = new JPanel( new GridLayout( 3, 1 ) );
        p2.add( new JButton( newAction ) );
        p2.add( new JButton( openAction ) );
        p2.add( new JButton( saveAction ) );
        p1.add( p2 );
        controls.add( p1 );

        p1 = new JPanel();
        p1.setBorder( BorderFactory.createTitledBorder( "SC-4 Controls" ) );
        p2 = new JPanel( new GridLayout( 2, 1 ) );
        p2.add( new JButton( loadAction ) );
        p2.add( new JButton( storeAction ) );
        p1.add( p2 );
        controls.add( p1 );

        p1 = new JPanel();
        p1.setBorder( BorderFactory.createTitledBorder( "Table Operations" ) );
        p2 = new JPanel( new GridLayout( 3, 1 ) );
        p2.add( new JButton( addRowAction ) );
        p2.add( new JButton( insertRowAction ) );
        p2.add( new JButton( deleteRowAction ) );
        p1.add( p2 );
        controls.add( p1 );

        p1 = new JPanel();
        p1.setBorder( BorderFactory.createTitledBorder( "Level Parameters" ) );
        levelButton = new JButton( "Level Parameters..." );
        levelButton.setActionCommand( "levelParams" );
        levelButton.addActionListener( this );
        levelMenu = new JPopupMenu();
        levelMenuItems = new JMenuItem[MAX_LEVELS];
        // Installs the system look and feel for components created from here on, not only for this
        // panel; only the popup is refreshed at once, and a failure just prints a message and
        // keeps the current look and feel.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ee) {
            System.out.println("Bad system LAF!");
        }
        SwingUtilities.updateComponentTreeUI(levelMenu);

        // Default labels are one-based, so slot 0 reads Level 1 until levelUpdate renames it.
        for (int i = 0; i < MAX_LEVELS; i++) {
            levelMenuItems[i] = levelMenu.add( levelActions[i] );
            levelMenuItems[i].setText( "Level "+(i+1) );
        }
        p1.add( levelButton );
        controls.add( p1 );

        // Build table
	outDeviceTable = new DevTable();
        // The destination table is built first, but the Sources tab still gets index 0 because the
        // tabs are added source first.
        outTableModel = new DeviceTableModel( frame, outDeviceTable, OUTPUT_TYPE );
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment( SwingConstants.CENTER );
        outDeviceTable.setModel( outTableModel );
	// The centred renderer becomes the default only for the class of column 0, so columns
	// reporting another class keep their usual renderer.
	outDeviceTable.setDefaultRenderer( outDeviceTable.getColumnClass(0), renderer );
	outDeviceTable.getTableHeader().setReorderingAllowed( false );
	// With a row sorter installed, view rows and model rows can differ after sorting, so every
	// action that passes a selection to the model converts the index first.
	outDeviceTable.setAutoCreateRowSorter(true);
	// columnAdded then sets the width of every column this model creates.
	outDeviceTable.getColumnModel().addColumnModelListener( this );       
        // Several rows can be selected, but Insert Row and Delete Row act only on the row
        // getSelectedRow returns.
        outDeviceTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        outDeviceTable.setRowSelectionAllowed( true );
        outDeviceTable.addMouseListener( outMouseListener );
        outDeviceTable.addKeyListener( outKeyListener );
        outDeviceView = new JScrollPane( outDeviceTable );

	inDeviceTable = new DevTable();
	inTableModel = new DeviceTableModel( frame, inDeviceTable, INPUT_TYPE );
	renderer = new DefaultTableCellRenderer();
	renderer.setHorizontalAlignment( SwingConstants.CENTER );
	inDeviceTable.setModel( inTableModel );
	inDeviceTable.setDefaultRenderer( inDeviceTable.getColumnClass(0), renderer );
	inDeviceTable.getTableHeader().setReorderingAllowed( false );
	inDeviceTable.setAutoCreateRowSorter(true);
	inDeviceTable.getColumnModel().addColumnModelListener( this );        
        inDeviceTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        inDeviceTable.setRowSelectionAllowed( true );
        inDeviceTable.addMouseListener( inMouseListener );
        inDeviceTable.addKeyListener( inKeyListener );
        inDeviceView = new JScrollPane( inDeviceTable );

        tabs = new JTabbedPane();
        tabs.add( "Sources", inDeviceView );
        tabs.add( "Destinations", outDeviceView );
        tabs.addChangeListener( this );
      
        add( controls, BorderLayout.NORTH );
        add( tabs );

        // Resets both end-of-table markers, then clears both dirty flags, which also disables
        // Store until an edit.
        inputEndOfTable = -1;
        outputEndOfTable = -1;

        setAllClean();

        doLayout();

        initFlag = true;
    }

    /** Handle levels button */
    public void actionPerformed( ActionEvent e )
    {
        // Only the levelParams command is handled; the popup opens at the button's left edge, 22
        // pixels below its top.
        if (e.getActionCommand().compareTo( "levelParams" ) == 0)
            levelMenu.show( levelButton, 0, 22 );
    }

    /**
     * Creates every toolbar Action. Each one reads the selected tab when it runs, so one button
     * acts on the source table while tab 0 is showing and on the destination table otherwise.
     */
    private void buildActions()
    {
        newAction = new AbstractAction( "New", new ImageIcon( "new.gif" ) ) {
            public void actionPerformed( ActionEvent e ) {
                // After a yes answer only the selected table is cleared, and only that tab is
                // marked clean.
                if (JOptionPane.showConfirmDialog( frame, "This operation will clear all table data.\nDo you want "+
                                                   "to proceed?", "Reset Tables", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION)
                {
                    if (tabs.getSelectedIndex() == 0) inTableModel.resetTable();
                    else outTableModel.resetTable();
                    setClean();
                }
            }
        };

        openAction = new AbstractAction( "Open", new ImageIcon( "open.gif" ) ) {
            public void actionPerformed( ActionEvent e ) {
                FileDialog fileDialog;
                // FileDialog is modal, so show() returns only after the user closes it; getFile()
                // is null on cancel, and the directory string is joined to the name as given.
                if (tabs.getSelectedIndex() == 0) fileDialog = openInFileDialog;
                else fileDialog = openOutFileDialog;
                fileDialog.show();
                if (fileDialog.getFile() != null) openFile( fileDialog.getDirectory(), fileDialog.getFile() );
            }
        };

        saveAction = new AbstractAction( "Save", new ImageIcon( "save.gif" ) ) {
            public void actionPerformed( ActionEvent e ) {
                FileDialog fileDialog;
                if (tabs.getSelectedIndex() == 0) fileDialog = saveInFileDialog;
                else fileDialog = saveOutFileDialog;
                fileDialog.show();
                if (fileDialog.getFile() != null) saveFile( fileDialog.getDirectory(), fileDialog.getFile() );
            }
        };

        // Empties the selected table, resets its end-of-table marker to -1 and requests that table
        // from the protocol. The tab is marked clean because the table is being reloaded rather
        // than edited. Nothing happens while protocol is null.
        loadAction = new AbstractAction( "Load", new ImageIcon( "load.gif" ) ) {
            public void actionPerformed( ActionEvent e ) {
                if (protocol != null) {
                    if (tabs.getSelectedIndex() == 0) {
                        inTableModel.resetTable();
                        inputEndOfTable = -1;
                        protocol.requestInputDevices();
                    }
                    else {
                        outTableModel.resetTable();
                        outputEndOfTable = -1;
                        protocol.requestOutputDevices();
                    }
                    setClean();
                }
            }
        };

        // Sends the selected table through the protocol, empties it locally and marks that tab
        // clean; the other table and its dirty flag stay as they were.
        storeAction = new AbstractAction( "Store", new ImageIcon( "store.gif" ) ) {
            public void actionPerformed( ActionEvent e ) {
                if (protocol != null) {
		    if (tabs.getSelectedIndex() == 0) {
                        inTableModel.storeTable( protocol );
                        inTableModel.resetTable();
		    }
                    else {
                        outTableModel.storeTable( protocol );
                        outTableModel.resetTable();
		    }
                    setClean();
                }
            }
        };

        addRowAction = new AbstractAction( "Add Row", new ImageIcon( "add.gif" ) ) {
            public void actionPerformed( ActionEvent e ) {
                // Appends a new entry after the last model row, using the row count as the insert
                // position.
                if (tabs.getSelectedIndex() == 0) inTableModel.insertDeviceEntry( inTableModel.getRowCount() );
                else outTableModel.insertDeviceEntry( outTableModel.getRowCount() );
                setDirty();
            }
        };

        insertRowAction = new AbstractAction( "Insert Row", new ImageIcon( "insert.gif" ) ) {
            public void actionPerformed( ActionEvent e ) {
                // Returns when the selected tab's table has no selection; otherwise the first
                // selected view row is converted to a model index, so a sorted view does not send
                // the insert to a different entry.
                if (((tabs.getSelectedIndex() == 0) ? inDeviceTable : outDeviceTable).getSelectedRow() < 0) return;
                if (tabs.getSelectedIndex() == 0) inTableModel.insertDeviceEntry( inDeviceTable.convertRowIndexToModel( inDeviceTable.getSelectedRow() ) );
                else outTableModel.insertDeviceEntry( outDeviceTable.convertRowIndexToModel( outDeviceTable.getSelectedRow() ) );
                setDirty();
            }
        };

        deleteRowAction = new AbstractAction( "Delete Row", new ImageIcon( "delete.gif" ) ) {
            public void actionPerformed( ActionEvent e ) {
                // Same guard and view-to-model conversion as Insert Row, so the entry removed is
                // the one at the selected view row.
                if (((tabs.getSelectedIndex() == 0) ? inDeviceTable : outDeviceTable).getSelectedRow() < 0) return;
                if (tabs.getSelectedIndex() == 0) inTableModel.deleteDeviceEntry( inDeviceTable.convertRowIndexToModel( inDeviceTable.getSelectedRow() ) );
                else outTableModel.deleteDeviceEntry( outDeviceTable.convertRowIndexToModel( outDeviceTable.getSelectedRow() ) );
                setDirty();
            }
        };

        exitAction = new AbstractAction( "Hide" ) {
            public void actionPerformed( ActionEvent e ) {
		// Hides this panel only; the frame and its other contents are not affected.
		setVisible( false );
            }  
        };

        for (int level=0; level < MAX_LEVELS; level++) 
        {
            // lev is a final copy of the loop counter, so each anonymous action keeps its own slot
            // number.
            final int lev = level;
            levelActions[level] = new AbstractAction() {
                public void actionPerformed( ActionEvent e ) {
                    // Centres the level dialog over the frame. Example: frame at (100, 50), size
                    // 800x600, dialog 400x300 gives x = 100 + 400 - 200 = 300 and y = 50 + 300 -
                    // 150 = 200.
                    Point p = frame.getLocation();
                    Dimension dMain = frame.getSize();
                    Level levelDialog;
                    
                    // The dialog shown is the Level held by the selected tab's model for this
                    // slot.
                    if (tabs.getSelectedIndex() == 0) levelDialog = inTableModel.getLevel( lev ); 
                    else levelDialog = outTableModel.getLevel( lev );
		    Dimension dDialog = levelDialog.getSize();
		    p.x = (int) (p.x + (dMain.getWidth()/2.0 - dDialog.getWidth()/2.0));
		    p.y = (int) (p.y + (dMain.getHeight()/2.0 - dDialog.getHeight()/2.0));
                    levelDialog.setLocation( p );

                    levelDialog.setVisible( true );
                }
            };
        }
    }

    /**
     * Case-insensitive prefix search in the last clicked column, moving down from the view row
     * after rowSelected; it stops at the first hit and does not wrap. Example: rowSelected 3 and
     * key c test view rows 4, 5, and so on for text starting with C; a hit on row 7 selects and
     * scrolls to it and sets rowSelected to 7, so the next c starts at row 8. Nothing happens
     * until a cell has been clicked.
     */
    public void findInput( int type)
    {
        String val = "";
        int row = -1;
        DevTable table = null;
        
        if (colSelected >= 0) {
            if (type == INPUT_TYPE) table = inDeviceTable;
            else table = outDeviceTable;
            for (int i = rowSelected + 1; i < table.getModel().getRowCount(); i++)
            {
                // i is a view row; the table's row sorter maps it to the model row whose value is
                // read.
                row = table.getRowSorter().convertRowIndexToModel( i );
		Object o = table.getModel().getValueAt( row, colSelected );
                if (o instanceof String) val = (String) o;
		if (val.equals( "" ) == false) {
		    val = val.toUpperCase(); searchField = searchField.toUpperCase();
		    if (val.startsWith( searchField )) {
			// Selection and scrolling use the view row i, which matches what the user sees in the
			// sorted table.
			table.setRowSelectionInterval( i, i );
			table.scrollRectToVisible( table.getCellRect( i, colSelected, false ) );
			rowSelected = i;
			return;
		    }
		}
            }
        }
    }	

    /**
     * Loads the file into the selected table and marks that tab dirty, so Store becomes available
     * to send the loaded rows through the protocol. The take panel, if one is set, is refreshed
     * afterwards.
     */
    private void openFile( String path, String filename )
    {
        if (tabs.getSelectedIndex() == 0) {
            inTableModel.processFile( path+filename );
            setDirty();
        }
        else {
            outTableModel.processFile( path+filename );
            setDirty();
        }
        if (null != takePanel)
        {
            takePanel.updatePanel();
        }
    }

    /**
     * Writes the selected table to the file; dirty flags and Store's state are not changed.
     */
    private void saveFile( String path, String filename )
    {
        if (tabs.getSelectedIndex() == 0)
            inTableModel.saveFile( path+filename );
        else
            outTableModel.saveFile( path+filename );
    }

    /**
     * 0 selects the cross-platform look and feel and 1 the system one; any other value keeps the
     * current one, but the panel's component tree is refreshed in every case.
     */
    private void doLookAndFeel(int  laf)
    {
        switch (laf) {
        case 0:
            setJavaLookAndFeel();
            break;
        case 1:
            setSystemLookAndFeel();
            break;
            default:
                break;
        }
        SwingUtilities.updateComponentTreeUI( this );
    }

    private void setJavaLookAndFeel ()
    {
        try {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception ee) {
            System.out.println("Bad Java LAF!");
        }
    }

    private void setSystemLookAndFeel ()
    {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ee) {
            System.out.println("Bad system LAF!");
        }
    }

    /**
     * Queues the scroll with invokeLater, so it runs later on the event dispatch thread.
     */
    public void scrollToBottom()
    {
        Runnable scroll = new Runnable() {
            public void run() {
                JViewport viewport;
                if( tabs.getSelectedIndex() == 0 ) viewport = inDeviceView.getViewport();
                else viewport = outDeviceView.getViewport();

                // The view moves only while it is above the bottom. Example: view height 1000,
                // viewport height 300, y 200: since 200 < 700, the view moves to y 700.
                Rectangle viewRect = viewport.getViewRect();
                Dimension viewSize = viewport.getViewSize();

                if (viewRect.y < viewSize.height - viewRect.height) {
                    Point p = new Point( viewRect.x, viewSize.height - viewRect.height);
                    viewport.setViewPosition( p );
                }
            }
        };
        SwingUtilities.invokeLater( scroll );
    }

    /**
     * Clears both tabs' flags and disables Store whichever tab is showing.
     */
    public void setAllClean()
    {
        inDirtyFlag = false;
        outDirtyFlag = false;
        storeAction.setEnabled( false );
    }

    /**
     * Clears only the selected tab's flag, yet disables Store outright; on the next tab switch
     * stateChanged sets Store from that tab's own flag.
     */
    public void setClean()
    {
        if (tabs.getSelectedIndex() == 0) inDirtyFlag = false;
        else outDirtyFlag = false;
        storeAction.setEnabled( false );
    }

    /**
     * Marks only the selected tab dirty and enables Store.
     */
    public void setDirty()
    {
        if (tabs.getSelectedIndex() == 0) inDirtyFlag = true;
        else outDirtyFlag = true;
        storeAction.setEnabled( true );
    }

    /**
     * Runs for each column added to either table's column model. Column 0 is fixed at 55 pixels,
     * preferred and maximum; the other columns start at 55 but may be widened.
     */
    public void columnAdded( TableColumnModelEvent event )
    {
        DefaultTableColumnModel columnModel = (DefaultTableColumnModel) event.getSource();
        int index = event.getToIndex();
        if (index == 0) {
            columnModel.getColumn( index ).setPreferredWidth( 55 );
            columnModel.getColumn( index ).setMaxWidth( 55 );
        }
        else columnModel.getColumn( index ).setPreferredWidth( 55 );
    }

    public void columnMarginChanged( ChangeEvent event )
    {
    }

    public void columnMoved( TableColumnModelEvent event )
    {
    }

    public void columnRemoved( TableColumnModelEvent event )
    {
    }

    public void columnSelectionChanged( ListSelectionEvent event )
    {
    }

    /**
     * Sends the level settings through the protocol, then applies the same hide flag to that level
     * in both tables.
     */
    public void setLevelInfo( int level, String name, int type, int stereoLevel, boolean hide )
    {
        protocol.setLevelInfo( level, name, type, stereoLevel );
        inTableModel.setLevelHidden( level, hide );
        outTableModel.setLevelHidden( level, hide );
    }

    public void levelUpdate( int level, String name, int type, int stereoLevel, int physicalLevel )
    {
        // Levels at MAX_LEVELS or above are ignored. An accepted update renames the menu item and
        // goes to both models, so both tables carry the same level data.
        if (level < MAX_LEVELS) {
            levelMenuItems[level].setText( name );
            inTableModel.levelUpdate( level, name, type, stereoLevel, physicalLevel );
            outTableModel.levelUpdate( level, name, type, stereoLevel, physicalLevel );
        }
    }

    /**
     * Synchronized on the panel like the blocking getters, so an entry update never runs while a
     * getter holds the monitor; a getter parked in wait() has released it.
     */
    synchronized public void inputDeviceUpdate( int index, DeviceEntry entry )
    {
        inTableModel.inputDeviceUpdate( index, entry );
    }

    synchronized public void outputDeviceUpdate( int index, DeviceEntry entry )
    {
        outTableModel.outputDeviceUpdate( index, entry );
    }

    /**
     * Update on a crosspoint.
     *
     * @param input      The input number.
     * @param output     The output number.
     * @param levelBits  The levels it has been switched to.
     */
    public void xptUpdate(int input, int output, int levelBits)
    {
    }

    /**
     * Update on a lock.
     *
     * @param dest       The output being checked.
     * @param panels     The panels involved.
     * @param levels     A bitmask for the levels in question.
     * @param types      A bitfield of coded lock states.
     */
    public void lockUpdate(short dest, int[] panels, int levels, int types)
    {
        // Both lock overloads update only the destination model, one with an array of panels and
        // one with a single panel.
        outTableModel.lockUpdate( dest, panels, levels, types );
    }
    
    public void lockUpdate(short dest, short panel, int levels, int types)
    {
        outTableModel.lockUpdate( dest, panel, levels, types );
    }

    /**
     * Account update.
     *
     * @param index      The account's table location.
     * @param account    The account info.
     */
    public void accountUpdate(int index, Account account)
    {
    }

    /**
     * Notifications this panel takes no action on.
     */
    public void stationUpdate(int index, Station station) {}
    public void monXptUpdate(int output, int levels) {}
    public void outputUpdate(int output, int[] inputs) {}
    public void matrixStatusDone() {}
    public void monitorUpdate( int[] monitorList ) {}
    public void sysId( byte[] id ) {}
    public void shuffleStatus( int device, byte[] status ) {}

    /** Called whenever the tab changes */
    public void stateChanged( ChangeEvent e )
    {
        // Store follows the newly selected tab's dirty flag, and that tab's view is refreshed on
        // every switch.
        if (tabs.getSelectedIndex() == 0) {
            storeAction.setEnabled( inDirtyFlag );
            inTableModel.updateTableView();
        }
        else {
            storeAction.setEnabled( outDirtyFlag );
            outTableModel.updateTableView();
        }
    }

    /**
     * @param takePanel The TakePanel object to set.
     */
    public void setTakePanel( TakePanel takePanel )
    {
        this.takePanel = takePanel;
        // Refreshes the take panel as soon as one is given; openFile refreshes it again after
        // every file load.
        if (takePanel != null)
        {
            takePanel.updatePanel();
        }
    }

    /**
     * @param treeView The TreeStatusView object to set.
     */
    public void setTreeView( TreeStatusView treeView )
    {
        this.treeView = treeView;
    }

    /**
     * @param losDialog The ConfigLOS object to set.
     */
    public void setLOSDialog( ConfigLOS losDialog )
    {
        this.losDialog = losDialog;
    }

    /**
     * Returns source names in the order of the model's device collection. Like every blocking
     * getter, it waits at most once while accessFlag is false. wait() releases this panel's
     * monitor so updates and endOfDeviceTableUpdateFunction can run, and an interrupt ends the
     * wait silently. Once the first load since construction or communicationsUp has finished, it
     * returns at once.
     */
    synchronized public ArrayList getInputNames() 
    {
        ArrayList names = new ArrayList();

	// Timed debug trace before and after the wait, printed only when showwaitflag is 1.
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputNames IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputNames OUT");
	}

        Iterator devList = inTableModel.getDevices().iterator();
        DeviceEntry deviceEntry;
        while (devList.hasNext()) {
            deviceEntry = (DeviceEntry) devList.next();
            names.add( deviceEntry.getName() );
        }

        return names;
    }
    
    /**
     * Same as getInputNames, taken from the destination table.
     */
    synchronized public ArrayList getOutputNames() 
    {
        ArrayList names = new ArrayList();

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputNames IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputNames OUT");
	}

        Iterator devList = outTableModel.getDevices().iterator();
        DeviceEntry deviceEntry;
        while (devList.hasNext()) {
            deviceEntry = (DeviceEntry) devList.next();
            names.add( deviceEntry.getName() );
        }

        return names;
    }

    /**
     * Fills values from the first source whose name matches exactly, one getNumber(j) for each j
     * below values.length, and returns true. If no name matches, values is left as it was and
     * false is returned. Example: an array of length 2 receives the entry's numbers 0 and 1.
     */
    synchronized public boolean getInputValues( String deviceName, int[] values )
    {
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputValues IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputValues OUT");
	}

        Iterator devList = inTableModel.getDevices().iterator();
        DeviceEntry deviceEntry;
        while (devList.hasNext()) {
            deviceEntry = (DeviceEntry) devList.next();
            if (deviceName.compareTo( deviceEntry.getName() ) == 0) {
                for (int j = 0; j < values.length; j++)
                    values[j] = deviceEntry.getNumber( j );
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup and copy as getInputValues, in the destination table.
     */
    synchronized public boolean getOutputValues( String deviceName, int[] values )
    {
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputValues IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputValues OUT");
	}

        Iterator devList = outTableModel.getDevices().iterator();
        DeviceEntry deviceEntry;
        while (devList.hasNext()) {
            deviceEntry = (DeviceEntry) devList.next();
            if (deviceName.compareTo( deviceEntry.getName() ) == 0) {
                for (int j = 0; j < values.length; j++)
                    values[j] = deviceEntry.getNumber( j );
                return true;
            }
        }
        return false;
    }

    /**
     * Level names always come from the destination model, MAX_LEVELS of them in slot order.
     */
    synchronized public ArrayList getLevelNames()
    {
        ArrayList levelNames = new ArrayList();

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getLevelNames IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getLevelNames OUT");
	}

        for (int i = 0; i < MAX_LEVELS; i++) levelNames.add( outTableModel.getLevel( i ).getName() );
        return levelNames;
    }

    /**
     * The level type also comes from the destination model; level is passed on without a range
     * check here.
     */
    synchronized public int getLevelType( int level)
    {
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getLevelType IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getLevelType OUT");
	}

        return outTableModel.getLevelType( level );
    }

    /**
     * After the same wait, returns whatever the source model's getDevices gives.
     */
    synchronized public Collection getInputDevices()
    {
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputDevices IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputDevices OUT");
	}

        return inTableModel.getDevices();
    }

    synchronized public Collection getOutputDevices()
    {
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputDevices IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputDevices OUT");
	}

        return outTableModel.getDevices();
    }

    /**
     * Count of model rows in the source table, after the same wait.
     */
    synchronized public int getInputDeviceCount()
    {
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputDeviceCount IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputDeviceCount OUT");
	}

        return inTableModel.getRowCount();
    }

    /**
     * Largest DeviceEntry index reached by calling getInputDeviceEntry for 0 up to the row count
     * minus 1, or -1 if the table is empty or every call returns null. Example: entries with
     * indexes 0, 5 and 3 give 5. The nested call takes this panel's monitor again, which Java's
     * reentrant locks allow.
     */
    synchronized public int getInputDeviceMax()
    {
	int max = -1;
	int idx;
	DeviceEntry device;
	int cnt;
	

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputDeviceMax IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputDeviceMax OUT");
	}

	cnt = inTableModel.getRowCount();

	for ( int i = 0; i < cnt; i++ )
	{
	    device = getInputDeviceEntry( i );
	    if ( device != null )
	    {
		idx = device.getIndex();
		if ( idx > max ) 
		    max = idx;
	    }
	}
	return max;
    }

    /**
     * Count of model rows in the destination table, after the same wait.
     */
    synchronized public int getOutputDeviceCount()
    {
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputDeviceCount IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputDeviceCount OUT");
	}

        return outTableModel.getRowCount();
    }

    /**
     * Largest destination DeviceEntry index, found the same way as getInputDeviceMax; -1 when no
     * entry is returned.
     */
    synchronized public int getOutputDeviceMax()
    {
	int max = -1;
	int idx;
	DeviceEntry device;
	int cnt;
	

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputDeviceMax IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputDeviceMax OUT");
	}

	cnt = outTableModel.getRowCount();

	for ( int i = 0; i < cnt; i++ )
	{
	    device = getOutputDeviceEntry( i );
	    if ( device != null )
	    {
		idx = device.getIndex();
		if ( idx > max ) 
		    max = idx;
	    }
	}
	return max;
    }

    /**
     * Looks up by table row through the model's getDeviceRow, while getInputDeviceEntry(int) goes
     * through getDeviceEntry.
     */
    synchronized public DeviceEntry getInputDeviceRow( int row )
    {
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputDeviceRow IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputDeviceRow OUT");
	}

	return inTableModel.getDeviceRow( row );
    }

    public synchronized DeviceEntry getInputDeviceEntry(int index)
    {
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputDeviceEntry index IN");
	}

       // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputDeviceEntry index OUT");
	}

        return inTableModel.getDeviceEntry(index);
    }

    /**
     * Returns the first source whose name equals deviceName exactly, or null; deviceName itself
     * must not be null, since compareTo is called on it.
     */
    public synchronized DeviceEntry getInputDeviceEntry( String deviceName )
    {

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputDeviceEntry name IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getInputDeviceEntry name OUT");
	}

        Iterator devList = inTableModel.getDevices().iterator();
        DeviceEntry deviceEntry;
        while (devList.hasNext()) {
            deviceEntry = (DeviceEntry) devList.next();
            if (deviceName.compareTo( deviceEntry.getName() ) == 0) {
                return deviceEntry;
            }
        }
        return null;
    }

    /**
     * Looks up by table row in the destination model, after the same wait.
     */
    synchronized public DeviceEntry getOutputDeviceRow( int row ) 
    {
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputDeviceRow IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputDeviceRow OUT");
	}

        return outTableModel.getDeviceRow( row );
    }

    /**
     * Looks up through the destination model's getDeviceEntry, after the same wait.
     */
    synchronized public DeviceEntry getOutputDeviceEntry(int index) 
    {
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputDeviceEntry  index IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputDeviceEntry index OUT");
	}

        return outTableModel.getDeviceEntry( index );
    }

    /** Get output device by index without waiting; returns null while the tables are being loaded */
    synchronized public DeviceEntry getOutputDeviceEntryNoWait(int index) 
    {
        // Uses the same monitor as the other getters but never waits; it returns null while the
        // gate is closed.
        if ( false == accessFlag)
        {   // Is being loaded
            return null;
        }
        else
        {
            return outTableModel.getDeviceEntry( index );
        }
    }

    /**
     * Returns the first destination whose name equals deviceName exactly, or null.
     */
    synchronized public DeviceEntry getOutputDeviceEntry( String deviceName )
    {
	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputDeviceEntry  name IN");
	}

        // Wait for access flag
        if (!accessFlag) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }

	if (showwaitflag == 1) {
	    rManApp.SystemPrintTimed( "DeviceTablePanel getOutputDeviceEntry  name OUT");
	}

        Iterator devList = outTableModel.getDevices().iterator();
        DeviceEntry deviceEntry;
        while (devList.hasNext()) {
            deviceEntry = (DeviceEntry) devList.next();
            if (deviceName.compareTo( deviceEntry.getName() ) == 0) {
                return deviceEntry;
            }
        }
        return null;
    }

    /**
     * Set the LOS alarm mode on all levels of a specified source
     *
     * @param         deviceName  Device name
     * @return                    True if device was found.
     */
    public boolean setInputDeviceLOSMode( String deviceName )
    {
        DeviceEntry deviceEntry;
        DeviceEntry sendDeviceEntry;
        // Not synchronized and does not wait for accessFlag, so it searches whatever the source
        // table holds at the moment.
        Iterator devList = inTableModel.getDevices().iterator();
        while (devList.hasNext()) {
            deviceEntry = (DeviceEntry) devList.next();
            if (deviceName.compareTo( deviceEntry.getName() ) == 0) {
                // The LOS modes are set on the object clone() returns, and that object is what
                // gets sent.
                sendDeviceEntry = (DeviceEntry)deviceEntry.clone();
                for (int j = 0; j < MAX_LEVELS; j++)
                    sendDeviceEntry.setLOSMode( LOS_ALARM_ENABLE, j );
                // Only the first matching name is sent. true is still returned when setDevice
                // throws, because the exception is only printed.
                try {
                    protocol.setDevice( (byte)INPUT_TYPE, sendDeviceEntry.getIndex(), sendDeviceEntry );
                } catch (Exception e) {
                    System.out.println( "Device table: error setting input LOS"+e );
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Clear the LOS alarm mode on all levels of a specified source
     *
     * @param         deviceName  Device name
     * @return                    True if device was found.
     */
    public boolean clearInputDeviceLOSMode( String deviceName )
    {
        DeviceEntry deviceEntry;
        DeviceEntry sendDeviceEntry;
        Iterator devList = inTableModel.getDevices().iterator();
        while (devList.hasNext()) {
            deviceEntry = (DeviceEntry) devList.next();
            if (deviceName.compareTo( deviceEntry.getName() ) == 0) {
                sendDeviceEntry = (DeviceEntry)deviceEntry.clone();
                for (int j = 0; j < MAX_LEVELS; j++)
                    sendDeviceEntry.setLOSMode( LOS_INVALID, j );
                try {
                    protocol.setDevice( (byte)INPUT_TYPE, sendDeviceEntry.getIndex(), sendDeviceEntry );
                } catch (Exception e) {
                    System.out.println( "Device table: error clearing input LOS: "+e );
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Set the LOS alarm mode on all levels of a specified destination
     *
     * @param         deviceName  Device name
     * @return                    True if device was found.
     */
    public boolean setOutputDeviceLOSMode( String deviceName )
    {
        DeviceEntry deviceEntry;
        DeviceEntry sendDeviceEntry;
        // Same as the source version but searches the destination table and sends OUTPUT_TYPE as
        // the type byte.
        Iterator devList = outTableModel.getDevices().iterator();
        while (devList.hasNext()) {
            deviceEntry = (DeviceEntry) devList.next();
            if (deviceName.compareTo( deviceEntry.getName() ) == 0) {
                sendDeviceEntry = (DeviceEntry)deviceEntry.clone();
                for (int j = 0; j < MAX_LEVELS; j++)
                    sendDeviceEntry.setLOSMode( LOS_ALARM_ENABLE, j );
                try {
                    protocol.setDevice( (byte)OUTPUT_TYPE, sendDeviceEntry.getIndex(), sendDeviceEntry );
                } catch (Exception e) {
                    System.out.println( "Device table: error setting output LOS: "+e );
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Clear the LOS alarm mode on all levels of a specified destination
     *
     * @param         deviceName  Device name
     * @return                    True if device was found.
     */
    public boolean clearOutputDeviceLOSMode( String deviceName )
    {
        DeviceEntry deviceEntry;
        DeviceEntry sendDeviceEntry;
        // Same as clearing on a source but searches the destination table and sends OUTPUT_TYPE;
        // every level gets LOS_INVALID.
        Iterator devList = outTableModel.getDevices().iterator();
        while (devList.hasNext()) {
            deviceEntry = (DeviceEntry) devList.next();
            if (deviceName.compareTo( deviceEntry.getName() ) == 0) {
                sendDeviceEntry = (DeviceEntry)deviceEntry.clone();
                for (int j = 0; j < MAX_LEVELS; j++)
                    sendDeviceEntry.setLOSMode( LOS_INVALID, j );
                try {
                    protocol.setDevice( (byte)OUTPUT_TYPE, sendDeviceEntry.getIndex(), sendDeviceEntry );
                } catch (Exception e) {
                    System.out.println( "Device table: error clearing output LOS: "+e );
                }

                return true;
            }
        }
        return false;
    }

    public void communicationsUp( SocketProtocol protocol )
    {
        // Stores the new protocol and closes the gate, so the blocking getters wait until the next
        // endOfDeviceTableUpdateFunction; the end-of-table markers go to 0.
        this.protocol = protocol;
        accessFlag = false;
        inputEndOfTable = 0;
        outputEndOfTable = 0;
    }

    synchronized public void communicationsDown()
    {
        // Empties both tables but leaves accessFlag unchanged, so if the gate is open, getters
        // keep returning at once against the emptied tables.
        inTableModel.resetTable();
        outTableModel.resetTable();
    }

    /**
     * Ends a table load. The source model gets both updateLists and updateTableView, the
     * destination model only updateLists; stateChanged refreshes the destination view on the next
     * switch.
     */
    synchronized public void endOfDeviceTableUpdateFunction() {

        inTableModel.updateLists();
        inTableModel.updateTableView();

        outTableModel.updateLists();
        // The tree view and LOS dialog are refreshed only when the gate was already open. That
        // means loads after the first one since construction or the last communicationsUp.
        if (accessFlag == true) {
            if (null != treeView) treeView.deviceUpdate();
            if (null != losDialog) losDialog.updateDeviceLists();
        }
        // Release callers waiting for the device tables
        accessFlag = true;
        notifyAll();
    }

    public void timerTick(Timer timer) {
    }

    public void inputEndOfDeviceTableUpdate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void outputEndOfDeviceTableUpdate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * For the first level slot whose physical level equals physical_lev, builds one
     * BoardDevicesNames per BNC. The slot is read from the source model when brdType is Input and
     * from the destination model when it is Output. Each entry holds the offset number, the name
     * of the first device using that number on that slot (or an empty name) and bit j of sigp.
     * Returns null when no slot matches or bncs is null.
     */
    synchronized public ArrayList getDevNames( int physical_lev, String brdType, int inputOff, int outputOff, 
                                               int[] bncs, int sigp )
    {
	int         level = -1;
	int         levelBnc = -1;
	int         myBnc = -1;
	int         sig;
	int         valid;
        ArrayList   brdDevices = null;
	Iterator devList = null;
	BoardDevicesNames  brdDevice = null;
	String      name = "";

        for (int i = 0; i < MAX_LEVELS ; i++) {
	    if (brdType.equals("Input")) level = Integer.valueOf(inTableModel.getLevel(i).getPhysicalLevel());
	    else if (brdType.equals("Output")) level = Integer.valueOf(outTableModel.getLevel(i).getPhysicalLevel());
	    if (level != physical_lev) {
            	continue;
            }
            else {
                if (bncs != null) {
                    valid = 0;
                    sig = 0;
                    // Grab input, scan it
                    for (int j = 0; j < bncs.length; j++) {
                        valid = 0;
                        if (brdType.equals("Input")) devList = inTableModel.getDevices().iterator();
                        else if (brdType.equals("Output")) devList = outTableModel.getDevices().iterator();
		        // Example: Input, bncs {3, 4}, inputOff 16, sigp 2 look up numbers 19 and 20; sig
		        // is 0 for the first and 2 for the second, because sig is the masked bit, not 0 or
		        // 1.
		        if (brdType.equals("Input")) { myBnc = bncs[j] + inputOff; }
			else { myBnc = bncs[j] + outputOff; }
		        while (devList.hasNext() && (valid == 0)) {
			    DeviceEntry dev = (DeviceEntry) devList.next();
			    // Number i of a device is the one used on level slot i, the slot whose physical
			    // level matched.
			    levelBnc = dev.getNumber(i);
		            // Remember the name; the loop stops on a match
			    name = dev.getName();
			    if (myBnc == levelBnc) {
                                valid = 1;
                            }
                        }
                        // Now I am ready to add the brdDevice to the array
                        if (brdDevices == null) brdDevices = new ArrayList();
			sig = sigp & (1<<j);
			// name still holds the last device scanned when nothing matched, so it is blanked
			// before the entry is built.
			if (valid == 0) name = "";
                        brdDevice = new BoardDevicesNames(myBnc, name, sig);
                        brdDevices.add( brdDevice );
		    }
                }
                // Only the first matching slot is used; any later slot with the same physical
                // level is never examined.
                break;
            }
	}
        return brdDevices;
   }
}
