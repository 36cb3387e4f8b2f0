/*
 * Drives the running AutoPanel through its Swing widgets and checks what the screen shows and what
 * the settings file holds afterwards. One app instance is started for the whole class, and its
 * settings, preset dialog and preset table are fetched once into static fields. Every test starts
 * from the state set by directModeNothingSelected. Actions that change the UI go through run or
 * later. Results that depend on a reply from the controller are polled with await rather than
 * asserted at once. Modal dialogs are opened with later and then found or answered by their title.
 */
package usi.AutoPanel;

import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;
import static usi.AutoPanel.Ui.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import usi.common.Settings;

/**
 * AutoPanel's jobs in its main window, preset dialog and emergency panel,
 * against the controller stand-in, on stubs/sample.export.
 */
public class AutoPanelAppTest {

    /**
     * As a class rule, the temporary folder is created before startApp and deleted after stopApp,
     * so every test shares the same app home directory.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * These are static because the app is started once per class; each test reads the same
     * settings and preset dialog objects.
     */
    private static Settings settings;
    private static PresetDlg presets;
    private static JTable presetTable;

    /**
     * Runs once before any test. The app is started in the temporary folder, and the fields below
     * are read out of it by field name.
     */
    @BeforeClass
    public static void startApp() throws Exception {
        // The fields read below exist only after start returns, so this call must come first.
        start(folder.getRoot());
        settings = get(app, "settings");
        presets = get(app, "presetDialog");
        presetTable = find(presets, JTable.class, null);
    }

    /**
     * Runs once after all tests, before the class rule deletes the folder.
     */
    @AfterClass
    public static void stopApp() throws Exception {
        stop();
    }

    /**
     * Runs before each test, so no test depends on the mode or selection another test left behind.
     * Salvos are cleared, every optional mode is switched off and all selections are dropped.
     */
    @Before
    public void directModeNothingSelected() throws Exception {
        // The salvo list belongs to the UI, so it is cleared through run and not from the test
        // thread.
        run(() -> app.currentSalvosArray.clear());
        set("Preset Mode", false);
        set("Destination Auto Clear", false);
        set("Single Dest Mode", false);
        set("Audio shuffle pane", false);
        // Called with no names, which clears the destination selection.
        select();
    }

    /**
     * Reads a private array of channel buttons, such as "dstChan" or "srcChan", by field name. The
     * index is 0-based, so index 0 is channel 1.
     */
    private static AbstractButton chan(String field, int i) throws Exception {
        return ((AbstractButton[]) get(app, field))[i];
    }

    /**
     * Tests look tabs up by title instead of by a fixed index. indexOfTab returns -1 when no tab
     * has that title.
     */
    private static int tab(JTabbedPane pane, String title) {
        return pane.indexOfTab(title);
    }

    /**
     * Blanking the status first means the await can only pass once the controller's reply has
     * rewritten it.
     */
    @Test
    public void takeShowsTheSourceTheControllerRouted() throws Exception {
        // Blanking the status first means the await can only pass once the controller's reply has
        // rewritten it.
        run(() -> dst("MON2").status.setText(""));
        select("MON2");
        run(() -> src("CAM2").button.doClick());
        await(() -> dst("MON2").status.getText().equals("CAM2"), "MON2 showing CAM2");
    }

    @Test
    public void lockProtectAndClearShowOnTheButtonAndTab() throws Exception {
        AutoPanelDst rec2 = dst("REC2");
        AutoPanelGrp grp = (AutoPanelGrp) routerData().getGrp(rec2.groupID);
        select("REC2");
        run(() -> button("Lock selected destinations").doClick());
        // The lock shows in two places: on the destination's button and on its group's tab. Both
        // are compared by identity with the icon objects the button and group hold.
        await(() -> rec2.button.getIcon() == get(rec2, "lock") && app.dstPane.getIconAt(grp.getDstTabID()) == get(grp, "lock"),
                "lock icons");
        run(() -> button("Protect selected destinations").doClick());
        await(() -> rec2.button.getIcon() == get(rec2, "protect"), "protect icon");
        run(() -> button("Clear Locks/Protects from selected destinations").doClick());
        await(() -> rec2.button.getIcon() == null && app.dstPane.getIconAt(grp.getDstTabID()) == null, "no lock icons");
    }

