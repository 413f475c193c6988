/*
 * Registers this object in a LookupModifiable or removes it, driven by two sources. The
 * constructor subscribes to the button's enabled property, and init sets the starting state from
 * whether the component is showing. Later enabled changes and show/hide events each add or remove
 * the item, so the most recent event decides, not both conditions together.
 */
package de.welberen.draco.components.feature.impl;

import de.welberen.draco.common.lookup.LookupModifiable;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

/**
 * Hält das Feature im {@link LookupModifiable}, solange der Button aktiviert bzw. die Komponente sichtbar ist.
 */
public class AbstractButtonBasedFeature extends ComponentAdapter implements PropertyChangeListener {

    private final LookupModifiable lookupModifiable;
    private final AbstractButton button;

    public AbstractButtonBasedFeature(final LookupModifiable lookupModifiable, final AbstractButton abstractButton) {
        this.lookupModifiable = lookupModifiable;
        this.button = abstractButton;
        button.addPropertyChangeListener("enabled", this);
    }

    protected final AbstractButton getButton() {
        return button;
    }
    
    protected final LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    /**
     * Returns this rather than subscribing itself, so the caller must still register the result as
     * the component's listener; a null or not-yet-showing component starts out removed.
     */
    public final ComponentListener init(final Component component) {
        if (null != component && component.isShowing()) {
            lookupModifiable.replaceLookupItem(this);
        } else {
            lookupModifiable.removeLookupItem(this);
        }
        return this;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent evt) {
        // Boolean.TRUE.equals treats a null or non-Boolean new value as disabled and removes the
        // item.
        if (Boolean.TRUE.equals(evt.getNewValue())) {
            lookupModifiable.replaceLookupItem(this);
        } else {
            lookupModifiable.removeLookupItem(this);
        }
    }

    @Override
    public final void componentHidden(final ComponentEvent ce) {
        lookupModifiable.removeLookupItem(this);
    }

    @Override
    public final void componentShown(final ComponentEvent ce) {
        lookupModifiable.replaceLookupItem(this);
    }
}
