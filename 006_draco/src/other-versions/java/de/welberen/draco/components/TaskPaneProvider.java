/*
 * Supplies collapsible JXTaskPane sections, each identified by a group ID, and finds their
 * providers through the global Lookup. Abstract keeps a group ID and title and builds its pane
 * through the Utility singleton's create method. That method names the pane after the group ID,
 * sets the content background from the look and feel, and applies the collapsed state, which
 * subclasses may derive from the LookupModifiable. Utility.createTaskPane maps a group ID to the
 * first registered provider that claims it.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.Groupable;
import de.welberen.draco.common.lookup.LookupModifiable;

import javax.swing.UIManager;

import org.jdesktop.swingx.JXTaskPane;
import org.openide.util.Lookup;

public interface TaskPaneProvider extends Groupable {

    /**
     * Group ID built from the interface's class name; DefaultProvider uses it with an empty title.
     */
    public final static String DEFAULT_TASKPANE_GROUP = TaskPaneProvider.class.getName() + ".defaultTaskPaneGroup";

    JXTaskPane createTaskPane(final LookupModifiable lookup);

    abstract class Abstract implements TaskPaneProvider {

        private final String groupID;
        private final String title;

        public Abstract(final String groupID, final String title) {
            this.groupID = groupID;
            this.title = title;
        }

        @Override
        public final String getGroupID() {
            return groupID;
        }

        @Override
        public JXTaskPane createTaskPane(final LookupModifiable lookupModifiable) {
            // The group ID becomes the pane's component name, and isCollapsed is asked only once,
            // when the pane is created.
            return TaskPaneProvider.Utility.getInstance().create(title, groupID, isCollapsed(lookupModifiable));
        }

        /**
         * Returns false, so panes start expanded unless a subclass reads a stored state from the
         * lookup.
         */
        protected boolean isCollapsed(final LookupModifiable lookupModifiable) {
            return false;
        }

    }

    final class DefaultProvider extends Abstract {

        /**
         * Provider for the default group; it does not provide stored states
         * ('collapsed')
         */
        public DefaultProvider() {
            super(TaskPaneProvider.DEFAULT_TASKPANE_GROUP, "");
        }

    }

    final class Utility {

        private static Utility INSTANCE = null;

        private Utility() {

        }

        /**
         * The instance is created lazily under the class lock, so concurrent first callers all get
         * the same object.
         */
        public static Utility getInstance() {
            synchronized (Utility.class) {
                if (null == INSTANCE) {
                    INSTANCE = new Utility();
                }
                return INSTANCE;
            }
        }

        /**
         * Returns null for a null or empty group ID and when no registered provider matches; if
         * several providers share an ID, the first in lookup order is used.
         */
        public JXTaskPane createTaskPane(final String groupID, final LookupModifiable lookupModifiable) {
            if (null == groupID || groupID.isEmpty()) {
                return null;
            }
            for (final TaskPaneProvider taskPaneProvider : Lookup.getDefault().lookupAll(TaskPaneProvider.class)) {
                if (groupID.equals(taskPaneProvider.getGroupID())) {
                    return taskPaneProvider.createTaskPane(lookupModifiable);
                }
            }
            return null;
        }

        public final JXTaskPane create(final String title, final String name, final boolean isCollapsed) {
            final JXTaskPane taskPane = new JXTaskPane(title);
            taskPane.setName(name);
            taskPane.getContentPane().setBackground(UIManager.getColor("TaskPane.panelBackground"));
            taskPane.setCollapsed(isCollapsed);
            return taskPane;
        }

    }
}
