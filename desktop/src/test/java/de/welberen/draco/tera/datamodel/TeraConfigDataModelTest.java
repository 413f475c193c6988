package de.welberen.draco.tera.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving and opening a Tera configuration file: what a user edits comes back from the (encrypted)
 * file, and a damaged file is refused.
 */
class TeraConfigDataModelTest {

    @TempDir
    Path dir;

    private static String save(final Path file) throws ConfigException {
        final TeraConfigDataModel model = new TeraConfigDataModel();
        model.initDefaults();
        final ConfigData data = model.getConfigData();
        final CpuData cpu = data.getCpuData(3);
        cpu.setName("Studio PC");
        cpu.setStatusActive(true);
        cpu.setStatusPrivate(true);
        data.getUserData(0).setName("operator");
        data.getSystemConfigData().setReadOnlyCommunity("campus");
        model.writeFile(file.toString());
        return file.toString();
    }

    @Test
    void writtenFileReadsBackWhatTheUserEdited() throws Exception {
        final String file = save(dir.resolve("switch.dtc"));

        final TeraConfigDataModel model = new TeraConfigDataModel();
        model.readFile(file);
        final ConfigData data = model.getConfigData();
        assertEquals("Studio PC", data.getCpuData(3).getName());
        assertTrue(data.getCpuData(3).isStatusActive() && data.getCpuData(3).isStatusPrivate());
        assertEquals("operator", data.getUserData(0).getName());
        assertEquals("campus", data.getSystemConfigData().getReadOnlyCommunity());
        assertTrue(data.getDataParts().contains(ConfigData.DataPart.CPU));
    }

    @Test
    void refusesTruncatedFile() throws Exception {
        final Path file = Path.of(save(dir.resolve("switch.dtc")));
        final byte[] bytes = Files.readAllBytes(file);
        Files.write(file, Arrays.copyOf(bytes, bytes.length / 2));

        assertThrows(ConfigException.class, () -> new TeraConfigDataModel().readFile(dir.resolve("missing.dtc").toString()));
        // Open reads into a fresh model and reports only a ConfigException to the user.
        assertThrows(ConfigException.class, () -> new TeraConfigDataModel().readFile(file.toString()));
    }
}
