/*
 * Restarts the device behind the active tab panel after the user confirms their credentials. It
 * listens to three lookup results: disconnect, enable/disable and user-rights features. Each
 * change re-evaluates whether the action is enabled and, for SNMP configurations, swaps its label.
 * During a restart, a plugin that reports every provider as disabled is placed in the tab's
 * lookup. Afterwards the plugin is removed, and the tab is re-enabled and reloaded only if the
 * restart succeeded or was incomplete.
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
import de.welberen.draco.common.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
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
    /**
     * A non-empty result means a DisconnectFeature is present, which is required for the action to
     * be enabled.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;
    public final static String ID = "action.restart";
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    /**
     * The single plugin instance that is inserted into and removed from the tab's lookup around
     * each restart.
     */
    private EnableDisablePlugin edp;
    
    public RestartAction() {
        super(NbBundle.getMessage(RestartAction.class, "action.restart"));
        this.setActionCommand(ID);
        this.edp = new EnableDisablePlugin();
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);
        setShortDescription(NbBundle.getMessage(RestartAction.class, "action.restart.tooltip"));
        // Computes the initial enabled state and label; resultChanged ignores its event, so null
        // is acceptable here.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The active tab is taken from the global lookup at the moment of invocation, not at
        // construction.
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        new LockingRunnable<TabPanel<TeraSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {

            @Override
            public boolean isSynchronized() {
                return false;
            }

            @Override
            protected void runImpl() {
                // The result starts as CANCELED, so an authentication failure or any exception
                // leaves the finally block skipping the re-enable and reload.
                RestartProvider.RestartResult result = RestartProvider.RestartResult.CANCELED;
                try {
                    // The password is taken from the user entry whose name equals the tab's
                    // "username" value. If several match, the last one wins; if none match, or the
                    // model is null, it stays an empty string.
                    String user = (String) tabPanel.getValue("username");
                    TeraConfigDataModel model = (TeraConfigDataModel) tabPanel.getModel();
                    String pwd = "";
                    if (model != null) {
                        for (UserData userData : model.getConfigData().getUserDatas()) {
                            if (userData.getName().equals(user)) {
                                pwd = userData.getPassword();
                            }
                        }
                    }
                    // Returning here still runs the finally block, but with the result still
                    // CANCELED nothing is reloaded.
                    if (!AuthenticationConfirmDialog.authenticate(user, pwd)) {
                        return;
                    }
                    
                    // While the restart runs, code consulting EnableDisableProviderFeature
                    // instances in this panel's lookup sees edp answer false for every provider
                    // class.
                    getBlockingComponent().replaceLookupItem(edp);
                    result = RestartProvider.restart(getBlockingComponent(), RestartProvider.Type.DEFAULT);
                    ((TeraSwitchDataModel) tabPanel.getModel()).reloadConfigData();
                } catch (InterruptedException | ConfigException ex) {
                    // These failures are only logged; the result stays CANCELED unless restart
                    // already returned.
                    Exceptions.printStackTrace(ex);
                } catch (BusyException ex) {
                    // A BusyException shows the busy dialog instead of a stack trace.
                    BusyDialog.showDialog();
                } finally {
                    // edp is removed on every path, so providers are not left reported as
                    // disabled.
                    getBlockingComponent().removeLookupItem(edp);
                    // Both SUCCESSFUL and INCOMPLETE count as usable. The panel's components are
                    // re-enabled recursively, and a Reloadable, if one is in the lookup, is asked
                    // to reload.
                    if (result == RestartProvider.RestartResult.SUCCESSFUL || result == RestartProvider.RestartResult.INCOMPLETE) {
                        ComponentUtility.enableComponentsRecursive(tabPanel, true);
                        Reloadable reloadable = tabPanel.getLookup().lookup(Reloadable.class);
                        if (reloadable != null) {
                            reloadable.reload();
                        }
                    }
                }
            }
        }.run();
    }
    
    /**
     * Enabled only when the active tab holds a TeraSwitchDataModel, a DisconnectFeature exists,
     * every EnableDisableProviderFeature enables all three provider classes, and every
     * UserRightsFeature reports admin. Each loop stops at the first false, so with two rights
     * features where the first is not admin, the second is never asked.
     */
    @Override
    public final void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        if ((tabPanel != null) && (tabPanel.getModel() instanceof TeraSwitchDataModel)) {
            TeraSwitchDataModel model = (TeraSwitchDataModel) tabPanel.getModel();
            boolean enabled = !lookupResult.allInstances().isEmpty();
            for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
                enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class)
                        && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class)
                        && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
                if (!enabled) break;
            }
            for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
                enabled &= feature.isAdmin();
                if (!enabled) break;
            }
            setEnabled(enabled);
            // The label uses the SNMP text when the model's metadata reports an SNMP version, and
            // the plain restart text otherwise.
            setName(NbBundle.getMessage(RestartAction.class, model.getConfigMetaData().isSnmpVersion() ? "action.restart.snmp" : "action.restart"));
        } else {
            // Without a switch model the action is disabled, and its label keeps whatever it last
            // was.
            setEnabled(false);
        }
    }
    
    /**
     * Answers false for any provider class, including null.
     */
    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {
        @Override
        public boolean isEnabled(Class providerClass) {
            return false;
        }
    }
}
