/*
 * Declares the control task pane group id and registers a TaskPaneProvider for that group through
 * the ServiceProvider annotation, titled from the bundle.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TaskPaneProvider;
import org.openide.util.lookup.ServiceProvider;

public interface ControlProvider {

    public static final String GROUP_ID_CONTROL = "TaskPane.Control";

    @ServiceProvider(service = TaskPaneProvider.class)
    public static final class TaskPane extends TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_CONTROL, Bundle.TaskPane_Control());
        }

        /**
         * Returns false for any lookup, so the pane is never shown collapsed.
         */
        @Override
        protected boolean isCollapsed(LookupModifiable lookupModifiable) {
            return false;
        }

    }

}
