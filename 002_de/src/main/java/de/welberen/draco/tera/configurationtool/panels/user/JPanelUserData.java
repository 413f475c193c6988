/*
 * Builds the user definition panel from an overview table of UserData and a detail editor on top
 * of the shared definition panel base. The base supplies the lookup, model and object reference,
 * and both views are constructed from these, so the overview and the detail work against the same
 * selected user. An update reloads configuration from a switch model and reports failures through
 * dialogs instead of throwing.
 */
package de.welberen.draco.tera.configurationtool.panels.user;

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

import org.openide.util.NbBundle;

@SuppressWarnings("ClassWithoutLogger")
final class JPanelUserData extends AbstractDefinitionPanel<UserData> {

    /**
     * Panel id, passed to the base class together with the title resource key.
     */
    public static final String NAME = "USER_USERDATA";

    public JPanelUserData(final LookupModifiable lookupModifiable) {
        super(NAME, "Definition.User.text", lookupModifiable);
    }

    @Override
    protected ObjectView<UserData> createDetail(final AbstractTaskPanePanel panel) {
        // The detail receives this panel as its owner, not the panel parameter, along with the
        // same model and object reference the overview uses.
        return new UserAssignment(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    protected ObjectView<UserData> createOverview() {
        // Rows come from a UserDataTableModel over the base model, and the overview shares the
        // object reference with the detail.
        final DefaultDefinitionOverview<UserData> overview = new DefaultDefinitionOverview<>(getLookupModifiable(), getObjectReference(), UserData.class, new UserDataTableModel(getModel()), 5);
        // The edit-mode title and message are read from UserAssignment's resource bundle, so those
        // keys must exist there.
        overview.setEditModeTitle(NbBundle.getMessage(UserAssignment.class, "UserAssignment.applycancelvalidator.message.title"));
        overview.setEditModeMessage(NbBundle.getMessage(UserAssignment.class, "UserAssignment.applycancelvalidator.message"));
        return overview;
    }

    @Override
    protected void updateImpl() {
        // Only a switch-backed model can reload; for any other model type the update does nothing.
        if (getModel() instanceof TeraSwitchDataModel) {
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                // A configuration failure is shown as an error dialog instead of propagating, so
                // the update returns normally.
                CfgError.showError("Config", ex);
            } catch (BusyException e) {
                // A busy switch shows the busy dialog; the reload is not retried.
                BusyDialog.showDialog();
            }
        }
    }
}
