/*
 * Runs request/response exchanges with a multiviewer device for one switch data model. Each
 * exchange is an anonymous BasicController.Worker: buildRequest fills the outgoing payload and
 * getResponse parses the reply. Bulk configuration is pulled in byte chunks into a buffer and then
 * handed in one piece to the model's readData. User, input and output records are moved in runs of
 * consecutive OIDs, and each run is split into as many requests as the payload limit needs.
 * Records a request touched are committed at the controller threshold once that Worker's workDone
 * runs. Time, access, config activation and switching commands are single requests with small
 * fixed layouts.
 */
package de.welberen.draco.multiviewer.datamodel.communication;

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

/**
 * Has no identifier of its own: requests are addressed with the switch data model's identifier,
 * and all decoded data is written back into that model.
 */
public class MultiviewerSystemController extends BasicController {

    private static final Logger LOG = Logger.getLogger(MultiviewerSystemController.class.getName());

    /**
     * Threshold passed to commit() on every record read or written through getTeraCommunicatable
     * and setTeraCommunicatable.
     */
    static final Threshold CONTROLLER_THRESHOLD = Threshold.CONTROLLER;

    /** Configdatamanager for access the configdata */
    private final ConfigDataManager configDataManager;
    private final MultiviewerSwitchDataModel switchDataModel;

    /**
     * Must match the string getTime builds from the device fields, so the format and the pattern
     * have to change together.
     */
    private static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The config data manager is fetched once here, so the final field keeps that instance even if
     * the model later returns another one.
     */
    public MultiviewerSystemController(MultiviewerSwitchDataModel switchDataModel) {
        this.configDataManager = switchDataModel.getConfigDataManager();
        this.switchDataModel = switchDataModel;
    }

    @Override
    public void setIdentifier(final long identifier) {
        // The identifier always comes from the switch data model through getIdentifier, so setting
        // one here is refused.
        throw new UnsupportedOperationException("not supported");
    }

    @Override
    protected long getIdentifier() {
        return switchDataModel.getIdentifier();
    }

    protected MultiviewerSwitchDataModel getSwitchDataModel() {
        return switchDataModel;
    }

    protected ConfigDataManager getConfigDataManager() {
        return configDataManager;
    }

    /**
     * Reads the whole configuration block in chunks, then parses it into the model in IOMode.All.
     * The total size comes from the model's config metadata, so that metadata must already hold
     * the right size before this call.
     */
    public void getConfigData() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getConfigData " + switchDataModel.getIdentifier());

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The connection is checked once before the chunk loop, not before every chunk.
            ensureConnection(switchDataModel.getIdentifier());

