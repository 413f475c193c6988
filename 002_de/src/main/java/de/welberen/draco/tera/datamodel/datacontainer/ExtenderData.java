/*
 * Holds one extender's configuration record and moves it to and from a binary config stream. The
 * record has scalar fields (a name, status and extended-status bit words, two port links, an id, a
 * type bit word and a CPU/console link) plus child data objects that are created lazily. Every
 * setter fires a property change through the shared support, and rollbackImplImpl replays an old
 * value by its property name. The is* predicates decode the status and type words, and the link
 * fields hold 1-based indices into the ConfigDataManager's lists, with 0 meaning none. delete sets
 * the delete bit, unlinks the record from its CPU or console, resets it to defaults and can
 * commit.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpCpuConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * firePropertyChange, getFqn, getOId, getThreshold, commit, isPropertyChangedByUI and the changed
 * listener all come from AbstractData and are shared with the child objects built here.
 */
public final class ExtenderData extends AbstractData implements DataObject, Communicatable {

    /**
     * Used only for DEBUG tracing of each field in readData and writeData.
     */
    private static final System.Logger LOG = System.getLogger(ExtenderData.class.getName());
    
    /**
     * Every property name carries this prefix, so PROPERTY_NAME is "ExtenderData.Name", and
     * listeners on the shared support can tell these events from those of other data classes.
     */
    public static final String PROPERTY_BASE = "ExtenderData.";

    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    
    public static final String FIELD_STATUS = "Status";
    public static final String FIELD_EXTENDEDSTATUS = "ExtendedStatus";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String PROPERTY_EXTENDEDSTATUS = PROPERTY_BASE + FIELD_EXTENDEDSTATUS;
    
    /**
     * These names stand for single status bits and not for fields of their own:
     * PROPERTY_STATUS_ACTIVE is "ExtenderData.Status.Active". They serve as keys of the entries in
     * BIT_FIELD_MAP.
     */
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public static final String PROPERTY_STATUS_HDCPACTIVE = PROPERTY_STATUS + ".HdcpActive";
    public static final String PROPERTY_STATUS_STATUS = PROPERTY_STATUS + "." + FIELD_STATUS;
    public static final String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    public static final String PROPERTY_STATUS_TRANSPARENT_FIX_PORT = PROPERTY_STATUS + ".TransparentFixPort";
    public static final String PROPERTY_STATUS_FIX_PORT = PROPERTY_STATUS + ".FixPort";
    public static final String PROPERTY_STATUS_NEW_DATA = PROPERTY_STATUS + ".NewData";
    public static final String PROPERTY_STATUS_ONLINE = PROPERTY_STATUS + ".Online";
    public static final String PROPERTY_STATUS_MSC20X2 = PROPERTY_STATUS + ".Msc20x2";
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

    public static final String FIELD_MSC_DESKTOP = "MscDesktop";
    public static final String PROPERTY_MSC_DESKTOP = PROPERTY_BASE + FIELD_MSC_DESKTOP;
    
    public static final String FIELD_HDCP_ID_1 = "HdcpId1";
    public static final String PROPERTY_HDCP_ID_1 = PROPERTY_BASE + FIELD_HDCP_ID_1;
    
    public static final String FIELD_HDCP_ID_2 = "HdcpId2";
    public static final String PROPERTY_HDCP_ID_2 = PROPERTY_BASE + FIELD_HDCP_ID_2;
    
