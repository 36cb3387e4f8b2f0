/*
 * Starts the whole rMan application through rManApp.main against a ControllerStub and drives its
 * tabs, menus and dialogs as a user would. It compares what the tables, the tree and the saved
 * files show with the data the controller sends. One app and one extra protocol client, other, are
 * set up once in start and closed in stop. other makes takes, locks and edits from outside the app
 * and sees what the app stores. Tests run in name order on shared singleton views, so helpers
 * restore sort order, names and level titles before returning, and no CRITICAL ERROR dialog may be
 * left open after any test.
 */
package usi.rMan;

import static org.junit.Assert.*;
import static java.awt.event.MouseEvent.*;
import static usi.common.Gui.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.rules.TemporaryFolder;

import usi.common.ControllerStub;
import usi.common.Recorder;
import usi.common.Settings;
import usi.common.SocketProtocol;

/**
 * rMan's jobs, started as rManApp.main starts it, against the controller
 * stand-in. rMan's views are singletons, so all of its tests share one rManApp.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RManAppTest {

    /**
     * This is a class rule because the settings file for other and the files the views write
     * outlive any single test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * This is the controller every client connects to; console pushes events such as ALARM and
     * PANEL lines to every client.
     */
    static ControllerStub controller;
    /**
     * This is the showing rManApp frame found after the connect dialog; views are reached through
     * it or through their getInstance singletons.
     */
    static rManApp app;
    /**
     * This is a second client on the same controller, used to cause changes the app must notice
     * and to await what the app sends out.
     */
    static Recorder other;

    @BeforeClass
    public static void start() throws Exception {
        controller = new ControllerStub();
        // Deleting rMan.settings in the working directory makes the app start from a fresh
        // settings file instead of one left by an earlier run.
        new File("rMan.settings").delete();
        // main runs on its own thread so this method can go on to drive the connect dialog that
        // main opens.
        new Thread(() -> rManApp.main(new String[0])).start();
        Dialog connect = dialog("Connect to controller");
        run(() -> {
            ((JComboBox<?>) get(connect, "nameBox")).getEditor().setItem("stand-in");
            ((JTextField) get(connect, "ipText")).setText("127.0.0.1");
            // Save stores the typed name and address as a connection before Connect uses them;
            // connectDialogRefuses... later expects this entry to be selected.
            find(connect, AbstractButton.class, "Save").doClick();
            find(connect, AbstractButton.class, "Connect").doClick();
        });
        // main does not return the frame, so every Frame is scanned for a showing rManApp until
        // one appears.
        await(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof rManApp && f.isShowing()) {
                    app = (rManApp) f;
                }
            }
            return app != null;
        }, "rMan's window");
        // Tabs are read only after startMessageAlreadySent turns true, which is taken as the end
        // of the power-up transfer.
        await(() -> get(app, "startMessageAlreadySent"), "the power-up data transfer");
        // other gets its own settings file in the class folder, so it never reads or writes
        // rMan.settings.
        Settings settings = new Settings(folder.newFile("other.settings").getPath());
        settings.setIPAddress1("127.0.0.1");
        other = Recorder.connect(settings);
        // Tests call other.protocol without waiting, so the link is awaited once here.
        other.await("communicationsUp");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Both links are closed before every window is disposed, so no frame or dialog outlives
        // the class.
        run(() -> {
            other.protocol.close();
            ((SocketProtocol) get(app, "protocol")).close();
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        controller.stop();
    }

    @After
    public void noWatchdogDialog() throws Exception {
        // This runs after each test, so a CRITICAL ERROR dialog raised during a test fails that
        // test and not a later one.
        assertFalse("a watchdog dialog", edt(() -> showing("CRITICAL ERROR")));
    }

    static boolean showing(String title) {
        // Only showing Dialogs with exactly this title count; a hidden dialog with the same title
        // does not.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
                return true;
            }
        }
        return false;
    }

    static JMenuItem menu(String text) {
        // Menu items are looked up by their text across the whole menu bar, so tests click by
        // label and not by position.
        return find(app.getJMenuBar(), JMenuItem.class, text);
    }

    static List<String> column(TableModel model, int col) throws Exception {
        // The row count and every cell are read inside one edt call; String.valueOf turns a null
        // cell into the text "null".
        return edt(() -> {
            List<String> rows = new ArrayList<>();
            for (int row = 0; row < model.getRowCount(); row++) {
                rows.add(String.valueOf(model.getValueAt(row, col)));
            }
            return rows;
        });
    }

    /**
     * This is the working directory for the mail server child process: the basedir system property
     * when it is set, otherwise the current directory.
     */
    static final File dir = new File(System.getProperty("basedir", "."));

    static TreeStatusView tree() throws Exception {
        // The Graphical Status view is reached through the app's treeView field by name.
        return get(app, "treeView");
    }

    /** The Graphical Status tree, a line per node: groups and the destinations' labels. */
    static List<String> treeLines() throws Exception {
        // A preorder walk puts the root first, then each group followed by its devices; for
        // example, GROUP STUDIO and DEVICE MON2 give the lines studio.view, STUDIO, and MON2's
        // line.
        return edt(() -> {
            List<String> lines = new ArrayList<>();
            for (Enumeration<?> e = ((DefaultMutableTreeNode) get(tree(), "root")).preorderEnumeration(); e.hasMoreElements();) {
                lines.add(String.valueOf(((DefaultMutableTreeNode) e.nextElement()).getUserObject()));
            }
            return lines;
        });
    }

    /** A file dialog that chooses this file without showing itself. */
    static FileDialog choosing(File file) {
        return new FileDialog(app) {
            {
                // The trailing separator lets the directory and the file name be joined into a
                // valid path by plain concatenation.
                setDirectory(file.getParent() + File.separator);
                setFile(file.getName());
            }

            // AWT routes setVisible(true) through the deprecated show, so an empty override keeps
            // the dialog off screen while its directory and file stay set.
            @SuppressWarnings("deprecation")
            @Override
            public void show() {
            }
        };
    }

    static void openView(String... lines) throws Exception {
        // The wait needs one tree line per file line plus the root, the root named studio.view,
        // and the last line no longer marked as not in the router; for example, two file lines
        // give three tree lines.
        File view = new File(folder.getRoot(), "studio.view");
        Files.write(view.toPath(), List.of(lines));
        setField(app, "openFileDialog", choosing(view));
        run(() -> menu("Open...").doClick());
        await(() -> treeLines().size() == lines.length + 1 && treeLines().get(0).equals("studio.view")
                && !treeLines().get(lines.length).endsWith("(not in the router)"),
                "the status view file open");
    }

    static void tab(String title) throws Exception {
        // The tab is chosen by title through app.selectTab; indexOfTab gives -1 for a title that
        // is not present.
        run(() -> app.selectTab(app.tabs.indexOfTab(title)));
    }

    /** Clicks (popup: right-clicks) a cell of a table, for the program's own listeners. */
    static void click(JTable table, int row, int col, int clicks, boolean popup) throws Exception {
        run(() -> {
            // The event lands two pixels inside the cell's top-left corner; a popup is sent as
            // MOUSE_PRESSED with the popup flag, and an ordinary click as MOUSE_CLICKED with the
            // given click count.
            Rectangle r = table.getCellRect(row, col, true);
            mouse(table, popup ? MOUSE_PRESSED : MOUSE_CLICKED, r.x + 2, r.y + 2, clicks, popup);
        });
    }

    static List<String> row(TableModel model, int row) throws Exception {
        // Every cell of one row is read as text, in the same way as column.
        return edt(() -> {
            List<String> cells = new ArrayList<>();
            for (int col = 0; col < model.getColumnCount(); col++) {
                cells.add(String.valueOf(model.getValueAt(row, col)));
            }
            return cells;
        });
    }

    @Test
    public void powerUpFillsEveryTabWithoutWatchdogDialogs() throws Exception {
        // After start, both power-up watchdogs must be cleared and the up icon shown before any
        // tab content is checked.
        assertNull(get(app, "powerUpRouterWatchDog"));
        assertNull(get(app, "powerUpRouterCrosspointWatchDog"));
        assertSame(get(app, "iconImageUp"), get(app, "statusIcon"));
        assertEquals(List.of("Graphical Status", "Router View", "Tabular Status", "Device Config", "Hardware Info", "Tielines",
                "Panels"), titles(app.tabs));
        TableModel status = find(StatusTablePanel.getInstance(), JTable.class, null).getModel();
        // Row 0 is MON1 routed from CAM1 on all three levels, matching the tree line checked in
        // statusViewFileIsOpenedSavedAndClosed.
        assertEquals(List.of("MON1", "CAM1", "CAM1", "CAM1"), row(status, 0).subList(0, 4));
        assertEquals("VTR1", String.valueOf(status.getValueAt(2, 1)));
        JTable sources = get(DeviceTablePanel.getInstance(), "inDeviceTable");
        // Column 1 of the sources table holds the device names, in the controller's order.
        assertEquals(List.of("CAM1", "CAM2", "CAM3", "VTR1", "VTR2", "GFX1", "TIE1", "TIE2", "ZCLRTLIN"), column(sources.getModel(), 1));
        ChassisTablePanel hw = ChassisTablePanel.getInstance();
        assertEquals("SC4-STUB", hw.getSc4TableModel().getSC4().nameString);
        assertEquals(List.of("0", "0x51"), row(hw.getTableModel(), 0).subList(0, 2));
        assertEquals(List.of("1", "0x5A"), row(hw.getTableModel(), 0).subList(5, 7));
        JTable ties = get(TielinesView.getInstance(), "table");
        assertEquals(List.of("0", "TIE1", "STUDIO-POOL", "Free", "TIE1", "TIE1-FEED"), row(ties.getModel(), 0).subList(0, 6));
        assertEquals(List.of("STUDIO-A", "MCR-B"), column(PanelsView.getInstance().model, 2).subList(0, 2));
        // Router View holds six boxes, each carrying a chassis id that box looks up.
        assertEquals(6, ((List<?>) get(GraphView.getInstance(), "boxes")).size());
    }

    @Test
    public void statusOfADestinationBeyondTheRoutingSoFarIsKept() throws Exception {
        // The model starts with no rows and no levels, so index 2 is past every row it has when
        // setStatus is called.
        StatusTableModel model = new StatusTableModel(new ArrayList<ArrayList>(), new ArrayList<usi.common.LevelType>());
        // All 16 entries are 3, so checking entry 0 is enough to show that the array was kept.
        int inputs[] = new int[16];
        Arrays.fill(inputs, 3);
        run(() -> model.setStatus(2, inputs));
        assertEquals(3, model.getStatus(2)[0]);
    }

    @Test
    public void outputTableEndBeforeInputTableEndStillAsksForTheRouting() throws Exception {
        // The three flags are reset so that the two end callbacks below start from the state
        // before the device tables arrived.
        for (String done : new String[] {"inputDeviceDone", "outputDeviceDone", "statusRequestDone"}) {
            setField(app, done, false);
        }
        // The output end is delivered before the input end; statusRequestDone must still become
        // true once both have arrived.
        app.outputEndOfDeviceTableUpdate();
        app.inputEndOfDeviceTableUpdate();
        await(() -> get(app, "statusRequestDone"), "the routing asked for and received");
    }

    @Test
    public void takeFromAnotherClientShowsInTabularAndGraphicalStatusAndEventLog() throws Exception {
        openView("GROUP STUDIO", "DEVICE MON2");
        // Levels 7 covers every level shown, as the expected rows below carry CAM2 on HD, AES1 and
        // AES2.
        other.protocol.take((short) 2, (short) 2, 7);
        TableModel status = find(StatusTablePanel.getInstance(), JTable.class, null).getModel();
        // Tabular Status row 1 is MON2; its first four cells are the destination followed by the
        // three level sources.
        await(() -> row(status, 1).subList(0, 4).equals(List.of("MON2", "CAM2", "CAM2", "CAM2")), "MON2 from CAM2 in Tabular Status");
        await(() -> treeLines().get(2).equals("MON2   HD: CAM2   AES1: CAM2   AES2: CAM2"), "MON2 from CAM2 in Graphical Status");
        run(() -> menu("Event Log").doClick());
        EventStatus events = get(app, "eventStatus");
        assertTrue(events.isShowing());
        await(() -> ((JTextArea) get(events, "text")).getText().contains("Take: source 2 to destination 2, levels 7"), "the take logged");
        other.protocol.lock((short) 2, 1, (short) 3);
        await(() -> treeLines().get(2).contains("HD: CAM2 (locked)"), "MON2 locked in Graphical Status");
        other.protocol.clearLock((short) 2, 1, (short) 3);
        await(() -> !treeLines().get(2).contains("locked"), "MON2 unlocked");
        // This is checked after the unlock, because the log keeps the lock entry.
        assertTrue(((JTextArea) get(events, "text")).getText().contains("Lock: destination 2 by panel"));
        run(() -> events.setVisible(false));
    }

    @Test
    public void statusViewFileIsOpenedSavedAndClosed() throws Exception {
        // GONE matches no destination, and TX1 sits in a second group, so the tree lines are: 0
        // root, 1 STUDIO, 2 MON1, 3 GONE, 4 OUT, 5 TX1.
        openView("GROUP STUDIO", "DEVICE MON1", "DEVICE GONE", "GROUP OUT", "DEVICE TX1");
        // MON1's routing text is awaited on its own, not assumed from openView's wait, which only
        // watches the last line.
        await(() -> treeLines().get(2).equals("MON1   HD: CAM1   AES1: CAM1   AES2: CAM1"), "MON1 bound to its routing");
        assertEquals("GONE   (not in the router)", treeLines().get(3));
        File saved = new File(folder.getRoot(), "saved.view");
        setField(app, "saveFileDialog", choosing(saved));
        run(() -> menu("Save...").doClick());
        // The wait needs all five lines, because the file can exist before it is fully written.
        await(() -> saved.exists() && Files.readAllLines(saved.toPath()).size() == 5, "the view saved");
        // The saved file must repeat the opened lines exactly, including GONE, which is not in the
        // router.
        assertEquals(List.of("GROUP STUDIO", "DEVICE MON1", "DEVICE GONE", "GROUP OUT", "DEVICE TX1"), Files.readAllLines(saved.toPath()));
        run(() -> menu("Close").doClick());
        // After Close, only the root is left, and its name goes back to Status View.
        await(() -> treeLines().equals(List.of("Status View")), "the view closed");
    }

    @Test
    public void editMenuAddsAGroupAndADeviceAndDeletesTheSelection() throws Exception {
        // The test starts from an empty view, whatever an earlier test left open.
        run(() -> menu("Close").doClick());
        await(() -> treeLines().size() == 1, "an empty view");
        // Items that open a dialog are clicked through later, and dialog then fetches the window
        // by its title.
        later(() -> menu("Add Device Group").doClick());
        Dialog group = dialog("Add Device Group");
        run(() -> {
            find(group, JTextField.class, null).setText("NEWS");
            find(group, AbstractButton.class, "OK").doClick();
        });
        await(() -> treeLines().equals(List.of("Status View", "NEWS")), "the group added");
        JTree jtree = get(tree(), "tree");
        // Row 1 is the NEWS group, so Add Device puts the new device inside it.
        run(() -> jtree.setSelectionRow(1));
        later(() -> menu("Add Device").doClick());
        Dialog device = dialog("Add Device");
        run(() -> {
            find(device, JComboBox.class, null).setSelectedItem("REC1");
            find(device, AbstractButton.class, "OK").doClick();
        });
        // REC1 must appear as the third tree line, already bound to VTR1 on HD.
        await(() -> treeLines().size() == 3 && treeLines().get(2).startsWith("REC1   HD: VTR1"), "REC1 added and bound");
        // Deleting the selected group also removes the device inside it, leaving only the root.
        run(() -> jtree.setSelectionRow(1));
        run(() -> menu("Delete Selection").doClick());
        await(() -> treeLines().size() == 1, "the group deleted");
    }

    @Test
    public void connectDialogRefusesABadIpSavesPicksAndDeletesAndCancels() throws Exception {
        // The current link is kept so the test can show that Cancel leaves it in place.
        SocketProtocol before = get(app, "protocol");
        later(() -> menu("Connect...").doClick());
        Dialog connect = dialog("Connect to controller");
        JTextField ip = get(connect, "ipText");
        JComboBox<?> name = get(connect, "nameBox");
        assertEquals("stand-in", name.getSelectedItem());
        assertEquals("127.0.0.1", ip.getText());
        // 300 is outside the 0 to 255 range of an IPv4 octet, so Connect must refuse the address
        // with a message.
        run(() -> ip.setText("10.0.0.300"));
        later(() -> find(connect, AbstractButton.class, "Connect").doClick());
        assertEquals("Bad IP address: 10.0.0.300", message(dialog("Message")));
        answer("Message", "OK");
        // Saving under a new name adds a second connection, and selecting the first name again
        // must bring back its address.
        run(() -> {
            name.getEditor().setItem("spare");
            ip.setText("127.0.0.2");
            find(connect, AbstractButton.class, "Save").doClick();
            name.setSelectedItem("stand-in");
        });
        assertEquals("127.0.0.1", ip.getText());
        Settings settings = get(app, "settings");
        // The two entries are the one saved in start and the new spare entry.
        assertEquals(2, settings.getConnections().size());
        run(() -> {
            name.setSelectedItem("spare");
            find(connect, AbstractButton.class, "Delete").doClick();
        });
        // Delete removes only the selected spare entry.
        assertEquals(1, settings.getConnections().size());
        run(() -> find(connect, AbstractButton.class, "Cancel").doClick());
        await(() -> !connect.isShowing(), "the dialog closed");
        // The same protocol object and the same IP address 1 show that Cancel neither reconnected
        // nor saved the address typed earlier.
        assertSame(before, get(app, "protocol"));
        assertEquals("127.0.0.1", settings.getIPAddress1());
    }

    @Test
    public void connectMakesANewLinkAndPowersUpAgain() throws Exception {
        // Here Connect is pressed as soon as the dialog opens, reusing the connection already
        // selected in it.
        SocketProtocol before = get(app, "protocol");
        later(() -> menu("Connect...").doClick());
        answer("Connect to controller", "Connect");
        // A different protocol object plus the connected message mark a new link; the next wait
        // then needs a full power-up to finish again.
        await(() -> get(app, "protocol") != before
                && ((JLabel) get(app, "statusMessage")).getText().equals("Connected to controller 127.0.0.1"), "the new link");
        await(() -> (boolean) get(app, "startMessageAlreadySent") && get(app, "powerUpRouterWatchDog") == null
                && get(app, "statusIcon") == get(app, "iconImageUp"), "the new link powered up");
        // The tielines table is built again after the reconnect and must hold the controller's two
        // tielines.
        await(() -> get(TielinesView.getInstance(), "table") != null
                && ((JTable) get(TielinesView.getInstance(), "table")).getRowCount() == 2, "the tielines again");
    }

    static HwInfoDisplayPanel level1() {
        // This is the level 1 panel of Hardware Info; clickChassis selects its tab before it is
        // used.
        return ChassisTablePanel.getInstance().MainPanel1;
    }

    /** Clicks chassis id on Hardware Info's level 1 tab; waits for its details. */
    static void clickChassis(int col, String name) throws Exception {
        // Column col of row 0 picks the chassis; for example, column 0 gives HD-IO-1 and column 5
        // gives HD-XP-1, whose name must show in detail row 0, column 1.
        tab("Hardware Info");
        run(() -> ChassisTablePanel.getInstance().tabs.setSelectedIndex(0));
        click(get(level1(), "chassisTable"), 0, col, 1, false);
        await(() -> name.equals(((JTable) get(level1(), "chassisDetailTable")).getValueAt(0, 1)), name + "'s details");
    }

    @Test
    public void hardwareInfoChassisClickFillsDetailsBoardsAndCrosspoints() throws Exception {
        clickChassis(0, "HD-IO-1");
        JTable boards = get(level1(), "boardTable");
        JTable xps = get(level1(), "xpTable");
        JTable alarms = get(level1(), "alarmTable");
        // The board, crosspoint and alarm tables fill separately, so all three are awaited
        // together.
        await(() -> boards.getRowCount() > 0 && "VO-400 OUTPUT CARD (SD)".equals(boards.getModel().getValueAt(0, 3))
                && xps.getRowCount() == 2 && alarms.getRowCount() > 0, "boards, crosspoints, alarms");
        // Column 8 shows which of the two crosspoint cards is active; the first one is active
        // here.
        assertEquals(List.of("true", "false"), column(xps.getModel(), 8));
        clickChassis(5, "HD-XP-1");
        // The same xpTable object is reused, so a row count of 4 shows that it was refilled for
        // HD-XP-1.
        await(() -> xps.getRowCount() == 4, "HD-XP-1's crosspoint cards");
    }

    @Test
    public void makeActiveOnACrosspointCardShowsInTheNextChassisData() throws Exception {
        clickChassis(0, "HD-IO-1");
        JTable xps = get(level1(), "xpTable");
        // The test waits for card 1 to be active first, so it does not depend on what an earlier
        // test left behind.
        await(() -> column(xps.getModel(), 8).equals(List.of("true", "false")), "card 1 active");
        // Right-clicking row 1, column 8 opens the crosspoint popup for card 2.
        click(xps, 1, 8, 1, true);
        JPopupMenu popup = get(level1(), "popupXPMenu");
        run(() -> find(popup, JMenuItem.class, "Make Active").doClick());
        // The change shows only when new chassis data comes back from the controller, so it is
        // awaited before card 1 is made active again.
        await(() -> column(xps.getModel(), 8).equals(List.of("false", "true")), "card 2 active");
        click(xps, 0, 8, 1, true);
        run(() -> find(popup, JMenuItem.class, "Make Active").doClick());
        await(() -> column(xps.getModel(), 8).equals(List.of("true", "false")), "card 1 active again");
    }

    @Test
    public void showMeOpensTheChassisImage() throws Exception {
        clickChassis(0, "HD-IO-1");
        // A right-click on the same chassis cell opens the chassis popup menu.
        click(get(level1(), "chassisTable"), 0, 0, 1, true);
        run(() -> find((JPopupMenu) get(level1(), "popupChassisMenu"), JMenuItem.class, "Show Me").doClick());
        await(() -> ChassisTablePanel.getInstance().showChassis != null && ChassisTablePanel.getInstance().showChassis.isShowing(),
                "the Show Me window");
        // The Show Me window is hidden again so that it stays out of later tests.
        run(() -> ChassisTablePanel.getInstance().showChassis.setVisible(false));
    }

    @Test
    public void refreshHardwareInfoAsksForAllOfItAgain() throws Exception {
        tab("Hardware Info");
        ChassisTablePanel hw = ChassisTablePanel.getInstance();
        run(() -> menu("Refresh Hardware Info").doClick());
        // The refresh counts as done once the request flag is set, the chassis watchdog is
        // cleared, and row 0 and the SC4 entry are filled again.
        await(() -> (boolean) get(app, "startMessageRequestInfoAlreadySent") && get(app, "chassisUpdateWatchDog") == null
                && row(hw.getTableModel(), 0).subList(5, 7).equals(List.of("1", "0x5A")) && hw.getSc4TableModel().getSC4() != null,
                "the hardware info again");
    }

    @Test
    public void exportOfTheSc4TabBeforeAnySc4Info() throws Exception {
        tab("Hardware Info");
        ChassisTablePanel hw = ChassisTablePanel.getInstance();
        // The current SC4 entry is kept so that finally can put it back after the test sets it to
        // null.
        usi.common.SC4InfoEntry sc4 = hw.getSc4TableModel().SC4;
        run(() -> {
            // With SC4 null and the SC4 tab selected, export must still offer SC4.csv as the file
            // name.
            hw.getSc4TableModel().SC4 = null;
            hw.tabs.setSelectedIndex(hw.tabs.indexOfTab("SC4"));
        });
        try {
            later(() -> menu("Export Hardware info").doClick());
            JFileChooser chooser = find(dialog("Save HW. Info export file"), JFileChooser.class, null);
            assertEquals("SC4.csv", chooser.getSelectedFile().getName());
            // Cancel closes the chooser without writing anything.
            run(() -> chooser.cancelSelection());
        } finally {
            run(() -> hw.getSc4TableModel().SC4 = sc4);
        }
    }

    @Test
    public void exportWritesTheSelectedChassisAsCsv() throws Exception {
        tab("Tabular Status");
        // On Tabular Status, with no chassis picked since the tab change, both hardware menu items
        // must be disabled, and picking a chassis enables them.
        assertFalse(menu("Export Hardware info").isEnabled() || menu("Print Selected Hardware info").isEnabled());
        clickChassis(5, "HD-XP-1");
        assertTrue(menu("Export Hardware info").isEnabled() && menu("Print Selected Hardware info").isEnabled());
        later(() -> menu("Export Hardware info").doClick());
        Dialog save = dialog("Save HW. Info export file");
        JFileChooser chooser = find(save, JFileChooser.class, null);
        // The offered name names level 1 and chassis 1, the id shown in column 5 of row 0 for
        // HD-XP-1.
        assertEquals("Level 1 Chassis 1.csv", chooser.getSelectedFile().getName());
        // The chosen name has no extension; the file read below is hw.csv, so export adds .csv.
        File csv = new File(folder.getRoot(), "hw");
        run(() -> {
            chooser.setSelectedFile(csv);
            chooser.approveSelection();
        });
        // A message dialog must be dismissed before the export file is read.
        answer("Message", "OK");
        String text = new String(Files.readAllBytes(new File(csv.getPath() + ".csv").toPath()));
        assertTrue(text, text.contains("1, HD-XP-1, HD_crosspoint") && text.contains("1772"));
    }

    /** Router View's box of a chassis. */
    static Object box(int id) throws Exception {
        // Box ids are compared through get, and null comes back when no box has this id.
        return edt(() -> {
            for (Object box : (List<?>) get(GraphView.getInstance(), "boxes")) {
                if ((int) get(box, "id") == id) {
                    return box;
                }
            }
            return null;
        });
    }

    @Test
    public void routerViewClickShowsTheChassisInHardwareInfo() throws Exception {
        tab("Router View");
        // The third text line of chassis 1's box holds its state and alarm count.
        assertEquals("New, 1 alarm", ((String[]) get(box(1), "text"))[2]);
        Rectangle aes = get(box(2), "r");
        // A click five pixels inside box 2's rectangle must switch to Hardware Info, select its
        // second tab (index 1) and show AES-1's details.
        run(() -> mouse(get(GraphView.getInstance(), "picture"), MOUSE_CLICKED, aes.x + 5, aes.y + 5, 1, false));
        assertEquals("Hardware Info", app.tabs.getTitleAt(app.tabs.getSelectedIndex()));
        assertEquals(1, ChassisTablePanel.getInstance().tabs.getSelectedIndex());
        await(() -> "AES-1".equals(((JTable) get(ChassisTablePanel.getInstance().MainPanel2, "chassisDetailTable")).getValueAt(0, 1)),
                "AES-1's details");
    }

    static JTable ties() throws Exception {
        return get(TielinesView.getInstance(), "table");
    }

    @Test
    public void tielineTakeShowsAfterThePollAndClearTielineClearsIt() throws Exception {
        tab("Tielines");
        // A left-click on row 0, column 1 puts TIE1 into the path panel.
        click(ties(), 0, 1, 1, false);
        assertEquals("TIE1", ((usi.common.TielineEntry) get(get(TielinesView.getInstance(), "pathPanel"), "tie")).name);
        // Two takes from other must route through TIE1; the row's status, source, destination and
        // pool counts are awaited, not read at once.
        other.protocol.take((short) 3, (short) 6, 1);
        other.protocol.take((short) 7, (short) 4, 1);
        await(() -> row(ties().getModel(), 0).subList(3, 11).equals(List.of("In use", "TIE1", "TIE1-FEED", "CAM3", "REC2", "2", "1", "1")),
                "TIE1 from CAM3 to REC2, one of the pool's two in use");
        click(ties(), 0, 1, 1, true);
        later(() -> find((JPopupMenu) get(TielinesView.getInstance(), "popupTieMenu"), JMenuItem.class, "Clear Tieline").doClick());
        // Clear Tieline must set the row back to Free and empty column 7.
        await(() -> row(ties().getModel(), 0).get(3).equals("Free") && row(ties().getModel(), 0).get(7).isEmpty(), "TIE1 cleared");
    }

    @Test
    public void tielineRightClickWithOneTielineShownOffersClear() throws Exception {
        tab("Tielines");
        TielinesView view = TielinesView.getInstance();
        @SuppressWarnings("unchecked")
        TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) ties().getRowSorter();
        run(() -> sorter.setRowFilter(RowFilter.regexFilter("TIE2", 1)));
        try {
            // rowSelected starts at -1 so the assertion proves that the right-click set it.
            view.rowSelected = -1;
            click(ties(), 0, 1, 1, true);
            assertTrue(edt(() -> view.popupTieMenu.isVisible()));
            // rowSelected must hold model index 1, not view index 0.
            assertEquals(1, view.rowSelected);
        } finally {
            // The popup is hidden and the filter removed even if an assertion fails, so later
            // tielines tests see every row.
            run(() -> {
                view.popupTieMenu.setVisible(false);
                sorter.setRowFilter(null);
            });
        }
    }

    @Test
    public void panelsTabFollowsAPanelChange() throws Exception {
        tab("Panels");
        // A PANEL line sent through the console must add EDIT-C as the third panel.
        controller.console("PANEL 3 1 EDIT-C CP-8 1.0 1 1");
        await(() -> column(PanelsView.getInstance().model, 2).equals(List.of("STUDIO-A", "MCR-B", "EDIT-C")), "EDIT-C listed");
    }

    static DeviceTablePanel devices() {
        return DeviceTablePanel.getInstance();
    }

    static JTable sources() throws Exception {
        return get(devices(), "inDeviceTable");
    }

    /**
     * These are the source names in controller order; loadSources waits for exactly this list in
     * column 1.
     */
    static final List<String> SOURCES = List.of("CAM1", "CAM2", "CAM3", "VTR1", "VTR2", "GFX1", "TIE1", "TIE2", "ZCLRTLIN");

    /** Device Config's Sources list, unsorted, loaded from the controller. */
    static void sourcesTab() throws Exception {
        tab("Device Config");
        // Clearing the sort keys makes model rows and view rows match for the tests that address
        // rows by number.
        run(() -> {
            ((JTabbedPane) get(devices(), "tabs")).setSelectedIndex(0);
            sources().getRowSorter().setSortKeys(null);
        });
        loadSources();
    }

    static void deviceButton(String text) throws Exception {
        run(() -> find(devices(), AbstractButton.class, text).doClick());
    }

    static void loadSources() throws Exception {
        deviceButton("Load");
        await(() -> column(sources().getModel(), 1).equals(SOURCES), "the sources loaded");
    }

    static void renameSource(int row, String name) throws Exception {
        // Row 5 is edited in the model, so other must receive index 6, one more than the row, then
        // the table reloads with nine rows.
        run(() -> sources().getModel().setValueAt(name, row, 1));
        deviceButton("Store");
        other.await("inputDeviceUpdate " + (row + 1) + " " + name);
        await(() -> sources().getRowCount() == SOURCES.size() && name.equals(sources().getModel().getValueAt(row, 1)),
                name + " in Device Config");
    }

    @Test
    public void deviceConfigLoadsAndStoresAnEditedName() throws Exception {
        sourcesTab();
        // The name is set back, so SOURCES still matches for later tests.
        renameSource(5, "GFX-A");
        renameSource(5, "GFX1");
    }

    @Test
    public void deviceFileIsSavedThenOpenedAfterNew() throws Exception {
        sourcesTab();
        File file = new File(folder.getRoot(), "sources.txt");
        // Save writes one tab-separated line per source, starting with the index, the name and a
        // comma-separated list.
        setField(devices(), "saveInFileDialog", choosing(file));
        deviceButton("Save");
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(9, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("1\tCAM1\t1,1,1,0,0,0,0,0,0,0,0,0,0,0,0,0\t"));
        later(() -> deviceButton("New"));
        // New asks for confirmation in Reset Tables, and Yes empties the table.
        answer("Reset Tables", "Yes");
        await(() -> sources().getRowCount() == 0, "the sources cleared");
        setField(devices(), "openInFileDialog", choosing(file));
        deviceButton("Open");
        // Open must bring back the same nine names in the same order.
        assertEquals(SOURCES, column(sources().getModel(), 1));
    }

    @Test
    public void deviceRowsAreDeletedInTheSortedViewAddedAndInserted() throws Exception {
        sourcesTab();
        JTable table = sources();
        // With no row selected, Delete Row and Insert Row must leave the list unchanged.
        run(() -> table.clearSelection());
        deviceButton("Delete Row");
        deviceButton("Insert Row");
        assertEquals(SOURCES, column(table.getModel(), 1));
        run(() -> {
            // Two toggles on column 0 give descending order, so view row 0 is the last source,
            // ZCLRTLIN.
            table.getRowSorter().toggleSortOrder(0);
            table.getRowSorter().toggleSortOrder(0);
            table.setRowSelectionInterval(0, 0);
        });
        assertEquals("ZCLRTLIN", table.getValueAt(0, 1));
        deviceButton("Delete Row");
        // The model loses its last row, not model row 0, so the selected view row was mapped to
        // the model.
        assertEquals(SOURCES.subList(0, 8), column(table.getModel(), 1));
        deviceButton("Add Row");
        // Add Row appends index 9 after the eight rows left, which end at index 8.
        assertEquals(List.of("8", "9"), column(table.getModel(), 0).subList(7, 9));
        run(() -> table.setRowSelectionInterval(3, 3));
        // In descending index order (9, 8, 7, 6), view row 3 is index 6, GFX1.
        assertEquals("GFX1", table.getValueAt(3, 1));
        deviceButton("Insert Row");
        // the new row takes GFX1's index 6, and GFX1 and the rows above it move up by one
        assertEquals(List.of("6", "7"), column(table.getModel(), 0).subList(5, 7));
        assertEquals(List.of("", "GFX1"), column(table.getModel(), 1).subList(5, 7));
        // The sort is cleared and the list reloaded from the controller, which undoes the local
        // row edits.
        run(() -> table.getRowSorter().setSortKeys(null));
        loadSources();
    }

    static void renameLevel(String from, String to) throws Exception {
        // The level is picked by name from the levelMenu popup; column 4 of sources and column 3
        // of status must both show the new name.
        deviceButton("Level Parameters...");
        later(() -> find((JPopupMenu) get(devices(), "levelMenu"), JMenuItem.class, from).doClick());
        Dialog level = dialog("Level 3 Parameters");
        run(() -> {
            ((JTextField) get(level, "nameField")).setText(to);
            find(level, AbstractButton.class, "OK").doClick();
        });
        await(() -> sources().getColumnName(4).equals(to)
                && find(StatusTablePanel.getInstance(), JTable.class, null).getColumnName(3).equals(to), to + " in the tables");
    }

    @Test
    public void levelParametersNameComesBackFromTheController() throws Exception {
        sourcesTab();
        renameLevel("AES2", "AES-B");
        // The name is set back, so later tests see AES2 again.
        renameLevel("AES-B", "AES2");
    }

    @Test
    public void deviceTypeAheadSelectsTheNextNameWithThatLetter() throws Exception {
        sourcesTab();
        JTable table = sources();
        // The test starts with row 0 selected.
        click(table, 0, 1, 1, false);
        // Each V press must select a V name: VTR1 at row 3, then VTR2 at row 4, then VTR1 again
        // after a click on row 0 during the second pass.
        for (int row : new int[] {3, 4, 3}) {
            run(() -> {
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_V, 'v'));
                if (row == 4) {
                    click(table, 0, 1, 1, false);
                }
            });
            assertEquals(row, table.getSelectedRow());
        }
    }

    static Color button(String name) throws Exception {
        // The background is read through edt, so the colour is taken on the same path as the table
        // reads.
        return edt(() -> ((JButton) get(app, name)).getBackground());
    }

    @Test
    public void alarmIsLoggedTurnsTheButtonsAndIsMailed() throws Exception {
        // A separate Java process serves mail on port 2526, run from dir; its first output line
        // must say listening before the app is configured.
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SmtpServer.java", "2526");
        Process smtp = builder.directory(dir).redirectErrorStream(true).start();
        StringBuffer mail = new StringBuffer();
        BufferedReader out = new BufferedReader(new InputStreamReader(smtp.getInputStream()));
        assertTrue(out.readLine().contains("listening"));
        // The rest of the output is gathered on a thread into a StringBuffer, which is
        // synchronized, so the await below can read it while it grows.
        new Thread(() -> out.lines().forEach(line -> mail.append(line).append('\n'))).start();
        try {
            later(() -> menu("E-Mail Alarms").doClick());
            Dialog config = dialog("E-Mail Alarms");
            run(() -> {
                ((JCheckBox) get(config, "enableBox")).setSelected(true);
                ((JTextField) get(config, "serverText")).setText("127.0.0.1:2526");
                ((JTextField) get(config, "addressText")).setText("ops@example.com");
                find(config, AbstractButton.class, "Add").doClick();
                find(config, AbstractButton.class, "OK").doClick();
            });
            // OK must have written the server address into rMan.settings by the time the dialog
            // closes.
            assertTrue(new String(Files.readAllBytes(new File("rMan.settings").toPath())).contains("127.0.0.1:2526"));
            // Count 2 raises the alarm; finally sends count 0 for the same chassis and alarm, the
            // value the summary test uses to clear one.
            controller.console("ALARM 0 9 3 2 0 0");
            LogStatus log = get(app, "logStatus");
            await(() -> ((JTextArea) get(log, "text")).getText().contains("Chassis 0 alarm 9 type 3 count 2 (0,0)"), "the alarm logged");
            await(() -> button("Logbutton").equals(Color.YELLOW) && button("Alarmbutton").equals(Color.RED), "yellow Log, red Alarm");
            await(() -> mail.toString().contains("ops@example.com") && mail.toString().contains("Chassis 0 alarm 9 type 3 count 2"),
                    "the alarm mailed");
            run(() -> menu("Hardware Log").doClick());
            assertTrue(log.isShowing());
            // Opening the hardware log must set the Log button back to its initial background.
            assertEquals(app.initialBackground, button("Logbutton"));
            run(() -> log.setVisible(false));
        } finally {
            ((Settings) get(app, "settings")).setEmailEnable(false);
            controller.console("ALARM 0 9 3 0 0 0");
            smtp.destroy();
        }
    }

    @Test
    public void alarmSummaryAckAndARowShowingItsChassis() throws Exception {
        // The menu item toggles the acknowledge button; it is clicked again at the end to hide the
        // button.
        run(() -> menu("Enable Acknowledge in Hw. Alarms Summ.").doClick());
        AlarmSummary summary = get(app, "alarmSummary");
        assertTrue(summary.ackbutton.isVisible());
        controller.console("ALARM 2 7 1 1 0 0");
        JTable table = get(summary, "table");
        await(() -> column(table.getModel(), 2).contains("7") && button("Alarmbutton").equals(Color.RED), "the alarm listed");
        run(() -> menu("Hardware alarms Summary").doClick());
        assertTrue(summary.isShowing());
        assertEquals(Color.RED, button("Alarmbutton"));
        // Acknowledging turns the Alarm button from red to yellow while the alarm is still listed.
        run(() -> summary.ackbutton.doClick());
        assertEquals(Color.YELLOW, button("Alarmbutton"));
        // The row whose column 1 reads 1 is double-clicked, which must open HD-XP-1's details on
        // level 1 of Hardware Info.
        int row = column(table.getModel(), 1).indexOf("1");
        click(table, row, 0, 2, false);
        assertEquals("Hardware Info", app.tabs.getTitleAt(app.tabs.getSelectedIndex()));
        assertEquals(0, ChassisTablePanel.getInstance().tabs.getSelectedIndex());
        await(() -> "HD-XP-1".equals(((JTable) get(level1(), "chassisDetailTable")).getValueAt(0, 1)), "HD-XP-1's details");
        controller.console("ALARM 2 7 1 0 0 0");
        await(() -> !column(table.getModel(), 2).contains("7"), "the alarm cleared");
        run(() -> {
            summary.setVisible(false);
            menu("Enable Acknowledge in Hw. Alarms Summ.").doClick();
        });
        assertFalse(summary.ackbutton.isVisible());
    }

    @Test
    public void alarmSoundsAreSavedAndSetBackToTheDefaults() throws Exception {
        Settings settings = get(app, "settings");
        later(() -> menu("Config Alarm sounds...").doClick());
        Dialog sounds = dialog("Alarm Sounds");
        run(() -> {
            JTable table = find(sounds, JTable.class, null);
            // Row 3 is disabled and given count 3; the app's settings and a fresh read of
            // rMan.settings must both agree, and Defaults then brings back enabled with count 1.
            table.setValueAt(false, 3, 1);
            table.setValueAt(3, 3, 3);
            find(sounds, AbstractButton.class, "OK").doClick();
        });
        assertFalse(settings.getAlarmConfigs().get(3).getEnabled());
        // A new Settings read from the file proves that the value was written, not only kept in
        // memory.
        assertEquals(3, new Settings("rMan.settings").getAlarmConfigs().get(3).getCount());
        later(() -> menu("Config Alarm sounds...").doClick());
        Dialog again = dialog("Alarm Sounds");
        run(() -> {
            find(again, AbstractButton.class, "Defaults").doClick();
            find(again, AbstractButton.class, "OK").doClick();
        });
        assertTrue(settings.getAlarmConfigs().get(3).getEnabled());
        assertEquals(1, new Settings("rMan.settings").getAlarmConfigs().get(3).getCount());
    }

    @Test
    public void webPanelStartsTheConfiguredBrowserOnTheController() throws Exception {
        File browser = new File(folder.getRoot(), "browser");
        File opened = new File(folder.getRoot(), "opened");
        // The browser is a shell script that writes its arguments to opened, so the URL the app
        // passes can be read back.
        Files.write(browser.toPath(), List.of("#!/bin/sh", "echo \"$@\" > " + opened));
        browser.setExecutable(true);
        later(() -> menu("Browser").doClick());
        Dialog config = dialog("Browser");
        run(() -> {
            find(config, JTextField.class, null).setText(browser.getPath());
            find(config, AbstractButton.class, "OK").doClick();
        });
        run(() -> menu("Web Panel").doClick());
        await(() -> opened.exists() && Files.readAllLines(opened.toPath()).equals(List.of("http://127.0.0.1")), "the browser started");
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        later(() -> menu("About rMan").doClick());
        Dialog about = dialog("About rMan");
        // The label must read exactly rMan Version 2.5.
        assertNotNull(find(about, JLabel.class, "rMan Version 2.5"));
        answer("About rMan", "OK");
        await(() -> !about.isShowing(), "About closed");
    }
}
