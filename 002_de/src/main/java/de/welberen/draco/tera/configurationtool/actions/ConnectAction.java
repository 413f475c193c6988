/*
 * Connects the tool to a switch and opens a tab for it. The connect dialog is prefilled from the
 * current.hostname and current.user system properties, which every connect attempt overwrites.
 * After OK, a GridMasterEventHandler is made available and connect posts the login to a background
 * RequestProcessor thread. That thread builds a TabPanel with a TeraSwitchDataModel, logs in, and
 * then calls initPanel, which runs on the Swing event thread and decides whether the tab stays
 * open. For a kept tab it registers status displayers and listeners that label the tab as grid
 * master or slave, using model events and grid-master broadcast events.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConfig;
import de.welberen.draco.common.ui.action.AbstractConnectAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractConfigurationToolApp;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.components.panels.connect.ConnectDialog;
import de.welberen.draco.components.panels.connect.ConnectPanelProvider;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.devicefinder.InitListener;
import de.welberen.draco.tera.common.module.status.ConfigVersionDisplayer;
import de.welberen.draco.tera.common.module.status.EncodingDisplayer;
import de.welberen.draco.tera.common.module.status.MatrixStatusDisplayer;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.MainWindow;
import de.welberen.draco.tera.configurationtool.cookies.support.GridSlaveTaskEnabledPlugin;
import de.welberen.draco.tera.configurationtool.cookies.support.LicensePlugin;
import de.welberen.draco.tera.configurationtool.cookies.support.UserRightsPlugin;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridMasterEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.jdesktop.application.FrameView;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class ConnectAction extends AbstractConnectAction {

    private static final System.Logger LOG = System.getLogger(ConnectAction.class.getName());
    private final GridSlaveTaskEnabledPlugin gridSlaveTaskEnabledPlugin = new GridSlaveTaskEnabledPlugin();

    public ConnectAction() {
        setShortDescription(NbBundle.getMessage(ConnectAction.class, "action.connect.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final ConnectDialog dlg = new ConnectDialog(
                WindowManager.getInstance().getMainFrame(),
                NbBundle.getMessage(ConnectAction.class, "action.connect.dialog.title"));
        // A current.* property is seeded from its default.* counterpart only while it is still
        // unset; connect overwrites current.* on every attempt, so the last host and user entered
        // become the next dialog's defaults.
        if (System.getProperty("current.hostname") == null) {
            final String defaultHostName = System.getProperty("default.hostname");
            if (null != defaultHostName) {
                System.setProperty("current.hostname", defaultHostName);
            }
        }
        if (System.getProperty("current.user") == null) {
            final String defaultUser = System.getProperty("default.user");
            if (null != defaultUser) {
                System.setProperty("current.user", defaultUser);
            }
        }
        dlg.setHostName(System.getProperty("current.hostname"));
        dlg.setUserName(System.getProperty("current.user"));
        (dlg).setAlwaysOnTop(true);
        (dlg).setVisible(true);
        // Any option other than OK returns without connecting. The grid handler is set up before
        // connect so that the tab's listener can find it in the window lookup.
        if (BaseDialog.Option.OK.equals((dlg).getOption())) {
            // start GridMasterEventHandler here to determine if switch is a master or slave.
            initGridBroadcastHandler();
            this.connect(dlg.getHostName(), dlg.getUserName(), dlg.getPwd(), dlg);
        }
    }

    /**
     * Passes a null dialog, so the background task logs in through a panel from the default
     * lookup's ConnectPanelProvider instead of a dialog. This path never calls
     * initGridBroadcastHandler, so grid-master tab labelling depends on a handler already being
     * present.
     */
    @Override
    public void connect(String host, String user, String pwd) {
        this.connect(host, user, pwd, (ConnectDialog) null);
    }

    private void connect(final String host, final String user, final String pwd, final ConnectDialog dlg) {
        // The properties are stored before the login is attempted, so they change even when the
        // connection later fails.
        System.setProperty("current.hostname", host);
        System.setProperty("current.user", user);
        // The work runs on the default RequestProcessor off the event thread; initPanel switches
        // back to the event thread for its panel updates.
        RequestProcessor.getDefault().post(new TabPanelRunnable<>(TeraSwitchDataModel.class) {

            // Kept in a field so that the tab's close listener removes exactly the listener that
            // was added to the shared GridMasterEventHandler.
            private PropertyChangeListener gridMasterListener;
            // Remains null when the current tab component is not a CloseableTab; all title updates
            // are then skipped.
            private CloseableTab closeableTab;

            @Override
            protected TeraSwitchDataModel createModel() {
                // Only this exact host string selects the demo model; any other host gets a real
                // TeraSwitchDataModel.
                if ("255.255.255.255".equals(host)) {
                    return new DemoSwitchDataModel();
                } else {
                    return new TeraSwitchDataModel();
                }
            }

            @Override
            public void run() {
                // For example, user "admin" and host "switch1" give the title "admin@switch1",
                // used for both the tab and the loading message.
                final String title = String.format("%s@%s", user, host);
                final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(NbBundle.getMessage(ConnectAction.class, "action.connect.status.loading", title));
                final TabPanel<TeraSwitchDataModel> panel = createTabPanel(title);
                // If createTabPanel yields no panel, the task ends before any status item is added
                // or a login is tried.
                if (null == panel) {
                    return;
                }
                try {
                    if (WindowManager.getInstance().getCurrentTabComponent() instanceof CloseableTab) {
                        closeableTab = (CloseableTab) WindowManager.getInstance().getCurrentTabComponent();
                        // The listener reads the gridMasterListener field when the tab is closed,
                        // not when the listener is registered, so it removes the listener that is
                        // assigned further down.
                        closeableTab.addActionListener(e -> {
                            final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
                            if (gmeHandler != null) {
                                gmeHandler.removePropertyChangeListener(gridMasterListener);
                            }
                        });

                    }
                    // The indeterminate loading indicator stays on the panel for the whole login;
                    // the finally block removes it on every exit path.
                    panel.addLookupItem(componentProvider);
                    boolean valid = false;
                    if (dlg != null) {
                        dlg.setTabPanel(panel);
                        // On the dialog path the request processor is set before login. The
                        // no-dialog path gets it only after a successful initPanel.
                        panel.getModel().setRequestProcessor(TeraRequestProcessor.getDefault(panel));
                        if (dlg.login(panel.getModel()) == AbstractConnectPanel.LoginResult.SUCCESSFUL) {
                            valid = initPanel(host, user, pwd, panel);
                        }
                    } else {
                        final AbstractConnectPanel connectPanel = Lookup.getDefault().lookup(ConnectPanelProvider.class).createConnectPanel();
                        try {
                            connectPanel.setHostName(host);
                            connectPanel.setUserName(user);
                            connectPanel.setPwd(pwd);
                            if (connectPanel.login(panel.getModel()) == AbstractConnectPanel.LoginResult.SUCCESSFUL) {
                                valid = initPanel(host, user, pwd, panel);
                            }
                        } catch (ConfigException ex) {
                            valid = false;
                        }
                    }

                    if (!valid) {
                        // A failed login or a false result from initPanel closes the new tab. No
                        // displayers or listeners are registered for it.
                        WindowManager.getInstance().closeComponent(panel);
                        return;
                    }
                    MatrixStatusDisplayer.register(panel);
                    ConfigVersionDisplayer.register(panel);
                    EncodingDisplayer.register(panel);
                    panel.getModel().addPropertyChangeListener(evt -> {
                        // Only a change of the GRID force bit retitles the tab; toggling any other
                        // bit, with GRID unchanged, is ignored. Both values are cast to int.
                        if ("SystemData.ForceBits".equals(evt.getPropertyName())) {
                            // If ForceBits change then update if needed.
                            final boolean oldValue = Utilities.areBitsSet((int) (evt.getOldValue()), TeraConstants.System.ForceBits.GRID);
                            final boolean newValue = Utilities.areBitsSet((int) (evt.getNewValue()), TeraConstants.System.ForceBits.GRID);
                            if (oldValue != newValue) {
                                updateTabTitle(panel);
                            }
                        }
                        // Every matrix status event retitles the tab, whatever its old and new
                        // values are.
                        if ("MatrixData.Status".equals(evt.getPropertyName())) {
                            //if Status change then update if needed.
                            updateTabTitle(panel);
                        }
                    });
                    // Sets the initial label from the data just loaded, before any change event
                    // has arrived.
                    updateTabTitle(panel);

                    panel.getModel().setRequestProcessor(TeraRequestProcessor.getDefault(panel));
                    final GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
                    // No handler is present when connect was called without the dialog and nothing
                    // had registered one before; broadcast-driven labelling is then skipped.
                    if (gmeHandler != null) {
                        gmeHandler.addPropertyChangeListener(gridMasterListener = evt -> {
                            if ("GridMasterEventHandler.devicename".equals(evt.getPropertyName())) {
                                final GridData gridData = (GridData) evt.getNewValue();
                                final String gridname = gridData.getGridname();
                                final TeraSwitchDataModel model = panel.getLookup().lookup(TeraSwitchDataModel.class);
                                if (model != null) {
                                    final SystemData systemData = model.getConfigData().getSystemConfigData().getSystemData();
                                    // Broadcasts for any other grid name are ignored. Within this
                                    // grid, a matching device name means this switch is the
                                    // master. A different device counts as a slave only while
                                    // matrix grid is enabled; otherwise the label is cleared and
                                    // statusMaster is left as it was.
                                    if (systemData.getName().equals(gridname)) {
                                        if (systemData.getDevice().equals(gridData.getDevicename())) {
                                            if (closeableTab != null) {
                                                closeableTab.setExtendedTitle(NbBundle.getMessage(ConnectAction.class, "gridinfo.master"));
                                            }
                                            model.getConfigData().getGridData().setStatusMaster(true);

                                        } else if (model.getConfigData().getSystemConfigData().getMatrixGridData().isMatrixGridEnabled()) {
                                            // if the connected switch is part of a grid, but is not the master,
                                            // we assume that it is a slave. but only if matrixgrid is enabled.
                                            if (closeableTab != null) {
                                                closeableTab.setExtendedTitle(NbBundle.getMessage(ConnectAction.class, "gridinfo.slave"));
                                            }
                                            model.getConfigData().getGridData().setStatusMaster(false);
                                        } else {
                                            // connected switch is not part of a grid, so no extension is needed.
                                            if (closeableTab != null) {
                                                closeableTab.setExtendedTitle("");
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                } finally {
                    // Runs after both a normal return and an early return, so the loading
                    // indicator never outlives the connect attempt.
                    panel.removeLookupItem(componentProvider);
                }
            }

            // Uses the stored configuration rather than broadcasts. Grid enabled with statusMaster
            // true gives the master label, grid enabled with statusMaster false gives the slave
            // label, and grid disabled gives an empty extension.
            private void updateTabTitle(TabPanel<TeraSwitchDataModel> panel) {
                if (closeableTab == null) {
                    return;
                }
                final ConfigData configData = panel.getModel().getConfigData();
                if (configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled()) {
                    if (configData.getGridData().isStatusMaster()) {
                        // master
                        closeableTab.setExtendedTitle(NbBundle.getMessage(ConnectAction.class, "gridinfo.master"));
                    } else {
                        // slave
                        closeableTab.setExtendedTitle(NbBundle.getMessage(ConnectAction.class, "gridinfo.slave"));
                    }
                } else {
                    closeableTab.setExtendedTitle("");
                }
            }

        });
    }

    /**
     * Blocks the background thread until the lambda has run on the event thread. The AtomicBoolean
     * carries the result out of the lambda; if the wait is interrupted or the lambda throws, the
     * error is logged and the value is still read.
     */
    private boolean initPanel(final String host, final String user, final String pwd, final TabPanel<TeraSwitchDataModel> panel) {
        final AtomicBoolean valid = new AtomicBoolean(false);
        try {
            SwingUtilities.invokeAndWait(() -> {
                // A missing panel, model or config data rejects the connection before any panel
                // values are set.
                if (null == panel || null == panel.getModel() || null == panel.getModel().getConfigData()) {
                    valid.getAndSet(false);
                    return;
                }
                final Collection<ConfigData.DataPart> dataParts = panel.getModel().getConfigData().getDataParts();

                boolean validUser = false;

                // older configuration versions are not supported
                if (panel.getModel().getConfigMetaData().getVersion() < Version.V0304) {
                    valid.getAndSet(false);
                    return;
                }

                // Connection data and a DisconnectFeature are added only when the SYSTEM part
                // arrived; that feature is what enables DisconnectAction.
                if (dataParts.contains(ConfigData.DataPart.SYSTEM)) {
                    panel.putValue("hostname", host);
                    panel.putValue("username", user);
                    panel.putValue("pwd", pwd);
                    panel.putValue("updownhostname", host);
                    panel.addLookupItem(
                            new DisconnectFeature() {
                            });
                    if (dataParts.contains(ConfigData.DataPart.USER)) {
                        // The first active user whose name equals the login name exactly, case
                        // included, supplies the rights plugin.
                        for (final UserData userData : panel.getModel().getConfigDataManager().getActiveUsers()) {
                            if (user.equals(userData.getName())) {
                                panel.putValue("userObject", userData);
                                panel.addLookupItem(new UserRightsPlugin(userData));
                                validUser = true;
                                break;
                            }
                        }
                    }
                    // A complete transfer gets the full-configuration token and a license check;
                    // otherwise only the system-configuration token is added.
                    if (ConfigData.DataPart.isValid(panel.getModel().getConfigMetaData(), dataParts)) {
                        // Transfered fully connected
                        panel.addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(ConnectAction.class, "action.connect.status.successful"), panel));
                        try {
                            // The result is not used; the call only decides whether a
                            // LicensePlugin is added. A ConfigException is logged and a
                            // BusyException shows the busy dialog. In both cases the connection
                            // still counts as valid.
                            panel.getModel().getLicense();
                            panel.addLookupItem(new LicensePlugin(panel.getModel()));
                        } catch (ConfigException ex1) {
                            LOG.log(System.Logger.Level.WARNING, ex1);
                        } catch (BusyException ex1) {
                            BusyDialog.showDialog();
                        }
                        panel.addTokens(ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
                    } else {
                        // Transferred only system data until now (not connected fully)
                        panel.addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(ConnectAction.class, "action.connect.status.partial.successful"), panel));
                        panel.addTokens(ConfigurationToolToken.SWITCH_SYSTEM_CONFIGURATION);
                    }
                    // SYSTEM data alone makes the connection valid, whether or not a matching user
                    // was found.
                    valid.getAndSet(true);
                }
                // Applies only when no active user matched and the login name is exactly "admin".
                // It builds an admin-rights user, and it also validates connections that lack
                // SYSTEM data, though no DisconnectFeature is added then. Inside this lambda, this
                // is the ConnectAction.
                if (!validUser && "admin".equals(user)) {
                    // no matching user found: fall back to an admin user
                    final UserData userData = new UserData(new CustomPropertyChangeSupport(this), null, -1, "");
                    userData.setName(user);
                    userData.setPassword(pwd);
                    userData.setRightAdmin(true);
                    panel.putValue("userObject", userData);
                    panel.addLookupItem(new UserRightsPlugin(userData));
                    panel.putValue("hostname", host);
                    panel.putValue("username", user);
                    panel.putValue("pwd", pwd);
                    panel.putValue("updownhostname", host);
                    panel.addTokens(ConfigurationToolToken.SWITCH_CONNECTED);
                    valid.getAndSet(true);
                }

            });
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        return valid.get();

    }

    /**
     * Does nothing once a GridMasterEventHandler is in the window lookup. Otherwise it creates one
     * handler per broadcast server, attaches it with an InitListener, publishes each handler in
     * the main window lookup and starts the server's threaded instance.
     */
    private void initGridBroadcastHandler() {
        GridMasterEventHandler eventHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
        if (eventHandler == null) {
            for (Server server : BroadcastServerManager.getServerList()) {
                ServerConfig serverConfig = server.getConfig();
                eventHandler = new GridMasterEventHandler();
                serverConfig.addEventHandler(eventHandler);
                final FrameView mainView = AbstractConfigurationToolApp.getApplication().getMainView();
                if (mainView instanceof MainWindow) {
                    ((MainWindow) mainView).addLookupItem(eventHandler);
                }

                final InitListener initListener = new InitListener(server);
                server.addPropertyChangeListener(initListener);
                BroadcastServerManager.getThreadedInstance(server);
            }
        }
    }

}
