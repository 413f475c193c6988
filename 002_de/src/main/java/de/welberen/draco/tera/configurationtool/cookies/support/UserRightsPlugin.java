/*
 * Answers user-rights questions by passing each check to the UserData given at construction; when
 * that UserData is null, every check, the console login lock included, returns false.
 */
package de.welberen.draco.tera.configurationtool.cookies.support;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

public class UserRightsPlugin implements UserRightsFeature {

    private final UserData userData;

    public UserRightsPlugin(UserData userData) {
        this.userData = userData;
    }

    @Override
    public boolean isAdmin() {
        if (userData != null) {
            return userData.hasRightAdmin();
        }
        return false;
    }

    @Override
    public boolean isSuperUser() {
        if (userData != null) {
            return userData.hasRightSuper();
        }
        return false;
    }

    @Override
    public boolean isPowerUser() {
        if (userData != null) {
            return userData.hasRightPower();
        }
        return false;
    }

    /**
     * True only when this console is in the user's login-lock list; the match uses contains, so it
     * depends on how ConsoleData defines equality.
     */
    public boolean isLoginLockConsole(final ConsoleData consoleData) {
        return userData != null && userData.getLoginLockConsoleDatas().contains(consoleData);
    }
}
