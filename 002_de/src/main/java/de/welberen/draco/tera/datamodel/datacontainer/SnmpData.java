/*
 * Holds the SNMP trap settings of the system configuration: a target address, a port, an integer
 * of trap-enable bit flags and a separate select-all flag. Each flag getter tests one mask from
 * TeraConstants.Network.Snmp against the shared status integer. Each flag setter rewrites status
 * through Utilities.setBits and fires a property change under a name built from PROPERTY_BASE.
 * rollbackImplImpl maps those same names back to their setters to restore an old value. readData
 * and writeData move status, the address bytes and the port through the config reader and writer
 * in one fixed order, which both must keep.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;

import java.util.Arrays;

/**
 * Used to handle the 'snmp' structure saved in the config file.
 * The data handled by this class regards the snmp parameters set in the
 * system configuration.
 */
public class SnmpData extends AbstractData implements Communicatable {

    /**
     * Used only for DEBUG tracing of each value as readData and writeData move it.
     */
    private static final System.Logger LOG = System.getLogger(SnmpData.class.getName());
    /**
     * Prefix shared by every property name fired here; rollbackImplImpl matches on the full
     * concatenated names, so changing a suffix changes which events it recognises.
     */
    public static final String PROPERTY_BASE          = "SystemConfigData.SnmpData.";

    /**
     * Used only as a label in debug log messages; status itself fires no property event when
     * assigned.
     */
    public static final String FIELD_STATUS            = "Status";
    public static final String FIELD_ADDRESS           = "Address";
    public static final String PROPERTY_ADDRESS        = PROPERTY_BASE + FIELD_ADDRESS;
    public static final String FIELD_PORT              = "Port";
    public static final String PROPERTY_PORT           = PROPERTY_BASE + FIELD_PORT;
    public static final String FIELD_SNMP_BITS         = "SnmpBits";
    public static final String PROPERTY_SNMP_TRAPS     = PROPERTY_BASE + FIELD_SNMP_BITS;
    /**
     * This and each per-flag name below are fired by exactly one setter and handled by exactly one
     * branch of rollbackImplImpl.
     */
    public static final String PROPERTY_SNMP_TRAP_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".Trap";
    public static final String PROPERTY_SNMP_SELECT_ALL_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".SelectAll";
    public static final String PROPERTY_SNMP_STATUS_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".Status";
    public static final String PROPERTY_SNMP_TEMPERATURE_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".Temperature";
    public static final String PROPERTY_SNMP_INSERT_BOARD_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".InsertBoard";
    public static final String PROPERTY_SNMP_REMOVE_BOARD_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".RemoveBoard";
    public static final String PROPERTY_SNMP_INVALID_BOARD_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".InvalidBoard";
    public static final String PROPERTY_SNMP_INSERT_EXTENDER_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".InsertExtender";
    public static final String PROPERTY_SNMP_REMOVE_EXTENDER_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".RemoveExtender";
    public static final String PROPERTY_SNMP_SWITCH_COMMAND_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".SwitchCommand";
    public static final String PROPERTY_SNMP_FANTRAY1_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".FanTray1";
    public static final String PROPERTY_SNMP_FANTRAY2_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".FanTray2";
    public static final String PROPERTY_SNMP_POWERSUPPLY1_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".PowerSupply1";
    public static final String PROPERTY_SNMP_POWERSUPPLY2_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".PowerSupply2";
    public static final String PROPERTY_SNMP_POWERSUPPLY3_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".PowerSupply3";
    public static final String PROPERTY_SNMP_POWERSUPPLY4_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".PowerSupply4";
    public static final String PROPERTY_SNMP_LINK_STATUS_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".LinkStatus";
    public static final String PROPERTY_SNMP_EXTENDER_STATUS_ENABLED = PROPERTY_BASE + FIELD_SNMP_BITS + ".ExtenderStatus";

    /**
     * Indexed in the order readData fills it. readData and writeData size their loops from this
     * array's length, so storing a different length through setAddress changes how many values are
     * read and written.
     */
    private byte[] address = new byte[4];
    /**
     * Set to 162 by initDefaults; otherwise it holds whatever the last setPort or readData stored,
     * with no range check.
     */
    private int port;
    /**
     * Bit field of trap switches; each flag getter and setter below works on one mask of it, and
     * readData and writeData move it as one integer.
     */
    private int status;
    /**
     * Kept apart from status, so writeData does not write it and readData does not read it back;
     * only initDefaults and setSelectAllEnabled change it.
     */
    private boolean isAllEnabled = false;

