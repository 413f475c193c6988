package de.welberen.draco.multiviewer.datamodel.datacontainer;

import org.openide.util.NbBundle;

/**
 * Message accessors for this package. Each method looks up the key of the same name through
 * NbBundle in the package's resource bundle; the arguments fill the key's placeholders.
 */
class Bundle {

    static String ConfigData_checkArrays(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "ConfigData.checkArrays", arg0);
    }

    private Bundle() {
    }
}
