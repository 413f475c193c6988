/*
 * Holds the five integer fields of one port record (use, type, status, output, extender) as an
 * observable configuration object that supports rollback. Every setter fires a property-change
 * event with the old and new value. The status word also has one getter per flag and setters for
 * most flags, and each of these setters rewrites the whole word through setStatus. readData and
 * writeData move the five fields through the config stream in one fixed order, and readData skips
 * applying a value whose property the UI has changed. rollbackImplImpl restores fields by property
 * name, and the extender field holds a one-based reference that is resolved through the
 * ConfigDataManager.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static de.welberen.draco.datamodel.utils.Utilities.areBitsSet;
import static de.welberen.draco.datamodel.utils.Utilities.setBits;

/**
 * Final, so the field set and the transmission order used by readData and writeData cannot be
 * changed by a subclass; the Communicatable contract is met by those two methods.
 */
public final class PortData extends AbstractData implements Communicatable {
    /**
     * Used only at DEBUG level in readData and writeData, where each call is guarded by a single
     * isLoggable check so the argument arrays are not built when DEBUG is off.
     */
    private static final System.Logger LOG = System.getLogger(PortData.class.getName());
    
    // the property in order of transmission
    public final static String PROPERTY_BASE = "PortData."; // NOI18N
            
    /**
     * FIELD_* names appear only in debug log messages, while the matching PROPERTY_* names are the
     * keys used for events and rollback.
     */
    public final static String FIELD_USE = "Use"; // NOI18N
    public final static String PROPERTY_USE = PROPERTY_BASE + FIELD_USE;
    public final static String FIELD_TYPE = "Type"; // NOI18N
    public final static String PROPERTY_TYPE = PROPERTY_BASE + FIELD_TYPE;
    public final static String FIELD_STATUS = "Status"; // NOI18N
    public final static String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;

    /**
     * Sub-names under PROPERTY_STATUS, such as "PortData.Status.Available". In this class they are
     * used only as BitFieldEntry names in BIT_FIELD_MAP; the flag setters fire PROPERTY_STATUS
     * with the whole word, not these names.
     */
    public final static String PROPERTY_STATUS_AVAILABLE = PROPERTY_STATUS + ".Available"; // NOI18N
    public final static String PROPERTY_STATUS_COMPLETE = PROPERTY_STATUS + ".Complete"; // NOI18N
    public final static String PROPERTY_STATUS_TX_ENABLED = PROPERTY_STATUS + ".TxEnabled"; // NOI18N
    public final static String PROPERTY_STATUS_RX_ENABLED = PROPERTY_STATUS + ".RxEnabled"; // NOI18N
    public final static String PROPERTY_STATUS_CONNECTED = PROPERTY_STATUS + ".Connected"; // NOI18N
    
    public final static String PROPERTY_STATUS_WITH_EXT_ID = PROPERTY_STATUS + ".WithExtenderId"; // NOI18N
    public final static String PROPERTY_STATUS_WITH_HOST_ID = PROPERTY_STATUS + ".WithHostId"; // NOI18N
    public final static String PROPERTY_STATUS_RESET_DONE = PROPERTY_STATUS + ".ResetDone"; // NOI18N
    public final static String PROPERTY_STATUS_OSD_ACTIVE = PROPERTY_STATUS + ".OsdActive"; // NOI18N
    
    public final static String PROPERTY_STATUS_RELEASED = PROPERTY_STATUS + ".Released"; // NOI18N
    public final static String PROPERTY_STATUS_WITHSIGNAL = PROPERTY_STATUS + ".WithSignal"; // NOI18N
    public final static String PROPERTY_STATUS_SECONDARY = PROPERTY_STATUS + ".Secondary"; // NOI18N
    public final static String PROPERTY_STATUS_EXTENDER = PROPERTY_STATUS + ".Extender"; // NOI18N
    public final static String PROPERTY_STATUS_MATRIX = PROPERTY_STATUS + ".Matrix"; // NOI18N
    
    public final static String PROPERTY_STATUS_TX_DISABLE = PROPERTY_STATUS + ".TxDisable"; // NOI18N
    public final static String PROPERTY_STATUS_TX_ENABLE = PROPERTY_STATUS + ".TxEnable"; // NOI18N
    public final static String PROPERTY_STATUS_RX_DISABLE = PROPERTY_STATUS + ".RxDisable"; // NOI18N
    public final static String PROPERTY_STATUS_RX_ENABLE = PROPERTY_STATUS + ".RxEnable"; // NOI18N
    
