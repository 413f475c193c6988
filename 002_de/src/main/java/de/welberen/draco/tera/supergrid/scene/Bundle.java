/*
 * Supplies the localized texts of the super-grid scene, namely its configuration-mode and
 * initialization messages and two switch-info messages, read by key from this package's NetBeans
 * message bundle.
 */
package de.welberen.draco.tera.supergrid.scene;

import org.openide.util.NbBundle;

class Bundle {
    static String SuperGridViewScene_config_mode() {
        return NbBundle.getMessage(Bundle.class, "SuperGridViewScene.config.mode");
    }
    static String SuperGridViewScene_init() {
        return NbBundle.getMessage(Bundle.class, "SuperGridViewScene.init");
    }
    static String SuperGridViewScene_switch_info1() {
        return NbBundle.getMessage(Bundle.class, "SuperGridViewScene.switch.info1");
    }
    static String SuperGridViewScene_switch_info2() {
        return NbBundle.getMessage(Bundle.class, "SuperGridViewScene.switch.info2");
    }
    private Bundle() {
    }
}
