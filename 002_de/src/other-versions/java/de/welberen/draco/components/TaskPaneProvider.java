package de.welberen.draco.components;

import de.welberen.draco.common.feature.Groupable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.panel.TaskPane;

import javax.swing.UIManager;

import org.openide.util.Lookup;

/**
 * This interface describes a service as using the {@link Lookup} mechanism to create and return a
 * {@link TaskPane} for the TaskPanel.
 */
public interface TaskPaneProvider extends Groupable {

    /**
     * The StringConstant for the TaskpaneGroup identifying the default task pane.
     */
    public static final String DEFAULT_TASKPANE_GROUP = TaskPaneProvider.class.getName() + ".defaultTaskPaneGroup";

    /**
     * Creates and returns a {@link TaskPane} that can be used to easily fill the TaskPanel.
     * 
     * @param modifiable
     *            Reference on the Lookup owning this {@link TaskPaneProvider}
     * @return the created {@link TaskPane}
     */
    public TaskPane createTaskPane(LookupModifiable modifiable);

    /**
     * This utility implements the lookup mechanisms and provides the interface based on groups to the clients of the
     * {@link TaskPaneProvider}.
     */
    public static final class Utility {

        private static Utility instance = null;

        private Utility() {
        }

        /**
         * Lazily created under the class lock, so concurrent callers share one instance.
         */
        public static Utility getInstance() {
            synchronized (Utility.class) {
                if (null == instance) {
                    instance = new Utility();
                }

                return instance;
            }
        }

        /**
         * Helper method to construct a {@link TaskPane} from the lookup by specifying the groupID. The
         * {@link TaskPane} has to be provided by a {@link TaskPaneProvider} found in the default lookup.
         * 
         * @param groupID
         *            the GroupID to use lookup for {@link TaskPaneProvider}
         * @param model
         *            the {@link LookupModifiable} to pass to the TaskpaneProvider
         * @return created {@link TaskPane} or null if non could be created.
         */
        public TaskPane createTaskPane(String groupID, LookupModifiable model) {
            // Null or empty group IDs return null without consulting the lookup.
            if (null == groupID || groupID.isEmpty()) {
                return null;
            }

            // The first provider with a matching group ID wins; lookupAll order decides among
            // duplicates.
            for (TaskPaneProvider taskPaneProvider : Lookup.getDefault().lookupAll(TaskPaneProvider.class)) {
                if (groupID.equals(taskPaneProvider.getGroupID())) {
                    return taskPaneProvider.createTaskPane(model);
                }
            }

            return null;
        }

        /**
         * Returns a newly created {@link TaskPane} with the given title, name and collapsed state.
         * 
         * @return the created {@link TaskPane}
         */
        public TaskPane create(String title, String name, boolean isCollapsed) {
            TaskPane taskPane = new TaskPane(title);
            taskPane.setName(name);
            taskPane.setBackground(UIManager.getColor("TaskPane.panelBackground"));
            taskPane.setCollapsed(isCollapsed);
            return taskPane;
        }
    }

    /**
     * An abstract implementation for a {@link TaskPaneProvider} where the created {@link TaskPane} has the given title
     * and the GroupID as name.
     */
    public abstract static class Abstract implements TaskPaneProvider {

        private final String groupID;
        private final String title;

        /**
         * The group ID is also used as the created pane's name.
         */
        public Abstract(String groupID, String title) {
            this.groupID = groupID;
            this.title = title;
        }

        @Override
        public final String getGroupID() {
            return groupID;
        }

        @Override
        public TaskPane createTaskPane(LookupModifiable modifiable) {
            return TaskPaneProvider.Utility.getInstance().create(title, groupID, isCollapsed(modifiable));
        }

        /**
         * Override to choose the collapsed state per modifiable; by default panes start expanded.
         */
        protected boolean isCollapsed(LookupModifiable modifiable) {
            return false;
        }
    }

    /**
     * A default implementation for a {@link TaskPaneProvider} that uses the {@link #DEFAULT_TASKPANE_GROUP} as GroupID.
     */
    public final static class DefaultProvider extends Abstract {

        /**
         * Default group with an empty title.
         */
        public DefaultProvider() {
            super(DEFAULT_TASKPANE_GROUP, "");
        }
    }
}
