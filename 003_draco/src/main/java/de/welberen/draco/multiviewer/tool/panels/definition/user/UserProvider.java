/*
 * Registers, through NetBeans service lookup, a task pane group for user definition and a panel
 * provider that opens the user overview in that group for the configuration tool. The provider
 * returns a panel only when a multiviewer configuration model is in the lookup and either there is
 * no rights feature or the current user is an admin; otherwise it returns null. Before building
 * the panel it maps the DEFINITION_USER id to JPanelUser.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.user;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.multiviewer.common.panels.ObjectToPanelProvider;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

public interface UserProvider {

    /**
     * Shared id linking the task pane with the panel provider placed in it.
     */
    final static public String GROUP_ID_ASSIGNMENT = "TaskPane.User";

    @NbBundle.Messages({"UserProvider.Definition=Definition"})
    @ServiceProvider(service = TaskPaneProvider.class)
    final static class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_ASSIGNMENT, Bundle.UserProvider_Definition());
        }

        @Override
        protected boolean isCollapsed(LookupModifiable lookupModifiable) {
            // The pane always starts expanded.
            return false;
        }
    }


    @NbBundle.Messages({"UserProvider.User=User"})
    @ServiceProvider(service = PanelProvider.class)
    public final static class UserDataPanelProvider extends AbstractGroupableTokenPanelProvider {

        public UserDataPanelProvider() {
            super(Bundle.UserProvider_User(), GROUP_ID_ASSIGNMENT, ConfigurationToolToken.CONFIGURATION);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            final MultiviewerConfigDataModel model = lookupModifiable.getLookup().lookup(MultiviewerConfigDataModel.class);
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);

            // A missing rights feature is treated as full access, so the check only restricts when
            // the feature is present.
            if (null != model && (userRightsFeature == null || userRightsFeature.isAdmin())) {
                ObjectToPanelProvider.PanelIdManager.put("DEFINITION_USER", JPanelUser.class);
                return new JPanelOverView(lookupModifiable);
            }

            return null;
        }
    }
}
