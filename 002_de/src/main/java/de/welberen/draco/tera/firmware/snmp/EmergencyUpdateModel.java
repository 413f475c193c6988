/*
 * Holds the path of a chosen update file and the firmware items read from it. When fireDataChanged
 * is called after setFileName, the list is rebuilt on the Swing event thread. The file must exist
 * and carry the TFW extension; it is opened as a ZIP archive and the first entry whose name
 * ModuleData accepts through isPic, isPic2 or isPic3 is read into one BaseNodeData. Callers read
 * the result through getItems, which returns the live list itself.
 */
package de.welberen.draco.tera.firmware.snmp;

import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

public class EmergencyUpdateModel {
    private static final System.Logger LOG = System.getLogger(EmergencyUpdateModel.class.getName());

    /**
     * Cleared at the start of every reload and by destroy; holds at most one element after a
     * reload because scanning stops at the first matching entry.
     */
    private final List<BaseNodeData> items;
    private String fileName;

    public EmergencyUpdateModel() {
        this.items = new ArrayList<>();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void fireDataChanged() {
        // Off the event thread the rebuild is queued with invokeLater, so such a caller returns
        // before the list has changed.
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

    private void getDataCollection() {
        items.clear();
        Path path = Paths.get(fileName);
        // For a missing file or another extension the list simply stays empty after the clear
        // above.
        if (Files.exists(path) && fileName.endsWith(TeraExtension.TFW.getExtension())) {
            try (ZipFile zipFile = new ZipFile(path.toFile())) {
                final Enumeration<? extends ZipEntry> entries = zipFile.entries();

                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (ModuleData.isPic(entry.getName()) || ModuleData.isPic2(entry.getName()) || ModuleData.isPic3(entry.getName())) {
                        try (InputStream zis = zipFile.getInputStream(entry)) {
                            // first byte is level1, then 4 bytes skipped, then the firmware string
                            byte[] firmware = new byte[30];
                            int level1 = zis.read();
                            zis.read();
                            zis.read();
                            zis.read();
                            zis.read();
                            zis.read(firmware);

                            // The whole 30-byte buffer is decoded with the platform default
                            // charset and handed to ModuleData for parsing.
                            final String firmwareString = new String(firmware);
                            items.add(createBaseNodeData(level1, firmwareString));
                        }
                        break;
                    }
                }
            } catch (IOException ex) {
                // A ZIP or read error is only logged; since the add follows the reads, the list
                // stays empty in that case.
                LOG.log(System.Logger.Level.ERROR, ex.getMessage());
            }

        }
    }

    private BaseNodeData createBaseNodeData(final int level1, final String firmwareString) {
        // Only level1 comes from the file and the other three levels are zero; name, date, version
        // prefix and version are all parsed from the same firmware string.
        BaseNodeData bnd = new BaseNodeData(level1, 0, 0, 0);
        // set name
        bnd.setName(ModuleData.getFirmwareName(firmwareString));
        // add firmware information
        bnd.setUpdateDate(ModuleData.getFirmwareDate(firmwareString));
        bnd.setUpdateVersionPrefix(ModuleData.getFirmwareVersionPrefix(firmwareString));
        bnd.setUpdateVersion(ModuleData.getFirmwareVersion(firmwareString));

        return bnd;
    }

    public List<BaseNodeData> getItems() {
        return this.items;
    }

}
