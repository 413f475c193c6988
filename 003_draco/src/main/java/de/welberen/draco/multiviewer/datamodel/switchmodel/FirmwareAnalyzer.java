/*
 * Scans firmware update sources and builds a map from UpdType to FirmwareInformation. A source is
 * either a folder of update files or a zip archive whose name ends in the MFW or FFW extension.
 * From each candidate it reads a 35-byte header: three level bytes, two skipped bytes and a
 * 30-byte version string, from which VersionString derives name, version and date. setUpdatePath
 * is the entry point: it records the chosen file or folder, updates the per-extension path map and
 * the "current.upd.dir" system property, runs analyzeFiles or analyzeZipFile, and fires change
 * events through the supplied PropertyChangeSupport. For archives, an "update.info" JSON entry is
 * flattened into updateInfoMap.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.utils.VersionString;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class FirmwareAnalyzer {

    /**
     * The logger name comes from Class.toString(), so it carries the "class " prefix in front of
     * the fully qualified name.
     */
    private static final Logger LOG = Logger.getLogger(FirmwareAnalyzer.class.toString());

    public static final String PROPERTY_BASE = "FirmwareAnalyzer.";
    /**
     * Start and stop events are fired only when setUpdatePath is called with verbose set, each
     * with old value false and new value true, so listeners can bracket one whole analysis.
     */
    public static final String PROPERTY_DIRECTORY_UPDATE_START = PROPERTY_BASE + "DirectoryUpdateStart";
    public static final String PROPERTY_DIRECTORY_UPDATE_STOP = PROPERTY_BASE + "DirectoryUpdateStop";

    /**
     * The per-extension events are fired after the analysis has finished, with a null old value
     * and the analysed updatePath as new value; which one fires depends on the extension argument,
     * not on the file name.
     */
    public static final String PROPERTY_DIRECTORY_BIN = PROPERTY_BASE + "DirectoryBin";
    public static final String PROPERTY_DIRECTORY_DHG = PROPERTY_BASE + "DirectoryDhg";
    public static final String PROPERTY_DIRECTORY_MFW = PROPERTY_BASE + "DirectoryMfw";
    public static final String PROPERTY_DIRECTORY_FFW = PROPERTY_BASE + "DirectoryFfw";
    public static final String PROPERTY_DIRECTORY_UPD = PROPERTY_BASE + "DirectoryUpd";

    /**
     * Matched against the full entry name with equals, so it is case-sensitive and only found at
     * the archive root.
     */
    private static final String FILE_UPDATE_INFO = "update.info";

    /**
     * Starts as the immutable empty map; both analyze methods swap in an EnumMap while it is still
     * empty, because put on the empty map would throw, and otherwise clear the existing map in
     * place.
     */
    private Map<UpdType, FirmwareData.FirmwareInformation> firmwareInformation = Collections.emptyMap();
    /**
     * Keyed by extension string; holds the last file chosen for that extension and is read back by
     * getUpdatePath(extension).
     */
    private final Map<String, File> firmwarePathMap = new HashMap<>();
    /**
     * Filled only by parse: each key is the name of a nested JSON object, each value that object's
     * non-object entries as strings; cleared at the start of every zip analysis.
     */
    private final Map<String, Map<String,String>> updateInfoMap = new HashMap<>();
    /**
     * The last file or folder passed to setUpdatePath; null until then, and analyzeZipFile returns
     * early while it is null.
     */
    private File updatePath = null;
    /**
     * Supplied by the caller, so listeners added here are registered on that shared instance and
     * see its other events too.
     */
    private final PropertyChangeSupport pcs;

    /**
     * Only stores the support object; no analysis happens until setUpdatePath is called.
     */
    public FirmwareAnalyzer(PropertyChangeSupport pcs) {
        this.pcs = pcs;
    }

    public final PropertyChangeSupport getPcs() {
        return pcs;
    }

    public final Map<UpdType, FirmwareData.FirmwareInformation> getFirmwareInformations() {
        return firmwareInformation;
    }

    public final Map<String,Map<String,String>> getUpdateInformation(){
        return updateInfoMap;
    }

    public final synchronized void addPropertyChangeListener(
            final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * A null collection registers nothing; each name is registered on its own, and
     * PropertyChangeSupport notifies a listener once per registration, so a name listed twice
     * gives two calls.
     */
    public final synchronized void addPropertyChangeListener(
            final Collection<String> propertyNames,
            final PropertyChangeListener listener) {
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                pcs.addPropertyChangeListener(propertyName, listener);
            }

        }
    }

    /**
     * Resolution order: the file stored for the extension, then "current.upd.dir", then
     * "default.upd.dir", then "user.home". Example: after setUpdatePath on /fw/a.mfw,
     * getUpdatePath(MFW) returns that file, while getUpdatePath(null) returns /fw via the
     * property.
     */
    public final File getUpdatePath(MultiviewerExtension extension) {
        final File path;
        if (extension != null && firmwarePathMap.containsKey(extension.getExtension())) {
            path = firmwarePathMap.get(extension.getExtension());
        } else {
            // the "classical" path according to the user choosen directory
            final String pathName = System.getProperty("current.upd.dir");
            if (pathName != null) {
                path = new File(pathName);
            } else {
                // fall back to the default directory or the home directory
                path = new File(System.getProperty("default.upd.dir", System.getProperty("user.home")));
            }
        }
        return path;
    }

    /**
     * Returns the raw last argument of setUpdatePath, possibly null, unlike
     * getUpdatePath(extension), which always resolves to some path.
     */
    public final File getUpdatePath() {
        return updatePath;
    }

    /**
     * The file must be non-null, as it is dereferenced at once; the caller's extension decides
     * which directory event fires afterwards.
     */
    public final void setUpdatePath(File file, MultiviewerExtension extension, boolean verbose) {
        // Assigned first because both analyze methods and the property updates below read
        // updatePath.
        updatePath = file;
        if (verbose) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_UPDATE_START, false, true);
        }
        // For a file, its parent becomes "current.upd.dir", and a recognised file extension stores
        // the file in firmwarePathMap; an unrecognised name removes the caller's extension entry
        // instead.
        if (file.isFile()) {
            // if we use a file we store the parent folder as current upd directory in order to
            // convince the FileChooser to open nearby the upd file
            System.setProperty("current.upd.dir", updatePath.getParent());

            // when we use a file we need to verify its type.
            final String fileName = file.getName().toLowerCase();
            // we store the path individually per extension.
            if (fileName.endsWith(MultiviewerExtension.MFW.getExtension())) {
                firmwarePathMap.put(MultiviewerExtension.MFW.getExtension(), file);
            } else if (fileName.endsWith(MultiviewerExtension.FFW.getExtension())) {
                firmwarePathMap.put(MultiviewerExtension.FFW.getExtension(), file);
            } else if (fileName.endsWith(MultiviewerExtension.BIN.getExtension())) {
                firmwarePathMap.put(MultiviewerExtension.BIN.getExtension(), file);
            } else if (fileName.endsWith(MultiviewerExtension.DHG.getExtension())) {
                firmwarePathMap.put(MultiviewerExtension.DHG.getExtension(), file);
            } else if (extension != null) {
                firmwarePathMap.remove(extension.getExtension());
            }
        } else {
            // For a folder, any stored file for the caller's extension is dropped, so
            // getUpdatePath(extension) falls back to the folder through "current.upd.dir".
            if (extension != null) {
                firmwarePathMap.remove(extension.getExtension());
            }

            // if we use a folder, we store this path as current upd directory
            System.setProperty("current.upd.dir", updatePath.getAbsolutePath());
        }

        // The lower-cased name decides the analysis: MFW or FFW goes to the zip reader, anything
        // else to analyzeFiles. analyzeFiles scans getUpdatePath(null), which is the
        // "current.upd.dir" set above. Example: choosing /fw/x.bin sets it to /fw, so /fw is
        // listed.
        final String updatePathName = updatePath.getName().toLowerCase();
        if (updatePathName.endsWith(MultiviewerExtension.MFW.getExtension()) || updatePathName.endsWith(MultiviewerExtension.FFW.getExtension())) {
            analyzeZipFile();
        } else {
            analyzeFiles();
        }
        // A null extension fires no directory event and only logs a warning; the start and stop
        // events are unaffected.
        if (extension == MultiviewerExtension.MFW) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_MFW, null, updatePath);
        } else if (extension == MultiviewerExtension.FFW) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_FFW, null, updatePath);
        } else if (extension == MultiviewerExtension.BIN) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_BIN, null, updatePath);
        } else if (extension == MultiviewerExtension.DHG) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_DHG, null, updatePath);
        } else {
            LOG.warning("this should never happen");
        }
        if (verbose) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_UPDATE_STOP, false, true);
        }
    }

    /**
     * Rebuilds firmwareInformation from the files directly inside the current update folder; it
     * leaves updateInfoMap untouched and ignores web mode, so all instances are always filled.
     */
    private void analyzeFiles() {
        if (firmwareInformation.isEmpty()) {
            firmwareInformation = new EnumMap<UpdType, FirmwareData.FirmwareInformation>(UpdType.class);
        } else {
            firmwareInformation.clear();
        }
        // Uses the resolved folder rather than updatePath; if that is not a directory, the map
        // stays empty.
        if (!getUpdatePath(null).isDirectory()) {
            return;
        }
        final File[] files = getUpdatePath(null).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return UpdType.isValidFileName(file.getName());
            }
        });
        // listFiles returns null when the folder cannot be listed; the map then stays empty.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Unreadable files are skipped without a log entry.
            if (file.canRead()) {
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    // read only the first 35 bytes which hold the level bytes
                    // and the version string
                    byte[] header = new byte[35];
                    // A single read may return fewer than 35 bytes; any bytes not filled keep
                    // their zero value before parsing.
                    is.read(header);
                    final CfgReader cfgReader = new CfgReader(header, Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName()));
                    // Header layout: bytes 0 to 2 are the three levels, bytes 3 and 4 are skipped,
                    // and bytes 5 to 34 hold the 30-byte version string (3 + 2 + 30 = 35).
                    final int level1 = cfgReader.readByteValue();
                    final int level2 = cfgReader.readByteValue();
                    final int level3 = cfgReader.readByteValue();
                    // the next two bytes are unnecessary
                    cfgReader.read2ByteValue();
                    final String versionString = cfgReader.readString(30, 0);
                    final String name = VersionString.getName(versionString);
                    final String version = VersionString.getVersion(versionString);
                    final LocalDate date = VersionString.getDate(versionString);
                    // The test is whether the type's name begins with the parsed name, so a parsed
                    // name that is a prefix of it also matches. The first matching branch wins,
                    // and one file fills every numbered instance of that type with the same
                    // information; a later file with the same name overwrites those entries.
                    if (UpdType.HIDCPU1.getName().startsWith(name)) {
                        firmwareInformation.put(UpdType.HIDCPU1, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.HIDCPU2, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.HIDCPU3, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.HIDCPU4, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                    } else if (UpdType.DP2HDMI1.getName().startsWith(name)) {
                        firmwareInformation.put(UpdType.DP2HDMI1, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.DP2HDMI2, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.DP2HDMI3, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.DP2HDMI4, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.DP2HDMI5, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.DP2HDMI6, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.DP2HDMI7, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.DP2HDMI8, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                    } else if (UpdType.HDMI2DP1.getName().startsWith(name)) {
                        firmwareInformation.put(UpdType.HDMI2DP1, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.HDMI2DP2, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.HDMI2DP3, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.HDMI2DP4, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                    } else if (UpdType.HDMI2VO1.getName().startsWith(name)) {
                        firmwareInformation.put(UpdType.HDMI2VO1, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.HDMI2VO2, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.HDMI2VO3, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.HDMI2VO4, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                    } else if (UpdType.DPSWPXP.getName().startsWith(name)) {
                        firmwareInformation.put(UpdType.DPSWPXP, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        firmwareInformation.put(UpdType.DPSWPXP2, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                    } else {
                        // Other types are looked up by the three levels plus the name. The file
                        // name, upper-cased, must then appear in that type's file name list,
                        // otherwise the type becomes UNKNOWN and the file is not recorded.
                        UpdType updType = UpdType.valueOf(level1, level2, level3, name);
                        // secure for individual nomenclature
                        if (!Arrays.asList(updType.getFileNames()).contains(file.getName().toUpperCase())) {
                            updType = UpdType.UNKNOWN;
                        }
                        if (updType != UpdType.UNKNOWN) {
                            firmwareInformation.put(updType, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), version, date, file.length()));
                        }
                    }
                } catch (IOException | ConfigException ioe) {
                    LOG.log(Level.SEVERE, ioe.getMessage());
                } finally {
                    // Closed in finally so a failed header read or lookup still releases the file
                    // handle.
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
     * Rebuilds both maps from the entries of the archive at updatePath; protected, so subclasses
     * may call or override it.
     */
    protected void analyzeZipFile() {
        if (firmwareInformation.isEmpty()) {
            firmwareInformation = new EnumMap<UpdType, FirmwareData.FirmwareInformation>(UpdType.class);
        } else {
            firmwareInformation.clear();
        }
        // updateInfoMap is final and never null here, so it is always cleared before the archive
        // is read.
        if (updateInfoMap != null) {
            updateInfoMap.clear();
        }
        // With no path set, both maps are left empty.
        if (updatePath == null) {
            return;
        }
        // in web mode only the first instances of the multi-instance types are registered
        final String webModeProperty = System.getProperty("FirmwareAnalyzer.WebMode");

        // An I/O or config error aborts the rest of the scan, but entries stored before it stay in
        // both maps; try-with-resources closes the archive.
        try (ZipFile zipFile = new ZipFile(updatePath)) {
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // A stream is opened for every entry, including those neither branch reads, and is
                // closed after the branch below.
                InputStream zis = zipFile.getInputStream(entry);
                if (entry.getName().equals(FILE_UPDATE_INFO)) {
                    final JSONParser parser = new JSONParser();
                    try {
                        // The whole entry is joined into one string and read with the platform
                        // default charset. Only a top-level object is parsed; the map parse
                        // returns is discarded, so only nested objects reach updateInfoMap.
                        final Object obj = parser.parse(new BufferedReader(new InputStreamReader(zis)).lines().collect(Collectors.joining("\n")));
                        if (obj instanceof JSONObject) {
                            parse((JSONObject)obj);
                        }
                    } catch (ParseException ex) {
                        LOG.log(Level.SEVERE, entry.getName(), ex);
                    }
                } else if (entry.getName().toLowerCase().endsWith(MultiviewerExtension.UPD.getExtension()) 
                        || entry.getName().toLowerCase().endsWith(MultiviewerExtension.FLASH.getExtension())) {
                    // Same 35-byte header layout as in analyzeFiles; the header is read before the
                    // ignore check, so flash entries are read too.
                    byte[] header = new byte[35];
                    zis.read(header);
                    final CfgReader cfgReader = new CfgReader(header, Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName()));
                    final int level1 = cfgReader.readByteValue();
                    final int level2 = cfgReader.readByteValue();
                    final int level3 = cfgReader.readByteValue();
                    // the next two bytes are unnecessary
                    cfgReader.read2ByteValue();
                    final String versionString = cfgReader.readString(30, 0);
                    // Entries accepted by ignore are skipped before any type lookup, so with the
                    // default ignore no flash entry is recorded.
                    if (ignore(entry.getName())) {
                        continue;
                    }
                    final String name = VersionString.getName(versionString);
                    final String version = VersionString.getVersion(versionString);
                    final LocalDate date = VersionString.getDate(versionString);
                    if (UpdType.HIDCPU1.getName().startsWith(name)) {
                        // In the archive case the location stored is the archive path and the size
                        // is the entry's declared size.
                        firmwareInformation.put(UpdType.HIDCPU1, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        firmwareInformation.put(UpdType.HIDCPU2, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        firmwareInformation.put(UpdType.HIDCPU3, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        firmwareInformation.put(UpdType.HIDCPU4, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                    } else if (UpdType.DP2HDMI1.getName().startsWith(name)) {
                        firmwareInformation.put(UpdType.DP2HDMI1, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        firmwareInformation.put(UpdType.DP2HDMI2, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        firmwareInformation.put(UpdType.DP2HDMI3, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        firmwareInformation.put(UpdType.DP2HDMI4, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        // Outside web mode all eight instances are filled, as in analyzeFiles.
                        if (webModeProperty == null) {
                            firmwareInformation.put(UpdType.DP2HDMI5, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                            firmwareInformation.put(UpdType.DP2HDMI6, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                            firmwareInformation.put(UpdType.DP2HDMI7, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                            firmwareInformation.put(UpdType.DP2HDMI8, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        }
                    } else if (UpdType.HDMI2DP1.getName().startsWith(name)) {
                        firmwareInformation.put(UpdType.HDMI2DP1, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        firmwareInformation.put(UpdType.HDMI2DP2, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        if (webModeProperty == null) {
                            firmwareInformation.put(UpdType.HDMI2DP3, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                            firmwareInformation.put(UpdType.HDMI2DP4, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        }
                    } else if (UpdType.HDMI2VO1.getName().startsWith(name)) {
                        firmwareInformation.put(UpdType.HDMI2VO1, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        firmwareInformation.put(UpdType.HDMI2VO2, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        if (webModeProperty == null) {
                            firmwareInformation.put(UpdType.HDMI2VO3, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                            firmwareInformation.put(UpdType.HDMI2VO4, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        }
                    }  else if (UpdType.DPSWPXP.getName().startsWith(name)) {
                        firmwareInformation.put(UpdType.DPSWPXP, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        if (webModeProperty == null) {
                            firmwareInformation.put(UpdType.DPSWPXP2, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                        }
                    } else if (UpdType.WEBAPP.getName().startsWith(name)) {
                        firmwareInformation.put(UpdType.WEBAPP, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                    } else {
                        UpdType updType = UpdType.valueOf(level1, level2, level3, name);
                        // secure for individual nomenclature
                        if (!Arrays.asList(updType.getFileNames()).contains(entry.getName().toUpperCase())) {
                            updType = UpdType.UNKNOWN;
                            // With "developerAccess" set, an entry whose name fails the file name
                            // check is stored under UNKNOWN. All such entries share that one key,
                            // so only the last one read remains.
                            if (System.getProperty("developerAccess") != null) {
                                firmwareInformation.put(updType, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                            }
                        }
                        if (updType != UpdType.UNKNOWN) {
                            firmwareInformation.put(updType, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), version, date, entry.getSize()));
                            // ZipEntry.getSize returns -1 when the size is not known; the entry is
                            // still stored, with that value, and a warning is logged.
                            if (entry.getSize() == -1) {
                                LOG.log(Level.WARNING, String.format("Unknown file size in zip-entry: %s: %s", entry.getName(), entry.getSize()));
                            }
                        }
                    }
                }
                // Closed per entry so streams do not pile up over a long archive; a close failure
                // is only logged.
                if (null != zis) {
                    try {
                        zis.close();
                    } catch (Exception ioe) {
                        LOG.log(Level.SEVERE, ioe.getMessage());
                    }
                }
            }
        } catch (IOException | ConfigException e) {
            // The archive path is the log message and the exception text is passed as a log
            // parameter.
            LOG.log(Level.SEVERE, updatePath.getAbsolutePath(), e.getMessage());
        }
    }
    
    /**
     * Check if the file should be ignored or not.
     * @param name the entry name
     * @return true if the entry is a flash file
     */
    protected boolean ignore(final String name) {
        return name != null && name.endsWith(MultiviewerExtension.FLASH.getExtension());
    }

    /**
     * Recursive. Each nested object is parsed and stored in updateInfoMap under its key, so keys
     * from all depths share one namespace, and a later duplicate key overwrites an earlier one.
     * Non-null scalars become strings in the returned map, and null values are dropped. Example:
     * {"a":{"v":"1","b":{"x":2}}} stores b→{x=2} first, then a→{v=1}, and returns an empty map for
     * the top level.
     */
    private Map<String,String> parse(JSONObject jsonObject) {
        Iterator iter = jsonObject.keySet().iterator();
        final Map<String,String> localMap = new HashMap<>();
        while (iter.hasNext()) {
            // Keys are cast to String; json-simple object keys are strings.
            final String key = (String)iter.next();
            final Object obj = jsonObject.get(key);
            if (obj instanceof JSONObject) {
                final Map<String,String> map = parse((JSONObject)obj);
                updateInfoMap.put(key, map);
            } else if (obj != null) {
                localMap.put(key, obj.toString());
            }
        }
        return localMap;
    }
}
