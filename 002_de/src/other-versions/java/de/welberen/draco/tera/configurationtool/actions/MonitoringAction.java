/*
 * Opens a syslog monitoring tab and keeps this action disabled while such a tab is present.
 * resultChanged runs from the constructor and on each SyslogFeature lookup change. It scans the
 * main view's tabbed pane for a TabPanel that carries the SYSLOG token. A click runs
 * SyslogRunnable, which builds a TabPanel around a new SyslogModel through TabPanelRunnable, tags
 * it with that token and focuses it. When the tab's connection is closed, SyslogModel's
 * closeConnection turns the action back on.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.syslog.panel.SyslogFeature;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class MonitoringAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.monitoring";
    /**
     * Serves only as a trigger for re-evaluation; resultChanged never reads its instances.
     */
    private final Lookup.Result<SyslogFeature> lookupResult;

    public MonitoringAction() {
        // The display name comes from the resource bundle under the ID key, and the tab title
        // reuses the same key.
        super(NbBundle.getMessage(MonitoringAction.class, ID));
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_trace.png", false));
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(SyslogFeature.class);
        lookupResult.addLookupListener(this);
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new SyslogRunnable().run();
    }

    @Override
    public void resultChanged(LookupEvent ev) {
        boolean enabled = true;
        // The cast throws ClassCastException if the main view's component is not a JTabbedPane; a
        // null component passes through and leaves the action enabled.
        JTabbedPane tabRef = (JTabbedPane) JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
        if (tabRef != null) {
            // The label lets a matching token jump straight to the next component. Once enabled is
            // false, no later tab resets it, so a single SYSLOG tab among several disables the
            // action.
            components:
            for (Component c : tabRef.getComponents()) {
                if (c instanceof TabPanel) {
                    for (Token t : ((TabPanel<?>) c).getTokens()) {
                        if (ConfigurationToolToken.SYSLOG.equals(t)) {
                            enabled = false;
                            continue components;
                        }
                    }
                }
            }
        }
        // With no tabs or no token match, enabled keeps its starting value of true.
        setEnabled(enabled);
    }

    /**
     * TabPanelRunnable receives the model class here and gets the instance from createModel.
     */
    private final class SyslogRunnable extends TabPanelRunnable<SyslogModel> {

        public SyslogRunnable() {
            super(SyslogModel.class);
        }

        @Override
        public void run() {
            final Icon icon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_trace.png", false);
            TabPanel<SyslogModel> tabPanel = createTabPanel(icon, NbBundle.getMessage(MonitoringAction.class, ID));
            // A null panel means no tab was created, so no token is added and the enabled state is
            // left as it was.
            if (null == tabPanel) {
                return;
            }
            // The next resultChanged scan looks for this token, so while this panel is a component
            // of the tabbed pane the action stays disabled.
            tabPanel.addTokens(ConfigurationToolToken.SYSLOG);
            tabPanel.requestFocus();
        }

        @Override
        protected SyslogModel createModel() {
            return new SyslogModel();
        }
    }

    /**
     * Model behind the monitoring tab; createModel makes a new one for each click.
     */
    private final class SyslogModel implements ConnectionModel {

        @Override
        public void setConnection(String url) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void closeConnection() {
            // re-enable the action on the EDT
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    MonitoringAction.this.setEnabled(true);
                }
            });
        }

        @Override
        public void activateConfig(int config) throws ConfigException {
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
        public void setConfigUrl(String url) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean checkUserRights(String username) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean checkConfigVersion(String configVersion, ConfigDataModel model) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
