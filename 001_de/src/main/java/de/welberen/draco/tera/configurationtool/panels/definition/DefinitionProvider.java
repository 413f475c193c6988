/*
 * Registers a task pane for the definition group through the NetBeans service lookup. The pane's
 * title is the bundle message whose key is the group id.
 */
package de.welberen.draco.tera.configurationtool.panels.definition;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TaskPaneProvider;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

public interface DefinitionProvider {
    
    /**
     * Serves both as the task pane group id and as the bundle key for the pane's title.
     */
    public final static String GROUP_ID_ASSIGNMENT = "TaskPane.Definition";      // NOI18N
    
    @ServiceProvider(service = TaskPaneProvider.class)
    public static final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(
                    DefinitionProvider.GROUP_ID_ASSIGNMENT, 
                    NbBundle.getMessage(DefinitionProvider.class, DefinitionProvider.GROUP_ID_ASSIGNMENT));
        }

        @Override
        protected boolean isCollapsed(LookupModifiable lookupModifiable) {
            // The pane is never shown collapsed, whatever the lookup holds.
            return false;
        }
        
    }
}
