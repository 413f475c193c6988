/*
 * Sends configuration, command and query requests to a matrix switch device and turns its replies
 * into data objects and model updates. Each public method creates an anonymous Worker for one
 * request type. Its buildRequest appends the payload fields to a builder, its optional getResponse
 * parses the reply from a CfgReader, and its optional workDone commits model properties; work()
 * runs it. For config version V0600 or newer, level and slot fields are 4 bytes wide, and for
 * older versions they are 1 byte wide, so requests and reply parsing must use the same width. Some
 * methods read or write CpuData and ConsoleData objects held by the config data manager.
 * getMacAddress stores a derived second address in a field that getMacAddress2 later returns.
 */
package de.welberen.draco.tera.datamodel.communication.classic.nio;

import static java.lang.System.Logger.Level.DEBUG;
import static java.lang.System.Logger.Level.ERROR;
import static java.lang.System.Logger.Level.INFO;

import de.welberen.draco.common.collection.util.CollectionUtil;
import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants.IoCardRequest;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants.NioPicRequest;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants.SwitchRequest;
import de.welberen.draco.tera.datamodel.communication.classic.nio.BasicTeraControllerImpl.Worker;
import de.welberen.draco.tera.datamodel.communication.classic.nio.CommunicationBuilder.Add;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DriveInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.System.Logger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Controller for one switch data model. It adds switching event routing, IO card commands, file
 * and EEPROM reads, and CPU/console matrix transfers to the system controller it extends. Every
 * request goes through a Worker bound to this instance, which uses this instance's config version,
 * buffer size, charset and data manager.
 */
public class TeraControllerImpl extends TeraSystemControllerImpl implements TeraController {

    private static final Logger LOG = System.getLogger(TeraControllerImpl.class.getName());

    /**
     * Second MAC address, derived by the last successful getMacAddress call and returned as is by
     * getMacAddress2. It stays null until that call has succeeded, and a reply with a mismatched
     * block leaves the previous value in place.
     */
    private String macAddress2;

