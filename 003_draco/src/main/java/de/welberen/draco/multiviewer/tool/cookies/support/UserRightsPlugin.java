/*
 * Reports user rights from the given UserData: only the admin check consults it, while the
 * super-user and power-user checks always answer false.
 */
package de.welberen.draco.multiviewer.tool.cookies.support;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;

public class UserRightsPlugin implements UserRightsFeature {

  private final UserData userData;

  public UserRightsPlugin(UserData userData) {
    this.userData = userData;
  }

  @Override
  public boolean isAdmin() {
    // A null UserData means no admin right.
    if (userData != null) {
      return userData.hasRightAdmin();
    } else {
      return false;
    }
  }

  @Override
  public boolean isSuperUser() {
    return false;
  }

  @Override
  public boolean isPowerUser() {
    return false;
  }

}
