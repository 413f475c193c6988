/*
 * Models one screen of a multi-screen control group by mirroring settings held in a ConsoleData
 * display, which is reached through an ExtenderData. setDisplay binds the extender and copies the
 * enable, master, frame, owner and dualhead state out of the display. It then fills the two nested
 * Desktop objects. Later, the setters write each change back into the display or the extender's
 * desktops and fire a property change, and most of them do nothing until a display is bound.
 * Rollback replays an old value through the same setters, and the two desktops are registered as
 * dependent commit/rollback objects.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Class implementation for the screen data in the MultiScreenControl.
 * 
 */
public class MscScreenData extends AbstractData {

    private static final System.Logger LOG = System.getLogger(MscScreenData.class.getName());
    /** Base of the property name. */
    public static final String PROPERTY_BASE = "ControlGroupData.MscScreenData.";
    /** The name of the field: Status. */
    public static final String FIELD_STATUS = "Status";
    /** The name of the property for the status. */
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    /** The name of the field: Dualhead. */
    public static final String FIELD_DUALHEAD = "Dualhead";
    /** The name of the property for the dualhead. */
    public static final String PROPERTY_DUALHEAD = PROPERTY_BASE + FIELD_DUALHEAD;
    /** The name of the field: Enabled. */
    public static final String FIELD_ENABLED = "Enabled";
    /** The name of the property for the enable status. */
    public static final String PROPERTY_ENABLED = PROPERTY_BASE + FIELD_ENABLED;
    /** The name of the field: Control. */
    public static final String FIELD_CONTROL = "Control";
    /** The name of the property for the control status. */
    public static final String PROPERTY_CONTROL = PROPERTY_BASE + FIELD_CONTROL;
    /** The name of the field: Owner. */
    public static final String FIELD_OWNER = "Owner";
    /** The name of the property for the owner. */
    public static final String PROPERTY_OWNER = PROPERTY_BASE + FIELD_OWNER;
    /** The name of the field: Frame. */
    public static final String FIELD_FRAME = "Frame";
    /** The name of the property for the frame. */
    public static final String PROPERTY_FRAME = PROPERTY_BASE + FIELD_FRAME;

    /**
     * The Row, Col, Width and Height properties are fired by the nested Desktop setters, under
     * this class's PROPERTY_BASE.
     */
    public static final String FIELD_ROW = "Row";

    public static final String PROPERTY_ROW = PROPERTY_BASE + FIELD_ROW;

    public static final String FIELD_COL = "Col";

    public static final String PROPERTY_COL = PROPERTY_BASE + FIELD_COL;

    public static final String FIELD_WIDTH = "Width";

    public static final String PROPERTY_WIDTH = PROPERTY_BASE + FIELD_WIDTH;

    public static final String FIELD_HEIGHT = "Height";

    public static final String PROPERTY_HEIGHT = PROPERTY_BASE + FIELD_HEIGHT;

    /**
     * Index of the owning group; validatePortIndex uses it as the slot number when it computes the
     * expected port.
     */
    private final int parentOid;

    /**
     * Console read from the bound extender in setDisplay; null means no display is bound, which
     * turns most setters into no-ops.
     */
    private ConsoleData display;

    /**
     * Bit field: bit 0x1000 is read by isStatusAvailable, and bit 0x2000 is set or cleared by
     * setDisplay and read by isDisplayActive.
     */
    private int status;

    private boolean enabled;

    private boolean control;

    /**
     * Frame time in whole seconds; the display stores it in hundredths, so setDisplay divides MSC
     * value 2 by 100 and setFrame multiplies it back.
     */
    private int frame;

    /**
     * Owner enum, used only for configurations older than the version tested in setDisplay; newer
     * ones use cdOwner instead.
     */
    private TeraConstants.ControlGroup.Owner owner;

    private final Desktop desktop1;

    private final Desktop desktop2;

    /**
     * Owning console, resolved from the id in MSC value 1 for newer configuration versions.
     */
    private ConsoleData cdOwner;

