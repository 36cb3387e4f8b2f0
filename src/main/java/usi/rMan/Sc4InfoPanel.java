/*
 * Shows the SC-4 controller's data in two read-only tables, draws it in a DisplayChassisImage on
 * demand, prints both tables and exports them as CSV. The SC-4 table reads sc4Model directly.
 * UpdateSC4Misc copies the detail values from the model's SC4InfoEntry into detailModel on the
 * event thread and refreshes an open image. detailText turns the detail numbers into words for the
 * table renderer, the CSV export and the SC-4 drawing.
 */
package usi.rMan;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import usi.common.SC4InfoEntry;

/**
 * The "SC4" tab of Hardware Info: the SC-4 controller's information
 * (SC4TableModel), its details (Sc4DetailTableModel: SMPTE alarm, ready,
 * tieline error, partner board and its state, software and firmware). "Show Me"
 * draws the SC-4.
 */
@SuppressWarnings("serial")
public class Sc4InfoPanel extends JPanel implements Printable {

    private SC4TableModel sc4Model;
    private Sc4DetailTableModel detailModel = new Sc4DetailTableModel();
    private JTable sc4Table;
    private JTable detailTable;
    /**
     * Created on the first non-double-click request, then reused and shown again.
     */
    private DisplayChassisImage showSc4;
    private JPopupMenu popupMenu = new JPopupMenu();

