/*
 * Holds an extender's extra configuration: boolean flags, an X/Y parameter, a raw text copy and a
 * validity state. readData fills it from a map of upper-case keys, then creates or reuses a
 * ConsoleData or CpuData child depending on the extender type and lets it read the same map.
 * writeData builds a "#CFG" text block with one CRLF-terminated line per set flag, appends the
 * child's output, copies the result into rawData and hands it to the writer. Setters report
 * changes through the shared change support, and a listener registered on first read or write
 * marks the state VALID when any tracked property of this OID changes.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Flags default to false and state to NOTSET; only one child (console or CPU) is created per
 * readData call, chosen by the extender type.
 */
public class ConfigData extends AbstractData {

    private static final System.Logger LOG = System.getLogger(ConfigData.class.getName());

    /**
     * Map key whose value is copied verbatim into rawData by readData.
     */
    public static final String PROPERTY_RAW = "ConfigData.Raw";

    /**
     * Prefix for event names, so PROPERTY_BLANKSCR is "ConfigData.Blankscr"; the change listener
     * compares event names against these constants.
     */
    public static final String PROPERTY_BASE = "ConfigData.";

    /**
     * FIELD_ names upper-cased form both the map keys read and the lines written, e.g. "BLANKSCR".
     */
    public static final String FIELD_BLANKSCR = "Blankscr";
    public static final String PROPERTY_BLANKSCR = PROPERTY_BASE + FIELD_BLANKSCR;

    public static final String FIELD_PRIVATEMODE = "Privatemode";
    public static final String PROPERTY_PRIVATEMODE = PROPERTY_BASE + FIELD_PRIVATEMODE;

    public static final String FIELD_ENAUSB11 = "Enausb11";
    public static final String PROPERTY_ENAUSB11 = PROPERTY_BASE + FIELD_ENAUSB11;

    public static final String FIELD_DISUSBAUD = "Disusbaud";
    public static final String PROPERTY_DISUSBAUD = PROPERTY_BASE + FIELD_DISUSBAUD;

    public static final String FIELD_ENAMICAMP = "Enamicamp";
    public static final String PROPERTY_ENAMICAMP = PROPERTY_BASE + FIELD_ENAMICAMP;

    /**
     * Stored as two flags but read and written as the single line "PARAM=X" or "PARAM=Y".
     */
    public static final String FIELD_PARAM = "Param";
    public static final String FIELD_PARAMX = FIELD_PARAM + "X";
    public static final String PROPERTY_PARAMX = PROPERTY_BASE + FIELD_PARAMX;
    public static final String FIELD_PARAMY = FIELD_PARAM + "Y";
    public static final String PROPERTY_PARAMY = PROPERTY_BASE + FIELD_PARAMY;

    public static final String FIELD_ENASYNC = "EnaSync";
    public static final String PROPERTY_ENASYNC = PROPERTY_BASE + FIELD_ENASYNC;

    public static final String FIELD_STATE = "State";
    public static final String PROPERTY_STATE = PROPERTY_BASE + FIELD_STATE;

    /**
     * Debug has no PROPERTY_ constant; setDebug fires no event and does not change the state.
     */
    public static final String FIELD_DEBUG = "Debug";

    private boolean blankscr;
    private boolean privatemode;
    private boolean enausb11;
    private boolean disusbaud;
    private boolean enamicamp;
    private boolean enasync;
    private boolean paramX;
    private boolean paramY;

    /**
     * Created lazily by readData with this object's OID and change support, so their events pass
     * the OID filter of the listener.
     */
    private ConsoleData consoleData;
    private CpuData cpuData;

    /**
     * NOTSET after initDefaults, VALID after readData or after any tracked property change.
     */
    private State state;

    /**
     * Only changed through its setter; nothing in this class reads or sets it on its own.
     */
    private boolean dataChanged;
    private String rawData;
    private boolean debug;

    /**
     * Guards initPropertyChangeListener so the anonymous listener is added to the shared support
     * only once.
     */
    private boolean propertyChangeListenerInitalized = false;
    /**
     * While false, setters store values without firing events; the field initializer runs after
     * super() returns, so it is false during the constructor's initDefaults.
     */
    private boolean fpceEnabled = false;

