/*
 * Base for open actions: it sets the localized label, the ActionMap command, mnemonic O, Ctrl+O as
 * accelerator and both icons; subclasses implement actionPerformed.
 */
package de.welberen.draco.common.action;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public abstract class AbstractOpenAction extends AbstractConvenienceAction {

	public final static String ID = "action.open";

	public AbstractOpenAction() {
		// The label is looked up with the ID itself as key, so the bundle beside this class needs
		// an "action.open" entry; NbBundle throws MissingResourceException otherwise.
		super(NbBundle.getMessage(AbstractOpenAction.class, ID));
		setActionCommand(ID); // ActionMap key
		setMnemonic('O');
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/open.png", false)); //NOI18N
		setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/open.png", false)); //NOI18N
	}

}
