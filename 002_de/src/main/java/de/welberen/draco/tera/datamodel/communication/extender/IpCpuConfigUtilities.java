package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.System.Logger;
import java.lang.System.Logger.Level;
import java.time.LocalDate;

/**
 * Read, write, reset and save of an IP CPU extender's configuration, plus checks for whether the
 * extender supports it.
 */
public final class IpCpuConfigUtilities {

  private static final Logger LOG = System.getLogger(IpCpuConfigUtilities.class.getName());

  public static final LocalDate EXTIPCPU_SAVE_LOG_SUPPORT_DATE = LocalDate.of(2021, 5, 2);
  public static final LocalDate ECTIDCPU_SAVE_LOG_SUPPORT_DATE = LocalDate.of(2021, 4, 28);
  
  public enum Support {SUPPORTED, NOT_SUPPORTED, UNKNOWN;};

  private IpCpuConfigUtilities() {
  }

  /**
   * Read IP CPU configuration settings from device.
   *
   * @param switchDataModel The matrix switch data model.
   * @param matrix          The matrix number.
   * @param port            The port number.
   * @param extenderData    The extender data container to be filled.
   * @return <code>true</code> if successful.
   */
  public static boolean readConfig(final TeraSwitchDataModel switchDataModel, final int matrix, final int port, final ExtenderData extenderData)
          throws ConfigException, BusyException {
    // Enables service mode around the read.
    return readConfig(switchDataModel, matrix, port, extenderData, true);
  }

