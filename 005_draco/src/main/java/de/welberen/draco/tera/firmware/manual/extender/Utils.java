/*
 * Builds a list of firmware name, type and version entries from the files of a device directory.
 * getExtenderFirmware uses a DEVICESTATUS.TXT file if the list holds one and hands its folder to
 * getDeviceStatusFirmwares, which turns the parsed status data into fixed typed entries. Otherwise
 * it reads the header of each file whose name UpdType accepts through readFirmwareString.
 * FirmwareEntry is the immutable holder that both paths return.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.datacontainer.DeviceStatusData;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Utils {

    private static final System.Logger LOG = System.getLogger(Utils.class.getName());

    private Utils() {
    }

    /**
     * A null array yields an empty list. The whole array is scanned for the status file before any
     * per-file parsing, so a DEVICESTATUS.TXT anywhere in the list wins regardless of its
     * position, and the name is matched ignoring case.
     */
    public static List<FirmwareEntry> getExtenderFirmware(File[] filesList) {
        if (filesList != null) {
            for (File file : filesList) {
                if (file.isFile() && "DEVICESTATUS.TXT".equalsIgnoreCase(file.getName())) {
                    // The parent directory is passed, not the status file itself.
                    return getDeviceStatusFirmwares(file.toPath().getParent());
                }
            }

            final List<FirmwareEntry> entries = new ArrayList<>();
            for (File file : filesList) {
                if (file.isFile()) {
                    final String fileName = file.getName();
                    if (UpdType.isValidFileNameIgnoreExtension(fileName)) {
                        // readFirmwareString yields null when reading or parsing fails, so the
                        // returned list can hold null entries that callers must skip.
                        entries.add(readFirmwareString(file));
                    }
                }
            }
            return entries;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * The read fills at most 30 bytes and may return fewer, leaving the rest of the buffer zero.
     * An empty file reads -1 and returns null.
     */
    private static FirmwareEntry readFirmwareString(final File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            // the firmware string is held in the first 30 bytes of the file
            final byte[] data = new byte[30];
            final int bytesRead = fis.read(data);
            if (bytesRead > 0) {
                final CfgReader cfgReader = new CfgReader(data, Charset.forName("windows-1252"));
                try {
                    final String firmwareString = FirmwareStringUtils.readFirmwareString(cfgReader);
                    final String name = FirmwareStringUtils.getName(firmwareString);
                    final String type = FirmwareStringUtils.getType(firmwareString);
                    // The version is the coding followed directly by the version text, with no
                    // separator.
                    final String version = FirmwareStringUtils.getCoding(firmwareString) + FirmwareStringUtils.getVersion(firmwareString);
                    return new FirmwareEntry(name, type, version);
                } catch (Exception e) {
                    // Parse failures are only logged, and control falls through to the null
                    // return.
                    LOG.log(System.Logger.Level.ERROR, e);
                }
            }
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, ex);
        }
        return null;
    }

    /**
     * Type labels for entries built from status data; the FPGA firmware is labelled EXT, and both
     * control app and boot firmware get CTRL.
     */
    public static final String FIRMWARE_TYPE_CTRL = "CTRL";
    public static final String FIRMWARE_TYPE_EXT = "EXT";
    public static final String FIRMWARE_TYPE_HID = "HID";
    public static final String FIRMWARE_TYPE_OSD = "OSD";
    public static final String FIRMWARE_TYPE_USB = "USB";

    /**
     * Entries keep the order written here. The null check runs before the UpdType check, so that
     * check only sees non-null names, and entries it rejects are dropped.
     */
    public static List<FirmwareEntry> getDeviceStatusFirmwares(Path filePath) {
        final DeviceStatusData deviceStatusData = DeviceStatusData.readDeviceStatus(filePath);
        return Stream.of(
                new FirmwareEntry(deviceStatusData.getControlAppFirmwareName(), FIRMWARE_TYPE_CTRL, deviceStatusData.getControlAppFirmwareVersion()),
                new FirmwareEntry(deviceStatusData.getControlBootFirmwareName(), FIRMWARE_TYPE_CTRL, deviceStatusData.getControlBootFirmwareVersion()),
                new FirmwareEntry(deviceStatusData.getFpgaFirmwareName(), FIRMWARE_TYPE_EXT, deviceStatusData.getFpgaFirmwareVersion()),
                new FirmwareEntry(deviceStatusData.getHidFirmwareName(), FIRMWARE_TYPE_HID, deviceStatusData.getHidFirmwareVersion()),
                new FirmwareEntry(deviceStatusData.getOsdFirmwareName(), FIRMWARE_TYPE_OSD, deviceStatusData.getOsdFirmwareVersion()),
                new FirmwareEntry(deviceStatusData.getUsbFlashFirmwareName(), FIRMWARE_TYPE_USB, deviceStatusData.getUsbFlashFirmwareVersion())
        ).filter(firmwareEntry -> firmwareEntry.getName() != null).filter(firmwareEntry -> UpdType.isValidFileNameIgnoreExtension(firmwareEntry.getName())).collect(Collectors.toList());
    }

    public static class FirmwareEntry {
        private final String type;
        private final String name;
        private final String version;

        /**
         * The parameter order is name, type, version, which differs from the field declaration
         * order.
         */
        public FirmwareEntry(String name, String type, String version) {
            this.type = type;
            this.name = name;
            this.version = version;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }

}
