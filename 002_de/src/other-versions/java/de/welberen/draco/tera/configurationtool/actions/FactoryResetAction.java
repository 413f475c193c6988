/*
 * Runs FactoryResetProvider.reset on the blocking component after re-authenticating the logged-in
 * user and a yes/no confirmation, then reloads the configuration. The password checked comes from
 * the model's user data entry whose name matches the tab panel's "username" value. While the reset
 * runs, an EnableDisablePlugin that answers false for every provider class is placed in the
 * blocking component's lookup and taken out in finally. The action is enabled only with a
 * DisconnectFeature present, a TeraSwitchDataModel in the current tab panel, every
 * EnableDisableProviderFeature enabling the two firmware update providers and the config
 * activation provider, and every UserRightsFeature reporting admin.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.AuthenticationConfirmDialog;
import de.welberen.draco.common.ui.dialog.BusyDialog;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.provider.FactoryResetProvider;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

@SuppressWarnings("serial")
public class FactoryResetAction extends AbstractConvenienceAction implements LookupListener {

    private final Lookup.Result<DisconnectFeature> lookupResult;
    public static final String ID = "action.factoryreset"; // NOI18N
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    /**
     * One plugin instance per action, reused on every reset; replaceLookupItem and
     * removeLookupItem both use this same object.
     */
    private final EnableDisablePlugin edp;

    /**
     * Reports every provider class as disabled, whatever class is passed.
     */
    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(final Class providerClass) {
            return false;
        }
    }

    public FactoryResetAction() {
        super(NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset")); // NOI18N
        setActionCommand(ID);
        edp = new EnableDisablePlugin();
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);

        setShortDescription(NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset.tooltip")); // NOI18N
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        @SuppressWarnings("unchecked")
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        new LockingRunnable<TabPanel<TeraSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
            @Override
            public boolean isSynchronized() {
                return false;
            }

            @Override
            protected void runImpl() {
                String user = (String) tabPanel.getValue("username"); // NOI18N
                String pwd = "";
                TeraConfigDataModel model = tabPanel.getModel();
                if (model != null) {
                    // Scans all users and keeps the password of the last name match; with no match
                    // or no model, pwd keeps its initial value and is still passed to
                    // authenticate.
                    for (UserData userData : model.getConfigData().getUserDatas()) {
                        if (userData.getName().equals(user)) {
                            pwd = userData.getPassword();
                        }
                    }
                }

                // If authenticate returns false, the method returns before the confirmation dialog
                // and nothing is reset.
                if (!AuthenticationConfirmDialog.authenticate(user, pwd)) {
                    return;
                }

                // The SNMP flag picks the title and text keys; each picked string is then passed
                // as an argument into the generic title and message patterns below.
                final String title = tabPanel.getModel().getConfigMetaData().isSnmpVersion() ? NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset.message.snmp.title") : NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset.message.matrix.title"); // NOI18N
                final String text = tabPanel.getModel().getConfigMetaData().isSnmpVersion() ? NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset.message.snmp") : NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset.message.matrix"); // NOI18N
                int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset.message", text), NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset.title", title), JOptionPane.YES_NO_OPTION); // NOI18N
                if (state == JOptionPane.YES_OPTION) {
                    try {
                        // Put in place before the reset starts and removed in finally, so it is in
                        // the blocking component's lookup only while the reset runs.
                        getBlockingComponent().replaceLookupItem(edp);
                        FactoryResetProvider.reset(getBlockingComponent());
                        // The model is checked again after the reset before reloading; a null
                        // model skips the reload without an error.
                        if (tabPanel.getModel() != null) {
                            tabPanel.getModel().reloadConfigData();
                        }
                    } catch (InterruptedException | ConfigException e) {
                        // ConfigException and InterruptedException both show their localized
                        // message under the same title chosen above.
                        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), e.getLocalizedMessage(), NbBundle.getMessage(FactoryResetAction.class, "action.factoryreset.title", title), JOptionPane.ERROR_MESSAGE); // NOI18N
                        if (e instanceof InterruptedException) {
                            // Restores the interrupt flag cleared by catching
                            // InterruptedException, after the message has been shown.
                            Thread.currentThread().interrupt();
                        }
                    } catch (BusyException ex) {
                        BusyDialog.showDialog();
                    } finally {
                        getBlockingComponent().removeLookupItem(edp);
                    }
                }
            }
        }.run();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        boolean enabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        // Each EnableDisableProviderFeature must enable all three provider classes. Example: with
        // two features where the first returns false for ActivateConfigPanelProvider, enabled
        // becomes false, the loop breaks and the second feature is never asked; with no features
        // the base value stands.
        for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class)
                    && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class)
                    && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
            if (!enabled) {
                break;
            }
        }

        // Every UserRightsFeature must report admin; the loop stops at the first non-admin, and
        // with none registered no rights restriction applies.
        for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            enabled &= feature.isAdmin();
            if (!enabled) {
                break;
            }
        }
        
        setEnabled(enabled);
    }

}
