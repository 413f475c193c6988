package de.welberen.draco.common.ui.progress;

import org.openide.util.NbBundle;

/**
 * Gives access to this package's localized texts.
 */
class Bundle {

    /**
     * @return the value for class LoadingAnimator key info
     */
    static String LoadingAnimator_info() {
        return NbBundle.getMessage(Bundle.class, "LoadingAnimator.info");
    }

    private Bundle() {
    }
}
