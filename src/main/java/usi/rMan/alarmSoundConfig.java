/*
 * Edits the alarm sound settings through working copies, so Cancel leaves Settings untouched. load
 * copies each alarm config into sounds, both when the dialog is built and each time it is shown.
 * The inner table model reads and writes those copies directly. OK passes each copy to
 * settings.updateAlarmConfigs and then saves the settings.
 */
package usi.rMan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import usi.common.Settings;
import usi.common.alarmSoundObj;

/**
 * Config>Config Alarm sounds: for each alarm type whether its sound plays, the
 * sound file (empty: the system beep), how many times and the delay in seconds
 * between two plays. Defaults sets the default sounds; OK saves the settings.
 */
@SuppressWarnings("serial")
public class alarmSoundConfig extends JDialog implements ActionListener
{
    private Settings settings;
    private ArrayList<alarmSoundObj> sounds = new ArrayList<alarmSoundObj>();   // copies being edited
    private SoundTableModel model = new SoundTableModel();
    private JTable table;

    public alarmSoundConfig(rManApp owner, Settings settings)
    {
        super(owner, "Alarm Sounds", true);
        this.settings = settings;

        table = new JTable(model);
        JScrollPane scroller = new JScrollPane(table);
        scroller.setPreferredSize(new Dimension(550, 140));
        JPanel buttons = new JPanel();
        buttons.add(button("Defaults", "asDefaults"));
        buttons.add(button("  OK  ", "asOkay"));
        buttons.add(button("Cancel", "asCancel"));
        add(scroller, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        load();
    }

    private JButton button(String text, String command)
    {
        JButton b = new JButton(text);
        b.setActionCommand(command);
        b.addActionListener(this);
        return b;
    }

    @Override
    public void setVisible(boolean b)
    {
        // Reloading on show throws away any edits left behind when the dialog was last closed with
        // Cancel.
        if (b)
            load();
        super.setVisible(b);
    }

    /** Copies the settings' sounds into the table. */
    private void load()
    {
        sounds.clear();
        ArrayList<alarmSoundObj> configs = settings.getAlarmConfigs();
        for (int i = 0; i < configs.size(); i++)
        {
            alarmSoundObj a = configs.get(i);
            // Each copy is built for its list position i, and the five fields are then copied one
            // by one from the stored config.
            alarmSoundObj c = new alarmSoundObj(i);
            c.setName(a.getName());
            c.setEnabled(a.getEnabled());
            c.setFileName(a.getFileName());
            c.setCount(a.getCount());
            c.setDelay(a.getDelay());
            sounds.add(c);
        }
        model.fireTableDataChanged();
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        // Commits any value still in a cell editor. Without this, a count typed but not yet
        // confirmed with Enter would be missed by Defaults or OK.
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        if (cmd.equals("asDefaults"))
        {
            for (int i = 0; i < sounds.size(); i++)
            {
                // Defaults rebuilds every row from a fresh alarmSoundObj for that position,
                // keeping only the alarm type name. Nothing reaches the settings until OK.
                alarmSoundObj a = new alarmSoundObj(i);
                a.setName(sounds.get(i).getName());
                sounds.set(i, a);
            }
            model.fireTableDataChanged();
        }
        else if (cmd.equals("asOkay"))
        {
            for (alarmSoundObj a : sounds)
                settings.updateAlarmConfigs(a);
            settings.saveSettings();
            setVisible(false);
        }
        else if (cmd.equals("asCancel"))
        {
            setVisible(false);
        }
    }

    class SoundTableModel extends AbstractTableModel
    {
        private final String[] names = { "Alarm type", "On", "Sound file", "Count", "Delay (s)" };
        /**
         * JTable picks renderers and editors by these classes: the Boolean column shows a
         * checkbox, and the Integer columns use a numeric editor that rejects text it cannot
         * parse.
         */
        private final Class<?>[] classes = { String.class, Boolean.class, String.class, Integer.class, Integer.class };

        public int getRowCount()
        {
            return sounds.size();
        }

        public int getColumnCount()
        {
            return names.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return names[column];
        }

        @Override
        public Class<?> getColumnClass(int column)
        {
            return classes[column];
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            // Column 0, the alarm type name, is the only read-only column.
            return column > 0;
        }

        public Object getValueAt(int row, int column)
        {
            alarmSoundObj a = sounds.get(row);
            switch (column)
            {
                case 0: return a.getName();
                case 1: return a.getEnabled();
                case 2: return a.getFileName();
                case 3: return a.getCount();
                case 4: return a.getDelay();
            }
            return null;
        }

        @Override
        public void setValueAt(Object value, int row, int column)
        {
            alarmSoundObj a = sounds.get(row);
            switch (column)
            {
                case 1: a.setEnabled((Boolean) value); break;
                // The name is trimmed, so an entry of only spaces becomes empty and selects the
                // system beep.
                case 2: a.setFileName(((String) value).trim()); break;
                case 3: a.setCount((Integer) value); break;
                case 4: a.setDelay((Integer) value); break;
            }
            // Notifies the table of the change so the cell is repainted.
            fireTableCellUpdated(row, column);
        }
    }
}
