/*
 * Runs IOBoardFactoryResetProvider.reset after re-authenticating the logged-in user and a yes/no
 * confirmation, then, about a second later on a RequestProcessor task, asks every ReloadFeature
 * that can reload to reload. The password checked is taken from the model's user entry whose name
 * matches the tab panel's "username" value. An EnableDisablePlugin that reports every provider
 * class disabled sits in the blocking component's lookup from just before the reset until finally
 * removes it. Enablement needs a TeraSwitchDataModel that is not an SNMP version, a
 * DisconnectFeature, every EnableDisableProviderFeature enabling the two firmware update providers
 * and the config activation provider, and admin rights from every UserRightsFeature.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.ReloadFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.AuthenticationConfirmDialog;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.provider.IOBoardFactoryResetProvider;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class IOBoardFactoryResetAction extends AbstractConvenienceAction implements LookupListener {

    private static final System.Logger LOG = System.getLogger(IOBoardFactoryResetAction.class.getName());
    
    private final Lookup.Result<DisconnectFeature> lookupResult;
    public static final String ID = "action.ioboardfactoryreset"; // NOI18N
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    /**
     * Single instance inserted before each reset and removed in finally.
     */
    private final EnableDisablePlugin edp;

    private static final class EnableDisablePlugin implements EnableDisableProviderFeature {

        @Override
        public boolean isEnabled(final Class providerClass) {
            return false;
        }
    }

    public IOBoardFactoryResetAction() {
        super(NbBundle.getMessage(IOBoardFactoryResetAction.class, "action.ioboardfactoryreset")); // NOI18N
        setActionCommand(ID);
        edp = new EnableDisablePlugin();
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);

        setShortDescription(NbBundle.getMessage(IOBoardFactoryResetAction.class, "action.ioboardfactoryreset.tooltip")); // NOI18N
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        @SuppressWarnings("unchecked")
        final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        new LockingRunnable<TabPanel<TeraSwitchDataModel>>(tabPanel, LockingRunnable.DispatchMode.OFF_EDT) {
            @Override
            protected void runImpl() {
                String user = (String) tabPanel.getValue("username"); // NOI18N
                String pwd = "";
                TeraConfigDataModel model = tabPanel.getModel();
                if (model != null) {
                    // The last matching user's password wins; without a model or a match, pwd
                    // keeps its initial value and authenticate still runs with it.
                    for (UserData userData : model.getConfigData().getUserDatas()) {
                        if (userData.getName().equals(user)) {
                            pwd = userData.getPassword();
                        }
                    }
                }

                // If authenticate returns false, nothing is confirmed or reset.
                if (!AuthenticationConfirmDialog.authenticate(user, pwd)) {
                    return;
                }

                int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(IOBoardFactoryResetAction.class, "action.ioboardfactoryreset.message"),
                        NbBundle.getMessage(IOBoardFactoryResetAction.class, "action.ioboardfactoryreset.title"), JOptionPane.YES_NO_OPTION); // NOI18N
                if (state == JOptionPane.YES_OPTION) {
                    try {
                        getBlockingComponent().replaceLookupItem(edp);
                        // If reset throws, finally still removes the plugin and the delayed reload
                        // is never posted.
                        IOBoardFactoryResetProvider.reset(getBlockingComponent());
                            // post returns at once, so finally removes the plugin before the
                            // delayed reload runs; the reload happens on a new RequestProcessor
                            // thread, not this one.
                            new RequestProcessor().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Waits one second (1000 ms) before reloading; an
                                        // interrupt is only reported and the reload still goes
                                        // ahead.
                                        Thread.sleep(1000L);
                                    } catch (InterruptedException ex) {
                                        Exceptions.printStackTrace(ex);
                                    }
                                    
                                    // This local result holds ReloadFeature instances and shadows
                                    // the DisconnectFeature field of the same name inside this
                                    // task.
                                    final Lookup.Result<ReloadFeature> lookupResult = WindowManager.getInstance().getLookup().lookupResult(ReloadFeature.class);
                                    for (final ReloadFeature reloadFeature : lookupResult.allInstances()) {
                                        // Only features whose canReload is true are reloaded; with
                                        // none in the lookup nothing happens.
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

    @Override
    @SuppressWarnings("unchecked")
    public final void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Disabled without a tab panel holding a TeraSwitchDataModel, and for SNMP versions.
        if (tabPanel == null || !(tabPanel.getModel() instanceof TeraSwitchDataModel)
                || ((TeraSwitchDataModel) tabPanel.getModel()).getConfigMetaData().isSnmpVersion()) {
            setEnabled(false);
            return;
        }

        // Base value once the model checks pass: at least one DisconnectFeature must be in the
        // lookup.
        boolean enabled = !lookupResult.allInstances().isEmpty();
        // AND over every EnableDisableProviderFeature for all three provider classes, breaking at
        // the first false. Example: a feature that disables UpdateFirmwarePanelProvider makes
        // enabled false, skips its other two checks through &&, and stops the loop.
        for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class)
                    && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class)
                    && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
            if (!enabled) {
                break;
            }
        }

        // Every UserRightsFeature must report admin; none registered leaves enabled unchanged.
        for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            enabled &= feature.isAdmin();
            if (!enabled) {
                break;
            }
        }
        
        setEnabled(enabled);
    }

}
