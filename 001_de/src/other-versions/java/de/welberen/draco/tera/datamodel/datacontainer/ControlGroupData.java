/*
 * Models a control group of eight MSC screen slots, each a MscScreenData that may hold a
 * ConsoleData display. Arrangement (low four bits of MSC 0) and the manual flag are kept as fields
 * and mirrored into every assigned display's MSC 0 word. setDisplay reads both back from the
 * console being assigned. setSupportedScreens enables the first four or eight slots, and validate
 * checks extender ports against a range derived from the group id. The child slots join commit and
 * rollback through getDependentCommitRollbacks, and setThreshold is passed on to their displays.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.Arrays;
import java.util.Collection;

public class ControlGroupData extends AbstractData implements DataObject, BaseObject {

    public static final String PROPERTY_BASE = "ControlGroupData.";
    
    public final static String FIELD_ARRANGEMENT = "Arrangement";
    public static final String PROPERTY_ARRANGEMENT = PROPERTY_BASE + FIELD_ARRANGEMENT;
    
    public final static String FIELD_MANUAL = "Manual";
    public static final String PROPERTY_MANUAL = PROPERTY_BASE + FIELD_MANUAL;
    
    private static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    
    private static final String FIELD_FORCERELOAD = "ForceReload";
    public static final String PROPERTY_FORCERELOAD = PROPERTY_BASE + FIELD_FORCERELOAD;


    /**
     * The count chosen here decides how many slots are enabled, the port range in validate and the
     * name format.
     */
    public enum SupportedScreens {

        FOUR(4),
        EIGHT(8);
        private final int number;
        private SupportedScreens(int number) {
            this.number = number;
        }
        public int getNumber() {
            return number;
        }

    }
    
    // fields
    private int status = 0;
    private TeraConstants.CONTROLGROUP.Arrangement arrangement;
    private boolean manual;
    
    // children
    private MscScreenData[] mscScreenDatas;
    private boolean initialized = false;
    
    /**
     * Null until initDefaults or setSupportedScreens runs; validate calls getNumber on it, so it
     * must be set before validate.
     */
    private SupportedScreens supportedScreens;

    public ControlGroupData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initArrays();

        initCommitRollback();
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // The eight child slots are committed and rolled back with this group.
        return Arrays.asList(mscScreenDatas);
    }
    
    private void initArrays() {
        mscScreenDatas = new MscScreenData[8];
        final CustomPropertyChangeSupport pcs = getPropertyChangeSupport();
        final ConfigDataManager configDataManager = getConfigDataManager();
        for (int idx = 0; idx < mscScreenDatas.length; ++idx) {
            // Each child gets the group's oid, its slot index and a derived fqn, for example "X"
            // and slot 2 give "X.MscScreenData[2]".
            mscScreenDatas[idx] = new MscScreenData(pcs, configDataManager, getOId(), idx, getFqn() + ".MscScreenData[" + idx + "]");
        }
        initialized = true;
    }

    @Override
    public void initDefaults() {
        if (!initialized) {
            initArrays();
        }

        for (MscScreenData mscScreenData : mscScreenDatas) {
            mscScreenData.initDefaults();
        }
        
        arrangement = TeraConstants.CONTROLGROUP.Arrangement.HORIZONTAL;
        manual = false;
        supportedScreens = SupportedScreens.EIGHT;
    }
    
    
    @Override
    public void setThreshold(final Threshold threshold) {
        super.setThreshold(threshold);
        for (MscScreenData msc : mscScreenDatas) {
        	// Slots without an assigned display are skipped.
        	if (msc.getDisplay() != null) {
             msc.getDisplay().setThreshold(threshold);
        	}
        }
    }

    public SupportedScreens getSupportedScreens() {
        return supportedScreens;
    }

    public void setSupportedScreens(SupportedScreens supportedScreens) {
        SupportedScreens oldValue = this.supportedScreens;
        this.supportedScreens = supportedScreens;
        // Slots are touched only when the count changes. With FOUR, slots 0 to 3 are marked
        // available and slots 4 to 7 get status 0. Passing null throws NullPointerException at
        // getNumber.
        if (oldValue != supportedScreens) {
            int i = 0;
            for (MscScreenData msc : mscScreenDatas) {
                if (i < supportedScreens.getNumber()) {
                    msc.setStatusAvailable(true);
                } else {
                    msc.setStatus(0);
                }
                i++;
            }
        }
    }

    public MscScreenData[] getMscScreenDatas() {
        // Returns the internal array, not a copy.
        return mscScreenDatas;
    }

    public ExtenderData getMasterExtender() {
        for (MscScreenData msc : mscScreenDatas) {
            // Uses extender 0 of the first slot whose isControl is true; returns null when no slot
            // is a control slot.
            if (msc.isControl()) {
                return msc.getDisplay().getExtenderData(0);
            }
        }
        return null;
    }
    
    public void validate() {
        for (MscScreenData msc : mscScreenDatas) {
            validate(msc.getDisplay());
        }
    }
    
    private void validate(ConsoleData consoleData) {
        if (consoleData == null) {
            return;
        }
        
        // All eight extender positions are fetched, but only position 0 is checked.
        for (int i = 0 ; i < 8; i++ ) {
            ExtenderData extenderData = consoleData.getExtenderData(i);
            if (extenderData == null) {
                continue;
            }
            
            int screens = supportedScreens.getNumber();
            // getId is oid + 1, so oid 0 with EIGHT gives the range 5 to 8, and oid 1 gives 13 to
            // 16.
            int minRange = getId() * screens - 3;
            int maxRange = getId() * screens;
            int port = extenderData.getPort();
            int rdPort = extenderData.getRdPort();
            
            if (i == 0) {
                // A port or rdPort of zero or less clears the error flag.
                if (port <= 0 || rdPort <= 0) {
                    extenderData.setStatusMultiControlError(false);
                } else {
                    
                    boolean portInRange = port >= minRange && port <= maxRange;
                    boolean rdPortInRange = rdPort >= minRange && rdPort <= maxRange;

                    // Both ports in range set the flag, exactly one in range clears it, and
                    // neither in range leaves it unchanged.
                    if (portInRange && rdPortInRange) {
                        extenderData.setStatusMultiControlError(true);
                    } else if (portInRange || rdPortInRange) {
                        extenderData.setStatusMultiControlError(false);
                    }
                }
            }   
        }
    }

    public MscScreenData getDisplay(int idx) {
        // An index at or past the length, or an empty slot, yields null; a negative index throws.
        return idx < mscScreenDatas.length && mscScreenDatas[idx] != null ? mscScreenDatas[idx] : null;
    }

    public void setDisplay(ConsoleData consoleData, int idx) {
        int oldValue = status;
        if (idx < mscScreenDatas.length && mscScreenDatas[idx] != null) {
            // Status becomes 4096 for a valid slot and 0 otherwise. consoleData must be non-null
            // here, because getMSC is called on it.
            status = 4096;
            mscScreenDatas[idx].setDisplay(consoleData);
            boolean updateArrangement = true;
            int layoutValue = consoleData.getMSC(0) & 0x0F; // layout bits
            // The arrangement is taken from the new console unless that console reports horizontal
            // while another assigned display reports a different layout; in that case the current
            // arrangement is kept.
            if (layoutValue == TeraConstants.CONTROLGROUP.Arrangement.HORIZONTAL.getId()) {
                for (de.welberen.draco.tera.datamodel.datacontainer.MscScreenData mscScreenData : mscScreenDatas) {
                    // The slot being assigned is excluded from the comparison.
                    if (!mscScreenData.equals(mscScreenDatas[idx]) && mscScreenData.getDisplay() != null) {
                        int localLayoutValue = mscScreenData.getDisplay().getMSC(0) & 0x0F; // layout bits
                        if (localLayoutValue != TeraConstants.CONTROLGROUP.Arrangement.HORIZONTAL.getId()) {
                            updateArrangement = false;
                            break;
                        }
                    }
                }
            }
            if (updateArrangement) {
                arrangement = TeraConstants.CONTROLGROUP.Arrangement.valueOf(layoutValue);
            }
            // Manual follows the sign bit of the console's MSC 0.
            manual = Utilities.areBitsSet(consoleData.getMSC(0), Integer.MIN_VALUE);
        } else {
            status = 0;
        }
        firePropertyChange(PROPERTY_STATUS, oldValue, status);
        // The reload property always fires with the fixed values 0 and 1, whatever changed, and
        // the whole change is then committed with Threshold.ALL.
        firePropertyChange(PROPERTY_FORCERELOAD, 0, 1);
        commit(Threshold.ALL);
    }
  
    public TeraConstants.CONTROLGROUP.Arrangement getArrangement() {
        return arrangement;
    }

    public boolean isManual() {
        return manual;
    }

    public void setArrangement(TeraConstants.CONTROLGROUP.Arrangement arrangement) {
        TeraConstants.CONTROLGROUP.Arrangement oldValue = this.arrangement;
        this.arrangement = arrangement;
        for (MscScreenData msc : mscScreenDatas) {
            if (msc.getDisplay() != null) {
                int value = msc.getDisplay().getMSC(0);
                // Only the layout nibble is replaced, for example 0xA3 with an id of 1 becomes
                // 0xA1.
                value &= ~0x0F; // layout bits
                value |= arrangement.getId();
                msc.getDisplay().setMSC(0, value);
            }
        }
        firePropertyChange(PROPERTY_ARRANGEMENT, oldValue, arrangement);
    }

    // manual flag is the highest bit of MSC 0
    public void setManual(boolean manual) {
        boolean oldValue = this.manual;
        this.manual = manual;
        for (MscScreenData msc : mscScreenDatas) {
            if (msc.getDisplay() != null) {
                msc.getDisplay().setMSC(0, Utilities.setBits(msc.getDisplay().getMSC(0), manual, Integer.MIN_VALUE));
            }
        }
        firePropertyChange(PROPERTY_MANUAL, oldValue, manual);
    }

    public boolean isDisplayActive() {
        // Runs validate first, so each query also refreshes the extenders' multi-control error
        // flags.
        validate();
        boolean displayActive = false;
        for (MscScreenData msc : mscScreenDatas) {
            // True if any slot reports an active display.
            displayActive |= msc.isDisplayActive();
        }
        return displayActive;
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_ARRANGEMENT.equals(propertyName)) {
            // The arrangement is restored by name through String.valueOf. A manual value that is
            // not Boolean.TRUE, including null, restores false, and other properties are ignored.
            setArrangement(TeraConstants.CONTROLGROUP.Arrangement.valueOf(String.valueOf(value)));
        } else if (PROPERTY_MANUAL.equals(propertyName)) {
            setManual(Boolean.TRUE.equals(value));
        }
    }
    
    @Override
    public void delete() {
        throw new UnsupportedOperationException("Delete not supported.");
    }

    @Override
    public void delete(boolean force) {
        throw new UnsupportedOperationException("Delete not supported.");
    }

    @Override
    public int getId() {
        // Ids are one-based: oid 0 gives id 1.
        return getOId() + 1;
    }

    @Override
    public String getName() {
        // With FOUR, two groups share a number: oid 3 gives "2.2" and oid 0 gives "1.1". With
        // EIGHT, oid 3 gives "2".
        if (getSupportedScreens() == SupportedScreens.FOUR ) {
            return String.format("%s.%s", (getOId()/2 +1), (getOId() % 2 + 1));
        } else {
            return String.format("%s", (getOId()/2 +1));
        }
    }
}
