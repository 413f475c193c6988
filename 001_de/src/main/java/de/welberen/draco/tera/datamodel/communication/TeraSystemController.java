/*
 * Exchanges configuration and system data with a switch over request/response Workers, reading
 * replies into the TeraSwitchDataModel passed to the constructor and sending values from it. Bulk
 * configuration is pulled in chunks of at most 1445 bytes at increasing offsets and only parsed
 * once the whole buffer is collected. Per-object data (ports, CPUs, consoles, extenders, users,
 * remotes, modules, matrices, function keys) goes through two generic helpers that split the
 * requested objects into runs of consecutive OIDs and page each run by a per-type object size.
 * Objects read or written this way are committed with CONTROLLER_THRESHOLD after each Worker
 * finishes. Most bulk methods call ensureConnection with the model's identifier before sending
 * anything.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.common.collection.util.CollectionUtil;
import de.welberen.draco.common.feature.OIDable;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.CfgReader;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.TeraCommunicatable;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controller bound to one switch data model; each public method builds one or more anonymous
 * Workers whose buildRequest writes the request body and whose getResponse, when overridden,
 * parses the reply into the model or returns a value.
 */
public class TeraSystemController extends BasicTeraController {

    private static final Logger LOG = Logger.getLogger(TeraController.class.getName());

    /**
     * Threshold passed to commit for every object read or written through the generic helpers and
     * in one branch of getGridData.
     */
    static final Threshold CONTROLLER_THRESHOLD = Threshold.CONTROLLER;
    /**
     * Taken from the switch data model once in the constructor, so it holds the manager that the
     * model returned at construction time.
     */
    private final ConfigDataManager configDataManager;
    private final TeraSwitchDataModel switchDataModel;
    /**
     * Parses the date-time text that getTime assembles from the device's reply bytes.
     */
    private static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Both fields are derived from the given model, so the model must be non-null and already have
     * its ConfigDataManager available.
     */
    public TeraSystemController(TeraSwitchDataModel switchDataModel) {
        super();
        this.configDataManager = switchDataModel.getConfigDataManager();
        this.switchDataModel = switchDataModel;
    }

    /**
     * The identifier always comes from the switch data model, so setting it here is rejected
     * outright.
     */
    @Override
    public void setIdentifier(final long identifier) {
        throw new UnsupportedOperationException("not supported");
    }

    @Override
    protected long getIdentifier() {
        // Delegates to the model so the controller and the model never disagree about which device
        // is addressed.
        return switchDataModel.getIdentifier();
    }


    protected TeraSwitchDataModel getSwitchDataModel() {
        return switchDataModel;
    }

    protected ConfigDataManager getConfigDataManager() {
        return configDataManager;
    }

    /**
     * Downloads the full configuration block in chunks and then parses it into the model in one
     * pass. For a reported size of 3000 bytes the loop sends three requests with counts 1445, 1445
     * and 110 at offsets 0, 1445 and 2890.
     */
    public void getConfigData() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getConfigData " + switchDataModel.getIdentifier());
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Connection is ensured before the loop so every chunk request goes to the model's
            // device.
            ensureConnection(switchDataModel.getIdentifier());
            // The size is re-read from the model's metadata on every pass, so the metadata must
            // already be loaded and must not change while chunks are being collected.
            while (baos.size() < switchDataModel.getConfigMetaData().getConfigDataSize()) {
                new Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_CFGDATA) {
                    // Field initializers run when the Worker is constructed, so count is fixed
                    // from the buffer size before the request is sent. The last chunk is trimmed
                    // so that the total never exceeds the reported size.
                    private final int count = Math.min(1445, switchDataModel.getConfigMetaData().getConfigDataSize() - baos.size());

                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // The offset is the number of bytes already buffered, so chunks are
                        // requested strictly in order and appended without gaps.
                        return builder.add4Byte(baos.size()).add4Byte(count);
                    }

