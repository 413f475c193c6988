/*
 * Reads a license block made of a serial plus 31 value/date pairs and answers which licensed
 * functions are usable. read keeps the raw pairs so write can replay them unchanged. It also folds
 * each pair whose date is not -1 into functionDateMap, which maps each of seven single-bit masks
 * to the latest date seen for it. The hasLicense methods look up a mask and compare its date with
 * refDate, which setReferenceDate should set first. A serial of -1 makes every check succeed, and
 * write depends on read having filled the raw lists.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;

public class LicenseData {

    public static final String PROPERTY_BASE = "LicenseData.";
    public static final String FIELD_LICENCE_BITS = "LicenseBits";
    public static final String FIELD_SERIAL = "Serial";
    public static final String PROPERTY_LICENSE_BITS_JAVA = PROPERTY_BASE + FIELD_LICENCE_BITS + ".Java";
    public static final String PROPERTY_LICENSE_BITS_EXTENDED = PROPERTY_BASE + FIELD_LICENCE_BITS + ".Extended";
    public static final String PROPERTY_LICENSE_BITS_API = PROPERTY_BASE + FIELD_LICENCE_BITS + ".Api";
    public static final String PROPERTY_LICENSE_BITS_SYSLOG = PROPERTY_BASE + FIELD_LICENCE_BITS + ".Syslog";
    public static final String PROPERTY_LICENSE_BITS_SNMP = PROPERTY_BASE + FIELD_LICENCE_BITS + ".Snmp";
    public static final String PROPERTY_LICENSE_BITS_CASCADING = PROPERTY_BASE + FIELD_LICENCE_BITS + ".Cascading";
    public final static String PROPERTY_LICENSE_BITS_MSC = PROPERTY_BASE + FIELD_LICENCE_BITS + ".MultiScreenControl";
    public final static String PROPERTY_LICENSE_KEY = PROPERTY_BASE + "LicenseKey";
    public final static String PROPERTY_SERIAL = PROPERTY_BASE + FIELD_SERIAL;
    private int serial = 0;
    /**
     * Stays 0 until setReferenceDate runs, so until then any present date that is not negative
     * passes isValid.
     */
    private int refDate;
    /**
     * Neither read nor write touches this; only the setter changes it.
     */
    private String licenseKey;

    /**
     * The only keys ever added are the masks 1, 2, 4, 8, 16, 128 and 256 from read.
     */
    private final Map<Integer, Integer> functionDateMap = new HashMap<>();
    private final DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * Both lists hold all 31 pairs exactly as read, including pairs with date -1, so write can
     * reproduce the block.
     */
    private final List<Integer> rawDateList = new ArrayList<>();
    private final List<Integer> rawValueList = new ArrayList<>();

    public LicenseData() {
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

    /**
     * key is matched as a whole map key, so a combined mask such as 3 finds nothing and counts as
     * valid only when serial is -1.
     */
    public boolean hasLicense(int key) {
        return isValid(functionDateMap.get(key));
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
        // The date is formatted as eight yyyyMMdd digits, and those digits are parsed as
        // hexadecimal, so each decimal digit becomes one hex digit. A later day still yields a
        // larger int, and isValid compares stored dates with it as plain ints.
        refDate = Integer.parseInt(sDate, 16);
    }

    /**
     * A license is valid if the serial is -1 or its expiration date is not
     * before the reference date.
     *
     * @param date expiration date, null if the license is not present
     * @return true if valid
     */
    private boolean isValid(Integer date) {
        if (serial != -1 && (date == null || (date < refDate))) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the larger date when several pairs carry the same bit: given dates 5 and 9 for mask 4,
     * 9 is kept whichever arrives first.
     */
    private void addLicenseData(int bit, int data) {
        Integer oldData = functionDateMap.get(bit);
        if (oldData == null || (oldData < data)) {
            functionDateMap.put(bit, data);
        }
    }

    public void read(CfgReader cfgReader) throws ConfigException {
        // All three collections are cleared first, so a second read neither mixes in old grants
        // nor grows the raw lists past 31.
        functionDateMap.clear();
        rawDateList.clear();
        rawValueList.clear();
        setSerial(cfgReader.readInteger());
        for (int i = 0; i < 31; i++) {
            int value = cfgReader.readInteger();
            int data = cfgReader.readInteger();
            rawValueList.add(value);
            rawDateList.add(data);
            // A date of -1 marks the pair as unused: it stays in the raw lists but grants no
            // function.
            if (data != -1) {
                if (Utilities.areBitsSet(value, 1)) {
                    addLicenseData(1, data);
                }
                if (Utilities.areBitsSet(value, 2)) {
                    addLicenseData(2, data);
                }
                if (Utilities.areBitsSet(value, 4)) {
                    addLicenseData(4, data);
                }
                if (Utilities.areBitsSet(value, 16)) {
                    addLicenseData(16, data);
                }
                if (Utilities.areBitsSet(value, 8)) {
                    addLicenseData(8, data);
                }
                if (Utilities.areBitsSet(value, 256)) {
                    addLicenseData(256, data);
                }
                if (Utilities.areBitsSet(value, 128)) {
                    addLicenseData(128, data);
                }
            }
        }
    }

    public void write(CfgWriter writer) {
        // Requires a prior read, since get(i) on an empty raw list throws
        // IndexOutOfBoundsException. A ConfigException is passed to Exceptions.printStackTrace and
        // not rethrown, so the caller cannot tell that the write failed.
        try {
            writer.writeInteger(getSerial());
            for (int i = 0; i < 31; i++) {
                writer.writeInteger(rawValueList.get(i));
                writer.writeInteger(rawDateList.get(i));
            }
        } catch (ConfigException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

}
