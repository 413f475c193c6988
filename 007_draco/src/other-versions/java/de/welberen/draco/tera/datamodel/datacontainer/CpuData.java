package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.BitFieldEntry;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.TeraCommunicatable;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data object of a CPU in the data model.
 *
 * Holds the CPU's configuration fields, reads and writes them from and to the
 * configuration and removes references to this CPU from associated consoles,
 * extenders and users when it is deleted.
 */
public final class CpuData extends AbstractData implements DataObject, TeraCommunicatable {

   private static final Logger LOG = Logger.getLogger(CpuData.class.getName());
   /** Prefix of all property names of this data object. */
   public static final String PROPERTY_BASE = "CpuData.";
   /** Field names and the property names built from them. */
   public static final String FIELD_NAME = "Name";
   public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
   public static final String FIELD_STATUS = "Status";
   public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
   public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
   public static final String PROPERTY_STATUS_ALLOWPRIVATE = PROPERTY_STATUS + ".AllowPrivate";
   public static final String PROPERTY_STATUS_FORCEPRIVATE = PROPERTY_STATUS + ".ForcePrivate";
   public static final String PROPERTY_STATUS_FIXFRAME = PROPERTY_STATUS + ".FixFrame";
   public static final String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
   public static final String PROPERTY_STATUS_NEW_DATA = PROPERTY_STATUS + ".NewData";
   public static final String PROPERTY_STATUS_ONLINE = PROPERTY_STATUS + ".Online";
   public static final String PROPERTY_STATUS_PRIVATE = PROPERTY_STATUS + ".Private";
   public static final String PROPERTY_STATUS_VIRTUAL = PROPERTY_STATUS + ".Virtual";
   public static final String FIELD_CONSOLE = "Console";
   public static final String PROPERTY_CONSOLE = PROPERTY_BASE + FIELD_CONSOLE;
   public static final String FIELD_REAL_CPU = "RealCpu";
   public static final String PROPERTY_REAL_CPU = PROPERTY_BASE + FIELD_REAL_CPU;
   public static final String FIELD_ID = "ID";
   public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;
   public static final String FIELD_PORTS = "Ports";
   public static final String PROPERTY_PORTS = PROPERTY_BASE + FIELD_PORTS;
   public static final String FIELD_EXTENDER = "Extender";
   public static final String PROPERTY_EXTENDER = PROPERTY_BASE + FIELD_EXTENDER;
   public static final String FIELD_CPUINDEX = "CpuIndex";
   public static final String PROPERTY_CPUINDEX = PROPERTY_BASE + FIELD_CPUINDEX;
   public static final String FIELD_CONNECT = "Connect";
   public static final String PROPERTY_CONNECT = PROPERTY_BASE + FIELD_CONNECT;
   /** Maps a bit field property to the entries of its single bits. */
   public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

