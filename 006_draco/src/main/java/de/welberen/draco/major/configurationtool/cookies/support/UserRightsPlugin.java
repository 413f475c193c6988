/*
 * Holds fixed user rights: the admin and power flags given at construction count only when the
 * name is non-empty, and the super-user right is never granted.
 */
package de.welberen.draco.major.configurationtool.cookies.support;

import de.welberen.draco.common.feature.UserRightsFeature;

public class UserRightsPlugin implements UserRightsFeature {
    private String name;
    private boolean admin;
    private boolean power;

    public UserRightsPlugin(String name, boolean admin, boolean power) {
        this.name = name;
        this.admin = admin;
        this.power = power;
    }

    @Override
    public boolean isAdmin() {
        // A null or empty name returns false whatever the flag; for example ("", true, true) is
        // not an admin.
        if (name != null && !name.isEmpty()) {
            return admin;
        }
        else {
            return false;
        }
    }


    @Override
    public boolean isPowerUser() {
        // Same name rule as isAdmin.
        if (name != null && !name.isEmpty()) {
            return power;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean isSuperUser() {
        return false;
    }
}
