/*
 * Checks how RouterData parses UCon export text by writing each case to a temporary file and
 * constructing RouterData on it. The consumer used builds plain devices and groups and ignores
 * status and reload calls. Errors open modal dialogs, so parsing runs on a pool thread while the
 * test thread waits for each dialog, checks its message, answers it, and then collects the result
 * within 10 s. Error lines are read back from the .err file named after the export, which is in
 * the working directory, not the temporary folder.
 */
package usi.AutoPanel;

import static org.junit.Assert.*;
import static usi.AutoPanel.Ui.*;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RouterData's reading of UCon export files: sections, name extensions,
 * levels, and its errors (the .err file in the working directory, dialogs).
 */
public class RouterDataTest {

    /**
     * Per-test rule: each test gets its own folder, deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the base device and group types, so the parser runs without the AutoPanel UI
     * subclasses.
     */
    private static final RouterDataConsumer PLAIN = new RouterDataConsumer() {
        public DstDevice newDstDevice(int id, String name, int groupID, long levels) {
            return new DstDevice(id, name, groupID, levels);
        }

        public SrcDevice newSrcDevice(int id, String name, int groupID, long levels) {
            return new SrcDevice(id, name, groupID, levels);
        }

        public DevGroup newDevGroup(int id, String name) {
            return new DevGroup(id, name);
        }

        // Status text and reload notices are dropped; the tests read results from RouterData
        // directly.
        public void statusUpdate(String msg) {
        }

        public void dataReloaded() {
        }
    };

    private File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** Parses the text, in the background, so that the test can answer its dialogs. */
    private CompletableFuture<RouterData> parse(String name, String text) throws Exception {
        String path = write(name, text).getPath();
        // Parsing happens inside the constructor; running it on the common pool lets it block in a
        // modal dialog while the test thread answers.
        return CompletableFuture.supplyAsync(() -> new RouterData(PLAIN, path));
    }

    private static RouterData done(CompletableFuture<RouterData> parsing) throws Exception {
        // A parse exception arrives wrapped in ExecutionException, and an unanswered dialog ends
        // in TimeoutException after 10 s.
        return parsing.get(10, TimeUnit.SECONDS);
    }

    private static List<String> groups(RouterData data) {
        List<String> names = new ArrayList<>();
        for (Iterator<DevGroup> i = data.GetSortedGrps(); i.hasNext();) {
            names.add(i.next().longName);
        }
        return names;
    }

    @Test
    public void sectionsAfterTheDatastoreTagAreRead() throws Exception {
        // The SC_4 entry before [DATASTORE] is skipped, so the address is MAIN's; the comment,
        // blank line and unknown [FOO] section add nothing. CAM1's 0b101 means its first and third
        // level fields (TRUE and xT) count as set and its second (t) does not; level n is bit n-1.
        RouterData data = done(parse("sections.export", "[SC_4]\nBEFORE,10.0.0.9,1\n[DATASTORE]\n# a comment\n\n[SC_4]\n"
                + "\"MAIN\",127.0.0.1,5001\n[GROUP_NAMES_TABLE]\n2,\"VTRS\"\n1,\"CAMERAS\"\n3,\"MMTRX\"\n[FOO]\n9,\"HIDDEN\"\n"
                + "[PHYS_SRC_TABLE]\n1,\"CAM1\",0,1,0,TRUE,t,xT" + ",F".repeat(13) + "\n" + device(2, "VTR1", 2, "FFT")
                + "[PHYS_DST_TABLE]\n" + device(1, "MON1", 1, "TT")));
        assertEquals("127.0.0.1", data.getSc4IpAddr());
        assertEquals(List.of("CAMERAS", "VTRS"), groups(data));
        assertEquals(0b101, data.getSrc(1).levels);
        assertEquals(0b100, data.getSrc(2).levels);
        assertEquals(2, (int) data.getSrc(2).groupID);
        assertEquals(0b11, data.getDst(1).levels);
        // The .err file exists but holds no numbered entry, that is, nothing matching a newline,
        // digits, a colon and a space.
        assertFalse(new String(Files.readAllBytes(new File("sections.err").toPath())).matches("(?s).*\\n\\d+: .*"));
    }

