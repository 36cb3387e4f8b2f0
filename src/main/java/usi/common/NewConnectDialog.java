/*
 * Modal dialog that edits the saved connection list in Settings and picks the controller IP.
 * Choosing a saved name copies its IP into the field. Save and Delete write the settings at once
 * and refill the list. Connect checks the IP through Settings, stores it with the name and hides
 * the dialog. The caller shows the dialog, which blocks because it is modal, and then reads
 * apply() to decide whether to connect.
 */
package usi.common;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog choosing the controller to connect to: pick a saved connection
 * or type a name and an IP address, save or delete it. After it closes,
 * apply() tells whether to connect; the IP is then set in the settings.
 */
@SuppressWarnings("serial")
public class NewConnectDialog extends JDialog implements ActionListener
{
    private Settings settings;
    private JComboBox<String> nameBox;
    private JTextField ipText;
    /**
     * Reset on every show, so a Cancel after an earlier Connect reads as false.
     */
    private boolean applied = false;

    public NewConnectDialog(Frame owner, Settings settings)
    {
        // The dialog is modal, so setVisible(true) blocks the caller until a button hides it.
        super(owner, "Connect to controller", true);
        this.settings = settings;

        nameBox = new JComboBox<String>();
        nameBox.setEditable(true);
        nameBox.addActionListener(this);
        ipText = new JTextField(15);

        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.add(new JLabel("Connection name:"));
        fields.add(nameBox);
        fields.add(new JLabel("IP address:"));
        fields.add(ipText);

        JPanel buttons = new JPanel();
        buttons.add(button("Save", "cdSave"));
        buttons.add(button("Delete", "cdDelete"));
        JButton connect = button("Connect", "cdConnect");
        buttons.add(connect);
        buttons.add(button("Cancel", "cdCancel"));
        // Pressing Enter anywhere in the dialog triggers Connect.
        getRootPane().setDefaultButton(connect);

        Box mainBox = Box.createVerticalBox();
        mainBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        mainBox.add(fields);
        mainBox.add(Box.createVerticalStrut(10));
        mainBox.add(buttons);
        add(mainBox);
        // Filled before pack() so the combo box is sized to the longest saved name.
        fillNames(settings.getCurrentName());
        pack();
    }

    private JButton button(String text, String command)
    {
        JButton b = new JButton(text);
        b.setActionCommand(command);
        b.addActionListener(this);
        return b;
    }

    /** True when the dialog was closed with Connect. */
    public boolean apply()
    {
        return applied;
    }

    @Override
    public void setVisible(boolean b)
    {
        if (b)
        {
            applied = false;
            // Reloads on each show because settings may have changed since the last one.
            fillNames(settings.getCurrentName());
        }
        super.setVisible(b);
    }

    /** Lists the saved connections and shows the named one. */
    private void fillNames(String current)
    {
        // The listener is detached so that clearing and selecting items here do not run the
        // name-change branch of actionPerformed.
        nameBox.removeActionListener(this);
        nameBox.removeAllItems();
        for (connectionObj c : settings.getConnections())
            nameBox.addItem(c.getName());
        nameBox.setSelectedItem(current);
        nameBox.addActionListener(this);
        String ip = ipOf(current);
        // An unsaved or empty name shows the IP currently in the settings instead.
        ipText.setText(ip != null ? ip : settings.getIPAddress1());
    }

    private String ipOf(String name)
    {
        for (connectionObj c : settings.getConnections())
            if (c.getName().equalsIgnoreCase(name))
                return c.getIP();
        return null;
    }

    private String name()
    {
        // Reads the editor text rather than the selected item, so a typed name that is not yet
        // saved still counts.
        Object o = nameBox.getEditor().getItem();
        return o == null ? "" : o.toString().trim();
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        String name = name();
        String ip = ipText.getText().trim();

        // Tested first because combo box events carry the combo box's own action command, not one
        // of the button commands.
        if (e.getSource() == nameBox)
        {
            String saved = ipOf(name);
            if (saved != null)
                ipText.setText(saved);
        }
        else if (cmd.equals("cdSave"))
        {
            if (!settings.saveConnection(name, ip))
            {
                // When saving fails the dialog stays open, and nothing is written.
                JOptionPane.showMessageDialog(this, "Enter a name and a valid IP address");
                return;
            }
            settings.saveSettings();
            fillNames(name);
        }
        else if (cmd.equals("cdDelete"))
        {
            if (settings.deleteConnection(name))
            {
                settings.saveSettings();
                // With no selection, the IP field falls back to the settings IP.
                fillNames("");
            }
        }
        else if (cmd.equals("cdConnect"))
        {
            if (!settings.setIPAddress1(ip))
            {
                // The dialog stays open and applied stays false, so the name and settings are
                // untouched.
                JOptionPane.showMessageDialog(this, "Bad IP address: " + ip);
                return;
            }
            settings.setCurrentName(name);
            settings.saveSettings();
            applied = true;
            // Hiding the dialog returns control to the caller's blocked setVisible(true).
            super.setVisible(false);
        }
        else if (cmd.equals("cdCancel"))
        {
            super.setVisible(false);
        }
    }
}
