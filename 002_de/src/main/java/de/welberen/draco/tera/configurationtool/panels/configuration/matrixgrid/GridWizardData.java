/*
 * Holds the entries and check results for one grid in the configuration wizard: host, credentials,
 * names, port count, model and merge options, plus bit-flag status words. Each setter stores its
 * value and then reports the old and new values through firePropertyChange. That method forwards
 * them as an indexed change, keyed by oid, to the change support passed in, or does nothing when
 * none was given. The authentication and grid-data status words are ints built from the STATUS
 * flags. Their per-flag setters read the current word, adjust one flag through Utilities and write
 * the result back through the status setters, so each change is announced.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

public class GridWizardData {

    /**
     * Prefix shared by every property name that listeners on the change support receive; a
     * listener has to compare against these exact constants.
     */
    public static final String PROPERTY_BASE = "GridWizardData.";
    /**
     * The empty string adds nothing, so the name is "GridWizardData." followed by ".Hostname",
     * giving "GridWizardData..Hostname"; every constant below is built the same way.
     */
    public static final String PROPERTY_HOSTNAME = PROPERTY_BASE + "" + ".Hostname";
    public static final String PROPERTY_GRIDNAME = PROPERTY_BASE + "" + ".Gridname";
    public static final String PROPERTY_DEVICENAME = PROPERTY_BASE + "" + ".Devicename";
    public static final String PROPERTY_INFO = PROPERTY_BASE + "" + ".Info";
    public static final String PROPERTY_INFOENABLED = PROPERTY_BASE + "" + ".InfoEnabled";
    public static final String PROPERTY_PORTCOUNT = PROPERTY_BASE + "" + ".Portcount";
    public static final String PROPERTY_USER = PROPERTY_BASE + "" + ".User";
    public static final String PROPERTY_PWD = PROPERTY_BASE + "" + ".pwd";
    public static final String PROPERTY_MODEL = PROPERTY_BASE + "" + ".model";
    public static final String PROPERTY_KEEP_ID = PROPERTY_BASE + "" + ".keepId";
    public static final String PROPERTY_MERGE = PROPERTY_BASE + "" + ".merge";
    public static final String PROPERTY_GRIDSTATUS = PROPERTY_BASE + "" + ".Gridstatus";
    public static final String PROPERTY_AUTHSTATUS = PROPERTY_BASE + "" + ".Authenticationstatus";

    /**
     * Single-bit flags, each a distinct power of two, so several can be ORed into one int status
     * word. The three lowest bits (NEW, DELETE, EMPTY, together 0x7) are the ones the
     * reset...Errors methods keep.
     */
    public interface STATUS {

        public static final int NEW = 1;
        public static final int DELETE = 2;
        public static final int EMPTY = 4;
        public static final int VALID = 8;
        public static final int INCOMPLETE = 16;
        public static final int NOT_VERIFIED = 32;
        public static final int NO_LICENCE = 64;
        public static final int EMPTY_NAME = 128;
        public static final int EMPTY_PORT = 256;
        public static final int DUPLICATE_NAME = 512;
        public static final int HOST_NOT_REACHABLE = 1024;
        public static final int INVALID_FIRMWARE = 2048;
        public static final int INVALID_USER = 4096;
        public static final int DEFAULT_NAME = 8192;
        public static final int INVALID_NAME = 16384;
    }
    /**
     * Passed as the index of every indexed property change, so listeners sharing one change
     * support can tell which grid entry changed; it is -1 when the default constructor is used.
     */
    private int oid;
    private String hostname;
    private String gridname;
    private String devicename;
    private String info;
    private boolean infoEnabled;
    private int portCount;
    private String user;
    private String pwd;
    private boolean merge;
    private boolean keepId;
    /**
     * Flag word for the host and credential check, written only through setAuthenticationStatus or
     * directly by resetAuthenticationErrors.
     */
    private int authenticationStatus;
    /**
     * Flag word for the grid name, device name and port check, written only through
     * setGridDataStatus or directly by resetGridDataErrors.
     */
    private int gridDataStatus;
    private TeraConfigDataModel model;
    /**
     * Holds only the NEW and DELETE flags; it is changed without firing any property change and is
     * zeroed by reset.
     */
    private int status;
    /**
     * May be null, in which case firePropertyChange skips every notification.
     */
    private CustomPropertyChangeSupport pcs;

    /**
     * Creates an entry with no change support and oid -1, so nothing it does is ever announced.
     */
    public GridWizardData() {
        this(null, -1);
    }

    public GridWizardData(CustomPropertyChangeSupport pcs, int oid) {
        this.pcs = pcs;
        this.oid = oid;
        // Runs every setter once so all fields start filled. With a change support, this already
        // fires events whose old values are the Java defaults (null, 0, false).
        reset();
    }

    /**
     * Final, so a subclass cannot override it while the constructor calls it. Info and infoEnabled
     * are not touched here and keep their values across a reset.
     */
    public final void reset() {
        setHostname("");
        setGridname("");
        setDevicename("");
        setPortCount(0);
        setUser("");
        setPwd("");
        setModel(null);
        setMerge(false);
        setKeepID(false);
        // Both status words restart as EMPTY alone (4), with VALID and all error flags clear.
        setAuthenticationStatus(STATUS.EMPTY);
        setGridDataStatus(STATUS.EMPTY);
        // Assigned directly, so clearing NEW and DELETE fires no event, unlike the setter calls
        // above.
        status = 0;
    }

    // Grid general data
    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        // The previous value is captured before assignment so the event carries both values; the
        // other setters follow the same order.
        final String oldHostname = this.hostname;
        this.hostname = hostname;
        firePropertyChange(PROPERTY_HOSTNAME, oldHostname, this.hostname);
    }

    public String getGridname() {
        return gridname;
    }

    public void setGridname(String gridname) {
        final String oldGridname = this.gridname;
        this.gridname = gridname;
        firePropertyChange(PROPERTY_GRIDNAME, oldGridname, this.gridname);
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        final String oldDevicename = this.devicename;
        this.devicename = devicename;
        firePropertyChange(PROPERTY_DEVICENAME, oldDevicename, this.devicename);
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        final String oldInfo = this.info;
        this.info = info;
        firePropertyChange(PROPERTY_INFO, oldInfo, this.info);
    }

    public boolean isInfoEnabled() {
        return infoEnabled;
    }

    public void setInfoEnabled(boolean infoEnabled) {
        final boolean oldInfoEnabled = this.infoEnabled;
        this.infoEnabled = infoEnabled;
        firePropertyChange(PROPERTY_INFOENABLED, oldInfoEnabled, this.infoEnabled);
    }

    public int getPortCount() {
        return portCount;
    }

    public void setPortCount(int portCount) {
        final int oldPortCount = this.portCount;
        this.portCount = portCount;
        // The int values are autoboxed to Integer to fit the Object parameters of
        // firePropertyChange; boolean setters box to Boolean the same way.
        firePropertyChange(PROPERTY_PORTCOUNT, oldPortCount, this.portCount);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        final String oldUser = this.user;
        this.user = user;
        firePropertyChange(PROPERTY_USER, oldUser, this.user);
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        final String oldPwd = this.pwd;
        this.pwd = pwd;
        firePropertyChange(PROPERTY_PWD, oldPwd, this.pwd);
    }

    public TeraConfigDataModel getModel() {
        return model;
    }

    public void setModel(TeraConfigDataModel model) {
        final TeraConfigDataModel oldModel = this.model;
        this.model = model;
        firePropertyChange(PROPERTY_MODEL, oldModel, this.model);
    }

    public boolean isKeepID() {
        return keepId;
    }

    public void setKeepID(boolean keepId) {
        final boolean oldKeepId = this.keepId;
        this.keepId = keepId;
        firePropertyChange(PROPERTY_KEEP_ID, oldKeepId, this.keepId);
    }

    public boolean isMerge() {
        return merge;
    }

    public void setMerge(boolean merge) {
        final boolean oldMerge = this.merge;
        this.merge = merge;
        firePropertyChange(PROPERTY_MERGE, oldMerge, this.merge);
    }

    // Status
    public void resetAuthenticationErrors() {
        // Keeps only bits 0x7 (NEW, DELETE, EMPTY) and drops VALID and every error flag. For
        // example, EMPTY|NOT_VERIFIED = 36 becomes 36 & 7 = 4. No event is fired for this change.
        this.authenticationStatus &= 0x00000007;
    }

    public void resetGridDataErrors() {
        // Same mask as for authentication. VALID|DUPLICATE_NAME = 520 becomes 520 & 7 = 0. The
        // field is written directly, so no event is fired.
        this.gridDataStatus &= 0x00000007;
    }

    public int getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(int status) {
        final int oldAuthentificationStatus = this.authenticationStatus;
        this.authenticationStatus = status;
        // Fires under PROPERTY_AUTHSTATUS with the whole int word, not a single flag, so listeners
        // have to test the bits themselves.
        firePropertyChange(PROPERTY_AUTHSTATUS, oldAuthentificationStatus, status);
    }

    public int getGridDataStatus() {
        return gridDataStatus;
    }

    public void setGridDataStatus(int status) {
        final int oldGridDataStatus = this.gridDataStatus;
        this.gridDataStatus = status;
        firePropertyChange(PROPERTY_GRIDSTATUS, oldGridDataStatus, status);
    }

    public boolean isAuthenticationEmpty() {
        // Needs hostname, user and pwd to be non-null, as reset leaves them. A null passed to
        // their setters would make this throw.
        return hostname.isEmpty() && user.isEmpty() && pwd.isEmpty();
    }

    public boolean isAuthenticationComplete() {
        // Not simply the negation of isAuthenticationEmpty: with hostname "h" and user and pwd
        // empty, both this and isAuthenticationEmpty return false.
        return !hostname.isEmpty() && !user.isEmpty() && !pwd.isEmpty();
    }

    public boolean isAuthenticationStatusStatusEmpty() {
        return Utilities.areBitsSet(getAuthenticationStatus(), STATUS.EMPTY);
    }

    public void setAuthenticationStatusEmpty(final boolean enabled) {
        if (enabled) {
            // Raising any authentication error first drops VALID through its own setter, which
            // fires one event, and then the flag update fires a second. Turning a flag off leaves
            // VALID unchanged.
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), enabled, STATUS.EMPTY));
    }

    public boolean isAuthenticationStatusNotVerified() {
        return Utilities.areBitsSet(getAuthenticationStatus(), STATUS.NOT_VERIFIED);
    }

    public void setAuthenticationStatusNotVerified(final boolean enabled) {
        if (enabled) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), enabled, STATUS.NOT_VERIFIED));
    }

    public boolean isAuthenticationStatusInComplete() {
        return Utilities.areBitsSet(getAuthenticationStatus(), STATUS.INCOMPLETE);
    }

    public void setAuthenticationStatusInComplete(final boolean enabled) {
        if (enabled) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), enabled, STATUS.INCOMPLETE));
    }

    public boolean isAuthenticationStatusDuplicateName() {
        return Utilities.areBitsSet(getAuthenticationStatus(), STATUS.DUPLICATE_NAME);
    }

    public void setAuthenticationStatusDuplicateName(final boolean enabled) {
        if (enabled) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), enabled, STATUS.DUPLICATE_NAME));
    }

    public boolean isAuthenticationStatusInvalidUser() {
        return Utilities.areBitsSet(getAuthenticationStatus(), STATUS.INVALID_USER);
    }

    public void setAuthenticationStatusInvalidUser(final boolean enabled) {
        if (enabled) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), enabled, STATUS.INVALID_USER));
    }

    public boolean isAuthenticationStatusNotReachable() {
        return Utilities.areBitsSet(getAuthenticationStatus(), STATUS.HOST_NOT_REACHABLE);
    }

    public void setAuthenticationStatusNotReachable(final boolean enabled) {
        if (enabled) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), enabled, STATUS.HOST_NOT_REACHABLE));
    }

    public boolean isAuthenticationStatusNoLicence() {
        return Utilities.areBitsSet(getAuthenticationStatus(), STATUS.NO_LICENCE);
    }

    public void setAuthenticationStatusNoLicence(final boolean enabled) {
        if (enabled) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), enabled, STATUS.NO_LICENCE));
    }

    public boolean isAuthenticationStatusInvalidFirmare() {
        return Utilities.areBitsSet(getAuthenticationStatus(), STATUS.INVALID_FIRMWARE);
    }

    public void setAuthenticationStatusInvalidFirmare(final boolean enabled) {
        if (enabled) {
            setAuthenticationStatusValid(false);
        }
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), enabled, STATUS.INVALID_FIRMWARE));
    }

    public boolean isAuthenticationStatusValid() {
        return Utilities.areBitsSet(getAuthenticationStatus(), STATUS.VALID);
    }

    public void setAuthenticationStatusValid(final boolean enabled) {
        // The only authentication flag setter that does not touch VALID beforehand, since it is
        // the flag being set.
        setAuthenticationStatus(Utilities.setBits(getAuthenticationStatus(), enabled, STATUS.VALID));
    }

    public boolean isAuthenticationStatusInValid() {
        // The mask passed to Utilities.areBitsSet covers six flags: NO_LICENCE,
        // HOST_NOT_REACHABLE, INVALID_FIRMWARE, DUPLICATE_NAME, INVALID_USER and DEFAULT_NAME.
        // EMPTY, INCOMPLETE and NOT_VERIFIED are left out of it.
        return Utilities.areBitsSet(getAuthenticationStatus(), false,
                STATUS.NO_LICENCE | STATUS.HOST_NOT_REACHABLE | STATUS.INVALID_FIRMWARE | STATUS.DUPLICATE_NAME | STATUS.INVALID_USER | STATUS.DEFAULT_NAME);
    }

    public boolean isGridDataStatusEmpty() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.EMPTY);
    }

    public void setGridDataStatusEmpty(final boolean enabled) {
        // Unlike the grid-data error setters below, EMPTY and VALID are updated without first
        // clearing the other flags.
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), enabled, STATUS.EMPTY));
    }

    public boolean isGridDataStatusValid() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.VALID);
    }

    public void setGridDataStatusValid(final boolean enabled) {
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), enabled, STATUS.VALID));
    }

    public boolean isGridDataStatusEmptyPort() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.EMPTY_PORT);
    }

    public void setGridDataStatusEmptyPort(final boolean enabled) {
        if (enabled) {
            // Enabling a grid-data error first masks the word down to its low three bits, which
            // also drops VALID, so at most one error flag remains. The event's old value is the
            // already masked word. Disabling only updates this one flag.
            resetGridDataErrors();
        }
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), enabled, STATUS.EMPTY_PORT));
    }

    public boolean isGridDataStatusDuplicateName() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.DUPLICATE_NAME);
    }

    public void setGridDataStatusDuplicateName(final boolean enabled) {
        if (enabled) {
            // Same reset as for the empty port. A word of VALID|EMPTY_PORT (264) is masked to 0
            // before the duplicate flag is applied.
            resetGridDataErrors();
        }
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), enabled, STATUS.DUPLICATE_NAME));
    }

    public boolean isGridDataStatusEmptyDeviceName() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.EMPTY_NAME);
    }

    public void setGridDataStatusEmptyDeviceName(final boolean enabled) {
        if (enabled) {
            resetGridDataErrors();
        }
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), enabled, STATUS.EMPTY_NAME));
    }

    public boolean isGridDataStatusDefaultDeviceName() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.DEFAULT_NAME);
    }

    public void setGridDataStatusDefaultDeviceName(final boolean enabled) {
        if (enabled) {
            resetGridDataErrors();
        }
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), enabled, STATUS.DEFAULT_NAME));
    }

    public boolean isGridDataStatusInvalidDeviceName() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.INVALID_NAME);
    }

    public void setGridDataStatusInvalidDeviceName(final boolean enabled) {
        if (enabled) {
            resetGridDataErrors();
        }
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), enabled, STATUS.INVALID_NAME));
    }

    public boolean isGridDataStatuNotVerified() {
        return Utilities.areBitsSet(getGridDataStatus(), STATUS.NOT_VERIFIED);
    }

    public void setGridDataStatusNotVerified(final boolean enabled) {
        if (enabled) {
            resetGridDataErrors();
        }
        setGridDataStatus(Utilities.setBits(getGridDataStatus(), enabled, STATUS.NOT_VERIFIED));
    }

    // Status
    public void setStatusNew(final boolean enabled) {
        // The result of Utilities.setBits is stored straight into the field, so NEW and DELETE
        // changes never reach listeners.
        status = Utilities.setBits(status, enabled, STATUS.NEW);
    }

    public boolean isStatusNew() {
        return Utilities.areBitsSet(status, STATUS.NEW);
    }

    public void setStatusDelete(final boolean enabled) {
        status = Utilities.setBits(status, enabled, STATUS.DELETE);
    }

    public boolean isStatusDelete() {
        return Utilities.areBitsSet(status, STATUS.DELETE);
    }

    // PCS
    protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // The null check lets the default constructor, and reset called from either constructor,
        // run without a change support. The oid goes along as the index of the indexed change.
        if (pcs != null) {
            pcs.fireIndexedPropertyChange(propertyName, oid, oldValue, newValue);
        }
    }

}
