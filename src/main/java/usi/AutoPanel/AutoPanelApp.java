/*
 * Main window of a router control panel: it shows destination and source group tabs, sends takes,
 * locks, protects and audio shuffles through SocketProtocol, and shows the router's replies on the
 * buttons. The constructor loads Settings, builds actions, menus and toolbars, parses the export
 * file into RouterData, then opens the connection. The RouterDataConsumer factory methods at the
 * end build the AutoPanelDst, AutoPanelSrc and AutoPanelGrp objects that RouterData holds.
 * Selection lives in each destination's active state and in selectedDsts. In preset mode requests
 * go into currentSalvosArray and the preset dialog instead of to the router. Router callbacks are
 * queued onto the Swing event thread as TakeStatus and LockStatus runnables.
 */
package usi.AutoPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import usi.common.Account;
import usi.common.DeviceEntry;
import usi.common.RouterReceiver;
import usi.common.Settings;
import usi.common.SocketProtocol;
import usi.common.SplashWindow;
import usi.common.Station;
import usi.common.StatusReceiver;

/**
 * The frame is its own listener in several roles: menu and shuffle buttons, router and status
 * callbacks, and tab changes, keys and mouse on the destination tab pane. It is also the device
 * factory that RouterData is built with.
 */
public class AutoPanelApp extends JFrame implements ActionListener, StatusReceiver, RouterReceiver, RouterDataConsumer, ChangeListener, KeyListener, MouseListener {

    /**
     * Settings are read from and written back to this file. Most of the toggles below call
     * saveSettings as soon as they change.
     */
    private static final String SETTINGS_FILENAME = "AutoPanel.settings";
    
    // Properties
    public static final int titleFontSize = 14;
    /**
     * Bold dialog fonts. Of these, only titleFont and titleFontColor are used in this class, for
     * the pane titles.
     */
    public static final Font titleFont = new Font("Dialog.Bold", Font.BOLD, titleFontSize);
    public static final int buttonFontSize = 12;
    public static final Font buttonFont = new Font("Dialog.Bold", Font.BOLD, buttonFontSize);
    public static final Color titleFontColor = Color.BLUE;
    public static final int tabFontSize = 12;
    public static final Font tabFont = new Font("Dialog.Bold", Font.BOLD, tabFontSize);


    private JMenuBar menuBar;
    private JToolBar toolBar;
    private JToolBar dstToolBar;
    private JMenu fileMenu;
    private JMenu configMenu;
    private JMenu helpMenu;
    private JDialog aboutDialog;
    private JPanel statusBar;
    private JLabel statusMessage;
    private JLabel statusIcon;
    private JLabel iconImageUp;
    private JLabel iconImageDown;
    private Action openAction;
    private Action exitAction;
    private Action aboutAction;
    private Action connectAction;
    private Action colorConfigAction;
    private Action stationIDAction;
    private Action clearAction;
    private Action lockAction;
    private Action protectAction;
    private Action clearLockedAction;
    /**
     * Each of these settings has a menu item and a toolbar checkbox. Each listener writes the
     * setting and then sets the other control, so the two show the same state.
     */
    private JCheckBoxMenuItem autoClearM;
    private JCheckBox autoClearAction;
    private JCheckBoxMenuItem singleDestM;
    private JCheckBox singleDestAction;
    private JCheckBoxMenuItem presetM;
    private JCheckBox presetAction;
    private Action emergencyAction;
    private JCheckBoxMenuItem emergencyM;
    private JCheckBoxMenuItem shuffleM;
    private JCheckBox emergencyCheckBox; 
    private JCheckBoxMenuItem setPaneOrderM;
    
    /**
     * The open dialog is built once and reused. openAction reads its directory and file after it
     * closes.
     */
    private FileDialog openFileDialog;
    private ColorSelectionDlg colorDialog;
    private StationNumDlg stationDialog;
    private PresetDlg presetDialog;

    /**
     * Replaced on reconnect, on opening a new file and in communicationsUp. The preset dialog gets
     * its own reference, which is updated each time.
     */
    private SocketProtocol protocol;
    private Settings settings;
    /**
     * Copies of this for the anonymous actions: inside them, this names the action, not the frame.
     */
    private StatusReceiver statusGuy;
    private RouterReceiver routerGuy;
    JMenuItem printItem;
    
    // State signalling colors
    public Color initialBackground;
    /**
     * Colours for the log and alarm buttons. changeLogColor and changeAlarmColor leave a button
     * alone while the colour it needs is still null.
     */
    public Color background;
    public Color ebackground;
    JButton Logbutton; 
    JButton Alarmbutton;
    
    // GUI Stuff
    private RouterData routerData;
    JTabbedPane dstPane;
    JTabbedPane srcPane;
    /**
     * Selected destinations keyed by their index. The destination button listener, tab selection
     * with shift or ctrl, and clearSelectedDsts change it. Shuffle handlers send to every entry.
     */
    HashMap<Integer,AutoPanelDst> selectedDsts;
    private JPanel shufflePane;
    /**
     * Read from settings at start and changed by the shuffle menu item. When false the shuffle
     * pane stays empty and the shuffle methods return at once.
     */
    private boolean shuffleEnable = false;
    private JLabel shuffleDstTitle;
    /**
     * One button per destination audio channel. A selected button marks that channel as a target
     * for the next source channel click.
     */
    private DrawableButton dstChan[];
    /**
     * Source channel buttons. The first NUM_AUDIO_CHANNELS are real channels; the entries at
     * AUDIO_SILENCE, AUDIO_OFF and AUDIO_INS_TO_OUTS are the special sources.
     */
    private JButton srcChan[];
    /**
     * Its selected state means the next click selects every channel; unselected means the next
     * click clears them. The text shows which.
     */
    private JButton dstChanSelectAllButton;
    private final static String DST_CHAN_CLEAR_ALL = "Clear All";
    private final static String DST_CHAN_SELECT_ALL = "Select All";
    
    // Tab selects
    private int  tabSelected;
    /**
     * Set and cleared by keyPressed and keyReleased on the destination pane. stateChanged reads
     * them to choose a range or toggle select.
     */
    private boolean shiftPressed = false;
    private boolean ctrlPressed = false;


    // Default GUI elements' size
    public final static String appTitle = "Acme Video Systems - AutoPanel - Router Control";
    /**
     * Only the two heights are used here, minus one, as the scroll unit of the destination and
     * source group panes.
     */
    public final static int    DEFAULT_DST_HEIGHT = 80;
    public final static int    DEFAULT_DST_WIDTH = 130;
    public final static int    DEFAULT_SRC_HEIGHT = 40;
    public final static int    DEFAULT_SRC_WIDTH = 125;

    // Audio Channel status extras
    public final static byte   AUDIO_CHANNEL_STATUS_UNKNOWN = -1;
    /**
     * Display sentinels for updateAudioShuffleStatus. 20 and 21 lie above every srcChan index (0
     * to 18), so they never clash with a real assignment. -1 is how an unknown channel is shown.
     */
    public final static byte   AUDIO_CHANNEL_STATUS_UNDEFINED = 20;
    public final static byte   AUDIO_CHANNEL_STATUS_VARIOUS = 21;

    // Pending salvos
    public SalvoList currentSalvosArray;
    
    // Popup menu to change the source name
    public JPopupMenu popupMenu;

    // Actions
    private Action dstsBySrcAction;

    // Dialogs
    private DestsBySrcDlg destsDialog;
    
    // Emergency panel
    private EmergencyPanel emergencyPanel;

    /**
     * Build order matters. Settings come first. Actions must exist before menus and toolbars. The
     * destination pane must exist before parsing. The protocol must exist before the preset
     * dialog, and the emergency panel is made only after the frame is shown.
     */
    public AutoPanelApp() {
        // Store ourself to pass into objects a reference to us
        statusGuy = this;
        routerGuy = this;

        selectedDsts = new HashMap<Integer,AutoPanelDst>();
                		
        // Window listener
        WindowListener windowListener = new WindowAdapter() {

            // On close it hides, saves the positions of the frame, preset dialog and emergency
            // panel, closes the socket and ends the process.
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                saveWindowPosition();
                presetDialog.saveWindowPosition();
                emergencyPanel.saveWindowPosition();

                if (protocol != null) {
                    protocol.close();
                }

                System.exit(0);

            }

            // Saves the same three positions if the window is closed without going through
            // windowClosing.
            @Override
            public void windowClosed(WindowEvent e) {
            	saveWindowPosition();
            	presetDialog.saveWindowPosition();
            	emergencyPanel.saveWindowPosition();
            }

        }; // windowListener
        addWindowListener(windowListener);

        System.out.println("Running under Java Run Time Version: "
                + System.getProperty("java.version")
                + " from " + System.getProperty("java.vendor"));

        // Preset mode is switched on at every start. The preset menu item and checkbox built later
        // in buildActions therefore start checked, and the preset dialog is shown below.
        settings = new Settings(SETTINGS_FILENAME);
        settings.setPreset(true);
        // Shuffle is enabled only when the stored value equals yes, ignoring case. Any other
        // value, such as no, disables it.
        if (settings.getGenericEntrySingleString("auto_panel_audio_shuffle_enable").compareToIgnoreCase("yes") == 0){
        	shuffleEnable = true;
        }else{
        	shuffleEnable = false;
        }

        // Set title using the file name
        setTitle(appTitle + " - " + settings.getViewPathname());

        // Create actions.
        SplashWindow.updateSplash("Building actions...", 5);
        // Must run before buildMenuBar, buildToolBar and buildDstToolBar, which add these actions
        // and checkboxes. Earlier they would still be null.
        buildActions(this);

        // Create menus.
        SplashWindow.updateSplash("Building menus...", 10);
        buildMenuBar();

        // Create toolbar.
        SplashWindow.updateSplash("Building toolbar...", 15);
        buildToolBar();

        // Create the about pane
        SplashWindow.updateSplash("Building about...", 20);
        buildAboutDialog();

        // Popup menu to handle right click on source buttons
        buildPopupMenu();
        
        // Create status bar 'panel.'
        // Structure is what lays at the bottom of the window
        statusMessage = new JLabel(" "); // space needed to make visible
        iconImageUp = new JLabel(new ImageIcon(getImage("up.gif")));
        iconImageDown = new JLabel(new ImageIcon(getImage("down.gif")));
        // The status bar starts with the down icon. communicationsUp and communicationsDown swap
        // this label for the other one.
        statusIcon = iconImageDown;
        
        SplashWindow.updateSplash("Building status bar...", 25);
        statusBar = new JPanel();
        statusBar.setLayout(new BoxLayout(statusBar, BoxLayout.X_AXIS));
        statusBar.add(statusMessage);
        statusBar.add(Box.createHorizontalGlue());
        statusBar.add(statusIcon);

        statusBar.setBorder(BorderFactory.createEtchedBorder());

        SplashWindow.updateSplash("Initializing dialogs & settings...", 30);
        // The constructor passes the shared Settings to each dialog. updateGUI reapplies whatever
        // the colour dialog writes there.
        openFileDialog = new FileDialog(this, "Open UCon export file", FileDialog.LOAD);
        colorDialog = new ColorSelectionDlg(this, settings);
        stationDialog = new StationNumDlg(this, settings);
        // The pane order is read only here. Changing it from the Config menu takes effect after a
        // restart.
        boolean destLeft = settings.getDestPaneOrderLeft();

        // Build Config elements
        SplashWindow.updateSplash("Setup config elements...", 70);

        // Main view for dests & srcs panels
        JPanel mainView = new JPanel();
        mainView.setLayout(new BorderLayout());

