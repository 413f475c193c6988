/*
 * Offers cut, copy and paste for whichever focused Swing component, or an ancestor of it, carries
 * the enabled client property, and keeps this feature's item in a modifiable lookup current. A
 * focus-owner listener, registered in the constructor, refreshes that lookup item on every focus
 * change. It also detaches the listeners it put on the previous component and attaches a pluggable
 * reevaluate listener to the new one. The can-methods locate the component, wrap its transfer
 * action in a lookup-refreshing decorator the first time they see it, and then test the selection,
 * the table rows or the clipboard content. The action methods fire the standard TransferHandler
 * action with that component as source and refresh the lookup afterwards.
 */
package de.welberen.draco.common.feature.impl;

import de.welberen.draco.common.feature.CopyFeature;
import de.welberen.draco.common.feature.CutFeature;
import de.welberen.draco.common.feature.PasteFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.table.editor.TextFieldTableCellEditor;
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
 * Cut, copy and paste feature that works on the focused component which has
 * cut/copy/paste enabled and keeps the lookup updated on focus changes.
 */
public class CutCopyPasteFocusFeature implements CutFeature, CopyFeature, PasteFeature {

    /**
     * Shared logger, used when a detach runnable fails during table cleanup.
     */
    static final Logger LOG = Logger.getLogger(CutCopyPasteFocusFeature.class.getName());
    /**
     * Client property key; a component takes part only if this property holds Boolean.TRUE, as
     * checked in getFocusComponent.
     */
    public static final String CUT_COPY_PASTE_ENABLED = "CutCopyPasteFocusFeature.enabled";
    /**
     * Kept in a field because it is registered only through a weak listener; without this strong
     * reference the focus listener could be collected while the feature is still alive.
     */
    private final PropertyChangeListener pcl;
    /**
     * Replaces this feature's item in the lookup; run after every cut, copy or paste and by each
     * installed LookupUpdateAction.
     */
    private final Runnable updater;

    /**
     * Strategy for watching one component type: returns a runnable that removes the listeners it
     * added, or null when it does not handle the component, which lets callers try the next
     * registered strategy.
     */
    public static interface ReevaluateListener {
    	Runnable addListener(JComponent component, LookupModifiable lookupModifiable, final CutCopyPasteFocusFeature cpff);
    }
    
    /**
     * Handles text components by refreshing the lookup on each caret move, since selection changes
     * arrive as caret events and decide whether cut and copy are possible.
     */
    public static final class TextListener implements ReevaluateListener {

