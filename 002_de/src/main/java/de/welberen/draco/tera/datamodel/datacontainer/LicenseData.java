/*
 * Holds a licence record: a serial plus 31 pairs of feature-bit value and expiry date, read in
 * order from a CfgReader. read keeps the raw pairs for write and, for each single feature bit,
 * keeps the latest date found in any record carrying that bit. The hasLicense... and quantity
 * getters compare that date with a reference date set by setReferenceDate, so the reference date
 * should be set before these are asked. A serial of -1 makes every check pass.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;

import java.lang.System.Logger.Level;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LicenseData {

    private static final System.Logger LOG = System.getLogger(LicenseData.class.getName());

    /**
     * Property names are built by concatenation, so for example
     * PROPERTY_LICENSE_BITS_IPPORT_QUANTITY is "LicenseData.LicenseBits.IpPort.Quantity".
     */
    public static final String PROPERTY_BASE = "LicenseData.";
    public static final String FIELD_LICENCE_BITS = "LicenseBits";
    public static final String FIELD_SERIAL = "Serial";
    public static final String PROPERTY_LICENSE_BITS_JAVA =
        PROPERTY_BASE + FIELD_LICENCE_BITS + ".Java";
    public static final String PROPERTY_LICENSE_BITS_EXTENDED =
        PROPERTY_BASE + FIELD_LICENCE_BITS + ".Extended";
    public static final String PROPERTY_LICENSE_BITS_API =
        PROPERTY_BASE + FIELD_LICENCE_BITS + ".Api";
    public static final String PROPERTY_LICENSE_BITS_SYSLOG =
        PROPERTY_BASE + FIELD_LICENCE_BITS + ".Syslog";
    public static final String PROPERTY_LICENSE_BITS_SNMP =
        PROPERTY_BASE + FIELD_LICENCE_BITS + ".Snmp";
    public static final String PROPERTY_LICENSE_BITS_CASCADING =
        PROPERTY_BASE + FIELD_LICENCE_BITS + ".Cascading";
    public static final String PROPERTY_LICENSE_BITS_MSC =
        PROPERTY_BASE + FIELD_LICENCE_BITS + ".MultiScreenControl";
    public static final String PROPERTY_LICENSE_BITS_IPPORT =
        PROPERTY_BASE + FIELD_LICENCE_BITS + ".IpPort";
    public static final String PROPERTY_LICENSE_BITS_IPPORT_QUANTITY =
        PROPERTY_BASE + FIELD_LICENCE_BITS + ".IpPort.Quantity";
    public static final String PROPERTY_LICENSE_BITS_WEB_CONTROL =
        PROPERTY_BASE + FIELD_LICENCE_BITS + ".WebControl";
    public static final String PROPERTY_LICENSE_BITS_WEB_CONTROL_QUANTITY =
        PROPERTY_BASE + FIELD_LICENCE_BITS + ".WebControl.Quantity";

    public static final String PROPERTY_LICENSE_KEY = PROPERTY_BASE + "LicenseKey";

    public static final String PROPERTY_SERIAL = PROPERTY_BASE + FIELD_SERIAL;

    private int serial;
    /**
     * Stays 0 until setReferenceDate is called, so before that any stored date of 0 or more counts
     * as valid.
     */
    private int refDate;
    private String licenseKey;
    /**
     * Key is one feature bit (1, 2, 4, 8, 16, 128, 256, 512 or 1024 as filled by read); value is
     * the latest date read for that bit, compared with refDate by isValid.
     */
    private final Map<Integer, Integer> functionDateMap;
    private final DateTimeFormatter df;
    /**
     * Parallel to rawValueList: entry i of both lists comes from the same record i, and both hold
     * exactly 31 entries after a read.
     */
    private final List<Integer> rawDateList;
    private final List<Integer> rawValueList;
    /**
     * Only set by read from bits 20 to 31 of a record value; getIpPortQuantity hides it while the
     * IP port licence is not valid.
     */
    private int ipPortQuantity;
    private int webControlQuantity;

    public LicenseData() {
        serial = 0;
        functionDateMap = new HashMap<>();
        df = DateTimeFormatter.ofPattern("yyyyMMdd");
        rawDateList = new ArrayList<>();
        rawValueList = new ArrayList<>();
        ipPortQuantity = 0;
        webControlQuantity = 0;
    }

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

    public boolean hasLicenseIpPort() {
        return isValid(functionDateMap.get(512));
    }

    public boolean hasLicenseWebControl() {
        return isValid(functionDateMap.get(1024));
    }

    /**
     * Takes the bit itself as key; a bit that no record carried has no map entry, so the result is
     * false unless the serial is -1.
     */
    public boolean hasLicense(int key) {
        return isValid(functionDateMap.get(key));
    }

    /**
     * returns the number of usable IP ports, or <code>0</code>
     * if the license is not set or expired
     * @return the number of usable IP ports.
     */
    public int getIpPortQuantity() {
        if (isValid(functionDateMap.get(512))) {
            return ipPortQuantity;
        }
        return 0;
    }

    void setIpPortQuantity(int quantity) {
        this.ipPortQuantity = quantity;
    }

    /**
     * returns the number of usable web control sessions, or <code>0</code>
     * if the license is not set or expired
     * @return the number of usable web control sessions.
     */
    public int getWebControlQuantity() {
        if (isValid(functionDateMap.get(1024))) {
            return webControlQuantity;
        }
        return 0;
    }

    void setWebControlQuantity(int quantity) {
        this.webControlQuantity = quantity;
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
        String sDate = date.format(df);
        // The eight "yyyyMMdd" digits are parsed as a base-16 number, not base 10, so this is the
        // value that isValid compares stored dates against.
        this.refDate = Integer.parseInt(sDate, 16);
    }

    /**
     * A serial of -1 skips the date test entirely and reports true even for a null date; otherwise
     * a missing date or one below refDate is invalid, and a date equal to refDate still counts as
     * valid.
     */
    private boolean isValid(Integer date) {
        if(serial != -1) {
            if(date == null || date < refDate) {
                return false;
            }
        }
        return true;
    }

    /**
     * When several records grant the same bit, only the greatest date is kept, so a later record
     * with an older date cannot shorten a licence.
     */
    private void addLicenseData(int bit, int date) {
        Integer oldDate = functionDateMap.get(bit);
        if(oldDate == null || oldDate < date) {
            functionDateMap.put(bit, date);
        }
    }

    /**
     * Clearing all three collections first makes a second read replace the earlier state instead
     * of merging with it; the quantity fields are not cleared and keep their old values unless a
     * record overwrites them.
     */
    public void read(CfgReader cfgReader) throws ConfigException {
        functionDateMap.clear();
        rawDateList.clear();
        rawValueList.clear();

        setSerial(cfgReader.readInteger());
        int value, date;
        // Reads exactly 31 value/date pairs after the serial; each pair is stored raw whatever its
        // contents.
        for (int i = 0; i < 31; ++i) {
            value = cfgReader.readInteger();
            date = cfgReader.readInteger();
            rawValueList.add(value);
            rawDateList.add(date);
            // A date of -1 marks an unused record: it is still kept in the raw lists for write but
            // grants no feature.
            if(date != -1) {
                if(Utilities.areBitsSet(value, 1)) {
                    addLicenseData(1, date);
                }
                if(Utilities.areBitsSet(value, 2)) {
                    addLicenseData(2, date);
                }
                if(Utilities.areBitsSet(value, 4)) {
                    addLicenseData(4, date);
                }
                if(Utilities.areBitsSet(value, 16)) {
                    addLicenseData(16, date);
                }
                if(Utilities.areBitsSet(value, 8)) {
                    addLicenseData(8, date);
                }
                if(Utilities.areBitsSet(value, 256)) {
                    addLicenseData(256, date);
                }
                if(Utilities.areBitsSet(value, 128)) {
                    addLicenseData(128, date);
                }
                // A value of -1 has every bit set, so it is excluded here, otherwise its top bits
                // would be taken as a quantity.
                if(Utilities.areBitsSet(value, 512) && value != -1) {
                    addLicenseData(512, date);
                    // The count sits in the top 12 bits: for value 0x00500200 the mask leaves
                    // 0x00500000 and the shift gives 5. The shift keeps the sign, so a value with
                    // bit 31 set yields a negative count. Each matching record overwrites the
                    // count, so the last such record wins, whatever its date.
                    setIpPortQuantity((value & 0xfff00000) >> 20);
                }
                if(Utilities.areBitsSet(value, 1024) && value != -1) {
                    addLicenseData(1024, date);
                    setWebControlQuantity((value & 0xfff00000) >> 20);
                }
            }
        }
    }

    /**
     * Writes the serial and then the 31 pairs in the order read stored them, so the output matches
     * the input layout.
     */
    public void write(CfgWriter writer) {
        // writes back the raw values as they were read
        try {
            writer.writeInteger(getSerial());
            // Requires a prior read, because the raw lists are empty until then and get(i) would
            // throw IndexOutOfBoundsException.
            for (int i = 0; i < 31; ++i) {
                writer.writeInteger(rawValueList.get(i));
                writer.writeInteger(rawDateList.get(i));
            }

        } catch (ConfigException ex) {
            // A write failure is only logged; the caller is not told and the writer may be left
            // partly written.
            LOG.log(Level.ERROR, ex);
        }
    }
}
