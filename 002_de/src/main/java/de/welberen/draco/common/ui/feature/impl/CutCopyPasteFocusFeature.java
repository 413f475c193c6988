/*
 * Provides one object that serves as the application's cut, copy and paste feature and forwards
 * each call to the focused component marked with the CUT_COPY_PASTE_ENABLED client property. A
 * focus-owner listener on the KeyboardFocusManager reacts to each focus move. It disposes the
 * hooks on the previously focused component, puts this object into the LookupModifiable again, and
 * asks the ReevaluateListener services from the global Lookup to hook the new component. Those
 * hooks, TableListener and TextListener, re-insert the object on selection, caret or model
 * changes. The canCut, canCopy and canPaste methods wrap the component's matching action in
 * LookupUpdateAction, so key-bound use also re-inserts the object, and then judge from the
 * selection or the clipboard. The cut, copy and paste methods fire the TransferHandler actions on
 * the marked component and re-insert the object afterwards.
 */
package de.welberen.draco.common.ui.feature.impl;

import de.welberen.draco.common.feature.CopyFeature;
import de.welberen.draco.common.feature.CutFeature;
import de.welberen.draco.common.feature.PasteFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.ui.table.editor.TextFieldTableCellEditor;
import de.welberen.draco.common.table.transferable.TableTransferHelper;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

import org.openide.util.Lookup;
import org.openide.util.WeakListeners;
import org.openide.util.lookup.ServiceProvider;

/**
 * Universal implementation of cut/copy/paste. It will delegate calls to the focused component.
 * 
 * JComponents that react on cut/copy/paste calls have to set the client property 
 * "CutCopyPasteFocusFeature.enabled" to Boolean.TRUE on themself.
 *
 */
public class CutCopyPasteFocusFeature implements CutFeature, CopyFeature, PasteFeature {

    private static final System.Logger LOG = System.getLogger(CutCopyPasteFocusFeature.class.getName());
    /**
     * property-key to mark a component to use this feature
     */
    public static final String CUT_COPY_PASTE_ENABLED = "CutCopyPasteFocusFeature.enabled";
    /**
     * Kept in a field because the focus manager holds the listener only weakly through
     * WeakListeners; it stays registered for as long as this feature is reachable.
     */
    private final PropertyChangeListener pcl;

    /**
     * Re-inserts this feature into the LookupModifiable. It is shared by cut(), copy(), paste()
     * and every LookupUpdateAction wrapper.
     */
    private final Runnable updater;

