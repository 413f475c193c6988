/*
 * Table model that exposes the screens of one ControlGroupData as rows, taking one MscScreenData
 * per row from getDisplay(row), with eight columns: device name, extender name, extender port,
 * dualhead, enabled, control, owner and frame. Reads and writes go straight to the MscScreenData.
 * Each write runs under a temporary UI-local threshold and first stamps the group's arrangement
 * into the display's MSC word 0. The owner column switches between an Owner enum and ConsoleData
 * depending on the configuration version of the data model found in the lookup. Editability
 * depends on a ConfigModeFeature in the same lookup being present and enabled.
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
     * These are bundle keys, not display text. getColumnName resolves them through NbBundle, and
     * their order fixes the column indices used in the switches below.
     */
    private final static String[] COLUMN_NAMES = new String[]{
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
     * Held weakly and cleared by destroy. getValueAt, setValueAt and getColumnClass read it for
     * column 6, where it must still be set.
     */
    private final WeakReference<TeraConfigDataModel> refModel;
    private final LookupModifiable lm;
    private ObjectReference<ControlGroupData> objectReference;

    public ScreenTableModel(final LookupModifiable lm) {
        // The super call only sets the column count; the row count and cell values come from the
        // overrides.
        super(0, COLUMN_NAMES.length);
        this.lm = lm;
        refModel = new WeakReference<> (lm.getLookup().lookup(TeraConfigDataModel.class));
    }

    public void destroy() {
        if (refModel.get() != null)
            refModel.clear();
    }
    
    @Override
    public int getRowCount() {
        if (objectReference == null || objectReference.getObject() == null) {
            return 0;
        }
        // Eight rows when the group supports eight screens, otherwise four. With no group the
        // table is empty.
        return objectReference.getObject().getSupportedScreens() == ControlGroupData.SupportedScreens.EIGHT ? 8 : 4;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return NbBundle.getMessage(ScreenTableModel.class, COLUMN_NAMES[columnIDX]);
    }

    /**
     * Replacing the reference fires no table event.
     */
    public void setObjectReference(ObjectReference<ControlGroupData> objectReference) {
        this.objectReference = objectReference;
    }

    @Override
    public Object getValueAt(final int rowIDX, int columnIDX) {
        if (objectReference == null || objectReference.getObject() == null) {
            return null;
        }
        final MscScreenData screenData = objectReference.getObject().getDisplay(rowIDX);
        switch (columnIDX) {
            case 0:
                return screenData.getDeviceName();
            case 1:
                return screenData.getExtenderName();
            case 2:
                return screenData.getExtenderPort();
            case 3:
                // Dualhead is reported only for MSC20 groups; every other arrangement shows false.
                if (objectReference.getObject().getArrangement() == TeraConstants.ControlGroup.Arrangement.MSC20) {
                    return screenData.isDualhead();
                } else {
                    return false;
                }
            case 4:
                return screenData.isEnabled();
            case 5:
                return screenData.isControl();
            case 6:
                // Configurations older than V0305 store the owner as an enum; newer ones reference
                // a ConsoleData.
                if (refModel.get().getConfigMetaData().getVersion() < Version.V0305)
                    return screenData.getOwner();
                else
                    return screenData.getConsoleDataOwner();
            case 7:
                return screenData.getFrame();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object newValue, final int rowIDX, int columnIDX) {
        if (objectReference == null || objectReference.getObject() == null) {
            return;
        }
        final MscScreenData screenData = objectReference.getObject().getDisplay(rowIDX);
        // The previous threshold is saved so the setter calls below run under
        // THRESHOLD_UI_LOCAL_CHANGES, and the old value is restored afterwards.
        final Threshold oldThreshold = screenData.getThreshold();
        screenData.setThreshold(MscScreenData.THRESHOLD_UI_LOCAL_CHANGES);
        // Runs for every column, including 0 to 2, which the switch leaves unchanged, so any edit
        // rewrites the arrangement nibble.
        updateArrangement(screenData);
        switch (columnIDX) {
            case 3:
                // Values are cast to the type getColumnClass reports; any other type throws
                // ClassCastException.
                screenData.setDualhead(Boolean.class.cast(newValue));
                break;
            case 4:
                screenData.setEnabled(Boolean.class.cast(newValue));
                break;
            case 5:
                screenData.setControl(Boolean.class.cast(newValue));
                break;
            case 6:
                if (refModel.get().getConfigMetaData().getVersion() < Version.V0305)
                    screenData.setOwner(TeraConstants.ControlGroup.Owner.class.cast(newValue));
                else
                    screenData.setConsoleDataOwner(ConsoleData.class.cast(newValue));
                break;
            case 7:
                screenData.setFrame(Integer.class.cast(newValue));
                break;
        }
        screenData.setThreshold(oldThreshold);
    }

    @Override
    public Class<?> getColumnClass(int columnIDX) {
        switch (columnIDX) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return Boolean.class;
            case 4:
                return Boolean.class;
            case 5:
                return Boolean.class;
            case 6:
                // Must match the version branch in getValueAt and setValueAt so that the editor
                // hands setValueAt the type it casts to.
                if (refModel.get().getConfigMetaData().getVersion() < Version.V0305)
                    return TeraConstants.ControlGroup.Owner.class;
                else
                    return ConsoleData.class;
                
            case 7:
                return Integer.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return isCellEnabled(row, column);
    }

    @Override
    public boolean isCellEnabled(int row, int column) {
        // Without a ConfigModeFeature, or with it disabled, no cell is editable.
        final ConfigModeFeature cmf = lm.getLookup().lookup(ConfigModeFeature.class);

        MscScreenData screenData = null;
        if (objectReference != null && objectReference.getObject() != null) {
            screenData = objectReference.getObject().getDisplay(row);
        }

        if (screenData != null) {
            // Dualhead needs a display and the MSC20 arrangement, Enabled needs a display, and
            // Control, Owner and Frame need the screen to be enabled. Columns 0 to 2 are never
            // editable.
            switch (column) {
                case 3: // Dualhead
                    if (cmf != null && cmf.isEnabled())
                        return screenData.getDisplay() != null && objectReference.getObject().getArrangement() == TeraConstants.ControlGroup.Arrangement.MSC20;
                    break;
                case 4: // Enabled
                    if (cmf != null && cmf.isEnabled())
                        return screenData.getDisplay() != null;
                    break;
                case 5: // Control
                case 6: // Owner
                case 7: // Frame
                    if (cmf != null && cmf.isEnabled())
                        return screenData.isEnabled();
                    break;
                default:
                    return false;
            }
        }

        return false;

    }

    /**
     * Replaces the low four bits of MSC word 0 with the arrangement id and keeps the rest; for
     * example 0x25 with id 3 becomes 0x23. Screen.update tests this nibble against 2 when deciding
     * whether a screen is assigned.
     */
    private void updateArrangement(final MscScreenData screenData) {
        TeraConstants.ControlGroup.Arrangement arrangement = objectReference.getObject().getArrangement();
        if (screenData.getDisplay() != null) {
            int value = screenData.getDisplay().getMSC(0);
            value &= 0xFFFFFFF0;
            value |= arrangement.getId();
            screenData.getDisplay().setMSC(0, value);
        }
    }

}
