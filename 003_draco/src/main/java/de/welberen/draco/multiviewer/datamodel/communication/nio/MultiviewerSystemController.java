/*
 * Exchanges configuration, system, user, input, output, time, access and video data with a
 * multiviewer device on behalf of one MultiviewerSwitchDataModel. Each public operation builds an
 * anonymous Worker for one request type: buildRequest appends the payload, getResponse parses the
 * reply, and workDone commits objects that were transferred. Large binary blocks are fetched in
 * chunks at a running offset into a ByteArrayOutputStream and handed to the switch data model once
 * complete. Lists of OID-numbered objects are sorted, split into runs of consecutive OIDs, and
 * sent or fetched in size-limited batches. Successful transfers are committed with
 * CONTROLLER_THRESHOLD.
 */
package de.welberen.draco.multiviewer.datamodel.communication.nio;

import de.welberen.draco.common.collection.util.CollectionUtil;
import de.welberen.draco.common.feature.OIDable;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.communication.ControllerConstants;
import de.welberen.draco.multiviewer.datamodel.datacontainer.ConfigData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.OutputData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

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

public class MultiviewerSystemController extends BasicController {
    
    /**
     * Receives FINEST traces of every request plus SEVERE entries when a device time cannot be
     * parsed.
     */
    private static final Logger LOG = Logger.getLogger(MultiviewerSystemController.class.getName());

    /**
     * Threshold passed to commit on every object that getTeraCommunicatable or
     * setTeraCommunicatable transferred.
     */
    static final Threshold CONTROLLER_THRESHOLD = Threshold.CONTROLLER;
    
    /**
     * Taken from the switch data model in the constructor, so it is the manager that model held at
     * construction time.
     */
    private final ConfigDataManager configDataManager;
    /**
     * Supplies the device identifier, the metadata sizes that drive chunked reads, and the
     * containers that replies are read into.
     */
    private final MultiviewerSwitchDataModel switchDataModel;

    /**
     * Matches the "yyyy-MM-dd HH:mm:ss" string that getTime assembles from the reply bytes.
     */
    private static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The switch data model must be non-null, because its config data manager is read here
     * straight away.
     */
    public MultiviewerSystemController(MultiviewerSwitchDataModel switchDataModel) {
        this.configDataManager = switchDataModel.getConfigDataManager();
        this.switchDataModel = switchDataModel;
    }

    /**
     * The identifier always comes from the switch data model, so setting it here is rejected with
     * UnsupportedOperationException.
     */
    @Override
    public void setIdentifier(long identifier) {
        throw new UnsupportedOperationException("not supported");
    }

    @Override
    protected long getIdentifier() {
        // Delegates so that requests always address the device of the wrapped switch data model.
        return switchDataModel.getIdentifier();
    }

    protected MultiviewerSwitchDataModel getSwitchDataModel() {
        return switchDataModel;
    }

    protected ConfigDataManager getConfigDataManager() {
        return configDataManager;
    }
    