        @Override
        public Runnable addListener(final JComponent component, final LookupModifiable lookupModifiable, final CutCopyPasteFocusFeature cpff) {
            if (component instanceof JTextComponent) {
            	final JTextComponent jtc = JTextComponent.class.cast(component);
            	final CaretListener cl = new CaretListener() {
					@Override
					public void caretUpdate(final CaretEvent e) {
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
            else
            	return null;
		}
	}
    /**
     * Handles tables by refreshing the lookup on row or column selection changes and on model
     * changes.
     */
    public static final class TableListener implements ReevaluateListener {

		@Override
        public Runnable addListener(final JComponent component, final LookupModifiable lookupModifiable, final CutCopyPasteFocusFeature cpff) {
            if (component instanceof JTable) {
            	final JTable table = JTable.class.cast(component);
            	final ListSelectionListener lsl = new ListSelectionListener(){
            		@Override
					public void valueChanged(final ListSelectionEvent e) {
            			lookupModifiable.replaceLookupItem(cpff);
					}
            	};
            	final TableModelListener tml = new TableModelListener(){
            		@Override
					public void tableChanged(final TableModelEvent e) {
            			lookupModifiable.replaceLookupItem(cpff);
					}
            	};
                table.getSelectionModel().addListSelectionListener(lsl);
                // Both selection models are watched, so selecting a different column alone also
                // triggers a refresh.
                table.getColumnModel().getSelectionModel().addListSelectionListener(lsl);
                table.getModel().addTableModelListener(tml);
                
                final Collection<Runnable> runnables = new ArrayList<>();
                // no column selected means there is no cell editor to watch
                final int selectedColumn = table.getSelectedColumn();
                final CellEditor cellEditor = selectedColumn < 0 ? null : table.getColumnModel().getColumn(selectedColumn).getCellEditor();
                // When the selected column edits with a TextFieldTableCellEditor, its editor
                // component also gets a registered strategy, so caret moves inside an active edit
                // refresh the lookup too; only the first strategy returning a remover is kept.
                if (cellEditor instanceof TextFieldTableCellEditor) {
                	final JComponent jc = JComponent.class.cast(TextFieldTableCellEditor.class.cast(cellEditor).getComponent());
                	for (final ReevaluateListener rl : Lookup.getDefault().lookupAll(ReevaluateListener.class)) {
                		final Runnable removeRunnable = rl.addListener(jc, lookupModifiable, cpff);
                		if (null != removeRunnable) {
                			runnables.add(removeRunnable);
                			break;
                		}
                	}
                }
                // The returned remover detaches everything added above: both selection listeners,
                // the model listener, then any editor-component listeners.
                return new Runnable() {
					@Override
					public void run() {
						table.getSelectionModel().removeListSelectionListener(lsl);
		                table.getColumnModel().getSelectionModel().removeListSelectionListener(lsl);
		                table.getModel().removeTableModelListener(tml);
		                // Each editor remover runs in its own try, so a failure is logged and does
		                // not escape to the caller.
		                for (final Runnable runnable : runnables)
		                	try {
		                		runnable.run();
		                	}
		                	catch (Throwable t) {
		                		LOG.log(Level.WARNING, null, t);
		                	}
					}
                };
            }
            else
            	return null;
		}
	};
    
    /**
     * Updates the lookup whenever the focus owner changes.
     * 
     * @param lookupModifiable the lookup this feature is placed in
     */
    public CutCopyPasteFocusFeature(final LookupModifiable lookupModifiable) {
        super();
        // Captured by the wrapped actions and by cut, copy and paste, so all of them refresh the
        // same lookup with this instance.
        updater = new Runnable() {
        	@Override
        	public void run() {
        		lookupModifiable.replaceLookupItem(CutCopyPasteFocusFeature.this);
        	}
        };
        pcl = new PropertyChangeListener() {
        	
        	// Remover for the listeners on the currently watched component; null before the first
        	// focus change or when no strategy handled the component.
        	private Runnable removeRunnable = null;

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
            	// Locks on the KeyboardFocusManager that fired, so focus events are handled one at
            	// a time and removeRunnable is not swapped concurrently.
            	synchronized (evt.getSource()) {
                	// Old listeners are detached before new ones are attached, so this field
                	// tracks at most one watched component.
                	if (null != removeRunnable) {
                		removeRunnable.run();
                		removeRunnable = null;
                	}
                    // despite the fact that only the focus changed we MUST update the lookup!
                    lookupModifiable.replaceLookupItem(CutCopyPasteFocusFeature.this);
                    // The nearest enabled component is watched, not the raw focus owner; e.g. if
                    // only an enclosing table carries the property, focus in its editor yields the
                    // table.
                    final JComponent focusComponent = getFocusComponent();
                    if (null != focusComponent) {
                    	// Registered strategies are tried in lookup order and the first non-null
                    	// remover wins; if none handles the component, nothing is watched.
                    	for (final ReevaluateListener rl : Lookup.getDefault().lookupAll(ReevaluateListener.class)) {
                    		removeRunnable = rl.addListener(focusComponent, lookupModifiable, CutCopyPasteFocusFeature.this);
                    		if (null != removeRunnable)
                    			break;
                    	}
                    }
                }
            }
        };
        // Only focusOwner changes are observed; the weak wrapper is given the focus manager as
        // source so it can unregister itself once pcl is collected.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", WeakListeners.propertyChange(
                pcl,
                KeyboardFocusManager.getCurrentKeyboardFocusManager()));
    }

    /**
     * Checks whether there is an acting focus owner and whether the owner may
     * be cut or not.
     */
    @Override
    public boolean canCut() {
        final JComponent focusComponent = getFocusComponent();
        final ActionMap actionMap = focusComponent == null ? null : focusComponent.getActionMap();

        // No enabled component, or no action map, means there is nothing to cut.
        if (actionMap == null) {
            return false;
        }

        // If an action is not available at all (even if disabled), then do not consider replacing with a LookupUpdateAction.
        if (null == actionMap.get(TransferHandler.getCutAction().getValue(Action.NAME)))
            return false;
        else
        if (!(actionMap.get(TransferHandler.getCutAction().getValue(Action.NAME)) instanceof LookupUpdateAction)) {
        	// Walks from the component's map up through its parents to the first map returning a
        	// cut action and replaces that action there with a LookupUpdateAction, so a cut fired
        	// by a key binding also refreshes the lookup; the instanceof check above prevents
        	// wrapping it twice.
        	ActionMap am = actionMap;
        	while ((null != am) && (null == am.get(TransferHandler.getCutAction().getValue(Action.NAME))))
        		am = am.getParent();
        	if ((null != am) && (null != am.get(TransferHandler.getCutAction().getValue(Action.NAME)))) {
        		final Action delegate = am.get(TransferHandler.getCutAction().getValue(Action.NAME));
        		am.put(TransferHandler.getCutAction().getValue(Action.NAME), new LookupUpdateAction(delegate, updater));
        	}
        }
            
        // Text needs a non-empty selection: start 3 and end 7 allows a cut, while start equal to
        // end is only a caret and does not.
        if (focusComponent instanceof JTextComponent) {
            final JTextComponent jtc = JTextComponent.class.cast(focusComponent);
            return (jtc.getSelectionStart() != jtc.getSelectionEnd());
        } else if (focusComponent instanceof JTable) {
            // A table qualifies only if it carries a TableTransferHelper as client property under
            // that class key and the helper reports rows it can get.
            return (focusComponent.getClientProperty(TableTransferHelper.class) instanceof TableTransferHelper) &&
                    TableTransferHelper.class.cast(focusComponent.getClientProperty(TableTransferHelper.class)).canGetRows(JTable.class.cast(
                    focusComponent));
        }

        // Any other component type never allows a cut, even when it is enabled.
        return false;
    }

