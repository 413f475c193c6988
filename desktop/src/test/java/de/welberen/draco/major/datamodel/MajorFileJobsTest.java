/*
 * Exercises the file side of the Major data models without any unit: configuration files through
 * MajorConfigDataModel, and matrix and firmware status files through MajorSwitchDataModel. Every
 * file lives in a JUnit temporary directory. The plain layouts have fixed sizes in FileSize, so
 * file size is what shows encryption and file version. The ConfigFilesUnencrypted system property
 * switches to the plain layout and is always cleared in a finally block, so later tests see the
 * default again.
 */
package de.welberen.draco.major.datamodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.major.datamodel.MajorConstants.FileSize;
import de.welberen.draco.major.datamodel.MajorConstants.FileVersion;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file jobs of the Major tool's main window, through its data model: New, Save, Open, Save
 * config files unencrypted, commit/rollback of an edit, Save and Load switch matrix, Save status
 * and Load firmware status (the .dfw file), and the wrong inputs they refuse.
 */
class MajorFileJobsTest {

    /**
     * JUnit creates a fresh directory per test and removes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void newConfigurationSavedEncryptedOpensAgain() throws Exception {
        final MajorConfigDataModel created = new MajorConfigDataModel();
        created.initWithDefaults();
        created.getConfigData().getSysConfigData().getSystemData().setConfigName("Lab");
        final Path file = dir.resolve("lab.sys");
        created.writeFile(file.toString());

        // The default save is encrypted, which the test sees only as a size other than the plain
        // version 37 layout.
        assertNotEquals(FileSize.CONFIGFILE_37_SIZE.size(), Files.size(file), "saved encrypted by default");
        final MajorConfigDataModel opened = new MajorConfigDataModel();
        opened.readFile(file.toString());
        assertEquals("Lab", opened.getConfigData().getSysConfigData().getSystemData().getConfigName());
        // A model that has just been read counts as unchanged.
        assertFalse(opened.isChanged());
    }

    @Test
    void saveConfigFilesUnencryptedWritesThePlainLayout() throws Exception {
        final MajorConfigDataModel model = new MajorConfigDataModel();
        model.initWithDefaults();
        final Path file = dir.resolve("plain.sys");
        // Clearing the property in finally keeps it from leaking into other tests even when
        // writeFile throws.
        System.setProperty("ConfigFilesUnencrypted", "true");
        try {
            model.writeFile(file.toString());
        } finally {
            System.clearProperty("ConfigFilesUnencrypted");
        }
        // Plain output has exactly the version 37 size, and reading it back must not throw.
        assertEquals(FileSize.CONFIGFILE_37_SIZE.size(), Files.size(file));
        new MajorConfigDataModel().readFile(file.toString());
    }

    @Test
    void aConfigurationKeptAtVersion33IsSavedWithoutKeyBlocks() throws Exception {
        final MajorConfigDataModel model = new MajorConfigDataModel();
        model.initWithDefaults();
        // Version 33 makes the writer use the smaller layout without key blocks.
        model.getConfigData().setFileVersion(FileVersion.SYS_33);
        final Path file = dir.resolve("old.sys");
        System.setProperty("ConfigFilesUnencrypted", "true");
        try {
            model.writeFile(file.toString());
        } finally {
            System.clearProperty("ConfigFilesUnencrypted");
        }
        assertEquals(FileSize.CONFIGFILE_33_SIZE.size(), Files.size(file));
        new MajorConfigDataModel().readFile(file.toString());
    }

    @Test
    void editIsRolledBackToTheLastCommit() throws Exception {
        final MajorConfigDataModel model = new MajorConfigDataModel();
        model.initWithDefaults();
        // commit sets the state that rollback returns to and clears the changed flag.
        model.commit();
        model.getConfigData().getSysConfigData().getSystemData().setDeviceName("edited");
        assertTrue(model.isChanged());
        model.rollback();
        assertFalse(model.isChanged());
        assertNotEquals("edited", model.getConfigData().getSysConfigData().getSystemData().getDeviceName());
    }

    @Test
    void openRefusesMissingNameMissingFileAndUnknownSize() throws Exception {
        // An empty name fails with -3 before any file access; a missing file fails with -7.
        assertEquals(-3, assertThrows(ConfigException.class, () -> new MajorConfigDataModel().readFile("")).getError());
        assertEquals(-7, assertThrows(ConfigException.class,
                () -> new MajorConfigDataModel().readFile(dir.resolve("none.sys").toString())).getError());
        // the file size tells the version: a size of no version is refused
        Files.write(dir.resolve("odd.sys"), new byte[100]);
        assertThrows(ConfigException.class, () -> new MajorConfigDataModel().readFile(dir.resolve("odd.sys").toString()));
    }

    @Test
    void switchMatrixSavedToFileLoadsIntoAnotherModel() throws Exception {
        final byte[] matrix = new byte[SwitchMatrixData.MATRIX_SIZE];
        matrix[0] = (byte) 0x83;               // console 1 shows CPU 3
        matrix[16 + 2] = (byte) 0x81;          // CPU 3 driven by console 1
        final MajorSwitchDataModel online = new MajorSwitchDataModel();
        // Loads the raw matrix bytes as they would arrive from the unit.
        online.getSwitchMatrixData().setConsoles(matrix);
        final Path file = dir.resolve("m.dmx");
        online.getSwitchMatrixData().saveMatrix(file.toString());

        final MajorSwitchDataModel offline = new MajorSwitchDataModel();
        offline.getSwitchMatrixData().loadMatrix(file.toString());
        // getCPU(2, 0) counts from zero: CPU 3 and console 1, the pair set above.
        assertEquals(SwitchMatrixData.MONITOR | SwitchMatrixData.K_M, offline.getSwitchMatrixData().getCPU(2, 0));
        // The switch buffer loaded from the file equals the saved bytes, byte for byte.
        assertArrayEquals(matrix, offline.getSwitchMatrixData().getSwitchBuffer());
    }

    @Test
    void invalidMatrixIsNotSaved() throws Exception {
        final Path file = dir.resolve("empty.dmx");
        // A new model has no valid matrix, so saveMatrix creates no file and does not throw.
        new MajorSwitchDataModel().getSwitchMatrixData().saveMatrix(file.toString());
        assertFalse(Files.exists(file));
    }

    @Test
    void firmwareStatusLoadsAndSavesTheSameLines() throws Exception {
        final ByteArrayOutputStream dfw = new ByteArrayOutputStream();
        for (int i = 0; i < FirmwareData.FIRMWARE_ENTRIES; i++) {
            // Each entry is framed as in the unit's reply: STX, 0x40, the text, then ETX.
            dfw.write(2);
            dfw.write(0x40);
            dfw.writeBytes(("DRACOSW CPU " + i + " F04.10 15.06.09").getBytes(StandardCharsets.ISO_8859_1));
            dfw.write(3);
        }
        final Path in = dir.resolve("in.dfw");
        Files.write(in, dfw.toByteArray());
        final MajorSwitchDataModel model = new MajorSwitchDataModel();
        model.getFirmwareData().loadFirmware(in.toString());
        // Words are split at spaces and counted from zero. Word 1 is the module type, and word 2
        // is the number written for entry 5.
        assertEquals("CPU", model.getFirmwareData().getFirmWord(5, 1));
        assertEquals("5", model.getFirmwareData().getFirmWord(5, 2));

        final Path out = dir.resolve("out.dfw");
        model.getFirmwareData().saveFirmware(out.toString());
        // Saving writes the same frames again, so the output equals the input byte for byte.
        assertArrayEquals(dfw.toByteArray(), Files.readAllBytes(out));
    }
}