    /**
     * initCommitRollback runs right after the super constructor has received the change support,
     * manager, oid and fqn.
     */
    public SnmpData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initCommitRollback();
    }


    /**
     * Clears every flag bit at once through setStatus and resets select-all and the port by direct
     * assignment, so none of these fires a property event; the address array is left as it is.
     */
    @Override
    public void initDefaults() {
        setStatus(0);
        isAllEnabled = false;
        // initialize the port with default snmp trap port
        port = 162;
    }

    /**
     * Returns a copy, so callers cannot change the stored bytes by writing into the result.
     */
    public byte[] getAddress() {
        return Arrays.copyOf(address, address.length);
    }

    /**
     * Stores a copy sized to the argument and fires the previous array as the old value. Because
     * the field is replaced rather than written into, that old array keeps its bytes, and
     * rollbackImplImpl can pass it back here. A null argument fails in Arrays.copyOf with a
     * NullPointerException before any state changes.
     */
    public void setAddress(byte[] address) {
        final byte[] oldValue = this.address;
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
    }

    public int getPort() {
        return port;
    }

    /**
     * Fires the old and new port as boxed Integers, the type rollbackImplImpl casts back with
     * Integer.class.cast.
     */
    public void setPort(int port) {
        int oldValue = this.port;
        this.port = port;
        firePropertyChange(PROPERTY_PORT, oldValue, this.port);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Plain assignment with no event; the flag setters call it and then fire their own per-flag
     * event, while readData and initDefaults use it to replace all bits at once.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Reads status through getStatus and lets Utilities.areBitsSet test the TRAP_ENABLED mask
     * against it.
     */
    public boolean isTrapEnabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_ENABLED);
    }

    /**
     * The old state is captured before status changes, so the event carries the prior value.
     * Utilities.setBits receives the current status, the wanted state and the TRAP_ENABLED mask,
     * and its result replaces status. The fired name and boolean old value are what
     * rollbackImplImpl matches to undo this change.
     */
    public void setTrapEnabled(boolean trap) {
        boolean oldValue = this.isTrapEnabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, trap, TeraConstants.Network.Snmp.TRAP_ENABLED));
        firePropertyChange(PROPERTY_SNMP_TRAP_ENABLED, oldValue, trap);
    }

    /**
     * Unlike every other flag here, this one is not backed by a bit of status.
     */
    public boolean isSelectAllEnabled() {
        return isAllEnabled;
    }

    /**
     * Stores the flag only; it does not set or clear any of the trap bits in status.
     */
    public void setSelectAllEnabled(boolean selectAll) {
        final boolean oldValue = this.isAllEnabled;
        this.isAllEnabled = selectAll;
        firePropertyChange(PROPERTY_SNMP_SELECT_ALL_ENABLED, oldValue, selectAll);
    }

    /**
     * Tests the TRAP_STATUS_ENABLED mask; the name refers to one trap flag, not to the status
     * integer as a whole.
     */
    public boolean isStatusEnabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_STATUS_ENABLED);
    }

    /**
     * The parameter named status is the wanted boolean, distinct from the status field that
     * setBits updates here.
     */
    public void setStatusEnabled(boolean status) {
        boolean oldValue = this.isStatusEnabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, status, TeraConstants.Network.Snmp.TRAP_STATUS_ENABLED));
        firePropertyChange(PROPERTY_SNMP_STATUS_ENABLED, oldValue, status);
    }

    public boolean isTemperatureEnabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_TEMPERATURE_ENABLED);
    }

    /**
     * Same order as setTrapEnabled on the TRAP_TEMPERATURE_ENABLED mask, with an event name ending
     * in .Temperature.
     */
    public void setTemperatureEnabled(boolean temperature) {
        boolean oldValue = this.isTemperatureEnabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, temperature, TeraConstants.Network.Snmp.TRAP_TEMPERATURE_ENABLED));
        firePropertyChange(PROPERTY_SNMP_TEMPERATURE_ENABLED, oldValue, temperature);
    }

    public boolean isInsertBoardEnabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_INSERT_BOARD_ENABLED);
    }

    /**
     * This setter and the two that follow handle the board insert, remove and invalid masks in the
     * same order: read old value, apply setBits, fire.
     */
    public void setInsertBoardEnabled(boolean insertBoard) {
        boolean oldValue = this.isInsertBoardEnabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, insertBoard, TeraConstants.Network.Snmp.TRAP_INSERT_BOARD_ENABLED));
        firePropertyChange(PROPERTY_SNMP_INSERT_BOARD_ENABLED, oldValue, insertBoard);
    }

    public boolean isRemoveBoardEnabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_REMOVE_BOARD_ENABLED);
    }

    public void setRemoveBoardEnabled(boolean removeBoard) {
        boolean oldValue = this.isRemoveBoardEnabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, removeBoard, TeraConstants.Network.Snmp.TRAP_REMOVE_BOARD_ENABLED));
        firePropertyChange(PROPERTY_SNMP_REMOVE_BOARD_ENABLED, oldValue, removeBoard);
    }

    public boolean isInvalidBoardEnabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_INVALID_BOARD_ENABLED);
    }

    public void setInvalidBoardEnabled(boolean invalidBoard) {
        boolean oldValue = this.isInvalidBoardEnabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, invalidBoard, TeraConstants.Network.Snmp.TRAP_INVALID_BOARD_ENABLED));
        firePropertyChange(PROPERTY_SNMP_INVALID_BOARD_ENABLED, oldValue, invalidBoard);
    }

    public boolean isInsertExtenderEnabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_INSERT_EXTENDER_ENABLED);
    }

    /**
     * Extender insert and remove follow the same pattern, each with its own mask and property
     * name.
     */
    public void setInsertExtenderEnabled(boolean insertExtender) {
        boolean oldValue = this.isInsertExtenderEnabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, insertExtender, TeraConstants.Network.Snmp.TRAP_INSERT_EXTENDER_ENABLED));
        firePropertyChange(PROPERTY_SNMP_INSERT_EXTENDER_ENABLED, oldValue, insertExtender);
    }

    public boolean isRemoveExtenderEnabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_REMOVE_EXTENDER_ENABLED);
    }

    public void setRemoveExtenderEnabled(boolean removeExtender) {
        boolean oldValue = this.isRemoveExtenderEnabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, removeExtender, TeraConstants.Network.Snmp.TRAP_REMOVE_EXTENDER_ENABLED));
        firePropertyChange(PROPERTY_SNMP_REMOVE_EXTENDER_ENABLED, oldValue, removeExtender);
    }

    public boolean isSwitchCommandEnabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_SWITCH_COMMAND_ENABLED);
    }

    /**
     * Switch-command trap flag, same read-old, setBits, fire order.
     */
    public void setSwitchCommandEnabled(boolean switchCommand) {
        boolean oldValue = this.isSwitchCommandEnabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, switchCommand, TeraConstants.Network.Snmp.TRAP_SWITCH_COMMAND_ENABLED));
        firePropertyChange(PROPERTY_SNMP_SWITCH_COMMAND_ENABLED, oldValue, switchCommand);
    }

    public boolean isFanTray1Enabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_FANTRAY1_ENABLED);
    }

    /**
     * In the fan tray and power supply setters below, the number in the method name, mask and
     * property name always match; for example setPowerSupply3Enabled uses
     * TRAP_POWERSUPPLY3_ENABLED and fires the name ending in .PowerSupply3.
     */
    public void setFanTray1Enabled(boolean fanTray1) {
        boolean oldValue = this.isFanTray1Enabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, fanTray1, TeraConstants.Network.Snmp.TRAP_FANTRAY1_ENABLED));
        firePropertyChange(PROPERTY_SNMP_FANTRAY1_ENABLED, oldValue, fanTray1);
    }

    public boolean isFanTray2Enabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_FANTRAY2_ENABLED);
    }

    public void setFanTray2Enabled(boolean fanTray2) {
        boolean oldValue = this.isFanTray2Enabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, fanTray2, TeraConstants.Network.Snmp.TRAP_FANTRAY2_ENABLED));
        firePropertyChange(PROPERTY_SNMP_FANTRAY2_ENABLED, oldValue, fanTray2);
    }

    public boolean isPowerSupply1Enabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_POWERSUPPLY1_ENABLED);
    }

    public void setPowerSupply1Enabled(boolean powerSupply1) {
        boolean oldValue = this.isPowerSupply1Enabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, powerSupply1, TeraConstants.Network.Snmp.TRAP_POWERSUPPLY1_ENABLED));
        firePropertyChange(PROPERTY_SNMP_POWERSUPPLY1_ENABLED, oldValue, powerSupply1);
    }

    public boolean isPowerSupply2Enabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_POWERSUPPLY2_ENABLED);
    }

    public void setPowerSupply2Enabled(boolean powerSupply2) {
        boolean oldValue = this.isPowerSupply2Enabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, powerSupply2, TeraConstants.Network.Snmp.TRAP_POWERSUPPLY2_ENABLED));
        firePropertyChange(PROPERTY_SNMP_POWERSUPPLY2_ENABLED, oldValue, powerSupply2);
    }

    public boolean isPowerSupply3Enabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_POWERSUPPLY3_ENABLED);
    }

    public void setPowerSupply3Enabled(boolean powerSupply3) {
        boolean oldValue = this.isPowerSupply3Enabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, powerSupply3, TeraConstants.Network.Snmp.TRAP_POWERSUPPLY3_ENABLED));
        firePropertyChange(PROPERTY_SNMP_POWERSUPPLY3_ENABLED, oldValue, powerSupply3);
    }

    public boolean isPowerSupply4Enabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_POWERSUPPLY4_ENABLED);
    }

    public void setPowerSupply4Enabled(boolean powerSupply4) {
        boolean oldValue = this.isPowerSupply4Enabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, powerSupply4, TeraConstants.Network.Snmp.TRAP_POWERSUPPLY4_ENABLED));
        firePropertyChange(PROPERTY_SNMP_POWERSUPPLY4_ENABLED, oldValue, powerSupply4);
    }

    public boolean isLinkStatusEnabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_LINK_STATUS_ENABLED);
    }

    /**
     * As in every flag setter, the old value comes from the getter before setBits runs; reading it
     * afterwards would report the new state.
     */
    public void setLinkStatusEnabled(boolean linkStatus) {
        boolean oldValue = this.isLinkStatusEnabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, linkStatus, TeraConstants.Network.Snmp.TRAP_LINK_STATUS_ENABLED));
        firePropertyChange(PROPERTY_SNMP_LINK_STATUS_ENABLED, oldValue, linkStatus);
    }

    public boolean isExtenderStatusEnabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(this.getStatus(), TeraConstants.Network.Snmp.TRAP_EXTENDER_STATUS_ENABLED);
    }

    /**
     * Last flag setter; the extender-status mask is handled exactly like the link-status one
     * above.
     */
    public void setExtenderStatusEnabled(boolean extenderStatus) {
        boolean oldValue = this.isExtenderStatusEnabled();
        this.setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(this.status, extenderStatus, TeraConstants.Network.Snmp.TRAP_EXTENDER_STATUS_ENABLED));
        firePropertyChange(PROPERTY_SNMP_EXTENDER_STATUS_ENABLED, oldValue, extenderStatus);
    }

    /**
     * Undoes one recorded change by calling the setter that fired propName with oldValue, so each
     * restore fires the same event again. Names not listed are ignored. An oldValue of the wrong
     * type fails with a ClassCastException from Class.cast.
     */
    @Override
    protected void rollbackImplImpl(String propName, int[] indizes, Object oldValue) {
        if (PROPERTY_SNMP_TRAP_ENABLED.equals(propName)) {
            setTrapEnabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_SELECT_ALL_ENABLED.equals(propName)) {
            setSelectAllEnabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_STATUS_ENABLED.equals(propName)) {
            setStatusEnabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_TEMPERATURE_ENABLED.equals(propName)) {
            setTemperatureEnabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_INSERT_BOARD_ENABLED.equals(propName)) {
            setInsertBoardEnabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_REMOVE_BOARD_ENABLED.equals(propName)) {
            setRemoveBoardEnabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_INVALID_BOARD_ENABLED.equals(propName)) {
            setInvalidBoardEnabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_INSERT_EXTENDER_ENABLED.equals(propName)) {
            setInsertExtenderEnabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_REMOVE_EXTENDER_ENABLED.equals(propName)) {
            setRemoveExtenderEnabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_SWITCH_COMMAND_ENABLED.equals(propName)) {
            setSwitchCommandEnabled(Boolean.class.cast(oldValue));

        } else if (PROPERTY_SNMP_FANTRAY1_ENABLED.equals(propName)) {
            setFanTray1Enabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_FANTRAY2_ENABLED.equals(propName)) {
            setFanTray2Enabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_POWERSUPPLY1_ENABLED.equals(propName)) {
            setPowerSupply1Enabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_POWERSUPPLY2_ENABLED.equals(propName)) {
            setPowerSupply2Enabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_POWERSUPPLY3_ENABLED.equals(propName)) {
            setPowerSupply3Enabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_POWERSUPPLY4_ENABLED.equals(propName)) {
            setPowerSupply4Enabled(Boolean.class.cast(oldValue));
            
        } else if (PROPERTY_ADDRESS.equals(propName)) {
            // The old value is the array setAddress fired, and setAddress stores a fresh copy of
            // it again.
            setAddress(byte[].class.cast(oldValue));
        } else if (PROPERTY_SNMP_LINK_STATUS_ENABLED.equals(propName)) {
            setLinkStatusEnabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_SNMP_EXTENDER_STATUS_ENABLED.equals(propName)) {
            setExtenderStatusEnabled(Boolean.class.cast(oldValue));
        } else if (PROPERTY_PORT.equals(propName)) {
            // Unboxes the Integer fired by setPort; a null old value would fail on unboxing with a
            // NullPointerException.
            setPort(Integer.class.cast(oldValue));
        }
    }

    /**
     * Writes status, then the address bytes, then the port; readData expects this exact order.
     */
    @Override
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        // Checked once so the loop does not query the logger for each byte.
        boolean isLoggable = LOG.isLoggable(System.Logger.Level.DEBUG);
        
        if ( isLoggable ) {
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_STATUS); 
        }
        // The whole integer is written, including every flag bit; the select-all flag is not part
        // of it.
        cfgWriter.writeInteger(this.getStatus());
        
        // store the IP address 'as is', avoid integer conversion.
        // It is very important to keep the IP numbers in the same order as read
        for (int i = address.length; i > 0; i--) {
            if ( isLoggable ) {
                LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}[{2}]", getFqn(), FIELD_ADDRESS, i-1); 
            }
            // The loop walks from the last index down. With four bytes it writes address[3],
            // address[2], address[1], address[0], each through its own write4Byte call.
            cfgWriter.write4Byte(address[i - 1]);
        }

        if ( isLoggable ) {
            LOG.log(System.Logger.Level.DEBUG, "writing {0}.{1}", getFqn(), PROPERTY_PORT);
        }
        // The port follows the last address byte.
        cfgWriter.writeInteger(port);
    }

    /**
     * Reads in writeData's order. Status is applied unconditionally, while the address and port
     * are applied only when isPropertyChangedByUI reports no change for them.
     */
    @Override
    public void readData(CfgReader cfgReader) throws ConfigException {
        boolean isLoggable = LOG.isLoggable(System.Logger.Level.DEBUG);
        
        if ( isLoggable ) {
            LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}", getFqn(), FIELD_STATUS);
        }
        // Replaces all flag bits at once via setStatus, so no per-flag events fire for values
        // loaded here.
        int status = cfgReader.readInteger();
        setStatus(status);

        // The buffer is sized from the current address, so the same number of values is consumed
        // as writeData produced.
        byte[] newAddress = new byte[address.length];
        for (int i = newAddress.length; i > 0; i--) {
            if ( isLoggable ) {
                LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}[{2}]", getFqn(), FIELD_ADDRESS, i-1);
            }
            // Fills from the highest index down to 0, matching writeData's order, so each byte
            // returns to the index it was written from.
            newAddress[i - 1] = cfgReader.read4ByteValue();
        }

        // All address values have already been consumed from the reader here, so skipping the
        // assignment still leaves the reader positioned for the port.
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newAddress);
        }
        if ( isLoggable ) {
            LOG.log(System.Logger.Level.DEBUG, "reading {0}.{1}", getFqn(), PROPERTY_PORT);
        }
        int port = cfgReader.readInteger();
        // The port is read regardless and then dropped if isPropertyChangedByUI reports a change,
        // keeping the value already set.
        if (!isPropertyChangedByUI(PROPERTY_PORT)) {
            setPort(port);
        }
    }
}