    public ConfigData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager,
            int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        // Defaults are applied before events are enabled, so construction fires no change events.
        initDefaults();
        fpceEnabled = true;
        addChangedListener(null);
    }

    /**
     * Synchronized so two threads reaching readData or writeData together cannot both register a
     * listener.
     */
    private synchronized void initPropertyChangeListener() {
        if (!propertyChangeListenerInitalized) {
            // a change of any configuration property of this extender marks the data as valid
            getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Only indexed events are considered, and only those whose index equals this
                    // OID, so changes on other extenders sharing the support are ignored.
                    if (evt instanceof IndexedPropertyChangeEvent) {
                        if (((IndexedPropertyChangeEvent) evt).getIndex() == getOId()) {
                            // PROPERTY_STATE is absent from this list, so the event fired by
                            // setState(VALID) does not trigger the listener again.
                            if ("CpuData.Enahpdet".equals(evt.getPropertyName())
                                    || "CpuData.Lockedid".equals(evt.getPropertyName())
                                    || "CpuData.SampleRate".equals(evt.getPropertyName())
                                    || "CpuData.Compression".equals(evt.getPropertyName())
                                    || "CpuData.Enadither".equals(evt.getPropertyName())
                                    || "CpuData.Kbdcon".equals(evt.getPropertyName())
                                    || "CpuData.Moucon".equals(evt.getPropertyName())
                                    || "CpuData.ReleaseTime".equals(evt.getPropertyName())
                                    || "CpuData.Gain".equals(evt.getPropertyName())
                                    || "CpuData.EnaDp11".equals(evt.getPropertyName())
                                    || "CpuData.WrEdid2".equals(evt.getPropertyName())
                                    || "CpuData.ParamS".equals(evt.getPropertyName())
                                    || "ConsoleData.1080p50Hz".equals(evt.getPropertyName())
                                    || "ConsoleData.Disextosd".equals(evt.getPropertyName())
                                    || "ConsoleData.Enaframe".equals(evt.getPropertyName())
                                    || "ConsoleData.Enaholdpic".equals(evt.getPropertyName())
                                    || "ConsoleData.Enalostmr".equals(evt.getPropertyName())
                                    || "ConsoleData.Enaddctx".equals(evt.getPropertyName())
                                    || "ConsoleData.Centermode".equals(evt.getPropertyName())
                                    || "ConsoleData.ParamA".equals(evt.getPropertyName())
                                    || "ConsoleData.ParamE".equals(evt.getPropertyName())
                                    || "ConsoleData.ParamP".equals(evt.getPropertyName())
                                    || "ConsoleData.ParamV".equals(evt.getPropertyName())
                                    || "ConsoleData.Enaaudio".equals(evt.getPropertyName())
                                    || "ConsoleData.Disred".equals(evt.getPropertyName())
                                    || "ConsoleData.Enaredfrm".equals(evt.getPropertyName())
                                    || "ConsoleData.Enaredfrm.Width".equals(evt.getPropertyName())
                                    || "ConsoleData.Enaredfrm.Duration".equals(evt.getPropertyName())
                                    || "ConsoleData.Enaredfrm.Color".equals(evt.getPropertyName())
                                    || "ConsoleData.Display2".equals(evt.getPropertyName())
                                    || ConfigData.PROPERTY_BLANKSCR.equals(evt.getPropertyName())
                                    || ConfigData.PROPERTY_PRIVATEMODE.equals(evt.getPropertyName())
                                    || ConfigData.PROPERTY_ENAUSB11.equals(evt.getPropertyName())
                                    || ConfigData.PROPERTY_DISUSBAUD.equals(evt.getPropertyName())
                                    || ConfigData.PROPERTY_ENAMICAMP.equals(evt.getPropertyName())
                                    || ConfigData.PROPERTY_ENASYNC.equals(evt.getPropertyName())
                                    || ConfigData.PROPERTY_PARAMX.equals(evt.getPropertyName())
                                    || ConfigData.PROPERTY_PARAMY.equals(evt.getPropertyName())
                                    ) {
                                setState(State.VALID);
                            }
                        }
                    }
                }
            });
            propertyChangeListenerInitalized = true;
        }
    }

    @Override
    public void initDefaults() {
        // After construction this fires events for every flag, and with the listener present those
        // events can set state VALID before the NOTSET below resets it.
        super.initDefaults();
        setBlankscr(false);
        setPrivatemode(false);
        setEnausb11(false);
        setDisusbaud(false);
        setEnamicamp(false);
        setEnaSync(false);
        setParamX(false);
        setParamY(false);

        setDebug(false);

        // Set last so the flag resets above cannot leave the state at VALID.
        setState(State.NOTSET);
    }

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

    public void setBlankscr(boolean blankscr) {
        // The old value is captured before overwriting so the event carries both values.
        boolean oldValue = this.blankscr;
        this.blankscr = blankscr;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_BLANKSCR, oldValue, this.blankscr);
        }
    }

    public boolean isPrivatemode() {
        return privatemode;
    }

    public void setPrivatemode(boolean privatemode) {
        boolean oldValue = this.privatemode;
        this.privatemode = privatemode;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_PRIVATEMODE, oldValue, this.privatemode);
        }
    }

    public boolean isEnausb11() {
        return enausb11;
    }

    public void setEnausb11(boolean enausb11) {
        boolean oldValue = this.enausb11;
        this.enausb11 = enausb11;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_ENAUSB11, oldValue, this.enausb11);
        }
    }

    public boolean isDisusbaud() {
        return disusbaud;
    }

    public void setDisusbaud(boolean disusbaud) {
        boolean oldValue = this.disusbaud;
        this.disusbaud = disusbaud;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_DISUSBAUD, oldValue, this.disusbaud);
        }
    }

    public boolean isEnamicamp() {
        return enamicamp;
    }

    public void setEnamicamp(boolean enamicamp) {
        boolean oldValue = this.enamicamp;
        this.enamicamp = enamicamp;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_ENAMICAMP, oldValue, this.enamicamp);
        }
    }

    public boolean isEnaSync() {
        return enasync;
    }

    public void setEnaSync(boolean enasync) {
        boolean oldValue = this.enasync;
        this.enasync = enasync;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_ENASYNC, oldValue, this.enasync);
        }
    }

    public boolean isParamX() {
        return paramX;
    }

    public void setParamX(boolean paramX) {
        boolean oldValue = this.paramX;
        this.paramX = paramX;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_PARAMX, oldValue, this.paramX);
        }
    }

    public boolean isParamY() {
        return paramY;
    }

    public void setParamY(boolean paramY) {
        boolean oldValue = this.paramY;
        this.paramY = paramY;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_PARAMY, oldValue, this.paramY);
        }
    }

    public State getState() {
        return state;
    }

    /**
     * Unlike the flag setters this takes an object, so a null state can be stored and all three
     * isStatus checks then return false.
     */
    public void setState(State newState) {
        State oldValue = state;
        this.state = newState;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_STATE, oldValue, state);
        }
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
     * Only key presence matters for flags, except PARAM whose value is compared. Example:
     * {"BLANKSCR": "", "PARAM": "Y"} gives blankscr true and paramY true with every other flag
     * false.
     */
    public void readData(Map<String, String> map, ExtenderData extenderData) {
        initPropertyChangeListener();
        // Resetting first makes a flag absent from the map end up false instead of keeping a value
        // from an earlier read.
        initDefaults();

        if (map.containsKey(PROPERTY_RAW)) {
            setRawData(map.get(PROPERTY_RAW));
        }
        // Keys are the upper-cased field names, e.g. "DEBUG", matching what writeData emits.
        if (map.containsKey(FIELD_DEBUG.toUpperCase())) {
            setDebug(true);
        }
        if (map.containsKey(FIELD_BLANKSCR.toUpperCase())) {
            setBlankscr(true);
        }
        if (map.containsKey(FIELD_PRIVATEMODE.toUpperCase())) {
            setPrivatemode(true);
        }
        if (map.containsKey(FIELD_ENAUSB11.toUpperCase())) {
            setEnausb11(true);
        }
        if (map.containsKey(FIELD_DISUSBAUD.toUpperCase())) {
            setDisusbaud(true);
        }
        if (map.containsKey(FIELD_ENAMICAMP.toUpperCase())) {
            setEnamicamp(true);
        }
        if (map.containsKey(FIELD_ENASYNC.toUpperCase())) {
            setEnaSync(true);
        }
        if (map.containsKey(FIELD_PARAM.toUpperCase())) {
            // A PARAM value other than "X" or "Y" leaves both flags false, so writeData then emits
            // no PARAM line.
            if (map.get(FIELD_PARAM.toUpperCase()).equals("X")) {
                setParamX(true);
            } else if (map.get(FIELD_PARAM.toUpperCase()).equals("Y")) {
                setParamY(true);
            }
        }
        // An extender of neither type gets no child read, and any child from an earlier read is
        // left as it was.
        if (extenderData.isConType()) {
            if (consoleData == null) {
                // The child's name is this object's fqn plus ".ConsoleData", and it shares this
                // OID so its tracked events reach the listener.
                consoleData = new ConsoleData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".ConsoleData");
            }
            consoleData.readData(map);
            // The child reads the same map before commit is called on it.
            consoleData.commit();
        } else if (extenderData.isCpuType()) {
            if (cpuData == null) {
                cpuData = new CpuData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".CpuData");
            }
            cpuData.readData(map);
            cpuData.commit();
        }

        // Set unconditionally, so a read that changed no tracked property still ends VALID.
        this.setState(State.VALID);
    }

    /**
     * Output for blankscr and paramX set with no child: "#CFG\r\nBLANKSCR\r\nPARAM=X\r\n".
     */
    public void writeData(CfgWriter writer) throws ConfigException {
        // Registers the listener here too, so a write before any read still enables state
        // tracking.
        initPropertyChangeListener();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The "#CFG" header line is always written, even when no flag is set.
            baos.write("#CFG\r\n".getBytes());
            if (isDebug()) {
                baos.write(FIELD_DEBUG.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            }
            if (isBlankscr()) {
                baos.write(FIELD_BLANKSCR.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            }
            if (isPrivatemode()) {
                baos.write(FIELD_PRIVATEMODE.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            }
            if (isEnausb11()) {
                baos.write(FIELD_ENAUSB11.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            }
            if (isDisusbaud()) {
                baos.write(FIELD_DISUSBAUD.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            }
            if (isEnamicamp()) {
                baos.write(FIELD_ENAMICAMP.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            }
            if (isEnaSync()) {
                baos.write(FIELD_ENASYNC.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            }
            // If both flags are set, X wins; readData never sets both from one map.
            if (isParamX() || isParamY()) {
                final StringBuilder sb = new StringBuilder();
                sb.append(FIELD_PARAM.toUpperCase());
                if (isParamX()) {
                    sb.append("=X\r\n");
                } else {
                    sb.append("=Y\r\n");
                }
                baos.write(sb.toString().getBytes());
            }
            // When both children exist, only cpuData is written.
            if (cpuData != null) {
                cpuData.writeData(baos);
            } else if (consoleData != null) {
                consoleData.writeData(baos);
            }

            byte[] data = baos.toByteArray();
            // rawData is rebuilt from the exact bytes written, so getRawData reflects the last
            // write rather than the last read.
            parseRawData(data);
            writer.writeByteArray(data);
        } catch (final IOException ex) {
            // IOException from the byte stream is wrapped with code -7.
            throw new ConfigException(-7, ex);
        }
    }

    /**
     * Splits the written bytes into lines with the manager's charset, trims each, drops empty ones
     * and rejoins with CRLF; on a ConfigException it logs and keeps the previous rawData.
     */
    private void parseRawData(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        CfgReader reader = new CfgReader(bais, getConfigDataManager().getCharset());
        StringBuilder sbRawData = new StringBuilder();
        try {
            while (reader.available() > 0) {
                // The length limit passed to readLine is the smaller of the remaining byte count
                // and 100, e.g. 42 when 42 bytes remain.
                String line = reader.readLine(reader.available() < 100 ? reader.available() : 100).trim();
                if (!line.isEmpty()) {
                    sbRawData.append(line);
                    sbRawData.append("\r\n");
                }
            }
            setRawData(sbRawData.toString());
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

}
