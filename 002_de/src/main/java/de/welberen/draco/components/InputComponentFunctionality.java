/*
 * Tracks whether an InputComponent's current value differs from the value stored in its client
 * property, and reports this through property change events on the component. Stateless singleton
 * listeners for item, action, document, key and focus events pass the component and its getValue()
 * result to reevaluateChangeState. That method compares the two through isModified and fires
 * "InputComponent.modified", then optionally "changed" or "focuslost". The document listener finds
 * its owner through a document property that add sets and remove clears, so add must run before
 * edits are reported. A separate key listener moves focus when Tab is pressed.
 */
package de.welberen.draco.components;

import de.welberen.draco.components.interfaces.InputComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

final class InputComponentFunctionality {

    /**
     * Only static members and nested listener classes are used; the private constructor stops
     * instantiation.
     */
    private InputComponentFunctionality() {
    }

    /**
     * Compares the given value with the value stored on the component and fires the modified property change,
     * optionally followed by a changed or focus lost property change.
     *
     * @param component     The InputComponent that fired the (source) event
     * @param newValue      The current value of the InputComponent
     * @param fireChanged   Whether a changed (or focus lost) property change shall be fired as well
     * @param focuslost     Indicate whether the initiating event is one of focus (loss)
     */
    static void reevaluateChangeState(final JComponent component, Object newValue, boolean fireChanged, boolean focuslost) {
        boolean modified = isModified(component, newValue);
        // Old and new are passed as !modified and modified so they always differ;
        // JComponent.firePropertyChange drops boolean events whose old and new values are equal.
        // For example, an unmodified field fires old true, new false.
        component.firePropertyChange("InputComponent.modified", !modified, modified);
        // When fireChanged is true, exactly one of "focuslost" or "changed" follows the modified
        // event, chosen by focuslost.
        if(fireChanged) {
            if (focuslost) {
                component.firePropertyChange("InputComponent.focuslost", !modified, modified);
            } else {
                component.firePropertyChange("InputComponent.changed", !modified, modified);
            }
        }
    }

    /**
     * Treats the trigger as not a focus loss, so fireChanged true yields "InputComponent.changed".
     */
    static void reevaluateChangeState(JComponent component, Object newValue, boolean fireChanged) {
        reevaluateChangeState(component, newValue, fireChanged, false);
    }

    static boolean isModified(final JComponent component, final Object newValue) {
        final Object oldValue = component.getClientProperty(InputComponent.PROPERTY_VALUE);

        // Both null counts as unmodified, and a stored null with any non-null value counts as
        // modified. Otherwise the stored value's equals decides, so Integer 1 against Long 1
        // reports modified.
        return null == oldValue ? null != newValue : !oldValue.equals(newValue);
    }

    /**
     * A singleton {@link ItemListener} that re-evaluates the change state of a focused {@link InputComponent}
     * whenever one of its items gets selected.
     */
    public static final class FieldTouchedItemListener implements ItemListener {
        private static final FieldTouchedItemListener INSTANCE = new FieldTouchedItemListener();

        private FieldTouchedItemListener() {
        }

        public static FieldTouchedItemListener getInstance() {
            return INSTANCE;
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Only selections count, not deselections, so a combo switch that fires a deselect and
            // a select event reevaluates once. Changes made while the component lacks focus are
            // ignored.
            if(ItemEvent.SELECTED == e.getStateChange() &&
                    e.getSource() instanceof JComponent && e.getSource() instanceof InputComponent &&
                    JComponent.class.cast(e.getSource()).hasFocus()) {
                reevaluateChangeState(JComponent.class.cast(e.getSource()), InputComponent.class.cast(e.getSource()).getValue(), true);
            }
        }
    }

    public static final class FieldTouchedDocumentListener extends KeyAdapter implements DocumentListener {
        private static final FieldTouchedDocumentListener INSTANCE = new FieldTouchedDocumentListener();

        private FieldTouchedDocumentListener() {
        }

        /**
         * Private, so callers register through add rather than attaching the instance directly.
         */
        private static FieldTouchedDocumentListener getInstance() {
            return INSTANCE;
        }

