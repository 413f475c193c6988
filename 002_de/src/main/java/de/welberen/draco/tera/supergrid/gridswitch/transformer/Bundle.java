/*
 * Supplies the grid-switch transformers with their localized console and CPU type labels, read by
 * key from this package's NetBeans message bundle.
 */
package de.welberen.draco.tera.supergrid.gridswitch.transformer;

import org.openide.util.NbBundle;

class Bundle {
    static String TypeTransformer_con() {
        return NbBundle.getMessage(Bundle.class, "TypeTransformer.con");
    }
    static String TypeTransformer_cpu() {
        return NbBundle.getMessage(Bundle.class, "TypeTransformer.cpu");
    }
    private Bundle() {
    }
}
