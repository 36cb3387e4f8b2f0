package usi.AutoPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JDialog;

import usi.common.Settings;

/**
 * User defined emergency panel.
 * Supports drag-n-drop to add sources and dragging to move or remove them.
 * Saves its enabled state, window position and source buttons in the settings.
 */
public class EmergencyPanel extends JDialog implements DropTargetListener, ActionListener, MouseListener, MouseMotionListener, ComponentListener {

    private DropTarget target;
    private Container contentPane;

    private RouterData routerData;
    private Settings settings;
    private AutoPanelApp theApp;

    // These variables are used to move SrcButtons around
    private boolean buttonDragged = false; // Set to true if the mouse has been dragged
    private boolean mousePressed  = false; // Set to true if the mouse is being pressed

    private int pressX; // x where the mouse was pressed on the button
    private int pressY; // y where the mouse was pressed on the button

    private long pressTime;

    public static final String WIN_POSITION_ID	= "autopanel_emergency_panel_win_position";
    public static final String ENABLED_ID		= "autopanel_emergency_panel_enabled";
    public static final String SRC_ID			= "autopanel_emergency_panel_src";



	/**
	 * Emergency panel controller. This controller controls loading and saving
	 * its settings, and all associating functions of the panel.
	 * The panel will need to use the routerData to get the correct 
	 * information when needed.
	 * 
	 * 
	 * @param owner AutoPanelApp - this is used as global AutoPanel controller
	 * 								for easily adding srcs to contentPane.
	 * @param title String - the title to display for the panel dialog, if needed.
	 * @param routerData RouterData - a reference to the router data object.
	 * @param settings Settings - a reference to the app settings to load and
	 * 								save user defined configuration.
	 */
	public EmergencyPanel(AutoPanelApp owner, String title, RouterData routerData, Settings settings) {
		super(owner, title, false);
		
		theApp = owner;
		this.routerData = routerData;
		this.settings = settings;
		contentPane = getContentPane();
		// With no layout manager, buttons are placed only by setBounds, so saved coordinates are
		// content-pane pixels.
		contentPane.setLayout(null);
		target = new DropTarget(contentPane, this);
		setTransferHandler(new XferHandler());
		contentPane.setBackground(settings.getPanelSrcBackColor());
		
	    addComponentListener(this);
	}
	
	
	//----------- Drag n Drop functions -------------
	public void dragEnter( DropTargetDragEvent dtde ) {}
	public void dragOver( DropTargetDragEvent dtde ) {}
	public void dropActionChanged( DropTargetDragEvent dtde ) {}
    public void dragExit( DropTargetEvent dte ) {}

    public void drop( DropTargetDropEvent dtde ) {
        Transferable t = dtde.getTransferable();
        DataFlavor[] flavors = t.getTransferDataFlavors();
        try {
            // Only the first offered flavor is read, and its payload is cast to DraggableButton.
            DraggableButton dropped = (DraggableButton)t.getTransferData( flavors[0] );
            Point location = dtde.getLocation();
            
            // Only source buttons can be dropped here
            if (dropped.buttonType != 1)
            	return;
            
            // A device unknown to the router data adds nothing, but the drop is still reported
            // complete.
            SrcDevice src = routerData.getSrc(dropped.device);
            
            if( src != null) {
				SrcButton srcButton = createSrcButton(src);
				Dimension size = srcButton.getPreferredSize();
				// Centers the button on the drop point. Example: a drop at (100, 60) with an 80x30
				// button gives bounds at (60, 45).
				srcButton.setBounds(location.x - size.width/2, location.y - size.height/2,
						size.width, size.height);
	    		
	    		// Saved as x, y, width, height under a key ending in the source index, so each
	    		// source has one entry. Dropping the same source again overwrites that entry but
	    		// adds another button to the pane.
	    		String[] srcLocation = new String[4];
				srcLocation[0] = String.valueOf(location.x - size.width/2);
				srcLocation[1] = String.valueOf(location.y - size.height/2);
				srcLocation[2] = String.valueOf(size.width);		// Width
				srcLocation[3] = String.valueOf(size.height);		// Height
				settings.setGenericEntry(SRC_ID + "_" + String.valueOf(src.index), srcLocation);
				settings.saveSettings();
				
				contentPane.add(srcButton);
				contentPane.repaint();
			}
        } catch( UnsupportedFlavorException ufe ) {
            System.out.println( "UFE: " + ufe );
        } catch( IOException ioe ) {
            System.out.println( "IOE: " + ioe );
        } finally {
            // The drop is always reported complete, even after an exception or a rejected button.
            dtde.dropComplete(true);
        }
    }
	//------------- End Drag n Drop -----------------
	
    
	/**
	 * Refreshes the background color, window position and source buttons.
	 */
	public void update() {
		contentPane.setBackground(settings.getPanelSrcBackColor());
		loadWindowPosition();
		repaint();
	}


