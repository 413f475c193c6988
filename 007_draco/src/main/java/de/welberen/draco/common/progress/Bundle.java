/*
 * Looks up the localized LoadingAnimator.info text from this package's resource bundle.
 */
package de.welberen.draco.common.progress;

import org.openide.util.NbBundle;

class Bundle {
    static String LoadingAnimator_info() {
        return NbBundle.getMessage(Bundle.class, "LoadingAnimator.info");
    }

    private void Bundle() {
    }

}