    @Test
    public void clearSelectedDestinations() throws Exception {
        select("MON2", "REC1");
        int monitors = tab(app.dstPane, "MONITORS");
        // Selecting a monitor colours its tab with the active colour. Clearing the selection must
        // restore both the button colour and the tab colour.
        assertEquals(settings.getDstTabActiveBackColor(), app.dstPane.getBackgroundAt(monitors));
        run(() -> button("Clear Selected Destinations").doClick());
        assertTrue(app.selectedDsts.isEmpty());
        assertFalse(dst("MON2").getActiveState() || dst("REC1").getActiveState());
        assertEquals(settings.getDstBackColor(), dst("MON2").button.getBackground());
        assertEquals(settings.getDstTabBackColor(), app.dstPane.getBackgroundAt(monitors));
    }

    @Test
    public void autoClearDeselectsAfterATake() throws Exception {
        run(() -> button("Destination Auto Clear").doClick());
        assertTrue(menu("Destination Auto Clear").isSelected());
        // The mode is saved to the settings file at once, in the form "name#yes".
        assertTrue(settingsFile().contains("Destination Auto Clear#yes"));
        run(() -> dst("TX1").status.setText(""));
        select("TX1");
        run(() -> src("VTR2").button.doClick());
        await(() -> dst("TX1").status.getText().equals("VTR2"), "TX1 showing VTR2");
        // The take is seen before the check, so the destination was deselected after the route
        // came back.
        assertFalse(dst("TX1").getActiveState());
    }

    @Test
    public void singleDestModeKeepsOneDestinationSelected() throws Exception {
        set("Single Dest Mode", true);
        assertTrue(button("Single Dest Mode").isSelected());
        run(() -> {
            dst("MON2").button.doClick();
            dst("REC2").button.doClick();
        });
        assertFalse(dst("MON2").getActiveState());
        // Only REC2's key, 4, is left: the second click replaced MON2 instead of adding to it.
        assertEquals(Set.of(4), app.selectedDsts.keySet());
    }

    @Test
    public void presetModeQueuesTakesAndShufflesUntilTake() throws Exception {
        set("Preset Mode", true);
        set("Audio shuffle pane", true);
        // Turning on preset mode shows the preset dialog.
        assertTrue(presets.isVisible());
        run(() -> {
            dst("MON2").status.setText("");
            dst("TX1").status.setText("");
        });
        select("MON2", "TX1");
        // The test waits until the shuffle status of both destinations has arrived, so the shuffle
        // clicks below apply to known channels.
        await(() -> dst("MON2").shuffle[0] >= 0 && dst("TX1").shuffle[0] >= 0, "shuffle status of MON2 and TX1");
        run(() -> {
            src("CAM2").button.doClick();
            chan("dstChan", 0).doClick();
            chan("srcChan", 2).doClick();
        });
        // Each of the two selected destinations gets a route row and a shuffle row, which makes 4.
        assertEquals(4, presetTable.getRowCount());
        run(() -> {
            // Each match replaces the selection, so only the last TX1 row stays selected for
            // Remove.
            for (int row = 0; row < presetTable.getRowCount(); row++) {
                if (presetTable.getValueAt(row, 0).equals("TX1")) {
                    presetTable.setRowSelectionInterval(row, row);
                }
            }
            find(presets, AbstractButton.class, "Remove").doClick();
        });
        assertEquals(3, presetTable.getRowCount());
        // Nothing is routed before Take: the queued rows only take effect on Take.
        assertEquals("", dst("MON2").status.getText());
        run(() -> find(presets, AbstractButton.class, "Take").doClick());
        await(() -> dst("MON2").status.getText().equals("CAM2") && dst("MON2").shuffle[0] == 2 && dst("TX1").shuffle[0] == 2,
                "the queued take and shuffles");
        // TX1's shuffle was applied but its route was not. This shows the row removed above was
        // TX1's route row.
        assertEquals("", dst("TX1").status.getText());
        assertEquals(0, presetTable.getRowCount());

        run(() -> src("CAM3").button.doClick());
        // The source click queues one row for each of the two destinations, MON2 and TX1.
        assertEquals(2, presetTable.getRowCount());
        // This runs with later because Clear All asks for confirmation in a modal dialog, which
        // the next line answers.
        later(() -> find(presets, AbstractButton.class, "Clear All").doClick());
        answer("Remove All presets", "Yes");
        await(() -> presetTable.getRowCount() == 0, "presets cleared");
    }

