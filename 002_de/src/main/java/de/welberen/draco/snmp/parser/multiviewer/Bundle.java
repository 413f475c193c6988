/*
 * Static accessors that return localized display texts for the multiviewer enums in this package.
 * Each method looks up one fixed key through the NetBeans NbBundle, against the resource bundle of
 * this class's package. The callers are enum constants, so every text is fetched once, when the
 * calling enum class initializes. The private constructor leaves the class as a holder of static
 * methods only.
 */
package de.welberen.draco.snmp.parser.multiviewer;

import org.openide.util.NbBundle;

class Bundle {

    static String MultiviewerPower2_notavailable() {
        // Each key is the method name with its first underscore turned into a dot; a key missing
        // from the properties makes NbBundle throw MissingResourceException.
        return NbBundle.getMessage(Bundle.class, "MultiviewerPower2.notavailable");
    }

    static String MultiviewerPower2_ok() {
        return NbBundle.getMessage(Bundle.class, "MultiviewerPower2.ok");
    }

    static String MultiviewerStatus_exit() {
        return NbBundle.getMessage(Bundle.class, "MultiviewerStatus.exit");
    }

    static String MultiviewerStatus_open() {
        return NbBundle.getMessage(Bundle.class, "MultiviewerStatus.open");
    }

    static String MultiviewerStatus_reset() {
        return NbBundle.getMessage(Bundle.class, "MultiviewerStatus.reset");
    }

    static String MultiviewerStatus_restart() {
        return NbBundle.getMessage(Bundle.class, "MultiviewerStatus.restart");
    }

    static String MultiviewerStatus_shutdown() {
        return NbBundle.getMessage(Bundle.class, "MultiviewerStatus.shutdown");
    }

    static String MultiviewerStatus_stop() {
        return NbBundle.getMessage(Bundle.class, "MultiviewerStatus.stop");
    }

    static String MultiviewerStatus_unknown() {
        return NbBundle.getMessage(Bundle.class, "MultiviewerStatus.unknown");
    }

    static String MultiviewerSwitchMode_MSC2x2() {
        return NbBundle.getMessage(Bundle.class, "MultiviewerSwitchMode.MSC2x2");
    }

    static String MultiviewerSwitchMode_standard() {
        return NbBundle.getMessage(Bundle.class, "MultiviewerSwitchMode.standard");
    }

    static String Power1_power() {
        return NbBundle.getMessage(Bundle.class, "Power1.power");
    }

    static String Power1_unknown() {
        return NbBundle.getMessage(Bundle.class, "Power1.unknown");
    }

    private Bundle() {
    }
}