    @Test
    public void nameExtensionsRenameDevicesAndTheirGroups() throws Exception {
        // An extension line gives shortName as the quoted text without its semicolon and longName
        // from the third field, and the part before the semicolon renames the device's group, so
        // G1 and G2 come back as STUDIO and GALLERY. CAM2's line, with neither a semicolon nor a
        // third field, changes nothing.
        RouterData data = done(parse("names.export", "[DATASTORE]\n[GROUP_NAMES_TABLE]\n1,\"G1\"\n2,\"G2\"\n[PHYS_SRC_TABLE]\n"
                + device(1, "CAM1", 1, "T") + device(2, "CAM2", 1, "T") + "[SRC_NAME_EXTENSION]\n"
                + "1,\"STUDIO;CAM1\",\"Studio camera 1\"\n2,\"OTHER\"\n[PHYS_DST_TABLE]\n" + device(1, "MON1", 2, "T")
                + "[DST_NAME_EXTENSION]\n1,\"GALLERY;MON\",\"Gallery monitor\"\n"));
        assertEquals(List.of("GALLERY", "STUDIO"), groups(data));
        assertEquals("STUDIOCAM1", data.getSrc(1).shortName);
        assertEquals("Studio camera 1", data.getSrc(1).longName);
        assertEquals("CAM2", data.getSrc(2).shortName);
        assertEquals("CAM2", data.getSrc(2).longName);
        assertEquals("GALLERYMON", data.getDst(1).shortName);
        assertEquals("Gallery monitor", data.getDst(1).longName);
    }

    @Test
    public void theLowestDigitalVideoLevelIsTheShuffleLevel() throws Exception {
        // Worked cases: A, on levels 1 to 3, gets 0b10, level 2 (HD), its lowest HD or SD level;
        // C, on level 3 (SD) only, gets 0b100; B, on AES and ANALOG only, gets 0. EARLY is read
        // before [LEVEL_TABLE] exists, so its mask stays 0.
        RouterData data = done(parse("levels.export", "[DATASTORE]\n[PHYS_DST_TABLE]\n" + device(9, "EARLY", 1, "TT")
                + "[LEVEL_TABLE]\n1,\"AES\",0,3\n2,\"HD\",0,2\n3,\"SD\",0,1\n4,\"ANALOG\",0,0\n[PHYS_DST_TABLE]\n"
                + device(1, "A", 1, "TTT") + device(2, "B", 1, "TFFT") + device(3, "C", 1, "FFT")));
        assertEquals(0b10, data.getDst(1).audioShuffleLevels);
        assertEquals(0, data.getDst(2).audioShuffleLevels);
        assertEquals(0b100, data.getDst(3).audioShuffleLevels);
        assertEquals(0, data.getDst(9).audioShuffleLevels);
    }

    @Test
    public void badLinesGoToTheErrFileAndIgnoreSilencesTheSection() throws Exception {
        // The group table holds a non-numeric id, an unquoted name and one good entry; the source
        // line ends after its group field, before any level flags.
        CompletableFuture<RouterData> parsing = parse("errors.export", "[DATASTORE]\n[GROUP_NAMES_TABLE]\nx,\"BAD\"\n"
                + "1,NOQUOTES\n2,\"GOOD\"\n[PHYS_SRC_TABLE]\n1,\"CAM1\",0,1\n");
        Dialog first = dialog("Parse Error");
        assertEquals("Number format error while parsing group ID", message(first));
        // Ignore silences the rest of this section, so the NOQUOTES line is logged to the .err
        // file but shows no dialog.
        answer("Parse Error", "Ignore");
        await(() -> !first.isShowing(), "the first dialog closed");
        // no dialog for line 4 in the same section: the next is the source table's
        assertEquals("Line format error while parsing source levels", message(dialog("Parse Error")));
        // OK closes only this dialog; parsing then runs to the end.
        answer("Parse Error", "OK");
        RouterData data = done(parsing);
        assertEquals(List.of("GOOD"), groups(data));
        String err = new String(Files.readAllBytes(new File("errors.err").toPath()));
        // Each failing line is logged in file order as its position in the export counting from 1,
        // a colon and its raw text, whether or not a dialog was shown.
        assertTrue(err, err.contains("\n3: x,\"BAD\"\n4: 1,NOQUOTES\n7: 1,\"CAM1\",0,1\n"));
    }

