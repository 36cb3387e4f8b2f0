/*
 * Draws a non-modal picture of one chassis, or of the SC-4 controller, and marks the part asked
 * for. Callers pass everything through chassisUpdate, which stores it in fields, resizes the inner
 * panel and repaints; the constructor calls it once before pack so the first size is known. The
 * inner Picture reads those fields on every paint and picks paintSc4 or paintChassis by mode. Each
 * box goes through part, which turns a state number into a colour. The SC-4 view reads only info,
 * so callers may pass a null chassis there.
 */
package usi.rMan;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import usi.common.BoardDevicesNames;
import usi.common.BoardEntry;
import usi.common.ChassisEntry;
import usi.common.ChassisPhysAlarmEntry;
import usi.common.SC4InfoEntry;
import usi.common.XPointEntry;

/**
 * The "Show Me" window: draws a chassis (its boards, crosspoint cards, power
 * supplies and fan, each in the colour of its state) and marks the part asked
 * for, with its state. mode: 0 chassis, 1 board (item: 0-based board),
 * 2 power supply (item: 1-5, 7 the combined supply), 3 crosspoint card
 * (item: 1-based), 4 fan, as HwInfoDisplayPanel's SHOW_* values, and 5 the
 * SC-4 (info: its SC4InfoEntry). chassisUpdate shows another part or newer data.
 */
@SuppressWarnings("serial")
public class DisplayChassisImage extends JDialog {

    /**
     * Mode value for the SC-4 view; it follows the chassis modes 0 to 4.
     */
    public static final int SHOW_SC4 = 5;
    /**
     * Indexed by state: 0 Error, 1 OK, 2 Warning; stateText maps anything else to N/A.
     */
    private static final String[] STATES = {"Error", "OK", "Warning"};
    private ChassisEntry ch;
    private int item;
    private ArrayList<BoardDevicesNames> devs;
    private int state;
    private Object info;
    private int mode;
    private JPanel picture = new Picture();

    public DisplayChassisImage(HwInfoDisplayPanel owner, ChassisEntry ch, int item, ArrayList<BoardDevicesNames> devs, int state, Object info, int mode) {
        // Parented to the main frame and non-modal, so the main window stays usable while the
        // image is open.
        super(ChassisTablePanel.getInstance().frame, false);
        add(new JScrollPane(picture));
        // Must come before pack, because it sets the preferred size that pack measures.
        chassisUpdate(ch, item, devs, state, info, mode);
        pack();
    }

    public void chassisUpdate(ChassisEntry ch, int item, ArrayList<BoardDevicesNames> devs, int state, Object info, int mode) {
        this.ch = ch;
        this.item = item;
        this.devs = devs;
        this.state = state;
        this.info = info;
        this.mode = mode;
        // In SC-4 mode info must be an SC4InfoEntry and ch may be null, so the title must not
        // touch ch there.
        if (mode == SHOW_SC4) {
            setTitle("SC-4 " + ((SC4InfoEntry) info).nameString);
        } else {
            setTitle("Chassis " + ch.getID() + " " + ch.getName());
        }
        // Height grows by 15 per device line to fit the list drawn from y 310; for example, 4
        // devices give 330 + 60 = 390.
        picture.setPreferredSize(new Dimension(780, 330 + (devs == null ? 0 : devs.size() * 15)));
        picture.revalidate();
        picture.repaint();
    }

    private static String stateText(int s) {
        return s >= 0 && s <= 2 ? STATES[s] : "N/A";
    }

    private static Color stateColor(int s) {
        switch (s) {
            case 0: return Color.RED;
            case 1: return Color.GREEN;
            case 2: return Color.YELLOW;
        }
        return Color.LIGHT_GRAY;
    }

    class Picture extends JPanel {

        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.setFont(new Font("Dialog", Font.BOLD, 12));
            // The SC-4 branch never reads ch, which is null in that mode.
            if (mode == SHOW_SC4) {
                paintSc4(g2);
            } else {
                paintChassis(g2);
            }
        }

