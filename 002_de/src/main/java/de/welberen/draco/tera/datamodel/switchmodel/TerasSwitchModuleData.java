package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.collection.ArrayIterable;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.BitFieldPropertyChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Holds one ModuleData per module, at index 0 for the baseboard and 1 to 64 for the others. Reload
 * and port requests go to the controller, and connection failures are rethrown as ConfigException
 * -7 with the cause kept.
 */
public class TerasSwitchModuleData extends AbstractData implements SwitchModuleData {
    
    /**
     * the common base for all ModuleData properties.
     */
    public static final String PROPERTY_BASE = "SwitchDataModel.SwitchModuleData.";
    
    /**
     * the property description for the module datas.
     */
    public static final String PROPERTY_MODULE_DATA = PROPERTY_BASE + "ModuleData";
    
    private final TeraSwitchDataModel switchDataModel;
    private final ModuleData[] moduleDatas;
        
    /**
     * create a new {@link TerasSwitchModuleData} 
     * @param pcs the PropertyChangeSupport
     * @param switchDataModel  the switch data model providing the config data manager and the controller
     */
    public TerasSwitchModuleData(final CustomPropertyChangeSupport pcs, final TeraSwitchDataModel switchDataModel) {
        super(pcs, switchDataModel.getConfigDataManager(), -1, "SwitchDataModel.SwitchModuleData");
        this.switchDataModel = switchDataModel;
        // The 65 slots are the baseboard plus 64 modules, and the array index equals the module
        // oid.
        moduleDatas = new ModuleData[TeraConstants.Module.COUNT];
        for (int i = 0; i < moduleDatas.length; i++) {
            moduleDatas[i] = new ModuleData(pcs, null, i);
            moduleDatas[i].initDefaults();
        }
        // The listeners are registered once on the shared property change support, so they react
        // to that property on every module. Entries with no bit fields get no listener.
        for (Map.Entry<String, Collection<BitFieldEntry>> entry : ModuleData.BIT_FIELD_MAP.entrySet()) {
            if (null != entry.getValue() && !entry.getValue().isEmpty()) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }
        initCommitRollback();
    }
    
    @Override
    public void initDefaults() {
        // Resets this object and every module to its defaults.
        super.initDefaults();
        for (int i = 0; i < moduleDatas.length; i++) {
            moduleDatas[i].initDefaults();
        }
    }

    /**
     * get the {@link ModuleData} of the n-th module. Note that the modules are numbered starting with 0 for the baseboard.
     * @param idx the number of the requested module
     * @return the {@link ModuleData}
     * @throws IndexOutOfBoundsException if <code>idx</code> is not in the range [0-64]
     */
    @Override
    public ModuleData getModuleData(final int idx) {
        // There is no range check besides the array bounds.
        return moduleDatas[idx];
    }

    /**
     * reload the {@link ModuleData} of all existing modules.
     * @throws ConfigException if any occurrs
     */
    @Override
    public void reloadModules() throws ConfigException, BusyException {
        reloadModules(getModuleDatas());
    }
    
    /**
     * reload the specified {@link ModuleData}.
     * @param moduleDatas iterable with {@link ModuleData}s
     * @throws ConfigException if any occurrs
     */
    @Override
    public void reloadModules(final Iterable<ModuleData> moduleDatas) throws ConfigException, BusyException {
        try {
            switchDataModel.getController().getModuleData(moduleDatas);
        }
        catch (DeviceConnectionException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        }
    }

    @Override
    public void reloadModules(final Iterable<ModuleData> requestedDatas, final Iterable<ModuleData> allDatas) throws ConfigException, BusyException {
        try {
            switchDataModel.getController().getModuleData(requestedDatas, allDatas);
        }
        catch (DeviceConnectionException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        }
    }

    /**
     * reload all the existing {@link PortData}s.
     * @throws ConfigException if any occurrs
     */
    @Override
    public void requestPorts() throws ConfigException, BusyException {
        requestPorts(switchDataModel.getConfigData().getPortDatas());
    }
    
    /**
     * requests these ports.
     * 
     * @param oids the object ids
     * @throws ConfigException if any occurrs
     */
    @Override
    public void requestPorts(int... oids) throws ConfigException, BusyException {
        requestPorts(switchDataModel.getConfigDataManager().getPortData(oids));
    }
    
    /**
     * requests these ports.
     * 
     * @param from from
     * @param to to
     * @throws ConfigException if any occurrs
     */
    @Override
    public void requestPorts(int from, int to) throws ConfigException, BusyException {
        Collection<PortData> portDatas = new ArrayList<PortData>();
        // Both bounds are inclusive: 0 and 7 request 8 ports, and from > to sends an empty
        // request.
        for (int idx = from; idx <= to; idx++) {
            portDatas.add(switchDataModel.getConfigDataManager().getPortData(idx));
        }
        requestPorts(portDatas);
    }

    /**
     * requests these ports.
     * 
     * @param portDatas the {@link PortData}s
     * @throws ConfigException if any occurrs
     */
    @Override
    public void requestPorts(final Iterable<PortData> portDatas) throws ConfigException, BusyException {
        try {
            switchDataModel.getController().getPortData(portDatas);
        }
        catch (DeviceConnectionException | UnexpectedResponseException dce) {
            throw new ConfigException(-7, dce);
        }
    }
    
    @Override
    public Iterable<ModuleData> getModuleDatas() {
        // Each call wraps the same array, so callers get the live ModuleData objects, not copies.
        return new ArrayIterable<ModuleData>(moduleDatas);
    }
}
