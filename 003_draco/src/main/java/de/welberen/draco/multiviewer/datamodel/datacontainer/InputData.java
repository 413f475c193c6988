/*
 * Holds one input's settings: a numeric id, a name, a status bit field, an Edid choice and a
 * NoSignalColor choice, each set through a setter that fires a change under a key starting with
 * "InputData.". readData and writeData move them through the config reader and writer in the order
 * name, status, id, edid, no-signal color. When the config version is V0106 or later, five
 * reserved integers follow; they are kept only so that a read followed by a write puts them back
 * unchanged. Enum values travel as their numeric ids, and unknown ids on reading fall back to
 * MONITOR and GREY.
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

public class InputData extends AbstractData implements DataObject, Communicatable {

    private static final Logger LOG = Logger.getLogger(InputData.class.getName());

    public static final String PROPERTY_BASE = "InputData.";

    public static final String FIELD_ID = "ID";
    public static final String PROPERTY_ID = PROPERTY_BASE + FIELD_ID;
    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    /**
     * Not a stored field: it names the ACTIVE bit inside the status value and is paired with that
     * bit's mask in BIT_FIELD_MAP.
     */
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_BASE + FIELD_STATUS + ".Active";
    public static final String FIELD_EDID = "Edid";
    public static final String PROPERTY_EDID = PROPERTY_BASE + FIELD_EDID;
    public static final String FIELD_NO_SIGNAL_COLOR = "NoSignalColor";
    public static final String PROPERTY_NO_SIGNAL_COLOR = PROPERTY_BASE + FIELD_NO_SIGNAL_COLOR;

    /**
     * The field order here differs from the stream order used by readData and writeData; only the
     * stream order determines the layout.
     */
    private int id = 0;
    private String name = "";
    private int status = 0;
    /**
     * Null until initDefaults or readData assigns it. writeData calls getEdid().getId(), so it
     * throws NullPointerException if neither ran first; noSignalColor behaves the same way.
     */
    private MultiviewerConstants.Edid edid;
    private MultiviewerConstants.NoSignalColor noSignalColor;
    /**
     * Reserved values have no accessor. They are filled only by readData and written only by
     * writeData, for version V0106 or later; otherwise they stay 0, since initDefaults does not
     * touch them.
     */
    private int reserved1;
    private int reserved2;
    private int reserved3;
    private int reserved4;
    private int reserved5;

    /**
     * Maps a packed integer property key to the named bits inside it. Here PROPERTY_STATUS has one
     * entry, PROPERTY_STATUS_ACTIVE with the Input ACTIVE mask. Both the map and its collection
     * are wrapped as unmodifiable, so callers cannot alter the shared static table.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, MultiviewerConstants.Input.Status.ACTIVE));

        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));

        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    public InputData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setStatus(0);
        setId(0);
        setName("");
        // MONITOR and GREY are also the values readData falls back to when it reads an id that
        // valueOfId rejects.
        setEdid(MultiviewerConstants.Edid.MONITOR);
        setNoSignalColor(MultiviewerConstants.NoSignalColor.GREY);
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

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, this.name);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public MultiviewerConstants.Edid getEdid() {
        return edid;
    }

    public void setEdid(MultiviewerConstants.Edid edid) {
        MultiviewerConstants.Edid oldValue = this.edid;
        this.edid = edid;
        firePropertyChange(PROPERTY_EDID, oldValue, this.edid);
    }

    public MultiviewerConstants.NoSignalColor getNoSignalColor() {
        return noSignalColor;
    }

    public void setNoSignalColor(MultiviewerConstants.NoSignalColor noSignalColor) {
        MultiviewerConstants.NoSignalColor oldValue = this.noSignalColor;
        this.noSignalColor = noSignalColor;
        firePropertyChange(PROPERTY_NO_SIGNAL_COLOR, oldValue, this.noSignalColor);
    }

    public boolean isStatusActive() {
        // No separate field backs this flag: the method tests the Input ACTIVE mask against the
        // current status through Utilities.areBitsSet.
        return Utilities.areBitsSet(getStatus(), MultiviewerConstants.Input.Status.ACTIVE);
    }

    public void setStatusActive(boolean enabled) {
        // Combines the current status with the ACTIVE mask through Utilities.setBits and stores
        // the result with setStatus. Listeners therefore receive a PROPERTY_STATUS event, not a
        // PROPERTY_STATUS_ACTIVE one.
        setStatus(Utilities.setBits(getStatus(), enabled, MultiviewerConstants.Input.Status.ACTIVE));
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
            setEdid(MultiviewerConstants.Edid.class.cast(value));
        } else if (PROPERTY_NO_SIGNAL_COLOR.equals(propertyName)) {
            setNoSignalColor(MultiviewerConstants.NoSignalColor.class.cast(value));
        }
    }

    @Override
    public void delete() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void delete(boolean bln) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readData(CfgReader reader) throws ConfigException {
        Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        }
        // The name takes a fixed length of 16 in the stream, matching writeString(getName(), 16)
        // in writeData.
        final String name = reader.readString(16);
        if (!isPropertyChangedByUI(PROPERTY_NAME)) {
            setName(name);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        final int status = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_ID});
        }
        final int id = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_ID)) {
            setId(id);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_EDID});
        }
        // The raw id is always read so the stream stays aligned. valueOfId throws
        // IllegalArgumentException for an id it does not know; in that case MONITOR is set and the
        // exception message is logged as a warning.
        final int edid = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_EDID)) {
            try {
                setEdid(MultiviewerConstants.Edid.valueOfId(edid));
            } catch (IllegalArgumentException ex) {
                setEdid(MultiviewerConstants.Edid.MONITOR);
                LOG.log(Level.WARNING, ex.getMessage());
            }
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_NO_SIGNAL_COLOR});
        }
        final int noSignalColor = reader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_NO_SIGNAL_COLOR)) {
            try {
                // Same fallback as for the Edid, here to GREY.
                setNoSignalColor(MultiviewerConstants.NoSignalColor.valueOfId(noSignalColor));
            } catch (IllegalArgumentException ex) {
                setNoSignalColor(MultiviewerConstants.NoSignalColor.GREY);
                LOG.log(Level.WARNING, ex.getMessage());
            }
        }
        // save reserved values
        if (getConfigDataManager().getConfigMetaData().getVersion() >= Version.V0106) {
            // The reserved integers are stored without a UI check. For a V0106 or newer config,
            // five more integers follow the no-signal color; for an older version they are neither
            // read nor changed.
            reserved1 = reader.readInteger();
            reserved2 = reader.readInteger();
            reserved3 = reader.readInteger();
            reserved4 = reader.readInteger();
            reserved5 = reader.readInteger();
        }
    }

    @Override
    public void writeData(CfgWriter writer) throws ConfigException {
        Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NAME});
        }
        // Written in the order readData reads. Status and id go out as plain integers, and the two
        // enums as their getId values.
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
        writer.writeInteger(getEdid().getId());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_NO_SIGNAL_COLOR});
        }
        writer.writeInteger(getNoSignalColor().getId());
        // save reserved values
        if (getConfigDataManager().getConfigMetaData().getVersion() >= Version.V0106) {
            // Writes back the reserved integers last read, or 0 if none were read. The version
            // test is the same as in readData, so both produce the same layout.
            writer.writeInteger(reserved1);
            writer.writeInteger(reserved2);
            writer.writeInteger(reserved3);
            writer.writeInteger(reserved4);
            writer.writeInteger(reserved5);
        }
    }

    public static final int RESERVED_SIZE = 2;

}
