/*
 * Holds one switch module's configuration record (type, port count, status bit word and a
 * fixed-width firmware string) and publishes every tracked change as a property change event. The
 * static firmware helpers split the firmware string into indexed tokens through getFirmwareToken,
 * and the name, type, ports, version, language and date accessors are built on top of them.
 * readData and writeData move the four stored fields in one fixed order. After reading, the IO
 * diagnosis and fast update flags are derived from the status bits. rollbackImplImpl restores a
 * tracked field by routing the saved value back through its setter, so the restore also fires an
 * event.
 */
package de.welberen.draco.tera.datamodel.switchmodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.time.LocalDate;
import java.time.Month;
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

/**
 * Both the instance accessors and ModuleFirmwareData use the static firmware parsers, so a change
 * to the token layout affects every one of them.
 */
public class ModuleData extends AbstractData implements DataObject, Communicatable {
    private static final System.Logger LOG = System.getLogger(ModuleData.class.getName());
    
    /* const */

    public static final String PROPERTY_BASE = "SwitchDataModel.ModuleData.";

    public static final String FIELD_PORTS = "Ports";
    public static final String PROPERTY_PORTS = PROPERTY_BASE + FIELD_PORTS;

    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String PROPERTY_STATUS_AVAILABLE = PROPERTY_STATUS + ".Available";
    public static final String PROPERTY_STATUS_ONLINE = PROPERTY_STATUS + ".Online";
    public static final String PROPERTY_STATUS_CFG_DATA = PROPERTY_STATUS + ".ConfigData";
    public static final String PROPERTY_STATUS_ACTIVE = PROPERTY_STATUS + ".Active";
    public static final String PROPERTY_STATUS_READY = PROPERTY_STATUS + ".Ready";

    public static final String PROPERTY_IO_DIAGNOSIS = PROPERTY_BASE + "IODiagnosis";
    public static final String PROPERTY_FASTUPDATE = PROPERTY_BASE + "FastUpdate";
    
    private static final DateTimeFormatter GERMAN_DF = DateTimeFormatter.ofPattern("dd.MM.yy");
    private static final DateTimeFormatter VERSION_DF = DateTimeFormatter.ofPattern("yyMMdd");
    
    /**
     * Turns a module, or a raw status integer, into display text; any other value, including null,
     * is returned unchanged.
     */
    public static final ObjectTransformer TRANSFORMER_STATUS = new ObjectTransformer() {
        @Override
        public Object transform(Object value) {
            if (value instanceof ModuleData) {
                return statusToString(ModuleData.class.cast(value).getStatus());
            } else if (value instanceof Integer) {
                return statusToString(Integer.class.cast(value));
            } else {
                return value;
            }
        }

        private String statusToString(int status) {
            // An exact match on the whole status word is tried first. Only mixed or unlisted words
            // reach the bit tests, which run in priority order: on-hold, then service mode, then
            // ready.
            switch (status) {
                case TeraConstants.Module.Status.AVAILABLE:
                    return Bundle.ModuleData_Available_text();
                case TeraConstants.Module.Status.ONLINE:
                    return Bundle.ModuleData_Online_text();
                case TeraConstants.Module.Status.INVALID:
                    return Bundle.ModuleData_Invalid_text();
                case TeraConstants.Module.Status.CFGDATA:
                    return Bundle.ModuleData_CfgData_text();
                case TeraConstants.Module.Status.ACTIVE:
                    return Bundle.ModuleData_Active_text();
                case TeraConstants.Module.Status.READY:
                    return Bundle.ModuleData_Ready_text();
                default:
                    if (Utilities.areBitsSet(status, TeraConstants.Module.Status.ONHOLD)) {
                        return Bundle.ModuleData_OnHold_text();
                    }
                    if (Utilities.areBitsSet(status, TeraConstants.Module.Status.SERVICEMODE)) {
                        return Bundle.ModuleData_ServiceMode_text();
                    }
                    if (Utilities.areBitsSet(status, TeraConstants.Module.Status.READY)) {
                        return Bundle.ModuleData_Ready_text();
                    }
                    // When no single value or tested bit matches, the text carries the raw number
                    // so the unexpected word stays visible.
                    return Bundle.ModuleData_Unknown_text(String.valueOf(status));
            }
        }
    };
    
