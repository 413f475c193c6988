/*
 * Registers an administration task pane provider whose createTaskPane returns a pane only when the
 * lookup holds a MultiviewerSwitchDataModel and that model is a DemoSwitchDataModel or the
 * lookup's UserRightsFeature reports admin rights; otherwise it returns null.
 */
package de.welberen.draco.multiviewer.tool.panels.admin;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.components.panel.TaskPane;
import de.welberen.draco.multiviewer.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import org.openide.util.lookup.ServiceProvider;

public interface AdminProvider {

    /**
     * Group id passed to the superclass; the same text is the resource key of the pane's title.
     */
    public static final String GROUP_ID_ADMIN = "TaskPane.Administration";

    /**
     * The ServiceProvider annotation registers this class so it is found when TaskPaneProvider
     * services are looked up.
     */
    @ServiceProvider(service = TaskPaneProvider.class)
    public static final class AdminTaskPane extends TaskPaneProvider.Abstract {

        public AdminTaskPane() {
            super(GROUP_ID_ADMIN, Bundle.TaskPane_Administration());
        }

        @Override
        public TaskPane createTaskPane(LookupModifiable lookupModifiable) {
            final MultiviewerSwitchDataModel model = lookupModifiable.getLookup().lookup(MultiviewerSwitchDataModel.class);
            if (null == model) {
                return null;
            }
            // only shown for the demo model or for users with admin rights
            final UserRightsFeature urf = lookupModifiable.getLookup().lookup(UserRightsFeature.class);
            // A missing UserRightsFeature counts as no admin rights.
            if (!(model instanceof DemoSwitchDataModel) && (urf == null || !urf.isAdmin())) {
                return null;
            }
            return super.createTaskPane(lookupModifiable);
        }

    }

}
