/*
 * Registers, through ServiceProvider, two panel providers and one task pane that share the user
 * group id. Each panel provider builds its panel only when the given lookup holds a
 * MajorConfigDataModel and returns null otherwise. The task pane is withheld when the lookup has a
 * UserRightsFeature whose user is not an admin. It starts collapsed whenever a
 * MajorSwitchDataModel is present.
 */
package de.welberen.draco.major.configurationtool.panels.user;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import javax.swing.JPanel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;

@NbBundle.Messages({
	"TaskPane.User.Data=Benutzer",
	"TaskPane.User.Matrix=Matrizen"
})
public interface UserProvider {

	// Group id passed to both panel providers and to the task pane, which ties the panels to that
	// pane.
	public static final String GROUP_ID_USER = "TaskPane.User";

        @ServiceProvider(service = PanelProvider.class)
        public static final class UserDataPanelProvider extends AbstractGroupableTokenPanelProvider {

            public UserDataPanelProvider() {
                super(NbBundle.getMessage(UserProvider.class, "TaskPane.User.Data"), GROUP_ID_USER, ConfigurationToolToken.CONFIGURATION);
            }

            @Override
            public JPanel createPanel(final LookupModifiable data) {
                // Returning null means no panel is created for data without a
                // MajorConfigDataModel.
                if (null == data.getLookup().lookup(MajorConfigDataModel.class)) {
                    return null;
                }

                return new JPanelUserData(data);
            }
        }

	@ServiceProvider(service = PanelProvider.class)
	public static final class UserMatrixPanelProvider extends AbstractGroupableTokenPanelProvider {

            public UserMatrixPanelProvider() {
                super(NbBundle.getMessage(UserProvider.class, "TaskPane.User.Matrix"), GROUP_ID_USER, ConfigurationToolToken.CONFIGURATION);
            }

            @Override
            public JPanel createPanel(final LookupModifiable data) {
                if (null == data.getLookup().lookup(MajorConfigDataModel.class)) {
                    return null;
                }

                return new JPanelUserMatrix(data);
            }
        }

        @ServiceProvider(service = TaskPaneProvider.class)
        public static final class TaskPane extends TaskPaneProvider.Abstract {

            public TaskPane() {
                super(GROUP_ID_USER, NbBundle.getMessage(UserProvider.class, "TaskPane.User"));
            }

            @Override
            public de.welberen.draco.components.panel.TaskPane createTaskPane(LookupModifiable data) {
                final UserRightsFeature userRightsFeature = data.getLookup().lookup(UserRightsFeature.class);
                // With no UserRightsFeature in the lookup, the task pane is still created; only a
                // known non-admin user hides it.
                if (userRightsFeature != null && !userRightsFeature.isAdmin()) {
                    return null;
                }
                return super.createTaskPane(data); 
            }
            
            @Override
            protected boolean isCollapsed(LookupModifiable data) {
                // Collapsed exactly when switch data is present, where the user table is read-only
                // anyway.
                return null != data.getLookup().lookup(MajorSwitchDataModel.class);
            }

        }
}
