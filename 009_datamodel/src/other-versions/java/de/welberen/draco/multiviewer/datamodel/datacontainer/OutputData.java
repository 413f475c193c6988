/*
 * Holds one output's name, id, status word, an EDID value and an 18-entry integer block, and reads
 * and writes them in a layout chosen by the configuration version from the ConfigDataManager.
 * Setters store the value and fire a change event; initDefaults, rollbackImplImpl and readData go
 * through them. The EDID has two forms, an integer and a byte array, picked by whether the version
 * is above 65539. The 18-entry block appears only above 65539, and five extra integers appear from
 * 65542 on. readData and writeData apply the same version tests so both follow one field order.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OutputData extends AbstractData implements DataObject, Communicatable {

    private static final Logger LOG = Logger.getLogger(OutputData.class.getName());

    public static final String PROPERTY_BASE = "OutputData.";

    public static final String FIELD_ID = "ID";
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;
    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    /**
     * Names the top bit of the status word. 0x80000000 is the int sign bit, so an active status
     * reads as negative: 0x80000001 is -2147483647.
     */
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_BASE + FIELD_STATUS + ".Active";
    public static final String FIELD_EDID = "Edid";    
    public static final String PROPERTY_EDID = PROPERTY_BASE + FIELD_EDID;
    public static final String FIELD_EDID_ICHIP = "Edid IChip";
    public static final String PROPERTY_EDID_ICHIP = PROPERTY_BASE + FIELD_EDID_ICHIP;

    private int id = 0;
    private String name = "";
    private int status = 0;
    /**
     * The integer and array forms are separate fields, but both report changes under
     * PROPERTY_EDID; which one is read or written depends on the version check.
     */
    private int edid;
    private byte[] edidAsArray;
    /**
     * Fixed at 18 elements and never replaced, only its elements change; an index outside 0 to 17
     * in the getter or setter throws ArrayIndexOutOfBoundsException.
     */
    private final int[] edidIchip = createArrayInt(18);

    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        final Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, 0x80000000));

        final Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    /**
     * Carry the five trailing integers of version 65542 and later from readData to writeData; they
     * have no accessors and initDefaults does not reset them.
     */
    private int reserved1;
    private int reserved2;
    private int reserved3;
    private int reserved4;
    private int reserved5;
    
    public OutputData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }
    public static final int RESERVED_SIZE = 2;
    
    @Override
    public void initDefaults() {
        super.initDefaults();
        setStatus(0);
        setId(0);
        setName("");
        setEdid(0);
        // The default is 256 zero bytes, the same length readData takes from the stream.
        setEdidAsArray(new byte[256]);
        // Each entry is reset through setEdidIchip, so each reset fires its own indexed event.
        for(int i = 0; i < edidIchip.length; i++) {
            setEdidIchip(i,0);
        }        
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public int getEdid() {
        return edid;
    }

    public void setEdid(int edid) {
        final int oldValue = this.edid;
        this.edid = edid;
        firePropertyChange(PROPERTY_EDID, oldValue, this.edid);
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its bytes alter this object
     * without any change event.
     */
    public byte[] getEdidAsArray() {
        return edidAsArray;
    }

    public void setEdidAsArray(byte[] edidAsArray) {
        final byte[] oldValue = this.edidAsArray;
        this.edidAsArray = edidAsArray;
        firePropertyChange(PROPERTY_EDID, oldValue, this.edidAsArray);
    }
    
    
    public int getEdidIchip(int idx) {
        return edidIchip[idx];
    }

    public void setEdidIchip(int idx, int edidIchip) {
        final int oldValue = this.edidIchip[idx];
        this.edidIchip[idx] = edidIchip;
        // The element index is passed with the event; rollbackImplImpl reads the element index
        // back from indizes[0].
        firePropertyChange(PROPERTY_EDID_ICHIP, oldValue, this.edidIchip[idx], idx);
    }

    public boolean isStatusActive() {
        // True only when the top bit is set, for example for status 0x80000005 but not for
        // 0x00000005.
        return Utilities.areBitsSet(getStatus(), 0x80000000);
    }

    public void setStatusActive(boolean enabled) {
        // Passes the current status, the flag and the mask to Utilities.setBits and stores the
        // result through setStatus, so a change event fires on the status property.
        setStatus(Utilities.setBits(getStatus(), enabled, 0x80000000));
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_ID.equals(propertyName)) {
            setId(Integer.class.cast(value));
        } else if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_EDID.equals(propertyName)) {
            if (value instanceof byte[]) {
                setEdidAsArray((byte[]) value);
            } else {
                setEdid(Integer.class.cast(value));
            }
        } else if (PROPERTY_EDID_ICHIP.equals(propertyName)) {
            setEdidIchip(indizes[0], Integer.class.cast(value));
        }
    }

    @Override
    public void delete() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void delete(boolean flag) {
        throw new UnsupportedOperationException("Not supported yet.");
    }



    @Override
    public void readData(CfgReader reader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        int value;

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_NAME});
        }

        // The name occupies a fixed width of 16 in the stream, the same width writeData passes to
        // writeString.
        final String name = reader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_STATUS});
        }

        // The integer is always consumed so the reader stays aligned, even when a UI edit means
        // the value is not applied.
        value = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(value);
        }


        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_ID});
        }

        value = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_ID)) {
            setId(value);
        }
        
        

        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_EDID});
        }

        // Newer config versions carry the full 256-byte EDID block instead of a single integer
        if (getConfigDataManager().getConfigMetaData().getVersion() > 65539) {
            
            
            byte[] edid = reader.readByteArray(256);
            setEdidAsArray(edid);
        } else {
            // At version 65539 and below, the EDID is a single integer in the stream.
            value = reader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_EDID)) {
                setEdid(value);
            }
        }
        
        // All 18 entries share one property name, so a UI change to any entry stops all 18 loaded
        // values from being applied, though all 18 are still read.
        if (getConfigDataManager().getConfigMetaData().getVersion() > 65539) {
            for (int idx = 0; idx < 18; idx++) {
                if (isLoggable) {
                    LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[] {getFqn(), FIELD_EDID_ICHIP, idx});
                }
                value = reader.readInteger();
                if (!isPropertyChangedByUI(PROPERTY_EDID_ICHIP)) {
                    setEdidIchip(idx, value);
                }
            }
        }
        
        // From version 65542 on, five more integers follow; they are stored as they are read and
        // are written back in the same order.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 65542) {
            reserved1 = reader.readInteger();
            reserved2 = reader.readInteger();
            reserved3 = reader.readInteger();
            reserved4 = reader.readInteger();
            reserved5 = reader.readInteger();
        }
    }

    @Override
    public void writeData(CfgWriter writer) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] {getFqn(), FIELD_NAME});
        }

        writer.writeString(getName(), 16);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] {getFqn(), FIELD_STATUS});
        }

        writer.writeInteger(getStatus());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] {getFqn(), FIELD_ID});
        }

        writer.writeInteger(getId());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] {getFqn(), FIELD_EDID});
        }

        if (getConfigDataManager().getConfigMetaData().getVersion() > 65539) {
            
            // The array is written at whatever length it holds; initDefaults sizes it to 256,
            // matching the 256 bytes readData takes.
            writer.writeByteArray(getEdidAsArray());
        } else {
            writer.writeInteger(getEdid());
        }
        
        if (getConfigDataManager().getConfigMetaData().getVersion() > 65539) {
            for (int idx = 0; idx < 18; idx++) {
                if (isLoggable) {
                    LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[] {getFqn(), FIELD_EDID_ICHIP, idx});
                }
                writer.writeInteger(getEdidIchip(idx));
            }
        }
        
        if (getConfigDataManager().getConfigMetaData().getVersion() >= 65542) {
            writer.writeInteger(reserved1);
            writer.writeInteger(reserved2);
            writer.writeInteger(reserved3);
            writer.writeInteger(reserved4);
            writer.writeInteger(reserved5);
        }
    }

}
