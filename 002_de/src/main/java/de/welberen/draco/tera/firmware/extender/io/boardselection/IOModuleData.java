/*
 * Holds one row of the board selection table: a module, the joined names of the devices on its
 * ports, and whether the user has ticked it. Only the selection flag can change after
 * construction, and the id is read straight from the module.
 */
package de.welberen.draco.tera.firmware.extender.io.boardselection;

import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

public class IOModuleData {

    private final String devices;
    private final ModuleData moduleData;
    private boolean selected;

    public IOModuleData(String devices, ModuleData moduleData, boolean selected) {
        this.devices = devices;
        this.moduleData = moduleData;
        this.selected = selected;
    }

    public int getId() {
        return moduleData.getId();
    }

    public String getDevices() {
        return devices;
    }

    public boolean isSelected() {
        return selected;
    }

    public ModuleData getModuleData() {
        return moduleData;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
