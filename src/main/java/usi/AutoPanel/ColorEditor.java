package usi.AutoPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for {@link Color} values: the cell becomes a button that
 * opens a {@link JColorChooser}; the chosen colour is the new cell value.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private Color currentColor;

    private JButton button;

    public ColorEditor() {
        button = new JButton();
        button.setBorderPainted(false);
        button.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        Color color = JColorChooser.showDialog(button, "Pick a Color", currentColor);
        if (color != null) {
            currentColor = color;
        }
        fireEditingStopped();
    }

    public Object getCellEditorValue() {
        return currentColor;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        currentColor = (Color) value;
        return button;
    }
}
