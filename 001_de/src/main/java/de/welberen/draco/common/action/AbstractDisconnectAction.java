/*
 * Base for disconnect actions: the constructor sets the localized label, the ActionMap command,
 * mnemonic D and both icons, and turns auto close on. close() forwards to the subclass's
 * closeImpl() only while the auto-close flag stored in the action's value map is true.
 */
package de.welberen.draco.common.action;

import org.openide.util.ImageUtilities;

public abstract class AbstractDisconnectAction extends AbstractConvenienceAction {

	public final static String ID = "action.disconnect";
	public final static String AUTOCLOSE = "AbstractDisconnectAction.autoclose";

	public AbstractDisconnectAction() {
		super(Bundle.action_disconnect());
		setActionCommand(ID); // ActionMap key
		setMnemonic('D');
		setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/disconnect.png", false)); //NOI18N
		setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/disconnect.png", false)); //NOI18N
		setAutoCloseEnabled(true);
	}

	public void setAutoCloseEnabled(boolean enable) {
		putValue(AbstractDisconnectAction.AUTOCLOSE, enable);
	}

	public boolean isAutoCloseEnabled() {
		Object value = getValue(AbstractDisconnectAction.AUTOCLOSE);
		// A missing value counts as false; any other value is parsed from its string form, so
		// Boolean.TRUE or "true" in any case reads as true.
		return (value != null) ? Boolean.valueOf(value.toString()) : false;
	}

	/**
	 * Disconnects via {@link #closeImpl()} if auto close is enabled.
	 */
	public void close() {
		if (isAutoCloseEnabled()) {
			closeImpl();
		}
	}
	
	protected abstract void closeImpl();
}
