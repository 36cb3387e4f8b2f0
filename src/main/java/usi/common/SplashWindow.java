/*
 * Static helpers that show a splash image with a progress bar, update it from any thread through
 * the Swing event queue, and close it; invokeMain starts another class's main in between.
 */
package usi.common;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Start-up splash: an undecorated window with an image and a progress bar,
 * shown while an application's main method builds its window. updateSplash
 * does nothing when no splash is shown.
 */
public class SplashWindow {

    private static volatile JWindow window;
    private static JProgressBar progress;

    public static void splash(URL url) {
        // Without an image no splash appears, so window stays null and updateSplash returns at
        // once.
        if (url == null) {
            return;
        }
        progress = new JProgressBar(0, 100);
        progress.setStringPainted(true);
        JWindow w = new JWindow();
        w.getContentPane().add(new JLabel(new ImageIcon(url)), BorderLayout.CENTER);
        w.getContentPane().add(progress, BorderLayout.SOUTH);
        w.pack();
        w.setLocationRelativeTo(null);
        w.setVisible(true);
        // window is set last, after the bar exists, so updateSplash never finds a window without
        // its progress bar.
        window = w;
    }

    /**
     * Calls the static main(String[]) of className.
     */
    public static void invokeMain(String className, String[] args) {
        try {
            // The cast passes args as the single String[] parameter instead of spreading it as
            // varargs.
            Class.forName(className).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (Exception e) {
            throw new RuntimeException("Cannot start " + className, e);
        }
    }

    public static void disposeSplash() {
        // Clearing window first turns later updateSplash calls into no-ops.
        final JWindow w = window;
        window = null;
        if (w != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    w.dispose();
                }
            });
        }
    }

    public static void updateSplash(final String text, final int percent) {
        if (window == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progress.setString(text);
                progress.setValue(percent);
            }
        });
    }
}
