/*
 * A definition panel that lists users in a table and shows the selected user's macro keys in a
 * detail view. createOverview builds the table model and overview and keeps both in fields, and
 * removeNotify destroys and clears them. createDetail builds a MacroAssignment bound to the same
 * lookup, model and object reference, so a table selection drives the detail view. updateImpl
 * reloads configuration data when the model is a Tera switch model.
 */
package de.welberen.draco.tera.configurationtool.panels.control.macro;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.configurationtool.panels.definition.user.UserDataTableModel;
import de.welberen.draco.tera.configurationtool.panels.utils.OpenMatrixViewAction;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.logging.Logger;

public class JPanelUserMacros extends AbstractDefinitionPanel<UserData> {

    private static final Logger LOG = Logger.getLogger(JPanelUserMacros.class.getName());

    public static final String NAME = "MACRO_USER";

    private DefaultDefinitionOverview<UserData> overview;
    private UserDataTableModel userDataTableModel;

    public JPanelUserMacros(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelUserMacros.User.Title", lookupModifiable);
    }

    @Override
    protected boolean isTitleEnabled() {
        // Returns false, so the panel shows no title of its own; the tab that JPanelMacros adds it
        // to already carries this title text.
        return false;
    }

    @Override
    protected ObjectView<UserData> createDetail(AbstractTaskPanePanel panel) {
        // This panel is passed as the history component of the detail view.
        return new MacroAssignment<>(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    protected ObjectView<UserData> createOverview() {
        userDataTableModel = new UserDataTableModel(getModel());
        overview = new DefaultDefinitionOverview<>(getLookupModifiable(), getObjectReference(), UserData.class, userDataTableModel, 5);

        // Other model types get the table without the matrix-view menu entry.
        if (getModel() instanceof SwitchDataModel) {
            overview.addContextMenuAction(new OpenMatrixViewAction<>(getLookupModifiable(), overview.getTable()));
        }

        return overview;
    }

    @Override
    public void removeNotify() {
        // Base cleanup runs first; the table model and overview are then destroyed and nulled, so
        // a repeated removeNotify does nothing and a later createOverview starts fresh.
        super.removeNotify();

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
        // Models that are not Tera switch models are left without a reload.
        if (getModel() instanceof TeraSwitchDataModel) {
            // A config failure is shown to the user in an error display, while a busy matrix is
            // only logged and the data already loaded stays in place.
            try {
                ((TeraSwitchDataModel) getModel()).reloadConfigData();
            } catch (ConfigException ex) {
                CfgError.showError("Config", ex);
            } catch (BusyException ex) {
                LOG.warning("matrix system is busy");
            }
        }
    }

}
