/*
 * Wraps the combo box's current editor so that typing filters the list. Any non-modifier key opens
 * the popup, and each document change pushes the editor text into the combo box as its selected
 * item, which a FilterComboBoxModel uses as filter text. Enter or focus loss asks that model to
 * validate the input. Items shown in the text field go through the ObjectTransformer, while
 * getItem returns the wrapped editor's text. Pressing the arrow button while the popup is closed
 * resets the model so the full list shows. The constructor must run before the combo box's editor
 * is replaced, since it wraps whatever editor is current.
 */
package de.welberen.draco.common.combobox.filter;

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

/**
 * Default combo box editor for filter input.
 * <p>
 *  This class is used by {@code FilterableComboBox} as the
 *  default editor. It adds the necessary {@code KeyListener}/
 *  {@code DocumentListener} to the underlying editor for opening
 *  the drop down list when typing and updating the list model.
 * </p>
 */
public class FilterComboBoxEditor implements ComboBoxEditor {

    /**
     * Client property set to true on the combo box while the maximum row count is toggled to
     * refresh the popup, so listeners can tell this toggle from a real change.
     */
    public static final String POPUP_UPDATE = "FilterComboBoxEditor.PopupUpdate";

    /**
     * The combo box's editor at construction time; all ComboBoxEditor calls are delegated to it.
     */
    private final ComboBoxEditor wrapped;
    private final ObjectTransformer transformer;

    public FilterComboBoxEditor(JComboBox cmb, final ObjectTransformer transformer) {
        wrapped = cmb.getEditor();
        this.transformer = transformer;

        // The wrapped editor component must be a JTextComponent, or the cast in getTextComponent
        // fails here.
        getTextComponent().addFocusListener(new FilterComboBoxEditor.FocusAdapter(getTextComponent()));
        getTextComponent().addKeyListener(new FilterComboBoxEditor.KeyAdapter(cmb));
        getTextComponent().getDocument().addDocumentListener(new FilterComboBoxEditor.DocumentAdapter(cmb));
        // Registers this editor with the single shared validator, which counts attachments.
        InputValidator.install(wrapped);
        installResetter(cmb);
    }

    /**
     * Add an {@code ChangeListener} to the first {@code JButton} found within the given {@code JComboBox}.
     *
     * @param   comboBox
     *          the parent component
     */
    private void installResetter(JComboBox comboBox) {
        // Only the first JButton child gets the listener; with none, nothing is installed.
        for (Component comp : comboBox.getComponents()) {
            if (comp instanceof JButton) {
                final ButtonModel buttonModel = ((JButton) comp).getModel();
                buttonModel.addChangeListener(new ChangeListener() {

                    @Override
                    public void stateChanged(ChangeEvent e) {
                        // A press with the popup closed resets the filter, so opening from the
                        // button shows every value instead of the last filtered subset.
                        if (buttonModel.isPressed() && !comboBox.isPopupVisible()) {
                            if (comboBox.getModel() instanceof FilterComboBoxModel) {
                                ((FilterComboBoxModel)comboBox.getModel()).reset();
                            }
                        }
                    }
                });

                break;
            }
        }
    }

    private JTextComponent getTextComponent() {
        return (JTextComponent) wrapped.getEditorComponent();
    }

    @Override
    public Component getEditorComponent() {
        return wrapped.getEditorComponent();
    }

    @Override
    public void setItem(Object anObject) {
        // The text field shows the transformed form of the item, but getItem returns that text
        // rather than the original object, so the combo box later selects by text.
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

        private JTextComponent textComponent;

        public FocusAdapter(JTextComponent textComponent) {
            this.textComponent = textComponent;
        }

        @Override
        public void focusGained(FocusEvent e) {
            // select the entire content when the component gets the focus
            textComponent.setCaretPosition(textComponent.getText().length());
            // Placing the caret at the end and then moving it to 0 selects the whole text with the
            // caret at the start.
            textComponent.moveCaretPosition(0);
        }

    }

    private static final class KeyAdapter extends java.awt.event.KeyAdapter {

        private JComboBox comboBox;

        public KeyAdapter(JComboBox comboBox) {
            this.comboBox = comboBox;
        }

