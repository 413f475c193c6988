/*
 * Static helpers that move HID descriptor bytes between an extender and the tool: read them from
 * the device into the extender's HidData through HidParser, write raw or fixed payloads back, or
 * save the raw bytes to a file. Every device access gets a read/write model from
 * Utilities.getExternalRWModel for level1, level2 and the constant 10. It then turns service mode
 * on, waits one second, does the transfer, and turns service mode off in a finally block. Writes
 * are followed by a model reset. When no model is available, a warning is logged and false is
 * returned instead of throwing.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.hid;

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
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class HidUtilities {
    private static final Logger LOG = Logger.getLogger(HidUtilities.class.getName());
    /**
     * One-byte payload shared by activateHid and by writeHid, which copies it into the first byte
     * of the data it sends.
     */
    private static final byte[] ACTIVATE_DATA = new byte[] { 0x01 };
    
    private HidUtilities() {
    }
    
    /**
     * Returns true only when the device returned non-empty data and that data was parsed into the
     * extender's HidData. Null or empty data leaves HidData unchanged and returns false.
     * ConfigException or BusyException from enabling service mode or from getHid propagates to the
     * caller, but service mode is still switched off first.
     */
    public static boolean readHid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 10, TeraConstants.CpuType.DEFAULT, false);
        boolean successful = false;
        
        if (model != null) {
            try {
                model.setServiceMode((byte)level1, level2, true);
                
                try {
                    // One-second pause after entering service mode and before reading; an
                    // interruption is printed and the read goes ahead.
                    Thread.sleep(1000l);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
                
                final byte[] data = model.getHid((byte)level1, (byte)level2);
                
                if (data != null && data.length > 0) {
                    final HidData hidData = extenderData.getHidData();
                    HidParser.parse(data, hidData);
                    successful = true;
                }
            } finally {        
                try {
                    // A failure to leave service mode is only logged, so it neither replaces an
                    // exception from the try block nor turns a completed read into a failure.
                    model.setServiceMode((byte)level1, (byte)level2, false);
                } catch (ConfigException | BusyException ex) {
                    LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", (byte)level1, (byte)level2, (byte)10, ex.getMessage()));
                }
            }
        } else {
            LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, 10));
        }
        
        return successful;
    }
    
    /**
     * Sends a copy of the raw bytes, so the activation marker never changes the HidData's own
     * array. For any type other than NO_DESCRIPTION, the raw data must hold at least one byte,
     * because byte 0 of the copy is overwritten. For example, {0x00, 0x05} is sent as
     * {ACTIVATE_DATA[0], 0x05}.
     */
    public static boolean writeHid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData) throws ConfigException, BusyException {
        // copy original data
        final byte[] data = extenderData.getHidData().getRawData();
        final byte[] activatedGhostData = Arrays.copyOf(data, data.length);
        
        if (extenderData.getHidData().getType() != HidData.GhostType.NO_DESCRIPTION) {
            // mark the copy as activated
            activatedGhostData[0] = ACTIVATE_DATA[0];
        }        
        // commit the HID data
        extenderData.getHidData().commit();
        
        return writeHidImpl(switchDataModel, level1, level2, activatedGhostData);
    }
            
    public static boolean resetHid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2) throws ConfigException, BusyException {
        // Fixed two-byte payload, unlike the one-byte payloads of activateHid and deactivateHid.
        final byte[] DATA = { 0x00, 0x00 };
        return writeHidImpl(switchDataModel, level1, level2, DATA);
    }

    public static boolean activateHid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2) throws ConfigException, BusyException {
        return writeHidImpl(switchDataModel, level1, level2, ACTIVATE_DATA);
    }

    public static boolean deactivateHid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2) throws ConfigException, BusyException {
        final byte[] DATA = { 0x02 };
        return writeHidImpl(switchDataModel, level1, level2, DATA);
    }

    /**
     * Returns true once both setHid and reset have returned without an exception. Unlike readHid,
     * it does not catch an exception from leaving service mode in the finally block, so that
     * exception reaches the caller.
     */
    private static boolean writeHidImpl(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final byte[] data) throws ConfigException, BusyException {
        final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, 10, TeraConstants.CpuType.DEFAULT, false);
        boolean successful = false;

        if (model != null) {
            try {
                model.setServiceMode((byte)level1, level2, true);
                
                try {
                    Thread.sleep(1000l);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }                
                
                model.setHid((byte)level1, (byte)level2, data);
                // Reset with argument 3 is issued after the write and while still in service mode.
                model.reset((byte)level1, (byte)level2, (byte) 3);
                successful = true;
            } finally {        
                model.setServiceMode((byte)level1, (byte)level2, false);
            }
        } else {
            LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, (byte) 10));
        }

        return successful;
    }
    
    /**
     * Overwrites fileName with the extender's raw HID bytes. It returns false without creating the
     * file when extenderData is null or its HidData status is not set. Open and write errors are
     * logged and give false; the stream is closed in finally either way.
     */
    public static boolean saveHid(final String fileName, final ExtenderData extenderData) {
        boolean successful = false;
        
        if (extenderData != null && !extenderData.getHidData().isStatusNotSet()) {
            OutputStream fos = null;

            try {
                fos = new FileOutputStream(fileName);
                fos.write(extenderData.getHidData().getRawData());
                successful = true;
            } catch (FileNotFoundException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
        
        return successful;
    }
}
