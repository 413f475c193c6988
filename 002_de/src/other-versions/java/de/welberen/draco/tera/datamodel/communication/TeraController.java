/*
 * Sends commands to a device through the IO controller inherited from BasicController and maps the
 * replies onto the switch data model: ports, CPUs, consoles, extenders, users, modules, function
 * keys, system data and license data. Most command methods create a one-shot anonymous Worker. Its
 * buildRequest appends payload fields to a fresh request builder, and its getResponse, for
 * requests that answer with data, parses a CfgReader over the reply. Worker.work checks the
 * connection, holds the controller lock, transmits, and turns failures into
 * DeviceConnectionException or BusyException. Model objects changed by a reply are committed in
 * workDone, after a successful parse or acknowledgement. Large transfers run several Workers in a
 * loop, such as the configuration image, IO update log records and bulk object data, with each
 * chunk sized from the bytes already received or the objects still pending.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.common.collection.util.CollectionUtil;
import de.welberen.draco.common.feature.OIDable;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.communication.BasicController;
import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.IOController;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bound to one TeraSwitchDataModel. Every exchange is keyed by that model's identifier and runs
 * under the lock returned by getLock, which Worker.work holds from transmission until the reply is
 * handled.
 */
public class TeraController extends BasicController {

    /**
     * Used for level mismatches in getSerial and getVersion, for time parse errors, and for the
     * object lists written by setTeraCommunicatable.
     */
    private static final Logger LOG = Logger.getLogger(TeraController.class.getName());
    /**
     * Passed to the commit calls on objects updated from device traffic. Some commits, such as
     * those in getMatrix and setCpuConsoleMatrix, use the overload without it.
     */
    private static final Threshold CONTROLLER_THRESHOLD = Threshold.CONTROLLER;
    /**
     * Finds port, CPU and console objects either by index (getPortData, getCpuData,
     * getConsoleData) or by wire ID (getCpuData4ID, getConsoleData4ID).
     */
    private final ConfigDataManager configDataManager;
    private final TeraSwitchDataModel switchDataModel;
    /**
     * Parses the string built in getTime. This pattern and the String.format pattern there must
     * change together.
     */
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The model's config data manager is read once here, and every later lookup uses this cached
     * reference instead of asking the model again.
     */
    public TeraController(TeraSwitchDataModel switchDataModel) {
        configDataManager = switchDataModel.getConfigDataManager();
        this.switchDataModel = switchDataModel;
    }