    /**
     * The superclass sets up the shared events map first; this constructor then routes switching
     * message headers to the model's switching event handler.
     */
    public TeraControllerImpl(TeraSwitchDataModel switchDataModel) {
        super(switchDataModel);

        // Each switching request header is wrapped in a BytesKey and mapped to the same
        // communicatable object from the switch model, so all these switch messages are dispatched
        // to one handler.
        getEventsMap().put(new BytesKey(SwitchRequest.SET_ALLOFF.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_PORT.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_PORT_BLOCK.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_PORT_EX.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_PORT_BLOCK_EX.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_CON.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_CON_BLOCK.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_CPU.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_CPU_BLOCK.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_CPUCON.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_CPUCON_BLOCK.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_CPUCON_MATRIX.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_VCON.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_RCPU.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_VCON_BLOCK.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_RCPU_BLOCK.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_CPUCON_EX.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_CPUCON_INT.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_LOGIN.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_EXTKVM.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(SwitchRequest.SET_KVM.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        // This entry is keyed by a response header rather than a request header, so replies to the
        // status information request reach the same switching handler as the switch commands.
        getEventsMap().put(new BytesKey(SwitchRequest.GET_STATUS_INFORMATION.getResponseHeader()), switchDataModel.getSwitchingEventCommunicatable());
    }

    /**
     * Registers the listener with the shared IO controller under this controller's identifier, so
     * it only receives connection events for this device; removeConnectionListener below undoes it
     * with the same key.
     */
    @Override
    public void addConnectionListener(ConnectionListener listener) {
        getIOController().addConnectionListener(getIdentifier(), listener);
    }

    @Override
    public void removeConnectionListener(ConnectionListener listener) {
        getIOController().removeConnectionListener(getIdentifier(), listener);
    }

    /**
     * Sends a RET_BUSY IO card request for the given slot and returns nothing; errors surface only
     * as the declared exceptions thrown by work().
     */
    @Override
    public void retBusy(final int slot) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "retBusy");

        new Worker<Void>(this, IoCardRequest.RET_BUSY) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // Payload is the slot as a 4-byte field followed by the constant 600, also 4 bytes
                // wide.
                return builder
                        .add4Byte(slot)
                        .add4Byte(600);
            }
        }.work();
    }

    /**
     * Sends the generic SET_CMD request that every command method below shares. Its payload starts
     * with a command code, here 3, followed by two parameter fields that are both 0 here.
     */
    @Override
    public void setSave() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setSave");

        new Worker<Void>(this, IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // The three 4-byte fields are command code, first parameter and second parameter;
                // most SET_CMD callers in this class use this layout.
                return builder
                        .add4Byte(3)
                        .add4Byte(0)
                        .add4Byte(0);
            }
        }.work();
    }

    /**
     * SET_CMD with command code 8. The first parameter depends on the config version and the
     * second is the caller's value.
     */
    @Override
    public void setShutdown(final int value) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setShutdown");

        new Worker<Void>(this, IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                final int commandP1;
                // With V0600 or newer, the first parameter is -1, which is 0xFFFFFFFF in a 4-byte
                // field. Older configs get 0xff, which is 0x000000FF in the same field. The two
                // branches therefore put different bits on the wire.
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    commandP1 = -1;
                } else {
                    commandP1 = 0xff;
                }
                return builder
                        .add4Byte(8)
                        .add4Byte(commandP1)
                        .add4Byte(value);
            }
        }.work();
    }

    /**
     * SET_CMD with command code 1, the slot as the first parameter and 0 as the second.
     */
    @Override
    public void setFactoryReset(final int slot) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setFactoryReset");

        new Worker<Void>(this, IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(1)
                        .add4Byte(slot)
                        .add4Byte(0);
            }
        }.work();
    }

    /**
     * Command code 2 for every module, but the request type depends on the module number.
     */
    @Override
    public void setRestart(final int module, final int value) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setRestart");

        // Module 0 is sent as the dedicated SET_CMD_RESTART_CPU request, and any other module goes
        // out as plain SET_CMD with the same three fields.
        if (module == 0) {
            new Worker<Void>(this, IoCardRequest.SET_CMD_RESTART_CPU) {

                @Override
                protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                    return builder
                            .add4Byte(2)
                            .add4Byte(module) /* always 0 here */
                            .add4Byte(value);
                }
            }.work();
        } else {
            new Worker<Void>(this, IoCardRequest.SET_CMD) {

                @Override
                protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                    return builder
                            .add4Byte(2)
                            .add4Byte(module)
                            .add4Byte(value);
                }
            }.work();
        }
    }

    /**
     * Sends code 12 when diagnosis is turned on and 13 when it is turned off, with the slot as the
     * first parameter and 0 as the second.
     */
    @Override
    public void setIODiagnosis(final int slotId, final boolean diagnosisActivated) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setIODiagnosis");

        new Worker<Void>(this, IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // The boolean picks the command code instead of a parameter value, so on and off
                // are two separate commands on the wire.
                return builder
                        .add4Byte(diagnosisActivated ? 12 : 13)
                        .add4Byte(slotId)
                        .add4Byte(0);
            }
        }.work();
    }

    /**
     * Sends code 14 to enable and 15 to disable, for the given slot.
     */
    @Override
    public void setFastUpdate(final int slotId, final boolean enabled) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setFastUpdate");

        new Worker<Void>(this, IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // Only two 4-byte fields are written here, command code and slot; unlike the other
                // SET_CMD callers there is no third parameter.
                return builder
                        .add4Byte(enabled ? 14 : 15)
                        .add4Byte(slotId);
            }
        }.work();
    }

    /**
     * SET_CMD with code 11 for the given level, with a mode value derived from the redundant-CPU
     * flag.
     */
    @Override
    public void setOsUpdate(final int level1, final boolean isRedundantCpu) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setOsUpdate");
        LOG.log(INFO, "setOsUpdate", isRedundantCpu);

        new Worker<Void>(this, IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // The third field is 2 when the update targets a redundant CPU and 1 otherwise.
                return builder
                        .add4Byte(11)
                        .add4Byte(level1)
                        .add4Byte(isRedundantCpu ? 2 : 1);
            }
        }.work();
    }

    /**
     * Per-id variant: code 6, the id, and 1 or 0 for the requested mode.
     */
    @Override
    public void setServiceMode(final int id, final boolean serviceMode) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setServiceMode");

        new Worker<Void>(this, IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(6)
                        .add4Byte(id)
                        .add4Byte(serviceMode ? 1 : 0);
            }
        }.work();
    }

    /**
     * Two-level variant: the boolean selects code 9 to enter or code 10 to leave, and both levels
     * are sent as the parameters.
     */
    @Override
    public void setServiceMode(final int level1, final int level2, final boolean serviceMode) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setServiceMode");

        new Worker<Void>(this, IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // Here the mode is encoded in the command code, while the one-id overload above
                // encodes it in the third field.
                return builder
                        .add4Byte(serviceMode ? 9 : 10)
                        .add4Byte(level1)
                        .add4Byte(level2);
            }
        }.work();
    }

    /**
     * SET_CMD with code 18, first parameter 2 and second parameter 0.
     */
    @Override
    public void restartWebCtl() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setWebCtl");

        new Worker<Void>(this, IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(18)
                        .add4Byte(2)
                        .add4Byte(0);
            }
        }.work();
    }

    /**
     * SET_CMD with code 7, passing the id and type unchanged as the two parameters.
     */
    @Override
    public void setUpdateMode(final int id, final int type) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setUpdateMode");

        new Worker<Void>(this, IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(7)
                        .add4Byte(id)
                        .add4Byte(type);
            }
        }.work();
    }

    /**
     * Reads the file listing for a level. The request carries only the level; the reply echoes the
     * level and then lists entries, each a fixed-size name followed by a 4-byte length.
     */
    @Override
    public Collection<FileData> getDirectory(final int level1, final String pathname) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getDirectory");

        return new Worker<Collection<FileData>>(this, NioPicRequest.GET_DIRECTORY) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // The level width follows the config version; getResponse below skips an echoed
                // level of the same width, so the two branches must stay matched.
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    return builder
                            .add4Byte(level1);
                } else {
                    return builder
                            .add1Byte(level1);
                }
            }

            @Override
            @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "false positive")
            protected Collection<FileData> getResponse(final CfgReader cfgReader) throws ConfigException {

                // skip index from response
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    // The echoed level is read and discarded without being checked against the
                    // requested one, unlike in getSerial and getDriveInfo.
                    cfgReader.readInteger();
                } else {
                    cfgReader.readByteValue();
                }

                // array of directory entries
                final int count = cfgReader.readInteger();
                // The immutable empty list is only chosen when count is 0, so the loop below never
                // runs and add is never called on it.
                final List<FileData> list = count == 0 ? Collections.<FileData>emptyList() : new ArrayList<>();

                // Each entry takes a 20-byte name field plus a 4-byte size; for example, count 3
                // consumes 72 bytes after the count field.
                for (int i = 0; i < count; i++) {
                    // file name
                    final String name = cfgReader.readString(20, 0);
                    // file length
                    final int size = cfgReader.readInteger();

                    final FileData fileData = new FileData(name, size);

                    list.add(fileData);
                }

                return list;
            }
        }.work();
    }

    /**
     * Asks for the serial number at a three-level address and returns null when the reply is for a
     * different address.
     */
    @Override
    public Integer getSerial(final int level1, final int level2, final int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getSerial");

        return new Worker<Integer>(this, NioPicRequest.GET_SERIAL) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // All three levels use the same width, 4 bytes from V0600 on and 1 byte before,
                // and the reply is unpacked with the same widths.
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    return builder
                            .add4Byte(level1)
                            .add4Byte(level2)
                            .add4Byte(level3);
                } else {
                    return builder
                            .add1Byte(level1)
                            .add1Byte(level2)
                            .add1Byte(level3);
                }
            }

            @Override
            protected Integer getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspLevel1;
                final int rspLevel2;
                final int rspLevel3;

                // unpack level
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    // The reply starts with the echoed address; it is read first so the serial
                    // that follows is read at the right offset.
                    rspLevel1 = cfgReader.readInteger();
                    rspLevel2 = cfgReader.readInteger();
                    rspLevel3 = cfgReader.readInteger();
                } else {
                    rspLevel1 = cfgReader.readByteValue();
                    rspLevel2 = cfgReader.readByteValue();
                    rspLevel3 = cfgReader.readByteValue();
                }

                // serial
                final int serial = cfgReader.readInteger();

                //dummy read
                if (cfgReader.available() > 0) {
                    // If bytes remain after the serial, getBufferSize() - 8 bytes are read and
                    // discarded; that size comes from the controller's buffer size, not from what
                    // the reply holds.
                    cfgReader.readByteArray(getBufferSize() - 8);
                }

                // The serial is only trusted when all three echoed levels equal the requested
                // ones; otherwise the mismatch is logged and null is returned, so callers must
                // handle a null Integer.
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    return serial;
                } else {
                    LOG.log(ERROR, "Wrong Serial Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})",
                            level1, level2, level3, rspLevel1, rspLevel2, rspLevel3);
                    return null;
                }
            }
        }.work();
    }

    /**
     * Reads an update log in two phases. The first read returns a record count, and the loop then
     * fetches count × 76 bytes in chunks until that size is reached or a chunk comes back empty.
     */
    @Override
    public byte[] getIOUpdateStatus(final int level1, final int fileDescriptor) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getIOUpdateStatus");

        // Each log record is taken as 76 bytes; this fixes the total number of bytes fetched.
        final int logRecordSize = 76;
        final int count = 8;

        // First FILEREAD asks for only 8 bytes. From its reply the level, count and offset fields
        // are skipped, and the following 4-byte value is used as the number of log records.
        final int logRecordCount = new Worker<Integer>(this, NioPicRequest.GET_FILEREAD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    return builder
                            .add4Byte(level1)
                            .add2Byte(count);
                } else {
                    return builder
                            .add1Byte(level1)
                            .add2Byte(count);
                }
            }

            @Override
            @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "false positive")
            protected Integer getResponse(final CfgReader cfgReader) throws ConfigException {

                // skip level from response
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    cfgReader.readInteger();
                } else {
                    cfgReader.readByteValue();
                }
                // skip count from response
                cfgReader.read2ByteValue();

                // skip offset from response
                cfgReader.readInteger();

                // length
                final int count = cfgReader.readInteger();
                return count;
            }
        }.work();

        // Collects the chunk payloads in order; anonymous workers inside the loop append to it.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // For example, 100 records give maxSize 7600 bytes; zero records give 0, so the loop body
        // never runs and an empty array is returned.
        final int maxSize = logRecordCount * logRecordSize;

        try {
            // AtomicBoolean gives the anonymous worker a mutable flag it can set, since it can
            // only capture effectively final locals.
            final AtomicBoolean cancel = new AtomicBoolean(false);

            // Repeats while bytes are still missing and no empty chunk has arrived; the
            // empty-chunk check ends the loop even if the device returns fewer bytes than
            // announced.
            while (baos.size() < maxSize && !cancel.get()) {
                new Worker<byte[]>(this, NioPicRequest.GET_FILEREAD) {
                    // The chunk size is fixed when each worker is created: at most 4028 bytes, or
                    // whatever remains. With maxSize 7600 the first request asks for 4028 and the
                    // second for 3572.
                    private final int count = Math.min(4028, maxSize - baos.size());

                    @Override
                    protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                        if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                            return builder
                                    .add4Byte(level1)
                                    .add2Byte(count);
                        } else {
                            return builder
                                    .add1Byte(level1)
                                    .add2Byte(count);
                        }
                    }

                    @Override
                    @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "false positive")
                    protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {

                        // skip level from response
                        if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                            cfgReader.readInteger();
                        } else {
                            cfgReader.readByteValue();
                        }
                        // skip count from response
                        cfgReader.read2ByteValue();

                        // The rest of the reply after the echoed level and count is the chunk
                        // data.
                        final byte[] bytes = cfgReader.readByteArray();

                        // A non-empty chunk grows baos and moves the loop toward maxSize; an empty
                        // one sets the cancel flag so the while condition stops.
                        if (bytes.length > 0) {
                            baos.write(bytes);
                        } else {
                            // Without this flag, a device that keeps answering with no data would
                            // keep the loop running, since baos would never reach maxSize.
                            cancel.getAndSet(true);
                        }

                        return null;
                    }
                }.work();
            }
        } catch (final IOException ex) {
            throw new DeviceConnectionException(ex);
        }

        return baos.toByteArray();
    }

    /**
     * Unlike getIOUpdateStatus, this sends a single FILEREAD of up to 4096 bytes and returns
     * whatever data that one reply carries, without looping.
     */
    @Override
    public byte[] getIoModuleConfigData(final int level1, final int fileDescriptor) throws DeviceConnectionException, ConfigException, BusyException {

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // getResponse is declared to throw IOException because of baos.write; this try block
            // turns that IOException into a DeviceConnectionException.
            new Worker<byte[]>(this, NioPicRequest.GET_FILEREAD) {

                // Requested length of the single read, written as a 2-byte field.
                private static final int COUNT = 4096;

                @Override
                protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                    if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                        return builder
                                .add4Byte(level1)
                                .add2Byte(COUNT);
                    } else {
                        return builder
                                .add1Byte(level1)
                                .add2Byte(COUNT);
                    }
                }

                @Override
                @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "false positive")
                protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {

                    // skip level from response
                    if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                        cfgReader.readInteger();
                    } else {
                        cfgReader.readByteValue();
                    }
                    // skip count from response
                    cfgReader.read2ByteValue();

                    // Everything after the echoed level and count is written to baos, so the
                    // returned array holds only file data.
                    baos.write(cfgReader.readByteArray());

                    return null;
                }
            }.work();
        } catch (final IOException ex) {
            throw new DeviceConnectionException(ex);
        }

        return baos.toByteArray();

    }

    /**
     * Sends SET_RESET for a three-level address, using the level width of the config version; no
     * reply is parsed.
     */
    @Override
    public void setReset(final int level1, final int level2, final int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setReset");

        new Worker<Void>(this, NioPicRequest.SET_RESET) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    return builder
                            .add4Byte(level1)
                            .add4Byte(level2)
                            .add4Byte(level3);
                } else {
                    return builder
                            .add1Byte(level1)
                            .add1Byte(level2)
                            .add1Byte(level3);
                }
            }
        }.work();
    }

    /**
     * Sends a login request with the console id and user id, each as a 2-byte field.
     */
    @Override
    public void setUserConsoleLogin(final ConsoleData consoleData, final UserData userData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setUserConsoleLogin");

        new Worker<Void>(this, SwitchRequest.SET_LOGIN) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // A null console or user is sent as id 0 instead of failing, so callers can pass
                // null for either.
                return builder
                        .add2Byte(consoleData != null ? consoleData.getId() : 0)
                        .add2Byte(userData != null ? userData.getId() : 0);
            }
        }.work();
    }

    /**
     * Method called to set locator on switch device
     *
     * @param level1 level identification A
     * @param level2 level identification B
     * @param enabled true/false for locate on/off
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    @Override
    public void setLocate(final int level1, final int level2, final boolean enabled) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // The request type depends on enabled: UPDATEOPEN when true, UPDATECLOSE when false. Both
        // carry the two levels and the constant 12 in the version's level width.
        LOG.log(DEBUG, "setLocate");
        // Holds a BusyException caught from either request so it can be rethrown after the pause
        // below.
        BusyException busyException = null;
        try {

            // Exceptions other than BusyException, such as connection or config errors, are not
            // caught here and reach the caller at once.
            if (enabled) {
                new Worker<Void>(this, NioPicRequest.SET_UPDATEOPEN) {
                    @Override
                    protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                        if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                            return builder
                                    .add4Byte(level1)
                                    .add4Byte(level2)
                                    .add4Byte(12);
                        } else {
                            return builder
                                    .add1Byte(level1)
                                    .add1Byte(level2)
                                    .add1Byte(12);
                        }
                    }

                }.work();
            } else {
                new Worker<Void>(this, NioPicRequest.SET_UPDATECLOSE) {
                    @Override
                    protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                        if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                            return builder
                                    .add4Byte(level1)
                                    .add4Byte(level2)
                                    .add4Byte(12);
                        } else {
                            return builder
                                    .add1Byte(level1)
                                    .add1Byte(level2)
                                    .add1Byte(12);
                        }
                    }
                }.work();
            }
        } catch (BusyException ex) {
            // The request is not sent again here; the caught exception is kept and rethrown after
            // the pause.
            LOG.log(INFO, "device is busy, retry");
            busyException = ex;
            try {
                // Waits one second before rethrowing, so a caller that retries at once does not
                // call the busy device again straight away.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the thread's interrupt flag, which catching InterruptedException
                // clears, so code further up can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }

        // Rethrows only when the request failed as busy; a successful request leaves it null and
        // the method returns normally.
        if (null != busyException) {
            throw busyException;
        }

    }

    /**
     * Method called to get driveinfo from switch device
     *
     * @param level1 level identification
     * @return DriveInfoData object or null
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    @Override
    public DriveInfoData getDriveInfo(final int level1) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Reads drive statistics for a level and converts block counts into byte totals.
        LOG.log(DEBUG, "getDriveInfo");

        // The request carries only the level; the reply echoes it and then holds four 4-byte
        // values: block size, total blocks, free blocks and used blocks.
        return new Worker<DriveInfoData>(this, NioPicRequest.GET_DIRINFO) {
            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    return builder
                            .add4Byte(level1);
                } else {
                    return builder
                            .add1Byte(level1);
                }
            }

            @Override
            protected DriveInfoData getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspLevel1;
                // The echoed level is read with the same width as the request so the four block
                // values are read at the right offsets.
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    rspLevel1 = cfgReader.readInteger();
                } else {
                    rspLevel1 = cfgReader.readByteValue();
                }

                // Each value is widened to long before multiplying, so products above the int
                // range are kept; for example, 4096-byte blocks × 1,000,000 blocks is
                // 4,096,000,000.
                final long blockSize = (long) cfgReader.readInteger();
                final long blockCount = (long) cfgReader.readInteger();
                final long blockFree = (long) cfgReader.readInteger();
                final long blockUsed = (long) cfgReader.readInteger();

                // Totals are only built when the echoed level matches; on a mismatch the error is
                // logged and null is returned, as the javadoc allows.
                if (rspLevel1 == level1) {
                    final DriveInfoData did = new DriveInfoData();

                    did.setTotal(blockCount * blockSize);
                    did.setFree(blockFree * blockSize);
                    did.setUsed(blockUsed * blockSize);

                    return did;
                } else {
                    LOG.log(ERROR, "Wrong File Read Level (expected: {0}, response: {1})", level1, rspLevel1);
                    return null;
                }
            }
        }.work();
    }

    /**
     * Method called to get extender info from switch device
     *
     * @param level1 level identification A
     * @param level2 level identification B
     * @param level3 level identification C
     * @return ExtenderInfoData object or null
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    @Override
    public ExtenderInfoData getExtenderInfo(final int level1, final int level2, final int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Reads the part number for a three-level address from a GET_NAME reply and stores it in
        // ExtenderInfoData.
        LOG.log(DEBUG, "getExtenderInfo");

        return new Worker<ExtenderInfoData>(this, NioPicRequest.GET_NAME) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    return builder
                            .add4Byte(level1)
                            .add4Byte(level2)
                            .add4Byte(level3);
                } else {
                    return builder
                            .add1Byte(level1)
                            .add1Byte(level2)
                            .add1Byte(level3);
                }
            }

            @Override
            protected ExtenderInfoData getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspLevel1;
                final int rspLevel2;
                final int rspLevel3;

                // unpack level
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    rspLevel1 = cfgReader.readInteger();
                    rspLevel2 = cfgReader.readInteger();
                    rspLevel3 = cfgReader.readInteger();
                } else {
                    rspLevel1 = cfgReader.readByteValue();
                    rspLevel2 = cfgReader.readByteValue();
                    rspLevel3 = cfgReader.readByteValue();
                }

                // The name takes all bytes left after the three levels, so its length is set by
                // the reply, not by a fixed field.
                final String rspName = cfgReader.readString(cfgReader.available(), 0);

                // A reply for another address gives null, and unlike getSerial no error is logged.
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    final ExtenderInfoData extenderInfoData = new ExtenderInfoData();
                    extenderInfoData.setInternalPartNo(rspName);
                    return extenderInfoData;
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Method called to get mac address from switch device
     *
     * @return mac address String
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    @Override
    public String getMacAddress() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Reads the MAC address from an EEPROM block and derives the second address from it as a
        // side effect.
        LOG.log(DEBUG, "getMacAddress");

        // Type and device id are combined into one block selector; with both 1 it is 0x101, which
        // is 257.
        final int eepromType = 1;
        final int eepromDeviceId = 1;

        return new Worker<String>(this, NioPicRequest.GET_EEPROM) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // type × 0x100 + device id puts the type in the high byte and the device id in the
                // low byte of the 2-byte field.
                return builder
                        .add2Byte((eepromType * 0x100) + (eepromDeviceId));
            }

            @Override
            protected String getResponse(final CfgReader cfgReader) throws ConfigException {

                // The reply starts with the block selector; it is compared below with the one that
                // was sent.
                final int rspBlock = cfgReader.read2ByteValue();

                // If another block comes back, null is returned and macAddress2 keeps its previous
                // value.
                if (rspBlock == eepromType * 0x100 + eepromDeviceId) {
                    // Three bytes between the selector and the address text are read and discarded
                    // to reach the string.
                    cfgReader.readByteValue();
                    cfgReader.readByteValue();
                    cfgReader.readByteValue();

                    // 17 characters fit six two-digit hex groups with five colon separators.
                    final String macAddress = cfgReader.readString(17, 1);

                    // Set from the first address before the increment; the assignments below
                    // replace it with the derived value.
                    macAddress2 = macAddress;

                    // second mac address is the first one incremented by one
                    final String[] mac2Array = macAddress2.split(":");
                    // The last colon-separated group is parsed as hexadecimal; the step below
                    // depends on whether it is 255.
                    int pos6 = Integer.parseInt(mac2Array[mac2Array.length - 1], 16);

                    // Below 255 only the last group changes; for example, ending 3C:07 becomes
                    // 3C:08.
                    if (pos6 < 255) {
                        pos6++;
                    } else {
                        // At 255 the last group wraps to 0 and the carry goes to the next-to-last
                        // group; for example, 4A:FF becomes 4B:00.
                        pos6 = 0;

                        int pos5 = Integer.parseInt(mac2Array[mac2Array.length - 2], 16);

                        pos5++;

                        // Only one carry is applied: the next-to-last group is not wrapped, and
                        // the groups before it are never changed.
                        mac2Array[mac2Array.length - 2] = String.format("%02X", pos5).toUpperCase();
                    }

                    // Groups are written back as two upper-case hex digits so the rejoined string
                    // keeps the colon-separated two-digit format of the original.
                    mac2Array[mac2Array.length - 1] = String.format("%02X", pos6).toUpperCase();

                    macAddress2 = String.join(":", mac2Array);

                    return macAddress;
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Returns the second mac address derived by the last call of getMacAddress
     *
     * @return mac address String
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    @Override
    public String getMacAddress2() throws DeviceConnectionException, ConfigException, BusyException {
        // Returns only the cached value from the last successful getMacAddress; it sends no
        // request and is null before that call has succeeded.
        return macAddress2;
    }

    /**
     * Method called to set osd on switch device
     *
     * @param block osd block
     * @param data osd data
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    @Override
    public void setOsd(final int block, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Sends OSD data: a zero field in the version's level width, the 2-byte block number and
        // the raw data bytes.
        LOG.log(DEBUG, "setOsd");

        new Worker<Void>(this, NioPicRequest.SET_OSD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // The leading 0 follows the same width rule as the level fields elsewhere: 4 bytes
                // from V0600 on, 1 byte before.
                if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                    return builder
                            .add4Byte(0)
                            .add2Byte(block)
                            .add(data);
                } else {
                    return builder
                            .add1Byte(0)
                            .add2Byte(block)
                            .add(data);
                }
            }
        }.work();
    }

    /**
     * Method called to set block of cpu to console datas on switch device
     *
     * @param map map of cpu and console datas to switch on switch device
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    @Override
    public void setCpuBlock(final Map<CpuData, ConsoleData> map) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Splits the mapping into batches of at most 256 entries, each sent as its own
        // SET_CPU_BLOCK request through the private overload below.
        LOG.log(DEBUG, "setCpuBlock");

        // One list is reused for every batch and cleared after each send; the private overload's
        // request is built during that call, before the clear.
        final List<Map.Entry<CpuData, ConsoleData>> subSet = new ArrayList<>();
        final int maxSize = 256;
        int size = 0;

        // For example, 600 entries give batches of 256, 256 and 88; an empty map sends no request
        // at all.
        for (Map.Entry<CpuData, ConsoleData> entry : map.entrySet()) {
            subSet.add(entry);

            // fixed number of entries in list
            if (++size == maxSize) {
                // Overload resolution picks the private List version because subSet is a List, not
                // a Map.
                setCpuBlock(subSet);
                subSet.clear();
                size = 0;
            }
        }

        // Sends the last partial batch; without this step, entries after the final full batch of
        // 256 would be dropped.
        if (size > 0) {
            setCpuBlock(subSet);
        }
    }

    /**
     * Sends one batch: a 2-byte entry count followed by a CPU id and console id pair for each
     * entry.
     */
    private void setCpuBlock(final List<Map.Entry<CpuData, ConsoleData>> list) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {

        new Worker<Void>(this, SwitchRequest.SET_CPU_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {

                // The count written is the batch size, so it always matches the number of pairs
                // that follow.
                Add bldr = builder.add2Byte(list.size());

                for (Map.Entry<CpuData, ConsoleData> entry : list) {
                    // A null console is sent as id 0; the CPU key is dereferenced without a check.
                    bldr = bldr
                            .add2Byte(entry.getKey().getId())
                            .add2Byte(entry.getValue() != null ? entry.getValue().getId() : 0);
                }

                return bldr;
            }
        }.work();
    }

    /**
     * Method called to set block of console to cpu datas on switch device
     *
     * @param map map of console and cpu datas to switch on switch device
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    @Override
    public void setCpuConsoleBlock(final Map<ConsoleData, CpuData> map) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Same batching as setCpuBlock, up to 256 entries per request, but for a map from console
        // to CPU sent as SET_CPUCON_BLOCK.
        LOG.log(DEBUG, "setCpuConsoleBlock");

        final List<Map.Entry<ConsoleData, CpuData>> subSet = new ArrayList<>();
        final int maxSize = 256;
        int size = 0;

        for (Map.Entry<ConsoleData, CpuData> entry : map.entrySet()) {
            subSet.add(entry);

            // fixed number of entries in list
            if (++size == maxSize) {
                setCpuConsoleBlock(subSet);
                subSet.clear();
                size = 0;
            }
        }

        if (size > 0) {
            setCpuConsoleBlock(subSet);
        }
    }

    /**
     * Sends one batch of console-to-CPU assignments with a 2-byte count first.
     */
    private void setCpuConsoleBlock(final List<Map.Entry<ConsoleData, CpuData>> list) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {

        new Worker<Void>(this, SwitchRequest.SET_CPUCON_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {

                Add bldr = builder.add2Byte(list.size());

                for (Map.Entry<ConsoleData, CpuData> entry : list) {
                    // The CPU id, taken from the map value, is written before the console id,
                    // taken from the key, so each pair has the same CPU-then-console order as in
                    // setCpuBlock; a null CPU is sent as 0.
                    bldr = bldr
                            .add2Byte(entry.getValue() != null ? entry.getValue().getId() : 0)
                            .add2Byte(entry.getKey().getId());
                }

                return bldr;
            }
        }.work();
    }

    /**
     * Method called to get matrix from switch device
     *
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    @Override
    public void getCpuConsoleMatrix() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Fetches the whole CPU/console assignment matrix and writes it into the CPU and console
        // objects held by the config data manager.
        LOG.log(DEBUG, "getCpuConsoleMatrix " + getSwitchDataModel().getIdentifier());

        // The request has no payload; the reply holds a CPU list and a console list whose sizes
        // are given up front.
        new Worker<Void>(this, SwitchRequest.GET_CPUCON_MATRIX) {

            // Filled by getResponse and read by the workDone override; starting empty means
            // workDone commits nothing if no reply was parsed.
            private Collection<CpuData> cpuDatas = Collections.emptyList();
            private Collection<ConsoleData> consoleDatas = Collections.emptyList();

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // The builder is returned unchanged, so only the request header is sent.
                return builder;
            }

            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {

                // Both counts are read first and the CPU section comes before the console section,
                // so the two loops must run in this order.
                final int rspCountCpu = cfgReader.read2ByteValue();
                final int rspCountConsole = cfgReader.read2ByteValue();
                final Collection<CpuData> cpus = new ArrayList<>();
                final Collection<ConsoleData> consoles = new ArrayList<>();

                // Each CPU entry is a CPU id followed by a console id; both are read even when the
                // CPU is unknown, so the reader stays aligned for the next entry.
                for (int idxCpu = 0; idxCpu < rspCountCpu; ++idxCpu) {
                    final CpuData cpuData = getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    final ConsoleData consoleData = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    // Ids that the config data manager does not know give null and are skipped
                    // without error.
                    if (cpuData != null) {
                        // A console that is unknown or not active is stored as null, so the CPU is
                        // never linked to an inactive console.
                        cpuData.setConsoleData((consoleData != null && consoleData.isStatusActive() ? consoleData : null));
                        cpus.add(cpuData);
                    }
                }

                // Console entries put the console id first and the CPU id second, the reverse of
                // the CPU section.
                for (int idxConsole = 0; idxConsole < rspCountConsole; ++idxConsole) {
                    final ConsoleData consoleData = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    final CpuData cpuData = getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    if (consoleData != null) {
                        consoleData.setCpuData((cpuData != null && cpuData.isStatusActive() ? cpuData : null));
                        consoles.add(consoleData);
                    }
                }

                // Only objects that were actually updated are kept for workDone to commit.
                cpuDatas = cpus;
                consoleDatas = consoles;

                return null;
            }

            // Commits the changed properties of each updated object, using the names
            // CpuData.Console and ConsoleData.CPU.
            @Override
            protected void workDone() {
                // make sure controller property events are fired
                for (CpuData cpuData : cpuDatas) {
                    cpuData.commitProperty(CONTROLLER_THRESHOLD, "CpuData.Console");
                }
                for (ConsoleData consoleData : consoleDatas) {
                    consoleData.commitProperty(CONTROLLER_THRESHOLD, "ConsoleData.CPU");
                }
            }
        }.work();
    }

    /**
     * Asks for the virtual console assigned to each given console and updates the real console
     * objects from the reply.
     */
    @Override
    public void getVirtualConsoleBlock(final ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getVirtualConsoleBlock");
        new Worker<Void>(this, SwitchRequest.GET_VCON_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {

                // A 2-byte count and then one 2-byte id per console; an element that is null would
                // throw here.
                Add bldr = builder.add2Byte(consoleDatas.length);

                for (ConsoleData consoleData : consoleDatas) {
                    bldr = bldr.add2Byte(consoleData.getId());
                }

                return bldr;
            }

            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                // The reply has its own count, so it may hold a different number of pairs than
                // were requested.
                final int rspCount = cfgReader.read2ByteValue();

                for (int i = 0; i < rspCount; ++i) {
                    final ConsoleData rspRealConsole = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    final ConsoleData rspVirtualConsole = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());

                    // Each pair is a real console id and a virtual console id; an unknown real id
                    // is skipped, while an unknown virtual id is stored as null and so clears the
                    // link.
                    if (rspRealConsole != null) {
                        rspRealConsole.setConsoleDataVirtual(rspVirtualConsole);
                        rspRealConsole.commit(CONTROLLER_THRESHOLD);
                    }
                }

                return null;
            }
        }.work();
    }

    /**
     * Sends each console's current virtual console assignment. With no arguments it sends one for
     * every active real console.
     */
    @Override
    public void setVirtualConsoleBlock(final ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setVirtualConsoleBlock");

        final Collection<ConsoleData> cds;

        // Explicit arguments are turned into a collection with CollectionUtil.getSetWithoutNull; a
        // null or empty argument switches to the data manager's active consoles.
        if (null != consoleDatas && 0 != consoleDatas.length) {
            cds = CollectionUtil.getSetWithoutNull(consoleDatas);
        } else {
            // A HashSet lets the same console appear only once in the request.
            cds = new HashSet<>();

            for (ConsoleData consoleData : getConfigDataManager().getActiveConsoles()) {
                if (consoleData.isReal()) {
                    cds.add(consoleData);
                }
            }

            // With no active real consoles there is nothing to send, so the method returns without
            // a request.
            if (cds.isEmpty()) {
                return;
            }
        }

        new Worker<Void>(this, SwitchRequest.SET_VCON_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {

                // The count comes from cds.size(), so it matches the number of pairs the loop
                // writes.
                Add bldr = builder.add2Byte(cds.size());

                for (ConsoleData consoleData : cds) {
                    // The value sent is the virtual console stored on the object, or 0 when none
                    // is set.
                    final ConsoleData virtualConsole = consoleData.getConsoleDataVirtual();
                    bldr = bldr
                            .add2Byte(consoleData.getId())
                            .add2Byte(virtualConsole != null ? virtualConsole.getId() : 0);
                }

                return bldr;
            }

            // After the request, each sent console commits its ConsoleData.ConsoleVirtual
            // property.
            @Override
            protected void workDone() {
                for (ConsoleData consoleData : cds) {
                    consoleData.commitProperty(CONTROLLER_THRESHOLD, "ConsoleData.ConsoleVirtual");
                }
            }
        }.work();
    }

    /**
     * Asks for the real CPU behind each given CPU and updates the CPU objects from the reply.
     */
    @Override
    public void getRealCpuBlock(final CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getRealCpuBlock");
        new Worker<Void>(this, SwitchRequest.GET_RCPU_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {

                Add bldr = builder.add2Byte(cpuDatas.length);

                for (CpuData cpuData : cpuDatas) {
                    bldr = bldr.add2Byte(cpuData.getId());
                }

                return bldr;
            }

            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                // The number of pairs is taken from the reply's own count, not from the number of
                // CPUs requested.
                final int rspCount = cfgReader.read2ByteValue();

                for (int i = 0; i < rspCount; ++i) {
                    // Each pair is the virtual CPU id first and the real CPU id second, the same
                    // order setRealCpuBlock writes.
                    final CpuData rspVirtualCpu = getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    final CpuData rspRealCpu = getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());

                    // An unknown virtual id is skipped; an unknown real id is stored as null and
                    // so clears the link.
                    if (null != rspVirtualCpu) {
                        rspVirtualCpu.setRealCpuData(rspRealCpu);
                        rspVirtualCpu.commit(CONTROLLER_THRESHOLD);
                    }
                }

                return null;
            }
        }.work();
    }

    /**
     * Sends the real CPU assigned to each virtual CPU, building the set the same way as
     * setVirtualConsoleBlock.
     */
    @Override
    public void setRealCpuBlock(final CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setRealCpuBlock");

        final Collection<CpuData> cds;

        // Explicit arguments go through CollectionUtil.getSetWithoutNull; otherwise every active
        // CPU that reports isVirtual is collected.
        if (null != cpuDatas && 0 != cpuDatas.length) {
            cds = CollectionUtil.getSetWithoutNull(cpuDatas);
        } else {
            cds = new HashSet<>();

            for (CpuData cpuData : getConfigDataManager().getActiveCpus()) {
                if (cpuData.isVirtual()) {
                    cds.add(cpuData);
                }
            }

            // With no virtual CPUs there is nothing to send, so no request is made.
            if (cds.isEmpty()) {
                return;
            }
        }

        new Worker<Void>(this, SwitchRequest.SET_RCPU_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {

                Add bldr = builder.add2Byte(cds.size());

                for (CpuData cpuData : cds) {
                    final CpuData realCpd = cpuData.getRealCpuData();
                    bldr = bldr
                            .add2Byte(cpuData.getId())
                            .add2Byte(realCpd != null ? realCpd.getId() : 0);
                }

                return bldr;
            }

            // After the request, each sent CPU commits its CpuData.RealCpu property.
            @Override
            protected void workDone() {
                for (CpuData cpuData : cds) {
                    cpuData.commitProperty(CONTROLLER_THRESHOLD, "CpuData.RealCpu");
                }
            }
        }.work();
    }

    /**
     * Sends a single connection request of five 2-byte fields. The console is required, while a
     * null CPU is sent as 0.
     */
    @Override
    public void setCpuConsoleInt(final int userId, final CpuData cpuData, final ConsoleData consoleData, final int mode) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setCpuConsoleInt");

        new Worker<Void>(this, SwitchRequest.SET_CPUCON_INT) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // Field order is user id, a fixed 0, CPU id, console id and mode.
                return builder
                        .add2Byte(userId)
                        .add2Byte(0)
                        .add2Byte(cpuData == null ? 0 : cpuData.getId())
                        .add2Byte(consoleData.getId())
                        .add2Byte(mode);
            }
        }.work();
    }

    /**
     * Fetches the raw status block with the caller's timeout and then parses it into the model's
     * matrix status data.
     */
    @Override
    public void getStatus(final long responseTimeout) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getStatus " + getSwitchDataModel().getIdentifier());

        // Holds the whole reply so it can be parsed after work() has returned.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // This is the only request in this class that passes its own timeout to the Worker.
            new Worker<byte[]>(this, SwitchRequest.GET_STATUS, responseTimeout) {

                @Override
                protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                    return builder;
                }

                @Override
                protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {

                    baos.write(cfgReader.readByteArray());

                    return null;
                }
            }.work();
        } catch (final DeviceConnectionException dce) {
            // DeviceConnectionException is rethrown unchanged, so connection failures reach the
            // caller without being wrapped.
            throw dce;
        }

        // The collected bytes are parsed by a new CfgReader over an in-memory stream, using the
        // controller's charset; parsing runs after the request has finished.
        getSwitchDataModel().getMatrixStatusData().read(new CfgReader(new ByteArrayInputStream(baos.toByteArray()), false, getCharset()));
    }

    /**
     * Sends a user message to a console of a switch device
     *
     * @param conId id of the console to send the message
     * @param message the user message
     * @param time duration
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    @Override
    public void setMessage(final int conId, final String message, final int time) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Sends a console dialog: console id, then five 4-byte fields (-128, -128, 1, 7 and the
        // duration), then the message text.
        LOG.log(DEBUG, "setMessage");

        new Worker<Void>(this, SwitchRequest.SET_DIALOG) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // Only conId, time and message come from the caller; the other four fields are the
                // same for every message.
                return builder
                        .add2Byte(conId)
                        .add4Byte(-128)
                        .add4Byte(-128)
                        .add4Byte(1)
                        .add4Byte(7)
                        .add4Byte(time)
                        .add(message);
            }
        }.work();
    }

    /**
     * Sets the reset value for a redundancy switch
     *
     * @throws DeviceConnectionException
     * @throws ConfigException
     * @throws BusyException
     * @throws UnexpectedResponseException
     */
    @Override
    public void setRedundancyReset() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Sends SET_KVM with three 2-byte fields, 0, 0 and 1; the constructor also routes SET_KVM
        // headers to the switching event handler.
        LOG.log(DEBUG, "setRedundancyReset");

        new Worker<Void>(this, SwitchRequest.SET_KVM) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(0)
                        .add2Byte(0)
                        .add2Byte(1);
            }
        }.work();
    }

}
