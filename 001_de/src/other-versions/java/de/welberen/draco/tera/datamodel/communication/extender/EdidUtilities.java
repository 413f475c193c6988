/*
 * Reads, writes and resets the EDID of one extender channel through the switch data model, saves
 * it to a file, and checks firmware support. The device methods follow one sequence: get an
 * external read/write model for the three levels, switch the module into service mode, wait two
 * seconds, do the work, then leave service mode in a finally block. BusyException and
 * ConfigException are logged and turned into a false result instead of being thrown. Parsed data
 * lands in the EdidData that ExtenderData holds for level3, and saveEdid writes that object out as
 * raw bytes.
 */
package de.welberen.draco.tera.datamodel.communication.extender;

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
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public final class EdidUtilities {

	private static final Logger LOG = Logger.getLogger(EdidUtilities.class.getName());

	/**
	 * UNKNOWN is returned only when a level lookup fails; every other case that cannot be checked
	 * yields NOT_SUPPORTED.
	 */
	public enum Support {

		SUPPORTED,
		NOT_SUPPORTED,
		UNKNOWN
	}

	private EdidUtilities() {
	}

	public static boolean readEdid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final int level3, final ExtenderData extenderData) {
		return readEdid(switchDataModel, level1, level2, level3, extenderData, true);
	}
	
	/**
	 * Passing false skips both the service mode switch and the two-second wait, for callers that
	 * already hold service mode.
	 */
	public static boolean readEdid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final int level3, final ExtenderData extenderData, boolean enableServiceMode) {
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
					final byte[] data = model.getEdid((byte) level1, (byte) level2, (byte) level3);
					// A null or empty reply leaves the EdidData untouched and returns false; any
					// non-empty reply counts as success, even one too short for parse to fill
					// anything.
					if (data != null && data.length > 0) {
						EdidData edidData = extenderData.getEdidData(level3);
						EdidParser.parse(data, edidData);
						successful = true;
					}
				} finally {
					// Errors while leaving service mode are only logged here, so they cannot
					// replace the result of a read that has already succeeded.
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
		} catch (BusyException | ConfigException ex) {
			LOG.log(Level.WARNING, String.format("readEdid failed - %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
		}
		return successful;
	}

	public static boolean writeEdid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final int level3, final ExtenderData extenderData) {
		boolean successful = false;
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
					// Commits the pending EDID changes before taking the raw bytes to send, then
					// resets with a fixed third level of 3 instead of level3.
					extenderData.getEdidData(level3).commit();
					model.setEdid((byte) level1, (byte) level2, (byte) level3, extenderData.getEdidData(level3).getRawData());
					model.reset((byte) level1, (byte) level2, (byte) 3);
					successful = true;
				} finally {
					// Unlike in readEdid, an error here goes to the outer catch; if the write has
					// already finished, the method logs the error and still returns true.
					model.setServiceMode(level1, level2, false);
				}
			} else {
				LOG.log(Level.WARNING, String.format("%d_%d_%d: no model available", level1, level2, level3));
			}
		} catch (BusyException | ConfigException ex) {
			LOG.log(Level.WARNING, String.format("writeEdid failed - %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
		}
		return successful;
	}

	public static boolean resetEdid(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final int level3) {
		boolean successful = false;
		try {
			// pause between the two resets
			final int resetTime = 500;
			final TeraSwitchDataModel model = Utilities.getExternalRWModel(switchDataModel, level1, level2, level3, TeraConstants.CpuType.DEFAULT, false);
			// When no model is found, this method returns false without logging, unlike the read
			// and write methods.
			if (model != null) {
				try {
					model.setServiceMode(level1, level2, true);
					try {
						Thread.sleep(2000);
					} catch (final InterruptedException ex) {
						Exceptions.printStackTrace(ex);
					}
					// Resets the given level3 first, waits 500 ms, then resets the fixed level 3
					// that writeEdid also resets; an interrupted pause is ignored.
					model.reset((byte) level1, (byte) level2, (byte) level3);
					try {
						TimeUnit.MILLISECONDS.sleep(resetTime);
					} catch (final InterruptedException ignored) {
					}
					model.reset((byte) level1, (byte) level2, (byte) 3);
					successful = true;
				} finally {
					model.setServiceMode(level1, level2, false);
				}
			}
		} catch (BusyException | ConfigException ex) {
			LOG.log(Level.WARNING, String.format("resetEdid failed - %d_%d_%d: %s", level1, level2, level3, ex.getMessage()));
		}
		return successful;
	}

	public static boolean saveEdid(String fileName, ExtenderData extenderData, int edidLevel) {
		boolean successful = false;
		// Nothing is written when there is no extender or when its EDID for edidLevel reports no
		// status set; the file is created or overwritten only after this check passes.
		if (extenderData != null && !extenderData.getEdidData(edidLevel).isStatusNotSet()) {
			OutputStream fos = null;
			try {
				fos = new FileOutputStream(fileName);
				fos.write(extenderData.getEdidData(edidLevel).getRawData());
				successful = true;
			} catch (FileNotFoundException ex) {
				LOG.log(Level.SEVERE, null, ex);
			} catch (IOException ex) {
				LOG.log(Level.SEVERE, null, ex);
			} finally {
				// Closing in finally releases the file even after a failed write; a close error is
				// logged but does not change the result.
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

    public static Support getSupportState(TeraSwitchDataModel model, ExtenderData extenderData) {
        boolean fpgaSupportsDDC = false;
        boolean msdSupportsDDC = false;
        
        // A missing model or extender, a non-CPU extender or a fix port skips the checks and falls
        // through to NOT_SUPPORTED.
        if (model != null && extenderData != null && extenderData.isCpuType() && !extenderData.isStatusFixPort()) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                try {
                    // Reads the firmware versions at index 1 and index 3, preferring cached
                    // values; each counts only when its date parses and is strictly after its
                    // threshold date, and both must count for SUPPORTED.
                    String versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
                    LocalDate date = ModuleData.getVersionDate(versionString);
                    fpgaSupportsDDC = date != null && ReadableFirmwareData.FPGA_DDC_GHOST_SUPPORT_DATE.isBefore(date);

                    versionString = model.getFirmwareData().getEVersion(level1, (byte) level2, (byte) 3, FirmwareData.CacheRule.PREFER_CACHE);
                    date = ModuleData.getVersionDate(versionString);
                    msdSupportsDDC = date != null && ReadableFirmwareData.MSD_DDC_GHOST_SUPPORT_DATE.isBefore(date);
                } catch (BusyException ex) {
                    Exceptions.printStackTrace(ex);
                }
            } else {
                return Support.UNKNOWN;
            }
        }

        return fpgaSupportsDDC && msdSupportsDDC ? Support.SUPPORTED : Support.NOT_SUPPORTED;
    }

}
