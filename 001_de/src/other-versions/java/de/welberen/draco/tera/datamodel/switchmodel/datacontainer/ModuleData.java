/*
 * Holds one module record (type, port count, a status bit field and a whitespace-separated version
 * string) and links it to the config file format, the property-change machinery and the shared
 * lookup helpers. Each tracked setter fires a property change under a PROPERTY_* name, and
 * rollbackImplImpl uses that same name to restore the old value. readData and writeData stream the
 * four fields in one fixed order. The static transformers and version parsers let other code pull
 * display values out of a ModuleData, or out of a bare status int or version string, without an
 * instance.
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

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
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

import org.openide.util.NbBundle;

//CHECKSTYLE:OFF
public class ModuleData extends AbstractData implements DataObject, TeraCommunicatable {
    // CHECKSTYLE:ON

    private static final Logger LOG = Logger.getLogger(ModuleData.class.getName());

    /**
     * Prefix shared by every property name below, so listeners and the rollback dispatch can match
     * on the full string.
     */
    public static final String PROPERTY_BASE = "SwitchDataModel.ModuleData.";

    public static final String FIELD_PORTS = "Ports"; //NOI18N
    public static final String PROPERTY_PORTS = PROPERTY_BASE + FIELD_PORTS;
    /**
     * Each transformer follows the same pattern: a ModuleData yields the matching getter's value,
     * and any other element is returned unchanged, so mixed collections can be mapped safely.
     */
    public static final ObjectTransformer TRANSFORMER_PORTS = new ObjectTransformer() {
        @Override
        public Object transform(Object element) {
            if (element instanceof ModuleData) {
                return ((ModuleData) ModuleData.class.cast(element)).getPorts();
            } else {
                return element;
            }
        }
    };

    public static final String FIELD_STATUS = "Status"; //NOI18N
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String PROPERTY_STATUS_AVAILABLE = PROPERTY_STATUS + ".Available";
    public static final String PROPERTY_STATUS_ONLINE = PROPERTY_STATUS + ".Online";
    public static final String PROPERTY_STATUS_CFG_DATA = PROPERTY_STATUS + ".ConfigData";
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public static final String PROPERTY_STATUS_READY = PROPERTY_STATUS + ".Ready";
    private static final DateTimeFormatter GERMAN_DF = DateTimeFormatter.ofPattern("dd.MM.yy");
    private static final DateTimeFormatter VERSION_DF = DateTimeFormatter.ofPattern("yyMMdd");
    /**
     * Accepts either a ModuleData or an already extracted Integer status, and turns both into a
     * localized label through the same helper.
     */
    public static final ObjectTransformer TRANSFORMER_STATUS = new ObjectTransformer() {
        @Override
        public Object transform(Object element) {
            if (element instanceof ModuleData) {
                return statusToString(((ModuleData) ModuleData.class.cast(element)).getStatus());
            } else if (element instanceof Integer) {
                return statusToString((Integer) Integer.class.cast(element));
            } else {
                return element;
            }
        }

        // Exact values are matched first. Only values that fit no case reach the bit tests, so a
        // status of exactly 7 is labelled Ready before any bit logic runs.
        private String statusToString(final int status) {
            switch (status) {
                case 1:
                    return NbBundle.getMessage(ModuleData.class, "ModuleData.Available.text"); // NOI18N
                case 4:
                    return NbBundle.getMessage(ModuleData.class, "ModuleData.CfgData.text"); // NOI18N
                case 2:
                    return NbBundle.getMessage(ModuleData.class, "ModuleData.Online.text"); // NOI18N
                case 7:
                    return NbBundle.getMessage(ModuleData.class, "ModuleData.Ready.text"); // NOI18N
                case 8:
                    return NbBundle.getMessage(ModuleData.class, "ModuleData.Active.text"); // NOI18N
                // Integer.MIN_VALUE has only the sign bit set, which is the same mask that
                // isStatusInvalid tests.
                case Integer.MIN_VALUE:
                    return NbBundle.getMessage(ModuleData.class, "ModuleData.Invalid.text"); // NOI18N
                default:
                    // The order of these tests sets precedence: the bit 1 << 30 (on hold) wins
                    // over 16 (service mode), and that wins over the 7 mask. Anything left is
                    // shown as Unknown with the raw number filled into the message.
                    if (Utilities.areBitsSet(status, 1073741824)) {
                        return NbBundle.getMessage(ModuleData.class, "ModuleData.OnHold.text"); // NOI18N
                    } else if (Utilities.areBitsSet(status, 16)) {
                        return NbBundle.getMessage(ModuleData.class, "ModuleData.ServiceMode.text"); // NOI18N
                    } else if (Utilities.areBitsSet(status, 7)) {
                        return NbBundle.getMessage(ModuleData.class, "ModuleData.Ready.text"); // NOI18N
                    } else {
                        return NbBundle.getMessage(ModuleData.class, "ModuleData.Unknown.text", status); // NOI18N
                    }
            }
        }

    };
    public static final String FIELD_TYPE = "Type"; //NOI18N
    public static final String PROPERTY_TYPE = PROPERTY_BASE + FIELD_TYPE;
    public static final ObjectTransformer TRANSFORMER_TYPE = new ObjectTransformer() {
        @Override
        public Object transform(Object element) {
            if (element instanceof ModuleData) {
                return ((ModuleData) ModuleData.class.cast(element)).getType();
            } else {
                return element;
            }
        }
    };
    public static final String FIELD_VERSION = "Version"; //NOI18N
    public static final String PROPERTY_VERSION = PROPERTY_BASE + FIELD_VERSION;
    public static final ObjectTransformer TRANSFORMER_VERSION = new ObjectTransformer() {
        @Override
        public Object transform(Object element) {
            if (element instanceof ModuleData) {
                return ((ModuleData) ModuleData.class.cast(element)).getVersion();
            } else {
                return element;
            }
        }
    };
    public static final ObjectTransformer TRANSFORMER_VERSION_DATE = new ObjectTransformer() {
        @Override
        public Object transform(Object element) {
            if (element instanceof ModuleData) {
                return ((ModuleData) ModuleData.class.cast(element)).getVersionDate();
            } else {
                return element;
            }
        }
    };
    public static final ObjectTransformer TRANSFORMER_VERSION_NAME = new ObjectTransformer() {
        @Override
        public Object transform(Object element) {
            if (element instanceof ModuleData) {
                return ((ModuleData) ModuleData.class.cast(element)).getVersionName();
            } else {
                return element;
            }
        }
    };
    public static final ObjectTransformer TRANSFORMER_VERSION_PORTS = new ObjectTransformer() {
        @Override
        public Object transform(Object element) {
            if (element instanceof ModuleData) {
                return ((ModuleData) ModuleData.class.cast(element)).getVersionPorts();
            } else {
                return element;
            }
        }
    };
    public static final ObjectTransformer TRANSFORMER_VERSION_TYPE = new ObjectTransformer() {
        @Override
        public Object transform(Object element) {
            if (element instanceof ModuleData) {
                return ((ModuleData) ModuleData.class.cast(element)).getVersionType();
            } else {
                return element;
            }
        }
    };
    public static final ObjectTransformer TRANSFORMER_VERSION_VERSION = new ObjectTransformer() {
        @Override
        public Object transform(Object element) {
            if (element instanceof ModuleData) {
                return ((ModuleData) ModuleData.class.cast(element)).getVersionVersion();
            } else {
                return element;
            }
        }
    };
    /**
     * Maps a property name to the named masks inside that int, and holds only PROPERTY_STATUS.
     * Both the map and its collection are unmodifiable.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;

    static {
        Collection<BitFieldEntry> bitMapStatus = new HashSet<BitFieldEntry>();
        bitMapStatus.add(new BitFieldEntry(ModuleData.PROPERTY_STATUS_AVAILABLE, 1));
        bitMapStatus.add(new BitFieldEntry(ModuleData.PROPERTY_STATUS_ONLINE, 2));
        bitMapStatus.add(new BitFieldEntry(ModuleData.PROPERTY_STATUS_CFG_DATA, 4));
        bitMapStatus.add(new BitFieldEntry(ModuleData.PROPERTY_STATUS_ACTIVE, 8));
        // The Ready mask 7 is the union of the Available (1), Online (2) and ConfigData (4) masks
        // rather than a bit of its own.
        bitMapStatus.add(new BitFieldEntry(ModuleData.PROPERTY_STATUS_READY, 7));

        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<String, Collection<BitFieldEntry>>();
        bitMaps.put(ModuleData.PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));

        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }
    private int type;
    private int ports;
    private int status;
    /**
     * Starts as an empty string rather than null, so the version parsers return null tokens
     * instead of failing before any data is read.
     */
    private String version = "";
    /**
     * Kept in memory only: readData and writeData do not carry it, and its setter fires no
     * property change.
     */
    private boolean eightScreenMscSupport = false;

    public ModuleData(final CustomPropertyChangeSupport propertyChangeSupport,
            final ConfigDataManager configManager, final int inOId) {

        // Field initializers run after super returns, so version and the other defaults are
        // already set when initCommitRollback runs.
        super(propertyChangeSupport, configManager, inOId, "ModuleData[" + inOId + "]");
        initCommitRollback();
    }

    // CHECKSTYLE:OFF
    @Override
    public void initDefaults() {
        // CHECKSTYLE:ON
        type = 0;
        // Assigns the fields directly, so resetting to defaults fires no property-change events.
        ports = 0;
        status = 0;
        version = "";
        eightScreenMscSupport = false;
    }

    public int getPorts() {
        return ports;
    }

    public void setPorts(int val) {
        final int oldVal = ports;
        ports = val;
        // The old value is passed along with the new one, which lets rollbackImplImpl later
        // restore it under the same property name.
        firePropertyChange(PROPERTY_PORTS, oldVal, ports);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int val) {
        final int oldVal = status;
        status = val;
        // Every status helper below goes through this setter, so a single-bit change still fires
        // one PROPERTY_STATUS event carrying the whole int.
        firePropertyChange(PROPERTY_STATUS, oldVal, status);
    }

    public boolean isStatusAvailable() {
        return Utilities.areBitsSet(getStatus(), 1);
    }

    public boolean isStatusConfigData() {
        return Utilities.areBitsSet(getStatus(), 4);
    }

    public boolean isStatusOnline() {
        return Utilities.areBitsSet(getStatus(), 2);
    }

    public boolean isStatusReady() {
        // Uses the combined mask 7, the same value the status label and BIT_FIELD_MAP use for
        // Ready.
        return Utilities.areBitsSet(getStatus(), 7);
    }

    public void setStatusAvailable(final boolean val) {
        // Each of these helpers reads the current status, sets or clears its mask and writes the
        // result back, leaving the other bits as they were.
        setStatus(Utilities.setBits(getStatus(), val, 1));
    }

    public void setStatusDelete(final boolean val) {
        // Works on mask 4, the same bit that isStatusConfigData reads.
        setStatus(Utilities.setBits(getStatus(), val, 4));
    }

    public void setStatusActive(final boolean val) {
        setStatus(Utilities.setBits(getStatus(), val, 8));
    }

    public void setStatusOnline(final boolean val) {
        setStatus(Utilities.setBits(getStatus(), val, 2));
    }

    public void setStatusReady(final boolean val) {
        // Sets or clears all three bits of mask 7 at once.
        setStatus(Utilities.setBits(getStatus(), val, 7));
    }

    public boolean isStatusServiceMode() {
        return Utilities.areBitsSet(getStatus(), 16);
    }

    public boolean isStatusInvalid() {
        // Tests the sign bit, so any negative status value has this bit set.
        return Utilities.areBitsSet(getStatus(), Integer.MIN_VALUE);
    }

    public boolean isStatusOnHold() {
        // 1073741824 is 1 << 30, the same mask the status label checks first in its default
        // branch.
        return Utilities.areBitsSet(getStatus(), 1073741824);
    }
    
    // whether 8 screen MSC support is enabled for this module
    public boolean isEightScreenMscSupported() {
        return eightScreenMscSupport;
    }

    public void setEightScreenMscSupport(boolean eightScreenSupport) {
        this.eightScreenMscSupport = eightScreenSupport;
    }

    public int getType() {
        return type;
    }

    public void setType(int val) {
        final int oldVal = type;
        type = val;
        firePropertyChange(PROPERTY_TYPE, oldVal, type);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String val) {
        final String oldVal = version;
        version = val;
        firePropertyChange(PROPERTY_VERSION, oldVal, version);
    }

    /**
     * Splits on spaces, tabs and line breaks, so runs of whitespace count as one separator. A null
     * or empty version, or an index past the last token, yields null.
     */
    public static String getVersionToken(int idx, final String version) {
         if (null == version || version.isEmpty()) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(version, " \r\n\t"); // NOI18N
        List<String> versionTokens = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            versionTokens.add(st.nextToken());
        }
        // A negative idx fails this test too and would then reach List.get with a negative index.
        if ((idx < versionTokens.size())) {
            return versionTokens.get(idx);
        }
        return null;
    }

    /**
     * Token 0 upper-cased with the English locale, so the result does not depend on the platform's
     * default locale.
     */
    public String getVersionName() {
        String name = getVersionToken(0, version);
        if (name != null) {
            name = name.toUpperCase(Locale.ENGLISH);
        }
        return name;
    }

    public String getVersionType() {
        return getVersionToken(1, version);
    }

    public String getVersionPorts() {
        return getVersionToken(2, version);
    }

    /**
     * Joins token 3 with the parsed date in yyMMdd form. For example, the tokens "1.4" and
     * "05.03.21" give "1.4.210305". When the date is missing or unparseable, only token 3 is
     * returned.
     */
    public String getVersionVersion() {
        LocalDate date = getVersionDate(version);
        final StringBuilder sb = new StringBuilder();
        sb.append(getVersionToken(3, version));
        if (date != null) {
            sb.append("."); //NOI18N
            sb.append(date.format(VERSION_DF));
        }
        return sb.toString();
    }

    /**
     * Returns the raw fifth token. The static overload with the same name parses it into a
     * LocalDate instead.
     */
    public String getVersionDate() {
        return getVersionToken(4, version);
    }

    /**
     * Static counterparts of the instance version getters, for parsing a version string that does
     * not belong to a ModuleData.
     */
    public static String getVersionName(final String version) {
        String name = getVersionToken(0, version);
        if (name != null) {
            name = name.toUpperCase(Locale.ENGLISH);
        }
        return name;
    }

    public static String getVersionType(final String version) {
        return getVersionToken(1, version);
    }

    public static String getVersionPorts(final String version) {
        return getVersionToken(2, version);
    }

    public static String getVersionVersion(final String version) {
        LocalDate date = getVersionDate(version);
        final StringBuilder sb = new StringBuilder();
        sb.append(getVersionToken(3, version));
        if (date != null) {
            sb.append("."); //NOI18N
            sb.append(date.format(VERSION_DF));
        }
        return sb.toString();
    }

    /**
     * Reads token 4 as dd.MM.yy. The two-digit year is placed in 2000 to 2099, so "05.03.21"
     * becomes 5 March 2021.
     */
    public synchronized static LocalDate getVersionDate(final String version) {
        String sDate = getVersionToken(4, version);
        if (sDate != null) {
            try {
                return LocalDate.parse(sDate, GERMAN_DF);
            } catch (IllegalArgumentException | DateTimeParseException ex) {
                // A malformed date is logged together with the whole version string and handled as
                // if no date were present.
                LOG.log(Level.SEVERE, "ModuleData - Unparseable Date: {0} (string={1})", new Object[]{sDate, version});
            }
        }
        return null;
    }

    /**
     * Checks only a fixed prefix of the raw version string, not a parsed token.
     */
    public boolean isLinux() {
        return version != null && version.startsWith("MATL");
    }

    @Override
    protected void rollbackImplImpl(final String propName, final int[] indizes, final Object oldVal) {
        // Dispatches on the property name recorded by the setters and restores through those
        // setters, so listeners also see the rollback. Names that do not match are ignored.
        if (PROPERTY_PORTS.equals(propName)) {
            setPorts((Integer) Integer.class.cast(oldVal));
        } else if (PROPERTY_STATUS.equals(propName)) {
            setStatus((Integer) Integer.class.cast(oldVal));
        } else if (PROPERTY_TYPE.equals(propName)) {
            setType((Integer) Integer.class.cast(oldVal));
        } else if (PROPERTY_VERSION.equals(propName)) {
            setVersion((String) String.class.cast(oldVal));
        }
    }

    /**
     * Writes the implementation object into the cfg.
     *
     * @param cfgWriter Writer which writes to a cfg file.
     * @throws ConfigException
     */
    @Override
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        // The log level check is done once up front, so the message arrays are only built when
        // FINER logging is enabled.
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_TYPE});
        }
        // The order here (type, ports, status, version) must stay the same as in readData, or the
        // fields will be read back into the wrong slots.
        cfgWriter.writeInteger(getType());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_PORTS});
        }
        cfgWriter.writeInteger(getPorts());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        cfgWriter.writeInteger(getStatus());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_VERSION});
        }
        // The version is written into a fixed field of 32.
        cfgWriter.writeString(getVersion(), 32);
    }

    /**
     * Reads the implementation object from the cfg.
     *
     * @param cfgReader CfgReader which provides the data.
     * @throws ConfigException
     */
    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_TYPE});
        }
        // Reads through the public setters, so loading a file fires one property change per field.
        setType(cfgReader.readInteger());

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_PORTS});
        }
        setPorts(cfgReader.readInteger());

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        setStatus(cfgReader.readInteger());

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_VERSION});
        }
        // Reads the version from a fixed field of 32, matching the length written by writeData.
        setVersion(cfgReader.readString(32, 0));
    }

    @Override
    public void delete() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void delete(boolean force) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The id is the object id given to the constructor.
     */
    @Override
    public int getId() {
        return getOId();
    }

    /**
     * The display name is the upper-cased first version token. It is null when the version string
     * is empty.
     */
    @Override
    public String getName() {
        return getVersionName(version);
    }
}
