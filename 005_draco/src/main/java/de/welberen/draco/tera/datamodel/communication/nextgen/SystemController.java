/*
 * Declares the operations a controller connection offers: authentication, configuration transfer,
 * get and set for consoles, CPUs, extenders, users, macros, remotes and more, plus licensing,
 * time, system info and request status. Each call returns a typed Response. Each one reports
 * trouble through the same three checked exceptions, so callers catch one set for every call. The
 * nested Ihse2OpSystem enum gives each operation its protocol identity. Each constant holds a
 * 16-bit opcode and builds 5-byte request and response header keys from the shared start byte and
 * version. ResponseHandler recognises replies by a constant's version, opcode and isResponse, so
 * these must agree with what the device sends.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.communication.nextgen.NextGenControllerConstants;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.AuthenticationData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FeatureData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.LanData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.ResourceInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;

//CHECKSTYLE IGNORE AnnotationUseStyle FOR NEXT 1000 LINES
public interface SystemController {

    /**
     * Interface fields are implicitly public static final, so this value of 36 is a compile-time
     * constant shared by every implementation.
     */
    int HEADER_AND_FOOTER_SIZE_WITH_OFFSET_AND_COUNT = 36;

    Response<AuthenticationData> authenticate(final String userName, final byte[] password, final boolean crypted) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetConfigData() throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetConfigMetaData() throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetGridData() throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Integer> getConfigVersion() throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    /**
     * The fetchAndSet methods that take an Iterable get the containers they work on; the others
     * take no target. All fetchAndSet methods return Response<Void>, whose value can only be null.
     */
    Response<Void> fetchAndSetConsoleData(final Iterable<ConsoleData> consoleDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetCpuData(final Iterable<CpuData> cpuDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetExtenderData(final Iterable<ExtenderData> extenderDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<FeatureData> getFeature() throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetMacroData(final Iterable<FunctionKeyData> macroDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetLanData(final Iterable<LanData> lanDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetLicense() throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetMatrixData(final Iterable<MatrixData> matrixDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetModuleData(final Iterable<ModuleData> moduleDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetPortData(final Iterable<PortData> portDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetRemoteData(final Iterable<RemoteData> remoteDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<ResourceInfoData> getLanguageSupport(int line) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetBasicData() throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Boolean> isEncodingEnabled(int module) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<LocalDateTime> getTime() throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> fetchAndSetUserData(final Iterable<UserData> userDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    /**
     * The set and save operations also return Response<Void>, except setLicense, which carries an
     * Integer.
     */
    Response<Void> saveConfig(int configNumber) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setConsoleData(final Iterable<ConsoleData> consoleDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setCpuData(final Iterable<CpuData> cpuDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setExtenderData(final Iterable<ExtenderData> extenderDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setMacroData(final Iterable<FunctionKeyData> macroDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setLevel(final int level) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Integer> setLicense(String license) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setRemoteData(final Iterable<RemoteData> remoteDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setBasicData(final SystemConfigData basicData) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setTime(LocalDateTime time) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<Void> setUserData(final Iterable<UserData> userDatas) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    /**
     * Takes the same protocol, request ID, module and port that ResponseHandler compares against
     * reply headers, and returns a status code instead of a data container.
     */
    Response<TeraControllerConstants.Ihse2StatusCode> getRequestStatus(final NextGenControllerConstants.Protocol protocolIhse2Operation, final int requestId, final int module, final int port) throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    Response<SystemInfoData> getSystemInfo() throws DeviceConnectionException, ConfigException, UnexpectedResponseException;

    /**
     * Opcodes run without gaps from 0x2000 to 0x202D, with IHSE2_OP_SYSTEM_MAX at 0x2FFF.
     * getOpcode returns them unchanged, and ResponseHandler compares them with the opcode in each
     * reply header.
     */
    enum Ihse2OpSystem implements NextGenControllerConstants.Protocol {
        IHSE2_OP_SYSTEM_PORTTYPE(0x2000),
        IHSE2_OP_SYSTEM_PORTINFO(0x2001),
        IHSE2_OP_SYSTEM_CONFIG_OPEN(0x2002),
        IHSE2_OP_SYSTEM_CONFIG_SAVE(0x2003),
        IHSE2_OP_SYSTEM_LEVEL_SET(0x2004),
        IHSE2_OP_SYSTEM_AUTHENTICATE(0x2005),
        IHSE2_OP_SYSTEM_CONFIG_VERSION_GET(0x2006),
        IHSE2_OP_SYSTEM_CONFIG_HEADER_GET(0x2007),
        IHSE2_OP_SYSTEM_CONFIG_DATA_GET(0x2008),
        IHSE2_OP_SYSTEM_CONFIG_DATA_SET(0x2009),
        IHSE2_OP_SYSTEM_BASIC_DATA_GET(0x200A),
        IHSE2_OP_SYSTEM_BASIC_DATA_SET(0x200B),
        IHSE2_OP_SYSTEM_PORT_DATA_GET(0x200C),
        IHSE2_OP_SYSTEM_PORT_DATA_SET(0x200D),
        IHSE2_OP_SYSTEM_CPU_DATA_GET(0x200E),
        IHSE2_OP_SYSTEM_CPU_DATA_SET(0x200F),
        IHSE2_OP_SYSTEM_CONSOLE_DATA_GET(0x2010),
        IHSE2_OP_SYSTEM_CONSOLE_DATA_SET(0x2011),
        IHSE2_OP_SYSTEM_EXTENDER_DATA_GET(0x2012),
        IHSE2_OP_SYSTEM_EXTENDER_DATA_SET(0x2013),
        IHSE2_OP_SYSTEM_USER_DATA_GET(0x2014),
        IHSE2_OP_SYSTEM_USER_DATA_SET(0x2015),
        IHSE2_OP_SYSTEM_REMOTE_DATA_GET(0x2016),
        IHSE2_OP_SYSTEM_REMOTE_DATA_SET(0x2017),
        IHSE2_OP_SYSTEM_IPEXTENDER_CONFIG_SET(0x2018),
        IHSE2_OP_SYSTEM_IPEXTENDER_CONFIG_GET(0x2019),
        IHSE2_OP_SYSTEM_MATRIX_DATA_GET(0x201A),
        IHSE2_OP_SYSTEM_MATRIX_DATA_SET(0x201B),
        IHSE2_OP_SYSTEM_LAN_DATA_GET(0x201C),
        IHSE2_OP_SYSTEM_MODULE_DATA_GET(0x201D),
        IHSE2_OP_SYSTEM_MODULE_DATA_SET(0x201E),
        IHSE2_OP_SYSTEM_TIME_GET(0x201F),
        IHSE2_OP_SYSTEM_TIME_SET(0x2020),
        IHSE2_OP_SYSTEM_MACRO_GET(0x2021),
        IHSE2_OP_SYSTEM_MACRO_SET(0x2022),
        IHSE2_OP_SYSTEM_LICENSE_GET(0x2023),
        IHSE2_OP_SYSTEM_LICENSE_SET(0x2024),
        IHSE2_OP_SYSTEM_FEATURE_GET(0x2025),
        IHSE2_OP_SYSTEM_LANGUAGE_SUPPORT_GET(0x2026),
        IHSE2_OP_SYSTEM_MATCPU_INFO_GET(0x2027),
        IHSE2_OP_SYSTEM_MODULE_FILE_GET(0x2028),
        IHSE2_OP_SYSTEM_REQUEST_STATUS_GET(0x2029),
        IHSE2_OP_SYSTEM_PORT_STATUS_GET(0x202A),
        IHSE2_OP_SYSTEM_INFO(0x202B),
        IHSE2_OP_SYSTEM_CONFIG_ECHO(0x202C),
        IHSE2_OP_SYSTEM_LAST(0x202D),
        IHSE2_OP_SYSTEM_MAX(0x2FFF);


        private final int opCode;

        /**
         * Built once for each constant when the enum is initialised. The getters return these
         * arrays themselves, not copies, so every caller shares them and must not modify them.
         */
        private final byte[] requestHeaderKey;
        private final byte[] responseHeaderKey;

        /**
         * A RuntimeException from either builder here would stop initialisation of the whole enum.
         */
        private Ihse2OpSystem(final int opCode) {
            this.opCode = opCode;
            this.requestHeaderKey = buildRequestHeaderKey(opCode);
            this.responseHeaderKey = buildResponseHeaderKey(opCode);
        }

        // start byte, version, opcode (little endian), request flag
        private byte[] buildRequestHeaderKey(final int opCode) {
            // The catch is needed only because ByteArrayOutputStream.close is declared to throw
            // IOException; writing to the in-memory stream does not throw it.
            try (final ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                baos.write(NextGenControllerConstants.START);
                baos.write(NextGenControllerConstants.VERSION);
                // Example: opcode 0x2003 is written as 0x03 then 0x20, so the key is START,
                // VERSION, 0x03, 0x20, 0x00.
                baos.write((byte) (0xFF & opCode));
                baos.write((byte) (0xFF & (opCode >> 8)));
                baos.write(0);
                return baos.toByteArray();
            } catch (final IOException e) {
                throw new RuntimeException("Error while building request header", e);
            }
        }

        // start byte, version, opcode (little endian), response flag
        private byte[] buildResponseHeaderKey(final int opCode) {
            try (final ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                baos.write(NextGenControllerConstants.START);
                baos.write(NextGenControllerConstants.VERSION);
                baos.write((byte) (0xFF & opCode));
                baos.write((byte) (0xFF & (opCode >> 8)));
                // The last byte is 1 here and 0 in the request key; that is the only difference
                // between the two keys of one opcode.
                baos.write(1);
                return baos.toByteArray();
            } catch (final IOException e) {
                throw new RuntimeException("Error while building response header", e);
            }
        }

        /**
         * Start byte and version are the same shared constants for every opcode. So readStart's
         * start byte and ResponseHandler's version check are the same for all operations.
         */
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

        /**
         * Only bit 0 of the flags counts: 0x01 and 0x03 mean a response, 0x00 and 0x02 a request,
         * whatever the other bits hold.
         */
        @Override
        public boolean isResponse(final int flags) {
            return (flags & 1) == 1;
        }

        @Override
        public byte[] getRequestHeaderKey() {
            return requestHeaderKey;
        }

        @Override
        public byte[] getResponseHeaderKey() {
            return responseHeaderKey;
        }
    }
}
