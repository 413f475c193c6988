/*
 * Accessors for the matrix action strings, each returning NbBundle's message for one fixed key.
 * The *_name methods give action labels. The *_switch and *_failed methods take a console name and
 * a CPU name, passed in that order as MessageFormat arguments {0} and {1}, so the property texts
 * must use that numbering.
 */
package de.welberen.draco.tera.common.matrix.action;

import org.openide.util.NbBundle;

class Bundle {

    private Bundle() {
    }

    static String FullAccessAction_failed(Object console_name, Object cpu_name) {
        return NbBundle.getMessage(Bundle.class, "FullAccessAction.failed", console_name, cpu_name);
    }

    static String FullAccessAction_name() {
        return NbBundle.getMessage(Bundle.class, "FullAccessAction.name");
    }

    /**
     * The full-access and private-mode actions pass Utils display texts here, while the
     * video-access action passes raw getName() values.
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

    static String VideoAccessAction_failed(Object console_name, Object cpu_name) {
        return NbBundle.getMessage(Bundle.class, "VideoAccessAction.failed", console_name, cpu_name);
    }

    static String VideoAccessAction_name() {
        return NbBundle.getMessage(Bundle.class, "VideoAccessAction.name");
    }

    static String VideoAccessAction_switch(Object console_name, Object cpu_name) {
        return NbBundle.getMessage(Bundle.class, "VideoAccessAction.switch", console_name, cpu_name);
    }
}
