/*
 * Holds one ModuleData per switch module and refreshes module and port state from the device
 * through the switch data model's controller. The array is sized from the configuration's module
 * count at construction and never resized. Every device request runs under the data model's shared
 * lock. The two module-reload overloads each skip calls that come within two seconds of their own
 * last successful reload. Device connection and response errors come back to callers as
 * ConfigException with code -7.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.collection.ArrayIterable;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.BitFieldPropertyChangeListener;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TeraSwitchModuleData extends AbstractData implements SwitchModuleData {
    
    private static final System.Logger LOG = System.getLogger(TeraSwitchModuleData.class.getName());

    public static final String PROPERTY_BASE = "SwitchDataModel.SwitchModuleData.";
    public static final String PROPERTY_MODULE_DATA = PROPERTY_BASE + "ModuleData";

    /**
     * Minimum gap in milliseconds between successful reloads, compared against
     * System.currentTimeMillis().
     */
    private static final int RELOAD_DELAY = 2000;
    
    private final TeraSwitchDataModel switchDataModel;
    
    private final ModuleData[] moduleDatas;
    
    /**
     * Each module-reload overload keeps its own timestamp, so a reload through one overload does
     * not hold back the other; zero lets the first call through.
     */
    private long lastReloadModules1Timestamp = 0;
    private long lastReloadModules2Timestamp = 0;

    public TeraSwitchModuleData(CustomPropertyChangeSupport pcs, TeraSwitchDataModel switchDataModel) {
        super(pcs, switchDataModel.getConfigDataManager(), -1, "SwitchDataModel.SwitchModuleData");
        
        this.switchDataModel = switchDataModel;
        
        // Modules start with default values here, so getModuleData returns a usable object before
        // any device reload.
        moduleDatas = new ModuleData[switchDataModel.getConfigMetaData().getModuleCount()];
        for (int i = 0; i < moduleDatas.length; i++) {
            moduleDatas[i] = new ModuleData(pcs, null, i);
            moduleDatas[i].initDefaults();
        }
        
        // Bit-field properties with no entries get no listener; the listener is registered on the
        // shared change support under the property name.
        for (Map.Entry<String, Collection<BitFieldEntry>> entry : ModuleData.BIT_FIELD_MAP.entrySet()) {
            if (null != entry.getValue() && !entry.getValue().isEmpty()) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }
        
        // Called last, once every module exists and has its defaults.
        initCommitRollback();
    }
    
    @Override
    public void initDefaults() {
        super.initDefaults();
        
        for (ModuleData moduleData : moduleDatas) {
            moduleData.initDefaults();
        }
    }
    
    @Override
    public ModuleData getModuleData(final int idx) {
        // The error is only logged: the array access below still throws
        // ArrayIndexOutOfBoundsException for a negative index or one past the module count.
        if (idx < 0) {
            LOG.log(System.Logger.Level.ERROR, "Negativ module index: {0}", idx);
        }
        
        return moduleDatas[idx];
    }

    @Override
    public void reloadModules() throws ConfigException, BusyException {
        List<ModuleData> requestModules = new ArrayList<>();

        int lastModule = 0;
        // Grid mode counts only when it is enabled and at least one matrix is active. In that case
        // the highest last-module of the active matrices wins. Example: last modules 8 and 16 give
        // 16, so modules 0 to 16 (17 in all) are requested.
        final boolean isGridEnabled = switchDataModel.getConfigData().getSystemConfigData().isMatrixGridEnabled() 
                && !switchDataModel.getConfigDataManager().getActiveMatrices().isEmpty();
        if (isGridEnabled) {
            for (MatrixData matrixData : switchDataModel.getConfigDataManager().getActiveMatrices()) {
                if (lastModule < matrixData.getLastModule()) {
                    lastModule = matrixData.getLastModule();
                }
            }
        } else {
            final MatrixData matrixData = switchDataModel.getConfigData().getGridData();

            // A grid status of 0 requests every module in the array; otherwise the request stops
            // at the grid data's own last module.
            if (matrixData.getStatus() == 0) {
                lastModule = moduleDatas.length - 1;
            } else {
                lastModule = matrixData.getLastModule();
            }
        }
        
        // The bound is inclusive, so lastModule itself is requested.
        for (int i = 0; i <= lastModule; i++) {
            requestModules.add(getModuleData(i));
        }
        
        reloadModules(requestModules);
    }
    
    @Override
    public void reloadModules(Iterable<ModuleData> requestModules) throws ConfigException, BusyException {
        switchDataModel.getLock().lock();
        try {
            // The time check is made under the lock, so concurrent callers see a consistent
            // timestamp. Example: after a success at t=10000, a call at 11500 returns without any
            // request, while a call at 12000 goes ahead because 10000 + 2000 is not greater than
            // 12000.
            if (lastReloadModules1Timestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            
            try {
                switchDataModel.getController().getModuleData(requestModules);

                // Set only after the controller returns, so a failed request does not delay the
                // next attempt.
                this.lastReloadModules1Timestamp = System.currentTimeMillis();
            } catch (DeviceConnectionException | UnexpectedResponseException dce) {
                throw new ConfigException(-7, dce);
            }
        } finally {
            switchDataModel.getLock().unlock();
        }
    }
    
    @Override
    public void reloadModules(Iterable<ModuleData> requestedDatas, Iterable<ModuleData> allDatas) throws ConfigException, BusyException {
        switchDataModel.getLock().lock();
        try {
            // Same throttle as the single-argument overload, but tracked by its own timestamp.
            if (lastReloadModules2Timestamp + RELOAD_DELAY > System.currentTimeMillis()) {
                return;
            }
            
            try {
                switchDataModel.getController().getModuleData(requestedDatas, allDatas);

                this.lastReloadModules2Timestamp = System.currentTimeMillis();
            } catch (DeviceConnectionException | UnexpectedResponseException dce) {
                throw new ConfigException(-7, dce);
            }
        } finally {
            switchDataModel.getLock().unlock();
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
        // Both ends are inclusive; if from is greater than to, an empty collection is passed on.
        for (int idx = from; idx <= to; idx++) {
            portDatas.add(switchDataModel.getConfigDataManager().getPortData(idx));
        }
        requestPorts(portDatas);
    }
    
    @Override
    public void requestPorts(Iterable<PortData> portDatas) throws ConfigException, BusyException {
        switchDataModel.getLock().lock();
        try {
            try {
                switchDataModel.getController().getPortData(portDatas);

                // Scans every configured port, not just the requested ones, and commits each one
                // that reports a change after the controller has filled in device data.
                for (PortData portData : switchDataModel.getConfigData().getPortDatas()) {
                    if (portData.isChanged()) {
                        portData.commit();
                    }
                }
            } catch (DeviceConnectionException | UnexpectedResponseException dce) {
                throw new ConfigException(-7, dce);
            }
        } finally {
            switchDataModel.getLock().unlock();
        }
    }
    
    @Override
    public Iterable<ModuleData> getModuleDatas() {
        return new ArrayIterable<>(moduleDatas);
    }
}
