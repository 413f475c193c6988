package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

/**
 * Utilities for matrix configuration. At the moment its an wrapper for the
 * common TERA utilities class with an other return type to be used in the
 * FirmwareUpdate area.
 *
 */
public final class Utilities {

    /**
     * Holds only static delegates, so it is never instantiated.
     */
    private Utilities() {
    }

    /**
     * Get the matrix configuration, returned from the teraswitch, wrapped as
     * MatrixNodeData.
     *
     * @param lm the lookup to get the necessary objects that are needed for
     * configuration detection (model, api, com)
     * @throws ConfigException
     * @throws BusyException
     */
    public static MatrixNodeData getMatrixDefinition(LookupModifiable lm) throws ConfigException, BusyException {
        // The full name is needed because this class shares the simple name Utilities with the
        // delegate. Exceptions from the delegate pass through unchanged.
        return new MatrixNodeData(de.welberen.draco.tera.datamodel.utils.Utilities.getMatrixDefinition(lm));
    }

    /**
     * Get the matrix configuration, returned from the teraswitch, wrapped as
     * MatrixNodeData.
     *
     * @param lm the lookup to get the necessary objects that are needed for
     * configuration detection (model, api, com)
     * @throws ConfigException
     * @throws BusyException
     */
    public static MatrixNodeData getMatrixDefinition(LookupModifiable lm, String address, String device, TeraConstants.CpuType cpuType) throws ConfigException, BusyException {
        // Same as above, but for the device at the given address with the given CPU type.
        return new MatrixNodeData(de.welberen.draco.tera.datamodel.utils.Utilities.getMatrixDefinition(lm, address, device, cpuType));
    }

    /**
     * Returns the network address for the given system configuration.
     */
    public static String getApiNetworkAddress(SystemConfigData systemConfigData) {
        return de.welberen.draco.tera.datamodel.utils.Utilities.getApiNetworkAddress(systemConfigData);
    }

    /**
     * Returns the network address for the given SystemConfigData and
     * NetworkData objects.
     */
    public static String getApiNetworkAddress(SystemConfigData systemConfigData, NetworkData networkData) {
        return de.welberen.draco.tera.datamodel.utils.Utilities.getApiNetworkAddress(systemConfigData, networkData);
    }

    /**
     * Returns the network address for the given SystemConfigData and
     * MatrixData objects.
     */
    public static byte[] getApiNetworkAddress(SystemConfigData systemConfigData, MatrixData matrixData) {
        // Unlike the other overloads, this one returns the address as bytes rather than a String.
        return de.welberen.draco.tera.datamodel.utils.Utilities.getApiNetworkAddress(systemConfigData, matrixData);
    }

    public static TeraSwitchDataModel getExternalModel(TeraSwitchDataModel model, String address, boolean loadConfig) throws BusyException, ConfigException {
        // Delegates unchanged. Unlike getMatrixDefinition, the result is not wrapped.
        return de.welberen.draco.tera.datamodel.utils.Utilities.getExternalModel(model, address, loadConfig);
    }
}
