/*
 * Registers the Monitoring group through NetBeans Lookup. One provider supplies the task pane for
 * the group id below. The other supplies a panel in that group, tagged with the MONITORING token,
 * that builds a fresh JPanelLog on each request.
 */
package de.welberen.draco.conappgui.log;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.components.panel.TaskPane;
import de.welberen.draco.conappgui.DracoConAppToken;

import javax.swing.JPanel;
import org.openide.util.lookup.ServiceProvider;

public interface MonitoringProvider {

    /**
     * Shared key that puts the task pane and the panel provider into one group.
     */
    public static final String GROUP_ID_MONITORING = "TaskPane.Monitoring";

    @ServiceProvider(service = TaskPaneProvider.class)
    static final class MonitoringTaskPane extends TaskPaneProvider.Abstract {

        public MonitoringTaskPane() {
            super(GROUP_ID_MONITORING, "");
        }

        @Override
        public TaskPane createTaskPane(LookupModifiable lookupModifiable) {
            return super.createTaskPane(lookupModifiable);
        }

    }

    @ServiceProvider(service = PanelProvider.class)
    static final class MonitoringPanelProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {

        public MonitoringPanelProvider() {
            super("", GROUP_ID_MONITORING, DracoConAppToken.MONITORING);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookupModifiable) {
            // Each call makes a new panel, but all panels share JPanelLog's static model and the
            // one log server.
            return new JPanelLog(lookupModifiable);
        }

        @Override
        public int getDefaultPosition() {
            return 1001;
        }
    }

}
