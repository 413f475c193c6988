/*
 * Defines services that build TaskPane instances for a group ID, and a helper that picks the
 * service. Utility.createTaskPane scans all TaskPaneProvider instances in the default Lookup and
 * lets the first whose group ID equals the requested one build the pane. Abstract implementations
 * delegate to Utility.create with their stored title and group ID, and DefaultProvider registers
 * itself for the default group with an empty title.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.Groupable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.panel.TaskPane;

import java.util.Collection;

import javax.swing.UIManager;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Instances of this class create a new {@link TaskPane} for a given
 * {@link LookupModifiable} instance. Providers are selected by their group ID.
 *
 */
public interface TaskPaneProvider extends Groupable {

    public static final String DEFAULT_TASKPANE_GROUP = TaskPaneProvider.class.getName() + ".defaultTaskPaneGroup";

    public TaskPane createTaskPane(LookupModifiable lookupModifiable);

    @ServiceProviders(value = {
        @ServiceProvider(service = TaskPaneProvider.class)}
    )
    public final static class DefaultProvider extends Abstract {

        public DefaultProvider() {
            super(DEFAULT_TASKPANE_GROUP, "");
        }

    }

    /**
     * Holds a fixed group ID and title; subclasses choose whether the pane starts collapsed by
     * overriding isCollapsed.
     */
    public static abstract class Abstract implements TaskPaneProvider {

        private final String groupID;
        private final String title;

        public Abstract(String groupID, String title) {
            this.groupID = groupID;
            this.title = title;
        }

        @Override
        public final String getGroupID() {
            return groupID;
        }

        @Override
        public TaskPane createTaskPane(LookupModifiable lookupModifiable) {
            // The group ID also becomes the pane's component name.
            return TaskPaneProvider.Utility.getInstance().create(title, groupID, isCollapsed(lookupModifiable));
        }

        /**
         * Hook for subclasses, given the same LookupModifiable passed to createTaskPane; by
         * default panes start expanded.
         */
        protected boolean isCollapsed(LookupModifiable lookupModifiable) {
            return false;
        }

    }

    public final static class Utility {

        private static Utility INSTANCE = null;

        private Utility() {
        }

        public static Utility getInstance() {
            // Creation and read happen under the class lock, so concurrent first calls still
            // create a single instance.
            synchronized (Utility.class) {
                if (null == INSTANCE) {
                    INSTANCE = new Utility();
                }
                return INSTANCE;
            }
        }

        public TaskPane createTaskPane(final String groupID, final LookupModifiable lookupModifiable) {
            // Null or empty IDs never match and return null without consulting the lookup.
            if (null == groupID || groupID.isEmpty()) {
                return null;
            }
            final Collection<? extends TaskPaneProvider> taskPaneProviders = Lookup.getDefault().lookupAll(TaskPaneProvider.class);
            // With several providers for one ID, the first in lookup order wins; asking for
            // DEFAULT_TASKPANE_GROUP reaches DefaultProvider unless another provider for that ID
            // comes first, and yields an expanded pane with an empty title and that ID as its
            // name.
            for (TaskPaneProvider taskPaneProvider : taskPaneProviders) {
                if (groupID.equals(taskPaneProvider.getGroupID())) {
                    // create the task pane.
                    return taskPaneProvider.createTaskPane(lookupModifiable);
                }
            }
            // No provider for the ID yields null, so callers must handle a missing pane.
            return null;
        }

        public final TaskPane create(String title, String name, boolean isCollapsed) {
            // create a default TaskPane and configure for collapsing capability
            TaskPane taskPane = new TaskPane(title);
            taskPane.setName(name);
            taskPane.setBackground(UIManager.getColor("TaskPane.panelBackground"));
            taskPane.setCollapsed(isCollapsed);
            return taskPane;
        }

    }

}
