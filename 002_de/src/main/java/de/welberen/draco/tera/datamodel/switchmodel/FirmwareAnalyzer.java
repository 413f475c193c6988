/*
 * Reads firmware update images from a chosen file, directory or archive, decodes each image's
 * 35-byte header, and records what it finds per update type, plus an ordered item list for
 * bundles. setUpdatePath is the entry point: it stores the path, remembers it per extension and in
 * the system property current.upd.dir, and dispatches by file name to analyzeZipFile,
 * analyzeBundle or analyzeFiles. It then fires a property change named after the fileFilter
 * argument. The analyzers share firmwareInformation, bundleFirmwareInformation and updateInfoMap,
 * and firmwareFileMatch copies each accepted image under further types listed in a classpath
 * properties resource. Events go through the PropertyChangeSupport handed to the constructor.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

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
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.openide.util.Exceptions;

import static java.lang.System.Logger.Level.ERROR;
import static java.lang.System.Logger.Level.WARNING;

/**
 * Results are replaced or pruned on each setUpdatePath call, so the getters reflect the latest
 * analysis; only firmwarePathMap accumulates across calls, holding one path per extension.
 */
public class FirmwareAnalyzer {

  private static final System.Logger LOG = System.getLogger(FirmwareAnalyzer.class.toString());
  
  /**
   * Every event name carries this prefix, so a listener can subscribe to selected names through
   * the collection overload of addPropertyChangeListener.
   */
  public static final String PROPERTY_BASE = "FirmwareAnalyzer.";
  /**
   * The start and stop events are fired only when setUpdatePath is called with verbose set, and
   * they bracket the whole analysis.
   */
  public static final String PROPERTY_DIRECTORY_UPDATE_START = PROPERTY_BASE + "DirectoryUpdateStart";
  public static final String PROPERTY_DIRECTORY_UPDATE_STOP = PROPERTY_BASE + "DirectoryUpdateStop";
  
  /**
   * One of these directory events is fired per setUpdatePath call, chosen by the fileFilter
   * argument rather than by the file name; the old value is null and the new value is the update
   * path.
   */
  public static final String PROPERTY_DIRECTORY_BIN = PROPERTY_BASE + "DirectoryBin";
  public static final String PROPERTY_DIRECTORY_DHG = PROPERTY_BASE + "DirectoryDhg";
  public static final String PROPERTY_DIRECTORY_HFW = PROPERTY_BASE + "DirectoryHfw";
  public static final String PROPERTY_DIRECTORY_TFW = PROPERTY_BASE + "DirectoryTfw";
  public static final String PROPERTY_DIRECTORY_EFW = PROPERTY_BASE + "DirectoryEfw";
  public static final String PROPERTY_DIRECTORY_FFW = PROPERTY_BASE + "DirectoryFfw";
  public static final String PROPERTY_DIRECTORY_TFB = PROPERTY_BASE + "DirectoryTfb";
  public static final String PROPERTY_DIRECTORY_UPD = PROPERTY_BASE + "DirectoryUpd";
  
  /**
   * Compared exactly and case-sensitively against zip entry names; the JSON content of a matching
   * entry fills updateInfoMap.
   */
  private final static String FILE_UPDATE_INFO= "update.info";
  
  /**
   * Starts as the immutable empty map; each analyzer swaps it for a mutable EnumMap whenever it is
   * empty, before any put, because the empty map rejects insertion.
   */
  private Map<UpdType, FirmwareData.FirmwareInformation> firmwareInformation = Collections.emptyMap();
  /**
   * Same swap rule as firmwareInformation: an empty list is replaced by a new ArrayList before
   * anything is added.
   */
  private List<FirmwareData.FirmwareInformation> bundleFirmwareInformation = Collections.emptyList();
  /**
   * Keyed by extension string, holding the last file or directory selected for it; never cleared,
   * and read by getUpdatePath(TeraExtension).
   */
  private final Map<String, File> firmwarePathMap = new HashMap<>();
  
