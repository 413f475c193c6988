/*
 * Exchanges configuration, system settings, time, licence and login data with a switch device and
 * mirrors the replies into a TeraSwitchDataModel. Each operation creates an anonymous
 * BasicTeraController.Worker for one request code. In it, buildRequest fills the outgoing payload,
 * getResponse parses the reply, workDone (where overridden) commits the objects touched, and
 * work() runs the exchange. Large configuration blocks are fetched in pieces of at most 1445 bytes
 * and joined in a ByteArrayOutputStream before the model parses them. Per-object tables such as
 * ports, CPUs and consoles go through getTeraCommunicatable and setTeraCommunicatable, which split
 * the requested objects into runs of consecutive OIDs and then into batches that fit the
 * controller buffer.
 */
package de.welberen.draco.tera.datamodel.communication.nio;

import de.welberen.draco.common.collection.util.CollectionUtil;
import de.welberen.draco.common.feature.OIDable;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.communication.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.communication.nio.CommunicationBuilder.Add;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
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
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.System.Logger.Level;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Bound to exactly one switch model for its whole life: identity, charset-independent data targets
 * and the config data manager all come from the model passed to the constructor.
 */
public class TeraSystemController extends BasicTeraController {

    private static final System.Logger LOG = System.getLogger(TeraController.class.getName());
    /**
     * Threshold passed to commit() on every object read or written by the generic table helpers,
     * so the commits made after device exchanges all use the same level.
     */
    static final Threshold CONTROLLER_THRESHOLD = Threshold.CONTROLLER;

    /**
     * Taken from the switch model once in the constructor and only handed out through
     * getConfigDataManager.
     */
    private final ConfigDataManager configDataManager;
    /**
     * Target of every reply parsed here and the source of the identifier, config sizes and object
     * pools used to build requests.
     */
    private final TeraSwitchDataModel switchDataModel;

    /**
     * Must match the layout built in getTime, which formats the device fields as year-month-day
     * hours:minutes:seconds before parsing with this formatter.
     */
    private static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The model must already supply its ConfigDataManager here, because the manager is read once
     * and cached.
     */
    public TeraSystemController(final TeraSwitchDataModel switchDataModel) {
        this.configDataManager = switchDataModel.getConfigDataManager();
        this.switchDataModel = switchDataModel;
    }

    @Override
    public void setIdentifier(long identifier) {
        // The identifier is always read from the switch model, so it cannot be set on the
        // controller itself.
        throw new UnsupportedOperationException("not supported");
    }

    @Override
    protected long getIdentifier() {
        // Delegates so the controller reports whatever identifier the model holds at the moment of
        // the call.
        return switchDataModel.getIdentifier();
    }

    protected TeraSwitchDataModel getSwitchDataModel() {
        return switchDataModel;
    }

    protected ConfigDataManager getConfigDataManager() {
        return configDataManager;
    }


