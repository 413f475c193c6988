/*
 * A button whose enabled state can be overridden. While it is force-disabled it stays disabled,
 * and setEnabled calls only record the wanted state, which is restored when the force is lifted.
 */
package de.welberen.draco.common.ui.button;

import de.welberen.draco.common.feature.ForceDisableFeature;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * JButton class that implements ForceDisableFeature.
 */
public class ForceDisableButton extends JButton implements ForceDisableFeature {
    
    private boolean forceDisabled;
    private boolean localEnabled;
    
    public ForceDisableButton() {
        super();
    }

    public ForceDisableButton(String text) {
        super(text);
    }

    public ForceDisableButton(Action action) {
        super(action);
    }

    @Override
    public void setForceDisabled(boolean disabled) {
        boolean wasForced = forceDisabled;
        forceDisabled = disabled;
        if (forceDisabled) {
            if (!wasForced) {
                // Only the first force captures the state, because repeated forcing would
                // otherwise capture the forced false.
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
        // Recorded even while forced, so the latest request wins on release.
        localEnabled = enabled;
        if (!forceDisabled) {
            super.setEnabled(enabled);
        }
    }

}
