/*
 * Uploads a major configuration to a switch and can then activate it, implementing the
 * AbstractUploadFeature hooks it overrides. The connection model and the activation model come
 * from the shared lookup or are created lazily. The file is written over FTP to the given URL.
 * Activation finds an ActivateConfigFeatureProvider in the global default lookup and reports
 * progress and the outcome through status bar items added to the shared lookup.
 */
package de.welberen.draco.major.configurationtool.cookies.support;

import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.feature.impl.AbstractUploadFeature;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigFeature;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.components.panels.activateconfig.JPanelActivateConfig;
import de.welberen.draco.datamodel.ConfigDataModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.configurationtool.panels.activateconfig.ActivateConfigFeatureProvider;
import de.welberen.draco.major.configurationtool.panels.activateconfig.DefaultActivateConfigOnSwitchModel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorConnectionModel;

import javax.swing.JLabel;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * Upload-Feature, das auf Activate zusätzlich konfiguriert
 *
 */
public final class UploadToPlugin extends AbstractUploadFeature {

    /**
     * Created on first request and reused for the life of this plugin.
     */
    private ActivateConfigOnSwitchModel activateConfigOnSwitchModel;
    /**
     * Every hook dereferences this, so it must not be null.
     */
    private LookupModifiable lookupModifiable;

    public UploadToPlugin(LookupModifiable lookupModifiable, ConfigDataModel model) {
        super(model);
        this.lookupModifiable = lookupModifiable;
    }

    @Override
    protected ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel() {
        if (activateConfigOnSwitchModel == null) {
            activateConfigOnSwitchModel = new DefaultActivateConfigOnSwitchModel(lookupModifiable);
        }
        return activateConfigOnSwitchModel;
    }

    @Override
    protected ConnectionModel getModel() {
        ConnectionModel acModel = lookupModifiable.getLookup().lookup(ConnectionModel.class);
        // A missing model is added to the lookup, so later calls and other features share the same
        // instance.
        if (acModel == null) {
            acModel = new MajorConnectionModel();
            lookupModifiable.addLookupItem(acModel);
        }
        return acModel;
    }

    /**
     * The major switch checks users against the user table of its active configuration, which
     * the model reads over FTP from this URL.
     */
    @Override
    protected void setConfigUrl(final ConnectionModel model, final String activeConfigUrl) {
        // The lookup may hold the connected switch model itself instead of a MajorConnectionModel.
        if (model instanceof MajorConnectionModel) {
            ((MajorConnectionModel) model).setConfigUrl(activeConfigUrl);
        } else if (model instanceof MajorConfigDataModel) {
            ((MajorConfigDataModel) model).setConfigUrl(activeConfigUrl);
        }
    }

    /**
     * The configuration files of the major switch lie in the root of its FTP server, so the file
     * is written with the FTP URL itself.
     */
    @Override
    protected void writeConfiguration(final ConfigDataModel model, final String url, final int selectedRow) throws ConfigException {
        ((MajorConfigDataModel) model).writeFTP(url);
    }

    /**
     * Without a provider, or when the provider returns no feature, nothing happens: no status
     * item, no error and no exception.
     */
    @Override
    protected void activateConfig(int id) throws ConfigException {
        //set activeconfig to new id
        ActivateConfigFeatureProvider provider = Lookup.getDefault().lookup(ActivateConfigFeatureProvider.class);
        if (provider != null) {
            ActivateConfigFeature feature = (ActivateConfigFeature) provider.getFeature(lookupModifiable);
            if (feature != null) {
                // The indeterminate indicator is added before the call and removed in finally, on
                // success and on each caught failure.
                final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.activateconfig.text"));
                lookupModifiable.addLookupItem(componentProvider);
                try {
                    // The major switch activates by id alone; address and version are not needed.
                    feature.activate(id, null, 0);
                    // The success item is added only when activate returns normally.
                    lookupModifiable.addLookupItem(StatusBar.createFilled(new JLabel(NbBundle.getMessage(JPanelActivateConfig.class, "JPanelActiveConfig.status.activateconfigSuccessful.text"))));
                }
                catch (ConfigException ce) {
                    // A ConfigException is shown to the user instead of being rethrown, so the
                    // caller sees a normal return.
                    CfgError.showError("", ce);
                }
                catch (BusyException ce) {
                    // A BusyException only shows the busy dialog.
                    BusyDialog.showDialog();
                }
                finally {
                    lookupModifiable.removeLookupItem(componentProvider);
                }
            }
        }
    }

    @Override
    protected String getActivateMessage() {
        return NbBundle.getMessage(UploadToPlugin.class, "UploadToPlugin.activate");
    }
}
