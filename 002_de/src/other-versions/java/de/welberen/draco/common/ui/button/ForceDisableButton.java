package de.welberen.draco.common.ui.button;

import de.welberen.draco.common.feature.ForceDisableFeature;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * While force-disabled the button stays disabled whatever setEnabled is given. The last requested
 * state is applied when force-disable is lifted.
 */
public class ForceDisableButton extends JButton implements ForceDisableFeature {

    /**
     * Every constructor applies this fixed 35 x 22 size, replacing the size derived from text or
     * icon.
     */
    private static final Dimension DEFAULT_PREFERRED_SIZE = new Dimension(35, 22);
    
    private boolean forceDisabled;
    // enabled state requested by callers, restored when force-disable is lifted
    private boolean localEnabled;

    public ForceDisableButton() {
        super();
        initPreferredSize();
    }

    public ForceDisableButton(final String text) {
        super(text);
        initPreferredSize();
    }

    public ForceDisableButton(final Action action) {
        super(action);
        initPreferredSize();
    }
    
    private void initPreferredSize(){
        setPreferredSize(DEFAULT_PREFERRED_SIZE);
    }

    @Override
    public void setForceDisabled(final boolean disabled) {
        if (forceDisabled == disabled) {
            return;
        }
        forceDisabled = disabled;
        if (forceDisabled) {
            // The current state is captured only when force-disable starts.
            localEnabled = super.isEnabled();
            super.setEnabled(false);
        } else {
            super.setEnabled(localEnabled);
        }
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // remember enableState for disabling-enabling the button without changes from setEnabled
        localEnabled = enabled;
        
        // if fd not set (false) call deligate method of super class
        if (!forceDisabled) {
            super.setEnabled(enabled);
        }
    }
}
