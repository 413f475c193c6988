/*
 * A Swing action that opens the extender status panel for the value in the table's selected cell.
 * actionPerformed reads that cell and hands it to ObjectToPanelProvider.showPanel under the key
 * STATUS_EXTENDER. isEnabled gates this: it first consults the lookup for service-mode features,
 * then requires a selected, non-null cell. actionPerformed repeats none of these checks, so it
 * expects to run only while isEnabled holds.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import org.openide.util.NbBundle;

public class OpenFirmwareStatusAction<T extends DataObject & BaseObject> extends AbstractAction {
    
    private static final String ID = "OpenFirmwareStatusAction.name";
    
    private LookupModifiable lookupModifiable;
    private JTable table;
    
    public OpenFirmwareStatusAction(final LookupModifiable lookupModifiable, final JTable table) {
        super(NbBundle.getMessage(OpenFirmwareStatusAction.class, "OpenFirmwareStatusAction.action.text"));
        putValue(ACTION_COMMAND_KEY, ID);
        this.lookupModifiable = lookupModifiable;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // This reads the same cell that isEnabled inspected. The cast to T is unchecked, so the
        // panel receives whatever the cell holds.
        final T object = (T) table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
        ObjectToPanelProvider.showPanel("STATUS_EXTENDER", object);
    }

    @Override
    public boolean isEnabled() {
        // Every ServiceModeFeature in the lookup is checked, and any single one in service mode
        // disables the action. With none registered, this check passes.
        final Collection<? extends ServiceModeFeature> serviceModeFeature = lookupModifiable.getLookup().lookupAll(ServiceModeFeature.class);
        for (ServiceModeFeature feature : serviceModeFeature) {
            if (feature.isServiceMode()) {
                return false;
            }
        }
        // a selected cell is necessary for enabling the action
        if (table.getSelectedRow() == -1 || table.getSelectedColumn() == -1) {
            return false;
        }
        // The row and column are the view indices of the current selection, passed straight to
        // getValueAt.
        Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
        if (null != object) {
            if (object instanceof ExtenderData) {
                // only extenders on a port and without fixed port status can be shown
                return ((ExtenderData) object).getPort() != 0 && !((ExtenderData) object).isStatusFixPort();
            } else {
                // A non-null value in the selected cell that is not an ExtenderData enables the
                // action with no further conditions.
                return true;
            }
        } else {
            return false;
        }
    }
}
