/*
 * Holds the values entered for one grid (host, grid and device names, port count, user, password,
 * and the merge and keep-ID options) plus two bitmask status values, one for authentication and
 * one for grid data, and a third mask for the NEW and DELETE marks. Each setter stores its field
 * and hands old and new value to firePropertyChange, which forwards them as an indexed event under
 * the oid fixed at construction, or does nothing when no change support was given. The flag
 * setters go through setAuthenticationStatus and setGridDataStatus, so flag changes are announced
 * too, while the error-bit resets and the NEW/DELETE mask change their fields without any event.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.tera.datamodel.utils.Utilities;

public class GridWizardData {

    /**
     * Base des Feld-Properties.
     */
    public static final String PROPERTY_BASE = "GridWizardData.";
    /**
     * Property Hostname des Feld-Properties
     */
    public static final String PROPERTY_HOSTNAME = PROPERTY_BASE + "." + "Hostname";
    /**
     * Property Grid des Feld-Properties.
     */
    public static final String PROPERTY_GRIDNAME = PROPERTY_BASE + "." + "Gridname";
    /**
     * Property Devicename des Feld-Properties.
     */
    public static final String PROPERTY_DEVICENAME = PROPERTY_BASE + "." + "Devicename";
    /**
     * Property Portcount des Feld-Properties.
     */
    public static final String PROPERTY_PORTCOUNT = PROPERTY_BASE + "." + "Portcount";
    /**
     * Property Username des Feld-Properties.
     */
    public static final String PROPERTY_USER = PROPERTY_BASE + "." + "User";
    /**
     * Property Password des Feld-Properties.
     */
    public static final String PROPERTY_PWD = PROPERTY_BASE + "." + "pwd";
    /**
     * Property KeepID des Feld-Properties.
     */
    public static final String PROPERTY_KEEP_ID = PROPERTY_BASE + "." + "keepId";
    /**
     * Property Merge des Feld-Properties.
     */
    public static final String PROPERTY_MERGE = PROPERTY_BASE + "." + "merge";
    /**
     * Property Gridstatus des Feld-Properties
     */
    public static final String PROPERTY_GRIDSTATUS = PROPERTY_BASE + "." + "Gridstatus";
    /**
     * Property Authentifizierungsstatus des Feld-Properties
     */
    public static final String PROPERTY_AUTHSTATUS = PROPERTY_BASE + "." + "Authenticationstatus";

    /**
     * Index passed with every event so listeners sharing one change support can tell instances
     * apart; the default constructor leaves it at -1.
     */
    private int oid;

    private String hostname;
    private String gridname;
    private String devicename;
    private int portCount;
    private String user;
    private String pwd;
    private boolean merge;
    private boolean keepId;
    /**
     * Bitmask of STATUS values, written through setAuthenticationStatus so each change fires
     * PROPERTY_AUTHSTATUS.
     */
    private int authenticationStatus;
    /**
     * Bitmask of STATUS values for the grid data, announced under PROPERTY_GRIDSTATUS when written
     * through setGridDataStatus.
     */
    private int gridDataStatus;
    /**
     * Separate mask for NEW and DELETE only; it is changed directly and never produces an event.
     */
    private int status;
    /**
     * May be null, in which case firePropertyChange drops every event.
     */
    private CustomPropertyChangeSupport pcs;

    /**
     * Default Konstruktor.
     */
    public GridWizardData() {
        // With no change support and index -1, this instance never fires events.
        this(null, -1);
    }

    /**
     *
     * @param pcs PropertyChangeSupport fuer die Events, darf null sein.
     * @param oid Index, mit dem die Events gefeuert werden.
     */
    public GridWizardData(final CustomPropertyChangeSupport pcs, final int oid) {
        this.pcs = pcs;
        this.oid = oid;

        // The fields start as null, so reset is needed before isAuthenticationEmpty or
        // isAuthenticationComplete can call isEmpty on the strings. When pcs is given, each setter
        // in reset already fires an event with the previous null or zero value. reset is final, so
        // a subclass cannot change what this constructor runs.
        reset();
    }

    /**
     * Setzt die Eigenschaften auf Default-Werte zurueck.
     */
    public final void reset() {
        setHostname("");
        setGridname("");
        setDevicename("");
        setPortCount(0);
        setUser("");
        setPwd("");
        setMerge(false);
        setKeepID(false);
        // Both masks become exactly EMPTY (4), dropping VALID and every error bit.
        setAuthenticationStatus(STATUS.EMPTY);
        setGridDataStatus(STATUS.EMPTY);
        // Assigned directly, so NEW and DELETE are cleared without an event.
        status = 0;
    }

    /**
     *
     * @return String Hostname.
     */
    public String getHostname() {
        return hostname;
    }

    /**
     *
     * @param hostname String Hostname.
     */
    public void setHostname(final String hostname) {
        final String oldValue = this.hostname;
        this.hostname = hostname;
        firePropertyChange(PROPERTY_HOSTNAME, oldValue, this.hostname);
    }

    /**
     *
     * @return String gridname.
     */
    public String getGridname() {
        return gridname;
    }

    /**
     * Setzt den String Gridname.
     *
     * @param gridname
     */
    public void setGridname(final String gridname) {
        final String oldValue = this.gridname;
        this.gridname = gridname;
        firePropertyChange(PROPERTY_GRIDNAME, oldValue, this.gridname);
    }

    /**
     *
     * @return String Devicename.
     */
    public String getDevicename() {
        return devicename;
    }

    /**
     * Setzt den Devicename.
     *
     * @param devicename String Devicename.
     */
    public void setDevicename(final String devicename) {
        final String oldValue = this.devicename;
        this.devicename = devicename;
        firePropertyChange(PROPERTY_DEVICENAME, oldValue, this.devicename);
    }

    /**
     *
     * @return int portCount
     */
    public int getPortCount() {
        return portCount;
    }

    /**
     * Setzt die Anzahl der Ports.
     *
     * @param portCount Anzahl der Ports.
     */
    public void setPortCount(final int portCount) {
        final int oldValue = this.portCount;
        this.portCount = portCount;
        firePropertyChange(PROPERTY_PORTCOUNT, oldValue, this.portCount);
    }

    /**
     *
     * @return String Username.
     */
    public String getUser() {
        return user;
    }

    /**
     * Setzt den Username.
     *
     * @param user
     */
    public void setUser(final String user) {
        final String oldValue = this.user;
        this.user = user;
        firePropertyChange(PROPERTY_USER, oldValue, this.user);
    }

    /**
     *
     * @return String pwd
     */
    public String getPwd() {
        return pwd;
    }

    /**
     * Setzt das Passwort.
     *
     * @param pwd String.
     */
    public void setPwd(final String pwd) {
        final String oldValue = this.pwd;
        this.pwd = pwd;
        firePropertyChange(PROPERTY_PWD, oldValue, this.pwd);
    }

    public boolean isKeepID() {
        return keepId;
    }

    public void setKeepID(boolean keepId) {
        final boolean oldValue = this.keepId;
        this.keepId = keepId;
        firePropertyChange(PROPERTY_KEEP_ID, oldValue, this.keepId);
    }

    public boolean isMerge() {
        return merge;
    }

    public void setMerge(boolean merge) {        
        final boolean oldValue = this.merge;
        this.merge = merge;
        firePropertyChange(PROPERTY_MERGE, oldValue, this.merge);
    }

    // Behaelt nur die Bits NEW, DELETE und EMPTY, ohne Event.
    public void resetAuthenticationErrors() {
        // 007 is an octal literal equal to 7, i.e. NEW|DELETE|EMPTY. Example: 4|8|512 = 524
        // becomes 524 & 7 = 4, so VALID is dropped along with the errors. Because the field is
        // written directly, a later setAuthenticationStatus reports the already reduced value as
        // its old value.
        authenticationStatus = authenticationStatus & 007;
    }

    // Behaelt nur die Bits NEW, DELETE und EMPTY, ohne Event.
    public void resetGridDataErrors() {
        // Same mask as for authentication: 8|256 = 264 becomes 264 & 7 = 0, so listeners never see
        // this step.
        gridDataStatus = gridDataStatus & 007;
    }

    public int getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(int status) {
        int oldValue = authenticationStatus;
        authenticationStatus = status;
        firePropertyChange(PROPERTY_AUTHSTATUS, oldValue, status);
    }

    public int getGridDataStatus() {
        return gridDataStatus;
    }

    public void setGridDataStatus(int status) {
        int oldValue = gridDataStatus;
        gridDataStatus = status;
        firePropertyChange(PROPERTY_GRIDSTATUS, oldValue, status);
    }

    public boolean isAuthenticationEmpty() {
        // Throws NullPointerException if any of the three strings was set to null. A partly filled
        // set such as host "h" with empty user and password makes both this and
        // isAuthenticationComplete return false.
        return hostname.isEmpty() && user.isEmpty() && pwd.isEmpty();
    }

    public boolean isAuthenticationComplete() {
        return !hostname.isEmpty() && !user.isEmpty() && !pwd.isEmpty();
    }

    public boolean isAuthenticationStatusStatusEmpty() {
        return Utilities.areBitsSet(getAuthenticationStatus(), STATUS.EMPTY);
    }

    /**
     * Setting the flag first clears VALID through its own setter, so listeners get two events, one
     * for VALID and one for EMPTY. Clearing the flag leaves VALID as it is. Every authentication
     * error setter below follows the same pattern and leaves the other error bits in place, so
     * several errors can be flagged at once.
     */
    public void setAuthenticationStatusEmpty(boolean empty) {
        if (empty) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), empty, STATUS.EMPTY));
    }

    public boolean isAuthenticationStatusNotVerified() {
        return Utilities.areBitsSet(getAuthenticationStatus(), GridWizardData.STATUS.NOT_VERIFIED);
    }

    /**
     * Same pattern as setAuthenticationStatusEmpty: VALID is cleared before NOT_VERIFIED is
     * written.
     */
    public void setAuthenticationStatusNotVerified(boolean notverified) {
        if (notverified) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), notverified, STATUS.NOT_VERIFIED));
    }

    public boolean isAuthenticationStatusInComplete() {
        return Utilities.areBitsSet(getAuthenticationStatus(), GridWizardData.STATUS.INCOMPLETE);
    }

    public void setAuthenticationStatusInComplete(boolean incomplete) {
        if (incomplete) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), incomplete, STATUS.INCOMPLETE));
    }

    public boolean isAuthenticationStatusDuplicateName() {
        return Utilities.areBitsSet(getAuthenticationStatus(), GridWizardData.STATUS.DUPLICATE_NAME);
    }

    public void setAuthenticationStatusDuplicateName(boolean duplicate_name) {
        if (duplicate_name) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), duplicate_name, STATUS.DUPLICATE_NAME));
    }

    public boolean isAuthenticationStatusInvalidUser() {
        return Utilities.areBitsSet(getAuthenticationStatus(), STATUS.INVALID_USER);
    }

    public void setAuthenticationStatusInvalidUser(boolean invalid_user) {
        if (invalid_user) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), invalid_user, STATUS.INVALID_USER));
    }    
    
    public boolean isAuthenticationStatusNotReachable() {
        return Utilities.areBitsSet(getAuthenticationStatus(), GridWizardData.STATUS.HOST_NOT_REACHABLE);
    }

    public void setAuthenticationStatusNotReachable(boolean notreachable) {
        if (notreachable) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), notreachable, STATUS.HOST_NOT_REACHABLE));
    }
    
    public boolean isAuthenticationStatusNoLicence() {
        return Utilities.areBitsSet(getAuthenticationStatus(), GridWizardData.STATUS.NO_LICENCE);
    }

    public void setAuthenticationStatusNoLicence(boolean nolicence) {
        if (nolicence) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), nolicence, STATUS.NO_LICENCE));
    }
    public boolean isAuthenticationStatusInvalidFirmare() {
        return Utilities.areBitsSet(getAuthenticationStatus(), STATUS.INVALID_FIRMWARE);
    }

    public void setAuthenticationStatusInvalidFirmare(boolean invalidFirmare) {
        if (invalidFirmare) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), invalidFirmare, STATUS.INVALID_FIRMWARE));
    }    
    
    public boolean isAuthenticationStatusValid() {
        return Utilities.areBitsSet(getAuthenticationStatus(), GridWizardData.STATUS.VALID);
    }

    /**
     * Unlike the error setters, this writes only VALID and leaves every error bit as it is.
     */
    public void setAuthenticationStatusValid(boolean valid) {
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), valid, STATUS.VALID));
    }

    public boolean isAuthenticationStatusInValid() {
        // The mask is 64+512+1024+2048+4096 = 7744; INCOMPLETE, NOT_VERIFIED and EMPTY are not
        // part of it, so those flags do not affect this result.
        return Utilities.areBitsSet(getAuthenticationStatus(), false, STATUS.NO_LICENCE | STATUS.DUPLICATE_NAME | STATUS.HOST_NOT_REACHABLE | STATUS.INVALID_FIRMWARE | STATUS.INVALID_USER);
    }

    public boolean isGridDataStatusEmpty() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.EMPTY);
    }

    /**
     * No reset of other bits here, unlike the grid-data error setters below.
     */
    public void setGridDataStatusEmpty(boolean empty) {
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), empty, STATUS.EMPTY));
    }

    public boolean isGridDataStatusValid() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.VALID);
    }

    public void setGridDataStatusValid(boolean valid) {
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), valid, STATUS.VALID));
    }

    public boolean isGridDataStatusEmptyPort() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.EMPTY_PORT);
    }

    /**
     * Setting the flag first wipes everything above the low three bits without an event, so only
     * one grid-data error is kept at a time and VALID is lost. Example: 8|128 = 136 is reduced to
     * 0, and the event then reports 0 as the old value. Clearing the flag skips the reset. The
     * other grid-data error setters behave the same way.
     */
    public void setGridDataStatusEmptyPort(boolean emptyPort) {
        if (emptyPort) {
            resetGridDataErrors();
        }
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), emptyPort, STATUS.EMPTY_PORT));
    }

    public boolean isGridDataStatusDuplicateName() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.DUPLICATE_NAME);
    }

    public void setGridDataStatusDuplicateName(boolean duplicateName) {
        if (duplicateName) {
            resetGridDataErrors();
        }
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), duplicateName, STATUS.DUPLICATE_NAME));
    }

    public boolean isGridDataStatusEmptyDeviceName() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.EMPTY_NAME);
    }

    public void setGridDataStatusEmptyDeviceName(boolean emptyName) {
        if (emptyName) {
            resetGridDataErrors();
        }
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), emptyName, STATUS.EMPTY_NAME));
    }    

    /**
     * Reads only NOT_VERIFIED in the grid-data mask, not the one in the authentication mask.
     */
    public boolean isGridDataStatuNotVerified() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.NOT_VERIFIED);
    }

    public void setGridDataStatusNotVerified(boolean notVerified) {
        if (notVerified) {
            resetGridDataErrors();
        }
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), notVerified, STATUS.NOT_VERIFIED));
    }

    /**
     * Works on the separate status field, so it touches neither authentication nor grid-data masks
     * and fires nothing.
     */
    public void setStatusNew(boolean enabled) {
        status = Utilities.setBits(status, enabled, STATUS.NEW);
    }

    public boolean isStatusNew() {
        return Utilities.areBitsSet(status, STATUS.NEW);
    }

    public void setStatusDelete(boolean enabled) {
        status = Utilities.setBits(status, enabled, STATUS.DELETE);
    }

    public boolean isStatusDelete() {
        return Utilities.areBitsSet(status, STATUS.DELETE);
    }

    /**
     * Each constant is a distinct power of two, so values combine with | and are tested bit by
     * bit. NEW, DELETE and EMPTY occupy the low three bits that the error resets keep. Interface
     * fields are implicitly public static final, and the interface itself is visible only inside
     * this package.
     */
    interface STATUS {

        static int NEW = 1;
        static int DELETE = 2;
        static int EMPTY = 4;
        static int VALID = 8;
        static int INCOMPLETE = 16;
        static int NOT_VERIFIED = 32;
        static int NO_LICENCE = 64;
        static int EMPTY_NAME = 128;
        static int EMPTY_PORT = 256;
        static int DUPLICATE_NAME = 512;
        static int HOST_NOT_REACHABLE = 1024;
        static int INVALID_FIRMWARE = 2048;
        static int INVALID_USER = 4096;
    }

    /**
     * Boolean and int values arrive here autoboxed. The old value is whatever the field held just
     * before, so after a silent reset it is the reduced value.
     */
    protected final void firePropertyChange(final String propertyName, final Object old, final Object neu) {
        if (pcs != null) {
            pcs.fireIndexedPropertyChange(propertyName, oid, old, neu);
        }
    }

}
