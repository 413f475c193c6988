/*
 * Works out which firmware files a chosen update source holds and keeps one FirmwareInformation
 * per UpdType. setUpdatePath is the entry point: it records the path, remembers a picked file per
 * extension and sets the current.upd.dir system property. By file name it then reads a zip
 * archive, scans a directory or reads nothing. Both readers derive an UpdType from a 35-byte
 * header and keep it only if that type lists the file name. Progress and the chosen path go out as
 * property changes on the shared PropertyChangeSupport.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class FirmwareAnalyzer {

    private static final Logger LOG = Logger.getLogger(FirmwareAnalyzer.class.toString());

    /**
     * Property names fired on pcs: UPDATE_START and UPDATE_STOP bracket a verbose setUpdatePath,
     * and the per-extension names carry the new path as their new value.
     */
    public static final String PROPERTY_BASE = "FirmwareAnalyzer.";
    public static final String PROPERTY_DIRECTORY_UPDATE_START = PROPERTY_BASE + "DirectoryUpdateStart";
    public static final String PROPERTY_DIRECTORY_UPDATE_STOP = PROPERTY_BASE + "DirectoryUpdateStop";
    public static final String PROPERTY_DIRECTORY_BIN = PROPERTY_BASE + "DirectoryBin";
    public static final String PROPERTY_DIRECTORY_DHG = PROPERTY_BASE + "DirectoryDhg";
    public static final String PROPERTY_DIRECTORY_HFW = PROPERTY_BASE + "DirectoryHfw";
    public static final String PROPERTY_DIRECTORY_TFW = PROPERTY_BASE + "DirectoryTfw";
    public static final String PROPERTY_DIRECTORY_EFW = PROPERTY_BASE + "DirectoryEfw";
    public static final String PROPERTY_DIRECTORY_FFW = PROPERTY_BASE + "DirectoryFfw";
    public static final String PROPERTY_DIRECTORY_UPD = PROPERTY_BASE + "DirectoryUpd";
    private static final String FILE_UPDATE_INFO = "update.info";

    /**
     * Starts as an immutable empty map; whenever an analysis finds it empty a new EnumMap replaces
     * it, so entries iterate in UpdType declaration order.
     */
    private Map<UpdType, FirmwareData.FirmwareInformation> firmwareInformation = Collections.<UpdType, FirmwareData.FirmwareInformation>emptyMap();
    /**
     * Extension string to the file last picked for it in setUpdatePath; getUpdatePath(extension)
     * prefers this over the system properties.
     */
    private final Map<String, File> firmwarePathMap = new HashMap<>();
    /**
     * Filled only from update.info: each key whose value is a JSON object maps to that object's
     * non-object values as strings. Cleared at the start of every zip analysis.
     */
    private final Map<String, Map<String, String>> updateInfoMap = new HashMap<>();
    /**
     * Last path given to setUpdatePath, file or directory; null until the first call.
     */
    private File updatePath = null;
    private final PropertyChangeSupport pcs;

    public FirmwareAnalyzer(PropertyChangeSupport pcs) {
        this.pcs = pcs;
    }

    /**
     * Returns the live map, not a copy; before any analysis it is the immutable empty map, so
     * callers must not write to it.
     */
    public final Map<UpdType, FirmwareData.FirmwareInformation> getFirmwareInformations() {
        return firmwareInformation;
    }

    public final Map<String, Map<String, String>> getUpdateInformation() {
        return updateInfoMap;
    }

    public final synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * A null collection registers nothing; otherwise the listener is added once per named
     * property.
     */
    public final synchronized void addPropertyChangeListener(final Collection<String> propertyNames,
            final PropertyChangeListener listener) {
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                pcs.addPropertyChangeListener(propertyName, listener);
            }

        }
    }

    /**
     * Resolves in order: the file remembered for this extension, then current.upd.dir, then
     * default.upd.dir, then user.home. With no remembered TFW file and neither property set, a TFW
     * lookup gives the home directory. A null extension skips the map, which is how analyzeFiles
     * finds its directory.
     */
    public final File getUpdatePath(final TeraExtension extension) {
        final File path;
        if (extension != null && firmwarePathMap.containsKey(extension.getExtension())) {
            path = firmwarePathMap.get(extension.getExtension());
        } else {
            final String pathName = System.getProperty("current.upd.dir");
            if (pathName != null) {
                path = new File(pathName);
            } else {
                path = new File(System.getProperty("default.upd.dir", System.getProperty("user.home")));
            }
        }
        return path;
    }

    public final File getUpdatePath() {
        return updatePath;
    }

    /**
     * file must not be null, since isFile() is called on it right away. The extension argument
     * only picks which entry to clear and which event to fire; the analysis itself follows the
     * path's file name.
     */
    public final void setUpdatePath(final File file, final TeraExtension extension, final boolean verbose) {
        updatePath = file;
        if (verbose) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_UPDATE_START, false, true);
        }
        // A file: its parent becomes current.upd.dir and it is remembered under the first
        // extension its lowercase name ends with; a name matching none of the six drops the
        // remembered file for the given extension.
        if (file.isFile()) {
            System.setProperty("current.upd.dir", updatePath.getParent());
            String fileName = file.getName().toLowerCase();
            if (fileName.endsWith(TeraExtension.TFW.getExtension())) {
                firmwarePathMap.put(TeraExtension.TFW.getExtension(), file);                
            } else if (fileName.endsWith(TeraExtension.EFW.getExtension())) {
                firmwarePathMap.put(TeraExtension.EFW.getExtension(), file);
            } else if (fileName.endsWith(TeraExtension.FFW.getExtension())) {
                firmwarePathMap.put(TeraExtension.FFW.getExtension(), file);
            } else if (fileName.endsWith(TeraExtension.HFW.getExtension())) {
                firmwarePathMap.put(TeraExtension.HFW.getExtension(), file);
            } else if (fileName.endsWith(TeraExtension.BIN.getExtension())) {
                firmwarePathMap.put(TeraExtension.BIN.getExtension(), file);
            } else if (fileName.endsWith(TeraExtension.DHG.getExtension())) {
                firmwarePathMap.put(TeraExtension.DHG.getExtension(), file);
            } else if (extension != null) {
                firmwarePathMap.remove(extension.getExtension());
            }
        } else {
            // A directory, or a path that does not exist: the remembered file is dropped, and the
            // path must be in current.upd.dir before analyzeFiles below reads it back through
            // getUpdatePath(null).
            if (extension != null) {
                firmwarePathMap.remove(extension.getExtension());
            }
            System.setProperty("current.upd.dir", updatePath.getAbsolutePath());            
        }

        // Second dispatch on the name: TFW, EFW and FFW names are read as zip archives, an HFW
        // name is only flagged, BIN and DHG names need no reading, and anything else is scanned as
        // a directory.
        final String updatePathName = updatePath.getName().toLowerCase();
        boolean hfwFileSelected = false;
        if (updatePathName.endsWith(TeraExtension.TFW.getExtension()) ||
                updatePathName.endsWith(TeraExtension.EFW.getExtension()) ||
                updatePathName.endsWith(TeraExtension.FFW.getExtension())) {
            analyzeZipFile();
        } else if (updatePathName.endsWith(TeraExtension.HFW.getExtension())) {
            hfwFileSelected = true;
        } else if (updatePathName.endsWith(TeraExtension.BIN.getExtension()) || updatePathName.endsWith(
                TeraExtension.DHG.getExtension())) {
            // do nothing        
        } else {
            analyzeFiles();
        }
        // The event follows the extension argument, not the file name: HFW fires only when an HFW
        // file was picked, and a null extension, or HFW with another path, only logs a warning.
        if (extension == TeraExtension.TFW) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_TFW, null, updatePath);
        } else if (extension == TeraExtension.EFW) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_EFW, null, updatePath);
        } else if (extension == TeraExtension.FFW) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_FFW, null, updatePath);
        } else if (extension == TeraExtension.HFW && hfwFileSelected) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_HFW, null, updatePath);
        } else if (extension == TeraExtension.BIN) {            
            pcs.firePropertyChange(PROPERTY_DIRECTORY_BIN, null, updatePath);
        } else if (extension == TeraExtension.DHG) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_DHG, null, updatePath);
        } else {
            LOG.warning("this should never happen");
        }
        if (verbose) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_UPDATE_STOP, false, true);
        }
    }

    /**
     * Rebuilds the map from each readable matching file in the directory; all earlier entries,
     * including those from an archive, are dropped first.
     */
    private void analyzeFiles() {
        if (firmwareInformation.isEmpty()) {
            firmwareInformation = new EnumMap<>(UpdType.class);
        } else {
            firmwareInformation.clear();
        }

        // Reads current.upd.dir (or its defaults), which setUpdatePath has just set to this
        // directory; if it is not a directory the map stays empty.
        if (!getUpdatePath(null).isDirectory()) {
            return;
        }

        final File[] files = getUpdatePath(null).listFiles(new FileFilter() {

            @Override
            public boolean accept(final File file) {
                return UpdType.isValidFileName(file.getName());
            }
        });
        if (files == null) {
            return;
        }
        for (final File file : files) {
            if (file.canRead()) {
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    // Header layout: three one-byte levels, a two-byte value that is skipped, then
                    // a 30-byte version string, 3 + 2 + 30 = 35 bytes.
                    final byte[] header = new byte[35];
                    is.read(header);
                    final CfgReader cfgReader = new CfgReader(header);
                    int level1 = cfgReader.readByteValue();
                    int level2 = cfgReader.readByteValue();
                    int level3 = cfgReader.readByteValue();

                    cfgReader.read2ByteValue();
                    String versionString = cfgReader.readString(30, 0);
                    String name = ModuleData.getVersionName(versionString);
                    String version = ModuleData.getVersionVersion(versionString);
                    LocalDate date = ModuleData.getVersionDate(versionString);
                    
                    UpdType updType = UpdType.valueOf(level1, level2, level3, name);
                    // A type derived from the header is kept only when its own file name list
                    // holds this file's upper-case name; otherwise the file counts as UNKNOWN and
                    // is skipped.
                    if (!Arrays.asList(updType.getFileNames()).contains(file.getName().toUpperCase())) {
                        updType = UpdType.UNKNOWN;
                    }
                    if (updType != UpdType.UNKNOWN) {
                        firmwareInformation.put(
                                updType, new FirmwareData.FirmwareInformation(file.getName(), version, date, file.length()));
                        if (updType.equals(UpdType.EXT_EXT_ICPU)) {
                            // the same file is also registered for the I8CPU type
                            firmwareInformation.put(UpdType.EXT_EXT_I8CPU, new FirmwareData.FirmwareInformation(file.getName(), version, date, file.length()));
                        }
                    }
                } catch (IOException | ConfigException ioe) {
                    // A failure on one file is logged and the loop goes on with the next; the
                    // stream is closed in finally either way.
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
            }
        }
    }

    /**
     * When the map already has entries, only the kind this archive replaces is removed: a .tfw
     * drops MAT* and CPU types, a .efw drops EXT* types, a .ffw drops the two DSGN types, any
     * other name drops all. So loading a .tfw after a .efw keeps the extender entries.
     */
    protected void analyzeZipFile() {
        if (firmwareInformation.isEmpty()) {
            firmwareInformation = new EnumMap<>(UpdType.class);
        } else {
            final String updatePathName = updatePath.getName().toLowerCase();
            if (updatePathName.endsWith(TeraExtension.TFW.getExtension())) {
                // Remove cpu and matrix files
                Iterator<java.util.Map.Entry<UpdType, FirmwareData.FirmwareInformation>> iter = firmwareInformation.entrySet().iterator();
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the entry set.
                while (iter.hasNext()) {
                    Map.Entry<UpdType, FirmwareData.FirmwareInformation> entry = iter.next();
                    if (entry.getKey().getName().startsWith("MAT") || entry.getKey().getName().equals("CPU")) {
                        iter.remove();
                    }
                }
            } else if (updatePathName.endsWith(TeraExtension.EFW.getExtension())) {
                // Remove extender files
                Iterator<java.util.Map.Entry<UpdType, FirmwareData.FirmwareInformation>> iter = firmwareInformation.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<UpdType, FirmwareData.FirmwareInformation> entry = iter.next();
                    if (entry.getKey().getName().startsWith("EXT")) {
                        iter.remove();
                    }
                }
            } else if (updatePathName.endsWith(TeraExtension.FFW.getExtension())) {
                firmwareInformation.remove(UpdType.DSGNCPU);
                firmwareInformation.remove(UpdType.DSGNIO8);
            } else {
                firmwareInformation.clear();
            }
        }
        // update.info data from a previous archive is dropped even if this archive has none.
        if (updateInfoMap != null) {
            updateInfoMap.clear();
        }
        if (updatePath == null) {
            return;
        }

        ZipInputStream zis = null;
        try {
            final FileInputStream fis = new FileInputStream(updatePath);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.getName().equals(FILE_UPDATE_INFO)) {
                    JSONParser parser = new JSONParser();                   
                    try {                        
                        // Reading lines stops at the end of the current entry. The reader is left
                        // unclosed because closing it would close the zip stream and end the loop.
                        String result = new BufferedReader(new InputStreamReader(zis))
                          .lines().collect(Collectors.joining("\n"));
                        Object obj = parser.parse(result);    
                        // Only a top-level object is handled; its scalar values come back from
                        // parse and are not stored, while nested objects land in updateInfoMap.
                        // For example {"cpu":{"v":"1"},"x":2} yields cpu -> {v=1} and drops x.
                        if (obj instanceof JSONObject) {
                            parse((JSONObject) obj);
                        }
                    } catch (ParseException ex) {
                        LOG.log(Level.SEVERE, entry.getName(), ex);
                    }
                } else {
                    // Only entries named with the UPD or FLASH extension, compared in lower case,
                    // are read; all others are skipped without touching their data.
                    if (!entry.getName().toLowerCase().endsWith(TeraExtension.UPD.getExtension())
                            && !entry.getName().toLowerCase().endsWith(TeraExtension.FLASH.getExtension())) {
                        continue;
                    }

                    final byte[] header = new byte[35];
                    zis.read(header);
                    final CfgReader cfgReader = new CfgReader(header);
                    final int level1 = cfgReader.readByteValue();
                    final int level2 = cfgReader.readByteValue();
                    final int level3 = cfgReader.readByteValue();

                    cfgReader.read2ByteValue();
                    final String versionString = cfgReader.readString(30, 0);
                    
                    // FLASH entries are skipped only after their header is read; ignore is
                    // protected, so a subclass can change which entries are dropped.
                    if (ignore(entry.getName())) {
                        continue;
                    }         
                    String name = ModuleData.getVersionName(versionString);
                    String version = ModuleData.getVersionVersion(versionString);
                    LocalDate date = ModuleData.getVersionDate(versionString);
                    
                    UpdType updType = UpdType.valueOf(level1, level2, level3, name);
                    // A name the derived type does not list becomes UNKNOWN; with the
                    // developerAccess property set to any value it is still stored, under the
                    // single UNKNOWN key, so the last such entry wins.
                    if (!Arrays.asList(updType.getFileNames()).contains(entry.getName().toUpperCase())) {
                        updType = UpdType.UNKNOWN;
                        if (System.getProperty("developerAccess") != null) {
                            firmwareInformation.put(
                                updType, new FirmwareData.FirmwareInformation(entry.getName(), version, date, entry.getSize()));
                        }
                    }
                    if (updType != UpdType.UNKNOWN) {                    
                        // Size comes from the zip entry and is -1 when the archive records it only
                        // after the entry's data.
                        firmwareInformation.put(
                            updType, new FirmwareData.FirmwareInformation(entry.getName(), version, date, entry.getSize()));
                        if (updType.equals(UpdType.EXT_EXT_ICPU)) {
                            // the same file is also registered for the I8CPU type
                            firmwareInformation.put(UpdType.EXT_EXT_I8CPU, new FirmwareData.FirmwareInformation(entry.getName(), version, date, entry.getSize()));
                        }
                    }
                }
            }
            zis.close();
        } catch (IOException | ConfigException e) {
            // An I/O or header error ends the whole archive scan; entries stored before it stay in
            // the map.
            LOG.log(Level.SEVERE, updatePath != null ? updatePath.getAbsolutePath() : "", e.getMessage());
        } finally {
            if (null != zis) {
                try {
                    zis.close();
                } catch (Exception ioe) {
                    LOG.log(Level.SEVERE, ioe.getMessage());
                }
            }
        }
    }
    
    protected boolean ignore(String name) {
        return name != null && (name.endsWith(TeraExtension.FLASH.getExtension()));
    }

    /**
     * Recurses: nested objects at any depth go into updateInfoMap under their own key, so equal
     * keys at different depths overwrite each other, and non-null scalars return as strings.
     * {"a":{"b":{"c":1},"d":"x"}} stores b -> {c=1} first, then a -> {d=x}.
     */
    private Map<String, String> parse(JSONObject jsonObject) {
        Iterator iter = jsonObject.keySet().iterator();
        Map<String, String> localMap = new HashMap<>();
        while (iter.hasNext()) {
            final String key = (String) iter.next();
            final Object obj = jsonObject.get(key);
            if (obj instanceof JSONObject) {
                Map<String, String> map = parse((JSONObject) obj);
                updateInfoMap.put(key, map);
            } else if (obj != null) {
                localMap.put(key, obj.toString());
            }
        }
        return localMap;
    }
}
