/*
 * Builds and drives one destination control: a raised, two-row panel with a read-only status text
 * field above a destination button. The button's colors follow an active flag, and its icon
 * follows a lock state. The constructor makes this object the status field's mouse listener, so
 * clicks on the status text are replayed as button clicks; a double click first asks the app to
 * select the source named by that text. Color and lock setters store their values and repaint
 * through updateColors or updateIcons. guiElement refreshes the button labels from the device
 * names before handing out the panel.
 */
package usi.AutoPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class AutoPanelDst extends DstDevice implements MouseListener
{
    /**
     * These are the values kept in state; updateIcons maps them to no icon, the lock icon and the
     * protect icon.
     */
    public static final int CLEAR = 0;
    public static final int LOCKED = 1;
    public static final int PROTECTED = 2;
    // JTextField to show current status
    JTextField status;
    // Destination Button to use
    DstButton button;
    /**
     * Chooses which of the two button color pairs updateColors applies.
     */
    boolean active;
    // button colors that get updated
    Color BackColor;    // non-active color
    Color FontColor;    // non-active color
    Color ActBackColor;
    Color ActFontColor;

    // JPanel - combines status and button
    DstPanel dstPanel;

    // Parent App
    AutoPanelApp theApp;

    // preset source that will be cut to
    int presetID;
    /**
     * Holds CLEAR, LOCKED or PROTECTED; any other value leaves the button's icon as it was.
     */
    int state;

    // Lock/Protect ImageIcon Class
    private ImageIcon protect;
    private ImageIcon lock;

    // local instance of "selected source" flag...
    private boolean selectedFlag = false;

    /**
     * Looks the image up next to this class; any exception is printed and null is returned, which
     * the constructor still wraps in an ImageIcon.
     */
    private Image getImage(String pathName) {
        try {
            URL url = getClass().getResource(pathName);
            return Toolkit.getDefaultToolkit().getImage(url);
        }
        catch(Exception e) {
            System.out.println("err loading gif from jar: " + e);
            return null;
        }
    }

    /**
     * The status field and the button share the app's button font; neither gets colors here, so
     * both keep Swing defaults until setBtnColors runs.
     */
    public AutoPanelDst(ActionListener buttonListener, AutoPanelApp autoApp, int index, String name, int groupID, long levels)
    {
        super(index, name, groupID, levels);
        // create status JTextField
        status = new JTextField();
        status.setHorizontalAlignment(JTextField.CENTER);
        status.setMargin(new Insets(0, 0, 0, 0));
        status.setFont(AutoPanelApp.buttonFont);
        status.setEditable(false);
        // This registration is what routes clicks on the status text to mouseClicked below.
        status.addMouseListener(this);

        // cretae destination button and descibe it
        button = new DstButton(buttonListener, this);
        button.setMargin(new Insets(0,0,0,0));
        button.setFont(AutoPanelApp.buttonFont);

        // Create the Composite Dst Panel
        dstPanel = new DstPanel(status, button);
        // The 2x1 grid splits the preferred height evenly between status field and button.
        dstPanel.setPreferredSize(new Dimension(AutoPanelApp.DEFAULT_DST_WIDTH,AutoPanelApp.DEFAULT_DST_HEIGHT));
        dstPanel.setLayout(new GridLayout(2,1));
        dstPanel.setBorder(new BevelBorder(BevelBorder.RAISED));

        // Finalise and assemble
        theApp = autoApp;
        // Added before the button, which is added at the end of the constructor, so the status
        // field takes the top grid row and the button the bottom.
        dstPanel.add(status);
        // Set directly rather than through setActiveState or setLockedState, so nothing is
        // repainted during construction.
        active = false;
        state = CLEAR;

        // create ImageIcon classes
        lock = new ImageIcon( getImage("lock.gif") );
        protect = new ImageIcon( getImage("protect.GIF") );

        // finalise addition
        dstPanel.add(button);
    }

    /**
     * Calls update first so the returned panel always shows the current shortName and longName.
     */
    public Component guiElement()
    {
        update();
        return dstPanel;
    }

    public void update()
    {
        button.setText(shortName);
        button.setToolTipText(longName);
    }

    /**
     * Repaints only on a real change, whereas toggleActiveState always flips and repaints.
     */
    public void setActiveState(boolean s)
    {
        if(active != s) {
            active = s;
            updateColors();
        }
    }
    public boolean getActiveState()
    {
        return active;
    }

    public void toggleActiveState()
    {
        active = !active;
        updateColors();
    }

    public void setPreset(int srcID)
    {
        presetID = srcID;
    }

    public int getPreset()
    {
        return presetID;
    }

    /**
     * Stores all six colors and then repaints once.
     */
    public void setBtnColors(Color backColor, Color fontColor, Color activeBackColor, Color activeFontColor, Color statusBackColor, Color statusFontColor){
        BackColor = backColor;
        FontColor = fontColor;
        ActBackColor = activeBackColor;
        ActFontColor = activeFontColor;
        StatusBackColor = statusBackColor;
        StatusFontColor = statusFontColor;
        updateColors();
    }

    /**
     * Status colors are applied the same way whether or not the destination is active.
     */
    Color StatusBackColor;
    Color StatusFontColor;
    public void updateColors()
    {
        if(active) {
            button.setBackground(ActBackColor);
            button.setForeground(ActFontColor);
        } else {
            button.setBackground(BackColor);
            button.setForeground(FontColor);
        }

        status.setForeground(StatusFontColor);
        status.setBackground(StatusBackColor);
    }


    /**
     * Icons are swapped only when the value changes; setting LOCKED twice does nothing the second
     * time.
     */
    public void setLockedState(int s)
    {
        if(state != s) {
            state = s;
            updateIcons();
        }
    }

    public int getLockedState()
    {
       return state;
    }

    public void updateIcons()
    {
       switch (state) {
           case CLEAR:
               button.setIcon(null);
               break;
           case LOCKED:
               button.setIcon(lock);
               break;
           case PROTECTED:
               button.setIcon(protect);
               break;
           // Unknown states keep whatever icon the button already has.
           default:
               break;
       }
    }

    /* mouse listener interface functions...
     * Interested in Status JTextField...
     */
    public void mouseClicked(MouseEvent e)
    {
        // Only JTextField sources are handled, and the status field is the only one registered
        // here.
        Object source = e.getSource();
        if(source instanceof JTextField)
        {
            JTextField txt = (JTextField)e.getSource();
            // For a click count of 2 the app first selects the source whose name is in the status
            // text, so the following button click acts with that source selected.
            if(e.getClickCount()==2)
            {
                String srcName = txt.getText();
                theApp.selectSrcByName(srcName);
                button.doClick();
            }
            else
            {
                // Any other click count simply replays a button click.
                button.doClick();
            }
        }
    }

    /**
     * Only clicks matter; the other MouseListener callbacks are empty.
     */
    public void mousePressed(MouseEvent e){}
    public void mouseReleased(MouseEvent e){}
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
}
