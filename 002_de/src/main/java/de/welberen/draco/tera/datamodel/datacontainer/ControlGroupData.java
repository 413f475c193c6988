/*
 * Models one control group of eight screen entries and keeps the group's arrangement, manual flag
 * and ACL flag in step with word 0 of the MSC values of the consoles attached to those entries.
 * setDisplay attaches an extender's console to one entry and reads the three settings back from
 * that console's MSC word 0. setArrangement, setManual and setAcl write a setting to every entry
 * that has a console, then fire a property change. Commit and rollback include the screen entries
 * as dependents. rollbackImplImpl replays the arrangement, manual and ACL values through those
 * same setters.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;

import java.util.Arrays;
import java.util.Collection;

public class ControlGroupData extends AbstractData implements DataObject, BaseObject {

    private static final System.Logger LOG = System.getLogger(ControlGroupData.class.getName());

    public static final String PROPERTY_BASE = "ControlGroupData.";
    public static final String FIELD_ARRANGEMENT = "Arrangement";
    public static final String PROPERTY_ARRANGEMENT = PROPERTY_BASE + FIELD_ARRANGEMENT;
    public static final String FIELD_MANUAL = "Manual";
    public static final String PROPERTY_MANUAL = PROPERTY_BASE + FIELD_MANUAL;
    public static final String FIELD_ACL = "Acl";
    public static final String PROPERTY_ACL = PROPERTY_BASE + FIELD_ACL;
    private static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    private static final String FIELD_FORCERELOAD = "ForceReload";
    public static final String PROPERTY_FORCERELOAD = PROPERTY_BASE + FIELD_FORCERELOAD;
    /**
     * Starts at 0 and stays 0 until setDisplay attaches a console to a valid entry, which sets it
     * to AVAILABLE; an out-of-range index resets it to 0.
     */
    private int status = 0;
    private TeraConstants.ControlGroup.Arrangement arrangement;
    private boolean manual;
    private boolean acl;
    private MscScreenData[] mscScreenDatas;
    /**
     * Set by initArrays so that initDefaults does not rebuild the entries the constructor already
     * created.
     */
    private boolean initialized = false;
    /**
     * Stays null until initDefaults sets EIGHT or setSupportedScreens is called; validate reads
     * its number to compute the port range.
     */
    private SupportedScreens supportedScreens;

    /**
     * Number of screens the group uses; getName and the port range in validate both depend on it.
     */
    public static enum SupportedScreens {

        FOUR(4),
        EIGHT(8);

        private final int number;

        SupportedScreens(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    };

    public ControlGroupData(CustomPropertyChangeSupport pcs,
            ConfigDataManager configDataManager,
            int oid,
            String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initArrays();
        initCommitRollback();
    }

    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // Wrapping the array makes each screen entry take part in commit and rollback together
        // with this group.
        return Arrays.asList(mscScreenDatas);
    }

    private void initArrays() {
        // Eight entries are always built whatever supportedScreens says; screens beyond the
        // supported count keep their entry and are only marked through their status.
        final int max = 8;
        mscScreenDatas = new MscScreenData[max];
        final CustomPropertyChangeSupport pcs = getPropertyChangeSupport();
        final ConfigDataManager cdm = getConfigDataManager();
        for (int idx = 0; idx < mscScreenDatas.length; idx++) {
            // Each entry shares this group's OId and change support, and is told its own slot
            // index; for example, slot 3 gets the suffix ".MscScreenData[3]".
            mscScreenDatas[idx] = new MscScreenData(pcs, cdm, getOId(), idx, getFqn() + ".MscScreenData[" + idx + "]");
        }
        initialized = true;
    }

    @Override
    public void initDefaults() {
        if (!initialized) {
            initArrays();
        }

        // Screen entries get their defaults first, then the group's own settings are reset.
        for (MscScreenData mscScreenData : mscScreenDatas) {
            mscScreenData.initDefaults();
        }
        arrangement = TeraConstants.ControlGroup.Arrangement.HORIZONTAL;
        manual = false;
        acl = false;
        supportedScreens = SupportedScreens.EIGHT;
    }

    @Override
    public void setThreshold(Threshold threshold) {
        super.setThreshold(threshold);
        // Slots without a console are skipped; the threshold reaches only the consoles that are
        // attached.
        for (MscScreenData msc : mscScreenDatas) {
            if (msc.getDisplay() != null) {
                msc.getDisplay().setThreshold(threshold);
            }
        }
    }

    public SupportedScreens getSupportedScreens() {
        return supportedScreens;
    }

    public void setSupportedScreens(SupportedScreens supportedScreens) {
        final SupportedScreens oldValue = this.supportedScreens;
        this.supportedScreens = supportedScreens;
        // Statuses change only when the count actually changes. For example, switching from EIGHT
        // to FOUR marks slots 0 to 3 available and sets the status of slots 4 to 7 to 0.
        if (oldValue != supportedScreens) {
            int i = 0;
            for (final MscScreenData msc : mscScreenDatas) {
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
        return mscScreenDatas;
    }

    /**
     * Returns extender 0 of the console on the first slot flagged as control, or null when no slot
     * is.
     */
    public ExtenderData getMasterExtender() {
        for (MscScreenData msc : mscScreenDatas) {
            if (msc.isControl()) {
                return (msc.getDisplay().getExtenderData(0));
            }
        }

        return null;
    }

    public void validate() {
        for (MscScreenData msc : mscScreenDatas) {

            validate(msc.getDisplay());
        }
    }

    /**
     * Of the eight extender slots, only slot 0 is checked. The range is id*screens-3 to
     * id*screens. For example, OId 1 gives id 2, so with EIGHT the range is 13 to 16, and with
     * FOUR it is 5 to 8.
     */
    private void validate(ConsoleData consoleData) {
        if (consoleData != null) {
            for (int i = 0; i < 8; i++) {
                ExtenderData extenderData = consoleData.getExtenderData(i);
                if (extenderData != null) {
                    int screens = supportedScreens.getNumber();
                    int minRange = (getId() * screens) - 3;
                    int maxRange = getId() * screens;
                    int port = extenderData.getPort();
                    int rdPort = extenderData.getRdPort();
                    if (i == 0) {
                        if (port > 0 && rdPort > 0) {
                            final boolean portInRange = port >= (minRange) && port <= maxRange;
                            final boolean rdPortInRange = rdPort >= (minRange) && rdPort <= maxRange;
                            // Both ports in range set the multi-control error. Exactly one in
                            // range clears it. Neither in range leaves the flag unchanged. A port
                            // or rdPort of 0 or less also clears it.
                            if (portInRange && rdPortInRange) {
                                extenderData.setStatusMultiControlError(true);
                            } else if (portInRange || rdPortInRange) {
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
     * An index at or above the length returns null, while a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public MscScreenData getDisplay(int idx) {
        if (idx < mscScreenDatas.length && mscScreenDatas[idx] != null) {
            return mscScreenDatas[idx];
        } else {
            return null;
        }
    }

    public void setDisplay(ExtenderData extenderData, int idx) {
        final int oldValue = status;
        if (idx < mscScreenDatas.length && mscScreenDatas[idx] != null) {
            status = TeraConstants.ControlGroup.Status.AVAILABLE;
            final ConsoleData consoleData = extenderData.getConsoleData();
            mscScreenDatas[idx].setDisplay(extenderData);
            // the lower four bits of MSC word 0 hold the arrangement
            final int layoutValue = consoleData.getMSC(0) & 0xf;
            boolean updateArrangement = true;
            // Sometimes the new console reports HORIZONTAL while another attached console reports
            // a different layout. In that case the new console's low bits are overwritten with the
            // group's current arrangement, and the group keeps that arrangement. In every other
            // case the group takes the new console's layout value.
            if (layoutValue == TeraConstants.ControlGroup.Arrangement.HORIZONTAL.getId()) {
                for (MscScreenData mscScreenData : mscScreenDatas) {
                    if (mscScreenData.equals(mscScreenDatas[idx])) {
                        continue;
                    } else {
                        if (mscScreenData.getDisplay() == null) {
                            continue;
                        } else {
                            final int localLayoutValue = mscScreenData.getDisplay().getMSC(0) & 0xf;
                            if (localLayoutValue != TeraConstants.ControlGroup.Arrangement.HORIZONTAL.getId()) {
                                updateArrangement = false;
                                break;
                            }
                        }
                    }
                }
                if (!updateArrangement) {
                    int value = consoleData.getMSC(0);
                    value &= ~0xf;
                    value |= arrangement.getId();
                    consoleData.setMSC(0, value);
                }
            }
            if (updateArrangement) {
                try {
                    // If the layout value is not recognised, the arrangement falls back to
                    // HORIZONTAL and the exception is logged.
                    arrangement = TeraConstants.ControlGroup.Arrangement.valueOf(layoutValue);
                } catch (IllegalArgumentException ex) {
                    arrangement = TeraConstants.ControlGroup.Arrangement.HORIZONTAL;
                    LOG.log(System.Logger.Level.ERROR, "set arrangement to HORIZONTAL", ex);
                }
            }

            // bit 31 marks manual mode, bit 30 marks ACL
            manual = de.welberen.draco.datamodel.utils.Utilities.areBitsSet(consoleData.getMSC(0), TeraConstants.ControlGroup.Status.MANUAL);
            acl = de.welberen.draco.datamodel.utils.Utilities.areBitsSet(consoleData.getMSC(0), TeraConstants.ControlGroup.Status.ACL);
        } else {
            // With no valid slot, nothing is attached and manual, ACL and arrangement keep their
            // previous values.
            status = 0;
        }
        firePropertyChange(PROPERTY_STATUS, oldValue, status);
        // Old and new values always differ here, so listeners are told to reload even when the
        // status did not change.
        firePropertyChange(PROPERTY_FORCERELOAD, 0, 1);
    }

    public TeraConstants.ControlGroup.Arrangement getArrangement() {
        return arrangement;
    }

    public void setArrangement(TeraConstants.ControlGroup.Arrangement arrangement) {
        final TeraConstants.ControlGroup.Arrangement oldValue = this.arrangement;
        this.arrangement = arrangement;

        for (MscScreenData msc : mscScreenDatas) {
            if (msc.getDisplay() == null) {
                continue;
            } else {
                int value = msc.getDisplay().getMSC(0);
                // Clears only the low four bits before adding the arrangement id, so the manual
                // and ACL bits are kept; for example, 0x80000003 with id 1 becomes 0x80000001.
                value &= ~0xf;
                value |= arrangement.getId();
                msc.getDisplay().setMSC(0, value);
            }
        }
        firePropertyChange(PROPERTY_ARRANGEMENT, oldValue, arrangement);
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        final boolean oldValue = this.manual;
        this.manual = manual;

        for (MscScreenData msc : mscScreenDatas) {
            if (msc.getDisplay() == null) {
                continue;
            } else {
                // setBits sets or clears only the MANUAL bits of word 0, so the arrangement and
                // ACL bits stay as they were.
                msc.getDisplay().setMSC(0,
                        de.welberen.draco.datamodel.utils.Utilities.setBits(msc.getDisplay().
                                getMSC(0),
                                manual,
                                TeraConstants.ControlGroup.Status.MANUAL));
            }
        }
        firePropertyChange(PROPERTY_MANUAL, oldValue, manual);
    }

    public boolean isAcl() {
        return acl;
    }

    public void setAcl(boolean acl) {
        final boolean oldValue = this.acl;
        this.acl = acl;

        for (MscScreenData msc : mscScreenDatas) {
            if (msc.getDisplay() == null) {
                continue;
            } else {
                // Only the ACL bits of each attached console's word 0 change; the other bits stay
                // as they were.
                msc.getDisplay().setMSC(0,
                        de.welberen.draco.datamodel.utils.Utilities.setBits(msc.getDisplay().
                                getMSC(0),
                                acl,
                                TeraConstants.ControlGroup.Status.ACL));
            }
        }

        firePropertyChange(PROPERTY_ACL, oldValue, acl);
    }

    public boolean isDisplayActive() {
        // validate runs first so the multi-control error flags are refreshed before the result is
        // computed. The result is true if any screen entry reports itself active.
        this.validate();
        boolean displayActive = false;
        for (MscScreenData msc : mscScreenDatas) {
            displayActive |= msc.isDisplayActive();
        }

        return displayActive;
    }

    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_ARRANGEMENT.equals(propertyName)) {
            // The stored value is turned into a string and looked up by name, so a rollback must
            // hold either the enum itself or its name.
            setArrangement(TeraConstants.ControlGroup.Arrangement.valueOf(String.valueOf(value)));
        } else if (PROPERTY_MANUAL.equals(propertyName)) {
            setManual(Boolean.TRUE.equals(value));
        } else if (PROPERTY_ACL.equals(propertyName)) {
            setAcl(Boolean.TRUE.equals(value));
        }
    }

    @Override
    public void delete() {
        // Control groups are fixed parts of the configuration, so neither delete variant removes
        // anything; both always throw.
        throw new UnsupportedOperationException("Delete not supported.");
    }

    @Override
    public void delete(boolean flag) {
        throw new UnsupportedOperationException("Delete not supported.");
    }

    @Override
    public int getId() {
        // The id is one-based: OId 0 gives id 1. validate uses it to place the group's port range.
        return getOId() + 1;
    }

    @Override
    public String getName() {
        if (getSupportedScreens() == ControlGroupData.SupportedScreens.FOUR) {
            // With FOUR, two groups share one number. OId 0 is named "1.1", OId 1 is "1.2", and
            // OId 2 is "2.1". Otherwise only the pair number is shown, so OId 3 is named "2".
            return (String.format("%s.%s", (getOId() / 2) + 1, (getOId() % 2) + 1));
        } else {
            return (String.format("%s", (getOId() / 2) + 1));
        }
    }
}
