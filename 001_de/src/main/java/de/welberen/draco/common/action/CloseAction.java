/*
 * Closes whatever the window manager's lookup currently offers as CloseFeature. The action listens
 * to that lookup, is enabled only while at least one feature is present, and on invocation calls
 * close() on each of them. Ctrl+W and mnemonic C are bound.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.CloseFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class CloseAction extends AbstractConvenienceAction implements LookupListener {

	public final static String ID = "action.close";
	private final Lookup.Result<CloseFeature> lookupResult;

	public CloseAction() {
		super(Bundle.action_close());
		lookupResult = WindowManager.getInstance().getLookup().lookupResult(CloseFeature.class);
		lookupResult.addLookupListener(this);

		setActionCommand(ID); // ActionMap key
		setMnemonic('C');
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));

		// Called once with null so the enabled state matches the lookup before the first change
		// event.
		resultChanged(null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Every registered feature is closed, not just one; with none present the loop does
		// nothing.
		for (CloseFeature feature : lookupResult.allInstances()) {
			feature.close();
		}
	}

	/**
	 * Listen to changes in the lookup here to enable or disable this action.
	 *
	 * @param	le	lookup event.
	 */
	@Override
	public final void resultChanged(LookupEvent le) {
		setEnabled(!lookupResult.allInstances().isEmpty());
	}

}
