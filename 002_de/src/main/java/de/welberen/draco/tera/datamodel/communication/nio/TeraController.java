/*
 * Turns calls on a Tera switch model into request and reply exchanges with the device. Most
 * operations create an anonymous Worker tied to one request constant and override buildRequest to
 * append their arguments to the builder. Some also override getResponse to parse the reply from a
 * CfgReader, or workDone to commit model properties, and then call work(). Replies name CPUs,
 * consoles and ports by numbers that are mapped back to model objects through
 * getConfigDataManager(). getMacAddress fills the macAddress2 field, which getMacAddress2 only
 * returns.
 */
package de.welberen.draco.tera.datamodel.communication.nio;

import de.welberen.draco.common.collection.util.CollectionUtil;
import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.nio.CommunicationBuilder.Add;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Inherits from TeraSystemController the IO controller, events map, identifier, config data
 * manager, charset, buffer size and the CONTROLLER_THRESHOLD constant that the methods below rely
 * on.
 */
public class TeraController extends TeraSystemController {
    
    private static final System.Logger LOG = System.getLogger(TeraController.class.getName());

    /**
     * Stays null until getMacAddress gets a reply that echoes block 0x101. A reply for any other
     * block leaves the previous value in place.
     */
    private String macAddress2; // MAC address derived from getMacAddress() by incrementing the last byte

