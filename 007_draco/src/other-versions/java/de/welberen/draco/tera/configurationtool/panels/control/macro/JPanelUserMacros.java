/*
 * Builds a two-part user macro panel: a table of users on the overview side and a MacroAssignment
 * detail view on the other. Both parts are built with the same object reference from the
 * superclass. createOverview creates the table model and overview and keeps them in fields.
 * removeNotify destroys them and clears the fields. updateImpl refreshes the data by reloading
 * configuration, but only when the model is a TeraSwitchDataModel.
 */
package de.welberen.draco.tera.configurationtool.panels.control.macro;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.configurationtool.panels.user.UserDataTableModel;
import de.welberen.draco.tera.configurationtool.panels.utils.OpenMatrixViewAction;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.util.logging.Logger;

/**
 * This panel holds the {@link DefaultDefinitionOverview} of available Users.
 *
 * @see DefaultDefinitionOverview
 * @see MacroAssignment
 */
public class JPanelUserMacros extends AbstractDefinitionPanel<UserData> {

    private static final Logger LOG = Logger.getLogger(JPanelUserMacros.class.getName());
    /**
     * Identifier handed to the superclass constructor as this panel's name.
     */
    public static final String NAME = "MACRO_USER";
    /**
     * Created in createOverview and destroyed and set to null in removeNotify, so it is null
     * before the overview is built and after removal.
     */
    private DefaultDefinitionOverview<UserData> overview;
    private UserDataTableModel userDataTableModel;

    /* this composite edit/overview panel consists of two
     * views:
     * a) {@link DefaultDefinitionOverview} for given UserData,
     * b) {@link MacroAssignment} for given UserData
     *
     * @param lookupModifiable lookup
     */
    public JPanelUserMacros(final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelUserMacros.User.Title", lookupModifiable);
    }

    /**
     * @return always <code>false</code>
     */
    @Override
    protected boolean isTitleEnabled() {
        return false;
    }

    /**
     * Creates the {@link MacroAssignment} detail view.
     *
     * @param taskPanel unused
     * @return a definition view
     */
    @Override
    protected ObjectView<UserData> createDetail(final AbstractTaskPanePanel taskPanel) {
        // The detail view receives the same object reference as the overview and this panel as its
        // history component.
        return new MacroAssignment<>(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    /**
     * Create the "overview"-ObjectView.
     *
     * @return {@link ObjectView} which holds a list of {@link UserData}
     */
    @Override
    protected ObjectView<UserData> createOverview() {
        userDataTableModel = new UserDataTableModel(getModel());
        overview = new DefaultDefinitionOverview<>(getLookupModifiable(), getObjectReference(), UserData.class, userDataTableModel, 5);
        // The open-matrix-view context menu action is added only when the model is a
        // SwitchDataModel. Other models get the overview table without it.
        if (getModel() instanceof SwitchDataModel) {
            overview.addContextMenuAction(new OpenMatrixViewAction<>(getLookupModifiable(), overview.getTable()));
        }
        return overview;
    }

    @Override
    public void removeNotify() {
        // The superclass cleanup runs first; then the table model and overview are destroyed.
        // Setting each field to null makes a second removeNotify skip the destroy calls instead of
        // repeating them.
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
        if (getModel() instanceof TeraSwitchDataModel) {
            // Reload failures are handled differently. A ConfigException is reported through
            // CfgError. A BusyException is only logged as a warning, with no retry, so the shown
            // data stays as it was.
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
