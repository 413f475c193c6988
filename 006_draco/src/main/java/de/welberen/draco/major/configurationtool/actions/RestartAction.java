/*
 * Offers a restart through the current tab's model after a yes/no confirmation, then closes the
 * session. Its enabled state follows three global lookup results, which one listener method
 * re-evaluates; the constructor also calls that method once. Running the action hands the tab to a
 * LockingRunnable as its blocking component and asks for confirmation under the shared dialog
 * lock. On success or on ConfigException it queues an information message followed by the
 * registered close action.
 */
package de.welberen.draco.major.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.CloseAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.configurationtool.panels.activateconfig.ActivateProvider;
import de.welberen.draco.major.configurationtool.panels.firmware.FirmwareProvider;

import java.awt.event.ActionEvent;
import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.action.ActionManager;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class RestartAction extends AbstractConvenienceAction implements LookupListener {

    /**
     * The presence of any DisconnectFeature is one precondition for enabling.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;

    public final static String ID = "action.restart";

    /**
     * Each provider found must allow both the firmware update panel and the activate configuration
     * panel.
     */
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;

    /**
     * Each rights feature found must report admin rights.
     */
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;

    public RestartAction() {
        super(NbBundle.getMessage(RestartAction.class, ID));
        setActionCommand(ID);
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
	    enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);

        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);

        setShortDescription(NbBundle.getMessage(RestartAction.class, "action.restart.tooltip"));
        // Computes the initial enabled state, since the listeners only fire on later changes.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The tab is taken from the global lookup and becomes the blocking component of a runnable
        // that is built with OFF_EDT dispatch mode and run at once.
        final TabPanel<SwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        new LockingRunnable<TabPanel<SwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {

            @Override
            protected void runImpl() {
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                int state = -1;
                try {
                    state = JOptionPane.showConfirmDialog(
                            WindowManager.getInstance().getMainFrame(),
                            NbBundle.getMessage(RestartAction.class, "action.restart.message"),
                            NbBundle.getMessage(RestartAction.class, "action.restart.title"),
                            JOptionPane.YES_NO_OPTION);
                } finally {
                    lock.unlock();
                }

                // Only an explicit Yes proceeds; No or closing the dialog does nothing.
                if (state == JOptionPane.YES_OPTION) {
                    final StatusBar.ComponentProvider provider = StatusBar.createIndeterminate("Restart Matrix ...");
                    // On success and on ConfigException the status item is removed and close() is
                    // queued. A BusyException removes the status item and shows BusyDialog only.
                    try {
                        getBlockingComponent().addLookupItem(provider);
                        getBlockingComponent().getModel().restart(0, 0);
                        getBlockingComponent().removeLookupItem(provider);
                        RestartAction.this.close();
                    } catch (ConfigException ex) {
                        getBlockingComponent().removeLookupItem(provider);
                        RestartAction.this.close();
                        CfgError.showError("", ex);
                    } catch (BusyException ex) {
                        getBlockingComponent().removeLookupItem(provider);
                        BusyDialog.showDialog();
                    }
                }
            }
        }.run();
    }

    /**
     * Queued on the event dispatch thread, so the message dialog and the close run there whatever
     * thread calls this. The message text uses DisconnectAction's bundle keys.
     */
    private void close() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(
                        WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(DisconnectAction.class, "action.disconnect.close"),
                        NbBundle.getMessage(DisconnectAction.class, "action.disconnect.close.title"),
                        JOptionPane.INFORMATION_MESSAGE);
                // The message dialog blocks until it is dismissed, so closing follows the user's
                // acknowledgement. The close action is looked up by its id and invoked with a null
                // event only if one is registered.
                final CloseAction closeAction = (CloseAction) ActionManager.getInstance().getAction("action.close");
                if (null != closeAction) {
                    closeAction.actionPerformed(null);
                }
            }
        });
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Base condition: at least one DisconnectFeature, and a tab in the lookup whose model is a
        // SwitchDataModel. A missing tab disables the action.
        boolean enabled = !lookupResult.allInstances().isEmpty()
                && null != tabPanel
                && tabPanel.getModel() instanceof SwitchDataModel;

	    // With no providers, this loop does not run and the base condition stands. If one provider
	    // disables the firmware panel, enabled turns false and the loop stops at once.
	    for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
		    enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdatePanelProvider.class)
			    && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class);
		    if (!enabled) {
			    break;
		    }
	    }

        // Every rights feature must report admin; a single non-admin disables the action.
        for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            enabled &= feature.isAdmin();
            if (!enabled) {
                break;
            }
        }

        setEnabled(enabled);
    }
}
