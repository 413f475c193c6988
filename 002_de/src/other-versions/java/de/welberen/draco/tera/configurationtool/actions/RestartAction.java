/*
 * Restarts the connected switch after the user confirms with the password stored for the panel's
 * current user, then reloads the panel. Three lookup results, for disconnect, enable/disable and
 * user-rights features, all drive resultChanged, which also relabels the action for SNMP models.
 * While the restart runs, a private plugin that reports every provider disabled sits in the
 * blocking component's lookup. A finally block removes it, and only a successful or incomplete
 * restart re-enables and reloads the panel.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.dialog.AuthenticationConfirmDialog;
import de.welberen.draco.common.ui.dialog.BusyDialog;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class RestartAction extends AbstractConvenienceAction implements LookupListener {

    private final Lookup.Result<DisconnectFeature> lookupResult;
    public static final String ID = "action.restart";
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    /**
     * A single instance is reused for each restart, so the remove call in actionPerformed takes
     * out exactly the item that was inserted.
     */
    private EnableDisablePlugin enableDisablePlugin;

    public RestartAction() {
        super(NbBundle.getMessage(RestartAction.class, ID));

        setActionCommand(ID);

        enableDisablePlugin = new EnableDisablePlugin();

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);

        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);

        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);

        setShortDescription(NbBundle.getMessage(RestartAction.class, ID + ".tooltip"));

        // Computes the initial enabled state and name; after this the listeners recompute them.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Runs the whole restart off the event dispatch thread, with the tab panel passed as the
        // component to block.
        new LockingRunnable<TabPanel<TeraSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
            @Override
            public boolean isSynchronized() {
                return false;
            }

            @Override
            protected void runImpl() {
                // Starts as CANCELED so that a failed authentication or an exception makes the
                // finally block skip the re-enable and reload.
                RestartProvider.RestartResult result = RestartProvider.RestartResult.CANCELED;
                try {
                    // Nachfrage, ob das Passwort korrekt ist.
                    String user = (String) tabPanel.getValue("username");
                    // Stays empty when the model is null or no user entry matches. The loop does
                    // not break, so with duplicate names the password of the last match is used.
                    String pwd = "";
                    TeraConfigDataModel model = (TeraConfigDataModel) tabPanel.getModel();
                    if (model != null) {
                        for (UserData userData : model.getConfigData().getUserDatas()) {
                            if (userData.getName().equals(user)) {
                                pwd = userData.getPassword();
                            }
                        }
                    }
                    if (AuthenticationConfirmDialog.authenticate(user, pwd)) {
                        // Inserted before the restart so that lookups on the blocking component
                        // see all providers disabled while it runs.
                        getBlockingComponent().replaceLookupItem(enableDisablePlugin);
                        result = RestartProvider.restart(getBlockingComponent(), RestartProvider.Type.DEFAULT);
                        ((TeraSwitchDataModel) tabPanel.getModel()).reloadConfigData();
                    }
                } catch (InterruptedException | ConfigException ex) {
                    Exceptions.printStackTrace(ex);
                    // Returning here still runs the finally block, so the plugin is removed on
                    // every path.
                    return;
                } catch (BusyException ex) {
                    BusyDialog.showDialog();
                    return;
                } finally {
                    getBlockingComponent().removeLookupItem(enableDisablePlugin);
                    // CANCELED, which is also the value after any exception, leaves the panel as
                    // it is. SUCCESSFUL and INCOMPLETE both re-enable every child component and
                    // trigger a reload if the panel offers a Reloadable.
                    if (result == RestartProvider.RestartResult.SUCCESSFUL || result == RestartProvider.RestartResult.INCOMPLETE) {
                        ComponentUtility.enableComponentsRecursive(tabPanel, true);
                        Reloadable reloadable = tabPanel.getLookup().lookup(Reloadable.class);
                        if(reloadable != null) {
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
        // Without a tab panel holding a TeraSwitchDataModel, the action is disabled and its name
        // is left unchanged, because the SNMP check below needs that model.
        if (tabPanel == null || !(tabPanel.getModel() instanceof TeraSwitchDataModel)) {
            setEnabled(false);
            return;
        }
        final TeraSwitchDataModel model = (TeraSwitchDataModel) tabPanel.getModel();
        // Requires at least one DisconnectFeature. Each enable/disable feature must then allow all
        // three firmware and activation providers, and each rights feature must report admin.
        // Empty feature lists leave the flag unchanged. For example, if the second feature blocks
        // the activate-config provider, enabled becomes false and the loop ends early.
        boolean enabled = !lookupResult.allInstances().isEmpty();
        for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class)
                    && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class)
                    && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
            if (!enabled) {
                break;
            }
        }
        for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            enabled &= feature.isAdmin();
            if (!enabled) {
                break;
            }
        }

        setEnabled(enabled);
        // Picks the SNMP label or the plain restart label from the model's metadata on every
        // change.
        setName(NbBundle.getMessage(RestartAction.class, model.getConfigMetaData().isSnmpVersion() ? "action.restart.snmp" : "action.restart"));
    }

    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        /**
         * Ignores the provider class and blocks every provider.
         */
        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }
    }

}
