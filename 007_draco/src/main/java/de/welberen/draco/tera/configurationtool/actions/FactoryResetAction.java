/*
 * Triggers a factory reset through FactoryResetProvider after re-checking the user's stored
 * credentials and asking for confirmation. The constructor listens to three window lookup results
 * (disconnect, enable/disable providers, user rights), and resultChanged recomputes the enabled
 * state whenever any of them changes. actionPerformed does the work in a LockingRunnable bound to
 * the current TabPanel. While the reset runs, a private feature that disables every provider sits
 * in the panel's lookup and is removed again in a finally block. After a reset that throws
 * nothing, the panel's model reloads its configuration data.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.AuthenticationConfirmDialog;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.provider.FactoryResetProvider;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class FactoryResetAction extends AbstractConvenienceAction implements LookupListener {

    /**
     * Holds the DisconnectFeature instances of the window lookup; resultChanged enables the action
     * only when at least one is present.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;
    /** ID of the action. */
    public static final String ID = "action.factoryreset";
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    /**
     * Added to the blocking panel's lookup for the length of a reset and removed afterwards; both
     * calls must get this same instance.
     */
    private final EnableDisablePlugin edp;

    public FactoryResetAction() {
        super(NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset"));
        setActionCommand("action.factoryreset");
        edp = new EnableDisablePlugin();
        this.lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        this.lookupResult.addLookupListener(this);
        this.enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        this.enableDisableLookupResult.addLookupListener(this);
        this.userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        this.userRightsLookupResult.addLookupListener(this);
        setShortDescription(NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset.tooltip"));
        // Sets the initial enabled state, since no lookup event has fired yet; the null event is
        // fine because resultChanged never reads it.
        resultChanged(null);
    }
    @Override
    public void actionPerformed(final ActionEvent e) {

        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

        // Requests OFF_EDT dispatch for the panel-bound work, and is started at once with run().
        new LockingRunnable<TabPanel<TeraSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
            @Override
            public boolean isSynchronized() {
                return false;
            }

            @Override
            protected void runImpl() {
                // The credentials stored on the panel under "username" and "pwd" are checked
                // again; if authenticate returns false, no dialog is shown and nothing is reset.
                final String userName = (String) tabPanel.getValue("username");
                final String pwd = (String) tabPanel.getValue("pwd");

                if (!AuthenticationConfirmDialog.authenticate(userName, pwd)) {
                    return;
                }

                // The dialog queue lock is held only while the confirmation dialog is open, and is
                // released in finally even if showing it throws.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                // Starts at -1, which is not YES_OPTION; a "No" answer or a closed dialog also
                // skips the reset.
                int state = -1;
                try {
                    state = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset.message"), NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset.title"), JOptionPane.YES_NO_OPTION);
                } finally {
                    lock.unlock();
                }

                if (state == JOptionPane.YES_OPTION) {
                    try {
                        // edp goes in before the reset and comes out in the finally block, so it
                        // is withdrawn after success, a config error, an interrupt or a busy
                        // report.
                        getBlockingComponent().replaceLookupItem(edp);
                        FactoryResetProvider.reset(getBlockingComponent());
                        if (tabPanel != null && tabPanel.getModel() != null) {
                            tabPanel.getModel().reloadConfigData();
                        }
                    } catch (InterruptedException | ConfigException ex) {
                        // Interrupts and config errors share one error dialog; for an interrupt,
                        // the thread's interrupt flag is set again afterwards so code further up
                        // can still see it.
                        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), ex.getLocalizedMessage(), NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset.title"), JOptionPane.ERROR_MESSAGE);
                        if (ex instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                        }
                    } catch (final BusyException ex) {
                        // A busy switch shows the busy dialog instead of an error message.
                        BusyDialog.showDialog();
                    } finally {
                        getBlockingComponent().removeLookupItem(edp);
                    }
                }

            }
        }.run();
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Starts true only with at least one DisconnectFeature, a TabPanel in the window lookup
        // and a TeraSwitchDataModel as its model; with no TabPanel, the value is false before any
        // feature is asked.
        boolean enabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        // Each enable/disable feature must allow all three provider classes; the loop stops at the
        // first refusal, because enabled can no longer become true.
        for (final EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class)
                    && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class)
                    && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
            if (!enabled) {
                break;
            }
        }
        // Every user rights feature present must report admin; with no such feature, this loop
        // leaves the value as it is.
        for (final UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            enabled &= feature.isAdmin();
            if (!enabled) {
                break;
            }
        }
        setEnabled(enabled);
    }

    /**
     * Answers false for every provider class; used only as the temporary lookup item during a
     * reset.
     */
    private final static class EnableDisablePlugin implements EnableDisableProviderFeature {
        @Override
        public boolean isEnabled(@SuppressWarnings("rawtypes") Class providerClass) {
            return false;
        }
    }
}
