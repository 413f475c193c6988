/*
 * Decodes a license block from the configuration stream: a serial followed by 31 pairs of bit mask
 * and date value. read keeps the pairs verbatim for write. For each of seven function bits, it
 * also records the largest date among the entries that carry that bit. The hasLicense queries
 * compare that date with the reference date set through setReferenceDate, and a serial of -1 makes
 * every query true.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.openide.util.Exceptions;

public class LicenseData {

    public static final String PROPERTY_BASE = "LicenseData" + ".";

    /**
     * Name der Bean-Property.
     */
    public static final String FIELD_LICENCE_BITS = "LicenseBits";

    /**
     * Name der Bean-Property.
     */
    public static final String FIELD_SERIAL = "Serial";
    
    
    // <editor-fold defaultstate="collapsed" desc="Property-Names">    
    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_LICENSE_BITS_JAVA = PROPERTY_BASE + FIELD_LICENCE_BITS + ".Java";
    
    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_LICENSE_BITS_EXTENDED = PROPERTY_BASE + FIELD_LICENCE_BITS + ".Extended";
    
    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_LICENSE_BITS_API = PROPERTY_BASE + FIELD_LICENCE_BITS + ".Api";
    
    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_LICENSE_BITS_SYSLOG = PROPERTY_BASE + FIELD_LICENCE_BITS + ".Syslog";
    
    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_LICENSE_BITS_SNMP = PROPERTY_BASE + FIELD_LICENCE_BITS + ".Snmp";

    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_LICENSE_BITS_CASCADING = PROPERTY_BASE + FIELD_LICENCE_BITS + ".Cascading";
        
    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_LICENSE_BITS_MSC = PROPERTY_BASE + FIELD_LICENCE_BITS + ".MultiScreenControl";

    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_LICENSE_KEY = PROPERTY_BASE + "LicenseKey";
    
    /**
     * Name der Bean-Property.
     */
    public static final String PROPERTY_SERIAL = PROPERTY_BASE + FIELD_SERIAL;
    
    // </editor-fold>
    
    private int serial = 0;
    private int refDate;
    private String licenseKey;
    /**
     * Keys are the single bits 1, 2, 4, 8, 16, 128 and 256; a bit that no entry carries has no
     * key.
     */
    private Map<Integer, Integer> functionDateMap = new HashMap<>();
    private DateTimeFormatter df = DateTimeFormat.forPattern("yyyyMMdd");
    /**
     * The raw lists keep all 31 values and dates in stream order, including entries whose date is
     * -1.
     */
    private List<Integer> rawDateList = new ArrayList<>();
    private List<Integer> rawValueList = new ArrayList<>();
   
    public boolean hasLicenseJava() {
        return isValid(functionDateMap.get(1));
    }
    
    public boolean hasLicenseExtended() {
        return isValid(functionDateMap.get(2));
    }
    
    public boolean hasLicenseApi() {
        return isValid(functionDateMap.get(4));
    }
    
    public boolean hasLicenseSyslog() {
        return isValid(functionDateMap.get(8));
    }
    
    public boolean hasLicenseSnmp() {
        return isValid(functionDateMap.get(16));
    }
    
    public boolean hasLicenseCascading() {
        return isValid(functionDateMap.get(256));
    }
    
    public boolean hasLicenseMultiScreenControl() {
        return isValid(functionDateMap.get(128));
    }
    
    /**
     * Looks up mask as one key, so it only matches one of the seven single bits. A combined mask
     * such as 6 finds nothing and is false unless serial is -1.
     */
    public boolean hasLicense(int mask) {
        return isValid(functionDateMap.get(mask));
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }
    
    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }
    
    public void setReferenceDate(LocalDate date) {
        String sDate = date.toString(df);
        // The yyyyMMdd digits are parsed as hexadecimal, so each decimal digit becomes one hex
        // digit and a later date still gives a larger int. A year whose first digit is 8 or 9
        // exceeds the int range, and parseInt throws NumberFormatException.
        refDate = Integer.parseInt(sDate,16);
    }
    
    private boolean isValid(Integer date) {
        // With serial -1, every date counts as valid, even a missing one. Otherwise the function
        // needs a date at or after refDate, which stays 0 until setReferenceDate runs.
        if (serial != -1)
            if (date == null || date < refDate) {
             return false;
        }
        return true;
    }
    private void addLicenseData(int bit, int data) {
        Integer oldData = functionDateMap.get(bit);
        // Keeps the larger date per bit: entries with 0x100 and then 0x80 for bit 4 leave 0x100.
        if (oldData == null || oldData < data) {
            functionDateMap.put(bit, data);
        }
    }
    
    public void read(CfgReader cfgReader) throws ConfigException {
        // All three collections are cleared first, so a second read replaces earlier data instead
        // of mixing with it.
        functionDateMap.clear();
        rawDateList.clear();
        rawValueList.clear();
        int value = 0;
        int data = 0;
        setSerial(cfgReader.readInteger());
        for (int i=0; i<31; i++) {
            value = cfgReader.readInteger();
            data = cfgReader.readInteger();
            rawValueList.add(value);
            rawDateList.add(data);
            // An entry with date -1 adds nothing to the map, but it stays in the raw lists so
            // write reproduces it.
            if (data == -1) {
                continue;
            } else {
                // Each of the seven bits that Utilities.areBitsSet finds in value gets this
                // entry's date, so one entry can cover several functions.
                if (Utilities.areBitsSet(value, 1))
                    addLicenseData(1, data);
                if (Utilities.areBitsSet(value, 2))
                    addLicenseData(2, data);                
                if (Utilities.areBitsSet(value, 4))
                    addLicenseData(4, data);                
                if (Utilities.areBitsSet(value, 16))
                    addLicenseData(16, data);                
                if (Utilities.areBitsSet(value, 8))
                    addLicenseData(8, data);                               
                if (Utilities.areBitsSet(value, 256))
                    addLicenseData(256, data);                
                if (Utilities.areBitsSet(value, 128))
                    addLicenseData(128, data);               
            }
        }
    }
    
    public void write(CfgWriter writer) {
        try {
        writer.writeInteger(getSerial());
        // Writes back the raw pairs, not the decoded map, so write needs an earlier read. With
        // empty lists, get(0) throws IndexOutOfBoundsException.
        for (int i=0; i<31; i++) {
            writer.writeInteger(rawValueList.get(i));
            writer.writeInteger(rawDateList.get(i));
        }
        } catch (ConfigException ex){
            // A ConfigException is reported through Exceptions.printStackTrace and not rethrown,
            // so the caller is not told the write failed.
            Exceptions.printStackTrace(ex);
        }
    }
    
}
