/*
 * Keeps the enabled state that callers request separate from a force-disable. The requested state
 * is restored when forcing ends, including requests made while forced.
 */
package de.welberen.draco.common.button;

import de.welberen.draco.common.feature.ForceDisableFeature;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A JButton implementation which implement the ForceDisableFeature.
 *
 */
public class ForceDisableButton extends JButton implements ForceDisableFeature {

    private boolean forceDisabled;
    private boolean localEnabled;

    public ForceDisableButton() {
    }

    public ForceDisableButton(String text) {
        super(text);
    }

    public ForceDisableButton(Action action) {
        super(action);
    }

    @Override
    public void setForceDisabled(boolean disabled) {
        boolean wasForced = this.forceDisabled;
        this.forceDisabled = disabled;
        if (forceDisabled) {
            // Only the first force captures the state, so repeated forcing keeps the original
            // value.
            if (!wasForced) {
                localEnabled = isEnabled();
            }
            super.setEnabled(false);
        } else if (wasForced) {
            super.setEnabled(localEnabled);
        }
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The request is stored even while forced, so the latest request wins when forcing ends.
        this.localEnabled = enabled;
        if (!forceDisabled) {
            super.setEnabled(enabled);
        }
    }

}
