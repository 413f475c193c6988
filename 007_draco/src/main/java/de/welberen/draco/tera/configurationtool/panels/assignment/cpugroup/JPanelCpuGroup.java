/*
 * Defines the CPU-group definition panel, registered under the name ASSIGNMENT_CPUGROUP. Its
 * overview lists CPUs through a CpuGroupDataTableModel, and its detail view is a
 * CpuGroupAssignment built on the same object reference. updateImpl reloads the configuration data
 * only when the model is a switch model, showing an error dialog or a busy dialog on failure.
 * removeNotify destroys the table model and the overview so their data-model listeners are
 * released.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.cpugroup;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

public class JPanelCpuGroup extends AbstractDefinitionPanel<CpuData> {

    public final static String NAME = "ASSIGNMENT_CPUGROUP";

    private DefaultDefinitionOverview<CpuData> overview;
    /**
     * Kept in a field because it registers a listener on the data model that only its destroy
     * removes.
     */
    private CpuGroupDataTableModel cpuGroupDataTableModel;

    public JPanelCpuGroup(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelCpuGroup.CpuGroup.Title", lookupModifiable);
    }

    @Override
    protected ObjectView<CpuData> createDetail(AbstractTaskPanePanel panel) {
        return new CpuGroupAssignment(getLookupModifiable(), getModel(), getObjectReference(), panel);
    }

    @Override
    protected ObjectView<CpuData> createOverview() {
        cpuGroupDataTableModel = new CpuGroupDataTableModel(getModel());
        overview = new DefaultDefinitionOverview<>(getLookupModifiable(), getObjectReference(), CpuData.class, cpuGroupDataTableModel, 5);
        
        return overview;
    }

    @Override
    protected void updateImpl() {
        // Any other model type skips the reload entirely.
        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                // A ConfigException is reported through an error dialog, and a BusyException opens
                // the busy dialog instead.
                CfgError.showError("Config", ex);
            } catch (BusyException e) {
                BusyDialog.showDialog();
            }
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // The fields are set to null after destroy, so a repeated removeNotify does not destroy
        // either object twice.
        if (cpuGroupDataTableModel != null) {
            cpuGroupDataTableModel.destroy();
            cpuGroupDataTableModel = null;
        }
        if (overview != null) {
            overview.destroy();
            overview = null;
        }
    }
}
