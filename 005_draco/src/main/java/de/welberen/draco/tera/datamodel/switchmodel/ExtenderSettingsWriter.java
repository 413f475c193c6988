package de.welberen.draco.tera.datamodel.switchmodel;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.communication.classic.nio.TeraController;
import de.welberen.draco.tera.datamodel.communication.nextgen.NextGenController;

/**
 * Writes one block of extender settings addressed by the three levels. Both platforms always open
 * a file first, with different mode values, and writeImpl gets the descriptor.
 */
public abstract class ExtenderSettingsWriter {

    private static final System.Logger LOG = System.getLogger(ExtenderSettingsWriter.class.getName());
    private final int level1;
    private final int level2;
    private final int level3;

    public ExtenderSettingsWriter(int level1, int level2, int level3) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
    }

    /**
     * Send the device settings to the connected device.
     *
     * @param controller TeraController with up and running connection
     * @throws ConfigException if the settings could not be sent
     * @throws BusyException   if some operation is currently executing on the device
     */
    public void write(final TeraController controller)
            throws ConfigException, BusyException {
        final boolean isNextGen = controller instanceof NextGenController;
        int fileDescriptor = -1;
        boolean updateOpened = false;

        try {
            if (isNextGen) {
                // the NextGen API requires a write file descriptor
                fileDescriptor = controller.setUpdateOpen(level1, level2, level3, 2, "");
            } else {
                // classic devices are opened in update mode
                fileDescriptor = controller.setUpdateOpen(level1, level2, level3, 0, "");
            }

            if (fileDescriptor >= 0) {
                // A negative descriptor skips both writeImpl and the close, and write returns
                // without an exception.
                updateOpened = true;

                // send the settings to the device
                writeImpl(fileDescriptor);
            }
        } catch (DeviceConnectionException | ConfigException | UnexpectedResponseException ex) {
            logError("Exception during write", ex);
            // Device and parse failures become a ConfigException with code -7. A BusyException
            // from writeImpl passes through unchanged.
            throw new ConfigException(-7, ex);
        } finally {
            // close the update/write if it was opened
            if (updateOpened) {
                try {
                    // A failing close is only logged, so it never hides the outcome of the write.
                    controller.setUpdateClose(level1, level2, level3, fileDescriptor);
                } catch (DeviceConnectionException | UnexpectedResponseException ex) {
                    logError("Exception during close", ex);
                }
            }
        }
    }

    private void logError(String context, Exception ex) {
        LOG.log(System.Logger.Level.ERROR, String.format("%s - Level %d_%d_%d: [%s] %s", context, level1, level2, level3, ex.getClass().getSimpleName(), ex.getMessage()));
    }

    protected abstract void writeImpl(int fileDescriptor)
            throws DeviceConnectionException, ConfigException, UnexpectedResponseException, BusyException;

}
