package usi.rMan;

import javax.swing.JPanel;

/**
 * A take panel fed from the device lists. Nothing in rMan creates one; DeviceTablePanel
 * tells it, once registered with setTakePanel, that the device lists changed.
 */
@SuppressWarnings("serial")
public class TakePanel extends JPanel
{
    public void updatePanel()
    {
    }
}
