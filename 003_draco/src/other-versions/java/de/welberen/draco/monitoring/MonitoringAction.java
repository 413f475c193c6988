/*
 * Opens a monitoring tab in the application's main tabbed pane and keeps the action disabled while
 * such a tab is open. A tab counts as a monitoring tab when its TabPanel carries
 * MonitoringToken.MONITORING, which the runnable adds after creating the tab. resultChanged scans
 * the open tabs to set the enabled state; it runs at construction and on every change of the
 * SyslogFeature lookup result. The action is enabled again when the tab is removed from the pane
 * or when closeConnection is called on the tab's model.
 */
package de.welberen.draco.monitoring;

import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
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

public class MonitoringAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.monitoring";

    /**
     * Kept in a field because a Lookup.Result that is no longer referenced can be garbage
     * collected, which would end its listener notifications.
     */
    private final Lookup.Result<SyslogFeature> lookupResult;

    public MonitoringAction() {
        super(NbBundle.getMessage(MonitoringAction.class, ID));
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/monitoring.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/monitoring.png"));
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/28x28/monitoring.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/monitoring.png"));
        // Any change in the set of SyslogFeature instances in the window manager's lookup calls
        // resultChanged.
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(SyslogFeature.class);
        lookupResult.addLookupListener(this);
        // force state update
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The runnable is run directly on the calling thread rather than posted.
        MonitoringRunnable r = new MonitoringRunnable();
        r.run();
    }

    /**
     * The event is never read, so the constructor can pass null. The state is recomputed from the
     * open tabs on every call.
     */
    @Override
    public void resultChanged(LookupEvent event) {
        boolean btnState = true;

        // disable the action while a monitoring tab is open
        JTabbedPane pane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
        // Class.cast returns null for a null component, hence this check. A main view component
        // that is not a JTabbedPane throws ClassCastException one line earlier.
        if (pane != null) {
            for (Component c : pane.getComponents()) {
                if (c instanceof TabPanel) {
                    Collection<Token> tokens = ((TabPanel) c).getTokens();
                    for (Token token : tokens) {
                        // A single monitoring token on any open TabPanel is enough to disable the
                        // action; the loops keep running without breaking.
                        if (MonitoringToken.MONITORING.equals(token)) {
                            btnState = false;
                        }
                    }
                }
            }
        }
        setEnabled(btnState);
    }

    /**
     * Creates the tab through TabPanelRunnable with a MonitoringModel, tags it with the monitoring
     * token and watches the pane for the tab's removal.
     */
    private final class MonitoringRunnable extends TabPanelRunnable<MonitoringModel> {

        MonitoringRunnable() {
            super(MonitoringModel.class);
        }

        @Override
        public void run() {
            final TabPanel tabPanel = createTabPanel(NbBundle.getMessage(MonitoringAction.class, MonitoringAction.ID));
            // A null panel means no tab was created, so nothing is tagged and no listener is
            // added.
            if (null == tabPanel) {
                return;
            }
            tabPanel.addTokens(MonitoringToken.MONITORING);
            tabPanel.requestFocus();

            JTabbedPane pane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
            // The listener compares each removed child with this tab and removes itself once they
            // match, so closing monitoring tabs over time leaves no stale listeners on the pane.
            pane.addContainerListener(new ContainerAdapter() {
                @Override
                public void componentRemoved(ContainerEvent e) {
                    if (tabPanel.equals(e.getChild())) {
                        // force enable button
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
     * Connection model for the monitoring tab. closeConnection re-enables the action through
     * invokeLater, so setEnabled runs on the event thread whichever thread calls it.
     */
    private final class MonitoringModel implements ConnectionModel {

        @Override
        public void setConnection(String file) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void closeExternalConnection() {
        }

        @Override
        public void closeConnection() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // enable button again
                    MonitoringAction.this.setEnabled(true);
                }
            });
        }

        @Override
        public void activateConfig(int newAddress) throws ConfigException {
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
        public boolean isAdminUser(String user) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean userExists(String user) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean login(String host, String user, String pwd) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean checkConfigVersion(String file, ConfigDataModel cdm, MessageVisitor mv) throws ConfigException {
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