    /**
     * Delegates the call to the focus owner and updates the lookup afterwards.
     *
     */
    @Override
    public void cut() {
        final JComponent focusComponent = getFocusComponent();
        final Action action = TransferHandler.getCutAction();
        // The shared TransferHandler cut action works on the event source, so the component found
        // here, not the raw focus owner, is what gets cut.
        action.actionPerformed(new ActionEvent(focusComponent, ActionEvent.ACTION_FIRST, String.valueOf(action.getValue(
                Action.NAME))));
        // Refreshes this feature's lookup item after the selection and clipboard have changed.
        updater.run();
    }

    /**
     * Checks whether there is an acting focus owner and whether the owner may
     * be copied or not.
     */
    @Override
    public boolean canCopy() {
        // Same steps as canCut with the copy action: wrap once, then require a text selection or
        // gettable table rows.
        final JComponent focusComponent = getFocusComponent();
        final ActionMap actionMap = focusComponent == null ? null : focusComponent.getActionMap();

        if (actionMap == null) {
            return false;
        }
        
        // If an action is not available at all (even if disabled), then do not consider replacing with a LookupUpdateAction.
        if (null == actionMap.get(TransferHandler.getCopyAction().getValue(Action.NAME)))
            return false;
        else
        if (!(actionMap.get(TransferHandler.getCopyAction().getValue(Action.NAME)) instanceof LookupUpdateAction)) {
        	ActionMap am = actionMap;
        	while ((null != am) && (null == am.get(TransferHandler.getCopyAction().getValue(Action.NAME))))
        		am = am.getParent();
        	if ((null != am) && (null != am.get(TransferHandler.getCopyAction().getValue(Action.NAME)))) {
        		final Action delegate = am.get(TransferHandler.getCopyAction().getValue(Action.NAME));
        		am.put(TransferHandler.getCopyAction().getValue(Action.NAME), new LookupUpdateAction(delegate, updater));
        	}
        }

        if (focusComponent instanceof JTextComponent) {
            final JTextComponent jtc = JTextComponent.class.cast(focusComponent);
            return (jtc.getSelectionStart() != jtc.getSelectionEnd());
        } else if (focusComponent instanceof JTable) {
            return (focusComponent.getClientProperty(TableTransferHelper.class) instanceof TableTransferHelper) &&
                    TableTransferHelper.class.cast(focusComponent.getClientProperty(TableTransferHelper.class)).canGetRows(JTable.class.cast(
                    focusComponent));
        }

        return false;
    }

    /**
     * Delegates the call to the focus owner and updates the lookup afterwards.
     *
     */
    @Override
    public void copy() {
        // Fires the TransferHandler copy action with the enabled component as source.
        final JComponent focusComponent = getFocusComponent();
        final Action action = TransferHandler.getCopyAction();
        action.actionPerformed(new ActionEvent(focusComponent, ActionEvent.ACTION_FIRST, String.valueOf(action.getValue(
                Action.NAME))));
        updater.run();
    }

