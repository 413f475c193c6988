/*
 * Keeps one extender's configuration record and moves it to and from the binary config stream. The
 * record holds a name, a status and an extended-status bit word, a port and a redundant port
 * number, an id, type bits and a CPU/console link. readData and writeData use one fixed field
 * order, followed by two nested OSD containers. Every setter fires a property change under a
 * PROPERTY_* key, and rollbackImplImpl maps those same keys back to the setters. The type bits
 * decide whether cpuCon points at a CPU or a console, and all links are stored as object id plus
 * one, with zero meaning none.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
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
     * Prefix of every property key, so for example PROPERTY_PORT becomes "ExtenderData.Port".
     */
    public static final String PROPERTY_BASE = ExtenderData.class.getSimpleName() + '.';

    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    public static final String FIELD_STATUS = "Status";
    public static final String FIELD_EXTENDEDSTATUS = "ExtendedStatus";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String PROPERTY_EXTENDEDSTATUS = PROPERTY_BASE + FIELD_EXTENDEDSTATUS;
    /**
     * Sub-keys that only name single status bits in BIT_FIELD_MAP; the flag setters below still
     * fire their events under PROPERTY_STATUS.
     */
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public static final String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    public static final String PROPERTY_STATUS_FIX_PORT = PROPERTY_STATUS + ".FixPort";
    public static final String PROPERTY_STATUS_NEW_DATA = PROPERTY_STATUS + ".NewData";
    public static final String PROPERTY_STATUS_ONLINE = PROPERTY_STATUS + ".Online";
    public static final String PROPERTY_STATUS_MULTICONTROLERROR = PROPERTY_STATUS + ".MultiControlError";
    public static final String FIELD_PORT = "Port";
    public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;
    public static final String FIELD_RDPORT = "RDPort";
    public static final String PROPERTY_RDPORT = PROPERTY_BASE + FIELD_RDPORT;
    public static final String FIELD_ID = "ID";
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;
    public static final String FIELD_TYPE = "Type";
    public static final String PROPERTY_TYPE = PROPERTY_BASE + FIELD_TYPE;
    public static final String FIELD_CPU_CON = "CpuCon";
    public static final String PROPERTY_CPU_CON = PROPERTY_BASE + FIELD_CPU_CON;
    public static final String FIELD_GENERALOSD_DATA = "GeneralOsdData";
    public static final String PROPERTY_GENERALOSD_DATA = PROPERTY_BASE + FIELD_GENERALOSD_DATA;

    /**
     * Read-only table from the Status key to five named flag masks, e.g. Online is 1 << 0 = 0x1
     * and Active is 1 << 31, the sign bit of the int; both the map and the inner collection are
     * wrapped unmodifiable.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;
    static {
        final Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, 1 << 31));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, 1 << 29));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_FIX_PORT, 1 << 16));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW_DATA, 1 << 30));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ONLINE, 1 << 0));

        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    private String name = "";
    private int status = 0;
    private int extendedStatus = 0;
    private int port = 0;
    private int rdPort = 0;
    private int id = 0;
    private int type = 0;
    private int cpuCon = 0;

    /**
     * Returned by getGeneralOsdData and always serialized right after the scalar fields.
     */
    private final DisplayData matrixOsdData;
    private final OsdData extenderOsdData;

    public ExtenderData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oId, final String prefix) {
        super(pcs, configDataManager, oId, prefix);
        // Children share the change support and object id but get their own key prefix, e.g.
        // prefix "X" gives "X.DisplayData" and "X.OsdData".
        matrixOsdData = new DisplayData(pcs, configDataManager, oId, prefix + '.' + DisplayData.class.getSimpleName());
        extenderOsdData = new OsdData(pcs, configDataManager, oId, prefix + '.' + OsdData.class.getSimpleName());
        // Runs last, once both final child fields are assigned; before that point they are still
        // null.
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        matrixOsdData.initDefaults();
        extenderOsdData.initDefaults();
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
        return matrixOsdData;
    }

    public OsdData getExtenderOsdData() {
        return extenderOsdData;
    }

    public int getCpuCon() {
        return cpuCon;
    }

    /**
     * Like every setter here, stores the value without any range check and fires a change carrying
     * the old and new value under its key.
     */
    public void setCpuCon(int cpuCon) {
        final int oldValue = this.cpuCon;
        this.cpuCon = cpuCon;
        firePropertyChange(PROPERTY_CPU_CON, oldValue, this.cpuCon);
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

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        final int oldValue = this.port;
        this.port = port;
        firePropertyChange(PROPERTY_PORT, oldValue, this.port);
    }

    public int getRdPort() {
        return rdPort;
    }

    public void setRdPort(int rdPort) {
        final int oldValue = this.rdPort;
        this.rdPort = rdPort;
        firePropertyChange(PROPERTY_RDPORT, oldValue, this.rdPort);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public int getExtendedStatus() {
        return extendedStatus;
    }

    public void setExtendedStatus(int extendedStatus) {
        final int oldValue = this.extendedStatus;
        this.extendedStatus = extendedStatus;
        firePropertyChange(PROPERTY_EXTENDEDSTATUS, oldValue, this.extendedStatus);
    }

    /**
     * Each flag getter tests one mask against the status word; Redundant (bit 18) and Link2 (bit
     * 19) are read here but are not listed in BIT_FIELD_MAP.
     */
    public boolean isStatusActive() {
        return Utilities.areBitsSet(getStatus(), 1 << 31);
    }

    public boolean isStatusDelete() {
        return Utilities.areBitsSet(getStatus(), 1 << 29);
    }

    public boolean isStatusFixPort() {
        return Utilities.areBitsSet(getStatus(), 1 << 16);
    }

    public boolean isStatusNewData() {
        return Utilities.areBitsSet(getStatus(), 1 << 30);
    }

    public boolean isStatusOnline() {
        return Utilities.areBitsSet(getStatus(), 1 << 0);
    }

    public boolean isStatusRedundant() {
        return Utilities.areBitsSet(getStatus(), 1 << 18);
    }

    public boolean isStatusLink2() {
        return Utilities.areBitsSet(getStatus(), 1 << 19);
    }

    /**
     * Unlike the other flags, this one lives in bit 0 of extendedStatus, not in status.
     */
    public boolean isStatusMultiControlError() {
        return Utilities.areBitsSet(getExtendedStatus(), 1 << 0);
    }

    /**
     * Flag setters rebuild the whole word with Utilities.setBits and pass it through setStatus, so
     * listeners get one Status change with the full old and new word rather than a per-flag event.
     */
    public void setStatusActive(boolean has_flag) {
        setStatus(Utilities.setBits(getStatus(), has_flag, 1 << 31));
    }

    public void setStatusDelete(boolean has_flag) {
        setStatus(Utilities.setBits(getStatus(), has_flag, 1 << 29));
    }

    public void setStatusFixPort(boolean has_flag) {
        setStatus(Utilities.setBits(getStatus(), has_flag, 1 << 16));
    }

    public void setStatusNewData(boolean has_flag) {
        setStatus(Utilities.setBits(getStatus(), has_flag, 1 << 30));
    }

    public void setStatusOnline(boolean has_flag) {
        setStatus(Utilities.setBits(getStatus(), has_flag, 1 << 0));
    }

    public void setStatusRedundant(boolean has_flag) {
        setStatus(Utilities.setBits(getStatus(), has_flag, 1 << 18));
    }

    public void setStatusMultiControlError(boolean has_flag) {
        setExtendedStatus(Utilities.setBits(getExtendedStatus(), has_flag, 1 << 0));
    }

    public boolean isVideoConType() {
        int tmp = 1 << 16;
        return Utilities.areBitsSet(getType(), true, tmp);
    }

    public boolean isVideoCpuType() {
        int tmp = 1 << 0;
        return Utilities.areBitsSet(getType(), true, tmp);
    }

    public boolean isHidConType() {
        int tmp = 1 << 1;
        return Utilities.areBitsSet(getType(), true, tmp);
    }

    public boolean isHidCpuType() {
        int tmp = 1 << 17;
        return Utilities.areBitsSet(getType(), true, tmp);
    }

    /**
     * True when bit 0 is set or when the 0x00300000 mask (bits 20 and 21) matches; isUsbCpuType
     * tests that same mask with the same argument, so a USB CPU extender also counts as a CPU
     * here.
     */
    public boolean isCpuType() {
        int tmp = 1 << 0;
        return Utilities.areBitsSet(getType(), true, tmp)
                || Utilities.areBitsSet(getType(), false, 0x00300000);
    }

    /**
     * True when bit 16 is set or when the 0x30 mask (bits 4 and 5) matches; this is the mask
     * isUsbConType uses, so USB consoles also count as consoles.
     */
    public boolean isConType() {
        int tmp = 1 << 16;

        return Utilities.areBitsSet(getType(), true, tmp) ||
                Utilities.areBitsSet(getType(), false, 0x00000030);
    }

    /**
     * Matches the bit 4/5 mask only while bit 16 is clear, so no extender reported by
     * isVideoConType ever counts as USB console.
     */
    public boolean isUsbConType() {
        int tmp = 1 << 4;
        int tmp2 = 1 << 5;
        int tmp3 = 1 << 16;

        return Utilities.areBitsSet(getType(), false, tmp | tmp2) && !Utilities.areBitsSet(getType(), true, tmp3);
    }

    /**
     * Matches the bit 20/21 mask only while bit 0 is clear, which keeps it apart from
     * isVideoCpuType.
     */
    public boolean isUsbCpuType() {
        int tmp = 1 << 20;
        int tmp2 = 1 << 21;
        int tmp3 = 1 << 0;

        return Utilities.areBitsSet(getType(), false, tmp | tmp2) && !Utilities.areBitsSet(getType(), true, tmp3);
    }

    public boolean isCustConType() {
        int tmp = 1 << 7;

        return Utilities.areBitsSet(getType(), false, tmp);
    }

    public boolean isCustCpuType() {
        int tmp = 1 << 23;

        return Utilities.areBitsSet(getType(), false, tmp);
    }

    public boolean isUniConType() {
        int tmp = 1 << 6;

        return Utilities.areBitsSet(getType(), false, tmp);
    }

    public boolean isUniCpuType() {
        int tmp = 1 << 22;

        return Utilities.areBitsSet(getType(), false, tmp);
    }

    /**
     * Differs from isUniType only by passing true instead of false for the same mask of bits 6 and
     * 22.
     */
    public boolean isUniCombiType() {
        int tmp = 1 << 6;
        int tmp2 = 1 << 22;

        return Utilities.areBitsSet(getType(), true, tmp | tmp2);
    }

    public boolean isUniType() {
        int tmp = 1 << 6;
        int tmp4 = 1 << 22;

        return Utilities.areBitsSet(getType(), false, tmp | tmp4);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        final int oldValue = this.type;
        this.type = type;
        firePropertyChange(PROPERTY_TYPE, oldValue, this.type);
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // Lists both OSD containers as the commit/rollback dependents of this object.
        return Collections.unmodifiableList(Arrays.asList(new CommitRollback[] { matrixOsdData, extenderOsdData }));
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_EXTENDEDSTATUS.equals(propertyName)) {
            setExtendedStatus(Integer.class.cast(value));
        } else if (PROPERTY_PORT.equals(propertyName)) {
            setPort(Integer.class.cast(value));
        } else if (PROPERTY_RDPORT.equals(propertyName)) {
            setRdPort(Integer.class.cast(value));
        } else if (PROPERTY_ID.equals(propertyName)) {
            setId(Integer.class.cast(value));
        } else if (PROPERTY_TYPE.equals(propertyName)) {
            setType(Integer.class.cast(value));
        } else if (PROPERTY_CPU_CON.equals(propertyName)) {
            setCpuCon(Integer.class.cast(value));
        }
    }

    @Override
    public void writeData(CfgWriter cfgWriter) throws ConfigException {

        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        // The order must match readData exactly: the name through writeString with length 16, then
        // status, port, rdPort, id, type, cpuCon, and then the OSD data.
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[] { getFqn(), FIELD_NAME });
        cfgWriter.writeString(getName(), 16);
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[] { getFqn(), FIELD_STATUS });
        cfgWriter.writeInteger(getStatus());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[] { getFqn(), FIELD_PORT });
        cfgWriter.writeInteger(getPort());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[] { getFqn(), FIELD_RDPORT });
        cfgWriter.writeInteger(getRdPort());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[] { getFqn(), FIELD_ID });
        cfgWriter.writeInteger(getId());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[] { getFqn(), FIELD_TYPE });
        cfgWriter.writeInteger(getType());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[] { getFqn(), FIELD_CPU_CON });
        cfgWriter.writeInteger(getCpuCon());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", new Object[] { getFqn(), FIELD_GENERALOSD_DATA });
        getGeneralOsdData().writeData(cfgWriter);
        // The extender OSD block is written only for config versions of 65540 and above, which
        // mirrors the check in readData.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 65540) {
            getExtenderOsdData().writeData(cfgWriter);
        }
    }

    @Override
    public void readData(CfgReader cfgReader) throws ConfigException {

        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        String name;
        int status;
        int port;
        int rdport;
        int id;
        int type;
        int cpucon;

        // Every value is read even when it is not applied, so the stream position stays right. A
        // value is applied only if the UI has not marked its key as changed, so pending user edits
        // survive a reload.
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] { getFqn(), FIELD_NAME });
        name = cfgReader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] { getFqn(), FIELD_STATUS });
        status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] { getFqn(), FIELD_PORT });
        port = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORT)) {
            setPort(port);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] { getFqn(), FIELD_RDPORT });
        rdport = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_RDPORT)) {
            setRdPort(rdport);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] { getFqn(), FIELD_ID });
        id = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_ID)) {
            setId(id);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] { getFqn(), FIELD_TYPE });
        type = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TYPE)) {
            setType(type);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] { getFqn(), FIELD_CPU_CON });
        cpucon = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_CPU_CON)) {
            setCpuCon(cpucon);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] { getFqn(), FIELD_GENERALOSD_DATA });
        getGeneralOsdData().readData(cfgReader);
        // Same version gate as in writeData; without it the reader would drift out of step with
        // the stream.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 65540) {
            getExtenderOsdData().readData(cfgReader);
        }
    }

    public ConsoleData getConsoleData() {
        // Only console-type extenders resolve a console; for any other type this returns null
        // without looking at cpuCon.
        if (!isConType() && !isUsbConType() && !isCustConType() && !isUniConType()) {
            return null;
        }

        // cpuCon holds the object id plus one, e.g. 5 looks up console index 4; a value of 0 means
        // no link and passes -1 to the manager.
        return getConfigDataManager().getConsoleData(getCpuCon() - 1);
    }

    public void setConsoleData(ConsoleData consoleData) {
        if (!isConType() && !isUsbConType() && !isCustConType() && !isUniConType()) {
            throw new IllegalStateException("Cannot set Console when Extender is not of type Console");
        }

        // Stores the console's object id plus one, so OId 0 becomes 1 and null becomes 0; a
        // non-console extender throws IllegalStateException before anything changes.
        setCpuCon(null == consoleData ? 0 : consoleData.getOId() + 1);
    }

    public CpuData getCpuData() {
        if (!isCpuType() && !isUsbCpuType() && !isCustCpuType() && !isUniCpuType()) {
            return null;
        }
        // Uses the same plus-one decoding as getConsoleData, but for the CPU-type extenders.
        return getConfigDataManager().getCpuData(getCpuCon() - 1);
    }

    public void setCpuData(CpuData cpuData) {
        if (!isCpuType() && !isUsbCpuType() && !isCustCpuType() && !isUniCpuType()) {
            throw new IllegalStateException("Cannot set CPU when Extender is not of type CPU");
        }

        setCpuCon(null == cpuData ? 0 : cpuData.getOId() + 1);
    }

    public PortData getPortData() {
        // Reads the field directly with the same plus-one encoding, e.g. port 3 means port index
        // 2.
        return getConfigDataManager().getPortData(port - 1);
    }

    public void setPortData(PortData portData) {
        setPort(null == portData ? 0 : portData.getOId() + 1);
    }

    public PortData getRdPortData() {
        return getConfigDataManager().getPortData(rdPort - 1);
    }

    public void setRdPortData(PortData portData) {
        setRdPort(null == portData ? 0 : portData.getOId() + 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class before deferring to the base comparison; the
        // removeFrom methods use this to find the extender's own slot.
        if (getClass() != obj.getClass()) {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * Clears the first of the CPU's eight extender slots that equals this extender and lowers its
     * port count by one. The CPU's threshold is swapped for the given one around the change and
     * the optional commit, then restored. Returns at once if there is no linked CPU.
     */
    public void removeFromAssociatedCpuDatas(final boolean commitDependencies, final Threshold threshold) {
        final CpuData cpuData = getCpuData();
        if (null == cpuData) {
            return;
        }
        
        //update cpuData
        for(int i=0; i < 8;i++){
            if (equals(cpuData.getExtenderData(i))) {
                final Threshold oldThreshold = cpuData.getThreshold();
                cpuData.setThreshold(threshold);
                cpuData.setExtenderData(i, null);
                cpuData.setPorts(cpuData.getPorts()-1);
                if(commitDependencies)
                    cpuData.commit(threshold);
                cpuData.setThreshold(oldThreshold);
                break;
            }
        }
    }

    /**
     * Same steps as removeFromAssociatedCpuDatas, applied to the linked console's eight slots.
     */
    public void removeFromAssociatedConsoleDatas(final boolean commitDependencies, final Threshold threshold) {
        final ConsoleData consoleData = getConsoleData();
        if (null == consoleData) {
            return;
        }
        
        //update consoleData
        for(int i=0; i < 8;i++){
            if (equals(consoleData.getExtenderData(i))) {
                final Threshold oldThreshold = consoleData.getThreshold();
                consoleData.setThreshold(threshold);
                consoleData.setExtenderData(i, null);
                consoleData.setPorts(consoleData.getPorts()-1);
                if(commitDependencies)
                    consoleData.commit(threshold);
                consoleData.setThreshold(oldThreshold);
                break;
            }
        }
    }

    @Override
    public void delete(final boolean internalCommit) {
        // Detaching has to happen before initDefaults, because getCpuData and getConsoleData
        // depend on type and cpuCon, and initDefaults resets both to 0 along with status and its
        // Delete bit.
        setStatusDelete(true);
        
    //remove extender-data
        if(isCpuType() || isUsbCpuType() || isCustCpuType() || isUniCpuType()) {
            // internalCommit also decides whether the CPU or console side is committed
            // immediately.
            removeFromAssociatedCpuDatas(internalCommit, getThreshold());
        } else if(isConType() || isUsbConType() || isCustConType() || isUniConType()){
            removeFromAssociatedConsoleDatas(internalCommit, getThreshold());
        } 

        initDefaults();
        // Without internalCommit the reset stays uncommitted, and the caller has to commit it.
        if (internalCommit) {
            commit(getThreshold());
        }
    }

    @Override
    public void delete() {
        // The no-argument form always commits both this object and its CPU or console.
        delete( true);
    }
}
