/*
 * Keeps the 32 user slots as parallel arrays indexed by slot: name and password as text, the CPU
 * access matrix as a bit mask, and each right as its own boolean. The file stores the rights as
 * one word, so getRights packs the six booleans into FB_ bits and setRights unpacks a word again;
 * SysConfigData uses these two methods when it reads and writes. Every setter fires an indexed
 * property change on the shared change support, so a single setRights call reports up to six
 * separate changes.
 */
package de.welberen.draco.major.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.major.datamodel.MajorConstants;

/**
 * ein Container für die Daten der 32 Benutzer: Name, Passwort, Rechte und die Matrix der
 * erlaubten CPUs
 *
 */
public final class SysUserData extends AbstractData implements MajorConstants {

    /**
     * There is one property name per right, so listeners can tell which right of which slot
     * changed.
     */
    public static final String PROPERTY_BASE = "SysConfigData.SysUserData.";
    public static final String NAME = PROPERTY_BASE + "NAME";
    public static final String PASSWORD = PROPERTY_BASE + "PASSWORD";
    public static final String MATRIX = PROPERTY_BASE + "MATRIX";
    public static final String RIGHT_HTTP = PROPERTY_BASE + "RIGHT_HTTP";
    public static final String RIGHT_FTP = PROPERTY_BASE + "RIGHT_FTP";
    public static final String RIGHT_PPP = PROPERTY_BASE + "RIGHT_PPP";
    public static final String RIGHT_TELNET = PROPERTY_BASE + "RIGHT_TELNET";
    public static final String RIGHT_POWER = PROPERTY_BASE + "RIGHT_POWER";
    public static final String RIGHT_ADMIN = PROPERTY_BASE + "RIGHT_ADMIN";

    /**
     * Bits of the rights word of a user.
     */
    public static final int FB_HTTP = 1 << 0;
    public static final int FB_FTP = 1 << 1;
    public static final int FB_PPP = 1 << 2;
    public static final int FB_TELNET = 1 << 3;
    public static final int FB_POWER = 1 << 4;
    public static final int FB_ADMIN = 1 << 5;

    /**
     * This is the name of the first user, which cannot be deleted.
     */
    public static final String DEFAULT_ADMIN = "admin";

    private final String[] name = new String[SYS_USERS];
    private final String[] password = new String[SYS_USERS];
    /** Bit n allows CPU n. */
    private final int[] matrix = new int[SYS_USERS];
    /**
     * The six right arrays start all false, because Java fills new boolean arrays with false.
     */
    private final boolean[] rightHTTP = new boolean[SYS_USERS];
    private final boolean[] rightFTP = new boolean[SYS_USERS];
    private final boolean[] rightPPP = new boolean[SYS_USERS];
    private final boolean[] rightTelnet = new boolean[SYS_USERS];
    private final boolean[] rightPower = new boolean[SYS_USERS];
    private final boolean[] rightAdmin = new boolean[SYS_USERS];

    /**
     * Every slot starts empty: no name, no password, no rights and no CPU.
     */
    public SysUserData(final CustomPropertyChangeSupport pcs) {
        // Only the text arrays need filling, since the int and boolean arrays already start at 0
        // and false; no event fires here.
        super(pcs);

        for (int idx = 0; idx < SYS_USERS; ++idx) {
            name[idx] = "";
            password[idx] = "";
        }

        initCommitRollback();
    }

    /**
     * Empties all slots except the first, which becomes the administrator with all rights and
     * access to all CPUs.
     */
    public void initWithDefaults() {
        for (int idx = 0; idx < SYS_USERS; ++idx) {
            // Slot 0 is cleared as well, so its old rights and matrix are gone before the defaults
            // are set.
            resetUser(idx);
        }
        setName(0, DEFAULT_ADMIN);
        setPassword(0, DEFAULT_ADMIN);
        // All six bits together give 0x3f, which is 63.
        setRights(0, FB_HTTP | FB_FTP | FB_PPP | FB_TELNET | FB_POWER | FB_ADMIN);
        // 0xffffffff has all 32 bits set and is -1 as an int, so every CPU bit is allowed.
        setMatrix(0, 0xffffffff);
    }

    /**
     * Empties the slot: name, password, rights and matrix.
     */
    public void resetUser(final int idx) {
        // Each setter fires its own event; setRights(idx, 0) alone fires six.
        setName(idx, "");
        setPassword(idx, "");
        setRights(idx, 0);
        setMatrix(idx, 0);
    }

    public String getName(final int idx) {
        return name[idx];
    }

