/*
 * Pins the enabled state a button reports to a value chosen at construction, while every other
 * model call goes through the delegation superclass to the wrapped model.
 */
package de.welberen.draco.common.button.model;

import javax.swing.ButtonModel;

/**
 * Delegation wrapper whose enabled state is fixed. Everything else is passed to the wrapped
 * model, which keeps its own enabled state, so it can be set on the button again later.
 */
public class FixedEnabledModel extends DelegationButtonModel {

    /**
     * Returned by isEnabled for the object's whole life, since nothing can replace it.
     */
    private final boolean enabled;

    public FixedEnabledModel(ButtonModel buttonModel, boolean enabled) {
        super(buttonModel);
        this.enabled = enabled;
    }

    /**
     * Ignored: the state given to the constructor stays.
     */
    @Override
    public void setEnabled(boolean b) {
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
