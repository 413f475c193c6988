/*
 * Static accessors that fetch localized message texts for the feature providers in this package
 * from the package's resource bundle through NbBundle.getMessage, each method tied to one fixed
 * dotted key. Accessors that take an argument pass it to getMessage, which substitutes it into the
 * message pattern. The others return the text as stored. No value is kept in this class, so every
 * call performs a new lookup.
 */
package de.welberen.draco.multiviewer.tool.actions.utils;

import org.openide.util.NbBundle;

/**
 * Package-private, so only the providers in this package can read these messages.
 */
class Bundle {

    static String ConfigModeFeatureProvider_configmode_activate_message() {
        return NbBundle.getMessage(Bundle.class, "ConfigModeFeatureProvider.configmode.activate.message");
    }
    static String ConfigModeFeatureProvider_configmode_activate_title() {
        return NbBundle.getMessage(Bundle.class, "ConfigModeFeatureProvider.configmode.activate.title");
    }
    static String ConfigModeFeatureProvider_configmode_tooltip() {
        return NbBundle.getMessage(Bundle.class, "ConfigModeFeatureProvider.configmode.tooltip");
    }
    /**
     * Used by SaveFeatureProvider, which passes the name of the first user whose status is NEW to
     * fill the message's placeholder.
     */
    static String SaveFeatureProvider_apply_message(Object name) {
        return NbBundle.getMessage(Bundle.class, "SaveFeatureProvider.apply.message", name);
    }
    static String SaveFeatureProvider_apply_title() {
        return NbBundle.getMessage(Bundle.class, "SaveFeatureProvider.apply.title");
    }
    static String ServiceModeFeatureProvider_service_disable_message() {
        return NbBundle.getMessage(Bundle.class, "ServiceModeFeatureProvider.service.disable.message");
    }
    static String ServiceModeFeatureProvider_service_disable_title() {
        return NbBundle.getMessage(Bundle.class, "ServiceModeFeatureProvider.service.disable.title");
    }
    static String ServiceModeFeatureProvider_service_enable_message() {
        return NbBundle.getMessage(Bundle.class, "ServiceModeFeatureProvider.service.enable.message");
    }
    static String ServiceModeFeatureProvider_service_enable_title() {
        return NbBundle.getMessage(Bundle.class, "ServiceModeFeatureProvider.service.enable.title");
    }
    static String ServiceModeFeatureProvider_service_tooltip() {
        return NbBundle.getMessage(Bundle.class, "ServiceModeFeatureProvider.service.tooltip");
    }
    /**
     * WindowCloseProvider chooses between changedfile and newfile depending on whether the save
     * feature already has a non-empty file name. Both receive the preselected file name as their
     * argument.
     */
    static String WindowCloseProvider_changedfile(Object file_name) {
        return NbBundle.getMessage(Bundle.class, "WindowCloseProvider.changedfile", file_name);
    }
    static String WindowCloseProvider_newfile(Object file_name) {
        return NbBundle.getMessage(Bundle.class, "WindowCloseProvider.newfile", file_name);
    }
    static String WindowCloseProvider_savequestion() {
        return NbBundle.getMessage(Bundle.class, "WindowCloseProvider.savequestion");
    }
    /**
     * Private constructor, because the class holds only static accessors and is not meant to be
     * instantiated.
     */
    private Bundle() {}
}
