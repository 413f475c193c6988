package de.welberen.draco.major.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.major.datamodel.MajorConstants.FileVersion;
import de.welberen.draco.major.datamodel.datacontainer.SysConfigData;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving and opening a Major .sys configuration: the file size tells the version, and device,
 * PC and user settings come back; a file of no known size is refused.
 */
class MajorConfigDataModelTest {

    @TempDir
    Path dir;

    @Test
    void writtenSysFileReadsBackAsCurrentVersion() throws Exception {
        final MajorConfigDataModel model = new MajorConfigDataModel();
        model.initWithDefaults();
        final SysConfigData sys = model.getConfigData().getSysConfigData();
        sys.getSystemData().setDeviceName("major-1");
        sys.getSysPcData().setName(3, "Server 4");
        sys.getSysUserData().setName(2, "guest");
        sys.getSysUserData().setRightFTP(2, true);
        final String file = dir.resolve(MajorConfigDataModel.CONFIG_NAME_CONFIG).toString();
        model.writeFile(file);

        final MajorConfigDataModel read = new MajorConfigDataModel();
        read.readFile(file);
        final SysConfigData back = read.getConfigData().getSysConfigData();
        assertEquals(FileVersion.SYS_37, read.getConfigData().getFileVersion());
        assertEquals("major-1", back.getSystemData().getDeviceName());
        assertEquals("Server 4", back.getSysPcData().getName(3));
        assertEquals("guest", back.getSysUserData().getName(2));
        assertTrue(back.getSysUserData().hasRightFTP(2));
        assertFalse(back.getSysUserData().hasRightTelnet(2));
    }

    @Test
    void refusesFileOfUnknownSize() throws Exception {
        final Path file = dir.resolve("default.sys");
        Files.write(file, new byte[100]);
        assertThrows(ConfigException.class, () -> new MajorConfigDataModel().readFile(file.toString()));
    }
}