    /**
     * The name is trimmed and cut to 16 characters; null is stored as empty name.
     */
    public void setName(final int idx, final String newName) {
        final String oldName = name[idx];
        name[idx] = limit(newName);
        fireIndexedPropertyChange(NAME, idx, oldName, name[idx]);
    }

    public String getPassword(final int idx) {
        return password[idx];
    }

    /**
     * Passwords get the same trimming and 16 character cut as names, so spaces around a password
     * are lost.
     */
    public void setPassword(final int idx, final String newPassword) {
        final String oldPassword = password[idx];
        password[idx] = limit(newPassword);
        fireIndexedPropertyChange(PASSWORD, idx, oldPassword, password[idx]);
    }

    public int getMatrix(final int idx) {
        return matrix[idx];
    }

    public void setMatrix(final int idx, final int newMatrix) {
        final int oldMatrix = matrix[idx];
        matrix[idx] = newMatrix;
        fireIndexedPropertyChange(MATRIX, idx, oldMatrix, newMatrix);
    }

    public boolean hasRightHTTP(final int idx) {
        return rightHTTP[idx];
    }

    public void setRightHTTP(final int idx, final boolean newRight) {
        final boolean oldRight = rightHTTP[idx];
        rightHTTP[idx] = newRight;
        fireIndexedPropertyChange(RIGHT_HTTP, idx, oldRight, newRight);
    }

    public boolean hasRightFTP(final int idx) {
        return rightFTP[idx];
    }

    public void setRightFTP(final int idx, final boolean newRight) {
        final boolean oldRight = rightFTP[idx];
        rightFTP[idx] = newRight;
        fireIndexedPropertyChange(RIGHT_FTP, idx, oldRight, newRight);
    }

    public boolean hasRightPPP(final int idx) {
        return rightPPP[idx];
    }

    public void setRightPPP(final int idx, final boolean newRight) {
        final boolean oldRight = rightPPP[idx];
        rightPPP[idx] = newRight;
        fireIndexedPropertyChange(RIGHT_PPP, idx, oldRight, newRight);
    }

    public boolean hasRightTelnet(final int idx) {
        return rightTelnet[idx];
    }

    public void setRightTelnet(final int idx, final boolean newRight) {
        final boolean oldRight = rightTelnet[idx];
        rightTelnet[idx] = newRight;
        fireIndexedPropertyChange(RIGHT_TELNET, idx, oldRight, newRight);
    }

    public boolean hasRightPower(final int idx) {
        return rightPower[idx];
    }

    public void setRightPower(final int idx, final boolean newRight) {
        final boolean oldRight = rightPower[idx];
        rightPower[idx] = newRight;
        fireIndexedPropertyChange(RIGHT_POWER, idx, oldRight, newRight);
    }

    public boolean hasRightAdmin(final int idx) {
        return rightAdmin[idx];
    }

    public void setRightAdmin(final int idx, final boolean newRight) {
        final boolean oldRight = rightAdmin[idx];
        rightAdmin[idx] = newRight;
        fireIndexedPropertyChange(RIGHT_ADMIN, idx, oldRight, newRight);
    }

    /**
     * The rights of a user as one word of FB_ bits, as stored in the configuration file.
     */
    public int getRights(final int idx) {
        // Example: HTTP and admin set give 1 | 32 = 33.
        return (hasRightHTTP(idx) ? FB_HTTP : 0)
                | (hasRightFTP(idx) ? FB_FTP : 0)
                | (hasRightPPP(idx) ? FB_PPP : 0)
                | (hasRightTelnet(idx) ? FB_TELNET : 0)
                | (hasRightPower(idx) ? FB_POWER : 0)
                | (hasRightAdmin(idx) ? FB_ADMIN : 0);
    }

    /**
     * Package-private, so only code in this package can set all rights at once. Bits above
     * FB_ADMIN are ignored; for example, 0x61 (97) sets HTTP and admin and drops bit 6, so
     * getRights then returns 33.
     */
    void setRights(final int idx, final int rights) {
        setRightHTTP(idx, 0 != (rights & FB_HTTP));
        setRightFTP(idx, 0 != (rights & FB_FTP));
        setRightPPP(idx, 0 != (rights & FB_PPP));
        setRightTelnet(idx, 0 != (rights & FB_TELNET));
        setRightPower(idx, 0 != (rights & FB_POWER));
        setRightAdmin(idx, 0 != (rights & FB_ADMIN));
    }

    private static String limit(final String text) {
        // null becomes an empty string, so neither a reset nor a missing value ever stores null.
        final String trimmed = null == text ? "" : text.trim();
        return trimmed.substring(0, Math.min(trimmed.length(), SYS_NAMESIZE));
    }
}
