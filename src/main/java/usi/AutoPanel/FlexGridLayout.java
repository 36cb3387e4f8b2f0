package usi.AutoPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JViewport;

/**
 * Lays the children out in a grid of equal cells (the widest and tallest
 * preferred child), in rows that wrap at the visible width: the enclosing
 * viewport's width inside a scroll pane, else the container's own width. So a
 * scroll pane around the container scrolls vertically only. The container is
 * laid out again whenever the given frame is resized.
 */
public class FlexGridLayout implements LayoutManager {

    private Container target;

    public FlexGridLayout(Component frame) {
        frame.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (target instanceof JComponent) {
                    ((JComponent) target).revalidate();
                }
            }
        });
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        target = parent;
        Dimension cell = cellSize(parent);
        int count = parent.getComponentCount();
        int cols = Math.min(columns(parent, cell.width), count);
        int rows = cols == 0 ? 0 : (count + cols - 1) / cols;
        Insets in = parent.getInsets();
        return new Dimension(cols * cell.width + in.left + in.right, rows * cell.height + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        target = parent;
        Dimension cell = cellSize(parent);
        int cols = columns(parent, cell.width);
        Insets in = parent.getInsets();
        for (int i = 0; i < parent.getComponentCount(); i++) {
            parent.getComponent(i).setBounds(in.left + (i % cols) * cell.width, in.top + (i / cols) * cell.height,
                    cell.width, cell.height);
        }
    }

    // The widest and tallest preferred size among the children
    private Dimension cellSize(Container parent) {
        Dimension cell = new Dimension(1, 1);
        for (Component c : parent.getComponents()) {
            Dimension d = c.getPreferredSize();
            cell.width = Math.max(cell.width, d.width);
            cell.height = Math.max(cell.height, d.height);
        }
        return cell;
    }

    // How many cells fit across the visible width (at least one)
    private int columns(Container parent, int cellWidth) {
        Container p = parent.getParent();
        int width = p instanceof JViewport ? p.getWidth() : parent.getWidth();
        Insets in = parent.getInsets();
        return Math.max(1, (width - in.left - in.right) / cellWidth);
    }
}
