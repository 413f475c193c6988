/*
 * Holds the access settings of the system configuration: four boolean switches and two integer
 * values. Each setter stores its value and then reports the old and new values through
 * AbstractData, so every change is both published and recorded for rollback. On rollback only the
 * timeout and logout values are restored; the four switches are left as they are.
 */
package de.welberen.draco.major.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;

public final class AccessData extends AbstractData {
    public static final String PROPERTY_BASE = "SysConfigData.AccessData.";
    public static final String PROPERTY_LOGOUT = PROPERTY_BASE + "Logout";
    public static final String PROPERTY_TIMEOUT = PROPERTY_BASE + "Timeout";
    public static final String PROPERTY_LOGIN = PROPERTY_BASE + "Login";
    public static final String PROPERTY_USERMATRIX = PROPERTY_BASE + "UserMatrix";
    public static final String PROPERTY_APMATRIX = PROPERTY_BASE + "ApMatrix";
    public static final String PROPERTY_AUTOAPOFF = PROPERTY_BASE + "AutoApOff";
    /**
     * Single-bit flags: FB_LOGIN is 1 << 1 = 2, FB_USERMATRIX is 4, FB_APMATRIX is 8 and
     * FB_AUTOAPOFF is 16, so bit 0 (value 1) is not assigned.
     */
    public static final int FB_LOGIN = 1 << 1;
    public static final int FB_USERMATRIX = 1 << 2;
    public static final int FB_APMATRIX = 1 << 3;
    public static final int FB_AUTOAPOFF = 1 << 4;
    private boolean login;
    private boolean userMatrix;
    private boolean apMatrix;
    private boolean autoApOff;
    private int timeout;
    private int logout;
    public AccessData(CustomPropertyChangeSupport pcs) {
        super(pcs);
        // Runs after super(pcs) has stored the change support; at this point the fields still hold
        // the Java defaults false and 0.
        initCommitRollback();
    }
    /**
     * Sets only timeout and logout, and each setter calls firePropertyChange even when the value
     * is already 0.
     */
    public void initWithDefaults() {
        setTimeout(0);
        setLogout(0);
    }
    public int getLogout() {
        return logout;
    }
    public void setLogout(int logout) {
        int oldValue = this.logout;
        this.logout = logout;
        firePropertyChange(PROPERTY_LOGOUT, oldValue, logout);
    }
    public int getTimeout() {
        return timeout;
    }
    public void setTimeout(int timeout) {
        int oldValue = this.timeout;
        this.timeout = timeout;
        firePropertyChange(PROPERTY_TIMEOUT, oldValue, timeout);
    }
    public boolean isApMatrix() {
        return apMatrix;
    }
    public void setApMatrix(boolean apMatrix) {
        boolean oldValue = this.apMatrix;
        this.apMatrix = apMatrix;
        firePropertyChange(PROPERTY_APMATRIX, oldValue, apMatrix);
    }
    public boolean isAutoApOff() {
        return autoApOff;
    }
    public void setAutoApOff(boolean autoApOff) {
        boolean oldValue = this.autoApOff;
        this.autoApOff = autoApOff;
        firePropertyChange(PROPERTY_AUTOAPOFF, oldValue, autoApOff);
    }
    public boolean isLogin() {
        return login;
    }
    public void setLogin(boolean login) {
        boolean oldValue = this.login;
        this.login = login;
        firePropertyChange(PROPERTY_LOGIN, oldValue, login);
    }
    public boolean isUserMatrix() {
        return userMatrix;
    }
    public void setUserMatrix(boolean userMatrix) {
        boolean oldValue = this.userMatrix;
        this.userMatrix = userMatrix;
        firePropertyChange(PROPERTY_USERMATRIX, oldValue, userMatrix);
    }
    @Override
    protected void rollbackImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_TIMEOUT.equals(propertyName)) {
            setTimeout(Integer.class.cast(value));
        } else if (PROPERTY_LOGOUT.equals(propertyName)) {
            setLogout(Integer.class.cast(value));
        }
    }
}