                    @Override
                    protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                        final int rspOffset = cfgReader.readInteger();
                        final int rspCount = cfgReader.readInteger();
                        final byte[] rspData = cfgReader.readByteArray();
                        // Rejects a reply for a different position or length. Without these
                        // checks, out-of-order data would be appended and corrupt the assembled
                        // buffer.
                        if (baos.size() != rspOffset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }
                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match");
                        }
                        baos.write(rspData);
                        return null;
                    }
                }.work();
            }
        } catch (final DeviceConnectionException dce) {
            throw dce;
        }
        // Parsing is deferred until every chunk has arrived, because the model reads the buffer as
        // one contiguous stream in IOMode.All.
        switchDataModel.readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.All);
    }

    /**
     * Uses the same chunked GET_CFGDATA scheme as getConfigData, starting at offset 0, but stops
     * after getMetaSize bytes and parses only the metadata part.
     */
    public void getConfigMetaData() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getConfigMetaData " + switchDataModel.getIdentifier());
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ensureConnection(switchDataModel.getIdentifier());
            while (baos.size() < switchDataModel.getConfigMetaData().getMetaSize()) {
                new Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_CFGDATA) {
                    private final int count = Math.min(1445, switchDataModel.getConfigMetaData().getMetaSize() - baos.size());

                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add4Byte(baos.size()).add4Byte(count);
                    }

                    @Override
                    protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                        final int rspOffset = cfgReader.readInteger();
                        final int rspCount = cfgReader.readInteger();
                        final byte[] rspData = cfgReader.readByteArray();
                        if (baos.size() != rspOffset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }
                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match");
                        }
                        baos.write(rspData);
                        return null;
                    }
                }.work();
            }
        } catch (final DeviceConnectionException dce) {
            throw dce;
        }
        // Only the first getMetaSize bytes were fetched, so the model is told to read them in Meta
        // mode.
        switchDataModel.readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.Meta);
    }

    /**
     * Sends an empty GET_SYSDATA request and lets the system configuration object read its fields
     * straight from the reply stream.
     */
    public void getSystemData() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getSystemData");
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.GET_SYSDATA) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                // The reply is consumed directly from the reader with no offset or count header,
                // unlike the chunked configuration reads.
                switchDataModel.getConfigData().getSystemConfigData().readData(cfgReader);
                return null;
            }
        }.work();
    }

    /**
     * Serializes the model's current system configuration and sends it as the whole request body.
     * No response override is given, so nothing in the model is updated from the reply here.
     */
    public void setSystemData() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setSystemData");
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_SYSDATA) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // The value only sets the initial buffer capacity, and ByteArrayOutputStream grows
                // if writeData produces more bytes.
                final ByteArrayOutputStream baos = new ByteArrayOutputStream(660);
                switchDataModel.getConfigData().getSystemConfigData().writeData(new CfgWriter(baos));
                return builder.add(baos.toByteArray());
            }
        }.work();
    }

    /**
     * Reads the requested port objects. The model's full port list is the OID lookup table, and 20
     * is the per-object size used to cap how many objects fit in one request.
     */
    public void getPortData(final Iterable<PortData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getPortData " + switchDataModel.getIdentifier());
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_PORTDATA, requestedDatas, CollectionUtil.<PortData>getList(switchDataModel.getConfigData().getPortDatas()), 20, "PortData");
    }

    /**
     * Writes the requested port objects back to the device, packing as many per request as the
     * 20-byte object size allows.
     */
    public void setPortData(final Iterable<PortData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setPortData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_PORTDATA, requestedDatas, 20, "PortData");
    }

    /**
     * With an object size of 104, one read request covers at most 8183 / 104 = 78 CPU objects, so
     * a run of 200 consecutive OIDs takes three requests of 78, 78 and 44.
     */
    public void getCpuData(final Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getCpuData");
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_CPUDATA, requestedDatas, CollectionUtil.<CpuData>getList(switchDataModel.getConfigData().getCpuDatas()), 104, "CpuData");
    }

    public void setCpuData(final Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setCpuData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_CPUDATA, requestedDatas, 104, "CpuData");
    }

    /**
     * Same paging scheme with an object size of 304, so at most 8183 / 304 = 26 console objects
     * are read per request.
     */
    public void getConsoleData(final Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getConsoleData");
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_CONDATA, requestedDatas, CollectionUtil.<ConsoleData>getList(switchDataModel.getConfigData().getConsoleDatas()), 304, "ConsoleData");
    }

    public void setConsoleData(final Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setConsoleData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_CONDATA, requestedDatas, 304, "ConsoleData");
    }

    public void getExtenderData(final Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getExtenderData");
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_EXTDATA, requestedDatas, CollectionUtil.<ExtenderData>getList(switchDataModel.getConfigData().getExtenderDatas()), 96, "ExtenderData");
    }

    public void setExtenderData(final Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setExtenderData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_EXTDATA, requestedDatas, 96, "ExtenderData");
    }

    /**
     * Same paging scheme with an object size of 308, so at most 26 user objects are read per
     * request.
     */
    public void getUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getUserData");
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_USERDATA, requestedDatas, CollectionUtil.<UserData>getList(switchDataModel.getConfigData().getUserDatas()), 308, "UserData");
    }

    public void setUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setUserData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_USERDATA, requestedDatas, 308, "UserData");
    }

    public void getRemoteData(final Iterable<RemoteData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getRemoteData");
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_REMDATA, requestedDatas, CollectionUtil.<RemoteData>getList(switchDataModel.getConfigData().getRemoteDatas()), 144, "RemoteData");
    }

    public void setRemoteData(final Iterable<RemoteData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setRemoteData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_REMDATA, requestedDatas, 144, "RemoteData");
    }

    /**
     * Looks up module objects in the model's own switch module list, so every requested module
     * must already be present there or a ConfigException is thrown.
     */
    public void getModuleData(final Iterable<ModuleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getModuleData " + switchDataModel.getIdentifier());
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_MODLIST, requestedDatas, CollectionUtil.<ModuleData>getList(switchDataModel.getSwitchModuleData().getModuleDatas()), 48, "ModuleData");
    }

    /**
     * Same as the single-argument overload, except the caller supplies the lookup collection,
     * which lets modules outside the model's list be filled.
     */
    public void getModuleData(final Iterable<ModuleData> requestedDatas, Iterable<ModuleData> allCommunicatables) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getModuleData " + switchDataModel.getIdentifier());
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_MODLIST, requestedDatas, CollectionUtil.<ModuleData>getList(allCommunicatables), 48, "ModuleData");
    }

    /**
     * Reads seven reply bytes, from seconds through year, and turns them into a LocalDateTime.
     * Returns null if the bytes do not form a valid date-time.
     */
    public LocalDateTime getTime() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getTime");
        return (new Worker<LocalDateTime>(this, TeraControllerConstants.SystemRequest.GET_TIME) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected LocalDateTime getResponse(CfgReader cfgReader) throws ConfigException {
                //mask response because of signed values in Java
                int rspSeconds = (0xff) & cfgReader.readByteValue();
                int rspMinutes = (0xff) & cfgReader.readByteValue();
                int rspHours = (0xff) & cfgReader.readByteValue();
                // The day-of-week byte is read to keep the stream position but is not used in the
                // result.
                int rspDayWeek = (0xff) & cfgReader.readByteValue();
                int rspDay = (0xff) & cfgReader.readByteValue();
                int rspMonth = (0xff) & cfgReader.readByteValue();
                int rspYear = (0xff) & cfgReader.readByteValue();

                // Each byte is printed as two hex digits and those digits are read as decimal, so
                // a minutes byte of 0x45 becomes "45". The year byte is prefixed with "20", so
                // 0x24 gives year 2024.
                String sDateTime = String.format("20%02X-%02X-%02X %02X:%02X:%02X", rspYear, rspMonth, rspDay, rspHours, rspMinutes, rspSeconds);

                try {
                    // A byte with a hex digit above 9, or an impossible value such as month 13,
                    // makes parsing fail; the error is logged at SEVERE and null is returned
                    // instead of throwing.
                    return LocalDateTime.parse(sDateTime, DF);
                } catch (IllegalArgumentException | DateTimeParseException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                    return null;
                }
            }
        }.work());
    }

    /**
     * Sets the device clock to the local JVM's current date-time.
     */
    public void setTime() throws DeviceConnectionException, ConfigException, BusyException {
        setTime(LocalDateTime.now());
    }

    /**
     * Sends the given date-time as seven bytes in the same order and encoding that getTime reads:
     * seconds, minutes, hours, day of week, day, month, two-digit year.
     */
    public void setTime(final LocalDateTime date) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setTime");
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_TIME) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // The Java day-of-week number (Monday = 1 through Sunday = 7) is mapped to the
                // device's own numbering before encoding.
                int dayOfWeek = TeraConstants.JavaToTeraDayOfWeek.valueOf(date.getDayOfWeek().getValue()).getTeraId();

                //interpret the byte value as integer and write the HEX presentation to set date-time
                return builder.add1Byte(Integer.parseInt(date.getSecond() + "", 16))
                        .add1Byte(Integer.parseInt(date.getMinute() + "", 16))
                        .add1Byte(Integer.parseInt(date.getHour() + "", 16))
                        .add1Byte(Integer.parseInt(dayOfWeek + "", 16))
                        .add1Byte(Integer.parseInt(date.getDayOfMonth() + "", 16))
                        .add1Byte(Integer.parseInt(date.getMonth().getValue() + "", 16))
                        .add1Byte(Integer.parseInt((date.getYear() % 100) + "", 16));
            }
        }.work();
    }

    /**
     * Sends an IoCardRequest.SET_CMD with three 4-byte values: the constant 5, the configuration
     * number and 0.
     */
    public void activateConfig(int configNr) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "activateConfig");
        (new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(5).add4Byte(configNr).add4Byte(0);
            }
        }).work();
    }

    /**
     * Sends only the configuration number, as a 2-byte value, with SAVE_CONFIG.
     */
    public void saveConfig(int configNr) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "saveConfig");
        (new Worker<Void>(this, TeraControllerConstants.SystemRequest.SAVE_CONFIG) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(configNr);
            }
        }).work();
    }

    /**
     * Reads matrix objects with an object size of 60, so at most 8183 / 60 = 136 are requested at
     * once.
     */
    public void getMatData(final Iterable<MatrixData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getMatData " + switchDataModel.getIdentifier());
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_MATDATA, requestedDatas, CollectionUtil.<MatrixData>getList(switchDataModel.getConfigData().getMatrixDatas()), 60, "MatrixData");
    }

    public void setMatData(final Iterable<MatrixData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setMatData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_MATDATA, requestedDatas, 60, "MatrixData");
    }

    /**
     * Fetches a fixed 60-byte block placed directly after the configuration data, parses it into
     * the grid data and commits the whole model.
     */
    public void getGridData() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getGridData " + switchDataModel.getIdentifier());
        try {
            ensureConnection(switchDataModel.getIdentifier());
            new Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_CFGDATA) {
                // The grid block starts where the configuration data ends, so the metadata must be
                // loaded before this call.
                private final int OFFSET = switchDataModel.getConfigMetaData().getConfigDataSize();
                private final static int COUNT = 60;

                @Override
                protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.add4Byte(OFFSET).add4Byte(COUNT);
                }

                @Override
                protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                    final int rspOffset = cfgReader.readInteger();
                    final int rspCount = cfgReader.readInteger();
                    // Unlike the chunked reads, the payload is parsed straight from the reader
                    // after the header checks, without buffering.
                    if (OFFSET != rspOffset) {
                        throw new IllegalArgumentException("Offset does not match!");
                    }
                    if (rspCount != COUNT) {
                        throw new IllegalArgumentException("Count does not match");
                    }
                    switchDataModel.getConfigData().getGridData().readData(cfgReader);
                    // Commits with CONTROLLER_THRESHOLD when switchDataModel equals
                    // AbstractData.THRESHOLD_UI_LOCAL_CHANGES, and with Threshold.ALL otherwise.
                    switchDataModel.commit(switchDataModel.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? CONTROLLER_THRESHOLD : Threshold.ALL);
                    return null;
                }
            }.work();
        } catch (final DeviceConnectionException dce) {
            throw dce;
        }
    }

    /**
     * Sends one GET_CFGDATA request for the first bytes of the configuration and returns the
     * integer that follows the offset and count in the reply.
     */
    public int getConfigVersion() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getConfigVersion " + switchDataModel.getIdentifier());
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ensureConnection(switchDataModel.getIdentifier());
            return (int) (new Worker<Integer>(this, TeraControllerConstants.SystemRequest.GET_CFGDATA) {
                // The buffer is new and empty, so this evaluates to min(1445, 0x50) = 0x50 and the
                // request asks for offset 0 with count 0x50.
                private final int count = Math.min(1445, 0x50 - baos.size());

                @Override
                protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.add4Byte(baos.size()).add4Byte(count);
                }

                @Override
                protected Integer getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                    final int rspOffset = cfgReader.readInteger();
                    final int rspCount = cfgReader.readInteger();
                    // The version is read before the remaining bytes, so it is the first 4-byte
                    // field of the requested block.
                    final int version = cfgReader.readInteger();
                    final byte[] rspData = cfgReader.readByteArray();
                    if (baos.size() != rspOffset) {
                        throw new IllegalArgumentException("Offset does not match!");
                    }
                    if (rspCount != count) {
                        throw new IllegalArgumentException("Count does not match");
                    }
                    baos.write(rspData);
                    return version;
                }
            }.work());
        } catch (final DeviceConnectionException dce) {
            throw dce;
        }
    }

    /**
     * Function key objects use an object size of 8, so at most 8183 / 8 = 1022 are read in one
     * request.
     */
    public void getFunctionKeyData(final Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getFunctionKeyData");
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_FKEYDATA, requestedDatas, CollectionUtil.<FunctionKeyData>getList(switchDataModel.getConfigData().getFunctionKeyDatas()), 8, "FunctionKeyData");
    }

    public void setFunctionKeyData(final Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setFunctionKeyData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_FKEYDATA, requestedDatas, 8, "FunctionKeyData");
    }

    /**
     * Sends the level as a single 4-byte value. Nothing is parsed from the reply here.
     */
    @Override
    public void setLevel(final int level) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setLevel " + switchDataModel.getIdentifier());
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_LEVEL) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(level);
            }
        }.work();
    }

    /**
     * Fetches the license data in one request, buffers the reply bytes, and parses them into the
     * model's license data only after the Worker has finished.
     */
    public void getLicense() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getLicense");
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ensureConnection(switchDataModel.getIdentifier());
            new Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_LICENCE) {
                
                @Override
                protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {                    
                    return builder;
                }

                @Override
                protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                    // Only the payload bytes are kept; no offset or count header is read for this
                    // request.
                    baos.write(cfgReader.readByteArray());
                    return null;
                }
            }.work();
        } catch (final DeviceConnectionException dce) {
            throw dce;
        }
        // A fresh reader is built over the buffered bytes, so parsing runs after the exchange
        // rather than inside getResponse.
        switchDataModel.getLicenseData().read(new CfgReader(new ByteArrayInputStream(baos.toByteArray()), false));
    }

    /**
     * Sends the key text and returns the single integer the device sends back.
     */
    public Integer setLicenseKey(final String key) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setLicenseKey");
        return (new Worker<Integer>(this, TeraControllerConstants.SystemRequest.SET_LICENCEKEY) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add(key);
            }

            @Override
            protected Integer getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                return cfgReader.readInteger();
            }
        }).work();
    }

    /**
     * Packs user name and password into a 32-byte block, sends it, and returns the raw reply bytes
     * to the caller.
     */
    public byte[] getAccess(final String user, final String pwd) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getAccess");
        ensureConnection(switchDataModel.getIdentifier());
        return (new Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_ACCESS) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Both names are packed into the same 32 bytes: the user starts at bit 0 and the
                // password at bit 4, so the two share bytes but use different bit positions.
                final byte[] access = new byte[32];
                encode(access, user, 0);
                encode(access, pwd, 4);
                return builder.add(access);
            }

            @Override
            protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                return cfgReader.readByteArray();
            }

            // spreads the bits of each character over 8 bytes, at bit position shift (moving on every 4 characters)
            private void encode(final byte[] access, final String name, int shift) {
                // block is the index of the first of the 8 bytes used for the current character.
                // Every 4 characters fill all 32 bytes, after which block resets and the bit
                // position moves up by one.
                int block = 0;
                for (int idx = 0; idx < name.length(); idx++) {
                    for (int i = 0; i < 8; i++) {
                        final int mask = 1 << i;
                        // Only the low 8 bits of each char are examined. For 'A' (0x41), bits 0
                        // and 6 are set, so bytes block+0 and block+6 get the shift bit.
                        final byte b = (byte) (((name.charAt(idx) & mask) == mask) ? 0x01 : 0x00);
                        // OR-ing keeps bits already set by the other name or by earlier characters
                        // at other shifts.
                        access[i + block] |= (b << shift);
                    }
                    block += 8;
                    // After characters 0 to 3 the user name moves from bit 0 to bit 1, so a fifth
                    // character lands in bytes 0 to 7 again, one bit higher.
                    if ((idx + 1) % 4 == 0) {
                        shift += 1;
                        block = 0;
                    }
                }
            }
        }).work();
    }

    /**
     * Groups objects into runs of consecutive OIDs so each run can be requested with one offset
     * and count. For example, OIDs 3, 4, 5, 9 and 10 give [3, 4, 5] and [9, 10]. Empty input gives
     * an empty collection.
     */
    private static <T extends OIDable> Collection<List<T>> getSequentialObjects(final Iterable<T> iterable) {
        // The input is collapsed through CollectionUtil.getSet and getListWithoutNull before
        // sorting, so the runs are built from that list rather than from the raw iterable.
        final List<T> objectList = CollectionUtil.getListWithoutNull(CollectionUtil.getSet(iterable));
        if (objectList.isEmpty()) {
            return Collections.emptyList();
        }
        final Collection<List<T>> sequentialObjects = new ArrayList<List<T>>();
        // Sorting by OID is required because a run is split only by comparing each object with the
        // last one added.
        Collections.sort(objectList, OIDable.COMPARATOR_OID);
        List<T> partialList = null;
        for (final T object : objectList) {
            if (null == partialList) {
                partialList = new ArrayList<T>();
            } else if (object.getOId() - partialList.get(partialList.size() - 1).getOId() > 1) {
                sequentialObjects.add(partialList);
                partialList = new ArrayList<T>();
            }
            partialList.add(object);
        }
        // The final run is still open when the loop ends and has to be added here.
        if (partialList != null && !partialList.isEmpty()) {
            sequentialObjects.add(partialList);
        }
        return sequentialObjects;
    }

    /**
     * Reads the requested objects from the device, one Worker per page, filling each object in
     * place from the reply and committing it afterwards. Every requested object must be present in
     * allCommunicatables, which serves as the OID-to-object lookup used while parsing.
     */
    private <T extends TeraCommunicatable & OIDable & CommitRollback> void getTeraCommunicatable(final TeraControllerConstants.SystemRequest systemRequest, final Iterable<T> requestedComunicatables, final Collection<T> allCommunicatables, final int objectSize, final String objectName) throws DeviceConnectionException, ConfigException, BusyException {
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);
        final Map<Integer, T> objectMap = Utilities.getOidMap(allCommunicatables);
        // The check runs before any connection or request, so a request for an unknown object
        // fails with ConfigException code -7 and nothing is read.
        if (!objectMap.values().containsAll(communicatables)) {
            throw new ConfigException(-7, "Not all requested " + objectName + " can be retrieved");
        }
        ensureConnection(switchDataModel.getIdentifier());
        // Each run of consecutive OIDs is paged separately, so a request never spans a gap.
        for (final List<T> partialList : getSequentialObjects(communicatables)) {
            final List<T> list = new ArrayList<T>(partialList);
            if (list.isEmpty()) {
                continue;
            }
            final int startOid = list.get(0).getOId();
            final int endOid = list.get(list.size() - 1).getOId();
            Collections.sort(list, OIDable.COMPARATOR_OID);
            // Each Worker removes the objects it read from list, so the loop ends once the whole
            // run has been received.
            while (!list.isEmpty()) {
                (new Worker<Void>(this, systemRequest) {
                    private Collection<T> objects = Collections.emptyList();
                    // The page starts at the lowest OID still missing, because list is kept sorted
                    // and read objects are removed from its front.
                    private final int offset = list.get(0).getOId();
                    // The page size is capped by 8183 divided by the object size. For objectSize
                    // 48 this allows 170 objects per request; a shorter remainder is requested in
                    // full.
                    private final int count = Math.min(list.size(), 8183 / objectSize);

                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add2Byte(offset).add2Byte(count);
                    }

                    @Override
                    protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                        final int rspOffset = cfgReader.read2ByteValue();
                        final int rspCount = cfgReader.read2ByteValue();
                        final Collection<T> tcs = new ArrayList<T>(rspCount);
                        // A reply for a different offset or count is rejected before any object is
                        // touched, so no object is partly updated from a mismatched page.
                        if (rspOffset != offset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }
                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match!");
                        }


                        // Objects are taken from the lookup map by OID offset + i. Within a run
                        // the OIDs are consecutive, so these are exactly the objects requested for
                        // this page.
                        for (int i = 0; i < count; i++) {
                            T teraCommunicatable = objectMap.get(offset + i);
                            teraCommunicatable.readData(cfgReader);
                            // Removing the object from list advances the outer loop; objects stays
                            // empty until this loop completes.
                            list.remove(teraCommunicatable);
                            tcs.add(teraCommunicatable);
                        }
                        objects = tcs;
                        return null;
                    }

                    @Override
                    protected void workDone() {
                        // Commits happen after the Worker finishes, and only for objects whose
                        // data was read; if getResponse never assigned objects, there is nothing
                        // to commit.
                        for (final T t : objects) {
                            t.commit(CONTROLLER_THRESHOLD);
                        }
                    }
                }).work();
            }
        }
    }

    /**
     * Writes the requested objects to the device in runs of consecutive OIDs, packing each request
     * until the buffer is close to full, then commits the sent objects with CONTROLLER_THRESHOLD.
     * Unlike the read helper, there is no lookup table: objects are written exactly as passed in.
     */
    private <T extends TeraCommunicatable & OIDable & CommitRollback> void setTeraCommunicatable(final TeraControllerConstants.SystemRequest systemRequest, final Iterable<T> requestedComunicatables, final int objectSize, final String objectName) throws DeviceConnectionException, ConfigException, BusyException {
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);
        // Logs the sorted OIDs at FINEST using java.util.logging parameter placeholders.
        LOG.log(Level.FINEST, "set{0}(objects={1})", new Object[]{objectName, CollectionUtil.getList(communicatables, OIDable.TRANSFORMER_OID)});
        ensureConnection(switchDataModel.getIdentifier());
        for (final List<T> partialList : getSequentialObjects(communicatables)) {
            final List<T> list = new ArrayList<T>(partialList);
            if (list.isEmpty()) {
                continue;
            }
            final int startOid = list.get(0).getOId();
            final int endOid = list.get(list.size() - 1).getOId();
            Collections.sort(list, OIDable.COMPARATOR_OID);
            while (!list.isEmpty()) {
                (new Worker<Void>(this, systemRequest) {

                    private Collection<T> objects = Collections.emptyList();

                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // The page offset is the OID of the first object not yet written, taken
                        // when the request is built.
                        final int offset = list.get(0).getOId();
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        final Collection<T> tcs = new ArrayList<T>(list.size());
                        final Iterator<T> iterator = list.iterator();
                        int count = 0;
                        // Objects are packed while the buffer stays below 8192 - objectSize - 9
                        // bytes. For objectSize 304, packing stops once the buffer reaches 7879
                        // bytes; the object that crosses this limit is still included.
                        while (iterator.hasNext() && baos.size() < 8192 - objectSize - 9) {
                            T teraCommunicatable = iterator.next();
                            teraCommunicatable.writeData(new CfgWriter(baos));
                            tcs.add(teraCommunicatable);
                            // Removing through the iterator shrinks list as objects are packed,
                            // which is what ends the outer while loop.
                            iterator.remove();
                            count++;
                        }
                        objects = tcs;
                        // The offset and count describe a contiguous OID range because the run has
                        // no gaps. The serialized objects follow as the payload.
                        return builder.add2Byte(offset).add2Byte(count).add(baos.toByteArray());
                    }

                    @Override
                    protected void workDone() {
                        // Only objects actually packed into this request are committed, after its
                        // Worker has finished.
                        for (final T t : objects) {
                            t.commit(CONTROLLER_THRESHOLD);
                        }
                    }

                }).work();
            }
        }
    }
}
