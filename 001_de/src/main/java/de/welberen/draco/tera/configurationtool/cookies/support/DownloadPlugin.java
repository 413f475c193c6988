/*
 * Implements the Tera side of downloading a configuration into a tab. getConfigModel creates a
 * fresh model and keeps it in a field. validateImpl then inspects that model's data parts, so it
 * relies on getConfigModel having run first. The connection model and the activate-on-switch model
 * are created lazily and bound to the current lookup. clear closes the connection, removes it from
 * the lookup, drops the config model and destroys the activate model.
 */
package de.welberen.draco.tera.configurationtool.cookies.support;

import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.feature.impl.AbstractDownloadFeature;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.tera.common.module.status.ConfigVersionDisplayer;
import de.welberen.draco.tera.configurationtool.ConfigurationToolToken;
import de.welberen.draco.tera.configurationtool.panels.activateConfig.DefaultActivateConfigOnSwitchModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConnectionModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;

import java.util.Collection;

import org.openide.util.NbBundle;

public class DownloadPlugin extends AbstractDownloadFeature<TeraConfigDataModel> {

    private ActivateConfigOnSwitchModel activateConfigOnSwitchModel;
    private TeraConfigDataModel model = null;

    /**
     * Creates a new {@link TeraConfigDataModel} that shall be added as lookup
     * item to the tab panel.
     *
     * @return new {@link TeraConfigDataModel}
     */
    @Override
    protected TeraConfigDataModel getConfigModel() {
        // Each call replaces the stored model, so validateImpl always checks the most recently
        // created one.
        model = new TeraConfigDataModel();
        return model;
    }

    /**
     * Validates the downloaded model. Without system data the tab is closed;
     * otherwise a status message is shown and the tokens are set according to
     * whether the data parts are fully valid.
     *
     * @return {@code true} if the model contains system data, {@code false}
     *         otherwise
     */
    @Override
    protected boolean validateImpl() {
        final Collection<ConfigData.DataPart> dataParts = model.getConfigData().getDataParts();
        // Without system data, the download is treated as failed: the tab is closed and false is
        // returned.
        if (!dataParts.contains(ConfigData.DataPart.SYSTEM)) {
            WindowManager.getInstance().closeComponent(getTabPanel());
            return false;
        } else {
            // Complete and valid data parts for the model's metadata grant the full-configuration
            // token. Anything less grants only the system-configuration token, with a
            // partial-success status message.
            if (ConfigData.DataPart.isValid(model.getConfigMetaData(), dataParts)) {
                getTabPanel().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(DownloadPlugin.class, "DownloadPlugin.status.successful"), getTabPanel()));
                getTabPanel().addTokens(ConfigurationToolToken.FULL_CONFIGURATION);
            } else {
                getTabPanel().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(DownloadPlugin.class, "DownloadPlugin.status.partial.successful"), getTabPanel()));
                getTabPanel().addTokens(ConfigurationToolToken.SYSTEM_CONFIGURATION);
            }
            // The configuration version display is registered for the tab only on a successful
            // validation.
            ConfigVersionDisplayer.register(getTabPanel(), true);
        }
        return true;
    }

    @Override
    protected ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel() {
        if (activateConfigOnSwitchModel == null) {
            // The first call creates the model. Later calls reuse it and rebind it to the current
            // lookup.
            activateConfigOnSwitchModel = new DefaultActivateConfigOnSwitchModel(getLookupModifiable());
        } else {
            activateConfigOnSwitchModel.setLookupModifiable(getLookupModifiable());
        }
        return activateConfigOnSwitchModel;
    }

    @Override
    protected ConnectionModel getModel() {
        // An existing connection model in the lookup is reused. Otherwise a TeraConnectionModel is
        // created and added, so later calls and clear find the same instance.
        ConnectionModel acModel = getLookupModifiable().getLookup().lookup(ConnectionModel.class);
        if (acModel == null) {
            acModel = new TeraConnectionModel();
            getLookupModifiable().addLookupItem(acModel);
        }
        return acModel;
    }

    @Override
    protected void clear() {
        // The connection is closed before its model is removed from the lookup.
        ConnectionModel acModel = getLookupModifiable().getLookup().lookup(ConnectionModel.class);
        if (acModel != null) {
            acModel.closeConnection();
            getLookupModifiable().removeLookupItem(acModel);
        }
        // Dropping the model means validateImpl needs a new getConfigModel call after clear.
        model = null;
        if (activateConfigOnSwitchModel != null) {
            activateConfigOnSwitchModel.destroy();
        }
    }

}
