/*
 * Offers cut, copy and paste for whichever Swing component holds keyboard focus, and runs each
 * command through that component's TransferHandler actions. A focus-owner listener on the
 * KeyboardFocusManager puts this feature back into the LookupModifiable on every focus change. It
 * then asks the registered ReevaluateListener services to attach change listeners to the new
 * component, after detaching those on the previous one. The can* methods find their target by
 * walking up from the focus owner to the nearest component flagged with CUT_COPY_PASTE_ENABLED.
 * They also wrap that component's cut, copy or paste action in LookupUpdateAction, so transfers
 * started by keystrokes refresh the lookup as well.
 */
package de.welberen.draco.common.ui.feature.impl;

import de.welberen.draco.common.feature.CopyFeature;
import de.welberen.draco.common.feature.CutFeature;
import de.welberen.draco.common.feature.PasteFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.ui.table.editor.TextFieldTableCellEditor;
import de.welberen.draco.common.ui.table.transferable.TableTransferHelper;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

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

/**
 * Eine Komponente der der Zwischenablagen Befehle (Copy, Cut, Paste), die
 * abhängig vom Tastatur-Fokus ist.
 */
public class CutCopyPasteFocusFeature implements CutFeature, CopyFeature, PasteFeature {

    /**
     * Used only by the remover built in TableListener, to log failures of nested removers without
     * stopping the others.
     */
    private static final Logger LOG = Logger.getLogger(CutCopyPasteFocusFeature.class.getName());

    /**
     * Client property key; only a component whose value under this key equals Boolean.TRUE is
     * picked by getFocusComponent, so a missing key or Boolean.FALSE both mean disabled.
     */
    public static final String CUT_COPY_PASTE_ENABLED = "CutCopyPasteFocusFeature.enabled";
    /**
     * Kept in a field because the focus manager only holds a weak wrapper of it; without this
     * strong reference the listener could be collected and focus changes would stop updating the
     * lookup.
     */
    private final PropertyChangeListener pcl;
    /**
     * Passes this instance to replaceLookupItem again; shared by the cut, copy and paste methods
     * and by every LookupUpdateAction wrapper.
     */
    private final Runnable updater;

