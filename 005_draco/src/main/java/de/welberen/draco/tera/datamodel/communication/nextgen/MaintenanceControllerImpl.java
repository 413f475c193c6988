/*
 * Implements the maintenance command set of a device controller by turning each call into one or
 * more request/response exchanges over the shared NextGenController. Nearly every method builds an
 * anonymous Worker bound to a maintenance opcode and, for addressed commands, a module, port and
 * component. Its buildRequest appends the payload and, where a result is expected, getResponse
 * parses it from the CfgReader before work() hands back the Response. Simple settings share the
 * CMD_SET opcode and differ only in the three 4-byte words they send, while file transfers,
 * directory listing and status queries have their own opcodes. fileOpen and fileWrite loop and
 * sleep to retry busy answers, and getMacAddress caches a second address that getMacAddress2 later
 * returns, so the latter depends on the former having run first.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.datacontainer.DriveInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.utils.FirmwareStringUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

/**
 * Holds only the connection and the cached second MAC address; every other value lives inside the
 * Worker created for a single call.
 */
public class MaintenanceControllerImpl implements MaintenanceController {

    private static final System.Logger LOG = System.getLogger(MaintenanceControllerImpl.class.getName());

    /**
     * Connection used by every Worker; its buffer size also bounds fileWrite payloads and the
     * drain reads, and its identifier appears in getStatus logging.
     */
    private final NextGenController ngc;
    /**
     * Second MAC address from the most recent getMacAddress reply that was parsed; it stays null
     * until then and is what getMacAddress2 reports.
     */
    private String macAddress2;

    public MaintenanceControllerImpl(NextGenController ngc) {
        this.ngc = ngc;
    }

