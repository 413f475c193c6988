/*
 * Restarts the device behind the active tab panel after confirming the user's stored credentials,
 * then reloads the model's configuration data. resultChanged recomputes whether the action is
 * enabled and what it is called; it runs once at construction and again whenever
 * DisconnectFeature, EnableDisableProviderFeature or UserRightsFeature instances in the window
 * manager's lookup change. While the restart runs, edp sits in the blocking component's lookup.
 * The finally block always removes it. The panel's components are re-enabled and its Reloadable
 * reloaded only after a restart that reports SUCCESSFUL.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.dialog.AuthenticationConfirmDialog;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class RestartAction extends AbstractConvenienceAction implements LookupListener {

    /**
     * The action can only be enabled while this result holds at least one DisconnectFeature
     * instance.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;
    public final static String ID = "action.restart";
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    /**
     * Plugin that answers false for every provider class. Anything reading
     * EnableDisableProviderFeature from the blocking component's lookup sees all providers
     * disabled while it is present.
     */
    private EnableDisablePlugin edp;

    public RestartAction() {
        super(NbBundle.getMessage(RestartAction.class, ID));
        setActionCommand(ID);
        edp = new EnableDisablePlugin();

        // Each of the three results calls resultChanged on change, so enablement follows the
        // window manager's lookup without polling.
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);

        setShortDescription(NbBundle.getMessage(RestartAction.class, "action.restart.tooltip"));
        // inital update of enable state
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Unchecked cast from the raw lookup type. No null check: the action relies on
        // resultChanged having disabled it when no TabPanel was present.
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        new LockingRunnable<TabPanel<TeraSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
            @Override
            public boolean isSynchronized() {
                return false;
            }

            @Override
            protected void runImpl() {
                boolean successful = false;
                try {
                    // Credentials are cast to String, so a non-String value under "username" or
                    // "pwd" throws ClassCastException here.
                    final String userName = (String) tabPanel.getValue("username");
                    final String pwd = (String) tabPanel.getValue("pwd");
                    if (AuthenticationConfirmDialog.authenticate(userName, pwd)) {
                        // Installed before the restart starts so the finally block can remove it
                        // whichever path is taken.
                        getBlockingComponent().replaceLookupItem(edp);

                        // Any result other than SUCCESSFUL leaves successful false, so the
                        // components stay as the restart left them.
                        successful = RestartProvider.restart(getBlockingComponent(), RestartProvider.Type.DEFAULT) == RestartProvider.RestartResult.SUCCESSFUL;
                        
                        // Runs whenever authentication passed, even if the restart did not
                        // succeed. If it throws after a successful restart, successful stays true
                        // and the finally block still re-enables and reloads.
                        tabPanel.getModel().reloadConfigData();
                    }
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                } catch (ConfigException ex) {
                    Exceptions.printStackTrace(ex);
                } catch (BusyException ex) {
                    BusyDialog.showDialog();
                } finally {
                    // Runs even when authentication failed and edp was never added.
                    getBlockingComponent().removeLookupItem(edp);

                    if (successful) {
                        // now we can enable all components
                        ComponentUtility.enableComponentsRecursive(tabPanel, true);
                        // reload
                        Reloadable reloadable = tabPanel.getLookup().lookup(Reloadable.class);
                        if (reloadable != null) {
                            reloadable.reload();
                        }
                    }
                }
            }
        }.run();
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        if (tabPanel == null || !(tabPanel.getModel() instanceof TeraSwitchDataModel)) {
            setEnabled(false);
            return;
        }
        TeraSwitchDataModel model = (TeraSwitchDataModel) tabPanel.getModel();

        // Example: with no DisconnectFeature present this starts false, and the loops below can
        // only keep it false.
        boolean enabled = !lookupResult.allInstances().isEmpty();
        for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            // Every registered feature must enable all three provider classes. One edp instance in
            // this lookup is enough to disable the action.
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class) && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class) && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
            if(!enabled) {
                break;
            }
        }
        // Every UserRightsFeature must report admin; with none registered the rights check imposes
        // nothing.
        for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            enabled &= feature.isAdmin();
            if(!enabled) {
                break;
            }
        }
        setEnabled(enabled);

        // The display name switches to the SNMP bundle key when the model's metadata marks an SNMP
        // version.
        setName(NbBundle.getMessage(RestartAction.class, model.getConfigMetaData().isSnmpVersion() ? "action.restart.snmp" : "action.restart"));
    }

    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }
    }
}
