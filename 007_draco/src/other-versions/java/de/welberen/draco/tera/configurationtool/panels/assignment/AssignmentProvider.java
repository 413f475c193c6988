/*
 * Defines the assignment task pane group id and a TaskPane provider for it; the title comes from
 * the bundle entry keyed by that id. The pane is built only when the lookup holds a
 * TeraConfigDataModel whose metadata is not an SNMP version. When it is shown, it is never
 * collapsed.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import org.jdesktop.swingx.JXTaskPane;
import org.openide.util.NbBundle;

public interface AssignmentProvider {

    public final static String GROUP_ID_ASSIGNMENT = "TaskPane.Assignment";

    public static final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_ASSIGNMENT, NbBundle.getMessage(AssignmentProvider.class, GROUP_ID_ASSIGNMENT));
        }

        @Override
        public JXTaskPane createTaskPane(final LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            // Returning null means no assignment pane is offered for a missing model or an SNMP
            // version.
            if (model == null || model.getConfigMetaData().isSnmpVersion()) {
                return null;
            }

            return super.createTaskPane(lookupModifiable);
        }

        @Override
        protected boolean isCollapsed(final LookupModifiable lookupModifiable) {
            // The pane always opens expanded.
            return false;
        }
    }

}