    /**
     * Create feature that replaces itself in the given lookup on focus changes.
     * @param lookupModifiable to replace lookup-item
     */
    public CutCopyPasteFocusFeature(final LookupModifiable lookupModifiable) {
        super();
        this.updater = new Runnable() {

            @Override
            public void run() {
                lookupModifiable.replaceLookupItem(CutCopyPasteFocusFeature.this);
            }
        };
        // Holds at most one disposer, for the component hooked last, and runs it before hooking
        // the next one, so listeners do not pile up on components that have lost focus.
        this.pcl = new PropertyChangeListener() {
            private Runnable removeRunnable = null;
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // avoid race conditions
                synchronized(evt.getSource()) {
                    // simply disconnect the last listener
                    if(null != removeRunnable) {
                        removeRunnable.run();
                        removeRunnable = null;
                    }
                    // just in case, interested parties also listen to this event
                    lookupModifiable.replaceLookupItem(CutCopyPasteFocusFeature.this);
                    // get the currently focues component
                    JComponent focusComponent = getFocusComponent();
                    if(null != focusComponent) {
                        // Services are tried in Lookup order. The two shown here return null for
                        // components they do not handle, which lets the next service try. If no
                        // service handles the component, removeRunnable stays null and nothing is
                        // hooked until the next focus move.
                        for(final ReevaluateListener rl : Lookup.getDefault().lookupAll(ReevaluateListener.class)) {
                            removeRunnable = rl.addListener(focusComponent, lookupModifiable, CutCopyPasteFocusFeature.this);
                            if(null != removeRunnable) {
                                // the first listener that handles the component wins
                                break;
                            }
                        }
                    }
                }
            }
        };
        // Only changes of the focusOwner property trigger the listener, that is, each time
        // keyboard focus moves, including moves to no owner.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", 
                WeakListeners.propertyChange(pcl, KeyboardFocusManager.getCurrentKeyboardFocusManager())
            );
    }
    
    /**
     * Implementations should make themselves available in the lookup
     * for retrieval using Lookup.lookupAll(ReevaluateListener.class). They can then register
     * listeners to the focused component to fake the state-update.
     * 
     */
    public static interface ReevaluateListener {
        /**
         * Checks if the field should make it a useful addition to the lookup,
         * create the listener and register it to the given alterable. Return a Runnable
         * to dispose the registered listeners.
         * @param focusComponent currently focused component
         * @param lookupModifiable lookup that will be replaced
         * @param cpff instance available in the lookup that can be replace
         * @return a Runnable to unregister the registered listeners
         */
        Runnable addListener(JComponent focusComponent, LookupModifiable lookupModifiable, CutCopyPasteFocusFeature cpff);
    }
    
    /**
     * Register the table as a receiver for cut/copy/paste. Will replace the
     * lookup item on changes in selection, table model and cell editor.
     */
    @ServiceProvider(service = ReevaluateListener.class)
    final public static class TableListener implements ReevaluateListener {

        @Override
        public Runnable addListener(JComponent focusComponent, final LookupModifiable lookupModifiable, final CutCopyPasteFocusFeature cpff) {
            if(focusComponent instanceof JTable) {
                final JTable table = JTable.class.cast(focusComponent);
                final ListSelectionListener lsl = new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        lookupModifiable.replaceLookupItem(cpff);
                    }
                };
                final TableModelListener tml = new TableModelListener() {
                    @Override
                    public void tableChanged(TableModelEvent e) {
                        lookupModifiable.replaceLookupItem(cpff);
                    }
                };
                // listen for selection
                table.getSelectionModel().addListSelectionListener(lsl);
                // Column selection is a separate model; this listener catches selection moves that
                // only change the column.
                table.getColumnModel().getSelectionModel().addListSelectionListener(lsl);
                // listen for model changes
                table.getModel().addTableModelListener(tml);
                final Collection<Runnable> runnables = new ArrayList<>();
                // level down
                final int selectedColumn = table.getSelectedColumn();
                // With no selected column, getSelectedColumn gives -1 and no editor is looked up.
                // TableColumn.getCellEditor returns only an editor set on that column itself, and
                // null otherwise.
                final CellEditor cellEditor = selectedColumn < 0 ? null : table.getColumnModel().getColumn(selectedColumn).getCellEditor();
                if(cellEditor instanceof TextFieldTableCellEditor) {
                    final JComponent jc = JComponent.class.cast(TextFieldTableCellEditor.class.cast(cellEditor).getComponent());
                    for(ReevaluateListener rl : Lookup.getDefault().lookupAll(ReevaluateListener.class)) {
                        // The first service that accepts the editor component wins, and its
                        // disposer is added to the table's own clean-up.
                        Runnable removeRunnable = rl.addListener(jc, lookupModifiable, cpff);
                        if(null != removeRunnable) {
                            runnables.add(removeRunnable);
                            break;
                        }
                    }
                }
                // The disposer removes the three listener registrations, then runs each nested
                // disposer in its own try, so a failure is logged at WARNING and the remaining
                // disposers still run.
                return new Runnable() {
                    @Override
                    public void run() {
                        table.getSelectionModel().removeListSelectionListener(lsl);
                        table.getColumnModel().getSelectionModel().removeListSelectionListener(lsl);
                        table.getModel().removeTableModelListener(tml);
                        for(Runnable runnable : runnables) {
                            try {
                                runnable.run();
                            } catch(Throwable t) {
                                LOG.log(System.Logger.Level.WARNING, "", t);
                            }
                        }
                    }
                };
            }
            return null;
        }
        
    }
    
    /**
     * Register the text component as a receiver for cut/copy/paste. Will replace
     * the lookup item on caret changes.
     */
    @ServiceProvider(service = ReevaluateListener.class)
    final public static class TextListener implements ReevaluateListener {

        @Override
        public Runnable addListener(JComponent focusComponent, final LookupModifiable lookupModifiable, final CutCopyPasteFocusFeature cpff) {
            // For a JTextComponent, re-inserts the feature on every caret update, which includes
            // changes of the selection.
            if(focusComponent instanceof JTextComponent) {
                final JTextComponent jtc = JTextComponent.class.cast(focusComponent);
                final CaretListener cl = new CaretListener() {
                    @Override
                    public void caretUpdate(CaretEvent e) {
                        lookupModifiable.replaceLookupItem(cpff);
                    }
                };
                jtc.addCaretListener(cl);
                return new Runnable() {
                    @Override
                    public void run() {
                        jtc.removeCaretListener(cl);
                    }
                };
            }
            return null;
        }
    }
    
    @Override
    public boolean canCut() {
        JComponent focusComponent = getFocusComponent();
        final ActionMap actionMap = null == focusComponent ? null : focusComponent.getActionMap();
        if(null != actionMap) {
            // ActionMap.get also searches parent maps, so this test passes for a cut action bound
            // anywhere up the chain.
            if(null == actionMap.get(TransferHandler.getCutAction().getValue(Action.NAME))) {
                return false;
            }
            if(actionMap.get(TransferHandler.getCutAction().getValue(Action.NAME)) instanceof LookupUpdateAction) {
                // already wrapped
            } else {
                // Because get already consults the parents, the loop stops at the component's own
                // map, and the wrapper is put there, shadowing any inherited entry of that name.
                // Later calls find the LookupUpdateAction and skip wrapping, so the action is
                // wrapped once.
                ActionMap am = actionMap;
                while(null != am && null == am.get(TransferHandler.getCutAction().getValue(Action.NAME))) {
                    am = am.getParent();
                }
                if(null != am && null != am.get(TransferHandler.getCutAction().getValue(Action.NAME))) {
                    am.put(
                            TransferHandler.getCutAction().getValue(Action.NAME),
                            new LookupUpdateAction(am.get(TransferHandler.getCutAction().getValue(Action.NAME)), updater)
                    );
                }
            }
            // text component
            if(focusComponent instanceof JTextComponent) {
                final JTextComponent jtc = JTextComponent.class.cast(focusComponent);
                // Example: a field holding "hello" with characters 1 to 3 selected has start 1 and
                // end 3, so the result is true; a bare caret gives equal ends and false.
                return jtc.getSelectionStart() != jtc.getSelectionEnd();
            }
            // table
            if(focusComponent instanceof JTable) {
                // A table qualifies only when a TableTransferHelper is stored as client property
                // under its own class key and its canGetRows accepts the table. Any other
                // component type returns false here, even when it has a cut action.
                return focusComponent.getClientProperty(TableTransferHelper.class) instanceof TableTransferHelper &&
                        TableTransferHelper.class.cast(focusComponent.getClientProperty(TableTransferHelper.class)).canGetRows(JTable.class.cast(focusComponent));
            }
        }
        return false;
    }

    @Override
    public void cut() {
        final JComponent focusComponent = getFocusComponent();
        Action action = TransferHandler.getCutAction();
        // The TransferHandler action takes its target from the event source, so the marked
        // component is acted on rather than the raw focus owner. With no marked component the
        // source is null and the ActionEvent constructor throws IllegalArgumentException, so
        // canCut should be checked first.
        action.actionPerformed(new ActionEvent(focusComponent, ActionEvent.ACTION_PERFORMED, String.valueOf(action.getValue(Action.NAME))));
        updater.run();
    }

    @Override
    public boolean canCopy() {
        // Follows the same wrapping and the same text and table rules as canCut, under the copy
        // action's name.
        JComponent focusComponent = getFocusComponent();
        final ActionMap actionMap = null == focusComponent ? null : focusComponent.getActionMap();
        if(null != actionMap) {
            if(null == actionMap.get(TransferHandler.getCopyAction().getValue(Action.NAME))) {
                return false;
            }
            if(actionMap.get(TransferHandler.getCopyAction().getValue(Action.NAME)) instanceof LookupUpdateAction) {
                // already wrapped
            } else {
                ActionMap am = actionMap;
                while(null != am && null == am.get(TransferHandler.getCopyAction().getValue(Action.NAME))) {
                    am = am.getParent();
                }
                if(null != am && null != am.get(TransferHandler.getCopyAction().getValue(Action.NAME))) {
                    am.put(
                            TransferHandler.getCopyAction().getValue(Action.NAME),
                            new LookupUpdateAction(am.get(TransferHandler.getCopyAction().getValue(Action.NAME)), updater)
                    );
                }
            }
            // text component
            if(focusComponent instanceof JTextComponent) {
                final JTextComponent jtc = JTextComponent.class.cast(focusComponent);
                return jtc.getSelectionStart() != jtc.getSelectionEnd();
            }
            // table
            if(focusComponent instanceof JTable) {
                return focusComponent.getClientProperty(TableTransferHelper.class) instanceof TableTransferHelper &&
                        TableTransferHelper.class.cast(focusComponent.getClientProperty(TableTransferHelper.class)).canGetRows(JTable.class.cast(focusComponent));
            }
        }
        return false;
    }

    @Override
    public void copy() {
        final JComponent focusComponent = getFocusComponent();
        Action action = TransferHandler.getCopyAction();
        // As in cut(), the marked component is the target, and the feature is re-inserted once the
        // action has run.
        action.actionPerformed(new ActionEvent(focusComponent, ActionEvent.ACTION_PERFORMED, String.valueOf(action.getValue(Action.NAME))));
        updater.run();
    }

    @Override
    public boolean canPaste() {
        // After the same wrapping step, paste needs a transfer handler, a clipboard from
        // SwingHelper and contents on that clipboard. The answer is the handler's canImport for
        // those contents, so unlike cut and copy this also applies to components that are neither
        // text nor tables.
        JComponent focusComponent = getFocusComponent();
        final ActionMap actionMap = null == focusComponent ? null : focusComponent.getActionMap();
        if(null != actionMap) {
            if(null == actionMap.get(TransferHandler.getPasteAction().getValue(Action.NAME))) {
                return false;
            }
            if(actionMap.get(TransferHandler.getPasteAction().getValue(Action.NAME)) instanceof LookupUpdateAction) {
                // already wrapped
            } else {
                ActionMap am = actionMap;
                while(null != am && null == am.get(TransferHandler.getPasteAction().getValue(Action.NAME))) {
                    am = am.getParent();
                }
                if(null != am && null != am.get(TransferHandler.getPasteAction().getValue(Action.NAME))) {
                    am.put(
                            TransferHandler.getPasteAction().getValue(Action.NAME),
                            new LookupUpdateAction(am.get(TransferHandler.getPasteAction().getValue(Action.NAME)), updater)
                    );
                }
            }
            if(null == actionMap.get(TransferHandler.getPasteAction().getValue(Action.NAME))) {
                return false;
            }
            if(null == focusComponent.getTransferHandler()) {
                return false;
            }
            final Clipboard clipboard = SwingHelper.getClipboard(focusComponent);
            if(null == clipboard) {
                return false;
            }
            // A null result means the clipboard holds nothing, so nothing can be pasted.
            final Transferable transferable = clipboard.getContents(null);
            if(null == transferable) {
                return false;
            }
            TransferHandler h = focusComponent.getTransferHandler();
            return h.canImport(new TransferHandler.TransferSupport(focusComponent, transferable));
        }
        return false;
    }
    
    @Override
    public void destroy() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void paste() {
        final JComponent focusComponent = getFocusComponent();
        Action action = TransferHandler.getPasteAction();
        // As in cut(), the marked component is the target, and the feature is re-inserted once the
        // action has run.
        action.actionPerformed(new ActionEvent(focusComponent, ActionEvent.ACTION_PERFORMED, String.valueOf(action.getValue(Action.NAME))));
        updater.run();
    }
    
    private JComponent getFocusComponent() {
        // Walks up from the focus owner, the owner itself included, to the nearest JComponent
        // whose CUT_COPY_PASTE_ENABLED property equals Boolean.TRUE; a String "true" does not
        // match. Example: an unmarked editor inside a marked JTable yields the table.
        Component focusComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        while(null != focusComponent) {
            if(focusComponent instanceof JComponent) {
                JComponent jc = JComponent.class.cast(focusComponent);
                if(Boolean.TRUE.equals(jc.getClientProperty(CUT_COPY_PASTE_ENABLED))) {
                    return jc;
                }
            }
            focusComponent = focusComponent.getParent();
        }
        // Falls back to the permanent focus owner, which Swing keeps while focus is only lent for
        // a while, for example to a menu. It returns null when neither chain holds a marked
        // component.
        focusComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        while(null != focusComponent) {
            if(focusComponent instanceof JComponent) {
                JComponent jc = JComponent.class.cast(focusComponent);
                if(Boolean.TRUE.equals(jc.getClientProperty(CUT_COPY_PASTE_ENABLED))) {
                    return jc;
                }
            }
            focusComponent = focusComponent.getParent();
        }
        return null;
    }
    
    /**
     * Enabled state, values and property listeners all go to the delegate, so key bindings and
     * menus see the original action. Only actionPerformed adds a re-insertion of the feature.
     */
    private static class LookupUpdateAction extends AbstractAction {
        private final Action delegate;
        private final Runnable updater;
        LookupUpdateAction(Action delegate, Runnable updater) {
            this.delegate = delegate;
            this.updater = updater;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            delegate.actionPerformed(e);
            // Runs after the delegate, so the lookup is replaced once the transfer has taken
            // place.
            updater.run();
        }

        @Override
        public void setEnabled(boolean b) {
            delegate.setEnabled(b);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            delegate.removePropertyChangeListener(listener);
        }

        @Override
        public void putValue(String key, Object value) {
            delegate.putValue(key, value);
        }

        @Override
        public boolean isEnabled() {
            return delegate.isEnabled();
        }

        @Override
        public Object getValue(String key) {
            return delegate.getValue(key);
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            delegate.addPropertyChangeListener(listener);
        }
    
    }
}
