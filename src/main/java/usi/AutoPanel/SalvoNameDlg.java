/*
 * Modal dialog that edits a salvo name; the caller reads the public name field once the dialog
 * hides. OK or Enter stores non-blank text in name and hides the dialog. Cancel hides it and
 * resets the text field to the last accepted name. A blank entry shows a message and leaves the
 * dialog open.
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

/**
 * This class implements a simple dialog for setting the name of a salvo.
 * 
 */
public class SalvoNameDlg extends JDialog implements ActionListener
{
	private JTextField nameText;
	public int id;
	public String name;
	/**
	 * Sets both the visible width in columns and the typing limit.
	 */
	public final static int NAME_SIZE = 15;

	public SalvoNameDlg(Frame owner, String name)
	{
		super(owner, "Set Salvo Name", true);
		this.name = name;
		JPanel panel = new JPanel();
		JLabel nameLabel = new JLabel("Salvo Name :  ");
		nameText = new JTextField();
		nameText.setColumns(NAME_SIZE);
		nameText.addKeyListener(new KeyAdapter()
		{
			// For key-typed events getKeyCode returns VK_UNDEFINED, so it is the character check
			// that detects Enter.
			public void keyTyped(KeyEvent e)
			{
				int key = e.getKeyCode();
				char keyChar = e.getKeyChar();
				if ((key == KeyEvent.VK_ENTER) || (keyChar == '\n')) // handles both on UNIX and Win
				{
					String text = nameText.getText();
					if (text.isEmpty() == true)
					{
						JOptionPane.showMessageDialog(owner, "Salvo name can't be blank");
						return;
					}
					SalvoNameDlg.this.name = text;
					SalvoNameDlg.this.setVisible(false);
				}
				// Limit the length of the name

				int num = nameText.getText().length();

				// Runs before the typed character is inserted, so the field stops growing at
				// NAME_SIZE characters; Enter also reaches this check after it has been handled.
				if (num >= NAME_SIZE)
				{
					e.consume();
				}
			}
		});
		// The field shows the starting name, and name keeps it until a non-blank entry is
		// accepted, which is what Cancel restores.
		nameText.setText(name);

		panel.add(nameLabel);
		panel.add(nameText);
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
			String text = nameText.getText();
			if (text.isEmpty() == true)
			{
				JOptionPane.showMessageDialog(this, "Salvo name can't be blank");
				return;
			}
			this.name = text;
			this.setVisible(false);
		}
		else if (e.getActionCommand().compareTo("cdCancel") == 0)
		{
			this.setVisible(false);
			// Resets the field so that reopening the same dialog shows the last accepted name
			// rather than the cancelled edit.
			nameText.setText(name);
		}
	}
}
