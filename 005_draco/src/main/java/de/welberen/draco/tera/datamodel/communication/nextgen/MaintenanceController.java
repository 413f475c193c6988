/*
 * Lists the maintenance operations sent to a device: activating and saving configuration; service,
 * update and restart modes; firmware, MAC and serial queries; remote file access; directory and
 * drive listing; and status reads. Every method except updateWriteRequestBuilder returns a
 * Response with a status code and an optional payload, and declares DeviceConnectionException,
 * ConfigException and UnexpectedResponseException. The Ihse2OpMaintenance enum holds the opcodes
 * in the 0x1000 block and builds their request and response header keys the same way as the other
 * opcode tables.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.DriveInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;

/**
 * Interface for updating the devices over the new communication.
 * 
 */
public interface MaintenanceController {

    /**
     * Command codes. The numbering has gaps (4, 9, 10, 16 and 17 have no name), so these values
     * cannot be treated as a dense range.
     */
    int BIN_CMD_RESET = 1;
    int BIN_CMD_RESTART = 2;
    int BIN_CMD_SAVE = 3;
    int BIN_CMD_OPEN = 5;
    int BIN_CMD_SERVICE = 6;
    int BIN_CMD_UPDATE = 7;
    int BIN_CMD_SHUTDOWN = 8;
    int BIN_CMD_OSUPDATE = 11;
    int BIN_CMD_TRACEON = 12;
    int BIN_CMD_TRACEOFF = 13;
    int BIN_CMD_FASTON = 14;
    int BIN_CMD_FASTOFF = 15;
    int BIN_CMD_WEBCTL = 18;
    
    /**
     * Parameter values for those commands. Several names share one number: 0 is CMD_P1_OFF,
     * CMD_P1_CPU and CMD_P1_GRID; 1 is CMD_P1_ON, CMD_P1_MATRIX, CMD_P1_PRIMARY_CPU and
     * CMD_P1_STANDARD_UPDATE; 2 is CMD_P1_RESTART_WEBCTL, CMD_P1_SECONDARY_CPU and
     * CMD_P1_FORCE_UPDATE. A value therefore has meaning only next to the command it is sent with.
     */
    int CMD_P1_ON=1;
    int CMD_P1_OFF=0;
    int CMD_P1_CPU = 0;
    /**
     * As an int, -1 has all 32 bits set (0xFFFFFFFF).
     */
    int CMD_P1_ALL = -1;
    int CMD_P1_RESTART_WEBCTL = 0x2;
    int CMD_P1_GRID = 0x00;
    int CMD_P1_MATRIX = 0x01;
    int CMD_P1_PRIMARY_CPU = 0x01;
    int CMD_P1_SECONDARY_CPU = 0x02;
    int CMD_P1_STANDARD_UPDATE=1;
    int CMD_P1_FORCE_UPDATE=2;

    Response<Void> activateConfig(int sessionId) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setServiceMode(int moduleId, int flags, boolean status) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setUpdateMode(int sessionId, int mode) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;
    
    Response<Void> shutdown(int sessionId) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;
    
    Response<Void> factoryReset(int sessionId) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;
    
    Response<Void> restart(int sessionId, int type) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;
    
    /**
     * This overload adds execTime; the two-argument restart takes only the session and the type.
     */
    Response<Void> restart(int sessionId, int type, int execTime) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setIODiagnosis(int moduleId, boolean enabled) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setOsUpdate(int moduleId, boolean b) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> restartWebCtl() throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setLocate(int moduleId, int bitfield, boolean selected) throws UnexpectedResponseException, ConfigException, DeviceConnectionException;

    Response<Void> save() throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    /**
     * The only method here that returns raw bytes instead of a Response, and it declares no
     * checked exceptions.
     */
    byte[] updateWriteRequestBuilder(int moduleId, int flags, int command, int info, byte[] buffer);

    Response<String> getFirmware(int moduleId, int flags, int update) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<String> getMacAddress() throws DeviceConnectionException, ConfigException, UnexpectedResponseException;
    
    Response<Integer> getSerial(int moduleId, int flags, int idBox) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<String> getMacAddress2() throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    /**
     * fileOpen is the only call here that takes a file name and returns an Integer; fileRead,
     * fileWrite and fileClose each take an int hFile along with the same moduleId, flags and
     * idBox.
     */
    Response<Integer> fileOpen(int moduleId, int flags, int idBox, int mode, String fileName) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;
    
