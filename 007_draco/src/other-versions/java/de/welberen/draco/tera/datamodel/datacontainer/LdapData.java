/*
 * Holds a status, a four-byte address, a port and a base DN string, with setters that fire
 * property changes through AbstractData. rollbackImplImpl restores a single value by property
 * name. writeData and readData serialize the four values in one fixed order: status, address bytes
 * from last to first, port, then a string of width 64. The reader relies on that same order, so
 * the two methods must stay mirror images. On read, every value is consumed, but it is applied
 * only when isPropertyChangedByUI reports no UI edit for that property, so such edits survive a
 * reload.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LdapData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(LdapData.class.getName());
    
    // <editor-fold defaultstate="collapsed" desc="Property-Names">    
    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_BASE = "SystemConfigData.LdapData.";
    
    /**
     * Name der Bean-Property.
     */
    public static final String FIELD_STATUS = "Status";
    
    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    
    /**
     * Name der Bean-Property.
     */
    public static final String FIELD_ADDRESS = "Address";

    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_ADDRESS = PROPERTY_BASE + FIELD_ADDRESS;
    
    /**
     * Name der Bean-Property.
     */
    public static final String FIELD_PORT = "Port";

    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_PORT = PROPERTY_BASE + FIELD_PORT;

    
    /**
     * Name der Bean-Property.
     */
    public static final String FIELD_BASE_DN = "BaseDN";
    
    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_BASE_DN = PROPERTY_BASE + FIELD_BASE_DN;

    // </editor-fold>
    
    
    private int status;

    /**
     * Four zero bytes until set; initDefaults does not reset it, and its length decides how many
     * address values writeData and readData handle.
     */
    private byte[] address = new byte[4];
    
    private int port;
    
    private String baseDN;

    public LdapData(CustomPropertyChangeSupport p, ConfigDataManager mgr, String fqn) {
        super(p, mgr, -1, fqn);
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Only status goes through its setter and fires an event; port 389 and the empty base DN
        // are assigned straight to the fields without notification.
        setStatus(0);
        port = 389;
        baseDN = "";
    }

    public byte[] getAddress() {
        // Returns a copy, so callers cannot change the stored bytes.
        return Arrays.copyOf(address, address.length);
    }

    public void setAddress(byte[] address) {
        byte[] oldValue = this.address;
        // Copies using the argument's length, so a null argument throws NullPointerException. An
        // array of another length changes how many bytes are later written and read.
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

    public String getBaseDN() {
        return baseDN;
    }

    public void setBaseDN(String baseDN) {
        String oldValue = this.baseDN;
        this.baseDN = baseDN;
        firePropertyChange(PROPERTY_BASE_DN, oldValue, this.baseDN);
    }

    @Override
    protected void rollbackImplImpl(String propertyname, int[] indizes, Object beforeValue) {
        // Unknown property names are ignored. beforeValue must have the named property's type, or
        // the cast throws ClassCastException.
        if (PROPERTY_ADDRESS.equals(propertyname)) {
            this.setAddress(byte[].class.cast(beforeValue));
        } else if (PROPERTY_PORT.equals(propertyname)) {
            this.setPort(Integer.class.cast(beforeValue));
        } else if (PROPERTY_STATUS.equals(propertyname)) {
            this.setStatus(Integer.class.cast(beforeValue));
        } else if (PROPERTY_BASE_DN.equals(propertyname)) {
            this.setBaseDN(String.class.cast(beforeValue));
        }
    }

    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{ getFqn(), FIELD_STATUS});
        }
        cfgWriter.writeInteger(getStatus());
        // Walks from the last index to the first, so the address {10,0,0,1} goes out as 1, 0, 0,
        // 10, each through write4Byte.
        for (int idx = address.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "writing {0}.{1}[{2}]", new Object[]{ getFqn(), FIELD_ADDRESS, idx - 1});
            }
            cfgWriter.write4Byte(address[idx - 1]);
        }
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{ getFqn(), FIELD_PORT});
        }
        cfgWriter.writeInteger(getPort());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{ getFqn(), "SystemConfigData.SystemData.Info"});
        }
        // The base DN goes into a field of size 64, and readData reads it back with the same size.
        cfgWriter.writeString(getBaseDN(), 64);
    }
    
    public void readData(final CfgReader cfgReader) throws ConfigException {
        Level logLevel = Level.FINER;
        boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{ getFqn(), FIELD_STATUS});
        }
        final int status = cfgReader.readInteger();
        // The value is read even when it is not applied, so the reader stays positioned at the
        // next field.
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }
        // Sized from the current address array so the count matches what writeData emits. The
        // first value read lands in the last index, which undoes the reversed write order.
        final byte[] newAddress = new byte[address.length];
        for (int idx = newAddress.length; idx > 0; idx--) {
            if (isLoggable) {
                LOG.log(logLevel, "reading {0}.{1}[{2}]", new Object[]{ getFqn(), FIELD_ADDRESS, idx - 1});
            }
            newAddress[idx - 1] = cfgReader.read4ByteValue();
        }
        if (!isPropertyChangedByUI(PROPERTY_ADDRESS)) {
            setAddress(newAddress);
        }
        final int port = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_PORT)) {
            setPort(port);
        }
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{ getFqn(), PROPERTY_BASE_DN});
        }
        final String baseDN = cfgReader.readString(64);
        if (!isPropertyChangedByUI(PROPERTY_BASE_DN)) {
            setBaseDN(baseDN);
        }
    }
}