    private ExtenderData extenderData;

    /**
     * True when the extender's second desktop had a non-zero YMin at bind time.
     */
    private boolean dualhead = false;

    public MscScreenData(
            CustomPropertyChangeSupport pcs,
            ConfigDataManager configDataManager,
            int parentOid,
            int oid,
            String fqn) {

        // Desktop 1 gets index 0 and desktop 2 gets index 1, and both share this object's oid and
        // change support. initCommitRollback runs last because getDependentCommitRollbacks returns
        // the two desktops, so they must exist by then.
        super(pcs, configDataManager, oid, fqn);
        this.parentOid = parentOid;
        this.desktop1 = new Desktop(pcs, configDataManager, oid, 0, fqn + ".Desktop1", this, Desktop.Type.PRIMARY);
        this.desktop2 = new Desktop(pcs, configDataManager, oid, 1, fqn + ".Desktop2", this, Desktop.Type.SECONDARY);
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        setStatus(0);
        enabled = false;
        control = false;
        frame = 0;
        owner = TeraConstants.ControlGroup.Owner.SHARED;
        // Assigned directly, so no event follows the one that setStatus(0) fired. The resulting
        // status has only bit 0x1000 set, which makes isStatusAvailable true and isDisplayActive
        // false.
        status = 0x00001000;
        cdOwner = null;
        display = null;
        extenderData = null;
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // Both desktops take part in this object's commit and rollback; callers cannot modify the
        // returned list.
        return Collections.unmodifiableList(Arrays.asList(desktop1, desktop2));
    }

    @Override
    public void setThreshold(Threshold threshold) {
        // if this data is set to be a Msc 20, we have to find the correct extender to set threshold
        if (isMsc20()) {
            // The MSC20 branch needs the extender, its first desktop and the display; if any of
            // them is missing, only this object's own threshold is set below.
            if (extenderData != null && extenderData.getMscDesktop1() != null && display != null) {
                extenderData.getMscDesktop1().setThreshold(threshold);
                extenderData.getMscDesktop2().setThreshold(threshold);
                display.setThreshold(threshold);
                desktop1.setThreshold(threshold);
                desktop2.setThreshold(threshold);
            }
        } else if (display != null) {
            display.setThreshold(threshold);
            desktop1.setThreshold(threshold);
            desktop2.setThreshold(threshold);
        }

        // Applied in every case, whether or not the dependents were reached.
        super.setThreshold(threshold);
    }