    /**
     * Takes an offset and a length and returns the bytes as the payload; fileWrite below takes an
     * offset and a data array instead of a length.
     */
    Response<byte[]> fileRead(int moduleId, int flags, int idBox, int hFile, int offset, int length) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fileWrite(int moduleId, int flags, int idBox, int hFile, int offset, byte[] data) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fileClose(int moduleId, int flags, int idBox, int hFile) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Collection<FileData>> getDirectory(int moduleId, String path) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<DriveInfoData> getDriveInfo(int id) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setOsdScheme(int sessionId, byte[] value) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<byte[]> getIOUpdateStatus(int moduleId, int flags) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<byte[]> getIOModuleConfigData(int moduleId, int flags) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    /**
     * Takes a long device id, where most other calls here take an int module or session id.
     */
    Response<byte[]> getStatus(long deviceId) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    /**
     * Opcodes run from 0x1000 to IHSE2_OP_MAINTENANCE_MAX at 0x1FFF. 0x100F and 0x1013 have no
     * constant, so after IHSE2_OP_MAINTENANCE_ID_GET a constant's ordinal no longer equals its
     * offset from 0x1000.
     */
    enum Ihse2OpMaintenance implements NextGenControllerConstants.Protocol {
        
        IHSE2_OP_MAINTENANCE_CMD_SET(0x1000),
        IHSE2_OP_MAINTENANCE_RESTART(0x1001),
        IHSE2_OP_MAINTENANCE_FILE_OPEN(0x1002),
        IHSE2_OP_MAINTENANCE_FILE_READ(0x1003),
        IHSE2_OP_MAINTENANCE_FILE_WRITE(0x1004),
        IHSE2_OP_MAINTENANCE_FILE_CLOSE(0x1005),
        IHSE2_OP_MAINTENANCE_FIRMWARE_GET(0x1006),
        IHSE2_OP_MAINTENANCE_MAC_GET(0x1007),
        IHSE2_OP_MAINTENANCE_SERIAL_GET(0x1008),
        IHSE2_OP_MAINTENANCE_SERIAL_SET(0x1009),
        IHSE2_OP_MAINTENANCE_EEPROM_GET(0x100A),
        IHSE2_OP_MAINTENANCE_EEPROM_SET(0x100B),
        IHSE2_OP_MAINTENANCE_DIRECTORY_GET(0x100C),
        IHSE2_OP_MAINTENANCE_DRIVE_INFO_GET(0x100D),
        IHSE2_OP_MAINTENANCE_ID_GET(0x100E),
        IHSE2_OP_MAINTENANCE_OSD_SCHEME_SET(0x1010),
        IHSE2_OP_MAINTENANCE_BUSY_RET(0x1011),
        IHSE2_OP_MAINTENANCE_STATUS_GET(0x1012),
        IHSE2_OP_MAINTENANCE_LAST(0x1014),
        IHSE2_OP_MAINTENANCE_MAX(0x1FFF);

        private final int opCode;
        private final byte[] requestHeaderKey;
        private final byte[] responseHeaderKey;
        
        
        Ihse2OpMaintenance(final int opCode) {
            this.opCode = opCode;
            this.requestHeaderKey = buildRequestHeaderKey(opCode);
            this.responseHeaderKey = buildResponseHeaderKey(opCode);
        }
        
        private byte[] buildRequestHeaderKey(int opCode) {
            try (var baos = new ByteArrayOutputStream()) {
                baos.write(NextGenControllerConstants.START);
                baos.write(NextGenControllerConstants.VERSION);
                // For IHSE2_OP_MAINTENANCE_FILE_READ (0x1003) these write 03 then 10; for
                // IHSE2_OP_MAINTENANCE_MAX (0x1FFF) they write FF then 1F.
                baos.write(0xFF & opCode);
                baos.write(0xFF & (opCode >> 8));
                baos.write(0x00);
                return baos.toByteArray();
            } catch (IOException ex) {
                // This catch only satisfies the IOException that close declares under
                // try-with-resources; ByteArrayOutputStream does not throw here.
                throw new RuntimeException("Error while building request header", ex);
            }
        }
        
        private byte[] buildResponseHeaderKey(int opCode) {
            try (var baos = new ByteArrayOutputStream()) {
                baos.write(NextGenControllerConstants.START);
                baos.write(NextGenControllerConstants.VERSION);
                baos.write(0xFF & opCode);
                baos.write(0xFF & (opCode >> 8));
                // Only this byte differs between the two keys, and it is the bit isResponse tests.
                baos.write(0x01);
                return baos.toByteArray();
            } catch (IOException ex) {
                throw new RuntimeException("Error while building response header", ex);
            }
        }

        @Override
        public int getStart() {
            return NextGenControllerConstants.START;
        }

        @Override
        public int getVersion() {
            return NextGenControllerConstants.VERSION;
        }

        @Override
        public int getOpcode() {
            return opCode;
        }

        @Override
        public boolean isResponse(int flags) {
            // Masks off everything but bit 0, so flags 0x01 and 0x81 are responses, and 0x00 and
            // 0x80 are not.
            return (flags & 0x01) == 0x01;
        }

        @Override
        public byte[] getRequestHeaderKey() {
            // Returns the enum's own array rather than a copy, so treat it as read-only.
            return requestHeaderKey;
        }

        @Override
        public byte[] getResponseHeaderKey() {
            return responseHeaderKey;
        }

    }

}
