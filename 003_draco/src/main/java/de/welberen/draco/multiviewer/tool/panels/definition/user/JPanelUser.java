/*
 * Shows user definitions as an overview table with a detail editor for the selected UserData,
 * built on the shared definition panel base. createOverview builds the table model and overview
 * and keeps both so removeNotify can destroy them. createDetail supplies a UserAssignment bound to
 * the same object reference. The panel puts itself into the lookup while visible and removes
 * itself when hidden, and updateImpl reloads configuration data when the model is a
 * MultiviewerSwitchDataModel.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.user;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.multiviewer.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public final class JPanelUser extends AbstractDefinitionPanel<UserData> {

    public static final String PARENT_NAME = "DEFINITION_USER_OVERVIEW";
    public static final String NAME = "DEFINITION_USER";
    private UserDataTableModel userDataTableModel;
    private DefaultDefinitionOverview<UserData> overview;

    public JPanelUser(final LookupModifiable lookupModifiable) {
        super(NAME, Bundle.JPanelUser_Title(), lookupModifiable);

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                // replaceLookupItem is used here, where the hidden handler calls removeLookupItem,
                // to place this panel in the lookup.
                getLookupModifiable().replaceLookupItem(JPanelUser.this);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                getLookupModifiable().removeLookupItem(JPanelUser.this);
            }
        });
    }

    @Override
    protected boolean isTitleEnabled() {
        // The title is turned off because the surrounding tabbed pane already labels this panel.
        return false;
    }

    @Override
    protected ObjectView<UserData> createDetail(final AbstractTaskPanePanel panel) {
            // The detail editor shares the panel's object reference, so the row selected in the
            // overview is the user it edits.
            return new UserAssignment(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    protected ObjectView<UserData> createOverview() {
        userDataTableModel = new UserDataTableModel(getModel());
        overview = new DefaultDefinitionOverview<UserData>(
                getLookupModifiable(), getObjectReference(),
                UserData.class, userDataTableModel,
                5
        );
        // Text and title shown when the user leaves edit mode without applying or cancelling.
        overview.setEditModeTitle(Bundle.JPanelUser_applycancelvalidator_message_title());
        overview.setEditModeMessage(Bundle.JPanelUser_applycancelvalidator_message());
        return overview;
    }

    @Override
    protected void updateImpl() {
        // Reloading happens only for switch models; other models are left unchanged.
        if (getModel() instanceof MultiviewerSwitchDataModel) {
            try {
                ((MultiviewerSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                // A configuration error is shown to the user in a dialog instead of being passed
                // on.
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (BusyException e) {
                // If the device is busy, a busy dialog is shown instead of the reload.
                BusyDialog.showDialog();
            }
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Both objects are destroyed and their fields cleared, so a second removeNotify, or one
        // that runs before createOverview, does nothing.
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
