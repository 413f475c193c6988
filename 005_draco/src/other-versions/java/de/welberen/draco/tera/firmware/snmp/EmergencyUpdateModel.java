/*
 * Reads an existing TFW file as a ZIP archive and turns its first SNMP-type entry into one
 * BaseNodeData item. The caller sets the file name and then calls fireDataChanged, which rebuilds
 * the shared item list; getItems exposes that list. Every reload and destroy clear the list first,
 * so it never holds more than one item.
 */
package de.welberen.draco.tera.firmware.snmp;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.io.IOException;
import java.io.InputStream;
import java.lang.System.Logger.Level;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

/**
 * Emergency Update Model Class. Wird dazu benutzt SNMP Listen aus einem
 * ZIP-File zu holen.
 *
 */
public class EmergencyUpdateModel {

    private static final System.Logger LOG = System.getLogger(EmergencyUpdateModel.class.getName());
    /**
     * getItems returns this same instance, so callers see every later clear and reload.
     */
    private final List<BaseNodeData> items;
    private String fileName;

    public EmergencyUpdateModel() {
        items = new ArrayList<>();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Called on the Swing event thread, the reload runs at once; called elsewhere, it is queued
     * with invokeLater and items changes later. Set fileName first, because Paths.get fails on
     * null.
     */
    public void fireDataChanged() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> {
                fireDataChangedImpl();
            });
        } else {
            fireDataChangedImpl();
        }
    }

    private void fireDataChangedImpl() {
        getDataCollection();
    }

    public void destroy() {
        items.clear();
    }

    /**
     * Leaves items empty if the file is missing, lacks the TFW extension, has no matching entry or
     * cannot be read. I/O errors are only logged.
     */
    private void getDataCollection() {
        items.clear();

        Path path = Paths.get(fileName);
        if (Files.exists(path) && fileName.endsWith(TeraExtension.TFW.getExtension())) {
            try (ZipFile zipFile = new ZipFile(path.toFile())) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
                    if (FirmwareStringUtils.isPic(zipEntry.getName()) || FirmwareStringUtils.isPic2(zipEntry.getName()) || FirmwareStringUtils.isPic3(zipEntry.getName()) || FirmwareStringUtils.isNextGenSnmp(zipEntry.getName())) {
                        try (InputStream in = zipFile.getInputStream(zipEntry)) {
                            final CfgReader cfgReader = new CfgReader(in.readAllBytes(), Charset.defaultCharset());

                            try {
                                // Header as read here: one byte kept as level1, two bytes and a
                                // two-byte value skipped, then the firmware string. A
                                // ConfigException adds no item.
                                final int level1 = cfgReader.readByteValue();
                                cfgReader.readByteValue();
                                cfgReader.readByteValue();
                                cfgReader.read2ByteValue();
                                String updateVersion = FirmwareStringUtils.readFirmwareString(cfgReader);

                                items.add(createBaseNodeData(level1, updateVersion));
                            } catch (ConfigException ex) {
                                LOG.log(Level.ERROR, ex.getMessage());
                            }
                        }
                        // Stops at the first matching entry even if its header failed to parse.
                        break;
                    }
                }
            } catch (IOException ex) {
                LOG.log(Level.ERROR, ex.getMessage());
            }
        }
    }

    /**
     * Only level1 comes from the file; the other levels are 0. FirmwareStringUtils splits the
     * string into name, prefix and version.
     */
    private BaseNodeData createBaseNodeData(int level1, String updateVersion) {
        BaseNodeData baseData = new BaseNodeData(level1, 0, 0, 0);
        baseData.setName(FirmwareStringUtils.getName(updateVersion));
        baseData.setUpdateVersionPrefix(FirmwareStringUtils.getCoding(updateVersion));
        baseData.setUpdateVersion(FirmwareStringUtils.getVersion(updateVersion));

        return baseData;
    }

    public List<BaseNodeData> getItems() {
        return items;
    }

}
