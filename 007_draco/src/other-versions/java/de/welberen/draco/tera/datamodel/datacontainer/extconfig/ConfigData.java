/*
 * Models the extended configuration of one extender: five on/off flags, a state, the raw
 * configuration text and either CPU-side or console-side sub-settings. readData fills it from a
 * parsed key map and picks CpuData or ConsoleData by the extender's type. writeData serializes it
 * as a "#CFG" line, one upper-case line per enabled flag, then the sub-settings. The sub-objects
 * are given this object's change support and object id, and a listener registered in the
 * constructor moves the state to VALID when a listed setting changes.
 */
package de.welberen.draco.tera.datamodel.datacontainer.extconfig;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

public class ConfigData extends AbstractData {

    public static final String PROPERTY_BASE = "ConfigData.";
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
    public static final String FIELD_STATE = "State";
    public static final String PROPERTY_STATE = PROPERTY_BASE + FIELD_STATE;
    /**
     * Used only as a map key in readData and never fired as an event; the flag keys in that map
     * are the upper-case field names instead, such as "BLANKSCR".
     */
    public static final String PROPERTY_RAW = PROPERTY_BASE + "Raw";
    private boolean blankscr;
    private boolean privatemode;
    private boolean enausb11;
    private boolean disusbaud;
    private boolean enamicamp;
    private ConsoleData consoleData;
    private CpuData cpuData;
    private State state;
    /**
     * Changed only through its setter; no read, write or edit in this class sets or clears it.
     */
    private boolean dataChanged;
    /**
     * The configuration text as last read from or reset on the extender; null until then.
     */
    private String rawData;

