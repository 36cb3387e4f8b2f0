/*
 * Wraps one source device as a single fixed-size button whose text and tooltip come from the
 * device's short and long names and whose colors follow an active flag. Both listeners passed in
 * are handed to SrcButton at construction; this class itself only tracks state and repaints.
 */
package usi.AutoPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

public class AutoPanelSrc extends SrcDevice
{
    // Source Button to use
    SrcButton button;
    boolean active;
    // button colors that get updated
    Color BackColor;    // non-active color
    Color FontColor;    // non-active color
    Color ActBackColor;
    Color ActFontColor;

    public AutoPanelSrc(ActionListener buttonListener, MouseListener mouseListener, int index, String name, int groupID, long levels)
    {
        super(index, name, groupID, levels);
        button = new SrcButton(buttonListener, this, mouseListener);
        button.setPreferredSize(new Dimension(AutoPanelApp.DEFAULT_SRC_WIDTH,AutoPanelApp.DEFAULT_SRC_HEIGHT));
        button.setFont(AutoPanelApp.buttonFont);
        // Starts inactive; no colors are applied until setBtnColors is called.
        active = false;
    }

    public Component guiElement()
    {
        update();
        return button;
    }

    public void update()
    {
        button.setText(shortName);
        button.setToolTipText(longName);
    }

    public void toggleActiveState()
    {
        active = !active;
        updateColors();
    }

    /**
     * Repaints only when the flag actually changes.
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

    /**
     * Same effect as toggleActiveState: flips the flag and repaints.
     */
    public void toggleState()
    {
        active = !active;
        updateColors();
    }


    public void setBtnColors(Color backColor, Color fontColor, Color activeBackColor, Color activeFontColor){
        BackColor = backColor;
        FontColor = fontColor;
        ActBackColor = activeBackColor;
        ActFontColor = activeFontColor;
        updateColors();
    }

    /**
     * Picks the active or inactive color pair from the current flag.
     */
    public void updateColors()
    {
        if(active) {
            button.setBackground(ActBackColor);
            button.setForeground(ActFontColor);
        } else {
            button.setBackground(BackColor);
            button.setForeground(FontColor);
        }
    }

}
