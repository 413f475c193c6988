/*
 * Macro tab for users, built the same way as the console macro tab but over UserData. A table of
 * users and a MacroAssignment detail share the base panel's object reference, so the selected user
 * drives the shown macro keys. createOverview creates the table model and overview, removeNotify
 * destroys them, and updateImpl reloads switch configuration.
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
import de.welberen.draco.tera.configurationtool.panels.definition.user.UserDataTableModel;
import de.welberen.draco.tera.configurationtool.panels.utils.OpenMatrixViewAction;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

public class JPanelUserMacros extends AbstractDefinitionPanel<UserData> {
    
    private static final System.Logger LOG = System.getLogger(JPanelUserMacros.class.getName());

    public static final String NAME = "MACRO_USER";
    private DefaultDefinitionOverview<UserData> overview;
    private UserDataTableModel userDataTableModel;
     
    public JPanelUserMacros(final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelUserMacros.User.Title", lookupModifiable);
    }

    @Override
    protected boolean isTitleEnabled() {
        // Returns false; when shown in JPanelMacros the tab label already holds the user title
        // text.
        return false;
    }
    
    @Override
    protected ObjectView<UserData> createDetail(final AbstractTaskPanePanel panel) {
        // The panel itself is passed as the history component of the detail view.
        return new MacroAssignment<>(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    protected ObjectView<UserData> createOverview() {
        // Stored in a field because removeNotify must destroy it; a new model is made on every
        // createOverview call.
        userDataTableModel = new UserDataTableModel(getModel());
        overview = new DefaultDefinitionOverview<>(getLookupModifiable(), getObjectReference(), UserData.class, userDataTableModel, 5);
        // The open-matrix-view context action is added only for SwitchDataModel models.
        if (getModel() instanceof SwitchDataModel) {
            overview.addContextMenuAction(new OpenMatrixViewAction<>(getLookupModifiable(), overview.getTable()));
        }
        return overview;
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        
        // Null checks make removeNotify harmless before createOverview or when repeated, and
        // resetting to null lets createOverview rebuild cleanly.
        if (userDataTableModel != null) {
            userDataTableModel.destroy();
            userDataTableModel = null;
        }
        if (overview != null) {
            overview.destroy();
            overview = null;
        }
    }
    
    @Override
    protected void updateImpl() {
        // Only a TeraSwitchDataModel is reloaded; other models are left untouched.
        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                // Config errors open an error dialog, while a busy switch only logs a warning and
                // keeps the current data.
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
            }
        }   
    }
    
}
