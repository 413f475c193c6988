/*
 * Exposes the admin, super user and power user rights of one UserData record. With no record,
 * every check answers false.
 */
package de.welberen.draco.tera.teraview.cookies.support;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

public class UserRightsPlugin implements UserRightsFeature {
    
    /**
     * Assigned only in the constructor and may be null, which is why each check guards it.
     */
    private UserData userData;
    
    public UserRightsPlugin(UserData userData) {
        this.userData = userData;
    }

    @Override
    public boolean isAdmin() {
        if (userData != null) {
            return userData.hasRightAdmin();
        } else {
            return false;
        }
    }

    @Override
    public boolean isSuperUser() {
        if (userData != null) {
            return userData.hasRightSuper();
        } else {
            return false;
        }
    }

    @Override
    public boolean isPowerUser() {
        if (userData != null) {
            return userData.hasRightPower();
        } else {
            return false;
        }
    }
}
