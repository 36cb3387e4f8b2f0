package usi.rMan;

import javax.swing.JTable;

/**
 * The table of a device list in the Device Config tab. Typing in it finds a row
 * (DeviceTablePanel.findInput), so typing does not start a cell edit; a double click does.
 */
@SuppressWarnings("serial")
public class DevTable extends JTable
{
    public DevTable()
    {
        putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
    }
}
