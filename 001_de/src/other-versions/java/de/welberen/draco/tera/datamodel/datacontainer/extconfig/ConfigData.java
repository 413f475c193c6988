/*
 * Holds an extender's configuration flags (blank screen, private mode, USB 1.1, sync, debug) plus
 * a console-side or CPU-side sub-configuration, and converts between a key map and a "#CFG" text
 * block. readData resets to defaults, sets each flag whose upper-case key is present, delegates to
 * a ConsoleData or CpuData chosen by the extender type, then marks the state VALID. writeData
 * emits the header, one upper-case line per true flag and the sub-configuration, stores the
 * normalized text as raw data and passes the bytes to the writer. Both entry points first install,
 * once, a listener on the shared change support that sets the state back to VALID when a tracked
 * property for this object id changes.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(ConfigData.class.getName());

    /**
     * Map key under which readData finds the raw text; it is never used as a fired property name
     * here.
     */
    public static final String PROPERTY_RAW = "ConfigData.Raw";

    /**
     * Prefix for fired property names, so PROPERTY_BLANKSCR becomes "ConfigData.Blankscr".
     */
    public static final String PROPERTY_BASE = "ConfigData.";

    /**
     * Each FIELD_ name, upper-cased, is both the key readData looks for and the line writeData
     * emits, for example "BLANKSCR".
     */
    public static final String FIELD_BLANKSCR = "Blankscr";
    public static final String PROPERTY_BLANKSCR = PROPERTY_BASE + FIELD_BLANKSCR;
    public static final String FIELD_PRIVATEMODE = "Privatemode";
    public static final String PROPERTY_PRIVATEMODE = PROPERTY_BASE + FIELD_PRIVATEMODE;
    public static final String FIELD_ENAUSB11 = "Enausb11";
    public static final String PROPERTY_ENAUSB11 = PROPERTY_BASE + FIELD_ENAUSB11;
    public static final String FIELD_ENASYNC = "EnaSync";
    public static final String PROPERTY_ENASYNC = PROPERTY_BASE + FIELD_ENASYNC;
    public static final String FIELD_STATE = "State";
    public static final String PROPERTY_STATE = PROPERTY_BASE + FIELD_STATE;
    /**
     * Debug has no PROPERTY_ constant, and setDebug fires no change event.
     */
    public static final String FIELD_DEBUG = "Debug";

    /**
     * Display names come from the resource bundle. NOTSET is set by initDefaults, and VALID is set
     * by readData or by the change listener.
     */
    public enum State implements Nameable {

        VALID(Bundle.ConfigData_State_Valid()),
        INVALID(Bundle.ConfigData_State_Invalid()),
        RESET(Bundle.ConfigData_State_Reset()),
        NOTSET(Bundle.ConfigData_State_NotSet());

        private final String name;

        State(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private boolean blankscr;
    private boolean privatemode;
    private boolean enausb11;
    private boolean enasync;
    private ConsoleData consoleData;
    private CpuData cpuData;
    private State state;
    private boolean dataChanged;
    /**
     * Text of the last read or written configuration, either taken from the map or rebuilt by
     * parseRawData.
     */
    private String rawData;
    private boolean debug;

    /**
     * Guards initPropertyChangeListener so that the shared support gets at most one listener from
     * this object.
     */
    private boolean propertyChangeListenerInitalized = false;

    /**
     * initDefaults runs here before any listener exists, so the object starts in state NOTSET.
     */
    public ConfigData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);

        initDefaults();
        addChangedListener(null);
    }

    /**
     * Synchronized together with the flag, so concurrent first calls of readData or writeData
     * cannot register two listeners.
     */
    private synchronized void initPropertyChangeListener() {
        if (!propertyChangeListenerInitalized) {
            getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // All three conditions must hold: the event is indexed, its index equals this
                    // object's id, and its name is a listed CpuData, ConsoleData or flag property.
                    // PROPERTY_STATE is not listed, so the setState call below does not trigger
                    // this listener again.
                    if (evt instanceof IndexedPropertyChangeEvent &&
                            ((IndexedPropertyChangeEvent) evt).getIndex() == ConfigData.this.getOId() &&
                            ("CpuData.Enahpdet".equals(evt.getPropertyName()) ||
                            "CpuData.Lockedid".equals(evt.getPropertyName()) ||
                            "CpuData.SampleRate".equals(evt.getPropertyName()) ||
                            "CpuData.Compression".equals(evt.getPropertyName()) ||
                            "CpuData.Enadither".equals(evt.getPropertyName()) ||
                            "CpuData.ReleaseTime".equals(evt.getPropertyName()) ||
                            "CpuData.Gain".equals(evt.getPropertyName()) ||
                            "CpuData.Enahpdet".equals(evt.getPropertyName()) ||
                            "CpuData.EnaDp11".equals(evt.getPropertyName()) ||
                            "CpuData.WrEdid2".equals(evt.getPropertyName()) ||
                            "CpuData.SdiResolution".equals(evt.getPropertyName()) ||
                            "CpuData.Audiochp".equals(evt.getPropertyName()) ||
                            "ConsoleData.1080p50Hz".equals(evt.getPropertyName()) ||
                            "ConsoleData.Disextosd".equals(evt.getPropertyName()) ||
                            "ConsoleData.Enaframe".equals(evt.getPropertyName()) ||
                            "ConsoleData.Enaholdpic".equals(evt.getPropertyName()) ||
                            "ConsoleData.Enalostmr".equals(evt.getPropertyName()) ||
                            "ConsoleData.Enaddctx".equals(evt.getPropertyName()) ||
                            "ConsoleData.Centermode".equals(evt.getPropertyName()) ||
                            "ConsoleData.Param".equals(evt.getPropertyName()) ||
                            "ConsoleData.Enaaudio".equals(evt.getPropertyName()) ||
                            "ConsoleData.Disusbaud".equals(evt.getPropertyName()) ||
                            "ConsoleData.Enamicamp".equals(evt.getPropertyName()) ||
                            "ConsoleData.Enaredfrm".equals(evt.getPropertyName()) ||
                            "ConsoleData.Display2".equals(evt.getPropertyName()) ||
                            "ConsoleData.SdiResolution".equals(evt.getPropertyName()) ||
                            PROPERTY_BLANKSCR.equals(evt.getPropertyName()) ||
                            PROPERTY_PRIVATEMODE.equals(evt.getPropertyName()) ||
                            PROPERTY_ENAUSB11.equals(evt.getPropertyName()) ||
                            PROPERTY_ENASYNC.equals(evt.getPropertyName()))) {
                        setState(State.VALID);
                    }
                }
            });
            propertyChangeListenerInitalized = true;
        }
    }

    @Override
    public void initDefaults() {
        super.initDefaults();

        setBlankscr(false);
        setPrivatemode(false);
        setEnausb11(false);
        setEnaSync(false);
        setDebug(false);
        setState(State.NOTSET);
    }

    /**
     * Plain flag with no change event, and nothing in this class reads it.
     */
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public CpuData getCpuData() {
        return cpuData;
    }

    public ConsoleData getConsoleData() {
        return consoleData;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isBlankscr() {
        return blankscr;
    }

    /**
     * Stores the value before firing, so listeners that read the getter see the new value. The
     * flag setters below follow the same pattern.
     */
    public void setBlankscr(boolean blankscr) {
        boolean oldValue = this.blankscr;
        this.blankscr = blankscr;
        firePropertyChange(PROPERTY_BLANKSCR, oldValue, blankscr);
    }

    public boolean isPrivatemode() {
        return privatemode;
    }

    public void setPrivatemode(boolean privatemode) {
        boolean oldValue = this.privatemode;
        this.privatemode = privatemode;
        firePropertyChange(PROPERTY_PRIVATEMODE, oldValue, privatemode);
    }

    public boolean isEnausb11() {
        return enausb11;
    }

    public void setEnausb11(boolean enausb11) {
        boolean oldValue = this.enausb11;
        this.enausb11 = enausb11;
        firePropertyChange(PROPERTY_ENAUSB11, oldValue, enausb11);
    }

    public boolean isEnaSync() {
        return enasync;
    }

    public void setEnaSync(boolean enasync) {
        boolean oldValue = this.enasync;
        this.enasync = enasync;
        firePropertyChange(PROPERTY_ENASYNC, oldValue, enasync);
    }

    public State getState() {
        return state;
    }

    /**
     * Despite the parameter name, any State is accepted, including null.
     */
    public void setState(State valid) {
        State oldValue = state;
        this.state = valid;
        firePropertyChange(PROPERTY_STATE, oldValue, state);
    }

    public boolean isStatusReset() {
        return state == State.RESET;
    }

    public boolean isStatusValid() {
        return state == State.VALID;
    }

    public boolean isStatusNotSet() {
        return state == State.NOTSET;
    }

    /**
     * Only key presence matters and the values are ignored. For example, {"BLANKSCR":"0"} still
     * sets blankscr to true.
     */
    public void readData(Map<String, String> map, ExtenderData extenderData) {
        initPropertyChangeListener();

        // Resets the flags so that keys missing from this map read as false instead of keeping
        // values from an earlier read.
        initDefaults();

        // Without this key, rawData keeps whatever this method saw before, because nothing here
        // clears it.
        if (map.containsKey(ConfigData.PROPERTY_RAW)) {
            setRawData(map.get(ConfigData.PROPERTY_RAW));
        }

        if (map.containsKey(ConfigData.FIELD_DEBUG.toUpperCase())) {
            setDebug(true);
        }

        if (map.containsKey(ConfigData.FIELD_BLANKSCR.toUpperCase())) {
            setBlankscr(true);
        }

        if (map.containsKey(ConfigData.FIELD_PRIVATEMODE.toUpperCase())) {
            setPrivatemode(true);
        }

        if (map.containsKey(ConfigData.FIELD_ENAUSB11.toUpperCase())) {
            setEnausb11(true);
        }

        if (map.containsKey(ConfigData.FIELD_ENASYNC.toUpperCase())) {
            setEnaSync(true);
        }

        // The console type is checked first. If the extender is neither type, no sub-configuration
        // is read, and any existing sub-object stays as it was.
        if (extenderData.isConType()) {
            if (consoleData == null) {
                // The sub-object shares this object's change support, manager and object id, so
                // its indexed events can match the listener's id check. Its name gets the suffix
                // ".ConsoleData".
                consoleData = new ConsoleData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".ConsoleData");
            }

            // commit follows readData so that the freshly read values are applied in one step.
            consoleData.readData(map);
            consoleData.commit();
        } else if (extenderData.isCpuType()) {
            if (cpuData == null) {
                cpuData = new CpuData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".CpuData");
            }

            cpuData.readData(map);
            cpuData.commit();
        }

        // Set last so that it replaces the NOTSET state left by initDefaults.
        setState(State.VALID);
    }

    public void writeData(CfgWriter writer) throws ConfigException {
        initPropertyChangeListener();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Lines end in CRLF, and getBytes uses the platform default charset.
            baos.write("#CFG\r\n".getBytes());

            if (isDebug()) {
                baos.write(ConfigData.FIELD_DEBUG.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            }

            if (isBlankscr()) {
                baos.write(ConfigData.FIELD_BLANKSCR.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            }

            if (isPrivatemode()) {
                baos.write(ConfigData.FIELD_PRIVATEMODE.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            }

            if (isEnausb11()) {
                baos.write(ConfigData.FIELD_ENAUSB11.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            }

            if (isEnaSync()) {
                baos.write(ConfigData.FIELD_ENASYNC.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            }

            // If both sub-objects exist, for example after the extender type changed between
            // reads, only the CPU data is written.
            if (cpuData != null) {
                cpuData.writeData(baos);
            } else if (consoleData != null) {
                consoleData.writeData(baos);
            }

            byte data[] = baos.toByteArray();

            // Runs before the bytes are handed to the writer, so rawData matches the text being
            // written.
            parseRawData(data);

            writer.writeByteArray(data);
        } catch (IOException ex) {
            // Any stream failure becomes a ConfigException with code -7.
            throw new ConfigException(-7, ex);
        }
    }

    /**
     * Rebuilds the text line by line: each read is trimmed, empty lines are dropped, and every
     * kept line ends in CRLF. "#CFG\r\nBLANKSCR\r\n" comes out unchanged.
     */
    private void parseRawData(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        CfgReader reader = new CfgReader(bais);

        StringBuilder sbRawData = new StringBuilder();

        try {
            while (reader.available() > 0) {
                // Each read is limited to the smaller of the remaining bytes and 100. With 30
                // bytes left, the limit is 30.
                String line = reader.readLine(reader.available() < 100 ? reader.available() : 100).trim();
                if (!line.isEmpty()) {
                    sbRawData.append(line);
                    sbRawData.append("\r\n");
                }
            }

            setRawData(sbRawData.toString());
        } catch (ConfigException ex) {
            // On a read error the failure is logged and rawData keeps its previous value.
            LOG.log(Level.SEVERE, null, ex);
        }
    }
}
