/*
 * Supplies localized display texts for this package. Each static accessor passes one fixed key to
 * NbBundle.getMessage together with Bundle.class, so the NetBeans lookup resolves the key against
 * this package's Bundle properties resources for the current locale. The accessors take no
 * arguments and hold no state, so they can be called in any order and from any thread. The keys
 * fall into ConfigDataModelConstants groups for apType, command, keyboard and osd, plus
 * FirmwareData labels.
 */
package de.welberen.draco.major.datamodel;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes of this package reach the texts. A method name is its key with
 * every dot replaced by an underscore: the key ConfigDataModelConstants.osd.1024 is read by
 * ConfigDataModelConstants_osd_1024.
 */
class Bundle {

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_apType_dualHead
     */
    static String ConfigDataModelConstants_apType_dualHead() {
        // NbBundle.getMessage with no format arguments returns the stored text unchanged. A key
        // missing from every matching resource makes it throw MissingResourceException rather than
        // return null, so a renamed key fails at the first call, not at compile time.
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.apType.dualHead");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_apType_quadHead
     */
    static String ConfigDataModelConstants_apType_quadHead() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.apType.quadHead");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_apType_singleHead
     */
    static String ConfigDataModelConstants_apType_singleHead() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.apType.singleHead");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_apType_singleHeadUSB
     */
    static String ConfigDataModelConstants_apType_singleHeadUSB() {
        // The USB variants are separate keys, so singleHead and singleHeadUSB may carry different
        // texts. Each call performs the lookup anew, and this class keeps no copy of any text.
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.apType.singleHeadUSB");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_apType_tripleHeadUSB
     */
    static String ConfigDataModelConstants_apType_tripleHeadUSB() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.apType.tripleHeadUSB");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_apType_usb20
     */
    static String ConfigDataModelConstants_apType_usb20() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.apType.usb20");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_command_connect
     */
    static String ConfigDataModelConstants_command_connect() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.command.connect");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_command_connectVideo
     */
    static String ConfigDataModelConstants_command_connectVideo() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.command.connectVideo");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_command_disconnect
     */
    static String ConfigDataModelConstants_command_disconnect() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.command.disconnect");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_command_logout
     */
    static String ConfigDataModelConstants_command_logout() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.command.logout");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_command_noFunction
     */
    static String ConfigDataModelConstants_command_noFunction() {
        // Every accessor is a one-line forward. Adding a text therefore means adding the key to
        // the resource and a method of the same shape here, with the dots of the key turned into
        // underscores.
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.command.noFunction");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_command_openFile
     */
    static String ConfigDataModelConstants_command_openFile() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.command.openFile");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_command_save
     */
    static String ConfigDataModelConstants_command_save() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.command.save");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_command_saveAsFile
     */
    static String ConfigDataModelConstants_command_saveAsFile() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.command.saveAsFile");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_keyboard_de_ch
     */
    static String ConfigDataModelConstants_keyboard_de_ch() {
        // Keyboard keys keep an underscore inside their last part, such as de_ch. Only the dots
        // between parts turn into underscores in the method name, so
        // ConfigDataModelConstants_keyboard_de_ch maps back to
        // ConfigDataModelConstants.keyboard.de_ch and not to a deeper key.
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.keyboard.de_ch");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_keyboard_de_de
     */
    static String ConfigDataModelConstants_keyboard_de_de() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.keyboard.de_de");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_keyboard_en_gb
     */
    static String ConfigDataModelConstants_keyboard_en_gb() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.keyboard.en_gb");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_keyboard_en_us
     */
    static String ConfigDataModelConstants_keyboard_en_us() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.keyboard.en_us");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_keyboard_fr_be
     */
    static String ConfigDataModelConstants_keyboard_fr_be() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.keyboard.fr_be");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_keyboard_fr_fr
     */
    static String ConfigDataModelConstants_keyboard_fr_fr() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.keyboard.fr_fr");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_osd_1024
     */
    static String ConfigDataModelConstants_osd_1024() {
        // The osd keys end in a bare number or in var. The method only forwards the key, so the
        // text shown for these entries comes entirely from the properties resource.
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.osd.1024");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_osd_1280
     */
    static String ConfigDataModelConstants_osd_1280() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.osd.1280");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_osd_1600
     */
    static String ConfigDataModelConstants_osd_1600() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.osd.1600");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_osd_1920
     */
    static String ConfigDataModelConstants_osd_1920() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.osd.1920");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_osd_800
     */
    static String ConfigDataModelConstants_osd_800() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.osd.800");
    }

    /**
     * @return the value for the key
     *         ConfigDataModelConstants_osd_var
     */
    static String ConfigDataModelConstants_osd_var() {
        return NbBundle.getMessage(Bundle.class, "ConfigDataModelConstants.osd.var");
    }

    /**
     * @return the value for the key FirmwareData_labelUpdateAborted_text
     */
    static String FirmwareData_labelUpdateAborted_text() {
        // FirmwareData keys live in the same resource as the ConfigDataModelConstants keys. The
        // trailing text part of the key is kept, so these accessor names end in _text.
        return NbBundle.getMessage(Bundle.class, "FirmwareData.labelUpdateAborted.text");
    }

    /**
     * @return the value for the key
     *         FirmwareData_labelUpdateCompleted_text
     */
    static String FirmwareData_labelUpdateCompleted_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareData.labelUpdateCompleted.text");
    }

    /**
     * @return the value for the key FirmwareData_labelUpdateFailed_text
     */
    static String FirmwareData_labelUpdateFailed_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareData.labelUpdateFailed.text");
    }

    /**
     * @return the value for the key
     *         FirmwareData_labelUpdateTerminating_text
     */
    static String FirmwareData_labelUpdateTerminating_text() {
        return NbBundle.getMessage(Bundle.class, "FirmwareData.labelUpdateTerminating.text");
    }

    private void Bundle() {
    }
}
