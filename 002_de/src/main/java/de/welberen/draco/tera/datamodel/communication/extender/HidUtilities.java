package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.System.Logger;
import java.lang.System.Logger.Level;
import java.util.Arrays;

import org.openide.util.Exceptions;

/**
 * Static helpers for an extender's HID settings. Each device access goes through an external
 * read/write model and is wrapped in service mode, which is switched off again in a finally block.
 */
public final class HidUtilities {

  private static final Logger LOG = System.getLogger(HidUtilities.class.getName());

  private static final byte[] ACTIVATE_DATA = new byte[]{(byte) 1};

  private HidUtilities() {
  }

  /**
   * Read HID settings from device.
   *
   * @param switchDataModel The matrix switch data model.
   * @param matrix          The matrix number.
   * @param port            The port number.
   * @param extenderData    The extender data container to be filled.
   * @return <code>true</code> if successful.
   */
  public static boolean readHid(final TeraSwitchDataModel switchDataModel, final int matrix, final int port, final ExtenderData extenderData) {
    // Turns service mode on and off around the read. Callers that already hold service mode should
    // use the overload with false.
    return readHid(switchDataModel, matrix, port, extenderData, true);
  }

  /**
   * Read HID settings from device.
   *
   * @param switchDataModel    The matrix switch data model.
   * @param matrix             The matrix number.
   * @param port               The port number.
   * @param extenderData       The extender data container to be filled.
   * @param enableServiceMode  <code>true</code> to enable service mode.
   * @return <code>true</code> if successful.
   */
  public static boolean readHid(final TeraSwitchDataModel switchDataModel, final int matrix, final int port, final ExtenderData extenderData, final boolean enableServiceMode) {
    boolean ret = false;
    try {
      // A null model is logged and reported as false. Config and busy errors from here and from
      // the read are caught below, so this method never throws them.
      final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, matrix, port, 10, TeraConstants.CpuType.DEFAULT, false);
      if(model != null) {
        try {
          if(enableServiceMode) {
            // Service mode is switched off in the finally block only when it was switched on here,
            // so a caller's own service mode is left as it was.
            model.setServiceMode(matrix, port, true);
            // wait for modules to recognize
            try {
              // If interrupted, the trace is printed and the read goes ahead without the full
              // wait.
              Thread.sleep(2000L);
            } catch (InterruptedException ex) {
              Exceptions.printStackTrace(ex);
            }
          }
          byte[] data = model.getHid(matrix, port);
          // A null or empty answer leaves the HID container unchanged and returns false.
          if(data != null && data.length > 0) {
            final HidData hidData = extenderData.getHidData();
            HidParser.parse(data, hidData);
            ret = true;
          }
        } finally {
          if(enableServiceMode) {
            try {
              // Failures here are only logged, so they cannot replace the result or an exception
              // from the read.
              model.setServiceMode(matrix, port, false);
            } catch (ConfigException | BusyException ex) {
              LOG.log(Level.ERROR, String.format("Level %d_%d_%d: %s", matrix, port, 10, ex.getMessage()));
            }
          }
        }
      } else {
        LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", matrix, port, 10));
      }
    } catch (ConfigException | BusyException ex) {
      LOG.log(Level.WARNING, String.format("readHid failed - %d_%d_%d: %s", matrix, port, 10, ex.getMessage()));
    }
    return ret;
  }

  /**
   * Write HID settings to device.
   *
   * @param switchDataModel The matrix switch data model.
   * @param matrix          The matrix number.
   * @param port            The port number.
   * @param extenderData    The extender data container.
   * @return <code>true</code> if successful.
   */
  public static boolean writeHid(final TeraSwitchDataModel switchDataModel, final int matrix, final int port, final ExtenderData extenderData) {
    final byte[] data = extenderData.getHidData().getRawData();
    // modify byte#1
    final byte[] activatedGhostData = Arrays.copyOf(data, data.length);
    // With NO_DESCRIPTION, byte 0 is sent as stored.
    if (extenderData.getHidData().getType() != HidData.GhostType.NO_DESCRIPTION) {
      activatedGhostData[0] = ACTIVATE_DATA[0]; // 'accept'
    }
    // The container is committed before the device write, so it stays committed even if the write
    // returns false.
    extenderData.getHidData().commit();
    return writeHidImpl(switchDataModel, matrix, port, activatedGhostData);
  }

  /**
   * Reset HID settings to auto detect.
   *
   * @param switchDataModel The matrix switch data model.
   * @param matrix          The matrix number.
   * @param port            The port number.
   * @return <code>true</code> if successful.
   */
  public static boolean resetHid(final TeraSwitchDataModel switchDataModel, final int matrix, final int port) {
    byte[] data = new byte[]{(byte) 0, (byte) 0}; // auto detect
    return writeHidImpl(switchDataModel, matrix, port, data);
  }

  /**
   * Set HID keyboard active.
   *
   * @param switchDataModel The matrix switch data model.
   * @param matrix          The matrix number.
   * @param port            The port number.
   * @return <code>true</code> if successful.
   */
  public static boolean activateHid(final TeraSwitchDataModel switchDataModel, final int matrix, final int port) {
    return writeHidImpl(switchDataModel, matrix, port, ACTIVATE_DATA);
  }

  /**
   * Set HID keyboard inactive.
   *
   * @param switchDataModel The matrix switch data model.
   * @param matrix          The matrix number.
   * @param port            The port number.
   * @return <code>true</code> if successful.
   */
  public static boolean deactivateHid(final TeraSwitchDataModel switchDataModel, final int matrix, final int port) {
    byte[] data = new byte[]{(byte) 2}; // 'ignore'
    return writeHidImpl(switchDataModel, matrix, port, data);
  }

  /**
   * Order of steps: service mode on, wait, write, wait, module reset, service mode off. Service
   * mode is always toggled here, unlike the read path. A failure to leave it is thrown from the
   * finally block to the outer catch and logged.
   */
  private static boolean writeHidImpl(final TeraSwitchDataModel switchDataModel, final int matrix, final int port, final byte[] data) {
    boolean ret = false;
    try {
      final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, matrix, port, 10, TeraConstants.CpuType.DEFAULT, false);
      if (model != null) {
        try {
          model.setServiceMode(matrix, port, true);
          // wait for modules to recognize
          try {
            // On interruption the write goes ahead without the full wait.
            Thread.sleep(2000);
          } catch (InterruptedException ex) {
            // fall-through
          }
          model.setHid(matrix, port, data);
          // allow some time to write data and recognize changes
          try {
            Thread.sleep(1000);
          } catch (InterruptedException ex) {
            // fall-through
          }
          // reset to handle the new configuration at once
          model.reset(matrix, port, 3);
          // Reached only if both setHid and reset returned without throwing.
          ret = true;
        } finally {
          model.setServiceMode(matrix, port, false);
        }
      } else {
        LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", matrix, port, 10));
      }
    } catch (BusyException | ConfigException ex) {
      LOG.log(Level.WARNING, String.format("writeHid failed - %d_%d_%d: %s", matrix, port, 10, ex.getMessage()));
    }
    return ret;
  }

  /**
   * Saves HID settings to file.
   *
   * @param fileName     The file name
   * @param extenderData The extender data container.
   * @return <code>true</code> if successful.
   */
  public static boolean saveHid(final String fileName, final ExtenderData extenderData) {
    boolean ret = false;
    // Without data, or when the status is not set, no file is opened and false is returned.
    if (extenderData != null && !extenderData.getHidData().isStatusNotSet()) {
      OutputStream fos = null;
      try {
        // Creates the file, or truncates an existing one.
        fos = new FileOutputStream(fileName);
        fos.write(extenderData.getHidData().getRawData());
        ret = true;
      } catch (FileNotFoundException ex) {
        LOG.log(Level.ERROR, "", ex);
      } catch (IOException ex) {
        LOG.log(Level.ERROR, "", ex);
      } finally {
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException ex) {
            LOG.log(Level.ERROR, "", ex);
          }
        }
      }
    }
    return ret;
  }

}
