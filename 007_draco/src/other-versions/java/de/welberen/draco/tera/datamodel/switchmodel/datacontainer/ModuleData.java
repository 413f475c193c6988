/*
 * Models one switch module as four fields: type, port count, a status bit word and a free-text
 * version string. Each setter fires a property change under its PROPERTY_ name. Static
 * transformers turn a ModuleData into one display value and return any other object unchanged. The
 * status transformer maps exact codes to localized texts and falls back to single-bit tests. The
 * version string is split on whitespace into positional tokens read as name, type, ports, version
 * and date. readData and writeData move the fields in one fixed order, so they must change
 * together. Rollback restores a field by its property name through the matching setter.
 */
package de.welberen.draco.tera.datamodel.switchmodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.utils.BitFieldEntry;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.TeraCommunicatable;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.openide.util.NbBundle;

public class ModuleData extends AbstractData implements DataObject, TeraCommunicatable {

    private static final Logger LOG = Logger.getLogger(ModuleData.class.getName());

    public static final String PROPERTY_BASE = "SwitchDataModel.ModuleData.";

    /* Ports */
    public static final String FIELD_PORTS = "Ports";
    public static final String PROPERTY_PORTS = PROPERTY_BASE + FIELD_PORTS;
    /**
     * Like the other transformers here, it returns the field for a ModuleData and passes any other
     * value, including null, through as it is.
     */
    public static final ObjectTransformer TRANSFORMER_PORTS = new ObjectTransformer() {
        @Override
        public Object transform(final Object value) {
            if (value instanceof ModuleData) {
                return ModuleData.class.cast(value).getPorts();
            } else {
                return value;
            }
        }
    };
    /* Status */
    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String PROPERTY_STATUS_AVAILABLE = PROPERTY_STATUS + ".Available";
    public static final String PROPERTY_STATUS_ONLINE = PROPERTY_STATUS + ".Online";
    public static final String PROPERTY_STATUS_CFG_DATA = PROPERTY_STATUS + ".ConfigData";
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public static final String PROPERTY_STATUS_READY = PROPERTY_STATUS + ".Ready";
    public static final ObjectTransformer TRANSFORMER_STATUS = new ObjectTransformer() {
        @Override
        public Object transform(final Object value) {
            if (value instanceof ModuleData) {
                final int status = ModuleData.class.cast(value).getStatus();
                // Exact codes are matched first, so 0x00000007 shows the ready text through its
                // case. Combined values fall into the default branch. There, on-hold, then service
                // mode, then the 0x7 mask are tested in that order, so a status with both
                // 0x40000000 and 0x10 shows on-hold. The invalid text appears only for exactly
                // 0x80000000, because the default branch does not test that bit.
                switch (status) {
                    case 0x80000000:
                        return NbBundle.getMessage(ModuleData.class, "ModuleData.Invalid.text");
                    case 0x00000001:
                        return NbBundle.getMessage(ModuleData.class, "ModuleData.Available.text");
                    case 0x00000002:
                        return NbBundle.getMessage(ModuleData.class, "ModuleData.Online.text");
                    case 0x00000004:
                        return NbBundle.getMessage(ModuleData.class, "ModuleData.CfgData.text");
                    case 0x00000007:
                        return NbBundle.getMessage(ModuleData.class, "ModuleData.Ready.text");
                    case 0x00000008:
                        return NbBundle.getMessage(ModuleData.class, "ModuleData.Active.text");
                    default:
                        if (Utilities.areBitsSet(status, 0x40000000)) {
                            return NbBundle.getMessage(ModuleData.class, "ModuleData.OnHold.text");
                        }
                        if (Utilities.areBitsSet(status, 0x00000010)) {
                            return NbBundle.getMessage(ModuleData.class, "ModuleData.ServiceMode.text");
                        }
                        if (Utilities.areBitsSet(status, 0x00000007)) {
                            return NbBundle.getMessage(ModuleData.class, "ModuleData.Ready.text");
                        }
                        // The raw status number is passed as the message argument, so the unknown
                        // text can show it.
                        return NbBundle.getMessage(ModuleData.class, "ModuleData.Unknown.text", status);
                }
            } else {
                return value;
            }
        }
    };
    /* Type */
    public static final String FIELD_TYPE = "Type";
    public static final String PROPERTY_TYPE = PROPERTY_BASE + FIELD_TYPE;
    public static final ObjectTransformer TRANSFORMER_TYPE = new ObjectTransformer() {
        @Override
        public Object transform(final Object value) {
            if (value instanceof ModuleData) {
                return ModuleData.class.cast(value).getType();
            } else {
                return value;
            }
        }
    };
    /* Version */
    public static final String FIELD_VERSION = "Version";
    public static final String PROPERTY_VERSION = PROPERTY_BASE + FIELD_VERSION;
    /* Version Transformers */
    public static final ObjectTransformer TRANSFORMER_VERSION = new ObjectTransformer() {
        @Override
        public Object transform(Object value) {
            if (value instanceof ModuleData) {
                return ModuleData.class.cast(value).getVersion();
            } else {
                return value;
            }
        }
    };
    public static final ObjectTransformer TRANSFORMER_VERSION_DATE = new ObjectTransformer() {
        @Override
        public Object transform(Object value) {
            if (value instanceof ModuleData) {
                return ModuleData.class.cast(value).getVersionDate();
            } else {
                return value;
            }
        }
    };
    public static final ObjectTransformer TRANSFORMER_VERSION_NAME = new ObjectTransformer() {
        @Override
        public Object transform(Object value) {
            if (value instanceof ModuleData) {
                return ModuleData.class.cast(value).getVersionName();
            } else {
                return value;
            }
        }
    };
    public static final ObjectTransformer TRANSFORMER_VERSION_PORTS = new ObjectTransformer() {
        @Override
        public Object transform(Object value) {
            if (value instanceof ModuleData) {
                return ModuleData.class.cast(value).getVersionPorts();
            } else {
                return value;
            }
        }
    };
    public static final ObjectTransformer TRANSFORMER_VERSION_TYPE = new ObjectTransformer() {
        @Override
        public Object transform(Object value) {
            if (value instanceof ModuleData) {
                return ModuleData.class.cast(value).getVersionType();
            } else {
                return value;
            }
        }
    };
    public static final ObjectTransformer TRANSFORMER_VERSION_VERSION = new ObjectTransformer() {
        @Override
        public Object transform(Object value) {
            if (value instanceof ModuleData) {
                return ModuleData.class.cast(value).getVersionVersion();
            } else {
                return value;
            }
        }
    };
    
