/*
 * Macro tab for consoles: a table of all consoles plus a detail view showing the macro keys of the
 * selected one. The table and detail share the object reference from the base definition panel, so
 * picking a row drives the detail. The table model and overview are created in createOverview and
 * released in removeNotify, and updateImpl refreshes the switch configuration.
 */
package de.welberen.draco.tera.configurationtool.panels.control.macro;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.configurationtool.panels.definition.console.ConsoleDataTableModel;
import de.welberen.draco.tera.configurationtool.panels.utils.OpenMatrixViewAction;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

public class JPanelConsoleMacros extends AbstractDefinitionPanel<ConsoleData> {
    
    private static final System.Logger LOG = System.getLogger(JPanelConsoleMacros.class.getName());

    public static final String NAME = "MACRO_CONSOLE";
    private DefaultDefinitionOverview<ConsoleData> overview;
    private ConsoleDataTableModel consoleDataTableModel;
     
    public JPanelConsoleMacros(final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelConsoleMacros.Console.Title", lookupModifiable);
    }

    @Override
    protected boolean isTitleEnabled() {
        // Returns false; inside JPanelMacros, the tab label already carries the console title
        // text.
        return false;
    }
    
    @Override
    protected ObjectView<ConsoleData> createDetail(final AbstractTaskPanePanel panel) {
        // This panel is handed to MacroAssignment as its history component.
        return new MacroAssignment<>(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    protected ObjectView<ConsoleData> createOverview() {
        // Kept in a field so removeNotify can destroy it; each createOverview call replaces the
        // previous table model.
        consoleDataTableModel = new ConsoleDataTableModel(getModel());
        overview = new DefaultDefinitionOverview<>(getLookupModifiable(), getObjectReference(), ConsoleData.class, consoleDataTableModel, 5);
        // The open-matrix-view context action is only offered when the model is a SwitchDataModel.
        if (getModel() instanceof SwitchDataModel) {
            overview.addContextMenuAction(new OpenMatrixViewAction<>(getLookupModifiable(), overview.getTable()));
        }
        return overview;
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        
        // Null checks let removeNotify run before createOverview or a second time without failing;
        // nulling the fields lets a later createOverview start fresh.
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
        // Other model types are not reloaded at all.
        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                // A config failure is shown to the user in an error dialog, while a busy switch is
                // only logged and the old data stays.
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
            }
       }
    }
    
    
}
