/*
 * Definition panel for user groups that shows a table overview built on UserGroupsTableModel and a
 * detail view, UserGroupsAssignment, for the group selected in that overview. While the panel is
 * shown it is registered in the modifiable lookup, and it is removed when hidden; createDetail
 * registers it as well. updateImpl reloads configuration data when the model is a switch model,
 * and removeNotify destroys the table model and overview and clears both fields.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.group.user;

import de.welberen.draco.tera.configurationtool.panels.definition.user.group.UserGroupsAssignment;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import org.openide.util.NbBundle;

public final class JPanelUserGroups extends AbstractDefinitionPanel<UserData> {
    
    /**
     * Identifier handed to the base class together with the title resource key.
     */
    public static final String NAME = "USER_USERGROUP";

    private UserGroupsTableModel userDataTableModel;
    private DefaultDefinitionOverview<UserData> overview;
    
    public JPanelUserGroups(
            final LookupModifiable lookupModifiable) {
        super(NAME, "Definition.UserGroups.text", lookupModifiable);
        
        // Ties the lookup entry to visibility: componentShown replaces the entry with this panel,
        // componentHidden removes it.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                getLookupModifiable().replaceLookupItem(JPanelUserGroups.this);
            }
            
            @Override
            public void componentHidden(ComponentEvent e) {
                getLookupModifiable().removeLookupItem(JPanelUserGroups.this);
            }
        });
    }
    
    @Override
    protected boolean isTitleEnabled() {
        return false;
    }
    
    @Override
    protected ObjectView<UserData> createDetail(AbstractTaskPanePanel panel) {
        // The panel is put into the lookup before the detail view is built, and it is also passed
        // to that view as its last argument.
        getLookupModifiable().replaceLookupItem(this);
        return new UserGroupsAssignment(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    protected ObjectView<UserData> createOverview() {
        userDataTableModel = new UserGroupsTableModel(getModel());
        // Overview and detail both get the base class's object reference, so the row chosen in the
        // overview is the group the assignment view edits; the 5 is handed on as it stands.
        overview = new DefaultDefinitionOverview<UserData>(getLookupModifiable(), getObjectReference(), UserData.class, userDataTableModel, 5);
        // The edit-mode title and message are read from UserGroupsAssignment's resource bundle,
        // not this panel's.
        overview.setEditModeTitle(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.applycancelvalidator.message.title"));
        overview.setEditModeMessage(NbBundle.getMessage(UserGroupsAssignment.class, "UserGroupsAssignment.applycancelvalidator.message"));
        return overview;
    }

    @Override
    protected void updateImpl() {
        // Only a TeraSwitchDataModel is reloaded and other models are left as they are. A
        // ConfigException becomes an error dialog and a BusyException opens the busy dialog;
        // neither is rethrown.
        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                CfgError.showError("Config", ex);
            } catch (BusyException e) {
                BusyDialog.showDialog();
            }
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        // Null checks cover a removeNotify before createOverview or a repeated one, and nulling
        // the fields stops destroy from running twice on the same instance.
        if (userDataTableModel != null) {
            userDataTableModel.destroy();
            userDataTableModel = null;
        }

        if (overview != null) {
            overview.destroy();
            overview = null;
        }

    }
}
