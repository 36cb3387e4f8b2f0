package usi.rMan;

import javax.swing.JDialog;

/**
 * The loss-of-signal alarm configuration dialog. Nothing in rMan creates one; DeviceTablePanel
 * tells it, once registered with setLOSDialog, that the device lists were reloaded.
 */
@SuppressWarnings("serial")
public class ConfigLOS extends JDialog
{
    public void updateDeviceLists()
    {
    }
}
