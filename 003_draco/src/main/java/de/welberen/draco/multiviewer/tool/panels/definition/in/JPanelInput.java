/*
 * Top-level definition panel for inputs, pairing a table overview of InputData with an
 * InputAssignment detail view. Both views share the base class's object reference and lookup.
 * createOverview and removeNotify bracket the life of the table model and overview, and updateImpl
 * reloads the configuration only when the model is a MultiviewerSwitchDataModel.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.in;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.multiviewer.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.util.logging.Logger;

public class JPanelInput extends AbstractDefinitionPanel<InputData> {

    private static final Logger LOG = Logger.getLogger(JPanelInput.class.getName());
    public static final String NAME = "DEFINITION_INPUT";
    private DefaultDefinitionOverview<InputData> overview;
    private InputDataTableModel inputDataTableModel;

    public JPanelInput(final LookupModifiable lookupModifiable) {
        super(NAME, Bundle.JPanelInput_Input_Title(), lookupModifiable);
    }

    @Override
    protected ObjectView<InputData> createDetail(AbstractTaskPanePanel panel) {
        // The detail view also receives this panel as its last argument, alongside the shared
        // model and reference.
        return new InputAssignment(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    protected ObjectView<InputData> createOverview() {
        inputDataTableModel = new InputDataTableModel(getModel());
        // The overview and its table model are kept in fields so removeNotify can destroy them
        // later.
        overview = new DefaultDefinitionOverview<>(getLookupModifiable(), getObjectReference(), InputData.class, inputDataTableModel, 5);
        overview.setEditModeTitle(Bundle.JPanelInput_applycancelvalidator_message_title());
        overview.setEditModeMessage(Bundle.JPanelInput_applycancelvalidator_message());
        return overview;
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // The null checks allow removal before createOverview has run, and clearing the fields
        // keeps a second removal from destroying the same objects again.
        if (inputDataTableModel != null) {
            inputDataTableModel.destroy();
            inputDataTableModel = null;
        }

        if (overview != null) {
            overview.destroy();
            overview = null;
        }
    }

    @Override
    protected void updateImpl() {

        // Other model types keep their data unchanged. A config error opens an error dialog, while
        // a busy device only logs a warning and leaves the current data in place.
        if(getModel() instanceof MultiviewerSwitchDataModel) {
            try {
                ((MultiviewerSwitchDataModel)getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException ex) {
                LOG.warning("device system is busy");
            }

        }


    }
}
