/*
 * Holds one extender's configuration record and its nested OSD, EDID, HID and extender config
 * containers. The record covers a name, status and extended-status bit words, type bits, a port
 * and a redundant port reference, and a CPU-or-console link. Every scalar setter stores the value
 * and fires a property change under a PROPERTY_* name, and rollbackImplImpl routes a recorded
 * value back through the same setter when a change is undone. readData and writeData move the
 * scalar fields and the two OSD containers through the config stream in one fixed order. The type
 * bits decide whether cpuCon resolves to a CpuData or a ConsoleData, and delete relies on that to
 * unlink the extender before resetting it.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpCpuConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;
import de.welberen.draco.tera.datamodel.utils.BitFieldEntry;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.TeraCommunicatable;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ExtenderData extends AbstractData implements DataObject, TeraCommunicatable {

    private static final Logger LOG = Logger.getLogger(ExtenderData.class.getName());

    /**
     * Prefix shared by every property name below, so each event name carries the class, e.g.
     * PROPERTY_PORT is "ExtenderData.Port".
     */
    public static final String PROPERTY_BASE = "ExtenderData.";

    public static final String FIELD_NAME = "Name";              // NOI18N
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;

    public static final String FIELD_STATUS = "Status";          // NOI18N
    public static final String FIELD_EXTENDEDSTATUS = "ExtendedStatus";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String PROPERTY_EXTENDEDSTATUS = PROPERTY_BASE + FIELD_EXTENDEDSTATUS;
    /**
     * Sub-property names for single flags; the first five are tied to their masks inside status by
     * BIT_FIELD_MAP, while the multi-control flag lives in extendedStatus and has no map entry.
     */
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public static final String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    public static final String PROPERTY_STATUS_FIX_PORT = PROPERTY_STATUS + ".FixPort";
    public static final String PROPERTY_STATUS_NEW_DATA = PROPERTY_STATUS + ".NewData";
    public static final String PROPERTY_STATUS_ONLINE = PROPERTY_STATUS + ".Online";
    public static final String PROPERTY_STATUS_MULTICONTROLERROR = PROPERTY_STATUS + ".MultiControlError";

    public static final String FIELD_PORT = "Port";              // NOI18N
    public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;

    public static final String FIELD_RDPORT = "RDPort";              // NOI18N
    public static final String PROPERTY_RDPORT = PROPERTY_BASE + FIELD_RDPORT;

    public static final String FIELD_ID = "ID";                  // NOI18N
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;

    public static final String FIELD_TYPE = "Type";              // NOI18N
    public static final String PROPERTY_TYPE = PROPERTY_BASE + FIELD_TYPE;

    public static final String FIELD_CPU_CON = "CpuCon";         // NOI18N
    public static final String PROPERTY_CPU_CON = PROPERTY_BASE + FIELD_CPU_CON;

    public static final String FIELD_GENERALOSD_DATA = "GeneralOsdData";         // NOI18N
    public static final String PROPERTY_GENERALOSD_DATA = PROPERTY_BASE + FIELD_GENERALOSD_DATA;

    /**
     * Lists, for the status property only, the named bit masks packed into that word; both the map
     * and the entry set are made read-only in the static block, so the table cannot change at run
     * time.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        final Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, 0x80000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, 0x20000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_FIX_PORT, 0x00010000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW_DATA, 0x40000000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ONLINE, 0x00000001));
        final Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    /**
     * These scalars mirror the config stream one-to-one in writeData and readData, except
     * extendedStatus, which neither method touches.
     */
    private String name = "";
    private int status = 0;
    private int extendedStatus = 0;
    /**
     * port, rdPort and cpuCon each hold a 1-based object id with 0 meaning no link; the lookup
     * methods near the end subtract one to get the manager's index.
     */
    private int port = 0;
    private int rdPort = 0;
    private int id = 0;
    private int type = 0;
    private int cpuCon = 0;
    /**
     * Nested containers share this object's change support, manager and OId; each is named by this
     * object's fqn plus its own suffix.
     */
    private final DisplayData generalOsdData;
    private final OsdData extenderOsdData;
    private final EdidData edidData1;
    private final EdidData edidData2;
    private final HidData hidData;
    private final de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData configData;
    private final IpCpuConfigData ipCpuConfigData;

    public ExtenderData(
            final CustomPropertyChangeSupport aPropertyChangeSupport,
            final ConfigDataManager aConfigDataManager,
            final int aOId,
            final String aFqn) {
        super(aPropertyChangeSupport, aConfigDataManager, aOId, aFqn);
        generalOsdData = new DisplayData(aPropertyChangeSupport, aConfigDataManager, aOId, aFqn + ".DisplayData");  // NOI18N
        extenderOsdData = new OsdData(aPropertyChangeSupport, aConfigDataManager, aOId, aFqn + ".OsdData");  // NOI18N
        edidData1 = new EdidData(aPropertyChangeSupport, aConfigDataManager, aOId, aFqn + ".EdidData1");  // NOI18N
        edidData1.initDefaults();
        edidData2 = new EdidData(aPropertyChangeSupport, aConfigDataManager, aOId, aFqn + ".EdidData2");  // NOI18N
        edidData2.initDefaults();
        hidData = new HidData(aPropertyChangeSupport, aConfigDataManager, aOId, aFqn + ".HidData");  // NOI18N
        hidData.initDefaults();
        configData = new de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData(aPropertyChangeSupport, aConfigDataManager, aOId, aFqn + "ConfigData");  // NOI18N
        configData.initDefaults();
        ipCpuConfigData = new IpCpuConfigData(aPropertyChangeSupport, aConfigDataManager, aOId, aFqn + "IpCpuConfigData");
        ipCpuConfigData.initDefaults();

        // Runs after every nested container is assigned, including the two OSD containers returned
        // by getDependentCommitRollbacks.
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Nested containers are reset first, then each scalar through its setter, so every reset
        // fires a property change rather than assigning the field silently.
        super.initDefaults();
        generalOsdData.initDefaults();
        extenderOsdData.initDefaults();
        edidData1.initDefaults();
        edidData2.initDefaults();
        hidData.initDefaults();
        configData.initDefaults();
        ipCpuConfigData.initDefaults();

        setType(0);
        setCpuCon(0);
        setId(0);
        setName("");
        setPort(0);
        setRdPort(0);
        setStatus(0);
        setExtendedStatus(0);
    }

    public DisplayData getGeneralOsdData() {
        return generalOsdData;
    }

    public OsdData getExtenderOsdData() {
        return extenderOsdData;
    }

    /**
     * Selects by the exact value 8: 8 returns the first EDID set, and any other number, e.g. 0 or
     * 9, returns the second.
     */
    public EdidData getEdidData(final int edid) {
        if (edid == 8) {
            return edidData1;
        } else {
            return edidData2;
        }
    }

    public EdidData getEdidData1() {
        return edidData1;
    }

    public EdidData getEdidData2() {
        return edidData2;
    }

    public HidData getHidData() {
        return hidData;
    }

    public de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData getConfigData() {
        return configData;
    }

    public IpCpuConfigData getIpCpuConfigData() {
        return ipCpuConfigData;
    }

    public int getCpuCon() {
        return cpuCon;
    }

    /**
     * The target of this link depends on the type bits: a console for console-type extenders and a
     * CPU for CPU-type ones, with 0 meaning unlinked.
     */
    public void setCpuCon(final int aCpuCon) {
        final int oldValue = cpuCon;
        this.cpuCon = aCpuCon;
        firePropertyChange(PROPERTY_CPU_CON, oldValue, cpuCon);
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(final int aId) {
        final int oldValue = id;
        this.id = aId;
        firePropertyChange(PROPERTY_ID, oldValue, id);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * No length check is made here; writeData later passes 16 as the field width when it writes
     * the name.
     */
    public void setName(final String aName) {
        final String oldValue = name;
        this.name = aName;
        firePropertyChange(PROPERTY_NAME, oldValue, name);
    }

    public int getPort() {
        return port;
    }

    public void setPort(final int aPort) {
        final int oldValue = port;
        this.port = aPort;
        firePropertyChange(PROPERTY_PORT, oldValue, port);
    }

    public int getRdPort() {
        return rdPort;
    }

    public void setRdPort(final int aPort) {
        final int oldValue = rdPort;
        this.rdPort = aPort;
        firePropertyChange(PROPERTY_RDPORT, oldValue, rdPort);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Fires one change for the whole word; every single-bit status setter below goes through here,
     * so a flag change is reported as PROPERTY_STATUS with the old and new words.
     */
    public void setStatus(final int aStatus) {
        final int oldValue = status;
        this.status = aStatus;
        firePropertyChange(PROPERTY_STATUS, oldValue, status);
    }

    public int getExtendedStatus() {
        return extendedStatus;
    }

    public void setExtendedStatus(final int aExtendedStatus) {
        final int oldValue = extendedStatus;
        this.extendedStatus = aExtendedStatus;
        firePropertyChange(PROPERTY_EXTENDEDSTATUS, oldValue, extendedStatus);
    }

    /**
     * Each of the next four tests reads one bit of status, using the same mask that BIT_FIELD_MAP
     * records for the matching property.
     */
    public boolean isStatusActive() {
        return Utilities.areBitsSet(getStatus(), 0x80000000);
    }

    public boolean isStatusDelete() {
        return Utilities.areBitsSet(getStatus(), 0x20000000);
    }

    public boolean isStatusFixPort() {
        return Utilities.areBitsSet(getStatus(), 0x00010000);
    }

    public boolean isStatusNewData() {
        return Utilities.areBitsSet(getStatus(), 0x40000000);
    }

    /**
     * Needs both the online bit and a link on at least one path: status 0x00000001 with port 0 and
     * rdPort 0 gives false, while the same status with rdPort 3 gives true.
     */
    public boolean isStatusOnline() {
        return Utilities.areBitsSet(getStatus(), 0x00000001)
                && (getPort() != 0
                || getRdPort() != 0);
    }

    public boolean isStatusRedundant() {
        return Utilities.areBitsSet(getStatus(), 0x00040000);
    }

    public boolean isStatusLink2() {
        return Utilities.areBitsSet(getStatus(), 0x00080000);
    }

    /**
     * Unlike the other flag tests, this one reads extendedStatus rather than status.
     */
    public boolean isStatusMultiControlError() {
        return Utilities.areBitsSet(getExtendedStatus(), 0x00000001);
    }

    /**
     * Each flag setter reads the current word, changes one bit with Utilities.setBits and writes
     * the whole word back, so the other bits keep their values.
     */
    public void setStatusActive(final boolean active) {
        setStatus(Utilities.setBits(getStatus(), active, 0x80000000));
    }

    public void setStatusDelete(final boolean delete) {
        setStatus(Utilities.setBits(getStatus(), delete, 0x20000000));
    }

    public void setStatusFixPort(final boolean fixPort) {
        setStatus(Utilities.setBits(getStatus(), fixPort, 0x00010000));
    }

    public void setStatusNewData(final boolean newData) {
        setStatus(Utilities.setBits(getStatus(), newData, 0x40000000));
    }

    public void setStatusOnline(final boolean online) {
        setStatus(Utilities.setBits(getStatus(), online, 0x00000001));
    }

    public void setStatusRedundant(final boolean redundant) {
        setStatus(Utilities.setBits(getStatus(), redundant, 0x00040000));
    }

    public void setStatusMultiControlError(final boolean multicontrol_error) {
        setExtendedStatus(Utilities.setBits(getExtendedStatus(), multicontrol_error, 0x00000001));
    }

    /**
     * Type tests read bits of type; the boolean passed to Utilities.areBitsSet is the only
     * difference between pairs such as isUniCombiType and isUniType, which share mask 0x00400040.
     */
    public boolean isVideoConType() {
        return Utilities.areBitsSet(getType(), true, 0x00010000);
    }

    public boolean isVideoCpuType() {
        return Utilities.areBitsSet(getType(), true, 0x00000001);
    }

    public boolean isHidConType() {
        return Utilities.areBitsSet(getType(), true, 0x00000002);
    }

    public boolean isHidCpuType() {
        return Utilities.areBitsSet(getType(), true, 0x00020000);
    }

    /**
     * True when the isVideoCpuType bit is set or the 0x00300000 test passes, so every type
     * accepted by isUsbCpuType or isUsbUpgradeCpuType also passes here.
     */
    public boolean isCpuType() {
        return Utilities.areBitsSet(getType(), true, 0x00000001)
                || Utilities.areBitsSet(getType(), false, 0x00300000);
    }

    /**
     * Mirrors isCpuType on the console side: the isVideoConType bit or the 0x00000030 test, so
     * both USB console variants also count as console types.
     */
    public boolean isConType() {
        return Utilities.areBitsSet(getType(), true, 0x00010000)
                || Utilities.areBitsSet(getType(), false, 0x00000030);
    }

    /**
     * With the 0x00000030 test passing, the video-con bit splits the two USB console variants:
     * unset gives plain USB here, set gives the upgrade variant below.
     */
    public boolean isUsbConType() {
        return Utilities.areBitsSet(getType(), false, 0x00000030)
                && !Utilities.areBitsSet(getType(), true, 0x00010000);
    }

    /**
     * The CPU side splits the same way on the video-cpu bit under the 0x00300000 test.
     */
    public boolean isUsbCpuType() {
        return Utilities.areBitsSet(getType(), false, 0x00300000)
                && !Utilities.areBitsSet(getType(), true, 0x00000001);
    }

    public boolean isUsbUpgradeConType() {
        return Utilities.areBitsSet(getType(), false, 0x00000030)
                && Utilities.areBitsSet(getType(), true, 0x00010000);
    }

    public boolean isUsbUpgradeCpuType() {
        return Utilities.areBitsSet(getType(), false, 0x00300000)
                && Utilities.areBitsSet(getType(), true, 0x00000001);
    }

    public boolean isAudioType() {
        return Utilities.areBitsSet(getType(), false, 0x04040404);
    }

    public boolean isCustConType() {
        return Utilities.areBitsSet(getType(), false, 0x00000080);
    }

    public boolean isCustCpuType() {
        return Utilities.areBitsSet(getType(), false, 0x00800000);
    }

    public boolean isUniConType() {
        return Utilities.areBitsSet(getType(), false, 0x00000040);
    }

    public boolean isUniCpuType() {
        return Utilities.areBitsSet(getType(), false, 0x00400000);
    }

    public boolean isUniCombiType() {
        return Utilities.areBitsSet(getType(), true, 0x00400040);
    }

    public boolean isUniType() {
        return Utilities.areBitsSet(getType(), false, 0x00400040);
    }

    /**
     * Its mask 0x00820001 is the union of the masks used by isCustCpuType, isHidCpuType and
     * isVideoCpuType.
     */
    public boolean isIpCpuType() {
        return Utilities.areBitsSet(getType(), true, 0x00820001);
    }

    public int getType() {
        return type;
    }

    public void setType(final int aType) {
        final int oldValue = type;
        this.type = aType;
        firePropertyChange(PROPERTY_TYPE, oldValue, type);
    }

    /**
     * Returns just the two OSD containers, the same two that readData and writeData stream; the
     * EDID, HID and config containers are not listed, and the returned list is read-only.
     */
    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        return Collections.unmodifiableList(Arrays.asList(
                new CommitRollback[]{
                    generalOsdData,
                    extenderOsdData
                }));
    }

    /**
     * Restores one recorded value by calling the matching setter, so the undo fires its own change
     * event; aIndizes is not read because no property here is indexed, and an unmatched name
     * changes nothing.
     */
    @Override
    protected void rollbackImplImpl(
            final String aPropertyName,
            final int[] aIndizes,
            final Object aValue) {
        if (PROPERTY_NAME.equals(aPropertyName)) {
            setName(String.class.cast(aValue));
        } else if (PROPERTY_STATUS.equals(aPropertyName)) {
            setStatus(Integer.class.cast(aValue));
        } else if (PROPERTY_EXTENDEDSTATUS.equals(aPropertyName)) {
            setExtendedStatus(Integer.class.cast(aValue));
        } else if (PROPERTY_PORT.equals(aPropertyName)) {
            setPort(Integer.class.cast(aValue));
        } else if (PROPERTY_RDPORT.equals(aPropertyName)) {
            setRdPort(Integer.class.cast(aValue));
        } else if (PROPERTY_ID.equals(aPropertyName)) {
            setId(Integer.class.cast(aValue));
        } else if (PROPERTY_TYPE.equals(aPropertyName)) {
            setType(Integer.class.cast(aValue));
        } else if (PROPERTY_CPU_CON.equals(aPropertyName)) {
            setCpuCon(Integer.class.cast(aValue));
        }
    }

    @Override
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.FINER;
        // The level check is made once, so the argument arrays for the log calls are built only
        // when FINER is enabled.
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_NAME});         // NOI18N
        }
        // While the manager is anonymizing, the real name is replaced by EXT_ plus the id
        // zero-padded to nine digits, e.g. id 42 is written as EXT_000000042; 16 is the width
        // passed to the writer.
        cfgWriter.writeString(getConfigDataManager().isAnonymized() ? String.format("EXT_%09d", getId()) : getName(), 16);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_STATUS});     // NOI18N
        }
        cfgWriter.writeInteger(getStatus());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_PORT});     // NOI18N
        }
        cfgWriter.writeInteger(getPort());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_RDPORT});     // NOI18N
        }
        cfgWriter.writeInteger(getRdPort());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_ID});         // NOI18N
        }
        cfgWriter.writeInteger(getId());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_TYPE});       // NOI18N
        }
        cfgWriter.writeInteger(getType());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_CPU_CON});    // NOI18N
        }
        cfgWriter.writeInteger(getCpuCon());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_GENERALOSD_DATA});    // NOI18N
        }
        getGeneralOsdData().writeData(cfgWriter);
        getExtenderOsdData().writeData(cfgWriter);
    }

    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        String sName;
        int iStatus;
        int iPort;
        int iRdPort;
        int iId;
        int iType;
        int iCpuCon;
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_NAME});       // NOI18N
        }
        sName = cfgReader.readString(16);
        if (!isPropertyChangedByUI(ExtenderData.PROPERTY_NAME)) {
            setName(sName);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_STATUS});   // NOI18N
        }
        iStatus = cfgReader.readInteger();
        if (!isPropertyChangedByUI(ExtenderData.PROPERTY_STATUS)) {
            setStatus(iStatus);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_PORT});   // NOI18N
        }
        iPort = cfgReader.readInteger();
        if (!isPropertyChangedByUI(ExtenderData.PROPERTY_PORT)) {
            setPort(iPort);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_RDPORT});   // NOI18N
        }
        iRdPort = cfgReader.readInteger();
        if (!isPropertyChangedByUI(ExtenderData.PROPERTY_RDPORT)) {
            setRdPort(iRdPort);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_ID});       // NOI18N
        }
        iId = cfgReader.readInteger();
        if (!isPropertyChangedByUI(ExtenderData.PROPERTY_ID)) {
            setId(iId);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_TYPE});     // NOI18N
        }
        iType = cfgReader.readInteger();
        if (!isPropertyChangedByUI(ExtenderData.PROPERTY_TYPE)) {
            setType(iType);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_CPU_CON});  // NOI18N
        }
        iCpuCon = cfgReader.readInteger();
        if (!isPropertyChangedByUI(ExtenderData.PROPERTY_CPU_CON)) {
            setCpuCon(iCpuCon);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), ExtenderData.FIELD_GENERALOSD_DATA});  // NOI18N
        }
        // The OSD containers are read in full after the scalars, in the same order writeData wrote
        // them.
        getGeneralOsdData().readData(cfgReader);
        getExtenderOsdData().readData(cfgReader);
    }

    /**
     * Returns null for non-console types; otherwise converts the 1-based cpuCon to the manager's
     * 0-based index, e.g. cpuCon 5 looks up console 4, while cpuCon 0 passes -1.
     */
    public ConsoleData getConsoleData() {
        if (!(isConType() || isUsbConType() || isCustConType() || isUniConType())) {
            return null;
        }
        return getConfigDataManager().getConsoleData(getCpuCon() - 1);
    }

    /**
     * Stores the console's OId plus one, or 0 for null, which is the inverse of getConsoleData. It
     * throws for extenders without console type bits, because cpuCon would then be read as a CPU
     * link.
     */
    public void setConsoleData(final ConsoleData consoleData) {
        if (!(isConType() || isUsbConType() || isCustConType() || isUniConType())) {
            throw new IllegalStateException("Cannot set Console when Extender is not of type Console");
        }
        setCpuCon(null == consoleData ? 0 : consoleData.getOId() + 1);
    }

    /**
     * Same conversion as getConsoleData but gated on the CPU type tests, so the one cpuCon field
     * serves whichever role the type bits select.
     */
    public CpuData getCpuData() {
        if (!(isCpuType() || isUsbCpuType() || isCustCpuType() || isUniCpuType())) {
            return null;
        }
        return getConfigDataManager().getCpuData(getCpuCon() - 1);
    }

    /**
     * Throws unless a CPU type test passes; null unlinks by storing 0.
     */
    public void setCpuData(final CpuData cpuData) {
        if (!(isCpuType() || isUsbCpuType() || isCustCpuType() || isUniCpuType())) {
            throw new IllegalStateException("Cannot set CPU when Extender is not of type CPU");
        }
        setCpuCon(null == cpuData ? 0 : cpuData.getOId() + 1);
    }

    /**
     * No type check is made here: port is 1-based, so port 3 asks the manager for index 2 and port
     * 0 for index -1.
     */
    public PortData getPortData() {
        return getConfigDataManager().getPortData(port - 1);
    }

    /**
     * Stores OId plus one, so a port with OId 0 is kept as 1 and stays distinct from the unlinked
     * value 0.
     */
    public void setPortData(final PortData portData) {
        setPort(null == portData ? 0 : portData.getOId() + 1);
    }

    /**
     * Same 1-based lookup as getPortData, applied to the redundant port.
     */
    public PortData getRdPortData() {
        return getConfigDataManager().getPortData(rdPort - 1);
    }

    public void setRdPortData(final PortData portData) {
        setRdPort(null == portData ? 0 : portData.getOId() + 1);
    }

    @Override
    public boolean equals(final Object obj) {
        final boolean retval;
        if (obj == null) {
            retval = false;
        } else {
            if (getClass() != obj.getClass()) {
                retval = false;
            } else {
                retval = super.equals(obj);
            }
        }
        return retval;
    }

    /**
     * Remove the given extender from the list of associated cpus.
     *
     * @param commitDependencies Set to {@code true} if dependent data objects should be marked as being changed (commit)
     * @param aThreshold the threshold to use for the changes
     */
    public void removeFromAssociatedCpuDatas(final boolean commitDependencies, final Threshold aThreshold) {
        // When getCpuData yields null, whether from a non-CPU type or an empty lookup, nothing
        // changes.
        final CpuData cpuData = getCpuData();
        if (null != cpuData) {
            // Scans the CPU's eight extender slots and stops at the first slot holding this
            // extender, so only one slot is cleared and the port count drops by exactly one.
            for (int i = 0; i < 8; i++) {
                if (this.equals(cpuData.getExtenderData(i))) {
                    // The caller's threshold applies only to this change; the CPU's own threshold
                    // is put back afterwards, whether or not a commit was made.
                    final Threshold oldThreshold = cpuData.getThreshold();
                    cpuData.setThreshold(aThreshold);
                    cpuData.setExtenderData(i, null);
                    cpuData.setPorts(cpuData.getPorts() - 1);
                    if (commitDependencies) {
                        cpuData.commit(aThreshold);
                    }
                    cpuData.setThreshold(oldThreshold);
                    break;
                }
            }
        }
    }

    /**
     * Remove the given extender from the list of associated consoles.
     *
     * @param commitDependencies Set to {@code true} if dependent data objects should be marked as being changed (commit)
     * @param aThreshold the threshold to use for the changes
     */
    public void removeFromAssociatedConsoleDatas(final boolean commitDependencies, final Threshold aThreshold) {
        // Same steps as the CPU variant, applied to the eight slots of the linked console.
        final ConsoleData consoleData = getConsoleData();
        if (null != consoleData) {
            for (int i = 0; i < 8; i++) {
                if (this.equals(consoleData.getExtenderData(i))) {
                    final Threshold oldThreshold = consoleData.getThreshold();
                    consoleData.setThreshold(aThreshold);
                    consoleData.setExtenderData(i, null);
                    consoleData.setPorts(consoleData.getPorts() - 1);
                    if (commitDependencies) {
                        consoleData.commit(aThreshold);
                    }
                    consoleData.setThreshold(oldThreshold);
                    break;
                }
            }
        }
    }

    @Override
    public void delete(final boolean internalCommit) {
        // The delete bit is set first so that its change is reported through setStatus, even
        // though initDefaults later resets the whole status word.
        setStatusDelete(true);
        // Unlinking must come before initDefaults, because getCpuData and getConsoleData depend on
        // type and cpuCon, which initDefaults zeroes. CPU tests are checked first, so a type
        // passing both groups is unlinked only from its CPU.
        if (isCpuType() || isUsbCpuType() || isCustCpuType() || isUniCpuType()) {
// remove from CPU
            removeFromAssociatedCpuDatas(internalCommit, getThreshold());
        } else if (isConType() || isUsbConType() || isCustConType() || isUniConType()) {
            removeFromAssociatedConsoleDatas(internalCommit, getThreshold());
        }
// initDefaults setzt status auf 0 => kein new_adata !!!
        initDefaults();
        // With internalCommit false, the caller must commit this object; the same flag also
        // decides whether the unlinked CPU or console is committed.
        if (internalCommit) {
            commit(getThreshold());
        }
    }

    @Override
    public void delete() {
        // Commits both this extender and the owner it was unlinked from.
        delete(true);
    }
}
