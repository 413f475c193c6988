/*
 * Adapts the inherited download hooks to the Tera configuration model, and the hooks share the
 * model field. getConfigModel creates and stores a fresh TeraConfigDataModel, which validateImpl
 * then reads. So validateImpl needs a prior getConfigModel call with no clear in between.
 * Connection and activation helpers live in the lookup from getLookupModifiable. clear closes and
 * removes the connection, drops the model and destroys the activation model.
 */
package de.welberen.draco.tera.configurationtool.cookies.support;

import de.welberen.draco.common.ui.window.WindowManager;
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

public class DownloadPlugin extends AbstractDownloadFeature<TeraConfigDataModel> {

    private ActivateConfigOnSwitchModel activateConfigOnSwitchModel;
    /**
     * Set only by getConfigModel and reset to null by clear; validateImpl dereferences it without
     * a null check.
     */
    private TeraConfigDataModel model = null;

    @Override
    protected TeraConfigDataModel getConfigModel() {
        // Each call replaces the stored model, so validateImpl always examines the most recently
        // created one.
        model = new TeraConfigDataModel();
        return model;
    }
    
    @Override
    protected boolean validateImpl() {
        Collection<ConfigData.DataPart> dataParts = model.getConfigData().getDataParts();
        // A download without the SYSTEM part counts as failed. The tab closes and false returns
        // before any status message, token or version display.
        if (dataParts.contains(ConfigData.DataPart.SYSTEM) == false) {
            WindowManager.getInstance().closeComponent(getTabPanel());
            return false;

        } else if (ConfigData.DataPart.isValid(model.getConfigMetaData(), dataParts) == false) {
            getTabPanel().addLookupItem(StatusBar.createTemporary(Bundle.DownloadPlugin_status_partial_successful(), getTabPanel()));
            getTabPanel().addTokens(ConfigurationToolToken.SYSTEM_CONFIGURATION);
        } else {
            getTabPanel().addLookupItem(StatusBar.createTemporary(Bundle.DownloadPlugin_status_successful(), getTabPanel()));
            getTabPanel().addTokens(ConfigurationToolToken.FULL_CONFIGURATION);
        }
            
        // Reached on both success paths, so the version display is registered for partial and full
        // downloads alike.
        ConfigVersionDisplayer.register(getTabPanel(), true);
        return true;
    }

    @Override
    protected ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel() {
        // The instance is created once and reused, but it is re-pointed at the current lookup on
        // every call.
        if (activateConfigOnSwitchModel == null) {
            activateConfigOnSwitchModel = new DefaultActivateConfigOnSwitchModel(getLookupModifiable());
        } else {
            activateConfigOnSwitchModel.setLookupModifiable(getLookupModifiable());
        }
        return activateConfigOnSwitchModel;
    }

    @Override
    protected ConnectionModel getModel() {
        // An existing ConnectionModel is reused. Otherwise a new TeraConnectionModel is added to
        // the lookup, so later calls and clear find the same instance.
        ConnectionModel acModel = getLookupModifiable().getLookup().lookup(ConnectionModel.class);
        if (acModel == null) {
            acModel = new TeraConnectionModel();
            getLookupModifiable().addLookupItem(acModel);
        }
        return acModel;
    }

    @Override
    protected void clear() {
        ConnectionModel acModel = getLookupModifiable().getLookup().lookup(ConnectionModel.class);
        if (acModel != null) {
            // The connection is closed before its model leaves the lookup; with none registered,
            // both steps are skipped.
            acModel.closeConnection();
            getLookupModifiable().removeLookupItem(acModel);
        }
        model = null;
        if (activateConfigOnSwitchModel != null) {
            activateConfigOnSwitchModel.destroy();
        }
    }
}
