/*
 * Offers a menu action that opens a syslog tab in the main tabbed pane and keeps itself disabled
 * while such a tab is open. The constructor subscribes to the window manager's lookup result for
 * SyslogFeature and sets the initial enabled state at once. Every lookup change rescans the tabs
 * for the MONITORING token. Running the action builds the tab through a TabPanelRunnable on the
 * calling thread and tags it with that token. The tab's model re-enables the action on the Swing
 * event thread when its connection is closed.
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
import de.welberen.draco.datamodel.MessageVisitor;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.monitoring.MonitoringToken;
import de.welberen.draco.syslog.panel.SyslogFeature;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

/**
 * Action to start the syslog viewer.
 */
public class MonitoringAction extends AbstractConvenienceAction implements LookupListener {

    /**
     * Used both as the bundle key for the display name and as the action command.
     */
    public static final String ID = "action.monitoring";
    /**
     * Result of the SyslogFeature query on the window manager's lookup, held in a field so the
     * listener registered on it stays attached to a referenced object.
     */
    private final Lookup.Result<SyslogFeature> lookupResult;

    public MonitoringAction() {
        super(NbBundle.getMessage(MonitoringAction.class, ID));
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_trace.png", false));
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(SyslogFeature.class);
        lookupResult.addLookupListener(this);
        // Passing null is fine because resultChanged never reads its argument; the call makes the
        // action reflect tabs that already exist.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Runs synchronously on the thread that delivers the event, so tab creation happens there
        // rather than on a worker.
        new SyslogRunnable().run();
    }

    /**
     * The action is disabled while any tab carries the MONITORING token, so at most one syslog tab is
     * opened through it. It is enabled again when SyslogModel.closeConnection runs.
     */
    @Override
    public void resultChanged(final LookupEvent le) {
        boolean isEnabled = true;
        // The main view's component must be a JTabbedPane or the cast throws; a null component
        // passes the cast, skips the scan and leaves the action enabled.
        final JTabbedPane pane = JTabbedPane.class.cast(AbstractConfigurationToolApp.getApplication().getMainView().getComponent());
        if (null != pane) {
            // After the first matching token in a tab, scanning moves on to the next component;
            // once isEnabled is false nothing in this call sets it back.
            outer:
            for (final Component comp : pane.getComponents()) {
                if (comp instanceof TabPanel) {
                    final Collection<Token> tokens = ((TabPanel) comp).getTokens();
                    for (final Token token : tokens) {
                        if (MonitoringToken.MONITORING.equals(token)) {
                            isEnabled = false;
                            continue outer;
                        }
                    }
                }
            }
        }
        // Example: three tabs, one of which carries MONITORING, gives false; no TabPanel with the
        // token gives true.
        setEnabled(isEnabled);
    }

    /**
     * The model class passed to super is the type that createModel must return for the tab.
     */
    private final class SyslogRunnable extends TabPanelRunnable<SyslogModel> {

        public SyslogRunnable() {
            super(SyslogModel.class);
        }

        @Override
        public void run() {
            // Loads the same icon resource the constructor uses for the action.
            final Icon icon = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_trace.png", false);
            final TabPanel tabPanel = createTabPanel(
                    icon,
                    NbBundle.getMessage(MonitoringAction.class, ID));

            // When createTabPanel yields no tab, the method stops before any token is added, so
            // the action's state is unchanged.
            if (null == tabPanel) {
                return;
            }
            // resultChanged looks for this token when deciding whether to disable the action.
            tabPanel.addTokens(MonitoringToken.MONITORING);
            tabPanel.requestFocus();
        }

        @Override
        protected SyslogModel createModel() {
            // Each run builds a fresh model, and the new tab gets that instance.
            return new SyslogModel();
        }

    }

    /**
     * An inner, non-static class, because closeConnection calls setEnabled on the enclosing
     * action.
     */
    private final class SyslogModel implements ConnectionModel {

        @Override
        public void setConnection(final String string) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet."); // NOI18N
        }

        @Override
        public void closeExternalConnection() {
        }

       /*
        * Enables the action on close.
        */
        @Override
        public void closeConnection() {
            // invokeLater moves setEnabled onto the Swing event thread, whatever thread closes the
            // connection.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setEnabled(true);
                }
            });

        }

        @Override
        public void activateConfig(final int i) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet."); // NOI18N
        }

        @Override
        public void reloadConfigData() throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet."); // NOI18N
        }

        @Override
        public boolean isConnected() {
            throw new UnsupportedOperationException("Not supported yet."); // NOI18N
        }

        @Override
        public boolean isAdminUser(final String string) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet."); // NOI18N
        }

        @Override
        public boolean userExists(final String string) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet."); // NOI18N
        }

        @Override
        public int login(final String user, final String password) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet."); // NOI18N
        }

        @Override
        public boolean checkConfigVersion(final String string, final ConfigDataModel cdm, final MessageVisitor visitor) throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet."); // NOI18N
        }

        @Override
        public void updateEncoding() throws ConfigException {
            throw new UnsupportedOperationException("Not supported yet."); // NOI18N
        }

        @Override
        public int getConfigVersion() throws ConfigException, BusyException {
            throw new UnsupportedOperationException("Not supported yet."); // NOI18N
        }
    }

}