	public void mouseClicked( MouseEvent e ) {}
	
	public void mousePressed(MouseEvent e) {
		// Save the coordinates of the click
	    mousePressed = true;
	    pressX = e.getX();
	    pressY = e.getY();
	    // The press time lets mouseDragged ignore movement in the first 250 ms.
	    pressTime = new Date().getTime();
	}

	public void mouseReleased( MouseEvent e ) {
		if(buttonDragged) {
			// Only buttons made by createSrcButton have this listener, so the cast holds.
			SrcButton srcButton = (SrcButton) e.getComponent();
			Point location = srcButton.getLocation();
			Dimension windowSize = this.getSize();
			Dimension size = srcButton.getPreferredSize();
			
    		// The button counts as outside only when it lies wholly past an edge of the dialog's
    		// size.
    		String[] srcLocation = new String[4];
			srcLocation[0] = String.valueOf(location.x);
			srcLocation[1] = String.valueOf(location.y);
			srcLocation[2] = String.valueOf(size.width);		// Width
			srcLocation[3] = String.valueOf(size.height);		// Height
			
			// If button dropped outside the panel, delete the button.
			// Otherwise, it updates.
			if (location.x > windowSize.width || location.y > windowSize.height
					|| location.x + size.width < 0
					|| location.y + size.height < 0 ) {

				// Removing the button also clears its saved entry, so it does not come back on the
				// next load.
				contentPane.remove(srcButton);
				settings.clearGenericEntries(SRC_ID + "_" + srcButton.src.index);
				settings.saveSettings();
			} else {
				settings.setGenericEntry(SRC_ID + "_" + srcButton.src.index, srcLocation);
				settings.saveSettings();
			}
			buttonDragged = false;
		}
		mousePressed = false;
	}

	
	public void mouseEntered( MouseEvent e ) {}
	
	public void mouseExited( MouseEvent e ) {}

	public void mouseDragged(MouseEvent e) {
		// Moves in the first 250 ms after a press are ignored, so a slightly shaky click does not
		// move the button.
		if (new Date().getTime() - pressTime < 250) return;
	
		Component c = e.getComponent();
		// Event coordinates are relative to the button, so adding their offset from the press
		// point keeps the grabbed spot under the cursor.
		c.setLocation(c.getX() + e.getX() - pressX, // Add on the differential
				c.getY() + e.getY() - pressY);

		buttonDragged = true;
	}

	public void mouseMoved( MouseEvent e ) {}

