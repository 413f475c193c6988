/*
 * Base for "new" actions: it sets the localized label, the ActionMap command, mnemonic N, Ctrl+N
 * as accelerator and both icons; subclasses implement actionPerformed.
 */
package de.welberen.draco.common.action;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

public abstract class AbstractNewAction extends AbstractConvenienceAction {

	public final static String ID = "action.new";

	public AbstractNewAction() {
		super(Bundle.action_new());
		setActionCommand(ID); // ActionMap key
		// The char 'N' widens to int, so the int overload stores code 78, which equals
		// KeyEvent.VK_N.
		setMnemonic('N');
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/new-empty.png", false)); //NOI18N
		setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/new-empty.png", false)); //NOI18N
	}

}
