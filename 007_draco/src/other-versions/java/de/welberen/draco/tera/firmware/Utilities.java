/*
 * Static helpers for firmware handling. They decide whether an update is newer by date and
 * version, build a MatrixNodeData that describes the matrix to address, and map firmware name
 * prefixes to update levels. getMatrixDefinition prefers the grid entry of the active matrix and
 * otherwise covers all modules.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.nodes.slot.matrix.MatrixNodeData;

import org.joda.time.LocalDate;

public final class Utilities {

  private Utilities() {}

  /**
   * Newer when the current date is earlier, or when the update version, minus its first character,
   * sorts after the current one; "V1.10" against "V1.09" compares "1.10" with "1.09" and gives
   * true.
   */
  public static boolean hasNewerFirmware(final String currentVersion, final LocalDate currentDate, final String updateVersion, final LocalDate updateDate) {
    if (currentDate != null && updateDate != null) {
      return currentDate.isBefore(updateDate) || (updateVersion != null && updateVersion.substring(1).compareTo(currentVersion.substring(1)) > 0);
    } else if (currentDate == null && updateDate != null) {
      return true;
    } else {
      return false;
    }
  }

  public static MatrixNodeData getMatrixDefinition(LookupModifiable lm) {
    final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
    final ConfigData configData = model.getConfigData();
    final boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();
    final String deviceName = configData.getSystemConfigData().getSystemData().getDevice();
    // Grid entries are used only for config versions at or above 196608 with the matrix grid
    // enabled, and only when an active matrix's device equals the local device name.
    if (model.getConfigMetaData().getVersion() >= 196608 && isGridEnabled) {
      for (MatrixData matrixData : configData.getConfigDataManager().getActiveMatrices()) {
        // use the grid entry of the active matrix
        if (matrixData.getDevice().equals(deviceName)) {
          final MatrixNodeData mnd = new MatrixNodeData(matrixData.getDevice());
          mnd.setId(matrixData.getOId());
          mnd.setHost(IpUtil.getAddressString(matrixData.getHost()));
          mnd.setPorts(matrixData.getPortCount());
          mnd.setFirstModule(matrixData.getFirstModule());
          mnd.setLastModule(matrixData.getLastModule());
          return mnd;
        }
      }
    }
    // create data node for active matrix with the whole range as module span
    final MatrixNodeData mnd = new MatrixNodeData(deviceName);
    mnd.setId(0);
    mnd.setHost(IpUtil.getAddressString(configData.getSystemConfigData().getNetworkDataCurrent().getAddress()));
    mnd.setPorts(0);
    mnd.setFirstModule(1);
    mnd.setLastModule(model.getConfigMetaData().getModuleCount() - 1);
    return mnd;
  }

  public static TeraSwitchDataModel getExternalModel(TeraSwitchDataModel model, MatrixNodeData mnd) throws BusyException, ConfigException {
    return de.welberen.draco.tera.datamodel.utils.Utilities.getExternalModel(model, mnd.getName(), mnd.getHost());
  }
  
  /**
   * The prefixes do not overlap, so their order does not matter; "MATXVOSL2" gives 7, and an
   * unknown name returns level3 unchanged.
   */
  public static int getUpdateLevel(String name, int level3) {
    int newLevel3 = level3;
    if (name.startsWith("MATXOSD")) {
      newLevel3 = 0;
    } else if (name.startsWith("MATXVOSD")) {
      newLevel3 = 1;
    } else if (name.startsWith("MATXOSL")) {
      newLevel3 = 5;
    } else if (name.startsWith("MATXVOSL")) {
      newLevel3 = 7;
    } else if (name.startsWith("MATXLNK")) {
      newLevel3 = 8;
    }
    return newLevel3;
  }
}
