/*
 * Registers the assignment task pane as a TaskPaneProvider. The pane is built only when the lookup
 * holds a TeraConfigDataModel whose configuration meta data does not report an SNMP version;
 * otherwise createTaskPane returns null.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.components.panel.TaskPane;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

public interface AssignmentProvider {

    /**
     * Used both as the group id and as the bundle key for the pane title.
     */
    public final static String GROUP_ID_ASSIGNMENT = "TaskPane.Assignment";

    @ServiceProvider(service = TaskPaneProvider.class)
    public static final class AssignmentTaskPane extends TaskPaneProvider.Abstract {

        public AssignmentTaskPane() {
            super(GROUP_ID_ASSIGNMENT, NbBundle.getMessage(AssignmentProvider.class, GROUP_ID_ASSIGNMENT));
        }

        @Override
        public TaskPane createTaskPane(LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            // A missing model and an SNMP configuration both fall through to null.
            if (model != null && !model.getConfigMetaData().isSnmpVersion()) {
                return super.createTaskPane(lookupModifiable);
            }

            return null;
        }

        /**
         * Always false, so this pane is never started collapsed, whatever the lookup holds.
         */
        @Override
        protected boolean isCollapsed(LookupModifiable lookupModifiable) {
            return false;
        }
    }
}
