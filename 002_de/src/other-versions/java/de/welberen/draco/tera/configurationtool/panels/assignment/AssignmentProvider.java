/*
 * Declares the group id for the assignment task pane and a TaskPane provider for that group,
 * titled by the bundle message whose key is that same id.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TaskPaneProvider;

import org.openide.util.NbBundle;

public interface AssignmentProvider {

    final static String GROUP_ID_ASSIGNMENT = "TaskPane.Assignment";

    public static final class TaskPane extends TaskPaneProvider.Abstract {
        public TaskPane() {
            super(GROUP_ID_ASSIGNMENT, NbBundle.getMessage(AssignmentProvider.class, GROUP_ID_ASSIGNMENT));
        }

        @Override
        protected boolean isCollapsed(final LookupModifiable lookupModifiable) {
            // Returning false keeps the assignment pane expanded for every lookup.
            return false;
        }
    }

}
