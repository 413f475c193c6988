/*
 * Holds the multi-control settings of one control group with four display slots, each backed by a
 * ConsoleData. setDisplayN reads the display's multi-control flags and MSC words 0 to 2 into the
 * slot fields, sets the slot's status, fires a status change and commits. The per-slot setters
 * write back to the attached display and do nothing while the slot is empty. Arrangement and
 * manual are shared by all four slots and are stored as bits of MSC word 0 on every attached
 * display. Rollback maps recorded property names back onto these setters, and the group id decides
 * which four global ports its displays should use.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants.CONTROLGROUP;
import de.welberen.draco.tera.datamodel.utils.Utilities;

/**
 * Holds data of ControlGroups.
 */
public class ControlGroupData extends AbstractData implements DataObject, BaseObject {
    
    /**
     * Prefix for the property names fired by this class, e.g. "ControlGroupData.Arrangement".
     */
    public static final String PROPERTY_BASE = "ControlGroupData.";
    
    private static final String FIELD_STATUS = "Status";
    
    /**
     * Status property names are built from FIELD_STATUS alone, without PROPERTY_BASE, so they read
     * "Status1" to "Status4".
     */
    public static final String PROPERTY_STATUS1 = FIELD_STATUS + "1";
    
    public static final String PROPERTY_STATUS2 = FIELD_STATUS + "2";
    
    public static final String PROPERTY_STATUS3 = FIELD_STATUS + "3";
    
    public static final String PROPERTY_STATUS4 = FIELD_STATUS + "4";
    
    public static final String FIELD_ARRANGEMENT = "Arrangement";
    
    public static final String PROPERTY_ARRANGEMENT = PROPERTY_BASE + FIELD_ARRANGEMENT;
    
    public static final String FIELD_MANUAL = "Manual";
    
    public static final String PROPERTY_MANUAL = PROPERTY_BASE + FIELD_MANUAL;
    
    public static final String FIELD_NAME = "Name";
    
    public static final String PROPERTY_NAME = PROPERTY_BASE + FIELD_NAME;
    
    /**
     * Numbered property names address slots 1 to 4, e.g. "ControlGroupData.Name3"; the rollback
     * dispatch below compares against the numbered Enabled, Control, Frame and Owner names.
     */
    public static final String PROPERTY_NAME1 = PROPERTY_BASE + FIELD_NAME + "1";
    
    public static final String PROPERTY_NAME2 = PROPERTY_BASE + FIELD_NAME + "2";
    
    public static final String PROPERTY_NAME3 = PROPERTY_BASE + FIELD_NAME + "3";
    
    public static final String PROPERTY_NAME4 = PROPERTY_BASE + FIELD_NAME + "4";
    
    public static final String FIELD_ENABLED = "Enabled";
    
    public static final String PROPERTY_ENABLED = PROPERTY_BASE + FIELD_ENABLED;
    
    public static final String PROPERTY_ENABLED1 = PROPERTY_BASE + FIELD_ENABLED + "1";
    
    public static final String PROPERTY_ENABLED2 = PROPERTY_BASE + FIELD_ENABLED + "2";
    
    public static final String PROPERTY_ENABLED3 = PROPERTY_BASE + FIELD_ENABLED + "3";
    
    public static final String PROPERTY_ENABLED4 = PROPERTY_BASE + FIELD_ENABLED + "4";
    
    public static final String FIELD_CONTROL = "Control";
    
    public static final String PROPERTY_CONTROL = PROPERTY_BASE + FIELD_CONTROL;
    
    public static final String PROPERTY_CONTROL1 = PROPERTY_BASE + FIELD_CONTROL + "1";
    
    public static final String PROPERTY_CONTROL2 = PROPERTY_BASE + FIELD_CONTROL + "2";
    
    public static final String PROPERTY_CONTROL3 = PROPERTY_BASE + FIELD_CONTROL + "3";
    
    public static final String PROPERTY_CONTROL4 = PROPERTY_BASE + FIELD_CONTROL + "4";
    
