/*
 * Builds a list of firmware descriptor strings for a set of extender firmware files, discarding
 * the previous list on each call. A readable file contributes its first 30 characters, decoded as
 * windows-1252 and normalized by ExtenderFirmwareStringConverter, with the file's base name
 * written over the first 8 columns. An unreadable file instead gets a descriptor made from its
 * base name and a fixed suffix chosen from name patterns. Callers run analyzeExtenderFiles first
 * and then read the results through getExtenderFileFirmwareStrings.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareAnalyzer;
import de.welberen.draco.tera.datamodel.utils.ExtenderFirmwareStringConverter;
import de.welberen.draco.tera.firmware.manual.Constants;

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

    private static final System.Logger LOG = System.getLogger(EnhancedFirmwareAnalyzer.class.getName());
    /**
     * Fixed suffixes appended after a file name when no content can be read; each begins with a
     * space so it stays separate from the name.
     */
    private static final String UXT = " UXT 1 B00.00 01.01.2000";
    private static final String EXT = " EXT 1 B00.00 01.01.2000";
    private static final String HID = " HID 2 B00.00 01.01.2000";
    private static final String MSD = " MSD 1 B00.00 01.01.2000";
    private static final String DUMMY = " UKN 1 B00.00 01.01.2000";
    /**
     * Results of the latest analyzeExtenderFiles call. The getter returns this same list object,
     * so a later analysis clears and refills what earlier callers are holding.
     */
    private final List<String> extenderFirmwareStrings = new ArrayList<>();

    public EnhancedFirmwareAnalyzer(final PropertyChangeSupport pcs) {
        super(pcs);
    }

    public List<String> getExtenderFileFirmwareStrings() {
        return extenderFirmwareStrings;
    }

    public void analyzeExtenderFiles(final List<File> files) {
        // Clearing first means the list reflects only this call's files; a file that raises an
        // exception adds no entry, so the list can be shorter than the input.
        extenderFirmwareStrings.clear();
        for (File file : files) {
            if (file.canRead()) {
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    final CfgReader cfgReader = new CfgReader(is, Charset.forName("windows-1252"));
                    String firmwareString = cfgReader.readString(30);
                    firmwareString = ExtenderFirmwareStringConverter.convert(firmwareString);
                    final String fileName = file.getName();
                    final String ext = FileUtil.getExtension(fileName);
                    // The base name drops the extension and its dot: for "ABC.bin" the extension
                    // is "bin", lastIndexOf gives 4, and substring(0, 3) returns "ABC".
                    final String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(ext) - 1);
                    if (firmwareString != null && firmwareString.length() == 30) {
                        // the cfg content has priority, only the name is taken from the file
                        firmwareString = String.format("%-8s%s", fileNameWithoutExt, firmwareString.substring(8));
                    } else {
                        // well, something went wrong, use the filename
                        firmwareString = String.format("%-8s%s", fileNameWithoutExt, DUMMY);
                    }
                    extenderFirmwareStrings.add(firmwareString);
                } catch (IOException | ConfigException ioe) {
                    // Failures are only logged, and the loop continues with the next file.
                    LOG.log(System.Logger.Level.ERROR, ioe.getMessage());
                } finally {
                    if (null != is) {
                        try {
                            is.close();
                        } catch (final Exception ioe) {
                            LOG.log(System.Logger.Level.ERROR, ioe.getMessage());
                        }
                    }
                }
            } else {
                final String fileName = file.getName();
                final String ext = FileUtil.getExtension(fileName);
                final String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(ext) - 1);
                // The order of these tests matters: "MSD" anywhere in the name wins before the E,
                // F and N prefix checks, so "EMSD" gets the MSD suffix. F and N prefixes also
                // receive the EXT suffix, and a name matching none of the tests adds nothing. In
                // this branch the name is not padded to 8 columns.
                if (fileNameWithoutExt.contains(Constants.MSD)) {
                    extenderFirmwareStrings.add(fileNameWithoutExt + MSD);
                } else if (fileNameWithoutExt.startsWith(Constants.EXT)) {
                    extenderFirmwareStrings.add(fileNameWithoutExt + EXT);
                } else if (fileNameWithoutExt.startsWith(Constants.FXT)) {
                    extenderFirmwareStrings.add(fileNameWithoutExt + EXT);
                } else if (fileNameWithoutExt.startsWith(Constants.NXT)) {
                    extenderFirmwareStrings.add(fileNameWithoutExt + EXT);
                } else if (fileNameWithoutExt.contains(Constants.UXT)) {
                    extenderFirmwareStrings.add(fileNameWithoutExt + UXT);
                } else if (fileNameWithoutExt.contains(Constants.HID)) {
                    extenderFirmwareStrings.add(fileNameWithoutExt + HID);
                }
            }
        }
    }
}