    public void getConfigData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getConfigData " + switchDataModel.getIdentifier());
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Config data size from the meta data decides when to stop, so getConfigMetaData (or
            // another meta source) must have filled it first; with a size of 3000 the loop sends
            // three requests of 1445, 1445 and 110 bytes.
            while (baos.size() < switchDataModel.getConfigMetaData().getConfigDataSize()) {
                new BasicTeraController.Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_CFGDATA) {

                    // Evaluated when the worker is created, before the request is built, so the
                    // offset and count in the request describe the same chunk that getResponse
                    // later checks.
                    private final int count = Math.min(1445, switchDataModel.getConfigMetaData().getConfigDataSize() - baos.size());

                    @Override
                    protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                        // The offset is the number of bytes already collected, so each request
                        // continues exactly where the previous reply ended.
                        return builder.add4Byte(baos.size()).add4Byte(count);
                    }

                    @Override
                    protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                        final int rspOffset = cfgReader.readInteger();
                        final int rspCount = cfgReader.readInteger();
                        final byte[] rspData = cfgReader.readByteArray();

                        // A reply for a different offset or length throws
                        // IllegalArgumentException, which stops the loop before any partial data
                        // reaches the model.
                        if (baos.size() != rspOffset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }

                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match");
                        }
                        // Appending here is what advances baos.size(), and with it the offset of
                        // the next request and the loop condition.
                        baos.write(rspData);
                        return null;
                    }
                }.work();
            }
        } catch (final DeviceConnectionException dce) {
            throw dce;
        }

        // The model parses the whole block in one go only after every chunk has arrived;
        // IOMode.All selects the full configuration.
        switchDataModel.readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.All);
    }

    public void getConfigMetaData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getConfigMetaData " + switchDataModel.getIdentifier());
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Same chunking as getConfigData, but bounded by the meta size, so a meta size of zero
            // sends no request at all.
            while (baos.size() < switchDataModel.getConfigMetaData().getMetaSize()) {
                new BasicTeraController.Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_CFGDATA) {

                    private final int count = Math.min(1445, switchDataModel.getConfigMetaData().getMetaSize() - baos.size());

                    @Override
                    protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add4Byte(baos.size()).add4Byte(count);
                    }

                    @Override
                    protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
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

        // IOMode.Meta makes the model read only the meta section, which supplies the sizes the
        // other loops depend on.
        switchDataModel.readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.Meta);
    }

    public void getSystemData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getSystemData");
        // The request carries no payload; the reply is parsed directly into the model's system
        // config data rather than returned.
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SystemRequest.GET_SYSDATA) {

            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected Void getResponse(CfgReader cfgReader) throws ConfigException {
                switchDataModel.getConfigData().getSystemConfigData().readData(cfgReader);
                return null;
            }
        }.work();
    }

    public void setSystemData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "setSystemData");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_SYSDATA) {

            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                // The buffer starts at 1556 bytes but grows as needed; the whole serialized system
                // config goes out as one payload.
                final ByteArrayOutputStream baos = new ByteArrayOutputStream(1556);
                switchDataModel.getConfigData().getSystemConfigData().writeData(new CfgWriter(baos, TeraSystemController.this.getCharset()));
                return builder.add(baos.toByteArray());
            }
        }.work();
    }

    public void getPortData(final Iterable<PortData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getPortData " + switchDataModel.getIdentifier());
        // Ports are looked up in the model's port list; 20 is the record size in bytes, used only
        // to cap how many records fit in one request.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_PORTDATA, requestedDatas, CollectionUtil.getList(switchDataModel.getConfigData().getPortDatas()), 20, "PortData");
    }

    public void getCpuData(final Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getCpuData");
        // Same table read as ports with 120-byte records; the requested CPUs must be members of
        // the model's CPU list or a ConfigException is thrown before any request.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_CPUDATA, requestedDatas, CollectionUtil.getList(switchDataModel.getConfigData().getCpuDatas()), 120, "CpuData");
    }

    public void setCpuData(final Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "setCpuData");
        // Writes the given CPUs in OID order, batching as many 120-byte records per request as the
        // buffer allows.
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_CPUDATA, requestedDatas, 120, "CpuData");

    }


    public void getConsoleData(final Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getConsoleData");
        // Console records are 512 bytes each, so far fewer fit into one request than for ports or
        // CPUs.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_CONDATA, requestedDatas, CollectionUtil.getList(switchDataModel.getConfigData().getConsoleDatas()), 512, "ConsoleData");
    }

    public void setConsoleData(final Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "setConsoleData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_CONDATA, requestedDatas, 512, "ConsoleData");
    }


    public void getExtenderData(final Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getExtenderData");
        // Extender table read with 176-byte records, checked against the model's extender list.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_EXTDATA, requestedDatas, CollectionUtil.getList(switchDataModel.getConfigData().getExtenderDatas()), 176, "ExtenderData");
    }

    public void setExtenderData(final Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "setExtenderData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_EXTDATA, requestedDatas, 176, "ExtenderData");
    }


    public void getUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getUserData");
        // User records are the largest table here at 708 bytes, which keeps each request to few
        // users.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_USERDATA, requestedDatas, CollectionUtil.getList(switchDataModel.getConfigData().getUserDatas()), 708, "UserData");
    }

    public void setUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "setUserData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_USERDATA, requestedDatas, 708, "UserData");
    }


    public void getRemoteData(final Iterable<RemoteData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getRemoteData");
        // Remote table read with 312-byte records, looked up in the model's remote data list.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_REMDATA, requestedDatas, CollectionUtil.getList(switchDataModel.getConfigData().getRemoteDatas()), 312, "RemoteData");
    }

    public void setRemoteData(final Iterable<RemoteData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "setRemoteData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_REMDATA, requestedDatas, 312, "RemoteData");
    }

    public void getModuleData(final Iterable<ModuleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getModuleData " + switchDataModel.getIdentifier());
        // Modules come from the switch module data rather than the config data and use 48-byte
        // records.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_MODLIST, requestedDatas, CollectionUtil.getList(switchDataModel.getSwitchModuleData().getModuleDatas()), 48, "ModuleData");
    }

    public void getModuleData(final Iterable<ModuleData> requestedDatas, final Iterable<ModuleData> allCommunicatables) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getModuleData " + switchDataModel.getIdentifier());
        // The caller supplies the pool in which the requested modules must be found and into which
        // replies are read, instead of the model's module list.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_MODLIST, requestedDatas, CollectionUtil.getList(allCommunicatables), 48, "ModuleData");
    }

    public LocalDateTime getTime() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getTime");
        return new BasicTeraController.Worker<LocalDateTime>(this, TeraControllerConstants.SystemRequest.GET_TIME) {

            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected LocalDateTime getResponse(CfgReader cfgReader) throws ConfigException {

                // Each field arrives as one byte; the mask keeps values from 0x80 up positive
                // before formatting.
                int rspSeconds = 0xFF & cfgReader.readByteValue();
                int rspMinutes = 0xFF & cfgReader.readByteValue();
                int rspHours = 0xFF & cfgReader.readByteValue();
                // The day of the week is read only to keep the reader aligned; it does not enter
                // the parsed date.
                int rspDayWeek = 0xFF & cfgReader.readByteValue();
                int rspDay = 0xFF & cfgReader.readByteValue();
                int rspMonth = 0xFF & cfgReader.readByteValue();
                int rspYear = 0xFF & cfgReader.readByteValue();

                // the device sends BCD values, so the hex digits are the decimal digits
                String sDateTime = String.format("20%02X-%02X-%02X %02X:%02X:%02X",
                        rspYear, rspMonth, rspDay, rspHours, rspMinutes, rspSeconds);
                // An invalid device value, such as a month byte of 0x13, makes parsing fail; the
                // error is logged and the method returns null instead of throwing.
                try {
                    return LocalDateTime.parse(sDateTime, DF);
                } catch (IllegalArgumentException | DateTimeException ex) {
                    LOG.log(Level.ERROR, "", ex);
                    return null;
                }
            }
        }.work();
    }

    public void setTime() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Uses the local clock of the machine running this code.
        setTime(LocalDateTime.now());
    }

    public void setTime(LocalDateTime date) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "setTime");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_TIME) {

            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                // DayOfWeek.getValue() yields 1 for Monday through 7 for Sunday, and that number
                // is sent unchanged except for the BCD step below.
                int dayOfWeek = date.getDayOfWeek().getValue();
                // Reading the decimal digits back as hex produces BCD: minute 45 becomes the
                // string "45", parsed base 16 to 0x45 (69), which getTime turns back into "45".
                // Only the last two digits of the year are sent.
                return builder.add1Byte(Integer.parseInt("" + date.getSecond(), 16))
                        .add1Byte(Integer.parseInt("" + date.getMinute(), 16))
                        .add1Byte(Integer.parseInt("" + date.getHour(), 16))
                        .add1Byte(Integer.parseInt("" + dayOfWeek, 16))
                        .add1Byte(Integer.parseInt("" + date.getDayOfMonth(), 16))
                        .add1Byte(Integer.parseInt("" + date.getMonth().getValue(), 16))
                        .add1Byte(Integer.parseInt("" + (date.getYear() % 100), 16));
            }
        }.work();
    }

    public void activateConfig(final int configNr) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "activateConfig");
        // Sent through the IO card command request rather than a system request; the payload is
        // three 4-byte integers with the fixed values 5 and 0 around the config number.
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(5)
                        .add4Byte(configNr)
                        .add4Byte(0);
            }
        }.work();
    }

    public void saveConfig(final int configNr) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "saveConfig");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SystemRequest.SAVE_CONFIG) {

            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                // The config number is sent as a 2-byte value, unlike activateConfig which sends
                // it in 4 bytes.
                return builder
                        .add2Byte(configNr);
            }
        }.work();
    }

    public void getMatData(final Iterable<MatrixData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getMatData " + switchDataModel.getIdentifier());
        // Matrix table read with 60-byte records, checked against the model's matrix list.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_MATDATA, requestedDatas, CollectionUtil.getList(switchDataModel.getConfigData().getMatrixDatas()), 60, "MatrixData");
    }

    public void getGridData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getGridData " + switchDataModel.getIdentifier());
        try {
            new BasicTeraController.Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_CFGDATA) {

                // The grid block is requested from the byte right after the configuration data, so
                // the config meta data must already hold the config data size.
                private final int offset = switchDataModel.getConfigMetaData().getConfigDataSize();
                private static final int COUNT = 60; // size of the grid data

                @Override
                protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.add4Byte(offset).add4Byte(COUNT);
                }

                @Override
                protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                    final int rspOffset = cfgReader.readInteger();
                    final int rspCount = cfgReader.readInteger();

                    if (offset != rspOffset) {
                        throw new IllegalArgumentException("Offset does not match!");
                    }

                    // Both header values must echo the request before the grid data is parsed, so
                    // a mismatched reply leaves the grid untouched.
                    if (rspCount != COUNT) {
                        throw new IllegalArgumentException("Count does not match");
                    }

                    switchDataModel.getConfigData().getGridData().readData(cfgReader);
                    // The whole switch model is committed after the grid is read, with a threshold
                    // chosen by comparing the model to AbstractData.THRESHOLD_UI_LOCAL_CHANGES.
                    switchDataModel.commit(switchDataModel.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)
                                ? Threshold.CONTROLLER
                                : Threshold.ALL );

                    return null;
                }
            }.work();
        } catch (final DeviceConnectionException dce) {
            throw dce;
        }
    }

    public ResourceInfoData getResourceInfo(final byte level1) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getResourceInfo");
        try {
            // The single level byte is the only request payload; a fresh ResourceInfoData is
            // filled from the reply and returned, and the model is not changed.
            ResourceInfoData rid = new BasicTeraController.Worker<ResourceInfoData>(this, TeraControllerConstants.SystemRequest.GET_RESINFO) {
                @Override
                protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.add1Byte(level1);
                }

                @Override
                protected ResourceInfoData getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                    ResourceInfoData rid = new ResourceInfoData();
                    rid.readData(cfgReader);
                    return rid;
                }
            }.work();
            return rid;
        } catch (final DeviceConnectionException ex) {
            throw ex;
        }
    }

    public int getConfigVersion() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getConfigVersion " + switchDataModel.getIdentifier());
        // Only used to supply the offset, which is 0 for the single request made here.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int version;
        try {
            version = new BasicTeraController.Worker<Integer>(this, TeraControllerConstants.SystemRequest.GET_CFGDATA) {

                // With an empty buffer this is min(1445, 80) = 80, so one request covers the first
                // 80 bytes of the configuration.
                private final int count = Math.min(1445, 80 - baos.size());

                @Override
                protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.add4Byte(baos.size()).add4Byte(count);
                }

                @Override
                protected Integer getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                    final int rspOffset = cfgReader.readInteger();
                    final int rspCount = cfgReader.readInteger();

                    // The version is the first integer after the offset and count header; the
                    // remaining bytes are read into baos, and only the version is returned.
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
            }.work();
        } catch (final DeviceConnectionException dce) {
            throw dce;
        }
        return version;
    }

    public boolean isEncodingEnabled(final int statusEncodingBit) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "isGB2312EncodingEnabled");
        return new BasicTeraController.Worker<Boolean>(this, TeraControllerConstants.SystemRequest.GET_SYSDATA) {

            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected Boolean getResponse(CfgReader cfgReader) throws ConfigException {
                // Only the leading status word of the system data is used; the rest of the reply
                // is read and discarded so the reader ends up empty.
                final int status = cfgReader.readInteger();
                while (cfgReader.available() > 0) {
                    cfgReader.readByteValue();
                }
                // Utilities.areBitsSet decides from the status word and the caller's bit mask
                // whether the encoding is reported as enabled.
                return Utilities.areBitsSet(status, statusEncodingBit);
            }
        }.work();
    }

    public void getFunctionKeyData(Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getFunctionKeyData");
        // Function key records are 8 bytes, so many fit per request; they are checked against the
        // model's function key list.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_FKEYDATA, requestedDatas, CollectionUtil.getList(switchDataModel.getConfigData().getFunctionKeyDatas()), 8, "FunctionKeyData");
    }

    public void setFunctionKeyData(Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "setFunctionKeyData");
        // Writes function keys in OID order using the 8-byte record size to size each batch.
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_FKEYDATA, requestedDatas, 8, "FunctionKeyData");
    }

    @Override
    public void setLevel(final int level) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "setLevel " + switchDataModel.getIdentifier());
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_LEVEL) {

            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                // The level is sent as a 4-byte value with no reply parsing, so only work() itself
                // signals failure.
                return builder.add4Byte(level);
            }

        }.work();
    }

    public void getLicense() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getLicense");
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            new BasicTeraController.Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_LICENCE) {

                @Override
                protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                    return builder;
                }

                @Override
                protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                    // The reply is collected first and parsed afterwards with its own CfgReader in
                    // the controller charset, so the licence data reads from a complete buffer.
                    baos.write(cfgReader.readByteArray());
                    return null;
                }
            }.work();
        } catch (final DeviceConnectionException dce) {
            throw dce;
        }
        switchDataModel.getLicenseData().read(new CfgReader(new ByteArrayInputStream(baos.toByteArray()), false, getCharset()));
    }
    
    public Integer setLicenseKey(final String key) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "setLicenseKey");
        return new BasicTeraController.Worker<Integer>(this, TeraControllerConstants.SystemRequest.SET_LICENCEKEY) {

            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                // The key string is the whole payload; the integer returned by the device is
                // passed back unchanged for the caller to interpret.
                return builder
                        .add(key);
            }

            @Override
            protected Integer getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                return cfgReader.readInteger();
            }
        }.work();
    }

    public byte[] getAccess(final String user, final String pwd, final boolean extendedSize) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // The password is turned into bytes with the controller charset, the same one used for the
        // user name in the byte overload.
        return getAccess(user, pwd.getBytes(getCharset()), extendedSize);
    }

    /**
     * Login with the password (or a token) given as bytes.
     */
    public byte[] getAccess(final String user, final byte[] pwd, final boolean extendedSize) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getAccess");
        return new BasicTeraController.Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_ACCESS) {

            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                // The access block is 64 bytes when extendedSize is set and 32 otherwise; encode
                // fills it in place.
                byte[] access = new byte[extendedSize ? 64 : 32];
                // User name bits go into bit positions starting at 0 and the password bits into
                // positions starting at 4, so both share the same bytes of the block.
                encode(access, user.getBytes(TeraSystemController.this.getCharset()), 0);
                encode(access, pwd, 4);
                return builder.add(access);
            }

            @Override
            protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                return cfgReader.readByteArray();
            }

            // spreads the bits of each character over 8 bytes, starting at bit position shift
            private void encode(byte[] access, byte[] bytes, int shift) {
                // Offset into access of the 8-byte group for the current input byte.
                int block = 0;
                // Names are encoded in the controller charset, so multi-byte characters take one
                // 8-byte block per byte, not per character.
                for (int idx = 0; idx < bytes.length; idx++) {
                    // Bit i of the input byte is placed into access[block + i] at bit position
                    // shift. For input 0x41 at shift 0, bits 0 and 6 are set, so access[0] and
                    // access[6] get bit 0 set.
                    for (int i = 0; i < 8; i++) {
                        int mask = 1 << i;
                        byte b = (byte) ((bytes[idx] & mask) == mask ? 1 : 0);
                        access[i + block] = (byte) (access[i + block] | (b << shift));
                    }
                    block += 8;
                    // After 4 input bytes (8 when extended) the groups have covered the whole
                    // block, so the next bytes reuse it one bit position higher. With four
                    // positions per field, the user and password fields each hold up to 16 bytes,
                    // or 32 when extended.
                    if ((idx + 1) % (extendedSize ? 8 : 4) == 0) {
                        shift++;
                        block = 0;
                    }
                }
            }
        }.work();
    }

    public void getLanData(Iterable<LanData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getLanData");
        // LAN table read with 68-byte records, checked against the model's LAN list.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_LANDATA, requestedDatas, CollectionUtil.getList(switchDataModel.getConfigData().getLanDatas()), 68, "LanData");
    }

    private static <T extends OIDable> Collection<List<T>> getSequentialObjects(final Iterable<T> iterable) {
        // The input goes through CollectionUtil.getSet and has nulls dropped, so repeated entries
        // are removed before grouping.
        List<T> objectList = CollectionUtil.getListWithoutNull(CollectionUtil.getSet(iterable));
        if (objectList.isEmpty()) {
            return Collections.emptyList();
        }

        Collection<List<T>> sequentialObjects = new ArrayList<>();
        // Sorting by OID is what lets the loop below find gaps just by comparing each object with
        // the last one added.
        Collections.sort(objectList,  OIDable.COMPARATOR_OID);
        List<T> partialList = null;
        for (T object : objectList) {
            if (null == partialList) {
                partialList = new ArrayList<>();
            } else if ((object.getOId() - partialList.get(partialList.size() - 1).getOId()) > 1) {
                sequentialObjects.add(partialList);
                partialList = new ArrayList<>();
            }
            partialList.add(object);
        }
        // Closes the last run, which the loop never adds because no later gap follows it.
        if (partialList != null && !partialList.isEmpty()) {
            sequentialObjects.add(partialList);
        }

        return sequentialObjects;
    }

    public FeatureData getFeature() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(Level.DEBUG, "getFeature");
        // No payload is sent; a fresh FeatureData is filled from the reply and returned without
        // touching the model.
        return new BasicTeraController.Worker<FeatureData>(this, TeraControllerConstants.SystemRequest.GET_FEATURE) {
            @Override
            protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected FeatureData getResponse(CfgReader cfgReader) throws ConfigException {
                FeatureData fd = new FeatureData();
                fd.readData(cfgReader);
                return fd;
            }
        }.work();
    }

    private <T extends Communicatable & OIDable & CommitRollback> void getTeraCommunicatable(final TeraControllerConstants.SystemRequest systemRequest, final Iterable<T> requestedComunicatables, final Collection<T> allCommunicatables, final int objectSize, final String objectName) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Nulls are dropped and the order is by OID so the batches below request ascending,
        // contiguous ranges.
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);

        // Replies are matched to objects by OID through this map, so every object read here must
        // come from allCommunicatables.
        Map<Integer, T> objectMap = Utilities.getOidMap(allCommunicatables);

        // Fails with code -7 before any request when a requested object is not in the pool, which
        // would otherwise leave a gap in the map lookups below.
        if (!objectMap.values().containsAll(communicatables)) {
            throw new ConfigException(-7, "Not all requested " + objectName + " can be retrieved");
        }

        for (List<T> partialList : getSequentialObjects(communicatables)) {
            List<T> list = new ArrayList<>(partialList);
            if (list.isEmpty()) {
                continue;
            }

            final int firstId = list.get(0).getOId();
            final int lastId = list.get(list.size() - 1).getOId();
            Collections.sort(list, OIDable.COMPARATOR_OID);

            // Each worker's getResponse removes the objects it read, which is what shortens the
            // list and ends this loop.
            while (!list.isEmpty()) {
                new BasicTeraController.Worker<Void>(this, systemRequest) {

                    private Collection<T> objects = Collections.emptyList();

                    // The offset and count are fixed when the worker is created, from the objects
                    // still left in this run.
                    private final int offset = list.get(0).getOId();
                    // Nine bytes of the buffer are held back and the rest is divided by the record
                    // size; with a 1024-byte buffer and 120-byte records, (1024 - 9) / 120 = 8
                    // objects per request. The buffer must exceed objectSize + 9, since a count of
                    // 0 would read nothing and the loop would not advance.
                    private final int count = Math.min(list.size(), (TeraSystemController.this.getBufferSize() - 9) / (objectSize));

                    @Override
                    protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add2Byte(offset).add2Byte(count);
                    }

                    @Override
                    protected Void getResponse(CfgReader cfgReader) throws ConfigException {
                        final int rspOffset = cfgReader.read2ByteValue();
                        final int rspCount = cfgReader.read2ByteValue();

                        final Collection<T> tcs = new ArrayList<>(rspCount);

                        if (rspOffset != offset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }

                        // Any reply for another range or length throws before data is read, so
                        // objects are only filled from a matching reply.
                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match!");
                        }

                        for (int i = 0; i < count; ++i) {
                            // Because the run has consecutive OIDs, offset + i is always the OID
                            // of an object in the requested range, and the membership check above
                            // ensures the map holds it.
                            T teraCommunicatable = objectMap.get(offset + i);
                            teraCommunicatable.readData(cfgReader);
                            list.remove(teraCommunicatable);
                            tcs.add(teraCommunicatable);
                        }

                        // Saved so workDone commits exactly the objects filled by this reply.
                        objects = tcs;

                        return null;
                    }

                    @Override
                    protected void workDone() {
                        for (T t : objects) {
                            // Commits happen in workDone rather than while reading, so the objects
                            // of one batch are committed together after the reply is parsed.
                            t.commit(CONTROLLER_THRESHOLD);
                        }
                    }
                }.work();
            }
        }
    }

    private <T extends Communicatable & OIDable & CommitRollback> void setTeraCommunicatable(final TeraControllerConstants.SystemRequest systemRequest, final Iterable<T> requestedComunicatables, final int objectSize, final String objectName) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);

        // Logs the OIDs of all objects about to be written, after nulls were dropped and the list
        // was sorted.
        LOG.log(Level.DEBUG, "set{0}(objects={1})", objectName, CollectionUtil.getList(communicatables, OIDable.TRANSFORMER_OID));

        for (List<T> partialList : getSequentialObjects(communicatables)) {
            List<T> list = new ArrayList<>(partialList);
            if (list.isEmpty()) {
                continue;
            }

            final int firstId = list.get(0).getOId();
            final int lastId = list.get(list.size() - 1).getOId();
            Collections.sort(list, OIDable.COMPARATOR_OID);

            // Unlike the read helper, this loop advances in buildRequest, which removes each
            // object it serializes from the list.
            while (!list.isEmpty()) {
                new BasicTeraController.Worker<Void>(this, systemRequest) {

                    private Collection<T> objects = Collections.emptyList();

                    @Override
                    protected Add buildRequest(Add builder) throws DeviceConnectionException, ConfigException {

                        // The first remaining object's OID is the start of the batch, and the
                        // objects written after it follow with consecutive OIDs because the list
                        // is one run.
                        final int offset = list.get(0).getOId();
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        final Collection<T> tcs = new ArrayList<>(list.size());
                        int count = 0;
                        // Records are added while the payload is below bufferSize - objectSize -
                        // 9. With a 1024-byte buffer and 176-byte records the limit is 839, so
                        // records are written at sizes 0, 176, 352, 528 and 704, giving 5 records.
                        for (Iterator<T> iterator = list.iterator(); iterator.hasNext() && baos.size() < TeraSystemController.this.getBufferSize() - objectSize - 9;) {
                            T teraCommunicatable = iterator.next();
                            teraCommunicatable.writeData(new CfgWriter(baos, TeraSystemController.this.getCharset()));
                            tcs.add(teraCommunicatable);
                            // Removing through the iterator keeps the shared list consistent while
                            // it is being walked and is how the outer loop makes progress.
                            iterator.remove();
                            ++count;
                        }

                        // Remembered for workDone, which commits only the objects sent in this
                        // batch.
                        objects = tcs;
                        return builder
                                .add2Byte(offset)
                                .add2Byte(count)
                                .add(baos.toByteArray());
                    }

                    @Override
                    protected void workDone() {
                        // The objects sent in this batch are committed with CONTROLLER_THRESHOLD
                        // once workDone runs.
                        for (T t : objects) {
                            t.commit(CONTROLLER_THRESHOLD);
                        }
                    }
                }.work();
            }
        }
    }

}
