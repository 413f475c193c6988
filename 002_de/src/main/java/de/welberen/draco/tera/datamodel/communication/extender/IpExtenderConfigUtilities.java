/*
 * Reads, writes and saves the IP configuration of an extender addressed by two levels, going
 * through an external read/write model fetched with the fixed value 14 and the default CPU type. A
 * device read or write puts the extender into service mode, waits two seconds, transfers the raw
 * configuration bytes, and leaves service mode in a finally block. A device write also resets the
 * extender. Writing and saving first serialize the extender's IP configuration data with a
 * CfgWriter into an in-memory byte buffer. The support state depends only on the extender type and
 * on whether both levels resolve.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class IpExtenderConfigUtilities {
    
    private static final System.Logger LOG = System.getLogger(IpExtenderConfigUtilities.class.getName());
    
    /**
     * Answer of getSupportState; UNKNOWN is the starting value and stays when the model, the
     * extender or either level cannot be resolved.
     */
    public enum Support {
        SUPPORTED,
        NOT_SUPPORTED,
        UNKNOWN;
    }
    
    /**
     * Static helpers only; the private constructor blocks instantiation.
     */
    private IpExtenderConfigUtilities() {
    }
    
    /**
     * Convenience overload that always wraps the read in service mode.
     */
    public static boolean readConfig(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final de.welberen.draco.tera.datamodel.datacontainer.ExtenderData extenderData) throws ConfigException, BusyException {
        return readConfig(switchDataModel, level1, level2, extenderData, true);
    }
    
    /**
     * Reads the IP extender configuration for the addressed extender.
     * @return true if the configuration was read successfully, false otherwise
     */
    public static boolean readConfig(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final de.welberen.draco.tera.datamodel.datacontainer.ExtenderData extenderData, boolean enableServiceMode) throws ConfigException, BusyException {
        // A null model means nothing is read, service mode is never touched, and false is returned
        // after a warning.
        final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 14, TeraConstants.CpuType.DEFAULT, false);
        boolean successful = false;
        if (model != null) {
            try {
                if (enableServiceMode) {
                    model.setServiceMode(level1, level2, true);
                    try {
                        // Two-second pause between entering service mode and requesting the
                        // configuration; an interruption is swallowed and the read goes ahead.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                }
                byte[] data = model.getIpExtenderConfig(level1, level2);
                // A null or empty payload leaves extenderData unchanged and the result false.
                if (data != null && data.length > 0) {
                    IpExtenderConfigParser.parse(data, extenderData);
                    successful = true;
                }
            } finally {
                // Service mode is left even when reading or parsing throws; a failure to leave it
                // is only logged, so it does not replace the read's outcome.
                if (enableServiceMode) {
                    try {
                        model.setServiceMode(level1, level2, false);
                    } catch (ConfigException | BusyException ex) {
                        LOG.log(System.Logger.Level.ERROR, String.format("Level %d_%d_%d: %s", level1, level2, 14, ex.getMessage()));
                    }
                }
            }
        } else {
            LOG.log(System.Logger.Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, 14));
        }
        return successful;
    }
    
    public static boolean writeConfig(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final de.welberen.draco.tera.datamodel.datacontainer.ExtenderData extenderData) {
        boolean successful = false;
        try {
            final ByteArrayOutputStream os = new ByteArrayOutputStream(128);
            final CfgWriter cfgWriter = new CfgWriter(os, switchDataModel.getCharset());
            extenderData.getIpExtenderConfigData().writeData(cfgWriter);
            // Serialization failures land in the catch below and yield false; writeConfigImpl
            // catches its own device errors and returns false for them.
            successful = writeConfigImpl(switchDataModel, level1, level2, os.toByteArray());
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", level1, level2, 14, ex.getMessage()));
        }
        return successful;
    }
    
     private static boolean writeConfigImpl(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final byte[] data) {
        boolean successful = false;
        try {
            final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 14, TeraConstants.CpuType.DEFAULT, false);
            if (model != null) {
                try {
                    // Order matters: enter service mode, wait, send the bytes, then reset, and
                    // only after reset returns is the write counted as successful.
                    model.setServiceMode(level1, level2, true);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    model.setIpExtenderConfig(level1, level2, data);
                    model.reset(level1, level2, 3);
                    successful = true;
                } finally {
                    // An exception here reaches the outer catch and is logged, so the method still
                    // returns whatever successful held, true if the write and reset had completed.
                    model.setServiceMode(level1, level2, false);
                }
            } else {
                LOG.log(System.Logger.Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, 14));
            }
        } catch (ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, String.format("writeConfig failed - %d_%d_%d: %s", level1, level2, 14, ex.getMessage()));
        }
        return successful;
    }
    
    public static boolean saveConfig(final String fileName, final de.welberen.draco.tera.datamodel.datacontainer.ExtenderData extenderData) {
        boolean successful = false;
        if (extenderData != null) {
            OutputStream fos = null;
            try {
                // The file is created or truncated before serialization, so a ConfigException
                // below leaves it empty and returns false.
                fos = new FileOutputStream(fileName);
                final ByteArrayOutputStream os = new ByteArrayOutputStream(128);
                // No switch model is passed here, so the charset comes from the extender's own
                // config data manager.
                final CfgWriter cfgWriter = new CfgWriter(os, extenderData.getConfigData().getConfigDataManager().getCharset());
                extenderData.getIpExtenderConfigData().writeData(cfgWriter);
                fos.write(os.toByteArray());
                successful = true;
            } catch (final FileNotFoundException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            } catch (final IOException | ConfigException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            } finally {
                // Closing happens in finally; a close failure is logged and does not change the
                // returned value.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (final IOException ex) {
                        LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
                    }
                }
            }
        }
        return successful;
    }
    
    
    public static Support getSupportState(final TeraSwitchDataModel model, final de.welberen.draco.tera.datamodel.datacontainer.ExtenderData extenderData) {
        Support support = Support.UNKNOWN;
        // Only IP-extender-type data can be supported; a null model or extender yields UNKNOWN.
        if (model != null && extenderData != null && extenderData.isIpExtConType()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            // -1 marks an unresolved level; for example level1 0 and level2 2 give SUPPORTED,
            // while level1 -1 keeps UNKNOWN.
            if (level1 > -1 && level2 > -1) {
                support = Support.SUPPORTED;
            }
        }
        return support;
    }

}
