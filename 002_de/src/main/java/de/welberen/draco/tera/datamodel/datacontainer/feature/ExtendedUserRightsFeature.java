/*
 * Extends the user rights feature with two per-console checks: whether a console is login-locked
 * and whether it is logged in.
 */
package de.welberen.draco.tera.datamodel.datacontainer.feature;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

public interface ExtendedUserRightsFeature extends UserRightsFeature {

    boolean isLoginLockConsole(ConsoleData consoleData);

    boolean isLoggedIn(ConsoleData consoleData);

}
