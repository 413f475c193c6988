/*
 * Reads, writes and resets an extender's EDID through a switch model, and also saves it to a file
 * and checks firmware support. Each device operation resolves a read/write model for the three
 * levels, puts the unit into service mode, waits one second, performs the transfer and leaves
 * service mode in a finally block, so an exception from the transfer still ends service mode.
 * readEdid hands the fetched bytes to EdidParser to fill the extender's EdidData for the chosen
 * level, and writeEdid sends that EdidData's raw bytes back.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.EdidData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.time.LocalDate;
import org.openide.util.Exceptions;

/**
 * Edid-Utilities
 *
 */
public class EdidUtilities {

    private static final Logger LOG = Logger.getLogger(EdidUtilities.class.getName());

    /**
     * Result of getSupportState; UNKNOWN is returned only when the extender's first or second
     * level cannot be resolved.
     */
    public enum Support {
        SUPPORTED, NOT_SUPPORTED, UNKNOWN;
    }

    private EdidUtilities() {
    }

    /**
     * Reads EDID Data from Con/Cpu
     *
     * @param switchDataModel the datamodel
     * @param level1 Level1
     * @param level2 Level2
     * @param level3 Level3
     * @param extenderData extender Data
     */
    public static boolean readEdid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final int level3,
            final ExtenderData extenderData) throws ConfigException, BusyException {

        // A null model means the levels could not be resolved to a device; that is logged and the
        // method returns false without touching service mode.
        final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, level3, TeraConstants.CpuType.DEFAULT, false);
        boolean successful = false;

        if(model != null) {
            try {
                //setServiceMode
                model.setServiceMode((byte) level1, level2, true);
                try {
                    // The one-second pause after entering service mode comes before the EDID is
                    // fetched; an interrupt is printed and the read goes ahead anyway.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
                final byte[] data = model.getEdid((byte) level1, (byte) level2, (byte) level3);
                // A null or empty reply leaves the EdidData unchanged and the result false; a
                // non-empty reply counts as success even when the parser ignores it for being
                // shorter than 128 bytes.
                if (data != null && data.length > 0) {
                    EdidData edidData = extenderData.getEdidData(level3);
                    //parses the byte array and saves the information in the edid data
                    EdidParser.parse(data, edidData);
                    successful = true;
                }
            } finally {
                // A failure to leave service mode is logged rather than thrown, so it cannot
                // replace an exception from the read or change the result.
                try {
                    //resetServiceMode
                    model.setServiceMode((byte)level1, (byte)level2, false);
                } catch (ConfigException | BusyException ex) {
                    LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", (byte)level1, (byte)level2, (byte)level3, ex.getMessage()));
                }
            }
        } else {
            LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, level3));
        }
        return successful;
    }

    /**
     * Writes the EDID Data into the Con/Cpu
     *
     * @param switchDataModel the datamodel
     * @param level1 Level1
     * @param level2 Level2
     */
    public static boolean writeEdid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final  int level3,
            final ExtenderData extenderData) throws ConfigException, BusyException {

        final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, level3, TeraConstants.CpuType.DEFAULT, false);
        boolean successful = false;

        if (model != null) {
            try {
                model.setServiceMode((byte) level1, level2, true);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
                // commit runs before getRawData is called, so the bytes sent are those present
                // after the commit.
                extenderData.getEdidData(level3).commit();
                model.setEdid((byte) level1, (byte) level2, (byte) level3, extenderData.getEdidData(level3).getRawData());
                // After writing, the unit is reset with a third level of 3, the same call that
                // resetEdid ends with.
                model.reset((byte) level1, (byte) level2, (byte) 3);
                successful = true;
            } finally {
                // Unlike readEdid, an exception from leaving service mode propagates here, and if
                // the write already threw, this one takes its place.
                model.setServiceMode((byte) level1, (byte) level2, false);
            }
        } else {
            LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, level3));
        }

        return successful;
    }

    /**
     * Resets the EDID Data from the Con/Cpu
     *
     * @param switchDataModel the datamodel
     * @param level1 Level1
     * @param level2 Level2
     */
    public static boolean resetEdid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final  int level3) throws ConfigException, BusyException {
        // Pause between the two reset calls, in milliseconds.
        int RESET_TIME = 500;
        final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, level3, TeraConstants.CpuType.DEFAULT, false);
        boolean successful = false;

        if (model != null) {
            try {
                model.setServiceMode((byte) level1, level2, true);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
                // Two resets run in turn: first on the requested level, then, after the pause, on
                // level 3. When the model is null this method returns false without logging,
                // unlike readEdid and writeEdid.
                model.reset((byte) level1, (byte) level2, (byte) level3);
                try {
                    TimeUnit.MILLISECONDS.sleep(RESET_TIME);
                } catch (InterruptedException ex) {
                    // ignored
                }
                model.reset((byte) level1, (byte) level2, (byte) 3);
                successful = true;
            } finally {
                   model.setServiceMode((byte) level1, (byte) level2, false);
            }
        }

        return successful;
    }

    public static boolean saveEdid(final String fileName,
            final ExtenderData extenderData, final int edidLevel) {
        boolean successful = false;
        // Nothing is written when there is no extender or the EDID at that level has no status
        // set, and the result is false.
        if (extenderData == null || extenderData.getEdidData(edidLevel).isStatusNotSet()) {
            return successful;
        }

        OutputStream fos = null;
        try {
            // An existing file of that name is overwritten with the raw EDID bytes alone.
            fos = new FileOutputStream(fileName);
            fos.write(extenderData.getEdidData(edidLevel).getRawData());
            successful = true;
        } catch (FileNotFoundException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } finally {
            // The stream is closed on every path; a close failure is logged but does not undo the
            // success already recorded.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
        return successful;
    }

    public static Support getSupportState(final LookupModifiable lm, final ExtenderData extenderData) {
        boolean fpgaSupportsDDC = false;
        boolean msdSupportsDDC = false;

        // Support needs a model and a CON or CPU extender that is not a fixed port; otherwise both
        // flags stay false and the result is NOT_SUPPORTED.
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        
        if (model != null && extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusFixPort()) {
            int level1 =  Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if(level1 <= -1 || level2 <= -1) {
                return Support.UNKNOWN;
            }
            
            try {
                
                // The firmware of modules 1 and 3 must both carry a date strictly after their own
                // support date; a version string with no readable date counts as unsupported.
                String versionString = model.getFirmwareData().getEFirmware(level1, level2, 1, FirmwareData.CacheRule.PREFER_CACHE).getFirmwareString();
                LocalDate date = ModuleData.getFirmwareDate(versionString);
                fpgaSupportsDDC = (date!=null && ReadableFirmwareData.FPGA_DDC_GHOST_SUPPORT_DATE.isBefore(date));

                versionString = model.getFirmwareData().getEFirmware(level1, level2, 3, FirmwareData.CacheRule.PREFER_CACHE).getFirmwareString();
                date = ModuleData.getFirmwareDate(versionString);
                msdSupportsDDC = (date != null && ReadableFirmwareData.MSD_DDC_GHOST_SUPPORT_DATE.isBefore(date));
                
            } catch (BusyException ex) {
                // A BusyException leaves at least one flag false, so the result is NOT_SUPPORTED
                // rather than UNKNOWN.
                Exceptions.printStackTrace(ex);
            }
        }
        return (fpgaSupportsDDC && msdSupportsDDC) ? Support.SUPPORTED : Support.NOT_SUPPORTED;
    }
}
