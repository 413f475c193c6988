/*
 * Wires a Swing component used inside a table cell editor so that it takes focus when it is shown
 * and so that chosen events end or cancel the edit. For each JComponent, install creates one
 * shared listener object and registers it as an ancestor listener. Depending on the component's
 * type, it also registers the listener for action, focus and key events on a text field (for a
 * spinner, on its editor's text field) or for popup events on a combo box. It can also set a
 * worker that runs right after the focus request. The handler set decides which events stop or
 * cancel editing, but Escape in a text field cancels editing whatever handlers are given.
 */
package de.welberen.draco.common.ui.table.editor.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.EnumSet;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public final class EditorUtility {
    
    // checkstyle: stop javadoc
    private interface Worker {
        public void work();
    }
    
    // checkstyle: resume javadoc
    
    /**
     * Defines different handler for editors.
     */
    public static enum Handler {
        
        /**
         * <code>ACTION_PERFORMED</code>, when an action occurred (e.g. {@link JTextField}).
         */
        ACTION_PERFORMED,
        
        /**
         * <code>FOCUS_LOST</code> (e.g. {@link JTextField}).
         */
        FOCUS_LOST,
        
        /**
         * <code>COMBO_POPUP</code>, when
         * <ul>
         * <li>popup was canceled</li>
         * <li>popup will become invisible</li>
         * </ul>
         */
        COMBO_POPUP;
    }
    
    private EditorUtility() {
    }
    
    /**
     * Install listener for {@link Component}.
     * <br/>
     * Will be installed:
     * <ul>
     * <li>{@link FocusListener}, for {@link Handler#FOCUS_LOST}</li>
     * <li>{@link ActionListener}, for {@link Handler#ACTION_PERFORMED}</li>
     * <li>{@link PopupMenuListener}, for {@link Handler#COMBO_POPUP}</li>
     * </ul>
     * 
     * @param editor
     * @param component
     * @param handlers
     */
    public static void install(AbstractCellEditor editor, Component component, Handler... handlers) {
        // The varargs are copied into an EnumSet, so duplicates collapse and order is irrelevant;
        // with no handlers, only Escape can end the edit.
        EditorFocusRequester efr = new EditorFocusRequester(editor, component, handlers);
        
        // A non-JComponent gets no listener at all, so the requester built above is simply
        // dropped.
        if (component instanceof JComponent) {
            JComponent jc = JComponent.class.cast(component);
            
            // Added for every JComponent, including types not matched below, which then only
            // receive the plain focus request.
            jc.addAncestorListener(efr);
            
            // JTextField subclasses such as formatted fields take this branch too.
            if (jc instanceof JTextField) {
                handle(efr, JTextField.class.cast(jc));
            } else if (jc instanceof JSpinner) {
                handle(efr, JSpinner.class.cast(jc));
            } else if (jc instanceof JComboBox) {
                handle(efr, JComboBox.class.cast(jc));
            }
        }
    }
    
    private static void handle(EditorFocusRequester efr, JComboBox box) {
        // popup and auto focus
        box.addPopupMenuListener(efr);
        // The popup is opened in a later event-queue turn, after the focus request has been
        // queued; closing it then fires the popup events that stop or cancel editing when
        // COMBO_POPUP is set.
        efr.setWorker(() -> SwingUtilities.invokeLater(() -> box.showPopup()));
    }
    
    /**
     * No worker is set here, so auto focus for a text field is just the requestFocusInWindow in
     * ancestorAdded.
     */
    private static void handle(EditorFocusRequester efr, JTextField tf) {
        // action, focus and auto focus
        tf.addActionListener(efr);
        tf.addFocusListener(efr);
        tf.addKeyListener(efr);
    }
    
    /**
     * Listeners go onto the spinner's inner text field, because that is the component that fires
     * the key, action and focus events.
     */
    private static void handle(EditorFocusRequester efr, JSpinner spinner) {
        // text field handler
        JComponent editor = spinner.getEditor();
        if (editor instanceof DefaultEditor) {
            handle(efr, DefaultEditor.class.cast(editor).getTextField());
        }
        // If the spinner's editor is replaced later, the new text field is wired too; the old
        // field keeps its listeners.
        spinner.addPropertyChangeListener("editor", pce -> {
            if (pce.getNewValue() instanceof DefaultEditor) {
                handle(efr, DefaultEditor.class.cast(pce.getNewValue()).getTextField());
            }
        });
        
        // and auto focus
        efr.setWorker(() -> {
            JComponent currentEditor = spinner.getEditor();
            if (currentEditor instanceof DefaultEditor) {
                SwingUtilities.invokeLater(() -> DefaultEditor.class.cast(currentEditor).getTextField().requestFocusInWindow());
            }
        });
    }
    
    // checkstyle: stop javadoc
    
    /**
     * Requests the focus for the editor component when it is shown and finishes or cancels the editing according to
     * the configured handlers.
     */
    private static class EditorFocusRequester extends FocusAdapter implements AncestorListener, ActionListener, PopupMenuListener, KeyListener {
        
        private final AbstractCellEditor editor;
        private final Component comp;
        /**
         * Mutable EnumSet filled once in the constructor and only read afterwards.
         */
        private final EnumSet<Handler> handlers;
        private Worker worker = null;
        
        protected EditorFocusRequester(AbstractCellEditor editor, Component comp, Handler[] handlers) {
            this.editor = editor;
            this.comp = comp;
            this.handlers = EnumSet.noneOf(Handler.class);
            this.handlers.addAll(Arrays.asList(handlers));
        }
        
        public void setWorker(Worker worker) {
            this.worker = worker;
        }
        
        /**
         * Runs whenever the component or one of its ancestors is added to a hierarchy or becomes
         * visible, for example each time the cell editor is placed in the table.
         */
        @Override
        public void ancestorAdded(AncestorEvent event) {
            // autofocus
            comp.requestFocusInWindow();
            if (null != worker) {
                worker.work();
            }
            
        }
        
        @Override
        public void ancestorRemoved(AncestorEvent event) {
            //Nothing to do here.
        }
        
        @Override
        public void ancestorMoved(AncestorEvent event) {
            //Nothing to do here.
        }
        
        /**
         * Cancels rather than stops, so the value typed before focus left is discarded.
         */
        @Override
        public void focusLost(FocusEvent event) {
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
            // Dismissing the popup without choosing discards the edit, while the following handler
            // commits it.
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
            // Not gated by the handler set; applies wherever the key listener is installed, which
            // is only text fields.
            if (KeyEvent.VK_ESCAPE == event.getKeyCode()) { //ESCAPE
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
