/*
 * Holds one console's configuration as plain fields. Each setter fires a property change with the
 * old and new value, and rollbackImplImpl replays such a value by property name to restore it.
 * Links to CPUs, extenders and other consoles are stored as object id plus one, so zero means no
 * link, and the get…Data methods resolve them through the ConfigDataManager. writeData and
 * readData move every field to and from a configuration stream in one fixed order, which both
 * methods must keep identical. delete detaches the extenders, CPUs and real consoles that point at
 * this console, then resets all fields through initDefaults.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.collection.AdvancedBitSet;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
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
 * Console record backed by a single status word, packed extender slots and two per-CPU access bit
 * sets, all sized when the object is built.
 */
public final class ConsoleData extends AbstractData implements DataObject, AccessControlObject, FavoriteObject, TeraCommunicatable {
  private final static Logger LOG = Logger.getLogger(ConsoleData.class.getName());
  
  /**
   * Property names are this prefix plus a field name, for example PROPERTY_NAME is
   * "ConsoleData.Name". rollbackImplImpl and the isPropertyChangedByUI guards in readData match on
   * these full strings.
   */
  public static final String PROPERTY_BASE = "ConsoleData.";
  
  public static final String FIELD_NAME = "Name";
  public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
  
  public static final String FIELD_STATUS = "Status";
  public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
  
  /**
   * Within this class these flag names appear only as keys inside BIT_FIELD_MAP. The flag setters
   * all go through setStatus, which fires PROPERTY_STATUS for the whole word.
   */
  public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
  public static final String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
  public static final String PROPERTY_STATUS_NEW_DATA = PROPERTY_STATUS + ".NewData";
  public static final String PROPERTY_STATUS_ONLINE = PROPERTY_STATUS + ".Online";
  public static final String PROPERTY_STATUS_PRIVATE = PROPERTY_STATUS + ".Private";
  public static final String PROPERTY_STATUS_VIRTUAL = PROPERTY_STATUS + ".Virtual";
  public static final String PROPERTY_STATUS_ALLOWLOGIN = PROPERTY_STATUS + ".AllowLogin";
  public static final String PROPERTY_STATUS_FORCELOGIN = PROPERTY_STATUS + ".ForceLogin";
  public static final String PROPERTY_STATUS_LOSFRAME = PROPERTY_STATUS + ".LOSFrame";
  public static final String PROPERTY_STATUS_ALLOWSCAN = PROPERTY_STATUS + ".AllowScan";
  public static final String PROPERTY_STATUS_FORCESCAN = PROPERTY_STATUS + ".ForceScan";
  public static final String PROPERTY_STATUS_MULTICONTROLACTIVE = PROPERTY_STATUS + ".MultiControlActive";
  public static final String PROPERTY_STATUS_MULTICONTROLMASTER = PROPERTY_STATUS + ".MultiControlMaster";
  public static final String PROPERTY_STATUS_MULTICONTROLFRAME = PROPERTY_STATUS + ".MultiControlFrame";
  public static final String PROPERTY_STATUS_PORTMODE = PROPERTY_STATUS + ".PortMode";
  public static final String PROPERTY_STATUS_REDUNDANT = PROPERTY_STATUS + ".Redundant";
  public static final String PROPERTY_STATUS_FORCEMACRO = PROPERTY_STATUS + ".ForceMacro";
  public static final String PROPERTY_STATUS_OSDDISABLED = PROPERTY_STATUS + ".OsdDisabled";
  public static final String PROPERTY_STATUS_REFERENCE = PROPERTY_STATUS + ".Reference";
  
  public static final String FIELD_CPU = "CPU";
  public static final String PROPERTY_CPU = PROPERTY_BASE + FIELD_CPU;
  
  public static final String FIELD_RDCPU = "RDCPU";
  public static final String PROPERTY_RDCPU = PROPERTY_BASE + FIELD_RDCPU;
  
  public static final String FIELD_CONSOLE_VIRTUAL = "ConsoleVirtual";
  public static final String PROPERTY_CONSOLE_VIRTUAL = PROPERTY_BASE + FIELD_CONSOLE_VIRTUAL;
  
  public static final String FIELD_SCAN_TIME = "ScanTime";
  public static final String PROPERTY_SCAN_TIME = PROPERTY_BASE + FIELD_SCAN_TIME;
  
  public static final String FIELD_ID = "ID";
  public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;
  
  public static final String FIELD_PORTS = "Ports";
  public static final String PROPERTY_PORTS = PROPERTY_BASE + FIELD_PORTS;
  
  public static final String FIELD_EXTENDER = "Extender";
  public static final String PROPERTY_EXTENDER = PROPERTY_BASE + FIELD_EXTENDER;
  
  public static final String FIELD_CPUINDEX = "CpuIndex";
  public static final String PROPERTY_CPUINDEX = PROPERTY_BASE + FIELD_CPUINDEX;
  
  public static final String FIELD_MSC = "Msc";
  public static final String PROPERTY_MSC = PROPERTY_BASE + FIELD_MSC;
  
  public static final String FIELD_USER = "User";
  public static final String PROPERTY_USER = PROPERTY_BASE + FIELD_USER;
  
  public static final String FIELD_PRIORITY = "Priority";
  public static final String PROPERTY_PRIORITY = PROPERTY_BASE + FIELD_PRIORITY;
  
