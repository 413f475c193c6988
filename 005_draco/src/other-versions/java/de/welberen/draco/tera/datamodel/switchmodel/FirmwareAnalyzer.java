package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.file.extension.Extension;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class FirmwareAnalyzer {

    private static final System.Logger LOG = System.getLogger(FirmwareAnalyzer.class.toString());

    public static final String PROPERTY_BASE = "FirmwareAnalyzer.";

    /**
     * Property fired when a new Directory for firmware updates had been set.
     * Supposed to reset information regarding firmware updates available before as the current one.
     */
    public static final String PROPERTY_DIRECTORY_UPDATE_START = PROPERTY_BASE + "DirectoryUpdateStart";

    /**
     * Property fired when the selected firmware package could not be read or is corrupt.
     */
    public static final String PROPERTY_DIRECTORY_UPDATE_CORRUPT = PROPERTY_BASE + "DirectoryUpdateCorrupt";
    
    /**
     * Property fired when the firmware update process had finished.
     */
    public static final String PROPERTY_DIRECTORY_UPDATE_STOP = PROPERTY_BASE + "DirectoryUpdateStop";
    
    /**
     * Property fired after a new Directory holding BIN files was set. This
     * directory or a subset of this is available for uploads to switches.
     */
    public static final String PROPERTY_DIRECTORY_BIN = PROPERTY_BASE + "DirectoryBin";
    
    /**
     * Property fired after a new Directory holding DHG files was set. This
     * directory or a subset of this is available for uploads to switches.
     */
    public static final String PROPERTY_DIRECTORY_DHG = PROPERTY_BASE + "DirectoryDhg";

    /**
     * Property fired after a new Directory holding hfw files was set. This
     * directory or a subset of this is available for uploads to switches.
     */
    public static final String PROPERTY_DIRECTORY_HFW = PROPERTY_BASE + "DirectoryHfw";

    /**
     * Property fired after a new Directory holding tfw files was set. This
     * directory or a subset of this is available for uploads to switches.
     */
    public static final String PROPERTY_DIRECTORY_TFW = PROPERTY_BASE + "DirectoryTfw";

    /**
     * Property fired after a new Directory holding efw files was set. This
     * directory or a subset of this is available for uploads to switches.
     */
    public static final String PROPERTY_DIRECTORY_EFW = PROPERTY_BASE + "DirectoryEfw";

    /**
     * Property fired after a new Directory holding ffw files was set. This
     * directory or a subset of this is available for uploads to switches.
     */
    public static final String PROPERTY_DIRECTORY_FFW = PROPERTY_BASE + "DirectoryFfw";

    /**
     * Property fired after a new Directory holding tfb files was set. This
     * directory or a subset of this is available for uploads to switches.
     */
    public static final String PROPERTY_DIRECTORY_TFB = PROPERTY_BASE + "DirectoryTfb";

    /**
     * Property fired after a new Directory holding upd files was set. This
     * directory or a subset of this is available for uploads to switches.
     */
    public static final String PROPERTY_DIRECTORY_UPD = PROPERTY_BASE + "DirectoryUpd";

    private static final String FILE_UPDATE_INFO = "update.info";

    /**
     * Starts as an immutable empty map. The analyze methods swap in an EnumMap while it is empty,
     * before any put, and clear or filter it in place once it holds entries.
     * getFirmwareInformations hands out this live map.
     */
    private Map<UpdType, FirmwareData.FirmwareInformation> firmwareInformation = Collections.emptyMap();
    private List<FirmwareData.FirmwareInformation> bundleFirmwareInformation = Collections.emptyList();
    private final Map<String, File> firmwarePathMap = new HashMap<>();
    private final Map<String, UpdateInfoData> updateInfoMap = new HashMap<>();
    private File updatePath = null;
    private final PropertyChangeSupport pcs;
    private final Properties firmwareMatcher;
    private int bundleIndex = 0;

    public FirmwareAnalyzer(PropertyChangeSupport pcs) {
        this.pcs = pcs;
        firmwareMatcher = new Properties();
        // An IOException while loading leaves the matcher empty, so no update is copied onto other
        // types.
        try (InputStream is = this.getClass().getResourceAsStream("/de/welberen/draco/tera/datamodel/switchmodel/firmwarematcher.properties")) {
            firmwareMatcher.load(is);
        }
        catch (IOException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
    }

    /**
     * Get a list of firmware updates which are available on the given update
     * path.
     *
     * @return a map of {@code UpdateType} objects used as key if a file
     * containing the matching update is available. The current version of the
     * update is represented by the corresponding {@code FirmwareInformation}
     * objects.
     */
    public final Map<UpdType, FirmwareData.FirmwareInformation> getFirmwareInformations() {
        return firmwareInformation;
    }

    public final List<FirmwareData.FirmwareInformation> getBundleFirmwareInformations() {
        return Collections.unmodifiableList(bundleFirmwareInformation);
    }

    public int getBundleIndex() {
        return bundleIndex;
    }

    public void resetBundleIndex() {
        bundleIndex = 0;
    }

    /**
     * Stops at the last item; with an empty list the index stays 0.
     */
    public void incrementBundleIndex() {
        if (bundleIndex < (bundleFirmwareInformation.size() - 1)) {
            bundleIndex++;
        }
    }

    /**
     * Returns null when the list is empty or has shrunk below the index.
     */
    public final FirmwareData.FirmwareInformation getSelectedBundleItemFirmwareInformation() {
        if (bundleIndex < bundleFirmwareInformation.size()) {
            return bundleFirmwareInformation.get(bundleIndex);
        }
        return null;
    }

    /**
     * Returns the live map, which the analyze methods clear for each new package.
     */
    public final Map<String, UpdateInfoData> getUpdateInformation() {
        return updateInfoMap;
    }

    /**
     * Registers a property change listener Will receive events for all property
     * types directly after some of them are set.
     *
     * @param listener the listener
     */
    public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Registers a property change listener. Will receive events for properties
     * set to the given names.
     *
     * @param propertyNames the properties for which the listener should be
     * registered
     * @param listener the listener
     */
    public final synchronized void addPropertyChangeListener(Collection<String> propertyNames, PropertyChangeListener listener) {
        if (null != propertyNames) {
            for (String propertyName : propertyNames) {
                pcs.addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    /**
     * Get the current default path for a Firmware update. If the user changed
     * the default path using the method
     * {@link #setUpdatePath(java.io.File, de.welberen.draco.common.file.extension.Extension, boolean)
     * } this will return the new value. If not, the path will be inferred using
     * system properties.
     *
     * @see #setUpdatePath(java.io.File, de.welberen.draco.common.file.extension.Extension,
     * boolean)
     *
     * @param extension the Extension related to the update path.
     * @return the default path of the Firmware update.
     */
    public final File getUpdatePath(Extension extension) {
        // Precedence: a path stored for this extension, then the current.upd.dir system property,
        // then default.upd.dir, then the user's home directory.
        File path;
        if (extension != null && firmwarePathMap.containsKey(extension.getExtension())) {
            path = firmwarePathMap.get(extension.getExtension());
        } else {
            String pathName = System.getProperty("current.upd.dir");

            if (pathName != null) {
                path = new File(pathName);
            } else {
                path = new File(System.getProperty("default.upd.dir", System.getProperty("user.home")));
            }
        }
        return path;
    }

    /**
     * Get the currently set path for a Firmware update.
     *
     * @return the currently set path of the Firmware update.
     */
    public final File getUpdatePath() {
        return updatePath;
    }

    /**
     * Define the folder/file used to provide firmware updates in future
     * analyses.
     *
     * @param file the new location, pointing to a files or to a folder
     * containing files of the relevant type.
     * @param extension the relevant extension
     * @param verbose Notify all listeners if set to true
     */
    public final void setUpdatePath(File file, Extension extension, boolean verbose) {
        updatePath = file;
        if (verbose) {
            // Listeners get START before any analysis and STOP after the directory event, so they
            // can reset first and collect results in between.
            pcs.firePropertyChange(PROPERTY_DIRECTORY_UPDATE_START, false, true);
        }

        // For a file, the suffix decides the map key. The extension argument is used only when no
        // known suffix matches, and it must then be non-null.
        if (file.isFile()) {
            // Later lookups without a stored path start in the folder holding the chosen file.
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
            } else if (fileName.endsWith(TeraExtension.TFB.getExtension())) {
                firmwarePathMap.put(TeraExtension.TFB.getExtension(), file);
            } else if (fileName.endsWith(TeraExtension.BIN.getExtension())) {
                firmwarePathMap.put(TeraExtension.BIN.getExtension(), file);
            } else if (fileName.endsWith(TeraExtension.DHG.getExtension())) {
                firmwarePathMap.put(TeraExtension.DHG.getExtension(), file);
            } else {
                firmwarePathMap.put(extension.getExtension(), file);
            }
        } else {
            if (extension != null) {
                firmwarePathMap.put(extension.getExtension(), file);
            }
            // For a folder, the property points at the folder itself, which analyzeFiles then
            // scans.
            System.setProperty("current.upd.dir", updatePath.getAbsolutePath());
        }
        
        String updatePathName = updatePath.getName().toLowerCase();
        boolean hfwFileSelected = false;

        // The analysis is chosen from the name of the path, not from the extension argument.
        if (updatePathName.endsWith(TeraExtension.TFW.getExtension()) || updatePathName.endsWith(TeraExtension.EFW.getExtension()) || updatePathName.endsWith(TeraExtension.FFW.getExtension())) {
            analyzeZipFile();
        } else if (updatePathName.endsWith(TeraExtension.TFB.getExtension())) {
            analyzeBundle();
        } else if (updatePathName.endsWith(TeraExtension.HFW.getExtension())) {
            hfwFileSelected = true;
        } else if (updatePathName.endsWith(TeraExtension.BIN.getExtension()) || updatePathName.endsWith(TeraExtension.DHG.getExtension())) {
            // bin and dhg files are not analyzed
        } else {
            // Otherwise treat the path as a folder of update files
            analyzeFiles();
        }

        // The directory event is chosen from the extension argument. The hfw event fires only when
        // an hfw file itself was selected. Any other extension, including null, only logs a
        // warning.
        if (extension == TeraExtension.TFW) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_TFW, null, updatePath);
        } else if (extension == TeraExtension.EFW) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_EFW, null, updatePath);
        } else if (extension == TeraExtension.FFW) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_FFW, null, updatePath);
        } else if (extension == TeraExtension.HFW && hfwFileSelected) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_HFW, null, updatePath);
        } else if (extension == TeraExtension.TFB) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_TFB, null, updatePath);
        } else if (extension == TeraExtension.BIN) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_BIN, null, updatePath);
        } else if (extension == TeraExtension.DHG) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_DHG, null, updatePath);
        } else {
            LOG.log(System.Logger.Level.WARNING, "this should never happen");
        }

        if (verbose) {
            pcs.firePropertyChange(PROPERTY_DIRECTORY_UPDATE_STOP, false, true);
        }

    }

    /**
     * Copies a found update onto further update types. The matcher is looked up first by the
     * type's display name, then by the file name. Its value is a comma-separated list of type
     * names. Each known type gets the same file information, overwriting any entry already stored
     * for it; unknown names are ignored.
     */
    private void firmwareFileMatch(UpdType updType, String name, String path, String prefix, String version, long size) {
        
        // First check type matcher and then name matcher
        String matchedUpdTypeString = firmwareMatcher.getProperty(updType.getDisplayName());
        if (matchedUpdTypeString == null) {
            matchedUpdTypeString = firmwareMatcher.getProperty(name);
        }
        if (matchedUpdTypeString != null) {
            String[] matchedUpdTypeItems = matchedUpdTypeString.split(",");
            for (String matchedUpdTypeItem : matchedUpdTypeItems) {
                UpdType matchedUpdType = UpdType.getType(matchedUpdTypeItem);
                if (matchedUpdType != null) {
                    firmwareInformation.put(matchedUpdType, new FirmwareData.FirmwareInformation(name, path, prefix, version, size));
                }
            }
        }
    }

    /**
     * The key is looked up in upper case here, whereas firmwareFileMatch uses names as given.
     */
    public String getFirmwareFileMatch(String name) {
        return firmwareMatcher.getProperty(name.toUpperCase());
    }

    /**
     * Rebuilds both collections from the readable files in the current update folder whose names
     * UpdType accepts.
     */
    private void analyzeFiles() {
        // An immutable empty collection cannot be cleared, so it is replaced by a mutable one; a
        // non-empty one is cleared in place.
        if (bundleFirmwareInformation.isEmpty()) {
            bundleFirmwareInformation = new ArrayList<>();
        } else {
            bundleFirmwareInformation.clear();
        }
        if (firmwareInformation.isEmpty()) {
            firmwareInformation = new EnumMap<>(UpdType.class);
        } else {
            firmwareInformation.clear();
        }
        // getUpdatePath(null) skips the per-extension map and resolves through the current.upd.dir
        // property that setUpdatePath has just set. That is the folder itself, or the parent
        // folder when a file with an unrecognised suffix was chosen.
        if (!getUpdatePath(null).isDirectory()) {
            return;
        }
        File[] files = getUpdatePath(null).listFiles(candidate -> UpdType.isValidFileName(candidate.getName()));
        // listFiles returns null when the folder cannot be listed.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.canRead()) {
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    // Only the header is needed: three level bytes, a two-byte value, then the
                    // firmware string.
                    byte[] header = new byte[100];
                    is.read(header);

                    CfgReader cfgReader = new CfgReader(header, Charset.forName("windows-1252"));
                    int level1 = cfgReader.readByteValue();
                    int level2 = cfgReader.readByteValue();
                    int level3 = cfgReader.readByteValue();
                    // The two-byte value is read only to advance to the firmware string.
                    cfgReader.read2ByteValue();
                    String firmwareString = FirmwareStringUtils.readFirmwareString(cfgReader);
                    String name = FirmwareStringUtils.getName(firmwareString);
                    String coding = FirmwareStringUtils.getCoding(firmwareString);
                    String version = FirmwareStringUtils.getVersion(firmwareString);
                    // The three levels and the name select the type, and the file-name check below
                    // may still turn it into UNKNOWN. A declared name matches when it contains the
                    // file name, ignoring case.
                    UpdType updType = UpdType.valueOf(level1, level2, level3, name);

                    // The file name must match one of the names declared for the update type,
                    // which is derived from the three level values and the firmware name.
                    if (!Arrays.stream(updType.getFileNames()).map(String::toUpperCase).anyMatch(fileName -> fileName.contains(file.getName().toUpperCase()))) {
                        updType = UpdType.UNKNOWN;
                    }
                    // Only recognised types that support some kind of update are recorded. A later
                    // file of the same type overwrites an earlier one.
                    if ((updType != UpdType.UNKNOWN) && (FirmwareData.SupportedUpdateType.NONE != updType.getSupportedUpdateType())) {
                        firmwareInformation.put(updType, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), coding, version, file.length()));
                        firmwareFileMatch(updType, file.getName(), file.getParent(), coding, version, file.length());
                    }
                } catch (IOException | ConfigException ioe) {
                    // A file whose header cannot be read is logged and skipped, and the other
                    // files are still analysed.
                    LOG.log(System.Logger.Level.ERROR, ioe.getMessage());
                } finally {
                    close(is);
                }
            }
        }
    }

    /**
     * analyze the selected zip file and store all firmware descriptions.
     *
     */
    protected void analyzeZipFile() {
        if (bundleFirmwareInformation.isEmpty()) {
            bundleFirmwareInformation = new ArrayList<>();
        } else {
            bundleFirmwareInformation.clear();
        }
        if (firmwareInformation.isEmpty()) {
            firmwareInformation = new EnumMap<>(UpdType.class);
        } else {
            // A non-empty map is filtered rather than rebuilt, so entries loaded earlier from
            // packages of the other types survive. Only the entries this package type supplies are
            // dropped before it is read.
            String updatePathName = updatePath.getName().toLowerCase();
            if (updatePathName.endsWith(TeraExtension.TFW.getExtension())) {
                Iterator<Map.Entry<UpdType, FirmwareData.FirmwareInformation>> iter = firmwareInformation.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry<UpdType, FirmwareData.FirmwareInformation> entry = iter.next();

                    // For a tfw package, a type is discarded if its name starts with MAT, MX, FAN,
                    // PWR, SNMP or WEB, or equals CPU. Entries of other names remain.
                    if ((entry.getKey().getName().startsWith("MAT")) || (entry.getKey().getName().startsWith("MX")) || (entry.getKey().getName().equals("CPU") || (entry.getKey().getName().startsWith("FAN")) || (entry.getKey().getName().startsWith("PWR")) || (entry.getKey().getName().startsWith("SNMP")) || (entry.getKey().getName().startsWith("WEB")))) {
                        iter.remove();
                    }
                }

            } else if (updatePathName.endsWith(TeraExtension.EFW.getExtension())) {
                Iterator<Map.Entry<UpdType, FirmwareData.FirmwareInformation>> iter = firmwareInformation.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry<UpdType, FirmwareData.FirmwareInformation> entry = iter.next();

                    // For an efw package, only EXT and NGEXT entries are discarded.
                    if ((entry.getKey().getName().startsWith("EXT")) || (entry.getKey().getName().startsWith("NGEXT"))) {
                        iter.remove();
                    }
                }

            } else if (updatePathName.endsWith(TeraExtension.FFW.getExtension())) {
                // For an ffw package, only these two types are discarded.
                firmwareInformation.remove(UpdType.DSGNCPU);
                firmwareInformation.remove(UpdType.DSGNIO8);
            } else {
                firmwareInformation.clear();
            }
        }

        if (updateInfoMap != null) {
            updateInfoMap.clear();
        }

        if (updatePath == null) {
            return;
        }

        // The package's absolute path, not the entry name, is stored as the location of every
        // firmware found inside.
        try (ZipFile zipFile = new ZipFile(updatePath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                InputStream zis;
                // Matrix card updates are read directly without CRC verification
                if (Arrays.asList(UpdType.MATLOSCPU.getFileNames()).contains(entry.getName()) || Arrays.asList(UpdType.MATLOSIO.getFileNames()).contains(entry.getName()) || Arrays.asList(UpdType.MXPSYS1CPU.getFileNames()).contains(entry.getName()) || Arrays.asList(UpdType.MXPSYS1IO.getFileNames()).contains(entry.getName())) {
                    // Entries of these four types reach analyzeFile as the raw entry stream, with
                    // no CRC check and no buffering.
                    zis = zipFile.getInputStream(entry);
                } else {
                    zis = verifyZipEntry(zipFile, entry);
                }
                if (entry.getName() == null) {
                    continue;
                }
                
                analyzeFile(entry, zis, false, null);
                close(zis);
            }

        } catch (IOException | ConfigException e) {
            LOG.log(System.Logger.Level.ERROR, updatePath != null ? updatePath.getAbsolutePath() + " {0} " : "{0}", e.getMessage());
            pcs.firePropertyChange(PROPERTY_DIRECTORY_UPDATE_CORRUPT, "", Bundle.FirmwareAnalyzer_firmware_package_error(e.getMessage()));
        }
    }

    /**
     * Reads the whole entry into memory while computing its CRC32, and returns a stream over the
     * buffer. The data therefore stays readable after this try block closes the entry stream. The
     * buffer is presized to the declared size when that size is positive and fits an int. An
     * unknown size of -1 starts from an empty buffer that grows as it is written.
     */
    private InputStream verifyZipEntry(ZipFile zipFile, ZipEntry entry) throws ZipException, IOException {
        // read the entry and verify its CRC to detect corrupt files
        try (InputStream in = zipFile.getInputStream(entry); ByteArrayOutputStream out = new ByteArrayOutputStream(entry.getSize() > 0 && entry.getSize() <= Integer.MAX_VALUE
                ? (int) entry.getSize() : 0)) {

            CRC32 crc = new CRC32();
            // Reads proceed in 64 KiB chunks. A 200,000-byte entry takes four reads, and the last
            // returns 3,392 bytes.
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                crc.update(buf, 0, n);
                out.write(buf, 0, n);
            }
            long expected = entry.getCrc();
            long actual = crc.getValue();
            // An expected CRC of -1 means the archive records none, and the check is skipped.
            if (expected != -1 && expected != actual) {
                LOG.log(System.Logger.Level.ERROR, String.format("CRC mismatch for %s: expected 0x%08X, got 0x%08X", entry.getName(), expected, actual));
                // A ZipException is an IOException, so the caller's catch stops the whole package
                // at this entry and fires PROPERTY_DIRECTORY_UPDATE_CORRUPT. Entries read before
                // it stay in the maps.
                throw new java.util.zip.ZipException(Bundle.FirmwareAnalyzer_corrupt_file(entry.getName()));
            }

            // return the buffered content as a new stream
            return new ByteArrayInputStream(out.toByteArray());
        }
    }

    /**
     * analyze the selected bundle file and store all firmware descriptions.
     *
     */
    private void analyzeBundle() {
        // Only firmwareInformation, bundleFirmwareInformation and updateInfoMap are reset here.
        // bundleIndex keeps its value.
        if (bundleFirmwareInformation.isEmpty()) {
            bundleFirmwareInformation = new ArrayList<>();
        } else {
            bundleFirmwareInformation.clear();
        }
        if (firmwareInformation.isEmpty()) {
            firmwareInformation = new EnumMap<>(UpdType.class);
        } else {
            String updatePathName = updatePath.getName().toLowerCase();
            if (updatePathName.endsWith(TeraExtension.TFB.getExtension())) {
                firmwareInformation.clear();
            }
        }

        if (updateInfoMap != null) {
            updateInfoMap.clear();
        }

        if (updatePath == null) {
            return;
        }

        try {
            try (ZipFile zipFile = new ZipFile(updatePath)) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();

                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    InputStream zis;
                    // Matrix card updates are read directly without CRC verification
                    if (Arrays.asList(UpdType.MATLOSCPU.getFileNames()).contains(entry.getName()) || Arrays.asList(UpdType.MATLOSIO.getFileNames()).contains(entry.getName()) || Arrays.asList(UpdType.MXPSYS1CPU.getFileNames()).contains(entry.getName()) || Arrays.asList(UpdType.MXPSYS1IO.getFileNames()).contains(entry.getName())) {
                        zis = zipFile.getInputStream(entry);
                    } else {
                        zis = verifyZipEntry(zipFile, entry);
                    }
                    if (entry.getName() == null) {
                        continue;
                    }
                    if (entry.getName().endsWith(TeraExtension.TFW.getExtension())) {
                        // A tfw entry inside a bundle is itself a zip archive, read as a nested
                        // stream. Every member is analysed with the tfw entry name as its parent.
                        // Other top-level bundle entries are skipped, including any update.info.
                        ZipInputStream tfwStream = new ZipInputStream(zis);
                        ZipEntry nextEntry;
                        while ((nextEntry = (tfwStream.getNextEntry())) != null) {
                            analyzeFile(nextEntry, tfwStream, true, entry.getName());
                        }
                        close(tfwStream);
                    }
                    close(zis);
                }
            } catch (ConfigException ex) {
                // A ConfigException is only logged and fires no corrupt event, unlike an
                // IOException below. In both cases the remaining entries are not read.
                LOG.log(System.Logger.Level.ERROR, ex);
            }
        } catch (IOException e) {
            LOG.log(System.Logger.Level.ERROR, updatePath != null ? updatePath.getAbsolutePath() + " {0} " : "{0}", e.getMessage());
            pcs.firePropertyChange(PROPERTY_DIRECTORY_UPDATE_CORRUPT, "", Bundle.FirmwareAnalyzer_firmware_package_error(e.getMessage()));
        }
    }

    /**
     * update.info is parsed as JSON into updateInfoMap, and entries with the upd suffix are
     * analysed by their header. Every other entry is ignored.
     */
    private void analyzeFile(ZipEntry entry, InputStream zis, boolean isBundle, String parentPathName) throws IOException, ConfigException {
        if (entry.getName().equals(FILE_UPDATE_INFO)) {
            JSONParser parser = new JSONParser();
            try {
                // Read the whole file instead of letting JSON-Parser parsing continuous stream
                String result = new BufferedReader(new InputStreamReader(zis)).lines().collect(Collectors.joining("\n"));

                // A ParseException is only logged, and the rest of the package is still read.
                Object obj = parser.parse(result);
                if (obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;
                    UpdateInfoData updateInfoData = parse(jsonObject);
                    updateInfoMap.put(updateInfoData.getName(), updateInfoData);
                }
            } catch (ParseException ex) {
                LOG.log(System.Logger.Level.ERROR, entry.getName(), ex);
            }

        } else if (entry.getName().toLowerCase().endsWith(TeraExtension.UPD.getExtension())) {
            // A packaged upd header is read from its first 56 bytes, with the same layout as for
            // loose files.
            byte[] header = new byte[56];
            zis.read(header);

            CfgReader cfgReader = new CfgReader(header, Charset.forName("windows-1252"));
            int level1 = cfgReader.readByteValue();
            int level2 = cfgReader.readByteValue();
            int level3 = cfgReader.readByteValue();
            cfgReader.read2ByteValue();
            String firmwareString = FirmwareStringUtils.readFirmwareString(cfgReader);
            String name = FirmwareStringUtils.getName(firmwareString);
            String coding = FirmwareStringUtils.getCoding(firmwareString);
            String version = FirmwareStringUtils.getVersion(firmwareString);
            UpdType updType = UpdType.valueOf(level1, level2, level3, name);

            // The entry name must match one of the names declared for the update type,
            // which is derived from the three level values and the firmware name.
            if (!Arrays.stream(updType.getFileNames()).map(String::toUpperCase).anyMatch(fileName -> fileName.contains(entry.getName().toUpperCase()))) {
                updType = UpdType.UNKNOWN;
                // With the developerAccess property set, unmatched entries are recorded under
                // UNKNOWN, and that single key keeps only the last one. The check below still
                // excludes UNKNOWN.
                if (System.getProperty("developerAccess") != null) {
                    firmwareInformation.put(updType, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), coding, version, entry.getSize()));
                }
            }

            if ((updType != UpdType.UNKNOWN) && (FirmwareData.SupportedUpdateType.NONE != updType.getSupportedUpdateType())) {
                firmwareInformation.put(updType, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), coding, version, entry.getSize()));
                if (isBundle) {
                    // Bundle members are also listed in order of appearance, for stepping through
                    // with bundleIndex.
                    bundleFirmwareInformation.add(new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), parentPathName, coding, version, entry.getSize()));
                }
                // Entries reached through ZipInputStream may report no size before their data is
                // read, so -1 can be stored as the size. It is logged but kept.
                if (entry.getSize() == -1) {
                    LOG.log(System.Logger.Level.WARNING, String.format("Unknown file size in zip-entry: %s: %s", entry.getName(), entry.getSize()));
                }
                firmwareFileMatch(updType, entry.getName(), updatePath.getAbsolutePath(), coding, version, entry.getSize());
            }
        }
    }

    /**
     * Two layouts are accepted. With a firmware_updates array, each element overwrites the name,
     * version and update time of the single result, while requirements accumulate. The last
     * element's name therefore becomes the map key.
     */
    private UpdateInfoData parse(JSONObject jsonObject) {
        UpdateInfoData updateInfoData = new UpdateInfoData();
        JSONArray firmwareUpdates = (JSONArray) jsonObject.get("firmware_updates");

        if (firmwareUpdates == null) {
            // Otherwise every top-level key is a firmware name with updatetime and
            // updatedependency. Each key also becomes the result's name, so the last one iterated
            // wins.
            Iterator iter = jsonObject.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = entry.getKey().toString();
                Object obj = entry.getValue();
                updateInfoData.setName(key);
                if (obj instanceof JSONObject) {
                    Long updateTime = (Long) ((JSONObject) obj).get("updatetime");
                    String updatedependency = (String) ((JSONObject) obj).get("updatedependency");
                    updateInfoData.setUpdateTime(updateTime.intValue());
                    UpdateInfoData.Requires requires = new UpdateInfoData.Requires();
                    requires.setFirmware(key);
                    requires.setMinimumVerison(updatedependency);
                    updateInfoData.addReqirement(requires);
                }

            }
        } else {
            for (Object updateObj : firmwareUpdates) {
                JSONObject update = (JSONObject) updateObj;

                String name = (String) update.get("name");
                String version = (String) update.get("version");
                Long updateTime = (Long) update.get("updatetime");

                updateInfoData.setName(name);
                updateInfoData.setVersion(version);
                if (updateTime != null) {
                    updateInfoData.setUpdateTime(updateTime.intValue());
                }

                JSONObject requiresObj = (JSONObject) update.get("requires");
                if (requiresObj != null) {
                    String firmware = (String) requiresObj.get("firmware");
                    String minimumVersion = (String) requiresObj.get("minimum_version");

                    UpdateInfoData.Requires requires = new UpdateInfoData.Requires();
                    requires.setFirmware(firmware);
                    requires.setMinimumVerison(minimumVersion);
                    updateInfoData.addReqirement(requires);
                }
            }
        }

        return updateInfoData;
    }

    /**
     * Close failures are logged and never thrown, so closing never interrupts the loop over files
     * or entries.
     */
    private void close(InputStream is) {
        if (null != is) {
            try {
                is.close();
            } catch (Exception ioe) {
                LOG.log(System.Logger.Level.ERROR, ioe.getMessage());
            }
        }
    }

}
