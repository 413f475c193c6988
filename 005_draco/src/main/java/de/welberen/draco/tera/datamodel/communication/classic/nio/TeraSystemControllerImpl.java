/*
 * Moves configuration and status data between a TeraSwitchDataModel and a device, using one
 * anonymous Worker per request/response exchange: buildRequest fills the request payload and
 * getResponse parses the reply, mostly straight into objects the model holds. Large blocks (full
 * configuration, meta data) are fetched as offset/count chunks into a byte buffer and parsed only
 * once complete. Per-object lists are first grouped by getSequentialObjects into runs of
 * consecutive OIDs. Each run is then read or written in as many requests as fit the buffer, and
 * the objects handled by a request are committed at the controller threshold afterwards. Some
 * request layouts depend on the configuration version.
 */
package de.welberen.draco.tera.datamodel.communication.classic.nio;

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
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.AuthenticationData;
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

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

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

import static java.lang.System.Logger.Level.DEBUG;
import static java.lang.System.Logger.Level.ERROR;

/**
 * System-level controller whose identifier, configuration and model objects all come from one
 * switch data model; its only fields are final, so each method builds its own buffers and Workers
 * per call.
 */
public class TeraSystemControllerImpl extends BasicTeraControllerImpl implements TeraSystemController {

    private static final System.Logger LOG = System.getLogger(TeraControllerImpl.class.getName());

    /**
     * Threshold passed to commit for every object read or written by getTeraCommunicatable and
     * setTeraCommunicatable.
     */
    static final Threshold CONTROLLER_THRESHOLD = Threshold.CONTROLLER;

    /**
     * Cached in the constructor; if the model later returned a different manager, this field would
     * still hold the first one.
     */
    private final ConfigDataManager configDataManager;
    
    private final TeraSwitchDataModel switchDataModel;

    /**
     * Pattern that the text assembled in getTime must match exactly; any field outside its valid
     * range makes parsing fail.
     */
    private static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The model must not be null, because the config data manager is read from it immediately.
     */
    public TeraSystemControllerImpl(final TeraSwitchDataModel switchDataModel) {
        this.switchDataModel = switchDataModel;
        configDataManager = switchDataModel.getConfigDataManager();
    }

    @Override
    public void setIdentifier(final long identifier) {
        // The identifier belongs to the switch model (see getIdentifier), so it cannot be set
        // here; every call throws.
        throw new UnsupportedOperationException("not supported");
    }

    @Override
    protected long getIdentifier() {
        return switchDataModel.getIdentifier();
    }

    protected TeraSwitchDataModel getSwitchDataModel() {
        return switchDataModel;
    }
    
    protected ConfigDataManager getConfigDataManager() {
        return configDataManager;
    }

