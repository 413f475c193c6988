/*
 * Builds a table of firmware update files, keyed by update type, from either a directory of single
 * files or a zip archive with a tfw, efw or ffw suffix. For each file or entry it reads a fixed
 * header, checks the name against the detected type and stores the name, version and date.
 * setUpdatePath is the entry point. It records the chosen path, remembers it per extension and in
 * the "current.upd.dir" system property, picks the analysis by the path's name, and fires a
 * property change chosen by the extension argument. Both analysis methods share
 * firmwareInformations, and analyzeFiles reads its directory back through getUpdatePath(null).
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.joda.time.LocalDate;

public class FirmwareAnalyzer {

    /** The logger */
    private final static Logger LOG = Logger.getLogger(FirmwareAnalyzer.class.toString());
    
     /** Property base for this class */
    public final static String PROPERTY_BASE = "FirmwareAnalyzer.";
    
    /** Property for firmware directory and file - bin files */
    public final static String PROPERTY_DIRECTORY_BIN = PROPERTY_BASE + "DirectoryBin";
    
    /** Property for firmware directory and file - hfw files */
    public final static String PROPERTY_DIRECTORY_HFW = PROPERTY_BASE + "DirectoryHfw";
    
     /** Property for firmware directory and file - tfw zip files */
    public final static String PROPERTY_DIRECTORY_TFW = PROPERTY_BASE + "DirectoryTfw";
    
     /** Property for firmware directory and file - efw zip files */
    public final static String PROPERTY_DIRECTORY_EFW = PROPERTY_BASE + "DirectoryEfw";
    
    /** Property for firmware directory and file - ffw zip files */
    public final static String PROPERTY_DIRECTORY_FFW = PROPERTY_BASE + "DirectoryFfw";
    
    /** Property for firmware directory and file - upd files */
    public final static String PROPERTY_DIRECTORY_UPD = PROPERTY_BASE + "DirectoryUpd";
    
    /**
     * Starts as an immutable empty map, so both analysis methods swap in a fresh EnumMap before
     * their first put. Calling put on the initial map would throw UnsupportedOperationException.
     */
    private Map<UpdType, FirmwareData.FirmwareInformation> firmwareInformations = Collections.emptyMap();
    /**
     * Keys are the strings from TeraExtension.getExtension(). Each value is the last file chosen
     * with that suffix, so the value is a file, not a directory.
     */
    private final Map<String, File> firmwarePathMap = new HashMap<>();
    /**
     * Last file or directory passed to setUpdatePath. It stays null until the first call.
     */
    private File updatePath = null;
    /**
     * Supplied by the caller. Events fired here reach every listener on that support, including
     * ones registered elsewhere.
     */
    private final PropertyChangeSupport pcs;

    public FirmwareAnalyzer(PropertyChangeSupport pcs) {
        this.pcs = pcs;
    }

    /**
     * Returns the field itself rather than a copy. Later analysis calls clear or edit it in place,
     * or replace it when it is empty, so a held reference may change or go stale.
     */
    public final Map<UpdType, FirmwareData.FirmwareInformation> getFirmwareInformations() {
        return firmwareInformations;
    }

    public final synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * A null collection registers nothing. Otherwise the listener is added once per name, so it
     * only hears those properties.
     */
    public final synchronized void addPropertyChangeListener(final Collection<String> propertyNames, final PropertyChangeListener listener) {
        if (null != propertyNames) {
			for (String propertyName : propertyNames) {
				pcs.addPropertyChangeListener(propertyName, listener);
			}
        }
    }
    
    /**
     * Lookup order is the remembered file for this extension, then "current.upd.dir", then
     * "default.upd.dir", then user.home. Example: after choosing /fw/a.tfw, getUpdatePath(TFW)
     * returns that file, while getUpdatePath(null) returns /fw from the system property.
     */
    public final File getUpdatePath(TeraExtension extension) {
        File path;

        if (extension != null && firmwarePathMap.containsKey(extension.getExtension())) {
            path = firmwarePathMap.get(extension.getExtension());
        }
        else if (System.getProperty("current.upd.dir") != null) {
            path = new File(System.getProperty("current.upd.dir"));
        }
        else {
            path = new File(System.getProperty("default.upd.dir", System.getProperty("user.home")));
        }

        return path;
    }

    public final File getUpdatePath() {
        return updatePath;
    }

    /**
     * file must not be null, since isFile and getName are called on it. The extension argument
     * only decides which remembered entry is dropped and which event fires; the analysis is picked
     * from the file's own name.
     */
    public final void setUpdatePath(File file, TeraExtension extension) {
        boolean hfwFileSelected = false;

        updatePath = file;

        if (file.isFile()) {
            // For a file the remembered directory is its parent, so later getUpdatePath(null)
            // calls and analyzeFiles work in the folder that holds it.
            System.setProperty("current.upd.dir", updatePath.getParent());

            // The first matching suffix wins and is stored under that suffix, whatever extension
            // was passed. An unrecognised file drops the remembered entry for the passed
            // extension.
            String fileName = file.getName().toLowerCase();
            if (fileName.endsWith(TeraExtension.TFW.getExtension())) {
                firmwarePathMap.put(TeraExtension.TFW.getExtension(), file);
            }
            else if (fileName.endsWith(TeraExtension.EFW.getExtension())) {
                firmwarePathMap.put(TeraExtension.EFW.getExtension(), file);
            }
            else if (fileName.endsWith(TeraExtension.FFW.getExtension())) {
                firmwarePathMap.put(TeraExtension.FFW.getExtension(), file);
            }
            else if (fileName.endsWith(TeraExtension.HFW.getExtension())) {
                firmwarePathMap.put(TeraExtension.HFW.getExtension(), file);
            }
            else if (fileName.endsWith(TeraExtension.BIN.getExtension())) {
                firmwarePathMap.put(TeraExtension.BIN.getExtension(), file);
            }
            else if (extension != null) {
                firmwarePathMap.remove(extension.getExtension());
            }
        }
        else {
            // A directory, or a path that is not an existing file, forgets the remembered file for
            // this extension. getUpdatePath(extension) then falls back to this directory through
            // the system property.
            if (extension != null) {
                firmwarePathMap.remove(extension.getExtension());
            }

            System.setProperty("current.upd.dir", updatePath.getAbsolutePath());
        }

        // Dispatch uses the name of updatePath. Directories and files with other suffixes reach
        // analyzeFiles, which scans "current.upd.dir" (the parent folder for a file). Example:
        // choosing /fw/readme.txt scans /fw.
        String updatePathName = updatePath.getName().toLowerCase();
        if (updatePathName.endsWith(TeraExtension.TFW.getExtension()) || updatePathName.endsWith(TeraExtension.EFW.getExtension()) || updatePathName.endsWith(TeraExtension.FFW.getExtension())) {
            analyzeZipFile();
        }
        else if (updatePathName.endsWith(TeraExtension.HFW.getExtension())) {
            // hfw files are not read here. The flag only allows the HFW event below.
            hfwFileSelected = true;
        }
        else if (updatePathName.endsWith(TeraExtension.BIN.getExtension())) {
            // bin files are not analyzed
        }
        else {
            analyzeFiles();
        }

        // The old value is null, so PropertyChangeSupport fires even when the same path is chosen
        // again. A null extension, or HFW without an hfw file, only logs a warning and fires
        // nothing.
        if (extension == TeraExtension.TFW) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_TFW, null, updatePath);
        }
        else if (extension == TeraExtension.EFW) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_EFW, null, updatePath);
        }
        else if (extension == TeraExtension.FFW) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_FFW, null, updatePath);
        }
        else if (extension == TeraExtension.HFW && hfwFileSelected) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_HFW, null, updatePath);
        }
        else if (extension == TeraExtension.BIN) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_BIN, null, updatePath);
        }
        else {
            LOG.warning("this should never happen");
        }
    }
    
    
    
    /**
     * Rebuilds the whole table from the single files in the folder that getUpdatePath(null)
     * returns. Entries from earlier archive loads are discarded too.
     */
    private void analyzeFiles() {
        
        // Clearing is only valid on the EnumMap. The immutable initial map is replaced instead.
        if (firmwareInformations.isEmpty()) {
            firmwareInformations = new EnumMap<>(UpdType.class);
        }
        else {
            firmwareInformations.clear();
        }

        // The null extension skips firmwarePathMap, so this is "current.upd.dir" or its defaults.
        // If that is not a directory, the table stays empty.
        if (!getUpdatePath(null).isDirectory()) {
            return;
        }

        // Only names accepted by UpdType.isValidFileName are read. listFiles returns null when the
        // folder cannot be listed, which the check below handles.
        File[] files = getUpdatePath(null).listFiles(new FileFilter() {
            @Override
            public boolean accept(final File file) {
                return UpdType.isValidFileName(file.getName());
            }
        });

        if (files == null) {
            return;
        }

        for (File file : files) {

            // Unreadable files are skipped without a log entry.
            if (!file.canRead()) {
                continue;
            }
            InputStream is = null;
            try {
                is = new FileInputStream(file);

                CfgReader cfgReader = new CfgReader(is);

                // Header layout: three single-byte levels, a two-byte field that is ignored, then
                // a 30-character version string. The reads must stay in this order to line up with
                // the bytes.
                int level1 = cfgReader.readByteValue();
                int level2 = cfgReader.readByteValue();
                int level3 = cfgReader.readByteValue();
                cfgReader.read2ByteValue(); // not used
                String versionString = cfgReader.readString(30);

                String name = ModuleData.getVersionName(versionString);
                String version = ModuleData.getVersionVersion(versionString);
                LocalDate date = ModuleData.getVersionDate(versionString);

                // The type comes from the header. The file name is checked separately below, so
                // both must agree.
                UpdType updType = UpdType.valueOf(level1, level2, level3, name);

                // The upper-cased file name must appear in the type's own list of names. Example:
                // a file whose header gives a type that does not list its upper-cased name becomes
                // UNKNOWN and is skipped.
                if (!Arrays.asList(updType.getFileNames()).contains(file.getName().toUpperCase())) {
                    updType = UpdType.UNKNOWN;
                }

                // Two files of the same type overwrite each other. Which one survives depends on
                // the listFiles order, which is not sorted here.
                if (updType != UpdType.UNKNOWN) {
                    firmwareInformations.put(updType, new FirmwareData.FirmwareInformation(
                            file.getName(), version, date));
                    // Some base types also fill their variant keys with the same information.
                    // HID_CON, HID_CPU, USB_EFS and USB_EHS fill their _4 and _5 keys, and
                    // EXT_EXT_ICPU fills EXT_EXT_I8CPU.
                    if (updType.equals(UpdType.EXT_HID_CON)) {
                        firmwareInformations.put(UpdType.EXT_HID_CON_4, new FirmwareData.FirmwareInformation(
                                file.getName(), version, date));
                        firmwareInformations.put(UpdType.EXT_HID_CON_5, new FirmwareData.FirmwareInformation(
                                file.getName(), version, date));
                    }
                    else if (updType.equals(UpdType.EXT_HID_CPU)) {
                        firmwareInformations.put(UpdType.EXT_HID_CPU_4, new FirmwareData.FirmwareInformation(
                                file.getName(), version, date));
                        firmwareInformations.put(UpdType.EXT_HID_CPU_5, new FirmwareData.FirmwareInformation(
                                file.getName(), version, date));
                    }
                    else if (updType.equals(UpdType.EXT_USB_EFS)) {
                        firmwareInformations.put(UpdType.EXT_USB_EFS_4, new FirmwareData.FirmwareInformation(
                                file.getName(), version, date));
                        firmwareInformations.put(UpdType.EXT_USB_EFS_5, new FirmwareData.FirmwareInformation(
                                file.getName(), version, date));
                    }
                    else if (updType.equals(UpdType.EXT_USB_EHS)) {
                        firmwareInformations.put(UpdType.EXT_USB_EHS_4, new FirmwareData.FirmwareInformation(
                                file.getName(), version, date));
                        firmwareInformations.put(UpdType.EXT_USB_EHS_5, new FirmwareData.FirmwareInformation(
                                file.getName(), version, date));
                    }
                    else if (updType.equals(UpdType.EXT_EXT_ICPU)) {
                        firmwareInformations.put(UpdType.EXT_EXT_I8CPU, new FirmwareData.FirmwareInformation(
                                file.getName(), version, date));
                    }
                }

            }
            catch (IOException | ConfigException ioe) {
                // A read or parse failure only loses this file, and the loop continues. The put
                // happens after all reads, so a failed file leaves no entry.
                LOG.log(Level.SEVERE, ioe.getMessage());
            }
            finally {
                // The stream is closed for every file, including ones that threw. A failure to
                // close is only logged.
                try {
                    if (null != is) {
                        is.close();
                    }
                }
                catch (Exception ioe) {
                    LOG.log(Level.SEVERE, ioe.getMessage());
                }
            }
        }
        
    }
    

    /**
     * Reads every entry of the archive at updatePath with the same header rules as analyzeFiles,
     * merging the results into the existing table.
     */
    protected void analyzeZipFile() {

        // A non-empty table is only partly cleared. Removal covers the types that belong to the
        // archive's suffix. Example: loading a tfw and then an efw keeps the CPU and IO8 entries
        // from the tfw while the EXT entries are rebuilt from the efw.
        if (firmwareInformations.isEmpty()) {
            firmwareInformations = new EnumMap<>(UpdType.class);
        }
        else {
            String updatePathName = updatePath.getName().toLowerCase();
            if (updatePathName.endsWith(TeraExtension.TFW.getExtension())) {
                firmwareInformations.remove(UpdType.CPU);
                firmwareInformations.remove(UpdType.CPU_HID);
                firmwareInformations.remove(UpdType.CPU_DVI);
                firmwareInformations.remove(UpdType.IO8);
                firmwareInformations.remove(UpdType.IO8_OSD);
                firmwareInformations.remove(UpdType.IO8_VOSD);
                firmwareInformations.remove(UpdType.IO8_OSL);
                firmwareInformations.remove(UpdType.IO8_VOSL);
                firmwareInformations.remove(UpdType.IO8_LNK);
            }
            else if (updatePathName.endsWith(TeraExtension.EFW.getExtension())) {
                firmwareInformations.remove(UpdType.EXT_EXT_CPU);
                firmwareInformations.remove(UpdType.EXT_EXT_CON);
                firmwareInformations.remove(UpdType.EXT_EXT_VCPU);
                firmwareInformations.remove(UpdType.EXT_EXT_VCON);
                firmwareInformations.remove(UpdType.EXT_EXT_HCPU);
                firmwareInformations.remove(UpdType.EXT_EXT_HCON);
                firmwareInformations.remove(UpdType.EXT_EXT_HVCPU);
                firmwareInformations.remove(UpdType.EXT_EXT_HVCON);
                firmwareInformations.remove(UpdType.EXT_EXT_DLCPU);
                firmwareInformations.remove(UpdType.EXT_EXT_DLCON);
                firmwareInformations.remove(UpdType.EXT_EXV_DLCPU);
                firmwareInformations.remove(UpdType.EXT_EXV_DLCON);
                firmwareInformations.remove(UpdType.EXT_EXT_DPCPU);
                firmwareInformations.remove(UpdType.EXT_EXT_DPCON);
                firmwareInformations.remove(UpdType.EXT_EXV_DPCPU);
                firmwareInformations.remove(UpdType.EXT_EXV_DPCON);
                firmwareInformations.remove(UpdType.EXT_EMT_DLCPU);
                firmwareInformations.remove(UpdType.EXT_EMT_DLCON);
                firmwareInformations.remove(UpdType.EXT_EST_DLCPU);
                firmwareInformations.remove(UpdType.EXT_EST_DLCON);
                firmwareInformations.remove(UpdType.EXT_EMV_DLCPU);
                firmwareInformations.remove(UpdType.EXT_EMV_DLCON);
                firmwareInformations.remove(UpdType.EXT_ESV_DLCPU);
                firmwareInformations.remove(UpdType.EXT_ESV_DLCON);
                firmwareInformations.remove(UpdType.EXT_ECT_DPCPU);
                firmwareInformations.remove(UpdType.EXT_ECT_DPCON);
                firmwareInformations.remove(UpdType.EXT_FZT_DLCPU);
                firmwareInformations.remove(UpdType.EXT_FZT_DLCON);
                firmwareInformations.remove(UpdType.EXT_FZV_DLCPU);
                firmwareInformations.remove(UpdType.EXT_FZV_DLCON);
                firmwareInformations.remove(UpdType.EXT_FZT_DPCPU);
                firmwareInformations.remove(UpdType.EXT_FZT_DPCON);
                firmwareInformations.remove(UpdType.EXT_FZV_DPCPU);
                firmwareInformations.remove(UpdType.EXT_FZV_DPCON);
                firmwareInformations.remove(UpdType.EXT_FCV_DECPU);
                firmwareInformations.remove(UpdType.EXT_FZV_DECON);
                firmwareInformations.remove(UpdType.EXT_EXT_RCPU);
                firmwareInformations.remove(UpdType.EXT_EXT_RCON);
                firmwareInformations.remove(UpdType.EXT_EXT_HRCPU);
                firmwareInformations.remove(UpdType.EXT_EXT_HRCON);
                firmwareInformations.remove(UpdType.EXT_EXT_ICON);
                firmwareInformations.remove(UpdType.EXT_EXT_ICPU);
                firmwareInformations.remove(UpdType.EXT_EXT_I8CPU);
                firmwareInformations.remove(UpdType.EXT_CON_VGPU);
                firmwareInformations.remove(UpdType.EXT_EXT_I8MOD);
                firmwareInformations.remove(UpdType.EXT_HID_CPU);
                firmwareInformations.remove(UpdType.EXT_HID_CON);
                firmwareInformations.remove(UpdType.EXT_HID_CPU_4);
                firmwareInformations.remove(UpdType.EXT_HID_CON_4);
                firmwareInformations.remove(UpdType.EXT_HID_CPU_5);
                firmwareInformations.remove(UpdType.EXT_HID_CON_5);
                firmwareInformations.remove(UpdType.EXT_EXT_MSD);
                firmwareInformations.remove(UpdType.EXT_EXT_DLMSD);
                firmwareInformations.remove(UpdType.EXT_EXT_IMSD);
                firmwareInformations.remove(UpdType.EXT_U20_CON);
                firmwareInformations.remove(UpdType.EXT_U20_CPU);
                firmwareInformations.remove(UpdType.EXT_UXT_20CON);
                firmwareInformations.remove(UpdType.EXT_UXT_20CPU);
                firmwareInformations.remove(UpdType.EXT_ANA_SER);
                firmwareInformations.remove(UpdType.EXT_DAD_INP);
                firmwareInformations.remove(UpdType.EXT_DAD_OUT);
                firmwareInformations.remove(UpdType.EXT_BAL_INP);
                firmwareInformations.remove(UpdType.EXT_BAL_OUT);
                firmwareInformations.remove(UpdType.EXT_USB_EHS);
                firmwareInformations.remove(UpdType.EXT_USB_EHS_4);
                firmwareInformations.remove(UpdType.EXT_USB_EHS_5);
                firmwareInformations.remove(UpdType.EXT_USB_EFS);
                firmwareInformations.remove(UpdType.EXT_USB_EFS_4);
                firmwareInformations.remove(UpdType.EXT_USB_EFS_5);
                firmwareInformations.remove(UpdType.EXT_EIA_422);
            }
            else if (updatePathName.endsWith(TeraExtension.FFW.getExtension())) {
                firmwareInformations.remove(UpdType.DSGNCPU);
                firmwareInformations.remove(UpdType.DSGNIO8);
            }
            else {
                // Any other name clears the whole table before reading.
                firmwareInformations.clear();
            }
        }

        // Without a path, only the clearing above happens.
        if (updatePath == null) {
            return;
        }

        ZipInputStream zis = null;
        try {
            // The file stream is wrapped by zis, so closing zis also closes it.
            FileInputStream fis = new FileInputStream(updatePath);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            // getNextEntry moves the stream to the next entry's data, so each CfgReader reads that
            // entry's own header from its start. Every entry is parsed, including ones whose names
            // no type lists, and those end up UNKNOWN.
            while ((ze = zis.getNextEntry()) != null) {

                CfgReader cfgReader = new CfgReader(zis);
                int level1 = cfgReader.readByteValue();
                int level2 = cfgReader.readByteValue();
                int level3 = cfgReader.readByteValue();
                cfgReader.read2ByteValue(); // not used
                String versionString = cfgReader.readString(30);

                String name = ModuleData.getVersionName(versionString);
                String version = ModuleData.getVersionVersion(versionString);
                LocalDate date = ModuleData.getVersionDate(versionString);

                UpdType updType = UpdType.valueOf(level1, level2, level3, name);

                // The full entry name is compared, upper-cased and including any folder prefix
                // inside the archive.
                if (!Arrays.asList(updType.getFileNames()).contains(ze.getName().toUpperCase())) {
                    updType = UpdType.UNKNOWN;
                }

                // Entries are stored under the entry name, not the archive name. The same variant
                // keys are mirrored as in analyzeFiles.
                if (updType != UpdType.UNKNOWN) {
                    firmwareInformations.put(updType, new FirmwareData.FirmwareInformation(
                            ze.getName(), version, date));
                    if (updType.equals(UpdType.EXT_HID_CON)) {
                        firmwareInformations.put(UpdType.EXT_HID_CON_4, new FirmwareData.FirmwareInformation(
                                ze.getName(), version, date));
                        firmwareInformations.put(UpdType.EXT_HID_CON_5, new FirmwareData.FirmwareInformation(
                                ze.getName(), version, date));
                    }
                    else if (updType.equals(UpdType.EXT_HID_CPU)) {
                        firmwareInformations.put(UpdType.EXT_HID_CPU_4, new FirmwareData.FirmwareInformation(
                                ze.getName(), version, date));
                        firmwareInformations.put(UpdType.EXT_HID_CPU_5, new FirmwareData.FirmwareInformation(
                                ze.getName(), version, date));
                    }
                    else if (updType.equals(UpdType.EXT_USB_EFS)) {
                        firmwareInformations.put(UpdType.EXT_USB_EFS_4, new FirmwareData.FirmwareInformation(
                                ze.getName(), version, date));
                        firmwareInformations.put(UpdType.EXT_USB_EFS_5, new FirmwareData.FirmwareInformation(
                                ze.getName(), version, date));
                    }
                    else if (updType.equals(UpdType.EXT_USB_EHS)) {
                        firmwareInformations.put(UpdType.EXT_USB_EHS_4, new FirmwareData.FirmwareInformation(
                                ze.getName(), version, date));
                        firmwareInformations.put(UpdType.EXT_USB_EHS_5, new FirmwareData.FirmwareInformation(
                                ze.getName(), version, date));
                    }
                    else if (updType.equals(UpdType.EXT_EXT_ICPU)) {
                        firmwareInformations.put(UpdType.EXT_EXT_I8CPU, new FirmwareData.FirmwareInformation(
                                ze.getName(), version, date));
                    }
                }
            }
            // Closing here and again in the finally block is harmless, because ZipInputStream
            // ignores a second close.
            zis.close();
        }
        catch (IOException | ConfigException e) {
            // Unlike analyzeFiles, one bad entry stops the whole archive. Entries stored before
            // the failure stay in the table, and the rest are never read.
            LOG.log(Level.SEVERE, e.getMessage());
        }
        finally {
            // Runs on every path, so the archive is released even when opening or reading fails. A
            // failure to close is only logged.
            try {
                if (null != zis) {
                    zis.close();
                }
            }
            catch (Exception ioe) {
                LOG.log(Level.SEVERE, ioe.getMessage());
            }
        }
    }
    
}
