/*
 * Models a module's HID record read from a configuration stream: a ghost status byte, then
 * optionally a type byte that selects keyboard and/or mouse USB descriptors, with a
 * HidCpuAppConfigData block at the fixed position MSC_OFFSET and the mouse descriptor at
 * MOUSE_DESCRIPTOR_OFFSET. readData moves the reader forward and treats reader.size() minus
 * reader.available() as the current position when skipping padding up to those positions. Child
 * objects are created lazily, reuse this object's property change support and oid, and are kept
 * for later reads. Setters fire events only once fpceEnabled is true, and a completed read leaves
 * state at VALID.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

/**
 * HID data of a module.
 */
public class HidData extends AbstractData {

    private static final System.Logger LOG = System.getLogger(HidData.class.getName());
    /**
     * Absolute stream position of the CPU application config block. That block reads 16 bytes, so
     * it ends at 684, before the mouse descriptor position.
     */
    public static final int MSC_OFFSET = 668;
    /**
     * Absolute stream position of the mouse descriptor; everything read before it must end at or
     * before this point.
     */
    private static final int MOUSE_DESCRIPTOR_OFFSET = 770;
    /**
     * Fields and properties names for the HID data.
     */
    public static final String PROPERTY_BASE = "HidData.";
    /**
     * raw data
     */
    public static final String FIELD_RAWDATA = "RawData";
    public static final String PROPERTY_RAWDATA = "HidData.RawData";
    /**
     * ghost status
     */
    public static final String FIELD_GHOSTSTATUS = "GhostStatus";
    public static final String PROPERTY_GHOSTSTATUS = "HidData.GhostStatus";
    /**
     * ghost type
     */
    public static final String FIELD_TYPE = "Type";
    public static final String PROPERTY_TYPE = "HidData.Type";
    /**
     * state
     */
    public static final String FIELD_STATE = "State";
    public static final String PROPERTY_STATE = "HidData.State";

    public static final String FIELD_KEYBOARD = "Keyboard";
    public static final String PROPERTY_KEYBOARD = "HidData.Keyboard.";
    public static final String FIELD_MOUSE = "Mouse";
    public static final String PROPERTY_MOUSE = "HidData.Mouse.";
    public static final String FIELD_HID_CPU_APP_CONFIG = "HidCpuAppConfig";

    /**
     * The different HID data states.
     */
    public enum State implements Nameable {

        /**
         * set data valid
         */
        VALID(Bundle.HidData_State_Valid()),
        /**
         * set data invalid
         */
        INVALID(Bundle.HidData_State_Invalid()),
        /**
         * reset ghost status
         */
        RESET(Bundle.HidData_State_Reset()),
        /**
         * activate HID data
         */
        ACTIVATE(Bundle.HidData_State_Activate()),
        /**
         * deactivate HID data
         */
        DEACTIVATE(Bundle.HidData_State_Deactivate()),
        /**
         * Set by initDefaults; readData replaces it with VALID.
         */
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
     * Is Ghost detected.
     */
    public enum GhostStatus implements IDable, Nameable {

        /**
         * Id 0 means no ghost data, in which case readData reads no type byte and no descriptors.
         */
        NOTSET(0, Bundle.HidData_GhostStatus_noset()),
        /**
         * active
         */
        ACTIVE(1, Bundle.HidData_GhostStatus_active()),
        /**
         * deactivated
         */
        DEACTIVATED(2, Bundle.HidData_GhostStatus_deactivated());

        private final int id;
        private final String name;

