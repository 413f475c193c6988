/*
 * Holds the LDAP settings: a status word whose bits also carry the TLS and bind-DN switches, four
 * server addresses, four ports, and the DN, search-base and password strings. Every setter fires a
 * property change, and rollbackImplImpl maps a property name back to its setter to undo a change.
 * readData and writeData use a binary layout that depends on the config version read from
 * getConfigDataManager(): from V0402 on they handle four ports and four wide strings, and before
 * it only one port and a 64-wide base DN. During a read, each value is consumed from the stream
 * but applied only when isPropertyChangedByUI reports no UI edit for its key.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;

import java.util.Arrays;

/**
 * LDAP Data
 */
public class LdapData extends AbstractData {

    private static final System.Logger LOG = System.getLogger(LdapData.class.getName());

    /**
     * Keys are built from this prefix, e.g. "SystemConfigData.LdapData.Port"; rollbackImplImpl
     * matches on them.
     */
    public static final String PROPERTY_BASE = "SystemConfigData.LdapData.";

    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;

    public static final String FIELD_LDAP_BITS = "LdapBits";
    /**
     * Key for the TLS bit inside status; it has no field of its own and is fired only by
     * setUseTlsEnabled.
     */
    public static final String PROPERTY_USETLS = PROPERTY_BASE + FIELD_LDAP_BITS + ".UseTLS";

    public static final String FIELD_ADDRESS1 = "Address1";
    public static final String PROPERTY_ADDRESS1 = PROPERTY_BASE + FIELD_ADDRESS1;

    public static final String FIELD_ADDRESS2 = "Address2";
    public static final String PROPERTY_ADDRESS2 = PROPERTY_BASE + FIELD_ADDRESS2;

    public static final String FIELD_ADDRESS3 = "Address3";
    public static final String PROPERTY_ADDRESS3 = PROPERTY_BASE + FIELD_ADDRESS3;

    public static final String FIELD_ADDRESS4 = "Address4";
    public static final String PROPERTY_ADDRESS4 = PROPERTY_BASE + FIELD_ADDRESS4;

    public static final String FIELD_PORT = "Port";
    public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;

    public static final String FIELD_PORT1 = "Port1";
    public static final String PROPERTY_PORT1 = PROPERTY_BASE + FIELD_PORT1;

    public static final String FIELD_PORT2 = "Port2";
    public static final String PROPERTY_PORT2 = PROPERTY_BASE + FIELD_PORT2;

    public static final String FIELD_PORT3 = "Port3";
    public static final String PROPERTY_PORT3 = PROPERTY_BASE + FIELD_PORT3;

    public static final String FIELD_PORT4 = "Port4";
    public static final String PROPERTY_PORT4 = PROPERTY_BASE + FIELD_PORT4;

    public static final String FIELD_BIND_DN_ENABLED = "BindDNEnabled";
    public static final String PROPERTY_BIND_DN_ENABLED = PROPERTY_BASE + FIELD_BIND_DN_ENABLED;

    public static final String FIELD_BASE_DN = "BaseDN";
    public static final String PROPERTY_BASE_DN = PROPERTY_BASE + FIELD_BASE_DN;

    public static final String FIELD_SEARCH_BASE = "SearchBase";
    public static final String PROPERTY_SEARCH_BASE = PROPERTY_BASE + FIELD_SEARCH_BASE;

    public static final String FIELD_BIND_DN = "BindDN";
    public static final String PROPERTY_BIND_DN = PROPERTY_BASE + FIELD_BIND_DN;

    public static final String FIELD_BIND_PWD = "BindPwd";
    public static final String PROPERTY_BIND_PWD = PROPERTY_BASE + FIELD_BIND_PWD;

    private int status;
    private byte[] address1 = new byte[4];
    private byte[] address2 = new byte[4];
    private byte[] address3 = new byte[4];
    private byte[] address4 = new byte[4];
    /**
     * Shared by all four server slots; getPort1 to getPort4 use indices 0 to 3, and one
     * PROPERTY_PORT key plus the index identifies a change.
     */
    private final int[] port = createArrayInt(4);

    private String baseDN;
    private String searchBase;
    private String bindDN;
    private String bindPwd;

