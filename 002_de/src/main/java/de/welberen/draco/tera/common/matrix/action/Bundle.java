/*
 * Supplies the localized texts for the matrix actions. Each static method loads one key from this
 * package's resource bundle through NbBundle. The two-argument variants pass the console and CPU
 * names as message arguments {0} and {1}. The actions call these methods from their constructors
 * for their names and from their handlers for status messages.
 */
package de.welberen.draco.tera.common.matrix.action;

import org.openide.util.NbBundle;

class Bundle {
    static String FullAccessAction_failed(Object console_name, Object cpu_name) {
        return NbBundle.getMessage(Bundle.class, "FullAccessAction.failed", console_name, cpu_name);
    }

    static String FullAccessAction_name() {
        return NbBundle.getMessage(Bundle.class, "FullAccessAction.name");
    }

    /**
     * The argument order is fixed, with the console in {0} and the CPU in {1}. The text for each
     * key must use that order.
     */
    static String FullAccessAction_switch(Object console_name, Object cpu_name) {
        return NbBundle.getMessage(Bundle.class, "FullAccessAction.switch", console_name, cpu_name);
    }

    static String PrivateModeAction_failed(Object console_name, Object cpu_name) {
        return NbBundle.getMessage(Bundle.class, "PrivateModeAction.failed", console_name, cpu_name);
    }

    static String PrivateModeAction_name() {
        return NbBundle.getMessage(Bundle.class, "PrivateModeAction.name");
    }

    static String PrivateModeAction_switch(Object console_name, Object cpu_name) {
        return NbBundle.getMessage(Bundle.class, "PrivateModeAction.switch", console_name, cpu_name);
    }

    static String RestartCpuBoardAction_name() {
        return NbBundle.getMessage(Bundle.class, "RestartCpuBoardAction.name");
    }

    static String VideoAccessAction_failed(Object console_name, Object cpu_name) {
        return NbBundle.getMessage(Bundle.class, "VideoAccessAction.failed", console_name, cpu_name);
    }

    static String VideoAccessAction_name() {
        return NbBundle.getMessage(Bundle.class, "VideoAccessAction.name");
    }

    static String VideoAccessAction_switch(Object console_name, Object cpu_name) {
        return NbBundle.getMessage(Bundle.class, "VideoAccessAction.switch", console_name, cpu_name);
    }

    /**
     * The private constructor keeps the class a holder of static lookups only.
     */
    private Bundle() {
    }
}
