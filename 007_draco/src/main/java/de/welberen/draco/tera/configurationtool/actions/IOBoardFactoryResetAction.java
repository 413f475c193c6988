/*
 * Factory-resets each active module of the current switch model, waits until all of them report a
 * status again, and then triggers reloads. actionPerformed checks the panel's stored credentials
 * again and asks for confirmation under the dialog queue lock. It then hands the model to
 * resetAndAwaitInitialization, while a feature that disables every provider sits in the panel's
 * lookup. resetAndAwaitInitialization shows an indeterminate status bar item, puts the model into
 * sequential update mode, issues one factoryReset per module and polls every ten seconds.
 * resultChanged keeps the action disabled for SNMP-version configurations and otherwise applies
 * the disconnect, provider and admin checks.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.AuthenticationConfirmDialog;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.ReloadFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class IOBoardFactoryResetAction extends AbstractConvenienceAction implements LookupListener {

    private static final Logger LOG = Logger.getLogger(IOBoardFactoryResetAction.class.getName());
    private final Lookup.Result<DisconnectFeature> lookupResult;
    /** ID of the action. */
    public static final String ID = "action.ioboardfactoryreset";
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    /**
     * Placed in the blocking panel's lookup for the whole reset-and-wait and removed in the
     * finally block; add and remove must use this same instance.
     */
    private EnableDisablePlugin edp;

    public IOBoardFactoryResetAction() {
        super(NbBundle.getMessage(IOBoardFactoryResetAction.class, "action.ioboardfactoryreset"));
        setActionCommand("action.ioboardfactoryreset");
        edp = new EnableDisablePlugin();
        this.lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        this.lookupResult.addLookupListener(this);
        this.enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        this.enableDisableLookupResult.addLookupListener(this);
        this.userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        this.userRightsLookupResult.addLookupListener(this);
        setShortDescription(NbBundle.getMessage(IOBoardFactoryResetAction.class, "action.ioboardfactoryreset.tooltip"));
        // Sets the initial enabled state before any lookup event arrives; resultChanged ignores
        // its argument.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);

        new LockingRunnable<TabPanel<TeraSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {

            @Override
            protected void runImpl() {
                // Uses the credentials stored on the panel; if authenticate returns false, the
                // action ends before the confirmation dialog.
                final String userName = (String) tabPanel.getValue("username");
                final String pwd = (String) tabPanel.getValue("pwd");

                if (!AuthenticationConfirmDialog.authenticate(userName, pwd)) {
                    return;
                }

                // Holds the dialog queue lock only around the confirmation dialog, and always
                // releases it in finally.
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                int state = -1;
                try {
                    state = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                            NbBundle.getMessage(IOBoardFactoryResetAction.class, "action.ioboardfactoryreset.message"),
                            NbBundle.getMessage(IOBoardFactoryResetAction.class, "action.ioboardfactoryreset.title"),
                            JOptionPane.YES_NO_OPTION);
                } finally {
                    lock.unlock();
                }

                if (state == JOptionPane.YES_OPTION) {
                    try {
                        // edp stays in the lookup while this thread blocks in
                        // resetAndAwaitInitialization; the finally block below removes it.
                        getBlockingComponent().replaceLookupItem(edp);
                        // Blocks this worker until every reset module shows a nonzero status
                        // again, or until an exception handled inside that method ends the wait.
                        resetAndAwaitInitialization(tabPanel.getModel(), tabPanel);
                        // The reloads run on a separate RequestProcessor thread about one second
                        // later; post returns at once, so the finally below removes edp before
                        // those reloads happen.
                        new RequestProcessor().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ex) {
                                    Exceptions.printStackTrace(ex);
                                }
                                // Reloads each ReloadFeature currently in the window lookup that
                                // reports canReload; features that report false are skipped.
                                Lookup.Result<ReloadFeature> lookupResult = WindowManager.getInstance().getLookup().lookupResult(ReloadFeature.class);
                                for (final ReloadFeature reloadFeature : lookupResult.allInstances()) {
                                    if (reloadFeature.canReload()) {
                                        reloadFeature.reload();
                                    }
                                }
                            }
                        });
                    } finally {
                        getBlockingComponent().removeLookupItem(edp);
                    }
                }
            }
        }.run();
    }

    /**
     * Resets every module with a nonzero status and a positive object id, then polls until all of
     * those show a nonzero status. ConfigException and InterruptedException are logged as
     * warnings, and BusyException from factoryReset shows the busy dialog; each of these ends the
     * wait. Example: modules A (status 0), B (status 3, id 5) and C (status 2, id 0) lead to a
     * reset and wait for B only.
     */
    private void resetAndAwaitInitialization(final TeraSwitchDataModel model, LookupModifiable lm) {
        StatusBar.ComponentProvider provider = null;
        try {
            List<ModuleData> activeModules = new ArrayList<>();
            // The finally block leaves sequential mode and removes the status item only when
            // provider was assigned, so a failure while creating the item leaves the model's mode
            // alone.
            provider = StatusBar.createIndeterminate(NbBundle.getMessage(IOBoardFactoryResetAction.class, "action.ioboardfactoryreset.statusbar"));
            lm.replaceLookupItem(provider);
            model.setSequentialUpdateModeEnabled(true);
            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                // A module with status 0 or an object id of 0 or below is neither reset nor waited
                // for.
                if (moduleData.getStatus() == 0 || moduleData.getOId() <= 0) {
                    continue;
                }
                model.factoryReset(moduleData.getOId());
                // Only modules for which factoryReset returned normally are tracked for the wait.
                activeModules.add(moduleData);
            }
            // poll until every reset module reports a status again
            while (!activeModules.isEmpty()) {
                // Ten seconds pass between polls; with no tracked module, the loop body never
                // runs. There is no upper bound, so polling goes on while any tracked module still
                // reports status 0.
                Thread.sleep(10000);
                try {
                    // A BusyException during reload is swallowed, so the statuses are still
                    // checked this round and the next poll tries the reload again.
                    model.getSwitchModuleData().reloadModules();
                } catch (BusyException ex) {
                    // retried on the next poll
                }
                // Removes each tracked module that now reports a nonzero status; the wait ends
                // once the list is empty.
                for (Iterator<ModuleData> iter = activeModules.iterator(); iter.hasNext();) {
                    if (iter.next().getStatus() != 0) {
                        iter.remove();
                    }
                }
            }
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (BusyException ex) {
            BusyDialog.showDialog();
        } catch (InterruptedException ex) {
            LOG.log(Level.WARNING, null, ex);
        } finally {
            // provider is non-null only if setup reached the status item, which pairs the cleanup
            // with the setup above.
            if (provider != null) {
                model.setSequentialUpdateModeEnabled(false);
                lm.removeLookupItem(provider);
            }
        }
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Without a TabPanel holding a TeraSwitchDataModel, the action is disabled and the
        // remaining checks are skipped.
        if (tabPanel != null && tabPanel.getModel() instanceof TeraSwitchDataModel) {
            final TeraSwitchDataModel model = (TeraSwitchDataModel) tabPanel.getModel();
            // For an SNMP version configuration, the action is disabled.
            if (model.getConfigMetaData().isSnmpVersion()) {
                setEnabled(false);
                return;
            }
        } else {
            setEnabled(false);
            return;
        }
        
        // Needs at least one DisconnectFeature; after that, all enable/disable features must allow
        // the three providers and all user rights features must report admin.
        boolean enabled = !lookupResult.allInstances().isEmpty();
        for (final EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class)
                    && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class)
                    && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
            if (!enabled) {
                break;
            }
        }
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
