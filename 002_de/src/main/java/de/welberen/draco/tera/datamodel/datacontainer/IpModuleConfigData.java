/*
 * Holds the configuration of one IP module and moves it between a key/value map, a JSON object and
 * a fixed-layout binary config stream. The module has a version, status, hostname and device
 * string, plus two port children created in the constructor. Every setter fires a property change
 * through the inherited support. The ports are returned as dependent commit/rollback objects, so
 * the inherited machinery reaches them too. readData and writeData visit fields in the same order
 * and both apply the same config-version check for the trailing device field, so any change to one
 * must be matched in the other.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.Version;

import java.lang.System.Logger.Level;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class IpModuleConfigData extends AbstractData implements DataObject, BaseObject {

    private final static System.Logger LOG = System.getLogger(IpModuleConfigData.class.getName());
    
    public static final String PROPERTY_BASE = "IpModuleConfigData.";
    public static final String FIELD_VERSION = "version";
    public static final String PROPERTY_VERSION = PROPERTY_BASE + FIELD_VERSION;
    public static final String FIELD_STATUS = "status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String FIELD_DEVICE = "device";
    public static final String PROPERTY_DEVICE = PROPERTY_BASE + FIELD_DEVICE;
    public static final String FIELD_HOSTNAME = "hostname";
    public static final String PROPERTY_HOSTNAME = PROPERTY_BASE + FIELD_HOSTNAME;

    /**
     * Set by read after a map import; isStatusAvailable tests for exact equality, so a status with
     * any other bit also set reads as not available.
     */
    public static final int STATUS_AVAILABLE = 0x0001;
    
    public static final String FIELD_PORT = "port";

    private String version = "1.0";
    private String device = "";
    private String hostname = "";
    private int status = 0;
    /**
     * Holds exactly two ports, added in the constructor and never resized; readJson indexes into
     * this list by position.
     */
    private final List<IpModulePortData> ports = new ArrayList<>();

    public IpModuleConfigData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        // Port oids carry the module oid in the upper 16 bits and the port index in the lower 16,
        // e.g. module oid 3 gives 0x30000 and 0x30001. The port masks the low half back out (0 and
        // 1) and uses it as its map-key suffix.
        int oId = (oid << 16);
        ports.add(new IpModulePortData(pcs, configDataManager, oId, getFqn() + ".port[0]"));
        oId |= 0x0001;
        ports.add(new IpModulePortData(pcs, configDataManager, oId, getFqn() + ".port[1]"));
        
        // Runs only after both ports exist, because getDependentCommitRollbacks hands out the
        // ports list.
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Goes through the setters, so each reset fires a property change; the ports are reset by
        // their own initDefaults.
        setVersion("1.0");
        setStatus(0);
        setDevice("");
        setHostname("");
        ports.forEach((portData) -> portData.initDefaults());
    }
    
    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        final String oldValue = this.version;
        this.version = version;
        firePropertyChange(PROPERTY_VERSION, oldValue, this.version);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(final String device) {
        final String oldValue = this.device;
        this.device = device;
        firePropertyChange(PROPERTY_DEVICE, oldValue, this.device);
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(final String hostname) {
        final String oldValue = this.hostname;
        this.hostname = hostname;
        firePropertyChange(PROPERTY_HOSTNAME, oldValue, this.hostname);
    }

    /**
     * The list is read-only, but the port objects in it are the live ones.
     */
    public List<IpModulePortData> getPorts() {
        return Collections.unmodifiableList(ports);
    }
    
    public boolean isStatusAvailable() {
        return getStatus() == STATUS_AVAILABLE;
    }
    
    
    @Override
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        return ports;
    }

    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if(PROPERTY_HOSTNAME.equals(propertyName)) {
            setHostname(String.class.cast(value));
        }
    }
    
    /**
     * A key that is absent leaves the current value unchanged. Each port is reset to defaults
     * before it reads, so values from an earlier load are cleared when their keys are missing.
     * Status becomes available at the end, whatever keys were found.
     */
    public void read(Map<String, String> currentConfig) {
        // version
        if( currentConfig.containsKey(FIELD_VERSION)) {
            setVersion(currentConfig.get(FIELD_VERSION));
        }
        
        // device
        if( currentConfig.containsKey(FIELD_DEVICE)) {
            setDevice(currentConfig.get(FIELD_DEVICE));
        }
        
        // host
        if( currentConfig.containsKey(FIELD_HOSTNAME)) {
            setHostname(currentConfig.get(FIELD_HOSTNAME));
        }
        // ports
        ports.forEach((portData) -> {
            portData.initDefaults();
            portData.read(currentConfig);
        });
        
        setStatus(STATUS_AVAILABLE);
    }
    
    /**
     * Status and device are not written to the map. Each port adds its own keys, suffixed with its
     * index.
     */
    public void write(Map<String, String> currentConfig) {
        currentConfig.put(FIELD_VERSION, getVersion());
        currentConfig.put(FIELD_HOSTNAME, getHostname());
        
        ports.forEach((portData) -> {
            portData.write(currentConfig);
        });
    }
    
    public void readJson(final JSONObject jCollection) {
        // A missing hostname key yields the string "null", because String.valueOf turns a null
        // Object into that text.
        String hostName = String.valueOf(jCollection.get(FIELD_HOSTNAME));
        setHostname(hostName);
        
        // Entries map to ports by position. A third entry throws IndexOutOfBoundsException, and a
        // value that is not a JSONArray fails the cast.
        JSONArray jaPorts = (JSONArray) jCollection.get(FIELD_PORT);
        
        if(jaPorts != null) {
            int i = 0;
            for (Object oPort : jaPorts) {
                ports.get(i).readJson((JSONObject) oPort);
                i++;
            }
        }
    }

    public void write(JSONObject jCollection) {
    }
    
    /**
     * Binary layout: an 8-char version, an integer status and a 32-char hostname, then each port's
     * block in list order, then, for newer configs only, a 16-char device.
     */
    public void readData(CfgReader reader) throws ConfigException {
        boolean log = LOG.isLoggable(Level.DEBUG);
        if(log) LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[] { getFqn(), FIELD_VERSION });
        String version = reader.readString(8);
        setVersion(version);
        
        if(log) LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[] { getFqn(), FIELD_STATUS });
        int status = reader.readInteger();
        setStatus(status);
        
        if(log) LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[] { getFqn(), FIELD_HOSTNAME });
        String hostname = reader.readString(32);
        setHostname(hostname);
        
        for (IpModulePortData port : ports) {
            port.readData(reader);
        }
        
        // device field only present in newer config versions
        if(Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0402)) {
            if(log) LOG.log(Level.DEBUG, "reading {0}.{1}", new Object[] {getFqn(), FIELD_DEVICE});
            String device = reader.readString(16);
            setDevice(device);
        }
    }

    /**
     * Mirrors readData field for field and in the same order; the two must change together to keep
     * the stream aligned.
     */
    public void writeData(CfgWriter writer) throws ConfigException {
        boolean log = LOG.isLoggable(Level.DEBUG);
        if(log) LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[] { getFqn(), FIELD_VERSION });
        writer.writeString(getVersion(), 8);
        
        if(log) LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[] { getFqn(), FIELD_STATUS });
        writer.writeInteger(getStatus());
        
        if(log) LOG.log(Level.DEBUG, "writing {0}.{1}", new Object[] { getFqn(), FIELD_HOSTNAME });
        writer.writeString(getHostname(), 32);
        
        for (IpModulePortData port : ports) {
            port.writeData(writer);
        }
        
        // device field only present in newer config versions
        if(Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.V0402)) {
            writer.writeString(getDevice(), 16);
        }
    }

    // not implemented for pojo
    @Override
    public void delete() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void delete(boolean fire) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getId() {
        // The identity exposed through DataObject is the object id given at construction.
        return getOId();
    }

    @Override
    public String getName() {
        // The display name is the hostname.
        return getHostname();
    }

}