    public Sc4InfoPanel(SC4TableModel model) {
        super();
        sc4Model = model;
        sc4Table = addTable(model, "SC-4 Info", 62);
        detailTable = addTable(detailModel, "SC-4 Details", 62);
        // Detail cells go through detailText by column, so numbers appear as Yes, No or a state
        // word.
        detailTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                return super.getTableCellRendererComponent(table, detailText(column, value), isSelected, hasFocus, row, column);
            }
        });
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JMenuItem item = new JMenuItem(HwInfoDisplayPanel.SHOW_CHASSIS_CMD);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showSc4(false);
            }
        });
        popupMenu.add(item);
        sc4Table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                // The popup appears only once SC-4 data exists, since its action needs it.
                if (e.isPopupTrigger() && sc4Model.getSC4() != null) {
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // A double click only refreshes an image that is already open; it never
                    // creates one.
                    showSc4(true);
                }
            }
        });
    }

    private JTable addTable(TableModel model, String title, int height) {
        JTable table = new JTable(model);
        table.getTableHeader().setReorderingAllowed(false);
        // Disabled, so cells cannot be edited or selected.
        table.setEnabled(false);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JScrollPane(table));
        panel.setBorder(BorderFactory.createTitledBorder(title));
        panel.setPreferredSize(new Dimension(600, height));
        // The height stays at 62 in the vertical BoxLayout, and the width can stretch.
        panel.setMaximumSize(new Dimension(3500, height));
        add(panel);
        return table;
    }

    private void showSc4(boolean doubleClick) {
        SC4InfoEntry sc4 = sc4Model.getSC4();
        if (sc4 != null) {
            // No state is passed; the SC-4 drawing takes its status from the entry itself.
            ShowSc4Images(sc4, DisplayChassisImage.SHOW_SC4, doubleClick, -1);
        }
    }

    /**
     * A detail cell in words: SMPTE alarm, ready, tieline error and partner
     * board 1 Yes, 0 No; partner state 0 Error, 1 OK, 2 Warning; blank when not known.
     */
    static String detailText(int column, Object value) {
        if (!(value instanceof Integer)) {
            // Non-numeric cells, such as the software and firmware strings, pass through as text,
            // and null is blank.
            return value == null ? "" : value.toString();
        }
        int v = (Integer) value;
        if (column == 4) {
            // Column 4 is the partner state; for example, 2 gives Warning, and 5 gives a blank.
            return v == 0 ? "Error" : v == 1 ? "OK" : v == 2 ? "Warning" : "";
        }
        return v == 1 ? "Yes" : v == 0 ? "No" : "";
    }

    /** Shows the SC-4's data that SC4TableModel took. */
    public void UpdateSC4Misc() {
        // Queued so that the table model changes and the image update happen on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SC4InfoEntry sc4 = sc4Model.getSC4();
                if (sc4 != null) {
                    detailModel.FillDetailsData(sc4.getStatus(SC4InfoEntry.SMPTE_ALARM), sc4.getStatus(SC4InfoEntry.READY),
                            sc4.getStatus(SC4InfoEntry.TIELINE_ERROR), sc4.getStatus(SC4InfoEntry.PARTNER_BOARD),
                            sc4.getStatus(SC4InfoEntry.PARTNER_STATUS), sc4.swString, sc4.fwString);
                    detailModel.updateLists();
                    detailModel.fireTableDataChanged();
                    if (showSc4 != null && showSc4.isVisible()) {
                        // Only an image that is showing is redrawn, using the newest entry; ch is
                        // null because SC-4 mode does not use it.
                        showSc4.chassisUpdate(null, -1, null, -1, sc4, DisplayChassisImage.SHOW_SC4);
                    }
                }
                // Repainted even without SC-4 data, so the table shows its current state.
                sc4Table.repaint();
                repaint();
            }
        });
    }

    /** The SC-4 image (mode 5); a double click only updates an open one. */
    public void ShowSc4Images(SC4InfoEntry sc4, int mode, boolean doubleClick, int state) {
        if (showSc4 == null) {
            if (!doubleClick) {
                // The chassis, item and device arguments are empty because SC-4 mode draws only
                // from info.
                showSc4 = new DisplayChassisImage(null, null, -1, null, state, sc4, mode);
                showSc4.setLocationRelativeTo(this);
                showSc4.setVisible(true);
            }
        } else {
            if (!showSc4.isVisible()) {
                showSc4.setVisible(true);
            }
            // A hidden image is shown again before it gets the new data.
            showSc4.chassisUpdate(null, -1, null, state, sc4, mode);
        }
    }

    public void Printing() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        // A cancelled dialog returns false, and nothing is printed.
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException ex) {
                Logger.getLogger(Sc4InfoPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        // Everything fits on one page, so only page index 0 exists.
        if (page > 0) {
            return Printable.NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g;
        // The title is drawn 20 pixels in and 30 down from the printable area's corner.
        g2.translate(pf.getImageableX() + 20, pf.getImageableY() + 30);
        g2.setFont(new Font("Tahoma", Font.BOLD, 11));
        g2.drawString("Hardware Info - SC4", 0, 0);
        // Shrinks the tables to fit the printable width less 40 but never enlarges them; max(1, …)
        // keeps a table that is not laid out yet (width 0) from dividing by zero. For example, 460
        // / 920 gives 0.5.
        double scale = Math.min(1.0, (pf.getImageableWidth() - 40) / Math.max(1, sc4Table.getWidth()));
        g2.scale(scale, scale);
        for (JTable table : new JTable[] {sc4Table, detailTable}) {
            // Each table gets a 20-pixel gap, then its header, then its rows, and the origin moves
            // down past each part so the second table prints below the first.
            g2.translate(0, 20);
            table.getTableHeader().paint(g2);
            g2.translate(0, table.getTableHeader().getHeight());
            table.paint(g2);
            g2.translate(0, table.getHeight());
        }
        return Printable.PAGE_EXISTS;
    }

    /**
     * Every cell, the last one included, is followed by ", ". A header row comes first, then one
     * line per row, then two blank lines. The details use detailText's wording.
     */
    private static String csv(TableModel model, boolean detail) {
        String s = "";
        for (int j = 0; j < model.getColumnCount(); j++) {
            s = s + model.getColumnName(j) + ", ";
        }
        s = s + "\n";
        for (int i = 0; i < model.getRowCount(); i++) {
            for (int j = 0; j < model.getColumnCount(); j++) {
                Object v = model.getValueAt(i, j);
                s = s + (detail ? detailText(j, v) : v == null ? "" : v.toString()) + ", ";
            }
            s = s + "\n";
        }
        return s + "\n\n";
    }

    public String exportData() {
        // The SC-4 table is exported as raw values and the detail table in words.
        return "SC4 INFO\n\n" + csv(sc4Model, false) + "SC4 Details\n\n" + csv(detailModel, true);
    }
}
