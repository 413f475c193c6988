/*
 * Holds the header block of a configuration image. The block is a combined type-and-version word
 * plus, for each record type, a per-record size, a record count and an active count. initDefaults
 * fills these from the Version tables for one version, writeData and readData move them through
 * CfgWriter and CfgReader as a fixed run of integers, and getConfigDataSize multiplies counts by
 * sizes to total the image. Most setters keep the old value and fire a change named PROPERTY_BASE
 * plus the field name, and rollbackImplImpl maps such names back onto those setters. The version
 * must be stored first, since the matrix count cap, the remote block of the stream and several
 * derived limits read it.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.Version;

import java.lang.System.Logger.Level;

import javax.swing.JOptionPane;

/**
 * AbstractData subclass created with id -1. The helpers getModuleCount, getMetaSize,
 * getFavoritesCount and the SNMP flag tests all work from the current version word, so their
 * answers change as soon as setVersion runs.
 */
public final class ConfigMetaData extends AbstractData {

  /**
   * Used for per-field debug tracing in readData and writeData, for an error when the version is
   * still unset, and for stack dumps in the developer diagnostics.
   */
  private final static System.Logger LOG = System.getLogger(ConfigMetaData.class.getName());

  /**
   * Prefix for every property name, so PROPERTY_CPU_COUNT is "ConfigMetaData.CpuCount"; the bare
   * FIELD_ names appear in the read and write debug messages.
   */
  public final static String PROPERTY_BASE = "ConfigMetaData."; // NOI18N

  // Version / Type 4 Byte
  public static final String FIELD_VERSION = "Version";             // NOI18N
  public static final String PROPERTY_VERSION = PROPERTY_BASE + FIELD_VERSION;
  public static final String FIELD_SYSTEM_SIZE = "SystemSize";             // NOI18N
  public static final String PROPERTY_SYSTEM_SIZE = PROPERTY_BASE + FIELD_SYSTEM_SIZE;
  public static final String FIELD_CPU_SIZE = "CpuSize";             // NOI18N
  public static final String PROPERTY_CPU_SIZE = PROPERTY_BASE + FIELD_CPU_SIZE;
  public static final String FIELD_CPU_COUNT = "CpuCount";             // NOI18N
  public static final String PROPERTY_CPU_COUNT = PROPERTY_BASE + FIELD_CPU_COUNT;
  public static final String FIELD_CPU_COUNT_ACTIVE = "CpuCountActive";             // NOI18N
  public static final String PROPERTY_CPU_COUNT_ACTIVE = PROPERTY_BASE + FIELD_CPU_COUNT_ACTIVE;
  public static final String FIELD_CONSOLE_SIZE = "ConsoleSize";             // NOI18N
  public static final String PROPERTY_CONSOLE_SIZE = PROPERTY_BASE + FIELD_CONSOLE_SIZE;
  public static final String FIELD_CONSOLE_COUNT = "ConsoleCount";             // NOI18N
  public static final String PROPERTY_CONSOLE_COUNT = PROPERTY_BASE + FIELD_CONSOLE_COUNT;
  public static final String FIELD_CONSOLE_COUNT_ACTIVE = "ConsoleCountActive";             // NOI18N
  public static final String PROPERTY_CONSOLE_COUNT_ACTIVE = PROPERTY_BASE + FIELD_CONSOLE_COUNT_ACTIVE;
  public static final String FIELD_EXTENDER_SIZE = "ExtenderSize";             // NOI18N
  public static final String PROPERTY_EXTENDER_SIZE = PROPERTY_BASE + FIELD_EXTENDER_SIZE;
  public static final String FIELD_EXTENDER_COUNT = "ExtenderCount";             // NOI18N
  public static final String PROPERTY_EXTENDER_COUNT = PROPERTY_BASE + FIELD_EXTENDER_COUNT;
  public static final String FIELD_EXTENDER_COUNT_ACTIVE = "ExtenderCountActive";             // NOI18N
  public static final String PROPERTY_EXTENDER_COUNT_ACTIVE = PROPERTY_BASE + FIELD_EXTENDER_COUNT_ACTIVE;
  public static final String FIELD_USER_SIZE = "UserSize";             // NOI18N
  public static final String PROPERTY_USER_SIZE = PROPERTY_BASE + FIELD_USER_SIZE;
  public static final String FIELD_USER_COUNT = "UserCount";             // NOI18N
  public static final String PROPERTY_USER_COUNT = PROPERTY_BASE + FIELD_USER_COUNT;
  public static final String FIELD_USER_COUNT_ACTIVE = "UserCountActive";             // NOI18N
  public static final String PROPERTY_USER_COUNT_ACTIVE = PROPERTY_BASE + FIELD_USER_COUNT_ACTIVE;
  public static final String FIELD_FUNCTION_KEY_SIZE = "FunctionKeySize";             // NOI18N
  public static final String PROPERTY_FUNCTION_KEY_SIZE = PROPERTY_BASE + FIELD_FUNCTION_KEY_SIZE;
  public static final String FIELD_FUNCTION_KEY_COUNT = "FunctionKeyCount";             // NOI18N
  public static final String PROPERTY_FUNCTION_KEY_COUNT = PROPERTY_BASE + FIELD_FUNCTION_KEY_COUNT;
  public static final String FIELD_FUNCTION_KEY_COUNT_ACTIVE = "FunctionKeyCountActive";             // NOI18N
  public static final String PROPERTY_FUNCTION_KEY_COUNT_ACTIVE = PROPERTY_BASE + FIELD_FUNCTION_KEY_COUNT_ACTIVE;
  public static final String FIELD_PORT_SIZE = "PortSize";             // NOI18N
  public static final String PROPERTY_PORT_SIZE = PROPERTY_BASE + FIELD_PORT_SIZE;
  public static final String FIELD_PORT_COUNT = "PortCount";             // NOI18N
  public static final String PROPERTY_PORT_COUNT = PROPERTY_BASE + FIELD_PORT_COUNT;
  public static final String FIELD_PORT_COUNT_ACTIVE = "PortCountActive";             // NOI18N
  public static final String PROPERTY_PORT_COUNT_ACTIVE = PROPERTY_BASE + FIELD_PORT_COUNT_ACTIVE;
  public static final String FIELD_MATRIX_SIZE = "MatrixSize";             // NOI18N
  public static final String PROPERTY_MATRIX_SIZE = PROPERTY_BASE + FIELD_MATRIX_SIZE;
  public static final String FIELD_MATRIX_COUNT = "MatrixCount";             // NOI18N
  public static final String PROPERTY_MATRIX_COUNT = PROPERTY_BASE + FIELD_MATRIX_COUNT;
  public static final String FIELD_MATRIX_COUNT_ACTIVE = "MatrixCountActive";             // NOI18N
  public static final String PROPERTY_MATRIX_COUNT_ACTIVE = PROPERTY_BASE + FIELD_MATRIX_COUNT_ACTIVE;
  public static final String FIELD_CONTROL_GROUP_COUNT = "ControlGroupCount"; // NOI18N
  public static final String PROPERTY_CONTROL_GROUP_COUNT = PROPERTY_BASE + FIELD_CONTROL_GROUP_COUNT;
  public static final String FIELD_REMOTE_SIZE = "RemoteSize"; // NOI18N
  public static final String PROPERTY_REMOTE_SIZE = PROPERTY_BASE + FIELD_REMOTE_SIZE;
  public static final String FIELD_REMOTE_COUNT = "RemoteCount"; // NOI18N
  public static final String PROPERTY_REMOTE_COUNT = PROPERTY_BASE + FIELD_REMOTE_COUNT;
  public static final String FIELD_REMOTE_ACTIVE = "RemoteActive"; // NOI18N
  public static final String PROPERTY_REMOTE_ACTIVE = PROPERTY_BASE + FIELD_REMOTE_ACTIVE;
  public static final String FIELD_IPMODULE_CONFIG_COUNT = "IpModuleConfigCount"; // NOI18N
  public static final String PROPERTY_IPMODULE_CONFIG_COUNT = PROPERTY_BASE + FIELD_IPMODULE_CONFIG_COUNT;

