/*
 * Toggles the switch's online config mode and keeps the action's enabled state, icons and label in
 * step with it. The constructor subscribes to four lookup results from the window manager. Changes
 * to config-mode, enable/disable and user-rights features rerun resultChanged, which recomputes
 * enablement and re-registers this object as a property listener on each config-mode feature.
 * Service-mode changes go to a separate DisableInServiceMode listener. Switching config mode off
 * first passes through validateChanges, which can block it. Config-mode property events then drive
 * refresh, which swaps the icons and name.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.DisableInServiceMode;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateProvider;
import de.welberen.draco.tera.configurationtool.panels.firmware.FirmwareProvider;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class ConfigModeAction extends AbstractConvenienceAction implements LookupListener, PropertyChangeListener {

    private static final Logger LOG = Logger.getLogger(ConfigModeAction.class.getName());
    public static final String ID = "action.configmode";
    
    /**
     * The results are kept as fields so that each later call can read the current instances
     * through allInstances(). The first three results notify resultChanged.
     */
    private final Lookup.Result<ConfigModeFeature> configModeLookupResult;
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;
    
    public ConfigModeAction() {
        super(NbBundle.getMessage(ConfigModeAction.class, ID));
        setActionCommand(ID);
        
        
        ImageIcon smallIcon = ImageUtilities.loadImageIcon(
                "de/welberen/draco/common/resources/activate-remote-config.png",  // NOI18N
                false);
        setSmallIcon(smallIcon);
        
        ImageIcon largeIcon = ImageUtilities.loadImageIcon(
                "de/welberen/draco/common/resources/28x28/activate-remote-config.png",  // NOI18N
                false);
        setLargeIcon(largeIcon);
        setShortDescription(NbBundle.getMessage(ConfigModeAction.class, "action.configmode.tooltip"));  //NOI18N
        
        configModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ConfigModeFeature.class);
        configModeLookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);
        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        // Service mode is handed to a separate listener that receives this action and the result,
        // so resultChanged never reads it when computing enablement.
        serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));
        // Computes the initial enabled state, icons and name, and attaches the property listeners,
        // because no lookup event has fired yet. The event argument is unused, so passing null is
        // fine.
        resultChanged(null);
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        boolean supported = false;
        // Only a TeraSwitchDataModel in the current tab panel can be toggled. Otherwise the click
        // does nothing.
        if (null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel ) {
            supported = true;
        }
        if (supported) {
            for (ConfigModeFeature configModeFeature : configModeLookupResult.allInstances()) {
                boolean hasChanged = false;
                // Only switching off is checked: when a feature is currently on, validateChanges
                // can veto the change, while switching on always proceeds. With several features,
                // each is validated and toggled in turn.
                if (configModeFeature.isEnabled()) {
                    hasChanged = validateChanges(tabPanel);
                }
                if (!hasChanged) {
                    configModeFeature.setEnabled(!configModeFeature.isEnabled());
                }
            }
        }
    }
    
    /**
     * Returns true when the model has local changes or a requested save fails. The user is told,
     * and config mode stays on. Otherwise returns false, even when the user declines to save, so
     * the mode is switched off anyway.
     */
    private boolean validateChanges(TabPanel tabPanel) {
        if (null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel) {
            TeraSwitchDataModel model = (TeraSwitchDataModel) tabPanel.getModel();
            if (model.hasLocalChanges()) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(ConfigModeAction.class, "action.configmode.modification.message"),
                        NbBundle.getMessage(ConfigModeAction.class, "action.configmode.modification.title"),
                        JOptionPane.INFORMATION_MESSAGE);
                return true;
            } else {
                if (model.requiresSave()) {
                    // Chooses which save prompt text to show; both answers lead to the same save
                    // call.
                    boolean isSnmpVersion = model.getConfigMetaData().isSnmpVersion();
                    // The initial 0 is overwritten by the dialog result. Any answer other than
                    // YES_OPTION skips saving and falls through to return false.
                    int state = 0;
                    state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                            isSnmpVersion ? 
                                NbBundle.getMessage(ConfigModeAction.class, "action.configmode.save.snmp.message") : 
                                NbBundle.getMessage(ConfigModeAction.class, "action.configmode.save.matrix.message"),
                            NbBundle.getMessage(ConfigModeAction.class, "action.configmode.save.title"),                        
                            JOptionPane.YES_NO_OPTION);
                    // The model type is checked again before the cast because the tab panel's
                    // model is read afresh here rather than reusing model.
                    if (state == JOptionPane.YES_OPTION && tabPanel.getModel() instanceof TeraSwitchDataModel) {
                        try {
                            ((TeraSwitchDataModel) tabPanel.getModel()).save();
                        } catch (ConfigException ex) {
                            // A failed save is logged and its localised message is shown;
                            // returning true keeps config mode on.
                            LOG.log(Level.SEVERE, null, ex);
                            OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                    ex.getLocalizedMessage(),
                                    NbBundle.getMessage(ConfigModeAction.class, "action.configmode.save.title"),
                                    JOptionPane.ERROR_MESSAGE);
                            return true;
                        } catch (BusyException ex) {
                            // A busy model is logged only as a warning. The busy dialog is shown,
                            // and config mode stays on.
                            LOG.log(Level.WARNING, null, ex);
                            BusyDialog.showDialog();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void resultChanged(LookupEvent le) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        // Starts true only while a switch model is open; each loop below can only clear it.
        boolean enabled = (null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel);
        for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            // Every enable/disable feature must allow all three panel providers: firmware update,
            // config activation and extender firmware update. The loop stops at the first refusal.
            // With no such features registered, the tab-panel check alone decides.
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class) &&
            enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class) &&
            enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
            if (!enabled) {
                break;
            }
        }
        for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            // Every user-rights feature must report admin. With no such feature registered, no
            // admin check is made.
            enabled &= feature.isAdmin();
            if (!enabled) {
                break;
            }
        }
        for (ConfigModeFeature configModeFeature : configModeLookupResult.allInstances()) {
            // Removing before adding stops a feature seen on an earlier call from gaining a second
            // registration, since this method runs on every lookup change.
            configModeFeature.removePropertyChangeListener(this);
            configModeFeature.addPropertyChangeListener(this);
        }
        setEnabled(enabled);
        // refresh reads each feature's current state directly, so icons and name also match
        // features that were added without firing a property event.
        refresh();
    }

    @Override
    public boolean isEnabled() {
        // The stored flag from setEnabled is narrowed further: while a switch model is open, the
        // action is enabled only if its config data reports the current version. A ConfigException
        // during that check counts as disabled. Without a switch model, the stored flag is
        // returned unchanged.
        boolean isEnabled = super.isEnabled();
        if (isEnabled) {
            TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            if (tabPanel != null && tabPanel.getModel() instanceof TeraSwitchDataModel) {
                TeraSwitchDataModel model = (TeraSwitchDataModel) tabPanel.getModel();
                ConfigData configData = model.getConfigData();
                try {
                    isEnabled = configData.isCurrentVersion();
                } catch (ConfigException ex) {
                    isEnabled = false;
                }
            }
        }
        return isEnabled;
    }

    private void refresh() {
        boolean configMode = false;
        // With several features, the last one's state wins, because each iteration overwrites
        // configMode. With none, the inactive icons and the activate label are shown.
        for (ConfigModeFeature configModeFeature : configModeLookupResult.allInstances()) {
            configMode = configModeFeature.isEnabled();
        }
        setSmallIcon(configMode ? 
                ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/activate-remote-config-enabled.png", false) : 
                ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/activate-remote-config.png", false));
        setLargeIcon(configMode ? 
                ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/activate-remote-config-enabled.png", false) :
                ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/activate-remote-config.png", false));
        // The label names the next step: deactivate while config mode is on, activate while it is
        // off.
        setName(configMode ? 
                NbBundle.getMessage(ConfigModeAction.class, "action.configmode.deactivate") : 
                NbBundle.getMessage(ConfigModeAction.class, "action.configmode.activate"));

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the online config mode property triggers a refresh; other property changes from the
        // features are ignored.
        if (evt.getPropertyName().equals("ConfigMode.OnlineConfigMode")) {
            refresh();
        }
    }
}
