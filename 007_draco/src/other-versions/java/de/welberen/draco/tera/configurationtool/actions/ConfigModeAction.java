/*
 * Toggles an online configuration mode for the active switch model. The constructor subscribes to
 * five lookup results from the window manager. Four of them drive resultChanged, which recomputes
 * enablement and reattaches this action as a property listener on each config mode feature, while
 * service mode changes go to a separate DisableInServiceMode listener. actionPerformed checks the
 * model's config version, then flips each config mode feature, first calling validateChanges when
 * a feature is being switched off. refresh keeps the icon and name in step with the current mode
 * and runs after each lookup change and on mode property events.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.DisableInServiceMode;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.EnableDisableProviderFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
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
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public class ConfigModeAction extends AbstractConvenienceAction implements LookupListener, PropertyChangeListener {

    private static final Logger LOG = Logger.getLogger(ConfigModeAction.class.getName());

    /**
     * Used as the action command and as the prefix of every bundle key this action reads.
     */
    public final static String ID = "action.configmode";
    /**
     * Having at least one DisconnectFeature in the lookup is required before resultChanged will
     * enable the action.
     */
    private final Lookup.Result<DisconnectFeature> lookupResult;
    private final Lookup.Result<ConfigModeFeature> configModeLookupResult;
    private final Lookup.Result<EnableDisableProviderFeature> enableDisableLookupResult;
    private final Lookup.Result<UserRightsFeature> userRightsLookupResult;
    private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;

    public ConfigModeAction() {
        super(NbBundle.getMessage(ConfigModeAction.class, ID));
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_configmode.png", false)); // NOI18N
        setShortDescription(NbBundle.getMessage(ConfigModeAction.class, ID + ".tooltip"));

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
        lookupResult.addLookupListener(this);
        configModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ConfigModeFeature.class);
        configModeLookupResult.addLookupListener(this);
        enableDisableLookupResult = WindowManager.getInstance().getLookup().lookupResult(EnableDisableProviderFeature.class);
        enableDisableLookupResult.addLookupListener(this);
        userRightsLookupResult = WindowManager.getInstance().getLookup().lookupResult(UserRightsFeature.class);
        userRightsLookupResult.addLookupListener(this);

        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        // Service mode changes go to their own listener object, so they do not run resultChanged
        // on this action.
        serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));

        // Computes the initial enabled state and icon; resultChanged ignores its event argument,
        // so null is accepted.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        boolean supported = true;
        // Without a tab panel, or with a model that is not a TeraSwitchDataModel, supported
        // becomes false and nothing is toggled.
        if (null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel) {
            try {
                TeraSwitchDataModel model = (TeraSwitchDataModel) tabPanel.getModel();
                // A config version of 65539 shows the not-supported message and stops the toggle;
                // 65540 or higher continues.
                if (model.getConfigVersion() < 65540) {
                    supported = false;
                    final Lock lock = DialogQueue.getInstance().getLock();
                    lock.lock();
                    try {
                        JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                                NbBundle.getMessage(ConfigModeAction.class, ID + ".notsupported.message"),
                                NbBundle.getMessage(ConfigModeAction.class, ID + ".notsupported.title"), JOptionPane.INFORMATION_MESSAGE);
                    } finally {
                        lock.unlock();
                    }
                }
            } catch (ConfigException ex) {
            } catch (BusyException ex) {
                // On BusyException the busy dialog is shown, but supported stays true, as it also
                // does after a ConfigException, so the toggle below still runs.
                BusyDialog.showDialog();
            }
        } else {
            supported = false;
        }
        if (supported) {
            // Each feature is handled on its own. A feature that is currently enabled is about to
            // be switched off, so validateChanges runs first, and a true result keeps it enabled.
            for (ConfigModeFeature configModeFeature : configModeLookupResult.allInstances()) {
                boolean hasChanged = false;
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
     * Returns true only when the model has local changes, which blocks leaving config mode. When a
     * save is merely required, it asks yes or no and saves on yes, then returns false in every
     * case, so the mode is left whether or not the save succeeded; save exceptions are only
     * logged.
     */
    private boolean validateChanges(TabPanel tabPanel) {
        if (null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel) {
            TeraSwitchDataModel model = (TeraSwitchDataModel) tabPanel.getModel();
            if (model.hasLocalChanges()) {
                final Lock lock = DialogQueue.getInstance().getLock();
                lock.lock();
                try {
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            NbBundle.getMessage(ConfigModeAction.class, ID + ".modification.message"),
                            NbBundle.getMessage(ConfigModeAction.class, ID + ".modification.title"), JOptionPane.INFORMATION_MESSAGE);
                } finally {
                    lock.unlock();
                }
                return true;
            } else {
                if (model.requiresSave()) {
                    // The metadata picks the message: SNMP versions use ".save.snmp.message", all
                    // others use ".save.matrix.message".
                    boolean isSnmpVersion = model.getConfigMetaData().isSnmpVersion();
                    int state = 0;
                    final Lock lock = DialogQueue.getInstance().getLock();
                    lock.lock();
                    try {
                        state = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), 
                                isSnmpVersion ? NbBundle.getMessage(ConfigModeAction.class, ID + ".save.snmp.message") : NbBundle.getMessage(ConfigModeAction.class, ID + ".save.matrix.message"),
                                NbBundle.getMessage(ConfigModeAction.class, ID + ".save.title"),
                                JOptionPane.YES_NO_OPTION);
                    } finally {
                        lock.unlock();
                    }
                    // Any answer other than yes, including closing the dialog, skips the save.
                    if (state == JOptionPane.YES_OPTION) {
                        if (tabPanel.getModel() instanceof TeraSwitchDataModel) {
                            try {
                                ((TeraSwitchDataModel) tabPanel.getModel()).save();
                            } catch (ConfigException ex) {
                                LOG.log(Level.SEVERE, null, ex);
                            } catch (BusyException ex) {
                                LOG.log(Level.WARNING, null, ex);
                            }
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
        // Starts from three conditions: a DisconnectFeature is present, a tab panel exists, and
        // its model is a TeraSwitchDataModel. The loops below can only narrow this.
        boolean enabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        for (EnableDisableProviderFeature enableDisableFeature : enableDisableLookupResult.allInstances()) {
            // Every EnableDisableProviderFeature must enable all three panel providers, and the
            // loop stops at the first one that does not. When there are no such features, the
            // value is left unchanged.
            enabled &= enableDisableFeature.isEnabled(FirmwareProvider.UpdateFirmwarePanelProvider.class)
                    && enableDisableFeature.isEnabled(ActivateProvider.ActivateConfigPanelProvider.class)
                    && enableDisableFeature.isEnabled(FirmwareProvider.ExtenderUpdateFirmwarePanelProvider.class);
            if (!enabled) {
                break;
            }
        }
        for (UserRightsFeature feature : userRightsLookupResult.allInstances()) {
            // Every user rights feature must report admin; with no such features the value is
            // unchanged.
            enabled &= feature.isAdmin();
            if (!enabled) {
                break;
            }
        }
        for (ConfigModeFeature configModeFeature : configModeLookupResult.allInstances()) {
            // Removing before adding means repeated resultChanged calls do not stack duplicate
            // registrations on the same feature.
            configModeFeature.removePropertyChangeListener(this);
            configModeFeature.addPropertyChangeListener(this);
        }   
        // Only the lookup-based state is stored here; the isEnabled override adds a config data
        // check each time it is queried.
        setEnabled(enabled);
        refresh();
    }

    @Override
    
    public boolean isEnabled() {
        // The stored state must be true first. When a switch model is active, the result also
        // requires the config data to be the current version, and a ConfigException counts as
        // false. Without such a model, the stored state is returned as is.
        boolean isEnabled = super.isEnabled();

        if (isEnabled) {
            final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            if (tabPanel != null && tabPanel.getModel() instanceof TeraSwitchDataModel) {
                final TeraSwitchDataModel model = (TeraSwitchDataModel)tabPanel.getModel();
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
        // Only the last feature's state counts. With no features, configMode stays false, giving
        // the plain icon and the activate name.
        for (ConfigModeFeature configModeFeature : configModeLookupResult.allInstances()) {
            configMode = configModeFeature.isEnabled();
        }
        setSmallIcon(configMode
                ? ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_configmode_enabled.png", false)
                : ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_configmode.png", false));
        setName(configMode ? NbBundle.getMessage(ConfigModeAction.class, ID + ".deactivate") : NbBundle.getMessage(ConfigModeAction.class, ID + ".activate"));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only this property triggers a refresh; enablement is not recomputed here.
        if (evt.getPropertyName().equals("ConfigMode.OnlineConfigMode")) {
            refresh();
        }
    }
}
