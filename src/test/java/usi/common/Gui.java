package usi.common;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;


/**
 * Drives a Swing program from a test: work on the EDT, private fields,
 * waiting, answering modal dialogs, finding components, synthetic events.
 */
public class Gui {

    public interface Job {
        void run() throws Exception;
    }

    /** Runs job on the EDT and waits for it. */
    public static void run(Job job) throws Exception {
        edt(() -> {
            job.run();
            return null;
        });
    }

    public static <T> T edt(Callable<T> job) throws Exception {
        // invokeAndWait throws when called on the EDT, so a job there runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            return job.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(job.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Starts job on the EDT without waiting: for jobs that open a modal dialog. */
    public static void later(Job job) {
        SwingUtilities.invokeLater(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // Nobody waits for this job, so a failure reaches only the EDT's uncaught handler;
                // the test sees it as a timed-out await.
                throw new RuntimeException(e);
            }
        });
    }

    /** Waits (10 s at most) until the condition, checked on the EDT, holds. */
    public static void await(Callable<Boolean> condition, String what) throws Exception {
        // Polls every 50 ms. Each check runs on the EDT, which a modal dialog's own event loop
        // keeps serving.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (edt(condition)) {
                return;
            }
        }
        // Throws AssertionError, so the test fails with what it waited for.
        fail("waited in vain for " + what);
    }

    /** A private field of o (or of its superclasses). */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String name) throws Exception {
        // Walks up from the runtime class, so a field in a subclass hides one of the same name
        // further up.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Sets a private field of o (or of its superclasses). */
    public static void setField(Object o, String name, Object value) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(o, value);
                return;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The showing dialog with this title, waited for. */
    public static Dialog dialog(String title) throws Exception {
        AtomicReference<Dialog> found = new AtomicReference<>();
        await(() -> {
            for (Window w : Window.getWindows()) {
                // If several showing dialogs share the title, the last one in the window list is
                // taken.
                if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
                    found.set((Dialog) w);
                }
            }
            return found.get() != null;
        }, "dialog " + title);
        return found.get();
    }

    /** Clicks the button with this text in the dialog with this title. */
    public static void answer(String title, String button) throws Exception {
        Dialog d = dialog(title);
        run(() -> find(d, AbstractButton.class, button).doClick());
    }

    /** The first component of that type (and text or tool tip, if given) inside c. */
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        // A JMenu keeps its items in its popup, not among its own components.
        for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
            String shown = k instanceof AbstractButton ? ((AbstractButton) k).getText()
                    : k instanceof JLabel ? ((JLabel) k).getText() : null;
            // A null text matches the first of the type. Text is trimmed, but a tool tip must
            // match exactly. The search is depth first, and a container is tried before its
            // children.
            if (type.isInstance(k) && (text == null || shown != null && text.equals(shown.trim())
                    || k instanceof JComponent && text.equals(((JComponent) k).getToolTipText()))) {
                return type.cast(k);
            }
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The message of a JOptionPane dialog. */
    public static String message(Dialog d) {
        // The message may be any object, not only a String.
        return String.valueOf(find(d, JOptionPane.class, null).getMessage());
    }

    /** A mouse event (MOUSE_PRESSED, _RELEASED, _CLICKED or _DRAGGED) for the program's own listeners of c. */
    public static void mouse(Component c, int id, int x, int y, int clicks, boolean popup) {
        MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, clicks, popup,
                popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
        for (MouseListener l : c.getMouseListeners()) {
            // Only the program's own listeners get the event, so look-and-feel listeners are not
            // driven by these made-up events.
            if (ours(l) && id == MouseEvent.MOUSE_PRESSED) {
                l.mousePressed(e);
            } else if (ours(l) && id == MouseEvent.MOUSE_RELEASED) {
                l.mouseReleased(e);
            } else if (ours(l) && id == MouseEvent.MOUSE_CLICKED) {
                l.mouseClicked(e);
            }
        }
        for (MouseMotionListener l : c.getMouseMotionListeners()) {
            if (ours(l) && id == MouseEvent.MOUSE_DRAGGED) {
                l.mouseDragged(e);
            }
        }
    }

    /** A right click (popup trigger) on c. */
    public static void rightClick(Component c) {
        // The popup flag makes it BUTTON3 at (5, 5).
        mouse(c, MouseEvent.MOUSE_PRESSED, 5, 5, 1, true);
    }

    /** Shift or Ctrl pressed or released over c, for the program's own key listeners. */
    public static void key(Component c, int id, int code) {
        KeyEvent e = new KeyEvent(c, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener l : c.getKeyListeners()) {
            if (ours(l) && id == KeyEvent.KEY_PRESSED) {
                l.keyPressed(e);
            } else if (ours(l)) {
                l.keyReleased(e);
            }
        }
    }

    private static boolean ours(Object listener) {
        // Listeners count as the program's own when their class is under the usi package.
        return listener.getClass().getName().startsWith("usi.");
    }

    /** The tab titles of a pane. */
    public static List<String> titles(JTabbedPane pane) throws Exception {
        return edt(() -> {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < pane.getTabCount(); i++) {
                titles.add(pane.getTitleAt(i));
            }
            return titles;
        });
    }

}
