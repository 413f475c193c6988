/*
 * Mirrors one screen slot of a multi-screen control group onto an attached ConsoleData. setDisplay
 * copies the console's name, flags and MSC slots 0 to 2 into local fields and commits them. Each
 * setter writes its change back into the console, but only while a display is attached: slot 0
 * holds the packed layout, slot 1 the owner and slot 2 the frame. The owner is an enum for config
 * versions below 196613, and from that version on a ConsoleData looked up by id; rollback chooses
 * the setter by the same check. Status bit 4096 marks the slot as available and bit 8192 marks a
 * display as attached.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.logging.Logger;

public class MscScreenData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(MscScreenData.class.getName());
    public static final String PROPERTY_BASE = "ControlGroupData.MscScreenData.";

    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String FIELD_NAME = "Name";
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    public static final String FIELD_ENABLED = "Enabled";
    public static final String PROPERTY_ENABLED = PROPERTY_BASE + FIELD_ENABLED;
    public static final String FIELD_CONTROL = "Control";
    public static final String PROPERTY_CONTROL = PROPERTY_BASE + FIELD_CONTROL;
    public static final String FIELD_OWNER = "Owner";
    public static final String PROPERTY_OWNER = PROPERTY_BASE + FIELD_OWNER;
    public static final String FIELD_FRAME = "Frame";
    public static final String PROPERTY_FRAME = PROPERTY_BASE + FIELD_FRAME;
    public final static String FIELD_ROW = "Row";
    public final static String PROPERTY_ROW = PROPERTY_BASE + FIELD_ROW;
    public final static String FIELD_COL = "Col";
    public final static String PROPERTY_COL = PROPERTY_BASE + FIELD_COL;
    public final static String FIELD_WIDTH = "Width";
    public final static String PROPERTY_WIDTH = PROPERTY_BASE + FIELD_WIDTH;
    public final static String FIELD_HEIGHT = "Height";
    public final static String PROPERTY_HEIGHT = PROPERTY_BASE + FIELD_HEIGHT;
    /**
     * Index of the parent group. Together with this object's oid it gives the global port index
     * checked in validatePortIndex.
     */
    private final int parentOid;
    private String name;
    private ConsoleData display;
    private int status;
    private boolean enabled;
    private boolean control;
    private int frame;
    private TeraConstants.CONTROLGROUP.Owner owner;
    private int row;
    private int col;
    private int width;
    private int height;
    /**
     * The owner as a console, used instead of the owner enum from version 196613 on.
     */
    private ConsoleData cdOwner;

    public MscScreenData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int parentOid, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        this.parentOid = parentOid;
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // setStatus(0) fires a change event, but the status is then assigned 4096 directly with no
        // event. After defaults, only the available bit is set.
        setStatus(0);
        name = Bundle.MscScreenData_Name_Default();
        enabled = false;
        control = false;
        frame = 0;
        owner = TeraConstants.CONTROLGROUP.Owner.SHARED;
        status = 4096;
        row = 0;
        col = 0;
        width = 0;
        height = 0;
        cdOwner = null;
        display = null;
    }

    @Override
    public void setThreshold(final Threshold threshold) {
        // Keeps the attached console on the same threshold as this screen. A display attached
        // later through setDisplay is not given a threshold here.
        if (display != null) {
            display.setThreshold(threshold);
        }
        super.setThreshold(threshold);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public ConsoleData getDisplay() {
        return display;
    }

    public void setDisplay(final ConsoleData consoleData) {
        int oldValue = this.status;
        this.display = consoleData;
        if (display != null) {
            name = display.getName();
            setStatus(Utilities.setBits(getStatus(), true, 8192));
            enabled = display.isStatusMultiControlActive();
            control = display.isStatusMultiControlMaster();
            frame = display.getMSC(2);
            // Slot 2 holds hundreds, truncated by integer division: 250 gives 2, and 0 or negative
            // gives 0. setFrame writes frame times 100, so a stored 250 comes back as 200.
            frame = frame > 0 ? frame / 100 : 0;
            if (getConfigDataManager().getConfigMetaData().getVersion() < 196613) {
                owner = TeraConstants.CONTROLGROUP.Owner.valueOf(display.getMSC(1));
            } else {
                // In this branch, the owner enum keeps whatever value it had before.
                cdOwner = getConfigDataManager().getConsoleData4ID(display.getMSC(1));
            }
            // screen layout is packed into MSC slot 0: row, col, height, width as 4-bit fields
            row = (display.getMSC(0) & 0xf0) >>  4;
            // Example: slot 0 = 0x32410 gives row 1, col 4, height 2 and width 3. Bits 0 to 3 are
            // not read here.
            col = (display.getMSC(0) & 0xf00) >>  8;
            height = (display.getMSC(0) & 0xf000) >> 12;
            width = (display.getMSC(0) & 0xf0000) >> 16;
        } else {
            // This resets the fields to their defaults but only clears bit 8192. Unlike
            // initDefaults, it leaves the available bit as it was.
            name = Bundle.MscScreenData_Name_Default();
            setStatus(Utilities.setBits(getStatus(), false, 8192));
            enabled = false;
            control = false;
            frame = 0;
            owner = TeraConstants.CONTROLGROUP.Owner.SHARED;
            cdOwner = null;
            row = 0;
            col = 0;
            width = 0;
            height = 0;
            display = consoleData;
        }
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
        // commit the values of these fields
        commit(Threshold.ALL);
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        final String oldValue = this.name;
        this.name = name;
        firePropertyChange(PROPERTY_NAME, oldValue, this.name);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enable) {
        // With no display attached, this and the setters below change nothing and fire no event.
        if (display != null) {
            final boolean oldValue = this.enabled;
            this.enabled = enable;
            display.setStatusMultiControlActive(this.enabled);
            firePropertyChange(PROPERTY_ENABLED, oldValue, this.enabled);
        }
    }

    public boolean isControl() {
        return control;
    }

    public void setControl(final boolean control) {
        if (display != null) {
            final boolean oldValue = this.control;
            this.control = control;
            display.setStatusMultiControlMaster(this.control);
            firePropertyChange(PROPERTY_CONTROL, oldValue, this.control);
        }
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(final int time) {
        if (display != null) {
            final int oldValue = this.frame;
            this.frame = time;
            // This is the inverse of the division in setDisplay; a frame of 3 is stored as 300.
            display.setMSC(2, this.frame * 100);
            firePropertyChange(PROPERTY_FRAME, oldValue, this.frame);
        }
    }

    public TeraConstants.CONTROLGROUP.Owner getOwner() {
        return owner;
    }

    public void setOwner(final TeraConstants.CONTROLGROUP.Owner owner) {
        if (display != null) {
            final TeraConstants.CONTROLGROUP.Owner oldValue = this.owner;
            this.owner = owner;
            // A null owner throws NullPointerException here.
            display.setMSC(1, owner.getId());
            firePropertyChange(PROPERTY_OWNER, oldValue, this.owner);
        }
    }

    public ConsoleData getConsoleDataOwner() {
        return cdOwner;
    }

    public void setConsoleDataOwner(ConsoleData cdOwner) {
        if (display != null) {
            final ConsoleData oldValue = this.cdOwner;
            this.cdOwner = cdOwner;
            // A null owner is written as id 0.
            display.setMSC(1, cdOwner != null
                    ? cdOwner.getId()
                    : 0);
            // This fires the same property name as setOwner, but with ConsoleData values instead
            // of enum values.
            firePropertyChange(PROPERTY_OWNER, oldValue, this.cdOwner);
        }
    }

    public int getRow() {
        return row;
    }

    /**
     * Expects a row of 0 to 15. Bits 4 to 7 are cleared and the shifted row is ORed in unmasked,
     * so higher bits would land in the col field. Example: row 5 turns 0x32410 into 0x32450.
     */
    public void setRow(final int row) {
        if (display != null) {
            final int oldValue = this.row;
            this.row = row;
            int value = display.getMSC(0);
            value &= ~0xf0;
            value |= (row << 4);
            display.setMSC(0, value);
            firePropertyChange(PROPERTY_ROW, oldValue, this.row);
        }
    }

    public int getCol() {
        return col;
    }

    /**
     * Same scheme as setRow, using bits 8 to 11.
     */
    public void setCol(final int col) {
        if (display != null) {
            final int oldValue = this.col;
            this.col = col;
            int value = display.getMSC(0);
            value &= ~0xf00;
            value |= (col << 8);
            display.setMSC(0, value);
            firePropertyChange(PROPERTY_COL, oldValue, this.col);
        }
    }

    public int getWidth() {
        return width;
    }

    /**
     * Same scheme as setRow, using bits 16 to 19.
     */
    public void setWidth(final int width) {
        if (display != null) {
            final int oldValue = this.width;
            this.width = width;
            int value = display.getMSC(0);
            value &= ~0xf0000;
            value |= (width << 16);
            display.setMSC(0, value);
            firePropertyChange(PROPERTY_WIDTH, oldValue, this.width);
        }
    }

    public int getHeight() {
        return height;
    }

    /**
     * Same scheme as setRow, using bits 12 to 15.
     */
    public void setHeight(final int height) {
        if (display != null) {
            final int oldValue = this.height;
            this.height = height;
            int value = display.getMSC(0);
            value &= ~0xf000;
            value |= (height << 12);
            display.setMSC(0, value);
            firePropertyChange(PROPERTY_HEIGHT, oldValue, this.height);
        }
    }

    public boolean isStatusAvailable() {
        return Utilities.areBitsSet(getStatus(), 4096);
    }

    public void setStatusAvailable(final boolean available) {
        setStatus(Utilities.setBits(getStatus(), available, 4096));
    }

    /**
     * Bit 8192 is set and cleared only by setDisplay.
     */
    public boolean isDisplayActive() {
        return Utilities.areBitsSet(getStatus(), 8192);
    }

    public boolean isDisplayValid() {
        boolean result = validatePortIndex();
        return result;
    }

    private boolean validatePortIndex() {
        // Valid only when a display with extender 0 is attached and either of that extender's
        // ports matches this slot's global index.
        boolean result = true;
        if (display != null) {
            ExtenderData extenderData = display.getExtenderData(0);
            if (extenderData != null) {
                // This equals 4 * parentOid + oid + 1, four slots per parent counted from 1.
                // Example: parentOid 2 and oid 1 give 10.
                int globalIndex = (parentOid + 1) * 4 - 4 + (getOId() + 1);
                int port = extenderData.getPort();
                int rdPort = extenderData.getRdPort();
                result = (port == globalIndex) || (rdPort == globalIndex);
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {

        // Each branch goes through the public setter, so a rollback while no display is attached
        // changes nothing. Status changes have no branch here.
        if (PROPERTY_NAME.equals(propertyName)) {
            setName(String.class.cast(value));
        } else if (PROPERTY_ENABLED.equals(propertyName)) {
            setEnabled(Boolean.class.cast(value));
        } else if (PROPERTY_CONTROL.equals(propertyName)) {
            setControl(Boolean.class.cast(value));
        } else if (PROPERTY_FRAME.equals(propertyName)) {
            setFrame(Integer.class.cast(value));
        } else if (PROPERTY_OWNER.equals(propertyName)) {
            // The stored value's type follows the config version: an Owner enum below 196613, a
            // ConsoleData otherwise.
            if (getConfigDataManager().getConfigMetaData().getVersion() < 196613) {
                setOwner(TeraConstants.CONTROLGROUP.Owner.class.cast(value));
            } else {
                setConsoleDataOwner(ConsoleData.class.cast(value));
            }
        } else if (PROPERTY_ROW.equals(propertyName)) {
            setRow(Integer.class.cast(value));
        } else if (PROPERTY_COL.equals(propertyName)) {
            setCol(Integer.class.cast(value));
        } else if (PROPERTY_WIDTH.equals(propertyName)) {
            setWidth(Integer.class.cast(value));
        } else if (PROPERTY_HEIGHT.equals(propertyName)) {
            setHeight(Integer.class.cast(value));
        }
    }
}
