/*
 * Defines the Control task-pane group, keyed by GROUP_ID_CONTROL. Its pane is built only when the
 * lookup holds a TeraConfigDataModel whose metadata is not an SNMP version, and it is never
 * collapsed.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import org.jdesktop.swingx.JXTaskPane;

public interface ControlProvider {

    /**
     * ExtendedSwitchProvider repeats this same string as its own private constant, and the two
     * copies are not linked to each other.
     */
    public static final String GROUP_ID_CONTROL  = "TaskPane.Control";
    
    public final static class TaskPane extends de.welberen.draco.components.TaskPaneProvider.Abstract {

        public TaskPane() {
            super(GROUP_ID_CONTROL, Bundle.TaskPane_Control());
        }

        @Override
        public JXTaskPane createTaskPane(LookupModifiable context) {
            // the control group is not offered for SNMP configurations
            final TeraConfigDataModel model = context.getLookup().lookup(TeraConfigDataModel.class);
            // A missing data model and an SNMP configuration both end in null.
            if (model != null && !model.getConfigMetaData().isSnmpVersion()) {
                return super.createTaskPane(context);
            }
            return null;
        }

        @Override
        protected boolean isCollapsed(LookupModifiable context) {
            return false;
        }
    }
}
