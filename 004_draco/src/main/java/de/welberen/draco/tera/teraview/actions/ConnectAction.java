/*
 * Connects to a switch and opens it in a new tab. actionPerformed fills a connect dialog from
 * system properties. On OK it registers the grid broadcast handlers and calls the private connect.
 * The public connect does the same without a dialog. The login runs off the event thread:
 * createModel picks a demo or real model, run logs in, and initPanel checks the configuration and
 * adds the lookup items. Listeners then keep the tab's grid master or slave title current. The
 * properties current.hostname and current.user carry the last values used from one call to the
 * next.
 */
package de.welberen.draco.tera.teraview.actions;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConfig;
import de.welberen.draco.common.ui.action.AbstractConnectAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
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
import de.welberen.draco.tera.common.module.status.MatrixStatusDisplayer;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.broadcast.GridMasterEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.teraview.ConfigurationToolToken;
import de.welberen.draco.tera.teraview.MainWindow;
import de.welberen.draco.tera.teraview.cookies.support.GridSlaveTaskEnabledPlugin;
import de.welberen.draco.tera.teraview.cookies.support.LicensePlugin;
import de.welberen.draco.tera.teraview.cookies.support.UserRightsPlugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.FrameView;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class ConnectAction extends AbstractConnectAction {

    private final static Logger LOG = Logger.getLogger(ConnectAction.class.getName());

    public ConnectAction() {
        setShortDescription(NbBundle.getMessage(ConnectAction.class, "action.connect.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ConnectDialog dlg = new ConnectDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ConnectAction.class, "action.connect.dialog.title"));
        // A default is copied only when no current value exists. So the first dialog shows
        // default.hostname, and later dialogs show the host that connect last stored.
        if (null == System.getProperty("current.hostname")) {
            final String defaultHostName = System.getProperty("default.hostname");
            if (null != defaultHostName) {
                System.setProperty("current.hostname", defaultHostName);
            }
        }
        if (null == System.getProperty("current.user")) {
            final String defaultUser = System.getProperty("default.user");
            if (null != defaultUser) {
                System.setProperty("current.user", defaultUser);
            }
        }
        // The value stays null when neither the current nor the default property is set, so the
        // dialog must accept a null prefill.
        dlg.setHostName(System.getProperty("current.hostname"));
        dlg.setUserName(System.getProperty("current.user"));

        dlg.setVisible(true);
        // Cancelling or closing the dialog returns without registering handlers or connecting. The
        // only lasting effect is the property seeding above.
        if (BaseDialog.Option.OK.equals(dlg.getOption())) {
            // The handlers are registered before the background task starts, so that run can find
            // a GridMasterEventHandler in the window lookup when it adds its grid listener.
            this.initGridBroadcastHandler();
            connect(dlg.getHostName(), dlg.getUserName(), dlg.getPwd(), dlg.getUrlName(), dlg);
        }
    }

    @Override
    public void connect(final String host, final String user, final String pwd, final String url) {
        // Passing a null dialog makes run take the branch that builds its own connect panel from
        // the default Lookup.
        this.connect(host, user, pwd, url, null);
    }
    
    private void connect(final String host, final String user, final String pwd, final String url, final ConnectDialog connectDialog) {
        // System.setProperty throws NullPointerException for a null value, so both host and user
        // must be non-null. The values are stored before the login, so they are kept even when the
        // login fails.
        System.setProperty("current.hostname", host);
        System.setProperty("current.user", user);
        // The task runs on the default RequestProcessor. The two fields below are state for this
        // one connection, shared by run, the tab close listener, the grid listener and
        // updateTabTitle.
        RequestProcessor.getDefault().post(new TabPanelRunnable<TeraSwitchDataModel>(TeraSwitchDataModel.class) {

            private PropertyChangeListener gridMasterListener;
            private CloseableTab closeableTab;

            @Override
            protected TeraSwitchDataModel createModel() {
                if ("255.255.255.255".equals(host)) {
                    return new DemoSwitchDataModel();
                } else {
                    return new TeraSwitchDataModel();
                }
            }

            @Override
            public void run() {
                String title = String.format("%s@%s", user, host);
                StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(
                        NbBundle.getMessage(ConnectAction.class, "action.connect.status.loading", title));
                final TabPanel<TeraSwitchDataModel> panel = createTabPanel(title);
                // If no tab panel could be created, the run ends here without changing anything on
                // a panel.
                if (null == panel) {
                    return;
                }

                try {
                    // The close listener is added only when the current tab component is a
                    // CloseableTab. It detaches gridMasterListener from the shared handler, so a
                    // closed tab stops reacting to grid broadcasts. Without a CloseableTab,
                    // closeableTab stays null and every title update is skipped.
                    if (WindowManager.getInstance().getCurrentTabComponent() instanceof CloseableTab) {
                        closeableTab = (CloseableTab) WindowManager.getInstance().getCurrentTabComponent();
                        closeableTab.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
                                if (gmeHandler != null) {
                                    gmeHandler.removePropertyChangeListener(gridMasterListener);
                                }
                            }
                        });
                    }

                    // The indeterminate progress indicator stays on the panel for the whole login.
                    // The finally block removes it on every outcome, including a thrown exception.
                    panel.addLookupItem(componentProvider);

                    boolean valid = false;
                    if (connectDialog != null) {
                        connectDialog.setTabPanel(panel);
                        // initPanel runs only after a SUCCESSFUL login. Any other result leaves
                        // valid false and the tab is closed.
                        if (connectDialog.login(panel.getModel()) == AbstractConnectPanel.LoginResult.SUCCESSFUL) {
                            valid = initPanel(host, user, pwd, url, panel);
                        }
                    } else {
                        // The url is not given to this panel, only to initPanel. A ConfigException
                        // raised while filling in the panel or while logging in counts as a failed
                        // connection.
                        AbstractConnectPanel dlgPanel = Lookup.getDefault().lookup(ConnectPanelProvider.class).createConnectPanel();

                        try {
                            dlgPanel.setHostName(host);
                            dlgPanel.setUserName(user);
                            dlgPanel.setPwd(pwd);

                            if (dlgPanel.login(panel.getModel()) == AbstractConnectPanel.LoginResult.SUCCESSFUL) {
                                valid = initPanel(host, user, pwd, url, panel);
                            }
                        } catch (ConfigException ex) {
                            valid = false;
                        }
                    }

                    if (!valid) {
                        // A failed login or a failed check closes the new tab, so no
                        // half-initialised panel is left open.
                        WindowManager.getInstance().closeComponent(panel);
                    } else {
                        MatrixStatusDisplayer.register(panel);
                        ConfigVersionDisplayer.register(panel, false);

                        panel.getModel().addPropertyChangeListener(new PropertyChangeListener() {
                            @Override
                            public void propertyChange(PropertyChangeEvent evt) {
                                // Only a change in the GRID force bit refreshes the title. For
                                // example, if old and new both have GRID set and only other bits
                                // differ, areBitsSet returns true twice and nothing happens. Both
                                // values must be Integer, or the cast fails.
                                if ("SystemData.ForceBits".equals(evt.getPropertyName())) {
                                    boolean oldValue = Utilities.areBitsSet(((Integer) evt.getOldValue()).intValue(), TeraConstants.System.ForceBits.GRID);
                                    boolean newValue = Utilities.areBitsSet(((Integer) evt.getNewValue()).intValue(), TeraConstants.System.ForceBits.GRID);
                                    if (oldValue != newValue) {
                                        updateTabTitle(panel.getModel());
                                    }
                                } else if ("MatrixData.Status".equals(evt.getPropertyName())) {
                                    updateTabTitle(panel.getModel());
                                }
                            }
                        });
                        // The title is set once now, because the listener above reacts only to
                        // later changes.
                        updateTabTitle(panel.getModel());
                        panel.getModel().setRequestProcessor(TeraRequestProcessor.getDefault(panel));
                        GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);

                        if (gmeHandler != null) {
                            // The listener is assigned to the field inside the call so that the
                            // tab close listener can remove this same instance later.
                            gmeHandler.addPropertyChangeListener(
                                    gridMasterListener = new PropertyChangeListener() {
                                @Override
                                public void propertyChange(PropertyChangeEvent evt) {

                                    // The event's new value is cast to GridData, so the handler
                                    // must only fire events whose new value is GridData.
                                    GridData gridData = (GridData) evt.getNewValue();
                                    String gridname = gridData.getGridname();

                                    TeraSwitchDataModel model = panel.getLookup().lookup(TeraSwitchDataModel.class);
                                    if (model != null) {

                                        SystemData systemData = model.getConfigData().getSystemConfigData().getSystemData();

                                        // Events for another grid name are ignored. When the
                                        // device names also match, this switch is the grid master.
                                        // When they differ, the tab is marked as a slave, gets the
                                        // GridSlaveTaskEnabledPlugin, shows a warning and is
                                        // closed.
                                        if (systemData.getName().equals(gridname)) {

                                            if (systemData.getDevice().equals(gridData.getDevicename())) {

                                                if (closeableTab != null) {
                                                    closeableTab.setExtendedTitle(NbBundle.getMessage(ConnectAction.class, "gridinfo.master"));
                                                }
                                                model.getConfigData().getGridData().setStatusMaster(true);
                                            } else {
                                                if (closeableTab != null) {
                                                    closeableTab.setExtendedTitle(NbBundle.getMessage(ConnectAction.class, "gridinfo.slave"));
                                                }
                                                panel.addLookupItem(new GridSlaveTaskEnabledPlugin());
                                                model.getConfigData().getGridData().setStatusMaster(false);

                                                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.action_connect_sub_message(), Bundle.action_connect_sub_title(), OptionPane.WARNING_MESSAGE);
                                                WindowManager.getInstance().closeComponent(panel);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                } finally {
                    // Removing the progress indicator here, rather than at each exit, covers the
                    // failure branch, the success branch and any exception.
                    panel.removeLookupItem(componentProvider);
                }
            }

            // The extended title is empty when matrix grid is disabled. Otherwise it reads master
            // or slave from GridData's status flag. Without a CloseableTab this method does
            // nothing.
            private void updateTabTitle(final TeraSwitchDataModel model) {
                if (closeableTab == null) {
                    return;
                }
                ConfigData configData = model.getConfigData();

                if (configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled()) {
                    if (configData.getGridData().isStatusMaster()) {
                        closeableTab.setExtendedTitle(NbBundle.getMessage(ConnectAction.class, "gridinfo.master"));
                    } else {
                        closeableTab.setExtendedTitle(NbBundle.getMessage(ConnectAction.class, "gridinfo.slave"));
                    }
                } else {
                    closeableTab.setExtendedTitle("");
                }
            }
        });

    }

    /**
     * Returns true only when the configuration version is at least 196608 and the SYSTEM data part
     * was loaded. A partial load still counts as connected and only changes the status message.
     * When USER data is present, the first active user whose name equals the login name gets a
     * UserRightsPlugin. The license is read only to test it. A ConfigException is logged and a
     * BusyException shows the busy dialog, but neither fails the connection.
     */
    private boolean initPanel(final String host, final String user, final String pwd, final String url, final TabPanel<TeraSwitchDataModel> panel) {
        Collection<ConfigData.DataPart> dataParts = panel.getModel().getConfigData().getDataParts();

        boolean valid = false;
        if (panel.getModel().getConfigMetaData().getVersion() < 196608) {
            return false;
        }
        if (dataParts.contains(ConfigData.DataPart.SYSTEM)) {

            panel.putValue("hostname", host);
            panel.putValue("username", user);
            panel.putValue("pwd", pwd);
            panel.putValue("url", url);
            // The same url is stored under two keys, so code that reads either "url" or
            // "updowndurl" gets the connect URL.
            panel.putValue("updowndurl", url);
            // This empty DisconnectFeature is what DisconnectAction looks for in the window lookup
            // to enable itself. A panel rejected before this point never offers disconnect.
            panel.addLookupItem(new DisconnectFeature() {
            });
            if (dataParts.contains(ConfigData.DataPart.USER)) {
                Collection<UserData> userList = panel.getModel().getConfigDataManager().getActiveUsers();
                for (UserData userData : userList) {
                    if (user.equals(userData.getName())) {
                        panel.putValue("userObject", userData);
                        panel.addLookupItem(new UserRightsPlugin(userData));
                        break;
                    }
                }
            }
            if (ConfigData.DataPart.isValid(panel.getModel().getConfigMetaData(), dataParts)) {
                panel.addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(ConnectAction.class, "action.connect.status.successful"), panel));
                try {
                    // The returned license is discarded. The call only checks that the license can
                    // be read, and LicensePlugin is added only when it succeeds.
                    panel.getModel().getLicense();
                    panel.addLookupItem(new LicensePlugin(panel.getModel()));
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                } catch (BusyException ex) {
                    BusyDialog.showDialog();
                }
                panel.addTokens(ConfigurationToolToken.SWITCH_CONNECTED);
            } else {
                panel.addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(ConnectAction.class, "action.connect.status.partial.successful"), panel));
                panel.addTokens(ConfigurationToolToken.SWITCH_CONNECTED);
            }
            valid = true;
        }

        return valid;
    }

    /**
     * Does nothing when a GridMasterEventHandler is already in the window lookup. Otherwise each
     * broadcast server gets its own new handler. That handler is added to the server configuration
     * and to the main window lookup when the main view is a MainWindow, and then the server gets
     * an InitListener. With an empty server list, nothing is registered.
     */
    private void initGridBroadcastHandler() {

        GridMasterEventHandler eventHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);

        if (eventHandler == null) {
            for (Server server : BroadcastServerManager.getServerList()) {

                ServerConfig serverConfig = server.getConfig();

                eventHandler = new GridMasterEventHandler();
                serverConfig.addEventHandler(eventHandler);

                // insert the listener in the lookup of the main-window. 
                // everyone who wants to listen, can listen
                FrameView mainView = AbstractConfigurationToolApp.getApplication().getMainView();
                if (mainView instanceof MainWindow) {
                    ((MainWindow) mainView).addLookupItem(eventHandler);
                }
                InitListener initListener = new InitListener(server);
                server.addPropertyChangeListener(initListener);
                // The returned instance is unused. The call is made only for its side effect on
                // this server.
                BroadcastServerManager.getThreadedInstance(server);
            }
        }
    }
}
