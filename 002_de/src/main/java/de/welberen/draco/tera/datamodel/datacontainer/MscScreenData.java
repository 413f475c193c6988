/*
 * Represents one screen of a control group that is bound to an extender and its console, and
 * mirrors that console's MSC settings into properties that fire change events and support
 * rollback. setDisplay binds the screen: it copies names, port, flags, frame time and owner from
 * the extender and console, then has both desktops load their geometry. Most setters do nothing
 * until a console is bound; once bound, they write the new value back into the console's MSC words
 * or into the extender's desktop records before firing the event. The nested Desktop keeps row,
 * column, width and height, stored either as bit fields of MSC word 0 or, for the MSC20
 * arrangement, in the extender's desktop records.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants.ControlGroup.Arrangement;
import de.welberen.draco.tera.datamodel.TeraConstants.ControlGroup.Owner;
import de.welberen.draco.tera.datamodel.Version;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The status field is a bit set: isStatusAvailable tests 4096 and isDisplayActive tests 8192;
 * other bits pass through setStatus unchanged.
 */
public class MscScreenData extends AbstractData {
    
    private static final System.Logger LOG = System.getLogger(MscScreenData.class.getName());
    
    /**
     * Each PROPERTY_* name is both the event name and the key that rollbackImplImpl matches, so
     * changing a name changes which rollback branch runs.
     */
    public static final String PROPERTY_BASE               = "ControlGroupData.MscScreenData.";
                                                           
    public static final String FIELD_STATUS                = "Status";
    public static final String PROPERTY_STATUS             = PROPERTY_BASE + FIELD_STATUS;
                                                           
    public static final String FIELD_DEVICE_NAME           = "DeviceName";
    public static final String PROPERTY_DEVICE_NAME        = PROPERTY_BASE + FIELD_DEVICE_NAME;
    
    public static final String FIELD_EXTENDER_NAME         = "ExtenderName";
    public static final String PROPERTY_EXTENDER_NAME      = PROPERTY_BASE + FIELD_EXTENDER_NAME;
    
    public static final String FIELD_EXTENDER_PORT         = "ExtenderPort";
    public static final String PROPERTY_EXTENDER_PORT      = PROPERTY_BASE + FIELD_EXTENDER_PORT;
    
    public static final String FIELD_DUALHEAD              = "Dualhead";
    public static final String PROPERTY_DUALHEAD           = PROPERTY_BASE + FIELD_DUALHEAD;
                                                           
    public static final String FIELD_ENABLED               = "Enabled";
    public static final String PROPERTY_ENABLED            = PROPERTY_BASE + FIELD_ENABLED;
                                                           
    public static final String FIELD_CONTROL               = "Control";
    public static final String PROPERTY_CONTROL            = PROPERTY_BASE + FIELD_CONTROL;

    public static final String FIELD_OWNER                 = "Owner";
    public static final String PROPERTY_OWNER             = PROPERTY_BASE + FIELD_OWNER;

    public static final String FIELD_FRAME                 = "Frame";
    public static final String PROPERTY_FRAME              = PROPERTY_BASE + FIELD_FRAME;
    
    public static final String FIELD_ROW                   = "Row";
    public static final String PROPERTY_ROW                = PROPERTY_BASE + FIELD_ROW;

    public static final String FIELD_COL                   = "Col";
    public static final String PROPERTY_COL                = PROPERTY_BASE + FIELD_COL;
    
    public static final String FIELD_WIDTH                 = "Width";
    public static final String PROPERTY_WIDTH              = PROPERTY_BASE + FIELD_WIDTH;
    
    public static final String FIELD_HEIGHT                = "Height";
    public static final String PROPERTY_HEIGHT             = PROPERTY_BASE + FIELD_HEIGHT;

    /**
     * Used only by validatePortIndex to work out the port number this screen expects.
     */
    private final int parentOid;
    
