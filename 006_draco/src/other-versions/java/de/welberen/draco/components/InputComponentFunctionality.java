/*
 * Holds the change-tracking helpers for input components: a value counts as modified when it
 * differs from the baseline kept in the component's InputComponent.PROPERTY_VALUE client property.
 * The listener singletons hold no per-component state; they find their target through the event
 * source or a document property, so one instance can serve many components. They call
 * reevaluateChangeState, which fires InputComponent.modified and, for committing events such as a
 * selection, a permanent focus loss or an action, also InputComponent.changed.
 * FieldTouchedDocumentListener updates only the modified state while text is edited and signals
 * changed on key release.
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

    private InputComponentFunctionality() {
        // nothing to do
    }

    /**
     * Reevaluates if the value of the given component is different to the value passed to this method
     * and fires the modified property change, and the changed property change if requested.
     */
    static void reevaluateChangeState(JComponent component, Object value, boolean fireChanged) {
        // Old and new values are always opposite booleans, so the event fires every time;
        // listeners must read the new value, where true means the value differs from the baseline.
        final boolean modified = isModified(component, value);
        component.firePropertyChange("InputComponent.modified", !modified, modified);
        if (fireChanged) {
            component.firePropertyChange("InputComponent.changed", !modified, modified);
        }
    }

    /**
     * Checks whether the new value is different to the value stored at the component.
     *
     * @param component the dialog component to be checked
     * @return
     */
    static boolean isModified(final JComponent component, final Object newValue) {
        final Object oldValue = component.getClientProperty(InputComponent.PROPERTY_VALUE);
        return null == oldValue ? null != newValue : !oldValue.equals(newValue);
    }

    /**
     * Reacts only to selection, not to deselection, and only while the source has focus, so
     * selection changes made from code on an unfocused component are not reported.
     */
    public static final class FieldTouchedItemListener implements ItemListener {

        private static FieldTouchedItemListener INSTANCE = new FieldTouchedItemListener();

        private FieldTouchedItemListener() {
        }

        public static FieldTouchedItemListener getInstance() {
            return INSTANCE;
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            if (ItemEvent.SELECTED == e.getStateChange()
                    && e.getSource() instanceof JComponent
                    && e.getSource() instanceof InputComponent
                    && ((JComponent) JComponent.class.cast(e.getSource())).hasFocus()) { // only react when the component has the focus
                reevaluateChangeState((JComponent) JComponent.class.cast(e.getSource()), ((InputComponent) InputComponent.class.cast(e.getSource())).getValue(), true);
            }
        }
    }

    public static final class FieldTouchedDocumentListener extends KeyAdapter implements DocumentListener {

        private static FieldTouchedDocumentListener INSTANCE = new FieldTouchedDocumentListener();

        private FieldTouchedDocumentListener() {
        }

        private static FieldTouchedDocumentListener getInstance() {
            return INSTANCE;
        }

        /**
         * Stores the input component as a document property, so the document callbacks, which only
         * see the document, can find the component to check.
         */
        public static void add(JTextComponent component, InputComponent inputComponent) {
            if (null != component && null != component.getDocument() && null != inputComponent) {
                component.getDocument().addDocumentListener(getInstance());
                component.getDocument().putProperty(InputComponentFunctionality.class, inputComponent);
                component.addKeyListener(getInstance());
            }
        }

        public static void add(JTextComponent component) {
            // Class.cast throws ClassCastException when the component is not an InputComponent.
            add(component, InputComponent.class.cast(component));
        }

        public static void remove(JTextComponent component) {
            if (null != component && null != component.getDocument()) {
                component.getDocument().removeDocumentListener(getInstance());
                component.getDocument().putProperty(InputComponentFunctionality.class, null);
                component.removeKeyListener(getInstance());
            }
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            // Typing and deleting update only the modified state; changed is left to keyReleased
            // and to focus loss.
            Object property = e.getDocument().getProperty(InputComponentFunctionality.class);
            if (property instanceof JComponent
                    && property instanceof InputComponent) {
                reevaluateChangeState((JComponent) JComponent.class.cast(property), ((InputComponent) InputComponent.class.cast(property)).getValue(), false);
            }
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            Object property = e.getDocument().getProperty(InputComponentFunctionality.class);
            if (property instanceof JComponent
                    && property instanceof InputComponent) {
                reevaluateChangeState((JComponent) JComponent.class.cast(property), ((InputComponent) InputComponent.class.cast(property)).getValue(), false);
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
            // Every key release except Enter reports changed without comparing any values.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                return;
            }
            final Object property = e.getComponent();
            if (property instanceof JComponent) {
                ((JComponent) property).firePropertyChange("InputComponent.changed", false, true);
            }
        }
    }

    /**
     * A permanent focus loss checks the value again and also fires changed; temporary losses are
     * ignored.
     */
    public static final class FieldChangedFocusListener extends FocusAdapter {

        private static FieldChangedFocusListener INSTANCE = new FieldChangedFocusListener();

        private FieldChangedFocusListener() {
        }

        public static FieldChangedFocusListener getInstance() {
            return INSTANCE;
        }

        @Override
        public void focusLost(FocusEvent e) {
            if (e.isTemporary()) {
                return;
            }
            if (e.getSource() instanceof JComponent && e.getSource() instanceof InputComponent) {
                reevaluateChangeState((JComponent) JComponent.class.cast(e.getSource()), ((InputComponent) InputComponent.class.cast(e.getSource())).getValue(), true);
            }
        }

    }

    /**
     * Moves focus forward on Tab and backward when Shift is held.
     */
    public static final class FocusTransferKeyListener extends KeyAdapter {

        private static FocusTransferKeyListener INSTANCE = new FocusTransferKeyListener();

        private FocusTransferKeyListener() {
        }

        public static FocusTransferKeyListener getInstance() {
            return INSTANCE;
        }

        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_TAB) {
                if (e.isShiftDown()) {
                    e.getComponent().transferFocusBackward();
                } else {
                    e.getComponent().transferFocus();
                }
            }
        }

    }

    /**
     * Treats every action event from an input component as committing, so changed is fired along
     * with modified.
     */
    public static final class SelectionChangedListener implements ActionListener {

        private static SelectionChangedListener INSTANCE = new SelectionChangedListener();

        private SelectionChangedListener() {
        }

        public static SelectionChangedListener getInstance() {
            return INSTANCE;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (e.getSource() instanceof JComponent && e.getSource() instanceof InputComponent) {
                reevaluateChangeState((JComponent) JComponent.class.cast(e.getSource()), ((InputComponent) InputComponent.class.cast(e.getSource())).getValue(), true);
            }
        }

    }

}
