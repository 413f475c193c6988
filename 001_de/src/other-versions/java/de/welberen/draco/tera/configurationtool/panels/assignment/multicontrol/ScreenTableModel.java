/*
 * Presents the screens of one ControlGroupData as rows, eight when it supports EIGHT and four
 * otherwise, with columns for name, enabled, control, owner and frame. Reads and writes go
 * straight to the MscScreenData returned by getDisplay(row). The owner column changes its type
 * with the config version of the weakly held TeraConfigDataModel. Editability depends on the
 * ConfigModeFeature in the lookup and on each screen's state. getRowCount returns 0 until
 * setObjectReference supplies an object.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;

import java.lang.ref.WeakReference;

import org.openide.util.NbBundle;

public class ScreenTableModel extends DefaultCellEnabledTableModel {

    /**
     * Bundle keys for the headers; their count sets the column count and their order matches the
     * column indexes used in every switch.
     */
    private static final String[] COLUMN_NAMES = {
        "ScreenTableModel.column.name.text",
        "ScreenTableModel.column.enabled.text",
        "ScreenTableModel.column.control.text",
        "ScreenTableModel.column.owner.text",
        "ScreenTableModel.column.frame.text"
    };
    /**
     * Weak reference, so this model does not keep the data model alive. The owner-column paths
     * dereference it and need it to still be present.
     */
    private final WeakReference<TeraConfigDataModel> refModel;
    private final LookupModifiable lm;
    private ObjectReference<ControlGroupData> objectReference;

    /**
     * Creates a new instance of ScreenTableModel.
     */
    public ScreenTableModel(LookupModifiable lm) {
        super(0, COLUMN_NAMES.length);

        this.lm = lm;
        // The data model is looked up once here; a later change in the lookup is not seen.
        refModel = new WeakReference<>(lm.getLookup().lookup(TeraConfigDataModel.class));
    }

    public void destroy() {
        if (refModel.get() != null) {
            refModel.clear();
        }
    }

    @Override
    public int getRowCount() {
        if (objectReference != null && objectReference.getObject() != null) {
            // Any value other than EIGHT yields 4 rows.
            return objectReference.getObject().getSupportedScreens() == ControlGroupData.SupportedScreens.EIGHT ? 8 : 4;
        } else {
            return 0;
        }
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(ScreenTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    public void setObjectReference(ObjectReference<ControlGroupData> objectReference) {
        this.objectReference = objectReference;
    }
    
    
    @Override
    public Object getValueAt(int rowIDX, int columnIDX) {
        if (objectReference != null && objectReference.getObject() != null) {
            MscScreenData screenData = objectReference.getObject().getDisplay(rowIDX);
            switch (columnIDX) {
                case 0:
                    return screenData.getName();
                case 1:
                    return screenData.isEnabled();
                case 2:
                    return screenData.isControl();
                case 3:
                    // Below config version 196613 the owner is an Owner constant, and from that
                    // version on it is a ConsoleData. setValueAt and getColumnClass test the same
                    // threshold and must stay in step with this one.
                    if(refModel.get().getConfigMetaData().getVersion() < 196613) {
                        return screenData.getOwner();
                    }else {
                        return screenData.getConsoleDataOwner();
                    }
                case 4:
                    return screenData.getFrame();
                default:
                    return null;
            }
            
        }else{
            return null;
        }
    }
    

    @Override
    public void setValueAt(final Object newValue, int rowIDX, int columnIDX) {
        if (objectReference != null && objectReference.getObject() != null) {
            MscScreenData screenData = objectReference.getObject().getDisplay(rowIDX);
            // The threshold is switched to THRESHOLD_UI_LOCAL_CHANGES for the write and restored
            // afterwards. Column 0 and unknown indexes change nothing but still pass through this
            // swap.
            final Threshold oldThreshold = screenData.getThreshold();
            screenData.setThreshold(ControlGroupData.THRESHOLD_UI_LOCAL_CHANGES);

            switch (columnIDX) {
                case 1:
                    // Each cast throws ClassCastException when the value's type does not match the
                    // column class.
                    screenData.setEnabled((Boolean) Boolean.class.cast(newValue));
                    break;
                case 2:
                    screenData.setControl((Boolean) Boolean.class.cast(newValue));
                    break;
                case 3:
                    
                    if(refModel.get().getConfigMetaData().getVersion() < 196613) {
                        screenData.setOwner((TeraConstants.CONTROLGROUP.Owner) TeraConstants.CONTROLGROUP.Owner.class.cast(newValue));
                    }else {
                        screenData.setConsoleDataOwner((ConsoleData)ConsoleData.class.cast(newValue));
                    }
                    break;
                case 4:
                    screenData.setFrame((Integer) Integer.class.cast(newValue));
                    break;
                default:
            }
            screenData.setThreshold(oldThreshold);

        }
    }
    

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0: return String.class;
            case 1: return Boolean.class;
            case 2: return Boolean.class;
            // JTable chooses default renderers and editors from this class, so the owner column's
            // editor follows the same version test as getValueAt.
            case 3: if(refModel.get().getConfigMetaData().getVersion() < 196613){
                        return TeraConstants.CONTROLGROUP.Owner.class;
                    }
                    else {
                        return ConsoleData.class;  
                    }
            case 4: return Integer.class;
            default: return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // A cell is editable exactly when isCellEnabled allows it.
        return isCellEnabled(row, column);
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        // Without a ConfigModeFeature in the lookup, or with it disabled, no cell is enabled.
        final ConfigModeFeature cmf = lm.getLookup().lookup(ConfigModeFeature.class);

        MscScreenData screenData = null;
        if (objectReference != null && objectReference.getObject() != null) {
            screenData = objectReference.getObject().getDisplay(row);
        }
        if (screenData != null) {
            // Column 0 is never enabled. Column 1 needs the screen to have a display. Columns 2 to
            // 4 need the screen itself to be enabled.
            switch (column) {
                case 0:
                    return false;
                case 1:
                    if (cmf != null && cmf.isEnabled()) {
                        return screenData.getDisplay() != null;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    if (cmf != null && cmf.isEnabled()) {
                        return screenData.isEnabled();
                    }
                    break;
                default:
            }
        }
        return false;
    }

}
