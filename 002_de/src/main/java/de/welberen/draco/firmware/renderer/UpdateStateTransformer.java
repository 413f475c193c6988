/*
 * Turns a FirmwareUpdateException.UpdateState value into the localized text to display, using one
 * shared instance. Each constant with a case maps to one Bundle text; other inputs become an empty
 * string.
 */
package de.welberen.draco.firmware.renderer;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.datamodel.exception.FirmwareUpdateException;

public final class UpdateStateTransformer implements ObjectTransformer {
    
    /**
     * The constructor is private, so this is the only instance; it holds no state, so it can be
     * shared.
     */
    public static final UpdateStateTransformer INSTANCE = new UpdateStateTransformer();
    
    private UpdateStateTransformer() {
    }

    @Override
    public Object transform(Object value) {
        // This is the result for null and for any value that is not an UpdateState, since
        // instanceof is false for both.
        String text = "";
        if (value instanceof FirmwareUpdateException.UpdateState) {
            final FirmwareUpdateException.UpdateState type = (FirmwareUpdateException.UpdateState) value;
            // Several keys differ from the constant names, e.g. INIT_ERROR reads the Init key and
            // NO_UPDATE_REQUIRED reads the NoUpdate key. A new constant needs both a case and a
            // Bundle method.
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
                // Constants without a case fall back to their enum name, which is not localized.
                default:
                    text = type.toString();
            }
        }
        // Always a String, though the interface types it as Object.
        return text;
    }
}
