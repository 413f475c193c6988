package de.welberen.draco.multiviewer.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants.Edid;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants.NoSignalColor;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving and opening a Multiviewer configuration file: what the input form, the user assignment
 * and the system settings edit comes back from the (encrypted) file; a file that is no
 * configuration is refused.
 */
class MultiviewerConfigDataModelTest {

    @TempDir
    Path dir;

    @Test
    void writtenFileReadsBackWhatTheUserEdited() throws Exception {
        // A new configuration, built as File > New does.
        final MultiviewerConfigDataModel model = new MultiviewerConfigDataModel();
        model.getConfigMetaData().setVersion(65544);
        model.initDefaults();
        model.commit(Threshold.ALL);
        final ConfigData data = model.getConfigData();
        final InputData input = data.getInputData(6);
        input.setName("Camera 7");
        input.setEdid(Edid.R4K30);
        input.setNoSignalColor(NoSignalColor.BLUE);
        input.setStatusActive(true);
        final UserData user = data.getUserData(3);
        user.setName("operator");
        user.setRightAdmin(false);
        user.setStatusActive(true);
        data.getSystemConfigData().setLogoutTimeout(42);
        final String file = dir.resolve("mv.dmv").toString();
        model.writeFile(file);

        final MultiviewerConfigDataModel read = new MultiviewerConfigDataModel();
        read.readFile(file);
        final ConfigData back = read.getConfigData();
        assertEquals("Camera 7", back.getInputData(6).getName());
        assertEquals(Edid.R4K30, back.getInputData(6).getEdid());
        assertEquals(NoSignalColor.BLUE, back.getInputData(6).getNoSignalColor());
        assertEquals("operator", back.getUserData(3).getName());
        assertTrue(back.getUserData(3).isStatusActive());
        assertFalse(back.getInputData(5).isStatusActive());
        assertEquals("admin", back.getUserData(0).getName());
        assertEquals(42, back.getSystemConfigData().getLogoutTimeout());
    }

    @Test
    void refusesFileThatIsNoConfiguration() throws Exception {
        final Path file = dir.resolve("notes.dmv");
        Files.writeString(file, "no configuration");
        assertThrows(ConfigException.class, () -> new MultiviewerConfigDataModel().readFile(file.toString()));
    }
}