        JPanel titleBar = new JPanel();
        titleBar.setLayout(new GridLayout(1, 2));
        JLabel destTitle = new JLabel("Destination Groups", SwingConstants.CENTER);
        destTitle.setVerticalAlignment(SwingConstants.CENTER);
        destTitle.setForeground(titleFontColor);
        destTitle.setFont(titleFont);
        JLabel srcTitle = new JLabel("Source Groups", SwingConstants.CENTER);
        srcTitle.setVerticalAlignment(SwingConstants.CENTER);
        srcTitle.setForeground(titleFontColor);
        srcTitle.setFont(titleFont);
        // Titles follow the same left and right order as the two tab panes added further down.
        if (destLeft) {
            titleBar.add(destTitle);
            titleBar.add(srcTitle);
        } else {
            titleBar.add(srcTitle);
            titleBar.add(destTitle);
        }

        // Set up the toolbar
        buildDstToolBar();
        mainView.add(titleBar, BorderLayout.NORTH);
        mainView.add(dstToolBar, BorderLayout.SOUTH);

        JPanel centerView = new JPanel();
        centerView.setLayout(new BorderLayout());

        JPanel tabView = new JPanel();
        tabView.setLayout(new BoxLayout(tabView, BoxLayout.X_AXIS));
        centerView.add(tabView);

        // buildShufflePane fills this pane, or leaves it empty when shuffle is off. It reads
        // colours and channel names from settings, so settings must be loaded first.
        shufflePane = new JPanel();
        shufflePane.setLayout(new GridLayout(1, 2));
        buildShufflePane();
                		
        centerView.add(shufflePane, BorderLayout.SOUTH);

        mainView.add(centerView, BorderLayout.CENTER);
        getContentPane().add(mainView);
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        setMinimumSize(new Dimension(700, 500));
        setPreferredSize(new Dimension(975, 800));
        
        // Only the destination pane gets these listeners. It is focusable so that shift and ctrl
        // key events reach keyPressed when a tab is clicked.
        dstPane = new JTabbedPane();
        dstPane.addChangeListener(this);
        dstPane.addKeyListener( this );
        dstPane.addMouseListener(this);
        dstPane.setFocusable(true);
		// The source pane has no listeners here; stateChanged and the key handling apply to
		// destination tabs only.
		srcPane = new JTabbedPane();

        // Parse file.
        SplashWindow.updateSplash("Parsing export data", 75);
        // Created after dstPane because newDstDevice hands dstPane to each destination's listener.
        routerData = new RouterData(this, settings.getViewPathname());
        
        // Array for pending salvos
        currentSalvosArray = new SalvoList("current", "Current" );
        
        // Take the controller IP address from the parsed file
        settings.setIPAddress1(routerData.getSc4IpAddr());
        // The controller address comes from the parsed file and is saved before SocketProtocol is
        // created, so the connection uses this file's address.
        settings.saveSettings();


        // Create the GUI. (Called after 'guts' are read in.)
        SplashWindow.updateSplash("Building GUI", 95);
        // The first build runs while emergencyPanel is still null, which is why buildGUI checks
        // it.
        buildGUI(dstPane, srcPane);

        if (destLeft) {
            tabView.add(dstPane);
            tabView.add(srcPane);
        } else {
            tabView.add(srcPane);
            tabView.add(dstPane);
        }

        // Create communications object
        SplashWindow.updateSplash("Connecting to controller IP " + settings.getIPAddress1() + "...", 100);
        // The frame is passed both as the status receiver and as the router receiver. Connection
        // state and router replies come back through the callbacks further down.
        protocol = new SocketProtocol(this, null, null, null, this, null, null, settings, null, null);

        // Let JFrames and JDialogs use the Look and Feel window decorations
        JDialog.setDefaultLookAndFeelDecorated(true);

        // Create dialog for when 'preset' checkbox selected.
        // Has its close button removed.
        presetDialog = new PresetDlg(this, settings, currentSalvosArray, protocol, routerData);
        // The preset dialog is built after the decorated look and feel is switched on, so its
        // title bar is drawn with Swing buttons. The close button can then be found among them.
        presetDialog.theApp = this;
        // With the close button gone, the preset dialog is hidden only by turning preset mode off.
        removeCloseButton( presetDialog );

        // Initialize the destsDialog 
        destsDialog = new DestsBySrcDlg(this, "", routerData);

        // Layout.
        pack();
        
        // Load the size of the window                
        loadWindowPosition();        
        // The preset dialog restores its own saved bounds after the frame's.
        presetDialog.loadWindowPosition();     

        try {
            Thread.sleep(2000);
        } catch (InterruptedException ie) {
        }
        setVisible(true);


        // Show the preset dialog if preset mode is on
        showPresetDlg(settings.getPreset(), this);