    /**
     * Registers the focus listener at once, so the instance starts tracking focus changes as soon
     * as it is constructed.
     */
    public CutCopyPasteFocusFeature(final LookupModifiable lookupModifiable) {
        updater = new Runnable() {
            @Override
            public void run() {
                lookupModifiable.replaceLookupItem(CutCopyPasteFocusFeature.this);
            }
        };
        pcl = new PropertyChangeListener() {

            // Detaches the listeners that a ReevaluateListener attached to the previous focus
            // component; null when nothing is attached.
            private Runnable removeRunnable = null;

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Locks on the event source so that detaching the old listeners and attaching new
                // ones happen as one step if events overlap.
                synchronized (evt.getSource()) {
                    // The old listeners must be removed before new ones are added, or components
                    // that lost focus would keep pushing lookup updates.
                    if (null != removeRunnable) {
                        removeRunnable.run();
                        removeRunnable = null;
                    }
                    // Republished on every focus change, including when focus moves to a component
                    // without the enabled flag, so the can* results can change to false.
                    lookupModifiable.replaceLookupItem(CutCopyPasteFocusFeature.this);
                    JComponent focusComponent = getFocusComponent();
                    if (null != focusComponent) {
                        // Only the first service that returns a non-null remover is used; for
                        // example, TextListener returns null for a JTable, so TableListener gets
                        // its turn.
                        for (ReevaluateListener rl : Lookup.getDefault().lookupAll(ReevaluateListener.class)) {
                            removeRunnable = rl.addListener(focusComponent, lookupModifiable, CutCopyPasteFocusFeature.this);
                            if (null != removeRunnable) {
                                break;
                            }
                        }
                    }
                }
            }
        };
        // Listens only to the "focusOwner" property, and through a weak listener so the manager
        // does not keep this feature alive.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(
                "focusOwner",
                WeakListeners.propertyChange(pcl, KeyboardFocusManager.getCurrentKeyboardFocusManager()));
    }

    /**
     * Returns false unless the flagged focus component has a cut entry in its action map; text
     * components also need a non-empty selection, and tables need a TableTransferHelper client
     * property whose canGetRows is true. Any other component type yields false.
     */
    @Override
    public boolean canCut() {
        JComponent focusComponent = getFocusComponent();
        ActionMap actionMap = (null == focusComponent) ? null : focusComponent.getActionMap();
        if (null == actionMap) {
            return false;
        }
        if (null == actionMap.get(TransferHandler.getCutAction().getValue(Action.NAME))) {
            return false;
        }
        // The isInstance check prevents wrapping twice: once the wrapper is stored, later lookups
        // through the same map return it.
        if (!LookupUpdateAction.class.isInstance(actionMap.get(TransferHandler.getCutAction().getValue(Action.NAME)))) {
            ActionMap am = actionMap;
            // ActionMap.get also searches parent maps, so this walks up to the map that really
            // holds the entry; the wrapper is stored there so the lookup result above changes.
            while (null != am && null == am.get(TransferHandler.getCutAction().getValue(Action.NAME))) {
                am = am.getParent();
            }
            if (null != am && null != am.get(TransferHandler.getCutAction().getValue(Action.NAME))) {
                // Replaces the stored action with a wrapper that delegates to it and then runs
                // updater, so a cut fired by a key binding also refreshes the lookup.
                am.put(TransferHandler.getCutAction().getValue(Action.NAME), new LookupUpdateAction(am.get(TransferHandler.getCutAction().getValue(Action.NAME)), updater));
            }
        }
        // Equal selection start and end means only a caret with no selected text, so nothing to
        // cut.
        if (focusComponent instanceof JTextComponent) {
            JTextComponent jtc = JTextComponent.class.cast(focusComponent);
            return jtc.getSelectionStart() != jtc.getSelectionEnd();
        } else if (focusComponent instanceof JTable) {
            // The helper is expected as a client property keyed by the TableTransferHelper class
            // itself; any other value or none means cut is unavailable.
            return (focusComponent.getClientProperty(TableTransferHelper.class) instanceof TableTransferHelper)
                    ? TableTransferHelper.class.cast(focusComponent.getClientProperty(TableTransferHelper.class)).canGetRows(JTable.class.cast(focusComponent))
                    : false;
        }
        return false;
    }

    /**
     * Passes the focus component as the event source, since the shared TransferHandler action
     * works on the source component. A null focus component makes the ActionEvent constructor
     * throw IllegalArgumentException, so call this only after canCut returned true.
     */
    @Override
    public void cut() {
        final JComponent focusComponent = getFocusComponent();
        Action action = TransferHandler.getCutAction();
        action.actionPerformed(new ActionEvent(focusComponent, ActionEvent.ACTION_PERFORMED, String.valueOf(action.getValue(Action.NAME))));
        updater.run();
    }

    /**
     * Same checks and action wrapping as canCut, applied to the copy action.
     */
    @Override
    public boolean canCopy() {
        JComponent focusComponent = getFocusComponent();
        ActionMap actionMap = (null == focusComponent) ? null : focusComponent.getActionMap();
        if (null == actionMap) {
            return false;
        }
        if (null == actionMap.get(TransferHandler.getCopyAction().getValue(Action.NAME))) {
            return false;
        }
        if (!LookupUpdateAction.class.isInstance(actionMap.get(TransferHandler.getCopyAction().getValue(Action.NAME)))) {
            ActionMap am = actionMap;
            while (null != am && null == am.get(TransferHandler.getCopyAction().getValue(Action.NAME))) {
                am = am.getParent();
            }
            if (null != am && null != am.get(TransferHandler.getCopyAction().getValue(Action.NAME))) {
                am.put(TransferHandler.getCopyAction().getValue(Action.NAME), new LookupUpdateAction(am.get(TransferHandler.getCopyAction().getValue(Action.NAME)), updater));
            }
        }
        if (focusComponent instanceof JTextComponent) {
            JTextComponent jtc = JTextComponent.class.cast(focusComponent);
            return jtc.getSelectionStart() != jtc.getSelectionEnd();
        } else if (focusComponent instanceof JTable) {
            return (focusComponent.getClientProperty(TableTransferHelper.class) instanceof TableTransferHelper)
                    ? TableTransferHelper.class.cast(focusComponent.getClientProperty(TableTransferHelper.class)).canGetRows(JTable.class.cast(focusComponent))
                    : false;
        }
        return false;
    }

    /**
     * Same procedure as cut but with the shared copy action; updater runs afterwards so the paste
     * state is re-queried too.
     */
    @Override
    public void copy() {
        final JComponent focusComponent = getFocusComponent();
        Action action = TransferHandler.getCopyAction();
        action.actionPerformed(new ActionEvent(focusComponent, ActionEvent.ACTION_PERFORMED, String.valueOf(action.getValue(Action.NAME))));
        updater.run();
    }

    /**
     * Paste needs no selection; instead, the component's TransferHandler must accept the current
     * clipboard contents.
     */
    @Override
    public boolean canPaste() {
        JComponent focusComponent = getFocusComponent();
        ActionMap actionMap = (null == focusComponent) ? null : focusComponent.getActionMap();
        if (null == actionMap) {
            return false;
        }
        if (null == actionMap.get(TransferHandler.getPasteAction().getValue(Action.NAME))) {
            return false;
        }
        if (!LookupUpdateAction.class.isInstance(actionMap.get(TransferHandler.getPasteAction().getValue(Action.NAME)))) {
            ActionMap am = actionMap;
            while (null != am && null == am.get(TransferHandler.getPasteAction().getValue(Action.NAME))) {
                am = am.getParent();
            }
            if (null != am && null != am.get(TransferHandler.getPasteAction().getValue(Action.NAME))) {
                am.put(TransferHandler.getPasteAction().getValue(Action.NAME), new LookupUpdateAction(am.get(TransferHandler.getPasteAction().getValue(Action.NAME)), updater));
            }
        }
        if (null == actionMap.get(TransferHandler.getPasteAction().getValue(Action.NAME))) {
            return false;
        }

        // Without a TransferHandler there is nothing that could import the contents, so paste is
        // refused.
        if (null == focusComponent.getTransferHandler()) {
            return false;
        }
        // The clipboard comes from SwingHelper for this component; a null result makes paste
        // unavailable.
        Clipboard clipboard = SwingHelper.getClipboard(focusComponent);
        if (null == clipboard) {
            return false;
        }
        // The requestor argument is null because only the Transferable is needed; an empty
        // clipboard yields null and therefore false.
        Transferable transferable = clipboard.getContents(null);
        if (null == transferable) {
            return false;
        }
        // Lets the handler decide from the contents; for example, a handler that rejects the
        // offered data flavors turns paste off.
        return focusComponent.getTransferHandler().canImport(new TransferHandler.TransferSupport(focusComponent, transferable));
    }

    @Override
    public void destroy() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void paste() {
        final JComponent focusComponent = getFocusComponent();
        Action action = TransferHandler.getPasteAction();
        action.actionPerformed(new ActionEvent(focusComponent, ActionEvent.ACTION_PERFORMED, String.valueOf(action.getValue(Action.NAME))));
        updater.run();
    }

    /**
     * Picks the innermost flagged JComponent, starting at the focus owner and climbing parents. If
     * a text field sits in a panel and only the panel has the flag, the panel is returned.
     */
    private JComponent getFocusComponent() {
        Component component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        while (null != component) {
            if (component instanceof JComponent) {
                JComponent jc = JComponent.class.cast(component);
                if (Boolean.TRUE.equals(jc.getClientProperty(CUT_COPY_PASTE_ENABLED))) {
                    return jc;
                }
            }
            component = component.getParent();
        }
        // The permanent focus owner is tried second, for when the current focus owner is null or
        // has no flagged ancestor.
        component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        while (null != component) {
            if (component instanceof JComponent) {
                JComponent jc = JComponent.class.cast(component);
                if (Boolean.TRUE.equals(jc.getClientProperty(CUT_COPY_PASTE_ENABLED))) {
                    return jc;
                }
            }
            component = component.getParent();
        }
        return null;
    }

    /**
     * Wraps a component's transfer action so that, after it runs, updater runs as well; enabled
     * state, values and listeners all live on the delegate.
     */
    private static class LookupUpdateAction extends AbstractAction {

        private final Action delegate;
        private final Runnable updater;

        LookupUpdateAction(Action delegate, Runnable updater) {
            this.delegate = delegate;
            this.updater = updater;
        }

        /**
         * The delegate runs first so the lookup is refreshed only after the transfer has changed
         * selection or contents.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            delegate.actionPerformed(e);
            updater.run();
        }

        /**
         * These overrides make the wrapper reflect and change the delegate's state instead of
         * AbstractAction's own fields, so callers see one consistent action.
         */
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

    /**
     * Service contract found through the default Lookup: returns a Runnable that removes whatever
     * listeners it attached to the component, or null when it does not handle that component type.
     */
    public static interface ReevaluateListener {

        Runnable addListener(JComponent focusComponent, LookupModifiable lookupModifiable, CutCopyPasteFocusFeature cpff);
    }

    /**
     * Handles text components: every caret move, and so every selection change, republishes the
     * feature so canCut and canCopy are asked again.
     */
    public static final class TextListener implements ReevaluateListener {

        @Override
        public Runnable addListener(JComponent focusComponent, final LookupModifiable lookupModifiable, final CutCopyPasteFocusFeature cpff) {
            // Returns null for anything else, so the caller goes on to the next service.
            if (focusComponent instanceof JTextComponent) {
                final JTextComponent jtc = JTextComponent.class.cast(focusComponent);
                final CaretListener cl = new CaretListener() {
                    @Override
                    public void caretUpdate(CaretEvent e) {
                        lookupModifiable.replaceLookupItem(cpff);
                    }
                };
                jtc.addCaretListener(cl);
                // The remover captures the same listener instance, which removeCaretListener needs
                // to find and remove it.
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

    /**
     * Handles tables: changes to row selection, column selection and model data republish the
     * feature, and an active text cell editor is watched as well.
     */
    public static final class TableListener implements ReevaluateListener {

        @Override
        public Runnable addListener(JComponent focusComponent, final LookupModifiable lookupModifiable, final CutCopyPasteFocusFeature cpff) {
            if (focusComponent instanceof JTable) {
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

                // Row and column selection share one listener, since either can change what
                // canGetRows reports.
                table.getSelectionModel().addListSelectionListener(lsl);
                table.getColumnModel().getSelectionModel().addListSelectionListener(lsl);
                table.getModel().addTableModelListener(tml);

                final Collection<Runnable> runnables = new ArrayList<Runnable>();
                // getSelectedColumn returns -1 when no column is selected, and then no editor is
                // looked up.
                int selectedColumn = table.getSelectedColumn();
                CellEditor cellEditor = selectedColumn < 0 ? null : table.getColumnModel().getColumn(selectedColumn).getCellEditor();
                // Only a TextFieldTableCellEditor has its component watched; any other editor, or
                // none, adds no nested listener.
                if (cellEditor instanceof TextFieldTableCellEditor) {
                    JComponent jc = JComponent.class.cast(((TextFieldTableCellEditor) cellEditor).getComponent());
                    // Reuses the service chain on the editor component, usually reaching
                    // TextListener, and keeps only the first non-null remover.
                    for (ReevaluateListener rl : Lookup.getDefault().lookupAll(ReevaluateListener.class)) {
                        Runnable removeRunnable = rl.addListener(jc, lookupModifiable, cpff);
                        if (null != removeRunnable) {
                            runnables.add(removeRunnable);
                            break;
                        }
                    }
                }

                // Detaches the three table listeners, then runs the nested removers that were
                // collected.
                return new Runnable() {
                    @Override
                    public void run() {
                        table.getSelectionModel().removeListSelectionListener(lsl);
                        table.getColumnModel().getSelectionModel().removeListSelectionListener(lsl);
                        table.getModel().removeTableModelListener(tml);
                        for (Runnable runnable : runnables) {
                            // Each nested remover is guarded so a failing one is logged and does
                            // not interrupt the table cleanup.
                            try {
                                runnable.run();
                            } catch (Throwable t) {
                                LOG.log(Level.WARNING, null, t);
                            }
                        }
                    }
                };
            }
            return null;
        }
    }
}
