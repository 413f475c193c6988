/*
 * Holds the LDAP connection settings (a status bit word, a byte-array address, a port and a base
 * DN) and moves them to and from a config stream. The stream order is status, then the address
 * bytes last to first, then port, then the base DN as a 64-length string. Each setter fires a
 * property change under its PROPERTY_* key, and rollbackImplImpl maps the same keys back onto the
 * setters, so those strings link change events to rollback. readData skips any field the UI has
 * changed, so a reload does not overwrite pending edits. The TLS flag is a bit inside status, not
 * a separate field.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LdapData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(LdapData.class.getName());

    public static final String PROPERTY_BASE = "SystemConfigData.LdapData.";
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public final static String FIELD_LDAP_BITS = "LdapBits";
    /**
     * This key is only fired by setUseTlsEnabled; rollbackImplImpl has no branch for it, because
     * the TLS bit is restored along with the whole status word under PROPERTY_STATUS.
     */
    public final static String PROPERTY_USETLS_ENABLED = PROPERTY_BASE + FIELD_LDAP_BITS + ".UseTLS";
    public static final String FIELD_ADDRESS = "Address";
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    public static final String FIELD_PORT = "Port";
    public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;
    public static final String FIELD_BASE_DN = "BaseDN";
    public static final String PROPERTY_BASE_DN = PROPERTY_BASE + FIELD_BASE_DN;

    private int status;
    /**
     * readData sizes its buffer from address.length, so the length of this array sets how many
     * address elements are read and written.
     */
    private byte[] address = new byte[4];
    private int port;
    private String baseDN;

    public LdapData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, String fqn) {
        // Passes -1 where MultiviewerStatusData passes its oid.
        super(pcs, configDataManager, -1, fqn);
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Only status goes through its setter and fires an event; port and baseDN are assigned
        // directly, and address keeps its current contents, which are all zeros on a new instance.
        setStatus(0);
        port = 389;//default
        baseDN = "";// default
    }

    public byte[] getAddress() {
        // Returns a copy, so callers cannot change the stored address without going through
        // setAddress.
        return Arrays.copyOf(this.address, this.address.length);
    }

    public void setAddress(byte[] address) {
        byte[] oldValue = this.address;
        // The stored array takes the argument's length, and readData and writeData then use that
        // length. A null argument throws NullPointerException before any event is fired.
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        int oldValue = this.port;
        this.port = port;
        firePropertyChange(PROPERTY_PORT, oldValue, this.port);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public boolean isUseTlsEnabled() {
        // TLS state is derived from status on every call, so it follows any change made through
        // setStatus or readData.
        return Utilities.areBitsSet(getStatus(), MultiviewerConstants.Network.Ldap.USETLS);
    }

    public void setUseTlsEnabled(final boolean useTLSEnabled) {
        final boolean oldValue = isUseTlsEnabled();
        // setStatus first fires PROPERTY_STATUS with the whole word, and then a second, boolean
        // event is fired under PROPERTY_USETLS_ENABLED. Listeners on either key therefore see the
        // toggle.
        setStatus(Utilities.setBits(status, useTLSEnabled, MultiviewerConstants.Network.Ldap.USETLS));
        firePropertyChange(PROPERTY_USETLS_ENABLED, oldValue, useTLSEnabled);
    }

    public String getBaseDN() {
        return baseDN;
    }

    public void setBaseDN(String baseDN) {
        String oldValue = this.baseDN;
        this.baseDN = baseDN;
        firePropertyChange(PROPERTY_BASE_DN, oldValue, this.baseDN);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // value is the old value recorded with the change event, so the cast must match the type
        // that setter fired. A mismatched type throws ClassCastException, and unknown keys are
        // ignored.
        if (PROPERTY_ADDRESS.equals(propertyName)) {
            setAddress(byte[].class.cast(value));
        } else if (PROPERTY_PORT.equals(propertyName)) {
            setPort(Integer.class.cast(value));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_BASE_DN.equals(propertyName)) {
            setBaseDN(String.class.cast(value));
        }
    }

    public void writeData(CfgWriter cfgWriter) throws ConfigException {

        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        cfgWriter.writeInteger(getStatus());

        // address bytes are written in reverse order
        for (int idx = address.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
            }
            // idx runs from length down to 1, so for address {192,168,0,1} the elements go to
            // write4Byte as 1, 0, 168, 192. readData must read in the same reversed order.
            cfgWriter.write4Byte(address[idx - 1]);
        }

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PORT});
        }

        cfgWriter.writeInteger(getPort());


        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), "SystemConfigData.SystemData.Info"});
        }
        // The 64 here must match the length in readData's readString, or every later field in the
        // stream shifts.
        cfgWriter.writeString(getBaseDN(), 64);

    }

    public void readData(CfgReader cfgReader) throws ConfigException {

        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // The value is read before the UI check, so the stream advances even when the field is
        // kept. Skipping the read would misalign every field after it.
        int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }

        // address bytes are read in reverse order
        byte[] newAddress = new byte[address.length];
        // This mirrors writeData: the first value read lands in the last slot. Filling a separate
        // buffer lets the whole address pass one UI check and fire one event.
        for (int idx = newAddress.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
            }
            newAddress[idx - 1] = cfgReader.read4ByteValue();
        }
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newAddress);
        }

        int port = cfgReader.readInteger();
        // Port is read unconditionally for the same alignment reason as status.
        if (!isPropertyChangedByUI(PROPERTY_PORT)) {
            setPort(port);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), PROPERTY_BASE_DN});
        }
        // The length matches the 64 used in writeData.
        String baseDN = cfgReader.readString(64);
        if (!isPropertyChangedByUI(PROPERTY_BASE_DN)) {
            setBaseDN(baseDN);
        }

    }


}
