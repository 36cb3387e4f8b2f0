/*
 * Builds and runs the main window of a router management client: a tabbed Swing frame with menus,
 * a toolbar and a status bar. After the connect dialog is accepted, it opens a SocketProtocol and
 * serves as that protocol's status, router, chassis, tieline and panel-info receiver. Controller
 * replies arrive through the receiver methods and are forwarded to the tabbed views and tables,
 * and many of these methods pet one or more watchdogs. Boolean done flags record which end-of-data
 * messages have arrived; when the full power-up set, a chassis refresh set or a tieline refresh is
 * complete, a one-shot check method stops the matching watchdog and tells the views to rebuild. If
 * a watchdog expires first, timerTick reports the timeout and, for every case except the
 * crosspoint timeout, calls the missing end handlers itself so the views can still finish.
 */
package usi.rMan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import usi.common.Account;
import usi.common.ChassisReceiver;
import usi.common.DeviceEntry;
import usi.common.NewConnectDialog;
import usi.common.PanelInfoReceiver;
import usi.common.RouterReceiver;
import usi.common.SC4InfoEntry;
import usi.common.Settings;
import usi.common.SocketProtocol;
import usi.common.SplashWindow;
import usi.common.Station;
import usi.common.StatusReceiver;
import usi.common.TielineReceiver;
import usi.common.Timer;
import usi.common.TimerCallback;
import usi.common.TreeMsg;
import usi.common.WatchDog;
import usi.common.XPointInfo;

/**
 * The frame owns the views, the actions and all completion flags, and it is also the TimerCallback
 * given to every WatchDog it creates. The view panels are singletons fetched through getInstance
 * and wired back to this frame in the constructor. Receiver methods are synchronized on the frame,
 * and work that touches Swing components is mostly posted with invokeLater.
 */
