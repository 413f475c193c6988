/*
 * Defines the Control task-pane group and registers its pane provider. The pane is created only
 * for a configuration model that is not an SNMP version, and it is never collapsed. The group id
 * is also passed by the switch preview panel provider.
 */
package de.welberen.draco.tera.teraview.panels;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.components.panel.TaskPane;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import org.openide.util.lookup.ServiceProvider;

public interface ControlProvider {

    public final static String GROUP_ID_CONTROL = "TaskPane.Control";

    @ServiceProvider(service = TaskPaneProvider.class)
    public static final class ControlTaskPane extends TaskPaneProvider.Abstract {

        public ControlTaskPane() {
            super(ControlProvider.GROUP_ID_CONTROL, Bundle.TaskPane_Control());
        }

        @Override
        public TaskPane createTaskPane(LookupModifiable lookupModifiable) {
            final TeraConfigDataModel model = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
            // Without a model, or for an SNMP-version configuration, no pane is built and null is
            // returned.
            if (null != model && !model.getConfigMetaData().isSnmpVersion()) {
                return super.createTaskPane(lookupModifiable);
            } else {
                return null;
            }
        }

        @Override
        protected boolean isCollapsed(final LookupModifiable lookupModifiable) {
            return false;
        }

    }

}