    public final static String PROPERTY_STATUS_GET_EXT_ID = PROPERTY_STATUS + ".GetExtenderId"; // NOI18N
    public final static String PROPERTY_STATUS_SET_HOST_ID = PROPERTY_STATUS + ".SetHostId"; // NOI18N
    public final static String PROPERTY_STATUS_PORT3G = PROPERTY_STATUS + ".Port3G"; // NOI18N
    public final static String PROPERTY_STATUS_ACTIVATE = PROPERTY_STATUS + ".Activate"; // NOI18N
    public final static String PROPERTY_STATUS_UPDATEGRID = PROPERTY_STATUS + ".UpdateGrid"; // NOI18N

    public final static String PROPERTY_STATUS_BLOCKED = PROPERTY_STATUS + ".Blocked"; // NOI18N
    public final static String PROPERTY_STATUS_LOWBW = PROPERTY_STATUS + ".LowBw"; // NOI18N
    public final static String PROPERTY_STATUS_IPAPP = PROPERTY_STATUS + ".IpApp"; // NOI18N
    public final static String PROPERTY_STATUS_EXTSTATUS = PROPERTY_STATUS + ".ExtStatus"; // NOI18N
    
    public final static String PROPERTY_STATUS_DELETE = PROPERTY_STATUS + ".Delete"; // NOI18N
    public final static String PROPERTY_STATUS_NEW_DATA = PROPERTY_STATUS + ".NewData"; // NOI18N
    public final static String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active"; // NOI18N
    
    public final static String FIELD_OUTPUT = "Output"; // NOI18N
    public final static String PROPERTY_OUTPUT = PROPERTY_BASE + FIELD_OUTPUT;
    public final static String FIELD_EXTENDER = "Extender"; // NOI18N
    public final static String PROPERTY_EXTENDER = PROPERTY_BASE + FIELD_EXTENDER;
    
    /**
     * Maps the PROPERTY_STATUS key to the entries that pair each status sub-property name with its
     * mask from TeraConstants.Port.Status. It is built once in the static block, and both the map
     * and the inner collection are read-only views.
     */
    public final static Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;
    