        private GhostStatus(final int id, final String name) {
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

        /**
         * Throws IllegalArgumentException for ids other than 0 to 2; readData catches it and keeps
         * NOTSET.
         */
        public static GhostStatus valueOf(final int id) {
            for (GhostStatus type : values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }

    /**
     * The ghost array type.
     */
    public enum GhostType implements IDable, Nameable {

        /**
         * no descriptor
         */
        NO_DESCRIPTION(0, Bundle.HidData_GhostType_noset()),
        /**
         * keyboard descriptor
         */
        KEYBOARD(1, Bundle.HidData_GhostType_keyboard()),
        /**
         * mouse descriptor
         */
        MOUSE(2, Bundle.HidData_GhostType_mouse()),
        /**
         * both KEYBOARD and MOUSE
         */
        ALL(3, Bundle.HidData_GhostType_all());

        private final int id;
        private final String name;

        private GhostType(final int id, final String name) {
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

        /**
         * Throws for ids other than 0 to 3; readData catches it and falls back to NO_DESCRIPTION.
         */
        public static GhostType valueOf(final int id) {
            for (GhostType type : values()) {
                if (type.getId() == id) {
                    return type;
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
    private HidCpuAppConfigData hidCpuAppConfig;
    private UsbDeviceData mouseDevice;
    /**
     * Only changed through its accessors; readData does not touch it.
     */
    private boolean dataChanged;
    /**
     * whether property change events are fired
     */
    private boolean fpceEnabled = false;

    /**
     * Creates the HidData instance.
     *
     * @param pcs
     * @param configDataManager
     * @param oid
     * @param fqn
     */
    public HidData(final CustomPropertyChangeSupport pcs,
            final ConfigDataManager configDataManager,
            final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initDefaults();
        // Enabled only after the defaults are in place, so every later setter call notifies
        // listeners.
        fpceEnabled = true;
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        // Cleared here; readData never fills it.
        setRawData(null);
        setGhostStatus(GhostStatus.NOTSET);
        setType(GhostType.NO_DESCRIPTION);
        setState(State.NOTSET);
    }

    public void setDataChanged(final boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setRawData(final byte[] rawData) {
        byte[] oldValue = this.rawData;
        this.rawData = rawData;
        if (fpceEnabled) {
            firePropertyChange(HidData.PROPERTY_RAWDATA, oldValue, rawData);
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

    public void setGhostStatus(final GhostStatus status) {
        GhostStatus oldValue = ghostStatus;
        ghostStatus = status;
        if (fpceEnabled) {
            firePropertyChange(HidData.PROPERTY_GHOSTSTATUS, oldValue, status);
        }
    }

    public GhostType getType() {
        return type;
    }

    public boolean hasNoDescription() {
        return type == GhostType.NO_DESCRIPTION;
    }

    public void setType(final GhostType type) {
        final GhostType oldValue = this.type;
        this.type = type;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_TYPE, oldValue, type);
        }
    }

    public State getState() {
        return state;
    }

    public void setState(State newState) {
        final State oldValue = state;
        this.state = newState;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_STATE, oldValue, state);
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

    public HidCpuAppConfigData getHidCpuAppConfigData() {
        return hidCpuAppConfig;
    }

    /**
     * Read data from configuration file.
     *
     * @param reader the reader to use
     * @throws ConfigException if reading fails
     */
    public void readData(CfgReader reader) throws ConfigException {
        // Defaults to NOTSET when the byte matches no id; only IllegalArgumentException is caught,
        // so a ConfigException from the reader propagates.
        GhostStatus ghostStatus = GhostStatus.NOTSET;
        try {
            int status = reader.readByteValue();
            ghostStatus = GhostStatus.valueOf(status);
        } catch (final IllegalArgumentException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }

        setGhostStatus(ghostStatus);

        // An invalid status byte also lands in the else branch, so no type byte is consumed.
        if (ghostStatus != GhostStatus.NOTSET) {
            try {
                int typeId = reader.readByteValue();
                setType(GhostType.valueOf(typeId));
            } catch (final IllegalArgumentException ex) {
                setType(GhostType.NO_DESCRIPTION);
                LOG.log(System.Logger.Level.WARNING, "Invalid Type");
            }

            // KEYBOARD (1) and ALL (3) read the keyboard descriptor directly after the type byte;
            // this must end by MSC_OFFSET so the next skip length is not negative.
            if (ghostStatus != GhostStatus.NOTSET && (type == GhostType.KEYBOARD || type == GhostType.ALL)) {
                if (keyboardDevice == null) {
                    // Created on first need with a ".Keyboard" suffix on the name, then reused by
                    // later reads.
                    keyboardDevice = new UsbDeviceData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".Keyboard");
                }
                keyboardDevice.readData(reader);
            }

            // read HID CPU App configuration
            readHidCpuAppConfig(reader);

            // skip up to the mouse descriptor offset
            int index = reader.size() - reader.available();
            // Skips padding up to the mouse descriptor; after the config block ends at 668 plus
            // 16, which is 684, this skips 86 bytes.
            reader.readByteArray(MOUSE_DESCRIPTOR_OFFSET - index);

            // MOUSE (2) and ALL (3) read the mouse descriptor starting exactly at
            // MOUSE_DESCRIPTOR_OFFSET.
            if (ghostStatus != GhostStatus.NOTSET && (type == GhostType.MOUSE || type == GhostType.ALL)) {
                if (mouseDevice == null) {
                    mouseDevice = new UsbDeviceData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".Mouse");
                }
                mouseDevice.readData(reader);
            }

        } else {
            // With no ghost data, only the config block is read, and nothing past it.
            setType(GhostType.NO_DESCRIPTION);

            // read HID CPU App configuration
            readHidCpuAppConfig(reader);

            // Existing descriptors are reset rather than dropped, so the getters keep returning
            // the same objects with default values.
            if (keyboardDevice != null) {
                keyboardDevice.initDefaults();
            }
            if (mouseDevice != null) {
                mouseDevice.initDefaults();
            }
        }
        // Reached after both branches, even if the config block only logged a checksum mismatch.
        setState(State.VALID);
    }

    private void readHidCpuAppConfig(CfgReader reader) throws ConfigException {
        int index = reader.size() - reader.available();
        // For example, when only the status byte has been read, the index is 1 and 667 bytes are
        // skipped to reach position 668.
        reader.readByteArray(MSC_OFFSET - index); // skip unused array

        // Created once with a ".HidCpuAppConfig" suffix and reused, so listeners on the same
        // instance see the values from later reads.
        if (hidCpuAppConfig == null) {
            hidCpuAppConfig = new HidCpuAppConfigData(getPropertyChangeSupport(), getConfigDataManager(), getOId(),
                    getFqn() + ".HidCpuAppConfig");
        }
        hidCpuAppConfig.readData(reader);
    }

}
