/*
 * Opens a connect dialog prefilled from system properties, then logs in on a background
 * RequestProcessor thread and builds a tab panel holding a switch data model. The tab is kept or
 * closed depending on the login and configuration outcome. The host and user are written back to
 * the current.hostname and current.user system properties, so the next dialog shows them. The
 * dialog path and the programmatic connect(host, user, pwd) both lead into the private
 * four-argument connect. The two paths differ only in whether the dialog or a looked-up connect
 * panel performs the login. Setup after a successful login runs on the Swing event thread through
 * initPanel, which decides whether the tab counts as valid.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ui.action.AbstractConnectAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.components.panels.connect.ConnectDialog;
import de.welberen.draco.components.panels.connect.ConnectPanelProvider;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.panels.ConfigVersionDisplayer;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;
import de.welberen.draco.multiviewer.tool.cookies.support.UserRightsPlugin;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;

public class ConnectAction extends AbstractConnectAction {

    private static final Logger LOG = Logger.getLogger(ConnectAction.class.getName());

    public ConnectAction() {
        setShortDescription(Bundle.ConnectAction_action_connect_tooltip());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new dialog is built on every invocation, so the action keeps no dialog state between
        // connects.
        final ConnectDialog dlg = new ConnectDialog(WindowManager.getInstance().getMainFrame(), Bundle.ConnectAction_action_connect_dialog_title());

        // The current.* values are seeded from default.* only when absent, so a host or user from
        // an earlier connect wins over the configured default. If neither property is set, the
        // dialog receives null.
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

        dlg.setAlwaysOnTop(true);
        dlg.setVisible(true);

        // Only an OK choice proceeds to connect; any other option leaves the properties and tabs
        // unchanged.
        if (BaseDialog.Option.OK.equals(dlg.getOption())) {
            initGridBroadcastHandler();

            connect(dlg.getHostName(), dlg.getUserName(), dlg.getPwd(), dlg);
        }
    }

    @Override
    public void connect(final String host, final String user, final String pwd) {
        // A null dialog sends the background task down the branch that logs in through a connect
        // panel obtained from the global Lookup.
        connect(host, user, pwd, (ConnectDialog) null);
    }

    private void connect(final String host, final String user, final String pwd, final ConnectDialog dlg) {
        // These are stored before the background work starts, so they persist even when the login
        // later fails.
        System.setProperty("current.hostname", host);
        System.setProperty("current.user", user);

        // Posting to the default RequestProcessor keeps login and data loading off the event
        // thread. createModel decides which model type the tab panel holds.
        RequestProcessor.getDefault().post(new TabPanelRunnable<MultiviewerSwitchDataModel>(MultiviewerSwitchDataModel.class) {
            @Override
            protected MultiviewerSwitchDataModel createModel() {
                if ("255.255.255.255".equals(host)) {
                    return new DemoSwitchDataModel();
                } else {
                    return new MultiviewerSwitchDataModel();
                }
            }

            @Override
            public void run() {
                // This string serves as both the tab title and the status text; for example, user
                // admin on host mv01 gives admin@mv01.
                final String title = String.format("%s@%s", user, host);
                final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.ConnectAction_action_connect_status_loading(title));
                final TabPanel<MultiviewerSwitchDataModel> panel = createTabPanel(title);

                // A null panel ends the task with no login attempt. The loading indicator was
                // created but never added, so nothing needs removing.
                if (null == panel) {
                    return;
                }

                try {
                    boolean valid = false;
                    // The loading indicator stays attached for the whole login and is removed in
                    // the finally block whatever the outcome, exceptions included.
                    panel.addLookupItem(componentProvider);

                    if (dlg != null) {
                        // login from connect dialog
                        dlg.setTabPanel(panel);
                        // The dialog is handed the panel before logging in against its model. Only
                        // a SUCCESSFUL result moves on to initPanel; any other result leaves valid
                        // false.
                        if (dlg.login(panel.getModel()) == AbstractConnectPanel.LoginResult.SUCCESSFUL) {
                            valid = initPanel(host, user, pwd, panel);
                        }
                    } else {
                        // login without dialog
                        final ConnectPanelProvider connectPanelProvider = Lookup.getDefault().lookup(ConnectPanelProvider.class);
                        final AbstractConnectPanel connectPanel = connectPanelProvider.createConnectPanel();
                        try {
                            connectPanel.setHostName(host);
                            connectPanel.setUserName(user);
                            connectPanel.setPwd(pwd);
                            if (connectPanel.login(panel.getModel()) == AbstractConnectPanel.LoginResult.SUCCESSFUL) {
                                valid = initPanel(host, user, pwd, panel);
                            }
                        } catch (ConfigException ex) {
                            // A ConfigException during this login counts as a failed connect
                            // instead of propagating. The dialog branch has no such catch.
                            valid = false;
                        }
                    }

                    // An invalid connect closes the new tab. A valid one gets the config version
                    // display and a request processor bound to this panel.
                    if (!valid) {
                        WindowManager.getInstance().closeComponent(panel);
                    } else {
                        ConfigVersionDisplayer.register(panel);
                        panel.getModel().setRequestProcessor(MultiviewerRequestProcessor.getDefault(panel));
                    }
                } finally {
                    panel.removeLookupItem(componentProvider);
                }
            }
        });
    }

    /**
     * Runs the panel setup synchronously on the event thread and reports whether the connection is
     * usable. It is usable when the loaded config has the SYSTEM part, or when the user is
     * literally admin and no active user record matched. Example: SYSTEM without USER and user
     * operator gives true with no userObject; no SYSTEM and user admin gives true with a locally
     * built admin user.
     */
    private boolean initPanel(final String host, final String user, final String pwd, final TabPanel<MultiviewerSwitchDataModel> panel) {
        // The holder carries the result out of the lambda, which cannot assign a local variable.
        // If invokeAndWait fails, the method returns whatever the lambda had set, false by
        // default.
        final AtomicBoolean valid = new AtomicBoolean(false);
        try {
            SwingUtilities.invokeAndWait(() -> {
                // With no panel, model or config data there is nothing to check. Returning here
                // also skips the admin fallback below.
                if (panel == null || panel.getModel() == null || panel.getModel().getConfigData() == null) {
                    valid.getAndSet(false);
                    return;
                }
                final Collection<ConfigData.DataPart> dataParts = panel.getModel().getConfigData().getDataParts();
                boolean validUser = false;
                // SYSTEM data marks a connected configuration tab. The connection values are
                // stored, and a DisconnectFeature is added, which DisconnectAction and
                // FactoryResetAction require before enabling themselves.
                if (dataParts.contains(ConfigData.DataPart.SYSTEM)) {
                    panel.putValue("hostname", host);
                    panel.putValue("username", user);
                    panel.putValue("updownhostname", host);

                    panel.addLookupItem(new DisconnectFeature() {
                    });
                    // The login name is matched exactly against active users. The first match
                    // supplies userObject and its rights plugin.
                    if (dataParts.contains(ConfigData.DataPart.USER)) {
                        final Collection<UserData> users = panel.getModel().getConfigDataManager().getActiveUsers();
                        for (final UserData user1 : users) {
                            if (user.equals(user1.getName())) {
                                panel.putValue("userObject", user1);
                                panel.addLookupItem(new UserRightsPlugin(user1));
                                validUser = true;
                                break;
                            }
                        }
                    }

                    // A complete config per the metadata earns the system-configuration token.
                    // Otherwise the tab is only marked connected and shows a partial-success
                    // message. Either way the connection counts as valid.
                    if (ConfigData.DataPart.isValid(panel.getModel().getConfigMetaData(), dataParts)) {
                        panel.addLookupItem(StatusBar.createTemporary(Bundle.ConnectAction_action_connect_status_successful(), panel));
                        panel.addTokens(ConfigurationToolToken.SWITCH_SYSTEM_CONFIGURATION);
                    } else {
                        panel.addLookupItem(StatusBar.createTemporary(Bundle.ConnectAction_action_connect_status_partial_successful(), panel));
                        panel.addTokens(ConfigurationToolToken.SWITCH_CONNECTED);
                    }

                    valid.getAndSet(true);
                }

                // An admin login with no matching user record still succeeds, for instance when
                // USER data was not loaded. It uses a locally built user with admin rights and the
                // entered password, and the tab gets only the connected token.
                if (!validUser && "admin".equals(user)) {
                    final UserData user1 = new UserData(new CustomPropertyChangeSupport(this), null, -1, "");
                    user1.setName(user);
                    user1.setPassword(pwd);
                    user1.setRightAdmin(true);
                    panel.putValue("userObject", user1);
                    panel.addLookupItem(new UserRightsPlugin(user1));

                    panel.putValue("hostname", host);
                    panel.putValue("username", user);
                    panel.putValue("updownhostname", host);
                    panel.addTokens(ConfigurationToolToken.SWITCH_CONNECTED);
                    valid.getAndSet(true);
                }

            });
        } catch (InterruptedException | InvocationTargetException ex) {
            // The failure is only logged; the caller then gets whatever the holder contains.
            LOG.log(Level.SEVERE, null, ex);
        }
        return valid.get();
    }

    private void initGridBroadcastHandler() {
    }

}
