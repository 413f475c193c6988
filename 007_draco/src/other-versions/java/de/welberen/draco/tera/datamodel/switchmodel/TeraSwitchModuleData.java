/*
 * Keeps one record per switch module and passes reload requests for modules and ports on to the
 * switch data model's controller. The constructor sizes the module array from the configuration
 * version, sets every slot to defaults, and registers a bit-field listener on the shared change
 * support for each non-empty entry of the module bit-field map. Every reload path turns a
 * DeviceConnectionException into a ConfigException with code -7, so callers only handle
 * ConfigException and BusyException. The port overloads all end in the Iterable variant.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.collection.ArrayIterable;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.BitFieldEntry;
import de.welberen.draco.tera.datamodel.utils.BitFieldPropertyChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class TeraSwitchModuleData extends AbstractData implements SwitchModuleData {

    public static final String PROPERTY_BASE = "SwitchDataModel.SwitchModuleData.";
    public static final String PROPERTY_MODULE_DATA = PROPERTY_BASE + "ModuleData";
    private final TeraSwitchDataModel switchDataModel;
    private final ModuleData[] moduleDatas;

    public TeraSwitchModuleData(CustomPropertyChangeSupport pcs, TeraSwitchDataModel switchDataModel) {
        super(pcs, switchDataModel.getConfigDataManager(), -1, "SwitchDataModel.SwitchModuleData");
        this.switchDataModel = switchDataModel;
        // For example, version 0x00030000 or higher gives 255 slots, while 0x00020005 gives 65, so
        // valid module indices are 0..254 or 0..64.
        if (switchDataModel.getConfigMetaData().getVersion() >= 0x00030000) {
            moduleDatas = new ModuleData[255];
        } else {
            moduleDatas = new ModuleData[65];
        }
        for (int i = 0; i < moduleDatas.length; i++) {
            // Each module gets a null config data manager and an oid equal to its array index, and
            // is reset to zeros straight away.
            moduleDatas[i] = new ModuleData(pcs, null, i);
            moduleDatas[i].initDefaults();
        }
        // Listeners go on the change support passed in, so they receive changes fired under each
        // map key by any module; keys mapped to null or empty collections get no listener.
        for (Map.Entry<String, Collection<BitFieldEntry>> entry : ModuleData.BIT_FIELD_MAP.entrySet()) {
            if (null != entry.getValue() && !entry.getValue().isEmpty()) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Resets the base state first, then returns each module's type, ports, status and version
        // to their zero values.
        super.initDefaults();
        for (ModuleData moduleData : moduleDatas) {
            moduleData.initDefaults();
        }
    }

    @Override
    public ModuleData getModuleData(final int idx) {
        // There is no bounds check: an index outside the version-dependent range throws
        // ArrayIndexOutOfBoundsException.
        return moduleDatas[idx];
    }

    @Override
    public void reloadModules() throws ConfigException, BusyException {
        reloadModules(getModuleDatas());
    }

    @Override
    public void reloadModules(Iterable<ModuleData> moduleDatas) throws ConfigException, BusyException {
        try {
            switchDataModel.getController().getModuleData(moduleDatas);
        } catch (DeviceConnectionException dce) {
            // The connection failure is kept as the cause, so the device error stays visible to
            // whoever catches the ConfigException.
            throw new ConfigException(-7, dce);
        }
    }

    @Override
    public void reloadModules(Iterable<ModuleData> requestedDatas, Iterable<ModuleData> allDatas) throws ConfigException, BusyException {
        try {
            // Both the requested subset and the full module set reach the controller.
            switchDataModel.getController().getModuleData(requestedDatas, allDatas);
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        }
    }

    @Override
    public void requestPorts() throws ConfigException, BusyException {
        requestPorts(switchDataModel.getConfigData().getPortDatas());
    }

    @Override
    public void requestPorts(int... oids) throws ConfigException, BusyException {
        requestPorts(switchDataModel.getConfigDataManager().getPortData(oids));
    }

    @Override
    public void requestPorts(int from, int to) throws ConfigException, BusyException {
        final Collection<PortData> portDatas = new ArrayList<>();
        // Both bounds are inclusive, so from 3 to 5 collects ports 3, 4 and 5. If from is greater
        // than to, an empty collection is still sent on to the controller.
        for (int idx = from; idx <= to; ++idx) {
            portDatas.add(switchDataModel.getConfigDataManager().getPortData(idx));
        }
        requestPorts(portDatas);
    }

    @Override
    public void requestPorts(Iterable<PortData> portDatas) throws ConfigException, BusyException {
        try {
            switchDataModel.getController().getPortData(portDatas);
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        }
    }

    @Override
    public Iterable<ModuleData> getModuleDatas() {
        // Each call wraps the live module array in a new iterable.
        return new ArrayIterable<>(moduleDatas);
    }

}