    /**
     * Registers each switching request header listed here, plus one response header, in the
     * inherited events map. Every entry points at the same switching-event communicatable of the
     * given model, so messages with those headers go to that one object. The model must be
     * non-null because it is dereferenced for every entry.
     */
    public TeraController(final TeraSwitchDataModel switchDataModel) {
        super(switchDataModel);
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_ALLOFF.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_PORT.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_PORT_BLOCK.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_PORT_EX.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_PORT_BLOCK_EX.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_CON.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_CON_BLOCK.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_CPU.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_CPU_BLOCK.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_CPUCON.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_CPUCON_BLOCK.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_CPUCON_MATRIX.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_VCON.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_RCPU.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_VCON_BLOCK.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_RCPU_BLOCK.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_CPUCON_EX.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_CPUCON_INT.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_LOGIN.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_EXTKVM.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        // Unlike the entries above, this one is keyed by the response header of
        // GET_STATUS_INFORMATION, so it matches replies of that kind rather than requests.
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.GET_STATUS_INFORMATION.getResponseHeader()), switchDataModel.getSwitchingEventCommunicatable());
    }

    /**
     * The listener is filed in the IO controller under this controller's identifier.
     * removeConnectionListener uses the same key to take it out again.
     */
    public void addConnectionListener(final ConnectionListener listener) {
        getIOController().addConnectionListener(getIdentifier(), listener);
    }

    public void removeConnectionListener(final ConnectionListener listener) {
        getIOController().removeConnectionListener(getIdentifier(), listener);
    }

    /**
     * Issues a Request RetBusy
     *
     * @throws BusyException if one sends a request to the device while it is
     * still busy
     * @throws ConfigException
     *
     */
    public void retBusy() throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        // Uses slot 255 as the default; the request body itself is built by the overload below.
        retBusy(255);
    }

    /**
     * Sends RET_BUSY with a body of two 4-byte fields: the slot, then the fixed value 600. No
     * getResponse is overridden, so the Worker result is Void and nothing is read from the reply
     * here.
     */
    public void retBusy(final int slot) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "retBusy");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.IoCardRequest.RET_BUSY) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(slot).add4Byte(600);
            }
        };
        wrkr.work();
    }

    /**
     * Every SET_CMD body in this class is a sequence of 4-byte values whose first value differs
     * per method. This one sends 3 followed by two zeros and carries no caller data.
     */
    public void setSave() throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setSave");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(3).add4Byte(0).add4Byte(0);
            }
        };
        wrkr.work();
    }

    /**
     * The body is 8, 255, value. Only the third word comes from the caller, and it is written as a
     * full 4-byte int without any range check.
     */
    public void setShutdown(final int value) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setShutdown");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(8).add4Byte(255).add4Byte(value);
            }
        };
        wrkr.work();
    }

    /**
     * The body is 1, the slot, then 0, each as a 4-byte int.
     */
    public void setFactoryReset(final int slot) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setFactoryReset");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(1).add4Byte(slot).add4Byte(0);
            }
        };
        wrkr.work();
    }

    public void setRestart(final int module, final int value) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setRestart");
        // Module 0 is sent under SET_CMD_RESTART_CPU, while every other module, negative values
        // included, goes out as SET_CMD. The body 2, module, value is identical in both branches,
        // so only the request constant differs.
        if (module == 0) {
            final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD_RESTART_CPU) {

                @Override
                protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.add4Byte(2).add4Byte(module).add4Byte(value);
                }
            };
            wrkr.work();
        } else {
            final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

                @Override
                protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.add4Byte(2).add4Byte(module).add4Byte(value);
                }
            };
            wrkr.work();

        }
    }

    /**
     * Sends only two words: 12 when activating or 13 when deactivating, followed by the slot. No
     * third word is appended, unlike most SET_CMD calls here.
     */
    public void setIODiagnosis(final int slotId, final boolean diagnosisActivated) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setIODiagnosis");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(diagnosisActivated ? 12 : 13).add4Byte(slotId);
            }
        };
        wrkr.work();
    }

    /**
     * Has the same two-word shape as setIODiagnosis: 14 when enabled or 15 when disabled, then the
     * slot.
     */
    public void setFastUpdate(final int slotId, final boolean enabled) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setFastUpdateOff");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(enabled ? 14 : 15).add4Byte(slotId);
            }
        };
        wrkr.work();
    }

    /**
     * The third word is 2 for a redundant CPU and 1 otherwise. For example, level1 4 on a
     * redundant CPU gives the body 11, 4, 2.
     */
    public void setOsUpdate(final int level1, final boolean isRedundantCpu) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setOsUpdate");
        LOG.log(System.Logger.Level.INFO, "setOsUpdate", isRedundantCpu);
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(11).add4Byte(level1).add4Byte(isRedundantCpu ? 2 : 1);
            }
        };
        wrkr.work();
    }

    /**
     * In this single-id overload the body is 6, the id, then 1 or 0 for the flag.
     */
    public void setServiceMode(final int id, final boolean serviceMode) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setServiceMode");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(6).add4Byte(id).add4Byte(serviceMode ? 1 : 0);
            }
        };
        wrkr.work();
    }

    /**
     * This two-level overload takes the first word from the flag instead: 9 when serviceMode is
     * true and 10 when false. Both levels follow unchanged, so levels 1 and 3 with serviceMode
     * false give 10, 1, 3.
     */
    public void setServiceMode(final int level1, final int level2, final boolean serviceMode) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setServiceMode");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(serviceMode ? 9 : 10).add4Byte(level1).add4Byte(level2);
            }
        };
        wrkr.work();
    }

    /**
     * Takes no arguments; the body is always 18, 2, 0.
     */
    public void restartWebCtl() throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setWebCtl");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(18).add4Byte(2).add4Byte(0);
            }
        };
        wrkr.work();
    }

    /**
     * The body is 7, id, type, each as a 4-byte int.
     */
    public void setUpdateMode(final int id, final int type) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setUpdateMode");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(7).add4Byte(id).add4Byte(type);
            }
        };
        wrkr.work();
    }

    /**
     * The request is the single level byte. The reply is parsed as an echoed level byte and a
     * 4-byte entry count, followed by that many records. Each record is a name read with
     * readString(20, 0) and a 4-byte size, giving one FileData per record.
     */
    public Collection<FileData> getDirectory(final byte level1) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getDirectory");
        final Worker<Collection<FileData>> wrkr = new Worker<Collection<FileData>>(this, TeraControllerConstants.NioPicRequest.GET_DIRECTORY) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1);
            }

            @Override
            protected Collection<FileData> getResponse(final CfgReader cfgReader) throws ConfigException {
                // The echoed level is read only to move the reader past it and is not otherwise
                // used.
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                final int count = cfgReader.readInteger();
                // A count of zero yields the immutable Collections.emptyList(), so callers must
                // not add to the result. A negative count skips the loop and returns an empty but
                // mutable ArrayList.
                final List<FileData> list = count == 0 ? Collections.emptyList() : new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    final String name = cfgReader.readString(20, 0);
                    final int size = cfgReader.readInteger();
                    final FileData data = new FileData(name, size);
                    list.add(data);
                }
                return list;
            }
        };
        return wrkr.work();
    }

    /**
     * Returns the serial only if the reply echoes the same three level bytes as the request. On a
     * mismatch it logs an error and returns null, so callers must handle a null Integer.
     */
    public Integer getSerial(final byte level1, final byte level2, final byte level3) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getSerial");
        final Worker<Integer> wrkr = new Worker<Integer>(this, TeraControllerConstants.NioPicRequest.GET_SERIAL) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
            }

            @Override
            protected Integer getResponse(final CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                final byte rspLevel2 = (byte) cfgReader.readByteValue();
                final byte rspLevel3 = (byte) cfgReader.readByteValue();
                final int serial = cfgReader.readInteger();
                // Any trailing bytes are consumed before the levels are compared, so the reader is
                // drained on both the success path and the mismatch path.
                if (cfgReader.available() > 0) {
                    // skip the remaining bytes of the response
                    cfgReader.readByteArray(getBufferSize() - 8);
                }
                if ((rspLevel1 == level1) && (rspLevel2 == level2) && (rspLevel3 == level3)) {
                    return serial;
                }
                LOG.log(System.Logger.Level.ERROR, "Wrong Serial Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})", level1, level2, level3, rspLevel1, rspLevel2, rspLevel3);
                return null;
            }
        };
        return wrkr.work();
    }

    /**
     * GET_FILEREAD, request: slotId; response: 1 status, 2 level1, 4 position,
     * 4 filesize, n content.
     */
    public byte[] getIOUpdateStatus(final byte level1) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        // Reads the update log in two phases. A first GET_FILEREAD asks for 8 bytes and takes the
        // count field from the reply header. Repeated reads then run until the buffer holds that
        // count times the 76-byte record size. For example, a count of 30 gives maxSize 2280,
        // fetched as one chunk of 1976 bytes and one of 304.
        LOG.log(System.Logger.Level.DEBUG, "getIOUpdateStatus");
        final int logRecordSize = 76; // in byte
        // The reply fields of this first request are a status byte, a 2-byte length, a 4-byte
        // position and the 4-byte value that is returned.
        final int logRecordCount = new Worker<Integer>(this, TeraControllerConstants.NioPicRequest.GET_FILEREAD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add2Byte(8);
            }

            @Override
            protected Integer getResponse(final CfgReader cfgReader) throws ConfigException {
                cfgReader.readByteValue(); // status
                cfgReader.read2ByteValue(); // length of record
                cfgReader.readInteger(); // position
                // Only this field is kept, and below it is treated as a number of records, not
                // bytes, when multiplied by logRecordSize.
                final int count = cfgReader.readInteger(); // filesize
                return count;
            }
        }.work();
        // Shared by all chunk Workers: each one appends to it, and the loop condition reads its
        // size.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A count of 0 gives maxSize 0, so the loop is skipped and an empty array is returned.
        final int maxSize = logRecordCount * logRecordSize;
        try {
            // The loop ends only once the collected bytes reach maxSize, so it depends on each
            // reply adding content. A reply longer than requested can leave the result larger than
            // maxSize.
            while (baos.size() < maxSize) {
                new Worker<byte[]>(this, TeraControllerConstants.NioPicRequest.GET_FILEREAD) {
                    // Evaluated when each anonymous Worker is created, so once per loop pass from
                    // the bytes collected so far, and capped at 1976 per request. With 2280 bytes
                    // needed, the first pass asks for 1976 and the second for 2280 − 1976 = 304.
                    private final int count = Math.min(1976, maxSize - baos.size());

                    @Override
                    protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add1Byte(level1).add2Byte(count);
                    }

                    @Override
                    protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                        cfgReader.readByteValue(); // status
                        cfgReader.read2ByteValue(); // length
                        // The payload that follows the status and length fields is appended to the
                        // shared stream; the Worker result itself is null.
                        baos.write(cfgReader.readByteArray());
                        return null;
                    }
                }.work();
            }
        } catch (IOException ex) {
            // The IOException can come from writing into the stream inside getResponse, since
            // OutputStream.write(byte[]) declares it. It is rethrown as the connection exception
            // this method declares.
            throw new DeviceConnectionException(ex);
        }
        return baos.toByteArray();
    }

    /**
     * GET_FILEREAD, request: slotId; response: 1 status, 2 level1, 4 position,
     * 4 filesize, n content.
     */
    public byte[] getIoModuleConfigData(final byte level1) throws
            DeviceConnectionException,
            ConfigException,
            BusyException {
        // Unlike getIOUpdateStatus, this issues a single GET_FILEREAD for up to 2048 bytes and
        // returns whatever payload that one reply carries. No size header is read first and no
        // follow-up requests are made.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            new Worker<byte[]>(this, TeraControllerConstants.NioPicRequest.GET_FILEREAD) {
                private static final int COUNT = 2048;

                @Override
                protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.add1Byte(level1).add2Byte(COUNT);
                }

                @Override
                protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                    cfgReader.readByteValue(); // status
                    cfgReader.read2ByteValue(); // length
                    baos.write(cfgReader.readByteArray());
                    return null;
                }
            }.work();
        } catch (IOException ex) {
            throw new DeviceConnectionException(ex);
        }
        return baos.toByteArray();
    }

    /**
     * The body is the three level bytes, and nothing is read from the reply.
     */
    public void setReset(final byte level1, final byte level2, final byte level3) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setReset");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_RESET) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
            }
        };
        wrkr.work();
    }

    
    /**
     * Sends SET_UPDATEOPEN when enabled and SET_UPDATECLOSE otherwise. Both use the body level1,
     * level2, 12 as single bytes.
     */
    public void setLocate(final byte level1, final byte level2, final boolean enabled) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setLocate");
        BusyException busyException = null;
        try {
            if (enabled) {
                final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_UPDATEOPEN) {

                    @Override
                    protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add1Byte(level1).add1Byte(level2).add1Byte((byte) 12);
                    }
                };
                wrkr.work();
            } else {
                final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_UPDATECLOSE) {

                    @Override
                    protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add1Byte(level1).add1Byte(level2).add1Byte((byte) 12);
                    }
                };
                wrkr.work();
            }
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.INFO, "device is busy, retry");
            // The exception is kept, the thread pauses one second, and then the exception is
            // rethrown below. A caller that retries on BusyException therefore waits at least that
            // long between attempts.
            busyException = ex;
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag so the caller can still see the interruption. The
                // pause ends early, but the BusyException is still rethrown.
                Thread.currentThread().interrupt();
            }
        }
        if (busyException != null) {
            throw busyException;
        }
    }
                

    /**
     * The reply holds the echoed level and four 4-byte block values: size, count, free and used.
     * Each returned figure is a block count times the block size. A mismatched level logs an error
     * and returns null.
     */
    public DirInfoData getDirInfo(final byte level1) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getDirInfo");
        final Worker<DirInfoData> wrkr = new Worker<DirInfoData>(this, TeraControllerConstants.NioPicRequest.GET_DIRINFO) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1);
            }

            @Override
            protected DirInfoData getResponse(final CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                // Each value is widened to long before multiplying, so 4096-byte blocks ×
                // 1,000,000 blocks = 4,096,000,000 fits, although it exceeds the int maximum of
                // 2,147,483,647.
                final long blockSize = (long) cfgReader.readInteger();
                final long blockCount = (long) cfgReader.readInteger();
                final long blockFree = (long) cfgReader.readInteger();
                final long blockUsed = (long) cfgReader.readInteger();
                if (rspLevel1 == level1) {
                    final DirInfoData did = new DirInfoData();
                    did.setTotal(blockCount * blockSize);
                    did.setFree(blockFree * blockSize);
                    did.setUsed(blockUsed * blockSize);
                    return did;
                }
                LOG.log(System.Logger.Level.ERROR, "Wrong File Read Level (expected: {0}, response: {1})", level1, rspLevel1);
                return null;
            }
        };
        return wrkr.work();
    }

    /**
     * Returns the two ints that follow the echoed levels as a two-element array, or null without
     * logging when any echoed level differs from the request.
     */
    public int[] getId(final byte level1, final byte level2, final byte level3) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getId");
        final Worker<int[]> wrkr = new Worker<int[]>(this, TeraControllerConstants.NioPicRequest.GET_ID) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
            }

            @Override
            protected int[] getResponse(final CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = cfgReader.read4ByteValue();
                final byte rspLevel2 = cfgReader.read4ByteValue();
                final byte rspLevel3 = cfgReader.read4ByteValue();
                final int rspId1 = cfgReader.readInteger();
                final int rspId2 = cfgReader.readInteger();
                if ((rspLevel1 == level1) && (rspLevel2 == level2) && (rspLevel3 == level3)) {
                    return new int[]{rspId1, rspId2};
                } else {
                    return null;
                }
            }
        };
        return wrkr.work();
    }

    public String getName(final byte level1, final byte level2, final byte level3) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getName");
        final Worker<String> wrkr = new Worker<String>(this, TeraControllerConstants.NioPicRequest.GET_NAME) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1).add1Byte(level2).add1Byte(level3);
            }

            @Override
            protected String getResponse(final CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                final byte rspLevel2 = (byte) cfgReader.readByteValue();
                final byte rspLevel3 = (byte) cfgReader.readByteValue();
                // The name fills the reply after the three echo bytes, so its length is size()
                // minus 3; if size() reports 19, readString gets 16.
                final String rspName = cfgReader.readString(cfgReader.size() - 3, 0);
                if ((rspLevel1 == level1) && (rspLevel2 == level2) && (rspLevel3 == level3)) {
                    return rspName;
                } else {
                    return null;
                }
            }
        };
        return wrkr.work();
    }

    /**
     * Reads EEPROM block 0x0101, sent as a 2-byte request. If the reply echoes that block, three
     * bytes are skipped, then a 17-character colon-separated address is read and returned as
     * received. As a side effect, macAddress2 stores the same address with its last group
     * incremented. Any other echoed block returns null and leaves macAddress2 unchanged.
     */
    public String getMacAddress() throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getMacAddress");
        final Worker<String> wrkr = new Worker<String>(this, TeraControllerConstants.NioPicRequest.GET_EEPROM) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(0x0101);
            }

            @Override
            protected String getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspBlock = cfgReader.read2ByteValue();
                if (rspBlock == 0x101) {
                    cfgReader.readByteValue(); // currently unknown
                    cfgReader.readByteValue(); // currently unknown
                    cfgReader.readByteValue(); // currently unknown
                    final String macAddress = cfgReader.readString(17, 1);
                    // The field first holds the unmodified copy that is split below; the
                    // incremented form replaces it once the groups are rejoined.
                    macAddress2 = macAddress;
                    final String[] mac2Array = macAddress2.split(":");
                    // The last group is parsed as hex, and below 255 it is simply incremented, so
                    // ...:12:0A becomes ...:12:0B.
                    int pos6 = Integer.parseInt(mac2Array[mac2Array.length - 1], 16);
                    if (pos6 < 255) {
                        pos6++;
                    } else {
                        // At 255 the last group wraps to 00 and the fifth group is incremented as
                        // a carry, so 00:11:22:33:12:FF becomes 00:11:22:33:13:00.
                        pos6 = 0;
                        int pos5 = Integer.parseInt(mac2Array[mac2Array.length - 2], 16);
                        pos5++;
                        mac2Array[mac2Array.length - 2] = String.format("%02X", pos5).toUpperCase();
                    }

                    // Changed groups are rewritten as two uppercase hex digits. Untouched groups
                    // keep the case they had in the reply, and the method still returns the
                    // unmodified macAddress.
                    mac2Array[mac2Array.length - 1] = String.format("%02X", pos6).toUpperCase();
                    macAddress2 = String.join(":", mac2Array);
                    return macAddress;
                } else {
                    return null;
                }
            }
        };
        return wrkr.work();
    }

    /**
     * Returns the value cached by the last successful getMacAddress without contacting the device.
     * It is null if that has not happened yet.
     */
    public String getMacAddress2() throws
            DeviceConnectionException,
            ConfigException,
            BusyException {
        return macAddress2;
    }

    /**
     * The body is a zero byte, the 2-byte block number, then the data bytes as given.
     */
    public void setOsd(final int block, final byte[] data) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setOsd");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_OSD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(0).add2Byte(block).add(data);
            }
        };
        wrkr.work();
    }

    /**
     * Asks which input feeds the given output. The input number in the reply is one higher than
     * the getPortData index, so input 5 maps to getPortData(4). Returns null when the echoed
     * output differs from the request.
     */
    public PortData getPort(final PortData portDataOutput) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getPort");
        final Worker<PortData> wrkr = new Worker<PortData>(this, TeraControllerConstants.SwitchRequest.GET_PORT) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(portDataOutput.getOId());
            }

            @Override
            protected PortData getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspOutputPort = cfgReader.read2ByteValue();
                final int rspInputPort = cfgReader.read2ByteValue();
                if (rspOutputPort == portDataOutput.getOId()) {
                    return getConfigDataManager().getPortData(rspInputPort - 1);
                } else {
                    return null;
                }
            }
        };
        return wrkr.work();
    }

    public void setPort(final PortData portDataOutput, final PortData portDataInput) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setPort");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_PORT) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // Sends the output OId then the input OId as 2-byte values, so both arguments must
                // be non-null.
                return builder.add2Byte(portDataOutput.getOId()).add2Byte(portDataInput.getOId());
            }
        };
        wrkr.work();
    }

    /**
     * The request lists the count and the OIds of the given ports, so a port passed twice is sent
     * twice. The reply carries its own count and output/input pairs. Each number is reduced by 1
     * before the getPortData lookup.
     */
    public Map<PortData, PortData> getPortBlock(final PortData... portDatas) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getPortBlock");
        final Worker<Map<PortData, PortData>> wrkr = new Worker<Map<PortData, PortData>>(this, TeraControllerConstants.SwitchRequest.GET_PORT_BLOCK) {
            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder.add2Byte(portDatas.length);
                for (PortData portData : portDatas) {
                    bldr = bldr.add2Byte(portData.getOId());
                }
                return bldr;
            }

            @Override
            protected Map<PortData, PortData> getResponse(final CfgReader cfgReader) throws ConfigException {
                final Map<PortData, PortData> map = new HashMap<>();
                final int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    final PortData rspOutPort = getConfigDataManager().getPortData(cfgReader.read2ByteValue() - 1);
                    final PortData rspInPort = getConfigDataManager().getPortData(cfgReader.read2ByteValue() - 1);
                    // The result is a HashMap, so reply order is lost and a repeated output keeps
                    // only the last input paired with it.
                    map.put(rspOutPort, rspInPort);
                }
                return map;
            }
        };
        return wrkr.work();
    }

    public void setPortBlock(final Map<PortData, PortData> map) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setPortBlock");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_PORT_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder.add2Byte(map.size());
                for (Entry<PortData, PortData> entry : map.entrySet()) {
                    bldr = bldr.add2Byte(entry.getKey().getOId());
                    // A null input is encoded as 0. Entries are written in the map's iteration
                    // order, after the map size.
                    bldr = bldr.add2Byte(null == entry.getValue() ? 0 : entry.getValue().getOId());
                }
                return bldr;
            }
        };
        wrkr.work();
    }

    public CpuData getConsole(ConsoleData consoleData) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getConsole");
        final Worker<CpuData> wrkr = new Worker<CpuData>(this, TeraControllerConstants.SwitchRequest.GET_CON) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(consoleData.getId());
            }

            // The reply gives the console id then the CPU id. The CPU id is passed to getCpuData
            // as is, and null is returned when the echoed console differs.
            @Override
            protected CpuData getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspIdConsole = cfgReader.read2ByteValue();
                final int rspIdCpu = cfgReader.read2ByteValue();
                if (rspIdConsole == consoleData.getId()) {
                    return getConfigDataManager().getCpuData(rspIdCpu);
                } else {
                    return null;
                }
            }
        };
        return wrkr.work();
    }

    public Map<ConsoleData, CpuData> getConsoleBlock(final ConsoleData... consoleDatas) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getConsoleBlock");
        final Worker<Map<ConsoleData, CpuData>> wrkr = new Worker<Map<ConsoleData, CpuData>>(this, TeraControllerConstants.SwitchRequest.GET_CON_BLOCK) {
            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder.add2Byte(consoleDatas.length);
                for (ConsoleData consoleData : consoleDatas) {
                    bldr = bldr.add2Byte(consoleData.getId());
                }
                return bldr;
            }

            // Same shape as getPortBlock: both numbers in each reply pair are reduced by 1 before
            // the index lookups, and a repeated console keeps only its last CPU.
            @Override
            protected Map<ConsoleData, CpuData> getResponse(final CfgReader cfgReader) throws ConfigException {
                final Map<ConsoleData, CpuData> map = new HashMap<>();
                final int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    final ConsoleData rspConsoleData = getConfigDataManager().getConsoleData(cfgReader.read2ByteValue() - 1);
                    final CpuData rspCpuData = getConfigDataManager().getCpuData(cfgReader.read2ByteValue() - 1);
                    map.put(rspConsoleData, rspCpuData);
                }
                return map;
            }
        };
        return wrkr.work();
    }

    public void setConBlock(final Map<ConsoleData, CpuData> map) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setConBlock");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CON_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // Writes the console id then the CPU id for each entry. Every value must be
                // non-null because its getId() is called directly.
                Add bldr = builder.add2Byte(map.size());
                for (Entry<ConsoleData, CpuData> entry : map.entrySet()) {
                    bldr = bldr.add2Byte(entry.getKey().getId());
                    bldr = bldr.add2Byte(entry.getValue().getId());
                }
                return bldr;
            }
        };
        wrkr.work();
    }

    public ConsoleData getCpu(CpuData cpuData) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getCpu");
        final Worker<ConsoleData> wrkr = new Worker<ConsoleData>(this, TeraControllerConstants.SwitchRequest.GET_CPU) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(cpuData.getId());
            }

            // The reply gives the CPU id then the console id. The console id goes to
            // getConsoleData unchanged, and null is returned on an echo mismatch.
            @Override
            protected ConsoleData getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspIdCpu = cfgReader.read2ByteValue();
                final int rspIdConsole = cfgReader.read2ByteValue();
                if (rspIdCpu == cpuData.getId()) {
                    return getConfigDataManager().getConsoleData(rspIdConsole);
                } else {
                    return null;
                }
            }
        };
        return wrkr.work();
    }

    public void setCpu(final CpuData cpuData, final ConsoleData consoleData) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setCpu");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPU) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // A null console is sent as 0; the CPU must be non-null.
                return builder.add2Byte(cpuData.getId()).add2Byte(consoleData == null ? 0 : consoleData.getId());
            }
        };
        wrkr.work();
    }

    public Map<CpuData, ConsoleData> getCpuBlock(final CpuData... cpuDatas) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getCpuBlock");
        final Worker<Map<CpuData, ConsoleData>> wrkr = new Worker<Map<CpuData, ConsoleData>>(this, TeraControllerConstants.SwitchRequest.GET_CPU_BLOCK) {
            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder.add2Byte(cpuDatas.length);
                for (CpuData cpuData : cpuDatas) {
                    bldr = bldr.add2Byte(cpuData.getId());
                }
                return bldr;
            }

            // Reply pairs are the CPU id then the console id, passed to getCpuData and
            // getConsoleData without the -1 used in getConsoleBlock.
            @Override
            protected Map<CpuData, ConsoleData> getResponse(final CfgReader cfgReader) throws ConfigException {
                final Map<CpuData, ConsoleData> map = new HashMap<>();
                final int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    final CpuData rspCpuData = getConfigDataManager().getCpuData(cfgReader.read2ByteValue());
                    final ConsoleData rspConsoleData = getConfigDataManager().getConsoleData(cfgReader.read2ByteValue());
                    map.put(rspCpuData, rspConsoleData);
                }
                return map;
            }
        };
        return wrkr.work();
    }

    public void setCpuBlock(final Map<CpuData, ConsoleData> map) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setCpuBlock");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPU_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder.add2Byte(map.size());
                for (Entry<CpuData, ConsoleData> entry : map.entrySet()) {
                    bldr = bldr.add2Byte(entry.getKey().getId());
                    // Writes the CPU id, then the console id or 0 for a null console, for each
                    // entry.
                    bldr = bldr.add2Byte(entry.getValue() != null ? entry.getValue().getId() : 0);
                }
                return bldr;
            }
        };
        wrkr.work();
    }

    public void setCpuConsoleBlock(final Map<ConsoleData, CpuData> map) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setCpuConsoleBlock");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPUCON_BLOCK) {
            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // The map is keyed by console, but each pair goes out CPU first. For an entry
                // console 7 → CPU 3 the builder writes 3 then 7, and a null CPU is written as 0.
                Add bldr = builder.add2Byte(map.size());
                for (Entry<ConsoleData, CpuData> entry : map.entrySet()) {
                    bldr = bldr.add2Byte(entry.getValue() != null ? entry.getValue().getId() : 0);
                    bldr = bldr.add2Byte(entry.getKey().getId());
                }
                return bldr;
            }
        };
        wrkr.work();
    }

    /**
     * Fills the CPU data model with the current Cpu-Console mapping read from
     * the device. All data will be committed.
     *
     * @throws DeviceConnectionException
     * @throws ConfigException
     * @throws BusyException
     *
     */
    public void getCpuConsoleMatrix() throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getCpuConsoleMatrix " + getSwitchDataModel().getIdentifier());
        // Sends an empty body and rebuilds both directions of the CPU/console links in the model
        // from the reply.
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.GET_CPUCON_MATRIX) {
            // Filled by getResponse and read by workDone. They start empty, so workDone commits
            // nothing unless a reply has been parsed.
            private Collection<CpuData> cpuDatas = Collections.emptyList();
            private Collection<ConsoleData> consoleDatas = Collections.emptyList();

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                // size is taken before the two 2-byte counts are read. With 10 CPUs and 6
                // consoles, the layout carrying each entry's own id is 4 + 16 × 4 = 68 bytes. The
                // other layout is 4 + 16 × 2 = 36 bytes, where an entry's position is its index.
                final int size = cfgReader.size();
                final int rspCountCpu = cfgReader.read2ByteValue();
                final int rspCountConsole = cfgReader.read2ByteValue();
                final Collection<CpuData> cpus = new ArrayList<>();
                final Collection<ConsoleData> consoles = new ArrayList<>();

                // the new format carries the own id in front of every entry
                final boolean newFormat = (size - 4 == (rspCountCpu + rspCountConsole) * 4);
                for (int idxCpu = 0; idxCpu < rspCountCpu; idxCpu++) {
                    final CpuData cpuData;
                    if (newFormat) {
                        cpuData = getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    } else {
                        cpuData = getConfigDataManager().getCpuData(idxCpu);
                    }
                    // The partner id is read even when the entry's own object is null, which keeps
                    // the reader aligned on the next entry. Partners are resolved by id with
                    // getConsoleData4ID here and getCpuData4ID below.
                    final ConsoleData consoleData = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    if (cpuData != null) {
                        // A partner that is unknown or not active is stored as null, so the link
                        // is cleared rather than left pointing at an inactive console.
                        cpuData.setConsoleData(consoleData != null && consoleData.isStatusActive() ? consoleData : null);
                        cpus.add(cpuData);
                    }
                }
                for (int idxConsole = 0; idxConsole < rspCountConsole; idxConsole++) {
                    final ConsoleData consoleData;
                    if (newFormat) {
                        consoleData = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    } else {
                        consoleData = getConfigDataManager().getConsoleData(idxConsole);
                    }
                    final CpuData cpuData = getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    if (consoleData != null) {
                        // Mirrors the CPU loop: an unknown or inactive CPU clears the console's
                        // link.
                        consoleData.setCpuData(cpuData != null && cpuData.isStatusActive() ? cpuData : null);
                        consoles.add(consoleData);
                    }
                }
                // Assigned only after both loops complete, so an exception thrown while parsing
                // leaves the fields empty.
                cpuDatas = cpus;
                consoleDatas = consoles;
                return null;
            }

            // Commits just the two link properties with CONTROLLER_THRESHOLD, for exactly the
            // objects that were found in the reply.
            @Override
            protected void workDone() {
                for (CpuData cpuData : cpuDatas) {
                    cpuData.commitProperty(CONTROLLER_THRESHOLD, "CpuData.Console");
                }
                for (ConsoleData consoleData : consoleDatas) {
                    consoleData.commitProperty(CONTROLLER_THRESHOLD, "ConsoleData.CPU");
                }
            }
        };
        wrkr.work();
    }

    public void setCpuConsoleMatrix() throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setCpuConsoleMatrix");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPUCON_MATRIX) {

            // Writes the whole matrix from the model in the positional layout. First come the CPU
            // and console counts from config metadata. Then each CPU index gets its console id and
            // each console index its CPU id, with 0 meaning no link. Every index below the counts
            // must resolve to a non-null object.
            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder;
                bldr = bldr.add2Byte(getConfigDataManager().getConfigMetaData().getCpuCount());
                bldr = bldr.add2Byte(getConfigDataManager().getConfigMetaData().getConsoleCount());

                for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount(); i++){
                    ConsoleData consoleData = getConfigDataManager().getCpuData(i).getConsoleData();

                    bldr = bldr.add2Byte(consoleData != null ? consoleData.getId() : 0);
                }

                for (int i = 0; i < getConfigDataManager().getConfigMetaData().getConsoleCount(); i++){
                    CpuData cpuData = getConfigDataManager().getConsoleData(i).getCpuData();

                    bldr = bldr.add2Byte(cpuData != null ? cpuData.getId() : 0);
                }
                return bldr;
            }

            // Commits the link property of every CPU and console index, not only the changed ones.
            // It uses the overload without a threshold, unlike the getters above.
            @Override
            protected void workDone() {
                for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount(); i++) {

                    getConfigDataManager().getCpuData(i).commitProperty("CpuData.Console");
                }

                for (int i = 0; i < getConfigDataManager().getConfigMetaData().getConsoleCount(); i++) {
                    getConfigDataManager().getConsoleData(i).commitProperty("ConsoleData.CPU");
                }
            }
        };
        wrkr.work();
    }

    public ConsoleData getVirtualConsole(final ConsoleData consoleDataReal) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getVirtualConsole");
        final Worker<ConsoleData> wrkr = new Worker<ConsoleData>(this, TeraControllerConstants.SwitchRequest.GET_VCON) {
            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(consoleDataReal.getId());
            }

            // The reply gives the real id then the virtual id. The virtual id goes to
            // getConsoleData unchanged, and null is returned on an echo mismatch.
            @Override
            protected ConsoleData getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspIdConsoleReal = cfgReader.read2ByteValue();
                final int rspIdConsoleVirtual = cfgReader.read2ByteValue();
                if (rspIdConsoleReal == consoleDataReal.getId()) {
                    return getConfigDataManager().getConsoleData(rspIdConsoleVirtual);
                } else {
                    return null;
                }
            }
        };
        return wrkr.work();
    }

    public void setVirtualConsole(final ConsoleData consoleReal, final ConsoleData consoleVirtual) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setVirtualConsole");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_VCON) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // Both consoles must be non-null; the real id is written before the virtual id.
                return builder.add2Byte(consoleReal.getId()).add2Byte(consoleVirtual.getId());
            }
        };
        wrkr.work();
    }

    public CpuData getRealCpu(final CpuData cpuDataVirtual) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getRealCpu");
        final Worker<CpuData> wrkr = new Worker<CpuData>(this, TeraControllerConstants.SwitchRequest.GET_RCPU) {
            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(cpuDataVirtual.getId());
            }

            // The reply pairs the virtual id with the real id. The real id is passed to getCpuData
            // unchanged, and null is returned on an echo mismatch.
            @Override
            protected CpuData getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspIdCpuVirtual = cfgReader.read2ByteValue();
                final int rspIdCpuReal = cfgReader.read2ByteValue();
                if (rspIdCpuVirtual == cpuDataVirtual.getId()) {
                    return getConfigDataManager().getCpuData(rspIdCpuReal);
                } else {
                    return null;
                }
            }
        };
        return wrkr.work();
    }

    public void setRealCpu(final CpuData cpuDataVirtual, final CpuData cpuDataReal) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setRealCpu");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_RCPU) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // The virtual CPU id is written first, then the real CPU id; both must be
                // non-null.
                return builder.add2Byte(cpuDataVirtual.getId()).add2Byte(cpuDataReal.getId());
            }
        };
        wrkr.work();
    }

    public void getVirtualConsoleBlock(final ConsoleData... consoleDatas) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getVirtualConsoleBlock");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.GET_VCON_BLOCK) {
            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder.add2Byte(consoleDatas.length);
                for (ConsoleData consoleData : consoleDatas) {
                    bldr = bldr.add2Byte(consoleData.getId());
                }
                return bldr;
            }

            // Each reply pair is applied to the model directly instead of being returned. A null
            // lookup for the real console skips the pair, while a null virtual lookup sets that
            // link to null.
            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    final ConsoleData rspRealConsole = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    final ConsoleData rspVirtualConsole = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    if (rspRealConsole != null) {
                        rspRealConsole.setConsoleDataVirtual(rspVirtualConsole);
                        // Each console is committed inside the loop, so an exception on a later
                        // pair leaves the earlier consoles already committed.
                        rspRealConsole.commit(CONTROLLER_THRESHOLD);
                    }
                }
                return null;
            }
        };
        wrkr.work();
    }

    public void setVirtualConsoleBlock(final ConsoleData... consoleDatas) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setVirtualConsoleBlock");
        final Collection<ConsoleData> cds;
        // Explicit arguments are reduced with CollectionUtil.getSetWithoutNull. With no arguments,
        // every active console for which isReal() is true is sent. If there is none, the method
        // returns without contacting the device.
        if (null != consoleDatas && 0 != consoleDatas.length) {
            cds = CollectionUtil.getSetWithoutNull(consoleDatas);
        } else {
            cds = new HashSet<>();
            for (final ConsoleData consoleData : getConfigDataManager().getActiveConsoles()) {
                if (consoleData.isReal()) {
                    cds.add(consoleData);
                }
            }
            if (cds.isEmpty()) {
                return;
            }
        }
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_VCON_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // Writes the count, then for each console in the set's iteration order its id and
                // its virtual console id, or 0 if it has none.
                Add bldr = builder.add2Byte(cds.size());
                for (final ConsoleData consoleData : cds) {
                    final ConsoleData virtualConsole = consoleData.getConsoleDataVirtual();
                    bldr = bldr.add2Byte(consoleData.getId()).add2Byte(virtualConsole != null ? virtualConsole.getId() : 0);
                }

                return bldr;
            }

            @Override
            protected void workDone() {
                // Commits only the virtual-console property, and only for the consoles that were
                // sent.
                for (final ConsoleData consoleData : cds) {
                    consoleData.commitProperty(CONTROLLER_THRESHOLD, "ConsoleData.ConsoleVirtual");
                }
            }
        };
        wrkr.work();
    }

    public void getRealCpuBlock(final CpuData... cpuDatas) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getRealCpuBlock");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.GET_RCPU_BLOCK) {
            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder.add2Byte(cpuDatas.length);
                for (CpuData cpuData : cpuDatas) {
                    bldr = bldr.add2Byte(cpuData.getId());
                }
                return bldr;
            }

            // Counterpart of getVirtualConsoleBlock for CPUs: pairs are the virtual id then the
            // real id, and a null virtual lookup skips the pair. Each updated CPU is committed
            // immediately inside the loop.
            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    final CpuData rspVirtualCpu = getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    final CpuData rspRealCpu = getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    if (null != rspVirtualCpu) {
                        rspVirtualCpu.setRealCpuData(rspRealCpu);
                        rspVirtualCpu.commit(CONTROLLER_THRESHOLD);
                    }
                }
                return null;
            }
        };
        wrkr.work();
    }

    public void setRealCpuBlock(final CpuData... cpuDatas) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setRealCpuBlock");
        final Collection<CpuData> cds;
        // Uses the same selection as setVirtualConsoleBlock. It falls back to the active CPUs for
        // which isVirtual() is true and returns early when there are none.
        if (null != cpuDatas && 0 != cpuDatas.length) {
            cds = CollectionUtil.getSetWithoutNull(cpuDatas);
        } else {
            cds = new HashSet<>();
            for (final CpuData cpuData : getConfigDataManager().getActiveCpus()) {
                if (cpuData.isVirtual()) {
                    cds.add(cpuData);
                }
            }
            if (cds.isEmpty()) {
                return;
            }
        }
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_RCPU_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder.add2Byte(cds.size());
                for (final CpuData cpuData : cds) {
                    final CpuData realCpu = cpuData.getRealCpuData();
                    // For each CPU, writes its id, then its real CPU id or 0.
                    bldr = bldr.add2Byte(cpuData.getId()).add2Byte(realCpu != null ? realCpu.getId() : 0);
                }

                return bldr;
            }

            @Override
            protected void workDone() {
                for (final CpuData cpuData : cds) {
                    cpuData.commitProperty(CONTROLLER_THRESHOLD, "CpuData.RealCpu");
                }
            }
        };
        wrkr.work();
    }

    public void setCpuConsoleInt(final int userId, final CpuData cpuData, final ConsoleData consoleData, final int mode) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setCpuConsoleInt");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPUCON_INT) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // Sends five 2-byte fields: user id, a fixed 0, the CPU id (0 for null), the
                // console id and mode. consoleData must be non-null.
                return builder.add2Byte(userId).add2Byte(0).add2Byte(cpuData == null ? 0 : cpuData.getId()).add2Byte(consoleData.getId()).add2Byte(mode);
            }
        };
        wrkr.work();
    }

    public void setConExt(final CpuData cpuData, final ExtenderData cpuExtData, final ConsoleData conData, final ExtenderData conExtData) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setConExt");
        final Worker<Void> wrkr = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CONEXT) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // Extender positions are sent one-based, with 0 for not found. If cpuExtData
                // equals the entry at index 2 of the CPU's list, cpuExtIdx becomes 3. The first
                // equal entry wins, null slots are skipped, and a null extender argument yields 0.
                int cpuExtIdx = 0;
                for (int i = 0; i < cpuData.getExtenderDatas().size(); i++) {
                    ExtenderData extenderData = cpuData.getExtenderData(i);
                    if (extenderData != null && extenderData.equals(cpuExtData)) {
                        cpuExtIdx = i + 1;
                        break;
                    }
                }
                int conExtIdx = 0;
                for (int i = 0; i < conData.getExtenderDatas().size(); i++) {
                    ExtenderData extenderData = conData.getExtenderData(i);
                    if (extenderData != null && extenderData.equals(conExtData)) {
                        conExtIdx = i + 1;
                        break;
                    }
                }
                // Writes the CPU id, the CPU extender position, the console id and the console
                // extender position.
                return builder.add2Byte(cpuData.getId()).add2Byte(cpuExtIdx).add2Byte(conData.getId()).add2Byte(conExtIdx);
            }
        };
        wrkr.work();
    }

    /**
     * Updates the status of a Tera Switch by sending a GET_STATUS command to
     * the device and reading the response into the matrix status data.
     *
     * @param responseTimeout timeout for the response of the device
     * @throws DeviceConnectionException
     * @throws ConfigException
     * @throws BusyException
     *
     */
    public void getStatus(final long responseTimeout) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getStatus " + getSwitchDataModel().getIdentifier());

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Uses the Worker constructor that takes responseTimeout. The body is empty, and the
            // raw reply is only buffered at this stage.
            final Worker<byte[]> wrkr = new Worker<byte[]>(this, TeraControllerConstants.SwitchRequest.GET_STATUS, responseTimeout) {

                @Override
                protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                    return builder;
                }

                @Override
                protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                    baos.write(cfgReader.readByteArray());
                    return null;
                }
            };
            wrkr.work();
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
        // Parsing happens after work() returns: the buffered bytes are wrapped in a new CfgReader
        // with the controller's charset and handed to the matrix status data. If the exchange
        // throws, this line is never reached and the status data is left untouched.
        getSwitchDataModel().getMatrixStatusData().read(new CfgReader(new ByteArrayInputStream(baos.toByteArray()), false, getCharset()));
    }

    /**
     * Sends a SET_DIALOG command with a message to the given console.
     *
     * @param conId Id of the console port
     * @param message The message
     * @param time Display time of the message
     * @throws DeviceConnectionException
     * @throws ConfigException
     * @throws BusyException
     *
     */
    public void setMessage(final int conId, final String message, final int time) throws
            DeviceConnectionException,
            ConfigException,
            BusyException,
            UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setMessage");

        final Worker<Void> wrkr2 = new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_DIALOG) {
            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // The body is the console id as 2 bytes, then five 4-byte values (0xFFFFFF80
                // twice, 1, 7 and the display time), then the message. That puts 22 bytes in front
                // of the text.
                return builder.add2Byte(conId).add4Byte(0xFFFFFF80).add4Byte(0xFFFFFF80).add4Byte(1).add4Byte(7).add4Byte(time).add(message);
            }
        };
        wrkr2.work();
    }
}
