package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.communication.classic.nio.TeraController;
import de.welberen.draco.tera.datamodel.communication.nextgen.NextGenController;

import java.io.IOException;

/**
 * Reads one block of extender settings addressed by the three levels. It opens a device file only
 * when the platform needs one, hands the descriptor to readImpl, and closes only what it opened.
 */
public abstract class ExtenderSettingsReader {

    private static final System.Logger LOG = System.getLogger(ExtenderSettingsReader.class.getName());
    private final int level1;
    private final int level2;
    private final int level3;
    private final boolean forceFileOpen;

    public ExtenderSettingsReader(int level1, int level2, int level3, boolean forceFileOpen) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.forceFileOpen = forceFileOpen;
    }

    /**
     * Read the settings from the device.
     *
     * @param controller TeraController with up and running connection
     * @return the data read from the device, empty if nothing was read
     * @throws ConfigException          if the settings could not be retrieved
     * @throws BusyException            if device is busy
     */
    public byte[] read(final TeraController controller)
            throws ConfigException, BusyException {
        final boolean isNextGen = controller instanceof NextGenController;
        int fileDescriptor = -1;
        byte[] ret = new byte[0];
        // Set only after setUpdateOpen returns, so an open that throws is never followed by a
        // close.
        boolean updateOpened = false;

        try {
            if (isNextGen) {
                // the NextGen API requires an explicit call to open the update/read mode
                fileDescriptor = controller.setUpdateOpen(level1, level2, level3, 1, "");
                updateOpened = true;
            } else if (forceFileOpen) {
                // for classic devices, the file is only opened when forced
                fileDescriptor = controller.setUpdateOpen(level1, level2, level3, 1, "");
                updateOpened = true;
            } else {
                // for classic devices, we do not actually use a file descriptor to read values
                fileDescriptor = 0;
            }

            // read the settings from the device
            if (fileDescriptor >= 0) {
                // A negative descriptor from setUpdateOpen skips readImpl, and read then returns
                // the empty array.
                ret = readImpl(fileDescriptor);
            }
        } catch (ConfigException | IOException ex) {
            logError("Exception during read", ex);
            // Every read failure, including a ConfigException thrown by readImpl, is rethrown
            // wrapped in a new ConfigException with code -7. A BusyException passes through
            // unwrapped.
            throw new ConfigException(-7, ex);
        } finally {
            // close the update/read if it was opened
            if (updateOpened) {
                try {
                    // A failing close is only logged, so it never replaces the returned data or
                    // the exception already being thrown.
                    controller.setUpdateClose(level1, level2, level3, fileDescriptor);
                } catch (DeviceConnectionException | UnexpectedResponseException ex) {
                    logError("Exception during close", ex);
                }
            }
        }

        return ret;
    }

    private void logError(String context, Exception ex) {
        // Example: "Exception during read - Level 1_2_3: [IOException] timeout".
        LOG.log(System.Logger.Level.ERROR, String.format("%s - Level %d_%d_%d: [%s] %s", context, level1, level2, level3, ex.getClass().getSimpleName(), ex.getMessage()));
    }

    protected abstract byte[] readImpl(int fileDescriptor)
            throws DeviceConnectionException, UnexpectedResponseException, ConfigException, BusyException, IOException;
}
