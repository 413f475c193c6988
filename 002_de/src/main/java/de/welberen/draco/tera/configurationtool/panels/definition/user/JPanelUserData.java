/*
 * Definition panel for UserData that pairs a table overview, built from a UserDataTableModel and a
 * DefaultDefinitionOverview, with a UserAssignment detail view. While shown it keeps itself in the
 * lookup, and it removes itself when hidden. updateImpl reloads config data when the model is a
 * TeraSwitchDataModel and reports failures in dialogs. removeNotify destroys the table model and
 * the overview and clears both fields.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import org.openide.util.NbBundle;

public final class JPanelUserData extends AbstractDefinitionPanel<UserData> {

    /**
     * Equals JPanelOverView.NAME, the container that holds this panel as its users tab.
     */
    public static final String PARENT_NAME = "DEFINITION_USER_OVERVIEW";
    public static final String NAME = "DEFINITION_USER";
    private UserDataTableModel userDataTableModel;
    private DefaultDefinitionOverview<UserData> overview;

    public JPanelUserData(final LookupModifiable lookupModifiable) {
        // The SNMP check reads the model from the global WindowManager lookup, not from the lookup
        // passed in here.
        super(NAME,
              isSnmpVersion() ? "Definition.Snmp.User.text" : "Definition.User.text",
              lookupModifiable);

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                // Uses replaceLookupItem rather than addLookupItem when the panel is shown;
                // componentHidden removes it again.
                getLookupModifiable().replaceLookupItem(JPanelUserData.this);
            }

            @Override
            public void componentHidden(final ComponentEvent e) {
                getLookupModifiable().removeLookupItem(JPanelUserData.this);
            }
        });
    }

    private static boolean isSnmpVersion() {
        final TeraConfigDataModel model = WindowManager.getInstance().getLookup().lookup(TeraConfigDataModel.class);

        return model != null && model.getConfigMetaData().isSnmpVersion();
    }

    @Override
    protected boolean isTitleEnabled() {
        return false;
    }

    @Override
    protected ObjectView<UserData> createDetail(AbstractTaskPanePanel detailPanel) {
        // Gets the same model and object reference that createOverview hands to the overview.
        return new UserAssignment(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    protected ObjectView<UserData> createOverview() {
        // Both objects are stored in fields so that removeNotify can destroy them.
        userDataTableModel = new UserDataTableModel(getModel());
        overview = new DefaultDefinitionOverview<>(getLookupModifiable(), getObjectReference(), UserData.class, userDataTableModel, 5);
        // The edit-mode title and message come from the UserAssignment bundle, the same class that
        // builds the detail view.
        overview.setEditModeTitle(NbBundle.getMessage(UserAssignment.class, "UserAssignment.applycancelvalidator.message.title"));
        overview.setEditModeMessage(NbBundle.getMessage(UserAssignment.class, "UserAssignment.applycancelvalidator.message"));
        return overview;
    }

    @Override
    protected void updateImpl() {
        // Only switch-backed models are reloaded; for any other model this update does nothing.
        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (final ConfigException ex) {
                // Neither exception is rethrown: a ConfigException shows an error pane and a
                // BusyException shows the busy dialog.
                ConfigErrorOptionPane.showError("Config", ex);
            } catch (final BusyException e) {
                BusyDialog.showDialog();
            }
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        // Nulling each field after destroy means a later removeNotify does not destroy the same
        // object twice.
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
