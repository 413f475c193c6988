/*
 * Registers two services for the overview group: a task pane provider for the group id, and a
 * panel provider that builds a JPanelOverview for the OVERVIEW token.
 */
package de.welberen.draco.conappgui.panels.overview;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.components.panel.TaskPane;
import de.welberen.draco.conappgui.DracoConAppToken;

import javax.swing.JPanel;
import org.openide.util.lookup.ServiceProvider;

public interface OverviewProvider {

    /**
     * Shared by the task pane and the panel provider, tying the panel to that pane.
     */
    public final static String GROUP_ID_OVERVIEW = "TaskPane.Overview";

    @ServiceProvider(service = TaskPaneProvider.class)
    public static final class OverviewTaskPane extends TaskPaneProvider.Abstract {
        public OverviewTaskPane() {
            super(GROUP_ID_OVERVIEW, "");
        }
        @Override
        public TaskPane createTaskPane(LookupModifiable lookupModifiable) {
            // Only delegates to the inherited implementation.
            return super.createTaskPane(lookupModifiable);
        }
    }

    @ServiceProvider(service = PanelProvider.class)
    public static final class OverviewPanelProvider extends AbstractGroupableTokenPanelProvider implements PanelProvider.Default {
        public OverviewPanelProvider() {
            super("", GROUP_ID_OVERVIEW, DracoConAppToken.OVERVIEW);
        }

        @Override
        public JPanel createPanel(final LookupModifiable lookupModifiable) {
            // Each call builds a new panel, whose constructor also sets up the UDP and finder
            // servers and adds a shutdown hook.
            return new JPanelOverview(lookupModifiable);
        }

        @Override
        public int getDefaultPosition() {
            return 1_000;
        }
    }
}