    /**
     * These strings are copies taken in setDisplay; extenderPort has no setter and changes only
     * when bindings or defaults change.
     */
    private String deviceName, extenderName, extenderPort;
    /**
     * The console of the bound extender; null means no console is bound, and the setters that
     * guard on it then return without firing an event.
     */
    private ConsoleData display;
    private int status;
    private boolean enabled;
    private boolean control;
    /**
     * Holds MSC word 2 divided by 100; setFrame multiplies by 100 when it writes back.
     */
    private int frame;
    /**
     * Read and written only for configs older than V0305; from V0305 on, cdOwner holds the owner
     * instead.
     */
    private Owner owner;
    private final Desktop desktop1, desktop2;
    private ConsoleData cdOwner;
    private ExtenderData extenderData;
    private boolean dualhead = false;

    public MscScreenData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int parentOid, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        this.parentOid = parentOid;
        // Both desktops are created before initCommitRollback is called, so
        // getDependentCommitRollbacks yields non-null entries from then on.
        desktop1 = new Desktop(pcs, configDataManager, oid, 0, fqn + ".Desktop1", this, Desktop.Type.PRIMARY);
        desktop2 = new Desktop(pcs, configDataManager, oid, 1, fqn + ".Desktop2", this, Desktop.Type.SECONDARY);
        initCommitRollback();
    }
    
    @Override
    public void initDefaults() {
        // setStatus(0) fires a status event, but the later direct assignment of 4096 does not, so
        // listeners see 0 until the next status change.
        setStatus(0);
        deviceName = Bundle.MscScreenData_Name_Default();
        extenderName = Bundle.MscScreenData_Name_Default();
        extenderPort = "";
        enabled = false;
        control = false;
        frame = 0;
        owner = Owner.SHARED;
        // available bit only
        status = 4096;
        cdOwner = null;
        display = null;
        extenderData = null;
    }
    
    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // Lists the two desktops so that commit and rollback of this screen also cover their
        // geometry.
        return Collections.unmodifiableList(Arrays.asList(desktop1, desktop2));
    }
    
    @Override
    public void setThreshold(final Threshold threshold) {
        // MSC20 geometry lives in the extender's desktop records, so the threshold goes to them as
        // well; nothing is propagated unless the extender, its first desktop and the console are
        // all present.
        if (isMsc20()) {
            if ((extenderData != null) && (extenderData.getMscDesktop1() != null) && (display != null)) {
                extenderData.getMscDesktop1().setThreshold(threshold);
                extenderData.getMscDesktop2().setThreshold(threshold);
                display.setThreshold(threshold);
                desktop1.setThreshold(threshold);
                desktop2.setThreshold(threshold);
            }
        } else {
            if (display != null) {
                display.setThreshold(threshold);
                desktop1.setThreshold(threshold);
                desktop2.setThreshold(threshold);
            }
        }
        // Runs in every case, even when nothing was propagated to the console or the desktops.
        super.setThreshold(threshold);
    }

    public Desktop[] getDesktops() {
        // Builds a new array on each call, with the primary desktop first and the secondary
        // second.
        Desktop[] d = { desktop1, desktop2 };
        return d;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }
    
    public ConsoleData getDisplay() {
        return display;
    }
    
    public ExtenderData getExtenderData() {
        return extenderData;
    }

    /**
     * @return the dualhead
     */
    public boolean isDualhead() {
        return dualhead;
    }

    /**
     * @param dualhead the dualhead to set
     */
    public void setDualhead(boolean dualhead) {
        // Ignored while no console is bound. This only updates the field and fires the event;
        // setDisplay recomputes dualhead from the extender when it binds.
        if (display != null) {
            final boolean oldValue = this.dualhead;
            this.dualhead = dualhead;
            firePropertyChange(PROPERTY_DUALHEAD, oldValue, dualhead);
        }
    }

    /**
     * Binds the extender, or resets to defaults when the extender has no console; the argument
     * itself must not be null, since getConsoleData is called on it first.
     */
    public void setDisplay(ExtenderData extenderData) {
        // Captured before any setStatus call, so the closing event spans the whole rebinding even
        // though setStatus fires its own events along the way.
        final int oldValue = status;
        this.extenderData = extenderData;
        this.display = extenderData.getConsoleData();
        if (display != null) {
            deviceName = display.getName();
            extenderName = extenderData.getName();
            // A redundant extender shows both ports, e.g. port 5 with redundant port 6 gives "5
            // (6)"; otherwise just "5".
            extenderPort = extenderData.isStatusRedundant()
                    ? String.format("%d (%d)", extenderData.getPort(), extenderData.getRdPort())
                    : String.format("%d", extenderData.getPort());
            setStatus(Utilities.setBits(getStatus(), true, 8192));
            enabled = display.isStatusMscActive();
            control = display.isStatusMscMaster();
            // Dual head is inferred from the second extender desktop: any non-zero YMin counts as
            // dual head.
            dualhead = (extenderData.getMscDesktop2().getYMin() != 0);
            frame = display.getMSC(2);
            // Integer division, e.g. an MSC word 2 of 250 gives a frame of 2, and setFrame(2)
            // later writes back 200.
            frame /= 100;
            // The owner is read from MSC word 1. Older configs hold an Owner id there; V0305 and
            // later hold a console id, which is looked up as a ConsoleData.
            if (getConfigDataManager().getConfigMetaData().getVersion() < Version.V0305) {
                try {
                    owner = Owner.valueOf(display.getMSC(1));
                } catch (IllegalArgumentException ex) {
                    // An id unknown to Owner is logged and the previous owner value is kept.
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
            } else {
                cdOwner = getConfigDataManager().getConsoleData4ID(display.getMSC(1));
            }
            // Runs after extenderData and display are assigned, because initWithData reads both
            // through isMsc20 and the getters.
            desktop1.initWithData();
            desktop2.initWithData();
        } else {
            // The console is null here, so the fields are reset to defaults, the 8192 bit is
            // cleared and the desktops are zeroed; extenderData stays set to the given extender.
            deviceName = Bundle.MscScreenData_Name_Default();
            extenderName = Bundle.MscScreenData_Name_Default();
            extenderPort = "";
            setStatus(Utilities.setBits(getStatus(), false, 8192));
            enabled = false;
            control = false;
            dualhead = false;
            frame = 0;
            owner = Owner.SHARED;
            cdOwner = null;
            display = null;
            desktop1.init();
            desktop2.init();
        }
        // Fires even when the status did not change, which the property support may ignore if old
        // and new values are equal.
        firePropertyChange(PROPERTY_STATUS, oldValue, status);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(final String deviceName) {
        final String oldValue = this.deviceName;
        this.deviceName = deviceName;
        firePropertyChange(PROPERTY_DEVICE_NAME, oldValue, deviceName);
    }
    
    public String getExtenderName() {
        return extenderName;
    }

    public void setExtenderName(final String extenderName) {
        final String oldValue = this.extenderName;
        this.extenderName = extenderName;
        firePropertyChange(PROPERTY_EXTENDER_NAME, oldValue, extenderName);
    }
    
    public String getExtenderPort() {
        return extenderPort;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enable) {
        if (display != null) {
            final boolean oldValue = enabled;
            enabled = enable;
            // Written through to the console's MSC active flag, which setDisplay reads back as
            // enabled.
            display.setStatusMscActive(enabled);
            firePropertyChange(PROPERTY_ENABLED, oldValue, enabled);
        }
    }

    public boolean isControl() {
        return control;
    }

    public void setControl(final boolean control) {
        if (display != null) {
            final boolean oldValue = this.control;
            this.control = control;
            // Written through to the console's MSC master flag, which setDisplay reads back as
            // control.
            display.setStatusMscMaster(control);
            firePropertyChange(PROPERTY_CONTROL, oldValue, control);
        }
    }
    
    public int getFrame() {
        return frame;
    }

    public void setFrame(final int time) {
        if (display != null) {
            final int oldValue = this.frame;
            this.frame = time;
            // Stored in the console scaled by 100, so setFrame(3) writes 300 to MSC word 2.
            display.setMSC(2, time * 100);
            firePropertyChange(PROPERTY_FRAME, oldValue, this.frame);
        }
    }
    
    public Owner getOwner() {
        return owner;
    }

    public void setOwner(final Owner owner) {
        if (display != null) {
            final Owner oldValue = this.owner;
            this.owner = owner;
            // Writes the Owner id into MSC word 1; the owner argument must not be null. This path
            // is for configs older than V0305.
            display.setMSC(1, owner.getId());
            firePropertyChange(PROPERTY_OWNER, oldValue, owner);
        }
    }
    
    public ConsoleData getConsoleDataOwner() {
        return cdOwner;
    }

    public void setConsoleDataOwner(final ConsoleData cdOwner) {
        if (display != null) {
            final ConsoleData oldValue = this.cdOwner;
            this.cdOwner = cdOwner;
            // A null owner is written as id 0.
            display.setMSC(1, cdOwner != null ? cdOwner.getId() : 0);
            firePropertyChange(PROPERTY_OWNER, oldValue, cdOwner);
        }
    }

    public void setExtenderData(ExtenderData extenderData) {
        // Only swaps the reference: display and the copied names, flags and geometry keep their
        // values until setDisplay is called.
        this.extenderData = extenderData;
    }
    
    public boolean isMsc20() {
        // The low four bits of MSC word 0 select the arrangement. The desktops use those bits to
        // choose between packed bit fields and the extender desktop records.
        return (display != null) && ((display.getMSC(0) & 0x0000000f) == Arrangement.MSC20.getId());
    }

    public boolean isStatusAvailable() {
        return Utilities.areBitsSet(getStatus(), 4096);            
    }
    
    public void setStatusAvailable(final boolean available) {
        setStatus(Utilities.setBits(getStatus(), available, 4096));
    }
    
    public boolean isDisplayActive() {
        return Utilities.areBitsSet(getStatus(), 8192);            
    }
    
    public boolean isDisplayValid() {
        return validatePortIndex();
    }
    
    private boolean validatePortIndex() {
        boolean valid = true;
        if (display != null) {
            ExtenderData extenderData = display.getExtenderData(0);
            if (extenderData != null) {
                // Reduces to parentOid * 4 + oid + 1, e.g. parentOid 2 and oid 1 give 10, so
                // either the port or the redundant port of the console's first extender must be
                // 10.
                final int globalIndex = (parentOid + 1) * 4 - 4 + (this.getOId() + 1);
                final int port = extenderData.getPort();
                final int rdPort = extenderData.getRdPort();
                if (port != globalIndex && rdPort != globalIndex)
                    valid = false;
            } else {
                valid = false;
            }
        } else {
            valid = false;
        }
        return valid;
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_DEVICE_NAME.equals(propertyName)) {
            setDeviceName(String.class.cast(value));
        } else if (PROPERTY_EXTENDER_NAME.equals(propertyName)) {
            setExtenderName(String.class.cast(value));
        } else if (PROPERTY_ENABLED.equals(propertyName)) {
            setEnabled(Boolean.class.cast(value));
        } else if (PROPERTY_CONTROL.equals(propertyName)) {
            setControl(Boolean.class.cast(value));
        } else if (PROPERTY_FRAME.equals(propertyName)) { 
            setFrame(Integer.class.cast(value));
        } else if (PROPERTY_OWNER.equals(propertyName)) {
            // Same version split as in setDisplay, so the recorded value is an Owner for older
            // configs and a ConsoleData (or null) for newer ones.
            if (getConfigDataManager().getConfigMetaData().getVersion() < Version.V0305) {
                setOwner(Owner.class.cast(value));
            } else {
                setConsoleDataOwner(ConsoleData.class.cast(value));
            }
        }
    }

    /**
     * Geometry of one of the two desktops of a screen. The type picks which extender desktop
     * record is used under MSC20.
     */
    public static final class Desktop extends AbstractData {

        public static enum Type {
            PRIMARY,
            SECONDARY
        }

        private final MscScreenData mscScreenData;
        private final Type type;
        private int row, col, width, height;

        public Desktop(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, final int parentOid, final int oid, final String fqn, final MscScreenData mscScreenData, final Type type) {
            super(pcs, configDataManager, oid, fqn);
            this.mscScreenData = mscScreenData;
            this.type = type;

        }

        /**
         * Zeroes the geometry without firing events; setDisplay uses it when no console is bound.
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
        
        /**
         * Loads the geometry from wherever the owning screen's current arrangement keeps it; with
         * no console and no MSC20 arrangement, the current values are left unchanged.
         */
        public void initWithData() {
            if (mscScreenData == null) {
                return;
            }
            if (mscScreenData.isMsc20()) {
                if (type == Desktop.Type.PRIMARY) {
                    // Under MSC20, row is taken from the record's height, col from XMin, width
                    // from XMax and height from YMin; the setters write back to the same fields.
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
            } else if (mscScreenData.getDisplay() != null) {
                // Without MSC20 the geometry is packed as four-bit fields in MSC word 0: row in
                // bits 4–7, col in bits 8–11, height in bits 12–15 and width in bits 16–19. For
                // example, 0x00021350 gives row 5, col 3, height 1 and width 2.
                row = (mscScreenData.getDisplay().getMSC(0) & 0x000000f0) >> 4;
                col = (mscScreenData.getDisplay().getMSC(0) & 0x00000f00) >> 8;
                width = (mscScreenData.getDisplay().getMSC(0) & 0x000f0000) >> 16;
                height = (mscScreenData.getDisplay().getMSC(0) & 0x0000f000) >> 12;
            }
        }
        
        public void setRow(final int row) {
            // Ignored while the owning screen has no console, in which case no event is fired.
            if (mscScreenData.getDisplay() != null) {
                final int oldValue = this.row;
                this.row = row;
                if (mscScreenData.isMsc20()) {
                    if (type == Desktop.Type.PRIMARY) {
                       mscScreenData.getExtenderData().getMscDesktop1().setHeight(row);
                    } else {
                       mscScreenData.getExtenderData().getMscDesktop2().setHeight(row);
                    }
                } else {
                    int value = mscScreenData.getDisplay().getMSC(0);
                    // Clears the row field, then ORs in the shifted value. The value must be in
                    // the range 0–15, because it is not masked and larger values would set bits of
                    // the col field.
                    value &= ~0x000000f0;
                    value |=  (row << 4);
                    mscScreenData.getDisplay().setMSC(0, value);
                }
                firePropertyChange(PROPERTY_ROW, oldValue, row);
            }
        }

        public int getCol() {
            return col;
        }
        
        public void setCol(final int col) {
            if (mscScreenData.getDisplay() != null) {
                final int oldValue = this.col;
                this.col = col;
                if (mscScreenData.isMsc20()) {
                    if (type == Desktop.Type.PRIMARY) {
                       mscScreenData.getExtenderData().getMscDesktop1().setXMin(col);
                    } else {
                       mscScreenData.getExtenderData().getMscDesktop2().setXMin(col);
                    }
                } else {
                    int value = mscScreenData.getDisplay().getMSC(0);
                    // Same scheme as setRow, for bits 8–11; col must be in the range 0–15.
                    value &= ~0x00000f00;
                    value |=  (col << 8);
                    mscScreenData.getDisplay().setMSC(0, value);
                }
                firePropertyChange(PROPERTY_COL, oldValue, col);
            }
        }
        
        public int getWidth() {
            return width;
        }
        
        public void setWidth(final int width) {
            if (mscScreenData.getDisplay() != null) {
                final int oldValue = this.width;
                this.width = width;
                if (mscScreenData.isMsc20()) {
                    if (type == Desktop.Type.PRIMARY) {
                       mscScreenData.getExtenderData().getMscDesktop1().setXMax(width);
                    } else {
                       mscScreenData.getExtenderData().getMscDesktop2().setXMax(width);
                    }
                } else {
                    int value = mscScreenData.getDisplay().getMSC(0);
                    // Same scheme for bits 16–19; width must be in the range 0–15.
                    value &= ~0x000f0000;
                    value |=  (width << 16);
                    mscScreenData.getDisplay().setMSC(0, value);
                }
                firePropertyChange(PROPERTY_WIDTH, oldValue, width);
            }
        }
        
        public int getHeight() {
            return height;
        }
        
        public void setHeight(final int height) {
            if (mscScreenData.getDisplay() != null) {
                final int oldValue = this.height;
                this.height = height;
                if (mscScreenData.isMsc20()) {
                    if (type == Desktop.Type.PRIMARY) {
                       mscScreenData.getExtenderData().getMscDesktop1().setYMin(height);
                    } else {
                       mscScreenData.getExtenderData().getMscDesktop2().setYMin(height);
                    }
                } else {
                    int value = mscScreenData.getDisplay().getMSC(0);
                    // Same scheme for bits 12–15; height must be in the range 0–15.
                    value &= ~0x0000f000;
                    value |=  (height << 12);
                    mscScreenData.getDisplay().setMSC(0, value);
                }
                firePropertyChange(PROPERTY_HEIGHT, oldValue, height);
            }
        }

        @Override
        protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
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
