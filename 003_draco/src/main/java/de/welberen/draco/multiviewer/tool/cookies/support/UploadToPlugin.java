/*
 * Adapts the generic upload feature to the multiviewer: it keeps a MultiviewerConnectionModel in
 * the tab's lookup for the transfer, lazily creates the activation model, and activates a
 * configuration on the switch through an ActivateConfigFeature found in the global lookup. clear
 * closes the connection and drops the activation model, so activateConfig needs
 * getActivateConfigOnSwitchModel to have been called again since then.
 */
package de.welberen.draco.multiviewer.tool.cookies.support;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.feature.impl.AbstractUploadFeature;
import de.welberen.draco.components.miscpanels.ConfigErrorOptionPane;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigFeature;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConnectionModel;
import de.welberen.draco.multiviewer.tool.panels.activate.ActivateConfigFeatureProvider;
import de.welberen.draco.multiviewer.tool.panels.activate.DefaultActivateConfigOnSwitchModel;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Lookup;

public final class UploadToPlugin extends AbstractUploadFeature {

    private static final Logger LOG = Logger.getLogger(UploadToPlugin.class.getName());
    private ActivateConfigOnSwitchModel activateConfigOnSwitchModel;
    private final LookupModifiable lookupModifiable;

    public UploadToPlugin(LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
    }
    
    @Override
    protected String getDeviceName() {
        return Bundle.UploadToPlugin_devicename();
    }

    @Override
    protected ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel() {   
        // Created once per clear cycle and bound to the lookup given at construction.
        if (activateConfigOnSwitchModel == null) {
            activateConfigOnSwitchModel = new DefaultActivateConfigOnSwitchModel(lookupModifiable);
        }      
        return activateConfigOnSwitchModel;
    }

    @Override
    protected ConnectionModel getModel() {
        // Looks up the concrete MultiviewerConnectionModel, creating and registering one when
        // absent so later calls and clear find the same instance.
        ConnectionModel acModel = lookupModifiable.getLookup().lookup(MultiviewerConnectionModel.class);
        if (acModel == null) {
            acModel = new MultiviewerConnectionModel();
            lookupModifiable.addLookupItem(acModel);
        }
        return acModel;
    }

    @Override
    protected void clear() {
        ConnectionModel acModel = lookupModifiable.getLookup().lookup(MultiviewerConnectionModel.class);
        if (acModel != null) {
            // Only an open connection is closed, but the model is removed from the lookup either
            // way; nulling the activation model makes the next getter call build a fresh one.
            if (acModel.isConnected()) {
                acModel.closeConnection();
            }
            lookupModifiable.removeLookupItem(acModel);
        }
        activateConfigOnSwitchModel = null;
    }

    @Override
    protected void activateConfig(int id) throws ConfigException {
        ActivateConfigFeatureProvider provider = Lookup.getDefault().lookup(ActivateConfigFeatureProvider.class);
        // A missing provider or feature only logs a warning; nothing is activated and the caller
        // gets no exception.
        if (provider != null) {
            ActivateConfigFeature feature = (ActivateConfigFeature) provider.getFeature(lookupModifiable, true);
            if (feature != null) {
                try {                   
                    // Refreshing first makes the IP address and version read for this id current
                    // before they are passed to activate.
                    activateConfigOnSwitchModel.refresh();
                    String ipAddress = activateConfigOnSwitchModel.getIpAddress(id);
                    int version = activateConfigOnSwitchModel.getVersion(id);
                    feature.activate(id, ipAddress, version);
                    lookupModifiable.addLookupItem(StatusBar.createTemporary(Bundle.UploadToPlugin_status_activateconfigSuccessful_text(), lookupModifiable));
                    LOG.log(Level.INFO, String.format("activateConfig: %d %s", id, ipAddress));
                } catch(ConfigException ce) {
                    // Both failures are handled here and not rethrown: a ConfigException goes to
                    // the error pane with an empty first argument, a BusyException opens the busy
                    // dialog.
                    ConfigErrorOptionPane.showError("", ce);
                } catch(BusyException ce) {
                    BusyDialog.showDialog();
                }
            } else {
                LOG.log(Level.WARNING, "feature is null");
            }
        } else {
           LOG.log(Level.WARNING, "provider is null");
        }
    }
}
