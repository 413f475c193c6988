/*
 * Builds one version line per extender firmware file, for use alongside the base FirmwareAnalyzer,
 * by joining the file name without its extension to a version text. Readable files supply that
 * text from their own start via CfgReader and ExtenderFirmwareStringConverter. Unreadable files
 * get a fixed suffix chosen from name fragments in Constants. Results collect in one list that
 * analyzeExtenderFiles clears and refills and that getExtenderFileVersions returns.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.ExtenderFirmwareStringConverter;
import de.welberen.draco.tera.firmware.manual.Constants;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileUtil;

public final class EnhancedFirmwareAnalyzer extends FirmwareAnalyzer {

    private static final Logger LOG = Logger.getLogger(EnhancedFirmwareAnalyzer.class.getName());

    /**
     * Fixed version suffixes appended to a base name. Each starts with a space so it stays apart
     * from the name.
     */
    private final static String UXT = " UXT 1 B00.00 01.01.2000";
    private final static String EXT = " EXT 1 B00.00 01.01.2000";
    private final static String HID = " HID 2 B00.00 01.01.2000";
    private final static String MSD = " MSD 1 B00.00 01.01.2000";
    private final static String DUMMY = " UKN 1 B00.00 01.01.2000";

    /**
     * Returned directly by getExtenderFileVersions, so callers hold the live list, which the next
     * analyzeExtenderFiles call clears.
     */
    private final List<String> extenderVersions = new ArrayList<>();

    public EnhancedFirmwareAnalyzer(PropertyChangeSupport pcs) {
        super(pcs);
    }

    public List<String> getExtenderFileVersions() {
        return extenderVersions;
    }

    public void analyzeExtenderFiles(List<File> files) {
        extenderVersions.clear();
        for (File file : files) {
            if (file.canRead()) {
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    CfgReader cfgReader = new CfgReader(is);
                    // Asks CfgReader for 30 characters. Only a converted result of exactly 30
                    // characters is used, and substring(8) appends its last 22 characters to the
                    // name; null or any other length gets the DUMMY suffix.
                    String version = cfgReader.readString(30);
                    version = ExtenderFirmwareStringConverter.convert(version);

                    String fileName = file.getName();
                    String ext = FileUtil.getExtension(fileName);
                    // Strips the extension and its dot: for "EXT_A.bin" the extension "bin" starts
                    // at index 6, and substring(0, 5) gives "EXT_A".
                    String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(ext)-1);
                    if (version != null && version.length() == 30) {
                        version = fileNameWithoutExt + version.substring(8);
                    } else {
                        version = fileNameWithoutExt + DUMMY;
                    }
                    extenderVersions.add(version);
                } catch (IOException | ConfigException ioe) {
                    LOG.log(Level.SEVERE, ioe.getMessage());
                } finally {
                    if (null != is) {
                        try {
                            is.close();
                        } catch (Exception ioe) {
                            LOG.log(Level.SEVERE, ioe.getMessage());
                        }
                    }
                }
            } else {
                String fileName = file.getName();
                String ext = FileUtil.getExtension(fileName);
                String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(ext)-1);
                // The first match wins. A name containing MSD gets the MSD suffix even if it
                // starts with E. Then any name starting with "E" counts as EXT. A name matching no
                // test adds no line.
                if (fileNameWithoutExt.contains(Constants.MSD)) {
                    extenderVersions.add(fileNameWithoutExt + MSD);
                } else if (fileNameWithoutExt.startsWith(Constants.EXT)) {
                    extenderVersions.add(fileNameWithoutExt + EXT);
                } else if (fileNameWithoutExt.contains(Constants.UXT)) {
                    extenderVersions.add(fileNameWithoutExt + UXT);
                } else if (fileNameWithoutExt.contains(Constants.HID)) {
                    extenderVersions.add(fileNameWithoutExt + HID);
                }
                
            }
        }
    }

}
