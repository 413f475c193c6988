/*
 * Mutable holder that pairs a stored switch macro with the device and configuration names
 * currently in use; SwitchMacroDataNode reads all three through the getters to build its property
 * sets, and none of the fields is checked for null.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.tera.datamodel.datacontainer.SwitchMacroData;

public class SwitchMacroNodeData {

    private String currentDeviceName;
    private String currentConfigName;
    private SwitchMacroData data;

    public String getCurrentConfigName() {
        return currentConfigName;
    }

    public void setCurrentConfigName(String currentConfigName) {
        this.currentConfigName = currentConfigName;
    }

    public String getCurrentDeviceName() {
        return currentDeviceName;
    }

    public void setCurrentDeviceName(String currentDeviceName) {
        this.currentDeviceName = currentDeviceName;
    }

    public SwitchMacroData getSwitchMacroData() {
        return data;
    }

    public void setSwitchMacroData(SwitchMacroData data) {
        this.data = data;
    }
}
