/*
 * Swing table model that shows and edits the screens of one control group, with one row per
 * screen. The row count comes from the group's supported screens: 8 for EIGHT, otherwise 4, and 0
 * while no group is set. Cell values, column classes and edits go to the group's MscScreenData;
 * the owner column switches between a ConsoleData and an Owner enum depending on the config
 * version. Cells can be edited only while the ConfigModeFeature from the lookup is present and
 * enabled. Every edit also writes the group's arrangement id into the display's MSC(0) word.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;

import java.lang.ref.WeakReference;

import org.openide.util.NbBundle;

public class ScreenTableModel extends DefaultCellEnabledTableModel {
    
    /**
     * Bundle keys, not display text; the index in this array is the column index used by every
     * switch below.
     */
    private static final String[] COLUMN_NAMES = new String[]{
        "ScreenTableModel.column.devicename.text",
        "ScreenTableModel.column.extendername.text",
        "ScreenTableModel.column.extenderport.text",
        "ScreenTableModel.column.dualhead.text",
        "ScreenTableModel.column.enabled.text",
        "ScreenTableModel.column.control.text",
        "ScreenTableModel.column.owner.text",
        "ScreenTableModel.column.frame.text"
    };
    /**
     * Held weakly and read through get() when columns 6 are handled; destroy clears it.
     */
    private final WeakReference<TeraConfigDataModel> refModel;
    /**
     * Kept so the ConfigModeFeature is looked up fresh on every isCellEnabled call.
     */
    private final LookupModifiable lm;
    /**
     * Cached row count; it is recomputed only in setObjectReference, so later changes to the
     * group's supported screens show up only after the reference is set again.
     */
    private int rows = 0;
    private ObjectReference<ControlGroupData> objectReference;

    public ScreenTableModel(final LookupModifiable lm) {
        // The row count passed here is not used, since getRowCount returns the cached rows field.
        super(0, COLUMN_NAMES.length);
        this.lm = lm;
        refModel = new WeakReference<>(lm.getLookup().lookup(TeraConfigDataModel.class));
    }

    public void destroy() {
        if (refModel.get() != null) {
            refModel.clear();
        }
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public String getColumnName(final int columnIDX) {
        // The key is resolved against the bundle of this class's package.
        return NbBundle.getMessage(ScreenTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    public void setObjectReference(final ObjectReference<ControlGroupData> objectReference) {
        this.objectReference = objectReference;
        // Only the row count is recomputed; no table event is fired here.
        refreshRows();
    }

    private void refreshRows() {
        ControlGroupData obj = null;
        final ObjectReference<ControlGroupData> ref = objectReference;
        if (ref != null) {
            obj = ref.getObject();
        }

        int newRows = 0;
        if (obj != null) {
            // For example, a group with SupportedScreens.EIGHT yields 8 rows, and any other value
            // yields 4.
            newRows = obj.getSupportedScreens() == ControlGroupData.SupportedScreens.EIGHT ? 8 : 4;
        }
        rows = newRows;
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        if (objectReference != null && objectReference.getObject() != null) {
            // rowIDX is passed to getDisplay as the screen index within the group.
            MscScreenData screenData = objectReference.getObject().getDisplay(rowIDX);
            switch (columnIDX) {
                case 0: {
                    return screenData.getDeviceName();
                }
                case 1: {
                    return screenData.getExtenderName();
                }
                case 2: {
                    return screenData.getExtenderPort();
                }
                case 3: {
                    // The dual-head flag is shown only for the MSC20 arrangement; for any other
                    // arrangement the cell shows false whatever is stored.
                    if (objectReference.getObject().getArrangement() == TeraConstants.ControlGroup.Arrangement.MSC20) {
                        return screenData.isDualhead();
                    }
                    return false;
                }
                case 4: {
                    return screenData.isEnabled();
                }
                case 5: {
                    return screenData.isControl();
                }
                case 6: {
                    // The same version test as in setValueAt and getColumnClass decides whether
                    // the owner is a ConsoleData or an Owner enum value.
                    if (Version.greaterOrEquals(refModel.get().getConfigMetaData().getVersion(),
                                                Version.ClassicConfig.V0305, Version.NextGenConfig.V0100)) {
                        return screenData.getConsoleDataOwner();
                    } else {
                        return screenData.getOwner();
                    }
                }
                case 7: {
                    return screenData.getFrame();
                }
            }
        }
        return null;
    }

    @Override
    public void setValueAt(final Object newValue, final int rowIDX, final int columnIDX) {
        if (objectReference != null && objectReference.getObject() != null) {
            MscScreenData screenData = objectReference.getObject().getDisplay(rowIDX);
            
            // Edits are written under the UI-local-changes threshold, and the screen's previous
            // threshold is restored afterwards.
            Threshold oldThreshold = screenData.getThreshold();
            screenData.setThreshold(MscScreenData.THRESHOLD_UI_LOCAL_CHANGES);
            
            // Runs for every edit, including the read-only columns 0 to 2, so the display's MSC(0)
            // always carries the current arrangement after a set.
            updateArrangement(screenData);

            switch (columnIDX) {
                // Columns 0 to 2 are read-only, and values set on them are ignored.
                case 0: {
                    break;
                }
                case 1: {
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    // The cast throws ClassCastException if newValue is not a Boolean; columns 4,
                    // 5 and 7 behave the same way with their types.
                    screenData.setDualhead((Boolean)Boolean.class.cast(newValue));
                    break;
                }
                case 4: {
                    screenData.setEnabled((Boolean)Boolean.class.cast(newValue));
                    break;
                }
                case 5: {
                    screenData.setControl((Boolean)Boolean.class.cast(newValue));
                    break;
                }
                case 6: {
                    if (Version.greaterOrEquals(refModel.get().getConfigMetaData().getVersion(),
                                                Version.ClassicConfig.V0305, Version.NextGenConfig.V0100)) {
                        screenData.setConsoleDataOwner((ConsoleData)ConsoleData.class.cast(newValue));
                    } else {
                        screenData.setOwner((TeraConstants.ControlGroup.Owner)TeraConstants.ControlGroup.Owner.class.cast(newValue));
                    }
                    break;
                }
                case 7: {
                    screenData.setFrame((Integer)Integer.class.cast(newValue));
                    break;
                }
            }
            screenData.setThreshold(oldThreshold);
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            case 0: {
                return String.class;
            }
            case 1: {
                return String.class;
            }
            case 2: {
                return String.class;
            }
            case 3: {
                return Boolean.class;
            }
            case 4: {
                return Boolean.class;
            }
            case 5: {
                return Boolean.class;
            }
            case 6: {
                // The class must match what getValueAt returns for this column, so that renderers
                // and editors agree with it.
                if (Version.greaterOrEquals(refModel.get().getConfigMetaData().getVersion(),
                                            Version.ClassicConfig.V0305, Version.NextGenConfig.V0100)) {
                    return ConsoleData.class;
                } else {
                    return TeraConstants.ControlGroup.Owner.class;
                }
            }
            case 7: {
                return Integer.class;
            }
        }
        return Object.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Editing follows the enabled state exactly.
        return isCellEnabled(row, column);
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        ConfigModeFeature cmf = lm.getLookup().lookup(ConfigModeFeature.class);
        MscScreenData screenData = null;
        if (objectReference != null && objectReference.getObject() != null) {
            screenData = objectReference.getObject().getDisplay(row);
        }
        if (screenData != null) {
            switch (column) {
                case 3: {
                    if (cmf != null && cmf.isEnabled()) {
                        // Dual-head is editable only when a display is attached and the
                        // arrangement is MSC20, matching what getValueAt shows.
                        return screenData.getDisplay() != null && objectReference.getObject().getArrangement() == TeraConstants.ControlGroup.Arrangement.MSC20;
                    }
                    break;
                }
                case 4: {
                    if (cmf != null && cmf.isEnabled()) {
                        return screenData.getDisplay() != null;
                    }
                    break;
                }
                case 5: {
                    if (cmf != null && cmf.isEnabled()) {
                        // Control, owner and frame can be edited only for an enabled screen.
                        return screenData.isEnabled();
                    }
                    break;
                }
                case 6:
                case 7: {
                    if (cmf != null && cmf.isEnabled()) {
                        return screenData.isEnabled();
                    }
                    break;
                }
                // Columns 0 to 2 and any unknown column are never enabled.
                default: {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the upper 28 bits of MSC(0) and replaces the low 4 bits with the arrangement id. For
     * example, 0x12345678 with id 3 becomes 0x12345670, then 0x12345673. The id is OR'd in as it
     * is, so only ids below 16 stay within the cleared field.
     */
    private void updateArrangement(final MscScreenData screenData) {
        final TeraConstants.ControlGroup.Arrangement arrangement = objectReference.getObject().getArrangement();
        if (screenData.getDisplay() != null) {
            // update MSC(0) of display
            int value = screenData.getDisplay().getMSC(0);
            // clear the lowest 4 bits
            value = value & 0xfffffff0;
            // set arrangement id in the lowest 4 bits
            value = value | arrangement.getId();
            screenData.getDisplay().setMSC(0, value);
        }
    }

}
