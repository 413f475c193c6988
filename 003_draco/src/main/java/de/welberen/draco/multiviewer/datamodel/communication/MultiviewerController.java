/*
 * Sends device requests on top of MultiviewerSystemController. Each method builds an anonymous
 * BasicController.Worker for one request constant, where buildRequest appends the arguments, the
 * optional getResponse parses the reply, and work() runs the exchange. IoCard SET_CMD requests
 * carry a command code followed by two 4-byte arguments. Most NioPic requests echo their three
 * address bytes or their level, and the reply is accepted only when the echo matches. getStatus
 * collects the raw switch status first and hands it to the switch data model after the exchange
 * ends.
 */
package de.welberen.draco.multiviewer.datamodel.communication;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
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

  private final static Logger LOG = Logger.getLogger(MultiviewerController.class.getName());
  
  public MultiviewerController(final MultiviewerSwitchDataModel switchDataModel) {
    super(switchDataModel);
  }
  
  /**
   * Listeners are registered on the IO controller keyed by this controller's identifier, so
   * removal must happen through the same controller.
   */
  public void addConnectionListener(final ConnectionListener listener) {
    getIOController().addConnectionListener(getIdentifier(), listener);
  }
  
  public void removeConnectionListener(final ConnectionListener listener) {
    getIOController().removeConnectionListener(getIdentifier(), listener);
  }
  
  /**
   * Uses slot 255 when no slot is given.
   */
  public void retBusy() throws DeviceConnectionException, ConfigException, BusyException {
    retBusy(255);
  }
  
  public void retBusy(final int slot) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "retBusy");
    new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.RET_BUSY) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        // The slot and a fixed 600 go out as two 4-byte fields.
        return builder.add4Byte(slot).add4Byte(600);
      }
    }.work();
  }

  public void setSave() throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "setSave");
    // Command code 3, with both arguments zero.
    new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        return builder.add4Byte(3).add4Byte(0).add4Byte(0);
      }
    }.work();
  }

  public void setShutdown() throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "setShutdown");
    new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        // Command code 8, with arguments 255 and 1; unlike setFactoryReset, no slot is taken from
        // the caller.
        return builder.add4Byte(8).add4Byte(255).add4Byte(1);
      }
    }.work();
  }

  public void setFactoryReset(final int slot) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "setFactoryReset");
    new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        return builder.add4Byte(1).add4Byte(slot).add4Byte(0);
      }
    }.work();
  }

  public void setRestart(final int module, final int value) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "setRestart");
    new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        return builder.add4Byte(2).add4Byte(module).add4Byte(value);
      }
    }.work();
  }

  public void setOsUpdate(final int level) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "setOsUpdate");
    new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        return builder.add4Byte(11).add4Byte(level).add4Byte(1);
      }
    }.work();
  }

  public void setServiceMode(final int id, final boolean serviceMode) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "setServiceMode");
    new BasicController.Worker<Void>(this, ControllerConstants.IoCardRequest.SET_CMD) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        // Command code 6 carries the id, and the flag is encoded as 1 or 0.
        return builder.add4Byte(6).add4Byte(id).add4Byte(serviceMode ? 1 : 0);
      }
    }.work();
  }
  
  public void setServiceMode(final int moduleId, final int portId, final boolean serviceMode) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "setServiceMode");
    // Unlike the two-argument overload, the flag itself is not sent. Enabling uses command code 9
    // and disabling code 10, each followed by module and port.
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
        return builder.add4Byte(7).add4Byte(id).add4Byte(type);
      }
    }.work();
  }

  public Collection<FileData> getDirectory(final byte level) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "getDirectory");
    return new BasicController.Worker<Collection<FileData>>(this, ControllerConstants.NioPicRequest.GET_DIRECTORY) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        return builder.add1Byte(level);
      }

      @Override
      protected Collection<FileData> getResponse(CfgReader cfgReader) throws ConfigException {
        byte rspLevel = (byte) cfgReader.readByteValue();
        int count = cfgReader.readInteger();
        
        // A count of zero returns the immutable empty list; the loop then runs zero times, so that
        // list is never added to.
        List<FileData> list = count == 0 ? Collections.<FileData>emptyList() : new ArrayList<FileData>();
        FileData data;
        
        String name;
        int size;
        for (int i = 0; i < count; i++) {
          name = cfgReader.readString(20, 0);
          size = cfgReader.readInteger();
          data = new FileData(name, size);
          list.add(data);
        }
        return list;
      }
    }.work();
  }

  public Integer getSerial(final byte first, final byte second, final byte third) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "getSerial");
    return new BasicController.Worker<Integer>(this, ControllerConstants.NioPicRequest.GET_SERIAL) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        return builder.add1Byte(first).add1Byte(second).add1Byte(third);
      }

      @Override
      protected Integer getResponse(CfgReader cfgReader) throws ConfigException {
        byte rspFirst = (byte) cfgReader.readByteValue();
        byte rspSecond = (byte) cfgReader.readByteValue();
        byte rspThird = (byte) cfgReader.readByteValue();
        int serial = cfgReader.readInteger();
        
        // Any trailing bytes after the serial are consumed with a read of 8184 bytes.
        if (cfgReader.available() > 0) {
          cfgReader.readByteArray(8184);
        }
        
        // Returns the serial only when all three echoed bytes match the request. Otherwise both
        // triples are logged and null is returned.
        if (rspFirst == first && rspSecond == second && rspThird == third) {
          return serial;
        } else {
          MultiviewerController.LOG.log(Level.SEVERE, "Wrong Serial Level (expected: {0}_{1}_{2}, response: {3}_{4}_{5})", new Object[]{first, second, third, rspFirst, rspSecond, rspThird});
        }
        
        return null;
      }
    }.work();
  }

  public void setReset(final byte first, final byte second, final byte third) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "setReset");
    new BasicController.Worker<Void>(this, ControllerConstants.NioPicRequest.SET_RESET) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        return builder.add1Byte(first).add1Byte(second).add1Byte(third);
      }
    }.work();
  }

  public DirInfoData getDirInfo(final byte level) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "getDirInfo");
    return new BasicController.Worker<DirInfoData>(this, ControllerConstants.NioPicRequest.GET_DIRINFO) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        return builder.add1Byte(level);
      }

      @Override
      protected DirInfoData getResponse(CfgReader cfgReader) throws ConfigException {
        DirInfoData did;
        byte rspLevel = (byte) cfgReader.readByteValue();
        // Storing the block figures in long variables makes the products below long arithmetic.
        // For example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000, which would
        // overflow an int.
        long blockSize = cfgReader.readInteger();
        long blockCount = cfgReader.readInteger();
        long blockFree = cfgReader.readInteger();
        long blockUsed = cfgReader.readInteger();
        // A reply for a different level yields null and a logged error instead of sizes.
        if (rspLevel == level) {
          did = new DirInfoData();
          did.setTotal(blockCount * blockSize);
          did.setFree(blockFree * blockSize);
          did.setUsed(blockUsed * blockSize);
        } else {
          did = null;
          MultiviewerController.LOG.log(Level.SEVERE, "Wrong File Read Level (expected: {0}, response: {1})", new Object[]{level, rspLevel});
        }
        return did;
      }
    }.work();
  }

  public int[] getId(final byte first, final byte second, final byte third) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "getId");
    return new BasicController.Worker<int[]>(this, ControllerConstants.NioPicRequest.GET_ID) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        return builder.add1Byte(first).add1Byte(second).add1Byte(third);
      }

      @Override
      protected int[] getResponse(CfgReader cfgReader) throws ConfigException {
        // Each echoed address field is read with read4ByteValue. A mismatch returns null without
        // logging, unlike getSerial.
        byte rspFirst = cfgReader.read4ByteValue();
        byte rspSecond = cfgReader.read4ByteValue();
        byte rspThird = cfgReader.read4ByteValue();
        int rspId1 = cfgReader.readInteger();
        int rspId2 = cfgReader.readInteger();
        if (rspFirst == first && rspSecond == second && rspThird == third) {
          return new int[] {rspId1, rspId2};
        }
        return null;
      }
    }.work();
  }

  public String getName(final byte first, final byte second, final byte third) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "getName");
    return new BasicController.Worker<String>(this, ControllerConstants.NioPicRequest.GET_NAME) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        return builder.add1Byte(first).add1Byte(second).add1Byte(third);
      }

      @Override
      protected String getResponse(CfgReader cfgReader) throws ConfigException {
        byte rspFirst = (byte) cfgReader.readByteValue();
        byte rspSecond = (byte) cfgReader.readByteValue();
        byte rspThird = (byte) cfgReader.readByteValue();
        // The name's length is the reply size minus the three echo bytes, so it follows the reply
        // rather than a fixed width.
        String rspName = cfgReader.readString(cfgReader.size() - 3, 0);
        if (rspFirst == first && rspSecond == second && rspThird == third) {
          return rspName;
        }
        return null;
      }
    }.work();
  }

  public byte[] getEeprom(final int block) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "getEeprom");
    return new BasicController.Worker<byte[]>(this, ControllerConstants.NioPicRequest.GET_EEPROM) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        return builder.add2Byte(block);
      }

      @Override
      protected byte[] getResponse(CfgReader cfgReader) throws ConfigException {
        // The reply starts with the echoed 2-byte block number. A matching block yields the next
        // 8185 bytes, and any other block yields null.
        int rspBlock = cfgReader.read2ByteValue();
        if (rspBlock == block) {
          return cfgReader.readByteArray(8185);
        }
        return null;
      }
    }.work();
  }

  public void setEeprom(final int block, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "setEeprom");
    new BasicController.Worker<Void>(this, ControllerConstants.NioPicRequest.SET_EEPROM) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        // The block number goes out as 2 bytes, followed directly by the raw data with no length
        // field.
        return builder.add2Byte(block).add(data);
      }
    }.work();
  }

  public void setOsd(final int block, final byte[] data) throws DeviceConnectionException, ConfigException, BusyException {
    LOG.log(Level.FINEST, "setOsd");
    new BasicController.Worker<Void>(this, ControllerConstants.NioPicRequest.SET_OSD) {
      @Override
      protected CommunicationBuilder.Add buildRequest(CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
        // A zero byte comes before the 2-byte block number and the data.
        return builder.add1Byte(0).add2Byte(block).add(data);                 
      }
    }.work();
  }
  
  public void getStatus() throws DeviceConnectionException, ConfigException,
          BusyException {
    LOG.log(Level.FINEST, "getStatus " + getSwitchDataModel().getIdentifier());
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      // The connection for the switch model's identifier is ensured before the request is sent,
      // and a connection failure propagates unchanged.
      ensureConnection(getSwitchDataModel().getIdentifier());
      new BasicController.Worker<byte[]>(this, ControllerConstants.SwitchRequest.GET_STATUS) {
        @Override
        protected CommunicationBuilder.Add buildRequest(final CommunicationBuilder.Add builder) throws DeviceConnectionException, ConfigException {
          // The status request carries no arguments.
          return builder;
        }

        @Override
        protected byte[] getResponse(final CfgReader cfgReader) throws IOException, ConfigException {
          // Copies the raw reply into baos and returns null, so the worker's own result is
          // discarded. The bytes are parsed only after work() finishes.
          baos.write(cfgReader.readByteArray());
          return null;
        }
      }.work();
    } catch (DeviceConnectionException dce) {
      throw dce;
    }
    // Parses the collected bytes into the model's device status data using this controller's
    // charset. This step is not reached if the exchange throws.
    getSwitchDataModel().getDeviceStatusData().readData(new CfgReader(new ByteArrayInputStream(baos.toByteArray()), false, getCharset()));
  }

}