public class rManApp extends JFrame
        implements ActionListener, StatusReceiver, RouterReceiver, TimerCallback, 
        ChassisReceiver, TielineReceiver, PanelInfoReceiver, Cloneable
{
    /**
     * This name is handed to Settings in the constructor. The connect dialog, the alarm manager,
     * the tree view, the config dialogs and the protocol all receive that same Settings instance.
     */
    private static final String SETTINGS_FILENAME = "rMan.settings";

    private JMenuBar           menuBar;
    private JToolBar           toolBar;
    private JMenu              fileMenu;
    private JMenu              editMenu;
    private JMenu              viewMenu;
    private JMenu              controlMenu;
    private JMenu              configMenu;
    private JMenu              snmpMenu;
    private JMenu              helpMenu;
    private JDialog            aboutDialog;
    private JPanel             statusBar;
    private JLabel             statusMessage;
    /**
     * Always refers to whichever of iconImageUp or iconImageDown is currently in the status bar.
     * communicationsUp and communicationsDown remove this label before adding the other one, so
     * the field must be reassigned on every swap, or the wrong label would be removed next time.
     */
    private JLabel             statusIcon;
    private JLabel             iconImageUp;
    private JLabel             iconImageDown;

    private Action             openAction;
    private Action             closeAction;
    private Action             saveAction;
    private Action             exitAction;
    private Action             aboutAction;
    private Action             connectAction;
    private Action             eventAction;
    private Action             refreshAction;
    private Action             matrixTableAction;
    private Action             addGroupAction;
    private Action             addDeviceAction;
    private Action             deleteDeviceAction;
    private Action             takeAction;
    private Action             mailConfigAction;
    private Action             browserConfigAction;
    /**
     * This checkbox mirrors settings.ackIsEnabled(). Its listener in buildMenuBar writes the
     * setting back and saves it only when the checkbox state differs from the stored value.
     */
    private JCheckBoxMenuItem  sAck;
    private Action             alarmSoundAction;
    private alarmSoundConfig   alarmSoundDialog;
    
    private FileDialog  openFileDialog;
    private FileDialog  saveFileDialog;
    private NewConnectDialog connectDialog;

    /**
     * Null until the connect dialog is accepted. It is replaced on reconnect in connectAction and
     * reassigned again in communicationsUp, which is why the window-close and exit paths check it
     * for null before closing it.
     */
    private SocketProtocol protocol;
    private Settings settings;
    
    private JPanel              mainView;
    private AlarmStatus         alarmStatus;
    private EventStatus         eventStatus;
    private LogStatus           logStatus;
    private AlarmSummary        alarmSummary;
    /**
     * Tab titles act as keys for selectTab, ShowSelectedChassis, printAction and exportHWInfo.
     * Renaming a tab in the constructor means changing those string comparisons as well.
     */
    public JTabbedPane         tabs;
    private TreeStatusView      treeView;
    public DeviceTablePanel            deviceTable;
    private StatusTablePanel           statusTable;
    private ConfigMail          mailConfig;
    private ConfigBrowser       browserConfig;
    public ChassisTablePanel chassisTable;
    private TielinesView        tielinesView;
    private PanelsView          panelsView;
    private GraphView           graphView;

    //for updating tielines GUI:
    private boolean TieInfoDone       = false;
    /**
     * TieInfoDone, PoolInfoDone and TieStatusDone are power-up flags. TieStatusDone2 instead
     * tracks a tieline status refresh started by requestTielineStatus. setFlags clears the three
     * power-up flags, and setUpdateTieFlags clears only the refresh flag.
     */
    private boolean PoolInfoDone      = false;
    private boolean TieStatusDone     = false;
    private boolean TieStatusDone2    = false;
    //watchdog for updating Tie statuses
    private WatchDog tielineUpdateWatchDog;

    
    //receivers handed to the protocol:
    private StatusReceiver statusGuy;
    /**
     * Each of these fields holds this frame, typed as one receiver role. Inside the anonymous
     * Action classes built in buildActions, this refers to the action, so connectAction uses these
     * fields to pass the frame to a new SocketProtocol.
     */
    private RouterReceiver routerGuy;
    private ChassisReceiver chassisGuy;
    private TielineReceiver tielineGuy;
    private PanelInfoReceiver panelInfoGuy;

    private static boolean firstTimeUp = true;

    //controller power up watchdogs:
    private WatchDog   powerUpRouterCrosspointWatchDog;
    /**
     * Created in communicationsUp with timeouts of 5000 and 10000 ms. killPowerUpTimers stops and
     * nulls both together. Every pet call checks for null because replies can still arrive after
     * the watchdogs have been discarded.
     */
    private WatchDog   powerUpRouterWatchDog;
    /**
     * Exists only while a chassis refresh started by requestChassisInfo is pending. The chassis
     * end handlers call CheckChassisInfoHere only while this field is non-null.
     */
    private WatchDog   chassisUpdateWatchDog;


    /**
     * One-shot guards. Each is cleared when its round starts (communicationsUp,
     * requestChassisInfo, requestTielineStatus) and set by the matching check method. This way the
     * views are rebuilt only once per round, even though every end handler calls its check again.
     */
    private boolean startMessageAlreadySent              = false;
    private boolean startMessageRequestInfoAlreadySent   = false;
    private boolean startTieMessageRequestInfoAlreadySent   = false;

    /**
     * Power-up completion flags, all cleared by setFlags. CheckPowerUpChassisInfoHere needs all of
     * these, together with the six chassis flags and the three tie flags, before it fills the
     * views.
     */
    private boolean levelInfoDone              = false;
    private boolean outputDeviceDone           = false;
    private boolean inputDeviceDone            = false;
    private boolean statusRequestDone          = false;
    //for chassis stuff:
    private boolean chassisMiscDone            = false;
    private boolean chassisBoardDone           = false;
    private boolean chassisAlarmDone           = false;
    private boolean chassisBoardMapDone        = false;
    private boolean chassisLevelPresenseInDone = false;
    private boolean chassisLevelPresenseOutDone= false;
    //for requested chassis updates:
    private boolean chassisMiscDone2            = false;
    /**
     * Refresh counterparts of the chassis power-up flags. Each chassis end handler sets both
     * copies, and setFlags2 clears only these before a requestChassisInfo round.
     */
    private boolean chassisBoardDone2           = false;
    private boolean chassisAlarmDone2           = false;
    private boolean chassisBoardMapDone2        = false;
    private boolean chassisLevelPresenseInDone2 = false;
    private boolean chassisLevelPresenseOutDone2= false;
    
    final boolean debugTraceRman = false;

    private   AlarmManager        alarmMgrThread;
    private Action printAction;
    private Action hwLogAction;
    JMenuItem printItem;
    private Action exportHwAction;
    private Action alarmAction;
    /**
     * Set in buildToolBar: initialBackground is the log button's color at creation, background is
     * yellow and ebackground is red. The change*Color methods skip the change while a needed color
     * is still null.
     */
    public Color initialBackground;
    public Color background;
    public Color ebackground;
    /**
     * The toolbar buttons are kept so changeLogColor and changeAlarmColor can recolor their
     * backgrounds. Both are assigned in buildToolBar.
     */
    JButton Logbutton;
    JButton Alarmbutton; 
    
    /**
     * Builds the whole window in a fixed order. Actions come first because the menus and toolbar
     * add them, and the views come before the tabs that hold them. The constructor then shows the
     * connect dialog, quits with status -1 if apply() reports it was not accepted, creates the
     * protocol with this frame as its receivers, applies the look and feel, and finally packs and
     * shows the frame.
     */
    public rManApp()
    {
    	File  bootFile = null;
    	File  configFile = null;
    	
    	// The receiver fields are set before anything else so that connectAction can later hand
    	// them to a replacement protocol.
    	statusGuy = this;
    	routerGuy = this;
    	chassisGuy = this;
    	tielineGuy = this;
    	panelInfoGuy = this;
    	
        //cleanup when closing window
        WindowListener  l = new WindowAdapter() 
        { 
           // Closing the window hides it, closes the protocol if one exists, and then ends the
           // process. These are the same steps as exitAction.
           public void windowClosing(WindowEvent e) 
           {
               rManApp.this.setVisible(false);
               if (protocol != null) protocol.close();
               
               System.exit(0);
           }
        };
        addWindowListener(l);

        System.out.println("Running under Java Run Time Version: " +
                System.getProperty("java.version") +
                " from " +
                System.getProperty("java.vendor"));

        // Settings must exist before the connect dialog that receives it. It is also needed by the
        // alarm manager, the tree view and the config dialogs created further down.
        settings        = new Settings(SETTINGS_FILENAME);
        connectDialog   = new NewConnectDialog(this, settings);
        
        setTitle("Acme Broadcast - rMan - Router Management");
             
        //window opening messages:
        SplashWindow.updateSplash("Building actions...", 5);
        // Order matters here. buildMenuBar and buildToolBar read the Action fields created by this
        // call, and those fields are null until it runs.
        buildActions(this);
        SplashWindow.updateSplash("Building menus...", 10);
        buildMenuBar();
        SplashWindow.updateSplash("Building toolbar...", 15);
        buildToolBar();
        SplashWindow.updateSplash("Building about...", 20);
        buildAboutDialog();
        statusMessage       = new JLabel(" ");
        iconImageUp         = new JLabel(new ImageIcon(getImage("up.gif")));
        iconImageDown       = new JLabel(new ImageIcon(getImage("down.gif")));
        // The status bar starts with the down icon, and communicationsUp swaps it for the up icon.
        // The glue between message and icon pushes the icon to the right end.
        statusIcon          = iconImageDown;
        SplashWindow.updateSplash("Building status bar...", 25);
        statusBar           = new JPanel();
        statusBar.setLayout(new BoxLayout(statusBar, BoxLayout.X_AXIS));
        statusBar.add(statusMessage);
        statusBar.add(Box.createHorizontalGlue());
        statusBar.add(statusIcon);
        statusBar.setBorder(BorderFactory.createEtchedBorder());
        
        SplashWindow.updateSplash("Initializing dialogs & settings...", 30);

        //file dialogs for status view files
        openFileDialog  = new FileDialog(this, "Open status view file", FileDialog.LOAD);
        // Both file dialogs are reused on every Open or Save and are read through getDirectory and
        // getFile. These return null when the user cancels, which the actions check for.
        saveFileDialog  = new FileDialog(this, "Save status view file", FileDialog.SAVE);

        //alarm management:
        alarmMgrThread = new AlarmManager(settings, this);

        SplashWindow.updateSplash("Setup alarm and event views...", 40);

        //event status window
        eventStatus     = new EventStatus(this);
        logStatus     = new LogStatus(this,this);
        
        alarmSummary = new AlarmSummary(this);

        SplashWindow.updateSplash("Setup graphical status...", 50);
        
        treeView        = new TreeStatusView(this, settings, this);
        
        SplashWindow.updateSplash("Setup tabular status...", 75);
        
        // DeviceTablePanel, ChassisTablePanel, StatusTablePanel, TielinesView, PanelsView and
        // GraphView are all fetched through getInstance and then given this frame. The receiver
        // methods below call into them, so these init and set calls must run before the protocol
        // is created.
        deviceTable            = DeviceTablePanel.getInstance();
        deviceTable.init(this);
        deviceTable.setTreeView(treeView);
        chassisTable            = ChassisTablePanel.getInstance();
        chassisTable.init(this,this);

        statusTable     = StatusTablePanel.getInstance();
        statusTable.setFrame(this);
        
        tielinesView    = TielinesView.getInstance();
        tielinesView.setApp(this);
        
        panelsView      = PanelsView.getInstance();
        panelsView.setApp(this);
        
        graphView       = GraphView.getInstance();
        graphView.setApp(this);
        
        SplashWindow.updateSplash("Setup config elements...", 90);

        //setup config elements (not layed out yet):
        mailConfig = new ConfigMail(this, settings);
        // The config dialogs are created now, but they are only refreshed, packed, placed and
        // shown from their Config menu actions.
        browserConfig = new ConfigBrowser(this, settings);
        alarmSoundDialog = new alarmSoundConfig(this,settings);

        mainView = new JPanel();
        mainView.setLayout(new BoxLayout(mainView, BoxLayout.Y_AXIS));

        //view containing tabbed router views
        tabs = new JTabbedPane();
        // Tab order fixes the indexes, from Graphical Status at 0 to Panels at 6. selectTab
        // receives an index but decides what to do by comparing titles.
        tabs.add("Graphical Status",treeView);
        tabs.add("Router View", graphView);
        tabs.add("Tabular Status",statusTable);
        tabs.add("Device Config",deviceTable);
        tabs.add("Hardware Info", chassisTable);
        tabs.add("Tielines",tielinesView);
        tabs.add("Panels", panelsView);
        // Every tab switch goes through selectTab, which also enables or disables print and
        // export. selectTab sets the same index again; the default JTabbedPane selection model
        // fires no event when the index does not change, so this does not loop.
        ChangeListener changeListener = new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
            JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
            int index = sourceTabbedPane.getSelectedIndex();
            selectTab(index);
          }
        };
        tabs.addChangeListener(changeListener);

        // The minimum size keeps the vertical BoxLayout from shrinking the tabbed pane below 200
        // by 200 pixels when the frame is small.
        tabs.setMinimumSize(new Dimension(200,200));
        mainView.add(tabs);
        getContentPane().add(mainView);
        
        //add toolbar
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(statusBar, BorderLayout.SOUTH);

        // center the connect dialog on screen
        int width = connectDialog.getWidth();
        // Centers the dialog on the whole screen. For example, a 400 by 300 dialog on a 1920 by
        // 1080 screen is placed at (760, 390).
        int height = connectDialog.getHeight();
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        connectDialog.setLocation((screenDim.width - width)/2,
        						  (screenDim.height - height)/2);
        connectDialog.setVisible(true);
        
        // Quit the program if the connect dialog was cancelled
        if (connectDialog.apply() == false) System.exit(-1);
 
        // The splash text shows the first IP address from settings, which the connect dialog has
        // just applied.
        SplashWindow.updateSplash("Connecting to controller IP " + settings.getIPAddress1() + "...", 100);
                    
        // The frame is passed for the status, router, chassis and tieline roles, and panelInfoGuy
        // for panel info. From here on the protocol's callbacks, starting with communicationsUp,
        // drive the power-up sequence.
        protocol = new SocketProtocol(this, alarmStatus, eventStatus,logStatus, this, this, this, settings, alarmMgrThread, panelInfoGuy);

        setMinimumSize(new Dimension(450, 500));
        
        //set Look & feel to java default
        doLookAndFeel(0);
        
        // Printing and export apply only to the Hardware Info tab, so they start disabled.
        // selectTab turns them on when that tab is chosen.
        printAction.setEnabled(false);
        exportHwAction.setEnabled(false);
        
        //run gui:
        pack();
        setVisible(true);
    }

    /**
     * All the work happens in the constructor; main only creates the frame.
     */
    public static void main(String[] args)
    {
        new rManApp();
    }

    public ChassisTablePanel GetChassisTablePanel()
    {
        return chassisTable;
    }
    
    /**
     * Selects a tab by index and then acts on its title. Tielines, Panels and Router View make
     * their panel visible, and print and export are enabled only for Hardware Info. Example: index
     * 4 is Hardware Info, so both actions are enabled; index 5 is Tielines, which shows the
     * tielines view and disables them. getTitleAt throws for an index that names no tab.
     */
    public void selectTab(int index)
    {
        tabs.setSelectedIndex(index);
        String s = tabs.getTitleAt(index);
        if (s.equalsIgnoreCase("Tielines"))
        {
            tielinesView.setVisible(true);
        }
        else if (s.equalsIgnoreCase("Panels"))
        {
            panelsView.setVisible(true);
        }
        else if (s.equalsIgnoreCase("Router View"))
        {
            graphView.setVisible(true);
        }
        // This is a separate if, so it runs for every title. Leaving Hardware Info therefore
        // always disables the two actions again.
        if (s.equalsIgnoreCase("Hardware Info"))
        {
            printAction.setEnabled(true);
            exportHwAction.setEnabled(true);
        }
        else
        {
            printAction.setEnabled(false);
            exportHwAction.setEnabled(false);
        }
        repaint();
    }

    /**
     * Only the about dialog's OK button is routed here, by its okAbout command; any other command
     * is ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().compareTo("okAbout") == 0)
            aboutDialog.setVisible(false);
    }

    /**
     * Looks up the image as a resource relative to this class's package, so the gif files must sit
     * beside the class in the jar or classpath. Any exception is printed and null is returned.
     */
    private Image getImage(String pathName)
    {
        try
        {
            URL      url   = getClass().getResource(pathName);
            return Toolkit.getDefaultToolkit().getImage(url); //this command loads gif from jar
        } catch (Exception e) { System.out.println("err loading gif from jar: " + e); }
        return null;     
    }

    /**
     * true paints the log button yellow and false restores its original color. The null checks
     * skip the change while buildToolBar has not yet set the colors.
     */
    public void changeLogColor(boolean state)
    {
        if (state)
        {
            if (background != null)
                Logbutton.setBackground(background);
        }
        else
        {
            if (initialBackground != null)
                Logbutton.setBackground(initialBackground);
        }
    }
    
    /**
     * With state true, opt 0 paints the alarm button red and opt 1 paints it yellow; any other opt
     * leaves it unchanged. With state false, opt is ignored and the original toolbar color is
     * restored.
     */
    public void changeAlarmColor(boolean state,int opt)
    {
        if (state)
        {
            if (opt == 0 && ebackground != null)
                Alarmbutton.setBackground(ebackground);
            if (opt == 1 && background != null)
                Alarmbutton.setBackground(background);
        }
        else
        {
            if (initialBackground != null)
                Alarmbutton.setBackground(initialBackground);
        }
    }
    
    /**
     * Jumps to a chassis in the Hardware Info tab. level is 1-based and is decremented first, so
     * level 1 selects inner tab 0 and MainPanel1, and level 3 selects inner tab 2 and MainPanel3.
     * If the decremented value falls outside 0 to MAX_LEVELS-1, as it does for level 0, inner tab
     * 16 is selected and no chassis is chosen.
     */
    public void ShowSelectedChassis(int level, int id)
    {
            level--;
            // Select Hardware Info Tab
            int index = tabs.indexOfTab("Hardware Info");
            // Calls selectTab rather than tabs.setSelectedIndex directly, so the print and export
            // actions are enabled as well.
            selectTab(index);
            
            //then the corresponding card
            if (level > -1 && level < DeviceTablePanel.MAX_LEVELS)
            {
                // The inner tab index equals the decremented level, so the inner tabs must be
                // ordered with level 1 first.
                chassisTable.tabs.setSelectedIndex(level);
                switch (level)
                {
                    case 0:
                        chassisTable.MainPanel1.SelectChassis(id);
                        break;
                    case 1:
                        chassisTable.MainPanel2.SelectChassis(id);
                        break;
                    case 2:
                        chassisTable.MainPanel3.SelectChassis(id);
                        break;
                    case 3:
                        chassisTable.MainPanel4.SelectChassis(id);
                        break;
                    case 4:
                        chassisTable.MainPanel5.SelectChassis(id);
                        break;
                    case 5:
                        chassisTable.MainPanel6.SelectChassis(id);
                        break;     
                    case 6:
                        chassisTable.MainPanel7.SelectChassis(id);
                        break;
                    case 7:
                        chassisTable.MainPanel8.SelectChassis(id);
                        break;  
                    case 8:
                        chassisTable.MainPanel9.SelectChassis(id);
                        break;
                    case 9:
                        chassisTable.MainPanel10.SelectChassis(id);              
                        break;
                    case 10:
                        chassisTable.MainPanel11.SelectChassis(id);
                        break;
                    case 11:
                        chassisTable.MainPanel12.SelectChassis(id);
                        break;
                    case 12:
                        chassisTable.MainPanel13.SelectChassis(id);
                        break;
                    case 13:
                        chassisTable.MainPanel14.SelectChassis(id);
                        break;
                    case 14:
                        chassisTable.MainPanel15.SelectChassis(id);
                        break;
                    case 15:
                        chassisTable.MainPanel16.SelectChassis(id);              
                        break;
                }
            }
            else
            {
                //case 16 is SC4
                chassisTable.tabs.setSelectedIndex(16);
            }
    }
   
    /**
     * Unlike ShowSelectedChassis, level here is already 0-based and no tab is switched. Levels 0
     * to 15 redraw the matching panel's chassis images with SHOW_CHASSIS_CMD. Any out-of-range
     * value draws the SC4 images instead, but only when the SC4 table model currently holds an
     * entry.
     */
    public void ShowSelectedChassisImage(int level)
    {
        if (level > -1 && level < DeviceTablePanel.MAX_LEVELS)
        {
            switch (level)
            {
                case 0:
                    chassisTable.MainPanel1.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel1,false);
                    break;
                case 1:
                    chassisTable.MainPanel2.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel2,false);
                    break;
                case 2:
                    chassisTable.MainPanel3.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel3,false);
                    break;
                case 3:
                    chassisTable.MainPanel4.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel4,false);
                    break;
                case 4:
                    chassisTable.MainPanel5.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel5,false);
                    break;
                case 5:
                    chassisTable.MainPanel6.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel6,false);
                    break;     
                case 6:
                    chassisTable.MainPanel7.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel7,false);
                    break;
                case 7:
                    chassisTable.MainPanel8.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel8,false);
                    break;  
                case 8:
                    chassisTable.MainPanel9.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel9,false);
                    break;
                case 9:
                    chassisTable.MainPanel10.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel10,false);              
                    break;
                case 10:
                    chassisTable.MainPanel11.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel11,false);
                    break;
                case 11:
                    chassisTable.MainPanel12.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel12,false);
                    break;
                case 12:
                    chassisTable.MainPanel13.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel13,false);
                    break;
                case 13:
                    chassisTable.MainPanel14.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel14,false);
                    break;
                case 14:
                    chassisTable.MainPanel15.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel15,false);
                    break;
                case 15:
                    chassisTable.MainPanel16.ShowChassisImagesFromChassis(HwInfoDisplayPanel.SHOW_CHASSIS_CMD,chassisTable.MainPanel16,false);              
                    break;
            }
        }
        else
        {
	    //case 16 is SC4
            SC4InfoEntry sc4 = chassisTable.getSc4TableModel().getSC4();
            if( null != sc4)
            {
	    	chassisTable.sc4Panel.ShowSc4Images(sc4,DisplayChassisImage.SHOW_SC4, false,-1);
            }
        }    
    }
    
    /**
     * Creates every Action used by the menus and toolbar. Each is an anonymous class, so inside
     * actionPerformed the frame is reached as rManApp.this, through parent, or through the
     * receiver fields. Actions built with new ImageIcon(name) load that file from the working
     * directory, unlike those using getImage, which load from the classpath.
     */
    private void buildActions(JFrame parent)
    {
        openAction = new AbstractAction("Open...", new ImageIcon(getImage("open.gif")))
        {
            public void actionPerformed(ActionEvent e)
            {
        openFileDialog.setVisible(true);
        // FileDialog.getFile returns null on cancel, so openFile runs only when a file was
        // actually chosen.
        if (openFileDialog.getDirectory() != null &&
            openFileDialog.getFile() != null)
                    openFile(openFileDialog.getDirectory(),
                             openFileDialog.getFile());
            }
        };

        closeAction = new AbstractAction("Close")
        {
            public void actionPerformed(ActionEvent e)
            {
                closeFile();
            }
        };
        
        saveAction = new AbstractAction("Save...", new ImageIcon(getImage("save.gif")))
        {
            public void actionPerformed(ActionEvent e)
            {
        saveFileDialog.setVisible(true);
        // Same cancel check as Open. The directory and file name are passed separately and joined
        // in saveFile.
        if (saveFileDialog.getDirectory() != null &&
            saveFileDialog.getFile() != null)
                    saveFile(saveFileDialog.getDirectory(),
                             saveFileDialog.getFile());
            }
        };

        exitAction = new AbstractAction("Exit", new ImageIcon(getImage("exit.gif")))
        {
            public void actionPerformed(ActionEvent e)
            {
                rManApp.this.setVisible(false);
                if (protocol != null) protocol.close();
               
                System.exit(0);
            }
        };

        aboutAction = new AbstractAction("About rMan", new ImageIcon(getImage("help.gif")))
        {
            public void actionPerformed(ActionEvent e)
            {
        aboutDialog.setLocationRelativeTo(parent);
        aboutDialog.setVisible(true);
            }
        };

        // Reconnects using the parameters chosen in the connect dialog.
        connectAction = new AbstractAction("Connect...", new ImageIcon(getImage("connect.gif")))
        {
            public void actionPerformed(ActionEvent e)
            {
                connectDialog.setLocationRelativeTo(parent);
                connectDialog.setVisible(true);
                
                // apply() decides whether to reconnect. If it does, the old protocol is closed
                // and, after a two-second pause, a new one is built from the same settings and
                // receivers.
                if (connectDialog.apply() == true)
                {
                    protocol.close();
                    try
                    {
                        Thread.sleep(2000);    //allow time for protocol thread
                    }                          //to die gracefully
                    catch (InterruptedException ie) {}
                    // The arguments follow the constructor's call in the same positions.
                    // statusGuy, routerGuy, chassisGuy and tielineGuy pass the frame where the
                    // constructor passed this, because this here is the action.
                    protocol = new SocketProtocol( statusGuy, alarmStatus, eventStatus, logStatus, routerGuy, chassisGuy, tielineGuy, settings, alarmMgrThread, panelInfoGuy);
                }
            }
        };

        eventAction = new AbstractAction("Event Log", new ImageIcon(getImage("elog.gif")))
        {
            public void actionPerformed(ActionEvent e)
            {
                Point p;
                // getMousePosition returns null when the pointer is not over the toolbar, for
                // example when the item is chosen from the View menu; the window is then centered
                // on the frame. Otherwise the point is converted to screen coordinates with the
                // frame as reference and moved 100 pixels down.
                p = toolBar.getMousePosition();
                if (p != null) {
                    SwingUtilities.convertPointToScreen(p, parent);
                    p.y = p.y + 100;
                    eventStatus.setLocation(p);
                }  else {
                    eventStatus.setLocationRelativeTo(parent);
                }
                eventStatus.setVisible(true);
            }
        };
        
        // Same placement rule as the event log, applied to the hardware log window.
        hwLogAction = new AbstractAction("Hardware Log", new ImageIcon(getImage("hwlog.GIF")))
        {
            public void actionPerformed(ActionEvent e)
            {
                Point p;
                p = toolBar.getMousePosition();
                if (p != null) {
                    SwingUtilities.convertPointToScreen(p, parent);
                    p.y = p.y + 100;
                    logStatus.setLocation(p);
                }  else {
                    logStatus.setLocationRelativeTo(parent);
                }
                logStatus.setVisible(true);
            }
        };
        
        // Same placement rule again, for the active alarm summary window.
        alarmAction = new AbstractAction("Hardware alarms Summary", new ImageIcon(getImage("error_log.gif")))
        {
            public void actionPerformed(ActionEvent e)
            {
                Point p;
                p = toolBar.getMousePosition();
                if (p != null) {
                    SwingUtilities.convertPointToScreen(p, parent);
                    p.y = p.y + 100;
                    alarmSummary.setLocation(p);
                }  else {
                    alarmSummary.setLocationRelativeTo(parent);
                }
                alarmSummary.setVisible(true);
            }
        };
        
        // Only resets the chassis table through ClearAllData; this action sends no request itself.
        refreshAction = new AbstractAction("Refresh Hardware Info", new ImageIcon(getImage("elog.gif")))
        {
            public void actionPerformed(ActionEvent e)
            {
                ClearAllData();
            }
        };
        
        // Tree edits are queued to the tree view as TreeMsg commands rather than applied directly.
        // addCommand can throw InterruptedException, which is logged here. The same pattern is
        // used for the device and delete commands below.
        addGroupAction = new AbstractAction("Add Device Group", new ImageIcon("addGroup.gif"))
        {
            public void actionPerformed(ActionEvent e)
            {
                try 
                {
                    TreeMsg  msg = new TreeMsg();

                    msg.cmd = 0;    //add group
                    treeView.addCommand(msg);
                } catch (InterruptedException ex) {
                    Logger.getLogger(rManApp.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        };

        addDeviceAction = new AbstractAction("Add Device", new ImageIcon("addDevice.gif"))
        {
            public void actionPerformed(ActionEvent e)
            {
                try 
                {
                    TreeMsg  msg = new TreeMsg();

                    msg.cmd = 1;    //add device
                    treeView.addCommand(msg);
                } catch (InterruptedException ex) {
                    Logger.getLogger(rManApp.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        };

        deleteDeviceAction = new AbstractAction("Delete Selection", new ImageIcon("deleteSelection.gif"))
        {
            public void actionPerformed(ActionEvent e)
            {
                try 
                {
                    TreeMsg  msg = new TreeMsg();

                    msg.cmd = 2;    //delete selection
                    treeView.addCommand(msg);
                } catch (InterruptedException ex) {
                    Logger.getLogger(rManApp.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        };

        takeAction = new AbstractAction("Web Panel", new ImageIcon("takePanel.gif"))
        {
            public void actionPerformed(ActionEvent e)
            {
                //open browser window to the controller:
                if (settings != null) {
                    String  webBrowser = settings.getWebBrowserPathAndName();
                    String  controllerIP = settings.getIPAddress1();

                    try
                    {
                        // Runtime.exec with a single string splits it at whitespace. The browser
                        // setting and the http URL built from the first controller IP therefore
                        // become separate command arguments. An IOException, such as a missing
                        // program, is only printed.
                        Runtime.getRuntime().exec(webBrowser + " http://" + controllerIP);
                    } catch (IOException ioe) {
                        System.out.println("rMan: Browser not found! \"" + webBrowser +"\"");
                    }
                }
            }
        };

        mailConfigAction = new AbstractAction("E-Mail Alarms", new ImageIcon("takePanel.gif"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // updateAddresses runs each time, before pack and display, so the dialog is sized
                // after it has been refreshed.
                mailConfig.updateAddresses();
                mailConfig.pack();
                mailConfig.setLocationRelativeTo(parent);
                mailConfig.setVisible(true);
            }
        };
        
        browserConfigAction = new AbstractAction("Browser", new ImageIcon("takePanel.gif"))
        {
            public void actionPerformed(ActionEvent e)
            {
                browserConfig.updateAddresses();
                browserConfig.pack();
                browserConfig.setLocationRelativeTo(parent);
                browserConfig.setVisible(true);
            }
        };
        
        alarmSoundAction = new AbstractAction("Config Alarm sounds...", new ImageIcon(getImage("alarm22.GIF")))
        {
            public void actionPerformed(ActionEvent e)
            {
        alarmSoundDialog.pack();
        alarmSoundDialog.setLocationRelativeTo(parent);
        alarmSoundDialog.setVisible(true);
            }
        };
        
        // Prints the chassis panel or SC4 panel currently shown inside Hardware Info, and does
        // nothing on any other outer tab. The inner tab title is parsed as an int, so title 3
        // prints MainPanel3. Numbers outside 1 to 16 print nothing.
        printAction = new AbstractAction("Print Selected Hardware info", new ImageIcon(getImage("print.gif")))
        {
          @Override 
          public void actionPerformed(ActionEvent e)
          {
              //must determine first what is selected 
              int sel = -1;
              int lev = -1;

              String title = tabs.getTitleAt( tabs.getSelectedIndex());
              
              if(title.equalsIgnoreCase("Hardware Info"))
              {
                String level = chassisTable.tabs.getTitleAt( chassisTable.tabs.getSelectedIndex());
                // Inner tab titles must be level numbers or exactly SC4. Any other title makes
                // Integer.parseInt throw NumberFormatException.
                if( !(level.equals("SC4")))
                {
                    //Chassis panels selected
                    sel = Integer.parseInt(level);
                    lev = (sel - 1);

                    if(lev < 0 || lev > 16) 
                        lev = 0;
                    
                    switch ( sel)
                    {
                        case 1:
                            //get Chassis print data
                            chassisTable.MainPanel1.Printing();
                            break;
                        case 2:
                             chassisTable.MainPanel2.Printing();
                           break;
                        case 3:
                            chassisTable.MainPanel3.Printing();
                            break;
                        case 4:
                            chassisTable.MainPanel4.Printing();
                            break;
                        case 5:
                            chassisTable.MainPanel5.Printing();
                            break;
                        case 6:
                            chassisTable.MainPanel6.Printing();
                            break;
                        case 7:
                            chassisTable.MainPanel7.Printing();
                            break;
                        case 8:
                            chassisTable.MainPanel8.Printing();
                            break;                            
                        case 9:
                            chassisTable.MainPanel9.Printing();
                            break;
                        case 10:
                            chassisTable.MainPanel10.Printing();
                            break;
                        case 11:
                            chassisTable.MainPanel11.Printing();
                            break;                            
                        case 12:
                            chassisTable.MainPanel12.Printing();
                            break;
                        case 13:
                            chassisTable.MainPanel13.Printing();
                            break;
                        case 14:
                            chassisTable.MainPanel14.Printing();
                            break;
                        case 15:
                            chassisTable.MainPanel15.Printing();
                            break;
                        case 16:
                            chassisTable.MainPanel16.Printing();
                            break;                            
                    }
                }
                else
                {
                    chassisTable.sc4Panel.Printing();
                }
              }
          }          
        };
        
        // Wraps exportHWInfo so that its checked IOException, which cannot leave actionPerformed,
        // is logged instead.
        exportHwAction = new AbstractAction( "Export Hardware info")
        {
          @Override 
          public void actionPerformed(ActionEvent e)
          {
              try 
              {
                  exportHWInfo();
              } catch (IOException ex) {
                  Logger.getLogger(rManApp.class.getName()).log(Level.SEVERE, null, ex);
              }
          }
        };
    }
    public boolean isAckEnable()
    {
        return settings.ackIsEnabled();
    }
    
    /**
     * Public entry point used by refreshAction; it resets only the chassis table.
     */
    public void ClearAllData()
    {
        chassisTable.ResetAll();
    }
    
    /**
     * Writes the selected chassis or SC4 data to a CSV file chosen in a save dialog. The inner tab
     * title sets sel: 1 to 16 for the chassis panels and 17 for SC4. The suggested name uses the
     * title and the panel's chassis ID, so title 3 with ID 12 gives "Level 3 Chassis 12.csv". SC4
     * gives "SC4" plus the entry name, or just "SC4.csv" when there is no entry.
     */
    private void exportHWInfo() throws IOException
    {
        String Data = "";
        //Export selected Hardware stuff
        String title = tabs.getTitleAt( tabs.getSelectedIndex());
        if(title.equalsIgnoreCase("Hardware Info"))
        {
          int sel = -1;
          int lev = -1;
          //must determine first what is selected 
          String level = chassisTable.tabs.getTitleAt( chassisTable.tabs.getSelectedIndex());
          SC4InfoEntry sc4 = chassisTable.getSc4TableModel().getSC4();
          JFileChooser fc = new JFileChooser();
          // Only the csv filter is offered, because the all-files filter is switched off right
          // after.
          fc.addChoosableFileFilter (new SaveFilter ());
          fc.setAcceptAllFileFilterUsed (false);
          
          //show dialog for export name and path:
          fc.setDialogTitle("Save HW. Info export file");

          // Uses equalsIgnoreCase, whereas printAction uses equals, so a title like sc4 in any
          // letter case counts as SC4 here.
          if( !(level.equalsIgnoreCase("SC4")))
          {
              //Chassis panels selected
              sel = Integer.parseInt(level);
              lev = (sel - 1);
          }
          else
          {
              sel = 17;
              lev = 17;
          }
          
          if(lev < 0 || lev > 16) 
              lev = 0;

          // chassisID stays -1 for SC4 or for a numeric title outside 1 to 16. For a numeric title
          // it then appears as "Chassis -1" in the suggested name.
          int chassisID = -1;
          switch ( sel)
          {
            case 1:
                chassisID = chassisTable.MainPanel1.getChassisID();
                break;
            case 2:
                 chassisID = chassisTable.MainPanel2.getChassisID();
                 break;
            case 3:
                chassisID = chassisTable.MainPanel3.getChassisID();
                break;
            case 4:
                chassisID = chassisTable.MainPanel4.getChassisID();
                break;
            case 5:
                chassisID = chassisTable.MainPanel5.getChassisID();
                break;
            case 6:
                chassisID = chassisTable.MainPanel6.getChassisID();
                break;
            case 7:
                chassisID = chassisTable.MainPanel7.getChassisID();
                break;
            case 8:
                chassisID = chassisTable.MainPanel8.getChassisID();
                break;                            
            case 9:
                chassisID = chassisTable.MainPanel9.getChassisID();
                break;
            case 10:
                chassisID = chassisTable.MainPanel10.getChassisID();
                break;
            case 11:
                chassisID = chassisTable.MainPanel11.getChassisID();
                break;                            
            case 12:
                chassisID = chassisTable.MainPanel12.getChassisID();
                break;
            case 13:
                chassisID = chassisTable.MainPanel13.getChassisID();
                break;
            case 14:
                chassisID = chassisTable.MainPanel14.getChassisID();
                break;
            case 15:
                chassisID = chassisTable.MainPanel15.getChassisID();
                break;
            case 16:
                chassisID = chassisTable.MainPanel16.getChassisID();
                break;
          }

          // The suggested name is only a default in the chooser; the user can still change path
          // and name.
          String fileString = "";
          if(!(level.equalsIgnoreCase("SC4")))
          {
              fileString = "Level " + level + " Chassis " + chassisID + ".csv";
          }
          else
          {
              fileString = "SC4" + ((sc4 == null) ? "" : " " + sc4.nameString) + ".csv";
          }
          fc.setSelectedFile( new File(fileString) );
          
          // Nothing is written unless the dialog returns APPROVE_OPTION, so cancelling or an error
          // result ends the export silently.
          int returnVal = fc.showSaveDialog (this);
          if (returnVal == JFileChooser.APPROVE_OPTION) 
          {
            File file = fc.getSelectedFile ();
            String fname;
            fname = file.getPath ();
            
            // Only checks that ".csv" occurs somewhere in the path. "report" becomes "report.csv",
            // while "a.csv.bak" is kept as typed.
            if (!fname.contains(".csv"))
            {
               fname+=".csv";
            }
            // The switch repeats the sel mapping used for chassisID. For an unmatched sel, Data
            // stays empty and an empty file is written.
            switch ( sel)
            {
                case 1:
                    //get Chassis export data
                    Data = chassisTable.MainPanel1.exportData();
                    break;
                case 2:
                     Data = chassisTable.MainPanel2.exportData();
                     break;
                case 3:
                    Data = chassisTable.MainPanel3.exportData();
                    break;
                case 4:
                    Data = chassisTable.MainPanel4.exportData();
                    break;
                case 5:
                    Data = chassisTable.MainPanel5.exportData();
                    break;
                case 6:
                    Data = chassisTable.MainPanel6.exportData();
                    break;
                case 7:
                    Data = chassisTable.MainPanel7.exportData();
                    break;
                case 8:
                    Data = chassisTable.MainPanel8.exportData();
                    break;                            
                case 9:
                    Data = chassisTable.MainPanel9.exportData();
                    break;
                case 10:
                    Data = chassisTable.MainPanel10.exportData();
                    break;
                case 11:
                    Data = chassisTable.MainPanel11.exportData();
                    break;                            
                case 12:
                    Data = chassisTable.MainPanel12.exportData();
                    break;
                case 13:
                    Data = chassisTable.MainPanel13.exportData();
                    break;
                case 14:
                    Data = chassisTable.MainPanel14.exportData();
                    break;
                case 15:
                    Data = chassisTable.MainPanel15.exportData();
                    break;
                case 16:
                    Data = chassisTable.MainPanel16.exportData();
                    break;
                case 17:
                    Data = chassisTable.sc4Panel.exportData();
                    break;
            }

            try 
              {
                BufferedWriter fo;
                // FileWriter overwrites an existing file. Closing in finally releases the file
                // even if write fails, and any IOException becomes the error dialog instead of
                // propagating.
                fo = new BufferedWriter(new FileWriter(fname));
                try {
                    fo.write(Data);
                } finally {
                    fo.close();
                }
                JOptionPane.showMessageDialog (this, "Hardware Info exported!");               
              }
              catch (IOException ee) 
              {
                JOptionPane.showMessageDialog (this, "Error writing Hardware info to file");
              }
          }
        }
        else
        {
            // Shown when export is triggered from another tab, although selectTab normally keeps
            // the action disabled there.
            JOptionPane.showMessageDialog (this, "Hardware Info tab needs to be selected");
        }
    }
    
    /**
     * Menu items share their Action objects with the toolbar, so enabling or disabling an action
     * affects both. Icons are cleared on the menu items so only the toolbar buttons show images.
     */
    private void buildMenuBar()
    {
        menuBar = new JMenuBar();
        setJMenuBar(menuBar);

        fileMenu = new JMenu("File", true);
        menuBar.add(fileMenu);
        JMenuItem  mi = fileMenu.add(openAction);
        mi.setIcon(null);
        mi = fileMenu.add(closeAction);
        mi.setIcon(null);
        mi = fileMenu.add(saveAction);
        mi.setIcon(null);
        mi = fileMenu.add(connectAction);
        mi.setIcon(null);
        fileMenu.addSeparator();
        mi = fileMenu.add(printAction);
        mi.setIcon(null);
        printItem=mi;
        fileMenu.addSeparator();
        mi = fileMenu.add(exportHwAction);
        mi.setIcon(null);
        printItem=mi;
        fileMenu.addSeparator();
        mi = fileMenu.add(exitAction);
        mi.setIcon(null);

        editMenu = new JMenu("Edit", true);
        menuBar.add(editMenu);
        mi = editMenu.add(addGroupAction);
        mi.setIcon(null);
        mi = editMenu.add(addDeviceAction);
        mi.setIcon(null);
        mi = editMenu.add(deleteDeviceAction);
        mi.setIcon(null);

        viewMenu   = new JMenu("View", true);
        menuBar.add(viewMenu);
        mi = viewMenu.add(eventAction);
        mi.setIcon(null);
        mi = viewMenu.add(hwLogAction);
        mi.setIcon(null);
        mi = viewMenu.add(alarmAction);
        mi.setIcon(null);
        mi = viewMenu.add(refreshAction);
        mi.setIcon(null);
        
        controlMenu = new JMenu("Control", true);
        menuBar.add(controlMenu);
        mi = controlMenu.add(takeAction);
        mi.setIcon(null);

        configMenu = new JMenu("Config", true);
        menuBar.add(configMenu);
        // The checkbox starts from the saved setting. Toggling it saves only on a real change, and
        // then shows or hides the acknowledge button in the alarm summary to match.
        sAck = new JCheckBoxMenuItem("Enable Acknowledge in Hw. Alarms Summ.");
        sAck.setState(settings.ackIsEnabled());
        sAck.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event)
            {
                boolean ack = settings.ackIsEnabled();
                boolean  newack = sAck.getState();
                
                if (ack != newack)
                {
                  settings.setAckEnable(newack);
                  settings.saveSettings();
                  alarmSummary.ackbutton.setVisible(newack);
                }
            }
        });
        configMenu.add(sAck);
        mi = configMenu.add(alarmSoundAction);
        mi.setIcon(null);
        mi = configMenu.add(mailConfigAction);
        mi.setIcon(null);
        mi = configMenu.add(browserConfigAction);
        mi.setIcon(null);

        helpMenu  = new JMenu("Help");
        menuBar.add(helpMenu);
        mi = helpMenu.add(aboutAction);
        mi.setIcon(null);
    }
 
    /**
     * Toolbar buttons show only icons, with their text removed and tool tips added. The log and
     * alarm buttons are kept in fields so they can be recolored later.
     */
    private void buildToolBar()
    {
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        JButton  button = toolBar.add(openAction);
        button.setText("");
        button.setToolTipText("Open status view file");
        button = toolBar.add(saveAction);
        button.setText("");
        button.setToolTipText("Save status view file");
        button = toolBar.add(connectAction);
        button.setText("");
        button.setToolTipText("Connection parameters");
        toolBar.addSeparator();
        button = toolBar.add(eventAction);
        button.setText("");
        button.setToolTipText("View event log");
        Logbutton = toolBar.add(hwLogAction);
        Logbutton.setText("");
        Logbutton.setToolTipText("View Hardware log");
        Alarmbutton = toolBar.add(alarmAction);
        Alarmbutton.setText("");
        Alarmbutton.setToolTipText("View Hardware active alarms summary");
        toolBar.addSeparator();
        button = toolBar.add(printAction);
        button.setText("");
        button.setToolTipText("Print Selected Hardware info");
        toolBar.addSeparator();
        button = toolBar.add(alarmSoundAction);
        button.setText("");
        button.setToolTipText("Config Alarm sounds...");
        toolBar.addSeparator();
        button = toolBar.add(exitAction);
        button.setText("");
        button.setToolTipText("Exit program");
        toolBar.addSeparator();
        button = toolBar.add(aboutAction);
        button.setText("");
        button.setToolTipText("About rMan");
        
        // Read right after the button is created, so it holds the unhighlighted color that
        // changeLogColor and changeAlarmColor restore.
        initialBackground = Logbutton.getBackground();
        background = Color.YELLOW;
        ebackground = Color.RED;
    }
    /**
     * Builds a modal, fixed-size about box from centered labels. Its OK button sends okAbout to
     * this frame's actionPerformed, which hides the dialog.
     */
    private void buildAboutDialog()
    {
        Box    box   = new Box(BoxLayout.Y_AXIS);
        JLabel label = null;

        box.add(Box.createVerticalStrut(10));

        label = new JLabel("rMan Version 2.5");
        label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        box.add(label);
        box.add(Box.createVerticalStrut(10));

        label = new JLabel("  Router Management  ");
        label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        box.add(label);
        
        label = new JLabel("Application");
        label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        box.add(label);
        label = new JLabel("");
        label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        box.add(label);
        
        box.add(Box.createVerticalStrut(10));

        label = new JLabel("Copyright (c) 2015");
        label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        box.add(label);
        label = new JLabel("Acme Broadcast");
        label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        box.add(label);
        label = new JLabel("All rights reserved");
        label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        box.add(label);
        
        box.add(Box.createVerticalStrut(10));

        JButton  button = new JButton(" OK ");
        button.setActionCommand("okAbout");
        button.addActionListener(this);
        button.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        box.add(button);
        box.add(Box.createVerticalStrut(10));

        aboutDialog = new JDialog(this, "About rMan");
        aboutDialog.getContentPane().add(box);
        aboutDialog.setModal(true);
        aboutDialog.setResizable(false);
        aboutDialog.pack();
    }

    /**
     * Queues two tree commands in order: read the file, then connect. The path is the FileDialog
     * directory string followed directly by the file name; no separator is added here.
     */
    private void openFile(String  dirname, String  filename)
    {
        try 
        {
            TreeMsg  msg = new TreeMsg();
            
            msg.cmd = 3;    //read file
            msg.file = dirname + filename;
            treeView.addCommand(msg);
            msg.cmd = 4;    //connect
            treeView.addCommand(msg);
            
        } catch (InterruptedException ex) {
            Logger.getLogger(rManApp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Queues one write command for the joined path. An interruption while queuing is logged, and
     * nothing is written.
     */
    private void saveFile(String  dirname, String  filename)
    {
        
        try 
        {
            TreeMsg  msg = new TreeMsg();
            
            msg.cmd = 5;    //write file
            msg.file = dirname + filename;
            treeView.addCommand(msg);
        } catch (InterruptedException ex) {
            Logger.getLogger(rManApp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Queues the close command to the tree view. Like the other file commands, it is carried out
     * by the tree view, not here.
     */
    private void closeFile()
    {
        try 
        {
            TreeMsg  msg = new TreeMsg();
            
            msg.cmd = 6;    //close file
            treeView.addCommand(msg);
        } catch (InterruptedException ex) {
            Logger.getLogger(rManApp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * 0 selects the cross-platform look and feel and 1 the system one; any other value keeps the
     * current one. Components built earlier keep their old UI until updateComponentTreeUI walks
     * them, so each existing dialog is updated and repacked, then the frame itself.
     */
    private void doLookAndFeel(int  laf)
    {
        switch (laf)
        {
            case 0: setJavaLookAndFeel();  break;
            case 1: setSystemLookAndFeel();
        }

        // The null checks let this run before all windows exist. The constructor calls it after
        // the dialogs are built.
        if ( alarmStatus != null ) SwingUtilities.updateComponentTreeUI(alarmStatus);
        if ( treeView != null ) SwingUtilities.updateComponentTreeUI(treeView);
        if ( aboutDialog != null )
        {
            SwingUtilities.updateComponentTreeUI(aboutDialog);
            aboutDialog.pack();
        }
        if ( connectDialog != null )
        {
            SwingUtilities.updateComponentTreeUI(connectDialog);
            connectDialog.pack();
        }

        SwingUtilities.updateComponentTreeUI(this);
        pack();
    }

    /**
     * Failure to switch is reported only on the console, and startup continues.
     */
    private void setJavaLookAndFeel()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }
        catch (Exception ee) { System.out.println("Bad Java LAF!"); }
    }

    /**
     * Chosen by laf 1; failure is only printed, as for the cross-platform variant.
     */
    private void setSystemLookAndFeel()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ee) { System.out.println("Bad system LAF!"); }
    }

    /**
     * Sets the status bar text on the event dispatch thread, so the caller returns before the text
     * has changed.
     */
    public synchronized void receiveStatusMessage(final String  message)
    {
        Runnable  status = new Runnable()
        {
            public void run() { statusMessage.setText(message); }
        };

        SwingUtilities.invokeLater(status);
    }

    /**
     * The label is read inside the runnable, when it runs. Because invokeLater runs tasks in
     * posting order, an append always follows any receiveStatusMessage posted before it.
     */
    public synchronized void appendStatusMessage(final String  message)
    {
        Runnable  status = new Runnable()
        {
            public void run() { statusMessage.setText(statusMessage.getText() + message); }
        };

        SwingUtilities.invokeLater(status);
    }

    /**
     * Clears the thirteen power-up flags for a new connection. The chassis refresh flags and
     * TieStatusDone2 are left alone.
     */
    public void setFlags()
    {
        chassisMiscDone = false;
        chassisBoardDone = false;
        chassisAlarmDone = false;
        chassisBoardMapDone = false;
        chassisLevelPresenseInDone = false;
        chassisLevelPresenseOutDone= false;

        levelInfoDone = false;
        outputDeviceDone =  false;
        inputDeviceDone =  false;
        statusRequestDone  = false;
        TieInfoDone  = false;
        PoolInfoDone  = false;
        TieStatusDone  = false;	
    }
    
    /**
     * Clears only the six chassis refresh flags. requestChassisInfo calls it before its requests
     * go out.
     */
    public void setFlags2()
    {
        chassisMiscDone2 = false;
        chassisBoardDone2 = false;
        chassisAlarmDone2 = false;
        chassisBoardMapDone2 = false;
        chassisLevelPresenseInDone2 = false;
        chassisLevelPresenseOutDone2= false;
    }
    
    /**
     * Clears only the tieline refresh flag, before requestTielineStatus arms its watchdog.
     */
    public void setUpdateTieFlags()
    {
         TieStatusDone2  = false;//updated Tie statuses
    }
    
    /**
     * Starts a power-up round. It resets the guard and flags and arms two watchdogs; then, on the
     * event dispatch thread, it shows the up icon, hands the protocol to every view and sends the
     * initial requests. The watchdogs exist before any request is sent, so even early replies pet
     * them.
     */
    public synchronized void communicationsUp(final SocketProtocol  proto)
    {
        protocol = proto;

        startMessageAlreadySent = false;
        // Must come before the requests. A flag left true from the previous connection would let
        // CheckPowerUpChassisInfoHere finish too early.
        setFlags();
        
        //crosspoint status transfer watchdog, 5 seconds
        powerUpRouterCrosspointWatchDog = new WatchDog(this, 5000);
        //overall power up transfer watchdog, 10 seconds
        powerUpRouterWatchDog = new WatchDog(this, 10000);

        Runnable  up = new Runnable()
        {
            public void run()
            {
                // The current icon label is removed before the new one is added, so the bar always
                // holds exactly one icon after the glue.
                statusBar.remove(statusIcon);
                statusBar.add(iconImageUp);
                statusIcon = iconImageUp;
                statusBar.updateUI();
                statusIcon.updateUI();

                //pass protocol to eventStatus:
                eventStatus.setProtocol(protocol);
                logStatus.setProtocol(protocol);
                alarmSummary.setProtocol(protocol);
                alarmSummary.communicationsUp(protocol);
                //pass communications up to tables:
                deviceTable.communicationsUp(protocol);
                statusTable.communicationsUp(protocol);
                //pass communications up to graphical status view:
                treeView.communicationsUp(protocol);
                tielinesView.communicationsUp(protocol);
                panelsView.communicationsUp(protocol);
                graphView.communicationsUp(protocol);
                //pas to chassis table:
                chassisTable.communicationsUp(protocol);
                alarmMgrThread.communicationsUp(protocol);
                
                // Request Level Info to match controller capabilities
                for (int x=0;x<DeviceTablePanel.MAX_LEVELS;x++)
                        protocol.requestLevelInfo(x);
                
                // After one level info request per level, the chassis, tieline and panel info for
                // the whole system are requested. Each has its own end message that sets a
                // power-up flag. Device lists are not requested here, but in levelUpdate once
                // level 15 has answered.
                protocol.requestChassisMisc(0,0,0);
                //chassis
                protocol.requestChassisBoardInfo(0,0,-1);
                protocol.requestChassisAlarm(0,0,0);
                protocol.requestChassisBoardMap(0,0,0);
                protocol.requestLevelPresenseBoth(0,0,0);
                protocol.requestTieInfo();
                protocol.requestTielineStatus(0,0);
                protocol.requestPanelsInfo(0,0);
                
                
                invalidate();
                repaint();
            }
        };
        SwingUtilities.invokeLater(up);
    }

    /**
     * Notifies the views directly on the calling thread, and stops the power-up and chassis
     * refresh watchdogs so no timeout dialog appears for a lost link. Only after that does it post
     * the icon change.
     */
    public synchronized void communicationsDown()
    {
        Runnable  down = new Runnable()
        {
            public void run()
            {
                statusBar.remove(statusIcon);
                statusBar.add(iconImageDown);
                statusIcon = iconImageDown;
                statusBar.updateUI();
                statusIcon.updateUI();
                invalidate();
                repaint();
            }
        };
        
        // The alarm manager and every view are told the link is down before the timers are killed.
        // A later communicationsUp hands them the protocol again.
        alarmSummary.communicationsDown();
        statusTable.communicationsDown();
        deviceTable.communicationsDown();
        treeView.communicationsDown();
        chassisTable.communicationsDown();
        tielinesView.communicationsDown();
        panelsView.communicationsDown();
        graphView.communicationsDown();
        alarmMgrThread.communicationsDown();

        //just in case they are set still by any way:
        killPowerUpTimers();
        killChassisUpdateTimers();

        SwingUtilities.invokeLater(down);
    }

    /**
     * Called with the watchdog that expired; an identity comparison picks the branch, which is why
     * each kill method nulls its field. A timer that matches no current field is just stopped. An
     * example is a chassis watchdog replaced by a second requestChassisInfo call.
     */
    public synchronized void timerTick(Timer timer)
    {
        if (timer == powerUpRouterWatchDog)
        {
            // Both power-up timers are killed first, so the end handlers called below skip their
            // pet calls.
            killPowerUpTimers();
            
            // Reports and repairs only when some flag is still false. If all were set,
            // CheckPowerUpChassisInfoHere would already have killed this timer.
            if( !chassisMiscDone || !chassisBoardDone || !chassisAlarmDone || !chassisBoardMapDone ||
                !chassisLevelPresenseInDone || !chassisLevelPresenseOutDone || !levelInfoDone || !outputDeviceDone
                || !inputDeviceDone || !statusRequestDone || !TieInfoDone ||
                !PoolInfoDone || !TieStatusDone )
            {
                SystemPrintTimed("Initial data transfer timeout");
                DisplayFatalDialog("Initial data transfer timeout", "Probable cause is: Connection to incompatable Controller version\n or network problems 1",true);    
                SystemPrintTimed("Sending missing end of data messages ");
                
                //also send the missing end of data messages:
                if( !outputDeviceDone ) outputEndOfDeviceTableUpdate();
                // Output is handled before input. If both are missing, the output call only sets
                // its flag; the input call then sees output done, so the device table is finalized
                // and lock and matrix status are requested once.
                if( !inputDeviceDone ) inputEndOfDeviceTableUpdate();
                if( !statusRequestDone ) matrixStatusDone();
                if( !chassisMiscDone ) ChassisMiscEndFound(0);
                if( !chassisBoardDone ) ChassisBoardEndFound(0);
                if( !chassisAlarmDone ) ChassisAlarmEndFound(0);
                if( !chassisBoardMapDone ) ChassisBoardMapEndFound(0);
                if( !chassisLevelPresenseInDone ) LevelSignalPresenseInEndFound(0);
                if( !chassisLevelPresenseOutDone ) LevelSignalPresenseOutEndFound(0);
                if( !TieInfoDone ) AllTieInfoReceived();
                if( !PoolInfoDone ) AllPoolInfoReceived();
                if( !TieStatusDone ) updateTielinesGUI();
            }
        }
        else if (timer == powerUpRouterCrosspointWatchDog)
        {
            // The crosspoint timeout offers no Continue option. DisplayFatalDialog with false
            // shows an error and exits with status 1. It fires only if
            // matrixInformationPowerUpDone has not stopped this 5000 ms watchdog first.
            killPowerUpTimers();
            SystemPrintTimed("Initial status data transfer timeout crosspoint");
            SystemPrintTimed("Inputdevicedone:" +  inputDeviceDone + " outputDeviceDone:" + outputDeviceDone + "levelInfoDone: " + levelInfoDone  + "statusRequestDone: " + statusRequestDone );
            DisplayFatalDialog("Initial xpoint status transfer timeout","Probable cause is: Connection to incompatable Controller version \n or network problems 2", false);
        }
        else if (timer == chassisUpdateWatchDog)
        {
            // Same repair for a chassis refresh. Because chassisUpdateWatchDog is already null,
            // the end calls set both flag copies but do not reach CheckChassisInfoHere.
            killChassisUpdateTimers();
            if( !chassisMiscDone2 || !chassisBoardDone2 || !chassisAlarmDone2 || !chassisBoardMapDone2 ||
                !chassisLevelPresenseInDone2 || !chassisLevelPresenseOutDone2 )
            {
                SystemPrintTimed("Initial data transfer timeout");
                DisplayFatalDialog("Initial data transfer timeout", "Probable cause is: Connection to incompatable Controller version\n or network problems 3",true);  
                if( !chassisMiscDone2 ) ChassisMiscEndFound(0);
                if( !chassisBoardDone2 ) ChassisBoardEndFound(0);
                if( !chassisAlarmDone2 ) ChassisAlarmEndFound(0);
                if( !chassisBoardMapDone2 ) ChassisBoardMapEndFound(0);
                if( !chassisLevelPresenseInDone2 ) LevelSignalPresenseInEndFound(0);
                if( !chassisLevelPresenseOutDone2 ) LevelSignalPresenseOutEndFound(0);
                
            }
        }
        else if (timer == tielineUpdateWatchDog)
        {
            // updateTielinesGUI sets both tie status flags. With the watchdog already gone, it
            // skips CheckTielineStatusUpdateHere.
            killTielineUpdateTimer();
            if( !TieStatusDone2)
            {
                SystemPrintTimed("Initial data transfer timeout");
                DisplayFatalDialog("Initial data transfer timeout", "Probable cause is: Connection to incompatable Controller version\n or network problems 4",true); 
                
                //and still call end found stuff
                updateTielinesGUI();
            }
        }  
        else
        {
            timer.stop();
        }
    }

    /**
     * Handles one level description. All the work, including setting the flag, runs later on the
     * event dispatch thread. Each reply pets both power-up watchdogs and updates three tables. The
     * reply for level 15 is treated as the last one: it marks level info as done and requests the
     * input and output device lists.
     */
    public synchronized void levelUpdate(final int  level, final String  name, final int  type, final int  stereoLevel, final int physicalLevel)
    {
        Runnable  update = new Runnable()
        {
            public void run() 
            {
                //to pet the watchdog
                if (powerUpRouterCrosspointWatchDog != null)
                {
                    powerUpRouterCrosspointWatchDog.pet();
                }
                if (powerUpRouterWatchDog != null)
                {
                    powerUpRouterWatchDog.pet();
                }
                deviceTable.levelUpdate(level, name, type, stereoLevel, physicalLevel);
                statusTable.levelUpdate(level, name, type, stereoLevel, physicalLevel);
                chassisTable.levelUpdate(level, name, type, stereoLevel, physicalLevel);
                if( 15 == level )
                {
                    levelInfoDone = true;
                    //Request Input and Output Devices if level info done 
                    protocol.requestInputDevices();
                    protocol.requestOutputDevices();
                    //matrix table will then get what data is there
                    if(inputDeviceDone && outputDeviceDone && statusRequestDone )
                    {
                         // If the device and status steps finished before this last level reply,
                         // the matrix power-up step is completed here rather than in their
                         // handlers.
                         try
                         {
                             matrixInformationPowerUpDone();
                         }

                         catch (InterruptedException ex) 
                         {
                             Logger.getLogger(rManApp.class.getName()).log(Level.SEVERE, null, ex);
                         }
                    }
                    CheckPowerUpChassisInfoHere();
                }
            }
        };
        SwingUtilities.invokeLater(update);
    }

    /**
     * Pets both power-up watchdogs and forwards one input device entry directly, on the calling
     * thread.
     */
    public synchronized void inputDeviceUpdate(int  index, DeviceEntry  entry)
    {
        if (powerUpRouterCrosspointWatchDog != null)
        {
            powerUpRouterCrosspointWatchDog.pet();
        }
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        deviceTable.inputDeviceUpdate(index, entry);
    }

    /**
     * Same handling as inputDeviceUpdate, for output devices.
     */
    public synchronized void outputDeviceUpdate(int  index, DeviceEntry  entry)
    {
        if (powerUpRouterCrosspointWatchDog != null)
        {
            powerUpRouterCrosspointWatchDog.pet();
        }
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        deviceTable.outputDeviceUpdate(index, entry);
    }
    /**
     * Pairs with inputEndOfDeviceTableUpdate: whichever end arrives second finalizes the device
     * table and requests lock status and the matrix with its end flag. Example: if the output end
     * arrives first, it finds input not done and only sets its flag; the later input end sees
     * output done and sends the requests. A repeated end adds nothing, because its own flag is
     * already true.
     */
    public synchronized  void outputEndOfDeviceTableUpdate()
    {
        if( outputDeviceDone == false && inputDeviceDone == true )
        {
            deviceTable.endOfDeviceTableUpdateFunction();
            protocol.requestLockStatus();
            protocol.requestMatrixWithEndFlag();
        }
        outputDeviceDone = true;
        // Whichever of the four steps (levels, inputs, outputs, matrix status) finishes last calls
        // matrixInformationPowerUpDone. The same test appears in levelUpdate,
        // inputEndOfDeviceTableUpdate and matrixStatusDone.
        if(inputDeviceDone && statusRequestDone && levelInfoDone)
        {
            try
            {
                matrixInformationPowerUpDone();
            }
            catch (InterruptedException ex) 
            {
                Logger.getLogger(rManApp.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        CheckPowerUpChassisInfoHere();
    }
    /**
     * Mirror of outputEndOfDeviceTableUpdate with the roles of input and output swapped.
     */
    public synchronized void inputEndOfDeviceTableUpdate()
    {
        if( inputDeviceDone == false && outputDeviceDone == true )
        {
            deviceTable.endOfDeviceTableUpdateFunction();
            protocol.requestLockStatus();
            protocol.requestMatrixWithEndFlag();
        }
        inputDeviceDone = true;
        
        if(outputDeviceDone && statusRequestDone && levelInfoDone)
        {
            try
            {
                matrixInformationPowerUpDone();
            }
            catch (InterruptedException ex) 
            {
                Logger.getLogger(rManApp.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        CheckPowerUpChassisInfoHere();
    }

    /**
     * Stops only the crosspoint watchdog. The overall power-up watchdog keeps running until
     * CheckPowerUpChassisInfoHere or its own timeout, and the tree view is then told that the
     * matrix data is complete.
     */
    public synchronized void matrixInformationPowerUpDone()  throws InterruptedException 
    {
        //always kill crosspoint watchdog when reaching this, because, it can be, that no loopout devices were to be handled
        if (powerUpRouterCrosspointWatchDog != null)
        {
            powerUpRouterCrosspointWatchDog.stop();
            powerUpRouterCrosspointWatchDog = null;
        }
        
        treeView.matrixInformationPowerUpDone();
    }

    /**
     * Queues a crosspoint change for the status table on the event dispatch thread; it pets no
     * watchdog.
     */
    public synchronized void xptUpdate(final int  input, final int  output, final int  levelBits)
    {
        Runnable  status = new Runnable()
        {
            public void run()
            { 
                statusTable.xptUpdate(input, output, levelBits);
            }
        };
        SwingUtilities.invokeLater(status);
    }

    /**
     * Lock change for a single panel. The device table is updated before the status table and tree
     * view are asked to refresh.
     */
    public synchronized void lockUpdate(final short  dest, final short  panel, final int  levels, final int  types)
    {
        Runnable  status = new Runnable()
        {
            public void run()
            {
                deviceTable.lockUpdate(dest, panel, levels, types);
                statusTable.updateGui();
                treeView.updateGui();
            }
        };
        SwingUtilities.invokeLater(status);
    }

    /**
     * Same as the single-panel version, but it takes an array of panels.
     */
    public void lockUpdate(final short  dest, final int[]  panels, final int  levels, final int  types)
    {
        Runnable  status = new Runnable()
        {
            public void run()
            {
                deviceTable.lockUpdate(dest, panels, levels, types);
                statusTable.updateGui();
                treeView.updateGui();
            }
        };
        SwingUtilities.invokeLater(status);
    }
    
    /**
     * Marks pool info as done, pets the overall watchdog and tries the power-up completion check.
     */
    public synchronized void AllPoolInfoReceived()
    {
        PoolInfoDone = true;
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        
        if(PoolInfoDone && TieInfoDone && TieStatusDone)
        {
        }
        CheckPowerUpChassisInfoHere();
    }
    /**
     * Pets the overall watchdog at once on the calling thread, but applies the pool row to the
     * tielines model later, on the event dispatch thread.
     */
    public synchronized void poolUpdate(final String nameString, final long primaryLevels, final long secondaryLevels,
                final int index, final int capacity, final int usage, final int maxUsage, final int denials, final int alarmThreshold)
    {
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        
        Runnable  status = new Runnable()
        {
            public void run()
            {
                tielinesView.model.poolUpdate(nameString, primaryLevels, secondaryLevels, index, capacity, usage, maxUsage, denials, alarmThreshold);
            }
        };
        SwingUtilities.invokeLater(status);
    }
    /**
     * Marks tie info as done, pets the overall watchdog and tries the power-up check, like
     * AllPoolInfoReceived.
     */
    public synchronized void AllTieInfoReceived()
    {
        TieInfoDone = true;
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if(PoolInfoDone && TieInfoDone && TieStatusDone)
        {
        }
        CheckPowerUpChassisInfoHere();
    }
    
    /**
     * Unlike poolUpdate, this forwards the tieline row to the model directly on the calling
     * thread.
     */
    public synchronized void tielineUpdate(final String nameString, final int index, 
                                 final int logicalSrc, final int logicalDest,
                                 final int[] primarySrc, final int[] secondaryDest,
                                 final int usage, final int pool, final int padding)
    {        
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        tielinesView.model.TielineUpdate( nameString,  index, 
                                         logicalSrc,logicalDest,
                                         primarySrc,secondaryDest,
                                         usage, pool, padding);
    }
    /**
     * Each tieline status message pets both the overall and the tieline refresh watchdog, because
     * the same messages serve the power-up round and requestTielineStatus.
     */
    public synchronized void TielineStatusReceived(final int tieID, final int index,
            final int type, final int cmnd)
    {
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (tielineUpdateWatchDog != null)
        {
            tielineUpdateWatchDog.pet();
        }
        tielinesView.model.TielineStatusReceived(tieID,index,type,cmnd);
    }

    public synchronized void ClearSrcDestLists(final int tieID, final int status)
    {
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (tielineUpdateWatchDog != null)
        {
            tielineUpdateWatchDog.pet();
        }
        tielinesView.model.ClearSrcDestLists(tieID,status);
    }
    
    public synchronized void TieStatusIndexEndReceived(final int tieID)
    {
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (tielineUpdateWatchDog != null)
        {
            tielineUpdateWatchDog.pet();
        }
        tielinesView.model.TieStatusIndexEndReceived(tieID);
    }

    /**
     * End of tieline status. It sets the power-up and refresh flags together, so it completes
     * whichever round is pending. During a refresh the watchdog is set and
     * CheckTielineStatusUpdateHere runs; otherwise only the power-up check does anything.
     */
    public synchronized void updateTielinesGUI()
    {
        TieStatusDone = true;
        TieStatusDone2 = true;
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (tielineUpdateWatchDog != null)
        {
            tielineUpdateWatchDog.pet();
        }
        
        CheckPowerUpChassisInfoHere();
        
        //if waiting for tielines update, just stop it:
        if (tielineUpdateWatchDog != null)
        {
                CheckTielineStatusUpdateHere();
        }
    }

    /**
     * The account, station, monitor, system ID and shuffle callbacks are required by the receiver
     * interfaces and ignored here.
     */
    public void accountUpdate(int  index, Account  account) { /* do nothing */ }

    public void stationUpdate(int  index, Station  station) { /* do nothing */ }

    public void monXptUpdate(int  output, int  levels)
    {
    }

    /**
     * Pets both watchdogs, then sends the crosspoint update to the tree view as queued command 7
     * and directly to the status table. Both calls are inside one try, so an interrupted
     * addCommand also skips the status table update.
     */
    public synchronized void outputUpdate(final int  output, final int[]  inputs)
    {
        if (powerUpRouterCrosspointWatchDog != null)
        {
            powerUpRouterCrosspointWatchDog.pet();
        }
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        try
        {
            TreeMsg  msg = new TreeMsg();
            
            msg.cmd    = 7;    //crosspoint update
            msg.out    = output;
            msg.input = inputs;
            treeView.addCommand(msg);
            statusTable.outputUpdate(output,inputs);
        } catch (InterruptedException ex) {
            Logger.getLogger(rManApp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * End of matrix status. It informs the tree view and status table and marks the step done. If
     * the device lists and level info are also done, it finishes the matrix power-up step.
     */
    public synchronized void matrixStatusDone()
    {
        treeView.matrixStatusDone();
        statusTable.matrixStatusDone();
        statusRequestDone = true;
        if(outputDeviceDone && inputDeviceDone && levelInfoDone)
        {
            //Status Request from matrix model works
            try
            {
                matrixInformationPowerUpDone();
            }
            catch (InterruptedException ex) 
            {
                Logger.getLogger(rManApp.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        CheckPowerUpChassisInfoHere();
    }

    public void monitorUpdate(int[]  outputs) { }

    public void sysId(byte[]  id) { }

    public void shuffleStatus(final int  dst, final byte[]  status) { }

    /**
     * Each chassis data message pets both the overall power-up watchdog and the chassis refresh
     * watchdog, so one handler serves the first transfer and later refreshes. The data goes to the
     * chassis table on the calling thread.
     */
    public synchronized void ChassisMiscData(final int cmnd, final int chassisIndex, final String storageNameString, final String storageDescriptionString, final int inputOffset,
                                final int outputOffset, final int chassisMXConfigType, final int chassisType, final int alarmType,
                                final int routerMXLevel, final int partNo, final int partNoSub, final char rev, final int swRevisionr,
                                final int fwRevisionr, final int status, final int serialNumber )
    {
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        chassisTable.ChassisMiscData( cmnd, chassisIndex, storageNameString, storageDescriptionString, inputOffset, outputOffset, chassisMXConfigType, chassisType, alarmType, routerMXLevel, partNo, partNoSub, rev, swRevisionr, fwRevisionr, status, serialNumber );
    }
    
    /**
     * Every chassis end handler follows the same order: pet, tell the table, set both the power-up
     * and the refresh flag, try the power-up check, and try the refresh check only while a refresh
     * watchdog exists. cmnd is passed through unchanged; timerTick calls these handlers with 0.
     */
    public synchronized void ChassisMiscEndFound(final int cmnd )
    {
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        chassisTable.ChassisMiscEndFound( cmnd );
        chassisMiscDone= true;
        chassisMiscDone2 = true;
        CheckPowerUpChassisInfoHere();
        //if waiting for chassis update, just stop it:
        if (chassisUpdateWatchDog != null)
        {
                CheckChassisInfoHere();
        }
    }
    
    /**
     * Board data is handled like misc data: the watchdogs are petted and the values forwarded
     * directly to the chassis table.
     */
    public synchronized void ChassisBoardData( final int cmnd, final int chassisIndex, final int brdIndex, final int partNo,
                 final int partNoSub, final char rev, final int serialNumber, final int signalPresense)
    {
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        chassisTable.ChassisBoardData( cmnd, chassisIndex, brdIndex, partNo, partNoSub, rev, serialNumber, signalPresense);
    }
    
    /**
     * Board end, with the same steps as ChassisMiscEndFound.
     */
    public synchronized void ChassisBoardEndFound(final int cmnd)
    {
        
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        chassisTable.ChassisBoardEndFound(cmnd );
        chassisBoardDone= true;
        chassisBoardDone2 = true;
        CheckPowerUpChassisInfoHere();
        //if waiting for chassis update, just stop it:
        if (chassisUpdateWatchDog != null)
        {
                CheckChassisInfoHere();
        }
    }
    
    /**
     * Alarm data for one chassis is forwarded after petting both watchdogs.
     */
    public synchronized void ChassisAlarmData(final int cmnd, final int chassisIndex, final int[] chassisLost, final int[] chassisLostMask,
                                          final int[] internalAlarm, final int[] boardLost)
    {
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        chassisTable.ChassisAlarmData( cmnd, chassisIndex, chassisLost, chassisLostMask, internalAlarm, boardLost);
    }
    
    /**
     * Alarm end, with the same steps as ChassisMiscEndFound.
     */
    public synchronized void ChassisAlarmEndFound(final int cmnd)
    {
        
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        chassisTable.ChassisAlarmEndFound(cmnd);
        chassisAlarmDone= true;
        chassisAlarmDone2 = true;
        CheckPowerUpChassisInfoHere();
        //if waiting for chassis update, just stop it:
        if (chassisUpdateWatchDog != null)
        {
                CheckChassisInfoHere();
        }
      }
    
    /**
     * Board map data is forwarded after petting both watchdogs.
     */
    public synchronized void ChassisBoardMapData(final int cmnd, final int chassisIndex, final int[] boardMapActive, final int[] boardMapMask)
    {
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        chassisTable.ChassisBoardMapData( cmnd,  chassisIndex,  boardMapActive, boardMapMask);     
    }
    
    /**
     * Board map end, with the same steps as ChassisMiscEndFound.
     */
    public synchronized void ChassisBoardMapEndFound(final int cmnd)
    {
        
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        chassisTable.ChassisBoardMapEndFound(cmnd);
        chassisBoardMapDone = true;
        chassisBoardMapDone2 = true;
        CheckPowerUpChassisInfoHere();
        //if waiting for chassis update, just stop it:
        if (chassisUpdateWatchDog != null)
        {
                CheckChassisInfoHere();
        }
           
    }
    
    /**
     * Only pets the watchdogs, keeping the transfer alive while input presence data arrives. The
     * matching end handler below sets the flags.
     */
    public synchronized void LevelSignalPresenseInData( final int cmnd, final int chassisIndex, final int level, final int[] activeSignalPresenseBits)
    {
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        
    }
    
    /**
     * Input presence end, with the same steps as ChassisMiscEndFound.
     */
    public synchronized void LevelSignalPresenseInEndFound(final int cmnd)
    {
        
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        chassisTable.LevelSignalPresenseInEndFound(cmnd);
        chassisLevelPresenseInDone = true;
        chassisLevelPresenseInDone2 = true;
        CheckPowerUpChassisInfoHere();
        //if waiting for chassis update, just stop it:
        if (chassisUpdateWatchDog != null)
        {
                CheckChassisInfoHere();
        }
    }
    
    /**
     * Output presence data only pets the watchdogs, like the input variant.
     */
    public synchronized void LevelSignalPresenseOutData(final int cmnd, final int chassisIndex, final int level, final int[] activeSignalPresenseBits)
    {
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        
    }
    
    /**
     * Output presence end, with the same steps as ChassisMiscEndFound.
     */
    public synchronized void LevelSignalPresenseOutEndFound(final int cmnd)
    {
        
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        chassisTable.LevelSignalPresenseOutEndFound(cmnd);
        chassisLevelPresenseOutDone = true;
        chassisLevelPresenseOutDone2 = true;
        CheckPowerUpChassisInfoHere();
        //if waiting for chassis update, just stop it:
        if (chassisUpdateWatchDog != null)
        {
                CheckChassisInfoHere();
        }
        
    }
    
    
    /**
     * The active and delta alarm lists and their end markers go straight to the chassis table;
     * they pet no watchdog and set no flag.
     */
    public synchronized  void   chassisAlarmActiveUpdate(int chassisID, int alarmID, int eventID, int errCnt, int p1, int p2)
    {
        chassisTable.chassisAlarmActiveUpdate(chassisID,alarmID,eventID,errCnt,p1,p2);
    }
    
    public synchronized  void   chassisAlarmActiveEndFound(int cmd)
    {
        chassisTable.chassisAlarmActiveEndFound(cmd);
    }
    
    public synchronized  void   chassisAlarmDeltaUpdate(int chassisID, int alarmID, int eventID, int errCnt, int p1, int p2)
    {
        chassisTable.chassisAlarmDeltaUpdate(chassisID,alarmID,eventID,errCnt,p1,p2);
    }
    
    public synchronized  void   chassisAlarmDeltaEndFound(int cmd)
    {
        chassisTable.chassisAlarmDeltaEndFound(cmd);
    }
    
    /**
     * Sets the graph view's update flag, the same call that each completion check makes at its
     * end.
     */
    public synchronized void UpdateGraphView()
    {
        graphView.setUpdateFlag();
    }
    
    /**
     * Called from every power-up end handler. It does the final work only when all thirteen flags
     * are true and it has not already run for this connection. Example: if tieline status arrives
     * last, updateTielinesGUI sets TieStatusDone, this test passes, the timers are killed and the
     * chassis, tieline, graph and panel views are filled. Later calls return at once until
     * communicationsUp clears the guard.
     */
    public synchronized void CheckPowerUpChassisInfoHere()
    {
        if (!startMessageAlreadySent && chassisMiscDone && chassisBoardDone && chassisAlarmDone && chassisBoardMapDone 
                                     && chassisLevelPresenseInDone && chassisLevelPresenseOutDone && levelInfoDone && outputDeviceDone && inputDeviceDone
                                     && statusRequestDone && TieInfoDone && PoolInfoDone && TieStatusDone)
        {
            //all needed messages that begin to fill out Chassis card data is here, killing timer first
            killPowerUpTimers();
             //disable further calls
            startMessageAlreadySent = true;
            // Runs only after the guard is set, so a reentrant call from one of these view updates
            // would not repeat the work.
            chassisTable.PowerUpChassisInfoHere();
            tielinesView.model.FillSrcDestNames();
            tielinesView.updateGui();
            graphView.setUpdateFlag();
            panelsView.updateGui();
        }
    }
    
    /**
     * Refresh version of the check, using the six chassis refresh flags. It reuses
     * PowerUpChassisInfoHere to fill the chassis table and flags the graph view;
     * requestChassisInfo clears its guard.
     */
    public synchronized void CheckChassisInfoHere()
    {
        if (!startMessageRequestInfoAlreadySent && chassisMiscDone2 && chassisBoardDone2 && chassisAlarmDone2 && chassisBoardMapDone2 
                                     && chassisLevelPresenseInDone2 && chassisLevelPresenseOutDone2)
        {
            //all needed messages that begin to fill out Chassis card data is here, killing timer first
            killChassisUpdateTimers();
             //disable further calls
            startMessageRequestInfoAlreadySent = true;
            chassisTable.PowerUpChassisInfoHere();
            graphView.setUpdateFlag();
        }
    }
    
    /**
     * Finishes a tieline refresh once. It kills the watchdog and refreshes names and the table
     * whether or not TieStatusDone2 is set; requestTielineStatus clears the guard.
     */
    public synchronized void CheckTielineStatusUpdateHere()
    {
        if (!startTieMessageRequestInfoAlreadySent)
        {
            if( TieStatusDone2 )
                {
                }
            //kill timers in any way
            killTielineUpdateTimer();
            
            //disable further calls
            startTieMessageRequestInfoAlreadySent = true;
            
            //and update table
            tielinesView.model.FillSrcDestNames();
            tielinesView.updateGui();
        }
    }
    
    /**
     * Stops and discards both power-up watchdogs. Nulling them turns later pet calls into no-ops
     * and stops timerTick from matching them.
     */
    private void killPowerUpTimers()
    {
        if (powerUpRouterCrosspointWatchDog != null)
        {
            powerUpRouterCrosspointWatchDog.stop();
            powerUpRouterCrosspointWatchDog = null;
        }
        if (powerUpRouterWatchDog != null)
        {
             powerUpRouterWatchDog.stop();
             powerUpRouterWatchDog = null;
        }
    }
    /**
     * Same stop-and-null step for the chassis refresh watchdog.
     */
    private void killChassisUpdateTimers()
    {
        if (chassisUpdateWatchDog != null)
        {
             chassisUpdateWatchDog.stop();
             chassisUpdateWatchDog = null;
        }
    }
    
    /**
     * Same stop-and-null step for the tieline refresh watchdog.
     */
    private void killTielineUpdateTimer()
    {
        if (tielineUpdateWatchDog != null)
        {
             tielineUpdateWatchDog.stop();
             tielineUpdateWatchDog = null;
        }
    }
    
    
    //timestamped console output helpers
    
    public  static synchronized void SystemPrintTimedStart(String messageIn)
    {
    // Prints the current time as hour, minute, second and millisecond without zero padding, then
    // the message, with no line end so that Middle and End can continue the line. For example,
    // 9:05:07.042 prints as 9:5:7.42.
    GregorianCalendar cal = new GregorianCalendar();

    cal.get(Calendar.HOUR);
    int hour24 = cal.get(Calendar.HOUR_OF_DAY);
    int min = cal.get(Calendar.MINUTE);
    int sec = cal.get(Calendar.SECOND);
    int ms = cal.get(Calendar.MILLISECOND);
    cal.get(Calendar.AM_PM);
    System.out.print(hour24 + ":" + min + ":" + sec + "." + ms + " -- " + messageIn);
    }
    
    public  static synchronized void SystemPrintTimedMiddle(String messageIn)
    {
    System.out.print(messageIn);
    }
    
    public  static synchronized void SystemPrintTimedEnd(String messageIn)
    {
    System.out.println(messageIn);
    }
    
    /**
     * One complete timestamped line: Start writes the time and message, and End adds the newline.
     * All these helpers are static synchronized on the class.
     */
    public  static synchronized void SystemPrintTimed(String messageIn)
    {
    SystemPrintTimedStart(messageIn);
    SystemPrintTimedEnd("");
    }
    
    /**
     * Posts the dialog to the event dispatch thread and returns at once, so the caller carries on
     * with its recovery. With askToContinue, the options are Exit and Continue. Exit is index 0,
     * equal to YES_OPTION, and ends the process with status 1; Continue or closing the dialog just
     * returns. Without askToContinue, the message is shown and the process exits once it is
     * dismissed.
     */
    public  static synchronized void DisplayFatalDialog(final String errorMessageIn, final String resolutionMessageIn, final boolean askToContinue)
    {
        Runnable reportError = new Runnable()
        {
            public void run()
            {
                if (askToContinue)
                {
                    Object[] options = {"Exit", "Continue"};
                    int n = JOptionPane.showOptionDialog(null, errorMessageIn+"\n\n "+resolutionMessageIn, "CRITICAL ERROR", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
                    if (n == JOptionPane.YES_OPTION)
                    {
                        System.exit(1);
                    }
                }
                else
                {
                    JOptionPane.showMessageDialog(null, errorMessageIn+"\n\n "+resolutionMessageIn, "CRITICAL ERROR", JOptionPane.ERROR_MESSAGE);
                    System.exit(1);
                }
            }
        };      
        SwingUtilities.invokeLater(reportError);
    }
    
    /**
     * Starts a chassis refresh for an inclusive range, so min 2 and max 5 give count 4. The flags
     * and guard are reset and a 5000 ms watchdog is armed before the requests are posted, so the
     * replies meet a cleared state. The board info request is sent last.
     */
    public synchronized void requestChassisInfo(final int min, final int max)
    {
        final int count = max - min + 1;
        //before request for info, reset the flags
        setFlags2();
        
        //chassis update watchdog, 5 seconds
        chassisUpdateWatchDog = new WatchDog(this, 5000);
        startMessageRequestInfoAlreadySent = false;
        Runnable  myUp = new Runnable()
        {
            public void run()
            {
                protocol.requestChassisMisc(min,count,-1);
                protocol.requestChassisAlarm(min,count,-1);
                protocol.requestChassisBoardMap(min,count,-1);
                protocol.requestLevelPresenseBoth(min,count,-1);
                protocol.requestChassisBoardInfo(min,count,200);
            }
        };
        SwingUtilities.invokeLater(myUp);
    }
    
    /**
     * Starts a tieline status refresh. The flag reset, the 5000 ms watchdog and the cleared guard
     * all come before the request is posted, in the same way as requestChassisInfo.
     */
    public synchronized void requestTielineStatus(final int start, final int count)
    {
        //before request for info, reset the flags
        setUpdateTieFlags();
        
        //tieline update watchdog, 5 seconds
        tielineUpdateWatchDog = new WatchDog(this, 5000);
        startTieMessageRequestInfoAlreadySent = false;
        
        Runnable  myUp = new Runnable()
        {
            public void run()
            {
                protocol.requestTielineStatus(start,count);
            }
        };
        SwingUtilities.invokeLater(myUp);
    }
    
    /**
     * Panels have no watchdog or completion flag here; the request is just posted to the event
     * dispatch thread.
     */
    public synchronized void requestPanelsInfo(final int start, final int count)
    {
        Runnable  myUp = new Runnable()
        {
            public void run()
            {
                protocol.requestPanelsInfo(start,count);
            }
        };
        SwingUtilities.invokeLater(myUp);
    }
    
    /**
     * The protocol call takes the crosspoint ID and action first and the chassis ID last, an order
     * that differs from this method's parameters.
     */
    public synchronized void requestXPToggle(final int chassisID, final int xpID, final int action)
    {
        Runnable  myUp = new Runnable()
        {
            public void run()
            {
                protocol.requestChMiscXpointControl(xpID,action,chassisID);
            }
        };
        SwingUtilities.invokeLater(myUp);
    }
    
    /**
     * Forwards the changed-count directly to the tielines view on the calling thread.
     */
    public synchronized void TieStatusChangedCountReceived(final int cChanged)
    {
        tielinesView.TieStatusChangedCountReceived(cChanged);
    }
    
    /**
     * Pets only the overall power-up watchdog, then hands the panel row to the panels model.
     */
    public synchronized void panelInfoReceived(int node, int status, String name, String model,
                        String version, int type, boolean connection)
    {
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        panelsView.model.panelInfoReceived(node,status,name,model,version,type,connection);
    }

    public void clearPanels()
    {
        panelsView.model.clearPanels();
    }
    
    /**
     * The view is refreshed before the model's own update call.
     */
    public synchronized void updatePanelsGUI()
    {
        panelsView.updateGui();
        panelsView.model.updatePanelsGUI();
    }
    
    public synchronized void panelInfoChangedCountReceived(final int cChanged)
    {
        panelsView.panelInfoChangedCountReceived(cChanged);
    }
    
    //Chassis MISC message with crosspoint info
    public synchronized void ChassisMiscData(final int cmnd, final int chassisIndex, final String storageNameString, final String storageDescriptionString, final int inputOffset,
                                final int outputOffset, final int chassisMXConfigType, final int chassisType, final int alarmType,
                                final int  routerMXLevel, XPointInfo[] xpInfos)
    {
        // Same watchdog handling as the other ChassisMiscData, for misc messages that carry
        // crosspoint info.
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        chassisTable.ChassisMiscData( cmnd, chassisIndex, storageNameString, storageDescriptionString, inputOffset, outputOffset, chassisMXConfigType, chassisType, alarmType, routerMXLevel, xpInfos);
    }
    
    //file filter for csv export files
    class SaveFilter extends FileFilter 
    {
        //Accept all directories and 'csv' files.
        public boolean accept (File f) 
        {
            // Directories must be accepted so the chooser can navigate. Files pass only with a csv
            // extension in any letter case, because getExtension lowercases it.
            if (f.isDirectory ()) 
            {
                return true;
            }
            
            //get extension:
            String extension = getExtension (f);
            if (extension != null) 
            {
                if (extension.equals ("csv")) 
                {
                    return true;
                } 
                else 
                {
                    return false;
                }
            }
            return false;
        }
        
        /**
         * The description is the text the chooser shows for this filter.
         */
        public String getDescription () 
        {
            return "*.csv";
        }
    }
    
    /**
     * Returns the text after the last dot, in lower case, or null when there is none. "data.CSV"
     * gives "csv" and "archive.tar.gz" gives "gz", while ".csv" (dot first) and "file." (dot last)
     * give null.
     */
    public String getExtension(File f) 
    {
        String ext = null;
        String s = f.getName ();
        int i = s.lastIndexOf ('.');
        
        if (i > 0 && i < s.length () - 1) {
            ext = s.substring (i + 1).toLowerCase ();
        }
        return ext;
    }
    
    /**
     * SC4 misc data pets both watchdogs and goes to the chassis table, like chassis misc data.
     */
    public synchronized void ChassisMiscDataSC4(final int  cmnd, final SC4InfoEntry sc4)
    {
        if (powerUpRouterWatchDog != null)
        {
            powerUpRouterWatchDog.pet();
        }
        if (chassisUpdateWatchDog != null)
        {
            chassisUpdateWatchDog.pet();
        }
        chassisTable.ChassisMiscDataSC4(cmnd, sc4);
    }
    
    /**
     * Passes the flag straight to the alarm summary's setUpdate.
     */
    public void UpdateAlarms(boolean st)
    {
        alarmSummary.setUpdate(st);
    }
}
