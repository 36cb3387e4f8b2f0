package usi.common;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void connectionsAndAlarmSoundsAreReadBack() throws Exception {
        String file = new File(folder.getRoot(), "rMan.settings").getPath();
        Settings settings = new Settings(file);
        alarmSoundObj sound = settings.getAlarmConfigs().get(2);
        sound.setEnabled(false);
        sound.setFileName("siren.wav");
        sound.setCount(3);
        sound.setDelay(7);
        settings.updateAlarmConfigs(sound);
        assertTrue(settings.saveConnection("studio", "127.0.0.1"));
        assertTrue(settings.saveConnection("backup", "127.0.0.2"));
        assertTrue(settings.saveConnection("studio", "127.0.0.3"));
        assertFalse(settings.saveConnection("bad", "no.such.host.invalid"));
        settings.setCurrentName("backup");
        settings.saveSettings();

        Settings read = new Settings(file);
        ArrayList<connectionObj> connections = read.getConnections();
        assertEquals(2, connections.size());
        assertEquals("studio", connections.get(0).getName());
        assertEquals("127.0.0.3", connections.get(0).getIP());
        assertEquals("127.0.0.2", connections.get(1).getIP());
        assertEquals("backup", read.getCurrentName());
        ArrayList<alarmSoundObj> sounds = read.getAlarmConfigs();
        assertEquals(6, sounds.size());
        alarmSoundObj back = sounds.get(2);
        assertEquals(sound.getName(), back.getName());
        assertFalse(back.getEnabled());
        assertEquals("siren.wav", back.getFileName());
        assertEquals(3, back.getCount());
        assertEquals(7, back.getDelay());
        assertTrue(sounds.get(0).getEnabled());
    }
}
