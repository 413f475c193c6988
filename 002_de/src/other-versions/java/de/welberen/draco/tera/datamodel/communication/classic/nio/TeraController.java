/*
 * Sends device commands and queries to a switch controller and turns the replies into data-model
 * updates. Each public method creates one or more anonymous Worker subclasses for a request id and
 * calls work() on them. In those subclasses, buildRequest appends the payload fields to the
 * builder, getResponse (where overridden) parses the reply from a CfgReader, and workDone (where
 * overridden) holds the commits made after the exchange. Many payloads and replies use 4-byte
 * level fields when getConfigVersion() is at least 0x60000 and 1-byte fields otherwise, so request
 * building and reply parsing must apply the same test. The constructor routes incoming switching
 * headers to the switch model's event handler, and getMacAddress caches a derived second address
 * that getMacAddress2 later returns.
 */
package de.welberen.draco.tera.datamodel.communication.classic.nio;

import de.welberen.draco.common.collection.util.CollectionUtil;
import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.classic.nio.CommunicationBuilder.Add;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Adds device-level commands and queries on top of TeraSystemController, using its event map, IO
 * controller, config version, config data manager and switch data model.
 */
public class TeraController extends TeraSystemController {

    private static final System.Logger LOG = System.getLogger(TeraController.class.getName());
    
    /**
     * Second address derived from the first one in getMacAddress; it stays null until a
     * getMacAddress reply for block 0x101 arrives, and each such reply overwrites it.
     */
    private String macAddress2;