	public void setVisible(boolean enabled) {
		// Each show or hide is saved at once as "yes" or "no".
		super.setVisible(enabled);
		if(enabled) {
			settings.setGenericEntry(ENABLED_ID, "yes");
		} else {
			settings.setGenericEntry(ENABLED_ID, "no");
		}
		settings.saveSettings();
	}
	
	
	/**
	 * Creates a SrcButton with default settings based of the 
	 * information provided by the SrcDevice.
	 * 
	 * @param src - SrcDevice reference use to create the SrcButton.
	 * @return SrcButton - the fully defined SrcButton.
	 */
	private SrcButton createSrcButton(SrcDevice src) {
		// A fresh button is built each time, with the source's long name as its tooltip.
		AutoPanelSrc appSrc = (AutoPanelSrc) theApp.newSrcDevice(src.index, src.shortName, src.groupID, src.levels);
		SrcButton srcButton = (SrcButton) appSrc.guiElement();
		srcButton.setToolTipText(src.longName);
		srcButton.addMouseListener(this);
		srcButton.addMouseMotionListener(this);
		srcButton.setDroppable(false);
		srcButton.setBackground(settings.getSrcBackColor());
		
		return srcButton;
	}
	
	
	public void loadWindowPosition() {
		// Only the first iterator is read. Its fields are expected in the order x, y, width,
		// height.
		Iterator location[] = settings.getGenericEntry(WIN_POSITION_ID);
		if(location != null) {
			// -1 marks a missing field, so a saved coordinate of -1 is treated as absent. A parse
			// failure stops reading, but fields already parsed are kept.
			int x = -1,y= -1, width = -1, height = -1;
			try {
				if (location[0].hasNext()) {
					x = Integer.parseInt(((String) location[0].next()));
				}
				if (location[0].hasNext()) {
					y = Integer.parseInt(((String) location[0].next()));
				} 
				if (location[0].hasNext()) {
					width = Integer.parseInt(((String) location[0].next()));
				}
				if (location[0].hasNext()) {
					height = Integer.parseInt(((String) location[0].next()));
				}
			} catch (NumberFormatException nfe) {
			}
			
			if(x != -1 && y != -1)
				setLocation(new Point(x,y));
			if(width != -1 && height != -1)
				setSize(new Dimension(width,height));
		} else {
			// With no saved position, the panel defaults to 250x600, centered on the app window.
			setSize(new Dimension(250, 600));
			setLocationRelativeTo(theApp);
		}
		
		// Writes the position back, which creates the entry on first run.
		saveWindowPosition();
		
		// Buttons are cleared before reloading so repeated update() calls do not duplicate them.
		contentPane.removeAll();
		// Load the buttons located on the panel
		ArrayList<String> srcList = settings
				.getGenericEntryStartsWith(SRC_ID);
		for (String entry : srcList) {
			if (entry == null) { continue; }
			// Entries look like "<key>#x,y,w,h", and the index is the last "_" part of the key.
			// Example: "autopanel_emergency_panel_src_12#40,80,90,30" gives source 12 at (40, 80).
			// The saved width and height are ignored; the preferred size is used instead.
			String[] entries = entry.split("#");
			String[] id = entries[0].split("_");
			String[] fields = entries[1].split(",");
			int srcIndex = Integer.valueOf(id[id.length - 1]);
			Point btnLocation = new Point(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]));
			SrcDevice src = routerData.getSrc(srcIndex);
			// Skip saved sources that no longer exist in the router data
			if (src == null) { continue; }
			SrcButton srcButton = createSrcButton(src);
			Dimension size = srcButton.getPreferredSize();
			srcButton.setBounds(btnLocation.x, btnLocation.y, size.width, size.height);
			contentPane.add(srcButton);
		}
		
	}
	
	
	// ------------- COMPONENT LISTENER INTERFACE METHODS ---------------
	public void actionPerformed(ActionEvent e) {}

	public void componentResized(ComponentEvent e) {
		Point location = this.getLocation();
		Dimension size = this.getSize();
		
		String[] genericFields = new String[4];
		genericFields[0] = Integer.toString(location.x);
		genericFields[1] = Integer.toString(location.y);
		genericFields[2] = Integer.toString(size.width);
		genericFields[3] = Integer.toString(size.height);
		// saveSettings is not called here; the value is written by the next call that saves
		// settings.
		settings.setGenericEntry(WIN_POSITION_ID, genericFields);
	}

	public void componentMoved(ComponentEvent e) {
		Point location = this.getLocation();
		Dimension size = this.getSize();
		
		String[] genericFields = new String[4];
		genericFields[0] = Integer.toString(location.x);
		genericFields[1] = Integer.toString(location.y);
		genericFields[2] = Integer.toString(size.width);
		genericFields[3] = Integer.toString(size.height);
		// Same as componentResized: stored but not saved until the next saveSettings call.
		settings.setGenericEntry(WIN_POSITION_ID, genericFields);
	}

	public void componentShown(ComponentEvent e) {}

	public void componentHidden(ComponentEvent e) {}
	// ------------ END COMPONENT LISTENER INTERFACE METHODS ----------------
	
	public void saveWindowPosition() {
		String[] location = new String[4];
		location[0] = Integer.toString(this.getLocation().x);
		location[1] = Integer.toString(this.getLocation().y);
		location[2] = Integer.toString(this.getSize().width);
		location[3] = Integer.toString(this.getSize().height);
		settings.setGenericEntry(WIN_POSITION_ID, location);
		settings.saveSettings();
	}
}