    public Desktop[] getDesktops() {
        // A new array on each call: index 0 is the primary desktop and index 1 the secondary.
        Desktop[] d = new Desktop[]{desktop1, desktop2};
        return d;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Has no display guard, so it works with or without a bound display and fires on every call
     * with the old and new value.
     */
    public void setStatus(int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    /**
     * Returns the associated display object.
     *
     * @return the associated display device object
     */
    public ConsoleData getDisplay() {
        return display;
    }

    public ExtenderData getExtenderData() {
        return extenderData;
    }

    public boolean isDualhead() {
        return dualhead;
    }

    /**
     * Ignored when no display is bound; only the flag changes here, and nothing is written back to
     * the display.
     */
    public void setDualhead(boolean dualhead) {
        if (display != null) {
            final boolean oldValue = this.dualhead;
            this.dualhead = dualhead;
            firePropertyChange(PROPERTY_DUALHEAD, oldValue, dualhead);
        }
    }

    /**
     * Sets the display object. Also sets the active status according to the
     * status of the display object.
     *
     * @param extenderData the associated extender object holding the display
     * object
     */
    public void setDisplay(ExtenderData extenderData) {
        // Captured before any change, so the final event reports the status as it was on entry,
        // even though setStatus already fired for the bit change.
        final int oldValue = status;
        // The argument must not be null, because its console is read on the next line. A null
        // console instead takes the else branch and resets everything.
        this.extenderData = extenderData;
        display = extenderData.getConsoleData();
        if (display != null) {
            // Sets the 0x2000 display-active bit and keeps the other bits.
            setStatus(Utilities.setBits(getStatus(), true, 0x00002000));
            enabled = display.isStatusMscActive();
            control = display.isStatusMscMaster();
            // Dualhead is inferred from the extender's second desktop, not from the display.
            dualhead = extenderData.getMscDesktop2().getYMin() != 0;
            // Integer division drops the remainder, so a stored 250 becomes a frame of 2.
            frame = display.getMSC(2);
            // data is submitted in 1/100 sec
            frame /= 100;
            // From the listed V0305 classic or V0100 next-gen versions on, MSC value 1 holds a
            // console id, which is resolved to cdOwner; older versions hold an Owner enum id.
            if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.ClassicConfig.V0305, Version.ClassicConfigSnmp.V0305, Version.NextGenConfig.V0100, Version.NextGenConfigSnmp.V0100)) {
                cdOwner = getConfigDataManager().getConsoleData4ID(display.getMSC(1));
            } else {
                // An unknown id is logged and leaves owner at its previous value.
                try {
                    owner = TeraConstants.ControlGroup.Owner.valueOf(display.getMSC(1));
                } catch (IllegalArgumentException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
            }
            // Runs after display and extenderData are assigned, because initWithData reads both of
            // them through this object.
            desktop1.initWithData();
            desktop2.initWithData();
        } else {
            // Clears the 0x2000 bit and resets every mirrored field; the desktops go back to zero
            // geometry.
            setStatus(Utilities.setBits(getStatus(), false, 0x00002000));
            enabled = false;
            control = false;
            dualhead = false;
            frame = 0;
            owner = TeraConstants.ControlGroup.Owner.SHARED;
            cdOwner = null;
            display = null;
            desktop1.init();
            desktop2.init();
        }
        // A second status event that spans the whole call, from the entry value to the result.
        firePropertyChange(PROPERTY_STATUS, oldValue, status);
    }

    /**
     * Generates and returns a name for this object.
     * <p>
     * If the associated display object exists and has a value set for its
     * name, this is used as name. Otherwise a localized default name is
     * returned.
     * </p>
     *
     * @return the name of this object
     */
    public String getDeviceName() {
        if (display != null && display.getName() != null) {
            return display.getName();
        } else {
            return Bundle.MscScreenData_Name_Default();
        }
    }

    /**
     * Falls back to the same default name as getDeviceName when the extender or its name is
     * missing.
     */
    public String getExtenderName() {
        if (extenderData != null && extenderData.getName() != null) {
            return extenderData.getName();
        } else {
            return Bundle.MscScreenData_Name_Default();
        }
    }

    /**
     * Adds the redundant port in parentheses when the redundant status is set, so port 5 with
     * redundant port 6 gives "5 (6)"; without an extender the result is an empty string.
     */
    public String getExtenderPort() {
        if (extenderData != null) {
            final String prtStr = extenderData.isStatusRedundant()
                    ? String.format("%d (%d)", extenderData.getPort(), extenderData.getRdPort())
                    : String.format("%d", extenderData.getPort());
            return prtStr;
        }
        return "";
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Writes through to the display's MSC-active flag so the console stays in step; does nothing
     * and fires no event without a display.
     */
    public void setEnabled(boolean enable) {
        if (display != null) {
            final boolean oldValue = this.enabled;
            this.enabled = enable;
            display.setStatusMscActive(enabled);
            firePropertyChange(PROPERTY_ENABLED, oldValue, enabled);
        }
    }

    public boolean isControl() {
        return control;
    }

    /**
     * Follows the same pattern as setEnabled, for the display's MSC-master flag.
     */
    public void setControl(boolean control) {
        if (display != null) {
            final boolean oldValue = this.control;
            this.control = control;
            display.setStatusMscMaster(control);
            firePropertyChange(PROPERTY_CONTROL, oldValue, control);
        }
    }

    public int getFrame() {
        return frame;
    }

    /**
     * Takes whole seconds and stores hundredths, so 3 is written as 300; does nothing without a
     * display.
     */
    public void setFrame(int time) {
        if (display != null) {
            final int oldValue = this.frame;
            this.frame = time;
            // data is always submitted in 1/100 sec
            display.setMSC(2, time * 100);
            firePropertyChange(PROPERTY_FRAME, oldValue, frame);
        }
    }

    @Deprecated
    public TeraConstants.ControlGroup.Owner getOwner() {
        return owner;
    }

    /**
     * Stores the enum's id in MSC value 1, the same slot that setConsoleDataOwner uses for a
     * console id.
     */
    @Deprecated
    public void setOwner(TeraConstants.ControlGroup.Owner owner) {
        if (display != null) {
            final TeraConstants.ControlGroup.Owner oldValue = this.owner;
            this.owner = owner;
            display.setMSC(1, owner.getId());
            firePropertyChange(PROPERTY_OWNER, oldValue, owner);
        }
    }

    public ConsoleData getConsoleDataOwner() {
        return cdOwner;
    }

    /**
     * A null owner writes id 0. The event carries ConsoleData values under the same property name
     * that setOwner uses.
     */
    public void setConsoleDataOwner(ConsoleData cdOwner) {
        if (display != null) {
            final ConsoleData oldValue = this.cdOwner;
            this.cdOwner = cdOwner;
            display.setMSC(1, cdOwner != null ? cdOwner.getId() : 0);
            firePropertyChange(PROPERTY_OWNER, oldValue, cdOwner);
        }
    }

    /**
     * Replaces the extender only; unlike setDisplay, it fires nothing and leaves the display and
     * desktops unchanged.
     */
    public void setExtenderData(ExtenderData extenderData) {
        this.extenderData = extenderData;
    }

    public boolean isMsc20() {
        // The arrangement is the low four bits of MSC value 0; the bits above it hold the desktop
        // geometry that Desktop.initWithData reads.
        return display != null && (display.getMSC(0) & 0xf) == TeraConstants.ControlGroup.Arrangement.MSC20.getId();
    }

    public boolean isStatusAvailable() {
        return Utilities.areBitsSet(getStatus(), 0x00001000);
    }

    /**
     * Sets or clears bit 0x1000 through setStatus, so an event fires.
     */
    public void setStatusAvailable(boolean available) {
        setStatus(Utilities.setBits(getStatus(), available, 0x1000));
    }

    /**
     * Tells if display is active, i.e. the display-active bit is set in the
     * status.
     *
     * @return <code>true</code> if active else <code>false</code>
     */
    public boolean isDisplayActive() {
        return Utilities.areBitsSet(getStatus(), 0x00002000);
    }

    /**
     * Tells if this display data is valid, i.e. the display number matches the
     * port index used in the control group.
     *
     * @return <code>true</code> if display data is valid else
     * <code>false</code>
     */
    public boolean isDisplayValid() {
        return validatePortIndex();
    }

    /**
     * Validates if the port index used in each control group and the display
     * number are identical.
     * <p>
     * The port index for the control group can be calculated by the formula
     * <code>((slot + 1) * 4 - 4) + (display + 1)</code> with slot starting at
     * 0 and display also starting at 0.
     * </p>
     *
     * @return <code>true</code> if the display has the correct port index
     */
    private boolean validatePortIndex() {
        boolean valid = true;
        if (display != null) {
            final ExtenderData extenderData = display.getExtenderData(0);
            if (extenderData != null) {
                // Equals parentOid * 4 + oid + 1, so parentOid 2 and oid 1 give 10; the check
                // passes if either the port or the redundant port is 10.
                final int globalIndex = (parentOid + 1) * 4 - 4 + (getOId() + 1);
                final int port = extenderData.getPort();
                final int rdPort = extenderData.getRdPort();
                if (port != globalIndex && rdPort != globalIndex) { // one of them have to be matching!
                    valid = false;
                }
            } else {
                // Without an extender on the display's first slot, or without any display, the
                // data counts as invalid.
                valid = false;
            }
        } else {
            valid = false;
        }
        return valid;
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // Replays an old value through the matching setter, so the display is written again and an
        // event fires; names not listed here, such as status or dualhead, are ignored.
        if (PROPERTY_ENABLED.equals(propertyName)) {
            setEnabled(Boolean.class.cast(value));
        } else if (PROPERTY_CONTROL.equals(propertyName)) {
            setControl(Boolean.class.cast(value));
        } else if (PROPERTY_FRAME.equals(propertyName)) {
            setFrame(Integer.class.cast(value));
        } else if (PROPERTY_OWNER.equals(propertyName)) {
            // Chooses the setter by the same version test as setDisplay, because both owner kinds
            // share PROPERTY_OWNER and the cast must match the stored value's type.
            if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.ClassicConfig.V0305, Version.ClassicConfigSnmp.V0305, Version.NextGenConfig.V0100, Version.NextGenConfigSnmp.V0100)) {
                setConsoleDataOwner(ConsoleData.class.cast(value));
            } else {
                setOwner(TeraConstants.ControlGroup.Owner.class.cast(value));
            }
        }
    }

