/*
 * Reads, writes, resets, saves and checks support for the IP-CPU configuration of an extender
 * addressed by level1 and level2, with level3 fixed at 13. Reads and writes get a read/write model
 * from Utilities.getExternalRWModel. They switch the extender into service mode, which is optional
 * for reads, wait two seconds, move the raw bytes, and leave service mode in a finally block. The
 * bytes are parsed into, or built from, the extender's IpCpuConfigData through IpCpuConfigParser
 * and CfgWriter. Log-saving support compares the application firmware version with one of the two
 * threshold constants.
 */
package de.welberen.draco.tera.datamodel.communication.classic.extender;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigParser;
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

public final class IpCpuConfigUtilities {

    private final static Logger LOG = System.getLogger(IpCpuConfigUtilities.class.getName());
    
    /**
     * Minimum application firmware version for log saving when the firmware name at level3 1
     * contains the EXT_EXT_IPCPU display name; ECTIDCPU_SAVE_LOG_SUPPORT_VERSION applies to every
     * other name.
     */
    public static final String EXTIPCPU_SAVE_LOG_SUPPORT_VERSION = "01.13";
    public static final String ECTIDCPU_SAVE_LOG_SUPPORT_VERSION = "01.04";
    
    /**
     * getSupportState returns UNKNOWN when it cannot place the extender; getSaveLogSupportState
     * never returns UNKNOWN and falls back to NOT_SUPPORTED instead.
     */
    public static enum Support {SUPPORTED, NOT_SUPPORTED, UNKNOWN};
    
    private IpCpuConfigUtilities() {
    }

    /**
     * Same as the five-argument readConfig with service mode enabled, so a call that finds a model
     * waits at least two seconds.
     */
    public static boolean readConfig(TeraSwitchDataModel switchDataModel, int level1, int level2, ExtenderData extenderData) throws ConfigException, BusyException {
        return readConfig(switchDataModel, level1, level2, extenderData, true);
    }

