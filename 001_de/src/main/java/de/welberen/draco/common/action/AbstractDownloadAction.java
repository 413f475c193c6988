/*
 * Base for download actions: it sets the localized label, the ActionMap command and both icons,
 * and binds F6 as accelerator; subclasses implement actionPerformed.
 */
package de.welberen.draco.common.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

public abstract class AbstractDownloadAction extends AbstractConvenienceAction {

	public final static String ID = "action.download";

	public AbstractDownloadAction() {
		super(Bundle.action_download());
		setActionCommand(ID); // ActionMap key
		// Modifier 0 means plain F6 with no Ctrl, Shift or Alt held.
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
		setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/download.png", false)); //NOI18N
		setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/download.png", false)); //NOI18N
	}

}
