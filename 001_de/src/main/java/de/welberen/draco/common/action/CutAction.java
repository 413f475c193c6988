package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.CutFeature;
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
 * Cuts through every CutFeature in the window manager's lookup that currently reports canCut.
 */
public final class CutAction extends AbstractConvenienceAction implements LookupListener, Presenter.Menu {

	public final static String ID = "action.cut";
	private final Lookup.Result<CutFeature> lookupResult;

	public CutAction() {
		super(Bundle.action_cut());

		setActionCommand(ID); // ActionMap key
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
			InputEvent.CTRL_MASK));
		setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/cut.png", false)); //NOI18N

		// listen to cut features in the window manager's lookup
		lookupResult = WindowManager.getInstance().getLookup().lookupResult(CutFeature.class);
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
		for (CutFeature feature : lookupResult.allInstances()) {
			// Short-circuits: once one feature can cut, canCut is not called on the remaining
			// ones.
			isEnabled = isEnabled || feature.canCut();
		}
		// Enabled only if at least one feature can cut, so an empty lookup disables the action.
		setEnabled(isEnabled);
	}

	/**
	 * Perform this action here.
	 *
	 * @param	ae	the action event
	 */
	@Override
	public synchronized void actionPerformed(ActionEvent ae) {
		for (CutFeature feature : lookupResult.allInstances()) {
			// Checked again here, since a feature's state can change between lookup events. Every
			// feature that can cut does so, not just the first.
			if (feature.canCut()) {
				feature.cut();
			}
		}
	}

	@Override
	public JMenuItem getMenuPresenter() {
		return new JMenuItem(this);
	}

}
