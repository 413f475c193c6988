package de.welberen.draco.tera.datamodel.datacontainer.web.control;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

/**
 * Representation of an item of a preset.
 *
 */
public class PresetItemData extends AbstractData {

    /**
     * This name is also the property prefix and the fqn stem that PresetData uses for new items.
     */
    public final static String NAME = "PresetItemData";

    /**
     * base for the preset item properties
     */
    public final static String PROPERTY_BASE = NAME + ".";

    /**
     * name of the field (consoleId)
     */
    public final static String FIELD_CONSOLE_ID = "ConsoleId";

    /**
     * field of preset item consoleId
     */
    public final static String PROPERTY_CONSOLE_ID = PROPERTY_BASE + FIELD_CONSOLE_ID;

    /**
     * name of the field (cpuId)
     */
    public final static String FIELD_CPU_ID = "CpuId";

    /**
     * field of preset item cpuId information
     */
    public final static String PROPERTY_CPU_ID = PROPERTY_BASE + FIELD_CPU_ID;

    /**
     * name of the field (connectionState)
     */
    public final static String FIELD_CONNECTIONSTATE = "ConnectionState";

    /**
     * field of preset item connectionState information
     */
    public final static String PROPERTY_CONNECTIONSTATE = PROPERTY_BASE + FIELD_CONNECTIONSTATE;

    /**
     * name of the field (internalChange)
     */
    public final static String FIELD_INTERNALCHANGE = "InternalChange";

    /**
     * field of preset internalChange nested information
     */
    public final static String PROPERTY_INTERNALCHANGE = PROPERTY_BASE + FIELD_INTERNALCHANGE;

    private int consoleId;
    private int cpuId;
    /**
     * Null until set. The serializer calls toString on it, so it must be set before saving.
     */
    private Constants.ConnectionState connectionState;
    private boolean internalChange = false;

    public PresetItemData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    /**
     * Getter for ID of console for this preset item.
     *
     * @return ID of the console.
     */
    public int getConsoleId() {
        return consoleId;
    }

    /**
     * Setter for ID of console for this preset item.
     *
     * @param consoleId ID of console for this preset item.
     */
    public void setConsoleId(int consoleId) {
        // The old value is captured before assignment so the change event carries both values.
        // Rollback later casts the stored value back to Integer.
        final int oldValue = this.consoleId;
        this.consoleId = consoleId;
        firePropertyChange(PROPERTY_CONSOLE_ID, oldValue, consoleId);
    }

    /**
     * Getter for CPUs ID of this preset item.
     *
     * @return ID of CPU that will be switched to the console in this preset item.
     */
    public int getCpuId() {
        return cpuId;
    }

    /**
     * Setter for CPU-ID. This CPU will be switched to a specific console.
     *
     * @param cpuId ID of the CPU
     */
    public void setCpuId(int cpuId) {
        final int oldValue = this.cpuId;
        this.cpuId = cpuId;
        firePropertyChange(PROPERTY_CPU_ID, oldValue, cpuId);
    }

    public Constants.ConnectionState getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(Constants.ConnectionState connectionState) {
        final Object oldValue = this.connectionState;
        this.connectionState = connectionState;
        firePropertyChange(PROPERTY_CONNECTIONSTATE, oldValue, connectionState);
    }

    public boolean isInternalChange() {
        return internalChange;
    }

    public void setInternalChange(boolean internalChange) {
        final boolean oldValue = this.internalChange;
        this.internalChange = internalChange;
        firePropertyChange(PROPERTY_INTERNALCHANGE, oldValue, this.internalChange);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // The stored values were boxed from the setters' primitives, so they cast back to Integer
        // or Boolean. Unknown property names are ignored.
        if (PROPERTY_INTERNALCHANGE.equals(propertyName)) {
            setInternalChange(Boolean.class.cast(value));
        } else if (PROPERTY_CONSOLE_ID.equals(propertyName)) {
            setConsoleId(Integer.class.cast(value));
        } else if (PROPERTY_CPU_ID.equals(propertyName)) {
            setCpuId(Integer.class.cast(value));
        } else if (PROPERTY_CONNECTIONSTATE.equals(propertyName)) {
            setConnectionState(Constants.ConnectionState.class.cast(value));
        }
    }
}
