/*
 * Parses a ghost HID configuration from a CfgReader: a status byte, a type byte, and up to two USB
 * device records, one for a keyboard and one for a mouse. The mouse record starts at a fixed
 * stream position. Status, type, raw data and state are bean properties whose setters fire
 * property change events once construction has finished. readData creates the UsbDeviceData
 * children on first use, reuses them on later reads, and ends by marking the state VALID.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.lang.System.Logger;
import java.lang.System.Logger.Level;

public class HidData extends AbstractData {

    private static final Logger LOG = System.getLogger(HidData.class.getName());
    /**
     * Absolute stream position where readData starts the mouse record; the gap up to it is skipped
     * however much the keyboard record consumed.
     */
    private static final int MOUSE_DESCRIPTOR_OFFSET = 770;

    public static final String PROPERTY_BASE = "HidData.";
    public static final String FIELD_RAWDATA = "RawData";
    public static final String PROPERTY_RAWDATA = PROPERTY_BASE + FIELD_RAWDATA;
    public static final String FIELD_GHOSTSTATUS = "GhostStatus";
    public static final String PROPERTY_GHOSTSTATUS = PROPERTY_BASE + FIELD_GHOSTSTATUS;
    public static final String FIELD_TYPE = "Type";
    public static final String PROPERTY_TYPE = PROPERTY_BASE + FIELD_TYPE;
    public static final String FIELD_STATE = "State";
    public static final String PROPERTY_STATE = PROPERTY_BASE + FIELD_STATE;
    public static final String FIELD_KEYBOARD = "Keyboard";
    public static final String PROPERTY_KEYBOARD = PROPERTY_BASE + FIELD_KEYBOARD + ".";
    public static final String FIELD_MOUSE = "Mouse";
    public static final String PROPERTY_MOUSE = PROPERTY_BASE + FIELD_MOUSE + ".";

    /**
     * Lifecycle states with display names from Bundle; in this class readData only sets VALID and
     * initDefaults sets NOTSET.
     */
    public static enum State implements Nameable {

        VALID(Bundle.HidData_State_Valid()),
        INVALID(Bundle.HidData_State_Invalid()),
        RESET(Bundle.HidData_State_Reset()),
        ACTIVATE(Bundle.HidData_State_Activate()),
        DEACTIVATE(Bundle.HidData_State_Deactivate()),
        NOTSET(Bundle.HidData_State_NotSet());

        private final String name;

        private State(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Status ids as stored in the stream's first byte. valueOf(int) looks them up and throws
     * IllegalArgumentException for any other id.
     */
    public enum GhostStatus implements IDable, Nameable {
        NOTSET(0, Bundle.HidData_GhostStatus_noset()),
        ACTIVE(1, Bundle.HidData_GhostStatus_active()),
        DEACTIVATED(2, Bundle.HidData_GhostStatus_deactivated());

        private final int id;
        private final String name;

        GhostStatus(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public static GhostStatus valueOf(final int id) {
            for (GhostStatus g : values()) {
                if (g.getId() == id) {
                    return g;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }

    /**
     * Selects which device records readData parses: KEYBOARD the keyboard record, MOUSE the mouse
     * record, ALL both, and NO_DESCRIPTION neither.
     */
    public enum GhostType implements IDable, Nameable {
        NO_DESCRIPTION(0, Bundle.HidData_GhostType_noset()),
        KEYBOARD(1, Bundle.HidData_GhostType_keyboard()),
        MOUSE(2, Bundle.HidData_GhostType_mouse()),
        ALL(3, Bundle.HidData_GhostType_all());

        private final int id;
        private final String name;

        GhostType(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public static GhostType valueOf(final int id) {
            for (GhostType g : values()) {
                if (g.getId() == id) {
                    return g;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }

    private byte[] rawData;
    private GhostStatus ghostStatus;
    private GhostType type;
    private State state;
    private UsbDeviceData keyboardDevice;
    private UsbDeviceData mouseDevice;
    /**
     * Flag kept for callers; setting it fires no event.
     */
    private boolean dataChanged;
    /**
     * Stays false while the constructor runs, and every setter fires events once it is true.
     */
    private boolean fpceEnabled = false;

    /**
     * Runs initDefaults before enabling events, so a new object starts with null raw data, NOTSET
     * status and state, and NO_DESCRIPTION type without notifying listeners.
     */
    public HidData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initDefaults();
        fpceEnabled = true;
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setRawData(null);
        setGhostStatus(GhostStatus.NOTSET);
        setType(GhostType.NO_DESCRIPTION);
        setState(State.NOTSET);
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setRawData(byte[] rawData) {
        final byte[] oldValue = this.rawData;
        this.rawData = rawData;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_RAWDATA, oldValue, rawData);
        }
    }

    public byte[] getRawData() {
        return rawData;
    }

    public GhostStatus getGhostStatus() {
        return ghostStatus;
    }

    public boolean isGhostActive() {
        return ghostStatus == GhostStatus.ACTIVE;
    }

    public void setGhostStatus(GhostStatus ghost) {
        final GhostStatus oldValue = ghostStatus;

        this.ghostStatus = ghost;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_GHOSTSTATUS, oldValue, ghost);
        }
    }

    public GhostType getType() {
        return type;
    }

    public boolean hasNoDescription() {
        return type == GhostType.NO_DESCRIPTION;
    }

    public void setType(GhostType type) {
        final GhostType oldValue = this.type;
        this.type = type;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_TYPE, oldValue, type);
        }
    }

    public State getState() {
        return state;
    }

    public void setState(State valid) {
        final State oldValue = this.state;
        this.state = valid;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_STATE, oldValue, this.state);
        }
    }

    public boolean isStatusReset() {
        return state == State.RESET;
    }

    public boolean isStatusValid() {
        return state == State.VALID;
    }

    public boolean isStatusInvalid() {
        return state == State.INVALID;
    }

    public boolean isStatusActivate() {
        return state == State.ACTIVATE;
    }

    public boolean isStatusDeactivate() {
        return state == State.DEACTIVATE;
    }

    public boolean isStatusNotSet() {
        return state == State.NOTSET;
    }

    public UsbDeviceData getKeyboardDevice() {
        return keyboardDevice;
    }

    public UsbDeviceData getMouseDevice() {
        return mouseDevice;
    }

    /**
     * Reads the status byte first. An unknown id is logged and treated as NOTSET, which takes the
     * reset branch and consumes no further bytes.
     */
    public void readData(final CfgReader reader) throws ConfigException {
        GhostStatus ghostStatus = GhostStatus.NOTSET;
        try {
            ghostStatus = GhostStatus.valueOf(reader.readByteValue());
        } catch (IllegalArgumentException ex) {
            LOG.log(Level.WARNING, "", ex);
        }

        setGhostStatus(ghostStatus);
        // Only a set status is followed by a type byte and device records. An unknown type id
        // falls back to NO_DESCRIPTION, so no device is read, but the skip to the mouse position
        // still happens.
        if (ghostStatus != GhostStatus.NOTSET) {
            try {
                setType(GhostType.valueOf(reader.readByteValue()));
            } catch (IllegalArgumentException ex) {
                setType(GhostType.NO_DESCRIPTION);
                LOG.log(Level.WARNING, "Invalid Type");
            }

            if (ghostStatus != GhostStatus.NOTSET) {
                if (type == GhostType.KEYBOARD || type == GhostType.ALL) {
                    if (keyboardDevice == null) {
                        keyboardDevice = new UsbDeviceData(getPropertyChangeSupport(), getConfigDataManager(),
                                getOId(), getFqn() + "." + FIELD_KEYBOARD);
                    }
                    keyboardDevice.readData(reader);
                }

                // index counts the bytes consumed so far, so the skip brings the reader to
                // position 770. After only the two header bytes it skips 768, and after a keyboard
                // record ending at 700 it skips 70.
                final int index = reader.size() - reader.available();
                reader.readByteArray(MOUSE_DESCRIPTOR_OFFSET - index);

                if (type == GhostType.MOUSE || type == GhostType.ALL) {
                    if (mouseDevice == null) {
                        mouseDevice = new UsbDeviceData(getPropertyChangeSupport(), getConfigDataManager(),
                                getOId(), getFqn() + "." + FIELD_MOUSE);
                    }

                    mouseDevice.readData(reader);
                }
            }
        } else {
            // With status NOTSET the type is cleared and any existing device children are reset in
            // place rather than dropped, so getKeyboardDevice and getMouseDevice may still return
            // objects holding defaults.
            setType(GhostType.NO_DESCRIPTION);
            if (keyboardDevice != null) {
                keyboardDevice.initDefaults();
            }
            if (mouseDevice != null) {
                mouseDevice.initDefaults();
            }
        }
        // Reached on every path that throws no ConfigException, so a completed read always leaves
        // the state VALID.
        setState(State.VALID);
    }
}
