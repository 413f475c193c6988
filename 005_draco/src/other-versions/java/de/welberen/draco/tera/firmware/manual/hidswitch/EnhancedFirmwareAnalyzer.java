/*
 * A FirmwareAnalyzer variant that reads firmware header strings from a list of HID-switch files
 * into a list that is reused between calls. analyzeHidSwitchFiles clears the list, then for each
 * readable file reads and converts the header and replaces its first 8 characters with the file's
 * base name, left-aligned and padded. If the converted string is not exactly 30 characters long, a
 * placeholder tail is used instead. analyzeZipFile is overridden with an empty body, and
 * getExtenderFileFirmwareStrings exposes the list.
 */
package de.welberen.draco.tera.firmware.manual.hidswitch;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.utils.ExtenderFirmwareStringConverter;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.openide.filesystems.FileUtil;

public final class EnhancedFirmwareAnalyzer extends FirmwareAnalyzer {

    private final static System.Logger LOG = System.getLogger(EnhancedFirmwareAnalyzer.class.getName());

    /**
     * Tail appended after the padded file name when the converted header is null or not 30
     * characters long.
     */
    private final static String DUMMY = " UKN 1 B00.00 01.01.2000";

    private final List<String> extenderFirmwareStrings = new ArrayList<>();

    public EnhancedFirmwareAnalyzer(PropertyChangeSupport pcs) {
        super(pcs);
    }

    /**
     * Returns the internal list itself, whose contents are replaced on each analyzeHidSwitchFiles
     * call.
     */
    public List<String> getExtenderFileFirmwareStrings() {
        return extenderFirmwareStrings;
    }

    @Override
    protected void analyzeZipFile() {
    }

    public void analyzeHidSwitchFiles(List<File> files) {
        // Results from the previous call are discarded.
        extenderFirmwareStrings.clear();
        for (File file : files) {
            if (file.canRead()) {
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    CfgReader cfgReader = new CfgReader(is, Charset.forName("windows-1252"));
                    String firmwareString = FirmwareStringUtils.readFirmwareString(cfgReader);
                    firmwareString = ExtenderFirmwareStringConverter.convert(firmwareString);
                    String fileName = file.getName();
                    String ext = FileUtil.getExtension(fileName);
                    // Strips the extension and its dot: for "ABC.BIN" the extension "BIN" is found
                    // at index 4, giving substring(0, 3) = "ABC".
                    String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(ext) - 1);
                    if (firmwareString != null && firmwareString.length() == 30) {
                        // The %-8s format pads the name to at least 8 characters but never cuts
                        // longer names, so the result can be longer than 30. A file named MODGPIFW
                        // is labelled with the display name of EXT_MOD_GPIO instead.
                        firmwareString = String.format("%-8s%s", 
                                (fileNameWithoutExt.equals("MODGPIFW") ? UpdType.EXT_MOD_GPIO.getDisplayName() : fileNameWithoutExt), 
                                firmwareString.substring(8));
                    } else {
                        firmwareString = String.format("%-8s%s", fileNameWithoutExt, DUMMY);
                    }
                    extenderFirmwareStrings.add(firmwareString);
                } catch (IOException | ConfigException ioe) {
                    LOG.log(System.Logger.Level.ERROR, ioe.getMessage());
                } finally {
                    if (null != is) {
                        try {
                            is.close();
                        } catch (Exception ioe) {
                            LOG.log(System.Logger.Level.ERROR, ioe.getMessage());
                        }
                    }
                }
            } else {
                // Unreadable files are logged and skipped.
                LOG.log(System.Logger.Level.INFO, String.format("File name %s does not exist", file.getName()));
            }
        }
    }
}