    @Override
    public Response<Void> activateConfig(int id) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "activateConfig");
        // Unaddressed request: the Worker is built without module, port or component. The payload
        // is three 4-byte words: command code 0x05, the configuration id and a trailing zero, the
        // same layout the other CMD_SET commands here use.
        return new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_CMD_SET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(0x05)
                        .add4Byte(id)
                        .add4Byte(0);
            }
        }.work();
    }

    @Override
    public Response<Void> setServiceMode(int module, int port, boolean serviceMode) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setServiceMode");
        // Addresses the module only; port and component go out as 0 in the header. The flag
        // becomes 1 or 0 in the second word.
        return new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_CMD_SET, module, 0, 0) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(0x06)
                        .add4Byte(serviceMode ? 1 : 0)
                        .add4Byte(0);
            }
        }.work();
    }

    @Override
    public Response<Void> setUpdateMode(int module, int type) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setUpdateMode");
        // The caller's type goes out unchanged as the argument word after code 0x07.
        return new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_CMD_SET, module, 0, 0) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(0x07)
                        .add4Byte(type)
                        .add4Byte(0);
            }
        }.work();
    }

    @Override
    public Response<Void> shutdown(int mode) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "shutdown");
        // Sends -1 in the module slot instead of a caller value, with the requested mode as the
        // argument word.
        return new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_CMD_SET, -1, 0, 0) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(0x08)
                        .add4Byte(mode)
                        .add4Byte(0);
            }
        }.work();
    }

    @Override
    public Response<Void> factoryReset(int module) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "factoryReset");
        // Apart from the module in the header, the payload carries no caller data: code 0x01
        // followed by two zero words.
        return new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_CMD_SET, module, 0, 0) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(0x01)
                        .add4Byte(0)
                        .add4Byte(0);
            }
        }.work();
    }

    @Override
    public Response<Void> restart(int module, int value) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "restart");
        // This overload goes through CMD_SET with code 0x02 and the value word; the three-argument
        // overload below uses a dedicated restart opcode instead.
        return new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_CMD_SET, module, 0, 0) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(0x02)
                        .add4Byte(value)
                        .add4Byte(0);
            }
        }.work();
    }

    @Override
    public Response<Void> restart(int module, int port, int component) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "restart");
        // Empty payload, so module, port and component in the header make up the entire request.
        return new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_RESTART, module, port, component) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }
        }.work();
    }

    @Override
    public Response<Void> setIODiagnosis(int module, boolean diagnosisActivated) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setIODiagnosis");
        // The flag selects the command code itself (0x0C when activating, 0x0D otherwise) rather
        // than an argument word, which stays 0.
        return new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_CMD_SET, module, 0, 0) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(diagnosisActivated ? 0x0C : 0x0D)
                        .add4Byte(0)
                        .add4Byte(0);
            }
        }.work();
    }

    @Override
    public Response<Void> setOsUpdate(int module, boolean isSecondaryCpu) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setOsUpdate");
        // The argument word is 2 for the secondary CPU and 1 otherwise.
        return new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_CMD_SET, module, 0, 0) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(0x0B)
                        .add4Byte(isSecondaryCpu ? 2 : 1)
                        .add4Byte(0);
            }
        }.work();
    }

    @Override
    public Response<Void> restartWebCtl() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "restartWebCtl");
        // Unaddressed CMD_SET with fixed code 0x12 and argument 2; it takes no caller input.
        return new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_CMD_SET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(0x12)
                        .add4Byte(2)
                        .add4Byte(0);
            }
        }.work();
    }

    @Override
    public Response<Void> setLocate(int module, int port, boolean enabled) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setLocate");
        // Answers locally with NOT_SUPPORTED; no request reaches the device.
        return new Response<>(TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_NOT_SUPPORTED);
    }

    @Override
    public Response<Void> save() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "save");
        // Unaddressed CMD_SET with code 0x03 and two zero words.
        return new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_CMD_SET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(0x03)
                        .add4Byte(0)
                        .add4Byte(0);
            }
        }.work();
    }

    @Override
    public byte[] updateWriteRequestBuilder(int module, int port, int component, int offset, byte[] data) {
        // Uses the classic nio builder rather than a Worker and sends nothing: the request is only
        // serialized and handed back to the caller as bytes.
        de.welberen.draco.tera.datamodel.communication.classic.nio.CommunicationBuilder.Req builder = de.welberen.draco.tera.datamodel.communication.classic.nio.CommunicationBuilder.newRequestBuilder();
        de.welberen.draco.tera.datamodel.communication.classic.nio.CommunicationBuilder.Add addBuilder = builder.setRequest(de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants.NioPicRequest.SET_UPDATEWRITE);
        // Layout after the SET_UPDATEWRITE request: module, port and component as one byte each,
        // then a 4-byte offset, a 4-byte data length and the data itself; for example 100 data
        // bytes add 3 + 4 + 4 + 100 = 111 payload bytes.
        de.welberen.draco.tera.datamodel.communication.classic.nio.CommunicationBuilder.Tra traBuilder = addBuilder
                .add1Byte(module)
                .add1Byte(port)
                .add1Byte(component)
                .add4Byte(offset)
                .add4Byte(data.length)
                .add(data);
        de.welberen.draco.tera.datamodel.communication.classic.nio.ByteOutputController controller = new de.welberen.draco.tera.datamodel.communication.classic.nio.ByteOutputController();
        try {
            // Transmitting into a ByteOutputController captures the serialized request in memory;
            // null is passed as the second argument.
            traBuilder.transmit(controller, null);
        } catch (IOException | BusyException | ConfigException ex) {
            // Failures are logged and not rethrown, so the caller still gets whatever the
            // controller holds afterwards.
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        return controller.read();
    }

    @Override
    public Response<String> getFirmware(int module, int port, int component) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, () -> "getFirmware " + module + "_" + port + "_" + component);
        // Empty payload; module, port and component in the header select which firmware is
        // reported.
        return new Worker<String, Response<String>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_FIRMWARE_GET, module, port, component) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected String getResponse(CfgReader cfgReader) throws ConfigException {
                // FirmwareStringUtils decides how many bytes form the string; anything after it is
                // drained below.
                String firmwareString = FirmwareStringUtils.readFirmwareString(cfgReader);
                // Leftover bytes after the parsed fields are read off with a buffer-sized read and
                // dropped, so only the string is returned.
                if (cfgReader.available() > 0) {
                    LOG.log(System.Logger.Level.DEBUG, "Clean input buffer");
                    cfgReader.readByteArray(ngc.getBufferSize());
                }
                return firmwareString;
            }
        }.work();
    }

    @Override
    public Response<String> getMacAddress() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getMacAddress");
        // Unaddressed request with an empty payload; the reply carries two 6-byte addresses back
        // to back.
        return new Worker<String, Response<String>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_MAC_GET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected String getResponse(CfgReader cfgReader) throws ConfigException {
                int value;
                // first address
                StringJoiner macJoiner = new StringJoiner(":");
                // Each of six bytes becomes two uppercase hex digits joined by colons, e.g. bytes
                // 0, 26, 43, 60, 77, 94 give "00:1A:2B:3C:4D:5E".
                for (int i = 0; i < 6; i++) {
                    value = cfgReader.readByteValue();
                    macJoiner.add(String.format("%02X", value));
                }
                String macAddress1 = macJoiner.toString();
                // second address
                macJoiner = new StringJoiner(":");
                // The next six bytes form the second address, formatted the same way.
                for (int i = 0; i < 6; i++) {
                    value = cfgReader.readByteValue();
                    macJoiner.add(String.format("%02X", value));
                }
                // Only the first address is returned; the second is kept in the field for
                // getMacAddress2.
                macAddress2 = macJoiner.toString();

                // Drains any bytes beyond the twelve address bytes, as in getFirmware.
                if (cfgReader.available() > 0) {
                    LOG.log(System.Logger.Level.DEBUG, "Clean input buffer");
                    cfgReader.readByteArray(ngc.getBufferSize());
                }
                return macAddress1;
            }
        }.work();
    }

    @Override
    public Response<Integer> getSerial(int module, int port, int component) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getSerial");
        // The reply body is one 4-byte integer, followed by the same drain of leftover bytes used
        // in getFirmware.
        return new Worker<Integer, Response<Integer>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_SERIAL_GET, module, port, component) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected Integer getResponse(CfgReader cfgReader) throws ConfigException {
                int serial = cfgReader.readInteger();
                if (cfgReader.available() > 0) {
                    LOG.log(System.Logger.Level.DEBUG, "Clean input buffer");
                    cfgReader.readByteArray(ngc.getBufferSize());
                }
                return serial;
            }
        }.work();
    }

    @Override
    public Response<String> getMacAddress2() throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getMacAddress2");
        // Makes no request: reports SUCCESS with the address cached by the last getMacAddress, or
        // null if none has been parsed yet.
        return new Response<>(TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS, macAddress2);
    }

    @Override
    public Response<Integer> fileOpen(int module, int port, int component, int mode, String name) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "fileOpen");
        // tries counts retries; maxWait caps WAIT answers at 10 rounds.
        int tries = 0;
        int maxWait = 10;
        Response<Integer> response;
        TeraControllerConstants.Ihse2StatusCode status;
        // TRY_AGAIN repeats regardless of tries, while WAIT repeats only while tries is below 10;
        // for example a tenth WAIT brings tries to 10 and ends the loop with that WAIT response.
        // Any other status ends the loop at once.
        do {
            // A fresh Worker is built each pass; the payload is the 4-byte mode followed by the
            // name, and the integer read from the reply becomes the Response value.
            response = new Worker<Integer, Response<Integer>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_FILE_OPEN, module, port, component) {
                @Override
                protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder
                            .add4Byte(mode)
                            .add(name);
                }

                @Override
                protected Integer getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                    return cfgReader.readInteger();
                }
            }.work();
            status = response.getStatus();
            // Both TRY_AGAIN and WAIT log, increment tries and pause one second before the next
            // attempt.
            if (status == TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_TRY_AGAIN || status == TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_WAIT) {
                LOG.log(System.Logger.Level.INFO, "Status: {0}", status.name());
                tries++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and keeps looping; with the flag set, later
                    // sleeps throw at once, so the remaining retries follow without the pause.
                    Thread.currentThread().interrupt();
                }
            }
        } while (status == TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_TRY_AGAIN
                || (status == TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_WAIT && tries < maxWait));

        // The last response is returned as it is, so callers must check its status, which may
        // still be WAIT.
        return response;
    }

    @Override
    public Response<byte[]> fileRead(int module, int port, int component, int fileDescriptor, int offset, final int count) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "fileRead");
        // Payload: descriptor, offset and requested count, each 4 bytes.
        return new Worker<byte[], Response<byte[]>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_FILE_READ, module, port, component) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(fileDescriptor)
                        .add4Byte(offset)
                        .add4Byte(count);
            }

            @Override
            @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "false positive")
            protected byte[] getResponse(CfgReader cfgReader) throws ConfigException {
                // The reply echoes descriptor, offset and count before the data; they are read to
                // advance the reader, and only the echoed count decides how many bytes are
                // returned, which may differ from the count requested.
                int fd = cfgReader.readInteger();
                int offset = cfgReader.readInteger();
                final int count = cfgReader.readInteger();
                byte[] bytes = cfgReader.readByteArray(count);
                return bytes;
            }
        }.work();
    }

    @Override
    public Response<Void> fileWrite(int module, int port, int component, int fileDescriptor, int offset, byte[] data) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "fileWrite");
        // tries counts failed rounds only; UNKNOWN as the start value forces the first pass into
        // the write branch.
        int tries = 0;
        TeraControllerConstants.Ihse2StatusCode status = TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_UNKNOWN;
        // The loop ends on SUCCESS or after 10 failed rounds; ACCEPTED answers never count as
        // failures, so polling continues as long as the device keeps reporting ACCEPTED.
        do {
            // After an ACCEPTED answer the write is not resent; instead the system request-status
            // opcode is queried with the write opcode as its payload.
            if (status == TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_ACCEPTED) {
                Response<Void> response = new Worker<Void, Response<Void>>(ngc, SystemController.Ihse2OpSystem.IHSE2_OP_SYSTEM_REQUEST_STATUS_GET, module, port, component) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder
                                .add4Byte(Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_FILE_WRITE.getOpcode());
                    }
                }.work();
                status = response.getStatus();
            } else {
                // bytes of the buffer taken by the request itself
                int protocolOverheader = 28;
                // The 28 bytes are subtracted from the connection buffer, e.g. a 1024-byte buffer
                // allows at most 996 data bytes; larger data throws before anything is sent.
                if (data.length > ngc.getBufferSize() - protocolOverheader) {
                    throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
                }
                // Payload: descriptor, offset and length as 4-byte words, then the data.
                Response<Void> response = new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_FILE_WRITE, module, port, component) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder
                                .add4Byte(fileDescriptor)
                                .add4Byte(offset)
                                .add4Byte(data.length)
                                .add(data);
                    }
                }.work();
                status = response.getStatus();
            }
            // ACCEPTED and SUCCESS are not failures; any other status, including one from polling,
            // counts a try and waits one second, and the next pass resends the write because the
            // status is no longer ACCEPTED.
            if (status != TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_ACCEPTED && status != TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS) {
                LOG.log(System.Logger.Level.WARNING, "Unexpected status {0}", status);
                tries++;
                try {
                    Thread.sleep(1000L); // TODO: make re-try delay configurable
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } while (status != TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS
                && tries < 10); // TODO: max re-tries configurable?

        // Only the final status is reported: SUCCESS, or the status of the tenth failed round.
        return new Response<>(status);
    }

    @Override
    public Response<Void> fileClose(int module, int port, int component, int fileDescriptor) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "fileClose");
        // Sends only the 4-byte descriptor in the addressed request.
        return new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_FILE_CLOSE, module, port, component) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(fileDescriptor);
            }
        }.work();
    }

    @Override
    public Response<Collection<FileData>> getDirectory(int module, final String pathname) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getDirectory");
        // Addressed to the module with port and component 0; the path string is the whole payload.
        return new Worker<Collection<FileData>, Response<Collection<FileData>>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_DIRECTORY_GET, module, 0, 0) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add(pathname);
            }

            @Override
            protected Collection<FileData> getResponse(CfgReader cfgReader) throws ConfigException {
                // A zero count returns an immutable empty list; otherwise entries are appended to
                // a new ArrayList.
                int count = cfgReader.readInteger();
                List<FileData> list = count == 0 ? Collections.emptyList() : new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // Each entry is a name read with readString(256, 0x00), a 4-byte size and a
                    // one-byte attribute value; the attribute byte is consumed so the next entry's
                    // fields line up, but only name and size reach FileData.
                    String name = cfgReader.readString(256, 0x00);
                    int size = cfgReader.readInteger();
                    int attributes = cfgReader.readByteValue();
                    FileData data = new FileData(name, size);
                    list.add(data);
                }
                return list;
            }
        }.work();
    }

    @Override
    public Response<DriveInfoData> getDriveInfo(int module) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getDriveInfo");
        // Empty payload; the reply holds four 4-byte values: block size, block count, free blocks
        // and used blocks.
        return new Worker<DriveInfoData, Response<DriveInfoData>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_DRIVE_INFO_GET, module, 0, 0) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected DriveInfoData getResponse(CfgReader cfgReader) throws ConfigException {
                // Widening to long before multiplying keeps totals above the int range: 4096-byte
                // blocks times 1,048,576 blocks give 4,294,967,296, which an int product would
                // overflow.
                long blockSize = cfgReader.readInteger();
                long blockCount = cfgReader.readInteger();
                long blockFree = cfgReader.readInteger();
                long blockUsed = cfgReader.readInteger();
                DriveInfoData did = new DriveInfoData();
                did.setTotal(blockCount * blockSize);
                did.setFree(blockFree * blockSize);
                did.setUsed(blockUsed * blockSize);
                return did;
            }
        }.work();
    }

    @Override
    public Response<Void> setOsdScheme(int block, byte[] data) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setOsd");
        // Unaddressed; the payload is a 2-byte block number followed by the raw data bytes.
        return new Worker<Void, Response<Void>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_OSD_SCHEME_SET) {

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(block)
                        .add(data);
            }
        }.work();
    }

    @Override
    public Response<byte[]> getIOUpdateStatus(int module, int fileDescriptor) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getIOUpdateStatus");
        // Reads the file in 4096-byte chunks and collects every chunk's data in baos; each Worker
        // returns null, and the result is built from baos instead.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        TeraControllerConstants.Ihse2StatusCode status = TeraControllerConstants.Ihse2StatusCode.IHSE2_STATUS_SUCCESS;
        int offset = 0;
        try {
            do {
                final int count = 4096;
                // A final copy made on each pass, so the anonymous class captures the offset of
                // that pass.
                final int currentOffset = offset;
                Response<byte[]> response = new Worker<byte[], Response<byte[]>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_FILE_READ, module, 0, 0) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder
                                .add4Byte(fileDescriptor)
                                .add4Byte(currentOffset)
                                .add4Byte(count);
                    }

                    @Override
                    @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "false positive")
                    protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                        int fd = cfgReader.readInteger();
                        int offset = cfgReader.readInteger();
                        final int count = cfgReader.readInteger();
                        // The echoed header fields are read past and all remaining reply bytes are
                        // appended, not just the echoed count.
                        baos.write(cfgReader.readByteArray());
                        return null;
                    }
                }.work();
                // Only the status of the last chunk survives the loop.
                status = response.getStatus();
                // Reading continues while the next offset does not exceed the bytes collected,
                // that is while every chunk came back full: 4096 then 1000 bytes gives offset 8192
                // against size 5096 and stops, and an empty first reply gives 4096 against 0 and
                // stops.
                offset += count;
            } while (offset <= baos.size());
        } catch (IOException ex) {
            // An IOException from the exchange is rethrown as DeviceConnectionException.
            throw new DeviceConnectionException(ex);
        }
        return new Response<>(status, baos.toByteArray());
    }

    @Override
    public Response<byte[]> getIOModuleConfigData(int module, int fileDescriptor) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        // Unlike getIOUpdateStatus, this makes one read of up to 4096 bytes at offset 0 with no
        // follow-up, so it returns only what that single reply holds.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            Response<byte[]> response = new Worker<byte[], Response<byte[]>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_FILE_READ, module, 0, 0) {
                private static final int COUNT = 4096;
                private static final int OFFSET = 0;

                @Override
                protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder
                            .add4Byte(fileDescriptor)
                            .add4Byte(OFFSET)
                            .add4Byte(COUNT);
                }

                @Override
                @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "false positive")
                protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                    int fd = cfgReader.readInteger();
                    int offset = cfgReader.readInteger();
                    final int count = cfgReader.readInteger();
                    // The header echoes are read past and the rest of the reply goes into baos;
                    // the method's result is built from baos, not from this return value.
                    baos.write(cfgReader.readByteArray());
                    return null;
                }
            }.work();
            // Pairs the reply status with the collected bytes.
            return new Response<>(response.getStatus(), baos.toByteArray());
        } catch (IOException ex) {
            throw new DeviceConnectionException(ex);
        }
    }

    @Override
    public Response<byte[]> getStatus(long responseTimeout) throws DeviceConnectionException, ConfigException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getStatus " + ngc.getIdentifier());
        // Fixed address 0, 0, 0 with an empty payload; responseTimeout is handed to the Worker as
        // an extra argument.
        return new Worker<byte[], Response<byte[]>>(ngc, Ihse2OpMaintenance.IHSE2_OP_MAINTENANCE_STATUS_GET, 0, 0, 0, responseTimeout) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                // The whole reply body is returned unparsed.
                return cfgReader.readByteArray();
            }
        }.work();
    }

}
