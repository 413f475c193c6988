/*
 * The first test writes a filled SessionDataModel, checks key=value lines in the file, reads it
 * into a fresh model and writes it again under a new name. The second test feeds a hand-written
 * file with bad and unknown entries and checks the fallbacks. It also checks that reading a
 * missing file leaves the data as it was. Both use a JUnit temporary directory.
 */
package de.welberen.draco.conappgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.conappgui.datamodel.Constants;
import de.welberen.draco.conappgui.datamodel.SessionData;
import de.welberen.draco.conappgui.datamodel.SessionDataModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * New, Open, Save and Save as of a session file, through the session model the actions use.
 */
class ConAppSessionFileTest {

    /**
     * JUnit injects a fresh temporary directory for each test and removes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void savedSessionOpensWithTheSameSettingsAndSaveAsKeepsTheFirstFile() throws Exception {
        final SessionDataModel model = new SessionDataModel();
        final SessionData d = model.getSessionData();
        d.setName("Desk 1");
        // The Java literal is a backslash followed by n, not a line break, and must come back
        // unchanged.
        d.setDisplayName("Desk\\n1");
        d.setDynamicConnect(true);
        d.setLogLevel(Constants.LogLevel.INFO);
        d.setVideoPort(52003);
        d.setConfigurationPort(52103);
        d.setOsdFastKey(Constants.FastKey.F12);
        d.setOsdHotKey(Constants.HotKey.RIGHTALT);
        d.setHostKey(Constants.HostKey.LEFTSHIFT);
        final Path first = dir.resolve("desk1.cfg");
        model.writeFile(first.toString());

        final List<String> lines = Files.readAllLines(first);
        assertTrue(lines.contains("st=Desk 1"));
        assertTrue(lines.contains("mc=255.255.255.255"), "the unset multicast address is saved as broadcast");
        // LogLevel.INFO is stored as 2.
        assertTrue(lines.contains("ll=2"));

        final SessionDataModel opened = new SessionDataModel();
        opened.readFile(first.toString());
        final SessionData o = opened.getSessionData();
        assertEquals("Desk 1", o.getName());
        assertEquals("Desk\\n1", o.getDisplayName());
        assertTrue(o.isDynamicConnect());
        assertEquals(Constants.LogLevel.INFO, o.getLogLevel());
        assertEquals(52003, o.getVideoPort());
        assertEquals(52103, o.getConfigurationPort());
        assertEquals(Constants.FastKey.F12, o.getOsdFastKey());
        assertEquals(Constants.HotKey.RIGHTALT, o.getOsdHotKey());
        assertEquals(Constants.HostKey.LEFTSHIFT, o.getHostKey());
        assertEquals("0.0.0.0", o.getMulticast(), "broadcast is read back as unset");

        // save as: the same model under a new name, the first file stays as it was
        o.setName("Desk 2");
        final Path second = dir.resolve("desk2.cfg");
        // Written from the opened model, not from the first one.
        opened.writeFile(second.toString());
        assertTrue(Files.readAllLines(second).contains("st=Desk 2"));
        // The first file still has exactly its earlier lines.
        assertEquals(lines, Files.readAllLines(first));
    }

    @Test
    void wrongValuesInAFileFallBackToDefaults() throws Exception {
        final Path file = dir.resolve("broken.cfg");
        // A name, out-of-range and mismatched key numbers, a non-numeric and an empty port, an
        // unknown key and a line without '=': none of them makes readFile throw.
        Files.write(file, List.of("st=Desk", "ll=9", "hk=1", "ak=240", "vp=abc", "cp=", "zz=1", "no value line"));
        final SessionDataModel model = new SessionDataModel();
        // Set before reading to show that the bad vp value overwrites it with 0 rather than
        // leaving it.
        model.getSessionData().setVideoPort(52005);
        model.readFile(file.toString());
        final SessionData d = model.getSessionData();
        assertEquals("Desk", d.getName());
        assertEquals("Desk", d.getDisplayName(), "the name stands in for a missing display name");
        // ll=9 is out of range and falls back to ERROR.
        assertEquals(Constants.LogLevel.ERROR, d.getLogLevel());
        assertEquals(Constants.HotKey.LEFTCONTROL, d.getOsdHotKey());
        assertEquals(Constants.HostKey.RIGHTCONTROL, d.getHostKey(), "a hot key id is no host key");
        assertEquals(0, d.getVideoPort());

        // a file that is not there changes nothing
        model.readFile(dir.resolve("missing.cfg").toString());
        assertEquals("Desk", d.getName());
    }
}
