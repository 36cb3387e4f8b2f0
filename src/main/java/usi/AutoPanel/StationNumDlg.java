/*
 * Modal dialog that edits the station number held in Settings. The field is filled from
 * settings.getStationID when the dialog is built. OK parses the text and rejects, with a message,
 * anything that does not give a non-negative int; otherwise it stores and saves the number and
 * hides the dialog. Cancel hides the dialog and refills the field from settings, so an abandoned
 * edit is not shown next time.
 */
package usi.AutoPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import usi.common.Settings;

/**
 * Simple dialog window box to prompt for the station number
 * 
 * 
 */
public class StationNumDlg extends JDialog implements ActionListener
{
	private Settings settings;
	private JTextField stationText;
	public int id;

	public StationNumDlg(Frame owner, Settings settings)
	{
		super(owner, "Set Station Number", true);
		this.settings = settings;

		JPanel panel = new JPanel();
		JLabel jlbID = new JLabel("Station #:  ");
		stationText = new JTextField();
		stationText.setColumns(10);
		stationText.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent e)
			{
				// only digits and editing keys, at most 5 digits
				char c = e.getKeyChar();
				// Only digits, backspace and delete get through. Once the text holds five
				// characters, these keys are consumed too, which caps typed input at five digits.
				if (((c >= '0') && (c <= '9')) || (c == KeyEvent.VK_BACK_SPACE) || (c == KeyEvent.VK_DELETE))
				{
					int num = stationText.getText().length();
					if (num >= 5) e.consume();
				}
				else
				{
					e.consume();
					return;
				}
			}
		});
		String str = Integer.toString(settings.getStationID());
		stationText.setText(str);

		panel.add(jlbID);
		panel.add(stationText);
		Box paramBox = Box.createHorizontalBox();
		Box mainBox = Box.createVerticalBox();
		mainBox.add(Box.createVerticalStrut(10));
		paramBox.add(Box.createHorizontalStrut(10));
		paramBox.add(panel);

		JPanel buttonPanel = new JPanel();

		JButton okButton = new JButton("  OK  ");
		okButton.setActionCommand("cdOkay");
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("cdCancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		mainBox.add(paramBox);
		mainBox.add(Box.createVerticalStrut(10));
		mainBox.add(buttonPanel);
		add(mainBox);
		pack();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().compareTo("cdOkay") == 0)
		{
			int id = 0;
			try
			{
				String text = stationText.getText();
				id = Integer.parseInt(text);
			}
			catch (Exception ex)
			{
				// Empty text or text that fails to parse maps to -1, so it meets the same
				// rejection as a negative number.
				id = -1;
			}
			if (id < 0)
			{
				JOptionPane.showMessageDialog(this, "Bad value for Station Number");
				return;
			}
			// saveSettings is called here, right after the value is stored, so the caller does not
			// need to save it.
			settings.setStationID(id);
			settings.saveSettings();
			
			this.setVisible(false);
		}
		else if (e.getActionCommand().compareTo("cdCancel") == 0)
		{
			this.setVisible(false);
			// Rereads the stored value, so text typed before Cancel is discarded.
			String str = Integer.toString(settings.getStationID());
			stationText.setText(str);
		}
	}
}
