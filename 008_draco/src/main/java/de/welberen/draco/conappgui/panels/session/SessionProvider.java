/*
 * Registers the session panel and the task pane that holds it with the NetBeans lookup through
 * @ServiceProvider, so both are found without explicit wiring. Both use GROUP_ID_SESSION, which
 * links the panel to that task pane's group. The panel itself is a JPanelSession built over the
 * lookup it is given.
 */
package de.welberen.draco.conappgui.panels.session;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.provider.AbstractGroupableTokenPanelProvider;
import de.welberen.draco.common.ui.panel.provider.PanelProvider;
import de.welberen.draco.components.TaskPaneProvider;
import de.welberen.draco.components.panel.TaskPane;
import de.welberen.draco.conappgui.DracoConAppToken;

import javax.swing.JPanel;
import org.openide.util.lookup.ServiceProvider;

public interface SessionProvider {

    static final String GROUP_ID_SESSION = "TaskPane.Session";// NOI18N.

@ServiceProvider(service = PanelProvider.class)
public static final class SessionPanelProvider extends
            AbstractGroupableTokenPanelProvider implements PanelProvider.Default {

        public SessionPanelProvider() {
            super("", GROUP_ID_SESSION, DracoConAppToken.SESSION);
        }

        @Override
        public JPanel createPanel(LookupModifiable lookup) {
            // Each call builds a new panel bound to the caller's lookup.
            return new JPanelSession(lookup);
        }

        @Override
        public int getDefaultPosition() {
            return 1001;
        }

    }

    @ServiceProvider(service = TaskPaneProvider.class)
    public final static class SessionTaskPane extends TaskPaneProvider.Abstract {

        public SessionTaskPane() {
            // Uses the same group id as the panel provider, which is what places the session panel
            // in this pane.
            super(GROUP_ID_SESSION, "");
        }

        @Override
        public TaskPane createTaskPane(LookupModifiable lookupModifiable) {
            return super.createTaskPane(lookupModifiable);
        }
    }
}
