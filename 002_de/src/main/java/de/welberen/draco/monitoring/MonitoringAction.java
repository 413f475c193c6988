/*
 * Opens a monitoring tab in the application's main tabbed pane and keeps the action disabled while
 * such a tab exists. The constructor subscribes to SyslogFeature changes in the window manager's
 * lookup. Each change reruns resultChanged, which scans the tabs for a TabPanel carrying the
 * MONITORING token. Triggering the action runs MonitoringRunnable, which creates the tab, tags it
 * with that token and adds a container listener that re-enables the action once the tab is
 * removed. The tab's connection model also re-enables the action from closeConnection.
 */
package de.welberen.draco.monitoring;

import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.MessageVisitor;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.syslog.panel.SyslogFeature;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.Collection;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

/**
 * The action to open the Monitoring Tab Panel.
 */
@SuppressWarnings({"PublicInnerClass", "PublicInnerClass"})
public class MonitoringAction extends AbstractConvenienceAction implements LookupListener {

    // The action command string set on this action; it equals the resource key used for the
    // action's label.
    public static final String ID = "action.monitoring";

    // Held in a field so the lookup result stays strongly reachable for the action's lifetime, and
    // with it the listener registered on it.
    private final Lookup.Result<SyslogFeature> lookupResult;

    public MonitoringAction() {
        super(NbBundle.getMessage(MonitoringAction.class, "action.monitoring"));
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/monitoring.png", "de/welberen/draco/common/ui/resources/darkui/18x18/monitoring.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/monitoring.png", "de/welberen/draco/common/ui/resources/darkui/24x24/monitoring.png"));

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(SyslogFeature.class);
        lookupResult.addLookupListener(this);
        // Called once directly so the enabled state matches the current tabs before any lookup
        // change fires.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each invocation creates a new runnable and runs it synchronously on the caller's thread.
        new MonitoringRunnable().run();
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // Starts enabled and is switched off only when some tab carries the MONITORING token. With
        // no tabbed pane, or no TabPanel in it, the action stays enabled.
        boolean enabled = true;

        // Class.cast passes null through, but it throws ClassCastException if the main view's
        // component is not a JTabbedPane.
        final JTabbedPane tabbedPane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());

        if (tabbedPane != null) {
            l1:
            for (final Component comp : tabbedPane.getComponents()) {
                if (comp instanceof TabPanel) {
                    Collection<Token> tokens = ((TabPanel) comp).getTokens();
                    for (Token token : tokens) {
                        if (MonitoringToken.MONITORING.equals(token)) {
                            enabled = false;
                            // Continuing the outer loop skips this tab's remaining tokens. Later
                            // tabs are still scanned, but enabled can no longer become true.
                            continue l1;
                        }
                    }
                }
            }
        }

        setEnabled(enabled);
    }

    // Tab-creating task bound to MonitoringModel, the model type handed to the TabPanelRunnable
    // superclass.
    private final class MonitoringRunnable extends TabPanelRunnable<MonitoringModel> {

        MonitoringRunnable() {
            super(MonitoringModel.class);
        }

        @Override
        public void run() {
            final TabPanel tabPanel = createTabPanel(NbBundle.getMessage(MonitoringAction.class, "action.monitoring"));
            // A null tab panel from createTabPanel ends the run with no token added and no
            // listener installed.
            if (null == tabPanel) {
                return;
            }
            // Tagging the tab is what lets resultChanged recognize it as an open monitoring tab.
            tabPanel.addTokens(MonitoringToken.MONITORING);
            tabPanel.requestFocus();

            final JTabbedPane tabbedPane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
            // The listener compares each removed child with this tab panel. When it matches, it
            // re-enables the action and unregisters itself, so it acts at most once.
            tabbedPane.addContainerListener(new ContainerAdapter() {

                @Override
                public void componentRemoved(ContainerEvent e) {
                    if (tabPanel.equals(e.getChild())) {
                        MonitoringAction.this.setEnabled(true);
                        tabbedPane.removeContainerListener(this);
                    }
                }
            });

        }

        @Override
        protected MonitoringModel createModel() {
            // Each call yields a new model instance.
            return new MonitoringModel();
        }
    }

    // Declared as an inner class so closeConnection can reach the enclosing action's setEnabled.
    @SuppressWarnings("PrivateInnerClass")
    private final class MonitoringModel implements ConnectionModel {

        @Override
        public void setConnection(String connection) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void closeExternalConnection() {
        }

        @Override
        public void closeConnection() {
            // Re-enabling is posted to the Swing event thread with invokeLater, so it runs there
            // after pending events, whichever thread closes the connection.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    MonitoringAction.this.setEnabled(true);
                }
            });
        }

        @Override
        public void activateConfig(int index) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void reloadConfigData() throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean isConnected() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean isAdminUser(String username) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean userExists(String username) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public int login(String username, String password) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean checkConfigVersion(String actVersion, ConfigDataModel dataModel, MessageVisitor messageVisitor) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public int getConfigVersion() throws ConfigException, BusyException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void updateEncoding() throws ConfigException, BusyException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

    }

}