        /** A part: a box in its state's colour, its label, and a frame when it is the one asked for. */
        private void part(Graphics2D g2, int x, int y, int w, int h, int s, String label, boolean marked) {
            g2.setColor(stateColor(s));
            g2.fillRect(x, y, w, h);
            g2.setColor(Color.BLACK);
            g2.drawRect(x, y, w, h);
            g2.drawString(label, x + 3, y + h - 4);
            if (marked) {
                g2.setColor(Color.BLUE);
                g2.setStroke(new BasicStroke(4));
                g2.drawRect(x - 3, y - 3, w + 6, h + 6);
                // Reset so the next part's outline is drawn one pixel wide again.
                g2.setStroke(new BasicStroke(1));
            }
        }

        private void paintChassis(Graphics2D g2) {
            ChassisPhysAlarmEntry alarm = ch.getPhysAlarmData();
            g2.drawString("Chassis " + ch.getID() + "  " + ch.getName() + "  " + ch.getDesc() + "  " + ch.getChassisTypeName()
                    + "  Status: " + stateText(ch.getChassisStatus()), 10, 20);
            g2.setColor(stateColor(ch.getChassisStatus()));
            // A 6-pixel frame marks the whole chassis when it is the part asked for; otherwise it
            // is 2 pixels.
            g2.setStroke(new BasicStroke(mode == HwInfoDisplayPanel.SHOW_CHASSIS ? 6 : 2));
            g2.drawRect(10, 35, 750, 230);
            g2.setStroke(new BasicStroke(1));

            // boards: the first half on top, the second below, as in the board tables
            BoardEntry[] boards = ch.getBoard();
            int half = ch.getBoardCount() / 2;
            // Each board slot is 720 / half wide; with 16 boards half is 8 and w is 90.
            int w = 720 / half;
            for (int b = 0; b < ch.getBoardCount(); b++) {
                boolean active = ch.boardMapActive[b] == 1;
                boolean mask = ch.boardMapMask[b] == 1;
                // Active and masked is OK (1), masked only is Error (0), active only is Warning
                // (2), and neither is -1, drawn grey.
                int s = active && mask ? 1 : (mask ? 0 : (active ? 2 : -1));
                // Boards below half go on the top row and the rest on the second row, 80 pixels
                // lower; with 16 boards, board index 9 lands at x 25 + 1 * 90 = 115, y 130.
                part(g2, 25 + (b % half) * w, 50 + (b / half) * 80, w - 4, 70, s, "" + (b + 1),
                        mode == HwInfoDisplayPanel.SHOW_BOARD && item == b);
            }
            int x = 25;
            for (XPointEntry xp : ch.getXPoint()) {
                // Installed and active is OK, installed but inactive is Warning, active but not
                // installed is Error, and neither is -1.
                int s = xp.installed == 1 ? (xp.active == 1 ? 1 : 2) : (xp.active == 1 ? 0 : -1);
                // xp.num is 0-based but item counts from 1, so item 1 marks XP1.
                part(g2, x, 215, 50, 35, s, "XP" + (xp.num + 1), mode == HwInfoDisplayPanel.SHOW_XPOINTS && item == xp.num + 1);
                x += 60;
            }
            for (int p = 1; p <= ch.getPowerSupplyCount(); p++) {
                // ps is indexed from 0 while supplies are numbered from 1; without alarm data each
                // supply is grey.
                part(g2, x, 215, 50, 35, alarm == null ? -1 : alarm.ps[p - 1], "PS" + p,
                        mode == HwInfoDisplayPanel.SHOW_POWER_SUPPLY && (item == p || (item == 7 && p == 1)));
                x += 60;
            }
            // x has moved past every crosspoint and supply, so the fan follows the last supply on
            // the same row.
            part(g2, x, 215, 50, 35, alarm == null ? -1 : alarm.fan, "Fan", mode == HwInfoDisplayPanel.SHOW_FAN);

            // what was asked for
            String text;
            // The caller's state is shown for the part asked for; only the chassis case replaces
            // it with the chassis's own status.
            int s = state;
            switch (mode) {
                case HwInfoDisplayPanel.SHOW_BOARD:
                    BoardEntry b = (BoardEntry) info;
                    // A board with ID -1 counts as having no data.
                    text = "Board " + (item + 1) + ": " + (b == null || b.getID() == -1 ? "no board data"
                            : b.getCardName() + ", part " + b.getPn() + "-" + b.getSub() + ", rev. " + b.getRev() + ", serial " + b.getSn());
                    break;
                case HwInfoDisplayPanel.SHOW_POWER_SUPPLY:
                    text = item == 7 ? "Power supply (combined)" : "Power supply " + item;
                    break;
                case HwInfoDisplayPanel.SHOW_XPOINTS:
                    XPointEntry xp = (XPointEntry) info;
                    text = "Crosspoint card " + item + (xp == null ? "" : (xp.installed == 1 ? ", installed" : ", not installed")
                            + (xp.active == 1 ? ", active" : ", redundant"));
                    break;
                case HwInfoDisplayPanel.SHOW_FAN:
                    text = "Fan";
                    break;
                default:
                    text = "Chassis";
                    s = ch.getChassisStatus();
                    break;
            }
            g2.setColor(Color.BLACK);
            // The crosspoint line leaves out the state because its text already says installed and
            // active.
            g2.drawString(mode == HwInfoDisplayPanel.SHOW_XPOINTS ? text : text + ": " + stateText(s), 10, 290);
            if (devs != null) {
                int y = 310;
                for (BoardDevicesNames d : devs) {
                    // A non-zero sig means the BNC has a signal.
                    g2.drawString("BNC " + d.bnc + "  " + d.name + (d.sig != 0 ? "  signal" : "  no signal"), 20, y);
                    y += 15;
                }
            }
        }

