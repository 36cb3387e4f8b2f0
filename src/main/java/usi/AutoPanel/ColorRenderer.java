package usi.AutoPanel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer for {@link Color} values: a label filled with the colour,
 * optionally framed by a border in the table's (selection) background.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {

    private boolean bordered;

    public ColorRenderer(boolean bordered) {
        this.bordered = bordered;
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setBackground((Color) value);
        if (bordered) {
            setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5,
                    isSelected ? table.getSelectionBackground() : table.getBackground()));
        }
        return this;
    }
}