    /** Answers the Parse Error dialog, which must show this message, and waits for it to close. */
    private static void parseError(String message, String button) throws Exception {
        Dialog d = dialog("Parse Error");
        assertEquals(message, message(d));
        answer("Parse Error", button);
        // Without this wait, the next call could find this same dialog, still showing under the
        // same title.
        await(() -> !d.isShowing(), "the dialog closed");
    }

    @Test
    public void badExtendedNamesAreParseErrorsAndTheRestIsRead() throws Exception {
        // The "group not found" errors come from the extension lines of CAM2 and MON1, whose
        // devices name the unknown group 9, not from the device lines themselves, as the .err
        // content shows. The lines with nothing after the semicolon are string format errors.
        CompletableFuture<RouterData> parsing = parse("ext.export", "[DATASTORE]\n[GROUP_NAMES_TABLE]\n1,\"G1\"\n"
                + "[PHYS_SRC_TABLE]\n" + device(1, "CAM1", 1, "T") + device(2, "CAM2", 9, "T") + "[SRC_NAME_EXTENSION]\n"
                + "2,\"STUDIO;CAM2\"\n1,\"STUDIO;\"\n[PHYS_DST_TABLE]\n" + device(1, "MON1", 9, "T")
                + device(2, "MON2", 1, "T") + "[DST_NAME_EXTENSION]\n1,\"GALLERY;MON1\"\n2,\"GALLERY;\"\n"
                + "2,\"MON2\",\"Monitor 2\"\n");
        parseError("Source group not found 9", "OK");
        parseError("String format error while parsing extended source name", "OK");
        // Ignore silences the rest of the destination extension section: the GALLERY; line shows
        // no dialog but is still logged, and the later MON2 line still sets its long name.
        parseError("Destination group not found 9", "Ignore");
        RouterData data = done(parsing);
        assertEquals("Monitor 2", data.getDst(2).longName);
        // No extension line succeeded in renaming a group, so G1 keeps its name.
        assertEquals(List.of("G1"), groups(data));
        String err = new String(Files.readAllBytes(new File("ext.err").toPath()));
        assertTrue(err, err.contains("\n8: 2,\"STUDIO;CAM2\"\n9: 1,\"STUDIO;\"\n14: 1,\"GALLERY;MON1\"\n15: 2,\"GALLERY;\"\n"));
    }

    @Test
    public void aMissingFileIsReportedAndAddsNothing() throws Exception {
        RouterData data = done(parse("empty.export", "[DATASTORE]\n"));
        File missing = new File(folder.getRoot(), "missing.export");
        // parse on a missing path shows a modal error, so it runs off the test thread.
        CompletableFuture<Void> parsing = CompletableFuture.runAsync(() -> data.parse(missing.getPath()));
        assertEquals("Error opening export file " + missing.getPath(), message(dialog("System Error")));
        answer("System Error", "OK");
        parsing.get(10, TimeUnit.SECONDS);
        assertFalse(data.getGrps().hasNext() || data.getSrcs().hasNext() || data.getDsts().hasNext());
        // No .err file is made when the export cannot be opened.
        assertFalse(new File("missing.err").exists());
        // The stored path stays the one last parsed successfully.
        assertTrue(data.getFilepath().endsWith("empty.export"));
    }
}