  /**
   * Read IP CPU configuration settings from device.
   *
   * @param switchDataModel   The matrix switch data model.
   * @param matrix            The matrix number.
   * @param port              The port number.
   * @param extenderData      The extender data container to be filled.
   * @param enableServiceMode <code>true</code> to enable service mode.
   * @return <code>true</code> if successful.
   */
  public static boolean readConfig(final TeraSwitchDataModel switchDataModel, final int matrix, final int port, final ExtenderData extenderData, final boolean enableServiceMode)
          throws ConfigException, BusyException {
    // Unlike the HID read, config and busy errors from getting the model or reading are thrown to
    // the caller. Only a failure to leave service mode is logged.
    final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, matrix, port, 13, TeraConstants.CpuType.DEFAULT, false);
    boolean ret = false;
    if(model != null) {
      try {
        if(enableServiceMode) {
          model.setServiceMode(matrix, port, true);
          // wait for modules to recognize
          try {
            Thread.sleep(2000L);
          } catch (InterruptedException ex) {
            // fall-through
          }
        }
        byte[] data = model.getIpCpuConfig(matrix, port);
        // A null or empty answer leaves the container unchanged and returns false.
        if(data != null && data.length > 0) {
          IpCpuConfigParser.parse(data, extenderData);
          ret = true;
        }
      } finally {
        if(enableServiceMode) {
          try {
            model.setServiceMode(matrix, port, false);
          } catch (ConfigException | BusyException ex) {
            LOG.log(Level.ERROR, String.format("Level %d_%d_%d: %s", matrix, port, 13, ex.getMessage()));
          }
        }
      }
    } else {
      LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", matrix, port, 13));
    }
    return ret;
  }

  /**
   * Write IP CPU configuration settings to device.
   *
   * @param switchDataModel The matrix switch data model.
   * @param matrix          The matrix number.
   * @param port            The port number.
   * @param extenderData    The extender data container.
   * @return <code>true</code> if successful.
   */
  public static boolean writeConfig(final TeraSwitchDataModel switchDataModel, final int matrix, final int port, final ExtenderData extenderData) {
    boolean ret = false;
    try {
      ByteArrayOutputStream os = new ByteArrayOutputStream(128);
      // Serialises with the switch model's charset, whereas saveConfig uses the config data
      // manager's charset.
      CfgWriter cfgWriter = new CfgWriter(os, switchDataModel.getCharset());
      extenderData.getIpCpuConfigData().writeData(cfgWriter);
      // writeConfigImpl catches its own device errors, so the catch below covers only
      // serialisation.
      ret = writeConfigImpl(switchDataModel, matrix, port, os.toByteArray());
    } catch (ConfigException ex) {
      LOG.log(Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", matrix, port, 13, ex.getMessage()));
    }
    return ret;
  }

  /**
   * Reset IP CPU configuration settings to factory defaults.
   *
   * @param switchDataModel The matrix switch data model.
   * @param matrix          The matrix number.
   * @param port            The port number.
   * @param extenderData    The extender data container.
   * @return <code>true</code> if successful.
   */
  public static boolean resetConfig(final TeraSwitchDataModel switchDataModel, final int matrix, final int port, final ExtenderData extenderData) {
    // Defaults overwrite the container's values even if the following write fails.
    extenderData.getIpCpuConfigData().initDefaults();
    return writeConfig(switchDataModel, matrix, port, extenderData);
  }

  /**
   * Unlike the HID write, there is no wait after the write and no module reset. Service mode is
   * always toggled.
   */
  private static boolean writeConfigImpl(final TeraSwitchDataModel switchDataModel, final int matrix, final int port, final byte[] data) {
    boolean ret = false;
    try {
      final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, matrix, port, 13, TeraConstants.CpuType.DEFAULT, false);
      if (model != null) {
        try {
          model.setServiceMode(matrix, port, true);
          // wait for modules to recognize
          try {
            Thread.sleep(2000L);
          } catch (InterruptedException ex) {
            // fall-through
          }
          model.setIpCpuConfig(matrix, port, data);
          ret = true;
        } finally {
          model.setServiceMode(matrix, port, false);
        }
      } else {
        LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", matrix, port, 13));
      }
    } catch (ConfigException | BusyException ex) {
      LOG.log(Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", matrix, port, 13, ex.getMessage()));
    }
    return ret;
  }

  /**
   * Saves IP CPU configuration settings to file.
   *
   * @param fileName     The file name.
   * @param extenderData The extender data container.
   * @return <code>true</code> if successful.
   */
  public static boolean saveConfig(final String fileName, final ExtenderData extenderData) {
    boolean ret = false;
    if (extenderData != null && !extenderData.getIpCpuConfigData().isStatusNotSet()) {
      OutputStream fos = null;
      try {
        // The file is opened before serialising, so a serialisation error leaves an empty file.
        fos = new FileOutputStream(fileName);
        final ByteArrayOutputStream os = new ByteArrayOutputStream(128);
        final CfgWriter cfgWriter = new CfgWriter(os, extenderData.getConfigData().getConfigDataManager().getCharset());
        extenderData.getIpCpuConfigData().writeData(cfgWriter);
        fos.write(os.toByteArray());
        ret = true;
      } catch (FileNotFoundException ex) {
        LOG.log(Level.ERROR, "", ex);
      } catch (IOException | ConfigException ex) {
        LOG.log(Level.ERROR, "", ex);
      } finally {
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException ex) {
            LOG.log(Level.ERROR, ex.getMessage(), ex);
          }
        }
      }
    }
    return ret;
  }

  /**
   * Returns only SUPPORTED or UNKNOWN, never NOT_SUPPORTED. Both levels must resolve to
   * non-negative values.
   */
  public static Support getSupportState(final TeraSwitchDataModel model, final ExtenderData extenderData) {
    Support support = Support.UNKNOWN;
    if(model != null && extenderData != null && extenderData.isIpCpuType()) {
      int matrix = Utilities.getLevel1(model, extenderData);
      int port = Utilities.getLevel2(model, extenderData);
      if(matrix > -1 && port > -1) {
        support = Support.SUPPORTED;
      }
    }
    return support;
  }
  
  /**
   * Returns SUPPORTED only when the app firmware date is strictly after the support date. The same
   * day, a missing date or a busy device all give NOT_SUPPORTED.
   */
  public static Support getSaveLogSupportState(final TeraSwitchDataModel model, final ExtenderData extenderData) {
    Support support = Support.NOT_SUPPORTED;
    if(model != null && extenderData != null && extenderData.isIpCpuType()) {
      int matrix = Utilities.getLevel1(model, extenderData);
      int port = Utilities.getLevel2(model, extenderData);
      if(matrix > -1 && port > -1) {
        try {
          ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(matrix, port, 1, FirmwareData.CacheRule.PREFER_CACHE);
          if(mfd.getName() == null) {
            return support;
          }
          // Names containing the EXT_IPCPU display name use the EXTIPCPU date. Every other name
          // uses the ECTIDCPU date.
          LocalDate supportDate = mfd.getName().contains(UpdType.EXT_EXT_IPCPU.getDisplayName()) ? EXTIPCPU_SAVE_LOG_SUPPORT_DATE : ECTIDCPU_SAVE_LOG_SUPPORT_DATE;
          
          ModuleFirmwareData mdfApp = model.getFirmwareData().getEFirmware(matrix, port, UpdType.EXT_IDCPU_APP.getLevel3(), FirmwareData.CacheRule.PREFER_CACHE);
          // isBefore is strict, e.g. an app dated exactly on the support date is not supported.
          if(mdfApp.getDate() != null && supportDate.isBefore(mdfApp.getDate())) {
            support = Support.SUPPORTED;
          }
        } catch (BusyException ex) {
          LOG.log(Level.WARNING, String.format("isIpCpuSaveLogSupported failed - %d_%d: %s", matrix, port, ex.getMessage()));
        }
      }
    }
    return support;
  }

}
