/*
 * Supplies the localized unknown-host text for this package by looking it up through NetBeans
 * NbBundle.
 */
package de.welberen.draco.tera.firmware.utils;

import org.openide.util.NbBundle;

/*default*/ class Bundle {


    private Bundle() {
    }

    static String Utils_unknown_ip() {
        return NbBundle.getMessage(Bundle.class, "Utils.unknown.ip");
    }
}
