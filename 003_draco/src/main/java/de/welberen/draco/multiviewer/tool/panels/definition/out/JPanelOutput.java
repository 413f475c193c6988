/*
 * Output-definition panel that pairs a table overview of the active outputs with a detail editor.
 * The abstract base calls createOverview and createDetail, and both views get the same object
 * reference from getObjectReference(). updateImpl reloads the configuration from the device, but
 * only when the model is a switch model. removeNotify clears the model, then destroys the table
 * model and the overview so their listeners are released.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.out;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.multiviewer.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.multiviewer.datamodel.datacontainer.OutputData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.util.logging.Logger;

public class JPanelOutput extends AbstractDefinitionPanel<OutputData> {

    private static final Logger LOG = Logger.getLogger(JPanelOutput.class.getName());
    /**
     * Kept as fields only so that removeNotify can destroy them; both are null after teardown.
     */
    private DefaultDefinitionOverview<OutputData> overview;
    private OutputDataTableModel outputDataTableModel;

    /**
     * Also used as the key in ObjectToPanelProvider.PanelIdManager.
     */
    public final static String NAME = "DEFINITION_OUTPUT";

    public JPanelOutput(LookupModifiable lookupModifiable) {
        super(NAME, Bundle.JPanelOutput_Output_Title(), lookupModifiable);
    }

    @Override
    protected ObjectView<OutputData> createDetail(AbstractTaskPanePanel panel) {
        // Passes this panel as the history component that the assignment and its apply/cancel
        // validator work with.
        return new OutputAssignment(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    protected ObjectView<OutputData> createOverview() {
        outputDataTableModel = new OutputDataTableModel(getModel());
		overview = new DefaultDefinitionOverview<OutputData>(getLookupModifiable(), getObjectReference(), OutputData.class, outputDataTableModel, 5);
		// These are the same Bundle texts the apply/cancel validator in OutputAssignment uses.
		overview.setEditModeTitle(Bundle.JPanelOutput_applycancelvalidator_message_title());
		overview.setEditModeMessage(Bundle.JPanelOutput_applycancelvalidator_message());

        return overview;
    }

    @Override
    public void removeNotify() {
        // Clears the shared model before the base teardown runs.
        if (getModel() != null) {
            getModel().clear();
        }
        super.removeNotify();

        if (outputDataTableModel != null) {
            // destroy unregisters the table model's property listener from the model. Nulling the
            // field stops a second removeNotify from destroying it again.
            outputDataTableModel.destroy();
            outputDataTableModel = null;
        }
        if (overview != null) {
            overview.destroy();
            overview = null;
        }
    }

    @Override
    protected void updateImpl() {
        // reload from system
        if (getModel() instanceof MultiviewerSwitchDataModel) {
            // Only MultiviewerSwitchDataModel can reload; any other model makes this update a
            // no-op.
            try {
                ((MultiviewerSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                // A config error is shown to the user in a dialog titled "Config".
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException ex) {
                // A busy device is only logged, so this update is skipped silently.
                LOG.warning("device system is busy");
            }
        }
    }
}