    @Test
    public void salvoIsSavedRecalledAndRenamed() throws Exception {
        set("Preset Mode", true);
        select("REC2");
        run(() -> src("VTR1").button.doClick());
        AbstractButton salvo1 = find(presets, AbstractButton.class, "Salvo 1");
        // An empty salvo button stays disabled until a preset has been saved into it.
        assertFalse(salvo1.isEnabled());
        javax.swing.JPopupMenu popup = get(presets, "popupMenu");
        run(() -> {
            rightClick(salvo1);
            find(popup, JMenuItem.class, "Save preset in Salvo").doClick();
        });
        assertTrue(salvo1.isEnabled());
        // Salvo entries in the settings file are keyed by the router data file path, the salvo
        // number and a suffix: "data" or "name".
        String key = routerData().getFilepath() + "_salvo1_";
        assertTrue(settingsFile().contains(key + "data#4,4,7\n"));

        later(() -> find(presets, AbstractButton.class, "Clear All").doClick());
        answer("Remove All presets", "Yes");
        await(() -> presetTable.getRowCount() == 0, "presets cleared");
        // Recalling the salvo puts its single preset back into the table.
        run(() -> salvo1.doClick());
        assertEquals(1, presetTable.getRowCount());
        assertEquals("REC2", presetTable.getValueAt(0, 0));
        assertEquals("VTR1", presetTable.getValueAt(0, 1));

        later(() -> {
            rightClick(salvo1);
            find(popup, JMenuItem.class, "Edit Salvo name").doClick();
        });
        // The rename dialog is found by its title once the popup item has opened it from later.
        Dialog name = dialog("Set Salvo Name");
        run(() -> {
            find(name, JTextField.class, null).setText("News");
            find(name, AbstractButton.class, "OK").doClick();
        });
        await(() -> salvo1.getText().equals("News"), "salvo renamed");
        assertTrue(settingsFile().contains(key + "name#News\n"));
    }

