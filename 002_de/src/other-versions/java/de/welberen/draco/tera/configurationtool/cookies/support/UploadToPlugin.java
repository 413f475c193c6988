/*
 * Fills in the Tera-specific hooks of AbstractUploadFeature. It picks SNMP wording for switches
 * that use SNMP, keeps one TeraConnectionModel in the shared lookup, and activates an uploaded
 * configuration on the switch. It also refuses dual-interface setups on firmware that is too old.
 * clear() closes and removes the connection model and drops the cached activation model, so the
 * next request rebuilds both. activateConfig reads the cached activation model field directly, so
 * it relies on getActivateConfigOnSwitchModel having created it since the last clear().
 */
package de.welberen.draco.tera.configurationtool.cookies.support;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.dialog.BusyDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.feature.impl.AbstractUploadFeature;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigFeature;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.components.panels.activateconfig.JPanelActivateConfig;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateConfigFeatureProvider;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.DefaultActivateConfigOnSwitchModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConnectionModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public final class UploadToPlugin extends AbstractUploadFeature {

    private static final System.Logger LOG = System.getLogger(UploadToPlugin.class.getName());

    /**
     * Created lazily and set to null by clear().
     */
    private ActivateConfigOnSwitchModel activateConfigOnSwitchModel;

    private final LookupModifiable lookupModifiable;

    public UploadToPlugin(final LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
    }

    @Override
    protected String getActivateMessage() {
        final ConnectionModel connectionModel = lookupModifiable.getLookup().lookup(ConnectionModel.class);
        // instanceof is false for null, so a missing connection model falls back to the base
        // message; the same rule holds for the busy and restart messages.
        if (connectionModel instanceof TeraSwitchDataModel
                && ((TeraSwitchDataModel) connectionModel).getConfigMetaData().isSnmpVersion()) {
            return Bundle.UploadToPlugin_snmp_activate();
        }
        return super.getActivateMessage();
    }

    @Override
    protected String getBusyMessage() {
        final ConnectionModel connectionModel = lookupModifiable.getLookup().lookup(ConnectionModel.class);
        if (connectionModel instanceof TeraSwitchDataModel
                && ((TeraSwitchDataModel) connectionModel).getConfigMetaData().isSnmpVersion()) {
            return Bundle.UploadToPlugin_snmp_busy();
        }
        return super.getBusyMessage();
    }

    @Override
    protected String getRestartMessage() {
        final ConnectionModel connectionModel = lookupModifiable.getLookup().lookup(ConnectionModel.class);
        if (connectionModel instanceof TeraSwitchDataModel
                && ((TeraSwitchDataModel) connectionModel).getConfigMetaData().isSnmpVersion()) {
            return Bundle.UploadToPlugin_snmp_restart();
        }
        return super.getRestartMessage();
    }

    @Override
    protected ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel() {
        // Built once per upload session, so all calls until clear() share its state.
        if (activateConfigOnSwitchModel == null) {
            activateConfigOnSwitchModel = new DefaultActivateConfigOnSwitchModel(lookupModifiable);
        }
        return activateConfigOnSwitchModel;
    }

    @Override
    protected ConnectionModel getModel() {
        // Registering the new model in the lookup lets clear(), isValidConfiguration and other
        // lookup users find the same instance.
        ConnectionModel acModel = lookupModifiable.getLookup().lookup(TeraConnectionModel.class);

        if (acModel == null) {
            acModel = new TeraConnectionModel();
            lookupModifiable.addLookupItem(acModel);
        }
        return acModel;
    }

    @Override
    protected void clear() {
        ConnectionModel acModel = lookupModifiable.getLookup().lookup(TeraConnectionModel.class);
        if (acModel != null) {

            // The connection is closed before the model leaves the lookup, so no open connection
            // stays with an unreachable model.
            if (acModel.isConnected()) {
                acModel.closeConnection();
            }
            lookupModifiable.removeLookupItem(acModel);
        }
        activateConfigOnSwitchModel = null;

    }

    @Override
    protected void activateConfig(final int id) throws ConfigException {
        final ActivateConfigFeatureProvider provider = Lookup.getDefault().lookup(ActivateConfigFeatureProvider.class);

        if (provider != null) {
            final ActivateConfigFeature feature = (ActivateConfigFeature) provider.getFeature(lookupModifiable, true);

            if (feature != null) {

                try {
                    // Refreshed first so the address and version read for this id reflect the
                    // switch's current state.
                    activateConfigOnSwitchModel.refresh();
                    final String ipAddress = activateConfigOnSwitchModel.getIpAddress(id);
                    final int version = activateConfigOnSwitchModel.getVersion(id);

                    feature.activate(id, ipAddress, version);
                    lookupModifiable.addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.activateconfigSuccessful.text"), lookupModifiable));
                    LOG.log(System.Logger.Level.INFO, String.format("activateConfig: %d %s", id, ipAddress));
                } catch (ConfigException ce) {
                    ConfigErrorOptionPane.showError("", ce);
                } catch (BusyException ce) {
                    BusyDialog.showDialog();
                }

            } else {
                LOG.log(System.Logger.Level.WARNING, "feature is null");
            }
        } else {
            LOG.log(System.Logger.Level.WARNING, "provider is null");
        }

    }

    @Override
    protected boolean isValidConfiguration() {
        TeraConfigDataModel configDataModel = lookupModifiable.getLookup().lookup(TeraConfigDataModel.class);
        TeraConnectionModel tcModel = lookupModifiable.getLookup().lookup(TeraConnectionModel.class);

        boolean isValid = true;
        // The firmware check runs only when network preset 1 is dual interface; otherwise the
        // configuration is valid. Both TeraConfigDataModel and TeraConnectionModel must be in the
        // lookup.
        if (configDataModel.getConfigData().getSystemConfigData().getNetworkDataPreset1().isDualInterface()) {
            boolean isDualInterfaceSupported = false;

            try {
                if (tcModel.isGuard()) { 
                    isDualInterfaceSupported = true;
                } else if (null != tcModel.getOsFirmware()) {
                    final String matlosVersion = tcModel.getOsFirmware().getVersion();
                    if (null != matlosVersion) {
                        final String minMatlosVersionLetter = "01.07"; // NOI18N
                        // This is a text comparison, so it holds only for zero-padded versions of
                        // the same width. For example, "01.10" gives "01.07".compareTo("01.10") <
                        // 0, which counts as supported, while "01.06" gives a positive result,
                        // which does not.
                        isDualInterfaceSupported = minMatlosVersionLetter.compareTo(matlosVersion) <= 0;
                    }
                }
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }

            // Also reached when the firmware or its version is null.
            if (!isDualInterfaceSupported) {
                isValid = false;
                OptionPane.showMessageDialog(
                        WindowManager.getInstance().getMainFrame(),
                        Bundle.UploadToPlugin_validation_dual_message("01.07"),
                        Bundle.UploadToPlugin_validation_dual_title(),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        return isValid;
    }
}
