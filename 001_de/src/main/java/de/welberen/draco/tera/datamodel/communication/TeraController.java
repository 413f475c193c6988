package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.common.collection.util.CollectionUtil;
import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.CfgReader;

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
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class sends Tera switch, IO card and NIOS requests, one BasicTeraController.Worker per
 * call. Each worker builds the request in buildRequest and, if needed, parses the reply in
 * getResponse. Where a reply echoes the request parameters, they are compared and a mismatch gives
 * null. Local data objects are committed only after the request has completed.
 */
public class TeraController extends TeraSystemController {

    private static final Logger LOG = Logger.getLogger(TeraController.class.getName());

    public TeraController(final TeraSwitchDataModel switchDataModel) {
        super(switchDataModel);
    }

    /**
     * Adds a {@link ConnectionListener} to the {@link TeraController}. The
     * {@link ConnectionListener} will be notified whenever the connection
     * changes.
     *
     * @param listener The listener to be notified on connection changes. Must
     * not be {@code null}.
     */
    public void addConnectionListener(final ConnectionListener listener) {
        // Listeners are registered in the IO controller under this controller's identifier.
        // Removing one must use the same identifier.
        getIOController().addConnectionListener(getIdentifier(), listener);
    }

    /**
     * Removes a {@link ConnectionListener} from the {@link TeraController}.
     *
     * @param listener The listener to be removed. Must not be {@code null}.
     */
    public void removeConnectionListener(final ConnectionListener listener) {
        getIOController().removeConnectionListener(getIdentifier(), listener);
    }

    /**
     * With no slot given, the busy request goes to all boards.
     */
    public void retBusy() throws DeviceConnectionException, ConfigException, BusyException {
        retBusy(0xff);//TCI_BROADCAST;
    }