    /**
     * Listeners are registered on the shared IO controller under this model's identifier.
     * removeConnectionListener uses the same key through getIdentifier, so a listener added here
     * can be removed there.
     */
    public void addConnectionListener(ConnectionListener listener) {
        getIOController().addConnectionListener(getIdentifier(), listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        getIOController().removeConnectionListener(getIdentifier(), listener);
    }

    /**
     * Key for ensureConnection, disconnect and the listener registry. It is read from the model on
     * each call.
     */
    private long getIdentifier() {
        return switchDataModel.getIdentifier();
    }


    // Misc Commands
    public void setCommand(final FunctionKeyData functionKeyData) throws DeviceConnectionException, ConfigException, BusyException {
        // Splits the function key parameter into three 4-byte fields: bits 24 to 31, bits 16 to
        // 23, and the low 16 bits. A parameter of 0x0102ABCD is sent as 0x01, 0x02 and 0xABCD. The
        // masks are applied before the shifts, so only the selected bits move.
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                long command = functionKeyData.getParameter();
                return builder
                        .add4Byte((command & 0xFF000000L) >> 24) // Command Type & Ascii Code
                        .add4Byte((command & 0x00FF0000L) >> 16) // Command Mode
                        .add4Byte(command & 0x0000FFFFL); // Command Parameter
            }
        }.work();
    }

    public void retBusy() throws DeviceConnectionException, ConfigException, BusyException {
        // Uses slot 255 when no slot is given.
        retBusy(255);
    }

    public void retBusy(final int slot) throws DeviceConnectionException, ConfigException, BusyException {
        // Sends the slot and a fixed timeout value of 600 as two 4-byte fields. No reply payload
        // is parsed here.
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.RET_BUSY) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(slot) // Slot
                        .add4Byte(600); // Timeout
            }
        }.work();
    }

    /**
     * SET_CMD with command code 1 in the first field, the slot in the second and zero in the
     * third. setRestart, setRestartIOCard, setServiceMode and setUpdateMode use the same
     * three-field layout with codes 2, 2, 6 and 7.
     */
    public void setFactoryReset(final int slot) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(1) // Factory Reset
                        .add4Byte(slot) // Slot
                        .add4Byte(0); // Empty Parameter
            }
        }.work();
    }

    /**
     * Code 2 with slot and parameter both zero. setRestartIOCard sends the same code with a module
     * ID in the slot field.
     */
    public void setRestart() throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(2) // Restart
                        .add4Byte(0) // Empty Slot
                        .add4Byte(0); // Empty Parameter
            }
        }.work();
    }

    /**
     * Same as setRestart, except that the module ID fills the slot field.
     */
    public void setRestartIOCard(final int module) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(2) // Restart
                        .add4Byte(module) // Slot == Module ID
                        .add4Byte(0); // Empty Parameter
            }
        }.work();
    }

    /**
     * The boolean is sent as 1 for on and 0 for off in the third field.
     */
    public void setServiceMode(final int id, final boolean serviceMode) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(6) // Service Mode
                        .add4Byte(id) // Id
                        .add4Byte(serviceMode ? 1 : 0); // on / off
            }
        }.work();
    }

    /**
     * Passes the software type through unchanged as the third field.
     */
    public void setUpdateMode(final int id, final int type) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(7) // Update Mode
                        .add4Byte(id) // Slot
                        .add4Byte(type); // Software Type
            }
        }.work();
    }


    // NIOPIC Commands
    public Collection<FileData> getDirectory(final byte level1) throws DeviceConnectionException, ConfigException, BusyException {
        // Asks for the directory of one level byte. The reply holds an echoed level, an entry
        // count and that many name/size pairs.
        return new Worker<Collection<FileData>>(this, TeraControllerConstants.NioPicRequest.GET_DIRECTORY) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1);
            }

            @Override
            protected Collection<FileData> getResponse(CfgReader cfgReader) throws ConfigException {
                // Consumes the echoed level so that the count after it is read from the right
                // position.
                byte rspLevel1 = (byte) cfgReader.readByteValue();
                int count = cfgReader.readInteger();
                // A count of zero returns the immutable Collections.emptyList(), so callers must
                // not add to the result in that case.
                List<FileData> list = (count == 0) ? Collections.<FileData>emptyList() : new ArrayList<FileData>();
                for (int idxMods = 0; idxMods < count; idxMods++) {
                    // Each entry is a 20-character name read by readString(20, 0), followed by an
                    // integer size.
                    String name = cfgReader.readString(20, 0);
                    int size = cfgReader.readInteger();
                    FileData data = new FileData(name, size);
                    list.add(data);
                }
                return list;
            }
        }.work();
    }

    public Integer getSerial(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        // Returns the serial of a three-level address only when the reply echoes the same three
        // levels. Otherwise it logs the mismatch at SEVERE and returns null.
        return new Worker<Integer>(this, TeraControllerConstants.NioPicRequest.GET_SERIAL) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add1Byte(level2)
                        .add1Byte(level3);
            }

            @Override
            protected Integer getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel1 = (byte) cfgReader.readByteValue();
                byte rspLevel2 = (byte) cfgReader.readByteValue();
                byte rspLevel3 = (byte) cfgReader.readByteValue();
                int serial = cfgReader.readInteger();
                // Bytes left after the serial are read and dropped. Worker.work throws
                // DeviceConnectionException when a parsed reply still has unread bytes.
                if (cfgReader.available() > 0) {
                    cfgReader.readByteArray(8184);
                }
                // Both sides of each comparison are bytes, so level values above 0x7F compare
                // equal when they match.
                if ((rspLevel1 == level1) && (rspLevel2 == level2) && (rspLevel3 == level3)) {
                    return serial;
                } else {
                    LOG.log(Level.SEVERE, "Wrong Serial Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})",
                            new Object[]{level1, level2, level3, rspLevel1, rspLevel2, rspLevel3});
                    return null;
                }
            }

        }.work();
    }

    public String getVersion(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        // Uses the same level echo check as getSerial, but the payload is a 30-byte block returned
        // as a String.
        return new Worker<String>(this, TeraControllerConstants.NioPicRequest.GET_VERSION) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add1Byte(level2)
                        .add1Byte(level3);
            }

            @Override
            protected String getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel1 = (byte) cfgReader.readByteValue();
                byte rspLevel2 = (byte) cfgReader.readByteValue();
                byte rspLevel3 = (byte) cfgReader.readByteValue();
                // new String(byte[]) decodes with the platform default charset and keeps all 30
                // bytes, including any padding, in the returned name.
                String rspName = new String(cfgReader.readByteArray(30));
                if (cfgReader.available() > 0) {
                    cfgReader.readByteArray(8184);
                }
                if ((rspLevel1 == level1) && (rspLevel2 == level2) && (rspLevel3 == level3)) {
                    return rspName;
                } else {
                    LOG.log(Level.SEVERE, "Wrong Version Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})",
                            new Object[]{level1, level2, level3, rspLevel1, rspLevel2, rspLevel3});
                    return null;
                }
            }

        }.work();
    }

    /**
     * Sends the level byte, a 2-byte mode, and then the name as appended by the builder's
     * add(String).
     */
    public void setFileOpen(final byte level1, final int mode, final String name) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_FILEOPEN) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add2Byte(mode)
                        .add(name);
            }
        }.work();
    }

    /**
     * Reads bytes from the file on the given level and returns them as a String, or null when the
     * echoed level differs.
     */
    public String getFileRead(final byte level1, final int count) throws DeviceConnectionException, ConfigException, BusyException {
        return new Worker<String>(this, TeraControllerConstants.NioPicRequest.GET_FILEREAD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add2Byte(count);
            }

            @Override
            protected String getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel1 = (byte) cfgReader.readByteValue();
                // This local count is the length reported by the reply, and it shadows the
                // requested count. The string length therefore follows the reply, not the request.
                int count = cfgReader.read2ByteValue();
                // Skips five bytes that sit between the length and the file data.
                cfgReader.readByteArray(5);
                String rspName = new String(cfgReader.readByteArray(count));
                if (cfgReader.available() > 0) {
                    cfgReader.readByteArray(8184);
                }
                // The reply echoes only the first level, so only that level is checked.
                if (rspLevel1 == level1) {
                    return rspName;
                } else {
                    LOG.log(Level.SEVERE, "Wrong File Read Level (expected: {0}, response: {1})",
                            new Object[]{level1, rspLevel1});
                    return null;
                }
            }

        }.work();
    }
    
    /**
     * read IO CARD Update/Iventory informations (contained in logRecords)
     */
    public byte[] getIOUpdateStatus(final byte level1) throws DeviceConnectionException, ConfigException, BusyException {
        // Multiplying the record count from the first request by this size gives the total number
        // of bytes to fetch.
        final int LOGRECORD_SIZE = 76;
        
        // Checked once before the count request. Each Worker.work call checks the connection
        // again.
        ensureConnection(switchDataModel.getIdentifier());

        // get number of logRecords
        final int logRecordCount = new Worker<Integer>(this, TeraControllerConstants.NioPicRequest.GET_FILEREAD) {
            // This first read asks for 8 bytes. The second integer in its reply, after the level,
            // a 2-byte value and another integer, is used as the number of log records.
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) 
                    throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add2Byte(0x08);
            }

            @Override
            protected Integer getResponse(CfgReader cfgReader) throws ConfigException {
                cfgReader.readByteValue();  // level
                cfgReader.read2ByteValue();
                cfgReader.readInteger();
                int count  = cfgReader.readInteger();
                return count;
            }   
        }.work();        
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // For example, 30 records give 30 × 76 = 2280 bytes, fetched as a 1976-byte chunk and then
        // a 304-byte chunk.
        final int MAX_SIZE = logRecordCount * LOGRECORD_SIZE;
        
        try {
            // The buffer grows only by what each reply appends, so a short reply leads to another
            // request for the rest. Zero records skip the loop and return an empty array.
            while (baos.size() < MAX_SIZE) {
                new Worker<byte[]>(this, TeraControllerConstants.NioPicRequest.GET_FILEREAD) {
                    // Evaluated when the Worker is constructed, before work() runs, so it sees the
                    // buffer size after the previous reply. 1976 is 26 × 76, which keeps each
                    // chunk a whole number of records.
                    private final int count = Math.min(1976, MAX_SIZE - baos.size()); // at most 26 logRecords per request
                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) 
                            throws DeviceConnectionException, ConfigException {
                        return builder
                                .add1Byte(level1)
                                .add2Byte(count);
                    }

                    @Override
                    protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                        // The level and the 2-byte field are skipped, and the bytes returned by
                        // readByteArray() are appended to the buffer.
                        cfgReader.readByteValue();  // level
                        cfgReader.read2ByteValue();
                        baos.write(cfgReader.readByteArray());
                        return null;
                    }
                }.work();
            }
        } catch (IOException ex) {
            // An IOException reaching this point is rethrown wrapped in DeviceConnectionException.
            throw new DeviceConnectionException(ex);
        }
        return baos.toByteArray();
    }

    /**
     * Payloads over 8176 bytes are rejected with IllegalArgumentException before any connection
     * check or lock. The length is sent as a 2-byte field ahead of the data.
     */
    public void setFileWrite(final byte level1, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException {
        if (data.length > 8176) {
            throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
        }
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_FILEWRITE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add2Byte(data.length)
                        .add(data);
            }
        }.work();
    }

    /**
     * Sends only the level byte.
     */
    public void setFileClose(final byte level1) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_FILECLOSE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add1Byte(level1);
            }
        }.work();
    }

    /**
     * Sends the three level bytes. setUpdateWrite and setUpdateClose address the same transfer
     * with the same three levels.
     */
    public void setUpdateOpen(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_UPDATEOPEN) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add1Byte(level2)
                        .add1Byte(level3);
            }
        }.work();
    }

    /**
     * Same 8176-byte limit as setFileWrite. After the three level bytes, the offset and the data
     * length are sent as 4-byte fields, followed by the data.
     */
    public void setUpdateWrite(final byte level1, final byte level2, final byte level3, final int offset, final byte[] data, final boolean checksumEnabled) throws DeviceConnectionException, ConfigException, BusyException {
        if (data.length > 8176) {
            throw new IllegalArgumentException("Too much data! Does not fit into Buffer!");
        }
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_UPDATEWRITE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // The checksum flag is set on the builder before any field is appended. It affects
                // only this request, because Worker.work creates a new builder for every exchange.
                builder.setChecksumEnabled(checksumEnabled);
                return builder
                        .add1Byte(level1)
                        .add1Byte(level2)
                        .add1Byte(level3)
                        .add4Byte(offset)
                        .add4Byte(data.length)
                        .add(data);
            }
        }.work();
    }

    public void setUpdateClose(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_UPDATECLOSE) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add1Byte(level2)
                        .add1Byte(level3);
            }
        }.work();
    }

    /**
     * Sends the three level bytes. No reply payload is parsed.
     */
    public void setReset(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_RESET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add1Byte(level2)
                        .add1Byte(level3);
            }
        }.work();
    }

    /**
     * Returns the two IDs as a two-element array, or null when the echoed levels differ from the
     * request. Nothing is logged on a mismatch.
     */
    public int[] getId(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        return new Worker<int[]>(this, TeraControllerConstants.NioPicRequest.GET_ID) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add1Byte(level2)
                        .add1Byte(level3);
            }

            @Override
            protected int[] getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel1 = cfgReader.read4ByteValue();
                byte rspLevel2 = cfgReader.read4ByteValue();
                byte rspLevel3 = cfgReader.read4ByteValue();
                int rspId1 = cfgReader.readInteger();
                int rspId2 = cfgReader.readInteger();
                if ((rspLevel1 == level1) && (rspLevel2 == level2) && (rspLevel3 == level3)) {
                    return new int[]{rspId1, rspId2};
                } else {
                    return null;
                }
            }

        }.work();
    }

    /**
     * Works like getId, but the payload after the levels is a string read with readString(8184). A
     * mismatch returns null without logging.
     */
    public String getName(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        return new Worker<String>(this, TeraControllerConstants.NioPicRequest.GET_NAME) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add1Byte(level2)
                        .add1Byte(level3);
            }

            @Override
            protected String getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel1 = cfgReader.read4ByteValue();
                byte rspLevel2 = cfgReader.read4ByteValue();
                byte rspLevel3 = cfgReader.read4ByteValue();
                String rspName = cfgReader.readString(8184);
                if ((rspLevel1 == level1) && (rspLevel2 == level2) && (rspLevel3 == level3)) {
                    return rspName;
                } else {
                    return null;
                }
            }

        }.work();
    }

    /**
     * Sends the block number. When the reply echoes it, returns the next 8185 bytes of the reply.
     */
    public byte[] getEeprom(final int block) throws DeviceConnectionException, ConfigException, BusyException {
        return new Worker<byte[]>(this, TeraControllerConstants.NioPicRequest.GET_EEPROM) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(block);
            }

            @Override
            protected byte[] getResponse(CfgReader cfgReader) throws ConfigException {
                int rspBlock = cfgReader.read2ByteValue();
                if (rspBlock == block) {
                    return cfgReader.readByteArray(8185);
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Sends the raw data after the 2-byte block number. The data length is neither sent nor
     * checked here.
     */
    public void setEeprom(final int block, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_EEPROM) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(block)
                        .add(data);
            }
        }.work();
    }

    /**
     * Returns nothing. When the reply echoes block 257, the rest of the reply is parsed directly
     * into the current network data of the system config, so callers read the result from the
     * model afterwards.
     */
    public void getMacAddress() throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<byte[]>(this, TeraControllerConstants.NioPicRequest.GET_EEPROM) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(257);
            }

            @Override
            protected byte[] getResponse(CfgReader cfgReader) throws ConfigException {
                int rspBlock = cfgReader.read2ByteValue();
                if (rspBlock == 257) {
                    switchDataModel.getConfigData().getSystemConfigData().getNetworkDataCurrent().readMacAddressData(cfgReader);
                    return null;
                } else {
                    return null;
                }
            }
        }.work();
    }


    // Switch Commands
    public void setAllOff() throws DeviceConnectionException, ConfigException, BusyException {
        // A request with no payload.
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_ALLOFF) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }
        }.work();
    }


    // Port Commands
    public PortData getPort(final PortData portDataOutput) throws DeviceConnectionException, ConfigException, BusyException {
        // Asks which input feeds the given output port. The reply's input number minus one is used
        // as the port index, so input 5 maps to getPortData(4). A reply for a different output
        // yields null.
        return new Worker<PortData>(this, TeraControllerConstants.SwitchRequest.GET_PORT) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(portDataOutput.getOId());
            }

            @Override
            protected PortData getResponse(CfgReader cfgReader) throws ConfigException {
                final int rspOutputPort = cfgReader.read2ByteValue();
                final int rspInputPort = cfgReader.read2ByteValue();
                if (rspOutputPort == portDataOutput.getOId()) {
                    return configDataManager.getPortData(rspInputPort - 1);
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Sends the output OID and then the input OID, each as a 2-byte field.
     */
    public void setPort(final PortData portDataOutput, final PortData portDataInput) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_PORT) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(portDataOutput.getOId())
                        .add2Byte(portDataInput.getOId());
            }
        }.work();

    }

    /**
     * The request lists the count and then each port's OID in argument order. The reply is decoded
     * into output-to-input pairs.
     */
    public Map<PortData, PortData> getPortBlock(final PortData... portDatas) throws DeviceConnectionException, ConfigException, BusyException {
        return new Worker<Map<PortData, PortData>>(this, TeraControllerConstants.SwitchRequest.GET_PORT_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder
                        .add2Byte(portDatas.length);
                for (PortData portData : portDatas) {
                    bldr = bldr.add2Byte(portData.getOId());
                }
                return bldr;
            }

            @Override
            protected Map<PortData, PortData> getResponse(CfgReader cfgReader) throws ConfigException {
                Map<PortData, PortData> map = new HashMap<PortData, PortData>();
                int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    // Both numbers of each pair are reduced by one to form port indexes, as in
                    // getPort. Because the result is a HashMap, an output repeated in the reply
                    // keeps only its last pair.
                    PortData rspOutPort = configDataManager.getPortData(cfgReader.read2ByteValue() - 1);
                    PortData rspInPort = configDataManager.getPortData(cfgReader.read2ByteValue() - 1);
                    map.put(rspOutPort, rspInPort);
                }
                return map;
            }
        }.work();
    }

    /**
     * Each entry sends the output OID and the input OID, with 0 when the map value is null. Pairs
     * follow the map's iteration order.
     */
    public void setPortBlock(final Map<PortData, PortData> map) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_PORT_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder.add2Byte(map.size());
                for (Map.Entry<PortData, PortData> entry : map.entrySet()) {
                    bldr = bldr.add2Byte(entry.getKey().getOId());
                    bldr = bldr.add2Byte(null == entry.getValue() ? 0 : entry.getValue().getOId());
                }
                return bldr;
            }

        }.work();
    }

    /**
     * Reads the whole port matrix: entry i of the reply becomes the output of the port at index i.
     * It always returns null, because the effect lands on the PortData objects.
     */
    public Void getMatrix() throws DeviceConnectionException, ConfigException, BusyException {
        return new Worker<Void>(this, TeraControllerConstants.SwitchRequest.GET_MATRIX) {
            // Starts empty, so workDone commits nothing unless getResponse has filled it.
            private Collection<PortData> portDatas = Collections.<PortData>emptyList();

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected Void getResponse(CfgReader cfgReader) throws ConfigException {
                int rspCount = cfgReader.read2ByteValue();
                Collection<PortData> ports = new ArrayList<PortData>(rspCount);
                for (int i = 0; i < rspCount; i++) {
                    PortData portData = configDataManager.getPortData(i);
                    // The value from the reply is stored as it is, without the minus-one
                    // conversion that getPort applies.
                    portData.setOutput(cfgReader.read2ByteValue());
                    ports.add(portData);
                }
                portDatas = ports;
                return null;
            }

            // Commits "PortData.Output" only after the whole reply has been parsed, because Worker
            // calls workDone after getResponse returns.
            @Override
            protected void workDone() {
                for (PortData portData : portDatas) {
                    portData.commitProperty("PortData.Output");
                }
            }

        }.work();
    }

    /**
     * Sends the outputs of ports 0 to 511, in index order, behind a count of 512. Each port's
     * output is committed once the device has answered.
     */
    public void setMatrix() throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_MATRIX) {
            private Collection<PortData> portDatas = Collections.<PortData>emptyList();

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder
                        .add2Byte(512);
                // Ports are collected while the request is built, so workDone commits exactly the
                // ports that were sent.
                Collection<PortData> ports = new ArrayList<PortData>(512);
                for (int i = 0; i < 512; i++) {
                    PortData portData = configDataManager.getPortData(i);
                    bldr = bldr.add2Byte(portData.getOutput());
                    ports.add(portData);
                }
                portDatas = ports;
                return bldr;
            }

            @Override
            protected void workDone() {
                for (PortData portData : portDatas) {
                    portData.commitProperty("PortData.Output");
                }
            }

        }.work();
    }


    // Console Commands
    public CpuData getConsole(final ConsoleData consoleData) throws DeviceConnectionException, ConfigException, BusyException {
        // Returns the CPU connected to the console. The CPU number from the reply is used directly
        // as an index. Returns null when the reply names a different console.
        return new Worker<CpuData>(this, TeraControllerConstants.SwitchRequest.GET_CON) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(consoleData.getId());
            }

            @Override
            protected CpuData getResponse(CfgReader cfgReader) throws ConfigException {
                final int rspIdConsole = cfgReader.read2ByteValue();
                final int rspIdCpu = cfgReader.read2ByteValue();
                if (rspIdConsole == consoleData.getId()) {
                    return configDataManager.getCpuData(rspIdCpu);
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Sends the console ID and then the CPU ID. getId is called on both arguments, so neither may
     * be null. setCpu and setCpuConsole instead send 0 for a null partner.
     */
    public void setConsole(final ConsoleData consoleData, final CpuData cpuData) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CON) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(consoleData.getId())
                        .add2Byte(cpuData.getId());

            }
        }.work();
    }

    /**
     * Uses the same layout as getPortBlock: a count and IDs go out, and pairs come back. Each
     * number minus one gives the console index and the CPU index.
     */
    public Map<ConsoleData, CpuData> getConsoleBlock(final ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, BusyException {
        return new Worker<Map<ConsoleData, CpuData>>(this, TeraControllerConstants.SwitchRequest.GET_CON_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder
                        .add2Byte(consoleDatas.length);
                for (ConsoleData consoleData : consoleDatas) {
                    bldr = bldr.add2Byte(consoleData.getId());
                }
                return bldr;
            }

            @Override
            protected Map<ConsoleData, CpuData> getResponse(CfgReader cfgReader) throws ConfigException {
                Map<ConsoleData, CpuData> map = new HashMap<ConsoleData, CpuData>();
                int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    ConsoleData rspConsoleData = configDataManager.getConsoleData(cfgReader.read2ByteValue() - 1);
                    CpuData rspCpuData = configDataManager.getCpuData(cfgReader.read2ByteValue() - 1);
                    map.put(rspConsoleData, rspCpuData);
                }
                return map;
            }
        }.work();
    }

    /**
     * Sends the count and then console/CPU ID pairs. getId is called on every key and value, so
     * none may be null. setCpuConsoleBlock accepts null CPUs.
     */
    public void setConBlock(final Map<ConsoleData, CpuData> map) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CON_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder
                        .add2Byte(map.size());
                for (Map.Entry<ConsoleData, CpuData> entry : map.entrySet()) {
                    bldr = bldr.add2Byte(entry.getKey().getId());
                    bldr = bldr.add2Byte(entry.getValue().getId());
                }
                return bldr;
            }

        }.work();
    }


    // Cpu Commands
    public ConsoleData getCpu(final CpuData cpuData) throws DeviceConnectionException, ConfigException, BusyException {
        // Mirrors getConsole: returns the console on the CPU, using the reply's console number
        // directly as an index.
        return new Worker<ConsoleData>(this, TeraControllerConstants.SwitchRequest.GET_CPU) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(cpuData.getId());
            }

            @Override
            protected ConsoleData getResponse(CfgReader cfgReader) throws ConfigException {
                final int rspIdCpu = cfgReader.read2ByteValue();
                final int rspIdConsole = cfgReader.read2ByteValue();
                if (rspIdCpu == cpuData.getId()) {
                    return configDataManager.getConsoleData(rspIdConsole);
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * A null console is sent as 0.
     */
    public void setCpu(final CpuData cpuData, final ConsoleData consoleData) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPU) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(cpuData.getId())
                        .add2Byte((null == consoleData) ? 0 : consoleData.getId());

            }
        }.work();
    }

    /**
     * Decodes CPU/console pairs. The reply numbers are passed to getCpuData and getConsoleData
     * unchanged, without subtracting one.
     */
    public Map<CpuData, ConsoleData> getCpuBlock(final CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, BusyException {
        return new Worker<Map<CpuData, ConsoleData>>(this, TeraControllerConstants.SwitchRequest.GET_CPU_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder
                        .add2Byte(cpuDatas.length);
                for (CpuData cpuData : cpuDatas) {
                    bldr = bldr.add2Byte(cpuData.getId());
                }
                return bldr;
            }

            @Override
            protected Map<CpuData, ConsoleData> getResponse(CfgReader cfgReader) throws ConfigException {
                Map<CpuData, ConsoleData> map = new HashMap<CpuData, ConsoleData>();
                int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    CpuData rspCpuData = configDataManager.getCpuData(cfgReader.read2ByteValue());
                    ConsoleData rspConsoleData = configDataManager.getConsoleData(cfgReader.read2ByteValue());
                    map.put(rspCpuData, rspConsoleData);
                }
                return map;
            }
        }.work();
    }

    /**
     * Sends the count and then CPU/console ID pairs. Both sides of every entry must be non-null.
     */
    public void setCpuBlock(final Map<CpuData, ConsoleData> map) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPU_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder
                        .add2Byte(map.size());
                for (Map.Entry<CpuData, ConsoleData> entry : map.entrySet()) {
                    bldr = bldr.add2Byte(entry.getKey().getId());
                    bldr = bldr.add2Byte(entry.getValue().getId());
                }
                return bldr;
            }

        }.work();
    }


    // Cpu/Console Commands
    public void setCpuConsole(final CpuData cpuData, final ConsoleData consoleData) throws DeviceConnectionException, ConfigException, BusyException {
        // Sends the CPU first, then the console. A null CPU is sent as 0, but the console must be
        // non-null.
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPUCON) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte((null == cpuData) ? 0 : cpuData.getId())
                        .add2Byte(consoleData.getId());
            }
        }.work();
    }

    /**
     * The map is keyed by console, but each pair is written CPU first and console second, the same
     * order as setCpuConsole. A null CPU becomes 0.
     */
    public void setCpuConsoleBlock(final Map<ConsoleData, CpuData> map) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPUCON_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder
                        .add2Byte(map.size());
                for (Map.Entry<ConsoleData, CpuData> entry : map.entrySet()) {
                    bldr = bldr.add2Byte(entry.getValue() != null ? entry.getValue().getId() : 0);
                    bldr = bldr.add2Byte(entry.getKey().getId());
                }
                return bldr;
            }

        }.work();
    }

    public void getCpuConsoleMatrix() throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.GET_CPUCON_MATRIX) {
            // Filled by getResponse and committed in workDone.
            private Collection<CpuData> cpuDatas = Collections.<CpuData>emptyList();
            private Collection<ConsoleData> consoleDatas = Collections.<ConsoleData>emptyList();

            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected Void getResponse(CfgReader cfgReader) throws ConfigException {
                // The total reply size is taken before any read, and it decides which format is
                // parsed below.
                final int size = cfgReader.size();
                final int rspCountCpu = cfgReader.read2ByteValue();
                final int rspCountConsole = cfgReader.read2ByteValue();
                final Collection<CpuData> cpus = new ArrayList<CpuData>();
                final Collection<ConsoleData> consoles = new ArrayList<ConsoleData>();

                // In the newer format, each entry carries its own ID plus its partner's ID, 4
                // bytes in all. In the older format, it carries only the partner ID, and the
                // position gives the index. For example, 2 CPUs and 3 consoles give 4 + 5 × 4 = 24
                // bytes in the newer format and 4 + 5 × 2 = 14 bytes in the older one.
                final boolean newFormat = (size - 4) == (rspCountCpu + rspCountConsole) * 4;

                for (int idxCpu = 0; idxCpu < rspCountCpu; idxCpu++) {
                    CpuData cpuData;
                    if (newFormat) {
                        cpuData = configDataManager.getCpuData4ID(cfgReader.read2ByteValue());
                    } else {
                        cpuData = configDataManager.getCpuData(idxCpu);
                    }
                    ConsoleData consoleData = configDataManager.getConsoleData4ID(cfgReader.read2ByteValue());

                    // CPUs unknown to the manager are skipped. The partner is linked only when it
                    // exists and is active; otherwise the link is set to null.
                    if (cpuData != null) {
                        cpuData.setConsoleData(consoleData != null && consoleData.isStatusActive() ? consoleData : null);
                        cpus.add(cpuData);
                    }
                }
                for (int idxConsole = 0; idxConsole < rspCountConsole; idxConsole++) {
                    ConsoleData consoleData;
                    if (newFormat) {
                        consoleData = configDataManager.getConsoleData4ID(cfgReader.read2ByteValue());
                    } else {
                        consoleData = configDataManager.getConsoleData(idxConsole);
                    }
                    CpuData cpuData = configDataManager.getCpuData4ID(cfgReader.read2ByteValue());

                    // Handles consoles the same way: unknown consoles are skipped, and a missing
                    // or inactive CPU clears the link.
                    if (consoleData != null) {
                        consoleData.setCpuData(cpuData != null && cpuData.isStatusActive() ? cpuData : null);
                        consoles.add(consoleData);
                    }
                }
                cpuDatas = cpus;
                consoleDatas = consoles;
                return null;
            }

            // Commits with CONTROLLER_THRESHOLD only after both loops have finished, so a parse
            // that fails partway leaves the changed objects uncommitted.
            @Override
            protected void workDone() {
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
     * Writes the full table: two counts of 512, then the console ID for each CPU index 0 to 511,
     * then the CPU ID for each console index 0 to 511. A value of 0 means no partner.
     */
    public void setCpuConsoleMatrix() throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPUCON_MATRIX) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder;
                bldr = bldr.add2Byte(512);
                bldr = bldr.add2Byte(512);
                for (int i = 0; i < 512; i++) {
                    ConsoleData consoleData = configDataManager.getCpuData(i).getConsoleData();
                    bldr = bldr.add2Byte(consoleData != null ? consoleData.getId() : 0);
                }
                for (int i = 0; i < 512; i++) {
                    CpuData cpuData = configDataManager.getConsoleData(i).getCpuData();
                    bldr = bldr.add2Byte(cpuData != null ? cpuData.getId() : 0);
                }
                return bldr;
            }

            // Commits all 512 CPUs and all 512 consoles after the device answers, without a
            // threshold argument.
            @Override
            protected void workDone() {
                for (int i = 0; i < 512; i++) {
                    configDataManager.getCpuData(i).commitProperty("CpuData.Console");
                }
                for (int i = 0; i < 512; i++) {
                    configDataManager.getConsoleData(i).commitProperty("ConsoleData.CPU");
                }
            }
        }.work();
    }


    // Virtual Console Commands
    public ConsoleData getVirtualConsole(final ConsoleData consoleDataReal) throws DeviceConnectionException, ConfigException, BusyException {
        // Returns the virtual console assigned to a real console. The virtual console number from
        // the reply is used directly as an index.
        return new Worker<ConsoleData>(this, TeraControllerConstants.SwitchRequest.GET_VCON) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(consoleDataReal.getId());
            }

            @Override
            protected ConsoleData getResponse(CfgReader cfgReader) throws ConfigException {
                final int rspIdConsoleReal = cfgReader.read2ByteValue();
                final int rspIdConsoleVirtual = cfgReader.read2ByteValue();
                if (rspIdConsoleReal == consoleDataReal.getId()) {
                    return configDataManager.getConsoleData(rspIdConsoleVirtual);
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Sends the real console ID and then the virtual console ID. Both arguments must be non-null.
     */
    public void setVirtualConsole(final ConsoleData consoleReal, final ConsoleData consoleVirtual) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_VCON) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(consoleReal.getId())
                        .add2Byte(consoleVirtual.getId());

            }
        }.work();
    }


    // Real CPU Commands
    public CpuData getRealCpu(final CpuData cpuDataVirtual) throws DeviceConnectionException, ConfigException, BusyException {
        // Returns the real CPU behind a virtual CPU. The reply number is used directly as an
        // index.
        return new Worker<CpuData>(this, TeraControllerConstants.SwitchRequest.GET_RCPU) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(cpuDataVirtual.getId());
            }

            @Override
            protected CpuData getResponse(CfgReader cfgReader) throws ConfigException {
                final int rspIdCpuVirtual = cfgReader.read2ByteValue();
                final int rspIdCpuReal = cfgReader.read2ByteValue();
                if (rspIdCpuVirtual == cpuDataVirtual.getId()) {
                    return configDataManager.getCpuData(rspIdCpuReal);
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Sends the virtual CPU ID first, then the real CPU ID.
     */
    public void setRealCpu(final CpuData cpuDataVirtual, final CpuData cpuDataReal) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_RCPU) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(cpuDataVirtual.getId())
                        .add2Byte(cpuDataReal.getId());
            }
        }.work();
    }


    // Commit Commands
    public void getVirtualConsoleBlock(final ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, BusyException {
        // Reads real/virtual console pairs by wire ID and stores each virtual console on its real
        // console.
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.GET_VCON_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder
                        .add2Byte(consoleDatas.length);
                for (ConsoleData consoleData : consoleDatas) {
                    bldr = bldr.add2Byte(consoleData.getId());
                }
                return bldr;
            }

            @Override
            protected Void getResponse(CfgReader cfgReader) throws ConfigException {
                int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    final ConsoleData rspRealConsole = configDataManager.getConsoleData4ID(cfgReader.read2ByteValue());
                    final ConsoleData rspVirtualConsole = configDataManager.getConsoleData4ID(cfgReader.read2ByteValue());
                    // Unknown real IDs are skipped. An unknown virtual ID resolves to null and
                    // clears the link. Each real console is committed here during parsing, not in
                    // workDone, so pairs already handled stay committed even if the exchange fails
                    // afterwards.
                    if (rspRealConsole != null) {
                        rspRealConsole.setConsoleDataVirtual(rspVirtualConsole);
                        rspRealConsole.commit(CONTROLLER_THRESHOLD);
                    }
                }
                return null;
            }
        }.work();
    }

    public void setVirtualConsoleBlock(final ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, BusyException {
        final Collection<ConsoleData> cds;
        // With null or no arguments, every active real console is sent. If there are none, no
        // request is made.
        if (null == consoleDatas || 0 == consoleDatas.length) {
            cds = new HashSet<ConsoleData>();
            for (ConsoleData consoleData : configDataManager.getActiveConsoles()) {
                if (consoleData.isReal()) {
                    cds.add(consoleData);
                }
            }
            if (cds.isEmpty()) {
                return;
            }
        } else {
            // Explicit arguments are deduplicated and stripped of nulls. The iteration order of
            // the resulting set decides the order of the pairs.
            cds = CollectionUtil.getSetWithoutNull(consoleDatas);
        }
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_VCON_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder
                        .add2Byte(cds.size());
                for (ConsoleData consoleData : cds) {
                    final ConsoleData virtualConsole = consoleData.getConsoleDataVirtual();
                    // A console without a virtual console sends 0 as its partner.
                    bldr = bldr
                            .add2Byte(consoleData.getId())
                            .add2Byte(virtualConsole != null ? virtualConsole.getId() : 0);
                }
                return bldr;
            }

            // Commits "ConsoleData.ConsoleVirtual" on every console that was sent, after the
            // device answered.
            @Override
            protected void workDone() {
                for (ConsoleData consoleData : cds) {
                    consoleData.commitProperty(CONTROLLER_THRESHOLD, "ConsoleData.ConsoleVirtual");
                }
            }

        }.work();
    }

    public void getRealCpuBlock(final CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, BusyException {
        // Reads virtual/real CPU pairs by wire ID and links each pair in both directions.
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.GET_RCPU_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder
                        .add2Byte(cpuDatas.length);
                for (CpuData cpuData : cpuDatas) {
                    bldr = bldr.add2Byte(cpuData.getId());
                }
                return bldr;
            }

            @Override
            protected Void getResponse(CfgReader cfgReader) throws ConfigException {
                final int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    final CpuData rspVirtualCpu = configDataManager.getCpuData4ID(cfgReader.read2ByteValue());
                    final CpuData rspRealCpu = configDataManager.getCpuData4ID(cfgReader.read2ByteValue());
                    // If the real CPU was linked to a different virtual CPU, the old partner's
                    // link is cleared and committed first. For example, if real R was linked to V1
                    // and the reply pairs V2 with R, V1's link becomes null and then R and V2
                    // point at each other.
                    if (rspRealCpu != null) {
                        if (null != rspRealCpu.getRealCpuData() && !rspRealCpu.getRealCpuData().equals(rspVirtualCpu)) {
                            rspRealCpu.getRealCpuData().setRealCpuData(null);
                            rspRealCpu.getRealCpuData().commit(CONTROLLER_THRESHOLD);
                        }
                        rspRealCpu.setRealCpuData(rspVirtualCpu);
                        rspRealCpu.commit(CONTROLLER_THRESHOLD);
                    }
                    // An unknown virtual ID updates only the real CPU, whose link is set to null.
                    if (null != rspVirtualCpu) {
                        rspVirtualCpu.setRealCpuData(rspRealCpu);
                        rspVirtualCpu.commit(CONTROLLER_THRESHOLD);
                    }
                }
                return null;
            }
        }.work();
    }

    public void setRealCpuBlock(final CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, BusyException {
        final Collection<CpuData> cds;
        // Mirrors setVirtualConsoleBlock for CPUs. Without arguments, every active virtual CPU is
        // sent; if there are none, no request is made.
        if (null == cpuDatas || 0 == cpuDatas.length) {
            cds = new HashSet<CpuData>();
            for (CpuData cpuData : configDataManager.getActiveCpus()) {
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
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder
                        .add2Byte(cds.size());
                for (CpuData cpuData : cds) {
                    // A virtual CPU without a real CPU sends 0.
                    final CpuData realCpu = cpuData.getRealCpuData();
                    bldr = bldr
                            .add2Byte((cpuData.getId()))
                            .add2Byte((realCpu != null ? realCpu.getId() : 0));
                }
                return bldr;
            }

            @Override
            protected void workDone() {
                for (CpuData cpuData : cds) {
                    cpuData.commitProperty(CONTROLLER_THRESHOLD, "CpuData.RealCpu");
                }
            }

        }.work();
    }

    /**
     * Extended form of setCpuConsole: the same CPU/console pair plus a 2-byte mode. A null CPU is
     * sent as 0.
     */
    public void setCpuConsole(final CpuData cpuData, final ConsoleData consoleData, final int mode) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPUCON_EX) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte((null == cpuData) ? 0 : cpuData.getId())
                        .add2Byte(consoleData.getId())
                        .add2Byte(mode);
            }
        }.work();
    }


    // System Commands
    public void getConfigData() throws DeviceConnectionException, ConfigException, BusyException {
        // Buffers the device's whole configuration image, then hands it to the model to parse in
        // one pass.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ensureConnection(switchDataModel.getIdentifier());

            // Fetches 395716 bytes in chunks of at most 1445. 273 full chunks give 394485 bytes,
            // and a 274th request asks for the remaining 1231.
            while (baos.size() < 395716) {
                new Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_CFGDATA) {
                    // Computed at construction from the bytes already buffered. buildRequest sends
                    // that same buffer size as the offset.
                    private final int count = Math.min(1445, 395716 - baos.size());

                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder
                                .add4Byte(baos.size())
                                .add4Byte(count);
                    }

                    @Override
                    protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                        final int rspOffset = cfgReader.readInteger();
                        final int rspCount = cfgReader.readInteger();
                        final byte[] rspData = cfgReader.readByteArray();
                        // Offset and count mismatches throw IllegalArgumentException. Worker does
                        // not catch it, so it reaches the caller unwrapped and nothing is parsed.
                        if (baos.size() != rspOffset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }
                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match");
                        }
                        // Only verified chunks are appended, so the buffer size always equals the
                        // offset of the next request.
                        baos.write(rspData);
                        return null;
                    }
                }.work();
            }
        } catch (DeviceConnectionException dce) {
            // A DeviceConnectionException is passed on unchanged. Any other IOException is wrapped
            // below.
            throw dce;
        } catch (IOException ioe) {
            throw new DeviceConnectionException(ioe);
        }
        // The image is parsed with IOMode.All, and only after every chunk has arrived.
        switchDataModel.readData(new ByteArrayInputStream(baos.toByteArray()), ConfigData.IOMode.All);
    }

    public void getSystemData() throws DeviceConnectionException, ConfigException, BusyException {
        // The reply is parsed directly into the system config data by its readData.
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.GET_SYSDATA) {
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

    public void setSystemData() throws DeviceConnectionException, ConfigException, BusyException {
        // Serializes the system config data into a memory buffer, where 372 is only the initial
        // capacity, and sends those bytes as the whole payload.
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_SYSDATA) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(372);
                switchDataModel.getConfigData().getSystemConfigData().writeData(new CfgWriter(baos));
                return builder.add(baos.toByteArray());
            }
        }.work();
    }

    /**
     * Each of these wrappers passes five things to get/setTeraCommunicatable: its request, the
     * requested objects, every object of that type from the model as the lookup set, the object
     * size in bytes, and a name for messages. With 20-byte port data, up to 8183 / 20 = 409 ports
     * fit in one read.
     */
    public void getPortData(final Iterable<PortData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_PORTDATA, requestedDatas,
                CollectionUtil.<PortData>getList(switchDataModel.getConfigData().getPortDatas()), 20, "PortData");
    }

    /**
     * Writes use the same 20-byte object size as the matching read.
     */
    public void setPortData(final Iterable<PortData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_PORTDATA, requestedDatas, 20, "PortData");
    }

    /**
     * 104 bytes per CPU object, so up to 8183 / 104 = 78 CPUs per read request.
     */
    public void getCpuData(final Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_CPUDATA, requestedDatas,
                CollectionUtil.<CpuData>getList(switchDataModel.getConfigData().getCpuDatas()), 104, "CpuData");
    }

    public void setCpuData(final Iterable<CpuData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_CPUDATA, requestedDatas, 104, "CpuData");
    }

    /**
     * 304 bytes per console object, so up to 8183 / 304 = 26 consoles per read request.
     */
    public void getConsoleData(final Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_CONDATA, requestedDatas,
                CollectionUtil.<ConsoleData>getList(switchDataModel.getConfigData().getConsoleDatas()), 304, "ConsoleData");
    }

    public void setConsoleData(final Iterable<ConsoleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_CONDATA, requestedDatas, 304, "ConsoleData");
    }

    /**
     * 96 bytes per extender object, so up to 85 extenders per read request.
     */
    public void getExtenderData(final Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_EXTDATA, requestedDatas,
                CollectionUtil.<ExtenderData>getList(switchDataModel.getConfigData().getExtenderDatas()), 96, "ExtenderData");
    }

    public void setExtenderData(final Iterable<ExtenderData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_EXTDATA, requestedDatas, 96, "ExtenderData");
    }

    /**
     * 240 bytes per user object, so up to 34 users per read request.
     */
    public void getUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_USERDATA, requestedDatas,
                CollectionUtil.<UserData>getList(switchDataModel.getConfigData().getUserDatas()), 240, "UserData");
    }

    public void setUserData(final Iterable<UserData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_USERDATA, requestedDatas, 240, "UserData");
    }

    public void getModuleData(final Iterable<ModuleData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        // The lookup set comes from the switch module data, not from the config data. At 48 bytes
        // each, up to 170 modules fit in one read.
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_MODLIST, requestedDatas,
                CollectionUtil.<ModuleData>getList(switchDataModel.getSwitchModuleData().getModuleDatas()), 48, "ModuleData");
    }

    /**
     * Overload in which the caller supplies the set that the requested modules are looked up in.
     */
    public void getModuleData(final Iterable<ModuleData> requestedDatas, Iterable<ModuleData> allCommunicatables) throws DeviceConnectionException, ConfigException, BusyException {
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_MODLIST, requestedDatas,
                CollectionUtil.<ModuleData>getList(allCommunicatables), 48, "ModuleData");
    }

    public Date getTime() throws DeviceConnectionException, ConfigException, BusyException {
        // Reads seven bytes in this order: seconds, minutes, hours, weekday, day, month and
        // two-digit year.
        return new Worker<Date>(this, TeraControllerConstants.SystemRequest.GET_TIME) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder;
            }

            @Override
            protected Date getResponse(CfgReader cfgReader) throws ConfigException {
                // Masking with 0xFF makes each byte unsigned before it is formatted.
                final int rspSeconds = 0xFF & cfgReader.readByteValue();
                final int rspMinutes = 0xFF & cfgReader.readByteValue();
                final int rspHours = 0xFF & cfgReader.readByteValue();
                final int rspDayWeek = 0xFF & cfgReader.readByteValue();
                final int rspDay = 0xFF & cfgReader.readByteValue();
                final int rspMonth = 0xFF & cfgReader.readByteValue();
                final int rspYear = 0xFF & cfgReader.readByteValue();
                // Each byte is printed as two hex digits, so 0x45 becomes "45". This reverses the
                // digit-per-nibble encoding written by setTime, and "20" is put in front of the
                // year. The weekday is read only to reach the bytes after it.
                final String sDateTime = String.format("20%02X-%02X-%02X %02X:%02X:%02X",
                        rspYear, rspMonth, rspDay, rspHours, rspMinutes, rspSeconds);
                try {
                    return df.parse(sDateTime);
                } catch (ParseException ex) {
                    // A parse failure is logged at SEVERE and returns null instead of throwing.
                    LOG.log(Level.SEVERE, null, ex);
                    return null;
                }
            }
        }.work();
    }

    public void setTime() throws DeviceConnectionException, ConfigException, BusyException {
        // Sets the device clock from the JVM's current time.
        setTime(new Date());
    }

    public void setTime(final Date date) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_TIME) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Uses the default Calendar, so every field follows the JVM's default time zone.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Calendar's weekday is converted to the device's numbering through
                // TeraConstants.JavaToTeraDayOfWeek.
                int dayOfWeek = TeraConstants.JavaToTeraDayOfWeek.valueOf(calendar.get(Calendar.DAY_OF_WEEK)).getTeraId();
                // Each decimal value is turned into text and parsed back as hex, which puts one
                // decimal digit in each nibble: 45 seconds becomes 0x45, 7 minutes becomes 0x07,
                // and 14 hours becomes 0x14. Month adds one because Calendar months start at 0,
                // and the year keeps its last two digits.
                return builder.add1Byte(Integer.parseInt("" + calendar.get(Calendar.SECOND), 16)) // Seconds
                        .add1Byte(Integer.parseInt("" + calendar.get(Calendar.MINUTE), 16)) // Minutes
                        .add1Byte(Integer.parseInt("" + calendar.get(Calendar.HOUR_OF_DAY), 16)) // Hours
                        .add1Byte(Integer.parseInt("" + dayOfWeek, 16)) // Week
                        .add1Byte(Integer.parseInt("" + calendar.get(Calendar.DAY_OF_MONTH), 16)) // Day
                        .add1Byte(Integer.parseInt("" + (calendar.get(Calendar.MONTH) + 1), 16)) // Month
                        .add1Byte(Integer.parseInt("" + (calendar.get(Calendar.YEAR) % 100), 16)); // Year
            }
        }.work();
    }

    /**
     * Sends the configuration number as a 2-byte field.
     */
    public void activateConfig(final int configNr) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.OPEN_CONFIG) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(configNr);
            }
        }.work();
    }

    /**
     * Sends the configuration number as a 2-byte field, using the same layout as activateConfig.
     */
    public void saveConfig(final int configNr) throws DeviceConnectionException, ConfigException, BusyException {
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.SAVE_CONFIG) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add2Byte(configNr);
            }
        }.work();
    }
    
    /**
     * Reads the first chunk of the configuration image and returns the integer that follows the
     * offset/count header.
     */
    public int getConfigVersion() throws DeviceConnectionException, ConfigException, BusyException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ensureConnection(switchDataModel.getIdentifier());
            return new Worker<Integer>(this, TeraControllerConstants.SystemRequest.GET_CFGDATA) {
                // The buffer is still empty, so this is min(1445, 80) = 80 bytes at offset 0.
                private final int count = Math.min(1445, 16 * 5 - baos.size());

                @Override
                protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder
                            .add4Byte(baos.size())
                            .add4Byte(count);
                }

                @Override
                protected Integer getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                    final int rspOffset = cfgReader.readInteger();
                    final int rspCount = cfgReader.readInteger();
                    // The version is the first integer of the data. The remaining bytes are read
                    // as well, so the reply is fully consumed before Worker's leftover check.
                    int version = cfgReader.readInteger();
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
        } catch (DeviceConnectionException dce) {
            // A DeviceConnectionException is passed on unchanged, and any other IOException is
            // wrapped.
            throw dce;
        } catch (IOException ioe) {
            throw new DeviceConnectionException(ioe);
        }
    }
    
    /**
     * 8 bytes per function key object, so up to 1022 function keys per read request.
     */
    public void getFunctionKeyData(final Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        getTeraCommunicatable(TeraControllerConstants.SystemRequest.GET_FKEYDATA, requestedDatas,
                CollectionUtil.<FunctionKeyData>getList(switchDataModel.getConfigData().getFunctionKeyDatas()), 8, "FunctionKeyData");
    }

    /**
     * Writes function keys with the same 8-byte object size as the read.
     */
    public void setFunctionKeyData(final Iterable<FunctionKeyData> requestedDatas) throws DeviceConnectionException, ConfigException, BusyException {
        setTeraCommunicatable(TeraControllerConstants.SystemRequest.SET_FKEYDATA, requestedDatas, 8, "FunctionKeyData");
    }

    public void setLevel(final int level) throws DeviceConnectionException, ConfigException, BusyException {
        // Sends the level as a single 4-byte field.
        new Worker<Void>(this, TeraControllerConstants.SystemRequest.SET_LEVEL) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(level);
            }
        }.work();
    }


    // License Commands
    public void getLicense() throws DeviceConnectionException, ConfigException, BusyException {
        // Fetches the license block in one request. The buffered bytes are parsed into the model's
        // license data after the Worker has finished and released the lock.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ensureConnection(switchDataModel.getIdentifier());
            new Worker<byte[]>(this, TeraControllerConstants.SystemRequest.GET_LICENCE) {
                @Override
                protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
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
        } catch (IOException ioe) {
            throw new DeviceConnectionException(ioe);
        }
        // Parsing reads from an in-memory reader, so it involves no further device traffic.
        switchDataModel.getLicenseData().read(new CfgReader(new ByteArrayInputStream(baos.toByteArray()), false));
    }

    public Integer setLicenseKey(final String key) throws DeviceConnectionException, ConfigException, BusyException {
        // Sends the key string and returns the integer from the reply unchanged.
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


    // Private Methods
    private static <T extends OIDable> Collection<List<T>> getSequentialObjects(Iterable<T> iterable) {
        // Removes duplicates through a set, drops nulls, sorts by OID, and cuts the list wherever
        // two neighbours' OIDs differ by more than one. For example, OIDs 3, 4, 5, 9, 10 give the
        // runs [3, 4, 5] and [9, 10].
        final List<T> objectList = CollectionUtil.getListWithoutNull(CollectionUtil.getSet(iterable));
        if (objectList.isEmpty()) {
            // No objects gives an empty collection, so the callers' loops run zero times.
            return Collections.emptyList();
        } else {
            Collection<List<T>> sequentialObjects = new ArrayList<List<T>>();
            Collections.sort(objectList, OIDable.COMPARATOR_OID);
            List<T> partialList = null;
            for (T object : objectList) {
                if (null == partialList) {
                    partialList = new ArrayList<T>();
                } else if (object.getOId() - partialList.get(partialList.size() - 1).getOId() > 1) {
                    sequentialObjects.add(partialList);
                    partialList = new ArrayList<T>();
                }
                partialList.add(object);
            }
            // Adds the final run, which the loop never closes by itself. objectList is not empty
            // here, so partialList has been set.
            if (!partialList.isEmpty()) {
                sequentialObjects.add(partialList);
            }
            return sequentialObjects;
        }
    }


    // Worker
    private static abstract class Worker<T> {

        /**
         * The controller whose lock, connection and IO controller are used for the exchange.
         */
        private final TeraController tc;
        /**
         * Request constant. It is set on the builder, and its isReponse value selects whether a
         * data reply, an acknowledgement or nothing is handled.
         */
        private final TeraControllerConstants.Request request;

        public Worker(TeraController tc, TeraControllerConstants.Request request) {
            this.tc = tc;
            this.request = request;
        }

        /**
         * Runs one exchange. It ensures the connection, takes the controller lock, builds and
         * transmits the request, then handles the reply according to the request's response kind.
         * Each anonymous Worker in this class is constructed for a single call to this method.
         */
        public final T work() throws DeviceConnectionException, ConfigException, BusyException {
            final Lock lock = tc.getLock();
            
            tc.ensureConnection(tc.getIdentifier());
            
            lock.lock();
            try {
                IOController.ReadWriteController iOController = tc.getIOController();
                // A new builder for each exchange, preset with the request. Subclasses only append
                // payload fields to it.
                CommunicationBuilder.Tra transmitter = buildRequest(CommunicationBuilder.newRequestBuilder().setRequest(request));
                CommunicationBuilder.Rec receiver = transmitter.transmit(iOController);
                // For DATA requests, the whole reply is read into memory and parsed through
                // getResponse.
                if (request.isReponse() == TeraControllerConstants.Request.Response.DATA) {
                    byte[] response = receiver.getResponse(iOController);
                    CfgReader cfgReader = new CfgReader(new ByteArrayInputStream(response));
                    boolean done = false;
                    // done is set only after getResponse has returned, so the leftover-byte check
                    // runs only after a successful parse. workDone has already run by then. If
                    // bytes remain, the DeviceConnectionException thrown in finally replaces the
                    // result that was about to be returned.
                    try {
                        final T rsp = getResponse(cfgReader);
                        done = true;
                        workDone();
                        return rsp;
                    } finally {
                        if (done && cfgReader.available() > 0) {
                            throw new DeviceConnectionException("There are " + cfgReader.available() + " bytes left to be read!");
                        }
                    }
                } else if (request.isReponse() == TeraControllerConstants.Request.Response.ACK) {
                    // For ACK requests, work waits for the acknowledgement, runs workDone, and
                    // then falls through to the final return null.
                    receiver.checkAcknowledged(iOController);
                    workDone();
                } else {
                    // Requests that expect nothing return null without calling workDone.
                    return null;
                }
            } catch (UnexpectedResponseException ure) {
                // An unexpected byte of 7 is reported as BusyException. Any other unexpected byte
                // first drains all pending input, so the next exchange does not read stale bytes,
                // and then fails with DeviceConnectionException.
                if (ure.getUnexpectedByte() == 7) {
                    throw new BusyException();
                } else {
                    try {
                        while (tc.getIOController().available() > 0) {
                            tc.getIOController().read();
                        }
                    } catch (IOException ioe) {
                        // just swallow
                    }
                    throw new DeviceConnectionException("Error! Command failed! " + request.name(), ure);
                }
            } catch (IOException ioe) {
                // On an IO failure, the connection for this identifier is dropped before the
                // failure is reported.
                tc.disconnect(tc.getIdentifier());
                throw new DeviceConnectionException("Error! Command failed! " + request.name(), ioe);
            } finally {
                // The lock is released on every path. This includes exceptions that are not caught
                // here, such as the IllegalArgumentException thrown by offset and count checks.
                lock.unlock();
            }
            return null;
        }

        /**
         * Subclasses append their payload fields and return the builder. Returning it unchanged
         * sends a request with no payload.
         */
        protected abstract CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws IOException, ConfigException;

        /**
         * Default implementation. A DATA request whose Worker does not override this fails with
         * UnsupportedOperationException.
         */
        protected T getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
            throw new UnsupportedOperationException("Request Object says it expects a data response. So implement it dummy!");
        }

        /**
         * Hook for committing model changes. It is called only after a successful parse or
         * acknowledgement, while the controller lock is still held.
         */
        protected void workDone() {
        }
    }

    /**
     * Reads the requested objects from the device in contiguous OID ranges. Every requested object
     * must belong to the lookup set; otherwise ConfigException -7 is thrown before any traffic.
     */
    private <T extends TeraCommunicatable & OIDable & CommitRollback> void getTeraCommunicatable(final TeraControllerConstants.SystemRequest systemRequest, final Iterable<T> requestedComunicatables, final Collection<T> allCommunicatables, final int objectSize, final String objectName) throws DeviceConnectionException, ConfigException, BusyException {
        // Drops null entries and sorts the rest by OID before the membership check.
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);

        // Maps each OID to its object across the whole lookup set. It is used to find the object
        // for every position in a reply.
        final Map<Integer, T> objectMap = Utilities.getOidMap(allCommunicatables);
        if (!objectMap.values().containsAll(communicatables)) {
            throw new ConfigException(-7, "Not all requested " + objectName + " can be retrieved");
        }

        ensureConnection(switchDataModel.getIdentifier());

        for (List<T> partialList : getSequentialObjects(communicatables)) {
            List<T> list = new ArrayList<T>(partialList);
            if (list.isEmpty()) {
                continue;
            }
            final int firstIndex = list.get(0).getOId();
            final int lastIndex = list.get(list.size() - 1).getOId();

            Collections.sort(list, OIDable.COMPARATOR_OID);
            // Each reply removes the objects it read from list, so the loop ends once the run has
            // been fully fetched.
            while (!list.isEmpty()) {
                new Worker<Void>(this, systemRequest) {
                    private Collection<T> objects = Collections.<T>emptyList();

                    // offset and count are evaluated when the Worker is constructed, from the
                    // current head of list. count is capped at 8183 / objectSize objects. For
                    // 104-byte CPU data that is 78, so a run of 200 CPUs is read with requests for
                    // 78, 78 and 44 objects.
                    private final int offset = list.get(0).getOId();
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
                        Collection<T> tcs = new ArrayList<T>(rspCount);
                        // Offset and count must echo the request. A mismatch throws before any
                        // object is read, leaving list unchanged, and the exception ends the whole
                        // method.
                        if (rspOffset != offset) {
                            throw new IllegalArgumentException("Offset does not match!");
                        }
                        if (rspCount != count) {
                            throw new IllegalArgumentException("Count does not match!");
                        }
                        // Objects are read in OID order starting at offset. Each object consumes
                        // its own bytes from the reader through readData and is then taken off the
                        // pending list.
                        for (int i = 0; i < count; i++) {
                            T teraCommunicatable = objectMap.get(offset + i);
                            teraCommunicatable.readData(cfgReader);
                            list.remove(teraCommunicatable);
                            tcs.add(teraCommunicatable);
                        }
                        objects = tcs;
                        return null;
                    }

                    @Override
                    protected void workDone() {
                        // Commits, with CONTROLLER_THRESHOLD, the objects read by this request,
                        // after its reply has been fully parsed.
                        for (T t : objects) {
                            t.commit(CONTROLLER_THRESHOLD);
                        }
                    }
                }.work();
            }
        }
    }

    /**
     * Writes the requested objects in contiguous OID runs. Each request packs as many serialized
     * objects as fit below a buffer bound and sends them with the run offset and the object count.
     */
    private <T extends TeraCommunicatable & OIDable & CommitRollback> void setTeraCommunicatable(final TeraControllerConstants.SystemRequest systemRequest, final Iterable<T> requestedComunicatables, final int objectSize, final String objectName) throws DeviceConnectionException, ConfigException, BusyException {
        final List<T> communicatables = CollectionUtil.getListWithoutNull(requestedComunicatables);
        Collections.sort(communicatables, OIDable.COMPARATOR_OID);
        // Logs at INFO the OIDs of the objects about to be written.
        LOG.log(Level.INFO, "set{0}(objects={1})", new Object[]{objectName, CollectionUtil.getList(communicatables, OIDable.TRANSFORMER_OID)});

        ensureConnection(switchDataModel.getIdentifier());

        for (List<T> partialList : getSequentialObjects(communicatables)) {
            List<T> list = new ArrayList<T>(partialList);
            if (list.isEmpty()) {
                continue;
            }
            final int firstIndex = list.get(0).getOId();
            final int lastIndex = list.get(list.size() - 1).getOId();

            Collections.sort(list, OIDable.COMPARATOR_OID);
            // buildRequest removes the objects it packs, so each pass sends the next part of the
            // run.
            while (!list.isEmpty()) {
                new Worker<Void>(this, systemRequest) {
                    private Collection<T> objects = Collections.<T>emptyList();

                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // The offset is the OID of the first object still pending. Because the run
                        // is contiguous, the packed objects occupy offset, offset + 1, and so on.
                        final int offset = list.get(0).getOId();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        Collection<T> tcs = new ArrayList<T>(list.size());
                        Iterator<T> iterator = list.iterator();
                        int count = 0;
                        // Objects are added while the buffer holds fewer than 8192 − objectSize −
                        // 9 bytes. With 304-byte console data the bound is 7879. The buffer holds
                        // 7600 bytes before the 26th write and 7904 after it, so a run of 60
                        // consoles is sent as 26, 26 and 8, provided each writeData adds
                        // objectSize bytes.
                        while (iterator.hasNext() && baos.size() < 8192 - objectSize - (4 + 5)) {
                            T teraCommunicatable = iterator.next();
                            teraCommunicatable.writeData(new CfgWriter(baos));
                            tcs.add(teraCommunicatable);
                            // Objects are removed while the request is built, before transmission.
                            // If the exchange then fails, the exception leaves the loop with these
                            // objects already taken off list.
                            iterator.remove();
                            count++;
                        }
                        objects = tcs;
                        return builder
                                .add2Byte(offset)
                                .add2Byte(count)
                                .add(baos.toByteArray());
                    }

                    @Override
                    protected void workDone() {
                        // Commits, with CONTROLLER_THRESHOLD, the objects sent in this request
                        // once the exchange has succeeded.
                        for (T t : objects) {
                            t.commit(CONTROLLER_THRESHOLD);
                        }
                    }
                }.work();
            }
        }
    }
}