    public ConfigData(final CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
        // initDefaults runs before the listener below is added, so the default setters cannot push
        // the state to VALID and a new object ends in NOTSET.
        initDefaults();
        addChangedListener(null);

        // any change of an own, CPU or console setting marks this configuration as valid
        pcs.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The change support is shared, so events from other objects reach this listener
                // too; only indexed events whose index equals this object's id are considered.
                // CpuData and ConsoleData are created with this same id and change support.
                if (evt instanceof IndexedPropertyChangeEvent) {
                    if (((IndexedPropertyChangeEvent) evt).getIndex() == getOId()) {
                        // PROPERTY_STATE is not in this list, so the setState call inside the
                        // listener does not retrigger it; a new editable setting must be added
                        // here or its changes leave the state untouched.
                        if ("CpuData.Enahpdet".equals(evt.getPropertyName())
                                || "CpuData.Lockedid".equals(evt.getPropertyName())
                                || "CpuData.SampleRate".equals(evt.getPropertyName())
                                || "CpuData.Compression".equals(evt.getPropertyName())
                                || "CpuData.Enadither".equals(evt.getPropertyName())
                                || "CpuData.ReleaseTime".equals(evt.getPropertyName())
                                || "CpuData.Gain".equals(evt.getPropertyName())
                                || "CpuData.Enahpdet".equals(evt.getPropertyName())
                                || "ConsoleData.1080p50Hz".equals(evt.getPropertyName())
                                || "ConsoleData.Disextosd".equals(evt.getPropertyName())
                                || "ConsoleData.Enaframe".equals(evt.getPropertyName())
                                || "ConsoleData.Enaholdpic".equals(evt.getPropertyName())
                                || "ConsoleData.Enalostmr".equals(evt.getPropertyName())
                                || "ConsoleData.Enaddctx".equals(evt.getPropertyName())
                                || "ConsoleData.Centermode".equals(evt.getPropertyName())
                                || "ConsoleData.Param".equals(evt.getPropertyName())
                                || "ConsoleData.Enaaudio".equals(evt.getPropertyName())
                                || "ConsoleData.Display2".equals(evt.getPropertyName())
                                || PROPERTY_BLANKSCR.equals(evt.getPropertyName())
                                || PROPERTY_PRIVATEMODE.equals(evt.getPropertyName())
                                || PROPERTY_ENAUSB11.equals(evt.getPropertyName())
                                || PROPERTY_DISUSBAUD.equals(evt.getPropertyName())
                                || PROPERTY_ENAMICAMP.equals(evt.getPropertyName())) {
                            setState(State.VALID);
                        }
                    }
                }

            }
        });
    }

    @Override
    public void initDefaults() {
        // When called again after construction, the flag setters below fire events that the
        // constructor's listener treats as edits and may set VALID, so setState(NOTSET) has to
        // stay last to win.
        super.initDefaults();
        setBlankscr(false);
        setPrivatemode(false);
        setEnausb11(false);
        setDisusbaud(false);
        setEnamicamp(false);
        setState(State.NOTSET);
    }

    public void setDataChanged(boolean _dataChanged) {
        this.dataChanged = _dataChanged;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * Created on first access with this object's change support, id and an fqn ending in
     * ".CpuData"; once it exists, writeData writes CPU settings and skips any console settings.
     */
    public CpuData getCpuData() {
        if (cpuData == null) {
            cpuData = new CpuData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".CpuData");            
        }
        return cpuData;
    }
    
    public ConsoleData getConsoleData() {
        if (consoleData == null) {
            consoleData = new ConsoleData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".ConsoleData");            
        }
        return consoleData;
    }

    public String getRawData() {
        return rawData;
    }

    /**
     * Plain assignment with no event, unlike the flag setters, so it neither notifies listeners
     * nor changes the state.
     */
    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public boolean isBlankscr() {
        return blankscr;
    }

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

    public boolean isDisusbaud() {
        return disusbaud;
    }

    public void setDisusbaud(boolean disusbaud) {
        boolean oldValue = this.disusbaud;
        this.disusbaud = disusbaud;
        firePropertyChange(PROPERTY_DISUSBAUD, oldValue, disusbaud);
    }

    public boolean isEnamicamp() {
        return enamicamp;
    }

    public void setEnamicamp(boolean enamicamp) {
        boolean oldValue = this.enamicamp;
        this.enamicamp = enamicamp;
        firePropertyChange(PROPERTY_ENAMICAMP, oldValue, enamicamp);
    }

    public State getState() {
        return this.state;
    }

    public void setState(State valid) {
        State oldValue = this.state;
        this.state = valid;
        firePropertyChange(PROPERTY_STATE, oldValue, state);
    }

    public boolean isStatusReset() {
        return this.state == State.RESET;
    }

    public boolean isStatusValid() {
        return this.state == State.VALID;
    }
    
    public boolean isStatusNotSet() {
        return this.state == State.NOTSET;
    }

    public void readData(Map<String, String> map, ExtenderData extenderData) {
        // Keys only switch flags on: a flag whose key is absent keeps its current value, so
        // reading into an object that was already used does not clear earlier true flags. Example:
        // a map holding only "BLANKSCR" sets blankscr and leaves privatemode as it was; map values
        // are ignored for flags.
        if (map.containsKey(PROPERTY_RAW)) {
            setRawData(map.get(PROPERTY_RAW));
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
        // The console type is checked first; for an extender of neither type no sub-settings are
        // read, and the existing sub-object is reused across reads instead of being recreated.
        if (extenderData.isHidConType()) {
            if (consoleData == null) {
                consoleData = new ConsoleData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".ConsoleData");
            }
            consoleData.readData(map);
            consoleData.commit();
        } else if (extenderData.isHidCpuType()){
            if (cpuData == null) {
                cpuData = new CpuData(getPropertyChangeSupport(), getConfigDataManager(), getOId(), getFqn() + ".CpuData");
            }
            cpuData.readData(map);
            cpuData.commit();
        }
        // Set unconditionally after all flag and sub-setting events, so the result is VALID even
        // when no key in the map matched.
        setState(State.VALID);
    }

    public void writeData(CfgWriter cfgWriter) throws ConfigException {
        // With blankscr and enausb11 true and no sub-object, the bytes written are
        // "#CFG\nBLANKSCR\nENAUSB11\n"; flags always appear in this fixed order, and getBytes uses
        // the platform default charset.
        cfgWriter.writeByteArray("#CFG\n".getBytes());

        if (isBlankscr()) {
            cfgWriter.writeByteArray(FIELD_BLANKSCR.toUpperCase().getBytes());
            cfgWriter.writeByteArray("\n".getBytes());
        }

        if (isPrivatemode()) {
            cfgWriter.writeByteArray(FIELD_PRIVATEMODE.toUpperCase().getBytes());
            cfgWriter.writeByteArray("\n".getBytes());
        }

        if (isEnausb11()) {
            cfgWriter.writeByteArray(FIELD_ENAUSB11.toUpperCase().getBytes());
            cfgWriter.writeByteArray("\n".getBytes());
        }

        if (isDisusbaud()) {
            cfgWriter.writeByteArray(FIELD_DISUSBAUD.toUpperCase().getBytes());
            cfgWriter.writeByteArray("\n".getBytes());
        }

        if (isEnamicamp()) {
            cfgWriter.writeByteArray(FIELD_ENAMICAMP.toUpperCase().getBytes());
            cfgWriter.writeByteArray("\n".getBytes());
        }

        // At most one sub-object is written: if both exist, for example after calling both
        // getters, the console settings are left out of the output.
        if (cpuData != null) {
            cpuData.writeData(cfgWriter);
        } else if (consoleData != null) {
            consoleData.writeData(cfgWriter);
        }
    }
}
