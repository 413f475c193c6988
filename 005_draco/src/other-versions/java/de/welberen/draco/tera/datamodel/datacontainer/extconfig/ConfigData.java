/*
 * Keeps one extender's extended-configuration flags and converts between a key map and a text form
 * of that configuration. readData resets to defaults, turns on each flag whose uppercase key is
 * present and passes the same map to a ConsoleData or CpuData child, which it creates once,
 * sharing this object's property change support. writeData emits a #CFG header, one line per set
 * flag and the child's own lines, keeps a trimmed copy as rawData and hands the bytes to the
 * CfgWriter. A listener added on the first read or write marks the state VALID when one of the
 * listed flag or child properties changes for this object's id.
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

public class ConfigData extends AbstractData {
    private static final System.Logger LOG = System.getLogger(ConfigData.class.getName()); //NOI18N
    public static final String PROPERTY_RAW = "ConfigData.Raw";
    /**
     * Prefix of every event name here; the FIELD_ constants, upper-cased, are also the map keys
     * and the words of the text form.
     */
    public static final String PROPERTY_BASE = "ConfigData.";
    
    public static final String FIELD_BLANKSCR = "Blankscr";
    public static final String PROPERTY_BLANKSCR = PROPERTY_BASE + FIELD_BLANKSCR;
    public static final String FIELD_PRIVATEMODE = "Privatemode";
    public static final String PROPERTY_PRIVATEMODE = PROPERTY_BASE + FIELD_PRIVATEMODE;
    public static final String FIELD_ENAUSB11 = "Enausb11";
    public static final String PROPERTY_ENAUSB11 = PROPERTY_BASE + FIELD_ENAUSB11;
    public static final String FIELD_PARAM = "Param";
    /**
     * ParamX and ParamY share the PARAM word: writeData emits them as PARAM=X and PARAM=Y, while
     * readData checks the keys PARAMX and PARAMY.
     */
    public static final String FIELD_PARAMX = FIELD_PARAM + "X";
    public static final String PROPERTY_PARAMX = PROPERTY_BASE + FIELD_PARAMX;
    public static final String FIELD_PARAMY = FIELD_PARAM + "Y";
    public static final String PROPERTY_PARAMY = PROPERTY_BASE + FIELD_PARAMY;
    public static final String FIELD_ENASYNC = "EnaSync";
    public static final String PROPERTY_ENASYNC = PROPERTY_BASE + FIELD_ENASYNC;
    public static final String FIELD_STATE = "State";
    public static final String PROPERTY_STATE = PROPERTY_BASE + FIELD_STATE;
    public static final String FIELD_DEBUG = "Debug";

    private boolean blankscr;
    private boolean privatemode;
    private boolean enausb11;
    private boolean enasync;
    private boolean paramX;
    private boolean paramY;

    private ConsoleData consoleData;
    private CpuData cpuData;

    private State state;
    private boolean dataChanged;
    /**
     * Holds the text of the last written configuration, or the value of the map key ConfigData.Raw
     * after a read.
     */
    private String rawData;
    private boolean debug;
    /**
     * Guards the one-time listener registration in initPropertyChangeListener.
     */
    private boolean propertyChangeListenerInitalized = false;
    /**
     * Gates firing in the flag and state setters; it stays false while the constructor applies
     * defaults, so those first calls stay silent. The debug, rawData and dataChanged setters never
     * fire.
     */
    private boolean fpceEnabled = false;

    public ConfigData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        initDefaults();
        fpceEnabled = true;
        addChangedListener(null);
    }

    /**
     * Synchronized together with the flag check, so two threads starting a read or write at once
     * cannot register the listener twice. It reacts only to indexed events whose index equals this
     * object's id, so events from siblings on the shared support are ignored. ConfigData.State is
     * not in its list, so its own setState call cannot trigger it again.
     */
    private synchronized void initPropertyChangeListener() {
        if (!propertyChangeListenerInitalized) {
            getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt instanceof IndexedPropertyChangeEvent
                            && ((IndexedPropertyChangeEvent) evt).getIndex() == getOId()
                            &&("CpuData.Enahpdet".equals(evt.getPropertyName())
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
                            || PROPERTY_BLANKSCR.equals(evt.getPropertyName())
                            || PROPERTY_PRIVATEMODE.equals(evt.getPropertyName())
                            || PROPERTY_ENAUSB11.equals(evt.getPropertyName())
                            || PROPERTY_ENASYNC.equals(evt.getPropertyName())
                            || PROPERTY_PARAMX.equals(evt.getPropertyName())
                            || PROPERTY_PARAMY.equals(evt.getPropertyName()))) {
                        // A listed change for this id counts as a valid configuration, for example
                        // a CpuData.Gain event moves the state from NOTSET to VALID.
                        setState(State.VALID);
                    }
                }
            });
            // Set inside the synchronized block after registering, so later calls return at once.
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
        setParamX(false);
        setParamY(false);
        setDebug(false);
        // NOTSET means no configuration has been read since the reset; readData ends by setting
        // VALID.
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

    /**
     * Debug fires no event and is not in the listener's list, so changing it alone leaves the
     * state as it is.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isBlankscr() {
        return blankscr;
    }

    public void setBlankscr(boolean blankscr) {
        final boolean old = this.blankscr;
        this.blankscr = blankscr;
        // Skipped while fpceEnabled is false, as during construction; the other flag setters
        // follow the same rule.
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_BLANKSCR, old, blankscr);
        }
    }

    public boolean isPrivatemode() {
        return privatemode;
    }

    public void setPrivatemode(boolean privatemode) {
        final boolean old = this.privatemode;
        this.privatemode = privatemode;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_PRIVATEMODE, old, privatemode);
        }
    }

    public boolean isEnausb11() {
        return enausb11;
    }

    public void setEnausb11(boolean enausb11) {
        final boolean old = this.enausb11;
        this.enausb11 = enausb11;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_ENAUSB11, old, enausb11);
        }
    }

    public boolean isEnaSync() {
        return enasync;
    }

    public void setEnaSync(boolean enasync) {
        final boolean old = this.enasync;
        this.enasync = enasync;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_ENASYNC, old, enasync);
        }
    }

    public boolean isParamX() {
        return paramX;
    }

    public void setParamX(boolean paramX) {
        final boolean old = this.paramX;
        this.paramX = paramX;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_PARAMX, old, paramX);
        }
    }

    public boolean isParamY() {
        return paramY;
    }

    public void setParamY(boolean paramY) {
        final boolean old = this.paramY;
        this.paramY = paramY;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_PARAMY, old, paramY);
        }
    }

    public State getState() {
        return state;
    }

    /**
     * Any value is accepted as the new state; the three isStatus methods below compare it with
     * RESET, VALID and NOTSET.
     */
    public void setState(State valid) {
        final State old = this.state;
        this.state = valid;
        if (fpceEnabled) {
            firePropertyChange(PROPERTY_STATE, old, state);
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
     * A key's presence, not its value, turns a flag on, and initDefaults runs first, so any flag
     * absent from the map ends up false: the map replaces earlier settings instead of merging.
     * Example: a map holding BLANKSCR and PARAMX sets only blankscr and paramX and leaves the
     * other four flags false. The listener is registered first so that changes made during the
     * read already count.
     */
    public void readData(Map<String, String> map, ExtenderData extenderData) {
        initPropertyChangeListener();
        initDefaults();
        
        // This key is matched as ConfigData.Raw exactly, not in the upper-case form the flag keys
        // use.
        if (map.containsKey(PROPERTY_RAW)) {
            setRawData(map.get(PROPERTY_RAW));
        }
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
        if (map.containsKey(FIELD_ENASYNC.toUpperCase())) {
            setEnaSync(true);
        }
        if (map.containsKey(FIELD_PARAMX.toUpperCase())) {
            setParamX(true);
        }
        if (map.containsKey(FIELD_PARAMY.toUpperCase())) {
            setParamY(true);
        }

        // Console type is checked before CPU type; the child is created on the first read and
        // reused afterwards, its name extending this object's qualified name. With neither type,
        // no child is read and only the flags change.
        if (extenderData.isConType()) {            
            if (consoleData == null) {
                consoleData = new ConsoleData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".ConsoleData");
            }
            consoleData.readData(map);
            consoleData.commit();
        } else if (extenderData.isCpuType()) {
            if (cpuData == null) {
                cpuData = new CpuData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".CpuData");
            }
            cpuData.readData(map);
            cpuData.commit();
        }
        // Set explicitly so that every read ends with a valid state, even if no listened property
        // changed.
        setState(State.VALID);
    }

    /**
     * Output order is the header, DEBUG, BLANKSCR, PRIVATEMODE, ENAUSB11, ENASYNC, PARAM=X,
     * PARAM=Y, then the child's lines, each ended with CRLF. Example: with debug and paramY set
     * and no child, the bytes are #CFG, DEBUG and PARAM=Y, each followed by CRLF.
     */
    public void writeData(final CfgWriter writer) throws ConfigException {
        initPropertyChangeListener();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // These fixed lines are plain ASCII, encoded here with the platform default charset.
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
            if (isEnaSync()) {
                baos.write(FIELD_ENASYNC.toUpperCase().getBytes());
                baos.write("\r\n".getBytes());
            }
            if (isParamX()) {
                baos.write(FIELD_PARAM.toUpperCase().getBytes());
                baos.write("=X\r\n".getBytes());
            }
            if (isParamY()) {
                baos.write(FIELD_PARAM.toUpperCase().getBytes());
                baos.write("=Y\r\n".getBytes());
            }
            // CPU data is checked first here, the reverse of readData, so if both children exist
            // from reads of different extender types, only cpuData is written.
            if (cpuData != null) {
                cpuData.writeData(baos);
            } else if (consoleData != null) {
                consoleData.writeData(baos);
            }

            byte[] data = baos.toByteArray();
            // rawData is rebuilt from these exact bytes before they go to the writer, so
            // getRawData reflects what was last written.
            parseRawData(data);
            writer.writeByteArray(data);

        } catch (IOException ex) {
            // An IOException in this block becomes a ConfigException with code -7.
            throw new ConfigException(-7, ex);
        }
    }
    
    /**
     * Decodes with the manager's charset, reads lines with a limit of 100 or the bytes still
     * available, whichever is smaller, trims each, drops empty ones and joins the rest with CRLF.
     * On a ConfigException the error is logged and rawData keeps its previous value.
     */
    private void parseRawData(byte[] data) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final CfgReader reader = new CfgReader(bais, getConfigDataManager().getCharset());
        
        final StringBuilder sbRawData = new StringBuilder();
        try {
            while (reader.available() > 0) {
                // Example: with 30 bytes left the limit passed is 30; with 250 left it is 100.
                final String line = reader.readLine(reader.available() < 100 ? reader.available() : 100).trim();
                if (!line.isEmpty()) {
                    sbRawData.append(line);
                    sbRawData.append("\r\n");
                }
            }
            setRawData(sbRawData.toString());
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex); //NOI18N
        }
    }
}
