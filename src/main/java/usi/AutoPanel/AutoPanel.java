package usi.AutoPanel;

import usi.common.SplashWindow;

public class AutoPanel {
    public static final String versionString = "1.6";

    /** Main method to start application. Shows splash screen and lets other
     * classes do the rest of the work.  All command line args are handed
     * to the AutoPanelApp.main method....
     */
    public static void main(String args[]) {
        // show the splash screen and then call the App Class
        SplashWindow.splash( AutoPanel.class.getResource("splash.jpg"));
        SplashWindow.invokeMain("usi.AutoPanel.AutoPanelApp", args);
        // The splash is disposed only after invokeMain returns, so it stays visible while
        // AutoPanelApp starts.
        SplashWindow.disposeSplash();
    }
}
