/*
 * Modal dialog for one level. Its fields hold the controller's values as levelUpdate sets them,
 * and setVisible(true) copies them into the controls on each opening, so edits left by Cancel are
 * not shown again. OK does not change the fields: it sends the edited values through setLevelInfo,
 * and the fields change only when the controller answers. The package-visible hidden flag is set
 * from outside the dialog.
 */
package usi.rMan;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The parameters dialog of one router level: name, type, stereo level, physical level and
 * whether its column is hidden in the device tables. OK sends them through
 * DeviceTablePanel.setLevelInfo; the controller answers with a levelUpdate.
 */
@SuppressWarnings("serial")
public class Level extends JDialog implements ActionListener
{
    /**
     * An index in this array is a level type number. The type is used directly as the combo index,
     * so it must be 0..5 or setSelectedIndex throws IllegalArgumentException.
     */
    private static final String TYPES[] = { "Analog Video", "Digital Video", "HD Video",
                                            "AES Audio", "Analog Audio", "Data" };   // LevelType numbers

    private int level;
    private String name;
    private int type;
    private int stereoLevel;
    private int physicalLevel;
    boolean hidden;      // set through DeviceTableModel.setLevelHidden

    private JTextField nameField = new JTextField(12);
    private JComboBox<String> typeBox = new JComboBox<String>(TYPES);
    /**
     * Limits the stereo level to 0..MAX_LEVELS-1, in steps of 1.
     */
    private JSpinner stereoField = new JSpinner(new SpinnerNumberModel(0, 0, DeviceTablePanel.MAX_LEVELS - 1, 1));
    private JLabel physicalLabel = new JLabel();
    private JCheckBox hiddenBox = new JCheckBox();

    public Level(JFrame frame, int level)
    {
        // level is zero-based and the title one-based; for example, level 0 gives "Level 1
        // Parameters".
        super(frame, "Level " + (level + 1) + " Parameters", true);
        this.level = level;
        // This name and a type, stereo level and physical level of 0 stand until the first
        // levelUpdate.
        name = "Level " + (level + 1);

        // Five rows of a label beside its control.
        JPanel fields = new JPanel(new GridLayout(5, 2, 5, 5));
        fields.add(new JLabel("Name"));
        fields.add(nameField);
        fields.add(new JLabel("Type"));
        fields.add(typeBox);
        fields.add(new JLabel("Stereo Level"));
        fields.add(stereoField);
        fields.add(new JLabel("Physical Level"));
        fields.add(physicalLabel);
        fields.add(new JLabel("Hidden"));
        fields.add(hiddenBox);

        JPanel buttons = new JPanel();
        // The buttons set no action command, so each command is the button's text, which
        // actionPerformed compares with "OK".
        JButton button = new JButton("OK");
        button.addActionListener(this);
        buttons.add(button);
        button = new JButton("Cancel");
        button.addActionListener(this);
        buttons.add(button);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /** The level's parameters as the controller reports them */
    public void levelUpdate(String name, int type, int stereoLevel, int physicalLevel)
    {
        this.name = name;
        this.type = type;
        this.stereoLevel = stereoLevel;
        this.physicalLevel = physicalLevel;
    }

    /** Shows the current parameters each time the dialog opens */
    public void setVisible(boolean visible)
    {
        if (visible) {
            nameField.setText(name);
            typeBox.setSelectedIndex(type);
            stereoField.setValue(stereoLevel);
            // The physical level is shown read-only and is not sent back on OK.
            physicalLabel.setText("" + physicalLevel);
            hiddenBox.setSelected(hidden);
        }
        super.setVisible(visible);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("OK"))
            DeviceTablePanel.getInstance().setLevelInfo(level, nameField.getText(), typeBox.getSelectedIndex(),
                                                        (Integer) stereoField.getValue(), hiddenBox.isSelected());
        // Both OK and Cancel close the dialog; hiding does not refill the controls.
        setVisible(false);
    }

    /** The level's name (not the component name) */
    public String getName()
    {
        return name;
    }

    public int getLevelType()
    {
        return type;
    }

    public int getPhysicalLevel()
    {
        return physicalLevel;
    }
}
