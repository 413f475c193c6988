/*
 * Static helpers that resolve which switch data model, network address and matrix definition
 * belong to a module or extender in a single or grid matrix setup, and derive level numbers from
 * extender ports. getExternalRWModel picks a matrix from the levels, redirects between master and
 * slave CPUs, and gets remote models through getExternalModel. The private getExternalModel
 * reloads a model from the shared model manager at most once every 20 seconds per address. The
 * getApiNetworkAddress overloads choose between a network's first and second interface.
 * getActiveMatrices feeds getMatrixDefinition, and getLevel2 uses the firmware-based block rule.
 * Further helpers check web control support and whether data model events are enabled.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraConstants.TeraVersion;
import de.welberen.draco.tera.datamodel.TeraSwitchDataModelManager;
import de.welberen.draco.tera.datamodel.Version;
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

import java.lang.System.Logger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.lang.System.Logger.Level.ERROR;
import static java.lang.System.Logger.Level.INFO;
import static java.lang.System.Logger.Level.WARNING;

/**
 * Not meant to be instantiated, since its only constructor is private; the only mutable state is
 * the per-address reload timestamp map, which every caller shares.
 */
public final class Utilities {

    private static final Logger LOG = System.getLogger(Utilities.class.getName());
    /**
     * Maps an address string to the last time in milliseconds that its model was set to level 12
     * and reloaded; the private getExternalModel reads and updates it to limit reloads.
     */
    private static final Map<String, Long> LAST_SETLEVEL_TIME_MAP = new HashMap<>();
    /**
     * Minimum gap between two reloads of the same address, in milliseconds (20 s).
     */
    private static final int SETLEVEL_DELAY = 20 * 1000;

    /**
     * Result of getLevel2IncrementRule; getLevel2 turns NO_INCREMENT into 0, DEFAULT into 1 and
     * INCREMENT_PLUS_2 into 2.
     */
    public enum Level2IncrementRule {

        DEFAULT,
        NO_INCREMENT,
        INCREMENT_PLUS_2
    }

    private Utilities() {
    }

    /**
     * Searches the configured matrices for the one whose device equals this system's device and
     * returns its first module minus one, so a matrix starting at module 37 gives 36. Returns 0
     * when the grid is off or no matrix matches.
     */
    public static int getModuleIdOffset(TeraConfigDataModel model) {
        boolean isGridEnabled = model.getConfigData().getSystemConfigData().isMatrixGridEnabled();
        if (isGridEnabled) {
            String device = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
            for (MatrixData matrixData : model.getConfigData().getMatrixDatas()) {
                if (device.equals(matrixData.getDevice())) {
                    return matrixData.getFirstModule() - 1;
                }
            }
        }
        return 0;
    }