  // fields
  private int typeAndVersion = 0;
  /**
   * The *Size fields hold the per-record size of each type, the *Count fields how many records
   * there are, and the *CountActive fields plus remoteActive the active count. Count setters clamp
   * to an upper bound, while sizes and active counts are stored as given.
   */
  private int systemSize;
  private int cpuSize;
  private int cpuCount;
  private int cpuCountActive;
  private int consoleSize;
  private int consoleCount;
  private int consoleCountActive;
  private int extenderSize;
  private int extenderCount;
  private int extenderCountActive;
  private int userSize;
  private int userCount;
  private int userCountActive;
  private int functionKeySize;
  private int functionKeyCount;
  private int functionKeyCountActive;
  private int portSize;
  private int portCount;
  private int portCountActive;
  private int matrixSize;
  private int matrixCount;
  private int matrixCountActive;
  private int controlGroupCount;
  private int remoteSize;
  private int remoteCount;
  private int remoteActive;
  /**
   * lanCount, controlGroupCount and ipModuleConfigCount are filled only by initDefaults or their
   * setters; readData and writeData do not carry them.
   */
  private int lanCount;
  private int ipModuleConfigCount;

  /**
   * Version passed to the constructor. The no-argument initDefaults always resets to this value,
   * not to the one setVersion last stored.
   */
  private final int initialVersion;

