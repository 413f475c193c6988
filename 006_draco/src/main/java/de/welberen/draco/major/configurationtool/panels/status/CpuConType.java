/*
 * Tells apart three table modes, of which only Status is read-only. For each CPU/CON pair it
 * decides whether a cell is Enabled, Inactive or NoAccess. Firmware status bits are checked first.
 * Only Kvm then applies the AP access matrix and the matrix of the user named by the username
 * property.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.major.datamodel.FirmwareData;
import de.welberen.draco.major.datamodel.datacontainer.SysConfigData;
import de.welberen.draco.major.datamodel.datacontainer.SysUserData;
import de.welberen.draco.major.datamodel.utils.Utilities;

enum CpuConType {

  Kvm,
  Cp,
  Status;

  public boolean isEditable() {
    return !Status.equals(this);
  }

  public boolean checkPowerRight() {
    return Cp.equals(this) || Kvm.equals(this);
  }

  public boolean isCrossPoint() {
    return Cp.equals(this);
  }

  /**
   * Returns Inactive for Status tables and for unset firmware bits before any access check runs;
   * Cp tables skip the access checks entirely.
   */
  public EnabledState isCellEditable(AbstractPortStatusPanel tableTaskPanePanel, int idxCpu, int idxCon) {
    final FirmwareData firmwareData = tableTaskPanePanel.getSwitchDataModel().getFirmwareData();
    final SysConfigData sysConfigData = tableTaskPanePanel.getSwitchDataModel().getConfigData().getSysConfigData();

    if (!isEditable()
            || !Utilities.getCountBit(idxCpu, firmwareData.getFirmCpuStatus())
            || !Utilities.getCountBit(idxCon, firmwareData.getFirmConStatus())) {
      return EnabledState.Inactive;
    }

    if (Kvm.equals(this)) {
      // Bit idxCpu of the CON's AP matrix must be set. For CPU 3 the mask is 8, and a matrix
      // without that bit gives NoAccess.
      if (sysConfigData.getAccessData().isApMatrix()
              && (0 == ((1 << idxCpu) & sysConfigData.getSysApData().getMatrix(idxCon)))) {
        return EnabledState.NoAccess;
      } else if (sysConfigData.getAccessData().isUserMatrix()
              && (0 == ((1 << idxCpu) & getUserMatrix(tableTaskPanePanel)))) {
        return EnabledState.NoAccess;
      }
    }

    return EnabledState.Enabled;
  }

  /**
   * Returns the matrix of the first of the 32 user entries whose name equals the username
   * property. It returns 0 when the feature, the name or a match is missing.
   */
  private int getUserMatrix(AbstractPortStatusPanel tableTaskPanePanel) {
    final PropertyFeature propertyFeature = tableTaskPanePanel.getLookupModifiable().getLookup().lookup(PropertyFeature.class);
    if (null == propertyFeature) {
      return 0;
    }
    final String userName = propertyFeature.getValue("username", String.class);
    if (null == userName) {
      return 0;
    }

    final SysUserData sysUserData = tableTaskPanePanel.getSwitchDataModel().getConfigData().getSysConfigData().getSysUserData();
    for (int idx = 0; idx < 32; idx++) {
      if (userName.equals(sysUserData.getName(idx))) {
        return sysUserData.getMatrix(idx);
      }
    }
    return 0;
  }

  public static enum EnabledState {

    Inactive,
    NoAccess,
    Enabled;
  }


}
