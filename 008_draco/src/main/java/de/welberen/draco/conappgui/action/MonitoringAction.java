/*
 * Opens a single monitoring tab in the main view's tabbed pane. resultChanged runs on construction
 * and whenever MonitoringFeature entries in the window manager's lookup change, and it disables
 * the action while any tab carries the MONITORING token. The runnable creates the tab, tags it
 * with that token and listens on the pane, so the action is enabled again once that tab is
 * removed.
 */
package de.welberen.draco.conappgui.action;

import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.conappgui.DracoConAppToken;
import de.welberen.draco.conappgui.action.support.MonitoringFeature;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.Collection;

import javax.swing.JTabbedPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

/**
 * The menu item for monitoring all session states
 */
public class MonitoringAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.monitoring";

    /**
     * Kept in a field so the lookup result and its listener stay reachable. Its content is never
     * read; it only triggers resultChanged.
     */
    private final Lookup.Result<MonitoringFeature> lookupResult;


    public MonitoringAction() {
        super(NbBundle.getMessage(MonitoringAction.class, "action.monitoring"));
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/monitoring.png", "de/welberen/draco/common/ui/resources/darkui/18x18/monitoring.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/monitoring.png", "de/welberen/draco/common/ui/resources/darkui/24x24/monitoring.png"));

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(MonitoringFeature.class);
        lookupResult.addLookupListener(this);
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new MonitoringRunnable().run();
    }

    @Override
    public void resultChanged(LookupEvent le) {
        boolean isEnabled = true;
        // The cast throws ClassCastException if the main view's component is not a JTabbedPane. A
        // null component passes through and leaves the action enabled.
        final JTabbedPane pane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
        if (pane != null) {
            for (final Component comp : pane.getComponents()) {
                if (comp instanceof TabPanel) {
                    final Collection<Token> tokens = ((TabPanel) comp).getTokens();
                    for (final Token token : tokens) {
                        // Example: with three tabs of which only the second holds MONITORING,
                        // isEnabled ends up false. Components that are not TabPanel are skipped.
                        if (DracoConAppToken.MONITORING.equals(token)) {
                            isEnabled = false;
                        }
                    }
                }
            }
        }
        setEnabled(isEnabled);
    }

    private final class MonitoringRunnable extends TabPanelRunnable<MonitoringModel> {
        MonitoringRunnable() {
            super(MonitoringModel.class);
        }

        @Override
        public void run() {
            final TabPanel tabPanel = createTabPanel(NbBundle.getMessage(MonitoringAction.class, "action.monitoring"));
            // A null panel means no tab was created, so no token or listener is added.
            if (null == tabPanel) {
                return;
            }
            tabPanel.addTokens(DracoConAppToken.MONITORING);

            tabPanel.requestFocus();

            // re-enable the action once the monitoring tab has been closed
            final JTabbedPane pane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
            // The listener reacts only to the removal of this exact tab and then unregisters
            // itself, so closing other tabs does not re-enable the action.
            pane.addContainerListener(new ContainerAdapter() {
                @Override
                public void componentRemoved(ContainerEvent e) {
                    if (tabPanel.equals(e.getChild())) {
                        MonitoringAction.this.setEnabled(true);
                        pane.removeContainerListener(this);
                    }
                }
            });
        }

        @Override
        protected MonitoringModel createModel() {
            return new MonitoringModel();
        }
    }

    /**
     * Has no members; it only serves as the model type of the monitoring tab.
     */
    private final class MonitoringModel {
    }
}