  /**
   * Section name to key/value pairs taken from update.info; cleared at the start of zip and bundle
   * analysis, but left untouched by analyzeFiles.
   */
  private final Map<String, Map<String, String>> updateInfoMap = new HashMap<>();
  
  private File updatePath = null;
  
  private final PropertyChangeSupport pcs;
  private final Properties firmwareMatcher;
  /**
   * Position in bundleFirmwareInformation; the analyzers do not reset it, so after a smaller
   * bundle is loaded it can point past the end.
   */
  private int bundleIndex = 0;

  /**
   * If loading the matcher fails with an IOException, a warning is logged and the empty Properties
   * remain, so firmwareFileMatch then adds nothing.
   */
  public FirmwareAnalyzer(PropertyChangeSupport pcs) {
    
    this.pcs = pcs;
    this.firmwareMatcher = new Properties();
    try (InputStream is = getClass().getResourceAsStream("/de/welberen/draco/tera/datamodel/switchmodel/firmwarematcher.properties")) {
      firmwareMatcher.load(is);
    } catch (IOException ex) {
      LOG.log(WARNING, "", ex);
    }
  }
  
  /**
   * Returns the live map rather than a copy; a later analysis that clears it in place changes what
   * earlier callers hold.
   */
  public final Map<UpdType, FirmwareData.FirmwareInformation> getFirmwareInformations() {
    return firmwareInformation;
  }
  
  /**
   * returns the list of bundleItems
   * @return The BundleItems
   */
  public final List<FirmwareData.FirmwareInformation> getBundleFirmwareInformations() {
    // The wrapper is a view: it shows later clear and add calls on the same list, but not a later
    // replacement of the field.
    return Collections.unmodifiableList(bundleFirmwareInformation);
  }
  
  /**
   * returns the index of the selected bundleItem
   * @return bundleItem index
   */
  public int getBundleIndex() {
    return bundleIndex;
  }
  
  /**
   * resets the bundle index to 0
   */
  public void resetBundleIndex() {
    bundleIndex = 0;
  }
  
  /**
   * increments the bundle index to switch to the next bundleItem
   */
  public void incrementBundleIndex() {
    // Stops at the last item. With three items the index goes 0, 1, 2 and then stays at 2; with an
    // empty list size() - 1 is -1, so nothing changes.
    if (bundleIndex < bundleFirmwareInformation.size() - 1)
      bundleIndex++;
  }
  
  /**
   * returns the bundleItem with the index that is stored in bundleIndex.
   * @return the bundleItem on the index position in bundleIndex
   */
  public final FirmwareData.FirmwareInformation getSelectedBundleItemFirmwareInformation() {
    // Covers an empty list and an index left over from a larger, earlier bundle.
    if (bundleIndex < bundleFirmwareInformation.size()) {
      return bundleFirmwareInformation.get(bundleIndex);
    } else {
      return null;
    }
  }
  
  /**
   * return the map with the content of the update file
   * @return the update information, grouped by section
   */
  public final Map<String, Map<String, String>> getUpdateInformation() {
    // Returns the live mutable map, which the next zip or bundle analysis clears and refills.
    return updateInfoMap;
  }  
  