    /**
     * Reads the complete configuration in chunks: each loop pass sends one GET_CFGDATA request for
     * the bytes from baos.size() onward and appends the reply. It repeats until
     * getConfigDataSize() bytes are buffered, and only then parses the whole buffer into the model
     * in IOMode.All.
     */
    @Override
    public void getConfigData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getConfigData " + getSwitchDataModel().getIdentifier());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Configurations from V0600 on use a larger transfer buffer; 13 bytes of the buffer
            // are held back when the chunk is sized below.
            int configBuffSize = Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600) ? 8192 : 1458;
            // while there are still bytes to be read
            while (baos.size() < getSwitchDataModel().getConfigMetaData().getConfigDataSize()) {
                // Each pass creates a new Worker and calls work() at once, so chunks are requested
                // strictly one after another.
                new Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_CFGDATA) {
                    // Evaluated when the Worker is created, so it fixes both this pass's offset
                    // (baos.size()) and length; e.g. 20000 config bytes with the 8192 buffer are
                    // requested as 8179, 8179 and finally 3642 bytes.
                    private final int count = Math.min(
                            configBuffSize - 13,
                            getSwitchDataModel().getConfigMetaData().getConfigDataSize() - baos.size());

                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // Offset and count go out as two 4-byte values, and the reply echoes both
                        // before the data.
                        return builder.add4Byte(baos.size()).add4Byte(count); // OFFSET
                    }

                    @Override
                    protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                        final int rspOffset = cfgReader.readInteger();
                        final int rspCount = cfgReader.readInteger();
                        final byte[] rspData = cfgReader.readByteArray();
                        // A reply for another offset or length would put bytes in the wrong place,
                        // so it aborts the whole read instead of being appended.
                        if (baos.size() != rspOffset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }
                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match");
                        }
                        // Appending grows baos.size(), which moves both the loop condition and the
                        // next pass's offset forward; the Worker's own result is not used.
                        baos.write(rspData);
                        return null;
                    }
                }.work();
            }
        } catch (final DeviceConnectionException dce) {
            throw dce;
        }

        // Parsing waits until every chunk has arrived because the model reads the configuration as
        // one stream.
        getSwitchDataModel().readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.All);
    }

    /**
     * Same chunked read as getConfigData, but for the meta data block: it also uses GET_CFGDATA,
     * caps each chunk at 1445 bytes whatever the version, stops at getMetaSize() and parses in
     * IOMode.Meta.
     */
    @Override
    public void getConfigMetaData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getConfigMetaData " + getSwitchDataModel().getIdentifier());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // while there are still bytes to be read
            while (baos.size() < getSwitchDataModel().getConfigMetaData().getMetaSize()) {
                new Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_CFGDATA) {
                    // E.g. a meta size of 3000 bytes is fetched as 1445, 1445 and 110 bytes.
                    private final int count = Math.min(
                            1445,
                            getSwitchDataModel().getConfigMetaData().getMetaSize() - baos.size());
                    
                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder.add4Byte(baos.size()).add4Byte(count); // OFFSET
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

        getSwitchDataModel().readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.Meta);
    }

    @Override
    public void getSystemData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getSystemData");
        // No payload is sent; the whole reply is the system config block, read directly into the
        // model's system config data.
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.GET_SYSDATA) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                getSwitchDataModel().getConfigData().getSystemConfigData().readData(cfgReader);
                return null;
            }

        }.work();
    }

    /**
     * Serialises the model's system config data into a temporary buffer and sends those bytes as
     * the request payload.
     */
    @Override
    public void setSystemData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setSystemData");
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_SYSDATA) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // 1556 is only the starting capacity; the stream grows if the system data writes
                // more.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(1556);

                getSwitchDataModel().getConfigData().getSystemConfigData().writeData(new CfgWriter(baos, getCharset()));

                return builder.add(baos.toByteArray());
            }
        }.work();
    }

    /**
     * Every requested port must be one of the model's port data objects; 20 is the per-object byte
     * size used to work out how many fit into one request.
     */
    @Override
    public void getPortData(final Iterable<PortData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getPortData " + getSwitchDataModel().getIdentifier());
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_PORTDATA, requestedDatas, CollectionUtil.getList(getSwitchDataModel().getConfigData().getPortDatas()), 20, "PortData");
    }

    @Override
    public void getCpuData(final Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getCpuData");
        // 120 matches the size setCpuData uses, so reads and writes of CPU data split runs into
        // chunks of the same size.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_CPUDATA, requestedDatas, CollectionUtil.getList(getSwitchDataModel().getConfigData().getCpuDatas()), 120, "CpuData");
    }

    @Override
    public void setCpuData(final Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setCpuData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_CPUDATA, requestedDatas, 120, "CpuData");
    }

    @Override
    public void getConsoleData(final Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getConsoleData");
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_CONDATA, requestedDatas, CollectionUtil.getList(getSwitchDataModel().getConfigData().getConsoleDatas()), 768, "ConsoleData");
    }

    @Override
    public void setConsoleData(final Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setConsoleData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_CONDATA, requestedDatas, 768, "ConsoleData");
    }

    @Override
    public void getExtenderData(final Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getExtenderData");
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_EXTDATA, requestedDatas, CollectionUtil.getList(getSwitchDataModel().getConfigData().getExtenderDatas()), 240, "ExtenderData");
    }

    @Override
    public void setExtenderData(final Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setExtenderData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_EXTDATA, requestedDatas, 240, "ExtenderData");
    }

    @Override
    public void getUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getUserData");
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_USERDATA, requestedDatas, CollectionUtil.getList(getSwitchDataModel().getConfigData().getUserDatas()), 1312, "UserData");
    }

    @Override
    public void setUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setUserData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_USERDATA, requestedDatas, 1312, "UserData");
    }

    @Override
    public void getRemoteData(final Iterable<RemoteData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getRemoteData");
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_REMDATA, requestedDatas, CollectionUtil.getList(getSwitchDataModel().getConfigData().getRemoteDatas()), 360, "RemoteData");
    }

    @Override
    public void setRemoteData(final Iterable<RemoteData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setRemoteData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_REMDATA, requestedDatas, 360, "RemoteData");
    }

    @Override
    public void getModuleData(final Iterable<ModuleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getModuleData " + getSwitchDataModel().getIdentifier());
        // Unlike the other readers, the candidate objects come from the switch module data rather
        // than the config data.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_MODLIST, requestedDatas, CollectionUtil.getList(getSwitchDataModel().getSwitchModuleData().getModuleDatas()), 48, "ModuleData");
    }

    /**
     * Reads the device clock as seven bytes, seconds first and year last, and returns it as a
     * LocalDateTime, or null when the bytes do not form a valid date and time.
     */
    @Override
    public LocalDateTime getTime() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getTime");
        return new Worker<LocalDateTime>(this, TeraControllerConstants.SystemRequest.GET_TIME) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "false positive")
            @Override
            protected LocalDateTime getResponse(CfgReader cfgReader) throws ConfigException {
                // Masking with 0xFF turns each signed byte into 0..255, so the hex formatting
                // below prints two digits instead of a sign-extended value.
                final int rspSeconds = 0xFF & cfgReader.readByteValue();
                final int rspMinutes = 0xFF & cfgReader.readByteValue();
                final int rspHours = 0xFF & cfgReader.readByteValue();
                final int rspDayWeek = 0xFF & cfgReader.readByteValue();
                final int rspDay = 0xFF & cfgReader.readByteValue();
                final int rspMonth = 0xFF & cfgReader.readByteValue();
                final int rspYear = 0xFF & cfgReader.readByteValue();

                // Printing each byte as two hex digits gives its decimal value when the byte is
                // packed BCD: a seconds byte 0x45 becomes 45. Only two year digits are sent, so
                // the century is fixed to 20.
                final String sDateTime = String.format("20%02X-%02X-%02X %02X:%02X:%02X", rspYear, rspMonth, rspDay, rspHours, rspMinutes, rspSeconds);
                try {
                    return LocalDateTime.parse(sDateTime, DF);
                } catch (final IllegalArgumentException | DateTimeParseException ex) {
                    LOG.log(ERROR, "", ex);
                    // Parse failures are logged and turned into a null result rather than an
                    // exception.
                    return null;
                }
            }
        }.work();
    }

    /**
     * Writes the given time in the same seven-byte order getTime reads; date must not be null.
     */
    @Override
    public void setTime(final LocalDateTime date) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setTime");
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_TIME) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // getValue() gives 1 for Monday up to 7 for Sunday, and that value is sent
                // unchanged.
                final int dayOfWeek = date.getDayOfWeek().getValue(); // weirdest thing is, DayOfWeek.getValue returns values between 1 and 7.
                // Each decimal field becomes packed BCD by parsing its decimal digits as hex: 37
                // minutes becomes 0x37 (55 as an int). The year is first cut to its last two
                // digits, so a year ending in 09 is sent as 0x09.
                return builder
                        .add1Byte(Integer      .parseInt("" + date.getSecond(),        16))
                        .add1Byte(Integer      .parseInt("" + date.getMinute(),        16))
                        .add1Byte(Integer      .parseInt("" + date.getHour(),          16))
                        .add1Byte(Integer.parseInt("" + dayOfWeek ,   16))
                        .add1Byte(Integer      .parseInt("" + date.getDayOfMonth(),    16))
                        .add1Byte(Integer      .parseInt("" + date.getMonth().getValue(),   16))
                        .add1Byte(Integer      .parseInt("" + date.getYear() % 100,    16));
            }
        }.work();
    }

    /**
     * Sends an IoCardRequest SET_CMD rather than a system request, carrying three 4-byte values:
     * 5, the configuration number and 0.
     */
    @Override
    public void activateConfig(int configNr) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "activateConfig");
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(5).add4Byte(configNr).add4Byte(0);
            }
        }.work();
    }

    /**
     * Asks the device to save under configNr, which is sent as a 2-byte value.
     */
    @Override
    public void saveConfig(int configNr) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "saveConfig");
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.SAVE_CONFIG) {

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(configNr);
            }
        }.work();
    }

    @Override
    public void getMatData(final Iterable<MatrixData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getMatData " + getSwitchDataModel().getIdentifier());
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_MATDATA, requestedDatas, CollectionUtil.getList(getSwitchDataModel().getConfigData().getMatrixDatas()), 60, "MatrixData");
    }

    /**
     * Reads one 60-byte block that sits directly after the configuration data, using the same
     * GET_CFGDATA offset/count request. The offset comes from the config meta data, so that must
     * be current first.
     */
    @Override
    public void getGridData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getGridData " + getSwitchDataModel().getIdentifier());
        try {
            new Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_CFGDATA) {

                private final int offset = getSwitchDataModel().getConfigMetaData().getConfigDataSize();
                private static final int COUNT = 60;

                @Override
                protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.add4Byte(offset).add4Byte(COUNT); // OFFSET
                }

                @Override
                protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                    final int rspOffset = cfgReader.readInteger();
                    final int rspCount = cfgReader.readInteger();
                    // Offset and count are checked before parsing, so a mismatched reply never
                    // reaches the grid data.
                    if (offset != rspOffset) {
                        throw new IllegalArgumentException("Offset does not match!");
                    }
                    if (rspCount != COUNT) {
                        throw new IllegalArgumentException("Count does not match");
                    }

                    // Unlike getConfigData, the grid block is parsed straight from the reply
                    // stream without buffering.
                    getSwitchDataModel().getConfigData().getGridData().readData(cfgReader);

                    getSwitchDataModel().commit(getSwitchDataModel().equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL);
                    return null;
                }
            }.work();
        } catch (final DeviceConnectionException dce) {
            throw dce;
        }
    }

    /**
     * Returns a new ResourceInfoData built from the reply; the model is not changed.
     */
    @Override
    public ResourceInfoData getResourceInfo(final int level1) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getResourceInfo");
        try {
            ResourceInfoData rid = new Worker<ResourceInfoData>(this, TeraControllerConstants.SystemRequest.GET_RESINFO) {

                @Override
                protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    // Configurations from V0600 on take level1 as a 4-byte value, older ones as a
                    // single byte.
                    if (Version.greaterOrEquals(getConfigVersion(), Version.ClassicConfig.V0600)) {
                        return builder.add4Byte(level1);
                    } else {
                        return builder.add1Byte(level1);
                    }
                }

                @Override
                protected ResourceInfoData getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                    final ResourceInfoData rid = new ResourceInfoData(getConfigVersion());
                    rid.readData(cfgReader);
                    return rid;
                }
            }.work();
            return rid;
        } catch (final DeviceConnectionException ex) {
            throw ex;
        }
    }

    /**
     * Reuses the GET_SYSDATA request but keeps only the leading 4-byte status word, tested against
     * statusEncodingBit; the model's system data is left untouched.
     */
    @Override
    public boolean isEncodingEnabled(int statusEncodingBit) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "isGB2312EncodingEnabled");

        return new Worker<Boolean>(this, TeraControllerConstants.SystemRequest.GET_SYSDATA) {

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected Boolean getResponse(CfgReader cfgReader) throws ConfigException {
                int status = cfgReader.readInteger();
                // skip the rest of the system data
                while (cfgReader.available() > 0) {
                    cfgReader.readByteValue();
                }
                return Utilities      .areBitsSet(status, statusEncodingBit);
            }
        }.work();
    }

    @Override
    public void getFunctionKeyData(Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getFunctionKeyData");
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_FKEYDATA, requestedDatas, CollectionUtil.getList(getSwitchDataModel().getConfigData().getFunctionKeyDatas()), 8, "FunctionKeyData");
    }

    @Override
    public void setFunctionKeyData(Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setFunctionKeyData");
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_FKEYDATA, requestedDatas, 8, "FunctionKeyData");
    }

    @Override
    public void setLevel(int level) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setLevel " + getSwitchDataModel().getIdentifier());
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_LEVEL) {

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(level);
            }
        }.work();
    }

    /**
     * Reads the license block in one request, copies it into a buffer and, once the Worker has
     * finished, parses it into the model's license data with a separate reader.
     */
    @Override
    public void getLicense() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getLicense");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            new Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_LICENCE) {

                @Override
                protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder;
                }

                @Override
                protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                    baos.write(cfgReader.readByteArray());
                    return null;
                }
            }.work();
        } catch (DeviceConnectionException dce) {
            throw dce;
        }

        // The reader is created here over the buffered bytes, using the controller's charset.
        getSwitchDataModel().getLicenseData().read(new CfgReader(new ByteArrayInputStream(baos.toByteArray()), false, getCharset()));
    }

    /**
     * Sends the key string as the payload and returns the 4-byte integer from the reply.
     */
    @Override
    public Integer setLicenseKey(final String key) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "setLicenseKey");

        return new Worker<Integer>(this, TeraControllerConstants.SystemRequest.SET_LICENCEKEY) {

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add(key);
            }

            @Override
            protected Integer getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                return cfgReader.readInteger();
            }
        }.work();
    }

    /**
     * Builds an access block that interleaves the user name and password bit by bit, sends it, and
     * returns the access value, plus a token when the reply holds more than four bytes.
     */
    @Override
    public AuthenticationData getAccess(final String user, final byte[] pwd, boolean extendedSize) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getAccess");
        return new Worker<AuthenticationData>(this, TeraControllerConstants.SystemRequest.GET_ACCESS) {

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // 32 bytes normally, 64 with extendedSize; the user name starts at bit 0 of these
                // bytes and the password at bit 4.
                byte[] access = new byte[extendedSize ? 64 : 32];
                encode(access, user.getBytes(getCharset()), 0);
                // The password starts at bit 4, so the user name stays clear of it only up to 16
                // bytes, or 32 with extendedSize.
                encode(access, pwd, 4);
                return builder.add(access);
            }

            @Override
            protected AuthenticationData getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                final AuthenticationData authenticationData = new AuthenticationData();
                // A reply of exactly four bytes carries only the access value; a longer one also
                // carries a token after it.
                if (cfgReader.available() == 4) {
                    authenticationData.setAccess(cfgReader.readInteger());
                } else {
                    authenticationData.setAccess(cfgReader.readInteger());
                    authenticationData.setToken(cfgReader.readByteArray());
                }
                return authenticationData;
            }

            // spreads the bits of each byte over the access array, one bit position per block of bytes
            private void encode(final byte[] access, final byte[] name, int shift) {
                // block is the first access index for the current byte: byte 0 writes indexes 0-7,
                // byte 1 writes 8-15, and so on; e.g. a first byte 0x05 at shift 0 sets bit 0 of
                // access[0] and of access[2].
                int block = 0;
                for (int idx = 0; idx < name.length; idx++) {
                    final byte b = name[idx];
                    for (int i = 0; i < 8; ++i) {
                        final int mask = 1 << i;
                        access[i + block] |= (byte) (((b & mask) == mask ? 1 : 0) << shift);
                    }
                    block += 8;
                    // Every 4 bytes (8 with extendedSize) cover the whole array for one bit, so
                    // the next byte moves to the next bit and restarts at index 0; in standard
                    // mode user bytes 4-7 land in bit 1.
                    if (((idx + 1) % (extendedSize ? 8 : 4)) == 0) {
                        shift += 1;
                        block = 0;
                    }
                }
            }
        }.work();
    }

    @Override
    public void getLanData(Iterable<LanData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getLanData");
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_LANDATA, requestedDatas, CollectionUtil.getList(getSwitchDataModel().getConfigData().getLanDatas()), 68, "LanData");
    }

    /**
     * Drops duplicates (through a set) and nulls, then returns the runs of consecutive OIDs; empty
     * input gives an empty collection. E.g. OIDs 9, 3, 4, 10, 5 give [3, 4, 5] and [9, 10].
     */
    private static <T extends OIDable> Collection<List<T>> getSequentialObjects(Iterable<T> iterable) {
        final List<T> objectList = CollectionUtil.getListWithoutNull(CollectionUtil.getSet(iterable));
        if (objectList.isEmpty()) {
            return Collections.emptyList();
        }

        // groups the objects into runs of consecutive OIds, in ascending order
        final Collection<List<T>> sequentialObjects = new ArrayList<>();
        Collections.sort(objectList, OIDable.COMPARATOR_OID);
        List<T> partialList = null;
        for (T object : objectList) {
            if (null == partialList) {
                partialList = new ArrayList<>();
            } else {
                // A gap of more than one closes the current run; two distinct objects with the
                // same OID differ by 0 and stay in the same run.
                if ((object.getOId() - partialList.get(partialList.size() - 1).getOId()) > 1) {
                    sequentialObjects.add(partialList);
                    partialList = new ArrayList<>();
                }
            }
            partialList.add(object);
        }
        // The last run is never closed inside the loop, so it is added here.
        if (partialList!= null && !partialList.isEmpty()) {
            sequentialObjects.add(partialList);
        }

        return sequentialObjects;
    }

    /**
     * Returns a new FeatureData read from the reply; nothing is stored in the model.
     */
    @Override
    public FeatureData getFeature() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        LOG.log(DEBUG, "getFeature");
        return new Worker<FeatureData>(this, TeraControllerConstants.SystemRequest.GET_FEATURE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected FeatureData getResponse(CfgReader cfgReader) throws ConfigException {
                final FeatureData featureData = new FeatureData();
                featureData.readData(cfgReader);
                return featureData;
            }
        }.work();
    }

    /**
     * Reads the requested objects from the device into the matching model objects, run by run,
     * with each run split into requests of at most (getBufferSize() - 9) / objectSize objects.
     * Objects read by a request are committed once that request is done.
     */
    private <T extends Communicatable & OIDable & CommitRollback> void getTeraCommunicatable(TeraControllerConstants.SystemRequest systemRequest, Iterable<T> requestedComunicatables, Collection<T> allCommunicatables, int objectSize, String objectName) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);

        // Maps each OID to its model object; replies are matched back through this map, so every
        // requested object must be in it.
        final Map<Integer, T> objectMap = Utilities.getOidMap(allCommunicatables);
        // Fails with error code -7 before any request is sent if a requested object is not among
        // the model's objects.
        if (!objectMap.values().containsAll(communicatables)) {
            throw new ConfigException(-7, "Not all requested " + objectName + " can be retrieved");
        } else {
            for (List<T> partialList : getSequentialObjects(communicatables)) {
                // Copied because objects are removed from this list as replies arrive, and that
                // removal is what ends the while loop below.
                final List<T> list = new ArrayList<>(partialList);
                if (list.isEmpty()) {
                    continue;
                }

                final int start = list.get(0).getOId();
                final int end = list.get(list.size() - 1).getOId();
                Collections.sort(list, OIDable.COMPARATOR_OID);

                // Keeps sending requests until every object of this run has been read.
                while (!list.isEmpty()) {
                    new Worker<Void>(this, systemRequest) {
                        private Collection<T> objects = Collections.emptyList();
                        // The first OID of the run still waiting to be read, fixed when this
                        // Worker is created.
                        private final int offset = list.get(0).getOId();
                        // E.g. if getBufferSize() returned 1458 and objectSize were 120, (1458 -
                        // 9) / 120 = 12, so a run of 30 objects would take requests of 12, 12 and
                        // 6.
                        private final int count = Math.min(
                                list.size(),
                                (getBufferSize() - 9) / objectSize);

                        @Override
                        protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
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
                            if (rspCount != count) {
                                throw new IllegalArgumentException("Count does not match!");
                            } else {
                                for (int i = 0; i < count; i++) {
                                    // Consecutive OIDs from offset are valid keys because the run
                                    // has no gaps and the check above put every requested object
                                    // in the map.
                                    final T teraCommunicatable = objectMap.get(offset + i);
                                    teraCommunicatable.readData(cfgReader);
                                    // Removing each read object shrinks the list, so the next
                                    // Worker starts at the following OID.
                                    list.remove(teraCommunicatable);
                                    tcs.add(teraCommunicatable);
                                }
                                objects = tcs;
                                return null;
                            }
                        }

                        // Commits only the objects read by this request, at CONTROLLER_THRESHOLD.
                        @Override
                        protected void workDone() {
                            for (T t : objects) {
                                t.commit(CONTROLLER_THRESHOLD);
                            }
                        }
                    }.work();
                }
            }
        }
    }

    /**
     * Writes the requested objects to the device run by run; unlike the reader, objects are not
     * checked against the model, and each request carries as many serialised objects as fit the
     * buffer.
     */
    private <T extends Communicatable & OIDable & CommitRollback> void setTeraCommunicatable(TeraControllerConstants.SystemRequest systemRequest, Iterable<T> requestedComunicatables, int objectSize, String objectName) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);

        LOG.log(DEBUG, "set{0}(objects={1})", objectName, CollectionUtil.getList(communicatables, OIDable.TRANSFORMER_OID));

        // Each run is written separately: runs of OIDs 3-5 and 9-10 give requests with offsets 3
        // and 9.
        for (List<T> partialList : getSequentialObjects(communicatables)) {
            final List<T> list = new ArrayList<>(partialList);
            if (list.isEmpty()) {
                continue;
            }

            final int start = list.get(0).getOId();
            final int end = list.get(list.size() - 1).getOId();
            Collections.sort(list, OIDable.COMPARATOR_OID);

            while (!list.isEmpty()) {
                new Worker<Void>(this, systemRequest) {
                    private Collection<T> objects = Collections.emptyList();

                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // The offset tells the device the OID of the first serialised object; the
                        // rest follow consecutively because the run has no gaps.
                        final int offset = list.get(0).getOId();
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        final Collection<T> tcs = new ArrayList<>(list.size());
                        final Iterator<T> iterator = list.iterator();
                        int count = 0;
                        // Objects are added while fewer than getBufferSize() - objectSize - 9
                        // bytes are written, leaving room for one more object and nine bytes. E.g.
                        // with a buffer size of 1458 and objects of exactly 120 bytes the limit is
                        // 1329, so 12 objects (1440 bytes) go out per request.
                        while (iterator.hasNext() && baos.size() < (getBufferSize() - objectSize - 9)) {
                            final T teraCommunicatable = iterator.next();
                            teraCommunicatable.writeData(new CfgWriter(baos, getCharset()));
                            tcs.add(teraCommunicatable);
                            // Written objects leave the list while the request is built, which is
                            // what lets the outer while loop end.
                            iterator.remove();
                            ++count;
                        }
                        objects = tcs;
                        // count is the number actually serialised into this request, which can be
                        // less than the run's size.
                        return builder.add2Byte(offset).add2Byte(count).add(baos.toByteArray());
                    }

                    // Commits the objects sent in this request at CONTROLLER_THRESHOLD.
                    @Override
                    protected void workDone() {
                        for (T t : objects) {
                            t.commit(CONTROLLER_THRESHOLD);
                        }
                    }
                }.work();
            }
        }
    }

}
