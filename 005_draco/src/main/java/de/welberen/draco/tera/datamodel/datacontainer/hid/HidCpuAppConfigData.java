/*
 * Holds a small versioned block of HID settings for the CPU application: a version byte, a flags
 * byte whose bits are exposed as three boolean properties, a parking-position byte mapped to
 * MscParkingState, and 11 reserved bytes. readData and writeData share one layout of 14 payload
 * bytes followed by a 2-byte sum of those bytes taken as unsigned values. Every setter routes
 * through firePropertyChange, and the boolean setters rewrite the shared flags int, so one flag
 * change fires both the flags event and its own event.
 */
package de.welberen.draco.tera.datamodel.datacontainer.hid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

/**
 * Configuration data for HID features initiated by the CPU application.
 */
public class HidCpuAppConfigData extends AbstractData {

    private static final System.Logger LOG = System.getLogger(HidCpuAppConfigData.class.getName());
    /**
     * The properties base.
     */
    public static final String PROPERTY_BASE = "HidCpuAppConfigData.";
    /**
     * Field and property names for Version.
     */
    public static final String FIELD_VERSION = "Version";
    public static final String PROPERTY_VERSION = "HidCpuAppConfigData.Version";
    /**
     * Field and property names for Flags.
     */
    public static final String FIELD_FLAGS = "Flags";
    public static final String PROPERTY_FLAGS = "HidCpuAppConfigData.Flags";
    public static final String PROPERTY_MSC_LINUX_SUPPORT_ENABLED = "HidCpuAppConfigData.Flags.MscLinuxSupportEnabled";
    public static final String PROPERTY_MSC_PARKING_ENABLED = "HidCpuAppConfigData.Flags.MscParkingEnabled";
    public static final String PROPERTY_CPU_KEEP_ALIVE_ENABLED = "HidCpuAppConfigData.Flags.CpuKeepAliveEnabled";
    /**
     * Field and property names for MscParkingState.
     */
    public static final String FIELD_MSC_PARKING_STATE = "MscParkingState";
    public static final String PROPERTY_MSC_PARKING_STATE = "HidCpuAppConfigData.MscParkingState";

    /**
     * Format version stamped by the constructor; readData overwrites it with whatever byte the
     * stream holds.
     */
    private static final int VERSION = 1;

    private int version;
    private int flags;
    /**
     * Position used until something is set, and the fallback readData applies when the stored byte
     * matches no enum id.
     */
    private MscParkingState mscParkingState = MscParkingState.MID_RIGHT;
    /**
     * Starts as 11 zero bytes and is replaced by readData. writeData walks this array.
     */
    private byte[] reserved = new byte[11];

    /**
     * Defines the bits of the configuration flags.
     */
    public interface Flags {

        /**
         * Flag for enabling Linux support for virtual mass storage.
         */
        public static final int MSC_LINUX_SUPPORT_ENABLED = 1;

        /**
         * Flag for enabling virtual mass storage parking.
         */
        public static final int MSC_PARKING_ENABLED = 1 << 1;

        /**
         * Flag for enabling CPU keep alive.
         */
        public static final int CPU_KEEP_ALIVE = 1 << 2;
    }

    /**
     * The ids 0 to 7 are the exact values stored in the parking-state byte, so declaration order
     * does not matter but ids must stay unique and fit in one byte.
     */
    public enum MscParkingState implements IDable, Nameable {

        MID_RIGHT(0, Bundle.MscParkingState_MidRight()),
        TOP_LEFT(1, Bundle.MscParkingState_TopLeft()),
        MID_LEFT(2, Bundle.MscParkingState_MidLeft()),
        BOT_LEFT(3, Bundle.MscParkingState_BotLeft()),
        TOP_RIGHT(4, Bundle.MscParkingState_TopRight()),
        BOT_RIGHT(5, Bundle.MscParkingState_BotRight()),
        TOP_CENTER(6, Bundle.MscParkingState_TopCenter()),
        BOT_CENTER(7, Bundle.MscParkingState_BotCenter());

        private final int id;
        private final String name;

