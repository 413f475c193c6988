/*
 * Wires a table cell editor's component so that it takes focus when it joins a shown hierarchy and
 * ends or cancels editing on chosen events. install builds one EditorFocusRequester per call and
 * registers it as ancestor listener. By component type it is also registered as action, focus, key
 * or popup listener, and may receive a Worker that runs after focus is requested. Text fields and
 * the text field of a spinner's default editor react to Enter, focus loss and Escape; combo boxes
 * open their popup and react to it closing.
 */
package de.welberen.draco.common.table.editor.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.EnumSet;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public final class EditorUtility {

    /**
     * Chooses which events end editing: ACTION_PERFORMED stops it on a text field action,
     * FOCUS_LOST cancels it when the text field loses focus, COMBO_POPUP stops or cancels it when
     * a combo box popup closes. Escape cancels regardless of this choice.
     */
    public static enum Handler {
        ACTION_PERFORMED,
        FOCUS_LOST,
        COMBO_POPUP,
    }
    
    private EditorUtility() {
    }
    
    /**
     * At least one handler must be passed, because the requester copies them with EnumSet.copyOf,
     * which throws IllegalArgumentException for an empty list; duplicates collapse into one entry.
     */
    public static void install(final AbstractCellEditor editor, final Component component, final Handler... handlers) {
        final EditorFocusRequester efr = new EditorFocusRequester(editor, component, handlers);
        // Only a JComponent gets the ancestor listener; any other component gets no listener at
        // all.
        if (component instanceof JComponent) {
            final JComponent jc = JComponent.class.cast(component);
            jc.addAncestorListener(efr);
            if (jc instanceof JTextField) {
                handle(efr, JTextField.class.cast(jc));
            } else if (jc instanceof JSpinner) {
                handle(efr, JSpinner.class.cast(jc));
            } else if (jc instanceof JComboBox) {
                handle(efr, JComboBox.class.cast(jc));
            }
        }
    }
    
    private static void handle(final EditorFocusRequester efr, final JComboBox box) {
        box.addPopupMenuListener(efr);
        // Opening the popup is deferred with invokeLater so it runs after the ancestor event that
        // triggered it has been handled.
        efr.setWorker(new Worker() {
            @Override
            public void work() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        box.showPopup();
                    }
                });
            }
        });
    }

    private static void handle(final EditorFocusRequester efr, final JTextField tf) {
        tf.addActionListener(efr);
        tf.addFocusListener(efr);
        tf.addKeyListener(efr);
    }

    /**
     * The spinner itself gets only the ancestor listener; action, focus and key listeners go on
     * the text field inside its default editor.
     */
    private static void handle(final EditorFocusRequester efr, final JSpinner spinner) {
        {
            final JComponent editor = spinner.getEditor();
            if (editor instanceof JSpinner.DefaultEditor) {
                handle(efr, JSpinner.DefaultEditor.class.cast(editor).getTextField());
            }
        }
        
        // re-attach the listeners whenever the spinner gets a new editor
        spinner.addPropertyChangeListener("editor", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                // Editors that are not a DefaultEditor have no text field to wire and are ignored;
                // the replaced editor's text field keeps its listeners.
                if (pce.getNewValue() instanceof JSpinner.DefaultEditor) {
                    handle(efr, JSpinner.DefaultEditor.class.cast(pce.getNewValue()).getTextField());
                }
            }
        });
        
        // ancestorAdded first focuses the spinner itself; this worker then passes focus on to the
        // inner text field in a later event.
        efr.setWorker(new Worker() {
            @Override
            public void work() {
                final JComponent editor = spinner.getEditor();
                if (editor instanceof JSpinner.DefaultEditor) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JSpinner.DefaultEditor.class.cast(editor).getTextField().requestFocusInWindow();
                        }
                    });
                }
            }
        });
    }

    private static interface Worker {
        public void work();
    }
    
    private static class EditorFocusRequester extends FocusAdapter implements AncestorListener, ActionListener, PopupMenuListener, KeyListener  {

        private final AbstractCellEditor editor;
        private final Component comp;
        private final EnumSet<Handler> handlers;
        /**
         * Set by the combo and spinner branches of install; stays null for plain text fields,
         * where only focus is requested.
         */
        private Worker worker = null;

        protected EditorFocusRequester(final AbstractCellEditor editor, final Component comp, final Handler[] handlers) {
            this.editor = editor;
            this.comp = comp;
            this.handlers = EnumSet.copyOf(Arrays.asList(handlers));
        }

        public void setWorker(final Worker worker) {
            this.worker = worker;
        }

        @Override
        public void ancestorAdded(final AncestorEvent event) {
            comp.requestFocusInWindow();
            if (null != worker) {
                worker.work();
            }
        }

        @Override
        public void ancestorRemoved(final AncestorEvent event) {
        }

        @Override
        public void ancestorMoved(final AncestorEvent event) {
        }

        @Override
        public void focusLost(final FocusEvent event) {
            if (handlers.contains(Handler.FOCUS_LOST)) {
                editor.cancelCellEditing();
            }
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            if (handlers.contains(Handler.ACTION_PERFORMED)) {
                editor.stopCellEditing();
            }
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent event) {
            if (handlers.contains(Handler.COMBO_POPUP)) {
                editor.cancelCellEditing();
            }
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
            if (handlers.contains(Handler.COMBO_POPUP)) {
                editor.stopCellEditing();
            }
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        }

        @Override
        public void keyPressed(KeyEvent event) {
            // Escape cancels without checking the handler set, so it applies to every text field
            // wired here.
            if (KeyEvent.VK_ESCAPE == event.getKeyCode()) {
                editor.cancelCellEditing();
            }
        }

        @Override
        public void keyReleased(KeyEvent event) {
        }

        @Override
        public void keyTyped(KeyEvent event) {
        }

    }

}
