/*
 * Returns localized texts for keys whose prefixes are ConfigData, EdidData, IpModuleChannelData
 * and MscScreenData. Every call reads its key again through NbBundle, and the class holds no
 * state. Key lookup is case-sensitive, so each literal must match its properties entry exactly. A
 * missing key throws MissingResourceException when the method is called, not when the class loads.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import org.openide.util.NbBundle;

/**
 * Message accessors for this package. Each method looks up the key of the same name through
 * NbBundle in the package's resource bundle; the arguments fill the key's placeholders.
 */
class Bundle {

    /**
     * This is the only accessor with a parameter. With an argument, NbBundle formats the text
     * through MessageFormat, so {0} becomes the value's string form and single quotes in this
     * entry must be doubled. The accessors without arguments return the entry unformatted, so
     * quotes there are literal.
     */
    static String ConfigData_checkArrays(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "ConfigData.checkArrays", arg0);
    }

    static String ConfigData_configFileConflict() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.configFileConflict");
    }

    static String ConfigData_configNotSupported() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.configNotSupported");
    }

    static String ConfigData_configTooNew() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.configTooNew");
    }

    static String ConfigData_currentFileVersion() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.currentFileVersion");
    }

    static String ConfigData_currentFirmwareVersion() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.currentFirmwareVersion");
    }

    static String ConfigData_supportedFileVersion() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.supportedFileVersion");
    }

    static String ConfigData_supportedFirmwareVersion() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.supportedFirmwareVersion");
    }

    static String ConfigData_supportedTool() {
        return NbBundle.getMessage(Bundle.class, "ConfigData.supportedTool");
    }

    /**
     * The three EdidData accessors differ only in the last key segment. Renaming a key here
     * without changing the properties file fails only at run time.
     */
    static String EdidData_State_Invalid() {
        return NbBundle.getMessage(Bundle.class, "EdidData.State.Invalid");
    }

    static String EdidData_State_Reset() {
        return NbBundle.getMessage(Bundle.class, "EdidData.State.Reset");
    }

    static String EdidData_State_Valid() {
        return NbBundle.getMessage(Bundle.class, "EdidData.State.Valid");
    }

    /**
     * The type keys end in ext, extdyn and grid exactly. Adding another type means adding both an
     * accessor and a properties entry.
     */
    static String IpModuleChannelData_type_ext() {
        return NbBundle.getMessage(Bundle.class, "IpModuleChannelData.type.ext");
    }

    static String IpModuleChannelData_type_extdyn() {
        return NbBundle.getMessage(Bundle.class, "IpModuleChannelData.type.extdyn");
    }

    static String IpModuleChannelData_type_grid() {
        return NbBundle.getMessage(Bundle.class, "IpModuleChannelData.type.grid");
    }

    static String MscScreenData_Name_Default() {
        return NbBundle.getMessage(Bundle.class, "MscScreenData.Name.Default");
    }

    /**
     * The private constructor leaves the class with static accessors only.
     */
    private Bundle() {
    }
}
