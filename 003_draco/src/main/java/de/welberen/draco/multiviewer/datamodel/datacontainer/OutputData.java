/*
 * Holds one multiviewer output: id, name, a status word with an active bit, the EDID, 18 ichip
 * values, a resolution and four reserved integers. Each setter fires a property change, and
 * rollbackImplImpl restores a recorded change through the matching setter. readData and writeData
 * move the fields in one fixed order whose layout depends on the configuration version from
 * ConfigDataManager. Layouts newer than V0103 carry a 256-byte EDID array and the 18 ichip values,
 * while older ones carry a single EDID integer and no ichip values. From V0106 on, a resolution id
 * and four reserved integers follow. BIT_FIELD_MAP publishes the names of the status bits.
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
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.Version;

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
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public static final String FIELD_EDID = "Edid";
    public static final String PROPERTY_EDID = PROPERTY_BASE + FIELD_EDID;
    public static final String FIELD_EDID_ICHIP = "EdidIChip";
    public static final String PROPERTY_EDID_ICHIP = PROPERTY_BASE + FIELD_EDID_ICHIP;
    public static final String FIELD_RESOLUTION = "Resolution";
    public static final String PROPERTY_RESOLUTION = PROPERTY_BASE + FIELD_RESOLUTION;

    private int id = 0;
    private String name = "";
    private int status = 0;
    private int edid;

    /**
     * setEdidAsArray stores the given array itself, not a copy, and getEdidAsArray returns it as
     * is, so callers share it. The defaults and newer layouts use 256 bytes.
     */
    private byte[] edidAsArray;

    /**
     * Fixed at 18 entries, matching the 18 values moved by the newer layouts; an index outside 0
     * to 17 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] edidIchip = createArrayInt(18);

    private MultiviewerConstants.Edid resolution;

    /** reserved for additional values */
    private int reserved2;

    /** reserved for additional values */
    private int reserved3;

    /** reserved for additional values */
    private int reserved4;

    /** reserved for additional values */
    private int reserved5;

    /** defining the StatusBits
     * <ul>
     * <li>Bit 31 - active
     * </ul> */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        // Built once at class load. Both the map and its single status collection are wrapped
        // unmodifiable, so callers can look up bit names but cannot change them.
        final Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, MultiviewerConstants.Output.Status.ACTIVE));

        final Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));

        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    public static final int RESERVED_SIZE = 2;

    public OutputData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    @Override
    public void initDefaults() {
        // Every field is reset through its setter, so each reset fires a change event like any
        // edit.
        super.initDefaults();
        setStatus(0);
        setId(0);
        setName("");
        setEdid(0);
        // A zero-filled 256-byte EDID, the same length readData takes from newer layouts.
        setEdidAsArray(new byte[256]);
        for (int i = 0; i < edidIchip.length; i++) {
            setEdidIchip(i, 0);
        }
        // Resolution must be non-null before writeData runs on a V0106 layout, which calls getId
        // on it.
        setResolution(MultiviewerConstants.Edid.MONITOR);
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(final int id) {
        final int oldValue = this.id;
        this.id = id;
        firePropertyChange(PROPERTY_ID, oldValue, this.id);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        final String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, this.name);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public int getEdid() {
        return edid;
    }

    public void setEdid(final int edid) {
        final int oldValue = this.edid;
        this.edid = edid;
        firePropertyChange(PROPERTY_EDID, oldValue, this.edid);
    }

    /**
     * @return the edidAsArray
     */
    public byte[] getEdidAsArray() {
        return edidAsArray;
    }

    /**
     * @param edidAsArray the edidAsArray to set
     */
    public void setEdidAsArray(final byte[] edidAsArray) {
        final byte[] oldValue = this.edidAsArray;
        this.edidAsArray = edidAsArray;
        // Shares PROPERTY_EDID with setEdid, so a rollback under this name has to look at the
        // value type to pick the setter.
        firePropertyChange(PROPERTY_EDID, oldValue, this.edidAsArray);
    }

    public int getEdidIchip(final int idx) {
        return edidIchip[idx];
    }

    public void setEdidIchip(final int idx, final int edidIchip) {
        final int oldValue = this.edidIchip[idx];
        this.edidIchip[idx] = edidIchip;
        // The index travels with the event so that a rollback can restore the right slot from
        // indizes[0].
        firePropertyChange(PROPERTY_EDID_ICHIP, oldValue, this.edidIchip[idx], idx);
    }

    /**
     * @return the resolution
     */
    public MultiviewerConstants.Edid getResolution() {
        return resolution;
    }

    /**
     * @param resolution the resolution to set
     */
    public void setResolution(final MultiviewerConstants.Edid resolution) {
        final MultiviewerConstants.Edid oldValue = this.resolution;
        this.resolution = resolution;
        firePropertyChange(PROPERTY_RESOLUTION, oldValue, this.resolution);
    }

    public boolean isStatusActive() {
        return Utilities.areBitsSet(getStatus(), MultiviewerConstants.Output.Status.ACTIVE);
    }

    public void setStatusActive(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, MultiviewerConstants.Output.Status.ACTIVE));
    }

    /**
     *
     * @param propertyName String
     * @param indizes int[]
     * @param value Object
     */
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_ID.equals(propertyName)) {
            setId(Integer.class.cast(value));
        } else if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_EDID.equals(propertyName)) {
            // Example: a recorded byte[] restores the array form of the EDID, while a recorded
            // Integer restores the single-integer form.
            if (value instanceof byte[]) {
                setEdidAsArray((byte[]) value);
            } else {
                setEdid(Integer.class.cast(value));
            }
        } else if (PROPERTY_EDID_ICHIP.equals(propertyName)) {
            // Only the first index is used, matching the single index setEdidIchip passes with its
            // event.
            setEdidIchip(indizes[0], Integer.class.cast(value));
        } else if (PROPERTY_RESOLUTION.equals(propertyName)) {
            setResolution(MultiviewerConstants.Edid.class.cast(value));
        }
    }

    @Override
    public void delete() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void delete(final boolean flag) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Provides file IO logic responsible for reading input data.
     * @throws ConfigException when an issue with streaming data occured
     */
    @Override
    public void readData(final CfgReader reader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        }
        //read output name
        final String name = reader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        //read output status_flags
        final int status = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_ID});
        }
        int id = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_ID)) {
            setId(id);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_EDID});
        }
        // The version is taken from the configuration metadata, so that metadata must already be
        // set before this object is read.
        if (getConfigDataManager().getConfigMetaData().getVersion() > Version.V0103) {
            final byte[] edid = reader.readByteArray(256);
            setEdidAsArray(edid);
        } else {
            final int edid = reader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_EDID)) {
                setEdid(edid);
            }
        }

        // Older layouts have no ichip values, so the array keeps its current contents when reading
        // them.
        if (getConfigDataManager().getConfigMetaData().getVersion() > Version.V0103) {
            for (int idx = 0; idx < 18; idx++) {
                if (isLoggable) {
                    LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_EDID_ICHIP, idx});
                }
                final int edidIchipValue = reader.readInteger();
                // The UI check covers the whole property, not a single index, so a UI edit of any
                // slot keeps all 18 slots from being overwritten.
                if (!isPropertyChangedByUI(PROPERTY_EDID_ICHIP)) {
                    setEdidIchip(idx, edidIchipValue);
                }
            }
        }

        // The reserved integers are stored only so that writeData can write them back unchanged.
        if (getConfigDataManager().getConfigMetaData().getVersion() >= Version.V0106) {
            final int resolution = reader.readInteger();

            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_RESOLUTION});
            }
            if (!isPropertyChangedByUI(PROPERTY_RESOLUTION)) {
                setResolution(MultiviewerConstants.Edid.valueOfId(resolution));
            }

            reserved2 = reader.readInteger();
            reserved3 = reader.readInteger();
            reserved4 = reader.readInteger();
            reserved5 = reader.readInteger();
        }

    }

    /**
     * Writes the output data to the configuration stream.
     *
     * @param writer
     * @throws ConfigException
     */
    @Override
    public void writeData(final CfgWriter writer) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        }
        // Name, status and id are written in the same order readData reads them, and every later
        // block is guarded by the same version tests as in readData.
        writer.writeString(getName(), 16);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        writer.writeInteger(getStatus());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_ID});
        }
        writer.writeInteger(getId());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_EDID});
        }
        // readData takes exactly 256 bytes at this point, so the array is expected to hold 256
        // bytes.
        if (getConfigDataManager().getConfigMetaData().getVersion() > Version.V0103) {
            writer.writeByteArray(getEdidAsArray());
        } else {
            writer.writeInteger(getEdid());
        }

        if (getConfigDataManager().getConfigMetaData().getVersion() > Version.V0103) {
            for (int idx = 0; idx < 18; idx++) {
                if (isLoggable) {
                    LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_EDID_ICHIP, idx});
                }
                writer.writeInteger(getEdidIchip(idx));
            }
        }

        if (getConfigDataManager().getConfigMetaData().getVersion() >= Version.V0106) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_RESOLUTION});
            }
            writer.writeInteger(getResolution().getId());
            // The reserved values read earlier are written back as they are; on an object that was
            // never read they are 0.
            writer.writeInteger(reserved2);
            writer.writeInteger(reserved3);
            writer.writeInteger(reserved4);
            writer.writeInteger(reserved5);
        }

    }

}
