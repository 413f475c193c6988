/*
 * Parses a DeviceStatus.txt file in a given directory into one object that holds serial numbers,
 * part and hardware identifiers, and the names and versions of several firmware images.
 * readDeviceStatus reads the file twice. The first pass maps each "key: value" line onto a field
 * by its key. The second pass uses the firmware names found in the first pass to decide which
 * firmware each following Version line belongs to, and convertVersionString reformats those
 * versions before they are stored. Any exception is logged and turns into null, and the private
 * constructor leaves readDeviceStatus as the only way to create an instance.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public final class DeviceStatusData {

    private static final System.Logger LOG = System.getLogger(DeviceStatusData.class.getName());

    /**
     * Looked up inside the directory passed to readDeviceStatus.
     */
    private static final String DEVICESTATUS_TXT = "DeviceStatus.txt";
    /**
     * Only the first colon separates key from value, and later colons stay in the value: "Hardware
     * ID: 12:34" gives "12:34".
     */
    private static final String SPLITTER = ":";
    private static final String INTERNAL_SERIALNUMBER_KEY = "Internal Serial Number";
    private static final String SERIALNUMBER_KEY = "Serial Number";
    private static final String HALFWARE_KEY = "Halfware Number";
    private static final String HARDWARE_ID_KEY = "Hardware ID";
    private static final String CONTROL_BOOT_NAME_KEY = "Control Bootloader Firmware";
    private static final String CONTROL_APP_NAME_KEY = "Control Application Firmware";
    private static final String CONTROL_EEPROM_NAME_KEY = "Control Eeprom Firmware";
    private static final String PART_NUMBER_KEY = "Part Number";
    private static final String FPGA_NAME_KEY = "FPGA Firmware";
    private static final String HID_NAME_KEY = "HID Firmware";
    private static final String OSD_NAME_KEY = "OSD Firmware";
    private static final String USB_FLASH_NAME_KEY = "USB Flash Firmware";
    private static final String USB_EEPROM_NAME_KEY = "USB Eeprom Firmware";
    /**
     * Used only in the second pass: a Name line selects a firmware, and the Version lines after it
     * set that firmware's version.
     */
    private static final String NAME_KEY = "Name";
    private static final String VERSION_KEY = "Version";

    private String internalSerialNumber;
    /**
     * Stays 0 when the file has no Serial Number line and becomes -1 when the value does not parse
     * as an int.
     */
    private int serialNumber;
    private String halfwareNumber;
    private String hardwareID;
    private String controlBootFirmwareName;
    private String controlBootFirmwareVersion;
    private String controlAppFirmwareName;
    private String controlAppFirmwareVersion;
    /**
     * The EEPROM firmware entries have a name but no version field, and VersionType has no value
     * for them. Version lines after their Name line are therefore ignored, unless that line also
     * contains another firmware's name.
     */
    private String controlEepromFirmwareName;
    private String partNumber;
    private String fpgaFirmwareName;
    private String fpgaFirmwareVersion;
    private String osdFirmwareName;
    private String osdFirmwareVersion;
    private String hidFirmwareName;
    private String hidFirmwareVersion;
    private String usbFlashFirmwareName;
    private String usbFlashFirmwareVersion;
    private String usbEepromFirmwareName;

    /**
     * Remembers which firmware the most recent Name line referred to while the second pass walks
     * the file; under UNKNOWN, Version lines are skipped.
     */
    enum VersionType
    {
        CONTROL_BOOT,
        CONTROL_APP,
        FPGA,
        HID,
        OSD,
        USB_FLASH,
        UNKNOWN
    }

    private DeviceStatusData() {
    }

    public String getInternalSerialNumber() {
        return internalSerialNumber;
    }

    public void setInternalSerialNumber(String internalSerialNumber) {
        this.internalSerialNumber = internalSerialNumber;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getHalfwareNumber() {
        return halfwareNumber;
    }

    public void setHalfwareNumber(String halfwareNumber) {
        this.halfwareNumber = halfwareNumber;
    }

    public String getHardwareID() {
        return hardwareID;
    }

    public void setHardwareID(String hardwareID) {
        this.hardwareID = hardwareID;
    }

    public String getControlBootFirmwareName() {
        return controlBootFirmwareName;
    }

    public void setControlBootFirmwareName(String controlBootFirmwareName) {
        this.controlBootFirmwareName = controlBootFirmwareName;
    }

    public String getControlBootFirmwareVersion() {
        return controlBootFirmwareVersion;
    }

    public void setControlBootFirmwareVersion(String controlBootFirmwareVersion) {
        this.controlBootFirmwareVersion = controlBootFirmwareVersion;
    }

    public String getControlAppFirmwareName() {
        return controlAppFirmwareName;
    }

    public void setControlAppFirmwareName(String controlAppFirmwareName) {
        this.controlAppFirmwareName = controlAppFirmwareName;
    }

    public String getControlAppFirmwareVersion() {
        return controlAppFirmwareVersion;
    }

    public void setControlAppFirmwareVersion(String controlAppFirmwareVersion) {
        this.controlAppFirmwareVersion = controlAppFirmwareVersion;
    }

    public String getControlEepromFirmwareName() {
        return controlEepromFirmwareName;
    }

    public void setControlEepromFirmwareName(String controlEepromFirmwareName) {
        this.controlEepromFirmwareName = controlEepromFirmwareName;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getFpgaFirmwareName() {
        return fpgaFirmwareName;
    }

    public void setFpgaFirmwareName(String fpgaFirmwareName) {
        this.fpgaFirmwareName = fpgaFirmwareName;
    }

    public String getFpgaFirmwareVersion() {
        return fpgaFirmwareVersion;
    }

    public void setFpgaFirmwareVersion(String fpgaFirmwareVersion) {
        this.fpgaFirmwareVersion = fpgaFirmwareVersion;
    }

    public String getOsdFirmwareName() {
        return osdFirmwareName;
    }

    public void setOsdFirmwareName(String osdFirmwareName) {
        this.osdFirmwareName = osdFirmwareName;
    }

    public String getOsdFirmwareVersion() {
        return osdFirmwareVersion;
    }

    public void setOsdFirmwareVersion(String osdFirmwareVersion) {
        this.osdFirmwareVersion = osdFirmwareVersion;
    }

    public String getHidFirmwareName() {
        return hidFirmwareName;
    }

    public void setHidFirmwareName(String hidFirmwareName) {
        this.hidFirmwareName = hidFirmwareName;
    }

    public String getHidFirmwareVersion() {
        return hidFirmwareVersion;
    }

    public void setHidFirmwareVersion(String hidFirmwareVersion) {
        this.hidFirmwareVersion = hidFirmwareVersion;
    }

    public String getUsbFlashFirmwareName() {
        return usbFlashFirmwareName;
    }

    public void setUsbFlashFirmwareName(String usbFlashFirmwareName) {
        this.usbFlashFirmwareName = usbFlashFirmwareName;
    }

    public String getUsbFlashFirmwareVersion() {
        return usbFlashFirmwareVersion;
    }

    public void setUsbFlashFirmwareVersion(String usbFlashFirmwareVersion) {
        this.usbFlashFirmwareVersion = usbFlashFirmwareVersion;
    }

    public String getUsbEepromFirmwareName() {
        return usbEepromFirmwareName;
    }

    public void setUsbEepromFirmwareName(String usbEepromFirmwareName) {
        this.usbEepromFirmwareName = usbEepromFirmwareName;
    }

    /**
     * path is a directory. If a key appears more than once, the last line wins. A missing or
     * unreadable file gives null instead of an exception, and so does content that is not valid
     * UTF-8, since Files.readAllLines decodes UTF-8.
     */
    public static DeviceStatusData readDeviceStatus(Path path) {
        try {
            DeviceStatusData deviceStatusData = new DeviceStatusData();
            List<String> rows = Files.readAllLines(path.resolve(DEVICESTATUS_TXT));
            for (String line : rows) {
                String[] split = line.split(SPLITTER);
                // Lines without a colon are skipped. split.length is 0 for a line made only of
                // colons, such as ":", because String.split drops trailing empty strings.
                if (!line.contains(SPLITTER) || split.length == 0) {
                    continue;
                }
                // The trimmed text before the first colon must equal a constant exactly, so
                // "Serial Number" never matches "Internal Serial Number". Keys that are not listed
                // are ignored.
                String key = split[0].trim();
                switch (key) {
                    case INTERNAL_SERIALNUMBER_KEY:
                        deviceStatusData.setInternalSerialNumber(readStringValue(line));
                        break;
                    case SERIALNUMBER_KEY:
                        deviceStatusData.setSerialNumber(readIntegerValue(line));
                        break;
                    case HALFWARE_KEY:
                        deviceStatusData.setHalfwareNumber(readStringValue(line));
                        break;
                    case HARDWARE_ID_KEY:
                        deviceStatusData.setHardwareID(readStringValue(line));
                        break;
                    case PART_NUMBER_KEY:
                        deviceStatusData.setPartNumber(readStringValue(line));
                        break;
                    case CONTROL_BOOT_NAME_KEY:
                        deviceStatusData.setControlBootFirmwareName(readStringValue(line));
                        break;
                    case CONTROL_APP_NAME_KEY:
                        deviceStatusData.setControlAppFirmwareName(readStringValue(line));
                        break;
                    case CONTROL_EEPROM_NAME_KEY:
                        deviceStatusData.setControlEepromFirmwareName(readStringValue(line));
                        break;
                    case FPGA_NAME_KEY:
                        deviceStatusData.setFpgaFirmwareName(readStringValue(line));
                        break;
                    case HID_NAME_KEY:
                        deviceStatusData.setHidFirmwareName(readStringValue(line));
                        break;
                    case OSD_NAME_KEY:
                        deviceStatusData.setOsdFirmwareName(readStringValue(line));
                        break;
                    case USB_FLASH_NAME_KEY:
                        deviceStatusData.setUsbFlashFirmwareName(readStringValue(line));
                        break;
                    case USB_EEPROM_NAME_KEY:
                        deviceStatusData.setUsbEepromFirmwareName(readStringValue(line));
                        break;
                }
            }

            // Starts as UNKNOWN, so Version lines before the first Name line are skipped.
            VersionType versionType = VersionType.UNKNOWN;
            // Hint: The ordering is important.
            // Requires the name before the version.
            for (String line : Files.readAllLines(path.resolve(DEVICESTATUS_TXT))) {
                String[] split = line.split(SPLITTER);
                if (!line.contains(SPLITTER) || split.length == 0) {
                    continue;
                }
                String key = split[0].trim();
                if (key.equals(NAME_KEY)) {
                    // A match means the whole Name line contains a name from the first pass. The
                    // checks run in this order and the first match decides; a name missing from
                    // the file is null and never matches.
                    if(containsSafe(line, deviceStatusData.getControlBootFirmwareName())) {
                        versionType = VersionType.CONTROL_BOOT;
                    } else if(containsSafe(line, deviceStatusData.getControlAppFirmwareName())) {
                        versionType = VersionType.CONTROL_APP;
                    } else if(containsSafe(line, deviceStatusData.getFpgaFirmwareName())) {
                        versionType = VersionType.FPGA;
                    } else if(containsSafe(line, deviceStatusData.getHidFirmwareName())) {
                        versionType = VersionType.HID;
                    } else if(containsSafe(line, deviceStatusData.getOsdFirmwareName())) {
                        versionType = VersionType.OSD;
                    } else if(containsSafe(line, deviceStatusData.getUsbFlashFirmwareName())) {
                        versionType = VersionType.USB_FLASH;
                    } else {
                        // A Name line that names no known firmware resets the state, so the
                        // Version lines after it are not credited to the previous firmware.
                        versionType = VersionType.UNKNOWN;
                    }
                } else if (key.equals(VERSION_KEY)) {
                    // The type holds until the next Name line, so several Version lines under one
                    // Name each overwrite the same field.
                    switch (versionType) {
                        case CONTROL_BOOT -> deviceStatusData.setControlBootFirmwareVersion(convertVersionString(readStringValue(line)));
                        case CONTROL_APP -> deviceStatusData.setControlAppFirmwareVersion(convertVersionString(readStringValue(line)));
                        case FPGA -> deviceStatusData.setFpgaFirmwareVersion(convertVersionString(readStringValue(line)));
                        case OSD -> deviceStatusData.setOsdFirmwareVersion(convertVersionString(readStringValue(line)));
                        case HID -> deviceStatusData.setHidFirmwareVersion(convertVersionString(readStringValue(line)));
                        case USB_FLASH -> deviceStatusData.setUsbFlashFirmwareVersion(convertVersionString(readStringValue(line)));
                        case UNKNOWN -> {
                            // nothing to do
                        }
                    }
                }
            }
            return deviceStatusData;
        } catch (Exception e) {
            LOG.log(System.Logger.Level.ERROR, () -> "Error reading device status file: " + path, e);
            return null;
        }
    }

    /**
     * Umwandlung des Versionsstrings.
     */
    private static String convertVersionString(final String version) {
        if (version.length() == 30) {
            return FirmwareStringUtils.getCoding(version) + FirmwareStringUtils.getVersion(version);
        } else if (version.length() >= 11) {
            return String.format("%s.%s.%s.%s", version.substring(0, 3), version.substring(3, 5), version.substring(5, 7), version.substring(7, 11));
        }
        return "";
    }

    /**
     * Returns the trimmed text after the first colon, or "" when there is no colon. It never
     * returns null, so convertVersionString always gets a string.
     */
    private static String readStringValue(final String line) {
        final int idx = line.indexOf(SPLITTER);
        return idx >= 0 ? line.substring(idx + 1).trim() : "";
    }

    /**
     * Parses the text after the first colon as a decimal int, so "Serial Number: 0042" gives 42.
     * Returns -1 when the colon is missing, sits at position 0, or the value does not parse; only
     * the last case logs a warning.
     */
    private static int readIntegerValue(final String line) {
        final int idx = line.indexOf(SPLITTER);
        if (idx > 0) {
            final String value = line.substring(idx + 1).trim();
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                LOG.log(System.Logger.Level.WARNING, () -> "Invalid serial number format: " + value);
            }
        }
        return -1;
    }

    /**
     * Gives false instead of throwing when either string is null, so a firmware name absent from
     * the file never matches a Name line.
     */
    public static boolean containsSafe(final String str1, final String str2) {
        return str1 != null && str2 != null && str1.contains(str2);
    }
    
}
