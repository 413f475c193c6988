/*
 * Declares the group id shared by the definition panels and registers, through the service lookup,
 * a task pane for that group whose title comes from the resource bundle and which is never
 * collapsed.
 */
package de.welberen.draco.multiviewer.tool.panels.definition;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TaskPaneProvider;
import org.openide.util.lookup.ServiceProvider;

/**
 * Definitions-Gruppe & SubGruppen des Multiviewer Project
 */
public interface DefinitionProvider {

    /**
     * The same string is the bundle key of the pane title, and panel providers pass it as their
     * group id.
     */
    static final String GROUP_ID_ASSIGNMENT = "DefinitionProvider.Definition";

    @ServiceProvider(service = TaskPaneProvider.class)
    final static class TaskPane extends TaskPaneProvider.Abstract {
        public TaskPane() {
            super(GROUP_ID_ASSIGNMENT, Bundle.DefinitionProvider_Definition());
        }

        @Override
        protected boolean isCollapsed(final LookupModifiable lookupModifiable) {
            return false;
        }
    }
}
