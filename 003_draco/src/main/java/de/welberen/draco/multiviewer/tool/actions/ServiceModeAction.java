/*
 * Toggles service mode on every ServiceModeFeature in the window manager's lookup. The toggle is
 * available from the toolbar and the tab panel menu. The constructor subscribes to four lookup
 * results and runs resultChanged once. resultChanged sets the enabled state using the same rules
 * as the other device actions, re-attaches this action as a property listener to each
 * ServiceModeFeature, and then refreshes the label. The label reads "deactivate" when the last
 * ServiceModeFeature reports service mode, and "activate" otherwise.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.ui.action.AbstractServiceModeAction;
import de.welberen.draco.common.ui.window.Window;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.panels.activate.ActivateProvider;
import de.welberen.draco.multiviewer.tool.panels.firmware.FirmwareProvider;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

@NbBundle.Messages({
    "ServiceModeAction.action.service.activate=Servicemodus &aktivieren",
    "ServiceModeAction.action.service.deactivate=Servicemodus &deaktivieren",})
@ActionRegistration(
        displayName = "#ServiceModeAction.action.service.activate",
        lazy = true)
@ActionReferences(value = {
    @ActionReference(path = Window.TOOLBAR, position = 9700),
    @ActionReference(path = Window.TABPANEL_MENU, position = 1900),})
public class ServiceModeAction extends AbstractServiceModeAction implements LookupListener, PropertyChangeListener {

    // Initialised at field declaration, so it already exists when the constructor registers this
    // action on it. The other three results are created inside the constructor.
    private final transient Lookup.Result<DisconnectFeature> lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
    private final transient Lookup.Result<ServiceModeFeature> serviceModeLookupResult;
    private final transient Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final transient Lookup.Result<UserRightsFeature> userRightsLookupResult;

    public ServiceModeAction() {
        lookupResult.addLookupListener(this);
        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        serviceModeLookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);
        // The initial call sets the enabled state and label, and attaches the property listeners,
        // before any lookup change has happened.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Each feature is toggled from its own current state. Verbose and client-update settings,
        // read from the inherited accessors, are applied to the feature before the toggle.
        for (final ServiceModeFeature serviceModeFeature : serviceModeLookupResult.allInstances()) {
            serviceModeFeature.setVerbose(isVerbose());
            serviceModeFeature.setClientUpdateMode(isClientUpdateMode());
            serviceModeFeature.setServiceMode(!serviceModeFeature.isServiceMode());
        }
    }

    @Override
    public final void resultChanged(final LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Enabled only with a DisconnectFeature and a tab panel whose model is a
        // MultiviewerSwitchDataModel. The two loops below can only clear this flag.
        boolean enabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof MultiviewerSwitchDataModel;
        for (final EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class) && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class);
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

        // Removing before adding keeps this action registered only once on each feature, even
        // though resultChanged runs on every lookup change.
        for (final ServiceModeFeature serviceModeFeature : serviceModeLookupResult.allInstances()) {
            serviceModeFeature.removePropertyChangeListener(this);
            serviceModeFeature.addPropertyChangeListener(this);
        }
        setEnabled(enabled);
        // The label is refreshed after the enabled state is set, so both follow the same lookup
        // snapshot.
        refresh();
    }

    // Property changes from the service mode features reach this method but have no effect. The
    // label changes only when refresh runs from resultChanged.
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
    }

    // With no features, serviceMode stays false and the label offers activation. With several,
    // only the last one counts. Example: states true then false give the "activate" label.
    private void refresh() {
        boolean serviceMode = false;
        for (final ServiceModeFeature serviceModeFeature : serviceModeLookupResult.allInstances()) {
            serviceMode = serviceModeFeature.isServiceMode();
        }
        setName(serviceMode ? Bundle.ServiceModeAction_action_service_deactivate() : Bundle.ServiceModeAction_action_service_activate());
    }
}