        // Emergency panel, without a close button
        emergencyPanel = new EmergencyPanel(this, "Emergency Sources", routerData, settings);
        // Created after the frame is visible. Like the preset dialog, it loses its close button
        // and is shown or hidden from the menu and the toolbar.
        removeCloseButton( emergencyPanel );
        emergencyPanel.setPreferredSize(new Dimension(400,300));
        emergencyPanel.pack();
        emergencyPanel.setLocationRelativeTo(this);     
        // Load the size of the window                
        emergencyPanel.loadWindowPosition();
        // Show the emergency panel if enabled in the settings
        if (settings.getGenericEntrySingleString("autopanel_emergency_panel_enabled").compareTo("yes") == 0){
        	// This check compares the value exactly, unlike the shuffle check, which ignores case.
        	emergencyPanel.setVisible(true);
        } 
    }

    // Recursively removes buttons bound to a close action
    public void removeCloseButton(Component comp) {
        // Walks menus through their menu components and other containers through their children,
        // looking for buttons at any depth.
        if (comp instanceof JMenu) {
            Component[] children = ((JMenu) comp).getMenuComponents();
            for (int i = 0; i < children.length; i++) {
                removeCloseButton(children[i]);
            }
        } else if (comp instanceof AbstractButton) {
            Action action = ((AbstractButton) comp).getAction();

            // A button with no action gives an empty string, which never matches and so is kept.
            String cmd = action == null ? "" : action.toString();
            
            if (cmd.contains("CloseAction")) {
                // The button is taken out of its own parent, so only that one button goes and the
                // rest of the title bar stays.
                comp.getParent().remove(comp);
            }
        } else if (comp instanceof Container) {
            Component[] children = ((Container) comp).getComponents();
            for (int i = 0; i < children.length; i++) {
                removeCloseButton(children[i]);
            }
        }
    }

    
    
    /**
     * Everything, including showing the window and connecting, happens in the constructor.
     */
    public static void main(String[] args) {
        new AutoPanelApp();
    }
    
    /**
     * True when at least one destination channel button is selected. The source channel handler
     * refuses to send without one.
     */
    private boolean dstChanSelected(){
    	for (DrawableButton dstButton: dstChan) {
            if (dstButton.isSelected()){
                return true;
            }
        }
    	
    	return false;
    }
    
    /**
     * True only when every destination channel button is selected; it is trivially true for an
     * empty array.
     */
    private boolean allDstChansSelected(){
    	for (DrawableButton dstButton: dstChan) {
            if (!dstButton.isSelected()){
                return false;
            }
        }
    	
    	return true;
    }
    
    /**
     * Decides whether a shuffle may be sent when some target channels are unknown. If every
     * channel is selected, nothing unknown survives, so it returns true at once.
     */
    private boolean fixShuffle(Collection<AutoPanelDst> dsts){
    	int status = -1;
    	
    	if (allDstChansSelected()){
    		return true;
    	}
    	
    	for (AutoPanelDst dst: dsts) {
    		for (int i = 0; i < SrcDevice.NUM_AUDIO_CHANNELS; i++){
    			byte [] shuffle;
    			// A pending preset shuffle takes priority over the destination's last reported
    			// shuffle.
    			if (currentSalvosArray.containsShuffleDst(dst)){
    				shuffle = currentSalvosArray.getPendingShuffle(dst);
    			}else{
    				shuffle = dst.shuffle;
    			}
    			
    			// The first unknown channel found (a negative value) brings up one confirmation
    			// for the whole call. OK returns true, and the handler then sets unselected
    			// unknown channels to their own index. Cancel returns false.
    			if (shuffle[i] < 0){
    				status = JOptionPane.showConfirmDialog(this, 
    	    	     		"Some destination channels have unknown status.\n\n" +
    	    	     		"If you send the command, they will be set to the\n" +
    	    	     		"default configuration\n  ",  "Audio Shuffle", JOptionPane.OK_CANCEL_OPTION);
    	    		
    	    		if (status != JOptionPane.OK_OPTION){
    	    			return false;
    	    		}
    	    		return true;
    			}
    		}
    	}
    	
    	return true;
    }
    
	// Interface implementation for ActionListener
	//
	public void actionPerformed(ActionEvent e) {

		// Dispatches on the action command: the About OK button, destination channel toggles
		// (dstchan:N), select all, and source channels (srcchan:N).
		if (e.getActionCommand().compareTo("okAbout") == 0) {
			aboutDialog.setVisible(false);
		}else if (e.getActionCommand().startsWith("dstchan")) {
            // A destination channel button toggles its own selection and colour. Nothing is sent
            // until a source channel is clicked.
            JButton button = (JButton) e.getSource();
            String cmd = button.getActionCommand();
            
            // Check that there is at least a selected dst
            if (selectedDsts.isEmpty()){
            	// Channel selection is refused while no destination is selected, since there would
            	// be nothing to show or shuffle.
            	JOptionPane.showMessageDialog(this, "You must select a destination", "Audio Shuffle", JOptionPane.INFORMATION_MESSAGE);
            	return;
            }
            
            if (button.isSelected()){            	
            	button.setSelected(false);   
            	button.setBackground(settings.getDstBackColor());            	
            }else{
            	button.setSelected(true);
            	button.setBackground(settings.getDstActiveBackColor());            	
            }
            
            // The label follows the selection: with any channel selected it offers Clear All, with
            // none it offers Select All.
            boolean chansSelected = false;
            for (DrawableButton dstButton: dstChan) {
            	if (dstButton.isSelected()){
            		chansSelected = true;
            		break;
            	}
            }
            
            if (chansSelected){
            	dstChanSelectAllButton.setSelected(false);
            	dstChanSelectAllButton.setText(DST_CHAN_CLEAR_ALL);
            }else{
            	dstChanSelectAllButton.setSelected(true);
            	dstChanSelectAllButton.setText(DST_CHAN_SELECT_ALL);
            }
            
                       
        }else if(e.getActionCommand().compareTo("dstselectall") == 0){
        	// Check that there is at least a selected dst
            if (selectedDsts.isEmpty()){
            	// Same guard as for a single channel. Then the button's state decides between
            	// selecting and clearing all channels, and updateShufflePane repaints them.
            	JOptionPane.showMessageDialog(this, "You must select a destination", "Audio Shuffle", JOptionPane.INFORMATION_MESSAGE);
            	return;
            }
            
            if (dstChanSelectAllButton.isSelected()){
            	for (DrawableButton button : dstChan) {
                    button.setSelected(true);
                }
            	updateShufflePane();
            	dstChanSelectAllButton.setSelected(false);
            	dstChanSelectAllButton.setText(DST_CHAN_CLEAR_ALL);
            }else{
            	for (DrawableButton button : dstChan) {
                    button.setSelected(false);
                }
            	updateShufflePane();
            	dstChanSelectAllButton.setSelected(true);
            	dstChanSelectAllButton.setText(DST_CHAN_SELECT_ALL);
            } 
	    			
        }else if (e.getActionCommand().startsWith("srcchan")) {
            // Builds a new shuffle for each selected destination. The clicked source channel goes
            // to every selected destination channel.
            JButton srcButton = (JButton) e.getSource();
            byte shuffle[] = new byte[SrcDevice.NUM_AUDIO_CHANNELS];
            // The source index follows the colon, for example srcchan:7 gives 7. A command without
            // a colon is ignored.
            String[] tokens = srcButton.getActionCommand().split(":");
            if (tokens.length < 2){
            	return;
            }
            byte srcChanNum = Byte.parseByte(tokens[1]);
            
            // Ins To Outs skips both checks, because it resets every channel whatever is selected.
            if (srcChanNum != SrcDevice.AUDIO_INS_TO_OUTS){ // 18 is 'Ins To Outs'
	            // Check that some destination channel is selected
	            if (dstChanSelected() == false){
	            	// This guard stops a click that would change nothing.
	            	JOptionPane.showMessageDialog(this, 
	            			"You must select a destination audio channel", "Audio Shuffle", JOptionPane.INFORMATION_MESSAGE);
	            	return;
	            }
	            
	            // If the user cancels, every destination channel is deselected and recoloured, and
	            // nothing is sent.
	            if (fixShuffle(selectedDsts.values()) == false){
	            	for (DrawableButton dstButton: dstChan) {
	            		dstButton.setSelected(false);	
	            		dstButton.setBackground(settings.getDstBackColor());
	            	}
	            	
	            	return;
	            }
            }
            
            // For each selected dst, set the corresponding shuffle array
            for (AutoPanelDst dst : selectedDsts.values()) {

               // Generate the array at first
               
               // Check in the pending requests
               if (currentSalvosArray.containsShuffleDst(dst)){
            	   // The scratch array starts from the pending preset if one exists, otherwise
            	   // from the last status the router reported for this destination.
            	   byte[] presetShuffle = currentSalvosArray.getPendingShuffle(dst);
            	   for (byte chan = 0; chan < SrcDevice.NUM_AUDIO_CHANNELS; chan++) {
            		   
            		   shuffle[chan] = presetShuffle[chan];
            	   }
               }else{
            	   for (byte chan = 0; chan < SrcDevice.NUM_AUDIO_CHANNELS; chan++) {
            		   shuffle[chan] = dst.shuffle[chan];
            	   }
               }
                
               // Example: start {-1, 4, 2}, channel 2 selected, source 7 gives {0, 4, 7}. The
               // selected channel takes 7, the unknown channel 0 falls back to itself, and channel
               // 1 keeps 4.
               for (byte chan = 0; chan < SrcDevice.NUM_AUDIO_CHANNELS; chan++) {
                  DrawableButton dstButton = dstChan[chan];
                  if (srcChanNum != SrcDevice.AUDIO_INS_TO_OUTS){
	                  if (dstButton.isSelected()){
	                	  shuffle[chan] = srcChanNum;
	                  }else
	                  {
	                	  shuffle[chan] = (shuffle[chan] < 0) ? chan : shuffle[chan];
	                  }
                  }else{
                	  // Ins To Outs maps every channel to itself, for example {0, 1, 2, ...}.
                	  shuffle[chan] = chan;
                  }
               }
               // In preset mode the shuffle is only queued and the preset dialog is refreshed.
               // Otherwise it goes straight to the router.
               if (settings.getPreset()) {
                     currentSalvosArray.put(shuffle, dst);
                     presetDialog.updatePresets(currentSalvosArray);
               }else{
                  // The status request right after the shuffle brings a shuffleStatus callback
                  // that updates the displayed assignments.
                  protocol.shuffle(dst.index.shortValue(), shuffle, dst.audioShuffleLevels);
                  protocol.requestAudioShuffleStatus(dst.index, 1, dst.audioShuffleLevels);
               }
            } // Of loop for each selected destination

            // Check for 'Autoclear' setting and if yes,
            // deselect the destination channels
            if (settings.getAutoclear()) {
            	// With auto clear on, the destination channels are deselected and the select-all
            	// button offers Select All again. Destinations stay selected.
            	for (DrawableButton dstButton : dstChan) {
            		dstChanSelectAllButton.setSelected(true);
            		dstChanSelectAllButton.setText(DST_CHAN_SELECT_ALL);
            		dstButton.setSelected(false);
                }
            }
            // Recolours the channel buttons and redraws the assignments, also saving channel names
            // to settings.
            updateShufflePane();
		}
	}



    /**
     * Loads an image that sits next to this class on the classpath. Any exception is printed and
     * null is returned.
     */
    private Image getImage(String pathName) {

                try {
                      URL url = getClass().getResource( pathName );
                      return Toolkit.getDefaultToolkit().getImage( url );
               } catch ( Exception e ) {
                       System.out.println( "err loading gif from jar: " + e );
                       return null;
               }
               
      }
    
	// These change the color of the log and alarm panel buttons
	public void changeLogColor(boolean state) {
		// True shows the active background, false restores the initial one.
		if (state) {
			if (background != null)
				Logbutton.setBackground(background);
		} else {
			if (initialBackground != null)
				Logbutton.setBackground(initialBackground);
		}
	}


    /**
     * opt 0 uses the emergency colour and opt 1 the normal active colour; other opt values leave
     * the button unchanged when state is true.
     */
    public void changeAlarmColor(boolean state, int opt) {
		if (state) {
			if (opt == 0 && ebackground != null)
				Alarmbutton.setBackground(ebackground);
			if (opt == 1 && background != null)
				Alarmbutton.setBackground(background);
		} else {
			if (initialBackground != null)
				Alarmbutton.setBackground(initialBackground);
		}
	}
    
    /**
     * Rebuilds the shuffle pane from scratch. The left half holds destination channels plus select
     * all, and the right half holds source channels with the three special sources on a separate
     * bottom row.
     */
    private void buildShufflePane(){
    	
    	// Clearing first lets updateGUI call this again without stacking duplicate panels, and
    	// leaves the pane empty when shuffle is off.
    	shufflePane.removeAll();
    	
    	if (!shuffleEnable){
    		return;
    	}
    	
    	// Destination channel buttons
    	JPanel dstShufflePane = new JPanel();
        dstShufflePane.setLayout(new BoxLayout(dstShufflePane, BoxLayout.Y_AXIS));
        dstShufflePane.setBorder(BorderFactory.createRaisedBevelBorder());
        
        JPanel dstPaneTitle = new JPanel();
        dstPaneTitle.setLayout(new GridLayout(1, 1));
        shuffleDstTitle = new JLabel("Destination audio channel assignments");
        shuffleDstTitle.setForeground(titleFontColor);
        dstPaneTitle.add(shuffleDstTitle);
        dstShufflePane.add(dstPaneTitle);
        
        JPanel dstPaneButtons = new JPanel();
        // The grid is four by four. GridLayout adds columns as needed when more buttons than cells
        // are added.
        dstPaneButtons.setLayout(new GridLayout(4, 4));
        
        dstChan = new DrawableButton[SrcDevice.NUM_AUDIO_CHANNELS];
        for (int i = 0; i < SrcDevice.NUM_AUDIO_CHANNELS; i++) {
           // Blank text is a placeholder until updateAudioShuffleStatus writes the assigned source
           // name. The second string is the channel label, CH01, CH02 and so on.
           dstChan[i] = new DrawableButton(String.format("     "), String.format("CH%02d", i + 1));
           dstChan[i].setMargin(new Insets(0, 0, 0, 0));
           dstChan[i].setBackground(settings.getDstBackColor());
           // The channel index after the colon is not parsed back: the handler works on the button
           // that sent the event.
           dstChan[i].setActionCommand("dstchan:" + i);
           dstChan[i].addActionListener(this);
           dstPaneButtons.add(dstChan[i]);
        }
        dstShufflePane.add(dstPaneButtons);
        
        JPanel dstSelectAll = new JPanel();
        dstSelectAll.setLayout(new GridLayout(1, 1));
        dstChanSelectAllButton = new JButton(DST_CHAN_SELECT_ALL);
        // Starts selected, so the first click selects every channel.
        dstChanSelectAllButton.setSelected(true);
        dstChanSelectAllButton.setMargin(new Insets(0, 0, 0, 0));
        dstChanSelectAllButton.setBackground(settings.getDstBackColor());
        dstChanSelectAllButton.setActionCommand("dstselectall");
        dstChanSelectAllButton.addActionListener(this);
        dstSelectAll.add(dstChanSelectAllButton);
        dstShufflePane.add(dstSelectAll);
        
        
        shufflePane.add(dstShufflePane);
        
        // Source channel buttons
        JPanel srcShufflePane = new JPanel();
        srcShufflePane.setLayout(new BoxLayout(srcShufflePane, BoxLayout.Y_AXIS));
        srcShufflePane.setBorder(BorderFactory.createRaisedBevelBorder());
        JPanel srcPaneTitle = new JPanel();
        srcPaneTitle.setLayout(new GridLayout(1, 1));
        JLabel shuffleSrcTitle = new JLabel("Source audio channels");
        shuffleSrcTitle.setForeground(titleFontColor);
        srcPaneTitle.add(shuffleSrcTitle);
        srcShufflePane.add(srcPaneTitle);
        
        JPanel srcPaneButtons = new JPanel();
        srcPaneButtons.setLayout(new GridLayout(4, 4));
        
        // 19 slots cover the real channels and the special sources whose indexes are named in
        // SrcDevice.
        srcChan = new JButton[19];
        for (int i = 0; i < srcChan.length; i++) {
        	// Names renamed by the user are stored in settings by updateShufflePane. A stored
        	// value of undefined, in any case, falls back to a default name for that slot.
        	String name = settings.getGenericEntrySingleString("auto_panel_audio_channel_name_" + i);
        	if (name.compareToIgnoreCase("undefined") == 0){
        		if (i < SrcDevice.NUM_AUDIO_CHANNELS){
        			name = String.format("Src Chan %02d", i + 1);
        		}else if (i == SrcDevice.AUDIO_SILENCE){
        			name = "Audio Silence";
        		}else if (i == SrcDevice.AUDIO_OFF){
        			name = "Audio Off";
        		}else if (i == SrcDevice.AUDIO_INS_TO_OUTS){
        			name = "Ins To Outs";
        		}
        	}
        			
        	srcChan[i] = new JButton(name);
            srcChan[i].setMargin(new Insets(0, 0, 0, 0));
            srcChan[i].setBackground(settings.getSrcBackColor());
            srcChan[i].setActionCommand("srcchan:" + i);
            srcChan[i].addActionListener(this);
            // Only real channels go into the grid and can be renamed with a right click. The
            // special sources get no rename listener and are placed below.
            if (i <  SrcDevice.NUM_AUDIO_CHANNELS){
            	srcChan[i].addMouseListener(new SrcAudioChannelEditor(this));
            	srcPaneButtons.add(srcChan[i]);
            }
        }
        
        srcShufflePane.add(srcPaneButtons);
        
        // Create the three special button and place them
        // at the bottom of source area  (Insert in Outs Left, silence centered, OFF right)
        JPanel specialSrcButtons = new JPanel();
        specialSrcButtons.setLayout(new GridLayout(1, 3));
        
        // Placed in a fixed order: Ins To Outs on the left, silence in the middle, off on the
        // right.
        specialSrcButtons.add(srcChan[SrcDevice.AUDIO_INS_TO_OUTS]);
        specialSrcButtons.add(srcChan[SrcDevice.AUDIO_SILENCE]);
        specialSrcButtons.add(srcChan[SrcDevice.AUDIO_OFF]);        
        
        srcShufflePane.add(specialSrcButtons);
        
        shufflePane.add(srcShufflePane);
    }
    
    /**
     * Refreshes the displayed assignments, resets source and destination channel colours to match
     * selection, and saves the current source channel names.
     */
    private void updateShufflePane(){
    	
    	if (!shuffleEnable){
    		return;
    	}
    	
    	updateAudioShuffleStatus();
    	
    	for (int i = 0; i < SrcDevice.NUM_AUDIO_CHANNELS; i++){
    		srcChan[i].setBackground(settings.getSrcBackColor());
    		// Saving each button's text here is what makes a renamed channel appear again when
    		// buildShufflePane reads the names back.
    		settings.setGenericEntry("auto_panel_audio_channel_name_" + i, srcChan[i].getText());
    		
    		if (dstChan[i].isSelected()){
    			dstChan[i].setBackground(settings.getDstActiveBackColor());            	
    		}else{
    			dstChan[i].setBackground(settings.getDstBackColor());
    		}
    	}
    	    	
    	settings.saveSettings();
    }

	// Build the destination and source group tabs
	//
	void buildGUI(JTabbedPane dstPane, JTabbedPane srcPane) {
		
		// Clearing both panes lets this run again when a new file is opened or data is reloaded.
		dstPane.removeAll();
		srcPane.removeAll();
		
		int tabState = AutoPanelGrp.CLEAR;
		
		if (emergencyPanel != null){
			emergencyPanel.update();
		}	
	
		// Each group is checked against every destination and then every source. A tab is added
		// only on the side where the group has members.
		for (Iterator<DevGroup> grps = routerData.GetSortedGrps(); grps.hasNext();) {
			
			boolean createGroupFlag = false; 
			AutoPanelDst dst;
			AutoPanelSrc src;			
			JPanel panel = null;
			boolean active = false;
			
			AutoPanelGrp grp = (AutoPanelGrp) grps.next();
			tabState = AutoPanelGrp.CLEAR;
			
			// Add destination panels
			for (Iterator<DstDevice> dsts = routerData.GetSortedDsts();
					 dsts.hasNext();) {
				dst = (AutoPanelDst) dsts.next();
				if (grp.id == dst.groupID) {
					if (panel == null) {
						panel = new JPanel();
						// Created lazily, so a group with no destinations gets no destination tab.
						panel.setLayout(new FlexGridLayout(this));
					}

					// Set up the colors
					panel.setBackground(settings.getPanelDstBackColor());
					dst.setBtnColors(settings.getDstBackColor(),
							settings.getDstFontColor(),
							settings.getDstActiveBackColor(),
							settings.getDstActiveFontColor(),
							settings.getStatusBackColor(),
							settings.getStatusFontColor());

					// One active destination is enough to mark the group's tab as active.
					if (dst.getActiveState()) {
						active = true;
					}

					// Useful to get the child's locked states and update the tab's
					tabState = getTabState(tabState, dst.getLockedState());

					panel.add(dst.guiElement());
					createGroupFlag = true;
				}
			}
			if (createGroupFlag) {
				JScrollPane dstGrpPane = new JScrollPane(panel);
				// Each scroll step is just under one destination button height.
				dstGrpPane.getVerticalScrollBar().setUnitIncrement(DEFAULT_DST_HEIGHT-1);            			        				
				dstPane.addTab(
						grp.longName,dstGrpPane);
				
				// The tab was just appended, so its index is the last one. The group keeps it
				// together with the pane for later recolouring and tab selection.
				grp.setDstTabID(dstPane.getTabCount() - 1);
				grp.setDstTabPane(dstPane);
				grp.setDstState(active);
				grp.setPanel(panel, AutoPanelGrp.DST_GRP);
				grp.setTabColors(settings, AutoPanelGrp.DST_GRP);

				grp.setTabState(tabState);
			}

			// Reset before the source pass so a source panel is never mixed with the destination
			// one.
			panel = null;
			active = false;
			
			// Add source panels
			for (Iterator<SrcDevice> srcs = routerData.GetSortedSrcs();
					 srcs.hasNext();) {
				
				src = (AutoPanelSrc) srcs.next();
				if (grp.id == src.groupID) {
					if (panel == null) {
						panel = new JPanel();
						panel.setLayout(new FlexGridLayout(this));                        
					}
					// Set up the colors
					panel.setBackground(settings.getPanelSrcBackColor());
					src.setBtnColors(settings.getSrcBackColor(),
							settings.getSrcFontColor(),
							settings.getSrcActiveBackColor(),
							settings.getSrcActiveFontColor());
					panel.add(src.guiElement());					
				}
			}			

			// The source tab is made only when the group has at least one source.
			if (panel != null) {
				JScrollPane srcGrpPane = new JScrollPane(panel);
				srcGrpPane.getVerticalScrollBar().setUnitIncrement(DEFAULT_SRC_HEIGHT-1);				
				srcPane.addTab(				
						grp.longName,srcGrpPane);
				grp.setSrcTabID(srcPane.getTabCount() - 1);
				grp.setSrcTabPane(srcPane);
				grp.setSrcState(active);
				grp.setPanel(panel, AutoPanelGrp.SRC_GRP);					
				grp.setTabColors(settings, AutoPanelGrp.SRC_GRP);
			}
		}
	}

	// Combines a destination's locked state (1 or 2) into the tab state; 3 means both
	private int getTabState(int tabState, int state){
		// Merges one destination's lock state into the running tab state. For example, CLEAR then
		// LOCKED gives LOCKED, and a later PROTECTED gives BOTH. Any other state leaves the value
		// unchanged.
		switch (state) {
			case AutoPanelDst.LOCKED:
				if (tabState == AutoPanelGrp.PROTECTED || tabState == AutoPanelGrp.BOTH) {
					tabState = AutoPanelGrp.BOTH;
				} else {
					tabState = AutoPanelGrp.LOCKED;
				}
				break;
			case AutoPanelDst.PROTECTED:
				if (tabState == AutoPanelGrp.LOCKED || tabState == AutoPanelGrp.BOTH) {
					tabState = AutoPanelGrp.BOTH;
				} else {
					tabState = AutoPanelGrp.PROTECTED;
				}
				break;
			default:
			// Nothing to do
		}
		return tabState;
	}

	/**
	 * Builds every action and checkbox used by the menus and toolbars. parent is the frame, used
	 * to centre dialogs.
	 */
	private void buildActions( final JFrame parent ) {
		openAction=
                new AbstractAction("Open...",new ImageIcon(getImage("open.gif"))) {
					public void actionPerformed(ActionEvent e) {
						openFileDialog.setVisible(true);
						// The AWT file dialog gives null directory and file when the user cancels,
						// so nothing is opened then.
						if (openFileDialog.getDirectory() != null && openFileDialog.getFile() != null) {
							openFile(openFileDialog.getDirectory(),openFileDialog.getFile());
						}
					}
				};

        // Same shutdown steps as closing the window: hide, save three window positions, close the
        // socket, exit.
        exitAction =
                new AbstractAction("Exit",new ImageIcon(getImage("exit.gif"))) {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                saveWindowPosition();
            	presetDialog.saveWindowPosition();
            	emergencyPanel.saveWindowPosition();
                if (protocol != null) {
                    protocol.close();
                }
                System.exit(0);
            }
        };

        aboutAction =
                new AbstractAction("About AutoPanel",new ImageIcon(getImage("help.gif"))) {
            public void actionPerformed(ActionEvent e) {
                aboutDialog.setLocationRelativeTo(parent);
                aboutDialog.setVisible(true);
            }
        };

        connectAction =
                new AbstractAction("Connect...",new ImageIcon(getImage("connect.gif"))) {
            public void actionPerformed(ActionEvent e) {
                // The old connection is closed and given two seconds before a new one is built
                // from the current settings.
                protocol.close();
                // Give things time to shutdown
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                }
                // statusGuy and routerGuy are used because this here would name the action. The
                // preset dialog is pointed at the new connection too.
                protocol = new SocketProtocol(statusGuy, null, null, null, routerGuy, null, null, settings, null, null);
                presetDialog.protocol = protocol;
            }
        };

        colorConfigAction =
                new AbstractAction("Color Configuration",new ImageIcon(getImage("help.gif"))) {
            public void actionPerformed(ActionEvent e) {
                colorDialog.setLocationRelativeTo(parent);
                colorDialog.setVisible(true);
                // Reapplies colours from settings to the shuffle pane, every button and every tab.
                updateGUI();
            }
        };

        stationIDAction =
                new AbstractAction("Set Station #", new ImageIcon(getImage("help.gif"))) {
            public void actionPerformed(ActionEvent e) {
                stationDialog.setLocationRelativeTo(parent);
                stationDialog.setVisible(true);
            }
        };

        /*
         * Selected destination actions
         */
        clearAction =
                new AbstractAction("Clear Selected Destinations",new ImageIcon(getImage("Deselect.gif"))) {
            public void actionPerformed(ActionEvent e) {
                clearSelectedDsts();
            }
        };

        // Lock and protect act on every active destination. With auto clear on, the selection is
        // dropped afterwards.
        lockAction =
                new AbstractAction("Lock Selected Destinations",new ImageIcon(getImage("lock.gif"))) {
            public void actionPerformed(ActionEvent e) {
                lockSelectedDsts();
                if (settings.getAutoclear()) {
                    clearSelectedDsts();
                }
            }
        };

        protectAction = new AbstractAction("Protect Selected Destinations",new ImageIcon(getImage("protect.GIF"))) {
        	public void actionPerformed( ActionEvent e ) {
        		protectSelectedDsts();
        		if( settings.getAutoclear() ) {
        			clearSelectedDsts();
                }
            }
        } ;
        
        // Clearing locks never triggers auto clear, so the selection remains after it.
        clearLockedAction =
                new AbstractAction("Clear Lock/Protect from Selected Destinations",new ImageIcon(getImage("clear.gif"))) {
            public void actionPerformed(ActionEvent e) {
                clearLockSelectedDsts();
            }
        };

        /*
         * Settings.
         */
        autoClearM = new JCheckBoxMenuItem(
                "Destination Auto Clear");
        autoClearM.setSelected(settings.getAutoclear());
        // Menu side of auto clear: saves the setting and copies the state to the toolbar checkbox.
        ItemListener autoClearListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JCheckBoxMenuItem mi = (JCheckBoxMenuItem) e.getSource();
                boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
                settings.setAutoclear(selected);
                settings.saveSettings();
                // The checkbox is built just after this listener, hence the null check.
                // setSelected on a JCheckBox fires no ActionEvent, so the checkbox listener does
                // not run again.
                if (autoClearAction != null) {
                    autoClearAction.setSelected(selected);
                }
            }
        };
        autoClearM.addItemListener(autoClearListener);

        autoClearAction = new JCheckBox(
                "Destination Auto Clear");
        autoClearAction.setSelected(settings.getAutoclear());
        autoClearAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBox source = (JCheckBox) e.getSource();
                boolean selected = source.isSelected();
                settings.setAutoclear(selected);
                settings.saveSettings();
                // setSelected on the menu item fires its ItemListener when the state changes. That
                // listener saves again and sets the checkbox to the value it already has.
                if (autoClearM != null) {
                    autoClearM.setSelected(selected);
                }
            }
        });

        singleDestM = new JCheckBoxMenuItem("Single Dest Mode");
        singleDestM.setSelected(settings.getSingleDest());
        ItemListener singleDestListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JCheckBoxMenuItem mi = (JCheckBoxMenuItem) e.getSource();
                boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
                settings.setSingleDest(selected);
                settings.saveSettings();
                if (singleDestAction != null) {
                    singleDestAction.setSelected(selected);
                }
            }
        };
        singleDestM.addItemListener(singleDestListener);

        singleDestAction = new JCheckBox("Single Dest Mode");
        singleDestAction.setSelected(settings.getSingleDest());
        singleDestAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBox source = (JCheckBox) e.getSource();
                boolean selected = source.isSelected();
                settings.setSingleDest(selected);
                settings.saveSettings();
                if (singleDestM != null) {
                    singleDestM.setSelected(selected);
                }
            }
        });

        //==== Preset mode setup
        presetM = new JCheckBoxMenuItem("Preset Mode");
        presetM.setSelected(settings.getPreset());
        // Besides saving and mirroring, preset mode shows or hides the preset dialog.
        ItemListener presetListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JCheckBoxMenuItem mi = (JCheckBoxMenuItem) e.getSource();
                boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
                settings.setPreset(selected);
                settings.saveSettings();
                if (presetAction != null) {
                    presetAction.setSelected(selected);
                }
                
                // Turning preset mode off only hides the dialog; queued salvos in
                // currentSalvosArray are not touched here.
                showPresetDlg(selected, parent);
            }
        } ;
        presetM.addItemListener(presetListener);

        presetAction = new JCheckBox( "Preset Mode" );
        presetAction.setSelected(settings.getPreset());
        presetAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBox source = (JCheckBox) e.getSource();
                boolean selected = source.isSelected();
                settings.setPreset(selected);
                settings.saveSettings();
                if (presetM != null) {
                    presetM.setSelected( selected );
                }
                showPresetDlg(selected, parent);
            }
        } );

        //==== Emergency panel button
        emergencyM = new JCheckBoxMenuItem("Emergency sources");
        // The initial check state uses the same exact yes test as the constructor, so the menu
        // matches the panel's visibility at start.
        if (settings.getGenericEntrySingleString("autopanel_emergency_panel_enabled").compareTo("yes") == 0){
        	emergencyM.setSelected(true);
        }else{
        	emergencyM.setSelected(false);
        }
        
        // The menu item shows or hides the emergency panel and mirrors the state to the checkbox.
        ItemListener emergencyListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JCheckBoxMenuItem mi = (JCheckBoxMenuItem) e.getSource();
                boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
                if (emergencyCheckBox != null) {
                    emergencyCheckBox.setSelected(selected);
                }

                emergencyPanel.setVisible(selected);
            }
        } ;
        emergencyM.addItemListener( emergencyListener );

        emergencyCheckBox = new JCheckBox( "Emergency sources",new ImageIcon(getImage("emergency.gif")) ) {

            public void actionPerformed(ActionEvent e) {

                if (emergencyPanel.isVisible()){
                    emergencyPanel.setVisible(false);
                }else{
                    emergencyPanel.setVisible(true);
                }
            }
            
        };

        // The toolbar button toggles the panel from its current visibility and sets the menu item
        // to match. The menu item's listener then applies the same visibility again.
        emergencyAction = new AbstractAction("Emergency sources", new ImageIcon(getImage("emergency.gif")) ) {

            public void actionPerformed(ActionEvent e) {

                if (emergencyPanel.isVisible()){
                    emergencyPanel.setVisible(false);
                    emergencyM.setSelected(false);
                }else{
                    emergencyPanel.setVisible(true);
                    emergencyM.setSelected(true);                    
                }
            }
            
        };
        
        //==== Audio shuffle panel button
        shuffleM = new JCheckBoxMenuItem("Audio shuffle pane");
        shuffleM.setSelected(shuffleEnable);
        
        // Shuffle on or off is saved as yes or no. updateGUI rebuilds the pane, which is empty
        // when off, and validate lays the frame out again.
        ItemListener shuffleListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JCheckBoxMenuItem mi = (JCheckBoxMenuItem) e.getSource();
                shuffleEnable = (e.getStateChange() == ItemEvent.SELECTED);
                settings.setGenericEntry("auto_panel_audio_shuffle_enable", (shuffleEnable)? "yes":"no");
                settings.saveSettings();
                
                updateGUI();
                validate();
            }
        } ;
        shuffleM.addItemListener( shuffleListener );

        // Set the pane tab (destinations groups) which goes at the left
        setPaneOrderM = new JCheckBoxMenuItem("Show Dest tab to the Left");
        setPaneOrderM.setSelected(settings.getDestPaneOrderLeft());

        // Only the stored order changes. The constructor is the only place that applies it, hence
        // the restart message.
        ItemListener paneOrderListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
                settings.setDestpaneOrderLeft(selected);
                settings.saveSettings();

                String      msg =   " This change will take effect when AutoPanel is restarted";
                
                JOptionPane.showMessageDialog( null,  new StringBuilder().append( msg ).append("\n\n ").append("").toString(),
                                "Changing Destination tab Position",
                                JOptionPane.INFORMATION_MESSAGE);
            }
        } ;
        setPaneOrderM.addItemListener( paneOrderListener );
        
        // Action to display the dst channels for a given source
        dstsBySrcAction = new AbstractAction("Show destinations associated with this source", null) {
           // The source shown is the one the source popup set just before this menu appeared.
           @Override
           public void actionPerformed(ActionEvent e) {
              destsDialog.setLocationRelativeTo(parent);
              destsDialog.setVisible(true);
           }
        };
    }
    
    /**
     * Refreshes the dialog from the pending salvos before showing it, so it never shows a stale
     * list.
     */
    private void showPresetDlg(boolean sel, JFrame parent){
    	if (sel) {                    
            // Update the presets
            presetDialog.updatePresets(currentSalvosArray);

            presetDialog.setVisible(true);
        }else{
        	presetDialog.setVisible(false);
        }
    }

    private void buildMenuBar() {
        menuBar = new JMenuBar();
        setJMenuBar(menuBar);

        // File menu
        //
        fileMenu = new JMenu("File", true);
        menuBar.add(fileMenu);

        // Menu entries drop the action icons; the icons are shown only on the toolbars.
        JMenuItem mi = fileMenu.add(openAction);
        mi.setIcon(null);
        mi = fileMenu.add(connectAction);
        mi.setIcon(null);
        fileMenu.addSeparator();
        mi = fileMenu.add(exitAction);
        mi.setIcon(null);

        // Config menu
        configMenu = new JMenu("Config", true);
        menuBar.add(configMenu);
        mi = configMenu.add(colorConfigAction);
        mi.setIcon(null);
        mi = configMenu.add(stationIDAction);
        mi.setIcon(null);
        mi = configMenu.add(setPaneOrderM);
        mi.setIcon(null);
        mi = configMenu.add(autoClearM);
        mi.setIcon(null);
        mi = configMenu.add(singleDestM);
        mi.setIcon(null);
        mi = configMenu.add(presetM);
        mi.setIcon(null);
        mi = configMenu.add(emergencyM);
        mi.setIcon(null);
        mi = configMenu.add(shuffleM);
        mi.setIcon(null);

        // Help menu
        helpMenu = new JMenu("Help");
        menuBar.add(helpMenu);
        mi = helpMenu.add(aboutAction);
        mi.setIcon(null);
    }

    private void buildToolBar() {
        // Toolbar
        toolBar = new JToolBar();
        toolBar.setFloatable(false);

        // Toolbar buttons show only the icon, with a tooltip in place of the text.
        JButton button = toolBar.add(openAction);
        button.setText("");
        button.setToolTipText("Open status view file");
        button = toolBar.add(connectAction);
        button.setText("");
        button.setToolTipText("Connection parameters");
        button = toolBar.add(emergencyAction);
        button.setText("");
        button.setToolTipText("Emergency Sources");

        toolBar.addSeparator();
        button = toolBar.add(exitAction);
        button.setText("");
        button.setToolTipText("Exit program");

        toolBar.addSeparator();
        button = toolBar.add(aboutAction);
        button.setText("");
        button.setToolTipText("About AutoPanel");
    }

    // Bring destinations buttons.  Perform page level actions on them.
    private void buildDstToolBar() {

        // Destination actions work on every active destination. The auto clear and single dest
        // checkboxes are the same objects the Config menu mirrors.
        dstToolBar = new JToolBar();
        dstToolBar.setFloatable(false);

        JButton button = dstToolBar.add(clearAction);
        button.setText("");
        button.setToolTipText("Clear Selected Destinations");
        dstToolBar.addSeparator();


        button = dstToolBar.add(lockAction);
        button.setText("");
        button.setToolTipText("Lock selected destinations");

        button = dstToolBar.add(protectAction);
        button.setText("");
        button.setToolTipText("Protect selected destinations");
        
        button = dstToolBar.add(clearLockedAction);
        button.setText("");
        button.setToolTipText("Clear Locks/Protects from selected destinations");
        dstToolBar.add(autoClearAction);
        dstToolBar.add(singleDestAction);
        dstToolBar.addSeparator();
    }

    /**
     * The About box is modal. Its OK button goes through actionPerformed with the okAbout command,
     * which hides it.
     */
    private void buildAboutDialog() {
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(Box.createVerticalStrut(10));
        JLabel label = new JLabel("AutoPanel Version 1.6");
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        box.add(label);
        box.add(Box.createVerticalStrut(10));
        label = new JLabel("  Router Control  ");
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        box.add(label);
        label = new JLabel("Application");
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        box.add(label);
        label = new JLabel("");
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        box.add(label);
        box.add(Box.createVerticalStrut(10));
        label = new JLabel("Copyright (c) 2011-2015");
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        box.add(label);
        label = new JLabel("Acme Video Systems");
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        box.add(label);
        label = new JLabel("All rights reserved");
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        box.add(label);
        box.add(Box.createVerticalStrut(10));

        JButton button = new JButton(" OK ");
        button.setActionCommand("okAbout");
        button.addActionListener(this);
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        box.add(button);

        box.add(Box.createVerticalStrut(10));
        aboutDialog = new JDialog(this, "About AutoPanel");
        aboutDialog.getContentPane().add(box);
        aboutDialog.setModal(true);
        aboutDialog.setResizable(false);
        aboutDialog.pack();
    }

    private void openFile(String dirname, String filename) {
        // Clear current salvos array
        String saveIP = settings.getIPAddress1();
        // Pending salvos and all parsed devices are cleared before parsing, so nothing from the
        // previous file survives.
        currentSalvosArray.clear();
        routerData.clearAll();        
        // The directory string is joined directly to the file name.
        routerData.parse(dirname + filename);
        settings.setViewPathname(dirname + filename);
        // Like at start, the controller address comes from the new file and is saved before
        // reconnecting.
        settings.setIPAddress1(routerData.getSc4IpAddr());
        settings.saveSettings();

        // Set title using the file name
        setTitle("Acme Video Systems - AutoPanel - Router Control - "+dirname+filename);
        // Rebuilds both tab panes from the new data.
        buildGUI(dstPane, srcPane);

        // Pending data should have been clear
        presetDialog.updatePresets(currentSalvosArray);
        // The preset dialog is refreshed with the now empty salvo list, and then reloads its
        // salvos.
        presetDialog.reloadSalvos();
        
        // Reconnects to the address just read: close, wait two seconds, build a new
        // SocketProtocol, and hand it to the preset dialog.
        protocol.close();
        // Give things time to shutdown
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ie) {
        }
        protocol =
                new SocketProtocol(this, null, null, null, this, null, null, settings, null, null);
        presetDialog.protocol = protocol;
    }

    //
    // StatusReceiver implementation
    //
    @Override
    public synchronized void receiveStatusMessage(final String message) {
        // The label is changed on the event dispatch thread, and only there.
        Runnable status = new Runnable() {
            public void run() {
                statusMessage.setText(message);
            }
        };
        SwingUtilities.invokeLater(status);
    }

    // Append to the end of the current status message
    //
    @Override
    public synchronized void appendStatusMessage(final String message) {
        // The current text is read when the runnable runs, so appends queued one after another
        // land in order.
        Runnable status = new Runnable() {
            public void run() {
                statusMessage.setText(statusMessage.getText()+message);
            }
        };
        SwingUtilities.invokeLater(status);
    }

    /**
     * Adopts the connection that reports itself up, and asks for the full routing matrix and the
     * active locks so the buttons show current state.
     */
    @Override
    public synchronized void communicationsUp(SocketProtocol proto) {
        protocol = proto;
        // Request routing update
        protocol.requestMatrixWithEndFlag();
        // Request active locks
        protocol.requestLockStatus();
        
        Runnable up =
                new Runnable() {
            public void run() {
                // Swaps the status icon on the event thread; statusIcon always names the label
                // currently in the bar.
                statusBar.remove(statusIcon);
                statusBar.add(iconImageUp);
                statusIcon = iconImageUp;
                statusBar.updateUI();
                statusIcon.updateUI();
                invalidate();
                repaint();
            }
        };
        SwingUtilities.invokeLater(up);
    }

    @Override
    public synchronized void communicationsDown() {
        // Same swap back to the down icon. Routing and lock display stay as they were until the
        // next update.
        Runnable down =
                new Runnable() {
            public void run() {
                statusBar.remove(statusIcon);
                statusBar.add(iconImageDown);
                statusIcon = iconImageDown;
                statusBar.updateUI();
                statusIcon.updateUI();
                invalidate();
                repaint();
            }
        };
        SwingUtilities.invokeLater(down);
    }

    /**
     * The callbacks from here to monitorUpdate that have empty bodies are those this panel does
     * not display.
     */
    @Override
    public synchronized void levelUpdate(int level, String name, int type, int stereoLevel, int physicalLevel) {
    }

    @Override
    public synchronized void inputDeviceUpdate(int index, DeviceEntry entry) {
    }

    @Override
    public synchronized void outputDeviceUpdate(int index, DeviceEntry entry) {
    }

    @Override
    public synchronized void outputEndOfDeviceTableUpdate() {
    }

    @Override
    public synchronized void inputEndOfDeviceTableUpdate() {
    }

    @Override
    public void sysId(byte[] id) {
    }

    // RouterReceiver
    //
    @Override
    public synchronized void xptUpdate(int input, int output, int levelBits) {
            // A crosspoint report is handled later on the event thread by TakeStatus, with the
            // input already known.
            SwingUtilities.invokeLater(new TakeStatus(this, input, output, levelBits));
    }
    
    @Override
    public synchronized void lockUpdate(short dest, short panel, int levels, int types) {
            // Both lock callbacks queue the same LockStatus. The panel arguments are not passed
            // on.
            SwingUtilities.invokeLater(new LockStatus(dest, levels, types));
    }

	@Override
    public synchronized void lockUpdate(short dest, int[] panels, int levels, int types) {
    		SwingUtilities.invokeLater(new LockStatus(dest, levels, types));
    }

    @Override
    public void accountUpdate(int index, Account station) {
    }

    @Override
    public void stationUpdate(int index, Station station) {
    }

    @Override
    public void monXptUpdate(int output, int levels) {
    }
    
    @Override
    public synchronized void outputUpdate(int output, int[] inputs) {
            // A per-level report: inputs[i] is the input routed on level i, or -1 if none.
            SwingUtilities.invokeLater(new TakeStatus(this, output, inputs));
    }

    @Override
    public synchronized void matrixStatusDone() {
    }

    @Override
    public void shuffleStatus(int dst, byte[] status) {
       // The reported status replaces the destination's shuffle array. Then the display is rebuilt
       // from all selected destinations.
       DstDevice dstDevice = routerData.getDst(dst);
       dstDevice.shuffle = status;
       updateAudioShuffleStatus();
    }
    
    @Override
    public void monitorUpdate(int[] outputs) {
    }

    /**
     * Resets the shuffle title and destination channel texts to blank, and sets select all back to
     * offering Select All.
     */
    private void clearAudioShuffleStatus(){

    	if (!shuffleEnable){
    		return;
    	}
    	
    	shuffleDstTitle.setText("Destination audio channel assignments");
    	for (JButton dst: dstChan) {
            dst.setText("     ");
        }
    	
    	dstChanSelectAllButton.setSelected(true);
    	dstChanSelectAllButton.setText(DST_CHAN_SELECT_ALL);
    }
    
    // Display the audio shuffle status for selected dsts
    public void updateAudioShuffleStatus(){
    	
    	// Builds one combined view of the channel assignments of every selected destination. A
    	// pending preset counts ahead of the reported status.
    	if (!shuffleEnable){
    		return;
    	}
    	
    	// Clearing first means channels that end up undefined show blank.
    	clearAudioShuffleStatus();
    	
    	byte shuffle[] = new byte[SrcDevice.NUM_AUDIO_CHANNELS];
    	boolean preset[] = new boolean[SrcDevice.NUM_AUDIO_CHANNELS];
    	    	
    	// Initialize all shuffle elements to 'Undefined'
    	for (int i = 0; i < shuffle.length; i++){
    		// Every channel starts as undefined, so the first destination's value is taken as is.
    		shuffle[i] = AUDIO_CHANNEL_STATUS_UNDEFINED;
    		preset[i] = false;
    	}
    	
    	// Merge rule: a later destination that differs on a channel makes it various. For example,
    	// two destinations mapping channel 0 to sources 3 and 5 give various, while both mapping
    	// it to 3 keep 3.
    	for (AutoPanelDst dst: selectedDsts.values()) {
    		// The title names the destination only when exactly one is selected.
    		if (selectedDsts.size() == 1){
    			shuffleDstTitle.setText("Destination [" + dst.shortName + "] audio channel assignments");
    		}else{
    			shuffleDstTitle.setText("Destination <various> audio channel assignments");
    		}
    		byte pendingShuffle[] = currentSalvosArray.getPendingShuffle(dst);
    		for (int i = 0; i < SrcDevice.NUM_AUDIO_CHANNELS; i++){
    			// Without a pending preset the destination's reported value is merged. With one,
    			// the pending value is merged instead.
    			if (pendingShuffle == null){
    				// Nothing is pending, use the status from this dest
    				
    				if (shuffle[i] == AUDIO_CHANNEL_STATUS_UNDEFINED){
    					// Use the value of current dest if not already defined 
    					shuffle[i] = dst.shuffle[i];
    				}else{
    					// Check the matching between current value and this dst
    					if (shuffle[i] != dst.shuffle[i]){
    						// Set them to various
    						shuffle[i] = AUDIO_CHANNEL_STATUS_VARIOUS;
    					}
    				}
    			
    			}else{ 
    				// There are pending presets, used them
    				
    				if (shuffle[i] == AUDIO_CHANNEL_STATUS_UNDEFINED){
    					// Use the value of current dest if not already defined 
    					shuffle[i] = pendingShuffle[i];
    				}else{
    					// Check the matching between current value and this dst
    					if (shuffle[i] != pendingShuffle[i]){
    						// Set them to various
    						shuffle[i] = AUDIO_CHANNEL_STATUS_VARIOUS;
    					}
    				}
    				
    				// A channel is flagged preset when the merged value differs from this
    				// destination's reported value, so it is drawn in the preset colour.
    				if (dst.shuffle[i] != shuffle[i]){
    					preset[i] = true;
    				}
    			}
    		}
    	}
    	
    	for (int i = 0; i < SrcDevice.NUM_AUDIO_CHANNELS; i++){
    		dstChan[i].setForeground(Color.BLACK);
    		// Various and assigned channels use the preset colour when flagged. Undefined and
    		// unknown channels stay black.
    		if (shuffle[i] == AUDIO_CHANNEL_STATUS_VARIOUS){
    			// If some of the selected dst channels is pending, use the preset font color
    			if (preset[i]){
    				dstChan[i].setForeground(settings.getShufflePresetFontColor());
    			}else{
    				dstChan[i].setForeground(settings.getDstFontColor());
    			}
    			
    			dstChan[i].setText("<various>");
    		}else if (shuffle[i] == AUDIO_CHANNEL_STATUS_UNDEFINED){
    			dstChan[i].setText("     ");
    		}else if (shuffle[i] == AUDIO_CHANNEL_STATUS_UNKNOWN){
    			dstChan[i].setText("<unknown>");
    		}else{
    			if (preset[i]){
    				dstChan[i].setForeground(settings.getShufflePresetFontColor());
    			}else{
    				dstChan[i].setForeground(settings.getDstFontColor());
    			}
    			// The assignment is shown as the name of the source channel button it points to,
    			// so renamed channels appear by their new name.
    			dstChan[i].setText(srcChan[shuffle[i]].getText());
    		}
    	}
    	
    	// Lays the frame out again after the button texts changed.
    	this.validate();
    	    	
    }
	
	public void buildPopupMenu(){
		// One menu for every source button. BtnMouseListener sets the source name on the dialog
		// before showing it.
		popupMenu = new JPopupMenu();
		popupMenu.add(new JMenuItem(dstsBySrcAction));
	}

	private void toggleDstTab(int index) {
		// Relies on the layout buildGUI makes: each tab is a JScrollPane whose view is a JPanel
		// holding only DstPanel entries. Each destination's active state is flipped and
		// selectedDsts follows it.
		JScrollPane scroller = (JScrollPane) dstPane.getComponent(index);
		JPanel panel = (JPanel) scroller.getViewport().getComponent(0);
		Component[] buttons = panel.getComponents();
		for (Component c : buttons) {
			DstPanel control = (DstPanel) c;
			DstButton button = control.getButton();
			AutoPanelDst dst = button.dst;
			dst.toggleActiveState();
			if (dst.getActiveState()) {
				selectedDsts.put(dst.index,dst);
			} else {
				selectedDsts.remove(dst.index);

			}
		}
	}

   // Very similar to toggleDstTab
   private void selectDstTab(int index) {
      // Unlike toggleDstTab, this only ever selects, so tabs selected in a range stay selected.
      JScrollPane scroller = (JScrollPane) dstPane.getComponent(index);
      JPanel panel = (JPanel) scroller.getViewport().getComponent(0);
      Component[] buttons = panel.getComponents();
      for (Component c : buttons) {
         DstPanel control = (DstPanel) c;
         DstButton button = control.getButton();
         AutoPanelDst dst = button.dst;
         dst.setActiveState( true );
         selectedDsts.put( dst.index, dst );
      }
   }

    @Override
    public void stateChanged( ChangeEvent e ) {
    	// Fires on destination tab changes. A plain switch only records the anchor tab; shift
    	// selects a range of tabs and ctrl toggles one.
    	JTabbedPane pane = (JTabbedPane) e.getSource();
    	// While the tabs are rebuilt the pane may report no selection, and there is no panel to
    	// read then.
    	if (pane.getSelectedIndex() < 0) return; // the tabs are being rebuilt
    	JScrollPane scroller = (JScrollPane) pane.getSelectedComponent();
    	JPanel panel = (JPanel) scroller.getViewport().getComponent(0);
    	Component[] buttons = panel.getComponents();
    	for (Component c : buttons) {
    		DstPanel control = (DstPanel) c;
    		DstButton button = control.getButton();
    		AutoPanelDst dst = button.dst;
    	}
        // Without modifiers the clicked tab becomes the anchor for a later shift click.
        if( !shiftPressed && !ctrlPressed ) {
        	tabSelected = pane.getSelectedIndex();
        } else {
        	int tab = pane.getSelectedIndex();
        	
        	// Example: anchor 1, shift click tab 3 selects every destination in tabs 1, 2 and 3.
        	// The anchor stays 1, so a further shift click measures from it again.
        	if( shiftPressed ){
        		if( tabSelected < tab ) {
        			for (int i = tabSelected; i <= tab; i++){
        				selectDstTab(i);
                 }
        		} else {
        			for (int i = tab; i <= tabSelected; i++){
        				selectDstTab(i);
                 }
        		}	
        	} else if( ctrlPressed ) { 
        		// Ctrl moves the anchor to the clicked tab and toggles every destination in it.
        		tabSelected = tab;
           	toggleDstTab(tab);
        	} 
        	// Redraws button colours and group tab states after a range or toggle.
        	updateGUI();
        }
    } // stateChanged
    
    
    @Override
    public void keyTyped( KeyEvent e ) {
    }

    @Override
    public void keyPressed( KeyEvent e ) {
        // Key events arrive only while the destination pane has focus; mouseEntered requests that
        // focus.
        int code = e.getKeyCode();
        if( code == KeyEvent.VK_SHIFT ) {
        	shiftPressed = true;
        } else if( code == KeyEvent.VK_CONTROL ) {
        	ctrlPressed = true;
        } 
    }
    
    @Override
    public void keyReleased( KeyEvent e ) {
        int code = e.getKeyCode();
        if( code == KeyEvent.VK_SHIFT ) {
        	shiftPressed = false;
        } else if( code == KeyEvent.VK_CONTROL ) {
        	ctrlPressed = false;
        } 
    }
    
    /**
     * Handles clicks on destination buttons. It keeps selectedDsts in step, asks for the shuffle
     * status and recomputes that group's tab state.
     */
    public class destButtonListener implements ActionListener {

        JTabbedPane dPane;
        Color activeColor = settings.getDstActiveFontColor();
        private AutoPanelApp app;

        destButtonListener(AutoPanelApp app, JTabbedPane pane) {
        	this.app = app;
            dPane = pane;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            if (source instanceof DstButton) {
                DstButton btn = (DstButton) e.getSource();
                AutoPanelDst dst = btn.dst;

                // In single dest mode the map is emptied before the new destination is added. The
                // other destinations are deactivated at the end.
                dst.toggleActiveState();
                if (dst.getActiveState()) {
                    if (settings.getSingleDest()) {
                        selectedDsts.clear();
                    }
                    selectedDsts.put(dst.index,dst);
                } else {
                    selectedDsts.remove(dst.index);
                }

                // Refresh the shuffle pane
                if (shuffleEnable){
                    // A status request for the clicked destination refreshes its shuffle display
                    // when the reply arrives.
                    protocol.requestAudioShuffleStatus(dst.index, 1, dst.audioShuffleLevels);

                    // When the last destination is deselected, every destination channel is
                    // deselected too and the pane is redrawn.
                    if (selectedDsts.isEmpty()){
                        for (DrawableButton button: dstChan){
                            button.setSelected(false);
                        }
                        app.updateShufflePane();
                    }
                }

                int id = dst.index;
                int grpID = dst.groupID;
                boolean active = false;

                // The group tab state is recomputed from every destination in the clicked one's
                // group, starting from the tab's current state.
                AutoPanelGrp grp = (AutoPanelGrp) routerData.getGrp(grpID);
                int tabState = grp.getTabState();
                for (Iterator<DstDevice> dests = routerData.getDsts();
                         dests.hasNext();) {
                    dst = (AutoPanelDst) dests.next();

                    if (grpID == dst.groupID) {
                        if (dst.getActiveState()) {
                            active = true;
                        }

                        int state = dst.getLockedState();
                        String name = dst.longName;

                        tabState = getTabState(tabState, dst.getLockedState());
                    }
                }
                grp.setDstState(active);
                grp.setTabColors(settings, AutoPanelGrp.DST_GRP);
                grp.setTabState(tabState);

                // Single dest mode deactivates every other active destination, which also triggers
                // updateGUI.
                if (settings.getSingleDest()) {
                   clearSelectedDsts(id);
                }
            }
            
        } // actionPerformed
    } // destButtonListener

    /**
     * Runs on the event thread and puts the routed source's name on a destination's status
     * display.
     */
    class TakeStatus implements Runnable {

        int input;
        int output;
        int levels;
        JFrame frame;
        int[] inputs;

        @SuppressWarnings("unused")
		private TakeStatus() {
        }
        
        /**
         * Per-level form: input is -1 until run picks one from inputs.
         */
        public TakeStatus(JFrame frame, int output, int[] inputs) {
                this.frame = frame;
                input = -1;
                this.output = output;
                this.levels = 0;
                this.inputs = inputs;
        }
        
        /**
         * Crosspoint form: the input and its level bits are already known.
         */
        public TakeStatus(JFrame frame, int input, int output, int levels) {
            this.frame = frame;
            this.input = input;
            this.output = output;
            this.levels = levels;
            this.inputs = null;
        }

        @Override
        public void run() {
        		AutoPanelDst dst;
        		AutoPanelSrc src;

                // For a per-level report, the first routed input wins and its levels become the
                // mask.
                if (input == -1) {
                        // Routing of the output is given per level
                        if (inputs == null) {
                                return;
                        }
                        
                        // Use the first routed input and collect the levels
                        // on which it is routed
                        levels = 0;
                        // Example: inputs {-1, 5, 5, 7} gives input 5 and levels binary 110, which
                        // is 6. Level 3, routed to input 7, is ignored.
                        for (int i = 0; i < inputs.length; i++) {
                                if ( input == -1 && inputs[i] != -1) {
                                        input = inputs[i];
                                }

                                if ( input != -1 && input == inputs[i]) {
                                        levels |= (1 << i);
                                }
                        }
                }
                
                // Nothing is shown when no level is routed or the report has no levels.
                if (input == -1
                                        || levels == 0) {
                                return;
                }

                // Unknown destination or source indexes are ignored.
                dst = (AutoPanelDst) routerData.getDst(output);
                src = (AutoPanelSrc) routerData.getSrc(input);
                if (dst == null || src == null) {
                    return;
                }

                // Display the source if any routed level is shared by the dst and src
                if ((dst.levels & src.levels & levels) != 0) {
                    // Shown only when a reported level is one that both devices carry. For
                    // example, dst 101, src 011 and levels 011 share level 0.
                    dst.status.setText(src.longName);
                }
        }
    }


    /**
     * Runs on the event thread. It turns a lock report into a destination lock state and updates
     * the group tab.
     */
    class LockStatus implements Runnable {

    	short dest;
        int levels;
        int types;
        
        @SuppressWarnings("unused")
        private LockStatus() {
        }

        public LockStatus(short dest, int levels, int types) {
            this.dest = dest;
            this.levels = levels;
            this.types = types;
        }

        public void run() {
            AutoPanelDst dst;
            int     dstID = dest;

            // Reports for destinations not in the current data are dropped.
            dst = (AutoPanelDst) routerData.getDst(dstID);
            if (dst == null){
                return;
            }

            int state = AutoPanelDst.CLEAR;

            // A level bit set in levels but not in types means protected; a level bit set in both
            // means locked, and locked wins. Example: levels 011, types 001 gives protected from
            // bit 1, then locked from bit 0.
            if (((types ^ levels) & levels) != 0) {
                state = AutoPanelDst.PROTECTED;
            }
            
            if ((types & levels) != 0) {
                state = AutoPanelDst.LOCKED;
            }

            // Update this dst
            dst.setLockedState(state);

            // Need to find tab colour to match
            AutoPanelGrp grp = (AutoPanelGrp) routerData.getGrp(dst.groupID);

            // When a destination clears, others in the group may still be locked, so the tab state
            // is rebuilt from all of them.
            if (state == AutoPanelDst.CLEAR){

                // If this destination is now clear, go through them all
                // and pick new tab colour
                int tabState = AutoPanelGrp.CLEAR;
                // The tab is reset to clear before the recount.
                grp.setTabState(tabState);

                int grpID = dst.groupID;
                
                // Update the group tab with tab state
                for (Iterator<DstDevice> dests = routerData.getDsts();
                            dests.hasNext();) {
                    AutoPanelDst groupDst = (AutoPanelDst) dests.next();
                    if (grpID == groupDst.groupID) {
                            int theState = dst.getLockedState();
                            String name = dst.longName;
                            tabState = getTabState(tabState, groupDst.getLockedState());
                    }
                }
                grp.setTabState(tabState);
            } else {
            	// A locked or protected destination marks its group tab with its own state.
            	grp.setTabState(dst.getLockedState());
            }
        }
    }

   // Interface implementation for MouseListener
   //
   public class BtnMouseListener implements MouseListener {

      /**
       * Popups fire on press or on release depending on the platform, so both are checked.
       */
      @Override
      public void mousePressed(MouseEvent e) {
                  if (e.isPopupTrigger()){
                      showPopup(e);
                  }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
                  if (e.isPopupTrigger()){
                      showPopup(e);
                  }
      }

      private void showPopup(MouseEvent e){
         Object source = e.getSource();
         SrcDevice src;

         if (source instanceof SrcButton){
            src = ((SrcButton) source).src;
            // The dialog's source is set before the menu shows, so choosing the item lists
            // destinations for this source.
            destsDialog.setSrc(src.longName);
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
         }
      }

      @Override
      public void mouseClicked(MouseEvent e) {
      }

      @Override
      public void mouseEntered(MouseEvent e) {
      }

      @Override
      public void mouseExited(MouseEvent e) {
      }
   }

   /**
    * Handles clicks on source buttons. It queues or sends a take to every active destination.
    */
   public class srcButtonListener implements ActionListener {

      @Override
      public void actionPerformed(ActionEvent e) {
         Object source = e.getSource();
         SrcDevice src;
         AutoPanelDst apDst;

         if (source instanceof SrcButton) {

            // Get the source
            src = ((SrcButton) source).src;

            boolean valid = true;
            settings.getPreset();
            
            if (valid) {
               // Walks all destinations and uses their active state rather than selectedDsts.
               for (Iterator<DstDevice> dsts = routerData.getDsts();
                       dsts.hasNext();) {
                  apDst = (AutoPanelDst) dsts.next();
                  if (apDst.getActiveState()) {
                     // In preset mode the source and destination pair is queued and the preset
                     // dialog refreshed; nothing goes to the router.
                     if (settings.getPreset()) {
                        currentSalvosArray.put(src, apDst);

                        presetDialog.updatePresets(currentSalvosArray);
                     } else {
                        // Only the levels both devices carry are taken. For example, dst 101 and
                        // src 011 give 001. With no shared level nothing is sent.
                        long levels = apDst.levels & src.levels;
                        if (levels != 0){
                           protocol.takeStn(settings.getStationID(),(short) src.index.intValue(), (short) apDst.index.intValue(), (int) levels);
                        }
                     }
                  }
               }
            }
            // With auto clear on, destinations are deselected and the shuffle display is blanked
            // after the take.
            if (settings.getAutoclear()) {
               clearSelectedDsts();
               
               // Also clear the audio shuffle indicators
               clearAudioShuffleStatus();
            }
         }
      }
   }// srcButtonListener


