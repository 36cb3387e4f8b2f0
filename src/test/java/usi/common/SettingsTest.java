/*
 * Checks that Settings reads every entry of a settings file that has a blank line between entries,
 * and that empty string values survive a save and a reload, with each test using a file in a fresh
 * temporary folder.
 */
package usi.common;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void blankLineKeepsTheSettingsAfterIt() throws Exception {
        File file = new File(folder.getRoot(), "test.settings");
        // The empty line sits between the address entry and StationID, so the assertions fail if
        // reading stops at the blank line.
        Files.write(file.toPath(), "ipAddr1#127.0.0.1\n\nStationID#5\n".getBytes());
        Settings settings = new Settings(file.getPath());
        assertEquals(5, settings.getStationID());
        // A second Settings reads the same file again, so the value comes from the file rather
        // than from the first instance.
        assertEquals(5, new Settings(file.getPath()).getStationID());
    }

    @Test
    public void emptyValuesSaveAndLoad() throws Exception {
        String file = new File(folder.getRoot(), "test.settings").getPath();
        Settings settings = new Settings(file);
        settings.setUserLogin("");
        settings.setPanelLogin("");
        settings.setWebBrowserPathAndName("");
        settings.setStationID(7);
        settings.saveSettings();
        // StationID 7 coming back after three empty values shows that the empty entries did not
        // disturb the entries written after them.
        Settings loaded = new Settings(file);
        assertEquals("", loaded.getUserLogin());
        assertEquals("", loaded.getWebBrowserPathAndName());
        assertEquals(7, loaded.getStationID());
    }
}
