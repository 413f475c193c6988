/*
 * Toggles service mode on every ServiceModeFeature in the window manager's lookup and keeps the
 * action's enabled state and label in step with it. The constructor subscribes to four lookup
 * results and calls resultChanged once so the initial state is computed. Each later lookup change
 * recomputes enablement and reattaches this object as a property listener on the service-mode
 * features. propertyChange then relabels the action when a feature reports a mode switch, and
 * refresh picks the activate or deactivate text from the current mode.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.action.AbstractServiceModeAction;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class ServiceModeAction extends AbstractServiceModeAction implements LookupListener, PropertyChangeListener {

    /**
     * Disconnect features serve only as a presence check: the action stays disabled while none is
     * registered.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
    private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;

    public ServiceModeAction() {
        lookupResult.addLookupListener(this);
        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        serviceModeLookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);
        // Computes the state once with a null event, because the listeners fire only on later
        // changes.
        resultChanged(null);
    }
    
    @Override
    public void actionPerformed(ActionEvent ev) {
        // Each feature gets the verbose and client-update flags before its mode is flipped, so the
        // new mode starts with those settings; each feature toggles its own current state.
        for (ServiceModeFeature serviceModeFeature : serviceModeLookupResult.allInstances()) {
            serviceModeFeature.setVerbose(isVerbose());
            serviceModeFeature.setClientUpdateMode(isClientUpdateMode());
            serviceModeFeature.setServiceMode(!serviceModeFeature.isServiceMode());
        }
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        if (null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel) {
            final TeraSwitchDataModel model = (TeraSwitchDataModel) tabPanel.getModel();
            // For an SNMP Linux or PIC configuration the method returns early, leaving the enabled
            // state and name as they were and not reattaching listeners.
            if (model.getConfigMetaData().isSnmpLinuxVersion() || model.getConfigMetaData().isSnmpPicVersion()) {
                return;
            }
        }
        // Enabling needs a disconnect feature, an open tab whose model is a TeraSwitchDataModel,
        // all three firmware and activation providers enabled in every
        // EnableDisableProviderFeature, and admin rights from every UserRightsFeature; each loop
        // stops at the first false.
        boolean enabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class) && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class) && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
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

        for (ServiceModeFeature serviceModeFeature : serviceModeLookupResult.allInstances()) {
            // Removing before adding keeps repeated calls from stacking this listener on a feature
            // that stays in the lookup.
            serviceModeFeature.removePropertyChangeListener(this);
            serviceModeFeature.addPropertyChangeListener(this);
        }
        setEnabled(enabled);
        refresh();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("ServiceMode.ServiceMode".equals(evt.getPropertyName())) {
            refresh();
        }
    }

    private void refresh() {
        boolean serviceMode = false;
        // With several features the last one iterated decides the label; with none the action
        // offers activation.
        for (ServiceModeFeature serviceModeFeature : serviceModeLookupResult.allInstances()) {
            serviceMode = serviceModeFeature.isServiceMode();
        }

        setName(serviceMode ? NbBundle.getMessage(ServiceModeAction.class, "action.service.deactivate")
                                : NbBundle.getMessage(ServiceModeAction.class, "action.service.activate"));

    }
}