    /**
     * True only when the extender's own console lists this extender again, checked with equals; a
     * null extender or a missing console gives false.
     */
    public static boolean isAssignedToConDevice(ExtenderData extenderData) {
        boolean valid = false;
        if (extenderData != null) {
            ConsoleData consoleData = extenderData.getConsoleData();
            if (consoleData != null) {
                for (ExtenderData extender : consoleData.getExtenderDatas()) {
                    if (extender.equals(extenderData)) {
                        valid = true;
                        break;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Same check as isAssignedToConDevice, but against the extender list of the extender's CPU.
     */
    public static boolean isAssignedToCpuDevice(ExtenderData extenderData) {
        boolean valid = false;
        if (extenderData != null) {
            CpuData cpuData = extenderData.getCpuData();
            if (cpuData != null) {
                for (ExtenderData extender : cpuData.getExtenderDatas()) {
                    if (extender.equals(extenderData)) {
                        valid = true;
                        break;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Resolves the model to use for the module given by the levels in two stages: first the grid
     * matrix that owns level1 (or level3 when level1 is 0), then a master/slave redirect. Returns
     * null with a warning when no model can be reached. A BusyException from a fetch propagates to
     * the caller.
     */
    public static TeraSwitchDataModel getExternalRWModel(TeraSwitchDataModel switchDataModel,
            int level1, int level2, int level3, TeraConstants.CpuType cpuType, boolean loadConfig) throws BusyException {

        SystemConfigData systemConfigData = switchDataModel.getConfigData().getSystemConfigData();
        // The grid only counts when at least one active matrix exists; otherwise the local model
        // is used with offset 0.
        boolean isGridEnabled = systemConfigData.getMatrixGridData().isMatrixGridEnabled() && switchDataModel.getConfigDataManager().getActiveMatrices().size() > 0;
        TeraSwitchDataModel model = switchDataModel;
        int moduleOffset = 0;
        if (isGridEnabled) {
            for (MatrixData md : switchDataModel.getConfigDataManager().getActiveMatrices()) {
                // A matrix matches either by id when level1 is 0, or by an inclusive module range
                // when it has ports, e.g. level1 40 with modules 37..72.
                if ((level1 == 0 && level3 == md.getOId())
                        || (md.getPortCount() > 0 && level1 >= md.getFirstModule() && level1 <= md.getLastModule())) {
                    // Only a matrix of another device needs a remote model; a ConfigException
                    // leaves model null, which the check below turns into the "(1)" warning.
                    if (!md.getDevice().equals(systemConfigData.getSystemData().getDevice())) {
                        try {
                            model = getExternalModel(switchDataModel, IpUtil.getAddressString(getApiNetworkAddress(systemConfigData, md)), loadConfig);
                        } catch (ConfigException ex) {
                            LOG.log(ERROR, ex.getMessage());
                            model = null;
                        }
                    }
                    // The offset shifts the master/slave split below, so for a matrix starting at
                    // module 37 the master handles modules up to 72.
                    moduleOffset = md.getFirstModule() - 1;
                    break;
                }
            }
        }
        if (model == null) {
            LOG.log(WARNING, String.format("(1) %d_%d_%d: no model available", level1, level2, level3));
            return null;
        }

        // On a master CPU, modules above offset + 36, or level1 0 with a SLAVE cpu type, belong to
        // the slave, reached through the second current network. For example, with offset 0,
        // level1 37 is redirected and level1 36 is not.
        if (model.getConfigData().getSystemConfigData().isMasterCpu()) { // Master
            if (level1 > (moduleOffset + 36) || (level1 == 0 && cpuType == TeraConstants.CpuType.SLAVE)) { // Slave 
                SystemConfigData modelSystemConfig = model.getConfigData().getSystemConfigData();
                String slaveAddress = getApiNetworkAddress(modelSystemConfig, modelSystemConfig.getNetworkDataCurrent2());
                try {
                    // From config version above 196614 the slave-active flag is checked first, and
                    // an inactive slave yields null instead of a fetch.
                    if (model.getConfigMetaData().getVersion() > 196614) {
                        if (!model.getConfigData().getSystemConfigData().isSlaveActive()) {
                            model = null;
                        } else {
                            model = getExternalModel(switchDataModel, slaveAddress, loadConfig);
                        }
                    } else {
                        model = getExternalModel(switchDataModel, slaveAddress, loadConfig);
                    }
                } catch (ConfigException ex) {
                    LOG.log(ERROR, "", ex);
                    model = null;
                }
            }
        } else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) { // Slave
            if ((level1 > 0 && level1 < (moduleOffset + 37))
                    || (level1 == 0 && cpuType != TeraConstants.CpuType.SLAVE)) { // Master
                SystemConfigData modelSystemConfig = model.getConfigData().getSystemConfigData();
                String masterAddress = getApiNetworkAddress(modelSystemConfig, modelSystemConfig.getNetworkDataCurrent1());
                try {
                    if (model.getConfigMetaData().getVersion() > 196614) {
                        if (!model.getConfigData().getSystemConfigData().isMasterActive()) {
                            model = null;
                        } else {
                            model = getExternalModel(switchDataModel, masterAddress, loadConfig);
                        }
                    } else {
                        model = getExternalModel(switchDataModel, masterAddress, loadConfig);
                    }
                } catch (ConfigException ex) {
                    LOG.log(ERROR, "", ex);
                    model = null;
                }
            }
        }
        // A null result at this point comes from a failed fetch or an inactive partner CPU.
        if (model == null) {
            LOG.log(WARNING, String.format("(2) %d_%d_%d: no model available", level1, level2, level3));
        }
        return model;
    }

    /**
     * Returns the given model whenever the address is its own API address, when it is a demo
     * model, when a demo model has grid support version 1 or more, or when it holds no config
     * data. Only otherwise does it return the model found for the address through the private
     * overload, which may be null for a deactivated address.
     */
    public static TeraSwitchDataModel getExternalModel(TeraSwitchDataModel model, String address, boolean loadConfig) throws BusyException, ConfigException {
        boolean demoGridSupport = false;
        if (model instanceof DemoSwitchDataModel) {
            if (((DemoSwitchDataModel) model).getGridSupportVersion() >= 1) {
                demoGridSupport = true;
            }
        }
        // Compares by string, so the address must be formatted the same way as
        // IpUtil.getAddressString output.
        String currentAddress = getApiNetworkAddress(model.getConfigData().getSystemConfigData());
        if (!currentAddress.equals(address) && !demoGridSupport) {
            if (model.getConfigMetaData().getConfigDataSize() == 0) {
                return model;
            }
            if (model instanceof DemoSwitchDataModel) {
                return model;
            } else {
                // fetch the model belonging to the requested address
                model = getExternalModel(address, loadConfig);
            }
        }
        return model;
    }

    /**
     * Returns null for an address IpUtil reports as deactivated. On the first request for an
     * address, or once more than SETLEVEL_DELAY has passed since the last reload, it records the
     * time, sets level 12 and reloads. Within the delay it returns the cached model as it is.
     */
    private static TeraSwitchDataModel getExternalModel(String address, boolean loadConfig) throws BusyException, ConfigException {
        if (IpUtil.isDeactivated(address)) {
            return null;
        }
        TeraSwitchDataModel model = TeraSwitchDataModelManager.getInstance().getModel(address);
        long systemTime = System.currentTimeMillis();
        if (LAST_SETLEVEL_TIME_MAP.containsKey(address)) {
            long lastSetLevelTime = LAST_SETLEVEL_TIME_MAP.get(address);
            if (lastSetLevelTime + SETLEVEL_DELAY < systemTime) {
                LAST_SETLEVEL_TIME_MAP.put(address, systemTime);
                model.setLevel(12);
                reloadConfig(model, loadConfig);
            }
        } else {
            LAST_SETLEVEL_TIME_MAP.put(address, systemTime);
            model.setLevel(12);
            reloadConfig(model, loadConfig);
        }
        // A model whose meta data still has version 0 gets the version from getConfigVersion, so
        // version checks such as the 196614 one in getExternalRWModel see a real value.
        if (model.getConfigMetaData().getVersion() == 0) {
            model.getConfigDataManager().getConfigMetaData().setVersion(model.getConfigVersion());
        }
        return model;
    }

    /**
     * With loadConfig the full config data is reloaded; without it only meta, matrix and system
     * data are reloaded. Switch modules are reloaded in both cases.
     */
    private static void reloadConfig(TeraSwitchDataModel model, boolean loadConfig) throws BusyException, ConfigException {
        if (loadConfig) {
            model.reloadConfigData();
            model.getSwitchModuleData().reloadModules();
        } else {
            model.reloadConfigMetaData();
            model.reloadMatrixData();
            model.reloadSystemData();
            model.getSwitchModuleData().reloadModules();
        }
    }

    /**
     * With the grid enabled, builds one definition per active matrix, using the API address that
     * getApiNetworkAddress picks for that matrix. If that yields nothing, builds a single
     * definition with id 0 from this system's current network data and module range.
     */
    public static Collection<MatrixDefinitionData> getActiveMatrices(TeraSwitchDataModel switchDataModel) {
        SystemConfigData systemConfigData = switchDataModel.getConfigData().getSystemConfigData();
        boolean isGridEnabled = systemConfigData.isMatrixGridEnabled();
        List<MatrixDefinitionData> activeMatrices = new ArrayList<>();
        if (isGridEnabled) {
            // prepare all matrix definition
            for (MatrixData matrixData : switchDataModel.getConfigDataManager().getActiveMatrices()) {
                activeMatrices.add(new MatrixDefinitionData(matrixData.getOId(), matrixData.getDevice(), IpUtil.getAddressString(getApiNetworkAddress(systemConfigData, matrixData)),
                        matrixData.getPortCount(), matrixData.getFirstModule(), matrixData.getLastModule()));
            }
        }
        if (activeMatrices.isEmpty()) {
            // use CURRENTs
            String device = systemConfigData.getSystemData().getDevice();
            // Module 0's firmware name selects the TeraVersion; while it is null the list is
            // returned empty with an error logged.
            String cpuFirmwareName = switchDataModel.getSwitchModuleData().getModuleData(0).getFirmwareName();
            if (cpuFirmwareName == null) {
                LOG.log(ERROR, "ModuleData not fully initialized");
                return activeMatrices;
            }

            String host;
            // Enum.valueOf throws IllegalArgumentException for a name that is not a TeraVersion
            // constant.
            TeraVersion teraVersion = TeraVersion.valueOf(cpuFirmwareName);
            // The two 576S versions always use the second current network; all others use it only
            // on a secondary CPU and otherwise use the first.
            if (TeraConstants.TeraVersion.MATX576S != teraVersion && TeraConstants.TeraVersion.MATL576S != teraVersion) {
                if (systemConfigData.isSecondaryCpu()) {
                    host = getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                } else {
                    host = getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
                }
            } else {
                host = getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
            }

            int portsPerIO = switchDataModel.getConfigMetaData().getPortsPerIO();
            int firstModule;
            int lastModule;

            // SNMP versions cover modules 1 to the module count. Demo models use 1 to ports /
            // portsPerIO, e.g. 48 / 8 = 6. Real models take the range from the grid data, with the
            // last module falling back to 254 when no config data is loaded.
            if (switchDataModel.getConfigMetaData().isSnmpVersion()) {
                firstModule = 1;
                lastModule = switchDataModel.getConfigMetaData().getModuleCount();

            } else {
                firstModule = switchDataModel instanceof DemoSwitchDataModel ? 1 : switchDataModel.getConfigData().getGridData().getFirstModule();
                lastModule = switchDataModel instanceof DemoSwitchDataModel ? teraVersion.getPorts() / portsPerIO
                        : switchDataModel.getConfigMetaData().getConfigDataSize() > 0
                        ? switchDataModel.getConfigData().getGridData().getLastModule()
                        : 254;
            }

            activeMatrices.add(new MatrixDefinitionData(0, device, host, teraVersion.getPorts(), firstModule, lastModule));
        }
        return activeMatrices;
    }

    /**
     * Picks address and cpu type from the CPU role, checked in the order slave, master, secondary,
     * default. Slave and secondary use the second current network; master and default use the
     * first. It then looks up the definition of this system's own device.
     */
    public static MatrixDefinitionData getMatrixDefinition(LookupModifiable lm) throws ConfigException, BusyException {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        String address;
        TeraConstants.CpuType cpuType;
        if (systemConfigData.isSlaveCpu()) {
            address = getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
            cpuType = TeraConstants.CpuType.SLAVE;
        } else if (systemConfigData.isMasterCpu()) {
            address = getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
            cpuType = TeraConstants.CpuType.MASTER;
        } else if (systemConfigData.isSecondaryCpu()) {
            address = getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
            cpuType = TeraConstants.CpuType.SECONDARY;
        } else {
            address = getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
            cpuType = TeraConstants.CpuType.DEFAULT;
        }
        return getMatrixDefinition(lm, address, model.getConfigData().getSystemConfigData().getSystemData().getDevice(), cpuType);
    }

    /**
     * Secondary and slave CPUs are addressed through the second current network; every other role
     * through the first.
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
     * With a known, non-zero host address, the second interface address is used when the host
     * address equals address2 of either current network; otherwise address1. Without one, a
     * warning is logged and a fallback is chosen from the interface flags.
     */
    public static String getApiNetworkAddress(SystemConfigData systemConfigData, NetworkData networkData) {
        String address;
        if (networkData.getHostAddress() == null || Arrays.equals(networkData.getHostAddress(), new byte[]{0, 0, 0, 0})) {
            // no host address known - fall back to the configured interface addresses
            LOG.log(WARNING, "fallback is used");
            // Fallback order: address1 when the interface is single or API-enabled and address1 is
            // not all-zero, then address2 when API2 is set, and finally address1 even if it is
            // all-zero.
            if ((!networkData.isDualInterface() || networkData.isApi()) && !Arrays.equals(networkData.getAddress1(), new byte[]{0, 0, 0, 0})) {
                address = IpUtil.getAddressString(networkData.getAddress1());
            } else if (networkData.isApi2()) {
                address = IpUtil.getAddressString(networkData.getAddress2());
            } else {
                address = IpUtil.getAddressString(networkData.getAddress1());
            }
        } else {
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
     * Applies the same interface choice to a matrix entry, returning raw bytes that callers pass
     * to IpUtil.getAddressString. The network is the second current one on a secondary CPU and the
     * first otherwise. Without a host address, or when it differs from address2, the matrix's
     * first host address is used.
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
     * Returns the first active matrix definition whose device matches, or null if none does. For a
     * MATX576M-sized matrix with a master or slave cpu type, or for any matrix with a secondary
     * cpu type, a new copy carrying the given address and cpu type is returned. In every other
     * case the shared definition is returned unchanged, with the address chosen by
     * getActiveMatrices.
     */
    public static MatrixDefinitionData getMatrixDefinition(LookupModifiable lm, String address, String device, TeraConstants.CpuType cpuType) throws ConfigException, BusyException {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        Collection<MatrixDefinitionData> mdds = getActiveMatrices(model);
        for (MatrixDefinitionData mdd : mdds) {
            if (mdd.getDevice().equals(device)) {
                if (mdd.getPorts() == TeraVersion.MATX576M.getPorts()
                        && (TeraConstants.CpuType.MASTER == cpuType || TeraConstants.CpuType.SLAVE == cpuType)) {
                    MatrixDefinitionData newMdd = new MatrixDefinitionData(mdd.getId(), mdd.getDevice(), address, mdd.getPorts(), mdd.getFirstModule(), mdd.getLastModule());
                    newMdd.setCpuType(cpuType);
                    return newMdd;
                } else if (TeraConstants.CpuType.SECONDARY == cpuType) {
                    MatrixDefinitionData newMdd = new MatrixDefinitionData(mdd.getId(), mdd.getDevice(), address, mdd.getPorts(), mdd.getFirstModule(), mdd.getLastModule());
                    newMdd.setCpuType(cpuType);
                    return newMdd;
                }
                return mdd;
            }
        }
        return null;
    }

    /**
     * Turns the extender's port, or its rd port when the port is 0, into a 1-based module number.
     * For example, port 17 with 8 ports per IO gives (16 / 8) + 1 = 3. A port of 0 or less gives
     * -1.
     */
    public static int getLevel1(TeraSwitchDataModel model, ExtenderData extenderData) {
        int portsPerIO = model.getConfigMetaData().getPortsPerIO();
        int port = extenderData.getPort();
        if (port == 0 && extenderData.getRdPort() != 0) {
            port = extenderData.getRdPort();
        }
        int level1 = -1;
        if (port > 0) {
            level1 = ((port - 1) / portsPerIO) + 1;
        }
        return level1;
    }

    /**
     * Has two modes. With SNMP and remote support, the level is 0, 1 or 2 from the block rule, and
     * the rd port is not used. Otherwise it is the 1-based position within the module, e.g. port
     * 17 with 8 ports per IO gives (16 % 8) + 1 = 1. A port of 0 or less gives -1 in both modes.
     */
    public static int getLevel2(TeraSwitchDataModel model, ExtenderData extenderData) {
        int portsPerIO = model.getConfigMetaData().getPortsPerIO();
        int port = extenderData.getPort();
        int level2 = -1;
        if (model.getConfigMetaData().isSnmpVersion() && model.getConfigMetaData().isSnmpRemoteSupported()) {
            if (extenderData.isStatusRemote1() || extenderData.isStatusRemote2()) {
                try {
                    TeraVersion teraVersion = getMatrixTeraVersion(model);
                    if (teraVersion != null) {
                        // Remote ports are shifted by one or two blocks of the matrix port count.
                        // Example: 48 ports and remote-2 port 5 give 101, which falls in block 2. If
                        // the firmware lookup is busy or has no data, the local port is kept.
                        if (extenderData.isStatusRemote1()) {
                            port = teraVersion.getPorts() + extenderData.getPort();
                        } else if (extenderData.isStatusRemote2()) {
                            port = teraVersion.getPorts() * 2 + extenderData.getPort();
                        }
                    }
                } catch (BusyException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
            } else {
                port = extenderData.getPort();
            }
            // The possibly shifted port feeds the block rule. For example, with 48 ports, local
            // port 5 is in block 0 and gives 0, while remote-1 port 5 becomes 53, lands in block 1
            // and gives 1.
            if (port > 0) {
                Level2IncrementRule level2IncrementRule = getLevel2IncrementRule(model, port);
                switch (level2IncrementRule) {
                    case NO_INCREMENT:
                        level2 = 0;
                        break;
                    case DEFAULT:
                        level2 = 1;
                        break;
                    case INCREMENT_PLUS_2:
                        level2 = 2;
                        break;
                    default:
                        level2 = 1;
                        break;
                }
            }
        } else {
            // The rd port replaces the port only when the port itself is 0, matching getLevel1.
            if (extenderData.getPort() == 0 && extenderData.getRdPort() != 0) {
                port = extenderData.getRdPort();
            }
            if (port > 0) {
                level2 = ((port - 1) % portsPerIO) + 1;
            }
        }
        return level2;
    }

    /**
     * Returns the id of the active matrix whose device matches, with the last match winning.
     * Returns 0 when the grid is off or nothing matches.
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

    /**
     * Requires an available module with a positive id inside the inclusive range
     * firstModule..lastModule.
     */
    public static boolean ioModuleIsInRangeAndValid(ModuleData moduleData, int firstModule, int lastModule) {
        return moduleData.isStatusAvailable() && moduleData.getOId() > 0 && moduleData.getOId() >= firstModule && moduleData.getOId() <= lastModule;
    }

    /**
     * Matrix TeraVersion from the firmware name of module 0, or null while that name is not known.
     */
    private static TeraVersion getMatrixTeraVersion(TeraSwitchDataModel model) throws BusyException {
        final String name = model.getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE).getName();
        // A name that is set but matches no TeraVersion constant makes valueOf throw
        // IllegalArgumentException.
        return name == null ? null : TeraVersion.valueOf(name);
    }

    /**
     * Block index is (moduleId - 1) / ports: 0 gives NO_INCREMENT, 1 gives DEFAULT, 2 gives
     * INCREMENT_PLUS_2, higher values give DEFAULT. Without SNMP remote support, when busy, or
     * without firmware data, DEFAULT is returned.
     */
    private static Level2IncrementRule getLevel2IncrementRule(TeraSwitchDataModel model, int moduleId) {
        Level2IncrementRule level2IncrementRule = Level2IncrementRule.DEFAULT;
        if (model.getConfigMetaData().isSnmpVersion() && model.getConfigMetaData().isSnmpRemoteSupported()) {
            try {
                TeraVersion teraVersion = getMatrixTeraVersion(model);
                if (teraVersion == null) {
                    return level2IncrementRule;
                }
                // Integer division by the matrix port count; with 48 ports, ids 1..48 give 0,
                // 49..96 give 1, 97..144 give 2, and 145 gives 3, which falls back to DEFAULT.
                int value = ((moduleId - 1) / teraVersion.getPorts());
                switch (value) {
                    case 0:
                        level2IncrementRule = Level2IncrementRule.NO_INCREMENT;
                        break;
                    case 1:
                        level2IncrementRule = Level2IncrementRule.DEFAULT;
                        break;
                    case 2:
                        level2IncrementRule = Level2IncrementRule.INCREMENT_PLUS_2;
                        break;
                    default:
                        level2IncrementRule = Level2IncrementRule.DEFAULT;
                        break;
                }
            } catch (BusyException ex) {
                LOG.log(WARNING, "", ex);
            }
        }
        return level2IncrementRule;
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
        // Switch models are checked against live firmware and license data; any other model only
        // against its config version below.
        if (model instanceof TeraSwitchDataModel) {
            try {
                TeraSwitchDataModel tsdm = (TeraSwitchDataModel) model;

                // A serial of 0 means no license data is loaded yet, so it is fetched first. A
                // ConfigException is only logged, and the check goes on with whatever license data
                // is present.
                if (tsdm.getLicenseData().getSerial() == 0) {
                    try {
                        tsdm.getLicense();
                    } catch (ConfigException ex) {
                        LOG.log(ERROR, ex);
                    }
                }

                // The grid position of this system's own device selects which matrix's firmware
                // entries are read.
                int gridPosition = Utilities.getGridPosition(tsdm, tsdm.getConfigData().getSystemConfigData().getSystemData().getDevice());
                ModuleFirmwareData cpuFirmwareData = tsdm.getFirmwareData().getMFirmware(0, 0, gridPosition, TeraConstants.CpuType.NONE, FirmwareData.CacheRule.PREFER_CACHE);
                // Without firmware data for entry (0, 0), or when its firmware string is not
                // Linux, the answer is false with nothing logged.
                if (cpuFirmwareData == null || !ModuleData.isLinux(cpuFirmwareData.getFirmwareString())) {
                    return false;
                }

                ModuleFirmwareData osFirmwareData = tsdm.getFirmwareData().getMFirmware(0, 10, gridPosition, TeraConstants.CpuType.NONE, FirmwareData.CacheRule.PREFER_CACHE);
                // Versions are compared with String.compareTo, which is lexicographic, so the
                // thresholds only hold for version strings in the same zero-padded dotted format.
                if (cpuFirmwareData.getVersion() == null
                        || cpuFirmwareData.getVersion().compareTo("05.04.240307") < 0
                        || osFirmwareData == null
                        || osFirmwareData.getVersion() == null
                        || osFirmwareData.getVersion().compareTo("01.11.240311") < 0
                        || (!ignoreLicense && !tsdm.getLicenseData().hasLicenseWebControl())) {

                    // The detailed reasons are logged only with a non-zero serial; with serial 0
                    // only the license message is written.
                    if (tsdm.getLicenseData().getSerial() != 0) {
                        // debug output for failed WebCtl-support test
                        if (cpuFirmwareData.getVersion() != null) {
                            LOG.log(INFO, "Firmware Supports WEBCTL: {0}", cpuFirmwareData.getVersion().compareTo("05.04.240307") >= 0 ? "yes" : "no");
                        } else {
                            LOG.log(INFO, "Invalid firmware version");
                        }
                        if (osFirmwareData != null && osFirmwareData.getVersion() != null) {
                            LOG.log(INFO, "OS Supports WEBCTL: {0}", osFirmwareData.getVersion().compareTo("01.11.240311") >= 0 ? "yes" : "no");
                        } else if (osFirmwareData == null) {
                            LOG.log(INFO, "OS Data incomplete");
                        } else if (osFirmwareData.getVersion() == null) {
                            LOG.log(INFO, "Invalid OS version");
                        }
                        LOG.log(INFO, "Has WEBCTL license: {0}", tsdm.getLicenseData().hasLicenseWebControl() ? "yes" : "no");
                    } else {
                        // invalid license key
                        LOG.log(INFO, "Invalid License key");
                    }

                    return false;
                }

                ModuleFirmwareData webctlFirmwareData = tsdm.getFirmwareData().getMFirmware(0, 91, gridPosition, TeraConstants.CpuType.NONE, FirmwareData.CacheRule.PREFER_CACHE);
                // The entry (0, 91) version must sort strictly after the threshold unless
                // ignoreWebctlVersion is set; a missing entry or version also fails the check.
                if (!ignoreWebctlVersion && (webctlFirmwareData == null || webctlFirmwareData.getVersion() == null || webctlFirmwareData.getVersion().compareTo("00.00.000101") <= 0)) {
                    return false;
                } else {
                    return true;
                }
            } catch (BusyException ex) {
                // A busy firmware lookup anywhere above counts as not supported.
                LOG.log(System.Logger.Level.WARNING, "isWebCtlSupported", ex);
                return false;
            }
        }
        // A null model gives false; any other non-switch model passes once its config version is
        // at least 327684.
        return model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), 327684);
    }

    /**
     * Events stay on when the property is unset. Any value for which Boolean.parseBoolean gives
     * false, e.g. "no" or "false", turns them off.
     */
    public static boolean isEventsEnabled() {
        return System.getProperty("default.datamodelEventsEnabled") == null
                || Boolean.parseBoolean(System.getProperty("default.datamodelEventsEnabled"));
    }

    /**
     * Models with a config version below 327684 never have events, whatever the system property
     * says.
     */
    public static boolean isEventsEnabled(TeraSwitchDataModel model) {
        if (model.getConfigMetaData().getVersion() >= 327684) {
            return isEventsEnabled();
        } else {
            return false;
        }
    }

}