    public static final String FIELD_OWNER = "Owner";
    
    public static final String PROPERTY_OWNER = PROPERTY_BASE + FIELD_OWNER;
    
    public static final String PROPERTY_OWNER1 = PROPERTY_BASE + FIELD_OWNER + "1";
    
    public static final String PROPERTY_OWNER2 = PROPERTY_BASE + FIELD_OWNER + "2";
    
    public static final String PROPERTY_OWNER3 = PROPERTY_BASE + FIELD_OWNER + "3";
    
    public static final String PROPERTY_OWNER4 = PROPERTY_BASE + FIELD_OWNER + "4";
    
    public static final String FIELD_FRAME = "Frame";
    
    public static final String PROPERTY_FRAME = PROPERTY_BASE + FIELD_FRAME;
    
    public static final String PROPERTY_FRAME1 = PROPERTY_BASE + FIELD_FRAME + "1";
    
    public static final String PROPERTY_FRAME2 = PROPERTY_BASE + FIELD_FRAME + "2";
    
    public static final String PROPERTY_FRAME3 = PROPERTY_BASE + FIELD_FRAME + "3";
    
    public static final String PROPERTY_FRAME4 = PROPERTY_BASE + FIELD_FRAME + "4";
    
    /**
     * Console displays of slots 1 to 4; null means the slot is empty, and every per-slot setter
     * returns without effect or event while its slot is null.
     */
    private ConsoleData display1;
    
    private ConsoleData display2;
    
    private ConsoleData display3;
    
    private ConsoleData display4;
    
    /**
     * Slot status words: setDisplayN sets them to 1 << 12 (4096) when a display is attached and to
     * 0 otherwise, and isDisplayNAvailable tests that bit.
     */
    private int status1;
    
    private int status2;
    
    private int status3;
    
    private int status4;
    
    /**
     * Shared by all slots; set from bit 0 of MSC word 0 of whichever display was attached last, so
     * attaching displays with different bits leaves the last one's value.
     */
    private CONTROLGROUP.Arrangement arrangement;
    
    /**
     * Shared by all slots; mirrors bit 31 of MSC word 0 of the display attached last.
     */
    private boolean manual;
    
    private boolean enabled1;
    
    private boolean enabled2;
    
    private boolean enabled3;
    
    private boolean enabled4;
    
    private boolean control1;
    
    private boolean control2;
    
    private boolean control3;
    
    private boolean control4;
    
    /**
     * Frame values are MSC word 2 divided by 100 with integer division, e.g. 350 gives 3, and
     * setFrameN writes time * 100 back.
     */
    private int frame1;
    
    private int frame2;
    
    private int frame3;
    
    private int frame4;
    
    /**
     * Owners are read from MSC word 1 through Owner.valueOf and default to SHARED for an empty
     * slot.
     */
    private CONTROLGROUP.Owner owner1;
    
    private CONTROLGROUP.Owner owner2;
    
    private CONTROLGROUP.Owner owner3;
    
    private CONTROLGROUP.Owner owner4;
    
