/*
 * Immutable holder that pairs a firmware update state with a module's name, its current and
 * offered versions, and the name and version of a dependency, exposed only through getters.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

public class UpdateStateInfo {

  private final FirmwareUpdateException.UpdateState updateState;
  private final String name;
  private final String currentVersion;
  private final String updateVersion;
  private final String dependencyName;
  private final String dependencyVersion;

  /**
   * All five text arguments are Strings, so the compiler cannot catch a swapped order; note that
   * dependencyName comes before dependencyVersion here, while the getters list
   * getDependencyVersion first.
   */
  public UpdateStateInfo(FirmwareUpdateException.UpdateState updateState, String name, String currentVersion, String updateVersion, String dependencyName, String dependencyVersion) {
    this.updateState = updateState;
    this.name = name;
    this.currentVersion = currentVersion;
    this.updateVersion = updateVersion;
    this.dependencyName = dependencyName;
    this.dependencyVersion = dependencyVersion;
  }

  public FirmwareUpdateException.UpdateState getUpdateState() {
    return updateState;
  }

  public String getName() {
    return name;
  }

  public String getCurrentVersion() {
    return currentVersion;
  }

  public String getUpdateVersion() {
    return updateVersion;
  }

  public String getDependencyVersion() {
    return dependencyVersion;
  }

  public String getDependencyName() {
    return dependencyName;
  }

}
