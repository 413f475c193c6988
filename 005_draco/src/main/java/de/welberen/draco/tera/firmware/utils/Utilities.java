/*
 * Provides firmware-module helpers, most of which forward to the same-named methods of the
 * datamodel Utilities class, with matrix definitions wrapped in MatrixNodeData. Two helpers
 * compute their own result: a broadcast value chosen by the model's configuration version, and a
 * host name read from a lookup's properties with a localized fallback.
 */
package de.welberen.draco.tera.firmware.utils;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

public final class Utilities {

    private Utilities() {
    }

    /**
     * Wraps the delegate's result in MatrixNodeData; ConfigException and BusyException from the
     * delegate propagate unchanged.
     */
    public static MatrixNodeData getMatrixDefinition(LookupModifiable lm) throws ConfigException, BusyException {
        return new MatrixNodeData(de.welberen.draco.tera.datamodel.utils.Utilities.getMatrixDefinition(lm));
    }

    /**
     * Applies the same wrapping to a matrix given explicitly by address, device and CPU type.
     */
    public static MatrixNodeData getMatrixDefinition(LookupModifiable lm, String address, String device, TeraConstants.CpuType cpuType) throws ConfigException, BusyException {
        return new MatrixNodeData(de.welberen.draco.tera.datamodel.utils.Utilities.getMatrixDefinition(lm, address, device, cpuType));
    }

    public static String getApiNetworkAddress(SystemConfigData systemConfigData) {
        return de.welberen.draco.tera.datamodel.utils.Utilities.getApiNetworkAddress(systemConfigData);
    }

    public static String getApiNetworkAddress(SystemConfigData systemConfigData, NetworkData networkData) {
        return de.welberen.draco.tera.datamodel.utils.Utilities.getApiNetworkAddress(systemConfigData, networkData);
    }

    /**
     * Unlike the other two overloads, this one returns the address as a byte array, as the
     * delegate does.
     */
    public static byte[] getApiNetworkAddress(SystemConfigData systemConfigData, MatrixData matrixData) {
        return de.welberen.draco.tera.datamodel.utils.Utilities.getApiNetworkAddress(systemConfigData, matrixData);
    }

    public static TeraSwitchDataModel getExternalModel(TeraSwitchDataModel model, String address, boolean loadConfig) throws BusyException, ConfigException {
        return de.welberen.draco.tera.datamodel.utils.Utilities.getExternalModel(model, address, loadConfig);
    }

    public static boolean isDefaultExtenderAndConnected(TeraSwitchDataModel model, ExtenderData extenderData) {
        return de.welberen.draco.tera.datamodel.utils.Utilities.isDefaultExtenderAndConnected(model, extenderData);
    }

    public static boolean isDefaultConExtenderAndConnected(TeraSwitchDataModel model, ExtenderData extenderData) {
        return de.welberen.draco.tera.datamodel.utils.Utilities.isDefaultConExtenderAndConnected(model, extenderData);
    }

    /**
     * Returns -1 when Version.greaterOrEquals accepts the model's config version against the
     * classic V0600 and next-gen V0100 thresholds, and 255 otherwise. The model must have config
     * metadata, because getConfigMetaData() is dereferenced directly.
     */
    public static int getBroadcastValue(TeraSwitchDataModel model) {
        return Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0600, Version.NextGenConfig.V0100) ? -1 : 255;
    }

    /**
     * Reads the hostname property from a PropertyFeature found in the lookup. The value is cast to
     * String, so a non-string value throws ClassCastException. With no feature or no hostname
     * property, the localized unknown-ip text from Bundle is returned instead.
     */
    public static String getHostname(LookupModifiable lm) {
        PropertyFeature feature = lm.getLookup().lookup(PropertyFeature.class);
        if (feature != null) {
            final String hostname = (String) feature.getValue("hostname");
            if (hostname != null) {
                return hostname;
            }
        }

        return Bundle.Utils_unknown_ip();
    }
}
