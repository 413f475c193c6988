package de.welberen.draco.common.action;

import org.openide.util.ImageUtilities;

/**
 * Base for connect actions. Subclasses still supply actionPerformed and may override connect,
 * which does nothing here.
 */
public abstract class AbstractConnectAction extends AbstractConvenienceAction {

	public final static String ID = "action.connect";

	public AbstractConnectAction() {
		super(Bundle.action_connect());
		setActionCommand(ID); // ActionMap key
		// The char 'C' widens to int, so this picks setMnemonic(int) and stores 67, which equals
		// KeyEvent.VK_C.
		setMnemonic('C');
		setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/connect.png", false)); //NOI18N
		setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/connect.png", false)); //NOI18N
	}

	/**
	 * Hook method to establish the connection; does nothing by default.
	 *
	 * @param host the hostname or IP address
	 * @param username the username
	 * @param password the password
	 * @param url the target url
	 */
	public void connect(final String host, final String username,
											final String password, final String url) {
	}

}
