/*
 * Static accessors that return localized label texts for the firmware table renderers in this
 * package, each reading one key through NbBundle.getMessage from this package's Bundle resource
 * properties. A method name mirrors its key with underscores in place of dots, so
 * LogRenderer_error reads "LogRenderer.error". NbBundle picks the properties variant for the
 * current default locale. A key absent from the properties makes the call throw
 * MissingResourceException rather than return null.
 */
package de.welberen.draco.tera.firmware.renderer;

import org.openide.util.NbBundle;

/**
 * Package-private with a private constructor, so callers are classes in this package using the
 * static methods.
 */
class Bundle {

    /**
     * Status labels under the UpdateTableCellRenderer prefix; each call goes through
     * NbBundle.getMessage again, so code drawing many rows can keep the returned text.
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
     * Same suffixes under the UploadTableCellRenderer prefix; they are separate keys, so upload
     * and update wording can differ.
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
     * No instances; every member is static.
     */
    private Bundle() {
    }

    /**
     * Log severity labels under the LogRenderer prefix, one key per level.
     */
    static String LogRenderer_alert() {
        return NbBundle.getMessage(Bundle.class, "LogRenderer.alert");
    }

    static String LogRenderer_critical() {
        return NbBundle.getMessage(Bundle.class, "LogRenderer.critical");
    }

    static String LogRenderer_debug() {
        return NbBundle.getMessage(Bundle.class, "LogRenderer.debug");
    }

    static String LogRenderer_emergency() {
        return NbBundle.getMessage(Bundle.class, "LogRenderer.emergency");
    }

    static String LogRenderer_error() {
        return NbBundle.getMessage(Bundle.class, "LogRenderer.error");
    }

    static String LogRenderer_info() {
        return NbBundle.getMessage(Bundle.class, "LogRenderer.info");
    }

    static String LogRenderer_notice() {
        return NbBundle.getMessage(Bundle.class, "LogRenderer.notice");
    }

    static String LogRenderer_warning() {
        return NbBundle.getMessage(Bundle.class, "LogRenderer.warning");
    }

    /**
     * Protocol step and outcome labels under the ProtocolRenderer prefix; key case must match the
     * properties file exactly, as in "ProtocolRenderer.Ok" beside "ProtocolRenderer.fileNotFound".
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

    static String ProtocolRenderer_VersionCheck() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.VersionCheck");
    }

    static String ProtocolRenderer_Write() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.Write");
    }

    /**
     * The two-argument getMessage returns the stored text without MessageFormat substitution, so
     * any placeholder in it stays literal.
     */
    static String ProtocolRenderer_fileNotFound() {
        return NbBundle.getMessage(Bundle.class, "ProtocolRenderer.fileNotFound");
    }
}
