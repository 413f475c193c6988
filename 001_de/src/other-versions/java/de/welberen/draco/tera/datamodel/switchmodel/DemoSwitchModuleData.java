/*
 * Module data for the demo switch model. It hands change support and the owning model to the base
 * class and turns module reloads and port requests into no-ops, so nothing is requested from a
 * device.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

public final class DemoSwitchModuleData extends TeraSwitchModuleData {

    public DemoSwitchModuleData(CustomPropertyChangeSupport pcs, DemoSwitchDataModel switchDataModel) {
        super(pcs, switchDataModel);
    }

    @Override
    public void reloadModules(Iterable<ModuleData> moduleDatas) throws ConfigException {
        //NOP
    }

    @Override
    public void requestPorts(Iterable<PortData> portDatas) throws ConfigException {
        //NOP
    }

}
