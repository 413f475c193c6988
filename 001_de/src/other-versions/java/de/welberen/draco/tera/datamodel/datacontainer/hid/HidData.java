/*
 * Models a module's HID ghost configuration: a status, a type telling which device records are
 * present, a processing state, and optional keyboard and mouse USB device records. readData
 * decodes a binary block: a status byte, then, if the status is set, a type byte, a keyboard
 * record when the type includes it, a skip to a fixed mouse position, and a mouse record when the
 * type includes it. Setters raise property events on the shared support. Device records are
 * created lazily with that same support.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

public class HidData extends AbstractData {

    /**
     * Processing state of the data, not part of the binary block; readData only ever sets VALID,
     * and the other values come from callers through setState.
     */
    public enum State implements Nameable {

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
     * Status as stored in the first byte of the block; ids 0 to 2 map to NOTSET, ACTIVE and
     * DEACTIVATED.
     */
    public static enum GhostStatus implements IDable, Nameable {

        NOTSET(0, Bundle.HidData_GhostStatus_noset()),
        ACTIVE(1, Bundle.HidData_GhostStatus_active()),
        DEACTIVATED(2, Bundle.HidData_GhostStatus_deactivated());

        /**
         * Searches the constants linearly by id; an unmatched id, e.g. 3 here, throws
         * IllegalArgumentException rather than returning null.
         */
        public static GhostStatus valueOf(int id) {
            for (GhostStatus es : values()) {
                if (es.getId() == id) {
                    return es;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
        
        private final int id;
        private final String name;

        private GhostStatus(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Selects which device records follow in the block; ALL (3) means both the keyboard and the
     * mouse records are read.
     */
    public static enum GhostType implements IDable, Nameable {

        NO_DESCRIPTION(0, Bundle.HidData_GhostType_noset()),
        KEYBOARD(1, Bundle.HidData_GhostType_keyboard()),
        MOUSE(2, Bundle.HidData_GhostType_mouse()),
        ALL(3, Bundle.HidData_GhostType_all());

        public static GhostType valueOf(int id) {
            for (GhostType es : values()) {
                if (es.getId() == id) {
                    return es;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
        private final int id;
        private final String name;

        private GhostType(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * 256 * 3 + 2 = 770 is the byte position, counted from the start of the reader's data, where
     * the mouse record begins.
     */
    private static final int MOUSE_DESCRIPTOR_OFFSET = 256 * 3 + 2;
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
    private byte[] rawData;
    private GhostStatus ghostStatus;
    private GhostType type;
    private State state;
    private UsbDeviceData keyboardDevice;
    private UsbDeviceData mouseDevice;
    /**
     * A plain flag that raises no property event and is not touched by initDefaults or readData;
     * callers set and clear it.
     */
    private boolean dataChanged;

    public HidData(CustomPropertyChangeSupport propertySupport, ConfigDataManager configDataManager, int moduleOID, String prefix) {
        super(propertySupport, configDataManager, moduleOID, prefix);
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        // Raw data is cleared, but the keyboard and mouse records are not reset here; only a
        // readData with a NOTSET status resets them.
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

    /**
     * The array reference is stored and later returned as is, so changes to the caller's array
     * show through getRawData.
     */
    public void setRawData(byte[] rawData) {
        byte[] old = this.rawData;
        this.rawData = rawData;
        firePropertyChange(PROPERTY_RAWDATA, old, rawData);
    }

    public byte[] getRawData() {
        return rawData;
    }

    public GhostStatus getGhostStatus() {
        return ghostStatus;
    }

    public boolean isGhostActive() {
        return (ghostStatus == GhostStatus.ACTIVE);
    }

    public void setGhostStatus(GhostStatus ghostStatus) {
        GhostStatus old = this.ghostStatus;
        this.ghostStatus = ghostStatus;
        firePropertyChange(PROPERTY_GHOSTSTATUS, old, ghostStatus);
    }

    public GhostType getType() {
        return type;
    }

    public boolean hasNoDescription() {
        return (type == GhostType.NO_DESCRIPTION);
    }

    public void setType(GhostType type) {
        GhostType old = this.type;
        this.type = type;
        firePropertyChange(PROPERTY_TYPE, old, type);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        State old = this.state;
        this.state = state;
        firePropertyChange(PROPERTY_STATE, old, this.state);
    }

    public boolean isStatusReset() {
        return (state == State.RESET);
    }

    public boolean isStatusValid() {
        return (state == State.VALID);
    }

    public boolean isStatusInvalid() {
        return (state == State.INVALID);
    }

    public boolean isStatusActivate() {
        return (state == State.ACTIVATE);
    }

    public boolean isStatusDeactivate() {
        return (state == State.DEACTIVATE);
    }

    public boolean isStatusNotSet() {
        return (state == State.NOTSET);
    }

    public UsbDeviceData getKeyboardDevice() {
        return keyboardDevice;
    }

    public UsbDeviceData getMouseDevice() {
        return mouseDevice;
    }

    public void readData(final CfgReader cfg) throws ConfigException {
        // An unknown status id throws IllegalArgumentException, not ConfigException, before any
        // field is changed.
        GhostStatus status = GhostStatus.valueOf(cfg.readByteValue());
        setGhostStatus(status);

        if (status != GhostStatus.NOTSET) {
            // The type byte directly follows the status byte, so the keyboard record starts at
            // byte 2.
            setType(GhostType.valueOf(cfg.readByteValue()));

            if ((status != GhostStatus.NOTSET) && ((type == GhostType.KEYBOARD) || (type == GhostType.ALL))) {
                if (keyboardDevice == null) {
                    // Created on first need and reused on later reads, so the object returned by
                    // getKeyboardDevice stays the same; its prefix is this object's fqn plus
                    // ".Keyboard".
                    keyboardDevice = new UsbDeviceData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + "." + FIELD_KEYBOARD);
                }
                keyboardDevice.readData(cfg);
            }

            // skip ahead to the fixed position of the mouse descriptor
            int offset = cfg.size() - cfg.available();
            // The offset is the number of bytes consumed so far. For example, type MOUSE gives an
            // offset of 2 and skips 768 bytes, while type ALL with a 300-byte keyboard record
            // gives 302 and skips 468, so the mouse read starts at 770 either way.
            cfg.readByteArray(MOUSE_DESCRIPTOR_OFFSET - offset);

            if ((status != GhostStatus.NOTSET) && ((type == GhostType.MOUSE) || (type == GhostType.ALL))) {
                if (mouseDevice == null) {
                    mouseDevice = new UsbDeviceData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + "." + FIELD_MOUSE);
                }
                mouseDevice.readData(cfg);
            }
        } else {
            // With no status set, only one byte is consumed. Existing device records are reset in
            // place rather than discarded, so their getters still return the same objects.
            setType(GhostType.NO_DESCRIPTION);

            if (keyboardDevice != null) {
                keyboardDevice.initDefaults();
            }
            if (mouseDevice != null) {
                mouseDevice.initDefaults();
            }
        }

        // This line is reached only when every read above succeeded; an exception leaves the state
        // as it was.
        setState(State.VALID);
    }
}
