/*
 * Modal dialog for a single setting. The text field is filled from Settings when the dialog is
 * built and again by updateAddresses. OK stores the trimmed text and saves the settings; Cancel
 * only hides the dialog.
 */
package usi.rMan;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import usi.common.Settings;

/**
 * Config>Browser: the web browser (path and name) that Control>Web Panel
 * starts with http://controller-IP; OK saves the settings.
 */
@SuppressWarnings("serial")
public class ConfigBrowser extends JDialog implements ActionListener
{
    private Settings settings;
    private JTextField browserText;

    public ConfigBrowser(rManApp owner, Settings settings)
    {
        // Modal, so the owner frame is blocked until OK or Cancel.
        super(owner, "Browser", true);
        this.settings = settings;

        browserText = new JTextField(35);
        JPanel browser = new JPanel();
        browser.add(new JLabel("Web browser:"));
        browser.add(browserText);
        JPanel buttons = new JPanel();
        JButton b = new JButton("  OK  ");
        b.setActionCommand("cbOkay");
        b.addActionListener(this);
        buttons.add(b);
        b = new JButton("Cancel");
        b.setActionCommand("cbCancel");
        b.addActionListener(this);
        buttons.add(b);
        add(browser, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        // Callers can call updateAddresses again before reopening to show the stored value instead
        // of any unsaved edit.
        updateAddresses();
    }

    /** Shows the settings' browser. */
    public void updateAddresses()
    {
        browserText.setText(settings.getWebBrowserPathAndName());
    }

    public void actionPerformed(ActionEvent e)
    {
        // Any command other than cbOkay (that is, cbCancel) skips storing. Both paths hide the
        // dialog.
        if (e.getActionCommand().equals("cbOkay"))
        {
            // Trimmed so that spaces around the path are not stored.
            settings.setWebBrowserPathAndName(browserText.getText().trim());
            settings.saveSettings();
        }
        setVisible(false);
    }
}
