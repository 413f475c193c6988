/*
 * Wraps the combo box's existing editor to drive a filtering combo box: items are converted by the
 * ObjectTransformer before the wrapped editor shows them, and every other editor call is passed
 * straight through. Listeners on the editor's text component select the text on focus, open the
 * popup on typing, and after each text change select the typed text in the combo box, refreshing
 * the open popup when the item count changes. A press on the combo box's first child button resets
 * a FilterComboBoxModel while the popup is closed. A shared InputValidator calls validate on a
 * FilterComboBoxModel when the editor fires an action or loses focus.
 */
package de.welberen.draco.common.ui.combobox.filter;

import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;

import de.welberen.draco.common.transform.ObjectTransformer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonModel;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class FilterComboBoxEditor implements ComboBoxEditor {

    /**
     * Client property key that is set to true on the combo box only while the popup's row count is
     * re-applied after a filter change, then set back to false.
     */
    public static final String POPUP_UPDATE = "FilterComboBoxEditor.PopupUpdate"; // NOI18N

    /**
     * The editor the combo box held when this object was built; display, selection and action
     * listeners are all delegated to it.
     */
    private final ComboBoxEditor wrapped;
    private final ObjectTransformer transformer;

    /**
     * Must run before cmb.setEditor(this), because cmb.getEditor() is captured as the wrapped
     * editor; that editor's component must be a JTextComponent, or the cast in getTextComponent
     * fails. The validator is installed on the wrapped editor, which owns the shared component and
     * action listeners.
     */
    public FilterComboBoxEditor(JComboBox cmb, ObjectTransformer transformer) {
        this.wrapped = cmb.getEditor();
        this.transformer = transformer;
        getTextComponent().addFocusListener(new FocusAdapter(getTextComponent()));
        getTextComponent().addKeyListener(new KeyAdapter(cmb));
        getTextComponent().getDocument().addDocumentListener(new DocumentAdapter(cmb));
        InputValidator.install(wrapped);
        installResetter(cmb);
    }

    /**
     * Only the first JButton among the combo box's direct children gets the listener, because the
     * loop stops at it; combo boxes without a JButton child get no resetter.
     */
    private void installResetter(JComboBox comboBox) {
        for (Component comp : comboBox.getComponents()) {
            if (comp instanceof JButton) {
                final ButtonModel buttonModel = ((JButton) comp).getModel();
                buttonModel.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        // stateChanged fires for armed, rollover and pressed changes alike, so the
                        // isPressed check limits the reset to changes where the button is held
                        // down.
                        if (buttonModel.isPressed()) {
                            if (!comboBox.isPopupVisible() && comboBox.getModel() instanceof FilterComboBoxModel) {
                                ((FilterComboBoxModel) comboBox.getModel()).reset();
                            }
                        }
                    }
                });
                break;
            }
        }
    }

    private JTextComponent getTextComponent() {
        return (JTextComponent)wrapped.getEditorComponent();
    }

    @Override
    public Component getEditorComponent() {
        return wrapped.getEditorComponent();
    }

    @Override
    public void setItem(Object anObject) {
        // The transformer decides what the wrapped editor displays; getItem below returns whatever
        // the wrapped editor reports, with no reverse transformation applied.
        wrapped.setItem(transformer.transform(anObject));
    }

    @Override
    public Object getItem() {
        return wrapped.getItem();
    }

    @Override
    public void selectAll() {
        wrapped.selectAll();
    }

    @Override
    public void addActionListener(ActionListener l) {
        wrapped.addActionListener(l);
    }

    @Override
    public void removeActionListener(ActionListener l) {
        wrapped.removeActionListener(l);
    }

    private static final class FocusAdapter extends java.awt.event.FocusAdapter {
        private final JTextComponent textComponent;
        FocusAdapter(JTextComponent textComponent) {
            this.textComponent = textComponent;
        }
        @Override public void focusGained(FocusEvent e) {
            // Select the whole filter text on focus, so typing replaces it and it can still be edited.
            textComponent.setCaretPosition(textComponent.getText().length());
            // Placing the caret at the end and then moving it to 0 selects the whole text with the
            // caret at its start; for "abc" the selection spans 0 to 3.
            textComponent.moveCaretPosition(0);
        }
    }

    private static final class KeyAdapter extends java.awt.event.KeyAdapter {
        private final JComboBox comboBox;
        KeyAdapter(JComboBox comboBox) {
            this.comboBox = comboBox;
        }
        /**
         * Action keys such as arrows, Home or function keys never open the popup; other keys open
         * it only while the combo box is displayable and the popup is hidden, and Shift, Ctrl,
         * Alt, Enter and Escape are excluded, so typing a character shows the popup.
         */
        @Override public void keyPressed(KeyEvent keyEvent) {
            if (keyEvent.isActionKey()) { return; }
            if (comboBox.isDisplayable() && !comboBox.isPopupVisible()) {
                int keyCode = keyEvent.getKeyCode();
                if (keyCode == KeyEvent.VK_SHIFT) { return; }
                if (keyCode == KeyEvent.VK_CONTROL) { return; }
                if (keyCode == KeyEvent.VK_ALT) { return; }
                if (keyCode == KeyEvent.VK_ENTER) { return; }
                if (keyCode == KeyEvent.VK_ESCAPE) { return; }
                comboBox.setPopupVisible(true);
            }
        }
    }

    private static final class DocumentAdapter implements DocumentListener {
        private final JComboBox comboBox;
        DocumentAdapter(JComboBox comboBox) {
            this.comboBox = comboBox;
        }
        /**
         * Deferred to the event dispatch thread so the selection change, which may rewrite the
         * editor text, runs after the document notification has finished; setSelectedItem may
         * change the model's item count, which is measured before and after.
         */
        private void setSelectedItem() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    int oldItemCount = comboBox.getItemCount();
                    comboBox.setSelectedItem(comboBox.getEditor().getItem());
                    int newItemCount = comboBox.getItemCount();
                    int maxRowCount = comboBox.getMaximumRowCount();
                    // If the size of the list has changed, resetting the maximum row count makes the
                    // visible popup list pick up the changed data model.
                    //
                    // The POPUP_UPDATE client property marks this update, so the focus is not moved
                    // to the first item, which setMaximumRowCount would otherwise trigger.
                    if (comboBox.isPopupVisible()) {
                        if (oldItemCount != newItemCount) {
                            // The popup is refreshed only if the shorter of the two lists fits
                            // within the row limit; with a limit of 8, going from 20 items to 3
                            // gives min 3, so it refreshes, while 20 to 12 gives min 12 and the
                            // popup keeps showing 8 rows.
                            if (Math.min(oldItemCount, newItemCount) < maxRowCount) {
                                comboBox.putClientProperty(POPUP_UPDATE, true);
                                comboBox.setMaximumRowCount(1);
                                comboBox.setMaximumRowCount(maxRowCount);
                                comboBox.putClientProperty(POPUP_UPDATE, false);
                            }
                        }
                    }
                }
            });
        }
        /**
         * Insert, remove and attribute changes all lead to the same deferred selection update.
         */
        @Override public void changedUpdate(DocumentEvent e) {
            setSelectedItem();
        }
        @Override public void insertUpdate(DocumentEvent e) {
            setSelectedItem();
        }
        @Override public void removeUpdate(DocumentEvent e) {
            setSelectedItem();
        }
    }

    /**
     * Validates the filter model of the combo box when its editor fires an action
     * or loses the focus.
     */
    private static final class InputValidator implements ActionListener, FocusListener {
        
        /** shared instance for all editors **/
        private static InputValidator instance = null;
        
        /**
         * Counts attachTo calls minus detachFrom calls; the same editor installed twice counts
         * twice and receives the listeners twice.
         */
        private int refcount = 0;

        /**
         * prevent new instances
         */
        private InputValidator() {
        }

        /**
         * register an editor at the validator.
         *
         * @param editor	editor to register
         */
        public static void install(ComboBoxEditor editor) {
            // The shared validator is created lazily on the first install; all editors share this
            // one listener because validate finds the combo box through the event source.
            if (instance == null) instance = new InputValidator();
            instance.attachTo(editor);
        }

        /**
         * unregister the editor
         *
         * @param editor	editor to unregister
         */
        public static void uninstall(ComboBoxEditor editor) {
            assert instance != null:"Unregister asymmetrically called";
            // When the last attached editor is detached, the shared instance is dropped, so the
            // next install creates a fresh one with a count of zero.
            if (instance.detachFrom(editor) == 0) instance = null;
        }

        /**
         * attach to an editor
         * @param editor
         */
        private void attachTo(ComboBoxEditor editor) {
            editor.getEditorComponent().addFocusListener(this);
            editor.addActionListener(this);
            refcount++;
        }

        /**
         * detach from an editor
         * @param editor
         * @return the number of editors still attached
         */
        private int detachFrom(ComboBoxEditor editor) {
            editor.getEditorComponent().removeFocusListener(this);
            editor.removeActionListener(this);
            return --refcount;
        }

        
        /**
         * validate the component for current user input
         * @param tf
         */
        private void validate(JTextField tf) {
            // The text field is expected to be a direct child of its combo box; other parents and
            // models that are not a FilterComboBoxModel are ignored.
            if( tf.getParent() instanceof JComboBox ) {
                JComboBox comboBox = (JComboBox)tf.getParent();
                if( comboBox.getModel() instanceof FilterComboBoxModel ) {
                    ((FilterComboBoxModel)comboBox.getModel()).validate();
                }
            }
        }

        
        /**
         * receive ActionEvents.
         *
         * @param e	the action event
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            if (e.getSource() instanceof JTextField) {
                validate((JTextField) e.getSource());
            }
        }

        /**
         * receive FocusEvents.
         *
         * @param e	the focus event
         */
        @Override
        public void focusGained(final FocusEvent e) {
            // nop
        }

        /**
         * receive FocusEvents.
         *
         * @param e	the focus event
         */
        @Override
        public void focusLost(final FocusEvent e) {
            // Leaving the field validates the model the same way as an action does, so input is
            // checked even when it is not confirmed.
            if (e.getSource() instanceof JTextField) {
                validate((JTextField) e.getSource());
            }
        }
    }
}
