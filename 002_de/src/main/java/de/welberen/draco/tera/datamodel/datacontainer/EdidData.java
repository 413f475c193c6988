/*
 * Holds what is known about one monitor's EDID: the raw bytes, manufacturer, product code and
 * serial number, manufacture week and year, EDID version, pixel clock, active pixels, frequencies,
 * an audio flag and a State. Each setter fires a property change named "EdidData." plus the field
 * name, but only after the constructor has set fpceEnabled, so the initDefaults call made during
 * construction notifies no one. initDefaults clears everything and sets NOTSET, while reset fills
 * in placeholder "DVI"/"Extender" strings and sets RESET. rawData and dataChanged are plain fields
 * whose setters fire nothing, and toString gives a one-line summary.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

public class EdidData extends AbstractData {
    
    /**
     * Each state carries a display text taken from Bundle; NOTSET has an empty one, which is what
     * toString prints for it.
     */
    public enum State {
        VALID(Bundle.EdidData_State_Valid()),
        INVALID(Bundle.EdidData_State_Invalid()),
        RESET(Bundle.EdidData_State_Reset()),
        NOTSET("");
        
        private String name;
        
        State(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
        
    }
    
    private final static System.Logger LOG = System.getLogger(EdidData.class.getName());
    
    public final static String PROPERTY_BASE = "EdidData.";
    public final static String FIELD_MANUFACTURER_ID = "ManufacturerID";
    public final static String PROPERTY_MANUFACTURER_ID = PROPERTY_BASE + FIELD_MANUFACTURER_ID;
    public final static String FIELD_MANUFACTURER_PRODUCTCODE = "ManufacturerProductCode";
    public final static String PROPERTY_MANUFACTURER_PRODUCTCODE = PROPERTY_BASE + FIELD_MANUFACTURER_PRODUCTCODE;
    public final static String FIELD_SERIALNUMBER = "SerialNumber";
    public final static String PROPERTY_SERIALNUMBER = PROPERTY_BASE + FIELD_SERIALNUMBER;
    public final static String FIELD_MANUFACTURER_WEEK = "ManufacturerWeek";
    public final static String PROPERTY_MANUFACTURER_WEEK = PROPERTY_BASE + FIELD_MANUFACTURER_WEEK;
    public final static String FIELD_MANUFACTURER_YEAR = "ManufacturerYear";
    public final static String PROPERTY_MANUFACTURER_YEAR = PROPERTY_BASE + FIELD_MANUFACTURER_YEAR;
    public final static String FIELD_EDID_VERSION = "EdidVersion";
    public final static String PROPERTY_EDID_VERSION = PROPERTY_BASE + FIELD_EDID_VERSION;
    public final static String FIELD_PIXELCLOCK = "PixelClock";
    public final static String PROPERTY_PIXELCLOCK = PROPERTY_BASE + FIELD_PIXELCLOCK;
    public final static String FIELD_HORIZONTALACTIVEPIXEL = "HorizontalActivePixel";
    public final static String PROPERTY_HORIZONTALACTIVEPIXEL = PROPERTY_BASE + FIELD_HORIZONTALACTIVEPIXEL;
    public final static String FIELD_VERTICALACTIVEPIXEL = "VerticalActivePixel";
    public final static String PROPERTY_VERTICALACTIVEPIXEL = PROPERTY_BASE + FIELD_VERTICALACTIVEPIXEL;
    public final static String FIELD_HORIZONTALFREQUENCY = "HorizontalFrequency";
    public final static String PROPERTY_HORIZONTALFREQUENCY = PROPERTY_BASE + FIELD_HORIZONTALFREQUENCY;
    public final static String FIELD_VERTICALFREQUENCY = "VerticalFrequency";
    public final static String PROPERTY_VERTICALFREQUENCY = PROPERTY_BASE + FIELD_VERTICALFREQUENCY;
    public final static String FIELD_AUDIO = "Audio";
    public final static String PROPERTY_AUDIO = PROPERTY_BASE + FIELD_AUDIO;
    public final static String FIELD_STATE = "State";
    public final static String PROPERTY_STATE = PROPERTY_BASE + FIELD_STATE;
    
    /**
     * The array reference is stored and returned as it is given, and setRawData fires no property
     * change.
     */
    private byte[] rawData;
    
    // base edid
    private String manufacturerID;
    private String manufacturerProductCode;
    private String serialNumber;
    private int manufactureWeek;
    private int manufactureYear;
    private String edidVersion;
    
    private int pixelClock;
    private int horizontalActivePixel;
    private int verticalActivePixel;
    private double horizontalFrequency;
    private double verticalFrequency;
    
    private boolean audio;
    
    // status of edid (valid, invalid, reset, not set)
    private State state;
    
    /**
     * Set and read only through its own accessors; neither initDefaults, reset nor any other
     * setter touches it.
     */
    private boolean dataChanged;
    
    // property change events are only fired once the constructor has finished
    private boolean fpceEnabled = false;

    
    // constructor
    
    public EdidData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int id, final String name) {
        super(pcs, configDataManager, id, name);
        // Runs before events are enabled, so construction fires no changes whose old values are
        // null or zero; setting the flag first would notify listeners of every field here.
        initDefaults();
        
        fpceEnabled = true;
    }
    
    // initialization
    
    @Override
    public void initDefaults() {
        super.initDefaults();
        
        // No event for this one even after construction, because setRawData never fires one.
        setRawData(null);
        
        setManufacturerID("");
        setManufacturerProductCode("");
        setSerialNumber("");
        setManufactureWeek(0);
        setManufactureYear(0);
        setEdidVersion("");
        
        setPixelClock(0);
        setHorizontalActivePixel(0);
        setVerticalActivePixel(0);
        setHorizontalFrequency(0);
        setVerticalFrequency(0);
        
        setAudio(false);
        
        // state is null until this runs; it gives toString, which calls state.getName(), a value
        // once the constructor has finished.
        setState(State.NOTSET);
    }
    
    /**
     * Unlike initDefaults, this puts placeholder "DVI" and "Extender" identity strings in place
     * and marks the data RESET instead of NOTSET; dataChanged is left as it is.
     */
    public void reset() {
        setRawData(null);
        
        setManufacturerID("DVI");
        setManufacturerProductCode("Extender");
        setSerialNumber("");
        setManufactureWeek(0);
        setManufactureYear(0);
        setEdidVersion("");
        
        setPixelClock(0);
        setHorizontalActivePixel(0);
        setVerticalActivePixel(0);
        setHorizontalFrequency(0);
        setVerticalFrequency(0);
        
        setAudio(false);
        
        setState(State.RESET);
    }
    
    // getters/setter
    
    public void setDataChanged(final boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
    
    public boolean isDataChanged() {
        return dataChanged;
    }
    
    /**
     * This is the only value setter that fires no property change, so listeners are not told when
     * the raw bytes are replaced.
     */
    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }
    
    public byte[] getRawData() {
        return rawData;
    }
    
    public String getManufacturerID() {
        return this.manufacturerID;
    }
    
    public void setManufacturerID(final String manufacturerID) {
        final String oldValue = this.manufacturerID;
        this.manufacturerID = manufacturerID;
        if (fpceEnabled)
            firePropertyChange(PROPERTY_MANUFACTURER_ID, oldValue, this.manufacturerID);
    }
    
    public String getManufacturerProductCode() {
        return this.manufacturerProductCode;
    }
    
    public void setManufacturerProductCode(final String manufacturerProductCode) {
        final String oldValue = this.manufacturerProductCode;
        this.manufacturerProductCode = manufacturerProductCode;
        if (fpceEnabled)
            firePropertyChange(PROPERTY_MANUFACTURER_PRODUCTCODE, oldValue, this.manufacturerProductCode);
    }
    
    public  String getSerialNumber() {
        return this.serialNumber;
    }
    
    public void setSerialNumber(final String serialNumber) {
        final String oldValue = this.serialNumber;
        this.serialNumber = serialNumber;
        if (fpceEnabled)
            firePropertyChange(PROPERTY_SERIALNUMBER, oldValue, this.serialNumber);
    }
    
    public int getManufactureWeek() {
        return this.manufactureWeek;
    }
    
    public void setManufactureWeek(final int manufactureWeek) {
        final int oldValue = this.manufactureWeek;
        this.manufactureWeek = manufactureWeek;
        if (fpceEnabled)
            firePropertyChange(PROPERTY_MANUFACTURER_WEEK, oldValue, this.manufactureWeek);
    }
    
    public int getManufactureYear() {
        return this.manufactureYear;
    }
    
    public void setManufactureYear(final int manufactureYear) {
        final int oldValue = this.manufactureYear;
        this.manufactureYear = manufactureYear;
        if (fpceEnabled)
            firePropertyChange(PROPERTY_MANUFACTURER_YEAR, oldValue, this.manufactureYear);
    }
    
    public String getEdidVersion() {
        return this.edidVersion;
    }
    
    public void setEdidVersion(final String edidVersion) {
        final String oldValue = this.edidVersion;
        this.edidVersion = edidVersion;
        if (fpceEnabled)
            firePropertyChange(PROPERTY_EDID_VERSION, oldValue, this.edidVersion);
    }
    
    public int getPixelClock() {
        return pixelClock;
    }
    
    public void setPixelClock(final int pixelClock) {
        final int oldValue = this.pixelClock;
        this.pixelClock = pixelClock;
        if (fpceEnabled)
            firePropertyChange(PROPERTY_PIXELCLOCK, oldValue, this.pixelClock);
    }
    
    public int getHorizontalActivePixel() {
        return horizontalActivePixel;
    }
    
    public void setHorizontalActivePixel(final int horizontalActivePixel) {
        final int oldValue = this.horizontalActivePixel;
        this.horizontalActivePixel = horizontalActivePixel;
        if (fpceEnabled)
            firePropertyChange(PROPERTY_HORIZONTALACTIVEPIXEL, oldValue, this.horizontalActivePixel);
    }
    
    public int getVerticalActivePixel() {
        return verticalActivePixel;
    }
    
    public void setVerticalActivePixel(final int verticalActivePixel) {
        final int oldValue = this.verticalActivePixel;
        this.verticalActivePixel = verticalActivePixel;
        if (fpceEnabled)
            firePropertyChange(PROPERTY_VERTICALACTIVEPIXEL, oldValue, this.verticalActivePixel);
    }
    
    public double getHorizontalFrequency() {
        return horizontalFrequency;
    }
    
    public void setHorizontalFrequency(final double horizontalFrequency) {
        final double oldValue = this.horizontalFrequency;
        this.horizontalFrequency = horizontalFrequency;
        if (fpceEnabled)
            firePropertyChange(PROPERTY_HORIZONTALFREQUENCY, oldValue, this.horizontalFrequency);
    }
    
    public double getVerticalFrequency() {
        return verticalFrequency;
    }
    
    public void setVerticalFrequency(final double verticalFrequency) {
        final double oldValue = this.verticalFrequency;
        this.verticalFrequency = verticalFrequency;
        if (fpceEnabled)
            firePropertyChange(PROPERTY_VERTICALFREQUENCY,
                    oldValue, this.verticalFrequency);
    }
    
    public boolean hasAudio() {
        return audio;
    }
    
    public void setAudio(final boolean audio) {
        final boolean oldValue = this.audio;
        this.audio = audio;
        if (fpceEnabled)
            firePropertyChange(PROPERTY_AUDIO, oldValue, this.audio);
    }
    
    public State getState() {
        return state;
    }
    
    /**
     * Once events are enabled, every state change is reported under PROPERTY_STATE, with the
     * previous state as the old value.
     */
    public void setState(final State newState) {
        final State oldValue = state;
        this.state = newState;
        if (fpceEnabled)
            firePropertyChange(PROPERTY_STATE, oldValue, state);
    }
    
    /**
     * These checks compare by identity with ==; if state were set to null, all four would return
     * false.
     */
    public boolean isStatusReset() {
        return state == State.RESET;
    }
    
    public boolean isStatusValid() {
        return state == State.VALID;
    }
    
    public boolean isStatusInValid() {
        return state == State.INVALID;
    }
    
    public boolean isStatusNotSet() {
        return state == State.NOTSET;
    }
    
    // helper
    
    @Override
    public String toString() {
        // Twelve format specifiers match twelve arguments; the frequencies print with six decimals
        // in the default locale, the last three values are separated by spaces only, audio adds
        // the word "audio" or nothing, and a null state would throw NullPointerException here.
        return String.format("%s, %s, %s, %d, %d, %s, %d, %d, %f, %f %s %s", manufacturerID, manufacturerProductCode,
                serialNumber, manufactureWeek, manufactureYear, edidVersion,
                horizontalActivePixel, verticalActivePixel,
                horizontalFrequency, verticalFrequency, state.getName(), audio ? "audio" : "");
    }
}
