/*
 * Base for options actions that sets only a label looked up under its ID and the ActionMap
 * command, with no icon or shortcut.
 */
package de.welberen.draco.common.action;

import org.openide.util.NbBundle;

public abstract class AbstractOptionsAction extends AbstractConvenienceAction {

	public final static String ID = "action.options";

	public AbstractOptionsAction() {
		super(NbBundle.getMessage(AbstractOptionsAction.class, ID));
		setActionCommand(ID); // ActionMap key
		setShortDescription(getName());
	}

}
