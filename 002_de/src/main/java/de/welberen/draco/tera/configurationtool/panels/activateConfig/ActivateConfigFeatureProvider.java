/*
 * Supplies the activate-configuration feature, which checks the firmware version, tells the
 * connected matrix to activate a stored configuration and then reports the outcome to the user.
 * The provider hands out a feature only when a TeraSwitchDataModel is in the lookup, while the
 * two-argument overload skips that check. Each activate call first works out whether the requested
 * IP differs from the current one. It then refuses versions newer than the firmware, activates,
 * waits through RestartProvider when the IP is unchanged, and finally shows a dialog on the Swing
 * event thread.
 */
package de.welberen.draco.tera.configurationtool.panels.activateConfig;

import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigFeature;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.provider.RestartProvider;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConnectionModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Registered under its own class as well as FeatureProvider, so callers can look up this type
 * directly and reach the two-argument getFeature overload.
 */
@ServiceProviders({
    @ServiceProvider(service = FeatureProvider.class),
    @ServiceProvider(service = ActivateConfigFeatureProvider.class)
})
public class ActivateConfigFeatureProvider implements FeatureProvider, TokenProvider {

    public static final String PROPERTY_ACTIVATE_CONFIG = "ActivateConfig.ActivateConfig";

    // The default entry point builds a feature only when the lookup holds a TeraSwitchDataModel,
    // and returns null otherwise; the feature it builds reads ConnectionModel and
    // TeraConfigDataModel.
    @Override
    public Object getFeature(LookupModifiable lookupModifiable) {
        TeraSwitchDataModel model = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);
        if (null == model) {
            return null;
        }
        return new ActivateConfig(lookupModifiable, false);
    }

    // No model check is made here; passing true makes activate and getMessage read
    // TeraConnectionModel instead of ConnectionModel.
    public Object getFeature(LookupModifiable lookupModifiable, boolean lookupTeraConnectionModel) {
        return new ActivateConfig(lookupModifiable, lookupTeraConnectionModel);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.FULL_CONFIGURATION;
    }

    // Holds only the lookup and the flag, so every call resolves the models afresh from the
    // lookup.
    private static final class ActivateConfig implements ActivateConfigFeature {
        
        private final boolean lookupTeraConnectionModel;
        private final LookupModifiable lookupModifiable;
        
        public ActivateConfig(LookupModifiable lookupModifiable, boolean lookupTeraConnectionModel) {
            this.lookupModifiable = lookupModifiable;
            this.lookupTeraConnectionModel = lookupTeraConnectionModel;
        }

        @Override
        public void activate(final int id, final String ipAddress, final int version) throws ConfigException, BusyException {
            // An AtomicBoolean lets the flag be set inside either branch and still be read by the
            // later lambda, which needs an effectively final variable.
            final AtomicBoolean hasDifferentIp = new AtomicBoolean(false);
            // Collects the slots that are up before activation, and RestartProvider receives this
            // list when waiting.
            final List<Integer> slotsBeforeRestart = new ArrayList<>();
            ConnectionModel model;
            if(lookupTeraConnectionModel) {
                TeraConnectionModel tcModel = lookupModifiable.getLookup().lookup(TeraConnectionModel.class);
                final String currIp = IpUtil.getAddressString(tcModel.getCurrentAddress1());
                // True whenever the requested address string differs from the current one, so
                // activating under a new IP skips the restart wait.
                hasDifferentIp.getAndSet(!ipAddress.equals(currIp));
                model = tcModel;
            } else {
                model = lookupModifiable.getLookup().lookup(ConnectionModel.class);
                TeraConfigDataModel configDataModel = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
                final String currIp;
                // A secondary CPU compares against the second current network data, and any other
                // CPU compares against the first.
                if (configDataModel.getConfigData().getSystemConfigData().isSecondaryCpu()) {
                    currIp = Utilities.getApiNetworkAddress(configDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent2());
                } else {
                    currIp = Utilities.getApiNetworkAddress(configDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent1());
                }
                hasDifferentIp.getAndSet(!ipAddress.equals(currIp));
            }
            // Stays false for models that are not TeraSwitchDataModel, which makes every dialog
            // use the matrix wording.
            boolean isSnmp = false;
            if(model instanceof TeraSwitchDataModel) {
                isSnmp = ((TeraSwitchDataModel) model).getConfigMetaData().isSnmpVersion();
                for (final ModuleData moduleData : ((TeraSwitchDataModel) model).getSwitchModuleData().getModuleDatas()) {
                    // Only modules with an available status and an id above zero are recorded, so
                    // id 0 is never included.
                    if (moduleData.isStatusAvailable() && moduleData.getId() > 0) {
                        slotsBeforeRestart.add(moduleData.getId());
                    }
                }
            }
            final int matrixFirmwareVersion = model.getConfigVersion();
            // If the matrix reports version 3 and the configuration needs version 4, the warning
            // appears and nothing is activated.
            if (matrixFirmwareVersion < version) {
                OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.versionconflict",
                                Version.getName(version),
                                Version.getName(matrixFirmwareVersion),
                                isSnmp ? NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.type.snmp") : NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.type.matrix")),
                        NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.versionconflict.title"),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }

            model.activateConfig(id);

            //wait for restart that the client is sure it is restarted
            if (!hasDifferentIp.get()) {
                StatusBar.ComponentProvider provider = null;
                try {
                    // Places an indeterminate status-bar indicator in the lookup for as long as
                    // the wait lasts.
                    lookupModifiable.replaceLookupItem(provider = StatusBar.createIndeterminate(NbBundle.getMessage(ActivateConfig.class, "TaskPane.Administration.ActivateConfig")));
                    RestartProvider.awaitInitialization(lookupModifiable, provider, model, slotsBeforeRestart);
                } catch (InterruptedException ex) {
                    // An interrupted wait ends activate early, so the tab is not selected and no
                    // closing dialog is shown.
                    return;
                } finally {
                    // Takes the indicator out of the lookup on normal return, on interruption and
                    // on any other exception.
                    lookupModifiable.removeLookupItem(provider);
                }
            }
            
            // A final copy is needed because isSnmp is reassigned above and cannot be captured by
            // the lambda.
            final boolean isSnmpFinal = isSnmp;
            // The dialogs run on the event thread after the activation and any wait have finished,
            // and the panel's tab is brought to the front first.
            SwingUtilities.invokeLater(() -> {
                WindowManager.getInstance().selectComponent(lookupModifiable.getLookup().lookup(TabPanel.class));

                // When the IP has changed, the dialog names the new address, because the restart
                // was not awaited at the old one.
                if (hasDifferentIp.get()) {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.ipchange",
                                ipAddress,
                                isSnmpFinal ? NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.type.snmp") : NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.type.matrix")),
                        NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.ipchange.title"),
                        JOptionPane.INFORMATION_MESSAGE);
                } else {
                    OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                        NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.close"),
                        NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.close.title"),
                        JOptionPane.INFORMATION_MESSAGE);
                }
            });
        }

        @Override
        public String getMessage(Object param) {
            ConnectionModel model;
            if(lookupTeraConnectionModel) {
                model = lookupModifiable.getLookup().lookup(TeraConnectionModel.class);
            } else {
                model = lookupModifiable.getLookup().lookup(ConnectionModel.class);
            }

            // Only a TeraConfigDataModel with the SNMP flag set gets the SNMP wording; null models
            // and every other type fall through to the matrix wording.
            if (model instanceof TeraConfigDataModel) {
                TeraConfigDataModel tcModel = (TeraConfigDataModel) model;
                if (tcModel.getConfigMetaData().isSnmpVersion()) {
                    return NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.message", NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.type.snmp"), param);
                }
            }
            return NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.message", NbBundle.getMessage(ActivateConfig.class, "ActivateConfig.type.matrix"),  param);
        }
    }
}