    /**
     * Returns true only when a model exists and it delivered a non-empty byte array that
     * IpCpuConfigParser parsed into extenderData; a null model or null or empty data gives false.
     * ConfigException and BusyException from entering service mode or from getIpCpuConfig reach
     * the caller. A failure to leave service mode is only logged, so it does not replace an
     * exception already in flight.
     */
    public static boolean readConfig(TeraSwitchDataModel switchDataModel, int level1, int level2, ExtenderData extenderData, final boolean enableServiceMode) throws ConfigException, BusyException {
        // level3 13 addresses the IP-CPU of the extender
        TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 13, TeraConstants.CpuType.DEFAULT, false);
        boolean successful = false;
        if (model != null) {
            // if we have a model ...
            try {
                if (enableServiceMode) {
                    // ... switch to service mode.
                    model.setServiceMode(level1, level2, true);

                    // wait for the service mode to take effect
                    try {
                        // An interruption ends the wait early and is ignored, so the read proceeds
                        // at once.
                        Thread.sleep(2_000);
                    } catch (InterruptedException ex) {
                    }
                }
                byte[] data = model.getIpCpuConfig(level1, level2);
                if (data != null && data.length > 0) {
                    IpCpuConfigParser.parse(data, extenderData);
                    successful = true;
                }
            } finally {
                // Leave service mode only if this call entered it, so a caller that manages
                // service mode itself keeps it active.
                if (enableServiceMode) {
                    try {
                        model.setServiceMode(level1, level2, false);
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, 13, ex.getMessage()));
                    }
                }
            }
        } else {
            LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, 13));
        }
        return successful;
    }

    /**
     * Serializes the current IpCpuConfigData into memory with the switch model's charset before
     * anything is sent. A ConfigException during serialization therefore sends nothing; it is
     * logged and false is returned.
     */
    public static boolean writeConfig(TeraSwitchDataModel switchDataModel, int level1, int level2, ExtenderData extenderData) {
        boolean successful = false;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream(128);
            CfgWriter cfgWriter = new CfgWriter(os, switchDataModel.getCharset());
            extenderData.getIpCpuConfigData().writeData(cfgWriter);
            successful = writeConfigImpl(switchDataModel, level1, level2, os.toByteArray());
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", level1, level2, 13, ex.getMessage()));
        }
        return successful;
    }

    /**
     * initDefaults changes extenderData in place before the write, so the local data holds
     * defaults even when the device write returns false.
     */
    public static boolean resetConfig(TeraSwitchDataModel switchDataModel, int level1, int level2, ExtenderData extenderData) {
        extenderData.getIpCpuConfigData().initDefaults();
        return writeConfig(switchDataModel, level1, level2, extenderData);
    }

    /**
     * Unlike readConfig, this always enters service mode. successful is set before the finally
     * block, so if only leaving service mode throws, the outer catch logs it and true is still
     * returned. If both the write and leaving service mode throw, the later exception is the one
     * logged.
     */
    private static boolean writeConfigImpl(TeraSwitchDataModel switchDataModel, int level1, int level2, byte[] data) {
        boolean successful = false;
        try {
            TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 13, TeraConstants.CpuType.DEFAULT, false);
            if (model != null) {
                try {
                    model.setServiceMode(level1, level2, true);
                    // wait for the service mode to take effect
                    try {
                        Thread.sleep(2_000);
                    } catch (InterruptedException ex) {
                    }
                    model.setIpCpuConfig(level1, level2, data);
                    successful = true;
                } finally {
                    model.setServiceMode(level1, level2, false);
                }
            } else {
                LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, 13));
            }
        } catch (ConfigException | BusyException ex) {
            LOG.log(Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", level1, level2, 13, ex.getMessage()));
        }
        return successful;
    }

    /**
     * Returns false without touching the file when extenderData is null or its IP-CPU status is
     * not set. The file is opened, which creates or truncates it, before serialization, so a
     * ConfigException leaves it empty. The charset comes from the extender's config data manager,
     * not a switch model, and a failed close is logged without changing the result.
     */
    public static boolean saveConfig(final String fileName, final ExtenderData extenderData) {
        boolean successful = false;
        if (extenderData != null && !extenderData.getIpCpuConfigData().isStatusNotSet()) {
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(fileName);

                ByteArrayOutputStream os = new ByteArrayOutputStream(128);
                CfgWriter cfgWriter = new CfgWriter(os, extenderData.getConfigData().getConfigDataManager().getCharset());
                extenderData.getIpCpuConfigData().writeData(cfgWriter);
                fos.write(os.toByteArray());
                successful = true;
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
        return successful;
    }
    
    public static Support getSupportState(TeraSwitchDataModel model, ExtenderData extenderData) {
        Support support = Support.UNKNOWN;
        // A null argument, a non-IP-CPU extender or a negative level from Utilities leaves
        // UNKNOWN; only two non-negative levels give SUPPORTED.
        if (model != null && extenderData != null && extenderData.isIpCpuType()) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                support = Support.SUPPORTED;
            }
        }
        return support;
    }
    
    public static Support getSaveLogSupportState(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        Support support = Support.NOT_SUPPORTED;
        if (model != null && extenderData != null && extenderData.isIpCpuType()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    // The firmware name at level3 1 picks the threshold: a name containing the
                    // EXT_EXT_IPCPU display name needs 01.13 and any other name needs 01.04. A
                    // null name means NOT_SUPPORTED.
                    ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE);
                    if (mfd.getName() == null) {
                        return support;
                    }
                    String supportedVersion = mfd.getName().contains(UpdType.EXT_EXT_IPCPU.getDisplayName()) ? EXTIPCPU_SAVE_LOG_SUPPORT_VERSION : ECTIDCPU_SAVE_LOG_SUPPORT_VERSION;
                    // The version checked is the application firmware at the EXT_IDCPU_APP level3;
                    // for example, an application version 01.10 meets the 01.04 threshold but not
                    // 01.13.
                    ModuleFirmwareData mfdApp = model.getFirmwareData().getEFirmware(level1, level2, UpdType.EXT_IDCPU_APP.getLevel3(), FirmwareData.CacheRule.PREFER_CACHE);
                    if (!Version.firmwareVersionGreaterOrEquals(mfdApp, supportedVersion)) {
                        return support;
                    }
                    return Support.SUPPORTED;
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING,String.format("isIpCpuSaveLogSupported failed - %d_%d: %s", level1, level2, ex.getMessage()));
                }
            }
        }
        return support;
    }
}
