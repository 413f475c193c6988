/*
 * Sends commands and queries to a multiviewer device through the IO controller inherited from
 * MultiviewerSystemController. Each public operation creates an anonymous BasicController.Worker
 * bound to this controller and a request constant. The worker writes its payload in buildRequest
 * and, when a result is wanted, decodes the reply in getResponse. work() then runs it and lets
 * DeviceConnectionException, ConfigException or BusyException reach the caller. Most query parsers
 * check that the reply echoes the requested level bytes and return null when it does not.
 * getStatus instead writes the decoded reply into the switch data model's device status data.
 */
package de.welberen.draco.multiviewer.datamodel.communication.nio;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.multiviewer.datamodel.communication.ControllerConstants;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiviewerController extends MultiviewerSystemController {

    /**
     * Only FINEST entries mark which operation was called; SEVERE entries record a level mismatch
     * in a reply.
     */
    private static final Logger LOG = Logger.getLogger(MultiviewerController.class.getName());

    /**
     * Erzeugt einen <code>MultiviewerController</code> mit dem übergebenen
     * <code>SwitchDataModel</code>.
     *
     * @param switchDataModel
     */
    public MultiviewerController(MultiviewerSwitchDataModel switchDataModel) {
        // The switch data model passed here supplies the identifier and the device status data
        // that later calls use.
        super(switchDataModel);
    }

    public void addConnectionListener(ConnectionListener listener) {
        // Listeners are registered under this controller's identifier, so they only receive events
        // for this device's connection.
        getIOController().addConnectionListener(getIdentifier(), listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        // The identifier is the same key used in addConnectionListener, so a listener is removed
        // from the list it was added to.
        getIOController().removeConnectionListener(getIdentifier(), listener);
    }

    public void retBusy() throws DeviceConnectionException, ConfigException, BusyException {
        // Delegates with slot 255, so this form and retBusy(255) send the same request.
        retBusy(255);
    }

    public void retBusy(final int slot) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "retBusy");
        new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.RET_BUSY) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // The payload is two 4-byte values: the slot given by the caller, then the fixed
                // value 600. No reply is decoded, because Worker<Void> does not override
                // getResponse.
                return builder.add4Byte(slot).add4Byte(600);
            }
        }.work();
    }

    public void setSave() throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setSave");
        // Every SET_CMD request in this class carries three 4-byte integers, and the first one is
        // the command code. Here the code is 3 and both arguments are 0.
        new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(3).add4Byte(0).add4Byte(0);
            }
        }.work();
    }

    public void setShutdown(long responseTimeout) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setShutdown");
        // Unlike setSave, this worker receives the caller's responseTimeout. Code 8 is sent with
        // the fixed arguments 255 and 1.
        new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD, responseTimeout) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                return builder.add4Byte(8).add4Byte(255).add4Byte(1);
            }
        }.work();
    }

    public void setFactoryReset(final int slot, long responseTimeout) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setFactoryReset");
        new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD, responseTimeout) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Code 1 with the caller's slot as the second integer. The third integer is always
                // 0.
                return builder.add4Byte(1).add4Byte(slot).add4Byte(0);
            }
        }.work();
    }

    public void setRestart(final int module, final int value, long responseTimeout) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setRestart");
        new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD, responseTimeout) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Code 2 passes module and value through unchanged, so any range checking is left
                // to the device.
                return builder.add4Byte(2).add4Byte(module).add4Byte(value);
            }
        }.work();
    }

    public void setOsUpdate(final int level) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setOsUpdate");
        new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Code 11 with the level as the second integer and a fixed 1 as the third. The
                // default timeout applies, because no responseTimeout is passed.
                return builder.add4Byte(11).add4Byte(level).add4Byte(1);
            }
        }.work();
    }

    public void setServiceMode(final int id, final boolean serviceMode) throws DeviceConnectionException,
            ConfigException, BusyException {
        LOG.log(Level.FINEST, "setServiceMode");
        new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Code 6. The boolean is encoded as the third integer, 1 for true and 0 for false.
                return builder.add4Byte(6).add4Byte(id).add4Byte(serviceMode ? 1 : 0);
            }
        }.work();
    }

    public void setServiceMode(final int moduleId, final int portId, final boolean serviceMode) throws DeviceConnectionException,
            ConfigException, BusyException {
        LOG.log(Level.FINEST, "setServiceMode");

        // The port-level overload picks the command code from the flag instead of sending it as a
        // value. true sends code 9 and false sends code 10, both with moduleId and portId as the
        // arguments.
        if (serviceMode) {
            new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {
                @Override
                protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.add4Byte(9).add4Byte(moduleId).add4Byte(portId);
                }
            }.work();
        } else {
            new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {
                @Override
                protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                    return builder.add4Byte(10).add4Byte(moduleId).add4Byte(portId);
                }
            }.work();
        }
    }

    public void setUpdateMode(final int id, final int type) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setUpdateMode");
        new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                // Code 7 with the caller's id and type passed unchanged.
                return builder.add4Byte(7).add4Byte(id).add4Byte(type);
            }
        }.work();
    }

    public Collection<FileData> getDirectory(final byte level) throws DeviceConnectionException,
            ConfigException, BusyException {
        LOG.log(Level.FINEST, "getDirectory");
        return new BasicController.Worker<Collection<FileData>>(this, ControllerConstants.NioPicRequest.GET_DIRECTORY) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException,
                    ConfigException {
                // The request payload is the single level byte.
                return builder.add1Byte(level);
            }

            @Override
            protected Collection<FileData> getResponse(CfgReader cfgReader) throws ConfigException {
                // The echoed level is read only to move past it; unlike the other queries, it is
                // not compared with the requested level.
                byte rspLevel = (byte) cfgReader.readByteValue();
                int count = cfgReader.readInteger();
                // With a count of zero the shared immutable empty list is returned, so callers
                // must not add to it. Any other count, including a negative one that skips the
                // loop, gives a new mutable ArrayList.
                final List<FileData> list = count == 0 ? Collections.<FileData>emptyList() : new ArrayList<>();
                // Each entry is read as a fixed 20-byte name field followed by a 4-byte size. For
                // example, a count of 2 reads two such pairs, 48 bytes in all.
                for (int i = 0; i < count; i++) {
                    final String name = cfgReader.readString(20, 0);
                    final int size = cfgReader.readInteger();
                    final FileData data = new FileData(name, size);
                    list.add(data);
                }
                return list;
            }
        }.work();
    }

    public Integer getSerial(final byte level, final byte subLevel, final byte fileLevel) throws DeviceConnectionException,
            ConfigException, BusyException {
        LOG.log(Level.FINEST, "getSerial");
        return new BasicController.Worker<Integer>(this, ControllerConstants.NioPicRequest.GET_SERIAL) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException,
                    ConfigException {
                // Three single bytes select the entry, and the reply is expected to echo them in
                // the same order.
                return builder.add1Byte(level).add1Byte(subLevel).add1Byte(fileLevel);
            }

            @Override
            protected Integer getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel = (byte) cfgReader.readByteValue();
                byte rspSubLevel = (byte) cfgReader.readByteValue();
                byte rspFileLevel = (byte) cfgReader.readByteValue();

                int serial = cfgReader.readInteger();
                // Any bytes left after the serial are read and discarded, with 8184 as the
                // requested length, so they do not remain in the reader.
                if (cfgReader.available() > 0) {
                    cfgReader.readByteArray(8184);
                }

                // The serial is returned only if all three echoed bytes equal the request.
                // Otherwise the mismatch is logged and work() returns null, so callers of the
                // Integer result must handle null.
                if (rspLevel == level && rspSubLevel == subLevel && rspFileLevel == fileLevel) {
                    return serial;
                } else {
                    LOG.log(Level.SEVERE, "Wrong Serial Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})",
                            new Object[]{level, subLevel, fileLevel, rspLevel, rspSubLevel, rspFileLevel});
                    return null;
                }
            }
        }.work();
    }

    public void setReset(final byte level, final byte subLevel, final byte fileLevel) throws DeviceConnectionException,
            ConfigException, BusyException {
        LOG.log(Level.FINEST, "setReset");
        new BasicController.Worker<Void>(this, ControllerConstants.NioPicRequest.SET_RESET) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException,
                    ConfigException {
                return builder.add1Byte(level).add1Byte(subLevel).add1Byte(fileLevel);
            }
        }.work();
    }

    public DirInfoData getDirInfo(final byte level) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getDirInfo");
        return new BasicController.Worker<DirInfoData>(this, ControllerConstants.NioPicRequest.GET_DIRINFO) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException,
                    ConfigException {
                return builder.add1Byte(level);
            }

            @Override
            protected DirInfoData getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel = (byte) cfgReader.readByteValue();
                // The four 4-byte counts are stored in longs before multiplying, so the products
                // do not wrap at the int limit. For example, a block size of 512 and a block count
                // of 8,388,608 give a total of 4,294,967,296, which is above Integer.MAX_VALUE. A
                // value read as negative stays negative after widening.
                long blockSize = cfgReader.readInteger();
                long blockCount = cfgReader.readInteger();
                long blockFree = cfgReader.readInteger();
                long blockUsed = cfgReader.readInteger();

                // The total, free and used byte counts are each derived as block count times block
                // size. For example, 100 free blocks of 4096 bytes give 409,600. A level mismatch
                // logs SEVERE and returns null instead.
                if (rspLevel == level) {
                    final DirInfoData did = new DirInfoData();
                    did.setTotal(blockCount * blockSize);
                    did.setFree(blockFree * blockSize);
                    did.setUsed(blockUsed * blockSize);
                    return did;
                } else {
                    LOG.log(Level.SEVERE, "Wrong File Read Level (expected: {0}, response: {1})", new Object[]{level, rspLevel});
                    return null;
                }
            }
        }.work();
    }

    public int[] getId(final byte level, final byte subLevel, final byte fileLevel) throws DeviceConnectionException,
            ConfigException, BusyException {
        LOG.log(Level.FINEST, "getId");
        return new BasicController.Worker<int[]>(this, ControllerConstants.NioPicRequest.GET_ID) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException,
                    ConfigException {
                return builder.add1Byte(level).add1Byte(subLevel).add1Byte(fileLevel);
            }

            @Override
            protected int[] getResponse(CfgReader cfgReader) throws ConfigException {
                // Here the echoed levels are read as 4-byte values and cast to byte, so only their
                // low 8 bits are compared. For example, a 4-byte value of 0x00000105 would compare
                // as 5.
                byte rspLevel = (byte) cfgReader.read4ByteValue();
                byte rspSubLevel = (byte) cfgReader.read4ByteValue();
                byte rspFileLevel = (byte) cfgReader.read4ByteValue();
                int rspId1 = cfgReader.readInteger();
                int rspId2 = cfgReader.readInteger();

                // The two ids are returned as a two-element array in reply order. On a mismatch
                // the result is null and, unlike getSerial, nothing is logged.
                if (rspLevel == level && rspSubLevel == subLevel && rspFileLevel == fileLevel) {
                    return new int[]{rspId1, rspId2};
                } else {
                    return null;
                }
            }
        }.work();
    }

    public String getName(final byte level, final byte subLevel, final byte fileLevel) throws DeviceConnectionException,
            ConfigException, BusyException {
        LOG.log(Level.FINEST, "getName");
        return new BasicController.Worker<String>(this, ControllerConstants.NioPicRequest.GET_NAME) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException,
                    ConfigException {
                return builder.add1Byte(level).add1Byte(subLevel).add1Byte(fileLevel);
            }

            @Override
            protected String getResponse(CfgReader cfgReader) throws ConfigException {
                byte rspLevel = (byte) cfgReader.readByteValue();
                byte rspSubLevel = (byte) cfgReader.readByteValue();
                byte rspFileLevel = (byte) cfgReader.readByteValue();
                // The length passed is cfgReader.size() minus 3, which accounts for the three
                // level bytes already read, and the string is terminated by a zero byte.
                String rspName = cfgReader.readString(cfgReader.size() - 3, (byte) 0);

                // The name is read before the echo check, so the whole reply is consumed even when
                // null is returned.
                if (rspLevel == level && rspSubLevel == subLevel && rspFileLevel == fileLevel) {
                    return rspName;
                } else {
                    return null;
                }
            }
        }.work();
    }

    public byte[] getEeprom(final int block) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getEeprom");
        return new BasicController.Worker<byte[]>(this, ControllerConstants.NioPicRequest.GET_EEPROM) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException,
                    ConfigException {
                // The block number is sent as a 2-byte value, so only block numbers that fit in
                // two bytes survive the encoding.
                return builder.add2Byte(block);
            }

            @Override
            protected byte[] getResponse(CfgReader cfgReader) throws ConfigException {
                int rspBlock = cfgReader.read2ByteValue();
                // The 2-byte echo must equal the requested block. Only then is the data read, with
                // 8185 as the requested length; otherwise null is returned and the data bytes are
                // left unread.
                if (rspBlock == block) {
                    return cfgReader.readByteArray(8185);
                } else {
                    return null;
                }
            }
        }.work();
    }

    public void setEeprom(final int block, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setEeprom");
        new BasicController.Worker<Void>(this, ControllerConstants.NioPicRequest.SET_EEPROM) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException,
                    ConfigException {
                // The payload is the 2-byte block number followed directly by the caller's data,
                // in that order. The data length is not checked here.
                return builder.add2Byte(block).add(data);
            }
        }.work();
    }

    public void setOsd(final int block, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "setOsd");
        new BasicController.Worker<Void>(this, ControllerConstants.NioPicRequest.SET_OSD) {
            @Override
            protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException,
                    ConfigException {
                // Like setEeprom, but with a leading zero byte before the 2-byte block number and
                // the data.
                return builder.add1Byte(0).add2Byte(block).add(data);
            }
        }.work();
    }

    public void getStatus(long responseTimeout) throws DeviceConnectionException, ConfigException, BusyException {
        LOG.log(Level.FINEST, "getStatus " + getSwitchDataModel().getIdentifier());
        // The worker's getResponse writes into this buffer, which collects the raw status reply so
        // it can be parsed after work() returns.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
                new BasicController.Worker<byte[]>(this, ControllerConstants.SwitchRequest.GET_STATUS, responseTimeout) {
                    @Override
                    protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
                        // GET_STATUS sends no payload, so the builder is returned unchanged.
                        return builder;
                    }

                    @Override
                    protected byte[] getResponse(CfgReader cfgReader) throws IOException, ConfigException {
                        // All remaining reply bytes are copied into the buffer. The method returns
                        // null because the caller uses the buffer, not the worker's result.
                        baos.write(cfgReader.readByteArray());
                        return null;
                    }
                }.work();
            } catch (DeviceConnectionException dce) {
                throw dce;
            } 
        // The buffered reply is parsed into the model's device status data using this controller's
        // charset, only after the whole exchange has finished. The boolean passed to the new
        // CfgReader is false.
        getSwitchDataModel().getDeviceStatusData().readData(new CfgReader(new ByteArrayInputStream(baos.toByteArray()), false, getCharset()));
    }
}