        @Override
        public void keyPressed(KeyEvent keyEvent) {
            // Action keys such as arrows, Home or function keys are left to the combo box's own
            // navigation.
            if (keyEvent.isActionKey()) {
                return;
            }

            // something else than action keys
            if (comboBox.isDisplayable()) {
                // Only a closed popup is opened; while it is open, keys just edit the text.
                if (!comboBox.isPopupVisible()) {
                    // check if the key was a "modifier" key
                    final int keyCode = keyEvent.getKeyCode();
                    if (keyCode == KeyEvent.VK_SHIFT
                            || keyCode == KeyEvent.VK_CONTROL
                            || keyCode == KeyEvent.VK_ALT) {
                        return;
                    }
                    if (keyCode == KeyEvent.VK_ENTER
                            || keyCode == KeyEvent.VK_ESCAPE) {
                        // The ENTER/ESCAPE key should not open the popup
                        // list, if the list is currently not visible.
                        return;
                    }

                    // default key has been pressed, let's open the
                    // drop down list
                    comboBox.setPopupVisible(true);
                }
            }
        }

    }

    private static final class DocumentAdapter implements DocumentListener {

        private final JComboBox comboBox;

        public DocumentAdapter(JComboBox comboBox) {
            this.comboBox = comboBox;
        }

        private void setSelectedItem() {
            // Deferred to the event queue because the selection change can write back into the
            // editor's document, which a document does not allow during its own notification.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // save the previous count
                    int oldItemCount = comboBox.getItemCount();
                    // the selected item should always match the text
                    // entered in the text field
                    comboBox.setSelectedItem(comboBox.getEditor().getItem());

                    // the number of items may have changed, so the
                    // popup list has to be re-evaluated
                    int newItemCount = comboBox.getItemCount();
                    int maxRowCount = comboBox.getMaximumRowCount();
                    // The row count is toggled only when the popup is open, the item count changed
                    // and at least one count is below the maximum. For example, with 12 rows,
                    // going from 20 to 5 items resizes (5 < 12), but 30 to 15 does not, since both
                    // fill 12 rows. Setting 1 and then the old value makes the maximumRowCount
                    // property really change twice, so the popup re-evaluates its height.
                    if (comboBox.isPopupVisible()
                            && oldItemCount != newItemCount
                            && Math.min(oldItemCount, newItemCount) < maxRowCount) {
                        comboBox.putClientProperty(POPUP_UPDATE, true);
                        comboBox.setMaximumRowCount(1);
                        comboBox.setMaximumRowCount(maxRowCount);
                        comboBox.putClientProperty(POPUP_UPDATE, false);
                    }
                }
            });
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            // Insertions, removals and attribute changes all lead to the same reselection.
            setSelectedItem();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            setSelectedItem();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            setSelectedItem();
        }

    }

    /**
     * One shared listener for all filter editors: Enter in the text field and loss of focus both
     * ask a FilterComboBoxModel to validate the typed text. refcount tracks attached editors, so
     * the instance is dropped once the last one detaches.
     */
    private static final class InputValidator implements ActionListener, FocusListener {

        private static InputValidator instance = null;

        private int refcount = 0;

        /** Creates a new instance of InputValidator */
        private InputValidator() { }

        public static void install(ComboBoxEditor editor) {
            if (null == instance) {
                instance = new InputValidator();
            }

            instance.attachTo(editor);
        }

        public static void uninstall(ComboBoxEditor editor) {
            // Expects a prior install; detaching returns the remaining count, and at 0 the shared
            // instance is discarded so the next install creates a new one.
            assert instance != null : "Unregister asymmetrically called";
            if (0 == instance.detachFrom(editor)) {
                instance = null;
            }
        }

        private void attachTo(ComboBoxEditor editor) {
            editor.getEditorComponent().addFocusListener(this);
            editor.addActionListener(this);
            refcount++;
        }

        private int detachFrom(ComboBoxEditor editor) {
            editor.getEditorComponent().removeFocusListener(this);
            editor.removeActionListener(this);
            return --refcount;
        }

        private void validate(JTextField tf) {
            // validate input of editable combo box
            if (tf.getParent() instanceof JComboBox) {
                JComboBox comboBox = (JComboBox) tf.getParent();
                if (comboBox.getModel() instanceof FilterComboBoxModel) {
                    ((FilterComboBoxModel) comboBox.getModel()).validate();
                }
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof JTextField) {
                validate((JTextField) e.getSource());
            }
        }

        /**
         * Only focus loss matters; gaining focus needs no validation.
         */
        @Override
        public void focusGained(FocusEvent e) {
        }

        @Override
        public void focusLost(FocusEvent e) {
            if (e.getSource() instanceof JTextField) {
                validate((JTextField) e.getSource());
            }
        }

    }

}
