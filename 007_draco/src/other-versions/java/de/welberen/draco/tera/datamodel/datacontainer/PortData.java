/*
 * Holds one port's configuration record as five integers (use, type, status, output, extender) and
 * ties them to a configuration stream and to the commit/rollback support inherited from
 * AbstractData. Every setter passes its old and new value to firePropertyChange under a PROPERTY_
 * name. rollbackImplImpl maps those same names back to the setters, so one set of names serves
 * both change events and undo. The status integer is a bit field: named flag getters and setters
 * test or update single masks, and BIT_FIELD_MAP publishes a name-to-mask table for it. readData
 * and writeData move the five fields in one fixed order, and the extender field refers to an
 * ExtenderData in the ConfigDataManager, stored offset by one.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.BitFieldEntry;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.TeraCommunicatable;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PortData extends AbstractData implements TeraCommunicatable {

    private final static Logger LOG = Logger.getLogger(PortData.class.getName());

    // Property-Prefix
    public final static String PROPERTY_BASE = "PortData.";

    /**
     * FIELD_ names appear only in the FINER log messages of readData and writeData. PROPERTY_
     * names are the keys for change events and for rollbackImplImpl.
     */
    public final static String FIELD_USE = "Use";
    public final static String PROPERTY_USE = PROPERTY_BASE + "Use";
    public final static String FIELD_TYPE = "Type";
    public final static String PROPERTY_TYPE = PROPERTY_BASE + "Type";

    public final static String FIELD_STATUS = "Status";

    public final static String PROPERTY_STATUS = PROPERTY_BASE + "Status";
    /**
     * Each flag name extends PROPERTY_STATUS with a suffix, for example
     * "PortData.Status.Available". These names are used only as keys in BIT_FIELD_MAP; setting a
     * single flag still fires an event under plain PROPERTY_STATUS.
     */
    public final static String PROPERTY_STATUS_AVAILABLE = PROPERTY_STATUS + ".Available";
    public final static String PROPERTY_STATUS_COMPLETE = PROPERTY_STATUS + ".Complete";
    public final static String PROPERTY_STATUS_TX_ENABLED = PROPERTY_STATUS + ".TxEnabled";
    public final static String PROPERTY_STATUS_RX_ENABLED = PROPERTY_STATUS + ".RxEnabled";
    public final static String PROPERTY_STATUS_CONNECTED = PROPERTY_STATUS + ".Connected";
    public final static String PROPERTY_STATUS_WITH_EXT_ID = PROPERTY_STATUS + ".WithExtenderId";
    public final static String PROPERTY_STATUS_WITH_HOST_ID = PROPERTY_STATUS + ".WithHostId";
    public final static String PROPERTY_STATUS_RESET_DONE = PROPERTY_STATUS + ".ResetDone";
    public final static String PROPERTY_STATUS_OSD_ACTIVE = PROPERTY_STATUS + ".OsdActive";
    public final static String PROPERTY_STATUS_VIDEO_ONLY = PROPERTY_STATUS + ".VideoOnly";
    public final static String PROPERTY_STATUS_WITHSIGNAL = PROPERTY_STATUS + ".WithSignal";
    public final static String PROPERTY_STATUS_SECONDARY = PROPERTY_STATUS + ".Secondary";
    public final static String PROPERTY_STATUS_EXTENDER = PROPERTY_STATUS + ".Extender";
    public final static String PROPERTY_STATUS_MATRIX = PROPERTY_STATUS + ".Matrix";
    public final static String PROPERTY_STATUS_TX_DISABLE = PROPERTY_STATUS + ".TxDisable";
    public final static String PROPERTY_STATUS_TX_ENABLE = PROPERTY_STATUS + ".TxEnable";
    public final static String PROPERTY_STATUS_RX_DISABLE = PROPERTY_STATUS + ".RxDisable";
    public final static String PROPERTY_STATUS_RX_ENABLE = PROPERTY_STATUS + ".RxEnable";
    public final static String PROPERTY_STATUS_GET_EXT_ID = PROPERTY_STATUS + ".GetExtenderId";
    public final static String PROPERTY_STATUS_SET_HOST_ID = PROPERTY_STATUS + ".SetHostId";
    public final static String PROPERTY_STATUS_ACTIVATE = PROPERTY_STATUS + ".Activate";
    public final static String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete";
    public final static String PROPERTY_STATUS_NEW_DATA = PROPERTY_STATUS + ".NewData";
    public final static String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";

    public final static String FIELD_OUTPUT = "Output";
    public final static String PROPERTY_OUTPUT = PROPERTY_BASE + "Output";
    public final static String FIELD_EXTENDER = "Extender";
    public final static String PROPERTY_EXTENDER = PROPERTY_BASE + "Extender";
    /**
     * Read-only table keyed by PROPERTY_STATUS whose value lists every named status flag with its
     * mask. It lets generic code map the status integer to named booleans without calling the
     * isStatus methods one by one.
     */
    public final static Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        // A HashSet keeps no order, so callers must not rely on the masks coming back in bit
        // order. The entries cover bits 0x1 to 0x400, 0x1000 to 0x4000, 0x10000 to 0x400000, and
        // the three top bits.
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AVAILABLE, 0x0000_0001));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_COMPLETE, 0x00000002));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_TX_ENABLED, 0x00000004));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_RX_ENABLED, 0x00000008));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_CONNECTED, 0x00000010));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_WITH_EXT_ID, 0x00000020));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_WITH_HOST_ID, 0x00000040));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_RESET_DONE, 0x00000080));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_OSD_ACTIVE, 0x00000100));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_VIDEO_ONLY, 0x00000200));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_WITHSIGNAL, 0x00000400));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_SECONDARY, 0x00001000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_EXTENDER, 0x00002000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_MATRIX, 0x00004000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_TX_DISABLE, 0x00010000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_TX_ENABLE, 0x00020000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_RX_DISABLE, 0x00040000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_RX_ENABLE, 0x00080000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GET_EXT_ID, 0x00100000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_SET_HOST_ID, 0x00200000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVATE, 0x00400000));

        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, 0x2000_0000));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW_DATA, 0x4000_0000));
        // As an int, 0x8000_0000 is the sign bit, so a status with ACTIVE set is a negative
        // number, for example 0x8000_0001 equals -2147483647.
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, 0x8000_0000));

        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        // Both the inner collection and the outer map are wrapped unmodifiable, so the shared
        // static table cannot be altered after class initialisation.
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }
    /**
     * Raw values exactly as read from or written to the configuration stream; only status and
     * extender get further meaning in this class.
     */
    private int use;
    private int type;
    /**
     * Bit field whose masks are listed in BIT_FIELD_MAP and tested by the isStatus and setStatus
     * flag methods.
     */
    private int status;
    private int output;
    /**
     * Holds the linked extender's object id plus one, or 0 after setExtenderData(null); see
     * getExtenderData and setExtenderData.
     */
    private int extender;

    public PortData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        // Called after super so that commit/rollback tracking is set up before any setter fires an
        // event on this object.
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        // Clears the extender link to 0 through setExtenderData, not setExtender, so the plus-one
        // convention lives in one place.
        setExtenderData(null);
        setOutput(0);
        setStatus(0);
        setType(0);
        setUse(0);
    }

    public int getExtender() {
        return extender;
    }

    public void setExtender(int extender) {
        int oldValue = this.extender;
        this.extender = extender;
        // Reports the change under PROPERTY_EXTENDER with the previous value, which is what
        // rollbackImplImpl later receives to restore it.
        firePropertyChange(PROPERTY_EXTENDER, oldValue, this.extender);
    }

    public int getOutput() {
        return output;
    }

    public void setOutput(int output) {
        int oldValue = this.output;
        this.output = output;
        firePropertyChange(PROPERTY_OUTPUT, oldValue, this.output);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        int oldValue = this.status;
        this.status = status;
        // Whole-word write; every setStatus flag method below ends here, so a one-bit change fires
        // a single PROPERTY_STATUS event carrying the full old and new words.
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public boolean isStatusAvailable() {
        // Each flag getter passes the current status and one fixed mask to Utilities.areBitsSet;
        // the masks match the BIT_FIELD_MAP entries of the same name.
        return Utilities.areBitsSet(getStatus(), 0x0000_0001);
    }
    public boolean isStatusComplete() {
        return Utilities.areBitsSet(getStatus(), 0x0000_0002);
    }
    public boolean isStatusTxEnabled() {
        return Utilities.areBitsSet(getStatus(), 0x0000_0004);
    }
    public boolean isStatusRxEnabled() {
        return Utilities.areBitsSet(getStatus(), 0x0000_0008);
    }
    public boolean isStatusConnected() {
        return Utilities.areBitsSet(getStatus(), 0x0000_0010);
    }

    public boolean isStatusWithExtenderId() {
        return Utilities.areBitsSet(getStatus(), 0x0000_0020);
    }

    public boolean isStatusWithHostId() {
        return Utilities.areBitsSet(getStatus(), 0x0000_0040);
    }

    public boolean isStatusResetDone() {
        return Utilities.areBitsSet(getStatus(), 0x0000_0080);
    }

    public boolean isStatusOsdActive() {
        return Utilities.areBitsSet(getStatus(), 0x0000_0100);
    }

    public boolean isStatusVideoOnly() {
        return Utilities.areBitsSet(getStatus(), 0x0000_0200);
    }

    public boolean isStatusWithSignal() {
        return Utilities.areBitsSet(getStatus(), 0x0000_0400);
    }

    public boolean isStatusSecondary() {
        return Utilities.areBitsSet(getStatus(), 0x0000_1000);
    }

    public boolean isStatusExtender() {
        return Utilities.areBitsSet(getStatus(), 0x0000_2000);
    }

    public boolean isStatusMatrix() {
        return Utilities.areBitsSet(getStatus(), 0x0000_4000);
    }

    public boolean isStatusTxDisable() {
        return Utilities.areBitsSet(getStatus(), 0x0001_0000);
    }
     public boolean isStatusTxEnable() {
        return Utilities.areBitsSet(getStatus(), 0x0002_0000);
    }
     public boolean isStatusRxDisable() {
        return Utilities.areBitsSet(getStatus(), 0x0004_0000);
    }
     public boolean isStatusRxEnable() {
        return Utilities.areBitsSet(getStatus(), 0x0008_0000);
    }
     public boolean isStatusGetExtenderId() {
        return Utilities.areBitsSet(getStatus(), 0x0010_0000);
     }

    public boolean isStatusSetHostId() {
        return Utilities.areBitsSet(getStatus(), 0x0020_0000);
    }
    public boolean isStatusActivate() {
        return Utilities.areBitsSet(getStatus(), 0x0040_0000);
    }
    /**
     * This mask, 0x8000, is tested here but has no entry in BIT_FIELD_MAP, so code that walks the
     * table will not list it.
     */
    public boolean isStatusError() {
        return Utilities.areBitsSet(getStatus(), 0x0000_8000);
    }
    public boolean isStatusDelete() {
        return Utilities.areBitsSet(getStatus(), 0x2000_0000);
    }

    public boolean isStatusNewData() {
        return Utilities.areBitsSet(getStatus(), 0x4000_0000);
    }

    public boolean isStatusActive() {
        // Mask 0x8000_0000 is the int sign bit; it is written as a hex literal, so no sign
        // conversion is involved.
        return Utilities.areBitsSet(getStatus(), 0x8000_0000);
    }

    public void setStatusAvailable(boolean enabled) {
        // Each flag setter is read-modify-write: it reads the current status, lets
        // Utilities.setBits compute the new word for one mask and the enabled value, then stores
        // it through setStatus. Two callers doing this on one object at once could overwrite each
        // other's bits.
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_0001));
    }
    public void setStatusComplete(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_0002));
    }
    public void setStatusTxEnabled(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_0004));
    }
    public void setStatusRxEnabled(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_0008));
    }
    public void setStatusConnected(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_0010));
    }

    public void setStatusWithExtenderId(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_0020));
    }

    public void setStatusWithHostId(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_0040));
    }

    public void setStatusResetDone(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_0080));
    }

    /**
     * Operates on the same mask, 0x0000_0100, that isStatusOsdActive tests.
     */
    public void setStatusOstActive(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_0100));
    }

   public void setStatusVideoOnly(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_0200));
    }

    public void setStatusWithSignal(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_0400));
    }

     public void setStatusSecondary(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_1000));
    }

     public void setStatusExtender(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_2000));
     }

    public void setStatusMatrix(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0000_4000));
    }

    public void setStatusTxDisable(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0001_0000));
    }
 public void setStatusTxEnable(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0002_0000));
    }
 public void setStatusRxDisable(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0004_0000));
    }
 public void setStatusRxEnable(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0008_0000));
    }
 public void setStatusGetExtenderId(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0010_0000));
     }

    public void setStatusSetHostId(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0020_0000));
    }
    public void setStatusActivate(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x0040_0000));
    }

 public void setStatusDelete(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x2000_0000));
    }
    public void setStatusNewData(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x4000_0000));
    }
    public void setStatusActive(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x8000_0000));
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        int oldValue = this.type;
        this.type = type;
        firePropertyChange(PROPERTY_TYPE, oldValue, this.type);
    }

    public int getUse() {
        return use;
    }

    public void setUse(int use) {
        int oldValue = this.use;
        this.use = use;
        firePropertyChange(PROPERTY_USE, oldValue, this.use);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_USE.equals(propertyName)) {
            setUse(Integer.class.cast(value));
        } else if (PROPERTY_TYPE.equals(propertyName)) {
            setType(Integer.class.cast(value));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_OUTPUT.equals(propertyName)) {
            setOutput(Integer.class.cast(value));
        } else if (PROPERTY_EXTENDER.equals(propertyName)) {
            setExtender(Integer.class.cast(value));
        }
    }

    @Override
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        // isLoggable is checked once up front so that, when FINER is off, no argument arrays are
        // built for the log calls.
        Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_USE});
        }
        cfgWriter.writeInteger(getUse());
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TYPE});
        }
        cfgWriter.writeInteger(getType());
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        cfgWriter.writeInteger(getStatus());
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_OUTPUT});
        }
        cfgWriter.writeInteger(getOutput());
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_EXTENDER});
        }
        cfgWriter.writeInteger(getExtender());
    }

    @Override
    public void readData(CfgReader cfgReader) throws ConfigException {
        Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_USE});
        }
        // The value is read unconditionally, before the UI check. The next readInteger call then
        // gets the next field whether or not this one is applied.
        final int use = cfgReader.readInteger();
        // When the UI has changed this property, the incoming value is dropped and no event fires;
        // the same rule is repeated for each field below.
        if (!isPropertyChangedByUI(PROPERTY_USE)) {
            setUse(use);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TYPE});
        }
        final int type = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TYPE)) {
            setType(type);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        final int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_OUTPUT});
        }
        final int output = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_OUTPUT)) {
            setOutput(output);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_EXTENDER});
        }
        final int extender = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_EXTENDER)) {
            setExtender(extender);
        }
    }
 /**
  * Turns the stored link back into an index by subtracting one. For example, an extender value of
  * 5 asks the ConfigDataManager for entry 4. With a stored value of 0, the call receives -1, and
  * what it returns then depends on ConfigDataManager.getExtenderData.
  */
 public ExtenderData getExtenderData() {
        return getConfigDataManager().getExtenderData(getExtender() - 1);
    }
    /**
     * Stores the extender's object id plus one, so an ExtenderData with oid 4 gives extender 5,
     * while null gives 0. The value 0 therefore cannot collide with a real extender at oid 0,
     * which is stored as 1.
     */
    public void setExtenderData(ExtenderData extenderData) {
        // manually add 1 to PortData.Extender value
        setExtender(null == extenderData ? 0 : extenderData.getOId() + 1);
    }

    /**
     * Deleting resets every field to its default, which also clears the extender link. The reset
     * is then committed at once with THRESHOLD_LOCAL_CHANGES, so the cleared state is committed
     * rather than left as a pending change.
     */
    public void delete() {
        initDefaults();
        commit(THRESHOLD_LOCAL_CHANGES);
    }

}
