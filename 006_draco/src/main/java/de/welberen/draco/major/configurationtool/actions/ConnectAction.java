/*
 * Connects to a switch. It shows a ConnectDialog prefilled from system properties and, on OK,
 * stores the entered host and user back into those properties. It then posts a task to the default
 * RequestProcessor that opens a tab for a new MajorSwitchDataModel and logs in through the dialog.
 * After a successful login the tab gets the connection values, a DisconnectFeature, the matching
 * user's rights and the SWITCH_CONFIGURATION token; after a failed one the tab is closed. The
 * properties current.hostname and current.user carry the last accepted entries over to the next
 * connect.
 */
package de.welberen.draco.major.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConnectAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.TabPanelRunnable;
import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.components.panels.connect.ConnectDialog;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.configurationtool.actions.utils.Utils;
import de.welberen.draco.major.configurationtool.cookies.support.UserRightsPlugin;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;
import de.welberen.draco.major.datamodel.datacontainer.SysUserData;

import java.awt.event.ActionEvent;
import java.util.concurrent.locks.Lock;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public final class ConnectAction extends AbstractConnectAction {
    
    public ConnectAction() {
        setShortDescription(NbBundle.getMessage(ConnectAction.class, "action.connect.tooltip"));
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        final ConnectDialog dlg = new ConnectDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(ConnectAction.class, "action.connect.dialog.title"));
        
        // The current.* properties are seeded from the default.* properties only while unset. The
        // first dialog therefore shows the configured defaults, and later dialogs show the last
        // accepted entries. If neither property exists, null is passed to the dialog.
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
        
        // The shared DialogQueue lock is held while the dialog is shown, so other dialogs that
        // take the same lock wait. The finally block releases it even if showing throws.
        final Lock lock = DialogQueue.getInstance().getLock();
        
        lock.lock();
        
        try {
            dlg.setVisible(true);
        } finally {
            lock.unlock();
        }
        
        // Only OK goes on; any other option leaves the properties unchanged and opens no tab.
        if (BaseDialog.Option.OK.equals(dlg.getOption())) {
            System.setProperty("current.hostname", dlg.getHostName());
            System.setProperty("current.user", dlg.getUserName());
            
            // Login runs on a RequestProcessor thread, not on the calling thread. The runnable
            // reads host, user and password from the closed dialog and uses it to log in.
            RequestProcessor.getDefault().post(new TabPanelRunnable<MajorSwitchDataModel>(MajorSwitchDataModel.class) {
                @Override
                protected MajorSwitchDataModel createModel() {
                    return new MajorSwitchDataModel();
                }

                @Override
                public void run() {
                    // The tab title is user@host: user "admin" and host "sw1" give "admin@sw1",
                    // which is also shown in the loading message.
                    final String title = String.format("%s@%s", dlg.getUserName(), dlg.getHostName());
                    final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(NbBundle.getMessage(ConnectAction.class, "action.connect.status.loading", title));
                    final TabPanel<MajorSwitchDataModel> panel = createTabPanel(title);
                    
                    // When createTabPanel yields no panel, the task ends before the loading status
                    // item is attached.
                    if (null == panel) {
                        return;
                    }

                    panel.addLookupItem(componentProvider);
                    
                    if (AbstractConnectPanel.LoginResult.SUCCESSFUL == dlg.login(panel.getModel())) {
                        Utils.askForFileVersionUpdate(WindowManager.getInstance().getMainFrame(), panel.getModel());
                        
                        panel.putValue("hostname", dlg.getHostName());
                        panel.putValue("username", dlg.getUserName());
                        panel.putValue("pwd", dlg.getPwd());
                        panel.putValue("url", panel.getModel().getConfigUrl());
                        
                        // DisconnectAction in this document enables itself only while its
                        // WindowManager lookup result holds DisconnectFeature instances. This
                        // empty implementation serves as that marker.
                        panel.addLookupItem(new DisconnectFeature() {  } );
                        final SysUserData users = panel.getModel().getConfigData().getSysConfigData().getSysUserData();
                        
                        // Scans user slots 0 to 31 for the logged-in name and attaches rights for
                        // the first match only. If no slot matches, no UserRightsPlugin is added.
                        for (int i = 0; i < 32; i++) {
                            if (dlg.getUserName().equals(users.getName(i) )) {
                                panel.addLookupItem(new UserRightsPlugin(users.getName(i), users.hasRightAdmin(i), users.hasRightPower( i)));
                                break;
                            }
                        }
                        
                        panel.addTokens(ConfigurationToolToken.SWITCH_CONFIGURATION);
                        // The indeterminate loading item is swapped for a temporary success
                        // message. The failure branch removes it too, so the indicator never
                        // outlives the task.
                        panel.removeLookupItem(componentProvider);
                        panel.addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(ConnectAction.class, "action.connect.status.successful"), panel));
                    } else {
                        panel.removeLookupItem(componentProvider);
                        WindowManager.getInstance().closeComponent(panel);
                    }
                }
            });
        }
    }
}
