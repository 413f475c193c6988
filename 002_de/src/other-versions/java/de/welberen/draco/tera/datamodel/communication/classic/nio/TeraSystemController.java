/*
 * Runs request/response exchanges with a Tera switch. Each exchange is an anonymous
 * BasicTeraController.Worker that fills the request body in buildRequest, parses the reply in
 * getResponse and is run with work(). Bulk configuration bytes are pulled in chunks at increasing
 * offsets into a local buffer and handed to the TeraSwitchDataModel only once complete. Lists of
 * OID-indexed objects are split by getSequentialObjects into runs of consecutive OIDs. Each run is
 * read or written in batches sized from getBufferSize() and a per-type object size, and
 * transferred objects are committed at the controller threshold. Time values travel as two-digit
 * BCD bytes, and login credentials are spread bit by bit across a fixed-size access array.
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
import de.welberen.draco.tera.datamodel.communication.classic.TeraControllerConstants;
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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Binds every request to one switch model, which supplies the identifier, the configuration sizes
 * and the containers that replies are read into or requests are written from.
 */
public class TeraSystemController extends BasicTeraController {

    private static final System.Logger LOG = System.getLogger(
            TeraController.class.getName());
    /**
     * Threshold passed to commit for every object read by getTeraCommunicatable or sent by
     * setTeraCommunicatable.
     */
    static final Threshold CONTROLLER_THRESHOLD = Threshold.CONTROLLER;
    private final ConfigDataManager configDataManager;
    private final TeraSwitchDataModel switchDataModel;
    /**
     * Matches the string getTime builds from the device bytes, where each field is a raw byte
     * printed as two hex digits, so a seconds byte of 0x59 appears as "59".
     */
    private static final DateTimeFormatter DF = DateTimeFormatter.ofPattern(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Constructor.
     *
     * @param switchDataModel the relevant data model
     */
    public TeraSystemController(TeraSwitchDataModel switchDataModel) {
        this.switchDataModel = switchDataModel;
        // The manager reference is fetched once here, so this field keeps pointing at the manager
        // the model held when the controller was built.
        this.configDataManager = switchDataModel.getConfigDataManager();
    }

    /**
     * The identifier belongs to the switch model and cannot be set through this controller; every
     * call throws UnsupportedOperationException.
     */
    @Override
    public void setIdentifier(long identifier) {
        throw new UnsupportedOperationException("not supported");
    }

    @Override
    protected long getIdentifier() {
        // Delegates to the switch model, so the identifier returned is whatever the model reports
        // at call time.
        return switchDataModel.getIdentifier();
    }

    protected TeraSwitchDataModel getSwitchDataModel() {
        return switchDataModel;
    }

    protected ConfigDataManager getConfigDataManager() {
        return configDataManager;
    }
    
    // ******************************************************************************************
    // SPECIFIC METHODS
    // ******************************************************************************************
    public void getConfigData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Downloads the full configuration in consecutive GET_CFGDATA chunks starting at offset 0.
        // Each reply is appended to baos until its size reaches the model's configDataSize, and
        // only then is the buffer parsed into the model in IOMode.All. With a configDataSize of 0
        // no request is sent and an empty stream is parsed.
        LOG.log(System.Logger.Level.DEBUG, "getConfigData "
                + getSwitchDataModel().getIdentifier());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// do the communication
		// get the data
        final int CONFIG_BUFFER_SIZE = (getConfigVersion() >= 0x060000) ? 8192 : 1458;
        
        try {
            // Both sizes are reread on every pass, and each successful reply grows baos, which
            // moves the next offset and the loop condition together.
            while (baos.size() < getSwitchDataModel().getConfigMetaData().getConfigDataSize()) {
                new BasicTeraController.Worker<byte[]>(this,
                        TeraControllerConstants.SystemRequest.GET_CFGDATA) {
                    
                    // Initialized when the Worker is constructed, so count is fixed against the
                    // bytes collected so far. The last chunk is cut to exactly the bytes still
                    // missing.
                    private final int count = Math.min(
                            CONFIG_BUFFER_SIZE - 13,
                            getSwitchDataModel().getConfigMetaData().getConfigDataSize() - baos.size());
                    
                    @Override
                    protected CommunicationBuilder.Add buildRequest(
                            CommunicationBuilder.Add builder)
                            throws DeviceConnectionException, ConfigException {
                        
                        // The offset is the number of bytes already collected, so chunks are
                        // requested strictly in order with no gaps or overlaps.
                        return builder.
                                add4Byte(baos.size()).
                                add4Byte(count);
                    }

                    @Override
                    protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                        // The reply echoes the requested offset and count as 4-byte integers ahead
                        // of the data array.
                        int rspOffset = cfgReader.readInteger();
                        int rspCount = cfgReader.readInteger();
                        byte[] rspData = cfgReader.readByteArray();
                        
                        // A reply for a different offset or count throws IllegalArgumentException
                        // before anything is appended, so baos only receives bytes for the
                        // requested position.
                        if (baos.size() != rspOffset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }
                        
                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match");
                        }

                        // Appending here is what advances baos.size(), which serves both as the
                        // next request offset and as the loop's end condition.
                        baos.write(rspData);
                        
                        return null;
                    }

                }.work();
            }
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
        