    /**
     * One of the two screen regions of an MscScreenData, with row, column, width and height cached
     * in fields. initWithData fills them from the extender's matching desktop for MSC20, or
     * otherwise from 4-bit fields packed into the display's MSC value 0. Each setter writes back
     * to the same place, and the type picks which extender desktop is used.
     */
    public static final class Desktop extends AbstractData {

        public enum Type {

            PRIMARY,
            SECONDARY
        };

        private final MscScreenData mscScreenData;

        private final Type type;

        private int row;

        private int col;

        private int width;

        private int height;

        public Desktop(
                CustomPropertyChangeSupport pcs,
                ConfigDataManager configDataManager,
                int parentOid,
                int oid,
                String fqn,
                MscScreenData mscScreenData,
                Type type) {

            super(pcs, configDataManager, oid, fqn);
            this.mscScreenData = mscScreenData;
            this.type = type;
        }

        /**
         * Zeroes the geometry; setDisplay calls it when no display is bound.
         */
        public void init() {
            row = 0;
            col = 0;
            width = 0;
            height = 0;
        }

        public int getRow() {
            return row;
        }

        public void initWithData() {
            // Returns early when there is no owning screen, so the values stay as they were.
            if (mscScreenData == null) {
                return;
            }

            // MSC20 reads the extender's desktop: row from its height, col from XMin, width from
            // XMax and height from YMin.
            if (mscScreenData.isMsc20()) {
                if (type == Type.PRIMARY) {
                    row = mscScreenData.getExtenderData().getMscDesktop1().getHeight();
                    col = mscScreenData.getExtenderData().getMscDesktop1().getXMin();
                    width = mscScreenData.getExtenderData().getMscDesktop1().getXMax();
                    height = mscScreenData.getExtenderData().getMscDesktop1().getYMin();
                } else {
                    row = mscScreenData.getExtenderData().getMscDesktop2().getHeight();
                    col = mscScreenData.getExtenderData().getMscDesktop2().getXMin();
                    width = mscScreenData.getExtenderData().getMscDesktop2().getXMax();
                    height = mscScreenData.getExtenderData().getMscDesktop2().getYMin();
                }
            } else {
                if (mscScreenData.getDisplay() != null) {
                    // Unpacks the nibbles of MSC value 0: bits 4-7 are the row, 8-11 the col,
                    // 12-15 the height and 16-19 the width. For example, 0x21340 gives row 4, col
                    // 3, height 1 and width 2. With no display, the old values stay.
                    row = (mscScreenData.getDisplay().getMSC(0) & 0xf0)
                            >> 4;
                    col = (mscScreenData.getDisplay().getMSC(0) & 0xf00)
                            >> 8;
                    width = (mscScreenData.getDisplay().getMSC(0) & 0xf0000)
                            >> 16;
                    height = (mscScreenData.getDisplay().getMSC(0) & 0xf000)
                            >> 12;
                }
            }
        }

