package de.welberen.draco.tera.configurationtool.panels.control;

import org.openide.util.NbBundle;

/**
 * Typed accessors for this package's localized texts. Each method reads the key its name spells,
 * with underscores for dots. NbBundle throws MissingResourceException when that key is absent from
 * the package's Bundle.properties.
 */
class Bundle {

    private Bundle() {
    }

    static String TaskPane_Control() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Control");
    }

    static String TaskPane_Control_ExtendedSwitch() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Control.ExtendedSwitch");
    }

    static String TaskPane_Control_SwitchPresets() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Control.SwitchPresets");
    }

    static String TaskPane_Control_TeraSwitch() {
        return NbBundle.getMessage(Bundle.class, "TaskPane.Control.TeraSwitch");
    }

    static String OpenDetailAction_con_name() {
        return NbBundle.getMessage(Bundle.class, "OpenDetailAction.con.name");
    }

    static String OpenDetailAction_cpu_name() {
        return NbBundle.getMessage(Bundle.class, "OpenDetailAction.cpu.name");
    }

    static String OpenMatrixViewAction_con_name() {
        return NbBundle.getMessage(Bundle.class, "OpenMatrixViewAction.con.name");
    }

    static String OpenMatrixViewAction_cpu_name() {
        return NbBundle.getMessage(Bundle.class, "OpenMatrixViewAction.cpu.name");
    }
}
