package de.welberen.draco.tera.firmware.renderer;

import org.openide.util.NbBundle;

/**
 * Accessors for the localized renderer labels. Each key must exist in this package's bundle, or
 * NbBundle.getMessage throws MissingResourceException.
 */
class Bundle {

    static String UpdateTableCellRenderer_labelUpdateAborted_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateAborted.text");
    }
    static String UpdateTableCellRenderer_labelUpdateCompleted_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateCompleted.text");
    }
    static String UpdateTableCellRenderer_labelUpdateFailed_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateFailed.text");
    }
    static String UpdateTableCellRenderer_labelUpdateNotSupported_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateNotSupported.text");
    }
    static String UpdateTableCellRenderer_labelUpdateVerify_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateVerify.text");
    }
    static String UpdateTableCellRenderer_labelUpdateWaitForIoBoard_text() {
        return NbBundle.getMessage(Bundle.class, "UpdateTableCellRenderer.labelUpdateWaitForIoBoard.text");
    }

    /**
     * The upload keys mirror the update keys, except that there is no NotSupported text.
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

    /**
     * Holds static accessors only and is never instantiated.
     */
    private Bundle() {
    }
}
