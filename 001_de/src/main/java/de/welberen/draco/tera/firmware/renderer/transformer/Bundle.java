package de.welberen.draco.tera.firmware.renderer.transformer;

import org.openide.util.NbBundle;

/**
 * Accessors for this package's localized texts. NbBundle looks each key up in the Bundle resource
 * beside this class, so renaming a key here means renaming it there too.
 */
class Bundle {

    /**
     * @return the value for string UpdateStateTransformer.Aborted
     */
    static String UpdateStateTransformer_Aborted() {
        // A key missing from the resource throws MissingResourceException when called, not at
        // build time.
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Aborted");
    }

    /**
     * @return the value for string UpdateStateTransformer.Checksum
     */
    static String UpdateStateTransformer_Checksum() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Checksum");
    }

    /**
     * @return the value for string UpdateStateTransformer.Close
     */
    static String UpdateStateTransformer_Close() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Close");
    }

    /**
     * @return the value for string UpdateStateTransformer.ConfigFile
     */
    static String UpdateStateTransformer_ConfigFile() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.ConfigFile");
    }

    /**
     * @return the value for string UpdateStateTransformer.Connection
     */
    static String UpdateStateTransformer_Connection() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Connection");
    }

    /**
     * @return the value for string UpdateStateTransformer.IORestart
     */
    static String UpdateStateTransformer_IORestart() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.IORestart");
    }

    /**
     * @return the value for string UpdateStateTransformer.Init
     */
    static String UpdateStateTransformer_Init() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Init");
    }

    /**
     * @return the value for string UpdateStateTransformer.NoUpdate
     */
    static String UpdateStateTransformer_NoUpdate() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.NoUpdate");
    }

    /**
     * @return the value for string UpdateStateTransformer.NotInitAfterUpdate
     */
    static String UpdateStateTransformer_NotInitAfterUpdate() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.NotInitAfterUpdate");
    }

    /**
     * @return the value for string UpdateStateTransformer.Ok
     */
    static String UpdateStateTransformer_Ok() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Ok");
    }

    /**
     * @return the value for string UpdateStateTransformer.Open
     */
    static String UpdateStateTransformer_Open() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Open");
    }

    /**
     * @return the value for string UpdateStateTransformer.Restart
     */
    static String UpdateStateTransformer_Restart() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Restart");
    }

    /**
     * @return the value for string UpdateStateTransformer.SwitchRestart
     */
    static String UpdateStateTransformer_SwitchRestart() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.SwitchRestart");
    }

    /**
     * @return the value for string UpdateStateTransformer.UnknownError
     */
    static String UpdateStateTransformer_UnknownError() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.UnknownError");
    }

    /**
     * @return the value for string UpdateStateTransformer.VersionCheck
     */
    static String UpdateStateTransformer_VersionCheck() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.VersionCheck");
    }

    /**
     * @return the value for string UpdateStateTransformer.Write
     */
    static String UpdateStateTransformer_Write() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Write");
    }

    /**
     * @return the value for string UpdateStateTransformer.fileNotFound
     */
    static String UpdateStateTransformer_fileNotFound() {
        // This key keeps its lower-case f, and the resource entry must match that spelling
        // exactly.
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.fileNotFound");
    }

    /**
     * Holds only static accessors and is never instantiated.
     */
    private Bundle() {
    }
}