    public ControlGroupData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        // Commit and rollback tracking is set up for each new instance; the setDisplayN methods
        // later call commit(Threshold.ALL) against it.
        initCommitRollback();
    }
    
    /**
     * Resets every slot to empty (display null, status 0, flags false, frame 0, owner SHARED) and
     * the shared values to M1x4 and not manual, without firing any property change.
     */
    @Override
    public void initDefaults() {
        arrangement = CONTROLGROUP.Arrangement.M1x4;
        manual = false;
        enabled1 = false;
        enabled2 = false;
        enabled3 = false;
        enabled4 = false;
        control1 = false;
        control2 = false;
        control3 = false;
        control4 = false;
        frame1 = 0;
        frame2 = 0;
        frame3 = 0;
        frame4 = 0;
        owner1 = CONTROLGROUP.Owner.SHARED;
        owner2 = CONTROLGROUP.Owner.SHARED;
        owner3 = CONTROLGROUP.Owner.SHARED;
        owner4 = CONTROLGROUP.Owner.SHARED;
        display1 = null;
        display2 = null;
        display3 = null;
        display4 = null;
        status1 = 0;
        status2 = 0;
        status3 = 0;
        status4 = 0;
    }
    
    /**
     * Sets a new <code>Threshold</code> at this object and at the wrapped
     * ConsoleData objects.
     * @param threshold the threshold to apply
     */
    @Override
    public void setThreshold(Threshold threshold) {
        // Empty slots are skipped, so a display attached after this call does not receive the
        // threshold from here.
        super.setThreshold(threshold);
        if (display1 != null) display1.setThreshold(threshold);
        if (display2 != null) display2.setThreshold(threshold);
        if (display3 != null) display3.setThreshold(threshold);
        if (display4 != null) display4.setThreshold(threshold);
    }
    
    public ConsoleData getDisplay1() {
        return display1;
    }
    
    public ConsoleData getDisplay2() {
        return display2;
    }
    
    public ConsoleData getDisplay3() {
        return display3;
    }
    
    public ConsoleData getDisplay4() {
        return display4;
    }
    
    public boolean isDisplay1Valid() {
        // True only when slot 1 holds a display whose first extender has port or rdPort equal to
        // this group's first global port.
        return validatePortIndex(display1, 1);
    }
    
    public boolean isDisplay2Valid() {
        return validatePortIndex(display2, 2);
    }
    
    public boolean isDisplay3Valid() {
        return validatePortIndex(display3, 3);
    }
    
    public boolean isDisplay4Valid() {
        return validatePortIndex(display4, 4);
    }
    
    /**
     * Computes the global port the slot should use and compares it with the port and rdPort of
     * extender 0 of the display. An empty slot or a missing extender 0 gives false; the initial
     * true is overwritten on every path.
     */
    private boolean validatePortIndex(ConsoleData consoleData, int index) {
        boolean valid = true;
        if (consoleData != null) {
            final ExtenderData extenderData = consoleData.getExtenderData(0);
            if (extenderData != null) {
                // Group id N maps slot index 1 to 4 onto ports 4N-3 to 4N, e.g. id 2 and slot 3
                // give 2*4-4+3 = 7.
                final int globalIndex = getId() * 4 - 4 + index;
                final int port = extenderData.getPort();
                final int rdPort = extenderData.getRdPort();
                valid = (port == globalIndex || rdPort == globalIndex);
            }
            else {
                valid = false;
            }
        }
        else {
            valid = false;
        }
        return valid;
    }
    
    /**
     * Checks the control flags in slot order 1 to 4 and returns extender 0 of the first slot whose
     * flag is set, so if several are set the lowest slot wins; null when no flag is set.
     */
    public ExtenderData getMasterExtender() {
        if (control1) {
            return display1.getExtenderData(0);
        }
        if (control2) {
            return display2.getExtenderData(0);
        }
        if (control3) {
            return display3.getExtenderData(0);
        }
        if (control4) {
            return display4.getExtenderData(0);
        }
        return null;
    }
    
    /**
     * Refreshes the multi-control error flag of extender 0 on each display; empty slots are
     * skipped inside the helper.
     */
    public void validate() {
        // validate the corresponding Console Display of this ControlGroup
        validate(display1);
        validate(display2);
        validate(display3);
        validate(display4);
    }
    
    /**
     * Although eight extender slots are read, only extender 0 can change its error flag; the
     * others are fetched and left untouched.
     */
    private void validate(ConsoleData consoleData) {
        // check only if display is present
        if (consoleData != null) {
            // check all eight extender slots of a display
            for (int i = 0; i < 8; i++) {
                final ExtenderData extenderData = consoleData.getExtenderData(i);
                if (extenderData != null) {
                    // The port range of group id N is 4N-3 to 4N, e.g. id 1 gives 1 to 4 and id 3
                    // gives 9 to 12.
                    final int minRange = getId() * 4 - 3;
                    final int maxRange = getId() * 4;
                    final int port = extenderData.getPort();
                    final int rdPort = extenderData.getRdPort();
                    // do this test only for the first extender of a GUI
                    if ( i == 0) {
                        // Both ports must be positive for the range test; a zero or negative port
                        // clears the error flag directly.
                        if ( (port > 0) && (rdPort > 0) ){
                            // are port and rdPort within the port range of this ControlGroup?
                            boolean portInRange = (port >= minRange && port <= maxRange);
                            boolean rdPortInRange =  (rdPort >= minRange && rdPort <= maxRange);
                            // check if port or rdPort is in range
                            if (portInRange && rdPortInRange) {
                                // both port and rdPort are in range -> set the errorflag
                                extenderData.setStatusMultiControlError(true);
                            }
                            else if (portInRange || rdPortInRange ) {
                                // one is outside of cg range -> reset errorflag
                                extenderData.setStatusMultiControlError(false);
                            }
                        } else {
                            extenderData.setStatusMultiControlError(false);
                        }  
                    }
                }
            }
        }
    }
    
    /**
     * Attaching copies the display's multi-control state into slot 1; a null argument empties the
     * slot but leaves arrangement and manual as they were. Only the status change is fired, not
     * the individual field changes, and the call ends with a commit at Threshold.ALL.
     */
    public void setDisplay1(ConsoleData consoleData) {
        int oldValue = status1;
        display1 = consoleData;
        if (display1 != null) {
            // Bit 12 (value 4096) marks the slot as holding a display, read back by
            // isDisplay1Available.
            status1 = 1 << 12;
            enabled1 = display1.isStatusMultiControlActive();
            control1 = display1.isStatusMultiControlMaster();
            frame1 = display1.getMSC(2);
            // Converts MSC word 2 to frame units: 350 becomes 3, and zero or negative values
            // become 0.
            frame1 = frame1 > 0 ? frame1 / 100 : 0;
            owner1 = CONTROLGROUP.Owner.valueOf(display1.getMSC(1));
            // Bit 0 of MSC word 0 picks arrangement id 1 when set and id 0 when clear, the same
            // bit setArrangement writes.
            arrangement = CONTROLGROUP.Arrangement.valueOf(Utilities.areBitsSet(display1.getMSC(0), 1) ? 1 : 0);
            // 1 << 31 is the sign bit (Integer.MIN_VALUE), so a negative MSC word 0 means manual.
            manual = Utilities.areBitsSet(display1.getMSC(0), 1 << 31);
        }
        else {
            status1 = 0;
            enabled1 = false;
            control1 = false;
            frame1 = 0;
            owner1 = CONTROLGROUP.Owner.SHARED;
        }
        firePropertyChange(PROPERTY_STATUS1, oldValue, status1);
        // Commit follows the event so the slot's new state, not the old one, is recorded for later
        // rollback.
        commit(Threshold.ALL);
    }
    
    /**
     * Same attach logic as setDisplay1 for slot 2; it also overwrites the shared arrangement and
     * manual from this display.
     */
    public void setDisplay2(ConsoleData consoleData) {
        int oldValue = status2;
        display2 = consoleData;
        if (display2 != null) {
            status2 = 1 << 12;
            enabled2 = display2.isStatusMultiControlActive();
            control2 = display2.isStatusMultiControlMaster();
            frame2 = display2.getMSC(2);
            frame2 = frame2 > 0 ? frame2 / 100 : 0;
            owner2 = CONTROLGROUP.Owner.valueOf(display2.getMSC(1));
            arrangement = CONTROLGROUP.Arrangement.valueOf(Utilities.areBitsSet(display2.getMSC(0), 1) ? 1 : 0);
            manual = Utilities.areBitsSet(display2.getMSC(0), 1 << 31);
        }
        else {
            status2 = 0;
            enabled2 = false;
            control2 = false;
            frame2 = 0;
            owner2 = CONTROLGROUP.Owner.SHARED;
        }
        firePropertyChange(PROPERTY_STATUS2, oldValue, status2);
        commit(Threshold.ALL);
    }
    
    /**
     * Same attach logic as setDisplay1 for slot 3, including the overwrite of arrangement and
     * manual.
     */
    public void setDisplay3(ConsoleData consoleData) {
        int oldValue = status3;
        display3 = consoleData;
        if (display3 != null) {
            status3 = 1 << 12;
            enabled3 = display3.isStatusMultiControlActive();
            control3 = display3.isStatusMultiControlMaster();
            frame3 = display3.getMSC(2);
            frame3 = frame3 > 0 ? frame3 / 100 : 0;
            owner3 = CONTROLGROUP.Owner.valueOf(display3.getMSC(1));
            arrangement = CONTROLGROUP.Arrangement.valueOf(Utilities.areBitsSet(display3.getMSC(0), 1) ? 1 : 0);
            manual = Utilities.areBitsSet(display3.getMSC(0), 1 << 31);
        }
        else {
            status3 = 0;
            enabled3 = false;
            control3 = false;
            frame3 = 0;
            owner3 = CONTROLGROUP.Owner.SHARED;
        }
        firePropertyChange(PROPERTY_STATUS3, oldValue, status3);
        commit(Threshold.ALL);
    }
    
    /**
     * Same attach logic as setDisplay1 for slot 4, including the overwrite of arrangement and
     * manual.
     */
    public void setDisplay4(ConsoleData consoleData) {
        int oldValue = status4;
        display4 = consoleData;
        if (display4 != null) {
            status4 = 1 << 12;
            enabled4 = display4.isStatusMultiControlActive();
            control4 = display4.isStatusMultiControlMaster();
            frame4 = display4.getMSC(2);
            frame4 = frame4 > 0 ? frame4 / 100 : 0;
            owner4 = CONTROLGROUP.Owner.valueOf(display4.getMSC(1));
            arrangement = CONTROLGROUP.Arrangement.valueOf(Utilities.areBitsSet(display4.getMSC(0), 1) ? 1 : 0);
            manual = Utilities.areBitsSet(display4.getMSC(0), 1 << 31);
        }
        else {
            status4 = 0;
            enabled4 = false;
            control4 = false;
            frame4 = 0;
            owner4 = CONTROLGROUP.Owner.SHARED;
        }
        firePropertyChange(PROPERTY_STATUS4, oldValue, status4);
        commit(Threshold.ALL);
    }
    
    public CONTROLGROUP.Arrangement getArrangement() {
        return arrangement;
    }
    
    public boolean isManual() {
        return manual;
    }
    
    public String getName1() {
        // Names come straight from the attached display and are null for an empty slot; no name is
        // stored in this class.
        return display1 != null ? display1.getName() : null;
    }
    
    public String getName2() {
        return display2 != null ? display2.getName() : null;
    }
    
    public String getName3() {
        return display3 != null ? display3.getName() : null;
    }
    
    public String getName4() {
        return display4 != null ? display4.getName() : null;
    }
    
    public boolean isEnabled1() {
        return enabled1;
    }
    
    public boolean isEnabled2() {
        return enabled2;
    }
    
    public boolean isEnabled3() {
        return enabled3;
    }
    
    public boolean isEnabled4() {
        return enabled4;
    }
    
    public boolean isControl1() {
        return control1;
    }
    
    public boolean isControl2() {
        return control2;
    }
    
    public boolean isControl3() {
        return control3;
    }
    
    public boolean isControl4() {
        return control4;
    }
    
    public int getFrame1() {
        return frame1;
    }
    
    public int getFrame2() {
        return frame2;
    }
    
    public int getFrame3() {
        return frame3;
    }
    
    public int getFrame4() {
        return frame4;
    }
    
    public CONTROLGROUP.Owner getOwner1() {
        return owner1;
    }
    
    public CONTROLGROUP.Owner getOwner2() {
        return owner2;
    }
    
    public CONTROLGROUP.Owner getOwner3() {
        return owner3;
    }
    
    public CONTROLGROUP.Owner getOwner4() {
        return owner4;
    }
    
    /**
     * Stores the new arrangement and writes it into bit 0 of MSC word 0 of each attached display:
     * set when the arrangement id is 1, cleared otherwise. Unlike setDisplayN, this does not
     * commit.
     */
    public void setArrangement(CONTROLGROUP.Arrangement arrangement) {
        CONTROLGROUP.Arrangement oldValue = this.arrangement;
        this.arrangement = arrangement;
        if (display1 != null) {
            display1.setMSC(0, Utilities.setBits(display1.getMSC(0), arrangement.getId() == 1, 1));
        }
        if (display2 != null) {
            display2.setMSC(0, Utilities.setBits(display2.getMSC(0), arrangement.getId() == 1, 1));
        }
        if (display3 != null) {
            display3.setMSC(0, Utilities.setBits(display3.getMSC(0), arrangement.getId() == 1, 1));
        }
        if (display4 != null) {
            display4.setMSC(0, Utilities.setBits(display4.getMSC(0), arrangement.getId() == 1, 1));
        }
        firePropertyChange(PROPERTY_ARRANGEMENT, oldValue, arrangement);
    }
    
    /**
     * Writes the manual flag into bit 31 of MSC word 0 of each attached display and fires the
     * change; it does not commit.
     */
    public void setManual(boolean manual) {
        boolean oldValue = this.manual;
        this.manual = manual;
        if (display1 != null) {
            display1.setMSC(0, Utilities.setBits(display1.getMSC(0), manual, 1 << 31));
        }
        if (display2 != null) {
            display2.setMSC(0, Utilities.setBits(display2.getMSC(0), manual, 1 << 31));
        }
        if (display3 != null) {
            display3.setMSC(0, Utilities.setBits(display3.getMSC(0), manual, 1 << 31));
        }
        if (display4 != null) {
            display4.setMSC(0, Utilities.setBits(display4.getMSC(0), manual, 1 << 31));
        }
        firePropertyChange(PROPERTY_MANUAL, oldValue, manual);
    }
    
    /**
     * Stores the flag and writes it to the display's multi-control active status; with slot 1
     * empty the value is dropped and no event fires.
     */
    public void setEnabled1(boolean enable) {
        if (display1 != null) {
            boolean oldValue = enabled1;
            enabled1 = enable;
            display1.setStatusMultiControlActive(enabled1);
            firePropertyChange(PROPERTY_ENABLED1, oldValue, enabled1);
        }
    }
    
    public void setEnabled2(boolean enable) {
        if (display2 != null) {
            boolean oldValue = enabled2;
            enabled2 = enable;
            display2.setStatusMultiControlActive(enabled2);
            firePropertyChange(PROPERTY_ENABLED2, oldValue, enabled2);
        }
    }
    
    public void setEnabled3(boolean enable) {
        if (display3 != null) {
            boolean oldValue = enabled3;
            enabled3 = enable;
            display3.setStatusMultiControlActive(enabled3);
            firePropertyChange(PROPERTY_ENABLED3, oldValue, enabled3);
        }
    }
    
    public void setEnabled4(boolean enable) {
        if (display4 != null) {
            boolean oldValue = enabled4;
            enabled4 = enable;
            display4.setStatusMultiControlActive(enabled4);
            firePropertyChange(PROPERTY_ENABLED4, oldValue, enabled4);
        }
    }
    
    /**
     * Sets the master flag of slot 1 only; other slots keep their control flags, so
     * getMasterExtender may still return a lower-numbered slot.
     */
    public void setControl1(boolean enable) {
        if (display1 != null) {
            boolean oldValue = control1;
            control1 = enable;
            display1.setStatusMultiControlMaster(control1);
            firePropertyChange(PROPERTY_CONTROL1, oldValue, control1);
        }
    }
    
    public void setControl2(boolean enable) {
        if (display2 != null) {
            boolean oldValue = control2;
            control2 = enable;
            display2.setStatusMultiControlMaster(control2);
            firePropertyChange(PROPERTY_CONTROL2, oldValue, control2);
        }
    }
    
    public void setControl3(boolean enable) {
        if (display3 != null) {
            boolean oldValue = control3;
            control3 = enable;
            display3.setStatusMultiControlMaster(control3);
            firePropertyChange(PROPERTY_CONTROL3, oldValue, control3);
        }
    }
    
    public void setControl4(boolean enable) {
        if (display4 != null) {
            boolean oldValue = control4;
            control4 = enable;
            display4.setStatusMultiControlMaster(control4);
            firePropertyChange(PROPERTY_CONTROL4, oldValue, control4);
        }
    }
    
    /**
     * The time is stored as given and written to MSC word 2 multiplied by 100, e.g. 3 becomes 300,
     * which setDisplay1 reads back as 3.
     */
    public void setFrame1(int time) {
        if (display1 != null) {
            int oldValue = frame1;
            frame1 = time;
            display1.setMSC(2, time * 100);
            firePropertyChange(PROPERTY_FRAME1, oldValue, frame1);
        }
    }
    
    public void setFrame2(int time) {
        if (display2 != null) {
            int oldValue = frame2;
            frame2 = time;
            display2.setMSC(2, time * 100);
            firePropertyChange(PROPERTY_FRAME2, oldValue, frame2);
        }
    }
    
    public void setFrame3(int time) {
        if (display3 != null) {
            int oldValue = frame3;
            frame3 = time;
            display3.setMSC(2, time * 100);
            firePropertyChange(PROPERTY_FRAME3, oldValue, frame3);
        }
    }
    
    public void setFrame4(int time) {
        if (display4 != null) {
            int oldValue = frame4;
            frame4 = time;
            display4.setMSC(2, time * 100);
            firePropertyChange(PROPERTY_FRAME4, oldValue, frame4);
        }
    }
    
    /**
     * Stores the owner and writes its id into MSC word 1, the word setDisplay1 decodes with
     * Owner.valueOf.
     */
    public void setOwner1(CONTROLGROUP.Owner owner) {
        if (display1 != null) {
            CONTROLGROUP.Owner oldValue = owner1;
            owner1 = owner;
            display1.setMSC(1, owner1.getId());
            firePropertyChange(PROPERTY_OWNER1, oldValue, owner1);
        }
    }
    
    public void setOwner2(CONTROLGROUP.Owner owner) {
        if (display2 != null) {
            CONTROLGROUP.Owner oldValue = owner2;
            owner2 = owner;
            display2.setMSC(1, owner2.getId());
            firePropertyChange(PROPERTY_OWNER2, oldValue, owner2);
        }
    }
    
    public void setOwner3(CONTROLGROUP.Owner owner) {
        if (display3 != null) {
            CONTROLGROUP.Owner oldValue = owner3;
            owner3 = owner;
            display3.setMSC(1, owner3.getId());
            firePropertyChange(PROPERTY_OWNER3, oldValue, owner3);
        }
    }
    
    public void setOwner4(CONTROLGROUP.Owner owner) {
        if (display4 != null) {
            CONTROLGROUP.Owner oldValue = owner4;
            owner4 = owner;
            display4.setMSC(1, owner4.getId());
            firePropertyChange(PROPERTY_OWNER4, oldValue, owner4);
        }
    }
    
    /**
     * True only after setDisplay1 was called with a non-null display, since only that path sets
     * bit 12 of status1.
     */
    public boolean isDisplay1Available() {
        return Utilities.areBitsSet(status1, 1 << 12);
    }
    
    public boolean isDisplay2Available() {
        return Utilities.areBitsSet(status2, 1 << 12);
    }
    
    public boolean isDisplay3Available() {
        return Utilities.areBitsSet(status3, 1 << 12);
    }
    
    public boolean isDisplay4Available() {
        return Utilities.areBitsSet(status4, 1 << 12);
    }
    
    /**
     * Has a side effect: the validate call rewrites the error flags of the displays' first
     * extenders before any slot is tested.
     */
    public boolean isDisplayAvailable() {
        // refresh the multi control error flags before checking availability
        validate();
        return isDisplay1Available() ||isDisplay2Available() || isDisplay3Available() || isDisplay4Available();
    }
    
    /**
     * Restores a recorded value by calling the matching setter, so rollback fires the usual events
     * and slot setters have no effect if the slot is empty now. The indizes argument is not read,
     * and names not listed, such as the status and name properties, are ignored.
     */
    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_ARRANGEMENT.equals(propertyName)) {
            // The arrangement is looked up by the text of the stored value, so that text must
            // match an Arrangement constant name.
            setArrangement(CONTROLGROUP.Arrangement.valueOf(String.valueOf(value)));
        }
        else if (PROPERTY_MANUAL.equals(propertyName)) {
            // Any value other than Boolean.TRUE, including null, restores false.
            setManual(Boolean.TRUE.equals(value));
        }
        else if (PROPERTY_ENABLED1.equals(propertyName)) {
            setEnabled1(Boolean.TRUE.equals(value));
        }
        else if (PROPERTY_ENABLED2.equals(propertyName)) {
            setEnabled2(Boolean.TRUE.equals(value));
        }
        else if (PROPERTY_ENABLED3.equals(propertyName)) {
            setEnabled3(Boolean.TRUE.equals(value));
        }
        else if (PROPERTY_ENABLED4.equals(propertyName)) {
            setEnabled4(Boolean.TRUE.equals(value));
        }
        else if (PROPERTY_CONTROL1.equals(propertyName)) {
            setControl1(Boolean.TRUE.equals(value));
        }
        else if (PROPERTY_CONTROL2.equals(propertyName)) {
            setControl2(Boolean.TRUE.equals(value));
        }
        else if (PROPERTY_CONTROL3.equals(propertyName)) {
            setControl3(Boolean.TRUE.equals(value));
        }
        else if (PROPERTY_CONTROL4.equals(propertyName)) {
            setControl4(Boolean.TRUE.equals(value));
        }
        else if (PROPERTY_FRAME1.equals(propertyName)) {
            // Frame values must be stored as Integer; the cast is unboxed into the int parameter.
            setFrame1(Integer.class.cast(value));
        }
        else if (PROPERTY_FRAME2.equals(propertyName)) {
            setFrame2(Integer.class.cast(value));
        }
        else if (PROPERTY_FRAME3.equals(propertyName)) {
            setFrame3(Integer.class.cast(value));
        }
        else if (PROPERTY_FRAME4.equals(propertyName)) {
            setFrame4(Integer.class.cast(value));
        }
        else if (PROPERTY_OWNER1.equals(propertyName)) {
            // Owner values are cast directly, so the stored value must be a CONTROLGROUP.Owner.
            setOwner1((CONTROLGROUP.Owner) value);
        }
        else if (PROPERTY_OWNER2.equals(propertyName)) {
            setOwner2((CONTROLGROUP.Owner) value);
        }
        else if (PROPERTY_OWNER3.equals(propertyName)) {
            setOwner3((CONTROLGROUP.Owner) value);
        }
        else if (PROPERTY_OWNER4.equals(propertyName)) {
            setOwner4((CONTROLGROUP.Owner) value);
        }
    }
    
    /**
     * Control groups cannot be deleted; both delete variants always throw.
     */
    @Override
    public void delete() {
        throw new UnsupportedOperationException("Delete not supported.");
    }
    
    @Override
    public void delete(boolean bln) {
        throw new UnsupportedOperationException("Delete not supported.");
    }
    
    /**
     * Ids start at 1, e.g. oid 0 gives id 1; this id drives the port ranges in validate and
     * validatePortIndex.
     */
    @Override
    public int getId() {
        // add one offset to 0 based oid
        return getOId() + 1;
    }
    
    /**
     * Pairs of oids share a leading number: oid 0 gives "1.1", oid 1 gives "1.2" and oid 5 gives
     * "3.2".
     */
    @Override
    public String getName() {
        // the first id is oid==0 -> offset +1
        return String.format("%s.%s", getOId() / 2 + 1, getOId() % 2 + 1);
    }
    
}