    static {
        // A HashSet, so iterating the entries gives no order tied to the bit positions or to the
        // order of the add calls.
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AVAILABLE, TeraConstants.Port.Status.AVAILABLE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_COMPLETE, TeraConstants.Port.Status.COMPLETE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_TX_ENABLED, TeraConstants.Port.Status.TXENABLED));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_RX_ENABLED, TeraConstants.Port.Status.RXENABLED));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_CONNECTED, TeraConstants.Port.Status.CONNECTED));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_WITH_EXT_ID, TeraConstants.Port.Status.WITHEXTID));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_WITH_HOST_ID, TeraConstants.Port.Status.WITHHOSTID));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_RESET_DONE, TeraConstants.Port.Status.RESETDONE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_OSD_ACTIVE, TeraConstants.Port.Status.OSDACTIVE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_RELEASED, TeraConstants.Port.Status.RELEASED));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_WITHSIGNAL, TeraConstants.Port.Status.WITHSIGNAL));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_SECONDARY, TeraConstants.Port.Status.SECONDARY));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_EXTENDER, TeraConstants.Port.Status.EXTENDER));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_MATRIX, TeraConstants.Port.Status.MATRIX));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_TX_DISABLE, TeraConstants.Port.Status.TXDISABLE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_TX_ENABLE, TeraConstants.Port.Status.TXENABLE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_RX_DISABLE, TeraConstants.Port.Status.RXDISABLE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_RX_ENABLE, TeraConstants.Port.Status.RXENABLE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_GET_EXT_ID, TeraConstants.Port.Status.GETEXTID));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_SET_HOST_ID, TeraConstants.Port.Status.SETHOSTID));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_PORT3G, TeraConstants.Port.Status.PORT3G));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVATE, TeraConstants.Port.Status.ACTIVATE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_UPDATEGRID, TeraConstants.Port.Status.UPDATEGRID));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_BLOCKED, TeraConstants.Port.Status.BLOCKED));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_LOWBW, TeraConstants.Port.Status.LOWBW));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_IPAPP, TeraConstants.Port.Status.IPAPP));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_EXTSTATUS, TeraConstants.Port.Status.EXTSTATUS));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_DELETE, TeraConstants.Port.Status.DELETE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_NEW_DATA, TeraConstants.Port.Status.NEWDATA));

        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        // The collection is wrapped read-only before it goes into the map, so callers of the
        // shared static map cannot add or remove status entries.
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }
    
    
    /**
     * The raw integers exchanged with the config stream; initDefaults sets each of them to 0.
     */
    private int use;
    private int type;
    /**
     * Bit-flag word. Each isStatus getter and flag setter works on one mask from
     * TeraConstants.Port.Status inside this single int.
     */
    private int status;
    private int output;
    /**
     * 0 means no extender; any other value is an ExtenderData oid plus one (see setExtenderData).
     */
    private int extender;

    public PortData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initCommitRollback();
    }

    /**
     * Calls the base defaults first, then sets all five fields to 0 through their setters, so
     * listeners get one event per field. setExtenderData(null) is what turns extender into 0.
     */
    @Override
    public void initDefaults() {
        super.initDefaults();
        setExtenderData(null);
        setOutput(0);
        setStatus(0);
        setType(0);
        setUse(0);
    }

    public int getExtender() {
        return extender;
    }

    /**
     * Stores the raw one-based reference without checking that an extender with that oid exists;
     * getExtenderData does the lookup later.
     */
    public void setExtender(int extender) {
        int oldValue = this.extender;
        this.extender = extender;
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

    /**
     * Every flag setter ends here, so a change to one flag fires a single PROPERTY_STATUS event
     * that carries the whole old and new words. A listener that cares about one flag has to
     * compare the bits itself.
     */
    public void setStatus(int status) {
        int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }
       

    /**
     * Each isStatus getter tests the current word against one mask with areBitsSet and changes no
     * state.
     */
    public boolean isStatusAvailable() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.AVAILABLE);
    }
    
    public boolean isStatusComplete() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.COMPLETE);
    }
    
    public boolean isStatusTxEnabled() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.TXENABLED);
    }
    
    public boolean isStatusRxEnabled() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.RXENABLED);
    }
    
    public boolean isStatusConnected() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.CONNECTED);
    }
    
    public boolean isStatusWithExtenderId() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.WITHEXTID);
    }
    
    public boolean isStatusWithHostId() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.WITHHOSTID);
    }
    
    public boolean isStatusResetDone() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.RESETDONE);
    }
    
    public boolean isStatusOsdActive() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.OSDACTIVE);
    }
    
    public boolean isStatusReleased() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.RELEASED);
    }
    
    public boolean isStatusWithSignal() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.WITHSIGNAL);
    }
    
    public boolean isStatusLocalKvm() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.LOCALKVM);
    }
    
    public boolean isStatusSecondary() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.SECONDARY);
    }
    
    public boolean isStatusExtender() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.EXTENDER);
    }
    
    public boolean isStatusMatrix() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.MATRIX);
    }
    
    public boolean isStatusTxDisable() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.TXDISABLE);
    }
    
    public boolean isStatusTxEnable() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.TXENABLE);
    }
    
    public boolean isStatusRxDisable() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.RXDISABLE);
    }
    
    public boolean isStatusRxEnable() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.RXENABLE);
    }
    
    public boolean isStatusGetExtenderId() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.GETEXTID);
    }
    
    public boolean isStatusSetHostId() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.SETHOSTID);
    }
    
    public boolean isStatusPort3G() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.PORT3G);
    }
    
    public boolean isStatusActivate() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.ACTIVATE);
    }
    
    public boolean isStatusBlocked() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.BLOCKED);
    }
    
    public boolean isStatusLowBandwidth() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.LOWBW);
    }
    
    public boolean isStatusIpApp() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.IPAPP);
    }
    
    public boolean isStatusExtenderStatus() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.EXTSTATUS);
    }
    
    public boolean isStatusUpdateGrid() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.UPDATEGRID);
    }
    
    public boolean isStatusError() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.ERROR);
    }
    
    public boolean isStatusDelete() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.DELETE);
    }
    
    public boolean isStatusNewData() {
        return areBitsSet(getStatus(), TeraConstants.Port.Status.NEWDATA);
    }

    /**
     * Each flag setter is a read-modify-write of the whole word. It reads getStatus(), passes the
     * word, the flag and the mask to setBits, and stores the result through setStatus, so rollback
     * restores the full word under PROPERTY_STATUS.
     */
    public void setStatusAvailable(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.AVAILABLE));        
    }
    
    public void setStatusComplete(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.COMPLETE));        
    }
    
    public void setStatusTxEnabled(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.TXENABLED));        
    }
    
    public void setStatusRxEnabled(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.RXENABLED));        
    }
    
    public void setStatusConnected(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.CONNECTED));        
    }
    
    public void setStatusWithExtenderId(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.WITHEXTID));        
    }
    
    public void setStatusWithHostId(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.WITHHOSTID));        
    }
    
    public void setStatusResetDone(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.RESETDONE));        
    }
    
    public void setStatusWithSignal(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.WITHSIGNAL));        
    }
    
    public void setStatusSecondary(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.SECONDARY));        
    }
    
    public void setStatusExtender(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.EXTENDER));        
    }
    
    public void setStatusMatrix(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.MATRIX));        
    }
    
    public void setStatusTxDisable(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.TXDISABLE));        
    }
    
    public void setStatusTxEnable(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.TXENABLE));        
    }
    
    public void setStatusRxDisable(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.RXDISABLE));        
    }
    
    public void setStatusRxEnable(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.RXENABLE));        
    }
    
    public void setStatusGetExtenderId(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.GETEXTID));        
    }
    
    public void setStatusSetHostId(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.SETHOSTID));        
    }
    
    public void setStatusPort3G(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.PORT3G));        
    }
    
    public void setStatusActivate(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.ACTIVATE));        
    }
    
    public void setStatusDelete(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.DELETE));        
    }
    
    public void setStatusNewData(boolean enabled) {
        setStatus(setBits(getStatus(), enabled, TeraConstants.Port.Status.NEWDATA));        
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
    
    /**
     * Restores one field by property name, going through the normal setter so listeners see the
     * restored value. Names that match none of the five properties are ignored.
     */
    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // The stored value is cast to Integer and then unboxed. A value of any other type throws
        // ClassCastException, and null throws NullPointerException when unboxed.
        if (PROPERTY_USE.equals(propertyName)) {
            setUse(Integer.class.cast(value));
        }
        else if (PROPERTY_TYPE.equals(propertyName)) {
            setType(Integer.class.cast(value));
        }
        else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        }
        else if (PROPERTY_OUTPUT.equals(propertyName)) {
            setOutput(Integer.class.cast(value));
        }
        else if (PROPERTY_EXTENDER.equals(propertyName)) {
            setExtender(Integer.class.cast(value));
        }
    }
    
    
    /**
     * Writes use, type, status, output and extender as five integers in exactly the order readData
     * reads them. Reordering either method alone would shift every later field on the other side.
     */
    @Override
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        // The level is fixed at DEBUG and checked once, so the per-field log calls cost only a
        // boolean test when DEBUG is disabled.
        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_USE});
        // Values are written as they stand locally, whether or not the UI has changed them.
        cfgWriter.writeInteger(getUse());
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_TYPE});
        cfgWriter.writeInteger(getType());
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_STATUS});
        cfgWriter.writeInteger(getStatus());
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_OUTPUT});
        cfgWriter.writeInteger(getOutput());
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_EXTENDER});
        cfgWriter.writeInteger(getExtender());
    }
    
    /**
     * Reads the five integers in transmission order. A value is applied only if the UI has not
     * changed that property; otherwise the local value is kept and the one read from the stream is
     * dropped.
     */
    @Override
    public void readData(CfgReader cfgReader) throws ConfigException {
        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_USE});
        // The read happens before the UI check, so the stream moves past this field even when the
        // value is discarded. Moving the read inside the if would misalign every field after it.
        final int use = cfgReader.readInteger();  
        // A property with a change pending from the UI keeps its local value, so reloading does
        // not overwrite an edit that has not been committed yet.
        if (!isPropertyChangedByUI(PROPERTY_USE)) {
            setUse(use);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_TYPE});
        final int type = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_TYPE)) {
            setType(type);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_STATUS});
        final int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_OUTPUT});
        // Read even if it is discarded, to keep the position right for the extender field that
        // follows.
        final int output = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_OUTPUT)) {
            setOutput(output);
        }
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_EXTENDER});
        // The last field of the record. Its value is the one-based extender reference, applied raw
        // through setExtender.
        final int extender = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_EXTENDER)) {
            setExtender(extender);
        }
    }
    
    /**
     * Turns the one-based stored reference into a zero-based index: extender 5 looks up index 4.
     * When extender is 0 the index passed is -1, and the result then depends on
     * ConfigDataManager.getExtenderData.
     */
    public ExtenderData getExtenderData() {
        return getConfigDataManager().getExtenderData(getExtender() - 1);
    }
    
    /**
     * null is stored as 0; otherwise the oid is shifted up by one, so an extender with oid 4 is
     * stored as 5. The shift keeps 0 free to mean no extender while still allowing oid 0, stored
     * as 1.
     */
    public void setExtenderData(final ExtenderData extenderData) {
        setExtender(null == extenderData ? 0 : extenderData.getOId() + 1);
    }

    /**
     * Resets every field to its default and then commits with THRESHOLD_LOCAL_CHANGES. The reset
     * must come first so that the commit records the cleared values.
     */
    public void delete() {
        initDefaults();
        commit(THRESHOLD_LOCAL_CHANGES);
    }
}