    /**
     * Fetches the whole configuration block in chunks and then loads it with IOMode.All. The loop
     * re-reads getConfigDataSize before every chunk and asks for at most 1445 bytes at offset
     * baos.size(). For a size of 3000 that gives requests of 1445, 1445 and 110 bytes. The block
     * is parsed only after the loop ends, so a failed chunk leaves the model unchanged.
     */
    public void getConfigData() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getConfigData " + switchDataModel.getIdentifier());
           
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try {
            while (baos.size() < switchDataModel.getConfigMetaData().getConfigDataSize()) {            
                new Worker<byte[]>(this, ControllerConstants.SystemRequest.GET_CFGDATA) {
                    
                    // Fixed when the Worker is constructed, so buildRequest and the count check in
                    // getResponse use the same value even though baos grows while the reply is
                    // handled.
                    private final int count = Math.min(1445, switchDataModel.getConfigMetaData().getConfigDataSize() - baos.size());

                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // Requests count bytes starting at the current buffer length, which is
                        // exactly the number of bytes already received.
                        return builder
                                .add4Byte(baos.size())
                                .add4Byte(count);
                    }

                    @Override
                    protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                        final int rspOffset = cfgReader.readInteger();
                        final int rspCount = cfgReader.readInteger();
                        final byte[] rspData = cfgReader.readByteArray();

                        // The device echoes offset and count; a mismatch throws
                        // IllegalArgumentException before anything is appended, so the buffer
                        // never holds misplaced bytes.
                        if (baos.size() != rspOffset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }
                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match");
                        }
                        // Appending advances baos.size(), which moves the next chunk's offset and
                        // eventually ends the while loop.
                        baos.write(rspData);

                        return null;
                    }
                }.work();
            }
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
        
        // Parsing happens once, on the assembled bytes, so partial chunks are never passed to
        // readData.
        switchDataModel.readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.All);
    }
    
    /**
     * Same chunked GET_CFGDATA transfer as getConfigData, but bounded by getMetaSize and loaded
     * with IOMode.Meta, so only the leading metadata part is fetched.
     */
    public void getConfigMetaData() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getConfigMetaData " + switchDataModel.getIdentifier());
           
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            while (baos.size() < switchDataModel.getConfigMetaData().getMetaSize()) {
                new Worker<byte[]>(this, ControllerConstants.SystemRequest.GET_CFGDATA) {
                    
                    // Capped at 1445 bytes per request and at the metadata bytes still missing; a
                    // metadata size of 1500 gives chunks of 1445 and 55.
                    private final int count = Math.min(1445, switchDataModel.getConfigMetaData().getMetaSize() - baos.size());

                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder
                                .add4Byte(baos.size())
                                .add4Byte(count);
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
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
        
        // The assembled metadata is read through the switch data model with IOMode.Meta.
        switchDataModel.readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.Meta);
    }

    /**
     * Sends an empty GET_SYSDATA request and lets the system config container parse the reply in
     * place.
     */
    public void getSystemData() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getSystemData");

        new Worker<Void>(this, ControllerConstants.SystemRequest.GET_SYSDATA) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected Void getResponse(CfgReader cfgReader) throws ConfigException {
                switchDataModel.getConfigData().getSystemConfigData().readData(cfgReader);
                return null;
            }
        }.work();
    }

    /**
     * Serialises the current system config container with the controller's charset and sends the
     * bytes as the SET_SYSDATA payload.
     */
    public void setSystemData() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setSystemData");

        new Worker<Void>(this, ControllerConstants.SystemRequest.SET_SYSDATA) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // 2064 is only the initial buffer capacity; ByteArrayOutputStream grows if
                // writeData produces more.
                final ByteArrayOutputStream baos = new ByteArrayOutputStream(2064);
                switchDataModel.getConfigData().getSystemConfigData().writeData(new CfgWriter(baos, getCharset()));
                return builder.add(baos.toByteArray());
            }
        }.work();
    }

    /**
     * Fetches the requested users in batches. Every requested object must belong to the model's
     * own user list, otherwise getTeraCommunicatable throws a ConfigException.
     */
    public void getUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getUserData");

        getTeraCommunicatable(ControllerConstants.SystemRequest.GET_USERDATA, requestedDatas, CollectionUtil.<UserData>getList(switchDataModel.getConfigData().getUserDatas()), MultiviewerConstants.User.SIZE, "UserData");
    }

    /**
     * Writes the requested users to the device in OID-contiguous batches and commits each batch
     * after its request completes.
     */
    public void setUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setUserData");

        setTeraCommunicatable(ControllerConstants.SystemRequest.SET_USERDATA, requestedDatas, MultiviewerConstants.User.SIZE, "UserData");
    }

    /**
     * Reads the device clock as seven bytes in the order seconds, minutes, hours, day of week,
     * day, month and two-digit year. Returns null when the bytes do not form a valid time.
     */
    public LocalDateTime getTime() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getTime");

        return new Worker<LocalDateTime>(this, ControllerConstants.SystemRequest.GET_TIME) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected LocalDateTime getResponse(CfgReader cfgReader) throws ConfigException {

                // Masking with 0xFF turns a signed byte into 0..255 so the %02X formatting below
                // never sees a negative value.
                final int rspSeconds = 0xFF & cfgReader.readByteValue();
                final int rspMinutes = 0xFF & cfgReader.readByteValue();
                final int rspHours = 0xFF & cfgReader.readByteValue();
                final int rspDayWeek = 0xFF & cfgReader.readByteValue();
                final int rspDay = 0xFF & cfgReader.readByteValue();
                final int rspMonth = 0xFF & cfgReader.readByteValue();
                final int rspYear = 0xFF & cfgReader.readByteValue();

                // Each byte is printed as two hex digits and read back as decimal digits, so a
                // minute byte of 0x45 becomes "45". The year is prefixed with "20". The day of
                // week is read but left out of the string.
                String sDateTime = String.format("20%02X-%02X-%02X %02X:%02X:%02X", rspYear, rspMonth, rspDay, rspHours, rspMinutes, rspSeconds);
                try {
                    // A byte with a digit above 9, such as 0x1A, yields "1A"; parsing then fails
                    // and the catch below logs it and returns null instead of throwing.
                    return LocalDateTime.parse(sDateTime, DF);
                } catch (IllegalArgumentException | DateTimeParseException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
                return null;
            }
        }.work();
    }

    /**
     * Sets the device clock to the local time of this machine.
     */
    public void setTime() throws DeviceConnectionException, ConfigException, BusyException {
        setTime(LocalDateTime.now());
    }

    /**
     * Sends the date as seven bytes in the same order that getTime reads them.
     */
    public void setTime(final LocalDateTime date) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setTime");

        new Worker<Void>(this, ControllerConstants.SystemRequest.SET_TIME) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // java.time numbers days of the week from 1 for Monday to 7 for Sunday, and that
                // value is sent unchanged.
                final int dayOfWeek = date.getDayOfWeek().getValue();
                // Parsing the decimal text as hex produces the inverse of getTime's decoding:
                // second 45 becomes Integer.parseInt("45", 16) = 69 = 0x45. Year % 100 keeps two
                // digits, so the year 2024 is sent as 0x24.
                return builder
                        .add1Byte(Integer.parseInt("" + date.getSecond(), 16))
                        .add1Byte(Integer.parseInt("" + date.getMinute(), 16))
                        .add1Byte(Integer.parseInt("" + date.getHour(), 16))
                        .add1Byte(Integer.parseInt("" + dayOfWeek, 16))
                        .add1Byte(Integer.parseInt("" + date.getDayOfMonth(), 16))
                        .add1Byte(Integer.parseInt("" + date.getMonth().getValue(), 16))
                        .add1Byte(Integer.parseInt("" + (date.getYear() % 100), 16));
            }
        }.work();
    }

    /**
     * Sends an IoCardRequest.SET_CMD with three 4-byte values: 5, the config number, and 0.
     */
    public void activateConfig(final int configNr) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "activateConfig");

        new Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(5).add4Byte(configNr).add4Byte(0);
            }
        }.work();
    }

    /**
     * The config number goes out as a 2-byte value in the SAVE_CONFIG request.
     */
    public void saveConfig(final int configNr) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "saveConfig");

        new Worker<Void>(this, ControllerConstants.SystemRequest.SAVE_CONFIG) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(configNr);
            }
        }.work();
    }

    /**
     * Issues a single GET_CFGDATA request for the first 48 bytes and returns the integer that
     * follows the echoed offset and count. The buffer is always empty here, so the offset is 0 and
     * the count is min(1445, 48) = 48.
     */
    public int getConfigVersion() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getConfigVersion " + switchDataModel.getIdentifier());
           
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            final int METADATA = 48;
            return new Worker<Integer>(this, ControllerConstants.SystemRequest.GET_CFGDATA) {
                
                private final int count = Math.min(1445, METADATA - baos.size());

                @Override
                protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder
                            .add4Byte(baos.size())
                            .add4Byte(count);
                }

                @Override
                protected Integer getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                    final int rspOffset = cfgReader.readInteger();
                    final int rspCount = cfgReader.readInteger();
                    // The version is read before the remaining data, so it is the first integer of
                    // the returned block.
                    final int version = cfgReader.readInteger();
                    final byte[] rspData = cfgReader.readByteArray();

                    if (baos.size() != rspOffset) {
                        throw new IllegalArgumentException("Offset does not match!");
                    }
                    if (rspCount != count) {
                        throw new IllegalArgumentException("Count does not match");
                    }
                    // The rest of the chunk is still checked and buffered, but only the version is
                    // returned.
                    baos.write(rspData);

                    return version;
                }
            }.work();
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
    }

    /**
     * Packs the user name and password into a 32-byte bit-plane layout, sends it with GET_ACCESS
     * and returns the raw reply bytes.
     */
    public byte[] getAccess(final String user, final String pwd) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getAccess");

        return new Worker<byte[]>(this, ControllerConstants.SystemRequest.GET_ACCESS) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // The user name fills bit planes starting at 0 and the password starts at plane 4,
                // so both can share one 32-byte array as long as neither spills into the other's
                // planes.
                byte[] access = new byte[32];
                encode(access, user, 0);
                encode(access, pwd, 4);

                return builder.add(access);
            }

            @Override
            protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                return cfgReader.readByteArray();
            }

            // spreads the bits of each character over 8 bytes, using one bit plane per 4 characters
            private void encode(byte[] access, String name, int shift) {
                // block is the starting byte for the current character (0, 8, 16 or 24), so four
                // characters fill all 32 bytes of one plane. Only the low 8 bits of each char are
                // encoded.
                int block = 0;
                for (int idx=0; idx < name.length(); idx++) {
                    for (int i=0; i<8; i++) {
                        int mask = 1 << i;
                        byte b = (byte) ((name.charAt(idx) & mask) == mask ? 1 : 0);
                        // Example: 'A' (0x41) with shift 0 as the first character sets bit 0 of
                        // access[0] and access[6]. The OR keeps bits already set by other
                        // characters or by the other string.
                        access[(i + block)] |= (b << shift);
                    }
                    block+=8;
                    // After every fourth character the next characters move to the next higher bit
                    // and start again at byte 0, so characters 5 to 8 of the user name use bit 1.
                    if ((idx+1)%4 == 0) {
                        shift++;
                        block = 0;
                    }
                }
            }
        }.work();
    }

    /**
     * Same batched read as getUserData, applied to the model's output list through GET_CONDATA.
     */
    public void getOutputData(final Iterable<OutputData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getOutputData");

        getTeraCommunicatable(ControllerConstants.SystemRequest.GET_CONDATA, requestedDatas, CollectionUtil.<OutputData>getList(switchDataModel.getConfigData().getOutputDatas()), MultiviewerConstants.Output.SIZE, "OutputData");
    }

    /**
     * Same batched write as setUserData, applied to output objects through SET_CONDATA.
     */
    public void setOutputData(final Iterable<OutputData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setOutputData");

        setTeraCommunicatable(ControllerConstants.SystemRequest.SET_CONDATA, requestedDatas, MultiviewerConstants.Output.SIZE, "OutputData");
    }

    /**
     * Same batched read as getUserData, applied to the model's input list through GET_CPUDATA.
     */
    public void getInputData(final Iterable<InputData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getInputData");

        getTeraCommunicatable(ControllerConstants.SystemRequest.GET_CPUDATA, requestedDatas, CollectionUtil.<InputData>getList(switchDataModel.getConfigData().getInputDatas()), MultiviewerConstants.Input.SIZE, "InputData");
    }

    /**
     * Same batched write as setUserData, applied to input objects through SET_CPUDATA.
     */
    public void setInputData(final Iterable<InputData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setInputData");

        setTeraCommunicatable(ControllerConstants.SystemRequest.SET_CPUDATA, requestedDatas, MultiviewerConstants.Input.SIZE, "InputData");
    }

    /**
     * A null input is sent as id 0. outputData is dereferenced without a check, so it must not be
     * null.
     */
    public void setFullScreen(final InputData inputData, final OutputData outputData) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setFullScreen");

        new Worker<Void>(this, ControllerConstants.SwitchRequest.SET_CPUCON) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(inputData == null ? 0 : inputData.getId())
                        .add2Byte(outputData.getId());
            }
        }.work();
    }

    /**
     * Sends the input id as a 2-byte value, with 0 standing in for a null input.
     */
    public void setSwitchSource(final InputData inputData) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setSwitchSource");

        new Worker<Void>(this, ControllerConstants.SwitchRequest.SET_CPU) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                    .add2Byte(inputData == null ? 0 : inputData.getId()); 
            }
        }.work();
    }

    /**
     * A null display mode is sent as 0; otherwise its getId value is sent.
     */
    public void setDisplayMode(final MultiviewerConstants.DisplayMode displayMode) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setDisplayMode");

        new Worker<Void>(this, ControllerConstants.SwitchRequest.SET_DISPLAYMODE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                    .add2Byte(displayMode == null ? 0 : displayMode.getId()); 
            }
        }.work();
    }
    
    /**
     * Ensures a connection to the device first, then sends GET_VIDDATA with the caller's response
     * timeout. The whole byte array of the reply is buffered and then parsed by the video data
     * container through a fresh CfgReader that uses the controller charset.
     */
    public void getVideoData(final long responseTimeout) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getVideoData {0}", getSwitchDataModel().getIdentifier());
           
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try {
            ensureConnection(getSwitchDataModel().getIdentifier());
            new Worker<byte[]>(this, ControllerConstants.SystemRequest.GET_VIDDATA, responseTimeout) {

                @Override
                protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder;
                }

                @Override
                protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                    baos.write(cfgReader.readByteArray());
                    return null;
                }
            }.work();
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
        
        // This parse runs only after work returns normally; a DeviceConnectionException is
        // rethrown before reaching it.
        getSwitchDataModel().getVideoData().readData(new CfgReader(new ByteArrayInputStream(baos.toByteArray()), false, getCharset()));
    }
    
    /**
     * Returns the whole reply payload read as a string, because the length passed is the reader's
     * full size.
     */
    public String getMacAddress() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getMacAddress");

        return new Worker<String>(this, ControllerConstants.SystemRequest.GET_MACADDRESS) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected String getResponse(CfgReader cfgReader) throws ConfigException {
                return cfgReader.readString(cfgReader.size(), 0);
            }
            
        }.work();
    }

    /**
     * Groups objects into runs of consecutive OIDs. Duplicates are first removed through a set and
     * nulls are dropped, and the rest is sorted by OID. OIDs 1, 2, 3, 7, 8 yield [1, 2, 3] and [7,
     * 8]. An empty or all-null input yields an empty collection.
     */
    private static <T extends OIDable> Collection<List<T>> getSequentialObjects(final Iterable<T> iterable) {
        final List<T> objectList = CollectionUtil.getListWithoutNull(CollectionUtil.getSet(iterable));
        if (objectList.isEmpty()) {
            return Collections.emptyList();
        }

        final Collection<List<T>> sequentialObjects = new ArrayList<>();
        Collections.sort(objectList, OIDable.COMPARATOR_OID);
        List<T> partialList = null;
        for (T object : objectList) {
            if (null == partialList) {
                partialList = new ArrayList<>();
            } else if (object.getOId() - partialList.get(partialList.size() - 1).getOId() > 1) {
                sequentialObjects.add(partialList);
                partialList = new ArrayList<>();
            }
            partialList.add(object);
        }

        // The last run is added after the loop, because the loop adds a run only when a gap starts
        // the next one.
        if ((null != partialList) && (!partialList.isEmpty())) {
            sequentialObjects.add(partialList);
        }

        return sequentialObjects;
    }

    /**
     * Reads objects from the device in batches and commits them. The requested objects are checked
     * against all known objects so that every reply slot can be looked up by OID. Each run of
     * consecutive OIDs is then fetched with repeated requests until every object of the run has
     * been read.
     */
    private <T extends Communicatable & OIDable & CommitRollback> void getTeraCommunicatable(ControllerConstants.SystemRequest systemRequest, final Iterable<T> requestedComunicatables, final Collection<T> allCommunicatables, final int objectSize, final String objectName) throws DeviceConnectionException, ConfigException, BusyException {
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);

        final Map<Integer, T> objectMap = Utilities.getOidMap(allCommunicatables);
        // The check is by object membership, not by OID, so an object with a known OID that is not
        // the instance held in allCommunicatables is rejected.
        if (!objectMap.values().containsAll(communicatables)) {
            throw new ConfigException(-7, "Not all requested " + objectName + " can be retrieved");
        }

        for (List<T> partialList : getSequentialObjects(communicatables)) {
            final List<T> list = new ArrayList<>(partialList);
            if (list.isEmpty()) {
                continue;
            }

            final int start = list.get(0).getOId();
            final int end = list.get(list.size() - 1).getOId();

            Collections.sort(list, OIDable.COMPARATOR_OID);
            // Terminates because each successful reply removes count objects from list; a
            // mismatching reply throws instead.
            while (!list.isEmpty()) {
                new Worker<Void>(this, systemRequest) {
                    // Filled by getResponse and committed in workDone, so objects whose reply
                    // failed validation are never committed.
                    private Collection<T> objects = Collections.emptyList();

                    // Since list holds one consecutive OID run, the first remaining OID plus count
                    // spans OIDs that are all in the run.
                    private final int offset = list.get(0).getOId();
                    // Limits one request to as many objects as fit into 8183 bytes. An objectSize
                    // of 100 gives 81 per request, so a run of 200 takes requests of 81, 81 and
                    // 38.
                    private final int count = Math.min(list.size(), 8183 / objectSize);

                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder
                                .add2Byte(offset)
                                .add2Byte(count);
                    }

                    @Override
                    protected Void getResponse(CfgReader cfgReader) throws ConfigException {
                        final int rspOffset = cfgReader.read2ByteValue();
                        final int rspCount = cfgReader.read2ByteValue();

                        final Collection<T> tcs = new ArrayList<>(rspCount);

                        // The checks run before any object is touched, so a mismatched reply
                        // changes no object.
                        if (rspOffset != offset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }
                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match!");
                        }

                        for (int i=0; i < count; i++) {
                            // Every OID from offset to offset + count - 1 lies in the current run,
                            // and the containsAll check put those objects in objectMap.
                            final T teraCommunicatable = objectMap.get(offset+i);
                            teraCommunicatable.readData(cfgReader);
                            // Removing the object from list advances the while loop, and the next
                            // request starts at the next unread OID.
                            list.remove(teraCommunicatable);
                            tcs.add(teraCommunicatable);
                        }
                        objects = tcs;
                        return null;
                    }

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

    /**
     * Writes objects to the device in batches and commits each batch after its request completes.
     * Requests are built per run of consecutive OIDs, so each payload covers a contiguous OID
     * range beginning at its offset. Unlike the get variant there is no lookup in the model;
     * whatever was passed in is sent.
     */
    private <T extends Communicatable & OIDable & CommitRollback> void setTeraCommunicatable(ControllerConstants.SystemRequest systemRequest, final Iterable<T> requestedComunicatables, final int objectSize, final String objectName) throws DeviceConnectionException, ConfigException, BusyException {
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);

        LOG.log(Level.FINEST, "set{0}(objects={1})", new Object[]{objectName, CollectionUtil.getList(communicatables, OIDable.TRANSFORMER_OID)});

        for (List<T> partialList : getSequentialObjects(communicatables)) {
            final List<T> list = new ArrayList<>(partialList);
            if (list.isEmpty()) {
                continue;
            }

            final int start = list.get(0).getOId();
            final int end = list.get(list.size() - 1).getOId();

            Collections.sort(list, OIDable.COMPARATOR_OID);
            // Each buildRequest removes at least one object through the iterator, because the
            // buffer is empty when its size is checked for the first time, so the loop always
            // ends.
            while (!list.isEmpty()) {
                new Worker<Void>(this, systemRequest) {
                    private Collection<T> objects = Collections.emptyList();

                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // The offset is the OID of the first object still unsent. The run is
                        // contiguous, so the receiver can assign the serialised objects to offset,
                        // offset + 1 and so on.
                        final int offset = list.get(0).getOId();

                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        final Collection<T> tcs = new ArrayList<>(list.size());

                        final Iterator<T> iterator = list.iterator();
                        int count = 0;
                        // The size is checked before writing, so the last object may push the
                        // buffer past the limit. If each object writes objectSize bytes of 100, 80
                        // objects give 8000 < 8083, the 81st is still written (8100), and the loop
                        // then stops.
                        while (iterator.hasNext() && (baos.size() < (8192 - objectSize - 9))) {
                            final T teraCommunicatable = iterator.next();

                            teraCommunicatable.writeData(new CfgWriter(baos, getCharset()));

                            tcs.add(teraCommunicatable);
                            // Removal through the iterator shrinks list, so the next Worker starts
                            // after the last object sent.
                            iterator.remove();
                            count++;
                        }

                        // The sent objects are kept so that workDone can commit exactly this
                        // batch.
                        objects = tcs;

                        // The header holds offset and count as 2-byte values, followed by the
                        // serialised objects.
                        return builder
                                .add2Byte(offset)
                                .add2Byte(count)
                                .add(baos.toByteArray());
                    }

                    // Only the objects of this batch are committed; earlier batches were committed
                    // by their own Workers.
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
