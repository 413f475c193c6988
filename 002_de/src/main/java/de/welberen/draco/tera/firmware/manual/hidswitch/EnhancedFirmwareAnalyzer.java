/*
 * Reads firmware identification strings from HID switch update files. analyzeHidSwitchFiles clears
 * the list, then reads the first 30 characters of each readable file in windows-1252 and converts
 * them. It stores one entry per file, with the file's base name written over the first eight
 * characters. Callers read the result through getExtenderFileFirmwareStrings after each analysis.
 */
package de.welberen.draco.tera.firmware.manual.hidswitch;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.utils.ExtenderFirmwareStringConverter;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.System.Logger.Level;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.openide.filesystems.FileUtil;

public final class EnhancedFirmwareAnalyzer extends FirmwareAnalyzer {
    
    private final static System.Logger LOG = System.getLogger(EnhancedFirmwareAnalyzer.class.getName());

    /**
     * Appended after the padded file name when the header read is not a 30-character string.
     */
    private static final String DUMMY = " UKN 1 B00.00 01.01.2000";
    
    private final List<String> extenderFirmwareStrings = new ArrayList<>();
    
    public EnhancedFirmwareAnalyzer(PropertyChangeSupport pcs) {
        super(pcs);
    }

    /**
     * Returns the live list, not a copy, so the next analyze call also clears what a caller still
     * holds.
     */
    public List<String> getExtenderFileFirmwareStrings() {
        return extenderFirmwareStrings;
    }
    
    @Override
    protected void analyzeZipFile() {
        // nothing to do here
    }

    public void analyzeHidSwitchFiles(final List<File> files) {
        extenderFirmwareStrings.clear();

        for (File file : files) {
            if (file.canRead()) {
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    final CfgReader cfgReader =
                            new CfgReader(is, Charset.forName("windows-1252"));

                    String firmwareString = cfgReader.readString(30);
                    firmwareString = ExtenderFirmwareStringConverter.convert(firmwareString);
                    
                    String fileName = file.getName();
                    String ext = FileUtil.getExtension(fileName);
                    // Drops the dot and extension: "MODGPIFW.bin" gives "MODGPIFW".
                    String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(ext) - 1);
                    
                    if (null != firmwareString && firmwareString.length() == 30) {

                        // %-8s left-aligns the name in eight columns, followed by the header from
                        // index 8 on, so a name of up to eight characters yields 30 characters
                        // again; "MODGPIFW" is replaced by the GPIO update type's display name.
                        firmwareString = String.format("%-8s%s",
                                fileNameWithoutExt.equals("MODGPIFW")
                                        ? UpdType.EXT_MOD_GPIO.getDisplayName()
                                        : fileNameWithoutExt,
                                firmwareString.substring(8));
                    } else {
                        
                        // Unrecognized firmware string: list the file with a placeholder entry.
                        
                        firmwareString = String.format("%-8s%s", fileNameWithoutExt, DUMMY);
                    }
                    
                    extenderFirmwareStrings.add(firmwareString);
                    
                } catch (IOException | ConfigException ioe) {
                    LOG.log(Level.ERROR, ioe.getMessage());
                } finally {
                    if (null != is) {
                        try {
                            is.close();
                        } catch (Exception ioe) {
                            LOG.log(Level.ERROR, ioe.getMessage());
                        }
                    }
                }
            } else {
                LOG.log(Level.INFO, String.format("File name %s does not exist", file.getName()));
            }
        }
    }
}
