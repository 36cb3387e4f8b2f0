/*
 * Runs the whole AutoPanel program against a controller process, with one app and one controller
 * started before all tests and shared by them. Because they are shared, the file and connection
 * one test leaves behind are what the next test starts from. Helpers write a second router export
 * into the class folder, drive File>Open through the AWT file dialog, and make a preset-mode take
 * that is checked on the destination's status label. Each test waits for its own new connection
 * instead of relying on the one made at start.
 */
package usi.AutoPanel;

import static org.junit.Assert.*;
import static usi.AutoPanel.Ui.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import usi.common.Settings;

/**
 * AutoPanel's File menu (Open, Connect), the export file watch and the
 * settings read at start, against the controller stand-in.
 */
public class AutoPanelFileTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * The export the app starts on; the file-watch test backdates its own export relative to this
     * file's modification time.
     */
    private static File sample;

    @BeforeClass
    public static void startApp() throws Exception {
        // The extra settings line asks for the destination pane on the left, which
        // destinationPaneIsOnTheLeftWhenTheSettingsSaySo checks.
        sample = start(folder.getRoot(), "Dest Pane to the Left#True");
    }

    @AfterClass
    public static void stopApp() throws Exception {
        stop();
    }

    /** Another router view: two groups holding devices that sample.export has too (and CAM3 if asked). */
    private static File studioB(String name, boolean withCam3) throws Exception {
        // Source group 5 and destination group 6 become the only tabs, which the open test checks
        // by title. withCam3 adds one source with only its first level set, so rewriting the same
        // file changes nothing but CAM3.
        String text = "[DATASTORE]\n[SC_4]\nSC4-B,127.0.0.1,5001\n[LEVEL_TABLE]\n1,\"HD\",0,2\n[GROUP_NAMES_TABLE]\n"
                + "5,\"STUDIO B\"\n6,\"STUDIO B OUT\"\n[PHYS_SRC_TABLE]\n" + device(2, "CAM2", 5, "TTT")
                + device(5, "VTR2", 5, "TTT") + (withCam3 ? device(3, "CAM3", 5, "T") : "") + "[PHYS_DST_TABLE]\n"
                + device(4, "REC2", 6, "TTT") + device(5, "TX1", 6, "TTT");
        File file = new File(folder.getRoot(), name);
        // Files.write truncates an existing file, which the file-watch test uses to change an open
        // export in place.
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** File>Open, answering the file dialog with this file; waits for the new connection. */
    private static void open(File file) throws Exception {
        // Captured to compare by identity below, so the wait ends only once opening has replaced
        // the protocol object.
        Object old = get(app, "protocol");
        // later rather than run: the Open item shows a modal FileDialog, and waiting for it would
        // block until the dialog closed.
        later(() -> menu("Open...").doClick());
        FileDialog dialog = (FileDialog) dialog("Open UCon export file");
        // Filling the dialog and hiding it on the EDT returns from its modal show as if the user
        // had chosen this file.
        run(() -> {
            dialog.setDirectory(file.getParent() + File.separator);
            dialog.setFile(file.getName());
            dialog.setVisible(false);
        });
        // A new protocol alone may still be connecting, so the status icon must also be the up
        // image.
        await(() -> get(app, "protocol") != old && get(app, "statusIcon") == get(app, "iconImageUp"), "the new connection");
    }

    /** Queues a take of src to dst in preset mode and sends it with the preset dialog's Take. */
    private static void presetTake(String src, String dst) throws Exception {
        set("Preset Mode", true);
        // select clears any earlier selection, so the take goes to dst alone.
        select(dst);
        run(() -> {
            src(src).button.doClick();
            find((PresetDlg) get(app, "presetDialog"), AbstractButton.class, "Take").doClick();
        });
        await(() -> dst(dst).status.getText().equals(src), dst + " showing " + src);
    }

    @Test
    public void openAnotherFileRebuildsTheTabsAndTakesThroughTheNewConnection() throws Exception {
        // The group names differ from sample.export's, so these titles show the tabs were rebuilt
        // from the new file.
        File other = studioB("studio-b.export", false);
        open(other);
        assertEquals(List.of("STUDIO B OUT"), titles(app.dstPane));
        assertEquals(List.of("STUDIO B"), titles(app.srcPane));
        assertTrue(app.getTitle().endsWith(" - " + other.getPath()));
        assertEquals(other.getPath(), ((Settings) get(app, "settings")).getViewPathname());
        // The take shows that commands go through the newly opened connection.
        presetTake("VTR2", "TX1");
    }

    @Test
    public void connectMakesTheConnectionThatPresetTakesUse() throws Exception {
        Object old = get(app, "protocol");
        later(() -> menu("Connect...").doClick());
        await(() -> get(app, "protocol") != old && get(app, "statusIcon") == get(app, "iconImageUp"), "the new connection");
        // CAM2 and REC2 exist in both sample.export and studio B, so this holds whichever file an
        // earlier test left open.
        presetTake("CAM2", "REC2");
    }

    @Test
    public void fileWatchAsksOnlyWhenTheOpenFileChangesAndReloadsIt() throws Exception {
        File other = studioB("studio-c.export", false);
        // If the watch compared against sample.export's time instead of this file's own, the
        // one-minute-older time would raise the reload prompt in the loop below. setLastModified
        // returns false when it fails, hence the assert.
        assertTrue(other.setLastModified(sample.lastModified() - 60000));
        open(other);
        presetTake("VTR2", "TX1");
        // a tick (every 5 s) compares the file just opened with its own time
        for (long end = System.currentTimeMillis() + 5500; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Polls every 100 ms for 5.5 s, just over one tick, and fails at once if the reload
            // question shows.
            for (Window w : Window.getWindows()) {
                assertFalse("asked to reload an unchanged file",
                        w.isShowing() && w instanceof java.awt.Dialog && "Export File Change".equals(((java.awt.Dialog) w).getTitle()));
            }
        }
        // Rewrites the open path with CAM3 added, giving it a modification time newer than the
        // backdated one.
        studioB("studio-c.export", true);
        answer("Export File Change", "Yes");
        await(() -> find(app.srcPane, AbstractButton.class, "CAM3") != null, "CAM3 after the reload");
        // The route made before the reload must still be shown after it.
        await(() -> dst("TX1").status.getText().equals("VTR2"), "TX1's routing after the reload");
        assertEquals(List.of("STUDIO B OUT"), titles(app.dstPane));
    }

    @Test
    public void destinationPaneIsOnTheLeftWhenTheSettingsSaySo() throws Exception {
        assertTrue(edt(() -> app.dstPane.getX() < app.srcPane.getX()));
    }
}