  public ConfigMetaData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager,
          String fqn, int initialVersion) {
    // Defaults are applied before initCommitRollback, so that call runs on fully populated fields
    // rather than on zeros.
    super(pcs, configDataManager, -1, fqn);
    this.initialVersion = initialVersion;
    initDefaults(initialVersion);
    initCommitRollback();
  }

  @Override
  public void initDefaults() {
    this.initDefaults(this.initialVersion);
  }

  /**
   * The version is set first because setMatrixCount reads getVersion to pick its cap. Each size
   * and count is then taken from Version for that version, and every active count starts at 0.
   * Each setter fires its own event, so a reset produces one change event per field.
   */
  public void initDefaults(int version) {
    setVersion(version);
    setSystemSize(Version.getSize(version, SystemData.class));
    setCpuSize(Version.getSize(version, CpuData.class));
    setCpuCount(Version.getCount(version, CpuData.class));
    setCpuCountActive(0);
    setConsoleSize(Version.getSize(version, ConsoleData.class));
    setConsoleCount(Version.getCount(version, ConsoleData.class));
    setConsoleCountActive(0);
    setExtenderSize(Version.getSize(version, ExtenderData.class));
    setExtenderCount(Version.getCount(version, ExtenderData.class));
    setExtenderCountActive(0);
    setUserSize(Version.getSize(version, UserData.class));
    setUserCount(Version.getCount(version, UserData.class));
    setUserCountActive(0);
    setFunctionKeySize(Version.getSize(version, FunctionKeyData.class));
    setFunctionKeyCount(Version.getCount(version, FunctionKeyData.class));
    setFunctionKeyCountActive(0);
    setPortSize(Version.getSize(version, PortData.class));
    setPortCount(Version.getCount(version, PortData.class));
    setPortCountActive(0);
    setMatrixSize(Version.getSize(version, MatrixData.class));
    setMatrixCount(Version.getCount(version, MatrixData.class));
    setMatrixCountActive(0);
    setControlGroupCount(Version.getCount(version, ControlGroupData.class));
    setRemoteSize(Version.getSize(version, RemoteData.class));
    setRemoteCount(Version.getCount(version, RemoteData.class));
    setRemoteActive(0);
    setLanCount(Version.getCount(version, LanData.class));
    setIpModuleConfigCount(Version.getCount(version, IpModuleConfigData.class));
  }

  public int getModuleCount() {
    // Developer-only diagnostic: when the masked version is 0 and the system property
    // developerAccess is "true", the stack is logged at ERROR and a modal dialog appears.
    // Execution then goes on with version 0, which reaches the default case below.
    if (getVersion() == 0 && Boolean.getBoolean("developerAccess")) {
      for (final StackTraceElement ste : Thread.currentThread().getStackTrace()) {
        LOG.log(Level.ERROR, ste.toString());
      }
      JOptionPane.showMessageDialog(null, "unknown file version, dumped stacktrace to log file", "getModuleCount", JOptionPane.ERROR_MESSAGE);
    }
    // SNMP PIC variants skip the version table. Exactly 18 ports gives 19 modules, and any other
    // port count gives 61; for example portCount 2032 returns 61.
    if (isSnmpPicVersion()) {
      if (portCount == 18) {
        return 19;
      } else {
        return 61;
      }
    }
    // For all other variants the listed versions allow 255 modules, and any unlisted version,
    // including 0, gets 65.
    switch (getVersion()) {
      case Version.V0304:
      case Version.V0305:
      case Version.V0306:
      case Version.V0307:
      case Version.V0308:
      case Version.V0400:
      case Version.V0401:
      case Version.V0402:
      case Version.V0403:
      case Version.V0404:
      case Version.V0500:
      case Version.V0503:
      case Version.V0504:
      case Version.V0505:
        return 255;
      default:
        return 65;
    }
  }

  public int getMetaSize() {

    // Header length in the stream. 92 equals 23 four-byte integers, the count writeData emits
    // without the remote block, and 104 equals 26, the count with the remote size, count and
    // active value. Unlisted versions get 80.
    switch (getVersion()) {
      case Version.V0304:
      case Version.V0305:
        return 92;
      case Version.V0306:
      case Version.V0307:
      case Version.V0308:
      case Version.V0400:
      case Version.V0401:
      case Version.V0402:
      case Version.V0403:
      case Version.V0404:
      case Version.V0500:
      case Version.V0503:
      case Version.V0504:
      case Version.V0505:
        return 104;
      default:
        return 80;
    }
  }

  public int getConfigDataSize() {
    // Total image size: header, then the system block, then count times size for eight record
    // types. Example: meta 104, system 500, 4 CPUs of 32 and 8 consoles of 64, all else zero,
    // gives 104 + 500 + 128 + 512 = 1244. Control group, LAN and IP module counts take no part in
    // the sum.
    return getMetaSize()
            + getSystemSize()
            + (getCpuCount() * getCpuSize())
            + (getConsoleCount() * getConsoleSize())
            + (getExtenderCount() * getExtenderSize())
            + (getUserCount() * getUserSize())
            + (getFunctionKeyCount() * getFunctionKeySize())
            + (getMatrixCount() * getMatrixSize())
            + (getPortCount() * getPortSize())
            + (getRemoteCount() * getRemoteSize());
  }

  public int getSystemSize() {
    return systemSize;
  }

  public void setSystemSize(int systemSize) {
    // Most setters follow this pattern: keep the old value, store the new one, then fire, so
    // listeners receive both. Whether an unchanged value still produces an event is decided by
    // firePropertyChange.
    int oldValue = this.systemSize;
    this.systemSize = systemSize;
    firePropertyChange(PROPERTY_SYSTEM_SIZE, oldValue, this.systemSize);
  }

  public int getVersion() {
    // typeAndVersion starts at 0, so this logs an error on every call until setVersion has run.
    // The masked value is still returned.
    if (typeAndVersion == 0) {
      LOG.log(Level.ERROR, "Datamodel version not set!");
    }
    // Only the low 24 bits are returned, so 0x80000401 yields 0x000401. The flag tests further
    // down read the unmasked word instead.
    return 0x00FFFFFF & typeAndVersion;
  }

  public void setVersion(int typeAndVersion) {
    // The whole word is stored, top byte included, and the event carries that raw word rather than
    // the masked version.
    int oldValue = this.typeAndVersion;
    this.typeAndVersion = typeAndVersion;
    firePropertyChange(PROPERTY_VERSION, oldValue, this.typeAndVersion);
  }

  public int getConsoleCount() {
    return consoleCount;
  }

  public void setConsoleCount(int consoleCount) {
    int oldValue = this.consoleCount;
    // Counts above 1024 are clamped. Passing 1500 stores 1024, and the event reports 1024 as the
    // new value. Negative values pass through unchanged.
    if (consoleCount > 1024) {
      this.consoleCount = 1024;
    } else {
      this.consoleCount = consoleCount;
    }
    firePropertyChange(PROPERTY_CONSOLE_COUNT, oldValue, this.consoleCount);
  }

  public int getConsoleCountActive() {
    return consoleCountActive;
  }

  public void setConsoleCountActive(int consoleCountActive) {
    int oldValue = this.consoleCountActive;
    // Active counts are not checked against their totals. initDefaults sets them to 0 and readData
    // restores them from the file.
    this.consoleCountActive = consoleCountActive;
    firePropertyChange(PROPERTY_CONSOLE_COUNT_ACTIVE, oldValue, this.consoleCountActive);
  }

  public int getConsoleSize() {
    return consoleSize;
  }

  public void setConsoleSize(int consoleSize) {
    int oldValue = this.consoleSize;
    // Sizes are stored without range checks. A size of 0 makes its record type add nothing to
    // getConfigDataSize, whatever its count.
    this.consoleSize = consoleSize;
    firePropertyChange(PROPERTY_CONSOLE_SIZE, oldValue, this.consoleSize);
  }

  public int getCpuCount() {
    return cpuCount;
  }

  public void setCpuCount(int cpuCount) {
    int oldValue = this.cpuCount;
    // CPU records are capped at 1024, the same cap as consoles.
    if (cpuCount > 1024) {
      this.cpuCount = 1024;
    } else {
      this.cpuCount = cpuCount;
    }
    firePropertyChange(PROPERTY_CPU_COUNT, oldValue, this.cpuCount);
  }

  public int getCpuCountActive() {
    return cpuCountActive;
  }

  public void setCpuCountActive(int cpuCountActive) {
    int oldValue = this.cpuCountActive;
    this.cpuCountActive = cpuCountActive;
    firePropertyChange(PROPERTY_CPU_COUNT_ACTIVE, oldValue, this.cpuCountActive);
  }

  public int getCpuSize() {
    return cpuSize;
  }

  public void setCpuSize(int cpuSize) {
    int oldValue = this.cpuSize;
    this.cpuSize = cpuSize;
    firePropertyChange(PROPERTY_CPU_SIZE, oldValue, this.cpuSize);
  }

  public int getExtenderCount() {
    return extenderCount;
  }

  public void setExtenderCount(int extenderCount) {
    int oldValue = this.extenderCount;
    // Extender records are capped at 2048.
    if (extenderCount > 2048) {
      this.extenderCount = 2048;
    } else {
      this.extenderCount = extenderCount;
    }
    firePropertyChange(PROPERTY_EXTENDER_COUNT, oldValue, this.extenderCount);
  }

  public int getExtenderCountActive() {
    return extenderCountActive;
  }

  public void setExtenderCountActive(int extenderCountActive) {
    int oldValue = this.extenderCountActive;
    this.extenderCountActive = extenderCountActive;
    firePropertyChange(PROPERTY_EXTENDER_COUNT_ACTIVE, oldValue, this.extenderCountActive);
  }

  public int getExtenderSize() {
    return extenderSize;
  }

  public void setExtenderSize(int extenderSize) {
    int oldValue = this.extenderSize;
    this.extenderSize = extenderSize;
    firePropertyChange(PROPERTY_EXTENDER_SIZE, oldValue, this.extenderSize);
  }

  public int getFunctionKeyCount() {
    return functionKeyCount;
  }

  public void setFunctionKeyCount(int functionKeyCount) {
    int oldValue = this.functionKeyCount;
    // Function key records are capped at 8192. This stored count is separate from the fixed value
    // getFunctionKeysCount returns.
    if (functionKeyCount > 8192) {
      this.functionKeyCount = 8192;
    } else {
      this.functionKeyCount = functionKeyCount;
    }
    firePropertyChange(PROPERTY_FUNCTION_KEY_COUNT, oldValue, this.functionKeyCount);
  }

  public int getFunctionKeyCountActive() {
    return functionKeyCountActive;
  }

  public void setFunctionKeyCountActive(int functionKeyCountActive) {
    int oldValue = this.functionKeyCountActive;
    this.functionKeyCountActive = functionKeyCountActive;
    firePropertyChange(PROPERTY_FUNCTION_KEY_COUNT_ACTIVE, oldValue, this.functionKeyCountActive);
  }

  public int getFunctionKeySize() {
    return functionKeySize;
  }

  public void setFunctionKeySize(int functionKeySize) {
    int oldValue = this.functionKeySize;
    this.functionKeySize = functionKeySize;
    firePropertyChange(PROPERTY_FUNCTION_KEY_SIZE, oldValue, this.functionKeySize);
  }

  public int getMatrixCount() {
    return matrixCount;
  }

  public void setMatrixCount(int matrixCount) {
    int oldValue = this.matrixCount;
    // The cap depends on the version already stored: below V0400 it is 24, otherwise 32. So 30
    // becomes 24 under an older version and stays 30 from V0400 on. Changing the version later
    // does not re-clamp a count already stored.
    if (getVersion() < Version.V0400) {
      if (matrixCount > 24) {
        this.matrixCount = 24;
      } else {
        this.matrixCount = matrixCount;
      }
    } else {
      if (matrixCount > 32) {
        this.matrixCount = 32;
      } else {
        this.matrixCount = matrixCount;
      }
    }
    firePropertyChange(PROPERTY_MATRIX_COUNT, oldValue, this.matrixCount);
  }

  public int getMatrixCountActive() {
    return matrixCountActive;
  }

  public void setMatrixCountActive(int matrixCountActive) {
    int oldValue = this.matrixCountActive;
    this.matrixCountActive = matrixCountActive;
    firePropertyChange(PROPERTY_MATRIX_COUNT_ACTIVE, oldValue, this.matrixCountActive);
  }

  public int getMatrixSize() {
    return matrixSize;
  }

  public void setMatrixSize(int matrixSize) {
    int oldValue = this.matrixSize;
    this.matrixSize = matrixSize;
    firePropertyChange(PROPERTY_MATRIX_SIZE, oldValue, this.matrixSize);
  }

  public int getPortCount() {
    return portCount;
  }

  public void setPortCount(int portCount) {
    int oldValue = this.portCount;
    // Port records are capped at 2032. getModuleCount reads this value for SNMP PIC variants.
    if (portCount > 2032) {
      this.portCount = 2032;
    } else {
      this.portCount = portCount;
    }
    firePropertyChange(PROPERTY_PORT_COUNT, oldValue, this.portCount);
  }

  public int getPortCountActive() {
    return portCountActive;
  }

  public void setPortCountActive(int portCountActive) {
    int oldValue = this.portCountActive;
    this.portCountActive = portCountActive;
    firePropertyChange(PROPERTY_PORT_COUNT_ACTIVE, oldValue, this.portCountActive);
  }

  public int getPortSize() {
    return portSize;
  }

  public void setPortSize(int portSize) {
    int oldValue = this.portSize;
    this.portSize = portSize;
    firePropertyChange(PROPERTY_PORT_SIZE, oldValue, this.portSize);
  }

  public int getUserCount() {
    return userCount;
  }

  public void setUserCount(int userCount) {
    int oldValue = this.userCount;
    // User records are capped at 256.
    if (userCount > 256) {
      this.userCount = 256;
    } else {
      this.userCount = userCount;
    }
    firePropertyChange(PROPERTY_USER_COUNT, oldValue, this.userCount);
  }

  public int getUserCountActive() {
    return userCountActive;
  }

  public void setUserCountActive(int userCountActive) {
    int oldValue = this.userCountActive;
    this.userCountActive = userCountActive;
    firePropertyChange(PROPERTY_USER_COUNT_ACTIVE, oldValue, this.userCountActive);
  }

  public int getUserSize() {
    return userSize;
  }

  public void setUserSize(int userSize) {
    int oldValue = this.userSize;
    this.userSize = userSize;
    firePropertyChange(PROPERTY_USER_SIZE, oldValue, this.userSize);
  }

  public int getControlGroupCount() {
    return controlGroupCount;
  }

  public void setControlGroupCount(int controlGroupCount) {
    int oldValue = this.controlGroupCount;
    // Control groups are capped at 512. This count comes only from initDefaults or direct calls,
    // never from the stream.
    if (controlGroupCount > 512) {
      this.controlGroupCount = 512;
    } else {
      this.controlGroupCount = controlGroupCount;
    }
    firePropertyChange(PROPERTY_CONTROL_GROUP_COUNT, oldValue, this.controlGroupCount);
  }

  public int getRemoteCount() {
    return remoteCount;
  }

  public void setRemoteCount(int remoteCount) {
    int oldValue = this.remoteCount;
    // Remote records are capped at 256. readData may zero this value afterwards for formats
    // without a remote block.
    if (remoteCount > 256) {
      this.remoteCount = 256;
    } else {
      this.remoteCount = remoteCount;
    }
    firePropertyChange(PROPERTY_REMOTE_COUNT, oldValue, this.remoteCount);
  }

  public int getRemoteActive() {
    return remoteActive;
  }

  public void setRemoteActive(int remoteActive) {
    int oldValue = this.remoteActive;
    this.remoteActive = remoteActive;
    firePropertyChange(PROPERTY_REMOTE_ACTIVE, oldValue, this.remoteActive);
  }

  public int getRemoteSize() {
    return remoteSize;
  }

  public void setRemoteSize(int remoteSize) {
    int oldValue = this.remoteSize;
    this.remoteSize = remoteSize;
    firePropertyChange(PROPERTY_REMOTE_SIZE, oldValue, this.remoteSize);
  }

  public int getLanCount() {
    return lanCount;
  }

  public void setLanCount(int lanCount) {
    final int oldValue = this.lanCount;
    // LAN entries are capped at 32.
    if (lanCount > 32) {
      this.lanCount = 32;
    } else {
      this.lanCount = lanCount;
    }
    firePropertyChange(PROPERTY_CONTROL_GROUP_COUNT, oldValue, controlGroupCount);
  }

  public int getIpModuleConfigCount() {
    return ipModuleConfigCount;
  }

  public void setIpModuleConfigCount(int ipModuleConfigCount) {
    final int oldValue = this.ipModuleConfigCount;
    // IP module configurations are capped at 255.
    if (ipModuleConfigCount > 255) {
      this.ipModuleConfigCount = 255;
    } else {
      this.ipModuleConfigCount = ipModuleConfigCount;
    }
    firePropertyChange(PROPERTY_IPMODULE_CONFIG_COUNT, oldValue, this.ipModuleConfigCount);
  }

  // helper
  public int getLoginLockCount() {
    // Shifting right by 5 divides by 32 and rounds down, so 1024 consoles give 32 and 100 give 3.
    return consoleCount >> 5;
  }

  public int getCurrentSize(Class clazz) {
    // Looks up the table size for the given type under the current masked version. This can differ
    // from the stored size fields, which readData may have filled from a file.
    return Version.getSize(getVersion(), clazz);
  }

  public String getCurrentName() {
    return Version.getName(getVersion());
  }

  // helper - snmp
  public int getPortsPerIO() {
    // SNMP variants count one port per I/O unit, all others eight.
    if (isSnmpVersion()) {
      return 1;
    }
    return 8;
  }

  public boolean isSnmpRemoteSupported() {
    // Tests the raw word, so flags in the top byte are still visible even though getVersion masks
    // them away.
    return Utilities.areBitsSet(typeAndVersion, Version.SNMP_REMOTE_SUPPORT_FLAG);
  }

  public boolean isSnmpVersion() {
    // Same diagnostic as in getModuleCount, but it fires when the raw word is 0 rather than the
    // masked version. A word with only top-byte bits set therefore triggers it there but not here.
    if (typeAndVersion == 0 && Boolean.getBoolean("developerAccess")) {
      for (final StackTraceElement ste : Thread.currentThread().getStackTrace()) {
        LOG.log(Level.ERROR, ste.toString());
      }
      JOptionPane.showMessageDialog(null, "unknown file version, dumped stacktrace to log file", "isSnmpVersion", JOptionPane.ERROR_MESSAGE);
    }

    return Utilities.areBitsSet(typeAndVersion, Version.SNMP_FLAG);
  }

  public boolean isSnmpLinuxVersion() {
    if (typeAndVersion == 0 && Boolean.getBoolean("developerAccess")) {
      for (final StackTraceElement ste : Thread.currentThread().getStackTrace()) {
        LOG.log(Level.ERROR, ste.toString());
      }
      JOptionPane.showMessageDialog(null, "unknown file version, dumped stacktrace to log file", "isSnmpVersion", JOptionPane.ERROR_MESSAGE);
    }

    return Utilities.areBitsSet(typeAndVersion, Version.SNMP_LINUX_FLAG);
  }

  public boolean isSnmpPicVersion() {
    if (typeAndVersion == 0 && Boolean.getBoolean("developerAccess")) {
      for (final StackTraceElement ste : Thread.currentThread().getStackTrace()) {
        LOG.log(Level.ERROR, ste.toString());
      }
      JOptionPane.showMessageDialog(null, "unknown file version, dumped stacktrace to log file", "isSnmpVersion", JOptionPane.ERROR_MESSAGE);
    }
    return Utilities.areBitsSet(typeAndVersion, Version.SNMP_PIC_FLAG);
  }

  public boolean isLockedForUpload() {
    if (typeAndVersion == 0 && Boolean.getBoolean("developerAccess")) {
      for (final StackTraceElement ste : Thread.currentThread().getStackTrace()) {
        LOG.log(Level.ERROR, ste.toString());
      }
      JOptionPane.showMessageDialog(null, "unknown file version, dumped stacktrace to log file", "isLockedForUpload", JOptionPane.ERROR_MESSAGE);
    }

    return Utilities.areBitsSet(typeAndVersion, Version.LOCKED_FOR_UPLOAD_FLAG);
  }

  public int getFavoritesCount() {
    // From V0305 on, 32 favourites are allowed, and 16 before that. Version.greaterOrEquals
    // decides, with the masked version as its first argument.
    if (Version.greaterOrEquals(getVersion(), Version.V0305)) {
      return 32;
    }
    return 16;
  }

  public int getFunctionKeysCount() {
    // Fixed at 32 for every version, unlike getFunctionKeyCount, which returns the stored, clamped
    // record count.
    return 32;
  }
  
  public int getGpioCount() {
    return 16;
  }

  public int getUserLdapGroupSize() {
    final int groupSize;
    // Reads the version through the manager's ConfigMetaData rather than this instance's own word.
    // From V0404 the group size is 16, earlier 8.
    if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0404)) {
      groupSize = 16;
    } else {
      groupSize = 8;
    }
    return groupSize;
  }

  @Override
  protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
    // Restores one property by name through its normal setter, so clamping and change events apply
    // again. value must be an Integer: any other type throws ClassCastException, and null unboxes
    // to a NullPointerException. A name that matches none of the branches changes nothing.
    if (PROPERTY_VERSION.equals(propertyName)) {
      setVersion(Integer.class.cast(value));
    } else if (PROPERTY_SYSTEM_SIZE.equals(propertyName)) {
      setSystemSize(Integer.class.cast(value));
    } else if (PROPERTY_CPU_SIZE.equals(propertyName)) {
      setCpuSize(Integer.class.cast(value));
    } else if (PROPERTY_CPU_COUNT.equals(propertyName)) {
      setCpuCount(Integer.class.cast(value));
    } else if (PROPERTY_CPU_COUNT_ACTIVE.equals(propertyName)) {
      setCpuCountActive(Integer.class.cast(value));
    } else if (PROPERTY_CONSOLE_SIZE.equals(propertyName)) {
      setConsoleSize(Integer.class.cast(value));
    } else if (PROPERTY_CONSOLE_COUNT.equals(propertyName)) {
      setConsoleCount(Integer.class.cast(value));
    } else if (PROPERTY_CONSOLE_COUNT_ACTIVE.equals(propertyName)) {
      setConsoleCountActive(Integer.class.cast(value));
    } else if (PROPERTY_EXTENDER_SIZE.equals(propertyName)) {
      setExtenderSize(Integer.class.cast(value));
    } else if (PROPERTY_EXTENDER_COUNT.equals(propertyName)) {
      setExtenderCount(Integer.class.cast(value));
    } else if (PROPERTY_EXTENDER_COUNT_ACTIVE.equals(propertyName)) {
      setExtenderCountActive(Integer.class.cast(value));
    } else if (PROPERTY_USER_SIZE.equals(propertyName)) {
      setUserSize(Integer.class.cast(value));
    } else if (PROPERTY_USER_COUNT.equals(propertyName)) {
      setUserCount(Integer.class.cast(value));
    } else if (PROPERTY_USER_COUNT_ACTIVE.equals(propertyName)) {
      setUserCountActive(Integer.class.cast(value));
    } else if (PROPERTY_FUNCTION_KEY_SIZE.equals(propertyName)) {
      setFunctionKeySize(Integer.class.cast(value));
    } else if (PROPERTY_FUNCTION_KEY_COUNT.equals(propertyName)) {
      setFunctionKeyCount(Integer.class.cast(value));
    } else if (PROPERTY_FUNCTION_KEY_COUNT_ACTIVE.equals(propertyName)) {
      setFunctionKeyCountActive(Integer.class.cast(value));
    } else if (PROPERTY_MATRIX_SIZE.equals(propertyName)) {
      setMatrixSize(Integer.class.cast(value));
    } else if (PROPERTY_MATRIX_COUNT.equals(propertyName)) {
      // A restored matrix count is clamped against whatever version is stored at the moment of
      // this call.
      setMatrixCount(Integer.class.cast(value));
    } else if (PROPERTY_MATRIX_COUNT_ACTIVE.equals(propertyName)) {
      setMatrixCountActive(Integer.class.cast(value));
    } else if (PROPERTY_PORT_SIZE.equals(propertyName)) {
      setPortSize(Integer.class.cast(value));
    } else if (PROPERTY_PORT_COUNT.equals(propertyName)) {
      setPortCount(Integer.class.cast(value));
    } else if (PROPERTY_PORT_COUNT_ACTIVE.equals(propertyName)) {
      setPortCountActive(Integer.class.cast(value));
    } else if (PROPERTY_REMOTE_SIZE.equals(propertyName)) {
      setRemoteSize(Integer.class.cast(value));
    } else if (PROPERTY_REMOTE_COUNT.equals(propertyName)) {
      setRemoteCount(Integer.class.cast(value));
    } else if (PROPERTY_REMOTE_ACTIVE.equals(propertyName)) {
      setRemoteActive(Integer.class.cast(value));
    }
  }

  public void writeData(CfgWriter cfgWriter) throws ConfigException {
    // The level is checked once. Each field is then logged by its FIELD_ name before its integer
    // is written, so if the writer throws, the debug log shows the field being written.
    final Level logLevel = Level.DEBUG;
    final boolean isLoggable = LOG.isLoggable(logLevel);

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_VERSION);
    }
    // In anonymized mode bit 31 is forced on in the written word, so 0x00000401 is written as
    // 0x80000401. The stored typeAndVersion itself stays unchanged.
    if (getConfigDataManager().isAnonymized()) {
      int v = 0x8000_0000 | typeAndVersion;
      cfgWriter.writeInteger(v);
    } else {
      cfgWriter.writeInteger(typeAndVersion);
    }

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_SYSTEM_SIZE);
    }
    // From here on, the order is the stream layout readData expects. After the system size come
    // the size, count and active count of CPU, console, extender, user, function key, port and
    // matrix records, in that order.
    cfgWriter.writeInteger(getSystemSize());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_CPU_SIZE);
    }
    cfgWriter.writeInteger(getCpuSize());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_CPU_COUNT);
    }
    cfgWriter.writeInteger(getCpuCount());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_CPU_COUNT_ACTIVE);
    }
    cfgWriter.writeInteger(getCpuCountActive());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_CONSOLE_SIZE);
    }
    cfgWriter.writeInteger(getConsoleSize());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_CONSOLE_COUNT);
    }
    cfgWriter.writeInteger(getConsoleCount());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_CONSOLE_COUNT_ACTIVE);
    }
    cfgWriter.writeInteger(getConsoleCountActive());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_EXTENDER_SIZE);
    }
    cfgWriter.writeInteger(getExtenderSize());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_EXTENDER_COUNT);
    }
    cfgWriter.writeInteger(getExtenderCount());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_EXTENDER_COUNT_ACTIVE);
    }
    cfgWriter.writeInteger(getExtenderCountActive());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_USER_SIZE);
    }
    cfgWriter.writeInteger(getUserSize());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_USER_COUNT);
    }
    cfgWriter.writeInteger(getUserCount());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_USER_COUNT_ACTIVE);
    }
    cfgWriter.writeInteger(getUserCountActive());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_FUNCTION_KEY_SIZE);
    }
    cfgWriter.writeInteger(getFunctionKeySize());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_FUNCTION_KEY_COUNT);
    }
    cfgWriter.writeInteger(getFunctionKeyCount());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_FUNCTION_KEY_COUNT_ACTIVE);
    }
    cfgWriter.writeInteger(getFunctionKeyCountActive());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_PORT_SIZE);
    }
    cfgWriter.writeInteger(getPortSize());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_PORT_COUNT);
    }
    cfgWriter.writeInteger(getPortCount());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_PORT_COUNT_ACTIVE);
    }
    cfgWriter.writeInteger(getPortCountActive());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_MATRIX_SIZE);
    }
    cfgWriter.writeInteger(getMatrixSize());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_MATRIX_COUNT);
    }
    cfgWriter.writeInteger(getMatrixCount());

    if (isLoggable) {
      LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_MATRIX_COUNT_ACTIVE);
    }
    cfgWriter.writeInteger(getMatrixCountActive());

    // Only versions from V0306 on carry the remote size, count and active triple. Those three
    // integers make up the 12-byte gap between the 92 and 104 header lengths of getMetaSize.
    if (Version.greaterOrEquals(getVersion(), Version.V0306)) {
      if (isLoggable) {
        LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_REMOTE_SIZE);
      }
      cfgWriter.writeInteger(getRemoteSize());

      if (isLoggable) {
        LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_REMOTE_COUNT);
      }
      cfgWriter.writeInteger(getRemoteCount());

      if (isLoggable) {
        LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_REMOTE_ACTIVE);
      }
      cfgWriter.writeInteger(getRemoteActive());
    }
  }

  public void readData(CfgReader cfgReader) throws ConfigException {
    final Level logLevel = Level.DEBUG;
    final boolean isLoggable = LOG.isLoggable(logLevel);

    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_VERSION);
    }
    // The word is stored exactly as read, so bit 31 from an anonymized write is kept in
    // typeAndVersion, and getVersion masks it away.
    int version = cfgReader.readInteger();
    // The version is applied before anything else because the matrix count cap and the remote
    // block test below read getVersion. If the UI has changed the version, the file's word is
    // discarded and the UI value drives both.
    if (!isPropertyChangedByUI(PROPERTY_VERSION)) {
      setVersion(version);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_SYSTEM_SIZE);
    }
    // Every integer is consumed even when the UI has changed that property, which keeps the reader
    // on the layout writeData produces. Only the assignment is skipped, so UI edits win over file
    // contents.
    int systemSize = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_SYSTEM_SIZE)) {
      setSystemSize(systemSize);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_CPU_SIZE);
    }
    int cpuSize = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_CPU_SIZE)) {
      setCpuSize(cpuSize);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_CPU_COUNT);
    }
    int cpuCount = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_CPU_COUNT)) {
      setCpuCount(cpuCount);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_CPU_COUNT_ACTIVE);
    }
    int cpuCountActive = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_CPU_COUNT_ACTIVE)) {
      setCpuCountActive(cpuCountActive);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_CONSOLE_SIZE);
    }
    int consoleSize = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_CONSOLE_SIZE)) {
      setConsoleSize(consoleSize);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_CONSOLE_COUNT);
    }
    int consoleCount = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_CONSOLE_COUNT)) {
      setConsoleCount(consoleCount);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_CONSOLE_COUNT_ACTIVE);
    }
    int consoleCountActive = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_CONSOLE_COUNT_ACTIVE)) {
      setConsoleCountActive(consoleCountActive);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_EXTENDER_SIZE);
    }
    int extenderSize = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_EXTENDER_SIZE)) {
      setExtenderSize(extenderSize);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_EXTENDER_COUNT);
    }
    int extenderCount = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_EXTENDER_COUNT)) {
      setExtenderCount(extenderCount);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_EXTENDER_COUNT_ACTIVE);
    }
    int extenderCountActive = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_EXTENDER_COUNT_ACTIVE)) {
      setExtenderCountActive(extenderCountActive);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_USER_SIZE);
    }
    int userSize = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_USER_SIZE)) {
      setUserSize(userSize);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_USER_COUNT);
    }
    int userCount = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_USER_COUNT)) {
      setUserCount(userCount);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_USER_COUNT_ACTIVE);
    }
    int userCountActive = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_USER_COUNT_ACTIVE)) {
      setUserCountActive(userCountActive);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_FUNCTION_KEY_SIZE);
    }
    int functionKeySize = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_FUNCTION_KEY_SIZE)) {
      setFunctionKeySize(functionKeySize);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_FUNCTION_KEY_COUNT);
    }
    int functionKeyCount = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_FUNCTION_KEY_COUNT)) {
      setFunctionKeyCount(functionKeyCount);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_FUNCTION_KEY_COUNT_ACTIVE);
    }
    int functionKeyCountActive = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_FUNCTION_KEY_COUNT_ACTIVE)) {
      setFunctionKeyCountActive(functionKeyCountActive);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_PORT_SIZE);
    }
    int portSize = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_PORT_SIZE)) {
      setPortSize(portSize);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_PORT_COUNT);
    }
    int portCount = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_PORT_COUNT)) {
      setPortCount(portCount);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_PORT_COUNT_ACTIVE);
    }
    int portCountActive = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_PORT_COUNT_ACTIVE)) {
      setPortCountActive(portCountActive);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_MATRIX_SIZE);
    }
    int matrixSize = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_MATRIX_SIZE)) {
      setMatrixSize(matrixSize);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_MATRIX_COUNT);
    }
    // Clamped by setMatrixCount against the version stored at the start of this method, so a file
    // count of 30 under a pre-V0400 version ends up as 24.
    int matrixCount = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_MATRIX_COUNT)) {
      setMatrixCount(matrixCount);
    }
    if (isLoggable) {
      LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_MATRIX_COUNT_ACTIVE);
    }
    int matrixCountActive = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_MATRIX_COUNT_ACTIVE)) {
      setMatrixCountActive(matrixCountActive);
    }
    // The branch uses the version now stored, whether it came from the file or was kept from the
    // UI.
    if (Version.greaterOrEquals(getVersion(), Version.V0306)) {
      if (isLoggable) {
        LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_REMOTE_SIZE);
      }
      int remoteSize = cfgReader.readInteger();
      if (!isPropertyChangedByUI(PROPERTY_REMOTE_SIZE)) {
        setRemoteSize(remoteSize);
      }
      if (isLoggable) {
        LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_REMOTE_COUNT);
      }
      int remoteCount = cfgReader.readInteger();
      if (!isPropertyChangedByUI(PROPERTY_REMOTE_COUNT)) {
        setRemoteCount(remoteCount);
      }
      if (isLoggable) {
        LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_REMOTE_ACTIVE);
      }
      int remoteActive = cfgReader.readInteger();
      if (!isPropertyChangedByUI(PROPERTY_REMOTE_ACTIVE)) {
        setRemoteActive(remoteActive);
      }
    } else {
      // Formats without the block have no remote records, so all three values are zeroed without
      // consulting isPropertyChangedByUI. This also drops the remote term from getConfigDataSize.
      setRemoteSize(0);
      setRemoteCount(0);
      setRemoteActive(0);
    }
  }
  
}