    @Test
    public void closingTheOverwriteQuestionKeepsTheSavedSalvo() throws Exception {
        set("Preset Mode", true);
        select("REC2");
        run(() -> src("VTR1").button.doClick());
        AbstractButton salvo2 = find(presets, AbstractButton.class, "Salvo 2");
        JMenuItem save = find((javax.swing.JPopupMenu) get(presets, "popupMenu"), JMenuItem.class, "Save preset in Salvo");
        run(() -> {
            rightClick(salvo2);
            save.doClick();
        });
        // This is the exact entry saved by the first save; it must still be there after the second
        // save is refused.
        String saved = routerData().getFilepath() + "_salvo2_data#4,4,7\n";
        assertTrue(settingsFile().contains(saved));
        select("REC1");
        run(() -> src("CAM2").button.doClick());
        later(() -> {
            rightClick(salvo2);
            save.doClick();
        });
        Dialog question = dialog("Save presets");
        // Closing the question window counts as neither yes nor no, and the stored salvo must stay
        // unchanged.
        run(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
        await(() -> !question.isShowing(), "the question closed");
        assertTrue(settingsFile().contains(saved));
    }

    @Test
    public void doubleClickOnAPresetRowSelectsItsSourceAndDestination() throws Exception {
        set("Preset Mode", true);
        select("MON2");
        run(() -> src("CAM2").button.doClick());
        select("TX1");
        run(() -> src("VTR2").button.doClick());
        run(() -> {
            // The first toggle sorts ascending and the second descending, so TX1 sorts above MON2
            // and ends up in row 0.
            presetTable.getRowSorter().toggleSortOrder(0);
            presetTable.getRowSorter().toggleSortOrder(0);
            // Both panes are moved away from the tabs that hold VTR2 and TX1, so the assertions
            // below can only pass if the double-click switched them.
            app.srcPane.setSelectedIndex(tab(app.srcPane, "CAMERAS"));
            app.dstPane.setSelectedIndex(tab(app.dstPane, "MONITORS"));
        });
        assertEquals("TX1", presetTable.getValueAt(0, 0));
        Rectangle first = presetTable.getCellRect(0, 0, true);
        // A click count of 2, made 2 pixels inside the first cell, counts as a double-click on row
        // 0.
        run(() -> mouse(presetTable, MOUSE_CLICKED, first.x + 2, first.y + 2, 2, false));
        assertEquals(tab(app.srcPane, "VTRS"), app.srcPane.getSelectedIndex());
        assertEquals(tab(app.dstPane, "RECORDERS"), app.dstPane.getSelectedIndex());
        assertTrue(src("VTR2").button.isSelected() && dst("TX1").button.isSelected());
    }

    @Test
    public void shufflePaneMapsChannelsAndRenamesThem() throws Exception {
        set("Audio shuffle pane", true);
        select("MON2");
        await(() -> dst("MON2").shuffle[0] >= 0, "shuffle status of MON2");
        run(() -> {
            chan("dstChan", 0).doClick();
            chan("srcChan", 3).doClick();
        });
        // Destination channel 1 now takes source channel index 3, and its button is relabelled
        // with the 1-based name "Src Chan 04".
        await(() -> dst("MON2").shuffle[0] == 3 && chan("dstChan", 0).getText().equals("Src Chan 04"), "CH01 from Src Chan 04");
        AbstractButton all = get(app, "dstChanSelectAllButton");
        run(all::doClick);
        assertTrue(chan("dstChan", 15).isSelected());
        // The select-all button toggles: after selecting all 16 destination channels, its text
        // becomes "Clear All".
        assertEquals("Clear All", all.getText());
        run(all::doClick);
        assertFalse(chan("dstChan", 0).isSelected());
        run(() -> chan("srcChan", 18).doClick());
        // This source channel button maps every channel back to itself, so channel 1 takes source
        // 0 again.
        await(() -> dst("MON2").shuffle[0] == 0 && chan("dstChan", 0).getText().equals("Src Chan 01"), "Ins To Outs");

        later(() -> rightClick(chan("srcChan", 1)));
        Dialog rename = dialog("Source Audio Channel");
        run(() -> {
            find(rename, JTextField.class, null).setText("Mic L");
            find(rename, AbstractButton.class, "OK").doClick();
        });
        // Renaming a source channel also renames the destination channel mapped to it, and the new
        // name is saved under its index.
        await(() -> chan("srcChan", 1).getText().equals("Mic L") && chan("dstChan", 1).getText().equals("Mic L"), "renamed");
        assertTrue(settingsFile().contains("auto_panel_audio_channel_name_1#Mic L\n"));
    }

    /**
     * Builds a drop on the emergency panel without a real drag. The transferable hands over the
     * source's own button, and dropComplete is overridden to do nothing.
     */
    private static void drop(EmergencyPanel panel, AutoPanelSrc src, Point at) throws Exception {
        DropTarget target = get(panel, "target");
        Transferable button = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.stringFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return true;
            }

            public Object getTransferData(DataFlavor flavor) {
                return src.button;
            }
        };
        run(() -> panel.drop(new DropTargetDropEvent(target.getDropTargetContext(), at, DnDConstants.ACTION_COPY,
                DnDConstants.ACTION_COPY) {
            public Transferable getTransferable() {
                return button;
            }

            public void dropComplete(boolean success) {
            }
        }));
    }

    /** The panel's only button, as the panel shows it after a restart, and now. */
    private static List<Rectangle> emergencyButtons(EmergencyPanel panel) throws Exception {
        // The second panel is built on the event thread from the saved settings alone. Its bounds
        // matching the live panel's shows that the position was saved, and it is disposed
        // afterwards.
        return edt(() -> {
            EmergencyPanel restarted = new EmergencyPanel(app, "Emergency Sources", routerData(), settings);
            restarted.loadWindowPosition();
            List<Rectangle> bounds = new ArrayList<>();
            bounds.add(restarted.getContentPane().getComponent(0).getBounds());
            bounds.add(panel.getContentPane().getComponent(0).getBounds());
            restarted.dispose();
            return bounds;
        });
    }

    @Test
    public void emergencyPanelTakesDropsMovesAndRemovesSources() throws Exception {
        EmergencyPanel panel = get(app, "emergencyPanel");
        run(() -> button("Emergency Sources").doClick());
        assertTrue(panel.isVisible() && menu("Emergency sources").isSelected());
        assertTrue(settingsFile().contains("autopanel_emergency_panel_enabled#yes"));
        drop(panel, src("CAM1"), new Point(150, 100));
        SrcButton button = (SrcButton) panel.getContentPane().getComponent(0);
        List<Rectangle> bounds = emergencyButtons(panel);
        // The dropped button is centred on the drop point.
        assertEquals(new Point(150, 100), new Point((int) bounds.get(1).getCenterX(), (int) bounds.get(1).getCenterY()));
        assertEquals(bounds.get(1), bounds.get(0));
        Point dropped = bounds.get(1).getLocation();

        run(() -> dst("MON2").status.setText(""));
        select("MON2");
        // The emergency button routes its source to the selected destination; the status shows the
        // source's long name.
        run(button::doClick);
        await(() -> dst("MON2").status.getText().equals("Studio camera 1"), "MON2 taken from the emergency button");

        run(() -> mouse(button, MOUSE_PRESSED, 5, 5, 1, false));
        Thread.sleep(300);
        run(() -> {
            mouse(button, MOUSE_DRAGGED, 25, 15, 0, false);
            mouse(button, MOUSE_RELEASED, 25, 15, 1, false);
        });
        bounds = emergencyButtons(panel);
        // The drag ends 20 pixels right and 10 pixels down from where it was pressed, so the
        // button moves by (20, 10). The restarted panel must agree with that.
        assertEquals(new Point(dropped.x + 20, dropped.y + 10), bounds.get(1).getLocation());
        assertEquals(bounds.get(1), bounds.get(0));

        // An unrelated entry is stored so the check below can show that removal deletes only the
        // dragged button's own entry.
        settings.setGenericEntry(EmergencyPanel.SRC_ID + "_12", new String[] {"10", "10", "125", "41"});
        run(() -> mouse(button, MOUSE_PRESSED, 5, 5, 1, false));
        Thread.sleep(300);
        run(() -> {
            // A drag this far to the right ends outside the panel, which removes the button and
            // its saved entry.
            mouse(button, MOUSE_DRAGGED, 2005, 5, 0, false);
            mouse(button, MOUSE_RELEASED, 2005, 5, 1, false);
        });
        assertEquals(0, panel.getContentPane().getComponentCount());
        assertFalse(settings.genericSettingExists(EmergencyPanel.SRC_ID + "_1"));
        assertTrue(settings.genericSettingExists(EmergencyPanel.SRC_ID + "_12"));
    }

    @Test
    public void rightClickOnASourceListsItsDestinations() throws Exception {
        run(() -> {
            app.srcPane.setSelectedIndex(tab(app.srcPane, "CAMERAS"));
            rightClick(src("CAM1").button);
        });
        // The popup's first item opens the "Destinations by Source" dialog, which is modal, so it
        // is clicked through later.
        later(() -> ((JMenuItem) app.popupMenu.getComponent(0)).doClick());
        Dialog dialog = dialog("Destinations by Source");
        JTable table = find(dialog, JTable.class, null);
        assertTrue(column(table).contains("MON1"));
        run(() -> find(dialog, JComboBox.class, null).setSelectedItem("VTR1"));
        // Choosing VTR1 in the combo box narrows the table to the one destination it feeds.
        assertEquals(List.of("REC1"), column(table));
        run(() -> dialog.setVisible(false));
    }

    /**
     * Reads column 0 of the table on the event thread into a list, in row order.
     */
    private static List<Object> column(JTable table) throws Exception {
        return edt(() -> {
            List<Object> rows = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                rows.add(table.getValueAt(row, 0));
            }
            return rows;
        });
    }

    @Test
    public void colourConfigurationRecoloursAndIsSaved() throws Exception {
        later(() -> menu("Color Configuration").doClick());
        Dialog dialog = dialog("Color Selection");
        JTable table = find(dialog, JTable.class, null);
        later(() -> {
            // Row 6 is the destination background entry. Clicking its editor button opens the
            // colour chooser.
            table.editCellAt(6, 1);
            ((AbstractButton) table.getEditorComponent()).doClick();
        });
        Dialog chooser = dialog("Pick a Color");
        run(() -> {
            find(chooser, JColorChooser.class, null).setColor(Color.RED);
            find(chooser, AbstractButton.class, "OK").doClick();
        });
        await(() -> Color.RED.equals(table.getValueAt(6, 1)), "red Dest Background");
        answer("Color Selection", "OK");
        await(() -> Color.RED.equals(dst("MON2").button.getBackground()), "red destination buttons");
        // The colour is saved as its RGB integer.
        assertTrue(settingsFile().contains("Btn Dest. Background Color#" + Color.RED.getRGB() + "\n"));
    }

    @Test
    public void stationNumberIsStored() throws Exception {
        later(() -> menu("Set Station #").doClick());
        Dialog dialog = dialog("Set Station Number");
        run(() -> {
            find(dialog, JTextField.class, null).setText("42");
            find(dialog, AbstractButton.class, "OK").doClick();
        });
        assertEquals(42, settings.getStationID());
        assertTrue(settingsFile().contains("StationID#42\n"));
    }

    @Test
    public void destinationPaneSideIsStoredForTheNextStart() throws Exception {
        later(() -> menu("Show Dest tab to the Left").doClick());
        answer("Changing Destination tab Position", "OK");
        assertTrue(settingsFile().contains("Dest Pane to the Left#True\n"));
    }

    @Test
    public void shiftAndCtrlOnDestinationTabsSelectWholeGroups() throws Exception {
        JTabbedPane tabs = app.dstPane;
        int monitors = tab(tabs, "MONITORS");
        int recorders = tab(tabs, "RECORDERS");
        // Holding Shift while moving from MONITORS to RECORDERS selects every destination on both
        // tabs: keys 1 to 5.
        run(() -> {
            tabs.setSelectedIndex(recorders);
            tabs.setSelectedIndex(monitors);
            key(tabs, KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT);
            tabs.setSelectedIndex(recorders);
            key(tabs, KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT);
        });
        assertEquals(Set.of(1, 2, 3, 4, 5), app.selectedDsts.keySet());
        run(() -> {
            // Ctrl on a tab deselects that tab's destinations, which leaves only the RECORDERS
            // keys 3, 4 and 5.
            key(tabs, KeyEvent.KEY_PRESSED, KeyEvent.VK_CONTROL);
            tabs.setSelectedIndex(monitors);
            key(tabs, KeyEvent.KEY_RELEASED, KeyEvent.VK_CONTROL);
        });
        assertEquals(Set.of(3, 4, 5), app.selectedDsts.keySet());
        assertFalse(dst("MON1").getActiveState());
    }

    @Test
    public void doubleClickOnAStatusSelectsTheSourceItShows() throws Exception {
        AutoPanelDst mon1 = dst("MON1");
        // MON1 starts out showing the source that the sample data routes to it.
        assertEquals("Studio camera 1", mon1.status.getText());
        run(() -> {
            app.srcPane.setSelectedIndex(tab(app.srcPane, "VTRS"));
            // A double-click on a status switches the source pane to that source's tab, selects
            // the source and selects the destination.
            mouse(mon1.status, MOUSE_CLICKED, 5, 5, 2, false);
        });
        assertEquals(tab(app.srcPane, "CAMERAS"), app.srcPane.getSelectedIndex());
        assertTrue(src("CAM1").button.isSelected());
        assertTrue(mon1.getActiveState());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        later(() -> menu("About AutoPanel").doClick());
        Dialog about = dialog("About AutoPanel");
        // The About dialog must hold a label with exactly this text.
        assertNotNull(find(about, javax.swing.JLabel.class, "AutoPanel Version 1.6"));
        answer("About AutoPanel", "OK");
        await(() -> !about.isShowing(), "About closed");
    }
}
