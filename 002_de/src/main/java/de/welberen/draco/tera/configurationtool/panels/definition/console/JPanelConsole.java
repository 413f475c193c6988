/*
 * Console definition page that pairs an overview table with a ConsoleAssignment detail view, both
 * built on the panel's model and object reference. createOverview builds the table model and the
 * overview and keeps both in fields; removeNotify destroys both and clears the fields. The
 * matrix-view context action is added only for SwitchDataModel models. updateImpl reloads config
 * data from a TeraSwitchDataModel, shows config errors in a dialog and only logs a busy switch.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.console;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.configurationtool.panels.utils.OpenMatrixViewAction;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import org.openide.util.NbBundle;

public class JPanelConsole extends AbstractDefinitionPanel<ConsoleData>{

    private static final System.Logger LOG = System.getLogger(JPanelConsole.class.getName());

    /**
     * Panel id passed to the base class; the provider also uses it as the PanelIdManager key.
     */
    public static final String NAME = "DEFINITION_CONSOLE";
    private DefaultDefinitionOverview<ConsoleData> overview;
    private ConsoleDataTableModel consoleDataTableModel;

    public JPanelConsole(LookupModifiable lookupModifiable) {
        super(NAME, "Definition.Console.Title", lookupModifiable);
    }

    @Override
    protected ObjectView<ConsoleData> createDetail(AbstractTaskPanePanel panel) {
        return new ConsoleAssignment(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    protected ObjectView<ConsoleData> createOverview() {
        // Both objects are kept in fields so removeNotify can destroy them later.
        consoleDataTableModel = new ConsoleDataTableModel(getModel());
        overview = new ConsoleDefinitionOverview(getLookupModifiable(), getObjectReference(), consoleDataTableModel);
        if (getModel() instanceof SwitchDataModel) {
            overview.addContextMenuAction(new OpenMatrixViewAction<>(getLookupModifiable(), overview.getTable()));
        }
        overview.setEditModeTitle(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.applycancelvalidator.message.title"));
        overview.setEditModeMessage(NbBundle.getMessage(ConsoleAssignment.class, "ConsoleAssignment.applycancelvalidator.message"));
        return overview;
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        
        // The null checks cover a removal before createOverview has run, and a second removeNotify
        // after the fields were cleared.
        if (consoleDataTableModel != null) {
            consoleDataTableModel.destroy();
            consoleDataTableModel = null;
        }
        
        if (overview != null) {
            overview.destroy();
            overview = null;
        }
    }

    @Override
    protected void updateImpl() {
        // Models of any other type are left as they are, with no reload.
        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException ex) {
                // A busy switch only produces a warning in the log, with no dialog, and the old
                // data is kept.
                LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
            }
        }
    }
}
