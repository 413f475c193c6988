/*
 * Turns three kinds of notification (property changes, changed events and action events) into
 * calls of the one abstract reevaluate method. It registers itself nowhere, so callers must add it
 * as a listener on the components it should follow. The force-disabled flag is only stored and
 * announced here; every reevaluate implementation has to read isForceDisabled itself.
 */
package de.welberen.draco.components.panel;

import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

/**
 * Base class of the button panels of definition and assignment panels: a set of buttons whose
 * enabled state follows the editing state and the validity of the entered data. The panel
 * reevaluates its buttons when an input component reports a change of its
 * <code>InputComponent.modified</code> property, when a change is reported through
 * {@link ChangedListener}, and on every action event of a component it is registered on.
 * <p>
 * A panel can also be force disabled from outside (e.g. while a dialog is open), which subclasses
 * have to respect in {@link #reevaluate()}.
 */
public abstract class ButtonPanel extends JPanel implements ActionListener, ChangedListener, PropertyChangeListener {

    /**
     * Property name fired by setForceDisabled, carrying the old and new boolean values.
     */
    public static final String PROPERTY_FORCE_DISABLED = "ButtonPanel.forceDisabled";

    /**
     * Starts false and changes only through setForceDisabled.
     */
    private boolean forceDisabled = false;

    public ButtonPanel() {
        // Buttons are right-aligned with no horizontal gap and a 3 pixel vertical gap.
        super(new FlowLayout(FlowLayout.RIGHT, 0, 3));
    }

    /**
     * Updates the enabled state (and visibility) of the buttons.
     */
    public abstract void reevaluate();

    /**
     * Reevaluates the panel when the <code>InputComponent.modified</code> property has changed.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Changes of any other property are ignored, so the name must match exactly what the input
        // components fire.
        if ("InputComponent.modified".equals(evt.getPropertyName())) {
            // Here and in handleChanged, reevaluate runs under the panel's monitor, so two such
            // notifications never update the buttons at once; actionPerformed takes no lock.
            synchronized (this) {
                reevaluate();
            }
        }
    }

    /**
     * Reevaluates the panel when a change has been reported.
     */
    @Override
    public void handleChanged(final ChangedEvent changedEvent) {
        synchronized (this) {
            reevaluate();
        }
    }

    /**
     * Reevaluates the panel on any action of a component it is registered on.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Every action event leads to a full reevaluation, whatever its source or command.
        reevaluate();
    }

    /**
     * Sets the force disabled state of this button panel and fires a
     * {@link #PROPERTY_FORCE_DISABLED} property change if the state changes.
     */
    public void setForceDisabled(final boolean forceDisabled) {
        final boolean oldValue = this.forceDisabled;
        this.forceDisabled = forceDisabled;
        // firePropertyChange sends nothing when old and new values are equal, so setting the
        // current state again fires no event; the buttons are not reevaluated here either.
        firePropertyChange(PROPERTY_FORCE_DISABLED, oldValue, forceDisabled);
    }

    /**
     * @see #setForceDisabled(boolean)
     */
    public boolean isForceDisabled() {
        return forceDisabled;
    }
}
