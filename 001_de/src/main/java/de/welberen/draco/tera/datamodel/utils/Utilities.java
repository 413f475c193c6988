/*
 * Static helpers for the Tera switch data model: bit-mask arithmetic, lookup of OIDable objects by
 * id, extender assignment and connection checks, and routing of a module address to the switch
 * model that serves it. Routing runs from getExternalRWModel to the public getExternalModel and
 * then the private one. The private one takes remote models from TeraSwitchDataModelManager and,
 * on the first call per address and then only after SETLEVEL_DELAY has passed, sets their level
 * and reloads their data, keeping the timestamps in the shared static lastSetLevelTimeMap. The
 * getApiNetworkAddress overloads choose which interface address (1 or 2) of network or matrix data
 * carries the API, and getActiveMatrices and getMatrixDefinition describe the grid, or the local
 * matrix when there is no grid, as MatrixDefinitionData. The remaining helpers turn extender port
 * numbers into level1/level2 pairs, test web control support from license and firmware versions,
 * and read whether data model events are enabled.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.common.collection.util.CollectionUtil;
import de.welberen.draco.common.feature.OIDable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants.CpuType;
import de.welberen.draco.tera.datamodel.TeraConstants.TeraVersion;
import de.welberen.draco.tera.datamodel.TeraSwitchDataModelManager;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Utilities {
    /**
     * Maps each remote API address string to the System.currentTimeMillis() of its last setLevel
     * and reload in the private getExternalModel; this class only puts entries, so an address
     * stays throttled for as long as its entry exists.
     */
    public static final Map<String, Long> lastSetLevelTimeMap = new HashMap<String, Long>();

    /**
     * Minimum gap in milliseconds between two refreshes of the same address; a refresh happens
     * only when strictly more than this has passed since the stored time.
     */
    private static final int SETLEVEL_DELAY = 20000;

    /**
     * Private so the class, which holds only static members, is never instantiated.
     */
    private Utilities() {
    }

    /**
     * Sets (add true) or clears (add false) all bits of the OR of y in x, returning x unchanged
     * when nothing needs doing. The check differs by direction: for add it asks whether all bits
     * are set, for clearing whether any one is set. Example: x=0b0101 and y={0b0001,0b0010} give
     * composite 0b0011; add true finds 0b0101&0b0011=0b0001, not 0b0011, and returns 0b0111, while
     * add false finds a set bit and returns 0b0100.
     */
    public static int setBits(int x, boolean add, int... y) {
        final int bitComposite = getBitComposite(y);
        if(areBitsSet(x, add, bitComposite) != add) {
            return add ? x|bitComposite : x&~bitComposite;
        }
        return x;
    }

    /**
     * A call with exactly two ints binds here rather than to the varargs overload, and tests
     * whether any bit of y is set in x.
     */
    public static boolean areBitsSet(int x, int y) {
        return areBitsSet(x, false, y);
    }

    public static boolean areBitsSet(int x, int... y) {
        return areBitsSet(x, false, getBitComposite(y));
    }

    /**
     * With all true, every bit of y must be set in x; otherwise any one suffices. For y=0 the all
     * test is true and the any test is false, e.g. areBitsSet(5, true, 0) is true while
     * areBitsSet(5, false, 0) is false.
     */
    public static boolean areBitsSet(int x, boolean all, int y) {
        if(all) {
            return y == (x&y);
        }
        return 0 != (x&y);
    }

    public static boolean areBitsSet(int x, boolean all, int... y) {
        return areBitsSet(x, all, getBitComposite(y));
    }

    /**
     * ORs the masks together; no arguments give 0, and overlapping masks merge, so {3, 6} gives 7.
     */
    public static int getBitComposite(int... x) {
        int y = 0;
        for(int z : x) {
            y |= z;
        }
        return y;
    }
        
    /**
     * Returns the objects in the order of oids; ids with no match give null entries, which pass
     * through CollectionUtil.getListWithoutNull before returning. A null or empty oids array, or
     * objects with no non-null element, returns an immutable empty list. A repeated oid adds the
     * same object again.
     */
    public static <T extends OIDable> List<T> getObjects(Iterable<T> objects, int... oids) {
        // Passing null for an empty id list makes getOidMap return an empty map, which ends the
        // method at the next check without iterating objects.
        final Map<Integer, T> oidMap = getOidMap(null == oids || 0 == oids.length ? null : objects);
        if(oidMap.isEmpty()) {
            return Collections.emptyList();
        }
        final List<T> tList = new ArrayList<T>();
        for(int oid : oids) {
            tList.add(oidMap.get(oid));
        }
        return CollectionUtil.getListWithoutNull(tList);
    }

    /**
     * Indexes non-null objects by getOId(); when two objects share an id the later one in
     * iteration order overwrites the earlier. A null input, or one with no non-null element,
     * yields Collections.emptyMap(), which is immutable, so callers must not put into the result.
     */
    public static <T extends OIDable> Map<Integer, T> getOidMap(Iterable<T> objects) {
        if(null == objects) {
            return Collections.emptyMap();
        }
        final Map<Integer, T> oidMap = new HashMap<Integer, T>();
        for(T t : objects) {
            if(null != t) {
                oidMap.put(t.getOId(), t);
            }
        }
        if(oidMap.isEmpty()) {
            return Collections.emptyMap();
        }
        return oidMap;
    }

    /**
     * In a grid, module numbers are global, so the local matrix's modules start after
     * firstModule-1; a matrix whose first module is 37 gives offset 36. Without grid, or when no
     * MatrixData carries the local device name, the offset is 0. The first match wins.
     */
    public static int getModuleIdOffset(TeraConfigDataModel teraConfigDataModel) {
        int moduleIdOffset = 0;
        final boolean isGridEnabled = teraConfigDataModel.getConfigData().getSystemConfigData().isMatrixGridEnabled();
        if (isGridEnabled) {
            final String currentDevice = teraConfigDataModel.getConfigData().getSystemConfigData().getSystemData().getDevice();
            for (final MatrixData matrixData : teraConfigDataModel.getConfigData().getMatrixDatas()) {
                if(currentDevice.equals(matrixData.getDevice())) {
                    moduleIdOffset = matrixData.getFirstModule()-1;
                    break;
                }
            }
        }
        return moduleIdOffset;
    }

    /**
     * Confirms the back reference: true only when the extender's own ConsoleData lists an element
     * equal to it, so an extender pointing at a console that does not list it counts as
     * unassigned. A null extender or no console yields false.
     */
    public static boolean isAssignedToConDevice(ExtenderData extenderData) {
        boolean valid = false;
        if(extenderData != null) {
            ConsoleData cData = extenderData.getConsoleData();
            if(cData != null) {
                for (Iterator<ExtenderData> it = cData.getExtenderDatas().iterator(); it.hasNext();) {
                    ExtenderData ed = it.next();
                    if(ed.equals(extenderData)){
                        valid = true;
                        break;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Same test as isAssignedToConDevice, against the extender's CpuData and its extender list.
     */
    public static boolean isAssignedToCpuDevice(ExtenderData extenderData) {
        boolean valid = false;
        if(extenderData != null) {
            CpuData cData = extenderData.getCpuData();
            if(cData != null) {
                for (Iterator<ExtenderData> it = cData.getExtenderDatas().iterator(); it.hasNext();) {
                    ExtenderData ed = it.next();
                    if(ed.equals(extenderData)){
                        valid = true;
                        break;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * True for a console or CPU extender that is neither a transparent fix port nor a uni type,
     * and whose port is connected. SNMP configs carry no port status, so there any such extender
     * counts as connected.
     */
    public static boolean isDefaultExtenderAndConnected(TeraSwitchDataModel model, ExtenderData extenderData) {
        // The null test comes first so the short-circuit keeps later calls off a null extender;
        // isPortConnected is evaluated last.
        return extenderData != null
                && (extenderData.isConType() || extenderData.isCpuType())
                && !extenderData.isStatusTransparentFixPort()
                && !extenderData.isUniType()
                && isPortConnected(model, extenderData);
    }

    /**
     * The console-only variant of isDefaultExtenderAndConnected.
     */
    public static boolean isDefaultConExtenderAndConnected(TeraSwitchDataModel model, ExtenderData extenderData) {
        // This variant excludes isUniConType rather than the broader isUniType used by
        // isDefaultExtenderAndConnected.
        return extenderData != null
                && extenderData.isConType()
                && !extenderData.isStatusTransparentFixPort()
                && !extenderData.isUniConType()
                && isPortConnected(model, extenderData);
    }

    /**
     * The CPU-only variant of isDefaultExtenderAndConnected.
     */
    public static boolean isDefaultCpuExtenderAndConnected(TeraSwitchDataModel model, ExtenderData extenderData) {
        // This variant excludes only isUniCpuType.
        return extenderData != null
                && extenderData.isCpuType()
                && !extenderData.isStatusTransparentFixPort()
                && !extenderData.isUniCpuType()
                && isPortConnected(model, extenderData);
    }

    /**
     * For SNMP configs the port data is never consulted; otherwise a missing PortData counts as
     * not connected.
     */
    private static boolean isPortConnected(TeraSwitchDataModel model, ExtenderData extenderData) {
        return model.getConfigMetaData().isSnmpVersion()
                || extenderData.getPortData() != null && extenderData.getPortData().isStatusConnected();
    }

    /**
     * Picks the switch model serving the address level1/level2/oId. level1 is compared with matrix
     * module ranges, and level1 0 with an oId selects a grid matrix by OID. The grid matrix is
     * resolved first, then a master or slave CPU hop may follow. Returns null with a logged
     * warning when no model is reachable; BusyException from reloads propagates to the caller.
     */
    public static TeraSwitchDataModel getExternalRWModel(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final int oId, final CpuType cpuType, final boolean loadConfig) throws BusyException {
        final Logger LOG = Logger.getLogger(Utilities.class.getName());

        final ConfigData configData = switchDataModel.getConfigData();
        // Grid routing needs both the flag and at least one active matrix; otherwise the local
        // model and offset 0 are used.
        final boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled() &&
                (switchDataModel.getConfigDataManager().getActiveMatrices().size() > 0);

        TeraSwitchDataModel model = switchDataModel;
        int moduleOffset = 0;

        if (isGridEnabled) {
            for (final MatrixData md : switchDataModel.getConfigDataManager().getActiveMatrices()) {
                // The first active matrix whose inclusive module range holds level1 is used, e.g.
                // a range of 37..72 holds level1 40.
                if (((level1 >= md.getFirstModule() && level1 <= md.getLastModule())) || 
                    ((level1==0 && oId==md.getOId()))) {
                    // Only a matrix of another device needs a remote model; the local matrix keeps
                    // switchDataModel but still sets the offset.
                    if (!md.getDevice().equals(configData.getSystemConfigData().getSystemData().getDevice())) {
                        try {
                            final String remoteAddress = IpUtil.getAddressString(md.getHostAddress());
                            model = getExternalModel(switchDataModel, remoteAddress, loadConfig);
                        } catch (ConfigException ex) {
                            LOG.log(Level.SEVERE, ex.getMessage());
                            model = null;
                        }
                    }
                    // The offset is taken even when the remote lookup failed, though the null
                    // model then ends the method just below.
                    moduleOffset = md.getFirstModule()-1;
                    break;
                }
            }
        }

        if (model == null) {
            LOG.log(Level.WARNING, String.format("(1) %d_%d_%d: no model available", level1, level2, oId));
            return null;
        }
        
        // The master/slave checks read the roles of the model chosen above, which may be a remote
        // grid member. On a master, modules beyond offset+36 go to the slave; with offset 36,
        // level1 80 goes to the slave and level1 50 stays.
        if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
            if ((level1 > moduleOffset+36) || 
                (level1==0 && cpuType == CpuType.SLAVE)) {
                String slaveAddress = getApiNetworkAddress(model.getConfigData().getSystemConfigData(), model.getConfigData().getSystemConfigData().getNetworkDataCurrent2());
                try {
                    // Handle activity of slave CPU
                    if (model.getConfigMetaData().getVersion() > Version.V0306 && !model.getConfigData().getSystemConfigData().isSlaveActive()) {
                        model = null;
                    } else {
                        // The first argument is switchDataModel, the caller's model, so
                        // getExternalModel compares slaveAddress with that model's own address
                        // rather than with the grid member selected above.
                        model = getExternalModel(switchDataModel, slaveAddress, loadConfig);
                    }
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                    model = null;
                }
            }
        } else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
            // On a slave, modules 1 to offset+36, and level1 0 requests whose cpuType is not
            // SLAVE, go to the master, reached through the interface 1 network data; with offset
            // 0, level1 5 goes to the master.
            if (((level1 > 0) && (level1 < moduleOffset+37)) || 
                (level1==0 && cpuType != CpuType.SLAVE)) {
                String masterAddress = getApiNetworkAddress(model.getConfigData().getSystemConfigData(), model.getConfigData().getSystemConfigData().getNetworkDataCurrent1());
                try {
                    // Handle activity of master CPU
                    if (model.getConfigMetaData().getVersion() > Version.V0306 && !model.getConfigData().getSystemConfigData().isMasterActive()) {
                        model = null;
                    } else {
                        model = getExternalModel(switchDataModel, masterAddress, loadConfig);
                    }
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                    model = null;
                }
            }
        }

        if (model==null) {
            LOG.log(Level.WARNING, String.format("(2) %d_%d_%d: no model available", level1, level2, oId));
        }

        return model;
    }

    /**
     * Returns model itself when address is its own API address or when model is a demo model;
     * otherwise fetches the remote model through the manager. Slave and secondary CPUs take their
     * own address from interface 2 network data, others from interface 1.
     */
    public static TeraSwitchDataModel getExternalModel(final TeraSwitchDataModel model, final String address, final boolean loadConfig) throws BusyException, ConfigException {
        boolean demoGridSupport = false;
        if (model instanceof DemoSwitchDataModel) {
            DemoSwitchDataModel demoModel = (DemoSwitchDataModel) model;
            if (demoModel.getGridSupportVersion() >= 1) {
                demoGridSupport = true;
            }
        }

        boolean isSlaveCpu = model.getConfigData().getSystemConfigData().isSlaveCpu() || model.getConfigData().getSystemConfigData().isSecondaryCpu();
        final String currentAddress = (isSlaveCpu) ? getApiNetworkAddress(model.getConfigData().getSystemConfigData(), model.getConfigData().getSystemConfigData().getNetworkDataCurrent2()) :
                                                              getApiNetworkAddress(model.getConfigData().getSystemConfigData(), model.getConfigData().getSystemConfigData().getNetworkDataCurrent1());

        // A match returns the model unchanged, with no manager lookup and no reload.
        if (currentAddress.equals(address) || demoGridSupport) {
            return model;
        }

        // A demo model is returned for every address, so demo models never reach
        // TeraSwitchDataModelManager.
        if (model instanceof DemoSwitchDataModel) {
            return model;
        } else {
            return getExternalModel(address, loadConfig);
        }
    }

    /**
     * Returns null for addresses IpUtil reports as deactivated. Otherwise takes the manager's
     * model for the address and refreshes it only on the first call for that address or when more
     * than SETLEVEL_DELAY ms have passed since the stored time, calling setLevel(10) and
     * reloadConfig. Example: calls at 0, 15000 and 20001 ms reload on the first and third only.
     */
    private static TeraSwitchDataModel getExternalModel(final String address, final boolean loadConfig) throws BusyException, ConfigException {
        if (IpUtil.isDeactivated(address)) {
            return null;
        }

        final TeraSwitchDataModel externalModel = TeraSwitchDataModelManager.getInstance().getModel(address);

        long systemTime = System.currentTimeMillis();
        // The timestamp is stored before the reload, so a reload that throws still blocks the next
        // attempt for the full delay.
        if (lastSetLevelTimeMap.containsKey(address)) {
            long lastSetLevel = lastSetLevelTimeMap.get(address);
            if ((lastSetLevel + SETLEVEL_DELAY) < systemTime) {
                lastSetLevelTimeMap.put(address, systemTime);
                externalModel.setLevel(10);
                reloadConfig(externalModel, loadConfig);
            }
        } else {
            lastSetLevelTimeMap.put(address, systemTime);
            externalModel.setLevel(10);
            reloadConfig(externalModel, loadConfig);
        }

        // A meta version of 0 is replaced by getConfigVersion(), so later version comparisons such
        // as those in getExternalRWModel do not read 0.
        if (externalModel.getConfigMetaData().getVersion() == 0) {
            externalModel.getConfigDataManager().getConfigMetaData().setVersion(externalModel.getConfigVersion());
        }
        return externalModel;
    }

    /**
     * loadConfig true reloads the whole config data; false reloads only meta, matrix and system
     * data. Modules are reloaded in both cases.
     */
    private static void reloadConfig(TeraSwitchDataModel externalModel, boolean loadConfig) throws BusyException, ConfigException {
        if(loadConfig) {
            externalModel.reloadConfigData();
            externalModel.getSwitchModuleData().reloadModules();
        } else {
            externalModel.reloadConfigMetaData();
            externalModel.reloadMatrixData();
            externalModel.reloadSystemData();
            externalModel.getSwitchModuleData().reloadModules();
        }
    }

    /**
     * Builds one MatrixDefinitionData per active grid matrix, with its OID, device, formatted host
     * address, port count and module range. Without grid, or when no matrix is active, returns a
     * single definition of the local matrix with id 0, so the result is never empty.
     */
    public static Collection<MatrixDefinitionData> getActiveMatrices(TeraSwitchDataModel teraSwitchDataModel) {
        final boolean isGridEnabled = teraSwitchDataModel.getConfigData().getSystemConfigData().isMatrixGridEnabled();
        final List<MatrixDefinitionData> activeMatrices = new ArrayList<MatrixDefinitionData>();

        if(isGridEnabled) {
            for (MatrixData matrixData : teraSwitchDataModel.getConfigData().getMatrixDatas()) {
                if (matrixData.isStatusActive()) {
                    final MatrixDefinitionData matrixDefinitionData = new MatrixDefinitionData(matrixData.getOId(),
                        matrixData.getDevice(), 
                        IpUtil.getAddressString(matrixData.getHostAddress()), 
                        matrixData.getPortCount(), 
                        matrixData.getFirstModule(), 
                        matrixData.getLastModule());
                    activeMatrices.add(matrixDefinitionData);
                }
            }
        }

        // No active grid matrix: fall back to the local matrix
        if (activeMatrices.isEmpty()) {
            String host;
            final SystemConfigData systemConfigData = teraSwitchDataModel.getConfigData().getSystemConfigData();
            final String device = systemConfigData.getSystemData().getDevice();
            final String cpuVersionName = teraSwitchDataModel.getSwitchModuleData().getModuleData(0).getFirmwareName();
            // valueOf throws IllegalArgumentException if the firmware name of module 0 is not a
            // TeraVersion constant.
            final TeraVersion teraVersion = TeraVersion.valueOf(cpuVersionName);

            // These two versions take interface 2 network data even on a CPU that is not
            // secondary.
            if (TeraVersion.MATX576S == teraVersion || TeraVersion.MATL576S == teraVersion) {
                host = getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
            } else if (teraSwitchDataModel.getConfigData().getSystemConfigData().isSecondaryCpu()) {
                host = getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
            } else {
                host = getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
            }

            final int portsPerIO = teraSwitchDataModel.getConfigMetaData().getPortsPerIO();
            int firstModule = 1;
            int lastModule = 1;

            // SNMP configs give modules 1..getModuleCount(). Demo models derive the range from the
            // version's port count, e.g. 288 ports and 8 ports per IO give modules 1..36, and a
            // portsPerIO of 0 throws ArithmeticException there. Other models read the range from
            // GridData.
            if (teraSwitchDataModel.getConfigMetaData().isSnmpVersion()) {
                lastModule = teraSwitchDataModel.getConfigMetaData().getModuleCount();
            } else {
                firstModule = (teraSwitchDataModel instanceof DemoSwitchDataModel) 
                                       ? 1
                                       : teraSwitchDataModel.getConfigData().getGridData().getFirstModule();
                lastModule = (teraSwitchDataModel instanceof DemoSwitchDataModel) 
                                       ? teraVersion.getPorts()/portsPerIO 
                                       : teraSwitchDataModel.getConfigData().getGridData().getLastModule();
            }

            final MatrixDefinitionData matrixDefinitionData = new MatrixDefinitionData(0,
                    device, 
                    host, 
                    teraVersion.getPorts(), 
                    firstModule, 
                    lastModule);
            activeMatrices.add(matrixDefinitionData);
        }
        return activeMatrices;
    }
    
    /**
     * Derives the local API address and CpuType from the CPU role, checked in the order slave,
     * master, secondary, other, then delegates with the local device name. Slave and secondary use
     * interface 2 network data, master and the default case interface 1.
     */
    public static MatrixDefinitionData getMatrixDefinition(LookupModifiable lm) 
        throws ConfigException, BusyException 
    {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        SystemConfigData scd = model.getConfigData().getSystemConfigData();
        String address = null;
        CpuType cpuType = CpuType.DEFAULT;
        
        if (scd.isSlaveCpu()) {
            address = getApiNetworkAddress(scd, scd.getNetworkDataCurrent2());
            cpuType = CpuType.SLAVE;
        } else if (scd.isMasterCpu()) {
            address = getApiNetworkAddress(scd, scd.getNetworkDataCurrent1());
            cpuType = CpuType.MASTER;
        } else if (scd.isSecondaryCpu()) {
            address = getApiNetworkAddress(scd, scd.getNetworkDataCurrent2());
            cpuType = CpuType.SECONDARY;
        } else {
            address = getApiNetworkAddress(scd, scd.getNetworkDataCurrent1());
        }
        return getMatrixDefinition(lm, address, model.getConfigData().getSystemConfigData().getSystemData().getDevice(), cpuType);
    }
                
    /**
     * Returns the first active matrix definition whose device equals device, or null. For a matrix
     * with the MATX576M port count, or when cpuType is SECONDARY, a new copy carrying address and
     * cpuType is returned; otherwise the definition from getActiveMatrices is returned as is, with
     * its own host address and no setCpuType call.
     */
    public static MatrixDefinitionData getMatrixDefinition(LookupModifiable lm, 
                                                           String address, 
                                                           String device, 
                                                           CpuType cpuType) throws ConfigException, BusyException {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final Collection<MatrixDefinitionData> mdds = Utilities.getActiveMatrices(model);
        
        for (final MatrixDefinitionData mdd : mdds) {
            if (mdd.getDevice().equals(device)) {
                if (mdd.getPorts()==TeraVersion.MATX576M.getPorts()) {
                    MatrixDefinitionData newMdd = new MatrixDefinitionData(mdd.getId(),
                            mdd.getDevice(), 
                            address, 
                            mdd.getPorts(), 
                            mdd.getFirstModule(), 
                            mdd.getLastModule());
                    newMdd.setCpuType(cpuType);
                    return newMdd;
                } else if (CpuType.SECONDARY == cpuType) {
                    MatrixDefinitionData newMdd = new MatrixDefinitionData(mdd.getId(),
                            mdd.getDevice(), 
                            address, 
                            mdd.getPorts(), 
                            mdd.getFirstModule(), 
                            mdd.getLastModule());
                    newMdd.setCpuType(cpuType);
                    return newMdd;
                } else {
                    return mdd;
                }
            }
        }
        return null;
    }
    
    /**
     * Turns the extender's 1-based port number into its 1-based module: (n-1)/portsPerIO+1. With 8
     * ports per IO, port 16 gives 2 and port 17 gives 3. Port 0 falls back to the rdPort; when
     * both are 0, or the number is negative, the result is -1.
     */
    public static int getLevel1(TeraSwitchDataModel model, ExtenderData extenderData) {
        final int portsPerIO = model.getConfigMetaData().getPortsPerIO();
        int n = extenderData.getPort();
        if(n == 0 && extenderData.getRdPort() != 0){
            n = extenderData.getRdPort();
        }
        
        int level1 = -1;
        if(n > 0) {
            level1 = (n-1)/portsPerIO + 1;
        }
        return level1;
    }

    /**
     * Position of the port within its module, (n-1)%portsPerIO+1, with the same rdPort fallback
     * and -1 result; with 8 ports per IO, port 16 gives 8 and port 17 gives 1.
     */
    public static int getLevel2(TeraSwitchDataModel model, ExtenderData extenderData) {
        final int portsPerIO = model.getConfigMetaData().getPortsPerIO();
        int n = extenderData.getPort();
        if(extenderData.getPort() == 0 && extenderData.getRdPort() != 0) {
            n = extenderData.getRdPort();
        }
        
        int level2 = -1;
        if (n > 0) {
            // The byte cast keeps results up to 127 unchanged; a larger result wraps to a negative
            // value.
            level2 = (byte) ((n-1)%portsPerIO + 1);
        }
        return level2;
    }

    /**
     * Slave and secondary CPUs use interface 2 network data and all others interface 1, the same
     * choice the public getExternalModel makes.
     */
    public static String getApiNetworkAddress(SystemConfigData systemConfigData) {
        String hostname;
        if (systemConfigData.isSecondaryCpu() || systemConfigData.isSlaveCpu()) {
            hostname = getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
        } else {
            hostname = getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
        }
        return hostname;
    }

    /**
     * Resolves the API address string of one network data entry. A set host address picks address
     * 2 when it equals address 2 of either current network data of systemConfigData, else address
     * 1. Without a host address the choice falls back on the interface flags and a warning is
     * logged.
     */
    public static String getApiNetworkAddress(SystemConfigData systemConfigData, NetworkData networkData) {
        String address;
        if (networkData.getHostAddress() == null || Arrays.equals(networkData.getHostAddress(), new byte[]{0, 0, 0, 0})) {
            // no host address known - fall back to the configured interface addresses
            Logger.getLogger(Utilities.class.getName()).log(Level.WARNING, "fallback is used");
            // Address 1 wins when it is non-zero and the entry is either single-interface or flags
            // the API on interface 1; otherwise an API flag on interface 2 selects address 2, and
            // failing that address 1 is returned even if it is 0.0.0.0.
            if ((!networkData.isDualInterface() || networkData.isApi()) && !Arrays.equals(networkData.getAddress1(), new byte[]{0, 0, 0, 0})) {
                address = IpUtil.getAddressString(networkData.getAddress1());
            } else if (networkData.isApi2()) {
                address = IpUtil.getAddressString(networkData.getAddress2());
            } else {
                address = IpUtil.getAddressString(networkData.getAddress1());
            }
        } else {
            // Both current network data entries of systemConfigData are compared, not only
            // networkData, so a host address matching either interface 2 address selects this
            // entry's address 2.
            if (Arrays.equals(systemConfigData.getNetworkDataCurrent1().getAddress2(), networkData.getHostAddress())
                    || Arrays.equals(systemConfigData.getNetworkDataCurrent2().getAddress2(), networkData.getHostAddress())) {
                address = IpUtil.getAddressString(networkData.getAddress2());
            } else {
                address = IpUtil.getAddressString(networkData.getAddress1());
            }
        }
        return address;
    }

    /**
     * Maps the local CPU's interface choice onto a matrix: when the local host address equals
     * interface 2's address, the matrix's second host address is returned, otherwise its first.
     * Only a secondary CPU reads interface 2 network data here; a slave CPU uses interface 1,
     * unlike the string overload taking only SystemConfigData.
     */
    public static byte[] getApiNetworkAddress(SystemConfigData systemConfigData, MatrixData matrixData) {
        NetworkData networkData;
        if (systemConfigData.isSecondaryCpu()) {
            networkData = systemConfigData.getNetworkDataCurrent2();
        } else {
            networkData = systemConfigData.getNetworkDataCurrent1();
        }
        byte[] address;
        if (networkData.getHostAddress() == null || Arrays.equals(networkData.getHostAddress(), new byte[]{0, 0, 0, 0})) {
            // no host address known - fall back to the first matrix address
            address = matrixData.getHostAddress();
        } else {
            if (Arrays.equals(networkData.getAddress2(), networkData.getHostAddress())) {
                address = matrixData.getHostAddress2();
            } else {
                address = matrixData.getHostAddress();
            }
        }
        return address;
    }

    /**
     * Address of the interface that carries the API: interface 2 when it is flagged and interface
     * 1 either lacks the flag on a dual interface or is 0.0.0.0, otherwise interface 1.
     */
    public static String getApiNetworkAddress(final NetworkData networkData) {
        String address;
        // Example: a dual interface with the API off on interface 1 and on on interface 2 gives
        // address 2; the same with the API also off on interface 2 gives address 1.
        if ((networkData.isDualInterface() && !networkData.isApi()) || Arrays.equals(networkData.getAddress1(), new byte[] {0,0,0,0})) {
            if (networkData.isApi2()) {
                address = IpUtil.getAddressString(networkData.getAddress2());
            } else {
                address = IpUtil.getAddressString(networkData.getAddress1());
            }
        } else {
            address = IpUtil.getAddressString(networkData.getAddress1());
        }
        return address;
    }

    public static byte[] getApiNetworkAddress(final MatrixData matrixData) {
        byte[] address;
        if ((matrixData.isApi() && !Arrays.equals(matrixData.getHostAddress(), new byte[] {0,0,0,0})) || !matrixData.isApi2()) {
            address = matrixData.getHostAddress();
        } else {
            address = matrixData.getHostAddress2();
        }
        return address;
    }

    /**
     * Returns the OID of the active matrix named device; the loop has no break, so with repeated
     * device names the last one wins. Grid disabled or no match gives 0, which isWebCtlSupported
     * passes on as the grid position for its firmware lookups.
     */
    public static int getGridPosition(TeraSwitchDataModel model, String device) {
        int gridPosition = 0;
        SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        if (systemConfigData.isMatrixGridEnabled()) {
            for (MatrixData md : model.getConfigDataManager().getActiveMatrices()) {
                if (md.getDevice().equals(device)) {
                    gridPosition = md.getOId();
                }
            }
        }
        return gridPosition;
    }

    public static boolean ioModuleIsInRangeAndValid(ModuleData moduleData, int firstModule, int lastModule) {
        // The range is inclusive on both ends; the separate OID > 0 test rejects OID 0 and below
        // even when firstModule is 0 or negative.
        return moduleData.isStatusAvailable() && moduleData.getOId() > 0 && moduleData.getOId() >= firstModule && moduleData.getOId() <= lastModule;
    }

    /**
     * <pre>
     * Check for web control support. minimum requirements:
     * - license has WebControl flag enabled (unless ignoreLicense)
     * - cpu-mod_fw has version 05.04.240307 or newer
     * - cpu-mod_os has version 01.11.240311 or newer
     * - wbc-mod_fw has a version newer than 00.00.000101 (unless ignoreWebctlVersion)
     * </pre>
     */
    public static boolean isWebCtlSupported(TeraConfigDataModel model, boolean ignoreLicense, boolean ignoreWebctlVersion) {
        final Logger log = Logger.getLogger(Utilities.class.getName());
        // Only TeraSwitchDataModel instances go through the firmware and license checks; other
        // models pass on config version alone.
        if (model instanceof TeraSwitchDataModel) {
            try {
                TeraSwitchDataModel tsdm = (TeraSwitchDataModel) model;

                // A serial of 0 triggers a license read first; its ConfigException is only logged,
                // and the checks go on with whatever license data is present.
                if (tsdm.getLicenseData().getSerial() == 0) {
                    try {
                        tsdm.getLicense();
                    } catch (ConfigException ex) {
                        log.log(Level.SEVERE, null, ex);
                    }
                }

                int gridPosition = Utilities.getGridPosition(tsdm, tsdm.getConfigData().getSystemConfigData().getSystemData().getDevice());
                ModuleFirmwareData cpuFirmwareData = tsdm.getFirmwareData().getMFirmware(0, 0, gridPosition, CpuType.NONE, FirmwareData.CacheRule.PREFER_CACHE);
                // A missing CPU firmware entry, or one that fails ModuleData.isLinux, ends the
                // test with false before the OS entry is read.
                if (cpuFirmwareData == null || !ModuleData.isLinux(cpuFirmwareData.getFirmwareString())) {
                    return false;
                }

                ModuleFirmwareData osFirmwareData = tsdm.getFirmwareData().getMFirmware(0, 10, gridPosition, CpuType.NONE, FirmwareData.CacheRule.PREFER_CACHE);
                // Versions compare as strings, character by character, so the test relies on
                // equal-length zero-padded fields: "05.10.000000" passes against "05.04.240307"
                // because '1' exceeds '0' at the fourth character.
                if (cpuFirmwareData.getVersion() == null
                        || cpuFirmwareData.getVersion().compareTo("05.04.240307") < 0
                        || osFirmwareData == null
                        || osFirmwareData.getVersion() == null
                        || osFirmwareData.getVersion().compareTo("01.11.240311") < 0
                        || (!ignoreLicense && !tsdm.getLicenseData().hasLicenseWebControl())) {

                    // The detail lines are logged only when a license serial is present; otherwise
                    // the failure is logged as an invalid license key.
                    if (tsdm.getLicenseData().getSerial() != 0) {
                        // debug output for failed WebCtl-support test
                        if (cpuFirmwareData.getVersion() != null) {
                            log.log(Level.INFO, "Firmware Supports WEBCTL: {0}", cpuFirmwareData.getVersion().compareTo("05.04.240307") >= 0 ? "yes" : "no");
                        } else {
                            log.log(Level.INFO, "Invalid firmware version");
                        }
                        if (osFirmwareData != null && osFirmwareData.getVersion() != null) {
                            log.log(Level.INFO, "OS Supports WEBCTL: {0}", osFirmwareData.getVersion().compareTo("01.11.240311") >= 0 ? "yes" : "no");
                        } else if (osFirmwareData == null) {
                            log.log(Level.INFO, "OS Data incomplete");
                        } else if (osFirmwareData.getVersion() == null) {
                            log.log(Level.INFO, "Invalid OS version");
                        }
                        log.log(Level.INFO, "Has WEBCTL license: {0}", tsdm.getLicenseData().hasLicenseWebControl() ? "yes" : "no");
                    } else {
                        // invalid license key
                        log.log(Level.INFO, "Invalid License key");
                    }

                    return false;
                }

                ModuleFirmwareData webctlFirmwareData = tsdm.getFirmwareData().getMFirmware(0, 91, gridPosition, CpuType.NONE, FirmwareData.CacheRule.PREFER_CACHE);
                // With ignoreWebctlVersion false, the web control firmware version must be
                // strictly greater than "00.00.000101", and a missing entry or version fails; with
                // it true this entry is not consulted.
                if (!ignoreWebctlVersion && (webctlFirmwareData == null || webctlFirmwareData.getVersion() == null || webctlFirmwareData.getVersion().compareTo("00.00.000101") <= 0)) {
                    return false;
                } else {
                    return true;
                }
            } catch (BusyException ex) {
                // A busy switch while reading license or firmware counts as unsupported.
                log.log(Level.WARNING, "isWebCtlSupported", ex);
                return false;
            }
        }
        // Other models need a config version of at least 327684 by Version.greaterOrEquals; a null
        // model gives false.
        return model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), 327684);
    }

    public static boolean isEventsEnabled() {
        // Events are on unless the system property default.datamodelEventsEnabled is set to
        // something other than "true" in any letter case; "false" or "no" turn them off, and an
        // unset property leaves them on.
        return System.getProperty("default.datamodelEventsEnabled") == null
                || Boolean.parseBoolean(System.getProperty("default.datamodelEventsEnabled"));
    }

    public static boolean isEventsEnabled(TeraSwitchDataModel model) {
        // Models below V0504 never have events, whatever the system property says.
        if (model.getConfigMetaData().getVersion() >= Version.V0504) {
            return isEventsEnabled();
        } else {
            return false;
        }
    }
}
