package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.DeleteFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.actions.Presenter;

/**
 * Deletes through every DeleteFeature in the window manager's lookup that currently reports
 * canDelete.
 */
public final class DeleteAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

	public final static String ID = "action.delete";
	private final Lookup.Result<DeleteFeature> lookupResult;

	public DeleteAction() {
		super(Bundle.action_delete());

		setActionCommand(ID); // ActionMap key
		// Ctrl+D.
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,
			InputEvent.CTRL_MASK));
		setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_delete.png", false)); //NOI18N

		// listen to delete features in the window manager's lookup
		lookupResult = WindowManager.getInstance().getLookup().lookupResult(DeleteFeature.class);
		lookupResult.addLookupListener(this);

		// initialize the enabled state from the current lookup content
		resultChanged(null);
	}

	/**
	 * Listen to changes in the lookup here to enable or disable this action.
	 *
	 * @param	le	lookup event.
	 */
	@Override
	public synchronized void resultChanged(LookupEvent le) {
		boolean isEnabled = false;
		for (DeleteFeature feature : lookupResult.allInstances()) {
			// Short-circuits: once one feature can delete, canDelete is not called on the
			// remaining ones.
			isEnabled = isEnabled || feature.canDelete();
		}
		// Enabled only if at least one feature can delete, so an empty lookup disables the action.
		setEnabled(isEnabled);
	}

	/**
	 * Perform this action here.
	 *
	 * @param	ae	the action event
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		for (DeleteFeature feature : lookupResult.allInstances()) {
			// Checked again here, since a feature's state can change between lookup events. Every
			// feature that can delete does so, not just the first.
			if (feature.canDelete()) {
				feature.delete();
			}
		}
	}

	@Override
	public JMenuItem getMenuPresenter() {
		return new JMenuItem(this);
	}

}
