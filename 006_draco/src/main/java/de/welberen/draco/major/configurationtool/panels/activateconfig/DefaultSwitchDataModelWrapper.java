package de.welberen.draco.major.configurationtool.panels.activateconfig;

import de.welberen.draco.components.panels.activateconfig.SwitchDataModelWrapper;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import java.beans.PropertyChangeListener;

public class DefaultSwitchDataModelWrapper implements SwitchDataModelWrapper {
    
    private MajorSwitchDataModel model;
    
    public DefaultSwitchDataModelWrapper(MajorSwitchDataModel model) {
        this.model = model;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Only changes of "BasicController.ioCapable" reach the listener.
        model.addPropertyChangeListener("BasicController.ioCapable", listener);
    }

    @Override
    public boolean activateConfig(int configNr) {
        try {
            model.activateConfig(configNr);
        } catch (ConfigException ex) {
            // The error is shown with an empty message and false is returned. Success returns
            // true.
            CfgError.showError("", ex);
            return false;
        }
        return true;
    }

    @Override
    public boolean isIOCapable() {
        return model.isIOCapable();
    }
    
}
