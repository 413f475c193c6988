/*
 * Supplies the localized texts of the three console-to-CPU switch actions in this package. Each
 * static method passes one fixed key to NbBundle.getMessage, which reads the Bundle properties
 * resource of this class's package; the method name is the key with its dot replaced by an
 * underscore. The two-argument variants fill the message's first and second placeholders, and the
 * actions pass a console label first and a CPU label second.
 */
package de.welberen.draco.tera.common.matrix.action;

import org.openide.util.NbBundle;

class Bundle {

    static String FullAccessAction_failed(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "FullAccessAction.failed", arg0, arg1);
    }
    static String FullAccessAction_name() {
        return NbBundle.getMessage(Bundle.class, "FullAccessAction.name");
    }
    static String FullAccessAction_switch(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "FullAccessAction.switch", arg0, arg1);
    }
    static String PrivateModeAction_failed(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "PrivateModeAction.failed", arg0, arg1);
    }
    static String PrivateModeAction_name() {
        return NbBundle.getMessage(Bundle.class, "PrivateModeAction.name");
    }
    static String PrivateModeAction_switch(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "PrivateModeAction.switch", arg0, arg1);
    }
    static String VideoAccessAction_failed(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "VideoAccessAction.failed", arg0, arg1);
    }
    static String VideoAccessAction_name() {
        return NbBundle.getMessage(Bundle.class, "VideoAccessAction.name");
    }
    static String VideoAccessAction_switch(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "VideoAccessAction.switch", arg0, arg1);
    }
    private void Bundle() {
    }
}
