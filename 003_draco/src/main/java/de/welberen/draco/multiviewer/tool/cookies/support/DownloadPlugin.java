/*
 * Adapts the generic download feature to the multiviewer: it hands out a fresh config data model,
 * accepts the download only when the system part arrived, and keeps a connection model and an
 * activation model tied to the tab's lookup. getConfigModel must run before validateImpl, since
 * validation reads the model it stored, and clear undoes the connection and activation state.
 */
package de.welberen.draco.multiviewer.tool.cookies.support;

import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.feature.impl.AbstractDownloadFeature;
import de.welberen.draco.components.panels.activateconfig.ActivateConfigOnSwitchModel;
import de.welberen.draco.datamodel.ConnectionModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConnectionModel;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigData;
import de.welberen.draco.multiviewer.tool.ConfigurationToolToken;
import de.welberen.draco.multiviewer.tool.panels.activate.DefaultActivateConfigOnSwitchModel;

import java.util.Collection;

public class DownloadPlugin extends AbstractDownloadFeature<MultiviewerConfigDataModel> {

  private ActivateConfigOnSwitchModel activateConfigOnSwitchModel;
  private MultiviewerConfigDataModel model = null;

  @Override
  protected MultiviewerConfigDataModel getConfigModel() {
    // A new model is created on each call and remembered, so validateImpl inspects the model
    // handed out by the most recent call.
    model = new MultiviewerConfigDataModel();
    return model;
  }

  @Override
  protected boolean validateImpl() {
    Collection<ConfigData.DataPart> dataParts = model.getConfigData().getDataParts();
    // Without the SYSTEM part the data is not used: the tab is closed and false returned; with it
    // the tab gets a temporary status message and the configuration token.
    if (dataParts.contains(ConfigData.DataPart.SYSTEM)) {
      getTabPanel().addLookupItem(StatusBar.createTemporary(Bundle.DownloadPlugin_status_partial_successful(), getTabPanel()));
      getTabPanel().addTokens(ConfigurationToolToken.CONFIGURATION);
    } else {
      WindowManager.getInstance().closeComponent(getTabPanel());
      return false;
    }
    return true;
  }

  @Override
  protected ActivateConfigOnSwitchModel getActivateConfigOnSwitchModel() {
    if (activateConfigOnSwitchModel == null) {
      activateConfigOnSwitchModel = new DefaultActivateConfigOnSwitchModel(getLookupModifiable());
    } else {
      // A cached instance is rebound to the current lookup rather than replaced, which also
      // applies to the instance the field still holds after clear.
      activateConfigOnSwitchModel.setLookupModifiable(getLookupModifiable());
    }
    return activateConfigOnSwitchModel;
  }

  @Override
  protected ConnectionModel getModel() {
    // Reuses any ConnectionModel already in the lookup and registers a new multiviewer one only
    // when none exists, so repeated calls share one connection.
    ConnectionModel acModel = getLookupModifiable().getLookup().lookup(ConnectionModel.class);
    if (acModel == null) {
      acModel = new MultiviewerConnectionModel();
      getLookupModifiable().addLookupItem(acModel);
    }
    return acModel;
  }

  @Override
  protected void clear() {
    // Closes and unregisters the connection found in the lookup, then drops the config model and
    // destroys the activation model.
    ConnectionModel acModel = getLookupModifiable().getLookup().lookup(ConnectionModel.class);
    if (acModel != null) {
      acModel.closeConnection();
      getLookupModifiable().removeLookupItem(acModel);
    }
    model = null;
    if (activateConfigOnSwitchModel != null) {
      activateConfigOnSwitchModel.destroy();
    }
  }
}
