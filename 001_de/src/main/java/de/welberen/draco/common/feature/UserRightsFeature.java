package de.welberen.draco.common.feature;

/**
 * this feature defines some users level
 */
public interface UserRightsFeature {

    /**
     * if user is admin
     * @return true if user is admin
     */
    public boolean isAdmin();
    /**
     * if user is at least superuser
     * @return true if user is at least superuser
     */
    public boolean isSuperUser();
    /**
     * if user is at least powerUser
     * @return true if user is at least powerUser
     */
    public boolean isPowerUser();

}