    /**
     * Keyed by PROPERTY_STATUS, this maps the whole status word to one BitFieldEntry per named
     * bit. Both the map and its collection are wrapped as unmodifiable, so nothing outside this
     * class can add or remove entries.
     */
    public final static Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;
    static {
        //--- Status ---------------------------------------------------------/
        final Collection<BitFieldEntry> bfStatus = new HashSet<>();
        bfStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, TeraConstants.Extender.Status.ACTIVE));
        bfStatus.add(new BitFieldEntry(PROPERTY_STATUS_HDCPACTIVE, TeraConstants.Extender.Status.HDCPACTIVE));
        bfStatus.add(new BitFieldEntry(PROPERTY_STATUS_STATUS, TeraConstants.Extender.Status.STATUS));
        bfStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, TeraConstants.Extender.Status.DELETE));
        bfStatus.add(new BitFieldEntry(PROPERTY_STATUS_TRANSPARENT_FIX_PORT, TeraConstants.Extender.Status.TRANSPARENTFIXPORT));
        // The fix-port bit has no named constant, so the literal bit 23 is used here.
        // isStatusFixPort and setStatusFixPort use the same literal, and isStatusRemote2 reads bit
        // 23 too.
        bfStatus.add(new BitFieldEntry(PROPERTY_STATUS_FIX_PORT, 1 << 23));
        bfStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW_DATA, TeraConstants.Extender.Status.NEW));
        bfStatus.add(new BitFieldEntry(PROPERTY_STATUS_ONLINE, TeraConstants.Extender.Status.ONLINE));
        bfStatus.add(new BitFieldEntry(PROPERTY_STATUS_MSC20X2, TeraConstants.Extender.Status.MSC20X2));
        final Map<String, Collection<BitFieldEntry>> bfm = new HashMap<>();
        bfm.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bfStatus));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bfm);
    }

    /**
     * These start values are the same ones initDefaults restores through the setters.
     */
    private String name = "";
    private int status = 0;
    private int extendedStatus = 0;
    /**
     * port and rdPort are 1-based indices into the manager's port list, with 0 for unassigned.
     * getPortData subtracts 1 and setPortData adds 1.
     */
    private int port = 0;
    private int rdPort = 0;
    private int id = 0;
    private int type = 0;
    /**
     * Links to a CpuData or a ConsoleData, depending on the type bits, as that object's OId plus
     * 1. A value of 0 means no link.
     */
    private int cpuCon = 0;
    /**
     * The child objects stay null until their getter first runs. initDefaults checks for null, so
     * resetting never creates them.
     */
    private DisplayData generalOsdData;
    private OsdData extenderOsdData;
    private MscDesktopData mscDesktop1;
    private MscDesktopData mscDesktop2;
    private EdidData edidData1;
    private EdidData edidData2;
    private HidData hidData;
    private de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData configData;
    private IpCpuConfigData ipCpuConfigData;
    private IpExtenderConfigData ipExtenderConfigData;
    /**
     * Eight bytes each, the same length readData takes from the stream.
     */
    private byte[] hdcpId1 = new byte[8];
    private byte[] hdcpId2 = new byte[8];
    
    public ExtenderData(CustomPropertyChangeSupport pcs, ConfigDataManager dataManager, int slot, String pathPrefix) {
        super(pcs, dataManager, slot, pathPrefix);
        // Runs once the superclass has stored the support and the manager, so the inherited
        // commit/rollback tracking is in place before the first setter fires.
        initCommitRollback();
    }
    

    //--- DataObject -----------------------------------------------------------/
    @Override
    public void initDefaults() {
        // Only children that already exist are reset, so a reset never builds new objects. The
        // scalars are then reset through their setters, so each reset fires a property change that
        // can be rolled back like any edit.
        super.initDefaults();
        
        if (generalOsdData != null) {
            generalOsdData.initDefaults();
        }
        if (extenderOsdData != null) {
            extenderOsdData.initDefaults();
        }
        if (mscDesktop1 != null) {
            mscDesktop1.initDefaults();
        }
        if (mscDesktop2 != null) {
            mscDesktop2.initDefaults();
        }
        if (edidData1 != null) {
            edidData1.initDefaults();
        }
        if (edidData2 != null) {
            edidData2.initDefaults();
        }
        if (hidData != null) {
            hidData.initDefaults();
        }
        if (configData != null) {
            configData.initDefaults();
        }
        if (ipCpuConfigData != null) {
            ipCpuConfigData.initDefaults();
        }
        if (ipExtenderConfigData != null) {
            ipExtenderConfigData.initDefaults();
        }
        setType(0);
        setCpuCon(0);
        setId(0);
        setName("");
        setPort(0);
        setRdPort(0);
        setStatus(0);
        setExtendedStatus(0);
        // Fresh arrays are passed in and the current ones are not zeroed in place, so the old
        // array is still intact when it is fired as the old value.
        setHdcpId1(new byte[8]);
        setHdcpId2(new byte[8]);
    }
    

    public DisplayData getGeneralOsdData() {
        if (generalOsdData == null) {
            // The child gets the same support, the same manager and this extender's OId. Its path
            // is this object's fqn plus ".DisplayData".
            generalOsdData = new DisplayData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".DisplayData");
            // Registering the changed listener passes the child's change notices on to whatever
            // listens on this extender.
            generalOsdData.addChangedListener(getChangedListener());
        }
        return generalOsdData;
    }

    public OsdData getExtenderOsdData() {
        if (extenderOsdData == null) {
            extenderOsdData = new OsdData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".OsdData");
            extenderOsdData.addChangedListener(getChangedListener());
        }
        return extenderOsdData;
    }

    public MscDesktopData getMscDesktop1() {
        if (mscDesktop1 == null) {
            mscDesktop1 = new MscDesktopData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".MscDesktop1");
            mscDesktop1.addChangedListener(getChangedListener());
        }
        return mscDesktop1;
    }

    public MscDesktopData getMscDesktop2() {
        if (mscDesktop2 == null) {
            mscDesktop2 = new MscDesktopData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".MscDesktop2");
            mscDesktop2.addChangedListener(getChangedListener());
        }
        return mscDesktop2;
    }
    
    /**
     * A usbMode of 8 selects the first EDID set, and any other value selects the second. For
     * example, getEdidData(8) returns edidData1, while getEdidData(0) and getEdidData(16) return
     * edidData2.
     */
    public EdidData getEdidData(int usbMode) {
        if (usbMode == 8) {
            return getEdidData1();
        } else {
            return getEdidData2();
        }
    }
    
    /**
     * Lazily created with the suffix ".EdidData1". Unlike the OSD and desktop getters, it
     * registers no changed listener.
     */
    public EdidData getEdidData1() {
        if (edidData1 == null) {
            edidData1 = new EdidData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".EdidData1");
        }
        return edidData1;
    }
    
    public EdidData getEdidData2() {
        if (edidData2 == null) {
            edidData2 = new EdidData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".EdidData2");
        }
        return edidData2;
    }
    
    public HidData getHidData() {
        if (hidData == null) {
            hidData = new HidData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".HidData");
        }
        return hidData;
    }
    
    public de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData getConfigData() {
        if (configData == null) {
            // The suffix is appended to getFqn() with no separating dot, and the same holds for
            // the two IP config getters below.
            configData = new de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + "ConfigData");
        }
        return configData;
    }
    
    public IpCpuConfigData getIpCpuConfigData() {
        if (ipCpuConfigData == null) {
            ipCpuConfigData = new IpCpuConfigData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + "IpCpuConfigData");
        }
        return ipCpuConfigData;
    }
    
    public IpExtenderConfigData getIpExtenderConfigData() {
        if (ipExtenderConfigData == null) {
            ipExtenderConfigData = new IpExtenderConfigData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + "IpExtenderConfigData");
        }
        return ipExtenderConfigData;

    }
    
    
    //--- setter/getter ----------------------------------------------------/
    public int getCpuCon() {
        return cpuCon;
    }

    public void setCpuCon(int cpuCon) {
        // Each setter follows the same steps: keep the old value, assign, then fire with its
        // PROPERTY_* name. The fired old value is what rollbackImplImpl later gets back as
        // oldData.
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
        // A null is stored as given. readData later treats a null or empty name as missing on SNMP
        // versions.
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
    
    public boolean isStatusOnline() {
        // The online bit alone is not enough; at least one port link must also be nonzero. For
        // example, with the ONLINE bit set and port = 0, rdPort = 0 this returns false, and with
        // port = 3 it returns true.
        return Utilities.areBitsSet(getStatus(), TeraConstants.Extender.Status.ONLINE) && !(getPort() == 0 && getRdPort() == 0);
    }
    
    public boolean isStatusHdcpActive() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Extender.Status.HDCPACTIVE);
    }
    
    public boolean isStatusStatusSupported() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Extender.Status.STATUS);
    }
    public boolean isStatusTransparentFixPort() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Extender.Status.TRANSPARENTFIXPORT);
    }
    
    public boolean isStatusFixPort() {
        // Bit 23 reads as fix port only when the config is not an SNMP version. On SNMP versions
        // with remote support, the same bit reads as remote 2.
        return !getConfigDataManager().getConfigMetaData().isSnmpVersion() && Utilities.areBitsSet(getStatus(), 1 << 23);
    }
    
    public boolean isStatusUniPort() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Extender.Status.UNIPORT);
    }
    
    public boolean isStatusRedundant() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Extender.Status.REDUNDANT);
    }
    
    public boolean isStatusLink2() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Extender.Status.KVM2);
    }
    
    public boolean isStatusLocal() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Extender.Status.LOCAL);
    }
    
    public boolean isStatusMsc20x2() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Extender.Status.MSC20X2);
    }
    
    // bits 22 and 23 only mean remote on SNMP versions with remote support
    public boolean isStatusRemote1() {
        // The version checks come first, so on non-SNMP configs bit 22 is never read here.
        // isStatusLowBw reads that bit instead.
        return getConfigDataManager().getConfigMetaData().isSnmpVersion()
                && getConfigDataManager().getConfigMetaData().isSnmpRemoteSupported()
                && Utilities.areBitsSet(getStatus(), 1 << 22);
    }
    
    public boolean isStatusRemote2() {
        return getConfigDataManager().getConfigMetaData().isSnmpVersion()
                && getConfigDataManager().getConfigMetaData().isSnmpRemoteSupported()
                && Utilities.areBitsSet(getStatus(), 1 << 23);
    }
    
    public boolean isStatusLowBw() {
        // Shares bit 22 with isStatusRemote1. The SNMP flag decides which of the two meanings
        // applies.
        return !getConfigDataManager().getConfigMetaData().isSnmpVersion() && Utilities.areBitsSet(getStatus(), 1 << 22);
    }
    
    public boolean isStatusUpdateGrid() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Extender.Status.UPDATEGRID);
    }
    
    public boolean isStatusActive() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Extender.Status.ACTIVE);
    }
    
    public boolean isStatusDelete() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Extender.Status.DELETE);
    }
    
    public boolean isStatusNewData() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Extender.Status.NEW);
    }
    
    public boolean isStatusMultiControlError() {
        // Reads extendedStatus and not status, so this error flag is kept apart from every bit of
        // the main status word.
        return Utilities.areBitsSet(getExtendedStatus(), TeraConstants.Extender.ExtenderStatus.MCERROR);
    }
    
    public void setStatusActive(boolean active) {
        // Each status toggle goes through setStatus with the word from Utilities.setBits, so the
        // event is PROPERTY_STATUS with the whole old and new words. For example, with status 0,
        // setStatusActive(true) fires old 0 and new ACTIVE.
        this.setStatus(Utilities.setBits(this.getStatus(), active, TeraConstants.Extender.Status.ACTIVE));
    }
    
    public void setStatusDelete(boolean delete) {
        this.setStatus(Utilities.setBits(this.getStatus(), delete, TeraConstants.Extender.Status.DELETE));
    }
    public void setStatusTransparentFixPort(boolean fixPort) {
        this.setStatus(Utilities.setBits(this.getStatus(), fixPort, TeraConstants.Extender.Status.TRANSPARENTFIXPORT));
    }
    
    public void setStatusFixPort(boolean fixPort) {
        // Uses the same literal bit 23 as the fix-port entry in BIT_FIELD_MAP.
        this.setStatus(Utilities.setBits(this.getStatus(), fixPort, 1 << 23));
    }
    
    public void setStatusNewData(boolean newData) {
        this.setStatus(Utilities.setBits(this.getStatus(), newData, TeraConstants.Extender.Status.NEW));
    }
    
    public void setStatusOnline(boolean online) {
        this.setStatus(Utilities.setBits(this.getStatus(), online, TeraConstants.Extender.Status.ONLINE));
    }
    
    public void setStatusRedundant(boolean redundant) {
        this.setStatus(Utilities.setBits(this.getStatus(), redundant, TeraConstants.Extender.Status.REDUNDANT));
    }

    public void setStatusMsc20x2(boolean msc20x2) {
        this.setStatus(Utilities.setBits(this.getStatus(), msc20x2, TeraConstants.Extender.Status.MSC20X2));
    }
    
    public void setStatusMultiControlError(boolean multiControlError) {
        // Goes through setExtendedStatus, so this toggle fires PROPERTY_EXTENDEDSTATUS and rolls
        // back through that branch.
        this.setExtendedStatus(Utilities.setBits(this.getExtendedStatus(), multiControlError, TeraConstants.Extender.ExtenderStatus.MCERROR));
    }
    
    public boolean isVideoConType() {
        // The type word is checked with the flag true against bit 16 alone. isConType,
        // isUsbConType and isUsbUpgradeConType make this same call.
        return Utilities.areBitsSet(getType(), true, 1 << 16);
    }
    
    public boolean isVideoCpuType() {
        // This is the bit 0 call used by isCpuType, isUsbCpuType and isUsbUpgradeCpuType.
        return Utilities.areBitsSet(getType(), true, 1 << 0);
    }
    
    public boolean isHidConType() {
        return Utilities.areBitsSet(getType(), true, TeraConstants.Extender.Type.IN1_HID);
    }
    
    public boolean isHidCpuType() {
        return Utilities.areBitsSet(getType(), true, TeraConstants.Extender.Type.OUT1_HID);
    }
    
    public boolean isCpuType() {
        // True when the bit 0 check passes, or when the mask of bits 20 and 21 passes with the
        // flag false. So any type for which isUsbCpuType or isUsbUpgradeCpuType holds is also a
        // CPU type.
        return Utilities.areBitsSet(getType(), true, 1 << 0) ||
               Utilities.areBitsSet(getType(), false, (1 << 21) + (1 << 20));
    }
    
    public boolean isConType() {
        // Works like isCpuType on the console side: the bit 16 check, or the mask of bits 4 and 5
        // with the flag false.
        return Utilities.areBitsSet(getType(), true, 1 << 16) ||
               Utilities.areBitsSet(getType(), false, (1 << 5) + (1 << 4));
    }
    
    public boolean isUsbConType() {
        // Uses the same bits 4/5 call as isUsbUpgradeConType but negates the bit 16 check that one
        // requires. The two can never both be true for the same type.
        return Utilities.areBitsSet(getType(), false, (1 << 5) + (1 << 4)) &&
              !Utilities.areBitsSet(getType(), true, 1 << 16);
    }
    
    public boolean isUsbCpuType() {
        // Uses the same bits 20/21 call as isUsbUpgradeCpuType but negates the bit 0 check, so the
        // two are mutually exclusive.
        return Utilities.areBitsSet(getType(), false, (1 << 21) + (1 << 20)) &&
              !Utilities.areBitsSet(getType(), true, 1 << 0);
    }
    
    public boolean isUsbUpgradeConType() {
        return Utilities.areBitsSet(getType(), false, (1 << 5) + (1 << 4)) &&
               Utilities.areBitsSet(getType(), true, 1 << 16);
    }
    
    public boolean isUsbUpgradeCpuType() {
        return Utilities.areBitsSet(getType(), false, (1 << 21) + (1 << 20)) &&
               Utilities.areBitsSet(getType(), true, 1 << 0);
    }
    
    public boolean isAudioType() {
        // The three audio masks are added into one mask and checked with the flag false.
        return Utilities.areBitsSet(getType(), false, TeraConstants.Extender.Type.IN1_AUDIO + TeraConstants.Extender.Type.OUT1_AUDIO + TeraConstants.Extender.Type.OUT2_AUDIO);
    }
    
    public boolean isCustConType() {
        return Utilities.areBitsSet(getType(), false, 1 << 7);
    }
    
    public boolean isCustCpuType() {
        // Bit 23 is checked with the flag false. The type is excluded when the bits 0 + 17 mask
        // passes with the flag true, and isIpCpuType checks bits 0, 17 and 23 together.
        return Utilities.areBitsSet(getType(), false, 1 << 23) &&
               !Utilities.areBitsSet(getType(), true, (1 << 0) + (1 << 17));
    }
    
    public boolean isUniConType() {
        // The uni console and uni CPU checks (bits 6 and 22) share one exclusion mask, bits 1 +
        // 16. Those two bits, together with bit 6, are what isIpExtConType tests.
        return Utilities.areBitsSet(getType(), false, 1 << 6) &&
               !Utilities.areBitsSet(getType(), true, (1 << 1) + (1 << 16));
    }
    
    public boolean isUniCpuType() {
        return Utilities.areBitsSet(getType(), false, 1 << 22) &&
               !Utilities.areBitsSet(getType(), true, (1 << 1) + (1 << 16));
    }
    
    public boolean isUniCombiType() {
        // Tests bits 22 and 6 together with the flag true, while isUniType tests the same mask
        // with the flag false.
        return Utilities.areBitsSet(getType(), true, (1 << 22) + (1 << 6));
    }
    
    public boolean isUniType() {
        return Utilities.areBitsSet(getType(), false, (1 << 22) + (1 << 6)) &&
               !Utilities.areBitsSet(getType(), true, (1 << 1) + (1 << 16));
    }
    
    public boolean isIpCpuType() {
        return Utilities.areBitsSet(getType(), true, (1 << 0) + (1 << 17) + (1 << 23));
    }
    
    public boolean isIpExtConType() {
        return Utilities.areBitsSet(getType(), true, (1 << 1) + (1 << 6) + (1 << 16));
    }
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        final int oldValue = this.type;
        this.type = type;
        firePropertyChange(PROPERTY_TYPE, oldValue, this.type);
    }
    
    public byte[] getHdcpId1() {
        // The stored array itself is returned, not a copy.
        return hdcpId1;
    }
    
    public void setHdcpId1(byte[] id) {
        final byte[] oldValue = this.hdcpId1;
        // The caller's array is kept as given, so later writes into it change this record without
        // firing an event.
        this.hdcpId1 = id;
        firePropertyChange(PROPERTY_HDCP_ID_1, oldValue, this.hdcpId1);
    }
    
    public byte[] getHdcpId2() {
        return hdcpId2;
    }
    
    public void setHdcpId2(byte[] id) {
        final byte[] oldValue = this.hdcpId2;
        this.hdcpId2 = id;
        firePropertyChange(PROPERTY_HDCP_ID_2, oldValue, this.hdcpId2);
    }
    
    
    //--- CommitRollback  ------------------------------------------------------/
    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // Lists only the two OSD objects and the two MSC desktops, as their fields stand right
        // now. The EDID, HID and config children are not part of the dependent commit/rollback.
        return Collections.unmodifiableList(Arrays.asList(new CommitRollback[]{generalOsdData, extenderOsdData, mscDesktop1, mscDesktop2}));
    }
    
    @Override
    protected void rollbackImplImpl(String property, int[] index, Object oldData) {
        // Maps each property name back to its setter. Each cast matches the type that setter fires
        // with, so int properties arrive boxed as Integer and unbox here. A property name not
        // listed falls through all branches and is ignored.
        if (PROPERTY_NAME.equals(property))
            setName(String.class.cast(oldData));
        else if (PROPERTY_STATUS.equals(property))
            setStatus(Integer.class.cast(oldData));
        else if (PROPERTY_EXTENDEDSTATUS.equals(property))
            setExtendedStatus(Integer.class.cast(oldData));
        else if (PROPERTY_PORT.equals(property))
            setPort(Integer.class.cast(oldData));
        else if (PROPERTY_RDPORT.equals(property))
            setRdPort(Integer.class.cast(oldData));
        else if (PROPERTY_ID.equals(property))
            setId(Integer.class.cast(oldData));
        else if (PROPERTY_TYPE.equals(property))
            setType(Integer.class.cast(oldData));
        else if (PROPERTY_CPU_CON.equals(property))
            setCpuCon(Integer.class.cast(oldData));
        else if (PROPERTY_HDCP_ID_1.equals(property))
            setHdcpId1(byte[].class.cast(oldData));
        else if (PROPERTY_HDCP_ID_2.equals(property))
            setHdcpId2(byte[].class.cast(oldData));
    }
    
    
    //--- Communicatable -------------------------------------------------------/
    @Override
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        final System.Logger.Level level = System.Logger.Level.DEBUG;
        // Checked once, so the argument arrays for the trace lines are built only when DEBUG is
        // on.
        final boolean debugLevel = LOG.isLoggable(level);
        if (debugLevel) LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        // When the manager reports anonymized output, "EXT_" plus the id padded to nine digits is
        // written instead of the name. For example, id 42 gives "EXT_000000042". The field is 32
        // wide from V0505 on and 16 wide before.
        cfgWriter.writeString(getConfigDataManager().isAnonymized() ? String.format("EXT_%09d", getId()) : getName(), Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0505) ? 32 : 16);
        if (debugLevel) LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        // The order of writes has to match readData exactly: name, status, port, rdPort, id, type,
        // cpuCon, the two OSD blocks, then the desktops and HDCP ids that depend on the version.
        cfgWriter.writeInteger(getStatus());
        if (debugLevel) LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PORT});
        cfgWriter.writeInteger(getPort());
        if (debugLevel) LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_RDPORT});
        cfgWriter.writeInteger(getRdPort());
        if (debugLevel) LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_ID});
        cfgWriter.writeInteger(getId());
        if (debugLevel) LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_TYPE});
        cfgWriter.writeInteger(getType());
        if (debugLevel) LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_CPU_CON});
        cfgWriter.writeInteger(getCpuCon()); 
        if (debugLevel) LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_GENERALOSD_DATA});
        getGeneralOsdData().writeData(cfgWriter);
        getExtenderOsdData().writeData(cfgWriter);
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0308)) {
            // Non-CPU extenders use 1. A CPU extender uses 2 if its Msc20x2 bit is set and 4
            // otherwise. readData works the value out the same way, so both directions use one
            // factor.
            int multiplier = 1;
            if (isCpuType()) {
                multiplier = isStatusMsc20x2() ? 2 : 4;
            }
            getMscDesktop1().setMultiplier(multiplier);
            getMscDesktop1().writeData(cfgWriter);
            getMscDesktop2().setMultiplier(multiplier);
            getMscDesktop2().writeData(cfgWriter);
        }
        // Files older than V0401 carry no HDCP bytes, so both arrays are left out.
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0401)) {
            if (debugLevel) LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_HDCP_ID_1});
            cfgWriter.writeByteArray(getHdcpId1());
            if (debugLevel) LOG.log(level, "writing {0}.{1}", new Object[]{getFqn(), FIELD_HDCP_ID_2});
            cfgWriter.writeByteArray(getHdcpId2());
        }
    }

    @Override
    public void readData(CfgReader cfgReader) throws ConfigException {
        final System.Logger.Level level = System.Logger.Level.DEBUG;
        final boolean debugLevel = LOG.isLoggable(level);
        
        if (debugLevel) LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        // Each value is always taken from the stream, which keeps the reader positioned right. It
        // is applied only if the UI has not changed that property, so a pending UI edit survives a
        // reload.
        final String name = cfgReader.readString(Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0505) ? 32 : 16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }
        if (debugLevel) LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        final int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        if (debugLevel) LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PORT});
        final int port = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORT)) {
            setPort(port);
        }
        if (debugLevel) LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_RDPORT});
        final int rdPort = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_RDPORT)) {
            setRdPort(rdPort);
        }
        if (debugLevel) LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_ID});
        final int id = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_ID)) {
            setId(id);
        }
        // On SNMP versions a null or empty name is replaced with one built from the id just read,
        // not from getId(). For example, id 7 gives "EXT_000000007". This also applies when the
        // empty name was kept because of a UI edit.
        if ((getName() == null || getName().isEmpty()) && getConfigDataManager().getConfigMetaData().isSnmpVersion()) {
            setName(String.format("EXT_%09d", id));
        }
        if (debugLevel) LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TYPE});
        final int type = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TYPE)) {
            setType(type);
        }
        if (debugLevel) LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_CPU_CON});
        final int cpuCon = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_CPU_CON)) {
            setCpuCon(cpuCon);
        }
        if (debugLevel) LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_GENERALOSD_DATA});
        getGeneralOsdData().readData(cfgReader);
        getExtenderOsdData().readData(cfgReader);
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0308)) {
            int multiplier = 1;
            // The multiplier depends on the type and status already applied above, so those fields
            // have to be read before the desktops.
            if (isCpuType()) {
                multiplier = isStatusMsc20x2() ? 2 : 4;
            }
            getMscDesktop1().setMultiplier(multiplier);
            getMscDesktop1().readData(cfgReader);
            getMscDesktop2().setMultiplier(multiplier);
            getMscDesktop2().readData(cfgReader);
            // a CPU extender without any MSC desktop size is treated as 2x2
            if (isCpuType() && getMscDesktop1().getWidth() == 0 && getMscDesktop1().getHeight() == 0 && getMscDesktop2().getWidth() == 0 && getMscDesktop2().getHeight() == 0 ) {
                // This goes through setStatus, so it fires a status change. The multiplier for
                // this read was computed before the bit was set, so it was 4 for such a CPU
                // extender.
                setStatusMsc20x2(true);
            }
        }
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0401)) {
            if (debugLevel) LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_HDCP_ID_1});
            // Exactly 8 bytes are read for each id, matching the size of the default arrays.
            final byte[] hdcpId1 = cfgReader.readByteArray(8);
            if (!isPropertyChangedByUI(PROPERTY_HDCP_ID_1)) {
                setHdcpId1(hdcpId1);
            }
            if (debugLevel) LOG.log(level, "reading {0}.{1}", new Object[]{getFqn(), FIELD_HDCP_ID_2});
            final byte[] hdcpId2 = cfgReader.readByteArray(8);
            if (!isPropertyChangedByUI(PROPERTY_HDCP_ID_2)) {
                setHdcpId2(hdcpId2);
            }
        }
        
    }
    
    public ConsoleData getConsoleData() {
        // Returns null unless one of the four console-type checks passes. Otherwise cpuCon minus 1
        // is the index in the manager's console list.
        if (!isConType() && !isUsbConType() && !isCustConType() && !isUniConType()) {
            return null;
        } else {
            return getConfigDataManager().getConsoleData(getCpuCon() - 1);
        }
    }
    
    public void setConsoleData(ConsoleData dataObject) {
        if (!isConType() && !isUsbConType() && !isCustConType() && !isUniConType()) {
            throw new IllegalStateException("Cannot set Console when Extender is not of type Console");
        } else {
            // A null console clears the link to 0, and any other console is stored as its OId plus
            // 1. For example, OId 4 gives cpuCon 5, and getConsoleData then looks up index 4.
            setCpuCon(null == dataObject ? 0 : dataObject.getOId() + 1);
        }
    }
    
    public CpuData getCpuData() {
        // Mirrors getConsoleData with the four CPU-type checks. A console-type extender gets null
        // here.
        if (!isCpuType() && !isUsbCpuType() && !isCustCpuType() && !isUniCpuType()) {
            return null;
        } else {
            return getConfigDataManager().getCpuData(getCpuCon() - 1);
        }
    }
    
    public void setCpuData(CpuData dataObject) {
        if (!isCpuType() && !isUsbCpuType() && !isCustCpuType() && !isUniCpuType()) {
            // Stores the link the same way as setConsoleData. It throws if no CPU-type check
            // passes, so the type has to be set first.
            throw new IllegalStateException("Cannot set CPU when Extender is not of type CPU");
        } else {
            setCpuCon(null == dataObject ? 0 : dataObject.getOId() + 1);
        }
    }
    
    public PortData getPortData() {
        // Uses the field directly. For example, port 3 looks up index 2.
        return getConfigDataManager().getPortData(port - 1);
    }
    
    public void setPortData(PortData dataObject) {
        // A null port clears the link to 0, and any other port is stored as its OId plus 1.
        setPort(null == dataObject ? 0 : dataObject.getOId() + 1);
    }
    
    public PortData getRdPortData() {
        return getConfigDataManager().getPortData(rdPort - 1);
    }
    
    public void setRdPortData(PortData dataObject) {
        setRdPort(null == dataObject ? 0 : dataObject.getOId() + 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An exact class match is required, and the rest of the comparison is left to
        // AbstractData.
        if (getClass() != obj.getClass()) {
            return false;
        }
        return super.equals(obj);
    }
    
    /**
     * Looks through the eight extender slots of the linked CPU for this object. On the first match
     * it clears that slot and lowers the CPU's port count by one, under the threshold passed in.
     * It commits if asked, then puts back the CPU's own threshold and stops. With no linked CPU or
     * no match, nothing changes.
     */
    public void removeFromAssociatedCpuDatas(boolean commit, Threshold rlcsThreshold) {
        final CpuData fcd = getCpuData();
        if (null != fcd) {
            for (int i = 0; i < 8; ++i) {
                if (equals(fcd.getExtenderData(i))) {
                    final Threshold tt = fcd.getThreshold();
                    // Swapping the threshold makes the CPU record these edits under the caller's
                    // threshold and not its own.
                    fcd.setThreshold(rlcsThreshold);
                    fcd.setExtenderData(i, null);
                    fcd.setPorts(fcd.getPorts() - 1);
                    if (commit) {
                        fcd.commit(rlcsThreshold);
                    }
                    // The CPU's own threshold is put back even when commit is false, so later
                    // edits to that CPU are tracked as before.
                    fcd.setThreshold(tt);
                    return;
                }
            }
        }
    }
    
    /**
     * Does for the linked console what removeFromAssociatedCpuDatas does for the CPU: the same
     * eight-slot search, port decrement, threshold swap and early return.
     */
    public void removeFromAssociatedConsoleDatas(boolean commit, Threshold rlcsThreshold) {
        final ConsoleData fcd = getConsoleData();
        if (null != fcd) {
            for (int i = 0; i < 8; ++i) {
                if (equals(fcd.getExtenderData(i))) {
                    final Threshold tt = fcd.getThreshold();
                    fcd.setThreshold(rlcsThreshold);
                    fcd.setExtenderData(i, null);
                    fcd.setPorts(fcd.getPorts() - 1);
                    if (commit) {
                        fcd.commit(rlcsThreshold);
                    }
                    fcd.setThreshold(tt);
                    return;
                }
            }
        }
    }
    
    @Override
    public void delete(boolean commit) {
        // The delete bit is set and unlinking happens while type and cpuCon still hold their
        // values. initDefaults zeroes both, and after that no type check would pass and no linked
        // CPU or console would be found.
        this.setStatusDelete(true);

        // The CPU checks are tried first, so a type that passes both a CPU and a console check is
        // unlinked only from its CPU.
        if (isCpuType() || isUsbCpuType() || isCustCpuType() || isUniCpuType()) {
            removeFromAssociatedCpuDatas(commit, getThreshold());
        }
        else if (isConType() || isUsbConType() || isCustConType() || isUniConType()) {
            removeFromAssociatedConsoleDatas(commit, getThreshold());
        }
        // The reset fires a change for every field. Status ends at 0, so the delete bit set above
        // does not remain in the final state.
        initDefaults();
        if (commit) {
            // Commits this record's changes under its own threshold. The linked CPU or console was
            // already committed above when commit is true.
            commit(getThreshold());
        }
    }

    @Override
    public void delete() {
        // The no-argument form always commits.
        delete(true);
    }
}
