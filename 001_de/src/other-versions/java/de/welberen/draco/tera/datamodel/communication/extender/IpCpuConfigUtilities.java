/*
 * Reads, writes, resets and saves an extender's IP CPU configuration through an external
 * read/write model looked up for level1/level2 with a fixed 13. Device access is bracketed by
 * switching service mode on, waiting 2 seconds, and switching it off in a finally block; reading
 * can skip this bracket. Data goes from the device through IpCpuConfigParser into IpCpuConfigData.
 * Writing and saving serialize IpCpuConfigData through a CfgWriter into a byte buffer. Only
 * readConfig lets exceptions escape; the other operations log failures and return false.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public final class IpCpuConfigUtilities {
//------------------------------------------------------------------------------
//  Fields
//------------------------------------------------------------------------------

    private static final Logger LOG = Logger.getLogger(IpCpuConfigUtilities.class.getName());

//------------------------------------------------------------------------------
//  Enum
//------------------------------------------------------------------------------

    public enum Support {

        SUPPORTED,
        NOT_SUPPORTED,
        UNKNOWN

    };
//------------------------------------------------------------------------------
//  Constructor
//------------------------------------------------------------------------------

    private IpCpuConfigUtilities() {
    }

//------------------------------------------------------------------------------
//  Public Methods
//------------------------------------------------------------------------------
    public static boolean readConfig(final TeraSwitchDataModel switchDataModel,
            final int level1, final int level2, final ExtenderData extenderData)
            throws ConfigException, BusyException {
        // Convenience form that always brackets the read with service mode.
        return readConfig(switchDataModel, level1, level2, extenderData, true);
    }

    public static boolean readConfig(final TeraSwitchDataModel switchDataModel,
            final int level1, final int level2, final ExtenderData extenderData, final boolean enableServiceMode)
            throws ConfigException, BusyException {
        // A null model means no device to talk to; the method then logs a warning and returns
        // false without touching extenderData.
        final TeraSwitchDataModel model = Utilities.getExternalRWModel(
                switchDataModel, level1, level2, 13, TeraConstants.CpuType.DEFAULT, false);
        boolean successful = false;

        if (model != null) {
            try {
                if (enableServiceMode) {
                    model.setServiceMode(level1, level2, true);

                    try {
                        // Fixed pause after entering service mode before the device is queried; an
                        // interrupt is only printed and the read still goes ahead.
                        Thread.sleep(2000l);
                    } catch (final InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }

                // The int levels are narrowed to bytes, so values above 127 wrap, e.g. 200 becomes
                // -56.
                final byte[] data = model.getIpCpuConfig((byte) level1, (byte) level2);

                // Null or empty data leaves extenderData unchanged and the result false.
                if (data != null && data.length > 0) {
                    IpCpuConfigParser.parse(data, extenderData);
                    successful = true;
                }
            } finally {
                if (enableServiceMode) {
                    try {
                        // A failure to leave service mode is logged, not thrown, so it does not
                        // change the result; exceptions from getIpCpuConfig still propagate after
                        // this cleanup.
                        model.setServiceMode(level1, level2, false);
                    } catch (final ConfigException | BusyException ex) {
                        LOG.log(Level.SEVERE, String.format(
                                "Level %d_%d_%d: %s", (byte) level1,
                                (byte) level2, 13,
                                ex.getMessage()));
                    }
                }
            }
        } else {
            LOG.log(Level.WARNING, String.format(
                    "%d_%d_%d: no model available", level1, level2,
                    13));
        }

        return successful;
    }

    /**
     * Serializes the current IpCpuConfigData and sends it to the device; a ConfigException while
     * serializing returns false before the device is contacted.
     */
    public static boolean writeConfig(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData) {
        boolean successful = false;

        try {
            // 128 is only the starting capacity; the buffer grows as writeData needs.
            final ByteArrayOutputStream os = new ByteArrayOutputStream(128);
            final CfgWriter cfgWriter = new CfgWriter(os);

            extenderData.getIpCpuConfigData().writeData(cfgWriter);
            successful = writeConfigImpl(switchDataModel, level1, level2, os.toByteArray());
        } catch (final ConfigException ex) {
            LOG.log(Level.WARNING, String.format(
                    "writeConfig failed - %d_%d_%d: %s", level1, level2,
                    13, ex.getMessage()));
        }

        return successful;
    }

    public static boolean resetConfig(final TeraSwitchDataModel switchDataModel,
            final int level1, final int level2, final ExtenderData extenderData) {
        // Defaults are applied to the local object first, so it keeps them even if the following
        // write to the device fails.
        extenderData.getIpCpuConfigData().initDefaults();

        return writeConfig(switchDataModel, level1, level2, extenderData);
    }

    /**
     * Unlike readConfig, always uses service mode and turns every ConfigException or BusyException
     * into a logged false. If leaving service mode throws after setIpCpuConfig succeeded, the
     * outer catch still makes the result false.
     */
    private static boolean writeConfigImpl(final TeraSwitchDataModel switchDataModel,
            final int level1, final int level2, final byte[] data) {
        boolean successful = false;

        try {
            final TeraSwitchDataModel model = Utilities.getExternalRWModel(
                    switchDataModel, level1, level2, 13,
                    TeraConstants.CpuType.DEFAULT, false);

            if (model != null) {
                try {
                    model.setServiceMode(level1, level2, true);

                    try {
                        Thread.sleep(2000l);
                    } catch (final InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }

                    model.setIpCpuConfig((byte) level1, (byte) level2, data);
                    // Set only after the device accepted the data, so a failure in setServiceMode
                    // or setIpCpuConfig leaves it false.
                    successful = true;
                } finally {
                    model.setServiceMode(level1, level2, false);
                }
            } else {
                LOG.log(Level.WARNING, String.format(
                        "%d_%d_%d: no model available", level1, level2,
                        13));
            }
        } catch (final ConfigException | BusyException ex) {
            LOG.log(Level.WARNING, String.format(
                    "writeConfig failed - %d_%d_%d: %s", level1, level2,
                    13, ex.getMessage()));
        }

        return successful;
    }

    /**
     * Writes the same serialized form used for the device to a local file; returns true once the
     * bytes are written.
     */
    public static boolean saveConfig(final String fileName, final ExtenderData extenderData) {
        boolean successful = false;

        // Does nothing and returns false when there is no extender or its IP CPU data has never
        // been given a status.
        if (extenderData != null && !extenderData.getIpCpuConfigData().isStatusNotSet()) {
            OutputStream fos = null;

            try {
                // The file is opened, and so created or truncated, before serialization, so a
                // failing writeData can still leave an empty file behind.
                fos = new FileOutputStream(fileName);
                final ByteArrayOutputStream os = new ByteArrayOutputStream(128);
                final CfgWriter cfgWriter = new CfgWriter(os);

                extenderData.getIpCpuConfigData().writeData(cfgWriter);
                fos.write(os.toByteArray());
                successful = true;
            } catch (final FileNotFoundException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (final IOException | ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } finally {
                if (fos != null) {
                    try {
                        // A close failure is only logged and does not change a true result.
                        fos.close();
                    } catch (final IOException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
        }

        return successful;
    }

    /**
     * Returns SUPPORTED only for an IP CPU extender whose two levels both resolve to non-negative
     * values. A null argument, another extender type or a negative level gives UNKNOWN.
     */
    public static Support getSupportState(final TeraSwitchDataModel model,
            final ExtenderData extenderData) {
        Support support = Support.UNKNOWN;

        if (model != null && extenderData != null && extenderData.isIpCpuType()) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);

            if (level1 > -1 && level2 > -1) {
                support = Support.SUPPORTED;
            }
        }

        return support;
    }
}