    /* BitField */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        // One status key maps to five named flags. The ready flag uses mask 0x7, which covers the
        // available, online and config data bits together. Both the collection and the outer map
        // are wrapped unmodifiable, so listeners built from them cannot change them.
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        // status
        bitMapStatus.add(new BitFieldEntry(ModuleData.PROPERTY_STATUS_AVAILABLE, 0x00000001));
        bitMapStatus.add(new BitFieldEntry(ModuleData.PROPERTY_STATUS_ONLINE, 0x00000002));
        bitMapStatus.add(new BitFieldEntry(ModuleData.PROPERTY_STATUS_CFG_DATA, 0x00000004));
        bitMapStatus.add(new BitFieldEntry(ModuleData.PROPERTY_STATUS_ACTIVE, 0x00000008));
        bitMapStatus.add(new BitFieldEntry(ModuleData.PROPERTY_STATUS_READY, 0x00000007));
        // finalize
        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(ModuleData.PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }
    
    private int type;
    private int ports;
    private int status;
    /**
     * Starts empty rather than null, so the version token getters return null instead of being
     * handed a null string.
     */
    private String version = "";
    
    public ModuleData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid) {
        super(pcs, configDataManager, oid, "ModuleData[" + oid + "]");
        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // Assigns the fields directly, so resetting to defaults fires no property change events.
        this.type = 0x00000000;
        this.ports = 0x00000000;
        this.status = 0x00000000;
        this.version = "";
    }

    public int getPorts() {
        return ports;
    }

    public void setPorts(int ports) {
        final int oldValue = this.ports;
        this.ports = ports;
        // Old and new values both go with the event, which is what the bit-field listeners and
        // commit/rollback tracking receive.
        firePropertyChange(PROPERTY_PORTS, oldValue, this.ports);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public boolean isStatusAvailable() {
        return Utilities.areBitsSet(getStatus(), 0x00000001);
    }

    public boolean isStatusConfigData() {
        return Utilities.areBitsSet(getStatus(), 0x00000004);
    }

    public boolean isStatusActive() {
        return Utilities.areBitsSet(getStatus(), 0x00000008);
    }

    public boolean isStatusOnline() {
        return Utilities.areBitsSet(getStatus(), 0x00000002);
    }

    public boolean isStatusReady() {
        // Uses mask 0x7, the three low flags together, not a single bit.
        return Utilities.areBitsSet(getStatus(), 0x00000007);
    }

    public void setStatusAvailable(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000001));
    }

    public void setStatusDelete(boolean enabled) {
        // Toggles bit 0x4, the same bit that isStatusConfigData reads and the config data property
        // maps.
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000004));
    }

    public void setStatusActive(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000008));
    }

    public void setStatusOnline(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000002));
    }

    public void setStatusReady(boolean enabled) {
        // Sets or clears all three low bits at once, so clearing ready also clears available and
        // online.
        setStatus(Utilities.setBits(getStatus(), enabled, 0x00000007));
    }

    public boolean isStatusServiceMode() {
        return Utilities.areBitsSet(getStatus(), 0x00000010);
    }

    public boolean isStatusInvalid() {
        return Utilities.areBitsSet(getStatus(), 0x80000000);
    }

    public boolean isStatusOnHold() {
        return Utilities.areBitsSet(getStatus(), 0x40000000);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        final int oldValue = this.type;
        this.type = type;
        firePropertyChange(PROPERTY_TYPE, oldValue, this.type);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        final String oldValue = this.version;
        this.version = version;
        firePropertyChange(PROPERTY_VERSION, oldValue, this.version);
    }
    
    /**
     * Returns null for a null or empty string, or when idx is past the last token. Runs of space,
     * CR, LF or tab count as one break, so no empty tokens appear. For example, "alpha B 8 V1
     * 01.02.20" gives idx 0 "alpha" and idx 2 "8". A negative idx passes the size check and makes
     * list access throw.
     */
    public static String getVersionToken(int idx, String version) {
        if (null == version || version.isEmpty()) { return null; }
        final StringTokenizer st = new StringTokenizer(version, " \r\n\t");
        final List<String> versionTokens = new ArrayList<>();
        while (st.hasMoreTokens()) { versionTokens.add(st.nextToken()); }
        if (idx < versionTokens.size()) { return versionTokens.get(idx); }
        else                            { return null;                   }
    }
    
    public String getVersionName() {
        String name = getVersionToken(0, version);
        // Locale.ENGLISH keeps the upper-casing independent of the default locale. With "alpha B
        // ...", this returns "ALPHA".
        if (name != null) { name = name.toUpperCase(Locale.ENGLISH); }
        return name;
    }
    
    public String getVersionType() {
        return getVersionToken(1, version);
    }
    
    public String getVersionPorts() {
        return getVersionToken(2, version);
    }
    
    public String getVersionVersion() {
        return getVersionToken(3, version);
    }
    
    /**
     * Unlike the static overload, this returns the raw fifth token and does not parse it as a
     * date.
     */
    public String getVersionDate() {
        return getVersionToken(4, version);
    }
    
    public static String getVersionName(String version) {
        String name = getVersionToken(0, version);
        if (name != null) { name = name.toUpperCase(Locale.ENGLISH); }
        return name;
    }
    
    public static String getVersionType(String version) {
        return getVersionToken(1, version);
    }
    
    public static String getVersionPorts(String version) {
        return getVersionToken(2, version);
    }
    
    public static String getVersionVersion(String version) {
        return getVersionToken(3, version);
    }
    
    /**
     * Parses day, month and two-digit year separated by dots, as in the fifth version token.
     */
    private final static DateTimeFormatter GERMAN_DF = DateTimeFormat.forPattern("dd.MM.yy");
    
    /**
     * Returns null when the fifth token is missing. It also returns null when the token does not
     * match the pattern, logging the token and the whole string at severe level instead of
     * throwing.
     */
    public static synchronized LocalDate getVersionDate(String version) {
        String sDate = getVersionToken(4, version);
        if (sDate != null) {
            try {
                return GERMAN_DF.parseLocalDate(sDate);
            }
            catch (IllegalArgumentException ex) {
                LOG.severe("ModuleData - Unparseable Date: " + sDate + " (string=" + version + ")");
            }
        }
        return null;
    }
    
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_PORTS.equals(propertyName)) {
            setPorts(Integer.class.cast(value));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_TYPE.equals(propertyName)) {
            setType(Integer.class.cast(value));
        } else if (PROPERTY_VERSION.equals(propertyName)) {
            setVersion(String.class.cast(value));
        }
    }

    @Override
    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] {getFqn(), FIELD_TYPE});
        }
        // The field order is type, ports, status, version, and readData uses the same order;
        // changing one without the other shifts every later field.
        cfgWriter.writeInteger(getType());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] {getFqn(), FIELD_PORTS});
        }
        cfgWriter.writeInteger(getPorts());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] {getFqn(), FIELD_STATUS});
        }
        cfgWriter.writeInteger(getStatus());
        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[] {getFqn(), FIELD_VERSION});
        }
        // The version string is written with a length argument of 32, which readString(32, 0) in
        // readData matches.
        cfgWriter.writeString(getVersion(), 32);
    }

    @Override
    public void readData(CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_TYPE});
        }
        // Values are applied through the setters, so loading a module fires a change event for
        // each of the four fields.
        this.setType(cfgReader.readInteger());
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_PORTS});
        }
        this.setPorts(cfgReader.readInteger());
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_STATUS});
        }
        this.setStatus(cfgReader.readInteger());
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[] {getFqn(), FIELD_VERSION});
        }
        this.setVersion(cfgReader.readString(32, 0));
    }

    @Override
    public void delete() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void delete(boolean force) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getId() {
        // For modules created by the switch module container, the oid equals their array index.
        return getOId();
    }

    @Override
    public String getName() {
        // Returns the upper-cased first version token, or null while the version string is empty.
        return ModuleData.getVersionName(version);
    }
}
