/*
 * Registers the user section of the configuration tool through NetBeans @ServiceProvider. It has a
 * task pane group keyed "TaskPane.User" and a panel provider placed in that group for the
 * full-configuration token. The panel provider's display name switches between the matrix and SNMP
 * labels depending on the config metadata. It builds the overview panel only when a config model
 * is present and the user is an admin or no rights feature exists.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface UserProvider {
    /**
     * Group id shared by the task pane and the panel provider; it is also the bundle key for the
     * pane title.
     */
    public static final String GROUP_ID_ASSIGNMENT = "TaskPane.User";

    @ServiceProvider(service = TaskPaneProvider.class)
    public static final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_ASSIGNMENT, NbBundle.getMessage(UserProvider.class, GROUP_ID_ASSIGNMENT));
        }

        @Override
        protected boolean isCollapsed(LookupModifiable lookupModifiable) {
            // The user task pane is never shown collapsed.
            return false;
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class UserDataPanelProvider extends AbstractGroupableTokenPanelProvider {

        public UserDataPanelProvider() {
            super(NbBundle.getMessage(UserProvider.class, "TaskPane.User.Matrix"), GROUP_ID_ASSIGNMENT, ConfigurationToolToken.FULL_CONFIGURATION);
        }

        public String getDisplayName(final LookupModifiable lookupModifiable) {
            // Uses the SNMP label when the loaded config reports an SNMP version, and the matrix
            // label otherwise, including when no model is loaded.
            return isSnmpVersion(lookupModifiable) ? NbBundle.getMessage(UserProvider.class, "TaskPane.User.Snmp") : NbBundle.getMessage(UserProvider.class, "TaskPane.User.Matrix");
        }

        private static boolean isSnmpVersion(LookupModifiable lookup) {
            TeraConfigDataModel model = lookup.getLookup().lookup(TeraConfigDataModel.class);
            return model != null && model.getConfigMetaData().isSnmpVersion();
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);

            // A missing UserRightsFeature counts as full rights; otherwise only admins get the
            // panel.
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin())) {
                // Maps the "DEFINITION_USER" id to the user detail panel class before the overview
                // panel is returned.
                ObjectToPanelProvider.PanelIdManager.put("DEFINITION_USER", JPanelUserData.class);
                return new JPanelOverView(lookupModifiable);
            }

            // Returns null when there is no model or the user is not an admin.
            return null;
        }

    }
}
