package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.CopyFeature;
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
 * Copies through every CopyFeature in the window manager's lookup that currently reports canCopy.
 */
public final class CopyAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

	public final static String ID = "action.copy";
	private final Lookup.Result<CopyFeature> lookupResult;

	public CopyAction() {
		super(Bundle.action_copy());

		setActionCommand(ID); // ActionMap key
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
			InputEvent.CTRL_MASK));
		setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/copy.png", false)); //NOI18N

		// listen to copy features in the window manager's lookup
		lookupResult = WindowManager.getInstance().getLookup().lookupResult(CopyFeature.class);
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
		for (CopyFeature feature : lookupResult.allInstances()) {
			// Short-circuits: once one feature can copy, canCopy is not called on the remaining
			// ones.
			isEnabled = isEnabled || feature.canCopy();
		}
		// Enabled only if at least one feature can copy, so an empty lookup disables the action.
		setEnabled(isEnabled);
	}

	/**
	 * Perform this action here.
	 *
	 * @param	ae	the action event
	 */
	@Override
	public synchronized void actionPerformed(ActionEvent ae) {
		for (CopyFeature feature : lookupResult.allInstances()) {
			// Checked again here, since a feature's state can change between lookup events. Every
			// feature that can copy does so, not just the first.
			if (feature.canCopy()) {
				feature.copy();
			}
		}
	}

	@Override
	public JMenuItem getMenuPresenter() {
		return new JMenuItem(this);
	}

}