  public static final String FIELD_CPUCOLOR = "CpuColor";
  public static final String PROPERTY_CPUCOLOR = PROPERTY_BASE + FIELD_CPUCOLOR;
  
  public static final String FIELD_FIXCOLOR = "FixColor";
  public static final String PROPERTY_FIXCOLOR = PROPERTY_BASE + FIELD_FIXCOLOR;
  
  public static final String FIELD_RESERVED = "Reserved";
  public static final String PROPERTY_RESERVED = PROPERTY_BASE + FIELD_RESERVED;
  
  public static final String FIELD_VIDEO_ACCESS = "VideoAccess";
  public static final String PROPERTY_VIDEO_ACCESS = PROPERTY_BASE + FIELD_VIDEO_ACCESS;
  
  public static final String FIELD_NO_ACCESS = "NoAccess";
  public static final String PROPERTY_NO_ACCESS = PROPERTY_BASE + FIELD_NO_ACCESS;
  
  /**
   * There is no PROPERTY_ constant for favorites. The favorite setter fires the literal
   * "FavoriteObject.Favorite", and FIELD_FAVORITE appears only in log messages.
   */
  public static final String FIELD_FAVORITE = "Favorite";
  
  /**
   * Maps PROPERTY_STATUS to the named bits of the status word. Both the map and the collection
   * inside it are wrapped as unmodifiable in the static block.
   */
  public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;
 
  /**
   * Length of the reserved array, so writeData and readData each move exactly this many reserved
   * integers.
   */
  public static final int RESERVED_SIZE = 1;
  