        public void setRow(int row) {
            // Does nothing and fires no event without a display on the owning screen.
            if (mscScreenData.getDisplay() != null) {
                final int oldValue = this.row;
                this.row = row;
                if (mscScreenData.isMsc20()) {
                    if (type == Type.PRIMARY) {
                        mscScreenData.getExtenderData().getMscDesktop1().setHeight(row);
                    } else {
                        mscScreenData.getExtenderData().getMscDesktop2().setHeight(row);
                    }
                } else {
                    // Clears bits 4-7 and ORs in the row, keeping the other fields; row 5 turns
                    // 0x21340 into 0x21350. Rows above 15 would spill into the column bits.
                    int value = mscScreenData.getDisplay().getMSC(0);
                    value = value & ~0xf0;
                    value |= row << 4;
                    mscScreenData.getDisplay().setMSC(0, value);
                }
                // Fired under the shared PROPERTY_ROW name, whichever desktop changed.
                firePropertyChange(PROPERTY_ROW, oldValue, row);
            }
        }

        public int getCol() {
            return col;
        }

        public void setCol(int col) {
            if (mscScreenData.getDisplay() != null) {
                final int oldValue = this.col;
                this.col = col;
                if (mscScreenData.isMsc20()) {
                    if (type == Type.PRIMARY) {
                        mscScreenData.getExtenderData().getMscDesktop1().setXMin(col);
                    } else {
                        mscScreenData.getExtenderData().getMscDesktop2().setXMin(col);
                    }
                } else {
                    // Uses the same read-clear-OR pattern on bits 8-11; columns above 15 would
                    // spill into the height bits.
                    int value = mscScreenData.getDisplay().getMSC(0);
                    value = value & ~0xf00;
                    value |= col << 8;
                    mscScreenData.getDisplay().setMSC(0, value);
                }
                firePropertyChange(PROPERTY_COL, oldValue, col);
            }
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            if (mscScreenData.getDisplay() != null) {
                final int oldValue = this.width;
                this.width = width;
                if (mscScreenData.isMsc20()) {
                    if (type == Type.PRIMARY) {
                        mscScreenData.getExtenderData().getMscDesktop1().setXMax(width);
                    } else {
                        mscScreenData.getExtenderData().getMscDesktop2().setXMax(width);
                    }
                } else {
                    // Bits 16-19; a width above 15 would reach bits above the packed geometry.
                    int value = mscScreenData.getDisplay().getMSC(0);
                    value = value & ~0xf0000;
                    value |= width << 16;
                    mscScreenData.getDisplay().setMSC(0, value);
                }
                firePropertyChange(PROPERTY_WIDTH, oldValue, width);
            }
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            if (mscScreenData.getDisplay() != null) {
                final int oldValue = this.height;
                this.height = height;
                if (mscScreenData.isMsc20()) {
                    if (type == Type.PRIMARY) {
                        mscScreenData.getExtenderData().getMscDesktop1().setYMin(height);
                    } else {
                        mscScreenData.getExtenderData().getMscDesktop2().setYMin(height);
                    }
                } else {
                    // Bits 12-15, between the column and width fields; values above 15 would spill
                    // into the width bits.
                    int value = mscScreenData.getDisplay().getMSC(0);
                    value = value & ~0xf000;
                    value |= height << 12;
                    mscScreenData.getDisplay().setMSC(0, value);
                }
                firePropertyChange(PROPERTY_HEIGHT, oldValue, height);
            }
        }

        @Override
        protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
            // Follows the outer class's dispatch: each known name is routed to its setter, and
            // other names are ignored.
            if (PROPERTY_ROW.equals(propertyName)) {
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
}
