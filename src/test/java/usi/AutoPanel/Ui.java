package usi.AutoPanel;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

import usi.common.ControllerStub;
import usi.common.Gui;

/**
 * Drives AutoPanel's windows from a test: work on the EDT, private fields,
 * waiting, and answering the modal dialogs.
 */
class Ui extends Gui {

    static ControllerStub controller;
    static AutoPanelApp app;

    /** Starts the stand-in and the program on a copy of stubs/sample.export, with these settings lines too. */
    static File start(File folder, String... settingsLines) throws Exception {
        controller = new ControllerStub();
        File export = new File(folder, "sample.export");
        // The basedir property, if set, else the working directory, locates stubs.
        Files.copy(new File(System.getProperty("basedir", "."), "stubs/sample.export").toPath(), export.toPath());
        StringBuilder settings = new StringBuilder("viewPath#\"" + export.getPath() + "\"\n");
        for (String line : settingsLines) {
            settings.append(line).append('\n');
        }
        // The program reads AutoPanel.settings from the working directory at start, so this must
        // be written before the app is made.
        Files.write(new File("AutoPanel.settings").toPath(), settings.toString().getBytes());
        app = new AutoPanelApp();
        // The connection comes up first; then the routing read from the router must reach MON1.
        await(() -> get(app, "statusIcon") == get(app, "iconImageUp"), "connection up");
        await(() -> dst("MON1").status.getText().equals("Studio camera 1"), "the routing read at start");
        return export;
    }

    static void stop() throws Exception {
        run(() -> {
            ((usi.common.SocketProtocol) get(app, "protocol")).close();
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        // An empty job waits until events queued by the disposals have run, before the controller
        // process ends.
        run(() -> { });
        controller.stop();
    }

    /** A menu item of the main window, by its text. */
    static JMenuItem menu(String text) {
        return find(app.getJMenuBar(), JMenuItem.class, text);
    }

    /** A button of the main window (not its menus), by its text or tool tip. */
    static AbstractButton button(String textOrTip) {
        return find(app.getContentPane(), AbstractButton.class, textOrTip);
    }

    /** The text of a UCon export device line on the first levels (levels: T or F for each). */
    static String device(int index, String name, int group, String levels) {
        // Index, quoted name, 0, group, 0, then 16 level flags, F where levels gives none:
        // device(2, "VTR1", 2, "FFT") makes 2,"VTR1",0,2,0,F,F,T and then 13 F.
        StringBuilder s = new StringBuilder(index + ",\"" + name + "\",0," + group + ",0");
        for (int i = 0; i < 16; i++) {
            s.append(',').append(i < levels.length() ? levels.charAt(i) : 'F');
        }
        return s.append('\n').toString();
    }

    static RouterData routerData() throws Exception {
        return get(app, "routerData");
    }

    static AutoPanelDst dst(String name) throws Exception {
        for (java.util.Iterator<DstDevice> i = routerData().getDsts(); i.hasNext();) {
            DstDevice d = i.next();
            if (d.shortName.equals(name)) {
                // The first device with that short name; the app's own devices are AutoPanelDst,
                // so the cast holds for them.
                return (AutoPanelDst) d;
            }
        }
        throw new IllegalArgumentException(name);
    }

    static AutoPanelSrc src(String name) throws Exception {
        for (java.util.Iterator<SrcDevice> i = routerData().getSrcs(); i.hasNext();) {
            SrcDevice s = i.next();
            if (s.shortName.equals(name)) {
                return (AutoPanelSrc) s;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Sets a Config menu check box to on, clicking it if it is not. */
    static void set(String menuItem, boolean on) throws Exception {
        run(() -> {
            if (menu(menuItem).isSelected() != on) {
                menu(menuItem).doClick();
            }
        });
    }

    /** Selects these destinations (and no others) by clicking their buttons. */
    static void select(String... dsts) throws Exception {
        run(() -> {
            // Cleared first, so that only the named destinations end up selected.
            app.clearSelectedDsts();
            for (String d : dsts) {
                dst(d).button.doClick();
            }
        });
    }

    static String settingsFile() throws Exception {
        return new String(Files.readAllBytes(new File("AutoPanel.settings").toPath()));
    }
}
