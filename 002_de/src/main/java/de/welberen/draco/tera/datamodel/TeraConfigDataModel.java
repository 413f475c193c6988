/*
 * Holds a switch configuration in a ConfigData and its ConfigDataManager and moves it between that
 * model and local files, server files reached through FileTransfer, and separate switch macro
 * files. Each read goes through readData: it parses with the current charset, rebuilds user and
 * CPU group links and version-gated data, then commits on success or rolls back on failure. File
 * and server reads parse twice, first in System mode to learn the encoding flags, then again after
 * switching the charset. Writes serialize through CfgWriter and commit the model. Property change
 * events announce loading, loaded, failed and encoding changes.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants.SwitchRequest;
import de.welberen.draco.tera.datamodel.communication.nio.FileTransfer;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData.IOMode;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.SwitchMacroData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeraConfigDataModel extends DefaultCommitRollback implements ConfigDataModel {

  /**
   * Logger for close failures and transfer errors; read and write failures are also rethrown as
   * ConfigException.
   */
  private static final System.Logger LOG = System.getLogger(TeraConfigDataModel.class.toString());

  public static final String PROPERTY_CONFIGDATA_LOADED = "ConfigDataModel.configdata.loading";
  public static final String PROPERTY_CONFIGDATA_LOADING = "ConfigDataModel.configdata.loaded";
  public static final String PROPERTY_CONFIGDATA_FAILED = "ConfigDataModel.configdata.failed";
  public static final String PROPERTY_ENCODING_CHANGED = "ConfigDataModel.encoding.changed";

  /**
   * Shared with ConfigData through the constructor, so events fired by the data containers and by
   * this model reach the same listeners.
   */
  private final CustomPropertyChangeSupport pcs = new CustomPropertyChangeSupport(this);

  private final ConfigDataManager dataManager;
  private final ConfigData configData;

  /**
   * Passed to configData at the start of every readData call, so a change takes effect on the next
   * read.
   */
  private boolean verbose = true;

  /**
   * Set only by readData when the "current.user" system property matches a user name; it stays 0
   * until then.
   */
  private int currentUserId;

  public TeraConfigDataModel() {
    this(Version.V0404);
  }

  /**
   * dataManager and configData refer to each other, so the manager is created first and then
   * handed the finished ConfigData.
   */
  public TeraConfigDataModel(int version) {
    this.dataManager = new ConfigDataManager();
    this.configData = new ConfigData(pcs, dataManager, version);
    this.dataManager.setConfigData(configData);
    // Fires PROPERTY_ENCODING_CHANGED once; listeners added after construction do not see this
    // first event.
    setCharset(Charset.forName(Utilities.CharSet.DEFAULT.getEncodingName()));

    // Follows the GB2312 status flag so that strings read afterwards are decoded with Simplified
    // Chinese or, when the flag turns false, with the default charset.
    addPropertyChangeListener("SystemData.Status.Gb2312", new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        setCharset(Charset.forName(Boolean.class.cast(evt.getNewValue())
                ? Utilities.CharSet.SIMPLIFIED_CHINESE.getEncodingName() : Utilities.CharSet.DEFAULT.getEncodingName()));
      }
    });
    // Same as the GB2312 listener for the Japanese flag; the last flag event received decides the
    // charset.
    addPropertyChangeListener("SystemData.Status.JapaneseEncoding", new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        setCharset(Charset.forName(Boolean.class.cast(evt.getNewValue())
                ? Utilities.CharSet.JAPANESE.getEncodingName() : Utilities.CharSet.DEFAULT.getEncodingName()));
      }
    });

    initCommitRollback();
  }

  @Override
  public Charset getCharset() {
    return dataManager.getCharset();
  }

  /**
   * The charset is kept in dataManager, not in this object, so every reader and writer created
   * here picks it up through getCharset.
   */
  public void setCharset(Charset charset) {
    Charset oldValue = dataManager.getCharset();
    dataManager.setCharset(charset);
    pcs.firePropertyChange(PROPERTY_ENCODING_CHANGED, oldValue, charset);
  }

  public boolean isVerbose() {
    return verbose;
  }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  protected final CustomPropertyChangeSupport getChangeSupport() {
    return pcs;
  }

  public final ConfigDataManager getConfigDataManager() {
    return dataManager;
  }

  public final ConfigMetaData getConfigMetaData() {
    return configData.getConfigMetaData();
  }

  @Override
  public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(listener);
  }

  @Override
  public final synchronized void addPropertyChangeListener(String[] propertyNames, PropertyChangeListener listener) {
    if (null != propertyNames) {
      for (String propertyName : propertyNames) {
        addPropertyChangeListener(propertyName, listener);
      }
    }
  }

  @Override
  public final synchronized void addPropertyChangeListener(Collection<String> propertyNames, PropertyChangeListener listener) {
    if (null != propertyNames) {
      for (String propertyName : propertyNames) {
        addPropertyChangeListener(propertyName, listener);
      }
    }
  }

  @Override
  public final synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(propertyName, listener);
  }

  @Override
  public final synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(listener);
  }

  @Override
  public final synchronized void removePropertyChangeListener(String[] propertyNames, PropertyChangeListener listener) {
    if (null != propertyNames) {
      for (String propertyName : propertyNames) {
        removePropertyChangeListener(propertyName, listener);
      }
    }
  }

  @Override
  public final synchronized void removePropertyChangeListener(Collection<String> propertyNames, PropertyChangeListener listener) {
    if (null != propertyNames) {
      for (String propertyName : propertyNames) {
        removePropertyChangeListener(propertyName, listener);
      }
    }
  }

  @Override
  public final synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(propertyName, listener);
  }

  public final ConfigData getConfigData() {
    return configData;
  }

  public void initDefaults() {
    configData.initDefaults();
  }

  @Override
  public final void readFile(String fileName) throws ConfigException {
    if (null == fileName || fileName.isEmpty()) {
      throw new ConfigException(-3);
    } else {
      InputStream is = null;
      try {
        // The charset in force before the first pass decides whether the file needs a second,
        // re-encoded pass.
        Charset oldCharset = getCharset();
        is = new FileInputStream(fileName);
        // The first pass reads in System mode with the current charset only to learn the file's
        // encoding flags; the stream is then closed because FileInputStream cannot be rewound.
        readData(is, IOMode.System);
        is.close();
        Charset zhCharset = Charset.forName(Utilities.CharSet.SIMPLIFIED_CHINESE.getEncodingName());
        Charset jaCharset = Charset.forName(Utilities.CharSet.JAPANESE.getEncodingName());
        // The charset is switched only if it is not already the target one. Example: default
        // charset and a file with GB2312 set gives a second full read under Simplified Chinese; if
        // the charset is already Simplified Chinese, control falls through to the Japanese check
        // and then to the plain reread.
        if (!oldCharset.equals(zhCharset) && getConfigData().getSystemConfigData().isGB2312()) {
          setCharset(zhCharset);
          is = new FileInputStream(fileName);
          readData(is, IOMode.Available);
        } else if (!oldCharset.equals(jaCharset) && getConfigData().getSystemConfigData().isJapaneseEncoding()) {
          setCharset(jaCharset);
          is = new FileInputStream(fileName);
          readData(is, IOMode.Available);
        } else {
          is = new FileInputStream(fileName);
          readData(is, IOMode.Available);
        }
      } catch (IOException ioe) {
        // Any IOException from opening or reading becomes ConfigException(-7); ConfigException
        // thrown by readData propagates unchanged.
        throw new ConfigException(-7, ioe);
      } finally {
        // Only the stream from the last pass is still open here; the first one was closed after
        // the System pass.
        if (null != is) {
          try {
            is.close();
          } catch (IOException ioe) {
            LOG.log(System.Logger.Level.ERROR, "", ioe);
          }
        }
      }
    }
  }

  /**
   * Works like readFile, except that the bytes are downloaded once and each pass wraps them in a
   * fresh ByteArrayInputStream, and the second pass uses readMode instead of always reading
   * everything.
   */
  private void readServerFile(String hostname, String path, String fileName, IOMode readMode) throws ConfigException {
    InputStream is = null;
    try {
      byte[] bytes = FileTransfer.read(hostname, path, fileName);
      is = new ByteArrayInputStream(bytes);
      Charset oldCharset = getCharset();
      // The first pass is always in System mode so that the encoding flags are known before the
      // pass that readMode asks for.
      readData(is, ConfigData.IOMode.System);
      Charset zhCharset = Charset.forName(Utilities.CharSet.SIMPLIFIED_CHINESE.getEncodingName());
      Charset jaCharset = Charset.forName(Utilities.CharSet.JAPANESE.getEncodingName());
      if (!oldCharset.equals(zhCharset) && getConfigData().getSystemConfigData().isGB2312()) {
        setCharset(zhCharset);
        is = new ByteArrayInputStream(bytes);
        readData(is, readMode);
      } else if (!oldCharset.equals(jaCharset) && getConfigData().getSystemConfigData().isJapaneseEncoding()) {
        setCharset(jaCharset);
        is = new ByteArrayInputStream(bytes);
        readData(is, readMode);
      } else {
        is = new ByteArrayInputStream(bytes);
        readData(is, readMode);
      }
    } catch (BusyException ex) {
      LOG.log(System.Logger.Level.ERROR, "", ex);
      // A busy device becomes ConfigException(-17) and an IOException becomes ConfigException(1);
      // the original exception is logged, and only the IOException case logs the host, path and
      // file.
      throw new ConfigException(-17);
    } catch (IOException ex) {
      LOG.log(System.Logger.Level.ERROR, hostname + ":" + path + fileName, ex);
      throw new ConfigException(1);
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (IOException e) {
        LOG.log(System.Logger.Level.WARNING, "", e);
      }
    }
  }

  @Override
  public void readServerFile(String hostname, String path, String file, boolean readAll) throws ConfigException {
    // readAll false still reads the file twice, both times in System mode, so the second pass uses
    // the corrected charset.
    readServerFile(hostname, path, file, readAll ? IOMode.Available : IOMode.System);
  }

  public void readData(InputStream is, IOMode readMode) throws ConfigException {
    boolean success = false;
    try {
      // Listeners get LOADING before anything is parsed; exactly one of LOADED or FAILED follows
      // in the finally block.
      pcs.firePropertyChange(PROPERTY_CONFIGDATA_LOADING, null, true);
      configData.setVerbose(verbose);
      // CfgReader is built with the charset current at call time, which readFile and
      // readServerFile switch between their two passes.
      configData.readData(new CfgReader(is, true, getCharset()), readMode);

      // The post-processing steps run only after a successful parse, because they walk the active
      // entries that the parse produced.
      postReadingUserManagement();
      postReadingCpuManagement();
      // The MSC conversion applies from V0308 upward and the matrix update from V0400 upward, both
      // judged by the version read into the metadata.
      if (Version.greaterOrEquals(getConfigMetaData().getVersion(), Version.V0308)) {
        postReadingMscConvert();
      }
      if (Version.greaterOrEquals(getConfigMetaData().getVersion(), Version.V0400)) {
        postUpdateMatrixData();
      }
      // Every user whose name equals the property is matched without a break, so with duplicate
      // names the last match sets the current user id.
      if (System.getProperty("current.user") != null) {
        for (UserData userData : configData.getUserDatas()) {
          if (userData.getName().equals(System.getProperty("current.user"))) {
            setCurrentUserId(userData.getId());
          }
        }
      }
      success = true;
    } finally {
      // Any exception leaves success false. It still propagates after the finally block, so
      // callers see both the FAILED event and the exception.
      if (success) {
        commit(this instanceof SwitchDataModel
                ? equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL
                : Threshold.ALL);
        pcs.firePropertyChange(PROPERTY_CONFIGDATA_LOADED, null, true);
      } else {
        // If the SYSTEM part was among the parts read, only the wrapped collections are rolled
        // back and the rest of the model is committed. Otherwise the whole model rolls back.
        if ((!configData.getDataParts().isEmpty()) && (configData.getDataParts().contains(ConfigData.DataPart.SYSTEM))) {
          configData.getCrWrapperConsole().rollback(Threshold.ALL);
          configData.getCrWrapperCpu().rollback(Threshold.ALL);
          configData.getCrWrapperExtender().rollback(Threshold.ALL);
          configData.getCrWrapperFunctionKey().rollback(Threshold.ALL);
          configData.getCrWrapperMatrix().rollback(Threshold.ALL);
          configData.getCrWrapperPort().rollback(Threshold.ALL);
          configData.getCrWrapperUser().rollback(Threshold.ALL);
          commit(Threshold.ALL);
        } else {
          rollback(Threshold.ALL);
        }

        pcs.firePropertyChange(PROPERTY_CONFIGDATA_FAILED, null, true);
      }
    }
  }

  private void setCurrentUserId(int currentUserId) {
    this.currentUserId = currentUserId;
  }

  public int getCurrentUserId() {
    return currentUserId;
  }

  /**
   * Rebuilds each group's child list from the members' own references, taken from both the single
   * group link and the group list.
   */
  protected void postReadingUserManagement() {
    Map<UserData, List<UserData>> groupsMap = new HashMap<UserData, List<UserData>>();
    // Each active user or group is filed under every group it names, whether as its main group or
    // in its extra group list.
    for (UserData userData : configData.getConfigDataManager().getActiveUsersAndGroups()) {
      if (userData.getGroupData() != null) {
        UserData groupParentData = userData.getGroupData();
        if (groupsMap.containsKey(groupParentData)) {
          List<UserData> users = groupsMap.get(groupParentData);
          users.add(userData);
        } else {
          List<UserData> users = new ArrayList<UserData>();
          users.add(userData);
          groupsMap.put(groupParentData, users);
        }
      }
      if (!userData.getGroupData2().isEmpty()) {
        for (UserData groupParentData : userData.getGroupData2()) {
          if (groupsMap.containsKey(groupParentData)) {
            List<UserData> users = groupsMap.get(groupParentData);
            users.add(userData);
          } else {
            List<UserData> users = new ArrayList<UserData>();
            users.add(userData);
            groupsMap.put(groupParentData, users);
          }
        }
      }
    }

    // Children that the group holds but that no longer point to it are removed first, then every
    // member found is added. Groups that no active entry points to get no map entry, so their
    // children stay as they were.
    for (Map.Entry<UserData, List<UserData>> entry : groupsMap.entrySet()) {
      Collection<UserData> removeableUsers = new ArrayList<UserData>(entry.getKey().getGroupChildren());
      removeableUsers.removeAll(entry.getValue());
      for (UserData userData : removeableUsers) {
        entry.getKey().removeGroupChild(userData);
      }
      for (UserData userData : entry.getValue()) {
        entry.getKey().addGroupChild(userData);
      }
    }
  }

  /**
   * Two independent passes: the first rebuilds the sessions of each switch CPU from the CPUs
   * pointing to it, the second rebuilds CPU group children the same way.
   */
  protected void postReadingCpuManagement() {
    Map<CpuData, List<CpuData>> sessionsMap = new HashMap<CpuData, List<CpuData>>();
    // Only active CPUs are scanned for sessions, while the group pass below also includes CPU
    // groups.
    for (CpuData cpuData : configData.getConfigDataManager().getActiveCpus()) {
      if (cpuData.getSwitchCpuData() != null) {
        CpuData switchCpuParentCpuData = cpuData.getSwitchCpuData();
        if (sessionsMap.containsKey(switchCpuParentCpuData)) {
          List<CpuData> cpus = sessionsMap.get(switchCpuParentCpuData);
          cpus.add(cpuData);
        } else {
          List<CpuData> cpus = new ArrayList<CpuData>();
          cpus.add(cpuData);
          sessionsMap.put(switchCpuParentCpuData, cpus);
        }
      }
    }

    for (Map.Entry<CpuData, List<CpuData>> entry : sessionsMap.entrySet()) {
      // Copying before removeAll leaves the live session list untouched while the set of sessions
      // to drop is worked out.
      Collection<CpuData> removeableCpus = new ArrayList<CpuData>(entry.getKey().getSessionDatas());
      removeableCpus.removeAll(entry.getValue());
      for (CpuData cpuData : removeableCpus) {
        entry.getKey().removeSession(cpuData);
      }
      for (CpuData cpuData : entry.getValue()) {
        entry.getKey().addSession(cpuData);
      }
    }

    Map<CpuData, List<CpuData>> groupsMap = new HashMap<CpuData, List<CpuData>>();
    for (CpuData cpuData : configData.getConfigDataManager().getActiveCpusAndGroups()) {
      if (cpuData.getGroupData() != null) {
        CpuData groupParentData = cpuData.getGroupData();
        if (groupsMap.containsKey(groupParentData)) {
          List<CpuData> cpus = groupsMap.get(groupParentData);
          cpus.add(cpuData);
        } else {
          List<CpuData> cpus = new ArrayList<CpuData>();
          cpus.add(cpuData);
          groupsMap.put(groupParentData, cpus);
        }
      }
    }

    for (Map.Entry<CpuData, List<CpuData>> entry : groupsMap.entrySet()) {
      // Same remove-then-add reconciliation as for sessions, applied to group children.
      Collection<CpuData> removeableCpus = new ArrayList<CpuData>(entry.getKey().getGroupChildren());
      removeableCpus.removeAll(entry.getValue());
      for (CpuData cpuData : removeableCpus) {
        entry.getKey().removeGroupChild(cpuData);
      }
      for (CpuData cpuData : entry.getValue()) {
        entry.getKey().addGroupChild(cpuData);
      }
    }
  }

  protected void postReadingMscConvert() {
    // alte Config: MSC-Konfiguration war etwas anders implementiert, als in neueren Versionen
    // war das Layout Free und gleichzeitig Zeile/Spalte größer 0, so wird die
    // Layout-Funktion auf MSC20 umgestellt.
    for (ConsoleData consoleData : getConfigData().getConsoleDatas()) {
      // Example for getMSC(0) = 0x00035210: arrangement 0, row 1, col 2, height 5 from bits 12 to
      // 15, width 3 from bits 16 to 19.
      int arrangement = consoleData.getMSC(0) & 0x00f;
      int row = (consoleData.getMSC(0) & 0x0f0) >> 4;
      int col = (consoleData.getMSC(0) & 0xf00) >> 8;
      int width = (consoleData.getMSC(0) & 0x00f0000) >> 16;
      int height = (consoleData.getMSC(0) & 0x000f000) >> 12;

      // Only consoles with the FREE arrangement and both row and col above zero are converted;
      // every other console keeps its MSC value.
      if (arrangement == TeraConstants.ControlGroup.Arrangement.FREE.getId() && row > 0 && col > 0) {
        int value = 0;
        // The new MSC value carries only the MSC20 arrangement id; all other bits are cleared.
        value |= TeraConstants.ControlGroup.Arrangement.MSC20.getId();

        // The threshold is raised to local changes just for the setter, then restored, and
        // commit() makes the new value the committed state.
        Threshold oldThreshold = consoleData.getThreshold();
        consoleData.setThreshold(ConsoleData.THRESHOLD_LOCAL_CHANGES);
        consoleData.setMSC(0, value);
        consoleData.setThreshold(oldThreshold);
        consoleData.commit();

        // Only the first extender receives the extracted fields; a console without one keeps the
        // converted MSC value only.
        ExtenderData extenderData = consoleData.getExtenderData(0);

        if (extenderData != null) {
          oldThreshold = extenderData.getThreshold();
          extenderData.setThreshold(ConsoleData.THRESHOLD_LOCAL_CHANGES);
          // The four extracted fields go into the first MSC desktop exactly as these setters
          // assign them, under the same threshold swap and commit as the console.
          extenderData.getMscDesktop1().setHeight(row);
          extenderData.getMscDesktop1().setXMin(col);
          extenderData.getMscDesktop1().setYMin(width);
          extenderData.getMscDesktop1().setXMax(height);
          extenderData.setThreshold(oldThreshold);
          extenderData.commit();
        }
      }
    }
  }

  protected void postUpdateMatrixData() {
  }

  public void readSwitchMacro(SwitchMacroData switchMacroData) throws ConfigException {
    // A null macro or a null or empty file name is rejected with ConfigException(-3).
    if ((null == switchMacroData || switchMacroData.getFileName() == null || switchMacroData.getFileName().isEmpty())) {
      throw new ConfigException(-3);
    } else {
      InputStream ios = null;
      try {
        ios = new FileInputStream(switchMacroData.getFileName());
        CfgReader reader = new CfgReader(ios, getCharset());

        // The 16-character device and configuration names are read only if the file is not empty.
        if (reader.available() > 0) {
          switchMacroData.setDeviceName(reader.readString(16));
          switchMacroData.setConfigName(reader.readString(16));
        }
        // Each record is a type integer, a count, then count pairs of console id and CPU id. A
        // repeated console id keeps the last CPU id, and a repeated record type replaces the map
        // set before.
        while (reader.available() > 0) {
          int type = reader.readInteger();
          // A type that matches none of the three requests consumes only its type integer, so the
          // next integer is taken as the next type.
          if (type == SwitchRequest.SET_CPUCON_BLOCK.getByteValue()) {
            int size = reader.readInteger();
            Map<Integer, Integer> fullAccess = new HashMap<Integer, Integer>();
            for (int i = 0; i < size; i++) {
              int conID = reader.readInteger();
              int cpuID = reader.readInteger();
              fullAccess.put(conID, cpuID);
            }
            switchMacroData.setFullAccess(fullAccess);
          } else if (type == SwitchRequest.SET_CPU.getByteValue()) {
            int size = reader.readInteger();
            Map<Integer, Integer> videoAccess = new HashMap<Integer, Integer>();
            for (int i = 0; i < size; i++) {
              int conID = reader.readInteger();
              int cpuID = reader.readInteger();
              videoAccess.put(conID, cpuID);
            }
            switchMacroData.setVideoAccess(videoAccess);
          } else if (type == SwitchRequest.SET_CPUCON_EX.getByteValue()) {
            int size = reader.readInteger();
            Map<Integer, Integer> privateMode = new HashMap<Integer, Integer>();
            for (int i = 0; i < size; i++) {
              int conID = reader.readInteger();
              int cpuID = reader.readInteger();

              privateMode.put(conID, cpuID);
            }
            switchMacroData.setPrivateMode(privateMode);
          }

        }
      } catch (IOException ioe) {
        // Read failures become ConfigException(1), unlike readFile, which uses -7.
        throw new ConfigException(1, ioe);
      } finally {
        if (null != ios) {
          try {
            ios.close();
          } catch (IOException ioe) {
            LOG.log(System.Logger.Level.ERROR, ioe.getMessage());
          }
        }
      }
    }
  }

  public void writeData(OutputStream os, IOMode readMode) throws ConfigException {
    // The model is committed right after serializing, so a caller that fails later, for example
    // during the upload in writeServerFile, still leaves the model committed.
    configData.writeData(new CfgWriter(os, getCharset()), readMode);
    configData.commit(Threshold.ALL);
  }

  @Override
  public final void writeFile(String fileName) throws ConfigException {
    if (null == fileName || fileName.isEmpty()) {
      throw new ConfigException(-3);
    } else {
      ByteArrayOutputStream os = null;
      OutputStream fos = null;
      try {
        // Serializing into memory first means a failed write never opens and truncates the target
        // file.
        os = new ByteArrayOutputStream(10 * 1024);
        configData.writeData(new CfgWriter(os, getCharset()), IOMode.Available);
        // The file is opened, and so truncated, only after serialization succeeded; the model is
        // committed once the file is open.
        fos = new FileOutputStream(fileName);
        configData.commit(Threshold.ALL);

        //Check if unencrypted files are wanted.
        String property = System.getProperty("ConfigFilesUnencrypted");
        // Boolean.valueOf gives false for an unset property, so files are encrypted unless the
        // property is set to "true".
        if (Boolean.valueOf(property)) {
          fos.write(os.toByteArray());
        } else {
          fos.write(CfgWriter.encrypt(os));
        }

      } catch (IOException ioe) {
        // Failures while opening or writing the file become ConfigException(-7).
        throw new ConfigException(-7, ioe);
      } finally {
        // The file stream is closed before the buffer; each close failure is only logged.
        if (null != fos) {
          try {
            fos.close();
          } catch (IOException ioe) {
            LOG.log(System.Logger.Level.ERROR, "", ioe);
          }
        }
        if (null != os) {
          try {
            os.close();
          } catch (IOException ioe) {
            LOG.log(System.Logger.Level.ERROR, "", ioe);
          }
        }
      }
    }
  }

  @Override
  public void writeServerFile(String hostname, String path, String fileName) throws ConfigException {
    // The whole configuration is serialized into memory and committed before the upload starts.
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    writeData(os, ConfigData.IOMode.Available);
    try {
      FileTransfer.write(os.toByteArray(), hostname, path, fileName, getCharset());
    } catch (DeviceConnectionException | BusyException ex) {
      LOG.log(System.Logger.Level.ERROR, "", ex);
      throw new ConfigException(-17);
    }
  }

  public void writeSwitchMacro(SwitchMacroData switchMacroData) throws ConfigException {
    // Same argument checks as readSwitchMacro; the file is created or truncated before anything is
    // written.
    if ((null == switchMacroData || switchMacroData.getFileName() == null || switchMacroData.getFileName().isEmpty())) {
      throw new ConfigException(-3);
    } else {
      OutputStream fos = null;
      try {
        fos = new FileOutputStream(switchMacroData.getFileName());
        CfgWriter writer = new CfgWriter(fos, getCharset());

        // Names are written as fixed 16-character fields, matching the header that readSwitchMacro
        // reads.
        writer.writeString(switchMacroData.getDeviceName(), 16);
        writer.writeString(switchMacroData.getConfigName(), 16);

        // A block is written only when its map is non-null and non-empty. The blocks go in the
        // order full access, video access, private mode, and readSwitchMacro accepts them in any
        // order.
        if (switchMacroData.getFullAccess() != null && switchMacroData.getFullAccess().size() > 0) {
          writer.writeInteger(SwitchRequest.SET_CPUCON_BLOCK.getByteValue());
          writer.writeInteger(switchMacroData.getFullAccess().size());
          for (Map.Entry<Integer, Integer> entry : switchMacroData.getFullAccess().entrySet()) {
            writer.writeInteger(entry.getKey());
            writer.writeInteger(entry.getValue());
          }
        }

        if (switchMacroData.getVideoAccess() != null && switchMacroData.getVideoAccess().size() > 0) {
          writer.writeInteger(SwitchRequest.SET_CPU.getByteValue());
          writer.writeInteger(switchMacroData.getVideoAccess().size());
          for (Map.Entry<Integer, Integer> entry : switchMacroData.getVideoAccess().entrySet()) {
            writer.writeInteger(entry.getKey());
            writer.writeInteger(entry.getValue());
          }
        }

        if (switchMacroData.getPrivateMode() != null && switchMacroData.getPrivateMode().size() > 0) {
          writer.writeInteger(SwitchRequest.SET_CPUCON_EX.getByteValue());
          writer.writeInteger(switchMacroData.getPrivateMode().size());
          for (Map.Entry<Integer, Integer> entry : switchMacroData.getPrivateMode().entrySet()) {
            writer.writeInteger(entry.getKey());
            writer.writeInteger(entry.getValue());
          }
        }
      } catch (IOException ioe) {
        // Write failures become ConfigException(1), as in readSwitchMacro.
        throw new ConfigException(1, ioe);
      } finally {
        if (null != fos) {
          try {
            fos.close();
          } catch (IOException ioe) {
            LOG.log(System.Logger.Level.ERROR, ioe.getMessage());
          }
        }
      }
    }
  }

  @Override
  protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
    // Returns dataManager as the only dependent commit and rollback participant of this model.
    return Collections.singletonList(dataManager);
  }

  @Override
  public Threshold getUIThreshold() {
    // Always the local UI-change threshold of AbstractData, whatever the model's state.
    return AbstractData.THRESHOLD_UI_LOCAL_CHANGES;
  }

  @Override
  public void clear() {
    if (pcs != null) {
      // Removes every listener that pcs reports, including the two charset listeners added by the
      // constructor, so encoding flags no longer switch the charset afterwards.
      for (PropertyChangeListener listener : pcs.getPropertyChangeListeners()) {
        pcs.removePropertyChangeListener(listener);
      }
    }
  }
}
