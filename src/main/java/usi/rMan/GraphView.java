/*
 * Shows the SC-4 and every router level's chassis as coloured boxes that can be clicked.
 * setUpdateFlag queues rebuild on the event thread, which reads Hardware Info's tables through app
 * and swaps in a new list of Box records. Picture paints those records, and the mouse handlers
 * hit-test the same list to show a chassis in Hardware Info or open its image. setApp must be
 * called before the first update or click, because rebuild and the handlers go through app.
 */
package usi.rMan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import usi.common.ChassisEntry;
import usi.common.SC4InfoEntry;
import usi.common.SocketProtocol;

/**
 * The "Router View" tab: the SC-4 and each router level's chassis, drawn as
 * boxes in the colour of their status, with their active alarm count. The
 * picture is rebuilt from Hardware Info's data after setUpdateFlag. A click on
 * a box shows that chassis in Hardware Info; its "Show Me" popup also opens
 * the chassis image.
 */
@SuppressWarnings("serial")
public class GraphView extends JPanel {

    private static final GraphView INSTANCE = new GraphView();
    /**
     * Size of each chassis box; rows are H + 20 apart, and boxes within a row are W + 10 apart.
     */
    private static final int W = 150, H = 60;
    private rManApp app;
    /**
     * Volatile because setUpdateFlag may run off the event thread while the queued rebuild reads
     * and clears the flag on it.
     */
    private volatile boolean updateFlag = false;
    private ArrayList<Box> boxes = new ArrayList<Box>();
    private JPanel picture = new Picture();
    private JPopupMenu popupMenu = new JPopupMenu();
    /**
     * Set by the most recent press or release over a box, then read by the popup's action.
     */
    private Box popupBox;

    /** A drawn chassis (level 16: the SC-4) as it was at the last update. */
    private static class Box {
        Rectangle r;
        int level, id, status;
        String[] text;
    }

    private GraphView() {
        super(new BorderLayout());
        add(new JScrollPane(picture), BorderLayout.CENTER);
        JMenuItem item = new JMenuItem(HwInfoDisplayPanel.SHOW_CHASSIS_CMD);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showInHardwareInfo(popupBox);
                // The popup both selects the chassis in Hardware Info and opens its image.
                app.ShowSelectedChassisImage(popupBox.level);
            }
        });
        popupMenu.add(item);
        picture.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Checked on both press and release because platforms differ on which of the two
                // events is the popup trigger.
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                popupBox = boxAt(e);
                if (e.isPopupTrigger() && popupBox != null) {
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            public void mouseClicked(MouseEvent e) {
                Box b = boxAt(e);
                // Only a left click selects, so a right click only opens the popup.
                if (SwingUtilities.isLeftMouseButton(e) && b != null) {
                    showInHardwareInfo(b);
                }
            }
        });
    }

    public static GraphView getInstance() {
        return INSTANCE;
    }

    public void setApp(rManApp app) {
        this.app = app;
    }

    public void communicationsUp(SocketProtocol protocol) {
        setUpdateFlag();    // Hardware Info starts empty again
    }

    public void communicationsDown() {
    }

    /** New chassis data: the picture is rebuilt. */
    public void setUpdateFlag() {
        // Several calls before the event thread runs cause one rebuild: the first queued task
        // clears the flag and the later ones find it false.
        updateFlag = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (updateFlag) {
                    updateFlag = false;
                    rebuild();
                }
            }
        });
    }

    private Box boxAt(MouseEvent e) {
        for (Box b : boxes) {
            // Level labels (id -2) cannot be hit.
            if (b.id != -2 && b.r.contains(e.getPoint())) {
                return b;
            }
        }
        return null;
    }

    /** Hardware Info's tab of the chassis (levels 1-16), or the SC4 tab. */
    private void showInHardwareInfo(Box b) {
        // Levels 0 to 15 map to Hardware Info tabs 1 to 16, and the SC-4 (level 16) maps to tab 0;
        // for example, level 3 opens tab 4.
        app.ShowSelectedChassis(b.level < 16 ? b.level + 1 : 0, b.id);
    }

    private void rebuild() {
        ChassisTablePanel hw = app.GetChassisTablePanel();
        ArrayList<Box> list = new ArrayList<Box>();
        int y = 10;
        int width = 0;
        SC4InfoEntry sc4 = hw.getSc4TableModel().getSC4();
        if (sc4 != null) {
            int status = sc4.getStatus(SC4InfoEntry.STATUS);
            // The SC-4 box sits in the chassis column at x 160 with id -1, so it can be clicked,
            // and its status 2 reads New.
            list.add(box(160, y, 16, -1, status, "SC-4", sc4.nameString, status == 0 ? "Error" : status == 1 ? "OK" : status == 2 ? "New" : ""));
            y += H + 20;
        }
        for (int level = 0; level < DeviceTablePanel.MAX_LEVELS; level++) {
            ArrayList<ChassisEntry> chassis = hw.getTableModel().getChassisOnLevel(level);
            if (chassis.isEmpty()) {
                continue;
            }
            // The row label at x 10 has id -2 and status -2, so it is drawn as text only and is
            // never hit.
            list.add(box(10, y, level, -2, -2, "Level " + (level + 1), hw.getLevelName(level), ""));
            int x = 160;
            for (ChassisEntry ch : chassis) {
                int status = ch.getChassisStatus();
                int alarms = ch.getAlarms().size();
                // The third line joins the status word and the alarm count; for example, status 1
                // with 3 alarms reads "OK, 3 alarms", and with 1 alarm it reads "OK, 1 alarm".
                list.add(box(x, y, level, ch.getID(), status, ch.getName(), "ID " + ch.getID() + "  " + ch.getTypeDisplay(),
                        (status == 0 ? "Error" : status == 1 ? "OK" : status == 2 ? "New" : "N/A")
                        + (alarms > 0 ? ", " + alarms + " alarm" + (alarms > 1 ? "s" : "") : "")));
                x += W + 10;
            }
            // x is the end of the row plus one gap; a row of 3 chassis gives 160 + 3 * 160 = 640.
            width = Math.max(width, x);
            y += H + 20;
        }
        // The list is replaced whole, so painting and hit tests see either the old boxes or the
        // new ones.
        boxes = list;
        // At least 320 wide; the height is the y below the last row.
        picture.setPreferredSize(new Dimension(Math.max(width, 320), y));
        picture.revalidate();
        picture.repaint();
    }

    private static Box box(int x, int y, int level, int id, int status, String... text) {
        Box b = new Box();
        b.r = new Rectangle(x, y, W, H);
        b.level = level;
        b.id = id;
        b.status = status;
        b.text = text;
        return b;
    }

    class Picture extends JPanel {

        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            for (Box b : boxes) {
                if (b.id != -2) {   // -2: a level's label
                    g.setColor(b.status == 0 ? Color.RED : b.status == 1 ? Color.GREEN : b.status == 2 ? Color.YELLOW : Color.LIGHT_GRAY);
                    g.fillRect(b.r.x, b.r.y, b.r.width, b.r.height);
                    g.setColor(Color.BLACK);
                    g.drawRect(b.r.x, b.r.y, b.r.width, b.r.height);
                }
                g.setColor(Color.BLACK);
                for (int i = 0; i < b.text.length; i++) {
                    g.setFont(new Font("Dialog", i == 0 ? Font.BOLD : Font.PLAIN, 12));
                    // Lines are 17 pixels apart, so the third line's baseline falls 51 pixels
                    // down, inside the 60-pixel box.
                    g.drawString(b.text[i], b.r.x + 5, b.r.y + 17 + i * 17);
                }
            }
        }
    }
}