   static {
      // One entry per status bit. Integer.MIN_VALUE is bit 31 and 131072 is bit 17. Each mask here
      // must match the one used by the matching isStatus/setStatus method.
      final Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
      bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, Integer.MIN_VALUE));
      bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ALLOWPRIVATE, 131072));
      bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_FORCEPRIVATE, 262144));
      bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_FIXFRAME, 524288));
      bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, 536870912));
      bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW_DATA, 1073741824));
      bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ONLINE, 1));
      bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_PRIVATE, 2));
      bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_VIRTUAL, 65536));
      final Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
      // Both levels are wrapped unmodifiable, so the map cannot be changed after class
      // initialisation.
      bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
      BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
   }
   /** Name of the CPU --> String[16]. */
   private String name = ""; // NOI18N
   /** Status of the CPU. */
   private int status = 0;
   /** Index (1-based) of the console connected to the CPU, 0 if none. */
   private int console = 0;
   /** Index (1-based) of the real CPU, 0 if none. */
   private int realCpu = 0;
   /** ID of the CPU. */
   private int id = 0;
   /** Number of ports on which extenders can connect. */
   private int ports = 0;
   /** Extender information:
    * upper 16 bit: CPU index within the extender,
    * lower 16 bit: associated extender in that port */
   private final int[] extender = createArrayInt(8);
   /**
    * Eight slots, reset to 0 by initDefaults and written and read after the extender slots.
    */
   private final int[] connect = createArrayInt(8);

   /**
    * Constructor for a new cpu data object.
    *
    * @param pcs The PropertyChangeSupport Object.
    * @param configDataManager The configuration manager.
    * @param oid The Id
    * @param fqn The "full qualified name" of the object
    */
   public CpuData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
      super(pcs, configDataManager, oid, fqn);
      initCommitRollback();
   }

   @Override
   public void initDefaults() {
      super.initDefaults();
      // Every reset goes through its setter, so listeners see each field return to its default.
      for (int i = 0; i < connect.length; ++i) {
         setConnect(i, 0);
      }
      // Passing null stores 0, meaning no console.
      setConsoleData(null);
      for (int i = 0; i < extender.length; ++i) {
         setExtenderData(i, null);
      }
      setStatus(0);
      setId(0);
      setName(""); // NOI18N
      setPorts(0);
      setRealCpuData(null);
   }

   public int getConsole() {
      return console;
   }

   public void setConsole(int console) {
      final int oldValue = this.console;
      this.console = console;
      firePropertyChange(PROPERTY_CONSOLE, oldValue, this.console);
   }

   public int getConnect(int idx) {
      return connect[idx];
   }

   public void setConnect(int idx, int connect) {
      final int oldValue = this.connect[idx];
      this.connect[idx] = connect;
      firePropertyChange(PROPERTY_CONNECT, oldValue, this.connect[idx], idx);
   }

   public int getCpuIndex(int idx) {
      // This is an arithmetic shift, so a stored CPU index with bit 15 set comes back negative.
      // For example, 0xFFFF0002 yields -1.
      return extender[idx] >> 16;
   }

   public void setCpuIndex(int idx, int cpuIndex) {
      // Only the upper 16 bits change. The extender in the lower half is kept.
      final int oldValue = this.extender[idx] >> 16;
      this.extender[idx] &= 0x0000ffff;
      // A cpuIndex above 0xFFFF loses its high bits in the shift. A negative one also sets the
      // upper bits.
      this.extender[idx] |= cpuIndex << 16;
      firePropertyChange(PROPERTY_CPUINDEX, oldValue, cpuIndex, idx);
   }

   public int getExtender(int idx) {
      return extender[idx] & 0x0000ffff;
   }

   /**
    * The new value is ORed into the lower half without masking. Callers must pass 0..65535, or the
    * excess bits merge into the CPU index.
    */
   public void setExtender(int idx, int extender) {
      final int oldValue = this.extender[idx] & 0x0000ffff;
      this.extender[idx] &= 0xffff0000;
      this.extender[idx] |= extender;
      firePropertyChange(PROPERTY_EXTENDER, oldValue, extender, idx);
   }

   @Override
   public int getId() {
      return id;
   }

   public void setId(int id) {
      final int oldValue = this.id;
      this.id = id;
      firePropertyChange(PROPERTY_ID, oldValue, this.id);
   }

   @Override
   public String getName() {
      return name;
   }

   public void setName(String name) {
      final String oldValue = this.name;
      this.name = name;
      firePropertyChange(PROPERTY_NAME, oldValue, this.name);
   }

   public int getPorts() {
      return ports;
   }

   public void setPorts(int ports) {
      final int oldValue = this.ports;
      this.ports = ports;
      firePropertyChange(PROPERTY_PORTS, oldValue, this.ports);
   }

   public int getRealCpu() {
      return realCpu;
   }

   public void setRealCpu(int realCpu) {
      final int oldValue = this.realCpu;
      this.realCpu = realCpu;
      firePropertyChange(PROPERTY_REAL_CPU, oldValue, this.realCpu);
   }

   public int getStatus() {
      return status;
   }

   public void setStatus(int status) {
      final int oldValue = this.status;
      this.status = status;
      firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
   }

   /**
    * Returns whether the active flag is set.
    *
    * @return true if the CPU is active
    */
   public boolean isStatusActive() {
      // Integer.MIN_VALUE selects only the sign bit, so the flag is set exactly when status is
      // negative.
      return Utilities.areBitsSet(getStatus(), Integer.MIN_VALUE);
   }

   /**
    * Returns whether the allow private flag is set.
    *
    * @return true if private connections are allowed
    */
   public boolean isStatusAllowPrivate() {
      return Utilities.areBitsSet(getStatus(), 131072);
   }

   /**
    * Returns whether the force private flag is set.
    *
    * @return true if private connections are forced
    */
   public boolean isStatusForcePrivate() {
      return Utilities.areBitsSet(getStatus(), 262144);
   }

   /**
    * Returns whether the fix frame flag is set.
    *
    * @return true if the fix frame flag is set
    */
   public boolean isStatusFixFrame() {
      return Utilities.areBitsSet(getStatus(), 524288);
   }

   /**
    * Returns whether the delete flag is set.
    *
    * @return true if the delete flag is set
    */
   public boolean isStatusDelete() {
      return Utilities.areBitsSet(getStatus(), 536870912);
   }

   /**
    * Whether there is new data for this data set that has not been read yet.
    *
    * @return true if there is new data for this data set that has not been read yet
    */
   public boolean isStatusNewData() {
      return Utilities.areBitsSet(getStatus(), 1073741824);
   }

   /**
    * Returns true if CPU is online, false if CPU is offline.
    *
    * @return true if CPU is online
    */
   public boolean isStatusOnline() {
      return Utilities.areBitsSet(getStatus(), 1);
   }

   /**
    * Returns whether the private flag is set.
    *
    * @return true if the device is configured as private
    */
   public boolean isStatusPrivate() {
      return Utilities.areBitsSet(getStatus(), 2);
   }

   /**
    * Returns whether the CPU is virtual.
    *
    * @return true if the CPU is virtual; false if it is a real CPU
    */
   public boolean isStatusVirtual() {
      return Utilities.areBitsSet(getStatus(), 65536);
   }

   /**
    * Sets or clears the active flag.
    *
    * @param enabled iff true, the CPU is active
    */
   public void setStatusActive(boolean enabled) {
      setStatus(Utilities.setBits(getStatus(), enabled, Integer.MIN_VALUE));
   }

   /**
    * Sets or clears the allow private flag.
    *
    * @param enabled iff true, private connections are allowed
    */
   public void setStatusAllowPrivate(boolean enabled) {
      setStatus(Utilities.setBits(getStatus(), enabled, 131072));
   }

   /**
    * Sets or clears the force private flag.
    *
    * @param enabled iff true, private connections are forced
    */
   public void setStatusForcePrivate(boolean enabled) {
      setStatus(Utilities.setBits(getStatus(), enabled, 262144));
   }

   /**
    * Sets or clears the fix frame flag.
    *
    * @param enabled iff true, the fix frame flag is set
    */
   public void setStatusFixFrame(boolean enabled) {
      setStatus(Utilities.setBits(getStatus(), enabled, 524288));
   }

   /**
    * Sets or clears the delete flag.
    *
    * @param enabled iff true, the delete flag is set
    */
   public void setStatusDelete(boolean enabled) {
      setStatus(Utilities.setBits(getStatus(), enabled, 536870912));
   }

   /**
    * Indicates whether new data to register has not yet been read.
    *
    * @param enabled iff true, there is new data for this data set that has not been read yet
    */
   public void setStatusNewData(boolean enabled) {
      setStatus(Utilities.setBits(getStatus(), enabled, 1073741824));
   }

   /**
    * Sets online or offline mode of the CPU.
    *
    * @param enabled iff true, the CPU is online
    */
   public void setStatusOnline(boolean enabled) {
      setStatus(Utilities.setBits(getStatus(), enabled, 1));
   }

   /**
    * Sets or clears the private flag.
    *
    * @param enabled iff true, the device is configured as private
    */
   public void setStatusPrivate(boolean enabled) {
      setStatus(Utilities.setBits(getStatus(), enabled, 2));
   }

   /**
    * Sets or clears the virtual flag.
    *
    * @param enabled iff true, the CPU is virtual
    */
   public void setStatusVirtual(boolean enabled) {
      setStatus(Utilities.setBits(getStatus(), enabled, 65536));
   }

   @Override
   protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
      // Unknown property names are ignored.
      if (PROPERTY_NAME.equals(propertyName)) {
         setName(String.class.cast(value));
      } else if (PROPERTY_STATUS.equals(propertyName)) {
         setStatus(Integer.class.cast(value));
      } else if (PROPERTY_CONSOLE.equals(propertyName)) {
         setConsole(Integer.class.cast(value));
      } else if (PROPERTY_REAL_CPU.equals(propertyName)) {
         setRealCpu(Integer.class.cast(value));
      } else if (PROPERTY_ID.equals(propertyName)) {
         setId(Integer.class.cast(value));
      } else if (PROPERTY_PORTS.equals(propertyName)) {
         setPorts(Integer.class.cast(value));
      } else if (PROPERTY_EXTENDER.equals(propertyName)) {
         // For array properties, indizes[0] selects the slot that is rolled back.
         setExtender(indizes[0], Integer.class.cast(value));
      } else if (PROPERTY_CPUINDEX.equals(propertyName)) {
         // The CPU index is rolled back separately from the extender although both share one word.
         setCpuIndex(indizes[0], Integer.class.cast(value));
      } else if (PROPERTY_CONNECT.equals(propertyName)) {
         setConnect(indizes[0], Integer.class.cast(value));
      }
   }

   @Override
   public void writeData(final CfgWriter cfgWriter) throws ConfigException {
      Level logLevel = Level.FINER;
      boolean isLoggable = LOG.isLoggable(logLevel);
      if (isLoggable) {LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NAME});}
      // The name is written as a fixed 16-wide field, and readData reads it back with the same
      // width.
      cfgWriter.writeString(getName(), 16);
      if (isLoggable) {LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});}
      cfgWriter.writeInteger(getStatus());
      if (isLoggable) {LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_CONSOLE});}
      cfgWriter.writeInteger(getConsole());
      if (isLoggable) {LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_REAL_CPU});}
      cfgWriter.writeInteger(getRealCpu());
      if (isLoggable) {LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_ID});}
      cfgWriter.writeInteger(getId());
      if (isLoggable) {LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PORTS});}
      cfgWriter.writeInteger(getPorts());
      // Each slot is written as one integer, with the CPU index in the upper half and the extender
      // in the lower half.
      for (int idx = 0; idx < extender.length; ++idx) {
         if (isLoggable) {LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_EXTENDER, idx});}
         // CPU index in the upper 16 bit, extender in the lower 16 bit
         int value = getCpuIndex(idx) << 16;
         value |= getExtender(idx);
         cfgWriter.writeInteger(value);
      }
      for (int idx = 0; idx < connect.length; ++idx) {
         if (isLoggable) {LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_CONNECT, idx});}
         cfgWriter.writeInteger(connect[idx]);
      }
   }

   @Override
   public void readData(final CfgReader cfgReader) throws ConfigException {
      Level logLevel = Level.FINER;
      boolean isLoggable = LOG.isLoggable(logLevel);
      if (isLoggable) {LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NAME});}
      String name = cfgReader.readString(16);
      // A value changed in the UI but not yet committed takes precedence over the value just read.
      if (!isPropertyChangedByUI(PROPERTY_NAME)) {
         setName(name);
      }
      if (isLoggable) {LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});}
      int status = cfgReader.readInteger();
      if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
         setStatus(status);
      }
      if (isLoggable) {LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_CONSOLE});}
      int console = cfgReader.readInteger();
      if (!isPropertyChangedByUI(PROPERTY_CONSOLE)) {
         setConsole(console);
      }
      if (isLoggable) {LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_REAL_CPU});}
      int realCpu = cfgReader.readInteger();
      if (!isPropertyChangedByUI(PROPERTY_REAL_CPU)) {
         setRealCpu(realCpu);
      }
      if (isLoggable) {LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_ID});}
      int id = cfgReader.readInteger();
      if (!isPropertyChangedByUI(PROPERTY_ID)) {
         setId(id);
      }
      if (isLoggable) {LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PORTS});}
      int ports = cfgReader.readInteger();
      if (!isPropertyChangedByUI(PROPERTY_PORTS)) {
         setPorts(ports);
      }
      // Every field is read in the same order and width as writeData writes it. Each value is
      // consumed even when a UI change keeps the local one, so the following fields stay aligned.
      for (int idx = 0; idx < this.extender.length; ++idx) {
         if (isLoggable) {LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_EXTENDER, idx});}
         int extender = cfgReader.readInteger();
         if (!isPropertyChangedByUI(PROPERTY_EXTENDER, idx)) {
            setExtender(idx, extender & 0x0000ffff);
            // The stored word is split here in the same layout writeData builds. For example,
            // 0x00030005 gives extender 5 and CPU index 3. Both halves are set only when the
            // extender entry at this index has no pending UI change.
            setCpuIndex(idx, extender >> 16);
         }
      }
      for (int idx = 0; idx < this.connect.length; ++idx) {
         if (isLoggable) {LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_CONNECT, idx});}
         int connect = cfgReader.readInteger();
         if (!isPropertyChangedByUI(PROPERTY_CONNECT)) {
            setConnect(idx, connect);
         }
      }
   }

   /**
    * Returns the associated extenders that are online.
    *
    * @return the online extenders
    */
   public Collection<ExtenderData> getOnlineExtenders() {
      final Collection<ExtenderData> onlineExtenders = new ArrayList<>();
      for (ExtenderData extenderData: getExtenderDatas()) {
         if (null != extenderData && Utilities.areBitsSet(extenderData.getStatus(), 1)) {
            onlineExtenders.add(extenderData);
         }
      }
      return onlineExtenders;
   }

   /**
    * Returns if a CPU is available.
    *
    * @return true if the CPU is available, false if not
    */
   public boolean isAvailable() {
      // && binds tighter than ||, so this reads active AND (virtual OR (ports != 0 AND no real CPU
      // referenced)).
      return isStatusActive() && (isStatusVirtual() || 0 != getPorts() && 0 == getRealCpu());
   }

   /**
    * Checks whether this CPU data object is online and updates its online flag.
    *
    * @return true iff this CPU data object is online
    */
   public boolean isOnline() {
      // falls alle angeschlossenen Extender online sind, dann CPU online setzen
      // wenn die Anzahl der verbundenen Extender nicht uebereinstimmt, dann offline !
      boolean online = isStatusActive() && getOnlineExtenders().size() > 0 && getPorts() == getOnlineExtenders().size();
      // This check has a side effect. It rewrites the online status bit and fires a status change
      // every time it is called.
      setStatusOnline(online);
      return online;
   }

   /**
    * Returns true if the CPU is not virtual.
    *
    * @return true if the CPU is real, false if it is virtual
    */
   public boolean isReal() {
      return !isStatusVirtual();
   }

   /**
    * Checks if the CPU is virtual.
    *
    * @return true if cpu is virtual, else false
    */
   public boolean isVirtual() {
      return isStatusVirtual();
   }

   public ConsoleData getConsoleData() {
      // References are stored 1-based with 0 for none, so this lookup passes -1 when no console is
      // set.
      return getConfigDataManager().getConsoleData(console - 1);
   }

   public void setConsoleData(ConsoleData consoleData) {
      // The inverse of getConsoleData: an object id of 4 is stored as 5, and null is stored as 0.
      setConsole(null == consoleData ? 0 : consoleData.getOId() + 1);
   }

   public ExtenderData getExtenderData(int idx) {
      return getConfigDataManager().getExtenderData(getExtender(idx) - 1);
   }

   public Collection<ExtenderData> getExtenderDatas() {
      final Collection<ExtenderData> extenderDatas = new ArrayList<>();
      for(int i = 0; i < extender.length; ++i) {
         final ExtenderData extenderData = getExtenderData(i);
         // Only entries the manager resolves are returned, so unused slots (stored 0) do not
         // appear.
         if (null != extenderData) {
            extenderDatas.add(extenderData);
         }
      }
      return extenderDatas;
   }

   public void setExtenderData(int idx, ExtenderData extenderData) {
      setExtender(idx, null == extenderData ? 0 : extenderData.getOId() + 1);
   }

   public CpuData getRealCpuData() {
      return getConfigDataManager().getCpuData(getRealCpu() - 1);
   }

   public void setRealCpuData(CpuData cpuData) {
      setRealCpu(null == cpuData ? 0 : cpuData.getOId() + 1);
   }

   public void removeFromAssociatedExtenderDatas(final boolean dependencyCommit, final Threshold threshold) {
      for (final ExtenderData extenderData: getExtenderDatas()) {
         // Only extenders that point back to this CPU are detached. A mismatch is logged and left
         // unchanged.
         if (equals(extenderData.getCpuData())) {
            // The extender's threshold is borrowed for the change and then restored, as in delete.
            final Threshold oldThreshold = extenderData.getThreshold();
            extenderData.setThreshold(threshold);
            extenderData.setCpuData(null);
            if (dependencyCommit) {
               extenderData.commit(threshold);
            }
            extenderData.setThreshold(oldThreshold);
         } else {
            LOG.log(Level.CONFIG, "{0} has {1} attached and it is not configured be attached to the CpuData.",
                  new Object[]{getFqn(), extenderData.getFqn()});
         }
      }
   }

   public void removeFromAssociatedConsoleDatas(final boolean dependencyCommit, final Threshold threshold) {
      // Only active consoles are visited. Each one is committed only if something in it changed
      // and dependencyCommit is true.
      for (final ConsoleData consoleData: getConfigDataManager().getActiveConsoles()) {
         boolean hasChanged = false;
         final Threshold oldThreshold = consoleData.getThreshold();
         consoleData.setThreshold(threshold);
         if (!consoleData.isNoAccess(this)) {
            consoleData.setNoAccess(this, true);
            hasChanged = true;
         }
         if (consoleData.isVideoAccess(this)) {
            consoleData.setVideoAccess(this, false);
            hasChanged = true;
         }
         if (consoleData.isStatusPrivate()) {
            consoleData.setStatusPrivate(false);
            hasChanged = true;
         }
         for(int i = 0; i < 16; ++i) {
            if (equals(consoleData.getFavoriteData(i))) {
               consoleData.setFavoriteData(i, null);
               hasChanged = true;
            }
         }
         // Besides removing this CPU as the console's CPU, the video-only flag is cleared in the
         // same step.
         if (equals(consoleData.getCpuData())) {
            consoleData.setCpuData(null);
            consoleData.setStatusVideoOnly(false);
            hasChanged = true;
         }
         // Unchanged consoles are not committed even when dependencyCommit is true.
         if (hasChanged && dependencyCommit) {
            consoleData.commit(threshold);
         }
         // Restored on every path, changed or not, so the console keeps its original threshold.
         consoleData.setThreshold(oldThreshold);
      }
   }

   public void removeFromAssociatedUserDatas(final boolean commitDependencies, final Threshold threshold) {
      // Same cleanup as for consoles, without the private flag, CPU reference or video-only
      // handling.
      for (final UserData userData: getConfigDataManager().getActiveUsers()) {
         boolean hasChanged = false;
         final Threshold oldThreshold = userData.getThreshold();
         userData.setThreshold(threshold);
         if (!userData.isNoAccess(this)) {
            userData.setNoAccess(this, true);
            hasChanged = true;
         }
         if (userData.isVideoAccess(this)) {
            userData.setVideoAccess(this, false);
            hasChanged = true;
         }
         for(int i = 0; i < 16; ++i) {
            if (equals(userData.getFavoriteData(i))) {
               userData.setFavoriteData(i, null);
               hasChanged = true;
            }
         }
         if (hasChanged && commitDependencies) {
            userData.commit(threshold);
         }
         userData.setThreshold(oldThreshold);
      }
   }

   /**
    * Deletes the data from this data object.
    *
    * @param internalCommit iff true, the changes are committed
    */
   @Override
   public void delete(boolean internalCommit) {
      // The delete flag is set before the references are removed. initDefaults below resets status
      // to 0, so the flag is cleared again before the final commit.
      setStatusDelete(true);
      // The dependents are changed under this object's threshold, and each one is committed only
      // when internalCommit is true.
      removeFromAssociatedConsoleDatas(internalCommit, getThreshold());
      removeFromAssociatedExtenderDatas(internalCommit, getThreshold());
      removeFromAssociatedUserDatas(internalCommit, getThreshold());
      if(null != getRealCpuData()) {
         // The real CPU's own threshold is saved, swapped for this object's threshold during the
         // change and then restored. The other dependents below follow the same pattern.
         final Threshold cpuOldThreshold = getRealCpuData().getThreshold();
         getRealCpuData().setThreshold(getThreshold());
         getRealCpuData().setRealCpuData(null);
         if (internalCommit) {
            getRealCpuData().commit(getThreshold());
         }
         getRealCpuData().setThreshold(cpuOldThreshold);
      }
      // Clears all fields through the setters, so each reset fires a property change before the
      // commit.
      initDefaults();
      if (internalCommit) {
         commit(getThreshold());
      }
   }

   @Override
   public void delete() {
      delete(true);
   }

}
