/*
 * Base for upload actions: it sets the localized label, the ActionMap command and both icons, and
 * binds F7 as accelerator; subclasses implement actionPerformed.
 */
package de.welberen.draco.common.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

public abstract class AbstractUploadAction extends AbstractConvenienceAction {

	public final static String ID = "action.upload";

	public AbstractUploadAction() {
		super(Bundle.action_upload());
		setActionCommand(ID); // ActionMap key
		// Modifier 0 means plain F7 with no Ctrl, Shift or Alt held.
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
		setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/upload.png", false)); //NOI18N
		setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/upload.png", false)); //NOI18N
	}

}