    /**
     * Retrieve the busy flag. The watch dog timer will be affected by this
     * request.
     *
     * @param slot Param 1: BOARD_ALL (0xFF) | 0 - 7 CFM / NIOS
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void retBusy(final int slot) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "retBusy");
        // The slot and the timeout are sent as two 4-byte words.
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.IoCardRequest.RET_BUSY) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(slot)
                        .add4Byte(600); // 600 seconds...
            }
        }.work();
    }

    /**
     * Causes the flash file system to be synced to the flash.
     *
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setSave() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setSave");
        // Every SET_CMD request sends three 4-byte words. The first word selects the sub-command,
        // and words that are not used are sent as 0.
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(3)
                        .add4Byte(0)
                        .add4Byte(0);
            }
        }.work();
    }

    /**
     * Resets the tera control.
     *
     * @param value Param 2: 0 Shutdown all file systems 1 Restart all
     * controllers Note: There is no response from Controller
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setShutdown(final int value) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setShutdown");
        // The third word passes the caller's value through unchanged. As the Javadoc states, no
        // response is expected.
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(8)
                        .add4Byte(255) // TCI_BROADCAST;
                        .add4Byte(value);
            }
        }.work();
    }

    /**
     * Initiates a factory reset of the device parameter. The reset will then
     * completed with the request to {@link #setRestart(int, int)}.
     *
     * @param slot Param 1: 0 all parameters will be reset 1 restart IO channel
     * 2..7 reserved EF..FE User Parameter see UserParaInit
     * @throws DeviceConnectionException
     * @throws ConfigException
     * @see #setRestart(int, int)
     */
    public void setFactoryReset(final int slot) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setFactoryReset");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(1)
                        .add4Byte(slot)
                        .add4Byte(0);
            }
        }.work();
    }

    /**
     * Resets the device, according to the last factory reset setting
     *
     * @param module Param 1: 0 main module incl. switching matrix 0..31 IO
     * module #
     * @param value Param 2: 0 prepare restart, wait for
     * BOOT_RESET (require bootloader in flash) BOOT_RESET Reset the module,
     * module goes to bootloader (required for flash download) 2 set POR flag
     * CPU_RESUME Continue running the CPU (default running state)
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setRestart(final int module, final int value) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setRestart");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(2)
                        .add4Byte(module)
                        .add4Byte(value);
            }
        }.work();
    }

    /**
     * Forced the * IO channel to update the CPU-Console status info.
     *
     * @param level1 Param 1: 255 broadcast, update of all IO channels 0..31 IO
     * module #
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setOsdUpdate(final int level1) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setOsdUpdate");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Only the IO channel word varies. The first and third words are fixed.
                return builder
                        .add4Byte(11)
                        .add4Byte(level1)
                        .add4Byte(1) // Level 3
                        ;
            }
        }.work();
    }

    /**
     * Switch into service mode see {@link #setUpdateMode(int, int)}
     *
     * @param level2 Param 2: 3 switch off all service modes 0-7 CFM/NIOS
     * @param state true: 1 set service mode | 0 reset service mode
     * @throws
     * de.welberen.draco.datamodel.communication.exception.DeviceConnectionException
     * @throws de.welberen.draco.datamodel.exception.ConfigException
     */
    public void setServiceMode(final int level2, final boolean state) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setServiceMode");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // This variant uses a different first word from the three-argument setServiceMode.
                // It maps the boolean to 1 or 0.
                return builder
                        .add4Byte(6) // Level 1
                        .add4Byte(level2)
                        .add4Byte(state ? 1 : 0) // Level 3
                        ;
            }
        }.work();
    }

    /**
     * Switch into service mode see {@link #setUpdateMode(int, int)}
     *
     * @param level2 Param 2: 0-7 CFM/NIOS
     * @param level3 Param 3
     * @param state true: Enter service mode | false: Exit service mode
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setServiceMode(final int level2, final int level3, final boolean state) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setServiceMode");
        // Entering and leaving service mode differ only in the first word. level2 and level3 are
        // sent the same way in both cases.
        if (state) {
            // Enter service mode
            new BasicTeraController.Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
                @Override
                protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder
                            .add4Byte(9) // Level 1
                            .add4Byte(level2)
                            .add4Byte(level3) // Level 3
                            ;
                }
            }.work();
        } else {
            // Exit service mode
            new BasicTeraController.Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
                @Override
                protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder
                            .add4Byte(10) // Level 1
                            .add4Byte(level2)
                            .add4Byte(level3) // Level 3
                            ;
                }
            }.work();
        }
    }

    /**
     * Switch into update mode see {@link #setServiceMode(int, boolean)}
     *
     * @param level2 Param 2: 0-7 CFM/NIOS
     * @param state Param 3: update mode type
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setUpdateMode(final int level2, final int state) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setUpdateMode");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add4Byte(7) // Level 1
                        .add4Byte(level2) // Level 2
                        .add4Byte(state) // Level 3
                        ;
            }
        }.work();
    }

    /**
     * Returns information about the previous saved files.
     *
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public Collection<FileData> getDirectory(final byte level1) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getDirectory");
        return new BasicTeraController.Worker<Collection<FileData>>(this, TeraControllerConstants.NioPicRequest.GET_DIRECTORY) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1);
            }

            @Override
            protected Collection<FileData> getResponse(final CfgReader cfgReader) throws ConfigException {
                // param 1
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                // param 2, 3
                final int count = cfgReader.readInteger();
                // param4
                final List<FileData> list = count == 0 ? Collections.<FileData>emptyList() : new ArrayList<FileData>();
                for (int i = 0; i < count; i++) {
                    // Each directory entry is a 20-character name followed by a 4-byte size.
                    final String name = cfgReader.readString(20, 0);
                    final int size = cfgReader.readInteger();

                    final FileData data = new FileData(name, size);
                    list.add(data);
                }
                return list;
            }
        }.work();
    }

    /**
     * Returns the serial number of the object.
     *
     * @param level2 Param2: 0-7 CFM/NIOS 8+ means notused 200 FW 0x101 ASIC
     * 0x102 Keyboard Chip 0x201 do not use yet
     * @param level3 Param3: 0 bank 0 code 1 bank 1 code flash 2 bank 2 data
     * flash 3 bank 3 BM-flash
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public Integer getSerial(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getSerial");
        return new BasicTeraController.Worker<Integer>(this, TeraControllerConstants.NioPicRequest.GET_SERIAL) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1) // Level 1
                        .add1Byte(level2) // Level 2
                        .add1Byte(level3) // Level 3
                        ;
            }

            @Override
            protected Integer getResponse(final CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                final byte rspLevel2 = (byte) cfgReader.readByteValue();
                final byte rspLevel3 = (byte) cfgReader.readByteValue();
                final int serial = cfgReader.readInteger();

                // finish parsing
                if (cfgReader.available() > 0) {
                    // skip remaining data
                    cfgReader.readByteArray(8184);
                }

                // use it when everything is correct
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    return serial;
                } else {
                    LOG.log(Level.SEVERE, "Wrong Serial Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})", new Object[]{level1, level2, level3, rspLevel1, rspLevel2, rspLevel3});
                    return null;
                }
            }
        }.work();
    }

    /**
     * Returns the current information regarding the NIOS updates.
     *
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public byte[] getIOUpdateStatus(final byte level1) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getIOUpdateStatus");
        final int logRecordSize = 76;

        // take first response to get file size
        ensureConnection(getSwitchDataModel().getIdentifier());
        // The first read asks for only 8 bytes. This is just enough to get the header with the
        // file size and the log record count, which sets how much must be read afterwards.
        final int logRecordCount = new BasicTeraController.Worker<Integer>(this, TeraControllerConstants.NioPicRequest.GET_FILEREAD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add2Byte(8); // only 8 bytes are needed here
            }

            @Override
            protected Integer getResponse(final CfgReader cfgReader) throws ConfigException {
                // param1
                cfgReader.readByteValue();
                // param2
                cfgReader.read2ByteValue();
                // param3-6 file size
                cfgReader.readInteger();
                // param7-10 log record count
                int count;
                count = cfgReader.readInteger();
                return count;
            }
        }.work();
        // read all data in a stream
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The total byte count is the record count from the first reply times 76 bytes per record.
        // Example: 30 records give 2280 bytes, read as one request of 1976 bytes and one of 304
        // bytes. With 0 records no read request is sent and an empty array is returned.
        final int maxSize = logRecordCount * logRecordSize;
        try {
            while (baos.size() < maxSize) {
                new BasicTeraController.Worker<byte[]>(this, TeraControllerConstants.NioPicRequest.GET_FILEREAD) {
                    // The request size is fixed when each worker is created, from the bytes
                    // buffered so far. It is capped at 1976 bytes per request, so the last request
                    // asks only for the remainder.
                    private final int count = Math.min(1976, maxSize - baos.size());

                    @Override
                    protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        return builder
                                .add1Byte(level1)
                                .add2Byte(count);
                    }

                    @Override
                    protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                        // param1
                        cfgReader.readByteValue();
                        // param2
                        cfgReader.read2ByteValue();
                        // Everything after the two echoed parameters is appended as payload. The
                        // loop counts buffered bytes, so a reply shorter than requested simply
                        // leads to another request.
                        baos.write(cfgReader.readByteArray());
                        return null;
                    }
                }.work();
            }
        } catch (IOException ex) {
            // An IOException from writing into the buffer is passed on as a
            // DeviceConnectionException, which keeps this method's declared exceptions.
            throw new DeviceConnectionException(ex);
        }

        return baos.toByteArray();
    }

    /**
     * Resets the Nios cpu.
     * This function is intended to allow remote reset for debugging/switching
     * the Nios cpu. Be extremely careful with this function, it is a complete
     * restart (power-on-reset) of the CPU.
     *
     * @param level1 param1
     * @param level2 param2
     * @param level3 param3
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setReset(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setReset");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_RESET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add1Byte(level2)
                        .add1Byte(level3);
            }
        }.work();
    }

    /**
     * Returns the directory information about the saved pictures
     *
     * @param level1 param1
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public DirInfoData getDirInfo(final byte level1) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getDirInfo");
        return new BasicTeraController.Worker<DirInfoData>(this, TeraControllerConstants.NioPicRequest.GET_DIRINFO) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1);
            }

            @Override
            protected DirInfoData getResponse(final CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                final long blockSize;
                final long blockCount;
                final long blockFree;
                final long blockUsed;
                // The block values are held as long before multiplying, so the byte totals do not
                // overflow int. Example: 4096 bytes per block * 1,000,000 blocks = 4,096,000,000,
                // which is above Integer.MAX_VALUE.
                blockSize = cfgReader.readInteger(); // Anzahl Bytes pro Block
                blockCount = cfgReader.readInteger(); // Anzahl Bloecke der partition
                blockFree = cfgReader.readInteger(); // Anzahl freier Bloecke
                blockUsed = cfgReader.readInteger(); // Anzahl vergebener Bloecke
                // The totals are returned only if the device echoed the requested level. A
                // mismatch is logged and gives null.
                if (rspLevel1 == level1) {
                    final DirInfoData did = new DirInfoData();
                    did.setTotal(blockCount * blockSize);
                    did.setFree(blockFree * blockSize);
                    did.setUsed(blockUsed * blockSize);
                    return did;
                } else {
                    LOG.log(Level.SEVERE, "Wrong File Read Level (expected: {0}, response: {1})", new Object[]{level1, rspLevel1});
                    return null;
                }
            }
        }.work();
    }

    /**
     * Returns the unique serial number of the unit.
     *
     * @param level1 param1
     * @param level2 param2
     * @param level3 param3
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public int[] getId(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getId");
        return new BasicTeraController.Worker<int[]>(this, TeraControllerConstants.NioPicRequest.GET_ID) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add1Byte(level2)
                        .add1Byte(level3);
            }

            @Override
            protected int[] getResponse(final CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = cfgReader.read4ByteValue();
                final byte rspLevel2 = cfgReader.read4ByteValue();
                final byte rspLevel3 = cfgReader.read4ByteValue();
                final int rspId1 = cfgReader.readInteger();
                final int rspId2 = cfgReader.readInteger();

                // use it when everything is correct
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    return new int[]{rspId1, rspId2};
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Returns the name of the specific object.
     *
     * @param level1 param1
     * @param level2 param2: object Id
     * @param level3 param3: Index / Slot in partition
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public String getName(final byte level1, final byte level2, final byte level3) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getName");
        return new BasicTeraController.Worker<String>(this, TeraControllerConstants.NioPicRequest.GET_NAME) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add1Byte(level1)
                        .add1Byte(level2)
                        .add1Byte(level3);
            }

            @Override
            protected String getResponse(final CfgReader cfgReader) throws ConfigException {
                final byte rspLevel1 = (byte) cfgReader.readByteValue();
                final byte rspLevel2 = (byte) cfgReader.readByteValue();
                final byte rspLevel3 = (byte) cfgReader.readByteValue();
                // The name takes up the whole response except the three leading level bytes.
                final String rspName = cfgReader.readString(cfgReader.size() - 3, 0);

                // The name is returned only if all three echoed levels match the request.
                // Otherwise null is returned.
                if (rspLevel1 == level1 && rspLevel2 == level2 && rspLevel3 == level3) {
                    return rspName;
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Reads internal EEPROM data.
     *
     * @param block id of the EEPROM block (param1)
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public byte[] getEeprom(final int block) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getEeprom");
        return new BasicTeraController.Worker<byte[]>(this, TeraControllerConstants.NioPicRequest.GET_EEPROM) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(block);
            }

            @Override
            protected byte[] getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspBlock = cfgReader.read2ByteValue();
                // use it when everything is correct
                if (rspBlock == block) {
                    return cfgReader.readByteArray(8185);
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Writes internal EEPROM description.
     *
     * @param block id of the EEPROM block
     * @param data Parameter data
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setEeprom(final int block, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setEeprom");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_EEPROM) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(block)
                        .add(data);
            }
        }.work();
    }

    /**
     * Reads internal EEPROM for MAC address.
     *
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public String getMacAddress() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getMacAddress");
        return new BasicTeraController.Worker<String>(this, TeraControllerConstants.NioPicRequest.GET_EEPROM) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(0x101); // MAC = 0x101
            }

            @Override
            protected String getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspBlock = cfgReader.read2ByteValue();
                // use it when everything is correct
                if (rspBlock == 0x101) {
                    // Three bytes between the block ID and the address text are skipped.
                    cfgReader.readByteValue();
                    cfgReader.readByteValue();
                    cfgReader.readByteValue();
                    // The address is read as 17 characters, which is the length of six two-digit
                    // hex groups with five separators.
                    return cfgReader.readString(17, 1);
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Write osd description to eeprom.
     *
     * @param block block id
     * @param data Parameter data
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setOsd(final int block, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setOsd");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.NioPicRequest.SET_OSD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // The first byte is always 0, followed by the 2-byte block ID and the raw data.
                return builder
                        .add1Byte(0) // Level 1
                        .add2Byte(block)
                        .add(data);
            }
        }.work();
    }

    /**
     * Disables all CPU-Consoles switch(es).
     *
     * @throws DeviceConnectionException
     * @throws ConfigException
     * @throws de.welberen.draco.datamodel.exception.BusyException
     */
    public void setAllOff() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setAllOff");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_ALLOFF) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // The request has no parameters, so the builder is returned empty.
                return builder;
            }
        }.work();
    }

    /**
     * Requests the state of the connection param1 portDataOutput and the state
     * of the vga switcher param2
     *
     * @param portDataOutput Parameter 1
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public PortData getPort(final PortData portDataOutput) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getPort");
        return new BasicTeraController.Worker<PortData>(this, TeraControllerConstants.SwitchRequest.GET_PORT) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(portDataOutput.getOId());
            }

            @Override
            protected PortData getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspOutputPort = cfgReader.read2ByteValue();
                final int rspInputPort = cfgReader.read2ByteValue();

                if (rspOutputPort == portDataOutput.getOId()) {
                    // The input port ID in the response is 1-based, so 1 is subtracted to get the
                    // index into the local port list.
                    return getConfigDataManager().getPortData(rspInputPort - 1);
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Sets the state of the connection param1 CPU and the state of the output
     * param2.
     *
     * @param portDataOutput Parameter 1
     * @param portDataInput Parameter 2
     */
    public void setPort(final PortData portDataOutput, final PortData portDataInput) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setPort");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_PORT) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(portDataOutput.getOId()) // left value of port block (param1)
                        .add2Byte(portDataInput.getOId()); // right value of port block (param2)
            }
        }.work();
    }

    /**
     * Requests all connection states as port block.
     *
     * @param portDatas entries of the request block.
     * @return port data
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public Map<PortData, PortData> getPortBlock(final PortData... portDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getPortBlock");
        return new BasicTeraController.Worker<Map<PortData, PortData>>(this, TeraControllerConstants.SwitchRequest.GET_PORT_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // The request is the number of entries followed by one 2-byte ID per port.
                CommunicationBuilder.Add bldr = builder.add2Byte(portDatas.length);
                for (final PortData portData : portDatas) {
                    bldr = bldr.add2Byte(portData.getOId());
                }
                return bldr;
            }

            @Override
            protected Map<PortData, PortData> getResponse(final CfgReader cfgReader) throws ConfigException {
                final Map<PortData, PortData> map = new HashMap<PortData, PortData>();
                final int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    // Both port IDs in each response pair are 1-based and are turned into list
                    // indices. The response count is read from the reply and may differ from the
                    // number of ports requested.
                    final PortData rspOutPort = getConfigDataManager().getPortData(cfgReader.read2ByteValue() - 1);
                    final PortData rspInPort = getConfigDataManager().getPortData(cfgReader.read2ByteValue() - 1);

                    // If the same output port appears twice, the later pair overwrites the earlier
                    // one in the map.
                    map.put(rspOutPort, rspInPort);
                }
                return map;
            }
        }.work();
    }

    /**
     * Sets all port connection (as block request)
     *
     * @param map entries of the request block
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setPortBlock(final Map<PortData, PortData> map) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setPortBlock");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_PORT_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder.add2Byte(map.size());
                for (final Map.Entry<PortData, PortData> entry : map.entrySet()) {
                    bldr = bldr.add2Byte(entry.getKey().getOId()); // left value of port block (param1)
                    // A port with no input is sent as 0. The key, which is the output port, must
                    // not be null.
                    bldr = bldr.add2Byte(null == entry.getValue() ? 0 : entry.getValue().getOId()); // right value of port block (param2)
                }
                return bldr;
            }
        }.work();
    }

    /**
     * Get Console connection.
     *
     * @param consoleData Parameter 1: Console id
     * @return cpu data
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public CpuData getConsole(final ConsoleData consoleData) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getConsole");
        return new BasicTeraController.Worker<CpuData>(this, TeraControllerConstants.SwitchRequest.GET_CON) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(consoleData.getId());
            }

            @Override
            protected CpuData getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspIdConsole = cfgReader.read2ByteValue();
                final int rspIdCpu = cfgReader.read2ByteValue();

                if (rspIdConsole == consoleData.getId()) {
                    // The CPU ID from the response is used directly for the lookup. The request is
                    // matched only by the echoed console ID, and a mismatch gives null.
                    return getConfigDataManager().getCpuData(rspIdCpu);
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Set Console connection (a {@code null} CPU is sent as 0).
     *
     * @param consoleData Parameter 1: Console data
     * @param cpuData Parameter 2: Cpu data
     */
    public void setConsole(final ConsoleData consoleData, final CpuData cpuData) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setConsole");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CON) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(consoleData.getId()) // left value of port block (param1)
                        .add2Byte(cpuData == null ? 0 : cpuData.getId()); // right value of port block (param2)
            }
        }.work();
    }

    /**
     * Get Console to CPU connections.
     *
     * @param consoleDatas Entries of the request block: Console data
     * @return map of console to cpu data
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public Map<ConsoleData, CpuData> getConsoleBlock(final ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getConsoleBlock");
        return new BasicTeraController.Worker<Map<ConsoleData, CpuData>>(this, TeraControllerConstants.SwitchRequest.GET_CON_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // The request is the number of entries followed by one 2-byte ID per console.
                CommunicationBuilder.Add bldr = builder.add2Byte(consoleDatas.length);
                for (final ConsoleData consoleData : consoleDatas) {
                    bldr = bldr.add2Byte(consoleData.getId());
                }
                return bldr;
            }

            @Override
            protected Map<ConsoleData, CpuData> getResponse(final CfgReader cfgReader) throws ConfigException {
                final Map<ConsoleData, CpuData> map = new HashMap<ConsoleData, CpuData>();
                final int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    // The console and CPU IDs in each response pair are 1-based and are turned
                    // into list indices before the lookup.
                    final ConsoleData rspConsoleData = getConfigDataManager().getConsoleData(cfgReader.read2ByteValue() - 1);
                    final CpuData rspCpuData = getConfigDataManager().getCpuData(cfgReader.read2ByteValue() - 1);

                    map.put(rspConsoleData, rspCpuData);
                }
                return map;
            }
        }.work();
    }

    /**
     * Sets multiple Console to CPU connections.
     *
     * @param map Entries of the request block
     */
    public void setConBlock(final Map<ConsoleData, CpuData> map) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setConBlock");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CON_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder.add2Byte(map.size());
                for (final Map.Entry<ConsoleData, CpuData> entry : map.entrySet()) {
                    // Neither the key nor the value may be null here. Unlike setPortBlock, a
                    // missing CPU is not replaced by 0.
                    bldr = bldr.add2Byte(entry.getKey().getId());
                    bldr = bldr.add2Byte(entry.getValue().getId());
                }
                return bldr;
            }
        }.work();
    }

    /**
     * Get CPU to Console connection. (Inverted {@link #getConsole(ConsoleData)}).
     *
     * @param cpuData Param 1: Cpu data
     * @return console data
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public ConsoleData getCpu(final CpuData cpuData) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getCpu");
        return new BasicTeraController.Worker<ConsoleData>(this, TeraControllerConstants.SwitchRequest.GET_CPU) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(cpuData.getId());
            }

            @Override
            protected ConsoleData getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspIdCpu = cfgReader.read2ByteValue();
                final int rspIdConsole = cfgReader.read2ByteValue();

                if (rspIdCpu == cpuData.getId()) {
                    // The console ID from the response is used directly for the lookup. A mismatch
                    // in the echoed CPU ID gives null.
                    return getConfigDataManager().getConsoleData(rspIdConsole);
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Set CPU to Console connection. (Inverted
     * {@link #setConsole(ConsoleData, CpuData)}).
     *
     * @param cpuData Param 1: Cpu data
     * @param consoleData Param 2: Console data
     */
    public void setCpu(final CpuData cpuData, final ConsoleData consoleData) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setCpu");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPU) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(cpuData.getId())
                        .add2Byte(consoleData == null ? 0 : consoleData.getId());
            }
        }.work();
    }

    /**
     * Get multiple CPU to Console connections (inverted map see
     * {@link #getConsoleBlock(ConsoleData...)}).
     *
     * @param cpuDatas Entries of the request block: Cpu data
     * @return map of cpu to console data
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public Map<CpuData, ConsoleData> getCpuBlock(final CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getCpuBlock");
        return new BasicTeraController.Worker<Map<CpuData, ConsoleData>>(this, TeraControllerConstants.SwitchRequest.GET_CPU_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder.add2Byte(cpuDatas.length);
                for (final CpuData cpuData : cpuDatas) {
                    bldr = bldr.add2Byte(cpuData.getId());
                }
                return bldr;
            }

            @Override
            protected Map<CpuData, ConsoleData> getResponse(final CfgReader cfgReader) throws ConfigException {
                final Map<CpuData, ConsoleData> map = new HashMap<CpuData, ConsoleData>();
                final int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    final CpuData rspCpuData = getConfigDataManager().getCpuData(cfgReader.read2ByteValue());
                    final ConsoleData rspConsoleData = getConfigDataManager().getConsoleData(cfgReader.read2ByteValue());

                    map.put(rspCpuData, rspConsoleData);
                }
                return map;
            }
        }.work();
    }

    /**
     * Set multiple CPU to Console connections (inverted map see
     * {@link #setConBlock(Map)}).
     *
     * @param map Entries of the request block
     */
    public void setCpuBlock(final Map<CpuData, ConsoleData> map) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setCpuBlock");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPU_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder.add2Byte(map.size());
                for (final Map.Entry<CpuData, ConsoleData> entry : map.entrySet()) {
                    // Both the virtual CPU key and the real CPU value must not be null. There is
                    // no 0 substitute here.
                    bldr = bldr.add2Byte(entry.getKey().getId());
                    bldr = bldr.add2Byte(entry.getValue().getId());
                }
                return bldr;
            }
        }.work();
    }

    /**
     * Set CPU to Console connection while unlocking a locked CPU.
     *
     * @param cpuData Param 1: Cpu data
     * @param consoleData Param 2: Console data
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setCpuConsole(final CpuData cpuData, final ConsoleData consoleData) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setCpuConsole");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPUCON) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(cpuData == null ? 0 : cpuData.getId())
                        .add2Byte(consoleData.getId());
            }
        }.work();
    }

    /**
     * Set CPUs to Console connection while unlocking a locked CPU (multiple
     * param 1).
     *
     * @param map Entries of the request block
     */
    public void setCpuConsoleBlock(final Map<ConsoleData, CpuData> map) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setCpuConsoleBlock");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPUCON_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder.add2Byte(map.size());
                for (final Map.Entry<ConsoleData, CpuData> entry : map.entrySet()) {
                    // The wire order is CPU first, then console, which is the reverse of the map's
                    // key and value. A null CPU is sent as 0, but the console key must not be
                    // null.
                    bldr = bldr.add2Byte(entry.getValue() != null ? entry.getValue().getId() : 0);
                    bldr = bldr.add2Byte(entry.getKey().getId());
                }
                return bldr;
            }
        }.work();
    }

    /**
     * Request the whole matrix as block and apply it to the CPU and console
     * data.
     *
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void getCpuConsoleMatrix() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getCpuConsoleMatrix " + getSwitchDataModel().getIdentifier());
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.GET_CPUCON_MATRIX) {
            private Collection<CpuData> cpuDatas = Collections.emptyList();
            private Collection<ConsoleData> consoleDatas = Collections.emptyList();

            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // The whole matrix is requested without any parameters.
                return builder;
            }

            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                final int size = cfgReader.size();
                final int rspCountCpu = cfgReader.read2ByteValue();
                final int rspCountConsole = cfgReader.read2ByteValue();
                Collection<CpuData> cpus = new ArrayList<CpuData>();
                Collection<ConsoleData> consoles = new ArrayList<ConsoleData>();

                // the new format sends the id with each entry
                final boolean newFormat = size - 4 == (rspCountCpu + rspCountConsole) * 4;
                for (int idxCpu = 0; idxCpu < rspCountCpu; idxCpu++) {
                    final CpuData cpuData;
                    if (newFormat) {
                        // In the new format the CPU is looked up by its ID. In the old format it
                        // is taken by its position in the list.
                        cpuData = getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    } else {
                        cpuData = getConfigDataManager().getCpuData(idxCpu);
                    }
                    // The partner is always looked up by ID, in both formats. It is linked only if
                    // it exists and is active; otherwise the link is cleared to null.
                    final ConsoleData consoleData = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());

                    // CPUs that are not found locally are skipped. They are left out of the commit
                    // list, so their state is not touched.
                    if (cpuData != null) {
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
                        consoleData.setCpuData(cpuData != null && cpuData.isStatusActive() ? cpuData : null);
                        consoles.add(consoleData);
                    }
                }

                // The results are kept in fields so that workDone can commit them after the
                // request has finished. Both fields start as empty lists, so the commit does
                // nothing until a response has been parsed.
                cpuDatas = cpus;
                consoleDatas = consoles;

                return null;
            }

            @Override
            protected void workDone() {
                // The CPU and console links are committed only here, after the whole response has
                // been parsed. This way no partial matrix is ever committed.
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
     * Set the whole matrix as block.
     *
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setCpuConsoleMatrix() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setCpuConsoleMatrix");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPUCON_MATRIX) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder;
                // The CPU and console counts come from the configuration metadata. The pairs that
                // follow are positional, one 2-byte partner ID per index, with 0 for no partner.
                bldr = bldr.add2Byte(getConfigDataManager().getConfigMetaData().getCpuCount());
                bldr = bldr.add2Byte(getConfigDataManager().getConfigMetaData().getConsoleCount());

                for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount(); i++) {
                    final ConsoleData consoleData = getConfigDataManager().getCpuData(i).getConsoleData();
                    bldr = bldr.add2Byte(consoleData != null ? consoleData.getId() : 0);
                }
                for (int i = 0; i < getConfigDataManager().getConfigMetaData().getConsoleCount(); i++) {
                    final CpuData cpuData = getConfigDataManager().getConsoleData(i).getCpuData();
                    bldr = bldr.add2Byte(cpuData != null ? cpuData.getId() : 0);
                }

                return bldr;
            }

            @Override
            protected void workDone() {
                // The links are committed only after the matrix has been sent. Every CPU and
                // console up to the configured count is committed, whether it changed or not.
                for (int i = 0; i < getConfigDataManager().getConfigMetaData().getCpuCount(); i++) {
                    getConfigDataManager().getCpuData(i).commitProperty("CpuData.Console");
                }
                for (int i = 0; i < getConfigDataManager().getConfigMetaData().getConsoleCount(); i++) {
                    getConfigDataManager().getConsoleData(i).commitProperty("ConsoleData.CPU");
                }
            }
        }.work();
    }

    /**
     * Get the virtual console used as source input.
     *
     * @param consoleDataReal Parameter1: real Console
     * @return console data
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public ConsoleData getVirtualConsole(final ConsoleData consoleDataReal) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getVirtualConsole");
        return new BasicTeraController.Worker<ConsoleData>(this, TeraControllerConstants.SwitchRequest.GET_VCON) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(consoleDataReal.getId());
            }

            @Override
            protected ConsoleData getResponse(final CfgReader cfgReader) throws ConfigException {
                //param1
                final int rspIdConsoleReal = cfgReader.read2ByteValue();
                //param2
                final int rspIdConsoleVirtual = cfgReader.read2ByteValue();

                if (rspIdConsoleReal == consoleDataReal.getId()) {
                    // The reply counts only if the echoed real console ID matches the request.
                    // Otherwise null is returned.
                    return getConfigDataManager().getConsoleData(rspIdConsoleVirtual);
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Set the console used as virtual.
     *
     * @param consoleReal Parameter 1: real Console
     * @param consoleVirtual Parameter 2: Console
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setVirtualConsole(final ConsoleData consoleReal, final ConsoleData consoleVirtual) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setVirtualConsole");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_VCON) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(consoleReal.getId())
                        .add2Byte(consoleVirtual.getId());
            }
        }.work();
    }

    /**
     * Get the real CPU mapped to the virtual CPU.
     *
     * @param cpuDataVirtual Param 1: Cpu data
     * @return real cpu data
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public CpuData getRealCpu(final CpuData cpuDataVirtual) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getRealCpu");
        return new BasicTeraController.Worker<CpuData>(this, TeraControllerConstants.SwitchRequest.GET_RCPU) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(cpuDataVirtual.getId());
            }

            @Override
            protected CpuData getResponse(final CfgReader cfgReader) throws ConfigException {
                //param1
                final int rspIdCpuVirtual = cfgReader.read2ByteValue();
                //param2
                final int rspIdCpuReal = cfgReader.read2ByteValue();

                if (rspIdCpuVirtual == cpuDataVirtual.getId()) {
                    // The reply counts only if the echoed virtual CPU ID matches the request.
                    // Otherwise null is returned.
                    return getConfigDataManager().getCpuData(rspIdCpuReal);
                } else {
                    return null;
                }
            }
        }.work();
    }

    /**
     * Set the CPU used as virtual CPU.
     *
     * @param cpuDataVirtual Parameter 1: virtual CPU
     * @param cpuDataReal Parameter 2: real CPU
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setRealCpu(final CpuData cpuDataVirtual, final CpuData cpuDataReal) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setRealCpu");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_RCPU) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(cpuDataVirtual.getId())
                        .add2Byte(cpuDataReal.getId());
            }
        }.work();
    }

    /**
     * Get the consoles used as virtual block and apply them to the real
     * consoles.
     *
     * @param consoleDatas Entries of the request block are real consoles
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void getVirtualConsoleBlock(final ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getVirtualConsoleBlock");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.GET_VCON_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // The request is the number of entries followed by one 2-byte ID per real console.
                CommunicationBuilder.Add bldr = builder.add2Byte(consoleDatas.length);
                for (final ConsoleData consoleData : consoleDatas) {
                    bldr = bldr.add2Byte(consoleData.getId());
                }
                return bldr;
            }

            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    // Both consoles in each pair are looked up by ID, not by index.
                    final ConsoleData rspRealConsole = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());
                    final ConsoleData rspVirtualConsole = getConfigDataManager().getConsoleData4ID(cfgReader.read2ByteValue());

                    // Real consoles that are not known locally are skipped. A virtual console that
                    // is not found is stored as null, which clears the link.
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
     * Set the consoles used as virtual block. If {@literal #consoleDatas} is
     * empty, all active real Consoles are sent.
     *
     * @param consoleDatas real consoles whose virtual console assignment is
     * sent.
     */
    public void setVirtualConsoleBlock(final ConsoleData... consoleDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setVirtualConsoleBlock");
        final Collection<ConsoleData> cds;

        // When called with no arguments or with null, every active real console is sent. If there
        // are none, the method returns without sending any request.
        if (null == consoleDatas || 0 == consoleDatas.length) {
            cds = new HashSet<>();

            for (final ConsoleData consoleData : getConfigDataManager().getActiveConsoles()) {
                if (consoleData.isReal()) {
                    cds.add(consoleData);
                }
            }

            if (cds.isEmpty()) {
                return;
            }
        } else {
            // Explicitly given consoles are put into a set without null entries, so each console
            // is sent at most once. Each entry carries its own ID pair, so the set's iteration
            // order does not matter.
            cds = CollectionUtil.getSetWithoutNull(consoleDatas);
        }

        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_VCON_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder.add2Byte(cds.size());
                for (final ConsoleData consoleData : cds) {
                    final ConsoleData virtualConsole = consoleData.getConsoleDataVirtual();
                    // A console with no virtual console is sent with 0 as its partner ID.
                    bldr = bldr.add2Byte(consoleData.getId()).add2Byte(virtualConsole != null ? virtualConsole.getId() : 0); // right value of port block (param2)
                }
                return bldr;
            }

            @Override
            protected void workDone() {
                // The virtual console assignment is committed only after the request has been
                // sent, for every console in the set.
                for (final ConsoleData consoleData : cds) {
                    //TODO check whether it makes sense to not call commitProperty(...) if old value of virtual console data and new value are the same
                    consoleData.commitProperty(CONTROLLER_THRESHOLD, "ConsoleData.ConsoleVirtual");
                }
            }

        }.work();
    }

    /**
     * Get the CPUs used as real block and apply them to the virtual CPUs.
     *
     * @param cpuDatas Entries of the request block are virtual CPUs
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void getRealCpuBlock(final CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getRealCpuBlock");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.GET_RCPU_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // The request is the number of entries followed by one 2-byte ID per virtual CPU.
                CommunicationBuilder.Add bldr = builder.add2Byte(cpuDatas.length);
                for (final CpuData cpuData : cpuDatas) {
                    bldr = bldr.add2Byte(cpuData.getId());
                }
                return bldr;
            }

            @Override
            protected Void getResponse(final CfgReader cfgReader) throws ConfigException {
                final int rspCount = cfgReader.read2ByteValue();
                for (int i = 0; i < rspCount; i++) {
                    //param1
                    final CpuData rspVirtualCpu = getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());
                    //param2
                    final CpuData rspRealCpu = getConfigDataManager().getCpuData4ID(cfgReader.read2ByteValue());

                    // the rspRealCpu can be null, when the real CPU (param 2) is deleted
                    if (rspRealCpu != null) {
                        // only for firmware versions below 3.3
                        if (getConfigDataManager().getConfigMetaData().getVersion() < 3 * 0x10000 + 3) {
                            // If the real CPU still points to a different virtual CPU, that old
                            // partner is uncoupled and committed first. This stops two virtual
                            // CPUs from both referring to one real CPU.
                            if (rspRealCpu.getRealCpuData() != null && !rspRealCpu.getRealCpuData().equals(rspVirtualCpu)) {
                                rspRealCpu.getRealCpuData().setRealCpuData(null); // first uncouple current/old connection
                                rspRealCpu.getRealCpuData().commit(CONTROLLER_THRESHOLD);
                            }
                            rspRealCpu.setRealCpuData(rspVirtualCpu);
                            rspRealCpu.commit(CONTROLLER_THRESHOLD);
                        }
                    }

                    // The virtual CPU always takes the reported real CPU. This includes null, when
                    // the real CPU is no longer known locally.
                    if (rspVirtualCpu != null) {
                        rspVirtualCpu.setRealCpuData(rspRealCpu);
                        rspVirtualCpu.commit(CONTROLLER_THRESHOLD);
                    }
                }
                return null;
            }
        }.work();
    }

    /**
     * Set the CPU used as real. If {@literal #cpuDatas} is empty, all active
     * virtual CPUs are sent.
     *
     * @param cpuDatas virtual CPUs whose real CPU assignment is sent.
     */
    public void setRealCpuBlock(final CpuData... cpuDatas) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setRealCpuBlock");
        final Collection<CpuData> cds;

        // When called with no arguments or with null, every active virtual CPU is sent. If there
        // are none, no request is made.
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

        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_RCPU_BLOCK) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                CommunicationBuilder.Add bldr = builder.add2Byte(cds.size());
                for (final CpuData cpuData : cds) {
                    final CpuData realCpu = cpuData.getRealCpuData();
                    // A virtual CPU with no real CPU is sent with 0 as the real CPU ID.
                    bldr = bldr.add2Byte(cpuData.getId()).add2Byte(realCpu != null ? realCpu.getId() : 0); // right value of port block (param2)
                }
                return bldr;
            }

            @Override
            protected void workDone() {
                for (final CpuData cpuData : cds) {
                    //TODO check whether it makes sense to not call commitProperty(...) if old value of real cpu data and new value are the same
                    cpuData.commitProperty(CONTROLLER_THRESHOLD, "CpuData.RealCpu");
                }
            }

        }.work();
    }

    /**
     * Set CPU to Console connection.
     *
     * @param cpuData Parameter 1: Cpu data
     * @param consoleData Parameter 2: Console data.
     * @param level3 Parameter 3: switching mode
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void setCpuConsole(final CpuData cpuData, final ConsoleData consoleData, final int level3) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setCpuConsole");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CPUCON_EX) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder
                        .add2Byte(cpuData == null ? 0 : cpuData.getId())
                        .add2Byte(consoleData.getId())
                        .add2Byte(level3);
                // level3 : 0 for normal switching
                // 1 for MR copying
                // 2 for switching without login
                // 0x8000 & IDCPU switching without login and copying IDCPU vcon status
            }
        }.work();
    }

    public void setConExt(final CpuData cpuData, final ExtenderData cpuExtData, final ConsoleData conData, final ExtenderData conExtData) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setConExt");
        new BasicTeraController.Worker<Void>(this, TeraControllerConstants.SwitchRequest.SET_CONEXT) {
            @Override
            protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Extender positions are sent 1-based, and 0 means none. Example: a match at list
                // index 2 is sent as 3. An extender that is not found, or a null one, is sent as
                // 0.
                int cpuExtIdx = 0;
                for (int i = 0; i < cpuData.getExtenderDatas().size(); i++) {
                    final ExtenderData extenderData = cpuData.getExtenderData(i);

                    if (extenderData != null && extenderData.equals(cpuExtData)) {
                        // idx is +1 because of idx=0 is used for NONE!!!
                        cpuExtIdx = i + 1;
                        break;
                    }
                }

                // This uses the same 1-based indexing for the console's extender list, with 0 when
                // there is no match.
                int conExtIdx = 0;
                for (int i = 0; i < conData.getExtenderDatas().size(); i++) {
                    final ExtenderData extenderData = conData.getExtenderData(i);

                    if (extenderData != null && extenderData.equals(conExtData)) {
                        // idx is +1 because of idx=0 is used for NONE!!!
                        conExtIdx = i + 1;
                        break;
                    }
                }

                return builder
                        .add2Byte(cpuData.getId())
                        .add2Byte(cpuExtIdx)
                        .add2Byte(conData.getId())
                        .add2Byte(conExtIdx);
            }
        }.work();
    }

    /**
     * Returns the total set of state values.
     *
     * @throws DeviceConnectionException
     * @throws ConfigException
     */
    public void getStatus() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getStatus " + getSwitchDataModel().getIdentifier());
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ensureConnection(getSwitchDataModel().getIdentifier());
            new BasicTeraController.Worker<byte[]>(this, TeraControllerConstants.SwitchRequest.GET_STATUS) {
                @Override
                protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder;
                }

                @Override
                protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
                    // The whole status reply is buffered first, and parsed only after the request
                    // has finished.
                    baos.write(cfgReader.readByteArray());
                    return null;
                }
            }.work();
        } catch (final DeviceConnectionException dce) {
            throw dce;
        }

        // The buffered bytes are parsed into the matrix status by a new reader over the copy,
        // separate from the communication reader.
        getSwitchDataModel().getMatrixStatusData().read(new CfgReader(new ByteArrayInputStream(baos.toByteArray()), false));
    }

}