    /**
     * Checks whether there is an acting focus owner and whether the owner has
     * anything to paste into.
     *
     * @return true if the components action map contains an paste action AND the clipboard content can be imported
     */
    @Override
    public boolean canPaste() {
        // The paste checks run from the cheapest up to the clipboard read; any missing piece
        // yields false.
        final JComponent invoker = getFocusComponent();
        final ActionMap am = (null==invoker) ? null : invoker.getActionMap();
        
        if (null == am) {
            return false;
        }
        
        // If an action is not available at all (even if disabled), then do not consider replacing with a LookupUpdateAction.
        if (null == am.get(TransferHandler.getPasteAction().getValue(Action.NAME)))
            return false;
        else
        if (!(am.get(TransferHandler.getPasteAction().getValue(Action.NAME)) instanceof LookupUpdateAction)) {
        	ActionMap a = am;
        	while ((null != a) && (null == a.get(TransferHandler.getPasteAction().getValue(Action.NAME))))
        		a = a.getParent();
        	if ((null != a) && (null != a.get(TransferHandler.getPasteAction().getValue(Action.NAME)))) {
        		final Action delegate = a.get(TransferHandler.getPasteAction().getValue(Action.NAME));
        		a.put(TransferHandler.getPasteAction().getValue(Action.NAME), new LookupUpdateAction(delegate, updater));
        	}
        }
        
        // Read again after wrapping, so it now returns the LookupUpdateAction wherever one was
        // installed.
        final Action actionPaste = am.get(TransferHandler.getPasteAction().getValue(Action.NAME));
        if (actionPaste == null) {
            return false;
        }
        
        // The final canImport needs the component's own transfer handler.
        if (null == invoker.getTransferHandler()) { 
            return false;
        }
        
        final Clipboard clipboard = SwingHelper.getClipboard(invoker);
        if (null == clipboard) {
        	return false;
        }
        
        // Reads the clipboard contents with a null requestor.
        final Transferable t = clipboard.getContents(null);
        if (null == t) {
        	return false;
        }
        
        // Asks the handler whether it accepts the current content, so paste is enabled only for
        // content it can import.
        return invoker.getTransferHandler().canImport(new TransferHandler.TransferSupport(invoker, t));
    }

    /**
     * Not supported.
     */
    @Override
    public void destroy() {
        // Always throws, whatever the state.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Delegates the call to the focus owner and updates the lookup afterwards.
     */
    @Override
    public void paste() {
        // Fires the TransferHandler paste action on the enabled component, then refreshes the
        // lookup.
        final JComponent focusComponent = getFocusComponent();
        final Action action = TransferHandler.getPasteAction();
        action.actionPerformed(new ActionEvent(focusComponent, ActionEvent.ACTION_FIRST, String.valueOf(action.getValue(
                Action.NAME))));
        updater.run();
    }

    /**
     * Finds the nearest component of the focus owner (or permanent focus owner)
     * that has cut/copy/paste enabled.
     */
    private JComponent getFocusComponent() {
        // Walks from the focus owner up through its parents and returns the first JComponent whose
        // enabled property is Boolean.TRUE; any other value, including null, skips that component.
        Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        while (comp != null) {
            if (comp instanceof JComponent) {
                final JComponent jc = JComponent.class.cast(comp);
                if (Boolean.TRUE.equals(jc.getClientProperty(CUT_COPY_PASTE_ENABLED))) {
                    return jc;
                }
            }
            comp = comp.getParent();
        }
        // If the focus-owner chain has no match, the same walk is repeated from the permanent
        // focus owner.
        comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        while (comp != null) {
            if (comp instanceof JComponent) {
                final JComponent jc = JComponent.class.cast(comp);
                if (Boolean.TRUE.equals(jc.getClientProperty(CUT_COPY_PASTE_ENABLED))) {
                    return jc;
                }
            }
            comp = comp.getParent();
        }
        // A null result here makes every can-method return false.
        return null;
    }

    /**
     * Decorator placed in a component's action map: it forwards enabled state, values and
     * listeners to the wrapped action so Swing sees the original, and adds only a lookup refresh
     * after each run.
     */
    private static class LookupUpdateAction extends AbstractAction {

		private final Action delegate;
		private final Runnable updater;

		public LookupUpdateAction(final Action delegate, final Runnable updater) {
			super();
			this.delegate = delegate;
			this.updater = updater;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// The delegate runs first, so the refresh sees the finished transfer.
			delegate.actionPerformed(e);
			updater.run();
		}

		@Override
		public void setEnabled(final boolean b) {
			delegate.setEnabled(b);
		}

		@Override
		public void removePropertyChangeListener(final PropertyChangeListener listener) {
			delegate.removePropertyChangeListener(listener);
		}

		@Override
		public void putValue(final String key, final Object value) {
			delegate.putValue(key, value);
		}

		@Override
		public boolean isEnabled() {
			return delegate.isEnabled();
		}

		@Override
		public Object getValue(final String key) {
			return delegate.getValue(key);
		}

		@Override
		public void addPropertyChangeListener(final PropertyChangeListener listener) {
			delegate.addPropertyChangeListener(listener);
		}
		
    }
}
