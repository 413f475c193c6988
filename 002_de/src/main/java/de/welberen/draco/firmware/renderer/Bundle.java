/*
 * Gives typed access to the localized texts used by UpdateStateTransformer. Each static method
 * returns NbBundle.getMessage for one key, read from the Bundle resource file in this package.
 */
package de.welberen.draco.firmware.renderer;

import org.openide.util.NbBundle;

/**
 * Package-private and not instantiable, so only code in this package can call these methods.
 */
class Bundle {

    /**
     * Each key is the method name with its underscore turned into a dot, e.g.
     * UpdateStateTransformer_Aborted reads "UpdateStateTransformer.Aborted"; a missing key makes
     * NbBundle throw MissingResourceException.
     */
    static String UpdateStateTransformer_Aborted() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Aborted");
    }

    static String UpdateStateTransformer_Checksum() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Checksum");
    }

    static String UpdateStateTransformer_Close() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Close");
    }

    static String UpdateStateTransformer_ConfigFile() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.ConfigFile");
    }

    static String UpdateStateTransformer_Connection() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Connection");
    }

    static String UpdateStateTransformer_IORestart() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.IORestart");
    }

    static String UpdateStateTransformer_Init() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Init");
    }

    static String UpdateStateTransformer_NoUpdate() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.NoUpdate");
    }

    static String UpdateStateTransformer_NotInitAfterUpdate() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.NotInitAfterUpdate");
    }

    static String UpdateStateTransformer_Ok() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Ok");
    }

    static String UpdateStateTransformer_Open() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Open");
    }

    static String UpdateStateTransformer_Restart() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Restart");
    }

    static String UpdateStateTransformer_SwitchRestart() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.SwitchRestart");
    }

    static String UpdateStateTransformer_UnknownError() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.UnknownError");
    }

    static String UpdateStateTransformer_VersionCheck() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.VersionCheck");
    }

    static String UpdateStateTransformer_Write() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.Write");
    }

    /**
     * This key ends in lower-case "fileNotFound"; keys match case-sensitively, so the resource
     * file must spell it the same way.
     */
    static String UpdateStateTransformer_fileNotFound() {
        return NbBundle.getMessage(Bundle.class, "UpdateStateTransformer.fileNotFound");
    }

    private Bundle() {
    }
}