  static {
    // Each mask matches the one used by the corresponding isStatus…/setStatus… pair, for example
    // Active is 0x80000000, the top bit of the word.
    final Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, 0x80000000));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, 0x20000000));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW_DATA, 0x40000000));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ONLINE, 0x00000001));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_PRIVATE, 0x00000002));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_VIRTUAL, 0x00010000));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ALLOWLOGIN, 0x00020000));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_FORCELOGIN, 0x00040000));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_LOSFRAME, 0x00080000));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_PORTMODE, 0x01000000));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_REDUNDANT, 0x02000000));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_FORCEMACRO, 0x04000000));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_OSDDISABLED, 0x08000000));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_REFERENCE, 0x00008000));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_MULTICONTROLACTIVE, 0x00400000));
    bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_MULTICONTROLMASTER, 0x00800000));
 
    final Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
    bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
    BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
  }
  
  /**
   * Raised by initDefaults and by readData around their bulk updates, then lowered again. Other
   * code can read and set it through isInitMode and setInitMode.
   */
  private boolean init = false;
  private String name = "";
  private int status = 0;
  private int cpu = 0;
  private int rdCpu = 0;
  private int consoleVirtual = 0;
  private int scanTime = 0;
  private int id = 0;
  /**
   * Expected number of extenders. isOnline compares it with the count of online extenders, and
   * isAvailable treats zero as not available.
   */
  private int ports = 0;
  /**
   * Each slot packs two id-plus-one references: the low 16 bits name an extender, and the high 16
   * bits name a CPU index. For example, extender oid 4 and CPU oid 2 give 0x00030005.
   */
  private final int[] extender = createArrayInt(8);
  private final int[] msc = createArrayInt(3);
  /**
   * Left at Java's default of zero until initDefaults or readData sets it.
   */
  private int user;
  private int priority = 0;
  private int cpuColor = 0;
  /**
   * Kept as an enum here. It is written as its RGB code and turned back into the enum through
   * FixColor.valueOf(int).
   */
  private TeraConstants.FixColor fixColor = TeraConstants.FixColor.NONE;
  private final int[] reserved = createArrayInt(RESERVED_SIZE);
  /**
   * One bit per CPU, indexed by the CPU's object id. The length comes from the metadata CPU count
   * at construction time.
   */
  private final AdvancedBitSet videoAccess;
  /**
   * Starts with every CPU bit set, and initDefaults restores that same state.
   */
  private final AdvancedBitSet noAccess;
  /**
   * Holds CPU references as object id plus one. The length is the metadata favorites count read
   * once in the constructor.
   */
  private final int[] favorite;

  /**
   * The CPU count and favorites count are read from the manager's metadata here and fix the sizes
   * of the access sets and the favorites for this object's lifetime.
   */
  public ConsoleData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
    super(pcs, configDataManager, oid, fqn);
    initCommitRollback();
 
    videoAccess = new AdvancedBitSet(configDataManager.getConfigMetaData().getCpuCount());
    noAccess = new AdvancedBitSet(configDataManager.getConfigMetaData().getCpuCount());
    favorite = createArrayInt(configDataManager.getConfigMetaData().getFavoritesCount()); 
    for (int i = 0; i < configDataManager.getConfigMetaData().getCpuCount(); ++i) {
      noAccess.set(i, true);
    }
  }
  
  @Override
  public void initDefaults() {
    super.initDefaults();
    
    init = true;
    for (int i = 0; i < msc.length; ++i) {
      setMSC(i, 0);
    }
    setUser(0);
    setPriority(0);
    for (int i = 0; i < reserved.length; ++i) {
      setReserved(i, 0);
    }
    // Passing null stores 0, the "no link" value, through the id-plus-one convention.
    setConsoleDataVirtual(null);
    setCpuData(null);
    setRdCpuData(null);
    for (int i = 0; i < extender.length; ++i) {
      setExtenderData(i, null);
    }
    
    setScanTime(5);
    setId(0);    
    // The bit sets are cleared and refilled directly rather than through setVideoAccess or
    // setNoAccess, so no per-CPU events are produced.
    videoAccess.clear();
    noAccess.clear();
    for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount(); ++i) {
      noAccess.set(i, true);
    }
    for (int i = 0; i < favorite.length; ++i) {
      setFavoriteData(i, null);
    }
    setName("");
    setPorts(0);
    // Status is reset last. Because zero has the reference bit clear, this does not register the
    // console with the manager.
    setStatus(0);
    
    init = false;
  }

  public void setInitMode(boolean initMode) {
    init = initMode;
  }
  
  public boolean isInitMode() {
    return init;
  }
  
  public int getRdCpu() {
    return rdCpu;
  }

  public void setRdCpu(int rCpu) {
    int oldValue = this.rdCpu;
    this.rdCpu = rCpu;
    firePropertyChange(PROPERTY_RDCPU, oldValue, this.rdCpu);
  }

  public int getConsoleVirtual() {
    return consoleVirtual;
  }

  public void setConsoleVirtual(int consoleVirtual) {
    int oldValue = this.consoleVirtual;
    this.consoleVirtual = consoleVirtual;
    firePropertyChange(PROPERTY_CONSOLE_VIRTUAL, oldValue, this.consoleVirtual);
  }

  /**
   * idx must be 0 to 2. Any other index throws ArrayIndexOutOfBoundsException.
   */
  public int getMSC(int idx) {
    return msc[idx];
  }

  public void setMSC(int idx, int msc) {
    int oldValue = this.msc[idx];
    this.msc[idx] = msc;
    // The index rides along with the event so rollback can put the old value back into the same
    // slot through indizes[0].
    firePropertyChange(PROPERTY_MSC, oldValue, this.msc[idx], idx);
  }

  public int getUser() {
    return user;
  }

  public void setUser(int user) {
    int oldValue = this.user;
    this.user = user;
    firePropertyChange(PROPERTY_USER, oldValue, this.user);
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    int oldValue = this.priority;
    this.priority = priority;
    firePropertyChange(PROPERTY_PRIORITY, oldValue, this.priority);
  }

  public int getCpuColor() {
    return cpuColor;
  }

  public void setCpuColor(int cpuColor) {
    int oldValue = this.cpuColor;
    this.cpuColor = cpuColor;
    firePropertyChange(PROPERTY_CPUCOLOR, oldValue, this.cpuColor);
  }

  public TeraConstants.FixColor getFixColor() {
    return fixColor;
  }

  public void setFixColor(TeraConstants.FixColor fixColor) {
    TeraConstants.FixColor oldValue = this.fixColor;
    this.fixColor = fixColor;
    firePropertyChange(PROPERTY_FIXCOLOR, oldValue, this.fixColor);
  }

  public int getReserved(int idx) {
    return reserved[idx];
  }

  public void setReserved(int idx, int reserved) {
    int oldValue = this.reserved[idx];
    this.reserved[idx] = reserved;
    firePropertyChange(PROPERTY_RESERVED, oldValue, this.reserved[idx], idx);
  }

  public int getCpu() {
    return cpu;
  }

  public void setCpu(int cpu) {
    int oldValue = this.cpu;
    this.cpu = cpu;
    firePropertyChange(PROPERTY_CPU, oldValue, this.cpu);
  }

  /**
   * Returns the high half of the slot by shifting right 16 bits. For example, 0x00030005 gives 3.
   */
  public int getCpuIndex(int idx) {
    return (extender[idx] >> 16);
  }

  /**
   * Clears the high half, keeping the extender reference in the low half, then ORs in the shifted
   * value. For example, slot 0x00030005 with cpuIndex 7 becomes 0x00070005, and the event carries
   * old 3 and new 7.
   */
  public void setCpuIndex(int idx, int cpuIndex) {
    int oldValue = extender[idx] >> 16;
    extender[idx] &= 0x0000ffff;
    extender[idx] |= (cpuIndex << 16);
    firePropertyChange(PROPERTY_CPUINDEX, oldValue, cpuIndex, idx);
  }

  /**
   * Masks off the high half. For example, 0x00030005 gives 5.
   */
  public int getExtender(int idx) {
    return (extender[idx] & 0x0000ffff);
  }

  /**
   * Keeps the CPU-index half and replaces the low half. For example, slot 0x00030005 with extender
   * 9 becomes 0x00030009.
   */
  public void setExtender(int idx, int extender) {
    int oldValue = this.extender[idx] & 0x0000ffff;
    this.extender[idx] &= 0xffff0000;
    this.extender[idx] |= extender;
    firePropertyChange(PROPERTY_EXTENDER, oldValue, extender, idx);
  }

  public int getScanTime() {
    return scanTime;
  }

  public void setScanTime(int scanTime) {
    int oldValue = this.scanTime;
    this.scanTime = scanTime;
    firePropertyChange(PROPERTY_SCAN_TIME, oldValue, this.scanTime);
  }

  @Override
  public int getId() {
    return id;
  }

  public void setId(int id) {
    int oldValue = this.id;
    this.id = id;
    firePropertyChange(PROPERTY_ID, oldValue, this.id);
  }

  /**
   * A null collection takes AdvancedBitSet's no-argument setBits path. Otherwise each CPU's object
   * id is handed over as a bit index. Unlike setVideoAccess, this method fires no property change.
   */
  public void setVideoAccessCpus(Collection<CpuData> cpuDatas) {
    if (null == cpuDatas) {
      videoAccess.setBits();
    } else {
      int[] bitIndex = new int[cpuDatas.size()];
      CpuData[] cds = cpuDatas.toArray(new CpuData[cpuDatas.size()]);
      for (int i = 0; i < bitIndex.length; ++i) {
        bitIndex[i] = cds[i].getOId();
      }
      videoAccess.setBits(bitIndex);
    }
  }

  /**
   * Same handling as setVideoAccessCpus, applied to the noAccess set, and likewise fires no
   * property change.
   */
  public void setNoAccessCpus(Collection<CpuData> cpuDatas) {
    if (null == cpuDatas) {
      noAccess.setBits();
    } else {
      int[] bitIndex = new int[cpuDatas.size()];
      CpuData[] cds = cpuDatas.toArray(new CpuData[cpuDatas.size()]);
      for (int i = 0; i < bitIndex.length; ++i) {
        bitIndex[i] = cds[i].getOId();
      }
      noAccess.setBits(bitIndex);
    }
  }

  @Override
  public int getFavorite(int idx) {
    return favorite[idx];
  }

  /**
   * The literal property name must stay equal to the string tested in rollbackImplImpl and in
   * readData's favorite guard.
   */
  @Override
  public void setFavorite(int idx, int favorite) {
    int oldValue = this.favorite[idx];
    this.favorite[idx] = favorite;
    firePropertyChange("FavoriteObject.Favorite", oldValue, this.favorite[idx], idx);
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    String oldValue = this.name;
    this.name = name;
    firePropertyChange(PROPERTY_NAME, oldValue, this.name);
  }

  public int getPorts() {
    return ports;
  }

  public void setPorts(int ports) {
    int oldValue = this.ports;
    this.ports = ports;
    firePropertyChange(PROPERTY_PORTS, oldValue, this.ports);
  }

  public int getStatus() {
    return status;
  }

  /**
   * When the new word has the reference bit (0x00008000) set, the console registers itself with
   * the manager before the event fires. Clearing the bit here does not unregister it; only
   * setStatusReference(false) does that.
   */
  public void setStatus(int status) {
    int oldValue = this.status;
    this.status = status;
    if (Utilities.areBitsSet(status, 0x00008000))
      getConfigDataManager().setReferenceConsoleData(this);
    firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
  }

  /**
   * Each flag getter tests one mask of the current status word with Utilities.areBitsSet.
   */
  public boolean isStatusActive() {
    return Utilities.areBitsSet(getStatus(), 0x80000000);
  }

  public boolean isStatusDelete() {
    return Utilities.areBitsSet(getStatus(), 0x20000000);
  }

  public boolean isStatusNewData() {
    return Utilities.areBitsSet(getStatus(), 0x40000000);
  }

  public boolean isStatusOnline() {
    return Utilities.areBitsSet(getStatus(), 0x00000001);
  }

  public boolean isStatusPrivate() {
    return Utilities.areBitsSet(getStatus(), 0x00000002);
  }

  public boolean isStatusVideoOnly() {
    return Utilities.areBitsSet(getStatus(), 0x00000004);
  }

  public boolean isStatusVirtual() {
    return Utilities.areBitsSet(getStatus(), 0x00010000);
  }

  public boolean isStatusAllowLogin() {
    return Utilities.areBitsSet(getStatus(), 0x00020000);
  }

  public boolean isStatusForceLogin() {
    return Utilities.areBitsSet(getStatus(), 0x00040000);
  }

  public boolean isStatusLosFrame() {
    return Utilities.areBitsSet(getStatus(), 0x00080000);
  }

  public boolean isStatusAllowScan() {
    return Utilities.areBitsSet(getStatus(), 0x00100000);
  }

  public boolean isStatusForceScan() {
    return Utilities.areBitsSet(getStatus(), 0x00200000);
  }

  public boolean isStatusMultiControlActive() {
    return Utilities.areBitsSet(getStatus(), 0x00400000);
  }

  public boolean isStatusMultiControlMaster() {
    return Utilities.areBitsSet(getStatus(), 0x00800000);
  }
  
  public boolean isStatusPortMode() {
    return Utilities.areBitsSet(getStatus(), 0x01000000);
  }
  
  public boolean isStatusRedundancy() {
    return Utilities.areBitsSet(getStatus(), 0x02000000);
  }
  
  public boolean isStatusForceMacro() {
    return Utilities.areBitsSet(getStatus(), 0x04000000);
  }
  
  public boolean isStatusOsdDisabled() {
    return Utilities.areBitsSet(getStatus(), 0x08000000);
  }
  
  public boolean isStatusReference() {
    return Utilities.areBitsSet(getStatus(), 0x00008000);
  }
  
  /**
   * Each flag setter rewrites the whole word through setStatus, so one PROPERTY_STATUS event fires
   * with the full int. For example, status 0 with setStatusActive(true) becomes 0x80000000.
   */
  public void setStatusActive(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x80000000));
  }

  public void setStatusDelete(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x20000000));
  }

  public void setStatusNewData(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x40000000));
  }

  public void setStatusOnline(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x00000001));
  }

  public void setStatusPrivate(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x00000002));
  }

  public void setStatusVideoOnly(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x00000004));
  }

  public void setStatusVirtual(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x00010000));
  }

  public void setStatusAllowLogin(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x00020000));
  }

  public void setStatusForceLogin(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x00040000));
  }

  public void setStatusLosFrame(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x00080000));
  }

  public void setStatusAllowScan(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x00100000));
  }

  public void setStatusForceScan(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x00200000));
  }

  public void setStatusMultiControlActive(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x00400000));
  }

  public void setStatusMultiControlMaster(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x00800000));
  }
  
  public void setStatusPortMode(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x01000000));
  }
  
  public void setStatusRedundancy(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x02000000));
  }
  
  public void setStatusForceMacro(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x04000000));
  }
  
  public void setStatusOsdDisabled(boolean enabled) {
    setStatus(Utilities.setBits(getStatus(), enabled, 0x08000000));
  }
  
  /**
   * When disabling, the manager's reference is cleared before the bit. When enabling, registration
   * happens inside setStatus once the bit is present.
   */
  public void setStatusReference(boolean enabled) {
    if (!enabled)
      getConfigDataManager().setReferenceConsoleData(null);

    setStatus(Utilities.setBits(getStatus(), enabled, 0x00008000));
  }
  
  @Override
  protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
    if (PROPERTY_NAME.equals(propertyName)) {
      setName(String.class.cast(value));
    } else if (PROPERTY_STATUS.equals(propertyName)) {
      setStatus(Integer.class.cast(value));
    } else if (PROPERTY_CPU.equals(propertyName)) {
      setCpu(Integer.class.cast(value));
    } else if (PROPERTY_RDCPU.equals(propertyName)) {
      setRdCpu(Integer.class.cast(value));
    } else if (PROPERTY_CONSOLE_VIRTUAL.equals(propertyName)) {
      setConsoleVirtual(Integer.class.cast(value));
    } else if (PROPERTY_SCAN_TIME.equals(propertyName)) {
      setScanTime(Integer.class.cast(value));
    } else if (PROPERTY_ID.equals(propertyName)) {
      setId(Integer.class.cast(value));
    } else if (PROPERTY_PORTS.equals(propertyName)) {
      setPorts(Integer.class.cast(value));
    } else if (PROPERTY_EXTENDER.equals(propertyName)) {
      setExtender(indizes[0], Integer.class.cast(value));
    } else if (PROPERTY_CPUINDEX.equals(propertyName)) {
      setCpuIndex(indizes[0], Integer.class.cast(value));
    } else if (PROPERTY_MSC.equals(propertyName)) {
      setMSC(indizes[0], Integer.class.cast(value));
    } else if (PROPERTY_USER.equals(propertyName)) {
      setUser(Integer.class.cast(value));
    } else if (PROPERTY_PRIORITY.equals(propertyName)) {
      setPriority(Integer.class.cast(value));
    } else if (PROPERTY_CPUCOLOR.equals(propertyName)) {
      setCpuColor(Integer.class.cast(value));
    } else if (PROPERTY_FIXCOLOR.equals(propertyName)) {
      setFixColor(TeraConstants.FixColor.class.cast(value));
    } else if (PROPERTY_RESERVED.equals(propertyName)) {
      setReserved(indizes[0], Integer.class.cast(value));
    } else if (PROPERTY_VIDEO_ACCESS.equals(propertyName)) {
      // For access bits the recorded index is the CPU's object id, so it is turned back into a
      // CpuData through the manager. Boolean.TRUE.equals maps a null value to false.
      setVideoAccess(getConfigDataManager().getCpuData(indizes[0]), Boolean.TRUE.equals(value));
    } else if (PROPERTY_NO_ACCESS.equals(propertyName)) {
      setNoAccess(getConfigDataManager().getCpuData(indizes[0]), Boolean.TRUE.equals(value));
    } else if ("FavoriteObject.Favorite".equals(propertyName)) {
      setFavorite(indizes[0], Integer.class.cast(value));
    }
  }

  @Override
  public void writeData(final CfgWriter cfgWriter) throws ConfigException {
    Level logLevel = Level.FINER;
    boolean loggable = LOG.isLoggable(logLevel);
    
    if (loggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
    // When the manager is anonymized, the name is replaced by one derived from the id. For
    // example, id 42 is written as "CON_00042". The width 0x10 matches readString(0x10) in
    // readData.
    cfgWriter.writeString(getConfigDataManager().isAnonymized() ? String.format("CON_%05d", getId()) : getName(), 0x10);
    if (loggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
    cfgWriter.writeInteger(getStatus());
    if (loggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_CPU});
    cfgWriter.writeInteger(getCpu());
    if (loggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_RDCPU});
    cfgWriter.writeInteger(getRdCpu());
    if (loggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_CONSOLE_VIRTUAL});
    cfgWriter.writeInteger(getConsoleVirtual());
    if (loggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_SCAN_TIME});
    cfgWriter.writeInteger(getScanTime());
    if (loggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_ID});
    cfgWriter.writeInteger(getId());
    if (loggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PORTS});
    cfgWriter.writeInteger(getPorts());
    for (int idx = 0; idx < extender.length; ++ idx) {
      if (loggable) LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_EXTENDER, idx});
      // Rejoins the two halves, which reproduces the stored slot value.
      int value = getCpuIndex(idx) << 16;
      value |= getExtender(idx);
      cfgWriter.writeInteger(value);
    }
    for (int idx = 0; idx < msc.length; ++ idx) {
      if (loggable) LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_MSC, idx});
      cfgWriter.writeInteger(getMSC(idx));
    }
    if (loggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_USER});
    cfgWriter.writeInteger(getUser());
    if (loggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PRIORITY});
    cfgWriter.writeInteger(getPriority());
    if (loggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_CPUCOLOR});
    cfgWriter.writeInteger(getCpuColor());
    if (loggable) LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_FIXCOLOR});
    cfgWriter.writeInteger(getFixColor().getRGBCode());
    for (int idx = 0; idx < reserved.length; ++ idx) {
      if (loggable) LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_RESERVED, idx});
      cfgWriter.writeInteger(getReserved(idx));
    }
    // One integer covers 32 CPUs, so a CPU count of 256 produces 8 integers. readData sizes its
    // array with the same expression.
    int[] lckControl = videoAccess.getAsIntArray(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
    for (int idx = 0; idx < lckControl.length; ++ idx) {
      if (loggable) LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_VIDEO_ACCESS, idx});
      cfgWriter.writeInteger(lckControl[idx]);
    }
    int[] lckVideo = noAccess.getAsIntArray(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
    for (int idx = 0; idx < lckVideo.length; ++ idx) {
      if (loggable) LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_NO_ACCESS, idx});
      cfgWriter.writeInteger(lckVideo[idx]);
    }
    // Always writes 16 integers, independent of the favorites array length.
    for (int idx = 0; idx < 16; ++ idx) {
      if (loggable) LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_FAVORITE, idx});
      int fav = getFavorite(idx);
      // newer versions pack favorites 17-32 into the upper 16 bits
      if (getConfigDataManager().getConfigMetaData().getVersion() >= 196613) {
        // When this branch runs, slot idx + 16 must exist, so the favorites count has to be at
        // least 32. For example, favorites 5 at idx 0 and 3 at idx 16 are written as 0x00030005.
        fav += (getFavorite(idx + 16) << 16);
      }
      cfgWriter.writeInteger(fav);
    }
  }

  @Override
  public void readData(final CfgReader cfgReader) throws ConfigException {
    Level logLevel = Level.FINER;
    boolean loggable = LOG.isLoggable(logLevel);
    
    if (loggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
    final String name = cfgReader.readString(0x10);
    if (!isPropertyChangedByUI(PROPERTY_NAME)) {
      setName(name);
    }
    if (loggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
    final int status = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
      setStatus(status);
    }
    if (loggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_CPU});
    final int cpu = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_CPU)) {
      setCpu(cpu);
    }
    if (loggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_RDCPU});
    final int rdCpu = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_RDCPU)) {
      setRdCpu(rdCpu);
    }
    if (loggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_CONSOLE_VIRTUAL});
    final int consoleVirtual = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_CONSOLE_VIRTUAL)) {
      setConsoleVirtual(consoleVirtual);
    }
    if (loggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_SCAN_TIME});
    final int scanTime = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_SCAN_TIME)) {
      setScanTime(scanTime);
    }
    if (loggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_ID});
    final int id = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_ID)) {
      setId(id);
    }
    if (loggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PORTS});
    final int ports = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_PORTS)) {
      setPorts(ports);
    }
    for (int idx = 0; idx < this.extender.length; ++ idx) {
      if (loggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_EXTENDER, idx});
      final int extender = cfgReader.readInteger();
      if (!isPropertyChangedByUI(PROPERTY_EXTENDER, idx)) {
        // Splits the stored integer back into its two halves. Each call fires its own event, so
        // rollback can restore them independently.
        setExtender(idx, extender & 0x0000ffff); // ID
        setCpuIndex(idx, extender >> 16); // CPU_INDEX
      }
    }
    for (int idx = 0; idx < this.msc.length; ++ idx) {
      if (loggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_MSC, idx});
      final int msc = cfgReader.readInteger();
      if (!isPropertyChangedByUI(PROPERTY_MSC, idx)) {
        setMSC(idx, msc);
      }
    }
    if (loggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_USER});
    final int user = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_USER)) {
      setUser(user);
    }
    if (loggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PRIORITY});
    final int priority = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_PRIORITY)) {
      setPriority(priority);
    }
    if (loggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_CPUCOLOR});
    final int cpuColor = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_CPUCOLOR)) {
      setCpuColor(cpuColor);
    }
    if (loggable) LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_FIXCOLOR});
    final int fixColor = cfgReader.readInteger();
    if (!isPropertyChangedByUI(PROPERTY_FIXCOLOR)) {
      setFixColor(TeraConstants.FixColor.valueOf(fixColor));
    }
    for (int idx = 0; idx < this.reserved.length; ++ idx) {
      if (loggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_RESERVED, idx});
      final int reserved = cfgReader.readInteger();
      if (!isPropertyChangedByUI(PROPERTY_RESERVED, idx)) {
        setReserved(idx, reserved);
      }
    }
    // The flag stays raised only while the two access sets are rebuilt.
    init = true;
    int[] lckControl = createArrayInt(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
    for (int idx = 0; idx < lckControl.length; ++ idx) {
      if (loggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_VIDEO_ACCESS, idx});
      lckControl[idx] = cfgReader.readInteger();
    }
    // The guard covers the whole set, so a UI change to any CPU's video access keeps all current
    // bits.
    if (!isPropertyChangedByUI(PROPERTY_VIDEO_ACCESS)) {
      // The set is cleared before being filled, so bits absent from the stream end up unset. No
      // property change is fired.
      videoAccess.clear();
      videoAccess.setFromInts(lckControl);
    }
    int[] lckVideo = createArrayInt(getConfigDataManager().getConfigMetaData().getCpuCount() / 32);
    for (int idx = 0; idx < lckVideo.length; ++ idx) {
      if (loggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_NO_ACCESS, idx});
      lckVideo[idx] = cfgReader.readInteger();
    }
    if (!isPropertyChangedByUI(PROPERTY_NO_ACCESS)) {
      noAccess.clear();
      noAccess.setFromInts(lckVideo);
    }
    init = false;
    
    for (int idx = 0; idx < 16; ++ idx) {
      if (loggable) LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_FAVORITE, idx});
      final int favorite = cfgReader.readInteger();
      // The low 16 bits always hold favorite idx (0 to 15).
      int fav1to16 = (favorite & 0xffff);
      // This guard takes no index, so a UI change to any favorite skips all favorites read here.
      if (!isPropertyChangedByUI("FavoriteObject.Favorite")) {
        setFavorite(idx, fav1to16);
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 196613) {
          // For example, 0x00030005 sets favorite idx to 5 and favorite idx + 16 to 3.
          int fav17to32 = (favorite >> 16);
          setFavorite(idx + 16, fav17to32);
        }
      }
    }
  }

  /**
   * Filters the resolved extenders down to those whose own status has bit 0x00000001 set.
   */
  public Collection<ExtenderData> getOnlineExtenders() {
    final Collection<ExtenderData> onlineExtenders = new ArrayList<>();
    for (ExtenderData extenderData : getExtenderDatas()) {
      if (null == extenderData) {
        continue;
      }
      if (Utilities.areBitsSet(extenderData.getStatus(), 0x00000001)) {
        onlineExtenders.add(extenderData);
      }
    }
    return onlineExtenders;
  }
  
  /**
   * Available means at least one port, the active flag set and the virtual flag clear.
   */
  public boolean isAvailable() {
    return 0 != getPorts() && isStatusActive() && !isStatusVirtual();
  }
  
  public boolean isOnline() {
    // Online requires the active flag, at least one online extender, and exactly as many online
    // extenders as ports. For example, ports 2 with 2 online gives true, and with 1 online gives
    // false.
    boolean online = isStatusActive() && getOnlineExtenders().size() > 0 && getPorts() == getOnlineExtenders().size();
    // This query also writes the result into the status word, firing a status change on every
    // call.
    setStatusOnline(online);
    return online;
  }
  
  public boolean isReal() {
    return !isStatusVirtual();
  }
  
  public boolean isVirtual() {
    return isStatusVirtual();
  }

  @Override
  public boolean isVideoAccess(CpuData cpuData) {
    // A null CPU reads as false. Otherwise the bit at the CPU's object id is returned.
    return null == cpuData ? false : videoAccess.get(cpuData.getOId());
  }

  @Override
  public void setVideoAccess(CpuData cpuData, boolean locked) {
    if (null == cpuData) {
      return;
    }
    boolean oldValue = videoAccess.get(cpuData.getOId());
    videoAccess.set(cpuData.getOId(), locked);
    // The object id is sent as the event index, and rollbackImplImpl resolves it back through
    // getCpuData.
    firePropertyChange(PROPERTY_VIDEO_ACCESS, oldValue, locked, cpuData.getOId());
  }

  @Override
  public Collection<CpuData> getVideoAccessCpuDatas() {
    // Turns the set bit indices into CpuData objects through the manager.
    return getConfigDataManager().getCpuData(videoAccess.getBits());
  }

  @Override
  public boolean isNoAccess(CpuData cpuData) {
    return null == cpuData ? false : noAccess.get(cpuData.getOId());
  }

  @Override
  public void setNoAccess(CpuData cpuData, boolean locked) {
    if (null == cpuData) {
      return;
    }
    boolean oldValue = noAccess.get(cpuData.getOId());
    noAccess.set(cpuData.getOId(), locked);
    firePropertyChange(PROPERTY_NO_ACCESS, oldValue, locked, cpuData.getOId());
  }
  
  @Override
  public Collection<CpuData> getNoAccessCpuDatas() {
    return getConfigDataManager().getCpuData(noAccess.getBits());
  }
  
  public ConsoleData getConsoleDataVirtual() {
    // Subtracts one to undo the id-plus-one encoding. A stored 0 becomes index -1, and the result
    // then depends on ConfigDataManager.getConsoleData.
    return getConfigDataManager().getConsoleData(consoleVirtual - 1);
  }

  public void setConsoleDataVirtual(ConsoleData consoleData) {
    // A null console stores 0. Otherwise the stored value is object id plus one, so oid 3 is
    // stored as 4.
    setConsoleVirtual(null == consoleData ? 0 : consoleData.getOId() + 1);
  }
  
  public CpuData getCpuData() {
    return getConfigDataManager().getCpuData(cpu - 1);
  }

  public void setCpuData(CpuData cpuData) {
    setCpu(null == cpuData ? 0 : cpuData.getOId() + 1);
  }

  public CpuData getRdCpuData() {
    return getConfigDataManager().getCpuData(rdCpu - 1);
  }

  public void setRdCpuData(CpuData cpuData) {
    setRdCpu(null == cpuData ? 0 : cpuData.getOId() + 1);
  }

  public ExtenderData getExtenderData(int idx) {
    // Resolves only the low extender half of the slot, minus one.
    return getConfigDataManager().getExtenderData(getExtender(idx) - 1);
  }

  /**
   * Walks every slot in order and keeps only the references the manager resolves to an object.
   */
  public Collection<ExtenderData> getExtenderDatas() {
    Collection<ExtenderData> extenderDatas = new ArrayList<>();
    for (int i = 0; i < extender.length; ++i) {
      ExtenderData extenderData = getExtenderData(i);
      if (null != extenderData) {
        extenderDatas.add(extenderData);
      }
    }
    return extenderDatas;
  }

  public void setExtenderData(int idx, ExtenderData extenderData) {
    setExtender(idx, null == extenderData ? 0 : extenderData.getOId() + 1);
  }

  public CpuData getCpuIndexData(int idx) {
    return getConfigDataManager().getCpuData(getCpuIndex(idx) - 1);
  }

  public void setCpuIndexData(int idx, CpuData cpuData) {
    setCpuIndex(idx, null == cpuData ? 0 : cpuData.getOId() + 1);
  }

  @Override
  public CpuData getFavoriteData(int idx) {
    // Resolves the stored id-plus-one through the manager, the same way the CPU links do.
    return getConfigDataManager().getCpuData(favorite[idx] - 1);
  }

  @Override
  public Collection<CpuData> getFavoriteDatas() {
    // Walks every favorite slot and drops those that resolve to nothing.
    Collection<CpuData> cpuDatas = new ArrayList<>();
    for (int i = 0; i < favorite.length; ++i) {
      CpuData cpuData = getFavoriteData(i);
      if (null != cpuData) {
        cpuDatas.add(cpuData);
      }
    }
    return cpuDatas;
  }

  @Override
  public void setFavoriteData(int idx, CpuData cpuData) {
    setFavorite(idx, null == cpuData ? 0 : cpuData.getOId() + 1);
  }

  /**
   * Each linked extender is detached only if its console link points back at this console. Its
   * threshold is swapped for the given one during the change and optional commit, then restored.
   * Extenders that point elsewhere are only logged.
   */
  public void removeFromAssociatedExtenderDatas(boolean commitDependencies, Threshold threshold) {
    // Die Verbindung der assoziierten Extender zu dieser Konsole lösen.
    for (ExtenderData extenderData : getExtenderDatas()) {
      if (equals(extenderData.getConsoleData())) {
        final Threshold oldThreshold = extenderData.getThreshold();
        extenderData.setThreshold(threshold);
        extenderData.setConsoleData(null);
        if (commitDependencies) {
          extenderData.commit(threshold);
        }
        extenderData.setThreshold(oldThreshold);
      } else {
        LOG.log(Level.CONFIG, "{0} has {1} attached and it is not configured be attached to the ConsoleData.", new Object[]{getFqn(), extenderData.getFqn()});
      }
    }    
  }
  
  /**
   * Scans the manager's active consoles. A real console whose consoleVirtual equals this console's
   * oid plus one is reset to 0 under the given threshold, optionally committed, and then gets its
   * own threshold back.
   */
  public void removeFromRealConsoles(boolean commitDependencies, Threshold threshold) {
    for (ConsoleData consoleData : getConfigDataManager().getActiveConsoles()) {
      if (consoleData.isReal()) {
        if (consoleData.getConsoleVirtual() == (getOId() + 1)) {
          final Threshold oldThreshold = consoleData.getThreshold();
          consoleData.setThreshold(threshold);
          consoleData.setConsoleVirtual(0);
          if (commitDependencies) {
            consoleData.commit(threshold);
          }
          consoleData.setThreshold(oldThreshold);
        }
      }
    }    
  }
  
  @Override
  public void delete(boolean internalCommit) {
    setStatusDelete(true);
    
    // Die Verbindung der assoziierten Extender zu dieser Konsole lösen.
    removeFromAssociatedExtenderDatas(internalCommit, getThreshold());

    // Referenzen auf die Konsole kappen, wenn die Konsole gelöscht ist.
    if (getCpuData() != null) {
      CpuData cpuData = getCpuData();

      // A CPU is detached only if it points back at this console, and in that case its private
      // flag is also cleared.
      if (equals(cpuData.getConsoleData())) {
        final Threshold cpuOldThreshold = cpuData.getThreshold();
        cpuData.setThreshold(getThreshold());
        cpuData.setConsoleData(null);
        cpuData.setStatusPrivate(false);
        if (internalCommit) {
          cpuData.commit(getThreshold());
          cpuData.setThreshold(cpuOldThreshold);
        }
      }
    }
    if (getRdCpuData() != null) {
      CpuData cpuData = getRdCpuData();

      if (equals(cpuData.getConsoleData())) {
        final Threshold cpuOldThreshold = cpuData.getThreshold();
        cpuData.setThreshold(getThreshold());
        cpuData.setConsoleData(null);
        cpuData.setStatusPrivate(false);
        if (internalCommit) {
          cpuData.commit(getThreshold());
          cpuData.setThreshold(cpuOldThreshold);
        }
      }
    }

    // Real consoles refer only to virtual consoles through consoleVirtual, so only a virtual
    // console needs this cleanup.
    if (isVirtual()) {
      removeFromRealConsoles(internalCommit, getThreshold());
    }
    
    // Konsole initialisieren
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
