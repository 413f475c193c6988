/*
 * Swing action that opens the extender status panel for the object in the selected table cell.
 * isEnabled decides when it is available: never in service mode and never without a selected cell.
 * For an extender it is enabled only when the extender has a nonzero port, no fixed port and is
 * not a UNI type. Any other non-null cell value enables it.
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

    public OpenFirmwareStatusAction(LookupModifiable lookupModifiable, JTable table) {
        super(NbBundle.getMessage(OpenFirmwareStatusAction.class, "OpenFirmwareStatusAction.action.text"));
        putValue(ACTION_COMMAND_KEY, ID);
        this.lookupModifiable = lookupModifiable;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Reads the selected cell, so it relies on isEnabled having confirmed that a cell is
        // selected; the cast to T is unchecked.
        final T dataBO = (T) table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
        final String key = "STATUS_EXTENDER";
        // The key selects which panel ObjectToPanelProvider shows for the object.
        ObjectToPanelProvider.showPanel(key, dataBO);
    }

    @Override
    public boolean isEnabled() {
        Collection<? extends ServiceModeFeature> serviceModeFeature = lookupModifiable.getLookup().lookupAll(ServiceModeFeature.class);

        // A single feature reporting service mode is enough to disable the action.
        for (ServiceModeFeature feature : serviceModeFeature) {
            if (feature.isServiceMode()) {
                return false;
            }
        }
        // Both a row and a column must be selected; -1 means no selection.
        if (table.getSelectedRow() != -1 && table.getSelectedColumn() != -1) {
            Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
            if (object != null) {
                if (object instanceof ExtenderData) {
                    ExtenderData extenderData = (ExtenderData) object;
                    // All three conditions must hold; for example, port 0 disables even a non-UNI
                    // extender.
                    return extenderData.getPort() != 0 && !extenderData.isStatusFixPort() && !extenderData.isUniType();

                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
