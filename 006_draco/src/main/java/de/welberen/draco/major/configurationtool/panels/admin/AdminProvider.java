/*
 * Adds an administration task pane through the service-provider lookup. createTaskPane builds the
 * pane only when the context lookup holds a MajorSwitchDataModel and a UserRightsFeature that
 * reports admin rights. In every other case it returns null, so no pane appears. The group id also
 * serves as the bundle key for the pane title.
 */
package de.welberen.draco.major.configurationtool.panels.admin;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

public interface AdminProvider {

    /**
     * Serves both as the task pane group id and as the resource bundle key for its localized
     * title.
     */
    public static final String GROUP_ID_ADMIN = "TaskPane.Administration";

    @ServiceProvider(service = TaskPaneProvider.class)
    public static final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_ADMIN, NbBundle.getMessage(AdminProvider.class, GROUP_ID_ADMIN));
        }

        @Override
        public de.welberen.draco.components.panel.TaskPane createTaskPane(LookupModifiable lookupModifiable) {
            final MajorSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class);

            // Without a switch data model this context gets no admin pane at all, whatever the
            // user's rights.
            if (null == switchDataModel) {
                return null;
            }

            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // A missing UserRightsFeature counts the same as a user without admin rights.
            if (userRightsFeature != null && userRightsFeature.isAdmin()) {
                return super.createTaskPane(lookupModifiable);
            } else {
                return null;
            }
        }
    } // TaskPane
}
