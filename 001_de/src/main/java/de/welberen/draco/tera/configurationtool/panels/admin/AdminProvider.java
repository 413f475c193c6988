/*
 * Registers an administration task pane with the NetBeans lookup as a TaskPaneProvider. Its group
 * id and bundle title both use GROUP_ID_ADMIN. createTaskPane builds the pane only when the lookup
 * holds a TeraSwitchDataModel and either that model is a DemoSwitchDataModel or a
 * UserRightsFeature reports admin rights; in every other case it returns null.
 */
package de.welberen.draco.tera.configurationtool.panels.admin;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.components.panel.TaskPane;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

public interface AdminProvider {
    
    /**
     * Serves as the pane's group id and as the key for the pane title in this package's message
     * bundle.
     */
    final static String GROUP_ID_ADMIN  = "TaskPane.Administration";
    
    @ServiceProvider(service = TaskPaneProvider.class)
    public static final class AdminTaskPane extends TaskPaneProvider.Abstract {

        public AdminTaskPane() {
            super(GROUP_ID_ADMIN, NbBundle.getMessage(AdminProvider.class, GROUP_ID_ADMIN));

        }

        @Override
        public TaskPane createTaskPane(LookupModifiable lookupModifiable) {
            final TeraSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
            if (null == switchDataModel) {
                return null;
            }            
            final UserRightsFeature userRightsFeature = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // A demo model skips the rights check, so a demo with no UserRightsFeature still gets
            // the pane. A real switch model with no feature, or with a non-admin user, gets null.
            if (!(switchDataModel instanceof DemoSwitchDataModel) && (userRightsFeature == null || !userRightsFeature.isAdmin())) {
                return null;
            }

            return super.createTaskPane(lookupModifiable);
        }
    }
}
