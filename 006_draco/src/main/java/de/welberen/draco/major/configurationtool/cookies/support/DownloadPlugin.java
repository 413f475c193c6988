package de.welberen.draco.major.configurationtool.cookies.support;

import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.feature.impl.AbstractDownloadFeature;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.configurationtool.actions.utils.Utils;
import de.welberen.draco.major.configurationtool.panels.activateconfig.DefaultActivateConfigOnSwitchModel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.MajorConnectionModel;

/**
 * Download feature for the major config model. The activation model and the config model are
 * created lazily once per instance.
 */
public class DownloadPlugin extends AbstractDownloadFeature<MajorConfigDataModel> {

    private ActivateConfigOnSwitchModel activateConfigOnSwitchModel;
    private MajorConfigDataModel model;

    @Override
    protected ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel() {
        if (activateConfigOnSwitchModel == null) {
            activateConfigOnSwitchModel = new DefaultActivateConfigOnSwitchModel(getLookupModifiable());
        }
        return activateConfigOnSwitchModel;
    }

    @Override
    protected ConnectionModel getModel() {
        // Reuses a connection model already in the lookup. Otherwise a new one is registered
        // there, so later lookups return the same instance.
        ConnectionModel acModel = getLookupModifiable().getLookup().lookup(ConnectionModel.class);
        if (acModel == null) {
            acModel = new MajorConnectionModel();
            getLookupModifiable().addLookupItem(acModel);
        }
        return acModel;
    }

    @Override
    protected MajorConfigDataModel getConfigModel() {
        if (model == null) {
            model = new MajorConfigDataModel();
        }
        return model;
    }

    /**
     * The major switch checks users against the user table of its active configuration, which
     * the connection model reads over FTP from this URL (login included). The configuration model
     * reads the chosen file with the same login, and the tab keeps the URL for the table of the
     * files on the switch. Called by the connect step after the connection is set.
     */
    @Override
    protected void setConfigUrl(final ConnectionModel model, final String activeConfigUrl) {
        // The lookup may hold the connected switch model itself instead of a MajorConnectionModel.
        if (model instanceof MajorConnectionModel) {
            ((MajorConnectionModel) model).setConfigUrl(activeConfigUrl);
        } else if (model instanceof MajorConfigDataModel) {
            ((MajorConfigDataModel) model).setConfigUrl(activeConfigUrl);
        }
        getConfigModel().setConfigUrl(activeConfigUrl);
        getTabPanel().putValue("url", activeConfigUrl);
    }

    @Override
    protected boolean validateImpl() {
        // This reads the field, not getConfigModel(), so it relies on getConfigModel having run
        // before validation.
        Utils.askForFileVersionUpdate(WindowManager.getInstance().getMainFrame(), model);
        getTabPanel().addTokens(ConfigurationToolToken.CONFIGURATION);
        return true;
    }
}
