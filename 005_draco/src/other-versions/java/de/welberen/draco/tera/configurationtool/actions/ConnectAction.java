/*
 * Connects to a switch, either from a login dialog or from a programmatic call, and opens one tab
 * per connection. actionPerformed fills the dialog from system properties and shows it under the
 * DialogQueue lock. On OK it makes sure a grid-master broadcast handler exists, and connect then
 * posts a TabPanelRunnable to the RequestProcessor. That runnable creates the tab and reads data
 * through the dialog or through a connect panel. initPanel judges what arrived and installs
 * values, tokens and plugins, and invalid tabs are closed. Valid tabs get listeners that keep the
 * tab's extended title showing grid master or slave.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConnectAction;
import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConfig;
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
import de.welberen.draco.tera.common.module.status.MatrixStatusDisplayer;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.MainWindow;
import de.welberen.draco.tera.configurationtool.cookies.support.GridSlaveTaskEnabledPlugin;
import de.welberen.draco.tera.configurationtool.cookies.support.LicensePlugin;
import de.welberen.draco.tera.configurationtool.cookies.support.UserRightsPlugin;
import de.welberen.draco.tera.datamodel.BroadcastServerManager;
import de.welberen.draco.tera.datamodel.communication.GridMasterEventHandler;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.GridData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.concurrent.locks.Lock;

import org.jdesktop.application.FrameView;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class ConnectAction extends AbstractConnectAction {

    public ConnectAction() {
        setShortDescription(NbBundle.getMessage(ConnectAction.class, "action.connect.tooltip"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final ConnectDialog dlg = new ConnectDialog(WindowManager.getInstance().getMainFrame(),
                NbBundle.getMessage(ConnectAction.class, "action.connect.dialog.title"));
        // The current.* properties outlive each dialog, and default.* only seeds them while they
        // are unset. Example: with default.user set and current.user unset, current.user takes the
        // default; a later connect overwrites it with what was entered.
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
        // The DialogQueue lock is held while the dialog is shown and released in finally, even if
        // setVisible throws.
        final Lock lock = DialogQueue.getInstance().getLock();
        lock.lock();
        try {
            dlg.setVisible(true);
        } finally {
            lock.unlock();
        }
        
        // Only OK continues; the dialog itself is passed on so the background task can read
        // through readConnect.
        if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                    initGridBroadcastHandler();
                    connect(dlg.getHostName(), dlg.getUserName(), dlg.getPwd(), dlg.getUrlName(), dlg);
        }
    }

    /**
     * Opens a connection to the specified host in a new tab.
     *
     * @param host The host name.
     * @param user The user name.
     * @param pwd The user's password.
     * @param url The configuration file URL.
     */
    @Override
    public void connect(final String host, final String user, final String pwd, final String url) {
        // Path without a dialog; the task then builds a connect panel from the
        // ConnectPanelProvider in the default lookup. No grid-master handler is created here, so
        // the grid listener is added only if one already exists.
        connect(host, user, pwd, url, null);
    }

    private void connect(final String host, final String user, final String pwd, final String url, final ConnectDialog dlg) {
        // Stored before the work is posted, so the next dialog opens prefilled with these values
        // whether or not the connection succeeds.
        System.setProperty("current.hostname", host);
        System.setProperty("current.user", user);
        // RequestProcessor.getDefault().post runs the connection work on a background thread, not
        // on the event thread.
        RequestProcessor.getDefault().post(new TabPanelRunnable<TeraSwitchDataModel>(TeraSwitchDataModel.class) {

			// Kept so the tab's close action can remove exactly the listener added below; it stays
			// null until a valid connection registers one.
			private PropertyChangeListener gridMasterListener;
			// The header of the tab that is current after the panel is created; it stays null when
			// that header is not a CloseableTab, and updateTabTitle then does nothing.
			private CloseableTab closeableTab;

			@Override
            protected TeraSwitchDataModel createModel() {
                // the broadcast address selects the demo model
                if ("255.255.255.255".equals(host)) {
                    return new DemoSwitchDataModel();
                } else {
                    return new TeraSwitchDataModel();
                }
            }

            @Override
            public void run() {
                // Example: user "admin" on host "sw1" gives the title "admin@sw1".
                final String title = String.format("%s@%s", user, host); // NOI18N
                final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(
                        NbBundle.getMessage(ConnectAction.class, "action.connect.status.loading", title));
                // With no panel the method returns before the try, so no status item is added and
                // nothing needs to be removed.
                final TabPanel<TeraSwitchDataModel> panel = createTabPanel(title);
                if (null == panel) {
                    return;
                }

                try {
                    // Relies on the new panel's tab being the current tab component right after
                    // createTabPanel.
                    if (WindowManager.getInstance().getCurrentTabComponent() instanceof CloseableTab) {

                    	closeableTab = (CloseableTab) WindowManager.getInstance().getCurrentTabComponent();

                        // On close, the GridMasterEventHandler is looked up again and this tab's
                        // grid listener is removed from it, so events stop reaching a closed tab.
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

                    // The indeterminate status item stays while data is read, and the finally
                    // block removes it on every outcome.
                    panel.addLookupItem(componentProvider);

                    boolean valid = false;
                    // With a dialog, the data is read through readConnect; otherwise a connect
                    // panel is filled and readSerial is used. In both cases initPanel runs only
                    // after a successful read.
                    if (null != dlg) {
                        dlg.setTabPanel(panel);
                        if (dlg.readConnect(panel.getModel())) {
                            valid = initPanel(host, user, pwd, url, panel);
                        }
                    } else {
                        // A ConfigException from the setters or from readSerial marks the
                        // connection invalid instead of ending the task.
                        final AbstractConnectPanel connectPanel = Lookup.getDefault().lookup(ConnectPanelProvider.class).createConnectPanel();
                        try {
                            connectPanel.setHostName(host);
                            connectPanel.setUserName(user);
                            connectPanel.setPwd(pwd);
                            if (connectPanel.readSerial(panel.getModel())) {
                                valid = initPanel(host, user, pwd, url, panel);
                            }
                        } catch (final ConfigException ex) {
                            valid = false;
                        }
                    }

                    // An invalid connection closes the tab it opened.
                    if (!valid) {
                        WindowManager.getInstance().closeComponent(panel);
                    } else {

                        MatrixStatusDisplayer.register(panel);

                        // A ForceBits change retitles the tab only when the flag bit actually
                        // flips. Example: old 0 and new with only other bits set leaves the title
                        // alone, while a flip to set retitles. Any MatrixData.Status change always
                        // retitles.
                        panel.getModel().addPropertyChangeListener(new PropertyChangeListener() {

                            @Override
                            public void propertyChange(final PropertyChangeEvent evt) {
                                if ("SystemData.ForceBits".equals(evt.getPropertyName())) {
                                    // bit 28 of the force bits
                                    final boolean oldValue = Utilities.areBitsSet(((Integer) evt.getOldValue()).intValue(), 268435456);
                                    final boolean newValue = Utilities.areBitsSet(((Integer) evt.getNewValue()).intValue(), 268435456);
                                    if (oldValue != newValue) {
                                        updateTabTitle((TeraSwitchDataModel) panel.getModel());
                                    }
                                } else if ("MatrixData.Status".equals(evt.getPropertyName())) {
                                    updateTabTitle((TeraSwitchDataModel) panel.getModel());
                                }
                            }
                        });

				            // Sets the initial extended title before any events arrive.
				            updateTabTitle(panel.getModel());
				            GridMasterEventHandler gmeHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
				            if (gmeHandler != null) {
				                gmeHandler.addPropertyChangeListener(
				                    gridMasterListener = new PropertyChangeListener() {
				                        @Override
				                        public void propertyChange(PropertyChangeEvent evt) {
				                            // The event's new value is taken as GridData. A tab
				                            // whose system name matches the grid name counts as
				                            // master when the device also matches, and as slave
				                            // otherwise. The slave branch adds a
				                            // GridSlaveTaskEnabledPlugin on each such event.
				                            GridData gridData = (GridData) evt.getNewValue();
				
				                            String gridname = gridData.getGridname();
				                            // The model comes from the panel's lookup; when it is
				                            // absent, the event is ignored.
				                            TeraSwitchDataModel model = panel.getLookup().lookup(TeraSwitchDataModel.class);                                                        
				                            if (model != null) {
				                                SystemData systemData = model.getConfigData().getSystemConfigData().getSystemData();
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
				                                    }
				                                }
				                            }
				                        }
				                    }
				                    );
				                }
                    }
                } finally {
                    // Runs on success, on an invalid read and on exceptions alike.
                    panel.removeLookupItem(componentProvider);
                }
            }

            // An empty extended title when matrix grid is disabled; otherwise master or slave,
            // taken from the status flag that the grid listener stores.
            private void updateTabTitle(TeraSwitchDataModel model) {
                if (closeableTab == null) {
                    return;
                }
                final ConfigData configData = model.getConfigData();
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
     * Returns true when the SYSTEM part arrived, or when the user is "admin" and no active user
     * matched. Example: parts {SYSTEM} for user "bob" gives a valid tab with the
     * system-configuration token and no rights plugin.
     */
    private boolean initPanel(final String host, final String user, final String pwd, final String url, final TabPanel<TeraSwitchDataModel> panel) {
        final Collection<ConfigData.DataPart> dataParts = panel.getModel().getConfigData().getDataParts();
        boolean valid = false;
        boolean validUser = false;

        if (dataParts.contains(ConfigData.DataPart.SYSTEM)) {
            panel.putValue("hostname", host);
            panel.putValue("username", user);
            panel.putValue("pwd", pwd);
            panel.putValue("url", url);
            panel.putValue("updowndurl", url);
            // An empty anonymous DisconnectFeature, added to the panel's lookup.
            panel.addLookupItem(new DisconnectFeature() {});

            // The label lets the loop stop at the first active user whose name equals the login
            // name.
            outer:
            if (dataParts.contains(ConfigData.DataPart.USER)) {
                final Collection<UserData> userDataCollection = panel.getModel().getConfigDataManager().getActiveUsers();
                for (final UserData userData : userDataCollection) {
                    if (user.equals(userData.getName())) {
                        panel.putValue("userObject", userData);
                        panel.addLookupItem(new UserRightsPlugin(userData));
                        validUser = true;
                        break outer;
                    }
                }
            }
            
            // When isValid accepts the meta data for the parts received, the tab gets the
            // full-configuration token; otherwise it gets only the system-configuration token,
            // with a partial-success status.
            if (ConfigData.DataPart.isValid(panel.getModel().getConfigMetaData(), dataParts)) {
                panel.addLookupItem(StatusBar.createTemporary(NbBundle
                        .getMessage(ConnectAction.class, "action.connect.status.successful"), panel));
                // Either exception leaves out the LicensePlugin, but the full-configuration token
                // is still added afterwards.
                try {
                    panel.getModel().getLicense();
                    panel.addLookupItem(new LicensePlugin(panel.getModel()));
                } catch (ConfigException ex) {
                    Exceptions.printStackTrace(ex);
                } catch (BusyException ex) {
                    BusyDialog.showDialog();
                }
                panel.addTokens(ConfigurationToolToken.SWITCH_FULL_CONFIGURATION);
            } else {
                panel.addLookupItem(StatusBar.createTemporary(NbBundle
                        .getMessage(ConnectAction.class, "action.connect.status.partial.successful"), panel));
                panel.addTokens(ConfigurationToolToken.SWITCH_SYSTEM_CONFIGURATION);
            }
            valid = true;
        }

        // Fallback for "admin" when no active user matched, including when the USER or SYSTEM part
        // is missing; it builds a UserData with admin rights.
        if (!validUser && "admin".equals(user)) { // NOI18N
            final UserData userData = new UserData(new CustomPropertyChangeSupport(this), null, -1, ""); // NOI18N
            userData.setName(user);
            userData.setRightAdmin(true);
            panel.putValue("userObject", userData);
            panel.addLookupItem(new UserRightsPlugin(userData));

            panel.putValue("hostname", host);
            panel.putValue("username", user);
            panel.putValue("pwd", pwd);
            panel.putValue("url", url);
            panel.putValue("uploadurl", url);

            // Added alongside any token set in the SYSTEM branch above.
            panel.addTokens(ConfigurationToolToken.SWITCH_CONNECTED);
            valid = true;
        }
        return valid;
    }

    /**
     * Setup runs only while no GridMasterEventHandler is found in the window manager's lookup. The
     * handler is registered with the broadcast server's config before getThreadedInstance is
     * called, and it is added to the main window's lookup only when the main view is a MainWindow.
     */
    private void initGridBroadcastHandler() {
        GridMasterEventHandler eventHandler = WindowManager.getInstance().getLookup().lookup(GridMasterEventHandler.class);
        if (eventHandler == null) {
            Server server = BroadcastServerManager.getInstance();
            ServerConfig serverConfig = server.getConfig();
            eventHandler = new GridMasterEventHandler();
            serverConfig.addEventHandler(eventHandler);
            final AbstractConfigurationToolApp app = AbstractConfigurationToolApp.getApplication();
            final FrameView mainView = app.getMainView();
            if (mainView instanceof MainWindow) {
                ((MainWindow) mainView).addLookupItem(eventHandler);
            }
            BroadcastServerManager.getThreadedInstance();
        }
    }

}
