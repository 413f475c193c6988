/*
 * Reads and writes the HID data of an extender through the switch data model and saves it to a
 * file. Every device call looks up the external read/write model with a fixed third level of 10,
 * enters service mode, waits two seconds, does its work, then leaves service mode in a finally
 * block. BusyException and ConfigException become a logged false result. writeHid, resetHid,
 * activateHid and deactivateHid differ only in the byte payload they hand to writeHidImpl, which
 * sends it and then resets level 3.
 */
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
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public final class HidUtilities {

	private static final Logger LOG = Logger.getLogger(HidUtilities.class.getName());
    /**
     * Single-byte payload that activateHid sends directly and that writeHid copies into the first
     * byte of its payload.
     */
    private static final byte[] ACTIVATE_DATA = new byte[]{0x01};
    
	private HidUtilities() {
	}

	public static boolean readHid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData) {
		return readHid(switchDataModel, level1, level2, extenderData, true);
	}
	
	public static boolean readHid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData, boolean enableServiceMode) {
        // Used only for the model lookup and the log text; getHid itself takes just level1 and
        // level2.
        final int level3 = 10;
		boolean successful = false;
		try {
			final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, level3, TeraConstants.CpuType.DEFAULT, false);
			if (model != null) {
				try {
					if (enableServiceMode) {
						model.setServiceMode(level1, level2, true);
						try {
							Thread.sleep(2000);
						} catch (final InterruptedException ex) {
							Exceptions.printStackTrace(ex);
						}
					}
					final byte[] data = model.getHid((byte) level1, (byte) level2);
					if (data != null && data.length > 0) {
						HidData hidData = extenderData.getHidData();
						// Parses in place into the extender's HidData; a null or empty reply
						// returns false and leaves that object as it was.
						HidParser.parse(data, hidData);
						successful = true;
					}
				} finally {
					// Leaving service mode is skipped when the caller did not ask to enter it, and
					// errors here are only logged.
					if (enableServiceMode) {

						try {
							model.setServiceMode(level1, level2, false);
						} catch (ConfigException | BusyException ex) {
							LOG.log(Level.SEVERE, String.format("Level %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
						}
					}
				}
			} else {
				LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, level3));
			}
		} catch (ConfigException | BusyException ex) {
			LOG.log(Level.WARNING, String.format("readHid failed - %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
		}
		return successful;
	}

	public static boolean writeHid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final ExtenderData extenderData) {
        byte[] data = extenderData.getHidData().getRawData();
        // Works on a copy so the stored raw data keeps its own first byte; raw data 0x00, 0x05 is
        // sent as 0x01, 0x05 unless the type is NO_DESCRIPTION.
        byte[] activatedGhostData = Arrays.copyOf(data, data.length);
        if (extenderData.getHidData().getType() != HidData.GhostType.NO_DESCRIPTION) {
            activatedGhostData[0] = ACTIVATE_DATA[0];
        }
        // Commits before the write is attempted, so the commit happens whatever writeHidImpl
        // returns.
        extenderData.getHidData().commit();
        return writeHidImpl(switchDataModel, level1, level2, activatedGhostData);
	}
    
	public static boolean resetHid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2) {
        // Two zero bytes, sent unchanged.
        byte[] data = new byte[]{0x00, 0x00};
        return writeHidImpl(switchDataModel, level1, level2, data);
	}

	public static boolean activateHid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2) {
        return writeHidImpl(switchDataModel, level1, level2, ACTIVATE_DATA);
	}

	public static boolean deactivateHid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2) {
        byte[] data = {0x02};
        return writeHidImpl(switchDataModel, level1, level2, data);
	}

    private static boolean writeHidImpl(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final byte[] data) {
		boolean successful = false;
        final int level3 = 10;
		try {
			final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, level3, TeraConstants.CpuType.DEFAULT, false);
			if (model != null) {
				try {
					model.setServiceMode(level1, level2, true);
					try {
						Thread.sleep(2000);
					} catch (final InterruptedException ex) {
						Exceptions.printStackTrace(ex);
					}
					model.setHid((byte) level1, (byte) level2, data);
					// After setHid, the fixed level 3 is reset, as in the EDID write.
					model.reset((byte) level1, (byte) level2, (byte) 3);
					successful = true;
				} finally {
					// An error while leaving service mode reaches the outer catch and is logged; a
					// write that has already finished still returns true.
					model.setServiceMode(level1, level2, false);
				}
			} else {
				LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, level3));
			}
		} catch (BusyException | ConfigException ex) {
			LOG.log(Level.WARNING, String.format("writeHid failed - %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
		}
		return successful;
	}

	public static boolean saveHid(String fileName, ExtenderData extenderData) {
		boolean successful = false;
		// Writes only when HidData has a status set; an existing file is overwritten.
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