  /**
   * Add a propertyChangeListener to the bean.
   * 
   * @param listener Listener to be added
   */
  public final synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(listener);
  }

  /**
   * Add a propertyChangeListener for a collection of properties to the bean.
   * 
   * @param propertyNames Properties to listen to
   * @param listener Listener to be added
   */
  public final synchronized void addPropertyChangeListener(final Collection<String> propertyNames, final PropertyChangeListener listener) {
    // A null collection is ignored and registers nothing.
    if (null != propertyNames) {
      for (String propertyName : propertyNames) {
        pcs.addPropertyChangeListener(propertyName, listener);
      }
    }
  }
  
  /**
   * Determine update path, if the file filter matches TeraExtension try to read the
   * path from map
   * @param fileFilter file filter, return default path if no extension file
   * filter is set.
   * @return path
   */
  public final File getUpdatePath(TeraExtension fileFilter) {
    // Resolution order: the path mapped to the filter's extension, then current.upd.dir, then
    // default.upd.dir, then user.home. For example, after setUpdatePath with /fw/a.tfw, a call
    // with null returns /fw.
    final File path;
    // if the file filter is set to one specific filter, find out the path associated with it
    if (fileFilter != null && firmwarePathMap.containsKey(fileFilter.getExtension())) {
      path = firmwarePathMap.get(fileFilter.getExtension());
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
   * Determine update path
   * @return updatePath
   */
  public final File getUpdatePath() {
    return updatePath;
  }
  
  /**
   * Set update path and analyze the firmware information contained in the
   * selected file or directory.
   *
   * @param file selected firmware file or directory
   * @param fileFilter extension of the selected firmware type
   * @param verbose whether start and stop events are fired
   */
  public final void setUpdatePath(File file, TeraExtension fileFilter, boolean verbose) {
    // Assigned first because the analyzers called below read updatePath.
    updatePath = file;
    if (verbose) {
      pcs.firePropertyChange(PROPERTY_DIRECTORY_UPDATE_START, false, true);
    }

    // For a file, the parent directory becomes current.upd.dir, and the map key comes from the
    // lower-cased name's extension; fileFilter is used only when no known extension matches.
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
      } else if (fileName.endsWith(TeraExtension.TFB.getExtension())) {
        firmwarePathMap.put(TeraExtension.TFB.getExtension(), file);
      } else if (fileName.endsWith(TeraExtension.BIN.getExtension())) {
        firmwarePathMap.put(TeraExtension.BIN.getExtension(), file);
      } else if (fileName.endsWith(TeraExtension.DHG.getExtension())) {
        firmwarePathMap.put(TeraExtension.DHG.getExtension(), file);
      } else if (fileFilter != null) {
        firmwarePathMap.put(fileFilter.getExtension(), file);
      }
    } else {
      // A directory is stored under the filter's extension and itself becomes current.upd.dir,
      // which analyzeFiles then scans through getUpdatePath(null).
      if (fileFilter != null) {
        firmwarePathMap.put(fileFilter.getExtension(), file);
      }
      System.setProperty("current.upd.dir", updatePath.getAbsolutePath());
    }
    
    // Dispatch goes by the selected path's own name. HFW images are not parsed; foundHFW only
    // allows the HFW event below. BIN and DHG leave earlier results as they are, and any other
    // name, directories included, goes to analyzeFiles.
    String updatePathName = updatePath.getName().toLowerCase();
    boolean foundHFW = false;
    if (updatePathName.endsWith(TeraExtension.TFW.getExtension()) ||
        updatePathName.endsWith(TeraExtension.EFW.getExtension()) ||
        updatePathName.endsWith(TeraExtension.FFW.getExtension()))
    {
      analyzeZipFile();
    }
    else if (updatePathName.endsWith(TeraExtension.TFB.getExtension())) {
      analyzeBundle();
    }
    else if (updatePathName.endsWith(TeraExtension.HFW.getExtension()))
    {
      foundHFW = true;
    }
    else if (updatePathName.endsWith(TeraExtension.BIN.getExtension()) ||
             updatePathName.endsWith(TeraExtension.DHG.getExtension()))
    {
      // nothing to analyze for these files
    } else {
      analyzeFiles();
    }
        
    // The event is chosen by fileFilter. A null filter, or the HFW filter without an HFW file,
    // reaches the final branch and only logs.
    if (fileFilter == TeraExtension.TFW) {
      pcs.firePropertyChange(PROPERTY_DIRECTORY_TFW, null, updatePath);
    }
    else if (fileFilter == TeraExtension.EFW) {
      pcs.firePropertyChange(PROPERTY_DIRECTORY_EFW, null, updatePath);
    }
    else if (fileFilter == TeraExtension.FFW) {
      pcs.firePropertyChange(PROPERTY_DIRECTORY_FFW, null, updatePath);
    }
    else if (fileFilter == TeraExtension.HFW && foundHFW) {
      pcs.firePropertyChange(PROPERTY_DIRECTORY_HFW, null, updatePath);
    }
    else if (fileFilter == TeraExtension.TFB) {
      pcs.firePropertyChange(PROPERTY_DIRECTORY_TFB, null, updatePath);
    }
    else if (fileFilter == TeraExtension.BIN) {
      pcs.firePropertyChange(PROPERTY_DIRECTORY_BIN, null, updatePath);
    }
    else if (fileFilter == TeraExtension.DHG) {
      pcs.firePropertyChange(PROPERTY_DIRECTORY_DHG, null, updatePath);
    }
    else {
      // should normally not occur!
      LOG.log(WARNING, "this should never happen");
    }
  
    
    if (verbose) {
      pcs.firePropertyChange(PROPERTY_DIRECTORY_UPDATE_STOP, false, true);
    }
  }

  /**
   * Looks up the matcher by the type's display name first, then by the file name as given. The
   * value is a comma-separated list of type names, and each one UpdType.getType recognises
   * receives its own FirmwareInformation. For example, a value "A,B" stores the image under A and
   * B, overwriting any earlier entries for them.
   */
  private void firmwareFileMatch(UpdType updType, String name, String path, String prefix, String version, LocalDate date, long size) {
    String matchedUpdTypeString = firmwareMatcher.getProperty(updType.getDisplayName());
    if (matchedUpdTypeString == null) {
      matchedUpdTypeString = firmwareMatcher.getProperty(name);
    }
    if (matchedUpdTypeString != null) {
      final String[] matchedUpdTypeItems = matchedUpdTypeString.split(",");
      for (String matchedUpdTypeItem : matchedUpdTypeItems) {
        final UpdType matchedUpdType = UpdType.getType(matchedUpdTypeItem);
        if (matchedUpdType != null) {
          firmwareInformation.put(matchedUpdType, new FirmwareData.FirmwareInformation(name, path, prefix, version, date, size));
        }
      }
    }
  }
  
  /**
   * Upper-cases the name before the lookup, so name must be non-null; the lookup in
   * firmwareFileMatch uses the name's original case.
   */
  public String getFirmwareFileMatch(String name) {
    return firmwareMatcher.getProperty(name.toUpperCase());
  }
  
  /**
   * Resets both result collections, then reads every readable, validly named file in the directory
   * that setUpdatePath has just stored in current.upd.dir.
   */
  private void analyzeFiles() {
    if (bundleFirmwareInformation.isEmpty()) {
      bundleFirmwareInformation = new ArrayList<>();
    }
    else {
      bundleFirmwareInformation.clear();
    }
    if (firmwareInformation.isEmpty()) {
      firmwareInformation = new EnumMap<>(UpdType.class);
    }
    else {
      firmwareInformation.clear();
    }
    
    // A non-directory ends the scan with both collections left empty.
    if (!getUpdatePath(null).isDirectory()) {
      return ;
    }

    File[] files = getUpdatePath(null).listFiles(new FileFilter() {
      /**
       * Test whether the file should be included in the file array.
       *
       * @param file to accept
       * @return true if the file name is a valid update file name
       */
      @Override
      public boolean accept(File file) {
        return UpdType.isValidFileName(file.getName());
      }
    });
    
    // File.listFiles returns null when the directory cannot be listed.
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.canRead()) {
        InputStream is = null;
        try {
          is = new FileInputStream(file);
          // Header layout: three level bytes, a 2-byte checksum and 30 bytes of version text, 3 +
          // 2 + 30 = 35.
          byte[] header = new byte[35];
          is.read(header);
          CfgReader cfgReader = new CfgReader(header, Charset.forName("windows-1252"));
          // 1 Byte Level 1
          int level1 = cfgReader.readByteValue();
          // 1 Byte Level 2
          int level2 = cfgReader.readByteValue();
          // 1 Byte Level 3
          int level3 = cfgReader.readByteValue();
          // 2 Byte checksum (not checked)
          cfgReader.read2ByteValue();
          // 30 Byte version text
          String firmwareString = cfgReader.readString(30, 0);
          String name = ModuleData.getFirmwareName(firmwareString);
          String prefix = ModuleData.getFirmwareVersionPrefix(firmwareString);
          String version = ModuleData.getFirmwareVersion(firmwareString);
          LocalDate date = ModuleData.getFirmwareDate(firmwareString);
          
          // The type comes from the three level bytes plus the decoded name, and it is dropped
          // unless the upper-cased file name is one of that type's file names, so a renamed image
          // counts as unknown and is skipped.
          UpdType updType = UpdType.valueOf(level1, level2, level3, name);
          
          // only accept file names known for this update type
          if (!Arrays.asList(updType.getFileNames()).contains(file.getName().toUpperCase())) {
            updType = UpdType.UNKNOWN;
          }
          
          if (updType != UpdType.UNKNOWN) {
            firmwareInformation.put(updType, new FirmwareData.FirmwareInformation(file.getName(), file.getParent(), prefix, version, date, file.length()));
          
            // also store under the update types matched by name
            firmwareFileMatch(updType, file.getName(), file.getParent(), prefix, version, date, file.length());
          }
         
        }
        catch (IOException | ConfigException ioe) {
          // A failing file is logged and the loop continues with the next one; the finally block
          // closes its stream either way.
          LOG.log(ERROR, ioe.getMessage());
        }
        finally {
          close(is);
        }
      }
    }
  }
  
  /**
   * Analyze firmware-zip files. This method takes the loaded ZipFile into consideration,
   * i.e., it will remove special information based on the currently loaded
   * ZipFile (TFW, EFW, FFW).
   */
  protected void analyzeZipFile() {
    if (bundleFirmwareInformation.isEmpty()) {
      bundleFirmwareInformation = new ArrayList<>();
    }
    else {
      bundleFirmwareInformation.clear();
    }
    if (firmwareInformation.isEmpty()) {
      firmwareInformation = new EnumMap<>(UpdType.class);
    }
    else {
      // When results exist, only the families this archive type must not keep are removed; the
      // rest survive and merge with what the archive adds. For a .tfw this drops types named CPU
      // or starting with MAT, FAN, PWR, SNMP or WEB, while EXT types stay.
      String updatePathName = updatePath.getName().toLowerCase();
      if (updatePathName.endsWith(TeraExtension.TFW.getExtension()))
      {
        Iterator<Map.Entry<UpdType, FirmwareData.FirmwareInformation>> iter = firmwareInformation.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry<UpdType, FirmwareData.FirmwareInformation> entry = iter.next();
          // ignore these for tfw updates
          if (entry.getKey().getName().startsWith("MAT") ||
              entry.getKey().getName().equals("CPU") ||
              entry.getKey().getName().startsWith("FAN") ||
              entry.getKey().getName().startsWith("PWR") ||
              entry.getKey().getName().startsWith("SNMP") ||
              entry.getKey().getName().startsWith("WEB"))
          {
            iter.remove();
          }
        }
      }
      else if (updatePathName.endsWith(TeraExtension.EFW.getExtension()))
      {
        // For an .efw, only types whose name starts with EXT are removed.
        Iterator<Map.Entry<UpdType, FirmwareData.FirmwareInformation>> iter = firmwareInformation.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry<UpdType, FirmwareData.FirmwareInformation> entry = iter.next();
          // ignore these for efw updates
          if (entry.getKey().getName().startsWith("EXT"))
          {
            iter.remove();
          }
        }
      }
      else if (updatePathName.endsWith(TeraExtension.FFW.getExtension()))
      {
        // For an .ffw, only these two specific types are removed.
        firmwareInformation.remove(UpdType.DSGNCPU);
        firmwareInformation.remove(UpdType.DSGNIO8);
      }
      else {
        // Any other archive name discards all previous results.
        firmwareInformation.clear();
      }
    }
    
    // Clears sections from an earlier update.info, so only this archive's sections remain.
    if (updateInfoMap != null) {
      updateInfoMap.clear();
    }
    
    if (updatePath == null) {
      return ;
    }
    
    // try-with-resources closes the archive. Each entry's stream goes to analyzeFile, which reads
    // update.info and update images and ignores every other entry.
    try (ZipFile zipFile = new ZipFile(updatePath)) {
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        InputStream zis = zipFile.getInputStream(entry);
        if (entry.getName() == null) {
          continue;
        }
        analyzeFile(entry, zis, false, null);
        close(zis);
      }
    }
    catch (IOException | ConfigException e) {
      // Results gathered from entries read before the failure stay in the maps.
      LOG.log(ERROR, ((updatePath != null) ? updatePath.getAbsolutePath() : ""), e.getMessage());
    }
  }
  
  /**
   * Analyze files inside the currently opened TFB ZipFile.
   */
  private void analyzeBundle() {
    if (bundleFirmwareInformation.isEmpty()) {
      bundleFirmwareInformation = new ArrayList<>();
    }
    else {
      bundleFirmwareInformation.clear();
    }
    if (firmwareInformation.isEmpty()) {
      firmwareInformation = new EnumMap<>(UpdType.class);
    }
    else {
      // On the setUpdatePath route the name always ends with the TFB extension, so existing
      // results are cleared entirely.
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
          InputStream zis = zipFile.getInputStream(entry);
          if (entry.getName() == null) {
            continue;
          }
          if (entry.getName().endsWith(TeraExtension.TFW.getExtension())) {
            ZipInputStream zis2 = new ZipInputStream(zis);
            // read the nested zip file
            ZipEntry entry2;
            // Each getNextEntry call positions zis2 at that entry's data, so analyzeFile reads
            // only the current inner entry through it.
            while ((entry2 = zis2.getNextEntry()) != null) {
              analyzeFile(entry2, zis2, true, entry.getName());
            }
            close(zis2);
          }
          close(zis);
        }
      }
      catch (ConfigException ex) {
        // A ConfigException aborts the remaining entries and is reported through the platform
        // Exceptions helper; IOExceptions are logged instead.
        Exceptions.printStackTrace(ex);
      }
    } catch (IOException e) {
      LOG.log(ERROR, ((updatePath != null) ? updatePath.getAbsolutePath() : ""), e.getMessage());
    }
  }
  
  /**
   * The caller owns and closes zis. Entries that are neither update.info nor an update image are
   * ignored.
   */
  private void analyzeFile(ZipEntry entry, InputStream zis, boolean bundle, String bundleName) throws IOException, ConfigException
  {
    if (entry.getName().equals(FILE_UPDATE_INFO)) {
      JSONParser parser = new JSONParser();
      try
      {
        // Decodes with the platform default charset. The reader is left open because closing it
        // would close the underlying stream, which in a bundle is the nested ZipInputStream still
        // needed for later entries.
        String result = new BufferedReader(new InputStreamReader(zis)).lines()
                                                                      .collect(Collectors.joining("\n"));
        Object obj = parser.parse(result);
        // Only a top-level object is used, and parse's returned top-level map is discarded. For
        // {"general":{"v":"1"},"x":"y"}, updateInfoMap ends up as {"general":{"v":"1"}} and "x" is
        // dropped.
        if (obj instanceof JSONObject) {
          parse((JSONObject) obj);
        }
      } catch (ParseException ex)
      {
        LOG.log(ERROR, entry.getName(), ex);
      }
    }
    else if (entry.getName().toLowerCase().endsWith(TeraExtension.UPD.getExtension()))
    {
      byte[] header = new byte[35];
      zis.read(header);
      CfgReader cfgReader = new CfgReader(header, Charset.forName("windows-1252"));
      // 1 Byte Level 1
      int level1 = cfgReader.readByteValue();
      // 1 Byte Level 2
      int level2 = cfgReader.readByteValue();
      // 1 Byte Level 3
      int level3 = cfgReader.readByteValue();
      // 2 Byte checksum (not checked)
      cfgReader.read2ByteValue();
      // 30 Byte version text
      String firmwareString = cfgReader.readString(30, 0);
      String name = ModuleData.getFirmwareName(firmwareString);
      String prefix = ModuleData.getFirmwareVersionPrefix(firmwareString);
      String version = ModuleData.getFirmwareVersion(firmwareString);
      LocalDate date = ModuleData.getFirmwareDate(firmwareString);

      UpdType updType = UpdType.valueOf(level1, level2, level3, name);
      
      // only accept file names known for this update type
      if (!Arrays.asList(updType.getFileNames()).contains(entry.getName().toUpperCase())) {
        updType = UpdType.UNKNOWN;
        if (System.getProperty("developerAccess") != null) {
          // With the developerAccess property set, unmatched images are kept under UNKNOWN; all of
          // them share that one key, so the last one read wins.
          firmwareInformation.put(updType, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), prefix, version, date, entry.getSize()));
        }
      }
      
      if (updType != UpdType.UNKNOWN) {
        // The stored path is the archive's absolute path, not a location inside it; the size comes
        // from zip metadata and is -1 when unknown.
        firmwareInformation.put(updType, new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), prefix, version, date, entry.getSize()));
          
        // Bundle items are appended in archive order, which is the order bundleIndex walks. The
        // same type appearing in several nested archives adds several items, while
        // firmwareInformation keeps only the last.
        if (bundle)
          bundleFirmwareInformation.add(new FirmwareData.FirmwareInformation(entry.getName(), updatePath.getAbsolutePath(), bundleName, prefix, version, date, entry.getSize()));
          
        if (entry.getSize() == -1) {
          LOG.log(WARNING, String.format("Unknown file size in zip-entry: %s: %s", entry.getName(), entry.getSize()));
        }

        // also store under the update types matched by name
        firmwareFileMatch(updType, entry.getName(), updatePath.getAbsolutePath(), prefix, version, date, entry.getSize());
      }
    }
  }

  /**
   * Plain values are collected into the returned map, while every nested object is recorded in
   * updateInfoMap under its own key, at any depth. For {"a":{"b":{"c":1}}}, updateInfoMap receives
   * "b" → {c=1} and "a" → {}.
   */
  private Map<String, String> parse(JSONObject jsonObject)
  {
    Iterator iter = jsonObject.keySet().iterator();
    Map<String, String> localMap = new HashMap<>();
    while (iter.hasNext()) {
      String key = (String) iter.next();
      Object obj = jsonObject.get(key);
      if (obj instanceof JSONObject) {
        Map<String, String> map = parse((JSONObject) obj);;
        updateInfoMap.put(key, map);
      }
      else if (obj != null) {
        localMap.put(key, obj.toString());
      }
    }
    return localMap;
  }

  /**
   * Any exception from close is logged and swallowed, so cleanup never interrupts the analysis
   * loops.
   */
  private void close(InputStream is) {
    if (null != is) {
      try {
        is.close();
      }
      catch (Exception ioe) {
        LOG.log(ERROR, ioe.getMessage());
      }
    }
  }

}