    /**
     * C'tor.
     */
    public LdapData(CustomPropertyChangeSupport pcs,
            ConfigDataManager configDataManager, String fqn) {
        // No object id is given here, so -1 is passed; initCommitRollback runs once the base state
        // is built.
        super(pcs, configDataManager, -1, fqn);
        initCommitRollback();
    }

    /**
     * Each port defaults to 389, and the four strings become empty; the address arrays keep their
     * current bytes.
     */
    @Override
    public void initDefaults() {
        setStatus(0);
        for (int i = 0; i < port.length; i++) {
            port[i] = 389;
        }

        baseDN = "";
        searchBase = "";
        bindDN = "";
        bindPwd = "";
    }

    /**
     * Returns a copy, so callers cannot change the stored address; the setter copies its input
     * too, and a null argument makes Arrays.copyOf throw NullPointerException.
     */
    public byte[] getAddress1() {
        return Arrays.copyOf(address1, address1.length);
    }

    public void setAddress1(byte[] address) {
        byte[] oldValue = address1;
        address1 = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS1, oldValue, address1);
    }

    public byte[] getAddress2() {
        return Arrays.copyOf(address2, address2.length);
    }

    public void setAddress2(byte[] address) {
        byte[] oldValue = address2;
        address2 = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS2, oldValue, address2);
    }

    public byte[] getAddress3() {
        return Arrays.copyOf(address3, address3.length);
    }

    public void setAddress3(byte[] address) {
        byte[] oldValue = address3;
        address3 = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS3, oldValue, address3);
    }

    public byte[] getAddress4() {
        return Arrays.copyOf(address4, address4.length);
    }

    public void setAddress4(byte[] address) {
        byte[] oldValue = address4;
        address4 = Arrays.copyOf(address, address.length);
        firePropertyChange(PROPERTY_ADDRESS4, oldValue, address4);
    }

    public int getPort(int idx) {
        return port[idx];
    }

    /**
     * The event carries the index, so listeners and rollback know which of the four ports changed;
     * an index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public void setPort(int idx, int port) {
        int oldValue = this.port[idx];
        this.port[idx] = port;
        firePropertyChange(PROPERTY_PORT, oldValue, this.port[idx], idx);
    }

    public int getPort1() {
        return getPort(0);
    }

    public void setPort1(int port) {
        setPort(0, port);
    }

    public int getPort2() {
        return getPort(1);
    }

    public void setPort2(int port) {
        setPort(1, port);
    }

    public int getPort3() {
        return getPort(2);
    }

    public void setPort3(int port) {
        setPort(2, port);
    }

    public int getPort4() {
        return getPort(3);
    }

    public void setPort4(int port) {
        setPort(3, port);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    /**
     * Reads the flag from the current status rather than from a separate field.
     */
    public boolean isUseTlsEnabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(getStatus(), TeraConstants.Network.Ldap.USETLS);
    }

    /**
     * Goes through setStatus, so two events fire: PROPERTY_STATUS with the whole word, then
     * PROPERTY_USETLS with the boolean.
     */
    public void setUseTlsEnabled(boolean enabled) {
        boolean oldValue = isUseTlsEnabled();
        setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(status, enabled, TeraConstants.Network.Ldap.USETLS));
        firePropertyChange(PROPERTY_USETLS, oldValue, enabled);
    }

    public boolean isBindDnEnabled() {
        return de.welberen.draco.datamodel.utils.Utilities.areBitsSet(getStatus(), TeraConstants.Network.Ldap.BINDDN);
    }

    /**
     * Same two-event pattern as the TLS switch, on the BINDDN bit.
     */
    public void setBindDnEnabled(boolean enabled) {
        boolean oldValue = isBindDnEnabled();
        setStatus(de.welberen.draco.datamodel.utils.Utilities.setBits(status, enabled, TeraConstants.Network.Ldap.BINDDN));
        firePropertyChange(PROPERTY_BIND_DN_ENABLED, oldValue, enabled);
    }

    public String getBaseDN() {
        return baseDN;
    }

    public void setBaseDN(String baseDN) {
        String oldValue = this.baseDN;
        this.baseDN = baseDN;
        firePropertyChange(PROPERTY_BASE_DN, oldValue, this.baseDN);
    }

    public String getSearchBase() {
        return searchBase;
    }

    public void setSearchBase(String searchBase) {
        String oldValue = this.searchBase;
        this.searchBase = searchBase;
        firePropertyChange(PROPERTY_SEARCH_BASE, oldValue, this.searchBase);
    }

    public String getBindDN() {
        return bindDN;
    }

    public void setBindDN(String bindDN) {
        String oldValue = this.bindDN;
        this.bindDN = bindDN;
        firePropertyChange(PROPERTY_BIND_DN, oldValue, this.bindDN);
    }

    public String getBindPwd() {
        return bindPwd;
    }

    public void setBindPwd(String bindPwd) {
        String oldValue = this.bindPwd;
        this.bindPwd = bindPwd;
        firePropertyChange(PROPERTY_BIND_PWD, oldValue, this.bindPwd);
    }

    /**
     * Undo step: matches the property name and calls that setter with the old value, which fires a
     * new change event. Names it does not list, such as the bit keys, fall through with no action;
     * their state is restored through PROPERTY_STATUS.
     */
    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
        if (PROPERTY_ADDRESS1.equals(propertyName)) {
            this.setAddress1((byte[]) byte[].class.cast(value));
        } else if (PROPERTY_ADDRESS2.equals(propertyName)) {
            this.setAddress2((byte[]) byte[].class.cast(value));
        } else
        if (PROPERTY_ADDRESS3.equals(propertyName)) {
            this.setAddress3((byte[]) byte[].class.cast(value));
        } else
        if (PROPERTY_ADDRESS4.equals(propertyName)) {
            this.setAddress4((byte[]) byte[].class.cast(value));
        } else
        if (PROPERTY_PORT.equals(propertyName)) {
            // The first element of indizes selects the port slot recorded when setPort fired.
            this.setPort(indizes[0], Integer.class.cast(value));
        } else
        if (PROPERTY_STATUS.equals(propertyName)) {
            this.setStatus(Integer.class.cast(value));
        } else if (PROPERTY_BASE_DN.equals(propertyName)) {
            this.setBaseDN(String.class.cast(value));
        } else if (PROPERTY_SEARCH_BASE.equals(propertyName)) {
            this.setSearchBase(String.class.cast(value));
        } else if (PROPERTY_BIND_DN.equals(propertyName)) {
            this.setBindDN(String.class.cast(value));
        } else if (PROPERTY_BIND_PWD.equals(propertyName)) {
            this.setBindPwd(String.class.cast(value));
        }
    }

    /**
     * Layout: status, four address integers, then one or four ports, base DN, and from V0402 on
     * three more strings.
     */
    public void writeData(CfgWriter cfgWriter)
    throws ConfigException {

        // einzelnen Felder

        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_STATUS);
        }

        cfgWriter.writeInteger(getStatus());

        // The format version decides both the address conversion and which fields are written
        // below.
        final int version = getConfigDataManager().getConfigMetaData().getVersion();
        final int[] address = Utilities.convertToInt(address1, address2, address3, address4, version, Version.V0402);

        // Writes the converted integers from the last index down to index 0, the reverse of array
        // order; readData's loop mirrors this.
        for (int idx = address.length; idx > 0; idx--) {

            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), FIELD_ADDRESS1, idx - 1);
            }

            cfgWriter.writeInteger(address[idx - 1]);
        }

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_PORT);
        }

        // From V0402 on all four ports are written; earlier formats have room for port 0 only.
        if (Version.greaterOrEquals(version, Version.V0402)) {
            for (int idx = 0; idx < port.length; idx++) {

                if (isLoggable) {
                    LOG.log(logLevel, "writing {0}.{1}[{2}]", getFqn(), PROPERTY_PORT, idx);
                }

                cfgWriter.writeInteger(getPort(idx));
            }
        }
        else {
            cfgWriter.writeInteger(getPort(0));
        }

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", getFqn(), PROPERTY_BASE_DN);
        }

        // Base DN width grows with the version: 256 from V0402, 64 before.
        int baseSize = Version.greaterOrEquals(version, Version.V0402) ? 256 : 64;
        cfgWriter.writeString(getBaseDN(), baseSize);

        // From V0402 the strings take 256+256+256+128 = 896 width units after the base DN; older
        // formats end after the base DN.
        if (Version.greaterOrEquals(version, Version.V0402)) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), PROPERTY_SEARCH_BASE);
            }
            cfgWriter.writeString(getSearchBase(), 256);

            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), PROPERTY_BIND_DN);
            }
            cfgWriter.writeString(getBindDN(), 256);

            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}", getFqn(), PROPERTY_BIND_PWD);
            }
            cfgWriter.writeString(getBindPwd(), 128);
        }
    }

    /**
     * Reads the same layout as writeData, checking the version once the address integers are read.
     */
    public void readData(CfgReader cfgReader)
    throws ConfigException {

        // einzelnen Felder

        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_STATUS);
        }

        // Status also carries the TLS and bind-DN bits, so skipping it on a UI edit keeps those
        // switches too.
        int status = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }

        // Four integers are read into a scratch array before any address is set, so the stream
        // position does not depend on the UI checks.
        final int[] newAddress = new int[address1.length];

        // Fills from index 3 down to 0, so the first integer read lands in newAddress[3].
        for (int idx = newAddress.length; idx > 0; idx--) {

            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), FIELD_ADDRESS1, idx - 1);
            }

             newAddress[idx - 1] = cfgReader.readInteger();
        }

        final int version = getConfigDataManager().getConfigMetaData().getVersion();
        // Address1 is taken from index 3, the first integer read; Address2 uses 2, Address3 uses 1
        // and Address4 uses 0.
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS1)) {
            setAddress1(Utilities.convertToByte(newAddress, 3, version, Version.V0402));
        }

        if (!isPropertyChangedByUI(PROPERTY_ADDRESS2)) {
            setAddress2(Utilities.convertToByte(newAddress, 2, version, Version.V0402));
        }

        if (!isPropertyChangedByUI(PROPERTY_ADDRESS3)) {
            setAddress3(Utilities.convertToByte(newAddress, 1, version, Version.V0402));
        }

        if (!isPropertyChangedByUI(PROPERTY_ADDRESS4)) {
            setAddress4(Utilities.convertToByte(newAddress, 0, version, Version.V0402));
        }

        // Port count follows the version, as in writeData; the single PROPERTY_PORT check covers
        // all four slots at once.
        if (Version.greaterOrEquals(version, Version.V0402)) {
            for (int idx = 0; idx < port.length; idx++) {

                if (isLoggable) {
                    LOG.log(logLevel, "reading {0}.{1}[{2}]", getFqn(), PROPERTY_PORT, idx);
                }

                final int port = cfgReader.readInteger();
                if (!isPropertyChangedByUI(PROPERTY_PORT)) {
                    setPort(idx, port);
                }
            }
        }
        else {
            // Older formats hold one port; it goes to slot 0, and slots 1 to 3 keep their current
            // values.
            final int port = cfgReader.readInteger();
            if (!isPropertyChangedByUI(PROPERTY_PORT)) {
                setPort(0, port);
            }
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", getFqn(), PROPERTY_BASE_DN);
        }

        // Must match writeData's width exactly, or every later field would be read from the wrong
        // offset.
        int baseSize = Version.greaterOrEquals(version, Version.V0402) ? 256 : 64;
        final String baseDN = cfgReader.readString(baseSize);
        if (!isPropertyChangedByUI(PROPERTY_BASE_DN)) {
            setBaseDN(baseDN);
        }

        // Pre-V0402 streams have no search base, bind DN or password, so these fields keep their
        // current values.
        if (Version.greaterOrEquals(version, Version.V0402)) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}", getFqn(), PROPERTY_SEARCH_BASE);
            }
            final String searchBase = cfgReader.readString(256);
            if (!isPropertyChangedByUI(PROPERTY_SEARCH_BASE)) {
                setSearchBase(searchBase);
            }

            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}", getFqn(), PROPERTY_BIND_DN);
            }
            final String bindDN = cfgReader.readString(256);
            if (!isPropertyChangedByUI(PROPERTY_BIND_DN)) {
                setBindDN(bindDN);
            }

            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}", getFqn(), PROPERTY_BIND_PWD);
            }
            final String bindPwd = cfgReader.readString(128);
            if (!isPropertyChangedByUI(PROPERTY_BIND_PWD)) {
                setBindPwd(bindPwd);
            }
        }
    }

}