/**
 * Reapplies settings to the whole display: rebuilds the shuffle pane, updates the emergency panel,
 * then recolours every button and group tab.
 */
void updateGUI() {

    	AutoPanelSrc src;
        AutoPanelDst dst;
        AutoPanelGrp grp;

        // First, update the shuffle panel
        buildShufflePane();
        // updateShufflePane also redraws assignments and saves channel names.
        updateShufflePane();
        // Second, update the emergency panel 
    	emergencyPanel.update();

    	// Third, update every family element 
    	for (Iterator<DevGroup> grps = routerData.getGrps(); grps.hasNext();) {

		// Each group's tab state is reset to clear and rebuilt from its destinations, so stale
		// lock marks disappear.
		boolean existsFlag = false;
                boolean active = false; 				    
                int tabState = AutoPanelGrp.CLEAR;
                grp = (AutoPanelGrp) grps.next();		
			// Groups with no destinations keep the clear state set here.
			grp.setTabState(tabState);
                
                // Destination updates
                for (Iterator<DstDevice> dsts = routerData.getDsts(); dsts.hasNext();) {
                    dst = (AutoPanelDst) dsts.next();
                    if (grp.id == dst.groupID.intValue()) {
                        dst.setBtnColors(settings.getDstBackColor(),
                                settings.getDstFontColor(),
                                 settings.getDstActiveBackColor(),
                                settings.getDstActiveFontColor(),
                                settings.getStatusBackColor(),
                                settings.getStatusFontColor());
                        if (dst.getActiveState()) {
                            active = true;
                        }
                     
                        tabState = getTabState(tabState, dst.getLockedState());
                        existsFlag = true;
                    }
                }
                // Group colours are touched only on a side where the group has members.
                if ( existsFlag ) {
                    grp.setDstState(active);
                    grp.setTabColors(settings, AutoPanelGrp.DST_GRP );
                    grp.setTabState( tabState );
                }
                
                // Source updates
                active = false;
		existsFlag = false;
                for (Iterator<SrcDevice> srcs = routerData.getSrcs(); srcs.hasNext();) {
                	src = (AutoPanelSrc) srcs.next();
                    if (grp.id == src.groupID.intValue()) {
                    	src.setBtnColors(settings.getSrcBackColor(),
                    			                settings.getSrcFontColor(),
                    			                settings.getSrcActiveBackColor(),
                    			                settings.getSrcActiveFontColor());
                    	if (src.getActiveState()) {
                        			   active = true;
                            	}
                     existsFlag = true;
                    }
                }
                if ( existsFlag ) {
                    grp.setSrcState(active);
                    grp.setTabColors(settings, AutoPanelGrp.SRC_GRP);
                }                
            }        
    }
    
    // Select a source by name
    public void selectSrcByName(String srcName){

    	// An empty name selects nothing.
    	if (srcName.isEmpty()){
    		return;
    	}

    	for (Iterator<SrcDevice> srcs = routerData.getSrcs(); srcs.hasNext();){
    		AutoPanelSrc src = (AutoPanelSrc) srcs.next();
    		// Matches the first source whose short or long name equals the given name, ignoring
    		// case. It shows that source's group tab and focuses its button.
    		if (srcName.equalsIgnoreCase(src.shortName) || srcName.equalsIgnoreCase(src.longName)){
    			// Select the group tab
                int grpID = src.groupID;
                AutoPanelGrp grp = (AutoPanelGrp) routerData.getGrp(grpID);
                
                grp.SelectTab(AutoPanelGrp.SRC_GRP);
                src.button.setSelected(true);
                src.button.requestFocusInWindow();
                
                return;
    		}
    	}
    	
    	return;
    }

    // Select a dest by name
    public void selectDstByName(String dstName){

    	// An empty name returns at once. Without this guard every startsWith test below would be
    	// false anyway.
    	if (dstName.isEmpty()){
    		return;
    	}

    	for (Iterator<DstDevice> dsts = routerData.getDsts(); dsts.hasNext();){
    		AutoPanelDst dst = (AutoPanelDst) dsts.next();
    		// Matches the first destination whose short name is a prefix of the given name, so a
    		// short name of CAM also matches CAM10.
    		if (dstName.startsWith(dst.shortName)){
    			// Select the group tab
                int grpID = dst.groupID;
                AutoPanelGrp grp = (AutoPanelGrp) routerData.getGrp(grpID);
                
                grp.SelectTab(AutoPanelGrp.DST_GRP);
				dst.button.setSelected(true);
				dst.button.requestFocusInWindow();

                
                return;
    		}
    	}
    	
    	return;
    }
    
  	/**
  	 * Deactivates every active destination and empties selectedDsts. updateGUI runs only if
  	 * something changed.
  	 */
  	public void clearSelectedDsts() {
  	    boolean changed = false;
            AutoPanelDst dst;
  	    for (Iterator<DstDevice> dsts = routerData.getDsts();
  	               dsts.hasNext();) {
  	        dst = (AutoPanelDst) dsts.next();
  	        if (dst.getActiveState()) {
  	            dst.toggleActiveState();
  	            changed = true;
  	        }
  	    }
  	    selectedDsts.clear();
  	    if (changed) {
  	        updateGUI();
  	    }
  	}

	/**
	 * Keeps only the destination with index id active. selectedDsts is not changed here; the
	 * single dest path has already left only that destination in it.
	 */
	public void clearSelectedDsts(int id) {
		AutoPanelDst dst;
		boolean changed = false;

		for (Iterator<DstDevice> dsts = routerData.getDsts();
			dsts.hasNext();) {
			dst = (AutoPanelDst) dsts.next();
			if (dst.getActiveState() && (dst.index != id)) {
				dst.toggleActiveState();
				changed = true;
			}
		}

		if (changed) {
			updateGUI();
		}
	}

	/**
	 * Sends a lock on all levels of each active destination, with this station's ID. Destinations
	 * with no levels are skipped.
	 */
	public void lockSelectedDsts() {
		// Iterate over all destinations
		Iterator<DstDevice> dsts = routerData.getDsts();		
		AutoPanelDst apDst;
		while(dsts.hasNext()) {			
			apDst =(AutoPanelDst)dsts.next();		
		    if (apDst.getActiveState()){ //  The destination is selected?
		    	// Use all of its levels
			   	long levels = apDst.levels;
				if (levels != 0){
					protocol.lock((short)(apDst.index.intValue()), (int) levels, (short)settings.getStationID() );							
				}
		    }
		}		
	}

	/**
	 * Same pass as lockSelectedDsts, but sends protect.
	 */
	public void protectSelectedDsts() {
		// Iterate over all destinations
		Iterator<DstDevice> dsts = routerData.getDsts();		
		AutoPanelDst apDst;
		while(dsts.hasNext()) {			
			apDst =(AutoPanelDst)dsts.next();		
		    if (apDst.getActiveState()){ //  The destination is selected?
		    	// Use all of its levels
			   	long levels = apDst.levels;
				if (levels != 0){
					protocol.protect((short)(apDst.index.intValue()), (int) levels, (short)settings.getStationID() );							
				}
		    }
		}		
	}
	
	/**
	 * Same pass again, removing locks and protects from every level.
	 */
	public void clearLockSelectedDsts() {
		// Iterate over all destinations
		Iterator<DstDevice> dsts = routerData.getDsts();		
		AutoPanelDst apDst;
		while(dsts.hasNext()) {			
			apDst =(AutoPanelDst)dsts.next();		
		    if (apDst.getActiveState()){ //  The destination is selected?
			   	long levels = apDst.levels;
				if (levels != 0){
					protocol.clearLock((short)(apDst.index.intValue()), (int) levels, (short)settings.getStationID() );							
				}
		    }
		}		
	}
    
	/**
	 * Restores saved bounds, or centres the window when none are stored.
	 */
	private void loadWindowPosition() {
		Rectangle position = settings.getAppPosition();
		
		if( position != null ) { 
			setLocation(new Point(position.x, position.y));
			setSize(new Dimension(position.width, position.height));
		} else 
			setLocationRelativeTo(null);
		// Saving right away means settings hold a position even if the window is never moved.
		saveWindowPosition();
	}
	
	/**
	 * Stores the frame's location and size and writes the settings file.
	 */
	protected void saveWindowPosition() {
		Rectangle pos = new Rectangle( getLocation().x, getLocation().y, getSize().width, getSize().height );
		settings.setAppPosition( pos );
		settings.saveSettings();
	}

  /**
   * Builds a tab label with the text to the left of the icon.
   */
  private JLabel createTabLabel(String text, Icon icon) {
     JLabel label = new JLabel( text );
     label.setHorizontalTextPosition( SwingConstants.LEFT );
     label.setIcon( icon );
     return label;
  }

  @Override
  public DstDevice newDstDevice(int index, String name, int groupID, long levels) {
     // Each destination gets its own listener tied to this frame and the destination pane.
     return new AutoPanelDst( new destButtonListener(this, dstPane), this, index, name, groupID, levels );
  }

  @Override
  public SrcDevice newSrcDevice(int index, String name, int groupID, long levels) {
     // Each source gets a click listener for takes and a mouse listener for the popup.
     return new AutoPanelSrc(new srcButtonListener(), new BtnMouseListener(), index, name, groupID, levels);
  }

  @Override
  public DevGroup newDevGroup(int id, String name) {
     // Groups start with no tabs; buildGUI assigns them.
     return new AutoPanelGrp(id, name);
  }

   @Override
   public void statusUpdate( String msg ) {
      // Progress messages from RouterData go to the splash screen at a fixed 75 percent.
      SplashWindow.updateSplash( msg, 75 );
   }

   @Override
   public void dataReloaded() {
      // After a reload the tabs are rebuilt and routing and locks are requested again.
      buildGUI(dstPane, srcPane);
      protocol.requestMatrixWithEndFlag();
      protocol.requestLockStatus();
   }

   /**
    * Right-click renaming for source audio channel buttons.
    */
   public class SrcAudioChannelEditor implements MouseListener{

	   private AutoPanelApp app;
	   
	   public SrcAudioChannelEditor(AutoPanelApp app){
		   this.app = app;
	   }
	   
	   private void editSrcChannelName(Component component){
		   
		   if (component instanceof JButton){
			   JButton srcButton = (JButton) component;
			   
			   // The dialog starts empty, not with the current name.
			   String newName = JOptionPane.showInputDialog(app,
                       "Enter new source channel name",
                       "Source Audio Channel",
                       JOptionPane.QUESTION_MESSAGE);
			   
			   // Cancel gives null and leaves the name alone. A new name is saved through
			   // updateShufflePane and shows in the assignments.
			   if (newName != null){
				   srcButton.setText(newName);
				   app.updateShufflePane();
			   }
		   }
	   }
	   
		@Override
		public void mouseClicked(MouseEvent e) {
		}
		@Override
		public void mousePressed(MouseEvent e) {
            // Checked on both press and release, like BtnMouseListener, because the popup trigger
            // differs by platform.
            if (e.isPopupTrigger()){
            	editSrcChannelName(e.getComponent());
            }
		}
		@Override
		public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()){
            	editSrcChannelName(e.getComponent());
            }
		}
		@Override
		public void mouseEntered(MouseEvent e) {
		}
		@Override
		public void mouseExited(MouseEvent e) {

		}
   }
   
   @Override
   public void mouseClicked(MouseEvent e) {
   }
   
   @Override
   public void mousePressed(MouseEvent e) {
   }
   
   @Override
   public void mouseReleased(MouseEvent e) {
   }
   
   @Override
   public void mouseEntered(MouseEvent e) {
	   Component component = e.getComponent();
	   component.requestFocusInWindow();
   }
   
   @Override
   public void mouseExited(MouseEvent e) {
   }
}// AutoPanelApp