        public static void add(javax.swing.text.JTextComponent component, InputComponent inputComponent) {
            if (null != component && null != component.getDocument() && null != inputComponent) {
                component.getDocument().addDocumentListener(getInstance());
                // The owner is stored on the document, keyed by this class, so the shared listener
                // can find it from a DocumentEvent. If two components share a document, only the
                // last one added is kept.
                component.getDocument().putProperty(InputComponentFunctionality.class, inputComponent);
                component.addKeyListener(getInstance());
            }
        }

        /**
         * Variant of the {@link #add(JTextComponent, InputComponent)} method that assumes the {@link JTextComponent} to
         * also implement the {@link InputComponent} interface by means of extending an implementer of this interface.
         *
         * @param component The text component the document listener to be attached to
         */
        public static void add(JTextComponent component) {
            // Throws ClassCastException if the component does not implement InputComponent.
            add(component, InputComponent.class.cast(component));
        }

        public static void remove(JTextComponent component) {
            if (null != component && null != component.getDocument()) {
                component.getDocument().removeDocumentListener(getInstance());
                // Putting null clears the owner, so later events on a reused document find no
                // component and fire nothing.
                component.getDocument().putProperty(InputComponentFunctionality.class, null);
                component.removeKeyListener(getInstance());
            }
        }

        /**
         * Attribute-only changes are ignored; only inserted or removed text triggers reevaluation.
         */
        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            Object property = e.getDocument().getProperty(InputComponentFunctionality.class);
            if (property instanceof JComponent && property instanceof InputComponent) {
                // fireChanged is false, so each edit fires only "modified"; "changed" comes from
                // keyReleased. If the owner from add is not also a JComponent, the check fails and
                // nothing fires.
                reevaluateChangeState(JComponent.class.cast(property), InputComponent.class.cast(property).getValue(), false);
            }
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            Object property = e.getDocument().getProperty(InputComponentFunctionality.class);
            if (property instanceof JComponent && property instanceof InputComponent) {
                reevaluateChangeState(JComponent.class.cast(property), InputComponent.class.cast(property).getValue(), false);
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
            // Enter is excluded from the "changed" event here.
            if (KeyEvent.VK_ENTER == e.getKeyCode()) {
                return;
            }

            // Every other released key fires "changed", even Shift or arrow keys that edit
            // nothing, and regardless of the modified state.
            Object property = e.getComponent();
            if (property instanceof JComponent) {
                ((JComponent) property).firePropertyChange("InputComponent.changed", false, true);
            }
        }
    }

    public static final class FieldChangedFocusListener extends FocusAdapter {
        private static final FieldChangedFocusListener INSTANCE = new FieldChangedFocusListener();

        private FieldChangedFocusListener() {
        }

        public static FieldChangedFocusListener getInstance() {
            return INSTANCE;
        }

        @Override
        public void focusLost(FocusEvent e) {
            // Temporary focus losses, such as switching windows, are skipped; only a permanent
            // loss fires "modified" followed by "focuslost".
            if(!e.isTemporary() && e.getSource() instanceof JComponent && e.getSource() instanceof InputComponent) {
                reevaluateChangeState(JComponent.class.cast(e.getSource()), InputComponent.class.cast(e.getSource()).getValue(), true, true);
            }
        }
    }

    // Key listener for implementing tab transfer focus from textfield objects
    public static final class FocusTransferKeyListener extends KeyAdapter {
        private static final FocusTransferKeyListener INSTANCE = new FocusTransferKeyListener();

        private FocusTransferKeyListener() {}

        public static FocusTransferKeyListener getInstance() {
            return INSTANCE;
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // Reacts on key press. Shift+Tab moves focus backward and Tab moves it forward from
            // the event's component; the event itself is not consumed.
            if (e.getKeyCode() == KeyEvent.VK_TAB) {
                if (e.isShiftDown()) {
                    e.getComponent().transferFocusBackward();
                } else {
                    e.getComponent().transferFocus();
                }
            }
        }
    }

    public static final class SelectionChangedListener implements ActionListener {
        private static final SelectionChangedListener INSTANCE = new SelectionChangedListener();

        private SelectionChangedListener() {}

        public static SelectionChangedListener getInstance() {
            return INSTANCE;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Unlike the item listener, this needs no focus, so every action event fires
            // "modified" and then "changed".
            if(e.getSource() instanceof JComponent && e.getSource() instanceof InputComponent) {
                reevaluateChangeState(JComponent.class.cast(e.getSource()), InputComponent.class.cast(e.getSource()).getValue(), true);
            }
        }
    }

}