            // Each pass asks for the next chunk, starting at the number of bytes already
            // collected. Example: with a size of 3000, the requests are offset 0 count 1445,
            // offset 1445 count 1445, then offset 2890 count 110. A size of zero sends nothing and
            // parses an empty stream.
            while (baos.size() < switchDataModel.getConfigMetaData().getConfigDataSize()) {
                new BasicController.Worker<byte[]>(this, ControllerConstants.SystemRequest.GET_CFGDATA) {
                    // Computed when the Worker is created, before buildRequest runs, so the
                    // request and the response check use the same value.
                    private final int count = Math.min(1445, switchDataModel.getConfigMetaData().getConfigDataSize() - baos.size());

                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builderAdd) throws DeviceConnectionException, ConfigException {
                        return builderAdd
                                .add4Byte(baos.size())
                                .add4Byte(count);
                    }

                    @Override
                    protected byte[] getResponse(final CfgReader rspReader) throws IOException, ConfigException {
                        final int rspOffset = rspReader.readInteger();
                        final int rspCount = rspReader.readInteger();
                        final byte[] rspData = rspReader.readByteArray();

                        // The reply must continue exactly where the buffer ends. A mismatch throws
                        // IllegalArgumentException, which leaves the loop and skips the final
                        // readData, so the model is never fed a partial or shifted buffer.
                        if (baos.size() != rspOffset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }

                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match");
                        }

                        // Advancing baos.size() here is what moves the next request's offset and
                        // ends the while loop.
                        baos.write(rspData);
                        return null;
                    }
                }.work();
            }
        } catch (DeviceConnectionException dce) {
            throw dce;
        }

        // Only the fully assembled buffer is parsed, so the model sees either all of the data or
        // none of it.
        switchDataModel.readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.All);
    }

    /**
     * Same chunked transfer as getConfigData, but bounded by the metadata size and parsed in
     * IOMode.Meta, so only the metadata part of the model is refreshed.
     */
    public void getConfigMetaData() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getConfigMetaData " + switchDataModel.getIdentifier());

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ensureConnection(switchDataModel.getIdentifier());

            while (baos.size() < switchDataModel.getConfigMetaData().getMetaSize()) {
                new BasicController.Worker<byte[]>(this, ControllerConstants.SystemRequest.GET_CFGDATA) {
                    private final int count = Math.min(1445, switchDataModel.getConfigMetaData().getMetaSize() - baos.size());

                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builderAdd) throws DeviceConnectionException, ConfigException {
                        return builderAdd
                                .add4Byte(baos.size())
                                .add4Byte(count);
                    }

                    @Override
                    protected byte[] getResponse(final CfgReader rspReader) throws IOException, ConfigException {
                        final int rspOffset = rspReader.readInteger();
                        final int rspCount = rspReader.readInteger();
                        final byte[] rspData = rspReader.readByteArray();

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
            // Other exceptions from the loop propagate unchanged as well, and then the readData
            // below is not reached.
            throw dce;
        }

        switchDataModel.readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.Meta);
    }

    public void getSystemData() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getSystemData");
        // Sends an empty request; the reply is decoded directly into the model's system config
        // data.
        new BasicController.Worker<Void>(this, ControllerConstants.SystemRequest.GET_SYSDATA) {

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builderAdd) throws DeviceConnectionException, ConfigException {
                return builderAdd;
            }

            @Override
            protected Void getResponse(final CfgReader rspReader) throws ConfigException {
                // The reader is consumed in place, so the model holds whatever the device sent,
                // with no offset or count check.
                switchDataModel.getConfigData().getSystemConfigData().readData(rspReader);
                return null;
            }

        }.work();
    }

    public void setSystemData() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setSystemData");
        new BasicController.Worker<Void>(this, ControllerConstants.SystemRequest.SET_SYSDATA) {

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builderAdd) throws DeviceConnectionException, ConfigException {
                // 2064 is only the starting capacity; the buffer grows if the system data writes
                // more.
                final ByteArrayOutputStream baos = new ByteArrayOutputStream(2064);
                switchDataModel.getConfigData().getSystemConfigData().writeData(new CfgWriter(baos, getCharset()));
                return builderAdd.add(baos.toByteArray());
            }

        }.work();
    }

    public void getUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getUserData");
        // The full user list from the model is the lookup table for the objects in the reply;
        // every requested user must be in it.
        getTeraCommunicatable(ControllerConstants.SystemRequest.GET_USERDATA, requestedDatas, CollectionUtil.getList(switchDataModel.getConfigData().getUserDatas()), MultiviewerConstants.User.SIZE, "UserData");
    }

    public void setUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setUserData");
        // Requested users are sent in runs of consecutive OIDs; each one sent is committed once
        // its request completes.
        setTeraCommunicatable(ControllerConstants.SystemRequest.SET_USERDATA, requestedDatas, MultiviewerConstants.User.SIZE, "UserData");
    }

    public LocalDateTime getTime() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getTime");
        // Reads seven single-byte fields in the order seconds, minutes, hours, day of week, day,
        // month, two-digit year.
        return new Worker<LocalDateTime>(this, ControllerConstants.SystemRequest.GET_TIME) {

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builderAdd) throws DeviceConnectionException, ConfigException {
                return builderAdd;
            }

            @Override
            protected LocalDateTime getResponse(final CfgReader rspReader) throws ConfigException {
                // the device sends each field BCD-coded, so the hex digits are the decimal value
                final int rspSeconds = 0xFF & rspReader.readByteValue();
                final int rspMinutes = 0xFF & rspReader.readByteValue();
                final int rspHours = 0xFF & rspReader.readByteValue();
                final int rspDayWeek = 0xFF & rspReader.readByteValue();
                final int rspDay = 0xFF & rspReader.readByteValue();
                final int rspMonth = 0xFF & rspReader.readByteValue();
                final int rspYear = 0xFF & rspReader.readByteValue();

                // Each byte is printed as two hex digits, so a minute byte of 0x37 becomes "37".
                // The century is always written as "20", and the day of week is read but not part
                // of the string.
                final String sDateTime = String.format("20%02X-%02X-%02X %02X:%02X:%02X", rspYear, rspMonth, rspDay, rspHours, rspMinutes, rspSeconds);
                try {
                    return LocalDateTime.parse(sDateTime, DF);
                } catch (final IllegalArgumentException | DateTimeParseException ex) {
                    // A field that is not valid BCD, or a date that does not exist, is logged, and
                    // null is returned instead of an exception, so callers must handle null.
                    LOG.log(Level.SEVERE, null, ex);
                    return null;
                }
            }
        }.work();
    }

    public void setTime() throws DeviceConnectionException, ConfigException, BusyException {
        // Sends the local clock of this JVM with no time zone conversion.
        setTime(LocalDateTime.now());
    }

    public void setTime(final LocalDateTime date) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setTime");
        new BasicController.Worker<Void>(this, ControllerConstants.SystemRequest.SET_TIME) {

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builderAdd) throws DeviceConnectionException, ConfigException {
                // each field is sent BCD-coded: the decimal digits are parsed as hex
                final int dayOfWeek = date.getDayOfWeek().getValue();
                // The field order mirrors getTime. Example: minute 37 is parsed from "37" as hex,
                // giving byte 0x37. Day of week uses java.time numbering, 1 for Monday up to 7 for
                // Sunday.
                return builderAdd
                        .add1Byte(Integer.parseInt("" + date.getSecond(), 16))
                        .add1Byte(Integer.parseInt("" + date.getMinute(), 16))
                        .add1Byte(Integer.parseInt("" + date.getHour(), 16))
                        .add1Byte(Integer.parseInt("" + dayOfWeek, 16))
                        .add1Byte(Integer.parseInt("" + date.getDayOfMonth(), 16))
                        .add1Byte(Integer.parseInt("" + date.getMonth().getValue(), 16))
                        .add1Byte(Integer.parseInt("" + date.getYear() % 100, 16));
            }

        }.work();
    }

    public void activateConfig(final int configNr) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "activateConfig");
        // Sent as an IoCardRequest command, not a SystemRequest. It carries three 4-byte fields,
        // with configNr in the middle between the fixed values shown.
        new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builderAdd) throws DeviceConnectionException, ConfigException {
                return builderAdd
                        .add4Byte(5)
                        .add4Byte(configNr)
                        .add4Byte(0);
            }

        }.work();
    }

    public void saveConfig(final int configNr) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "saveConfig");
        new BasicController.Worker<Void>(this, ControllerConstants.SystemRequest.SAVE_CONFIG) {

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builderAdd) throws DeviceConnectionException, ConfigException {
                // Only the configuration number is sent, as a 2-byte field; no configuration data
                // goes with it.
                return builderAdd.add2Byte(configNr);
            }

        }.work();
    }

    /**
     * Issues a single GET_CFGDATA request at offset 0 and returns the integer that follows the
     * echoed offset and count in the reply.
     */
    public int getConfigVersion() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getConfigVersion " + switchDataModel.getIdentifier());

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ensureConnection(switchDataModel.getIdentifier());
            return new Worker<Integer>(this, ControllerConstants.SystemRequest.GET_CFGDATA) {
                // The buffer is still empty here, so this always asks for 48 bytes at offset 0.
                private final int count = Math.min(1445, 48 - baos.size());

                @Override
                protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builderAdd) throws DeviceConnectionException, ConfigException {
                    return builderAdd
                            .add4Byte(baos.size())
                            .add4Byte(count);
                }

                @Override
                protected Integer getResponse(final CfgReader rspReader) throws IOException, ConfigException {
                    final int rspOffset = rspReader.readInteger();
                    final int rspCount = rspReader.readInteger();
                    // The version is read before the byte array, so it must be the first 4-byte
                    // value after the echoed offset and count.
                    final int version = rspReader.readInteger();
                    final byte[] rspData = rspReader.readByteArray();

                    if (baos.size() != rspOffset) {
                        throw new IllegalArgumentException("Offset does not match!");
                    }

                    // A count mismatch throws, so no version is returned from a reply that does
                    // not match the request.
                    if (rspCount != count) {
                        throw new IllegalArgumentException("Count does not match");
                    }

                    baos.write(rspData);
                    return version;
                }
            }.work();
        } catch (DeviceConnectionException dce) {
            throw dce;
        }
    }

    /**
     * Sends a 32-byte block built from the user name and password, and returns the raw bytes of
     * the reply unchanged.
     */
    public byte[] getAccess(final String user, final String pwd) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getAccess");
        ensureConnection(switchDataModel.getIdentifier());

        return new Worker<byte[]>(this, ControllerConstants.SystemRequest.GET_ACCESS
        ) {

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builderAdd) throws DeviceConnectionException, ConfigException {
                // Both names are spread bitwise into the same 32 bytes: the user starts at bit 0
                // and the password at bit 4.
                byte[] access = new byte[32];
                encode(access, user, 0);
                encode(access, pwd, 4);
                return builderAdd.add(access);
            }

            @Override
            protected byte[] getResponse(final CfgReader rspReader) throws IOException, ConfigException {
                return rspReader.readByteArray();
            }

            // spreads the bits of each character over eight bytes at bit position shift;
            // every four characters the bit position moves up by one
            private void encode(byte[] access, String name, int shift) {
                // block selects which group of eight bytes the current character goes into:
                // characters 0 to 3 use bytes 0–7, 8–15, 16–23 and 24–31.
                int block = 0;
                for (int idx = 0; idx < name.length(); idx++) {
                    for (int i = 0; i < 8; i++) {
                        int mask = 1 << i;
                        // Only bits 0 to 7 of each char are used. Example: 'A' (0x41) at index 0
                        // with shift 0 sets bit 0 of access[0] and access[6].
                        byte b = (byte) ((name.charAt(idx) & mask) == mask ? 1 : 0);
                        // OR-ing keeps bits already set by the other name, so the user and
                        // password bits share bytes without clearing each other.
                        access[i + block] |= (b << shift);
                    }
                    block += 8;
                    // After every fourth character the bytes are reused one bit higher, so 16 user
                    // characters fill bits 0–3 and 16 password characters fill bits 4–7.
                    if (((idx + 1) % 4) == 0) {
                        shift++;
                        block = 0;
                    }
                }
            }
        }.work();

    }
    /**
     * Removes duplicates and nulls, sorts by OID, and splits the result into runs of consecutive
     * OIDs. Example: OIDs 3, 4, 5, 9, 10 give [3, 4, 5] and [9, 10]. Empty input gives an empty
     * collection.
     */
    private static <T extends OIDable> Collection<List<T>> getSequentialObjects(final Iterable<T> iterable) {
        // Going through a set drops repeated instances; objects that are distinct but share an OID
        // fall into the same run, since their difference is 0.
        final List<T> objectList = CollectionUtil.getListWithoutNull(CollectionUtil.getSet(iterable));
        if (objectList.isEmpty()) {
            return Collections.emptyList();
        }

        final Collection<List<T>> sequentialObjects = new ArrayList<>();

        Collections.sort(objectList, OIDable.COMPARATOR_OID);

        List<T> partialList = null;
        for (final T object : objectList) {
            if (null == partialList) {
                partialList = new ArrayList<>();
            } else if (object.getOId() - partialList.get(partialList.size() - 1).getOId() > 1) {
                // here is a gap!
                sequentialObjects.add(partialList);
                // A difference greater than 1 closes the current run and starts a new one with
                // this object.
                partialList = new ArrayList<>();
            }
            partialList.add(object);
        }

        // The last run is never closed inside the loop, so it is added here.
        if (partialList != null && !partialList.isEmpty()) {
            sequentialObjects.add(partialList);
        }

        return sequentialObjects;
    }

    /**
     * Reads the requested records from the device into the matching objects from
     * allCommunicatables. Each run of consecutive OIDs is fetched with one or more offset/count
     * requests, and the objects filled by each request are committed afterwards.
     */
    private <T extends Communicatable & OIDable & CommitRollback> void getTeraCommunicatable(
            final ControllerConstants.SystemRequest systemRequest,
            final Iterable<T> requestedComunicatables,
            final Collection<T> allCommunicatables,
            final int objectSize,
            final String objectName) throws DeviceConnectionException, ConfigException, BusyException {
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);
        final Map<Integer, T> objectMap = Utilities.getOidMap(allCommunicatables);
        // Every requested object must be one of the known objects, because replies are matched
        // back through objectMap by OID. Otherwise ConfigException -7 is thrown before any
        // connection or request is made.
        if (!objectMap.values().containsAll(communicatables)) {
            throw new ConfigException(-7, "Not all requested " + objectName + " can be retrieved");
        }
        ensureConnection(switchDataModel.getIdentifier());
        // Each run is handled on its own copy, so removing entries while reading does not touch
        // the run collection.
        for (final List<T> partialList : getSequentialObjects(communicatables)) {
            final List<T> list = new ArrayList<>(partialList);
            if (list.isEmpty()) {
                continue;
            }
            int min = list.get(0).getOId();
            int max = list.get(list.size() - 1).getOId();
            Collections.sort(list, OIDable.COMPARATOR_OID);
            // The loop ends only when getResponse has removed every object it read. A failed
            // request throws out of the whole method, so later runs are not fetched.
            while (!list.isEmpty()) {
                new Worker<Void>(this, systemRequest) {

                    private Collection<T> objects = Collections.emptyList();
                    // The first remaining OID is the start of this request; because the run is
                    // consecutive, offset + i is always the next OID in it.
                    private final int offset = list.get(0).getOId();
                    // Caps each request by payload size. Example: with objectSize 100, 8183 / 100
                    // = 81, so a run of 200 is fetched as 81, 81 and 38.
                    private final int count = Math.min(list.size(), 8183 / objectSize);

                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builderAdd) throws DeviceConnectionException, ConfigException {
                        return builderAdd
                                .add2Byte(offset)
                                .add2Byte(count);
                    }

                    @Override
                    protected Void getResponse(final CfgReader rspReader) throws ConfigException {
                        final int rspOffset = rspReader.read2ByteValue();
                        final int rspCount = rspReader.read2ByteValue();
                        final Collection<T> tcs = new ArrayList<>(rspCount);

                        // An echo that differs from the request is rejected before any object is
                        // read, so no object is half updated.
                        if (rspOffset != offset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }
                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match!");
                        }
                        for (int i = 0; i < count; ++i) {
                            // Objects are looked up in the full map by OID, not taken from the
                            // requested list, so each record goes to the object with that OID.
                            final T teraCommunicatable = objectMap.get(offset + i);
                            teraCommunicatable.readData(rspReader);
                            // Removing the object from the local list is what moves the next
                            // request's offset forward.
                            list.remove(teraCommunicatable);
                            tcs.add(teraCommunicatable);
                        }
                        objects = tcs;
                        return null;
                    }

                    @Override
                    protected void workDone() {
                        // objects stays empty unless getResponse finished, so only records that
                        // were actually read get committed.
                        for (final T t : objects) {
                            t.commit(CONTROLLER_THRESHOLD);
                        }
                    }
                }.work();
            }
        }
    }

    /**
     * Writes the requested records to the device in runs of consecutive OIDs. Each request packs
     * as many records as fit into the payload, and the records a request sent are committed when
     * it completes. Unlike the read path, no check against a full object list is made.
     */
    private <T extends Communicatable & OIDable & CommitRollback> void setTeraCommunicatable(
            final ControllerConstants.SystemRequest systemRequest,
            final Iterable<T> requestedComunicatables,
            final int objectSize,
            final String objectName) throws DeviceConnectionException, ConfigException, BusyException {
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);
        LOG.log(Level.FINEST, "set{0}(objects={1})", new Object[]{objectName, CollectionUtil.getList(communicatables, OIDable.TRANSFORMER_OID)});
        ensureConnection(switchDataModel.getIdentifier());
        for (final List<T> partialList : getSequentialObjects(communicatables)) {
            // Each Worker takes records from this copy, so the while loop below ends once all of
            // them have been packed.
            final List<T> list = new ArrayList<>(partialList);
            if (list.isEmpty()) {
                continue;
            }
            int min = list.get(0).getOId();
            int max = list.get(list.size() - 1).getOId();
            Collections.sort(list, OIDable.COMPARATOR_OID);
            while (!list.isEmpty()) {
                new BasicController.Worker<Void>(this, systemRequest) {

                    private Collection<T> objects = Collections.emptyList();

                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builderAdd) throws DeviceConnectionException, ConfigException {

                        // The offset is the OID of the first record still unsent; the run is
                        // consecutive, so count records from here cover contiguous OIDs.
                        final int offset = list.get(0).getOId();
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        final Collection<T> tcs = new ArrayList<>(list.size());
                        final Iterator<T> iterator = list.iterator();

                        int count = 0;
                        // The size check runs before each write. Example: with 100-byte records
                        // the limit is 8192 - 100 - 9 = 8083, so records are added while the
                        // buffer is under 8083, which gives 81 records (8100 bytes) per request.
                        while (iterator.hasNext() && baos.size() < 8192 - objectSize - 9) {
                            final T teraCommunicatable = iterator.next();
                            teraCommunicatable.writeData(new CfgWriter(baos, getCharset()));
                            tcs.add(teraCommunicatable);
                            // Records are removed when the request is built, not when the reply
                            // arrives, so a record counts as sent as soon as it is packed.
                            iterator.remove();
                            ++count;
                        }
                        // Kept so that workDone commits exactly the records packed into this
                        // request.
                        objects = tcs;

                        return builderAdd
                                .add2Byte(offset)
                                .add2Byte(count)
                                .add(baos.toByteArray());
                    }

                    @Override
                    protected void workDone() {
                        for (final T t : objects) {
                            t.commit(CONTROLLER_THRESHOLD);
                        }
                    }

                }.work();
            }
        }
    }

    public void getOutputData(final Iterable<OutputData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getOutputData");
        // Same read path as getUserData, with the model's output list as the lookup table.
        getTeraCommunicatable(ControllerConstants.SystemRequest.GET_CONDATA, requestedDatas, CollectionUtil.getList(switchDataModel.getConfigData().getOutputDatas()), MultiviewerConstants.Output.SIZE, "OutputData");
    }

    public void setOutputData(final Iterable<OutputData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setOutputData");
        // Same write path as setUserData, sized by the output record size.
        setTeraCommunicatable(ControllerConstants.SystemRequest.SET_CONDATA, requestedDatas, MultiviewerConstants.Output.SIZE, "OutputData");
    }

    public void getInputData(final Iterable<InputData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getInputData");
        // Same read path as getUserData, with the model's input list as the lookup table.
        getTeraCommunicatable(ControllerConstants.SystemRequest.GET_CPUDATA, requestedDatas, CollectionUtil.getList(switchDataModel.getConfigData().getInputDatas()), MultiviewerConstants.Input.SIZE, "InputData");
    }

    public void setInputData(final Iterable<InputData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setInputData");
        // Same write path as setUserData, sized by the input record size.
        setTeraCommunicatable(ControllerConstants.SystemRequest.SET_CPUDATA, requestedDatas, MultiviewerConstants.Input.SIZE, "InputData");
    }

    public void setFullScreen(final InputData inputData, final OutputData outputData) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setFullScreen");
        new BasicController.Worker<Void>(this, ControllerConstants.SwitchRequest.SET_CPUCON) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // A null input is sent as id 0. outputData must not be null, because its id is
                // read in every case.
                return builder.add2Byte(inputData == null ? 0 : inputData.getId())
                        .add2Byte(outputData.getId());
            }
        }.work();
    }

    public void setSwitchSource(final InputData inputData) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setSwitchSource");
        new BasicController.Worker<Void>(this, ControllerConstants.SwitchRequest.SET_CPU) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // A null input is sent as id 0.
                return builder.add2Byte(inputData == null ? 0 : inputData.getId());
            }
        }.work();
    }

    public void setDisplayMode(final MultiviewerConstants.DisplayMode displayMode) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setDisplayMode");
        new BasicController.Worker<Void>(this, ControllerConstants.SwitchRequest.SET_DISPLAYMODE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // A null display mode is sent as id 0.
                return builder.add2Byte(displayMode == null ? 0 : displayMode.getId());
            }
        }.work();
    }
}
