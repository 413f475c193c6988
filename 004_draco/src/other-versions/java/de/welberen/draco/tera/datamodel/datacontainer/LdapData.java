/*
 * Holds the LDAP settings of the system configuration: a status word, a four-byte server address,
 * a port and a base DN. Within status, mask 2 is read and written as the use-TLS flag. Every
 * setter fires a property-change event with the old and new values, and rollbackImplImpl restores
 * a property by name through those setters. readData and writeData share one field order: status,
 * the address bytes from the last index down to the first, port, then a 64-character base DN.
 * readData keeps any property that isPropertyChangedByUI reports as edited.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LdapData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(LdapData.class.getName());
    /**
     * Property prefix for all properties
     */
    public static final String PROPERTY_BASE = "SystemConfigData.LdapData.";
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String FIELD_LDAP_BITS = "LdapBits";
    public static final String PROPERTY_USETLS_ENABLED = PROPERTY_BASE + FIELD_LDAP_BITS + ".UseTLS";
    public static final String FIELD_ADDRESS = "Address";
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    public static final String FIELD_PORT = "Port";
    public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;
    public static final String FIELD_BASE_DN = "BaseDN";
    public static final String PROPERTY_BASE_DN = PROPERTY_BASE + FIELD_BASE_DN;
    
    private int status;
    /**
     * Starts at length 4, but readData and writeData use the current length, which setAddress
     * takes from its argument.
     */
    private byte[] address = new byte[4];
    private int port;
    private String baseDN;

    /**
     * Passes -1 as oid to the base class, then calls initCommitRollback once the base constructor
     * has run.
     */
    public LdapData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, String fqn) {
        super(pcs, configDataManager, -1, fqn);
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Only status goes through its setter and fires an event; port and baseDN are assigned
        // directly, and address keeps its current bytes. 389 is the standard LDAP port.
        setStatus(0);
        port = 389;
        baseDN = "";
    }

    public byte[] getAddress() {
        // Returns a copy, so a caller cannot change the held address without going through
        // setAddress.
        return Arrays.copyOf(address, address.length);
    }

    public void setAddress(byte[] address) {
        final byte[] oldValue = this.address;
        // The copy takes the argument's own length; a null argument makes Arrays.copyOf throw
        // NullPointerException before the field changes.
        this.address = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        final int oldValue = this.port;
        this.port = port;
        firePropertyChange(PROPERTY_PORT, oldValue, this.port);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public boolean isUseTlsEnabled() {
        // Derived from status rather than stored, so it changes whenever status does.
        return Utilities.areBitsSet(getStatus(), 2);
    }

    public void setUseTlsEnabled(boolean enabled) {
        // The old flag is taken before setStatus, or it would already reflect the new bits. Two
        // events result: PROPERTY_STATUS from setStatus, then PROPERTY_USETLS_ENABLED.
        final boolean oldValue = isUseTlsEnabled();
        setStatus(Utilities.setBits(status, enabled, 2));
        firePropertyChange(PROPERTY_USETLS_ENABLED, oldValue, enabled);
    }

    public String getBaseDN() {
        return baseDN;
    }

    public void setBaseDN(String baseDN) {
        final String oldValue = this.baseDN;
        this.baseDN = baseDN;
        firePropertyChange(PROPERTY_BASE_DN, oldValue, this.baseDN);
    }

    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        // Matches the name against the four stored properties and calls the setter with the saved
        // value, which fires the usual change event. indizes is not consulted and unknown names
        // are ignored. The TLS flag needs no case, because restoring PROPERTY_STATUS restores its
        // bit.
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
        Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        cfgWriter.writeInteger(getStatus());
        // Walks the address backwards, so for {a, b, c, d} the bytes go out as d, c, b, a.
        // readData fills indices in the same backwards order, so the array round-trips unchanged.
        for (int idx = address.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{getFqn(), FIELD_ADDRESS, idx - 1});
            }
            cfgWriter.write4Byte(address[idx - 1]);
        }
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PORT});
        }
        cfgWriter.writeInteger(getPort());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_BASE_DN});
        }
        cfgWriter.writeString(getBaseDN(), 64);
    }

    public void readData(CfgReader cfgReader) throws ConfigException {
        Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        // Built at the current address length and assigned only after all its reads, so a
        // ConfigException part-way through leaves address untouched, though status may already be
        // set.
        byte[] newAddress = new byte[address.length];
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
        if (!isPropertyChangedByUI(PROPERTY_PORT)) {
            setPort(port);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), PROPERTY_BASE_DN});
        }
        // 64 is the fixed base DN slot, matching writeString(..., 64) in writeData.
        String baseDN = cfgReader.readString(64);
        if (!isPropertyChangedByUI(PROPERTY_BASE_DN)) {
            setBaseDN(baseDN);
        }
    }

}