        private MscParkingState(final int id, final String name) {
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
         * Linear search over the eight constants; any id outside 0 to 7 throws
         * IllegalArgumentException, which readData catches.
         */
        public static MscParkingState valueOf(final int id) {
            for (MscParkingState type : values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
        }
    }

    public HidCpuAppConfigData(final CustomPropertyChangeSupport pcs,
            final ConfigDataManager configDataManager,
            final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        // Fires a version event from 0 to 1, because the field starts at the int default.
        setVersion(VERSION);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        int oldValue = this.version;
        this.version = version;
        firePropertyChange(PROPERTY_VERSION, oldValue, version);
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        int oldValue = this.flags;
        this.flags = flags;
        firePropertyChange(PROPERTY_FLAGS, oldValue, flags);
    }

    public boolean isMscLinuxSupportEnabled() {
        return Utilities.areBitsSet(getFlags(), Flags.MSC_LINUX_SUPPORT_ENABLED);
    }

    public void setMscLinuxSupportEnabled(boolean enabled) {
        boolean oldValue = isMscLinuxSupportEnabled();
        // The old boolean is captured before setFlags so the specific event reports the previous
        // state, and setFlags fires the PROPERTY_FLAGS event first. Other bits in flags are passed
        // through to Utilities.setBits unchanged.
        setFlags(Utilities.setBits(flags, enabled, Flags.MSC_LINUX_SUPPORT_ENABLED));
        firePropertyChange(PROPERTY_MSC_LINUX_SUPPORT_ENABLED, oldValue, enabled);
    }

    public boolean isMscParkingEnabled() {
        return Utilities.areBitsSet(getFlags(), Flags.MSC_PARKING_ENABLED);
    }

    public void setMscParkingEnabled(boolean enabled) {
        boolean oldValue = isMscParkingEnabled();
        setFlags(Utilities.setBits(flags, enabled, Flags.MSC_PARKING_ENABLED));
        firePropertyChange(PROPERTY_MSC_PARKING_ENABLED, oldValue, enabled);
    }

    public boolean isCpuKeepAliveEnabled() {
        return Utilities.areBitsSet(getFlags(), Flags.CPU_KEEP_ALIVE);
    }

    public void setCpuKeepAliveEnabled(boolean enabled) {
        boolean oldValue = isCpuKeepAliveEnabled();
        setFlags(Utilities.setBits(flags, enabled, Flags.CPU_KEEP_ALIVE));
        firePropertyChange(PROPERTY_CPU_KEEP_ALIVE_ENABLED, oldValue, enabled);
    }

    public MscParkingState getMscParkingState() {
        return mscParkingState;
    }

    public void setMscParkingState(final MscParkingState mscParkingState) {
        MscParkingState oldValue = this.mscParkingState;
        this.mscParkingState = mscParkingState;
        firePropertyChange(PROPERTY_MSC_PARKING_STATE, oldValue, mscParkingState);
    }

    public void readData(CfgReader reader) throws ConfigException {
        // Running sum of every payload byte read, masked to 0..255; for example version 1, flags
        // 6, parking 4 and all-zero reserved bytes give 11.
        int checksumCalc = 0;

        int version = reader.readByteValue();
        checksumCalc += 0xff & version;
        setVersion(version);

        int flags = reader.readByteValue();
        checksumCalc += 0xff & flags;
        setFlags(flags);

        final int parkingStateValue = reader.readByteValue();
        checksumCalc += 0xff & parkingStateValue;
        try {
            // An unknown id is logged and replaced by MID_RIGHT, but the raw byte has already been
            // added to the checksum, so the comparison still reflects the stream.
            setMscParkingState(MscParkingState.valueOf(parkingStateValue));
        } catch (final IllegalArgumentException ex) {
            LOG.log(System.Logger.Level.ERROR, () -> "Invalid parking state value " + ex.getMessage());
            setMscParkingState(MscParkingState.MID_RIGHT);
        }

        // read reserved configs
        reserved = reader.readByteArray(11);
        for (byte b : reserved) {
            checksumCalc += 0xff & b;
        }

        // A mismatch is only logged: the values have already been applied through the setters and
        // no exception is thrown.
        int checksum = reader.read2ByteValue();
        if (checksum != checksumCalc) {
            LOG.log(System.Logger.Level.ERROR,
                    "Invalid checksum. Expected " + checksum + ", calculated " + checksumCalc);
        }
    }

    /**
     * Mirrors readData's layout. With 11 reserved bytes the largest possible sum is 14 times 255,
     * which is 3570, so the final cast to short keeps the checksum exact.
     */
    public void writeData(CfgWriter writer) throws ConfigException {
        int checksumCalc = 0;

        // The cast keeps the low 8 bits and the mask undoes sign extension; for example flags 0x80
        // becomes byte -128 and adds 128 to the sum.
        byte version = (byte) getVersion();
        checksumCalc += 0xff & version;
        writer.writeByte(version);

        byte flags = (byte) getFlags();
        checksumCalc += 0xff & flags;
        writer.writeByte(flags);

        // Ids 0 to 7 always fit in one byte.
        byte parkingState = (byte) getMscParkingState().getId();
        checksumCalc += 0xff & parkingState;
        writer.writeByte(parkingState);

        // write reserved field data
        for (byte b : reserved) {
            checksumCalc += 0xff & b;
        }
        writer.writeByteArray(reserved);

        // checksum over all bytes written above
        writer.writeShort((short) checksumCalc);
    }
}
