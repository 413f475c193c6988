/*
 * Supplies the localized texts that the renderers in this package display, with one static
 * accessor per message key. Each accessor calls NbBundle.getMessage with Bundle.class, so the key
 * is looked up on every call in the Bundle properties resource of this package, and a key missing
 * from that resource makes the call throw MissingResourceException. ProtocolRenderer picks among
 * the ProtocolRenderer_ texts for each update state. The update and upload tree renderers read the
 * UpdateTableCellRenderer_ and UploadTableCellRenderer_ captions once, in their constructors.
 */
package de.welberen.draco.tera.firmware.renderer;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * Text for the ABORTED state. Every accessor returns the result of a fresh lookup, so a caller
     * that stores the string keeps it as it was first read.
     */
    static String ProtocolRenderer_Aborted() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.Aborted");
    }

    static String ProtocolRenderer_Checksum() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.Checksum");
    }

    static String ProtocolRenderer_Close() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.Close");
    }

    static String ProtocolRenderer_ConfigFile() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.ConfigFile");
    }

    static String ProtocolRenderer_IORestart() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.IORestart");
    }

    static String ProtocolRenderer_Init() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.Init");
    }

    static String ProtocolRenderer_NoUpdate() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.NoUpdate");
    }

    static String ProtocolRenderer_Ok() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.Ok");
    }

    static String ProtocolRenderer_Open() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.Open");
    }

    static String ProtocolRenderer_Restart() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.Restart");
    }

    static String ProtocolRenderer_SwitchRestart() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.SwitchRestart");
    }

    static String ProtocolRenderer_UnknownError() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.UnknownError");
    }

    static String ProtocolRenderer_VersionCheck() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.VersionCheck");
    }

    static String ProtocolRenderer_Write() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.Write");
    }

    /**
     * The key ends in lowercase fileNotFound, unlike the capitalized keys beside it; keys match
     * case-sensitively, so the properties entry must use the same spelling.
     */
    static String ProtocolRenderer_fileNotFound() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.fileNotFound");
    }

    /**
     * Captions for the update progress bar, read by the UpdateTreeTableCellRenderer constructor
     * and shown for status codes -3 (completed), -5 (verify), -2 (failed), -1 (aborted) and -6
     * (wait for IO board).
     */
    static String UpdateTableCellRenderer_labelUpdateAborted_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateAborted.text");
    }

    static String UpdateTableCellRenderer_labelUpdateCompleted_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateCompleted.text");
    }

    static String UpdateTableCellRenderer_labelUpdateFailed_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateFailed.text");
    }

    static String UpdateTableCellRenderer_labelUpdateVerify_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateVerify.text");
    }

    static String UpdateTableCellRenderer_labelUpdateWaitForIoBoard_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateWaitForIoBoard.text");
    }

    /**
     * Upload counterparts of the captions above, read by UploadTreeTableCellRenderer; their keys
     * still say labelUpdate, so only the class prefix tells them apart from the update texts.
     */
    static String UploadTableCellRenderer_labelUpdateAborted_text() {
        return NbBundle.getMessage(Bundle.class, "UploadTableCellRenderer.labelUpdateAborted.text");
    }

    static String UploadTableCellRenderer_labelUpdateCompleted_text() {
        return NbBundle.getMessage(Bundle.class, "UploadTableCellRenderer.labelUpdateCompleted.text");
    }

    static String UploadTableCellRenderer_labelUpdateFailed_text() {
        return NbBundle.getMessage(Bundle.class, "UploadTableCellRenderer.labelUpdateFailed.text");
    }

    static String UploadTableCellRenderer_labelUpdateVerify_text() {
        return NbBundle.getMessage(Bundle.class, "UploadTableCellRenderer.labelUpdateVerify.text");
    }

    static String UploadTableCellRenderer_labelUpdateWaitForIoBoard_text() {
        return NbBundle.getMessage(Bundle.class, "UploadTableCellRenderer.labelUpdateWaitForIoBoard.text");
    }

    private void Bundle() {
    }
}
