/*
 * Fills in the Tera-specific pieces of the generic upload feature. The config data model from the
 * lookup goes to the superclass. A connection model is created on demand and stored in the shared
 * lookup, then closed and removed by clear. A switch model is used to activate an uploaded
 * configuration by id. Activation needs a provider from the global default lookup and shows
 * progress through status bar items added to the same lookup.
 */
package de.welberen.draco.tera.configurationtool.cookies.support;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.feature.impl.AbstractUploadFeature;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigFeature;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.components.panels.activateconfig.JPanelActivateConfig;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.ActivateConfigFeatureProvider;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.DefaultActivateConfigOnSwitchModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConnectionModel;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public final class UploadToPlugin extends AbstractUploadFeature {

    private static final Logger LOG = Logger.getLogger(UploadToPlugin.class.getName());

    private ActivateConfigOnSwitchModel activateConfigOnSwitchModel;

    private final LookupModifiable lookupModifiable;

    public UploadToPlugin(final LookupModifiable lookupModifiable) {
        // A TeraConfigDataModel is expected in the lookup at construction time; the superclass
        // receives whatever the lookup returns.
        super(lookupModifiable.getLookup().lookup(TeraConfigDataModel.class));
        this.lookupModifiable = lookupModifiable;
    }

    @Override
    protected ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel() {
        // Created once on first call and reused afterwards.
        if (activateConfigOnSwitchModel == null) {
            activateConfigOnSwitchModel = new DefaultActivateConfigOnSwitchModel(lookupModifiable);
        }
        return activateConfigOnSwitchModel;
    }

    @Override
    protected ConnectionModel getModel() {
        // Reuses the connection model already in the lookup. If there is none, it creates one and
        // registers it, so later calls and other users of the lookup share the same instance.
        ConnectionModel acModel = lookupModifiable.getLookup().lookup(TeraConnectionModel.class);
        if (acModel == null) {
            acModel = new TeraConnectionModel();
            lookupModifiable.addLookupItem(acModel);
        }
        return acModel;
    }

    @Override
    protected void clear() {
        final ConnectionModel acModel = lookupModifiable.getLookup().lookup(TeraConnectionModel.class);
        if (acModel != null) {
            // Closes an open connection before removing the model, so the next getModel call
            // starts from a fresh, unconnected model.
            if (acModel.isConnected()) {
                acModel.closeConnection();
            }
            lookupModifiable.removeLookupItem(acModel);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        activateConfigOnSwitchModel = null;
        super.finalize();
    }


    @Override
    protected void activateConfig(final int id) throws ConfigException {
        final ActivateConfigFeatureProvider provider = Lookup.getDefault().lookup(ActivateConfigFeatureProvider.class);
        if (provider != null) {
            final ActivateConfigFeature feature = (ActivateConfigFeature) provider.getFeature(lookupModifiable, true);
            if (feature != null) {
                // The indeterminate indicator stays in the lookup during the switch calls and is
                // removed in finally whatever happens.
                final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.activateconfig.text"));
                lookupModifiable.addLookupItem(componentProvider);
                try {
                    // Refreshed first so that the IP address and version for the id come from
                    // current switch data.
                    activateConfigOnSwitchModel.refresh();
                    final String ipAddress = activateConfigOnSwitchModel.getIpAddress(id);
                    feature.activate(id, ipAddress, activateConfigOnSwitchModel.getVersion(id));
                    lookupModifiable.addLookupItem(StatusBar.createFilled(new JLabel(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.activateconfigSuccessful.text"))));
                    LOG.log(Level.INFO, String.format("activateConfig: %d %s", id, ipAddress));
                } catch (ConfigException ce) {
                    // ConfigException and BusyException are handled here and not rethrown to the
                    // caller, so the declared ConfigException never leaves this method.
                    CfgError.showError("", ce);
                } catch (BusyException ce) {
                    BusyDialog.showDialog();
                } finally {
                    lookupModifiable.removeLookupItem(componentProvider);
                }
            } else {
                LOG.log(Level.WARNING, "feature is null");
            }
        } else {
            LOG.log(Level.WARNING, "provider is null");
        }
    }

}
