/*
 * Restarts the device behind the current switch tab after the user confirms with a password.
 * Enablement is recomputed whenever the global lookup's DisconnectFeature,
 * EnableDisableProviderFeature or UserRightsFeature instances change. The action is enabled only
 * for a TabPanel with a MultiviewerSwitchDataModel, with at least one DisconnectFeature, with
 * every enable/disable feature allowing both the firmware and activate providers, and with every
 * rights feature reporting admin. During the restart an EnableDisablePlugin that answers false for
 * every provider is placed in the tab's lookup and removed afterwards.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.dialog.AuthenticationConfirmDialog;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.devicefinder.provider.RestartProvider;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.panels.activate.ActivateProvider;
import de.welberen.draco.multiviewer.tool.panels.firmware.FirmwareProvider;

import java.awt.event.ActionEvent;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class RestartAction extends AbstractConvenienceAction implements LookupListener {

    /**
     * The lookup results are kept in fields so they and their listeners stay reachable for the
     * action's lifetime.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;
    public final static String ID = "action.restart";
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    /**
     * One shared instance, so replaceLookupItem and removeLookupItem in actionPerformed always
     * work on the same object.
     */
    private final EnableDisablePlugin edp;

    public RestartAction() {
        super(Bundle.RestartAction_action_restart());
        setActionCommand(ID);
        edp = new EnableDisablePlugin();
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);
        setShortDescription(Bundle.RestartAction_action_restart_tooltip());
        // Computes the initial enabled state; resultChanged does not use its event argument, so
        // null is accepted.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final TabPanel<MultiviewerSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        new LockingRunnable<TabPanel<MultiviewerSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {

            @Override
            public boolean isSynchronized() {
                return false;
            }

            @Override
            protected void runImpl() {
                // Starts as CANCELED, so failed authentication or an exception before restart
                // returns skips the re-enable and reload in the finally block.
                RestartProvider.RestartResult result = RestartProvider.RestartResult.CANCELED;
                try {
                    final String user = (String) tabPanel.getValue("username");
                    String pwd = "";
                    final MultiviewerConfigDataModel model = (MultiviewerConfigDataModel) tabPanel.getModel();
                    if (model != null) {
                        // Finds the stored password of the tab's "username". Without a break, the
                        // last user with a matching name wins; with no model or no match the
                        // password stays empty.
                        for (final UserData userData : model.getConfigData().getUserDatas()) {
                            if (userData.getName().equals(user)) {
                                pwd = userData.getPassword();
                            }
                        }
                    }
                    if (AuthenticationConfirmDialog.authenticate(user, pwd)) {
                        // Put in the lookup before the restart and removed in the finally block on
                        // every path.
                        getBlockingComponent().replaceLookupItem(edp);
                        result = RestartProvider.restart(getBlockingComponent(), RestartProvider.Type.DEFAULT);
                        //neu booten vom Matrixswitch, damit die Daten komplett neu gelesen werden
                        tabPanel.getModel().reloadConfigData();
                    }

                } catch (BusyException ex) {
                    // A busy device only shows the busy dialog; result stays CANCELED.
                    BusyDialog.showDialog();
                } catch (InterruptedException | ConfigException ex) {
                    Exceptions.printStackTrace(ex);
                } finally {
                    getBlockingComponent().removeLookupItem(edp);
                    // An INCOMPLETE restart is treated like a successful one: components are
                    // re-enabled and any Reloadable in the tab's lookup reloads.
                    if (result == RestartProvider.RestartResult.SUCCESSFUL || result == RestartProvider.RestartResult.INCOMPLETE) {
                        ComponentUtility.enableComponentsRecursive(tabPanel, true);
                        final Reloadable reloadable = tabPanel.getLookup().lookup(Reloadable.class);
                        if (reloadable != null) {
                            reloadable.reload();
                        }
                    }
                }
            }
        }.run();

    }

    @Override
    public final void resultChanged(final LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // With no tab, or a tab holding another model type, the action is disabled.
        if (tabPanel == null || !(tabPanel.getModel() instanceof MultiviewerSwitchDataModel)) {
            setEnabled(false);
            return;
        }
        final MultiviewerSwitchDataModel model = (MultiviewerSwitchDataModel) tabPanel.getModel();
        // Starts true only if at least one DisconnectFeature is present.
        boolean enabled = !lookupResult.allInstances().isEmpty();

        // Every enable/disable feature must allow both providers; the loop stops at the first
        // refusal. With no such features, the value is unchanged.
        for (final EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class)
                    && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class);
            
            if (!enabled) {
                break;
            }
        }

        // Every rights feature must report admin. With none present, the value from the previous
        // checks stands.
        for (final UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            enabled &= feature.isAdmin();
            if (!enabled) {
                break;
            }
        }
        setEnabled(enabled);
        // The name is reset on each recomputation.
        setName(Bundle.RestartAction_action_restart());
    }

    /**
     * Reports false for every provider class while it is in a tab's lookup.
     */
    private final static class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }

    }

}