        // Parsing starts only after every chunk has arrived, so the model reads one contiguous
        // stream rather than partial pieces.
        getSwitchDataModel().readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.All);
    }

    public void getConfigMetaData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Uses the same chunked GET_CFGDATA loop as getConfigData, but bounded by the model's
        // metaSize, with a fixed chunk of at most 1445 bytes, and parsed in IOMode.Meta. Both
        // loops start at offset 0, so this reads the leading metaSize bytes served by the same
        // request type.
        LOG.log(System.Logger.Level.DEBUG, "getConfigMetaData "
                + getSwitchDataModel().getIdentifier());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// do the communication
		// get the data
        try {
            while (baos.size() < getSwitchDataModel().getConfigMetaData().getMetaSize()) {
                new BasicTeraController.Worker<byte[]>(this,
                        TeraControllerConstants.SystemRequest.GET_CFGDATA) {
                    
                    // For example, a metaSize of 2000 is fetched as 1445 bytes, then 555.
                    private final int count = Math.min(
                            1445,
                            getSwitchDataModel().getConfigMetaData().getMetaSize() - baos.size());

                    @Override
                    protected CommunicationBuilder.Add buildRequest(
                            CommunicationBuilder.Add builder)
                            throws DeviceConnectionException, ConfigException {
                        
                        return builder.
                                add4Byte(baos.size()).
                                add4Byte(count);
                    }

                    @Override
                    protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                        int rspOffset = cfgReader.readInteger();
                        int rspCount = cfgReader.readInteger();
                        byte[] rspData = cfgReader.readByteArray();
                        
                        // As in getConfigData, a reply must match the requested offset and count,
                        // or IllegalArgumentException is thrown before the bytes are kept.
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
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
        
        // The bytes are parsed in IOMode.Meta rather than All, matching the shorter range fetched
        // above.
        getSwitchDataModel().readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.Meta);
    }

    public void getSystemData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Sends an empty GET_SYSDATA request and lets the model's system config data read itself
        // directly from the reply, updating the model in place.
        LOG.log(System.Logger.Level.DEBUG, "getSystemData");

        new BasicTeraController.Worker<Void>(this,
                TeraControllerConstants.SystemRequest.GET_SYSDATA) {
            @Override
            protected CommunicationBuilder.Add buildRequest(
                    CommunicationBuilder.Add builder)
                    throws DeviceConnectionException, ConfigException {

                // The request carries no body; only the request code is sent.
                return builder;
            }

            @Override
            protected Void getResponse(CfgReader cfgReader) throws ConfigException {
                getSwitchDataModel().getConfigData().getSystemConfigData().readData(cfgReader);

                return null;
            }

        }.work();
    }

    public void setSystemData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Serializes the model's system config data with the controller charset into a temporary
        // buffer and sends it as the entire request body. No getResponse override is given, so no
        // reply data is parsed here.
        LOG.log(System.Logger.Level.DEBUG, "setSystemData");

        new BasicTeraController.Worker<Void>(this,
                TeraControllerConstants.SystemRequest.SET_SYSDATA) {
            @Override
            protected CommunicationBuilder.Add buildRequest(
                    CommunicationBuilder.Add builder)
                    throws DeviceConnectionException, ConfigException {
                // 1556 is only the initial capacity; the stream grows if the written data is
                // larger.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(1556);
                getSwitchDataModel().getConfigData().getSystemConfigData().writeData(new CfgWriter(baos, getCharset()));
                
                return builder.add(baos.toByteArray());
            }
       }.work();
    }

    public void getPortData(Iterable<PortData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Reads the requested ports in batches. The model's full port list is the OID lookup
        // table, and 20 is the per-object byte size used to work out how many ports fit in one
        // request.
        LOG.log(System.Logger.Level.DEBUG, "getPortData "
                + getSwitchDataModel().getIdentifier());

        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_PORTDATA, requestedDatas, 
                CollectionUtil.getList(getSwitchDataModel().getConfigData().getPortDatas()), 20, "PortData");
    }

    public void getCpuData(Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Reads CPU objects in batches, using the model's CPU list as the lookup table and 120
        // bytes per object.
        LOG.log(System.Logger.Level.DEBUG, "getCpuData");

        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_CPUDATA, requestedDatas, 
                CollectionUtil.getList(getSwitchDataModel().getConfigData().getCpuDatas()), 120, "CpuData");
    }

    public void setCpuData(Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Writes the given CPU objects with the same 120-byte object size. The set path takes no
        // full list, so the objects' own OIDs define the ranges sent.
        LOG.log(System.Logger.Level.DEBUG, "setCpuData");

        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_CPUDATA, requestedDatas, 120, "CpuData");
    }

    public void getConsoleData(Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Reads console objects at 768 bytes each, so far fewer fit per request than for smaller
        // types.
        LOG.log(System.Logger.Level.DEBUG, "getConsoleData");

        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_CONDATA, requestedDatas, 
                CollectionUtil.getList(getSwitchDataModel().getConfigData().getConsoleDatas()), 768, "ConsoleData");
    }

    public void setConsoleData(Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Writes console objects, packing them with the same 768-byte object size used for
        // reading.
        LOG.log(System.Logger.Level.DEBUG, "setConsoleData");

        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_CONDATA, requestedDatas, 768, "ConsoleData");
    }

    public void getExtenderData(Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Reads extender objects at 240 bytes each, looked up in the model's extender list.
        LOG.log(System.Logger.Level.DEBUG, "getExtenderData");

        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_EXTDATA, requestedDatas, 
                CollectionUtil.getList(getSwitchDataModel().getConfigData().getExtenderDatas()), 240, "ExtenderData");
    }

    public void setExtenderData(Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Writes extender objects with the 240-byte object size.
        LOG.log(System.Logger.Level.DEBUG, "setExtenderData");

        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_EXTDATA, requestedDatas, 240, "ExtenderData");
    }

    public void getUserData(Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Reads user objects at 1092 bytes each, the largest object size used by this controller.
        LOG.log(System.Logger.Level.DEBUG, "getUserData");

        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_USERDATA, requestedDatas, 
                CollectionUtil.getList(getSwitchDataModel().getConfigData().getUserDatas()), 1092, "UserData");
    }

    public void setUserData(Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Writes user objects with the 1092-byte object size.
        LOG.log(System.Logger.Level.DEBUG, "setUserData");

        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_USERDATA, requestedDatas, 1092, "UserData");
    }

    public void getRemoteData(Iterable<RemoteData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Reads remote objects at 360 bytes each, looked up in the model's remote list.
        LOG.log(System.Logger.Level.DEBUG, "getRemoteData");

        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_REMDATA, requestedDatas, 
                CollectionUtil.getList(getSwitchDataModel().getConfigData().getRemoteDatas()), 360, "RemoteData");
    }

    public void setRemoteData(Iterable<RemoteData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Writes remote objects with the 360-byte object size.
        LOG.log(System.Logger.Level.DEBUG, "setRemoteData");

        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_REMDATA, requestedDatas, 360, "RemoteData");
    }

    public void getModuleData(Iterable<ModuleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Module objects are looked up in the switch module data rather than the config data, at
        // 48 bytes per module.
        LOG.log(System.Logger.Level.DEBUG, "getModuleData " + getSwitchDataModel().getIdentifier());

        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_MODLIST, requestedDatas, 
                CollectionUtil.getList(getSwitchDataModel().getSwitchModuleData().getModuleDatas()), 48, "ModuleData");
    }

    public void getModuleData(Iterable<ModuleData> requestedDatas, Iterable<ModuleData> allCommunicatables) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Variant where the caller supplies the collection used to look up modules by OID. Every
        // requested module must be in it, or a ConfigException is thrown before anything is read.
        LOG.log(System.Logger.Level.DEBUG, "getModuleData " + getSwitchDataModel().getIdentifier());

        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_MODLIST, requestedDatas, 
                CollectionUtil.getList(allCommunicatables), 48, "ModuleData");
    }

    public LocalDateTime getTime() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Sends an empty GET_TIME request and decodes seven reply bytes into a LocalDateTime. It
        // returns null when the bytes do not form a valid date and time.
        LOG.log(System.Logger.Level.DEBUG, "getTime");

        return new BasicTeraController.Worker<LocalDateTime>(this,
                TeraControllerConstants.SystemRequest.GET_TIME) {
            @Override
            protected CommunicationBuilder.Add buildRequest(
                    CommunicationBuilder.Add builder)
                    throws DeviceConnectionException, ConfigException {

                return builder;
            }

            @Override
            protected LocalDateTime getResponse(CfgReader cfgReader) throws ConfigException {

                // The bytes arrive in the order seconds, minutes, hours, weekday, day, month,
                // year. Masking with 0xFF turns each signed byte into 0 to 255 before formatting.
                int rspSeconds = 0xFF & cfgReader.readByteValue();
                int rspMinutes = 0xFF & cfgReader.readByteValue();
                int rspHours = 0xFF & cfgReader.readByteValue();
                int rspDayWeek = 0xFF & cfgReader.readByteValue();
                int rspDay = 0xFF & cfgReader.readByteValue();
                int rspMonth = 0xFF & cfgReader.readByteValue();
                int rspYear = 0xFF & cfgReader.readByteValue();

                // Each byte holds two BCD digits, so printing it as two hex digits yields its
                // decimal value; 0x45 prints as "45". The year byte gives only the last two digits
                // and is prefixed with "20". The weekday byte is read to keep the reader in step
                // but is not put into the string.
                String sDateTime = String.format("20%02X-%02X-%02X %02X:%02X:%02X",
                        rspYear,
                        rspMonth,
                        rspDay,
                        rspHours,
                        rspMinutes,
                        rspSeconds);

                // A byte that is not valid BCD, such as 0x5A giving "5A", or an impossible value
                // such as month byte 0x13, fails to parse. The exception is logged and null is
                // returned instead of being thrown.
                try {
                    return LocalDateTime.parse(sDateTime, DF);
                } catch (IllegalArgumentException | DateTimeParseException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                }
                
                return null;
            }

        }.work();
    }

    public void setTime(final LocalDateTime date) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Encodes the given date as seven BCD bytes in the same order that getTime reads them.
        LOG.log(System.Logger.Level.DEBUG, "setTime");

        new BasicTeraController.Worker<Void>(this,
                TeraControllerConstants.SystemRequest.SET_TIME) {
            @Override
            protected CommunicationBuilder.Add buildRequest(
                    CommunicationBuilder.Add builder)
                    throws DeviceConnectionException, ConfigException {
                // java.time numbers weekdays from 1 for Monday to 7 for Sunday, and that number is
                // sent unchanged.
                final int dayOfWeek = date.getDayOfWeek().getValue();

                // Printing each field in decimal and reparsing the text as hex packs it into BCD,
                // so 45 seconds becomes "45", which is parsed as 0x45. The year is reduced modulo
                // 100 so that only its last two digits are sent.
                return builder.
                        add1Byte(Integer.parseInt("" + date.getSecond(), 16)).
                        add1Byte(Integer.parseInt("" + date.getMinute(), 16)).
                        add1Byte(Integer.parseInt("" + date.getHour(), 16)).
                        add1Byte(Integer.parseInt("" + dayOfWeek, 16)).
                        add1Byte(Integer.parseInt("" + date.getDayOfMonth(), 16)).
                        add1Byte(Integer.parseInt("" + date.getMonth().getValue(), 16)).
                        add1Byte(Integer.parseInt("" + (date.getYear() % 100), 16));
            }
        }.work();
    }

    public void activateConfig(int configNr) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Sent as an IoCardRequest.SET_CMD rather than a system request. The body is three 4-byte
        // values: the fixed command value 0x05, the config number, and zero.
        LOG.log(System.Logger.Level.DEBUG, "activateConfig");

        new BasicTeraController.Worker<Void>(this,
                TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(
                    CommunicationBuilder.Add builder)
                    throws DeviceConnectionException, ConfigException {
                
                return builder.
                        add4Byte(0x05).
                        add4Byte(configNr).
                        add4Byte(0x0);
            }
            
        }.work();
    }

    public void saveConfig(int configNr) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Sends the config number as a 2-byte value in a SAVE_CONFIG request; no reply data is
        // parsed.
        LOG.log(System.Logger.Level.DEBUG, "saveConfig");

        new BasicTeraController.Worker<Void>(this,
                TeraControllerConstants.SystemRequest.SAVE_CONFIG) {
            @Override
            protected CommunicationBuilder.Add buildRequest(
                    CommunicationBuilder.Add builder)
                    throws DeviceConnectionException, ConfigException {
                
                return builder.
                        add2Byte(configNr);
            }
            
        }.work();
    }

    public void getMatData(Iterable<MatrixData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Reads matrix objects in batches, at 60 bytes each, from the model's matrix list.
        LOG.log(System.Logger.Level.DEBUG, "getMatData "
                + getSwitchDataModel().getIdentifier());

        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_MATDATA, requestedDatas, 
                CollectionUtil.getList(getSwitchDataModel().getConfigData().getMatrixDatas()), 60, "MatrixData");
    }

    public void getGridData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Fetches 60 bytes located directly after the configuration data with a single GET_CFGDATA
        // request. It reads them into the grid data and then commits the whole switch model.
        LOG.log(System.Logger.Level.DEBUG, "getGridData "
                + getSwitchDataModel().getIdentifier());

        try {
            new BasicTeraController.Worker<byte[]>(this,
                    TeraControllerConstants.SystemRequest.GET_CFGDATA) {

                // The offset equals configDataSize, so this request covers the bytes just past the
                // range that getConfigData collects.
                private final int offset = getSwitchDataModel().getConfigMetaData().getConfigDataSize();
                private static final int COUNT = 60;

                @Override
                protected CommunicationBuilder.Add buildRequest(
                        CommunicationBuilder.Add builder)
                        throws DeviceConnectionException, ConfigException {

                    return builder.
                            add4Byte(offset).
                            add4Byte(COUNT);
                }

                @Override
                protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                    int rspOffset = cfgReader.readInteger();
                    int rspCount = cfgReader.readInteger();

                    // Offset and count must echo the request; otherwise IllegalArgumentException
                    // is thrown before the grid data is touched.
                    if (offset != rspOffset) {
                        throw new IllegalArgumentException("Offset does not match!");
                    }

                    if (rspCount != COUNT) {
                        throw new IllegalArgumentException("Count does not match");
                    }

                    getSwitchDataModel().getConfigData().getGridData().readData(cfgReader);
                    // The commit threshold is Threshold.CONTROLLER when the model equals
                    // AbstractData.THRESHOLD_UI_LOCAL_CHANGES, and Threshold.ALL otherwise.
                    getSwitchDataModel().commit(getSwitchDataModel().equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES) ? Threshold.CONTROLLER : Threshold.ALL);
                    
                    return null;
                }
            }.work();
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
    }

    public ResourceInfoData getResourceInfo(final int level1) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Requests resource information for level1 and returns a ResourceInfoData parsed from the
        // reply.
        LOG.log(System.Logger.Level.DEBUG, "getResourceInfo");
        
        try {
            ResourceInfoData rid = new BasicTeraController.Worker<ResourceInfoData>(this,
                    TeraControllerConstants.SystemRequest.GET_RESINFO) {
                        
                        @Override
                        protected CommunicationBuilder.Add buildRequest(
                                CommunicationBuilder.Add builder)
                                throws DeviceConnectionException, ConfigException {

                            // level1 is sent as 4 bytes for config versions at or above 0x060000
                            // and as a single byte below that.
                            return (getConfigVersion() >= 0x060000) ? builder.add4Byte(level1) : builder.add1Byte(level1);
                        }

                        @Override
                        protected ResourceInfoData getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                            // A new container is created on every call and built with the current
                            // config version before it reads the reply; the model is not updated.
                            ResourceInfoData rid = new ResourceInfoData(getConfigVersion());

                            rid.readData(cfgReader);

                            return rid;
                        }
                    }.work();

            return rid;
        } catch (DeviceConnectionException ex) {
            throw ex;
        }
    }
    
    public boolean isEncodingEnabled(final int statusEncodingBit) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Reuses the GET_SYSDATA request but interprets only the first 4-byte status word. It
        // returns whether the bits given in statusEncodingBit are set there, and the model is left
        // untouched.
        LOG.log(System.Logger.Level.DEBUG, "isGB2312EncodingEnabled");
        
        return new BasicTeraController.Worker<Boolean>(this, 
                TeraControllerConstants.SystemRequest.GET_SYSDATA) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(
                            CommunicationBuilder.Add builder)
                            throws DeviceConnectionException, ConfigException {
                        
                        return builder;
                    }

                    @Override
                    protected Boolean getResponse(CfgReader cfgReader) throws ConfigException {
                        final int status = cfgReader.readInteger();
                       
                        // The rest of the system data is read and discarded, so the reply is
                        // consumed to its end.
                        while (cfgReader.available() > 0) {
                            cfgReader.readByteValue();
                        }
                        
                        return Utilities.areBitsSet(status, statusEncodingBit);
                    }
        }.work();
    }

    public void getFunctionKeyData(Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Reads function key objects at 8 bytes each, from the model's function key list.
        LOG.log(System.Logger.Level.DEBUG, "getFunctionKeyData");

        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_FKEYDATA, requestedDatas,
                CollectionUtil.getList(getSwitchDataModel().getConfigData().getFunctionKeyDatas()), 8, "FunctionKeyData");
    }

    public void setFunctionKeyData(Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Writes function key objects with the same 8-byte object size.
        LOG.log(System.Logger.Level.DEBUG, "setFunctionKeyData");

        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_FKEYDATA, requestedDatas, 8, "FunctionKeyData");
    }
    
    @Override
    public void setLevel(final int level) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Sends the level as a single 4-byte value in a SET_LEVEL request; no reply data is
        // parsed.
        LOG.log(System.Logger.Level.DEBUG, "setLevel "
                + getSwitchDataModel().getIdentifier());

        new BasicTeraController.Worker<Void>(this,
                TeraControllerConstants.SystemRequest.SET_LEVEL) {
            @Override
            protected CommunicationBuilder.Add buildRequest(
                    CommunicationBuilder.Add builder)
                    throws DeviceConnectionException, ConfigException {

                return builder.add4Byte(level);
            }
        }.work();
    }

    public void getLicense() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Collects the GET_LICENCE reply bytes in one request and then parses them into the
        // model's license data.
        LOG.log(System.Logger.Level.DEBUG, "getLicense");
        
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try {
            new BasicTeraController.Worker<byte[]>(this, 
                    TeraControllerConstants.SystemRequest.GET_LICENCE) {
                        @Override
                        protected CommunicationBuilder.Add buildRequest(
                                CommunicationBuilder.Add builder)
                                throws DeviceConnectionException, ConfigException {

                            return builder;
                        }

                        @Override
                        protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                            // Only copies the reply bytes; parsing is deferred until the Worker
                            // has finished.
                            baos.write(cfgReader.readByteArray());
                            
                            return null;
                        }
            }.work();
        } catch (DeviceConnectionException dce) {
            throw dce;
        }

        // A new CfgReader over the copied bytes, using the controller charset, lets the license
        // data read them after the exchange has completed.
        getSwitchDataModel().getLicenseData().read(new CfgReader(new ByteArrayInputStream(baos.toByteArray()), false, getCharset()));
    }

    public Integer setLicenseKey(final String key) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Sends the key string and returns the 4-byte integer from the reply.
        LOG.log(System.Logger.Level.DEBUG, "setLicenseKey");
        
        return new BasicTeraController.Worker<Integer>(this,
                TeraControllerConstants.SystemRequest.SET_LICENCEKEY) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(
                            CommunicationBuilder.Add builder)
                            throws DeviceConnectionException, ConfigException {

                        return builder.add(key);
                    }

                    @Override
                    protected Integer getResponse(CfgReader cfgReader) throws IOException, ConfigException {

                        return cfgReader.readInteger();
                    }
        }.work();
    }

    public byte[] getAccess(final String user, final String pwd, final boolean extendedSize) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Packs the user name and password into one bit-interleaved access array of 32 bytes, or
        // 64 when extendedSize is set. It sends the array with GET_ACCESS and returns the raw
        // reply bytes.
        LOG.log(System.Logger.Level.DEBUG, "getAccess");
        
        return new BasicTeraController.Worker<byte[]>(this,
                TeraControllerConstants.SystemRequest.GET_ACCESS) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(
                            CommunicationBuilder.Add builder)
                            throws DeviceConnectionException, ConfigException {
                        // The user is encoded starting at bit 0 of each access byte and the
                        // password starting at bit 4, so both share the same bytes in separate bit
                        // positions.
                        final byte[] access = new byte[extendedSize ? 64 : 32];

                        // Fill access bytes for user
                        encode(access, user, 0x00);

                        // Fill access bytes for password
                        encode(access, pwd, 0x04);

                        return builder.add(access);
                    }

                    @Override
                    protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {

                        return cfgReader.readByteArray();
                    }

                    // Spreads each character byte over eight consecutive access bytes, one source
                    // bit per access byte, placed at bit position shift. For example, a user
                    // character 'A' (0x41, bits 0 and 6 set) sets bit 0 of access[0] and of
                    // access[6]. After 4 characters, or 8 with extendedSize, the whole array has
                    // been used at this bit position. block then resets to 0 and shift moves up
                    // one, so the fifth user character lands in bit 1 of access[0..7].
                    private void encode(final byte[] access, final String name, int shift) {
                        int block = 0;
                        // The name is converted with the controller charset, so a character that
                        // encodes to several bytes takes several eight-byte slots.
                        final byte[] bytes = name.getBytes(getCharset());

                        for (int idx = 0; idx < bytes.length; idx++) {
                            for (int i = 0; i < 8; i++) {
                                int mask = 1 << i;
                                byte b = (byte) ((bytes[idx] & mask) == mask ? 0x01 : 0x00);
                                // OR-ing keeps the bits already placed by earlier characters and
                                // by the other name.
                                access[i + block] |= b << shift;
                            }

                            block += 8;
                            if ((idx + 1) % (extendedSize ? 8 : 4) == 0) {
                                shift++;
                                block = 0;
                            }
                        }
                    }
        }.work();
    }

    public void getLanData(Iterable<LanData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Reads LAN objects at 68 bytes each, from the model's LAN list.
        LOG.log(System.Logger.Level.DEBUG, "getLanData");

        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_LANDATA, requestedDatas, 
                CollectionUtil.getList(getSwitchDataModel().getConfigData().getLanDatas()), 68, "LanData");
    }

    /**
     * Groups objects into runs of consecutive OIDs. Nulls and equal objects are dropped through a
     * set, the rest are sorted by OID, and a new run starts wherever the gap to the previous OID
     * exceeds 1. For OIDs 3, 4, 5, 9, 10 the result is [3, 4, 5] and [9, 10]; an empty input gives
     * an empty collection.
     */
    private static <T extends OIDable> Collection<List<T>> getSequentialObjects(final Iterable<T> iterable) {
        final List<T> objectList = CollectionUtil.getListWithoutNull(CollectionUtil.getSet(iterable));

        if (objectList.isEmpty()) {
            return Collections.emptyList();
        }

        final Collection<List<T>> sequentialObjects = new ArrayList<>();
        // Sorting is required because the gap test compares each object only with the last one
        // added to the current run.
        Collections.sort(objectList, OIDable.COMPARATOR_OID);
        List<T> partialList = null;

        for (T object : objectList) {
            if (null == partialList) {
                partialList = new ArrayList<>();
            } else {
                // Distinct objects with equal OIDs give a difference of 0 and stay in the same
                // run.
                if (object.getOId() - partialList.get(partialList.size() - 1).getOId() > 1) {
                    sequentialObjects.add(partialList);
                    partialList = new ArrayList<>();
                }
            }

            partialList.add(object);
        }

        // Adds the final run, which the loop itself never closes.
        if (partialList != null && !partialList.isEmpty()) {
            sequentialObjects.add(partialList);
        }

        return sequentialObjects;
    }

    public FeatureData getFeature() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        // Sends an empty GET_FEATURE request and returns a new FeatureData read from the reply.
        LOG.log(System.Logger.Level.DEBUG, "getFeature");

        return new BasicTeraController.Worker<FeatureData>(this,
                TeraControllerConstants.SystemRequest.GET_FEATURE) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(
                            CommunicationBuilder.Add builder)
                            throws DeviceConnectionException, ConfigException {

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
     * Reads the requested objects from the device in place. Each run of consecutive OIDs is
     * fetched with as many requests as the buffer size requires, and each object reads its own
     * record from the reply. Objects read by a request are committed at CONTROLLER_THRESHOLD in
     * workDone. allCommunicatables serves as the OID lookup table.
     */
    private <T extends Communicatable & OIDable & CommitRollback> void getTeraCommunicatable(
            final TeraControllerConstants.SystemRequest systemRequest, final Iterable<T> requestedComunicatables, 
            final Collection<T> allCommunicatables, final int objectSize, final String objectName) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);
        
        final Map<Integer, T> objectMap = Utilities.getOidMap(allCommunicatables);
        // Every requested object must be among allCommunicatables, compared by value before any
        // request is sent. Otherwise ConfigException -7 is thrown and nothing is read.
        if (!objectMap.values().containsAll(communicatables)) {
            throw new ConfigException(-7,
                    "Not all requested " + objectName + " can be retrieved");
        }
        
        // Splitting into runs is needed because each request names only a start OID and a count,
        // so the OIDs it covers must be contiguous.
        for (List<T> partialList : getSequentialObjects(communicatables)) {
            final List<T> list = new ArrayList<>(partialList);
            
            if (list.isEmpty()) {
                continue;
            }
            
            final int oidLower = list.get(0).getOId();
            final int oidUpper = list.get(list.size() - 1).getOId();
            Collections.sort(list, OIDable.COMPARATOR_OID);

            // Each successful reply removes its objects from list, so every pass handles the next
            // batch at the front of the run.
            while (!list.isEmpty()) {
                new BasicTeraController.Worker<Void>(this, systemRequest) {
                    private Collection<T> objects = Collections.emptyList();
                    // Field initializers run when the Worker is created, so offset and count
                    // reflect the list as it stands before this request.
                    private final int offset = list.get(0).getOId();
                    // The batch size is the buffer size less 9 bytes, divided by objectSize. If
                    // getBufferSize() returned 1458, CpuData at 120 bytes would give 1449 / 120 =
                    // 12 objects per request, so a run of 30 would take batches of 12, 12 and 6.
                    private final int count = Math.min(list.size(), (getBufferSize() - 9) / objectSize);
                    
                    @Override
                    protected CommunicationBuilder.Add buildRequest(
                            CommunicationBuilder.Add builder)
                            throws DeviceConnectionException, ConfigException {

                        // Offset and count are sent as 2-byte values.
                        return builder.
                                add2Byte(offset).
                                add2Byte(count);
                    }

                    @Override
                    protected Void getResponse(CfgReader cfgReader) throws ConfigException {
                        final int rspOffset = cfgReader.read2ByteValue();
                        final int rspCount = cfgReader.read2ByteValue();
                        final Collection<T> tcs = new ArrayList<>(rspCount);

                        // A reply for a different range throws IllegalArgumentException before any
                        // object is read.
                        if (rspOffset != offset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }
                        
                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match!");
                        }

                        for (int i = 0; i < count; i++) {
                            // Objects are taken from the lookup map by OID; within a run of
                            // distinct OIDs, offset + i names the next requested object.
                            final T teraCommunicatable = objectMap.get(offset + i);
                            teraCommunicatable.readData(cfgReader);
                            // Removing each object that has been read from list is what moves the
                            // outer loop forward. The objects are also kept in tcs for the commit
                            // in workDone.
                            list.remove(teraCommunicatable);
                            tcs.add(teraCommunicatable);
                        }
                        
                        objects = tcs;
                        
                        return null;
                    }
                    
                    @Override
                    protected void workDone() {
                        for (T t: objects) {
                            t.commit(CONTROLLER_THRESHOLD);
                        }
                    }
                }.work();
            }
        }
    }
 
    /**
     * Writes the given objects to the device run by run. Each request packs as many serialized
     * objects as fit in the buffer, and the objects sent are committed at CONTROLLER_THRESHOLD. No
     * lookup table is used, so the objects' own OIDs define the ranges sent.
     */
    private <T extends Communicatable & OIDable & CommitRollback> void setTeraCommunicatable(
            final TeraControllerConstants.SystemRequest systemRequest, final Iterable<T> requestedComunicatables, 
            final int objectSize, final String objectName) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException {
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);
        // Logs the object name and the sorted OIDs; System.Logger fills {0} and {1} using
        // MessageFormat.
        LOG.log(System.Logger.Level.DEBUG,
                "set{0}(objects={1})",
                objectName,
                CollectionUtil.getList(communicatables, OIDable.TRANSFORMER_OID));
        
        for (List<T> partialList : getSequentialObjects(communicatables)) {
            final List<T> list = new ArrayList<>(partialList);
            
            if (list.isEmpty()) {
                continue;
            }
            
            final int oidLower = list.get(0).getOId();
            final int oidUpper = list.get(list.size() - 1).getOId();
            Collections.sort(list, OIDable.COMPARATOR_OID);

            while (!list.isEmpty()) {
                new BasicTeraController.Worker<Void>(this, systemRequest) {
                    private Collection<T> objects = Collections.emptyList();
                    
                    @Override
                    protected CommunicationBuilder.Add buildRequest(
                            CommunicationBuilder.Add builder)
                            throws DeviceConnectionException, ConfigException {

                        // The offset is taken from the front of list, which after earlier batches
                        // is the first object not yet sent.
                        final int offset = list.get(0).getOId();
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        final Collection<T> tcs = new ArrayList<>(list.size());
                        Iterator<T> iterator = list.iterator();
                        int count = 0;

                        // The size test runs before each write, so another object is added only
                        // while the buffer is still below getBufferSize() - objectSize - 9. If
                        // each object writes objectSize bytes and getBufferSize() returned 1458,
                        // ConsoleData at 768 bytes gets one object per request, because 768 is
                        // already past the limit of 681.
                        while (iterator.hasNext() && baos.size() < getBufferSize() - objectSize - 9) {
                            final T teraCommunicatable = iterator.next();
                            teraCommunicatable.writeData(new CfgWriter(baos, getCharset()));
                            tcs.add(teraCommunicatable);
                            // Removing through the iterator shrinks list in place, which is what
                            // eventually ends the outer while loop.
                            iterator.remove();
                            count++;
                        }

                        objects = tcs;
                        
                        // The count sent is the number of objects serialized, not a byte length;
                        // because the run is consecutive, they cover OIDs offset through offset +
                        // count - 1.
                        return builder.
                                add2Byte(offset).
                                add2Byte(count).
                                add(baos.toByteArray());
                    }
                    
                    @Override
                    protected void workDone() {
                        // Only the objects actually placed into this request are committed.
                        for (T t: objects) {
                            t.commit(CONTROLLER_THRESHOLD);
                        }
                    }
                }.work();
            }
        }
    }
}
