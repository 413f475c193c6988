package de.welberen.draco.tera.common.panels;

import de.welberen.draco.common.rollback.ChangedEvent;
import de.welberen.draco.common.rollback.ChangedListener;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

/**
 * This is the base class for a button panel which is used by {@link AbstractDefinitionPanel
 * definition panels}. A button panel is typically a set of buttons where the visibility
 * and enabled-state of these buttons is sensitive to the editing state and the overall validity
 * of the entered data. Therefore such a button panel listens to the
 * <code>InputComponent.modified</code>
 * property of any such component and usually derives it's own enabled-state from it. It additionally
 * implements the {@link ActionListener} interface which means that it has to be
 * registered as an action listener on every component in order to receive the
 * action events.
 */
public abstract class ButtonPanel extends JPanel implements ActionListener, ChangedListener, PropertyChangeListener {

    /**
     * Property name fired by setForceDisabled, carrying the old and new boolean values.
     */
    public static final String PROPERTY_FORCE_DISABLED = "ButtonPanel.forceDisabled";
    private boolean forceDisabled = false;

    public ButtonPanel() {
        // Buttons are right-aligned with no horizontal gap and a 3 pixel vertical gap.
        super(new FlowLayout(FlowLayout.RIGHT, 0, 3));
    }

    /**
     * Called by all three listener methods. propertyChange and handleChanged call it while holding
     * this panel's monitor, but actionPerformed does not.
     */
    abstract protected void reevaluate();

    /**
     * Reevaluates the panel when the <code>InputComponent.modified</code>
     * property has changed.
     *
     * @param evt
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        synchronized (this) {
        // Only this exact property name triggers a reevaluation. All other property changes on the
        // component are ignored.
        if ("InputComponent.modified".equals(evt.getPropertyName())) {
            reevaluate();
        }
        }
    }

    /**
     * Reevaluates the panel when a change has been reported.
     *
     * @param changedEvent
     */
    @Override
    public void handleChanged(ChangedEvent changedEvent) {
        synchronized (this) {
        reevaluate();
        }
    }

    /**
     * This implements the {@link ActionListener#actionPerformed(java.awt.event.ActionEvent)}
     * interface. It is merely a dummy impementation that delegates to the {@link #reevaluate()}
     * method which has to be implemented be subclasses.
     *
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Unlike the other two listener methods, this runs without synchronizing on the panel.
        reevaluate();
    }

    /**
     * Sets the force disabled state of this button panel and fires a
     * {@link #PROPERTY_FORCE_DISABLED} property change.
     */
    public void setForceDisabled(final boolean forceDisabled) {
        final boolean oldValue = this.forceDisabled;
        this.forceDisabled = forceDisabled;
        // Component.firePropertyChange notifies nobody when the old and new values are equal, so
        // setting the same state twice fires once.
        firePropertyChange(PROPERTY_FORCE_DISABLED, oldValue, forceDisabled);
    }

    /**
     * @see ButtonPanel#setForceDisabled(boolean)
     */
    public boolean isForceDisabled() {
        return forceDisabled;
    }
}
