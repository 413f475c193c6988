/*
 * Wraps a combo box's existing editor so that typing filters and reselects the list. The text
 * field shows items in transformed form, ordinary keys open the popup, and each document edit
 * later pushes the typed text into the combo's selection on the event thread. A shared validator
 * reacts to Enter and focus loss, and pressing the combo's button with the popup closed resets the
 * filter; both of these steps act only when the model is a FilterComboBoxModel.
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

public class FilterComboBoxEditor implements ComboBoxEditor {

    private final ComboBoxEditor wrapped;
    private ObjectTransformer transformer;
    public static final String POPUP_UPDATE = "FilterComboBoxEditor.PopupUpdate";

    /**
     * Must get the combo before its editor is replaced, since it takes over whatever editor the
     * combo holds now; getTextComponent casts that editor's component to a text component.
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
     * Hooks only the first JButton among the combo's children; pressing it while the popup is
     * closed restores the full list, so the popup opens unfiltered.
     */
    private void installResetter(final JComboBox comboBox) {
        for (Component comp : comboBox.getComponents()) {
            if (comp instanceof JButton) {
                final ButtonModel buttonModel = ((JButton) comp).getModel();
                buttonModel.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        if (buttonModel.isPressed() && !comboBox.isPopupVisible() && comboBox.getModel() instanceof FilterComboBoxModel) {
                            ((FilterComboBoxModel) comboBox.getModel()).reset();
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
        // The text field gets the transformed display form, while getItem returns the raw text, so
        // the model later receives Strings rather than list objects.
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
            textComponent.setCaretPosition(textComponent.getText().length());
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
            if (keyEvent.isActionKey()) {
                return;
            }
            if (comboBox.isDisplayable() && !comboBox.isPopupVisible()) {
                int keyCode = keyEvent.getKeyCode();
                if (keyCode == KeyEvent.VK_SHIFT || keyCode == KeyEvent.VK_CONTROL || keyCode == KeyEvent.VK_ALT) {
                    return;
                }
                if (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_ESCAPE) {
                    return;
                }
                comboBox.setPopupVisible(true);
            }
        }
    }

    private static final class DocumentAdapter implements DocumentListener {

        private JComboBox comboBox;

        public DocumentAdapter(JComboBox comboBox) {
            this.comboBox = comboBox;
        }

        /**
         * Deferred with invokeLater because the selection update can make the combo write back
         * into this document, and Swing does not allow a document to be changed from inside its
         * own listener.
         */
        private void setSelectedItem() {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    int oldItemCount = comboBox.getItemCount();
                    comboBox.setSelectedItem(comboBox.getEditor().getItem());
                    int newItemCount = comboBox.getItemCount();
                    int maxRowCount = comboBox.getMaximumRowCount();
                    // Resizes only when the count changed and the smaller count is under the row
                    // limit: with limit 8, going from 20 items to 3 resizes, 20 to 12 does not.
                    // Setting the limit to 1 and back makes the popup recompute its height, with
                    // POPUP_UPDATE set around the toggle.
                    if (comboBox.isPopupVisible() && oldItemCount != newItemCount && Math.min(oldItemCount, newItemCount) < maxRowCount) {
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
     * One instance serves every editor and counts attachments; on Enter or focus loss it asks the
     * combo's FilterComboBoxModel to replace typed text with a real list value.
     */
    private static final class InputValidator implements ActionListener, FocusListener {
        private static InputValidator INSTANCE = null;

        public static void install(ComboBoxEditor editor) {
            if (null == INSTANCE) {
                INSTANCE = new InputValidator();
            }
            INSTANCE.attachTo(editor);
        }

        public static void uninstall(ComboBoxEditor editor) {
            assert INSTANCE != null : "Unregister asymmetrically called";
            // The shared instance is dropped only when the count returns to 0, so the next install
            // creates a fresh one.
            if (INSTANCE.detachFrom(editor) == 0) {
                INSTANCE = null;
            }
        }

        private int refcount = 0;
        private InputValidator() {
            // Hidden
        }

        private void attachTo(ComboBoxEditor editor) {
            editor.getEditorComponent().addFocusListener(this);
            editor.addActionListener(this);
            ++refcount;
        }

        private int detachFrom(ComboBoxEditor editor) {
            editor.getEditorComponent().removeFocusListener(this);
            editor.removeActionListener(this);
            return --refcount;
        }

        private void validate(JTextField tf) {
            // Finds the combo through the text field's direct parent; if the field sits elsewhere,
            // nothing is validated.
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

        @Override
        public void focusGained(FocusEvent e) {}

        @Override
        public void focusLost(FocusEvent e) {
            if (e.getSource() instanceof JTextField) {
                validate((JTextField) e.getSource());
            }
        }
    }
}
