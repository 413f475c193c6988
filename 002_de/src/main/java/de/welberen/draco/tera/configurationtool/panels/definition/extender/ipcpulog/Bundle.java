/*
 * Supplies the localized texts for the IP CPU log panel and its save actions. Each method fetches
 * one key from the package's NetBeans resource bundle through NbBundle.getMessage, with the key
 * mirroring the method name, and the one-argument variants fill a file name into the message's
 * placeholder.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpulog;

import org.openide.util.NbBundle;

/**
 * Static accessors only; the private constructor below keeps it from being instantiated, and the
 * suppressed inspections refer to exactly that shape.
 */
@SuppressWarnings({"ClassWithOnlyPrivateConstructors", "UtilityClass"})
class Bundle {
    
    static String IpCpuLogFormPanel_info_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "IpCpuLogFormPanel.info.name");
    }
    
    // The file name is passed as an Object so any value can be substituted into the message
    // pattern; callers here pass the chosen path string.
    static String SaveAsAction_save_cancelled(final Object filename) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.save.cancelled", filename);
    }
    
    static String SaveAsAction_save_failed_message(final Object filename) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.save.failed.message", filename);
    }
    
    static String SaveAsAction_save_failed_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.save.failed.title");
    }
    
    static String SaveAsAction_save_success(final Object filename) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.save.success", filename);
    }
    
    static String SaveAsAction_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveAsAction.title");
    }
    
    static String SaveIpCpuLog_savelog_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveIpCpuLog.savelog.title");
    }
    
    // Used both as a status bar progress text while the device configuration is read and as the
    // title of the dialog shown when that read fails.
    static String SaveIpCpuLog_savelogfile_readipcpuconfig() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveIpCpuLog.savelogfile.readipcpuconfig");
    }

    static String SaveIpCpuLog_savelogfile_readipcpuconfig_failed_message(final Object filename) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveIpCpuLog.savelogfile.readipcpuconfig.failed.message", filename);
    }

    static String SaveIpCpuLog_savelogfile_save_cancelled() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveIpCpuLog.savelogfile.save.cancelled");
    }
    
    static String SaveIpCpuLog_savelogfile_save_failed_message(final Object filename) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveIpCpuLog.savelogfile.save.failed.message", filename);
    }
    
    static String SaveIpCpuLog_savelogfile_save_failed_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveIpCpuLog.savelogfile.save.failed.title");
    }
    
    static String SaveIpCpuLog_savelogfile_save_success(final Object filename) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveIpCpuLog.savelogfile.save.success", filename);
    }
    
    // Never called; it only prevents creating instances of this holder.
    private Bundle() {
    }
}
