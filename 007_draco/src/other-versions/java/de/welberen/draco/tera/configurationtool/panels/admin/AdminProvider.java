/*
 * Supplies the administration task pane. createTaskPane returns null unless a TeraSwitchDataModel
 * is in the lookup and either the user is an admin or the switch model is the demo model.
 */
package de.welberen.draco.tera.configurationtool.panels.admin;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import org.jdesktop.swingx.JXTaskPane;
import org.openide.util.NbBundle;

public interface AdminProvider {

    /**
     * Serves as both the group ID and the resource key for the pane title.
     */
    public static final String GROUP_ID_ADMIN = "TaskPane.Administration";

    final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_ADMIN, NbBundle.getMessage(
                    AdminProvider.class,
                    GROUP_ID_ADMIN));
        }

        @Override
        public JXTaskPane createTaskPane(LookupModifiable lookupModifiable) {
            final TeraSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
            // Without a switch model in the lookup, no pane is created.
            if (null == switchDataModel) {
                return null;
            }

            // A missing user rights feature counts as not admin outside demo mode.
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);

            // only admins see this pane, except in demo mode
            if (!(switchDataModel instanceof DemoSwitchDataModel) && (userRightsFeature == null || !userRightsFeature.isAdmin())) {
                return null;
            }

            return super.createTaskPane(lookupModifiable);
        }
    }

}
