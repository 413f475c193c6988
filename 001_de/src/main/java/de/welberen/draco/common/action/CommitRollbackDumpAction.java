/*
 * Dumps a CommitRollback from the window manager's lookup through
 * CommitRollbackIntrospectorDumper. The action is enabled only while such an instance exists, and
 * getMenuPresenter lets it appear as a plain menu item.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.CommitRollbackIntrospectorDumper;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JMenuItem;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.actions.Presenter;

public final class CommitRollbackDumpAction extends AbstractConvenienceAction implements Presenter.Menu, LookupListener {

	public final static String ID = "action.dumpCommitRollback";
	private final Lookup.Result<CommitRollback> lookupResult;

	public CommitRollbackDumpAction() {
		super(Bundle.action_dumpCommitRollback());
		lookupResult = WindowManager.getInstance().getLookup().lookupResult(CommitRollback.class);
		lookupResult.addLookupListener(this);
		lookupResult.allInstances().size();

		setActionCommand(ID); // ActionMap key

		resultChanged(null);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Precondition: the lookup must hold an instance, as next() on an empty iterator throws
		// NoSuchElementException; with several instances only the first in lookup order is dumped.
		final Iterator<? extends CommitRollback> iterator = lookupResult.allInstances().iterator();
		// dump only the first instance
		CommitRollbackIntrospectorDumper.dump(iterator.next());
	}

	/**
	 * Listen to changes in the lookup here to enable or disable this action.
	 *
	 * @param	le	lookup event.
	 */
	@Override
	public final void resultChanged(LookupEvent le) {
		// Enabled with one or more CommitRollback instances, disabled with zero.
		setEnabled(!lookupResult.allInstances().isEmpty());
	}

	@Override
	public JMenuItem getMenuPresenter() {
		// Each call builds a new item bound to this action, so its label and enabled state follow
		// the action's values.
		return new JMenuItem(this);
	}

}
