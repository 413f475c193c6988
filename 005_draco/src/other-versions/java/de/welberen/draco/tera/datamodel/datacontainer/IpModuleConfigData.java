/*
 * Holds an IP module's configuration (version, status, device and hostname strings) plus exactly
 * two IpModulePortData children, and moves that state between three forms: a flat string map
 * (read/write), a JSON object (readJson) and a binary config stream (readData/writeData). Every
 * setter fires a property change through the inherited support. The ports are returned as this
 * object's dependent commit/rollback participants. Binary reading and writing must keep the same
 * field order and widths, and the trailing device field is present only when both sides pass the
 * same config-version check.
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

    private static final System.Logger LOG = System.getLogger(IpModuleConfigData.class.getName());

    public static final String PROPERTY_BASE = "IpModuleConfigData.";  // NOI18N
    public static final String FIELD_VERSION = "version";  // NOI18N
    public static final String PROPERTY_VERSION = PROPERTY_BASE + FIELD_VERSION;
    public static final String FIELD_STATUS = "status";  // NOI18N
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String FIELD_DEVICE = "device";
    public static final String PROPERTY_DEVICE = PROPERTY_BASE + FIELD_DEVICE;
    public static final String FIELD_HOSTNAME = "hostname";  // NOI18N
    public static final String PROPERTY_HOSTNAME = PROPERTY_BASE + FIELD_HOSTNAME;
    public static final String FIELD_PORT = "port";  // NOI18N

    /**
     * read(Map) sets the status to this value. isStatusAvailable compares the whole status for
     * equality, so any other bit set makes it report false.
     */
    public static final int STATUS_AVAILABLE = 0x01;

    private String version = "1.0";  // NOI18N
    private String device = "";  // NOI18N
    private String hostname = "";  // NOI18N
    private int status;
    /**
     * Filled with exactly two ports in the constructor. Callers get only an unmodifiable view, so
     * the count cannot change from outside.
     */
    private final List<IpModulePortData> ports = new ArrayList<>();

    public IpModuleConfigData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);

        // Each port's object id is this object's id shifted into the upper 16 bits, with the port
        // index in the low bits. For oid 3, port[0] gets 0x30000 and port[1] gets 0x30001. An oid
        // of 0x10000 or more has its top bits shifted out.
        int oid1 = oid << 16;
        ports.add(new IpModulePortData(pcs, configDataManager, oid1, getFqn() + ".port[0]"));  // NOI18N
        oid1 |= 0x00000001;
        ports.add(new IpModulePortData(pcs, configDataManager, oid1, getFqn() + ".port[1]"));  // NOI18N
        initCommitRollback();
    }

    /**
     * Resets every field through its setter, so listeners see each change, and then resets each
     * port.
     */
    @Override
    public void initDefaults() {
        setVersion("1.0");  // NOI18N
        setStatus(0);
        setDevice(""); // NOI18N
        setHostname(""); // NOI18N
        for (IpModulePortData port : ports) {
            port.initDefaults();
        }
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

    public void setStatus(final int status) {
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
     * The view is backed by the live list, so the port objects themselves can still be changed
     * through it.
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

    /**
     * Only the hostname property is restored here; any other property name passes through with no
     * effect.
     */
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_HOSTNAME.equals(propertyName)) {
            setHostname(String.class.cast(value));
        }
    }

    /**
     * Only keys present in the map are applied, so absent keys keep their current values. Each
     * port is reset to defaults before it reads, so a port key missing from the map ends at its
     * default rather than its old value. Status is then forced to STATUS_AVAILABLE, whatever the
     * map held.
     */
    public void read(Map<String, String> props) {
        if (props.containsKey(FIELD_VERSION)) {
            setVersion(props.get(FIELD_VERSION));
        }

        if (props.containsKey(FIELD_DEVICE)) {
            setDevice(props.get(FIELD_DEVICE));
        }

        if (props.containsKey(FIELD_HOSTNAME)) {
            setHostname(props.get(FIELD_HOSTNAME));
        }

        for (IpModulePortData moduleConfigData : ports) {
            moduleConfigData.initDefaults();
            moduleConfigData.read(props);
        }

        setStatus(STATUS_AVAILABLE);
    }

    /**
     * Puts version and hostname, then whatever each port writes. Device and status are not put
     * into the map.
     */
    public void write(Map<String, String> props) {
        props.put(FIELD_VERSION, getVersion());
        props.put(FIELD_HOSTNAME, getHostname());

        for (IpModulePortData data : ports) {
            data.write(props);
        }
    }

    public void readJson(JSONObject json) {
        // String.valueOf turns a missing hostname key into the text "null" instead of a null
        // reference.
        final String hostName = String.valueOf(json.get(FIELD_HOSTNAME));
        setHostname(hostName);

        // Array elements are applied by position to the existing ports and cast to JSONObject. An
        // array with more than two entries makes ports.get throw IndexOutOfBoundsException.
        JSONArray jaPorts = (JSONArray) json.get(FIELD_PORT);
        if (jaPorts != null) {
            int id = 0;
            for (Object portObj : jaPorts) {
                ports.get(id).readJson((JSONObject) portObj);
                id++;
            }
        }
    } 

    public void write(JSONObject json) {
    }

    /**
     * Reads version (8), status, hostname (32), each port, then device (16) for newer configs.
     * writeData emits the same sequence, so the two methods must change together.
     */
    public void readData(final CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.DEBUG;
        // Checked once, so the debug calls below cost nothing when DEBUG is off.
        final boolean isLoggable = LOG.isLoggable(logLevel);

        String value;

        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", getFqn(), FIELD_VERSION);
        }
        value = cfgReader.readString(8);
        setVersion(value); 

        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", getFqn(), FIELD_STATUS);
        }
        int status = cfgReader.readInteger();
        setStatus(status);

        if (isLoggable) {
            LOG.log(Level.DEBUG, "reading {0}.{1}", getFqn(), FIELD_HOSTNAME);
        }
        value = cfgReader.readString(32);
        setHostname(value);

        for (IpModulePortData data : ports) {
            data.readData(cfgReader);
        }

        // The device is read only when the config metadata version meets these thresholds. For
        // older configs it keeps its previous value.
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.ClassicConfig.V0402, Version.NextGenConfig.V0100)) {
            if (isLoggable) {
                LOG.log(Level.DEBUG, "reading {0}.{1}", getFqn(), FIELD_DEVICE);
            }
            value = cfgReader.readString(16);
            setDevice(value);
        }
    }

    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_VERSION);
        }
        cfgWriter.writeString(getVersion(), 8);

        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_STATUS);
        }
        cfgWriter.writeInteger(getStatus());

        if (isLoggable) {
            LOG.log(Level.DEBUG, "writing {0}.{1}", getFqn(), FIELD_HOSTNAME);
        }
        cfgWriter.writeString(getHostname(), 32);

        for (IpModulePortData data : ports) {
            data.writeData(cfgWriter);
        }

        // Uses the same version check as readData, so the device field is written exactly when a
        // reader expects it.
        if (Version.greaterOrEquals(getConfigDataManager().getConfigMetaData().getVersion(), Version.ClassicConfig.V0402, Version.NextGenConfig.V0100)) {
            cfgWriter.writeString(getDevice(), 16);
        }
    }

    @Override
    public void delete() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void delete(boolean deep) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getId() {
        return getOId();
    }

    /**
     * The hostname doubles as the object's display name.
     */
    @Override
    public String getName() {
        return getHostname();
    }

}
