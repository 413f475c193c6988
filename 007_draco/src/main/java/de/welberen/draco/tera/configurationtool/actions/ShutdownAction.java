/*
 * Shuts down the device behind the active tab panel. It first checks the stored credentials, then
 * asks for Yes/No confirmation while holding the DialogQueue lock. Title and message come from
 * grid keys when the grid data is active and master, otherwise from SNMP or standard keys chosen
 * by the model's metadata. On Yes, edp sits in the blocking component's lookup while
 * ShutdownProvider runs, and the finally block always removes it. resultChanged sets enablement
 * and the SNMP-aware display name, once at construction and on each change in the three lookup
 * results.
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
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.provider.ShutdownProvider;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class ShutdownAction extends AbstractConvenienceAction implements LookupListener {

    /**
     * The action stays disabled while this result is empty.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;
    public final static String ID = "action.shutdown";
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    /**
     * Plugin reporting every provider class as disabled. It is present in the blocking component's
     * lookup only for the duration of the shutdown call.
     */
    private EnableDisablePlugin edp;

    public ShutdownAction() {
        super(NbBundle.getMessage(ShutdownAction.class, ID));
        setActionCommand(ID);
        edp = new EnableDisablePlugin();

        // Registering on all three results makes resultChanged re-run whenever the connection,
        // provider enablement or user rights change.
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);

        setShortDescription(NbBundle.getMessage(ShutdownAction.class, "action.shutdown.tooltip"));
        // inital update of enable state
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Unchecked cast with no null check; a missing TabPanel is only guarded against by the
        // enable state.
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        new LockingRunnable<TabPanel<TeraSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
            @Override
            public boolean isSynchronized() {
                return false;
            }

            @Override
            protected void runImpl() {
                // Both values are cast to String, so a different type under "username" or "pwd"
                // throws ClassCastException.
                final String userName = (String) tabPanel.getValue("username");
                final String pwd = (String) tabPanel.getValue("pwd");
                // A failed authentication ends the run before any dialog is shown.
                if (!AuthenticationConfirmDialog.authenticate(userName, pwd)) {
                    return;
                }
                // Read once; the same gridData decides both the dialog wording and the shutdown
                // type below.
                MatrixData gridData = tabPanel.getModel().getConfigData().getGridData();
                final String title;
                final String message;
                // Example: a grid that is active but not master falls to the else branch and gets
                // the SNMP or standard wording.
                if (gridData.isStatusActive()&& gridData.isStatusMaster()) {
                    title = NbBundle.getMessage(ShutdownAction.class, "action.shutdown.grid.title");
                    message = NbBundle.getMessage(ShutdownAction.class, "action.shutdown.grid.message");
                } else {
                    title = NbBundle.getMessage(ShutdownAction.class, tabPanel.getModel().getConfigMetaData().isSnmpVersion() ? "action.shutdown.snmp.title" : "action.shutdown.title");
                    message = NbBundle.getMessage(ShutdownAction.class, tabPanel.getModel().getConfigMetaData().isSnmpVersion() ? "action.shutdown.snmp.message" : "action.shutdown.message");
                }

                // -1 cannot match YES_OPTION, so only an explicit Yes proceeds.
                int state = -1;
                // The shared DialogQueue lock keeps this dialog from overlapping others that use
                // it. Unlocking in finally keeps the lock from leaking if the dialog throws.
                Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    state = JOptionPane.showConfirmDialog(
                            WindowManager.getInstance().getMainFrame(),
                            message,
                            title,
                            JOptionPane.YES_NO_OPTION);
                } finally {
                    lock.unlock();
                }

                if (state == JOptionPane.YES_OPTION) {
                    try {
                        getBlockingComponent().replaceLookupItem(edp);
                        // 0 for an active grid master, 1 otherwise
                        int type = (gridData.isStatusActive()&& gridData.isStatusMaster()) ? 0 : 1;
                        // The tab panel is passed here, while edp is added to
                        // getBlockingComponent().
                        ShutdownProvider.shutdown(tabPanel, type);
                    } catch (ConfigException ex) {
                        // Configuration and interruption failures are only printed; a busy device
                        // shows the busy dialog instead.
                        Exceptions.printStackTrace(ex);
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    } finally {
                        // Runs on every exit from the try, so edp never outlives the shutdown
                        // attempt.
                        getBlockingComponent().removeLookupItem(edp);
                    }
                }

            }
        }.run();
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Guarantees a non-null panel with a TeraSwitchDataModel before the cast at the end of
        // this method.
        if (tabPanel == null || !(tabPanel.getModel() instanceof TeraSwitchDataModel)) {
            setEnabled(false);
            return;
        }

        // Given the early return, this starts true exactly when at least one DisconnectFeature is
        // present.
        boolean enabled = !lookupResult.allInstances().isEmpty() && (null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel);
        for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            // Each feature must enable all three provider classes; one refusal disables the action
            // and stops the loop.
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class) && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class) && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
            if(!enabled) {
                break;
            }
        }
        for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            // Every registered UserRightsFeature must report admin; with none registered the check
            // imposes nothing.
            enabled &= feature.isAdmin();
            if(!enabled) {
                break;
            }
        }
        setEnabled(enabled);
        TeraSwitchDataModel model = (TeraSwitchDataModel) tabPanel.getModel();
        // The name is updated even when the action was just disabled, switching to the SNMP key
        // when the metadata marks an SNMP version.
        setName(NbBundle.getMessage(ShutdownAction.class, model.getConfigMetaData().isSnmpVersion() ? "action.shutdown.snmp" : "action.shutdown"));
    }

    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }
    }

}