    /**
     * Registers the switch model's single switching-event handler in the inherited event map under
     * each header put below, so frames carrying any of these headers reach that one handler.
     */
    public TeraController(final TeraSwitchDataModel switchDataModel) {
        super(switchDataModel);
        // route switching requests to the switching event handler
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
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.SET_KVM.getRequestHeader()), switchDataModel.getSwitchingEventCommunicatable());
        // Unlike the entries above, this one is keyed by the response header of
        // GET_STATUS_INFORMATION, so it matches the reply to that request rather than the request
        // itself.
        getEventsMap().put(new BytesKey(TeraControllerConstants.SwitchRequest.GET_STATUS_INFORMATION.getResponseHeader()), switchDataModel.getSwitchingEventCommunicatable());
    }

    /**
     * Listeners are registered with the shared IO controller under this controller's identifier,
     * so removal works only through a controller with the same identifier and the same listener
     * object.
     */
    public void addConnectionListener(final ConnectionListener listener) {
        getIOController().addConnectionListener(getIdentifier(), listener);
    }

    public void removeConnectionListener(final ConnectionListener listener) {
        getIOController().removeConnectionListener(getIdentifier(), listener);
    }

    /**
     * Shorthand for retBusy(0xff), which fills the slot word with 0xff.
     */
    public void retBusy() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        retBusy(0xff);
    }
    
    /**
     * Sends RET_BUSY with two 4-byte words: the slot, then the fixed value 600. No getResponse is
     * overridden, so no reply content is parsed.
     */
    public void retBusy(final int slot) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "retBusy");
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.RET_BUSY) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add4Byte(slot).
                        add4Byte(600);
            }
        }.work();
    }

    /**
     * Save the TW data to the flash disk.
     *
     * @throws DeviceConnectionException if communication exception occurs.
     * @throws ConfigException if configuration exception occurs.
     * @throws BusyException if controller is busy.
     * @throws UnexpectedResponseException if the response is unexpected.
     */
    public void setSave() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setSave");
        // The first word of every SET_CMD payload in this class selects the sub-command, e.g. 0x03
        // here, 0x08 in setShutdown, 0x01 in setFactoryReset and 0x02 in setRestart; here the two
        // trailing words are zero.
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add4Byte(0x03).
                        add4Byte(0x00).
                        add4Byte(0x00);
            }
        }.work();
    }

    /**
     * Sends SET_CMD sub-command 0x08. The middle word is -1 (written as 4 bytes, 0xFFFFFFFF) when
     * the config version is at least 0x60000 and 0xff otherwise; value goes in the last word.
     */
    public void setShutdown(final int value) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setShutdown");
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add4Byte(0x08).
                        add4Byte(getConfigVersion() >= 0x60000 ? -1 : 0xff).
                        add4Byte(value);
            }
        }.work();
    }

    /**
     * Sends SET_CMD sub-command 0x01 with the slot in the second word and a zero third word.
     */
    public void setFactoryReset(final int slot) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setFactoryReset");
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add4Byte(0x01).
                        add4Byte(slot).
                        add4Byte(0x00);
            }
        }.work();
    }

    /**
     * Both branches send the same three words (0x02, module, value); only the request id differs,
     * SET_CMD_RESTART_CPU for module 0 and SET_CMD for every other module, e.g. module 3 goes
     * through SET_CMD.
     */
    public void setRestart(final int module, final int value) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setRestart");
        if (module == 0) {
            // module 0 is restarted with its own request id
            new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD_RESTART_CPU) {

                @Override
                protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.
                            add4Byte(0x02).
                            add4Byte(module).
                            add4Byte(value);
                }
            }.work();
        } else {  
            new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

                @Override
                protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.
                            add4Byte(0x02).
                            add4Byte(module).
                            add4Byte(value);
                }
            }.work();
        }
    }

    /**
     * Sends only two words, unlike most SET_CMD calls here: 0xC to activate or 0xD to deactivate
     * diagnosis, then the slot id.
     */
    public void setIODiagnosis(final int slotId, final boolean diagnosisActivated) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setIODiagnosis");
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add4Byte(diagnosisActivated ? 0xC : 0xD).
                        add4Byte(slotId);
            }
        }.work();
    }

    /**
     * Same two-word shape as setIODiagnosis: 0xE when enabled, 0xF when disabled, followed by the
     * slot id. The debug message reads setFastUpdateOff in both directions.
     */
    public void setFastUpdate(final int slotId, final boolean enabled) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setFastUpdateOff");
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add4Byte(enabled ? 0xE : 0xF).
                        add4Byte(slotId);
            }
        }.work();
    }

    /**
     * Start a complete uC Update.
     *
     * @param level1 denote the module id to update.
     * @param isRedundantCpu true to update the redundant CPU.
     * @throws DeviceConnectionException if communication exception occurs.
     * @throws ConfigException if configuration exception occurs.
     * @throws BusyException if controller is busy.
     * @throws UnexpectedResponseException if the response is unexpected.
     */
    public void setOsUpdate(final int level1, final boolean isRedundantCpu) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setOsUpdate");
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // Sub-command 0xB; the last word is 2 for the redundant CPU and 1 otherwise, e.g.
                // setOsUpdate(4, true) sends 0xB, 4, 2.
                return builder.
                        add4Byte(0xB).
                        add4Byte(level1).
                        add4Byte(isRedundantCpu ? 2 : 1);
            }
        }.work();
    }

    /**
     * Starts or quits the service mode of a module.
     *
     * @param id of the module to put in service mode
     * @param serviceMode true mode is active, otherwise false.
     * @throws DeviceConnectionException if communication exception occurs.
     * @throws ConfigException if configuration exception occurs.
     * @throws BusyException if controller is busy.
     * @throws UnexpectedResponseException if the response is unexpected.
     */
    public void setServiceMode(final int id, final boolean serviceMode) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Sub-command 0x06 with the module id and 1 or 0 for entering or leaving; the
        // three-argument overload below uses 0x09/0x0A instead and addresses the module by two
        // levels.
        LOG.log(System.Logger.Level.DEBUG, "setServiceMode");
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add4Byte(0x06).
                        add4Byte(id).
                        add4Byte(serviceMode ? 1 : 0);
            }
        }.work();
    }
    
    /**
     * Starts 'service mode' or quits 'service mode' on command io cards
     * (0x09 = set service mode, 0x0A = quit service mode).
     *
     * @param level1 first level of the addressed module
     * @param level2 second level of the addressed module
     * @param serviceMode true mode is active, otherwise false.
     * @throws DeviceConnectionException if communication exception occurs.
     * @throws ConfigException if configuration exception occurs.
     * @throws BusyException if controller is busy.
     * @throws UnexpectedResponseException if the response is unexpected.
     */
    public void setServiceMode(final int level1, final int level2, final boolean serviceMode) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setServiceMode");
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // The mode is carried by the sub-command word itself rather than by a flag word,
                // which leaves the last word for level2.
                return builder.
                        add4Byte(serviceMode ? 0x09 : 0x0A).
                        add4Byte(level1).
                        add4Byte(level2);
            }
        }.work();
    }

    /**
     * Sends sub-command 0x12 with fixed words 0x02 and 0x00; the debug message reads setWebCtl.
     */
    public void restartWebCtl() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setWebCtl");
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add4Byte(0x12).
                        add4Byte(0x02).
                        add4Byte(0x00);
            }
        }.work();
    }

    /**
     * Sets the 'update mode' on command io cards.
     *
     * @param id of the module to put in update mode
     * @param type update type
     * @throws DeviceConnectionException if communication exception occurs.
     * @throws ConfigException if configuration exception occurs.
     * @throws BusyException if controller is busy.
     * @throws UnexpectedResponseException if the response is unexpected.
     */
    public void setUpdateMode(final int id, final int type) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Sub-command 0x07 followed by the module id and the update type, both passed through
        // unchanged.
        LOG.log(System.Logger.Level.DEBUG, "setUpdateMode");
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add4Byte(0x07).
                        add4Byte(id).
                        add4Byte(type);
            }
        }.work();
    }

    /**
     * Lists the files of the module at level1 with GET_DIRECTORY. The level goes out as 4 bytes
     * for config version 0x60000 and later and as 1 byte before; the reply echoes it with the same
     * width, and getResponse reads and discards it.
     */
    public Collection<FileData> getDirectory(final int level1) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getDirectory");
        return new Worker<Collection<FileData>>(this, TeraControllerConstants.NioPicRequest.GET_DIRECTORY) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                if (getConfigVersion() >= 0x60000) {
                    return builder.
                            add4Byte(level1);
                } else {
                    return builder.
                            add1Byte(level1);
                }
            }

            @Override
            protected Collection<FileData> getResponse(final CfgReader cfgReader) throws ConfigException {
                if (getConfigVersion() >= 0x60000) {
                    cfgReader.readInteger(); // level
                } else {
                    cfgReader.readByteValue(); // level
                }
                // Each entry is a 20-character string followed by a 4-byte integer, both handed to
                // FileData. A count of 0 returns an immutable empty list that callers must not add
                // to; any other count gets a new ArrayList, and a negative count skips the loop
                // and leaves that list empty.
                final int count = cfgReader.readInteger();
                final List<FileData> list = count == 0 ? Collections.<FileData>emptyList() : new ArrayList<FileData>();
                FileData data;
                for (int i = 0; i < count; i++) {
                    data = new FileData(cfgReader.readString(20, 0), cfgReader.readInteger());
                    list.add(data);
                }
                return list;
            }
        }.work();
    }

    /**
     * Queries GET_SERIAL for the component addressed by three levels and returns the serial only
     * when the reply echoes the same three levels; otherwise it logs both triples and returns
     * null, so callers must handle null.
     */
    public Integer getSerial(final int level1, final int level2, final int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getSerial");
        return new Worker<Integer>(this, TeraControllerConstants.NioPicRequest.GET_SERIAL) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                if (getConfigVersion() >= 0x60000) {
                    return builder.
                            add4Byte(level1). // matrix
                            add4Byte(level2). // mainboard
                            add4Byte(level3); // controller
                } else {
                    return builder.
                            add1Byte(level1). // matrix
                            add1Byte(level2). // mainboard
                            add1Byte(level3); // controller
                }
            }

            @Override
            protected Integer getResponse(final CfgReader cfgReader) throws ConfigException {
                int rspLevel1;
                int rspLevel2;
                int rspLevel3;
                if (getConfigVersion() >= 0x60000) {
                    rspLevel1 = cfgReader.readInteger(); // matrix
                    rspLevel2 = cfgReader.readInteger(); // mainboard
                    rspLevel3 = cfgReader.readInteger(); // controller
                } else {
                    rspLevel1 = cfgReader.readByteValue(); // matrix
                    rspLevel2 = cfgReader.readByteValue(); // mainboard
                    rspLevel3 = cfgReader.readByteValue(); // controller
                }
                final int serial = cfgReader.readInteger();

                // When bytes remain after the serial, a block of getBufferSize() - 8 bytes is read
                // and dropped before the level check.
                if (cfgReader.available() > 0) {
                    // skip remaining data
                    cfgReader.readByteArray(getBufferSize() - 8);
                }

                // Compares against the captured arguments, e.g. a request for 1, 2, 3 answered
                // with levels 1, 2, 4 yields null.
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    return serial;
                } else {
                    LOG.log(System.Logger.Level.ERROR, "Wrong Serial Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})", level1, level2, level3, rspLevel1, rspLevel2, rspLevel3);
                    return null;
                }
            }
        }.work();
    }

    /**
     * Reads the update log of module level1 in two phases over GET_FILEREAD. A first request asks
     * for 8 bytes and takes the record count from the reply header. Repeated reads then fetch
     * count * 76 bytes into one buffer, which is returned.
     */
    public byte[] getIOUpdateStatus(final int level1) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getIOUpdateStatus");
        // Bytes per log record; multiplied by the record count it fixes how many bytes the second
        // phase fetches.
        int logRecordSize = 76;
        int logRecordCount = new Worker<Integer>(this, TeraControllerConstants.NioPicRequest.GET_FILEREAD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                if (getConfigVersion() >= 0x60000) {
                    return builder.
                            add4Byte(level1).
                            add2Byte(8);
                } else {
                    return builder.
                            add1Byte(level1).
                            add2Byte(8);
                }
            }

            @Override
            protected Integer getResponse(final CfgReader cfgReader) throws ConfigException {
                // Reply layout: the echoed level, a 2-byte value, a 4-byte integer, then the
                // record count. The first three are read only to reach the count.
                if (getConfigVersion() >= 0x60000) {
                    cfgReader.readInteger(); // level
                } else {
                    cfgReader.readByteValue(); // level
                }
                cfgReader.read2ByteValue();
                cfgReader.readInteger();
                int count = cfgReader.readInteger();
                return count;
            }
        }.work();

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Total bytes to fetch, e.g. 50 records give 50 * 76 = 3800. A count of 0 makes maxSize 0,
        // so the loop sends no request and an empty array is returned.
        final int maxSize = logRecordCount * logRecordSize;
        try {
            // Each pass sends one request and appends its reply data. The loop ends once the
            // buffer holds at least maxSize bytes; a reply shorter than the requested count leads
            // to another pass for the rest.
            while (baos.size() < maxSize) {

                new Worker<byte[]>(this, TeraControllerConstants.NioPicRequest.GET_FILEREAD) {

                    // The request size is fixed when the worker is created: at most 1976 bytes,
                    // and less for the last piece. For 3800 bytes the passes ask for 1976 and then
                    // 1824.
                    private final int count = Math.min(1976, maxSize - baos.size());

                    @Override
                    protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                        if (getConfigVersion() >= 0x60000) {
                            return builder.
                                    add4Byte(level1).
                                    add2Byte(count);
                        } else {
                            return builder.
                                    add1Byte(level1).
                                    add2Byte(count);
                        }
                    }

                    @Override
                    protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                        if (getConfigVersion() >= 0x60000) {
                            cfgReader.readInteger(); // level
                        } else {
                            cfgReader.readByteValue(); // level
                        }
                        cfgReader.read2ByteValue();
                        // Everything after the echoed level and the 2-byte value is appended to
                        // the shared buffer. The worker returns null, so the data exists only in
                        // baos.
                        baos.write(cfgReader.readByteArray());
                        return null;
                    }
                }.work();
            }
        } catch (final IOException ex) {
            // An IOException raised while collecting is rethrown as DeviceConnectionException, so
            // callers see only the declared exception types.
            throw new DeviceConnectionException(ex);
        }
        return baos.toByteArray();
    }

    /**
     * Unlike getIOUpdateStatus, sends a single GET_FILEREAD for 0x800 (2048) bytes without a count
     * request first, and returns whatever data that one reply carries. It logs nothing.
     */
    public byte[] getIoModuleConfigData(final int level1) throws DeviceConnectionException, ConfigException, BusyException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            new Worker<byte[]>(this, TeraControllerConstants.NioPicRequest.GET_FILEREAD) {

                private static final int COUNT = 0x800;

                @Override
                protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                    if (getConfigVersion() >= 0x60000) {
                        return builder.
                                add4Byte(level1).
                                add2Byte(COUNT);
                    } else {
                        return builder.
                                add1Byte(level1).
                                add2Byte(COUNT);
                    }
                }

                @Override
                protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                    if (getConfigVersion() >= 0x60000) {
                        cfgReader.readInteger(); // level
                    } else {
                        cfgReader.readByteValue(); // level
                    }
                    cfgReader.read2ByteValue();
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
     * Sends SET_RESET with three levels, each 4 bytes wide for config version 0x60000 and later
     * and 1 byte wide before; no reply is parsed.
     */
    public void setReset(final int level1, final int level2, final int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setReset");
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_RESET) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                if (getConfigVersion() >= 0x60000) {
                    return builder.
                            add4Byte(level1).
                            add4Byte(level2).
                            add4Byte(level3);
                } else {
                    return builder.
                            add1Byte(level1).
                            add1Byte(level2).
                            add1Byte(level3);
                }
            }
        }.work();
    }

    /**
     * Sends SET_LOGIN with two 2-byte ids; a null console or user is sent as id 0. The constructor
     * also routes this same header to the switching event handler.
     */
    public void setUserConsoleLogin(final ConsoleData consoleData, final UserData userData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setUserConsoleLogin");
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_LOGIN) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add2Byte(consoleData != null ? consoleData.getId() : 0).
                        add2Byte(userData != null ? userData.getId() : 0);
            }
        }.work();
    }

    /**
     * Sends SET_UPDATEOPEN when enabled and SET_UPDATECLOSE otherwise, addressed by level1 and
     * level2 with the fixed third field 0xC. Only BusyException is caught: the thread sleeps one
     * second and the same exception is then rethrown. Other exceptions leave at once, without the
     * pause.
     */
    public void setLocate(final int level1, final int level2, final boolean enabled) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setLocate");
        BusyException busyException = null;
        try {
            if (enabled) {
                new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_UPDATEOPEN) {

                    @Override
                    protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                        if (getConfigVersion() >= 0x60000) {
                            return builder.
                                    add4Byte(level1).
                                    add4Byte(level2).
                                    add4Byte(0xC);
                        } else {
                            return builder.
                                    add1Byte(level1).
                                    add1Byte(level2).
                                    add1Byte(0xC);
                        }
                    }
                }.work();
            } else {
                new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_UPDATECLOSE) {

                    @Override
                    protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                        if (getConfigVersion() >= 0x60000) {
                            return builder.
                                    add4Byte(level1).
                                    add4Byte(level2).
                                    add4Byte(0xC);
                        } else {
                            return builder.
                                    add1Byte(level1).
                                    add1Byte(level2).
                                    add1Byte(0xC);
                        }
                    }
                }.work();
            }
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.INFO, "device is busy, retry");
            busyException = ex;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so code further up the stack can see it; the busy
                // exception is still rethrown afterwards.
                Thread.currentThread().interrupt();
            }
        }

        if (busyException != null) {
            throw busyException;
        }
    }

    /**
     * Returns storage totals for level1 from GET_DIRINFO, or logs an error and returns null when
     * the reply's level differs.
     */
    public DirInfoData getDirInfo(final int level1) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getDirInfo");
        return new Worker<DirInfoData>(this, TeraControllerConstants.NioPicRequest.GET_DIRINFO) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                if (getConfigVersion() >= 0x60000) {
                    return builder.
                            add4Byte(level1);
                } else {
                    return builder.
                            add1Byte(level1);
                }
            }

            @Override
            protected DirInfoData getResponse(final CfgReader cfgReader) throws ConfigException {
                int rspLevel1;
                if (getConfigVersion() >= 0x60000) {
                    rspLevel1 = cfgReader.readInteger(); // level
                } else {
                    rspLevel1 = cfgReader.readByteValue(); // level
                }
                // The four block values are held as long before multiplying, so products beyond
                // the int range stay exact: 4096-byte blocks times 1,000,000 blocks give
                // 4,096,000,000 bytes, which an int cannot hold.
                long blockSize = cfgReader.readInteger();
                long blockCount = cfgReader.readInteger();
                long blockFree = cfgReader.readInteger();
                long blockUsed = cfgReader.readInteger();
                if (rspLevel1 == level1) {
                    final DirInfoData did = new DirInfoData();
                    // Total, free and used are each a block count times the block size, e.g.
                    // blockSize 512 and blockCount 2000 set total to 1,024,000.
                    did.setTotal(blockCount * blockSize);
                    did.setFree(blockFree * blockSize);
                    did.setUsed(blockUsed * blockSize);
                    return did;
                }
                LOG.log(System.Logger.Level.ERROR, "Wrong File Read Level (expected: {0}, response: {1})", level1, rspLevel1);
                return null;
            }
        }.work();
    }

    /**
     * Reads the name for three levels from GET_NAME. The name is returned only when all three
     * echoed levels match; otherwise null is returned without a log entry, unlike getSerial and
     * getDirInfo.
     */
    public String getName(final int level1, final int level2, final int level3) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getName");
        return new Worker<String>(this, TeraControllerConstants.NioPicRequest.GET_NAME) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                if (getConfigVersion() >= 0x60000) {
                    return builder.
                            add4Byte(level1). // matrix
                            add4Byte(level2). // mainboard
                            add4Byte(level3); // controller
                } else {
                    return builder.
                            add1Byte(level1). // matrix
                            add1Byte(level2). // mainboard
                            add1Byte(level3); // controller
                }
            }

            @Override
            protected String getResponse(final CfgReader cfgReader) throws ConfigException {
                int rspLevel1;
                int rspLevel2;
                int rspLevel3;
                if (getConfigVersion() >= 0x60000) {
                    rspLevel1 = cfgReader.readInteger(); // matrix
                    rspLevel2 = cfgReader.readInteger(); // mainboard
                    rspLevel3 = cfgReader.readInteger(); // controller
                } else {
                    rspLevel1 = cfgReader.readByteValue(); // matrix
                    rspLevel2 = cfgReader.readByteValue(); // mainboard
                    rspLevel3 = cfgReader.readByteValue(); // controller
                }
                // Reads every remaining byte, so the name length follows the reply size rather
                // than a fixed field, and the reader is fully consumed before the level check.
                String rspName = cfgReader.readString(cfgReader.available(), 0);
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    return rspName;
                }
                return null;
            }
        }.work();
    }

    /**
     * Reads EEPROM block 0x101 and returns the 17-character address string found there, or null if
     * the reply names another block. As a side effect it stores a derived second address in
     * macAddress2.
     */
    public String getMacAddress() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getMacAddress");
        return new Worker<String>(this, TeraControllerConstants.NioPicRequest.GET_EEPROM) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add2Byte(0x101);
            }

            @Override
            protected String getResponse(final CfgReader cfgReader) throws ConfigException {
                // The reply starts with the echoed 2-byte block number; only 0x101 leads to
                // parsing, and any other value leaves macAddress2 unchanged.
                int rspBlock = cfgReader.read2ByteValue();
                if (rspBlock == 0x101) {
                    // skip three header bytes
                    cfgReader.readByteValue();
                    cfgReader.readByteValue();
                    cfgReader.readByteValue();
                    // Seventeen characters fit six two-digit hex groups separated by colons, the
                    // shape the split below relies on.
                    String macAddress = cfgReader.readString(17, 1);
                    
                    // the second MAC address follows the first one
                    macAddress2 = macAddress;
                    final String[] mac2Array = macAddress2.split(":");
                    // Only the last one or two groups change. The last group is parsed as hex and
                    // incremented, e.g. a last group of 1A becomes 1B.
                    int pos6 = Integer.parseInt(mac2Array[mac2Array.length - 1], 16);
                    if (pos6 < 255) {
                        pos6++;
                    } else {
                        // When the last group is FF it wraps to 00 and the group before it is
                        // incremented instead, e.g. 3C:FF at the end becomes 3D:00.
                        pos6 = 0;
                        int pos5 = Integer.parseInt(mac2Array[mac2Array.length - 2], 16);
                        pos5++;
                        mac2Array[mac2Array.length - 2] = String.format("%02X", pos5).toUpperCase();
                    }
                    // Groups are written back as two uppercase hex digits, so the value 0x0B
                    // appears as 0B, not B.
                    mac2Array[mac2Array.length - 1] = String.format("%02X", pos6).toUpperCase();
                    macAddress2 = String.join(":", mac2Array);
                    
                    return macAddress;
                }
                return null;
            }
        }.work();
    }
    
    /**
     * Returns the value cached by the last getMacAddress call without contacting the device; it is
     * null until such a call succeeds, even though exceptions are declared.
     */
    public String getMacAddress2() throws DeviceConnectionException, ConfigException, BusyException {
        return macAddress2;
    }

    /**
     * Sends SET_OSD with a zero level field (4 or 1 bytes by config version), the 2-byte block
     * number and the raw data bytes appended unchanged.
     */
    public void setOsd(final int block, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setOsd");
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_OSD) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                if (getConfigVersion() >= 0x60000) {
                    return builder.
                            add4Byte(0).
                            add2Byte(block).
                            add(data);
                } else {
                    return builder.
                            add1Byte(0).
                            add2Byte(block).
                            add(data);
                }
            }
        }.work();
    }

    /**
     * Sends CPU-to-console assignments in batches of at most 256 entries, one SET_CPU_BLOCK
     * request per batch, in map iteration order. For example, 600 entries go out as 256, 256 and
     * 88, and an empty map sends nothing.
     */
    public void setCpuBlock(final Map<CpuData, ConsoleData> map) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setCpuBlock");
        final List<Map.Entry<CpuData, ConsoleData>> subSet = new ArrayList<>();
        final int maxSize = 256;
        int size = 0;
        for (final Map.Entry<CpuData, ConsoleData> entry : map.entrySet()) {
            subSet.add(entry);
            if (++size == maxSize) {
                // The batch list is reused and cleared right after this call, so the private
                // overload must have built its request from it by the time it returns.
                setCpuBlock(subSet);
                subSet.clear();
                size = 0;
            }
        }
        // Sends the last partial batch. When the entry count is an exact multiple of 256 the
        // counter is already 0, and nothing extra is sent.
        if (size > 0) {
            setCpuBlock(subSet);
        }
    }

    /**
     * Payload is the 2-byte entry count followed, per entry, by the CPU id and the console id,
     * with 0 for a null console. Keys are dereferenced, so every CpuData key must be non-null.
     */
    private void setCpuBlock(final List<Map.Entry<CpuData, ConsoleData>> list) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPU_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder.add2Byte(list.size());
                for (final Map.Entry<CpuData, ConsoleData> entry : list) {
                    bldr = bldr.add2Byte(entry.getKey().getId());
                    bldr = bldr.add2Byte(entry.getValue() != null ? entry.getValue().getId() : 0);
                }
                return bldr;
            }
        }.work();
    }

    /**
     * Same 256-entry batching as setCpuBlock, but for a console-keyed map sent with
     * SET_CPUCON_BLOCK.
     */
    public void setCpuConsoleBlock(final Map<ConsoleData, CpuData> map) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setCpuConsoleBlock");
        final List<Map.Entry<ConsoleData, CpuData>> subSet = new ArrayList<>();
        final int maxSize = 256;
        int size = 0;
        for (final Map.Entry<ConsoleData, CpuData> entry : map.entrySet()) {
            subSet.add(entry);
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
     * Pairs are written CPU id first and console id second although the map is keyed by console,
     * so the field order is the same as in setCpuBlock; a null CPU value becomes 0.
     */
    private void setCpuConsoleBlock(final List<Map.Entry<ConsoleData, CpuData>> list) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPUCON_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder.add2Byte(list.size());
                for (final Map.Entry<ConsoleData, CpuData> entry : list) {
                    bldr = bldr.add2Byte(entry.getValue() != null ? entry.getValue().getId() : 0);
                    bldr = bldr.add2Byte(entry.getKey().getId());
                }
                return bldr;
            }
        }.work();
    }

    /**
     * Reads the full CPU/console connection matrix and links the model objects to match; the
     * request has no payload.
     */
    public void getCpuConsoleMatrix() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getCpuConsoleMatrix " + getSwitchDataModel().getIdentifier());
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.GET_CPUCON_MATRIX) {

            // Filled by getResponse and read by workDone; with these empty defaults, workDone
            // commits nothing if no reply was parsed.
            private Collection<CpuData> cpuDatas = Collections.emptyList();
            private Collection<ConsoleData> consoleDatas = Collections.emptyList();

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {

                // Reply layout: a CPU pair count and a console pair count, then that many (CPU id,
                // console id) pairs, then that many (console id, CPU id) pairs.
                int rspCountCpu = cfgReader.read2ByteValue();
                int rspCountConsole = cfgReader.read2ByteValue();
                CpuData cpuData;
                ConsoleData consoleData;
                final Collection<CpuData> cpus = new ArrayList<>();
                final Collection<ConsoleData> consoles = new ArrayList<>();

                for (int idxCpu = 0; idxCpu < rspCountCpu; idxCpu++) {
                    cpuData = getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    consoleData = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    // Both ids are read even when the CPU id is unknown to the config data
                    // manager, which keeps the reader aligned with the next pair; an unknown CPU
                    // is simply skipped.
                    if (cpuData != null) {
                        // Only an active console is linked; an unknown or inactive console sets
                        // the CPU's console to null.
                        cpuData.setConsoleData(consoleData != null && consoleData.isStatusActive() ? consoleData : null);
                        cpus.add(cpuData);
                    }
                }
                for (int idxCon = 0; idxCon < rspCountConsole; idxCon++) {
                    consoleData = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    cpuData = getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    if (consoleData != null) {
                        // The mirror rule for consoles: an active CPU is linked, and an unknown or
                        // inactive one sets null.
                        consoleData.setCpuData(cpuData != null && cpuData.isStatusActive() ? cpuData : null);
                        consoles.add(consoleData);
                    }
                }

                // Results reach workDone through the fields instead of being committed here.
                cpuDatas = cpus;
                consoleDatas = consoles;

                return null;
            }

            // Commits only the single property each loop changed, CpuData.Console or
            // ConsoleData.CPU, at CONTROLLER_THRESHOLD.
            @Override
            protected void workDone() {
                for (final CpuData cpuData : cpuDatas) {
                    cpuData.commitProperty(CONTROLLER_THRESHOLD, "CpuData.Console");
                }
                for (final ConsoleData consoleData : consoleDatas) {
                    consoleData.commitProperty(CONTROLLER_THRESHOLD, "ConsoleData.CPU");
                }
            }
        }.work();
    }

    /**
     * Asks for the virtual-console assignment of the given consoles; the request carries their
     * count and 2-byte ids. Every element must be non-null, and a call with no arguments sends a
     * count of 0.
     */
    public void getVirtualConsoleBlock(final ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getVirtualConsoleBlock");
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.GET_VCON_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder.add2Byte(consoleDatas.length);
                for (final ConsoleData consoleData : consoleDatas) {
                    bldr = bldr.add2Byte(consoleData.getId());
                }
                return bldr;
            }

            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                // Reply pairs are (real console id, virtual console id). An unknown real console
                // is skipped after both ids are read, and an unknown virtual id sets the link to
                // null. Unlike the setters, each console is committed here right away.
                int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    ConsoleData rspRealConsole = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    ConsoleData rspVirtualConsole = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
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
     * Called with null or no arguments, it takes every active console whose isReal() is true and
     * returns without a request if there are none. Otherwise the given consoles pass through
     * CollectionUtil.getSetWithoutNull.
     */
    public void setVirtualConsoleBlock(ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setVirtualConsoleBlock");
        final Collection<ConsoleData> cds;

        if (null == consoleDatas || 0 == consoleDatas.length) {
            cds = new HashSet<>();
            for (ConsoleData consoleData : getConfigDataManager().getActiveConsoles()) {
                if (consoleData.isReal()) {
                    cds.add(consoleData);
                }
            }
            if (cds.isEmpty()) {
                return;
            }
        } else {
            cds = CollectionUtil.getSetWithoutNull(consoleDatas);
        }

        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_VCON_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                // Each console is sent with its id and its virtual console's id, or 0 when it has
                // none. In the default case the set is a HashSet, so the pair order follows set
                // iteration.
                Add bldr = builder.add2Byte(cds.size());
                for (final ConsoleData consoleData : cds) {
                    final ConsoleData virtualConsole = consoleData.getConsoleDataVirtual();
                    bldr = bldr.
                            add2Byte(consoleData.getId()).
                            add2Byte(virtualConsole != null ? virtualConsole.getId() : 0);
                }
                return bldr;
            }

            // After the request, only the ConsoleData.ConsoleVirtual property of each sent console
            // is committed.
            @Override
            protected void workDone() {
                for (final ConsoleData consoleData : cds) {
                    consoleData.commitProperty(CONTROLLER_THRESHOLD, "ConsoleData.ConsoleVirtual");
                }
            }
        }.work();
    }

    /**
     * Same request shape as getVirtualConsoleBlock, but for CPUs. Reply pairs are (virtual CPU id,
     * real CPU id), virtual first, and each known virtual CPU gets its real CPU set and is
     * committed immediately.
     */
    public void getRealCpuBlock(final CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getRealCpuBlock");
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.GET_RCPU_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder.add2Byte(cpuDatas.length);
                for (final CpuData cpuData : cpuDatas) {
                    bldr = bldr.add2Byte(cpuData.getId());
                }
                return bldr;
            }

            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                int rspCount = cfgReader.read2ByteValue();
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
        }.work();
    }

    /**
     * Defaults to every active CPU whose isVirtual() is true and sends no request if there are
     * none. Each pair is the CPU id followed by its real CPU's id, or 0; afterwards only the
     * CpuData.RealCpu property is committed.
     */
    public void setRealCpuBlock(final CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setRealCpuBlock");
        final Collection<CpuData> cds;

        if (null == cpuDatas || 0 == cpuDatas.length) {
            cds = new HashSet<>();
            for (final CpuData cpuData : getConfigDataManager().getActiveCpus()) {
                if (cpuData.isVirtual()) {
                    cds.add(cpuData);
                }
            }
            if (cds.isEmpty()) {
                return;
            }
        } else {
            cds = CollectionUtil.getSetWithoutNull(cpuDatas);
        }

        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_RCPU_BLOCK) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                Add bldr = builder.add2Byte(cds.size());
                for (final CpuData cpuData : cds) {
                    final CpuData realCpu = cpuData.getRealCpuData();
                    bldr = bldr.
                            add2Byte(cpuData.getId()).
                            add2Byte(realCpu != null ? realCpu.getId() : 0);
                }
                return bldr;
            }

            @Override
            protected void workDone() {
                for (final CpuData cpuData : cds) {
                    cpuData.commitProperty(CONTROLLER_THRESHOLD, "CpuData.RealCpu");
                }
            }
        }.work();
    }

    /**
     * Sends five 2-byte fields: user id, a fixed 0, the CPU id (0 for none), the console id and
     * the mode. cpuData may be null, but consoleData may not, since its id is read
     * unconditionally.
     */
    public void setCpuConsoleInt(final int userId, final CpuData cpuData, final ConsoleData consoleData, final int mode) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setCpuConsoleInt");
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPUCON_INT) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add2Byte(userId). // UserId
                        add2Byte(0).
                        add2Byte(cpuData == null ? 0 : cpuData.getId()). // CPU ID, 0 = no CPU
                        add2Byte(consoleData.getId()). // Console ID
                        add2Byte(mode);
            }
        }.work();
    }

    /**
     * Fetches the matrix status with the caller's response timeout and collects the reply bytes in
     * a buffer. Only after the exchange are they parsed into the switch model's matrix status
     * data, through a new CfgReader using this controller's charset.
     */
    public void getStatus(final long responseTimeout) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "getStatus " + getSwitchDataModel().getIdentifier());
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            new Worker<byte[]>(this, TeraControllerConstants.SwitchRequest.GET_STATUS, responseTimeout) {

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
            throw dce;
        }

        // Parsing runs outside the worker, so an empty reply still reaches read() as an empty
        // stream.
        getSwitchDataModel().getMatrixStatusData().read(new CfgReader(new ByteArrayInputStream(baos.toByteArray()), false, getCharset()));
    }

    /**
     * Sends SET_DIALOG to one console with fixed position and size words; only the console,
     * display time and text vary, and the text is appended after the 4-byte fields.
     */
    public void setMessage(final int conId, final String message, final int time) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setMessage");
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_DIALOG) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add2Byte(conId). // Console ID
                        add4Byte(-128). // X position
                        add4Byte(-128). // Y position
                        add4Byte(1). // Width
                        add4Byte(7). // Height
                        add4Byte(time). // display time
                        add(message);
            }
        }.work();
    }

    /**
     * Sends SET_KVM with two fixed zero fields ahead of the final 1; no reply is parsed.
     */
    public void setRedundancyReset() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(System.Logger.Level.DEBUG, "setRedundancyReset");
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_KVM) {

            @Override
            protected Add buildRequest(final Add builder) throws DeviceConnectionException, ConfigException {
                return builder.
                        add2Byte(0).
                        add2Byte(0).
                        add2Byte(1); // reset redundancy
            }
        }.work();
    }
}
