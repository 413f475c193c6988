/*
 * Subclass of the Tera switch module data that hands its change support and demo data model to the
 * superclass, and replaces module reloading and port requests with empty overrides.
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

    /**
     * The empty body ignores the given modules and never throws, despite the declared
     * ConfigException.
     */
    @Override
    public void reloadModules(Iterable<ModuleData> moduleDatas) throws ConfigException {
    }

    /**
     * The given ports are ignored; nothing is requested or changed.
     */
    @Override
    public void requestPorts(Iterable<PortData> portDatas) throws ConfigException {
    }

}
