/*
 * Modal dialog for the e-mail alarm settings. The list model addresses is a working copy:
 * updateAddresses loads it, together with the checkbox and the server, from Settings, and Add and
 * Remove change only the copy. OK writes the checkbox, the server and the whole list back, then
 * saves. Cancel only hides the dialog; the working copy is refreshed only when updateAddresses
 * runs again.
 */
package usi.rMan;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import usi.common.Settings;

/**
 * Config>E-Mail Alarms: e-mail alarms on or off, the mail server ("host" or
 * "host:port") and the addresses the alarms go to; OK saves the settings.
 */
@SuppressWarnings("serial")
public class ConfigMail extends JDialog implements ActionListener
{
    private Settings settings;
    private JCheckBox enableBox;
    private JTextField serverText;
    private JTextField addressText;
    /**
     * The working copy of the addresses, shown by addressList and written to Settings only on OK.
     */
    private DefaultListModel<String> addresses = new DefaultListModel<String>();
    private JList<String> addressList = new JList<String>(addresses);

    public ConfigMail(rManApp owner, Settings settings)
    {
        super(owner, "E-Mail Alarms", true);
        this.settings = settings;

        enableBox = new JCheckBox("Send hardware alarms by e-mail");
        serverText = new JTextField(25);
        addressText = new JTextField(25);
        JScrollPane scroller = new JScrollPane(addressList);
        scroller.setPreferredSize(new Dimension(300, 120));

        JPanel server = new JPanel(new FlowLayout(FlowLayout.LEFT));
        server.add(new JLabel("Mail server (host or host:port):"));
        server.add(serverText);
        JPanel address = new JPanel(new FlowLayout(FlowLayout.LEFT));
        address.add(new JLabel("Address:"));
        address.add(addressText);
        address.add(button("Add", "cmAdd"));
        address.add(button("Remove", "cmRemove"));
        JPanel buttons = new JPanel();
        buttons.add(button("  OK  ", "cmOkay"));
        buttons.add(button("Cancel", "cmCancel"));

        Box mainBox = Box.createVerticalBox();
        mainBox.add(enableBox);
        mainBox.add(server);
        mainBox.add(new JLabel("Send to:"));
        mainBox.add(scroller);
        mainBox.add(address);
        // A vertical Box aligns its children by alignmentX, so every child is set to LEFT to keep
        // them flush left. The cast holds because each child added above is a Swing component.
        for (Component c : mainBox.getComponents())
            ((JComponent) c).setAlignmentX(LEFT_ALIGNMENT);
        mainBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        add(mainBox, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        updateAddresses();
    }

    /**
     * Each button reports to actionPerformed with its own command string.
     */
    private JButton button(String text, String command)
    {
        JButton b = new JButton(text);
        b.setActionCommand(command);
        b.addActionListener(this);
        return b;
    }

    /** Shows the settings' values. */
    public void updateAddresses()
    {
        enableBox.setSelected(settings.emailIsEnabled());
        serverText.setText(settings.getEmailServer());
        // Cleared first so that repeated calls do not duplicate entries.
        addresses.clear();
        for (Object a : settings.getEmailAddresses())
            addresses.addElement((String) a);
        addressText.setText("");
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if (cmd.equals("cmAdd"))
        {
            String a = addressText.getText().trim();
            // Blank text and addresses already in the list are ignored; for example, adding "a@b"
            // twice keeps one entry. The field is emptied either way.
            if (!a.isEmpty() && !addresses.contains(a))
                addresses.addElement(a);
            addressText.setText("");
        }
        else if (cmd.equals("cmRemove"))
        {
            // Removes every selected address by value. With nothing selected, nothing changes.
            for (String a : addressList.getSelectedValuesList())
                addresses.removeElement(a);
        }
        else if (cmd.equals("cmOkay"))
        {
            settings.setEmailEnable(enableBox.isSelected());
            settings.setEmailServer(serverText.getText().trim());
            // Every stored address is removed first, then the working list is added in its order,
            // so the stored list ends up equal to the dialog's.
            for (Object a : settings.getEmailAddresses())
                settings.removeEmailAddress((String) a);
            for (int i = 0; i < addresses.size(); i++)
                settings.addEmailAddress(addresses.get(i));
            settings.saveSettings();
            // The dialog hides only after the settings are saved.
            setVisible(false);
        }
        else if (cmd.equals("cmCancel"))
        {
            setVisible(false);
        }
    }
}