        private void paintSc4(Graphics2D g2) {
            SC4InfoEntry sc4 = (SC4InfoEntry) info;
            // The overall SC-4 status colours the header box and is shown as text in it.
            int status = sc4.getStatus(SC4InfoEntry.STATUS);
            g2.setColor(stateColor(status));
            g2.fillRect(10, 10, 300, 40);
            g2.setColor(Color.BLACK);
            g2.drawRect(10, 10, 300, 40);
            g2.drawString("SC-4 " + sc4.nameString + "  Status: " + stateText(status), 20, 35);
            String[] lines = {"Customer: " + sc4.customerString, "Chassis: " + sc4.chassisString,
                "Slot: " + (sc4.slotLocation == 1 ? "Top" : sc4.slotLocation == 0 ? "Bottom" : ""),
                "Active: " + Sc4InfoPanel.detailText(0, sc4.active),
                "SMPTE alarm: " + Sc4InfoPanel.detailText(0, sc4.getStatus(SC4InfoEntry.SMPTE_ALARM)),
                "Ready: " + Sc4InfoPanel.detailText(1, sc4.getStatus(SC4InfoEntry.READY)),
                "Tieline error: " + Sc4InfoPanel.detailText(2, sc4.getStatus(SC4InfoEntry.TIELINE_ERROR)),
                "Partner board: " + Sc4InfoPanel.detailText(3, sc4.getStatus(SC4InfoEntry.PARTNER_BOARD)),
                "Partner state: " + Sc4InfoPanel.detailText(4, sc4.getStatus(SC4InfoEntry.PARTNER_STATUS)),
                "Software: " + sc4.swString + "   Firmware: " + sc4.fwString,
                "Active alarms: " + sc4.alarmCount};
            // Detail lines start below the header box and are 18 pixels apart.
            int y = 75;
            for (String line : lines) {
                g2.drawString(line, 20, y);
                y += 18;
            }
        }
    }
}