    public static final String FIELD_TYPE = "Type";
    public static final String PROPERTY_TYPE = PROPERTY_BASE + FIELD_TYPE;

    public static final String FIELD_FIRMWARE_STRING = "FirmwareString";
    public static final String PROPERTY_FIRMWARE_STRING = PROPERTY_BASE + FIELD_FIRMWARE_STRING;
    
    /**
     * Maps the status property name to entries that pair each sub-property name with the status
     * bit it represents. Both the map and the inner collection are unmodifiable, so callers can
     * read them but cannot change them.
     */
    public static final Map<String, Collection<BitFieldEntry>> BIT_FIELD_MAP;
    
    static {
        Collection<BitFieldEntry> bitMapStatus = new HashSet<>();
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_AVAILABLE, TeraConstants.Module.Status.AVAILABLE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ONLINE, TeraConstants.Module.Status.ONLINE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_CFG_DATA, TeraConstants.Module.Status.CFGDATA));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_ACTIVE, TeraConstants.Module.Status.ACTIVE));
        bitMapStatus.add(new BitFieldEntry(PROPERTY_STATUS_READY, TeraConstants.Module.Status.READY));
        
        Map<String, Collection<BitFieldEntry>> bitMaps = new HashMap<>();
        bitMaps.put(PROPERTY_STATUS, Collections.unmodifiableCollection(bitMapStatus));
        BIT_FIELD_MAP = Collections.unmodifiableMap(bitMaps);
    }

    private int type;
    private int ports;
    private int status;
    private String firmwareString = "";

    /**
     * Has no property constant, event or rollback branch, so changes to it are neither announced
     * nor undone.
     */
    private boolean eightScreenMscSupport = false;
    private boolean ioDiagnosisEnabled = false;
    private boolean fastUpdateEnabled = false;

    public ModuleData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid) {
        super(pcs, configDataManager, oid, "ModuleData[" + oid + "]");
        
        initCommitRollback();
    }

    /**
     * Resets every field, including those without events, by plain assignment, so no listener is
     * told about the reset.
     */
    @Override
    public void initDefaults() {
        this.type = 0;
        this.ports = 0;
        this.status = 0;
        this.firmwareString = "";
        this.eightScreenMscSupport = false;

        this.ioDiagnosisEnabled = false;
        this.fastUpdateEnabled = false;
    }

    public int getPorts() {
        return ports;
    }

    /**
     * Every tracked setter follows the same pattern: keep the old value, assign, then fire.
     * rollbackImplImpl depends on these events carrying the old value.
     */
    public void setPorts(final int ports) {
        final int oldValue = this.ports;
        this.ports = ports;
        firePropertyChange(PROPERTY_PORTS, oldValue, this.ports);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }
    
    public boolean isStatusAvailable() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Module.Status.AVAILABLE);
    }
    
    public boolean isStatusConfigData() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Module.Status.CFGDATA);
    }
    
    public boolean isStatusOnline() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Module.Status.ONLINE);
    }
    
    public boolean isStatusReady() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Module.Status.READY);
    }

    /**
     * Each status bit setter is a read-modify-write of the whole status word. It therefore fires a
     * single PROPERTY_STATUS change with the complete old and new words.
     */
    public void setStatusAvailable(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Module.Status.AVAILABLE));
    }

    public void setStatusDelete(boolean enabled) {
        // Uses a literal mask instead of a named status constant.
        setStatus(Utilities.setBits(getStatus(), enabled, 4));
    }
    
    public void setStatusActive(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Module.Status.ACTIVE));
    }
    
    public void setStatusOnline(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Module.Status.ONLINE));
    }
    
    public void setStatusReady(boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, TeraConstants.Module.Status.READY));
    }
    
    public boolean isStatusServiceMode() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Module.Status.SERVICEMODE);
    }

    public boolean isStatusIODiagnosisEnabled() {
        // Tests a literal mask. readData copies this bit into ioDiagnosisEnabled unless the UI has
        // changed that property.
        return Utilities.areBitsSet(getStatus(), 128);
    }

    public boolean isStatusFastUpdateEnabled() {
        // the status bit marks fast update as disabled
        return !Utilities.areBitsSet(getStatus(), TeraConstants.Module.Status.FASTOFF);
    }
    
    public boolean isStatusInvalid() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Module.Status.INVALID);
    }
    
    public boolean isStatusOnHold() {
        return Utilities.areBitsSet(getStatus(), TeraConstants.Module.Status.ONHOLD);
    }

    public boolean isEightScreenMscSupported() {
        return eightScreenMscSupport;
    }

    public void setEightScreenMscSupport(boolean eightScreenSupport) {
        this.eightScreenMscSupport = eightScreenSupport;
    }

    public boolean isIODiagnosisEnabled() {
        return ioDiagnosisEnabled;
    }

    public void setIODiagnosisEnabled(boolean selected) {
        final boolean oldValue = this.ioDiagnosisEnabled;
        this.ioDiagnosisEnabled = selected;
        firePropertyChange(PROPERTY_IO_DIAGNOSIS, oldValue, this.ioDiagnosisEnabled);
    }

    public boolean isFastUpdateEnabled() {
        return fastUpdateEnabled;
    }

    public void setFastUpdateEnabled(boolean selected) {
        final boolean oldValue = this.fastUpdateEnabled;
        this.fastUpdateEnabled = selected;
        firePropertyChange(PROPERTY_FASTUPDATE, oldValue, this.fastUpdateEnabled);
    }

    public int getType() {
        return type;
    }

    public void setType(final int type) {
        final int oldValue = this.type;
        this.type = type;
        firePropertyChange(PROPERTY_TYPE, oldValue, this.type);
    }

    public String getFirmwareString() {
        return firmwareString;
    }

    public void setFirmwareString(final String firmwareString) {
        final String oldValue = this.firmwareString;
        this.firmwareString = firmwareString;
        firePropertyChange(PROPERTY_FIRMWARE_STRING, oldValue, this.firmwareString);
    }
    
    /**
     * Splits a firmware string into positional tokens: 0 is the name, 1 the type, 2 the ports, 3
     * the version and 4 the date. A null or empty string, an index past the last token, and an
     * unrecognised layout all return null.
     */
    public static String getFirmwareToken(int idx, String firmwareString) {
        if (null == firmwareString || firmwareString.isEmpty()) {
            return null;
        }
        
        List<String> firmwareTokens = new ArrayList<>();
        // The invalid marker becomes a single token, so index 0 returns it and every higher index
        // returns null.
        if (firmwareString.equals(ModuleFirmwareData.INVALID_STRING)) {
            firmwareTokens.add(firmwareString);
        } else if (firmwareString.indexOf(".") == 18) {
            StringTokenizer st = new StringTokenizer(firmwareString, " \r\n\t");
            while (st.hasMoreTokens()) {
                firmwareTokens.add(st.nextToken());
            }
        } else {
            try {
                // Only a 30-character string is cut by fixed positions; any other length is logged
                // and yields no tokens.
                if (firmwareString.length() == 30) {
                    firmwareTokens.add(firmwareString.substring(0, 10).strip());
                    firmwareTokens.add(firmwareString.substring(10, 13));
                    firmwareTokens.add(firmwareString.substring(13, 14));
                    // Characters 14–16, 17–18 and 19–20 are joined with dots. For example, "X12"
                    // "34" "56" gives the version token "X12.34.56".
                    firmwareTokens.add(firmwareString.substring(14, 17) + "." + firmwareString.substring(17, 19) + "." + firmwareString.substring(19, 21));
                    // The three date pairs are taken in reverse order, so characters 21–26
                    // "aabbcc" become "cc.bb.aa" to fit the dd.MM.yy pattern used by
                    // getFirmwareDate. Characters 27–29 are never read.
                    firmwareTokens.add(firmwareString.substring(25, 27) + "." + firmwareString.substring(23, 25) + "." + firmwareString.substring(21, 23));
                } else {
                    LOG.log(System.Logger.Level.ERROR, "Invalid Firmwarestring: {0}", firmwareString);
                }
            } catch (StringIndexOutOfBoundsException ex) {
                LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
            }
        }
        if (idx < firmwareTokens.size()) {
            return firmwareTokens.get(idx);
        } else {
            return null;
        }
    }
    
    /**
     * The instance accessors all parse the current firmwareString on each call; nothing is cached.
     */
    public String getFirmwareName() {
        return getFirmwareName(firmwareString);
    }
    
    public String getFirmwareType() {
        return getFirmwareType(firmwareString);
    }
    
    public String getFirmwarePorts() {
        return getFirmwarePorts(firmwareString);
    }
    
    public String getFirmwareVersion() {
        return getFirmwareVersion(firmwareString);
    }
    
    public LocalDate getFirmwareDate() {
        return getFirmwareDate(firmwareString);
    }
    
    /**
     * The name is upper-cased with a fixed English locale, so the result does not depend on the
     * default locale.
     */
    public static String getFirmwareName(String version) {
        String name = getFirmwareToken(0, version);
        if (name != null) {
            name = name.toUpperCase(Locale.ENGLISH);
        }
        return name;
    }
    
    public static String getFirmwareType(String version) {
        return getFirmwareToken(1, version);
    }
    
    public static String getFirmwarePorts(String version) {
        return getFirmwareToken(2, version);
    }
    
    /**
     * Drops the first character of token 3 and appends the date in yyMMdd form. For example,
     * "X12.34.56" with the date token "cc.bb.aa" gives "12.34.56.aabbcc". Without a date token,
     * only the trimmed number is returned, and without either, the result is an empty string.
     */
    public static String getFirmwareVersion(String firmwareString) {
        // getFirmwareDate returns the 2000-01-01 fallback for an unparseable date, so that
        // fallback ends up in the suffix rather than being left out.
        LocalDate date = getFirmwareDate(firmwareString);
        StringBuilder sb = new StringBuilder();
        String versionNo = getFirmwareToken(3, firmwareString);
        if (versionNo != null && versionNo.length() >= 1) {
            sb.append(versionNo.substring(1));
        }
        if (date != null) {
            sb.append(".").append(date.format(VERSION_DF));
        }
        return sb.toString();
    }

    /**
     * Returns the first character of the version token that getFirmwareVersion removes. Without a
     * version token, the result is an empty string, not null.
     */
    public static String getFirmwareVersionPrefix(String version) {
        final String versionNo = getFirmwareToken(3, version);
        if (versionNo != null) {
            return versionNo.substring(0, 1);
        }
        return "";
    }
    
    public static TeraConstants.FirmwareLanguage getFirmwareLanguage(String version) {
        final String versionNo = getFirmwareToken(3, version);
        TeraConstants.FirmwareLanguage firmwareLanguage = TeraConstants.FirmwareLanguage.UNKNOWN;
        
        if (versionNo != null) {
            try {
                // The language is chosen by the first character of the version token. A character
                // not accepted by valueOfType is logged and leaves UNKNOWN.
                firmwareLanguage = TeraConstants.FirmwareLanguage.valueOfType(versionNo.charAt(0));
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.ERROR, "ModuleData - Unparseable Language: {0} (string={1})", versionNo, version);
            }
        }

        return firmwareLanguage;
    }
    
    /**
     * retrieve firmware date from string format dd.MM.yy
     * @param version the string
     * @return the date, 1.1.2000 as default if parsing failed, null if there is no date token
     */
    public static synchronized LocalDate getFirmwareDate(String version) {
        String sDate = getFirmwareToken(4, version);
        if (sDate != null) {
            try {
                return LocalDate.parse(sDate, GERMAN_DF);
            } catch (IllegalArgumentException | DateTimeParseException ex) {
                LOG.log(System.Logger.Level.ERROR, "ModuleData - Unparseable Date: {0} (string={1})", sDate, version);
                return LocalDate.of(2000, Month.JANUARY, 1);
            }
        } else {
            return null;
        }
    }
    
    /**
     * Each firmware family test is a case-insensitive prefix check on the firmware string. The
     * static variants apply the same test to a given string, and null returns false.
     */
    public boolean isLinux() {
        return firmwareString != null && firmwareString.toUpperCase().startsWith("MATL");
    }
    
    public static boolean isLinux(String firmwareString) {
        return firmwareString != null && firmwareString.toUpperCase().startsWith("MATL");
    }
    
    public boolean isNios() {
        return firmwareString != null && firmwareString.toUpperCase().startsWith("MATX");
    }
    
    public static boolean isNios(String firmwareString) {
        return firmwareString != null && firmwareString.toUpperCase().startsWith("MATX");
    }
    
    public boolean isPic() {
        return firmwareString != null && firmwareString.toUpperCase().startsWith("MATP");
    }
    
    public static boolean isPic(String firmwareString) {
        return firmwareString != null && firmwareString.toUpperCase().startsWith("MATP");
    }
    
    public boolean isPic2() {
        return firmwareString != null && firmwareString.toUpperCase().startsWith("MATC");
    }
    
    public static boolean isPic2(String firmwareString) {
        return firmwareString != null && firmwareString.toUpperCase().startsWith("MATC");
    }

    public boolean isPic3() {
        return firmwareString != null && firmwareString.toUpperCase().startsWith("MATH");
    }

    public static boolean isPic3(String firmwareString) {
        return firmwareString != null && firmwareString.toUpperCase().startsWith("MATH");
    }

    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_PORTS.equals(propertyName)) {
            setPorts(Integer.class.cast(value));
        } else if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_TYPE.equals(propertyName)) {
            setType(Integer.class.cast(value));
        } else if (PROPERTY_FIRMWARE_STRING.equals(propertyName)) {
            setFirmwareString(String.class.cast(value));
        } else if (PROPERTY_IO_DIAGNOSIS.equals(propertyName)) {
            setIODiagnosisEnabled(Boolean.class.cast(value));
        } else if (PROPERTY_FASTUPDATE.equals(propertyName)) {
            setFastUpdateEnabled(Boolean.class.cast(value));
        }
    }

    @Override
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        // The level check is done once up front so that the log calls are skipped cheaply when
        // debug logging is off.
        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_TYPE);
        cfgWriter.writeInteger(getType());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_PORTS);
        cfgWriter.writeInteger(getPorts());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_STATUS);
        cfgWriter.writeInteger(getStatus());
        if (isLoggable) LOG.log(logLevel, "writing {0}.{1}", getFqn(), FIELD_FIRMWARE_STRING);
        cfgWriter.writeString(getFirmwareString(), 32);
    }

    @Override
    public void readData(final CfgReader cfgReader) throws ConfigException {
        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_TYPE);
        // Reading goes through the setters, so loading a record fires a change event for each
        // field.
        setType(cfgReader.readInteger());
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_PORTS);
        setPorts(cfgReader.readInteger());
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_STATUS);
        setStatus(cfgReader.readInteger());
        if (isLoggable) LOG.log(logLevel, "reading {0}.{1}", getFqn(), FIELD_FIRMWARE_STRING);
        setFirmwareString(cfgReader.readString(32, 0));

        // Runs after setStatus so that the flags come from the status just read. A flag the UI has
        // changed is kept instead of being overwritten.
        if (!isPropertyChangedByUI(PROPERTY_IO_DIAGNOSIS)) {
            setIODiagnosisEnabled(isStatusIODiagnosisEnabled());
        }

        if (!isPropertyChangedByUI(PROPERTY_FASTUPDATE)) {
            // isStatusFastUpdateEnabled is inverted relative to its bit, so a cleared bit loads as
            // fast update enabled.
            setFastUpdateEnabled(isStatusFastUpdateEnabled());
        }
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
        // The identity comes from the object id given at construction, not from any stored field.
        return getOId();
    }

    @Override
    public String getName() {
        // Returns upper-case token 0 of the firmware string, or null when the string yields no
        // name token.
        return getFirmwareName(firmwareString);
    }
}
