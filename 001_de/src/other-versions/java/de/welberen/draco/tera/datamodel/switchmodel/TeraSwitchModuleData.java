/*
 * Keeps 255 module records, indexes 0 to 254, for a switch and refreshes them and the port records
 * from the device through the data model's controller. Each record starts with defaults, and every
 * bit-field property known to ModuleData gets a listener on the shared change support. Module
 * reloads are throttled: each of the two reload paths skips its request if its own last success
 * was under 2000 ms ago. Port requests fetch the given ports and then commit every changed port in
 * the configuration. Device connection failures surface as ConfigException with code -7.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.collection.ArrayIterable;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.BitFieldEntry;
import de.welberen.draco.tera.datamodel.utils.BitFieldPropertyChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TeraSwitchModuleData extends AbstractData implements SwitchModuleData {

    private static final Logger LOG = Logger.getLogger(TeraSwitchModuleData.class.getName());
    public static final String PROPERTY_BASE = "SwitchDataModel.SwitchModuleData.";
    public static final String PROPERTY_MODULE_DATA = PROPERTY_BASE + "ModuleData";
    /**
     * Minimum gap in milliseconds between two successful reloads on the same path.
     */
    private static final int RELOAD_DELAY = 2000;
    private final TeraSwitchDataModel switchDataModel;
    private final ModuleData[] moduleDatas;
    /**
     * Times of the last successful single-list and two-list reloads; the starting value 0 lets the
     * first call through.
     */
    private long lastReloadModules1Timestamp = 0;
    private long lastReloadModules2Timestamp = 0;
    
    public TeraSwitchModuleData(final CustomPropertyChangeSupport pcs, final TeraSwitchDataModel switchDataModel) {
        // The property name is PROPERTY_BASE without its trailing dot.
        super(pcs, switchDataModel.getConfigDataManager(), -1, PROPERTY_BASE.substring(0, PROPERTY_BASE.length() - 1));
        this.switchDataModel = switchDataModel;
        moduleDatas = new ModuleData[255];
        for (int i = 0; i < moduleDatas.length; i++) {
            moduleDatas[i] = new ModuleData(pcs, null, i);
            moduleDatas[i].initDefaults();
        }
        
        // Registers one BitFieldPropertyChangeListener per property name that has bit-field
        // entries; keys with null or empty collections get none.
        for (final Map.Entry<String, Collection<BitFieldEntry>> entry : ModuleData.BIT_FIELD_MAP.entrySet()) {
            if (null != entry.getValue() && !entry.getValue().isEmpty()) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }
        
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Resets this object's own values, then every module record.
        super.initDefaults();
        for (ModuleData moduleData : this.moduleDatas) {
            moduleData.initDefaults();
        }
    }
    
    @Override
    public ModuleData getModuleData(final int idx) {
        // A negative index is only logged before the lookup, and any index outside 0 to 254 then
        // fails on the array access.
        if (idx < 0) {
            LOG.log(Level.SEVERE, "Negativ module index: {0}", idx);
        }
        return moduleDatas[idx];
    }

    @Override
    public void reloadModules() throws ConfigException, BusyException {
        List<ModuleData> requestModules = new ArrayList<>();
        
        int lastModule = 0;
        // With grid mode on, the highest last-module value over all matrices bounds the request;
        // otherwise the grid data alone decides.
        final boolean isGridEnabled = switchDataModel.getConfigData().getSystemConfigData().isMatrixGridEnabled();
        if(isGridEnabled) {
            for(MatrixData matrixData : switchDataModel.getConfigData().getMatrixDatas()) {
                if(lastModule < matrixData.getLastModule()) lastModule = matrixData.getLastModule();
            }
        } else {
            MatrixData matrixData = switchDataModel.getConfigData().getGridData();
            if(matrixData.getStatus() == 0) lastModule = moduleDatas.length-1;  // status 0: request every module up to index 254
            else lastModule = matrixData.getLastModule();
        }
        
        // The bound is inclusive, so lastModule 3 requests modules 0 to 3, four records.
        for(int i = 0; i <= lastModule; i++)
            requestModules.add(getModuleData(i));
       
        // Goes through the single-list overload, so it shares that overload's throttle.
        reloadModules(requestModules);
    }
    
    @Override
    public void reloadModules(Iterable<ModuleData> requestModules) throws ConfigException, BusyException {
        // Returns silently inside the delay: after a success at 10000 ms, a call at 11500 is
        // skipped and one at 12000 proceeds. The timestamp moves only after the controller call
        // returns, so a failed request does not start a new wait.
        if(lastReloadModules1Timestamp+RELOAD_DELAY > System.currentTimeMillis()) return;
        
        try {
            switchDataModel.getController().getModuleData(requestModules);
            lastReloadModules1Timestamp = System.currentTimeMillis();
        }
        catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        }
    }

    @Override
    public void reloadModules(Iterable<ModuleData> requestedDatas, Iterable<ModuleData> allDatas) throws ConfigException, BusyException {
        // Throttled separately from the single-list reload, with its own timestamp.
        if(lastReloadModules2Timestamp+RELOAD_DELAY > System.currentTimeMillis()) return;
        
        try {
            switchDataModel.getController().getModuleData(requestedDatas, allDatas);
            lastReloadModules2Timestamp = System.currentTimeMillis();
        }
        catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        }
    }

    @Override
    public void requestPorts() throws ConfigException, BusyException {
        requestPorts(switchDataModel.getConfigData().getPortDatas());
    }
    
    @Override
    public void requestPorts(final int... oids) throws ConfigException, BusyException {
        requestPorts(switchDataModel.getConfigDataManager().getPortData(oids));
    }

    @Override
    public void requestPorts(final int from, final int to) throws ConfigException, BusyException {
        Collection<PortData> portDatas = new ArrayList<>();
        // Both ends are inclusive; if from is greater than to, an empty collection is passed on.
        for (int idx = from; idx <= to; idx++) {
            portDatas.add(switchDataModel.getConfigDataManager().getPortData(idx));
        }
        requestPorts(portDatas);
    }
    
    @Override
    public void requestPorts(final Iterable<PortData> portDatas) throws ConfigException, BusyException {
        try {
            switchDataModel.getController().getPortData(portDatas);
            // Commits every changed port in the configuration, not only the ones requested.
            for (PortData portData : switchDataModel.getConfigData().getPortDatas()) {
                if (portData.isChanged()) {
                    portData.commit();
                }
            }
        }
        catch (final DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        }
    }
    
    @Override
    public Iterable<ModuleData> getModuleDatas() {
        // Wraps the whole module array, including records no reload has touched.
        return new ArrayIterable<>(moduleDatas);
    }

}
