/*
 * Turns a firmware-update state into display text by mapping each UpdateState constant to its
 * localized message from the package's generated Bundle accessors. Callers share the one instance
 * in INSTANCE, since the constructor is private. Input that is not an UpdateState, including null,
 * yields an empty string rather than an error, so callers can pass any cell value without checking
 * its type first.
 */
package de.welberen.draco.tera.firmware.renderer.transformer;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

public final class UpdateStateTransformer implements ObjectTransformer {

    /**
     * Holds no state, so one shared instance can serve every caller.
     */
    public final static UpdateStateTransformer INSTANCE = new UpdateStateTransformer();

    private UpdateStateTransformer() {
    }

    @Override
    public Object transform(Object o) {
        // Stays empty when the input is null or of another type, because the instanceof test then
        // skips the switch.
        String text = "";
        if (o instanceof FirmwareUpdateException.UpdateState) {

            FirmwareUpdateException.UpdateState type = (FirmwareUpdateException.UpdateState) o;
            // The instanceof check above guarantees type is not null here, so switching on it
            // cannot throw.
            switch (type) {
                case OK:
                    text = Bundle.UpdateStateTransformer_Ok();
                    break;
                case NO_UPDATE_REQUIRED:
                    text = Bundle.UpdateStateTransformer_NoUpdate();
                    break;
                case ABORTED:
                    text = Bundle.UpdateStateTransformer_Aborted();
                    break;
                case IORESTART:
                    text = Bundle.UpdateStateTransformer_IORestart();
                    break;
                case SWITCH_RESTART:
                    text = Bundle.UpdateStateTransformer_SwitchRestart();
                    break;
                case INIT_ERROR:
                    text = Bundle.UpdateStateTransformer_Init();
                    break;
                case FILE_NOT_FOUND_ERROR:
                    text = Bundle.UpdateStateTransformer_fileNotFound();
                    break;
                case CONFIG_FILE_ERROR:
                    text = Bundle.UpdateStateTransformer_ConfigFile();
                    break;
                case OPEN_ERROR:
                    text = Bundle.UpdateStateTransformer_Open();
                    break;
                case WRITE_ERROR:
                    text = Bundle.UpdateStateTransformer_Write();
                    break;
                case CLOSE_ERROR:
                    text = Bundle.UpdateStateTransformer_Close();
                    break;
                case RESTART_ERROR:
                    text = Bundle.UpdateStateTransformer_Restart();
                    break;
                case CHECKSUM_ERROR:
                    text = Bundle.UpdateStateTransformer_Checksum();
                    break;
                case VERSION_CHECK:
                    text = Bundle.UpdateStateTransformer_VersionCheck();
                    break;
                case NOT_INIT_AFTER_UPDATE:
                    text = Bundle.UpdateStateTransformer_NotInitAfterUpdate();
                    break;
                case CONNECTION_ERROR:
                    text = Bundle.UpdateStateTransformer_Connection();
                    break;
                // States without a dedicated message are shown by their toString() text, which is
                // not localized.
                default:
                    text = type.toString();
                    break;
            }
        }
        return text;
    }
}
