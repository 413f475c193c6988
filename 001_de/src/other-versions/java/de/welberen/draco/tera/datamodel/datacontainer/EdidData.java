/*
 * Holds the descriptive fields read from a display's EDID block, plus a State value, as observable
 * properties. The fields are manufacturer, product code, serial number, manufacture week and year,
 * EDID version, pixel clock, active resolution, frequencies and an audio flag. Every setter except
 * setRawData and setDataChanged fires a change event with an "EdidData."-prefixed name and the old
 * and new value. initDefaults and reset both bring the fields back to zero or empty values, but
 * they differ in the identity strings and in the resulting State (NOTSET versus RESET). The
 * isStatus methods and toString read the state, which stays null until setState, initDefaults or
 * reset has run.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

import java.util.logging.Logger;

public class EdidData extends AbstractData {
   
    /**
     * Status of the EDID content. Each constant carries a display name taken from Bundle, and
     * NOTSET carries an empty name, which toString then prints as nothing.
     */
    public enum State {
        
        VALID(Bundle.EdidData_State_Valid()),
        INVALID(Bundle.EdidData_State_Invalid()),
        RESET(Bundle.EdidData_State_Reset()),
        NOTSET("");
        
        private String name;
        
        private State(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }  
    }

    private static final Logger LOG = Logger.getLogger(EdidData.class.getName());

    /**
     * Every full property name is this base plus a field constant, for example "EdidData.State"
     * for PROPERTY_STATE.
     */
    public static final String PROPERTY_BASE = "EdidData.";

    public static final String FIELD_MANUFACTURER_ID = "ManufacturerID";
    public static final String PROPERTY_MANUFACTURER_ID = PROPERTY_BASE + FIELD_MANUFACTURER_ID;

    public static final String FIELD_MANUFACTURER_PRODUCTCODE = "ManufacturerProductCode";
    public static final String PROPERTY_MANUFACTURER_PRODUCTCODE = PROPERTY_BASE + FIELD_MANUFACTURER_PRODUCTCODE;

    public static final String FIELD_SERIALNUMBER = "SerialNumber";
    public static final String PROPERTY_SERIALNUMBER = PROPERTY_BASE + FIELD_SERIALNUMBER;

    public static final String FIELD_MANUFACTURER_WEEK = "ManufacturerWeek";
    public static final String PROPERTY_MANUFACTURER_WEEK = PROPERTY_BASE + FIELD_MANUFACTURER_WEEK;

    public static final String FIELD_MANUFACTURER_YEAR = "ManufacturerYear";
    public static final String PROPERTY_MANUFACTURER_YEAR = PROPERTY_BASE + FIELD_MANUFACTURER_YEAR;

    public static final String FIELD_EDID_VERSION = "EdidVersion";
    public static final String PROPERTY_EDID_VERSION = PROPERTY_BASE + FIELD_EDID_VERSION;

    public static final String FIELD_PIXELCLOCK = "PixelClock";
    public static final String PROPERTY_PIXELCLOCK = PROPERTY_BASE + FIELD_PIXELCLOCK;

    public static final String FIELD_HORIZONTALACTIVEPIXEL = "HorizontalActivePixel";
    public static final String PROPERTY_HORIZONTALACTIVEPIXEL = PROPERTY_BASE + FIELD_HORIZONTALACTIVEPIXEL;

    public static final String FIELD_VERTICALACTIVEPIXEL = "VerticalActivePixel";
    public static final String PROPERTY_VERTICALACTIVEPIXEL = PROPERTY_BASE + FIELD_VERTICALACTIVEPIXEL;
    
    public static final String FIELD_HORIZONTALFREQUENCY = "HorizontalFrequency";
    public static final String PROPERTY_HORIZONTALFREQUENCY = PROPERTY_BASE + FIELD_HORIZONTALFREQUENCY;
    
    public static final String FIELD_VERTICALFREQUENCY = "VerticalFrequency";
    public static final String PROPERTY_VERTICALFREQUENCY = PROPERTY_BASE + FIELD_VERTICALFREQUENCY;
    
    public static final String FIELD_AUDIO = "Audio";
    public static final String PROPERTY_AUDIO = PROPERTY_BASE + FIELD_AUDIO;
    
    public static final String FIELD_STATE = "State";
    public static final String PROPERTY_STATE = PROPERTY_BASE + FIELD_STATE;

    /**
     * Kept as the exact array reference handed to setRawData. Setting it fires no event and does
     * not update the parsed fields below.
     */
    private byte[] rawData;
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
    private State state;
    /**
     * A plain flag with no change event. It is set and read only through setDataChanged and
     * isDataChanged, and neither initDefaults nor reset clears it.
     */
    private boolean dataChanged;

    /**
     * Leaves every field at its Java default until initDefaults, reset or the setters run: state
     * and the strings are null, and the numbers are zero.
     */
    public EdidData(CustomPropertyChangeSupport pcs, ConfigDataManager configDataManager, int oid, String fqn) {
        super(pcs, configDataManager, oid, fqn);
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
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
        setHorizontalFrequency(0.0d);
        setVerticalFrequency(0.0d);
        setAudio(false);
        setState(State.NOTSET);        
    }
    
    /**
     * Zeroes the same fields as initDefaults, except that the manufacturer ID and product code get
     * the fixed texts DVI and Extender. The state becomes RESET, which isStatusReset then reports
     * as true.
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
        setHorizontalFrequency(0.0d);
        setVerticalFrequency(0.0d);
        setAudio(false);
        setState(State.RESET);              
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * Stores the given reference, so later changes to the caller's array show through getRawData.
     * Null is accepted, and both initDefaults and reset pass it.
     */
    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public String getManufacturerID() {
        return manufacturerID;
    }

    /**
     * Like the other property setters, it stores the value without checks and then fires the full
     * property name with the old and new value.
     */
    public void setManufacturerID(String manufacturerID) {
        final String oldValue = this.manufacturerID;
        this.manufacturerID = manufacturerID;
        firePropertyChange(PROPERTY_MANUFACTURER_ID, oldValue, this.manufacturerID);
    }

    public String getManufacturerProductCode() {
        return manufacturerProductCode;
    }

    public void setManufacturerProductCode(String manufacturerProductCode) {
        final String oldValue = this.manufacturerProductCode;
        this.manufacturerProductCode = manufacturerProductCode;
        firePropertyChange(PROPERTY_MANUFACTURER_PRODUCTCODE, oldValue, this.manufacturerProductCode);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        final String oldValue = this.serialNumber;
        this.serialNumber = serialNumber;
        firePropertyChange(PROPERTY_SERIALNUMBER, oldValue, this.serialNumber);
    }

    public int getManufactureWeek() {
        return manufactureWeek;
    }

    /**
     * Week and year are plain ints with no range check; both initDefaults and reset set them to 0.
     */
    public void setManufactureWeek(int manufactureWeek) {
        final int oldValue = this.manufactureWeek;
        this.manufactureWeek = manufactureWeek;
        firePropertyChange(PROPERTY_MANUFACTURER_WEEK, oldValue, this.manufactureWeek);        
    }

    public int getManufactureYear() {
        return manufactureYear;
    }

    public void setManufactureYear(int manufactureYear) {
        final int oldValue = this.manufactureYear;
        this.manufactureYear = manufactureYear;
        firePropertyChange(PROPERTY_MANUFACTURER_YEAR, oldValue, this.manufactureYear);                
    }

    public String getEdidVersion() {
        return edidVersion;
    }

    public void setEdidVersion(String edidVersion) {
        final String oldValue = this.edidVersion;
        this.edidVersion = edidVersion;
        firePropertyChange(PROPERTY_EDID_VERSION, oldValue, this.edidVersion);        
    }

    public int getPixelClock() {
        return pixelClock;
    }

    public void setPixelClock(int pixelClock) {
        final int oldValue = this.pixelClock;
        this.pixelClock = pixelClock;
        firePropertyChange(PROPERTY_PIXELCLOCK, oldValue, this.pixelClock);       
    }

    public int getHorizontalActivePixel() {
        return horizontalActivePixel;
    }

    public void setHorizontalActivePixel(int horizontalActivePixel) {
        final int oldValue = this.horizontalActivePixel;
        this.horizontalActivePixel = horizontalActivePixel;
        firePropertyChange(PROPERTY_HORIZONTALACTIVEPIXEL, oldValue, this.horizontalActivePixel);               
    }

    public int getVerticalActivePixel() {
        return verticalActivePixel;
    }

    public void setVerticalActivePixel(int verticalActivePixel) {
        final int oldValue = this.verticalActivePixel;
        this.verticalActivePixel = verticalActivePixel;
        firePropertyChange(PROPERTY_VERTICALACTIVEPIXEL, oldValue, this.verticalActivePixel);                       
    }

    public double getHorizontalFrequency() {
        return horizontalFrequency;
    }

    /**
     * Frequencies are stored as given, with no rounding; both initDefaults and reset set them to
     * 0.0.
     */
    public void setHorizontalFrequency(double horizontalFrequency) {
        final double oldValue = this.horizontalFrequency;
        this.horizontalFrequency = horizontalFrequency;
        firePropertyChange(PROPERTY_HORIZONTALFREQUENCY, oldValue, this.horizontalFrequency);           
    }
    
    public double getVerticalFrequency() {
        return verticalFrequency;
    }    

    public void setVerticalFrequency(double verticalFrequency) {
        final double oldValue = this.verticalFrequency;
        this.verticalFrequency = verticalFrequency;
        firePropertyChange(PROPERTY_VERTICALFREQUENCY, oldValue, this.verticalFrequency);        
    }
    
    public boolean hasAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        final boolean oldValue = this.audio;
        this.audio = audio;
        firePropertyChange(PROPERTY_AUDIO, oldValue, this.audio);               
    }
    
    public State getState() {
        return state;
    }

    /**
     * Accepts any State value, including null, and fires PROPERTY_STATE with the old and new
     * constant.
     */
    public void setState(State valid) {
        final State oldValue = this.state;
        this.state = valid;
        firePropertyChange(PROPERTY_STATE, oldValue, this.state);
    }
    
    /**
     * Enum constants are compared by identity, which is exact here. With a null state all four
     * status checks return false.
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

    @Override
    public String toString() {
        // Joins the fields into one line. The first ten are separated by commas, but the
        // frequencies, state name and audio marker only by spaces. %f prints six decimals in the
        // default locale, so 60.0 appears as 60.000000, and a false audio flag adds an empty
        // string. pixelClock and rawData are left out, and a null state throws
        // NullPointerException at state.getName().
        return String.format("%s, %s, %s, %d, %d, %s, %d, %d, %f, %f %s %s", 
                manufacturerID,
                manufacturerProductCode, 
                serialNumber, 
                manufactureWeek, 
                manufactureYear, 
                edidVersion, 
                horizontalActivePixel, 
                verticalActivePixel, 
                horizontalFrequency, 
                verticalFrequency, 
                state.getName(), 
                audio ? "audio" : "");
    }

}
