package de.welberen.draco.common.action;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Typed accessors over the AbstractAction property map. Every setter goes through putValue, so
 * listeners see each change as a property change event.
 */
public abstract class AbstractConvenienceAction extends AbstractAction {
	
	/**
	 * Setting the short description here also fills the long description, so both start out equal
	 * to the name.
	 */
	public AbstractConvenienceAction(final String name, final Icon icon) {
		super(name, icon);
		setShortDescription(name);
	}

	public AbstractConvenienceAction(final String name) {
		super(name);
		setShortDescription(name);
	}

	/**
	 * Leaves the name and both descriptions unset; a later setName fills the short description,
	 * and through it the long one.
	 */
	public AbstractConvenienceAction() {
	}

	public final void setName(final String name) {
		putValue(Action.NAME, name);
		// fill a missing short description with the name
		if (null == getShortDescription()) {
			setShortDescription(name);
		}
	}
	
	public final String getName() {
		// Class.cast throws ClassCastException if a non-String value was stored under NAME.
		return String.class.cast(getValue(Action.NAME));
	}
	/**
	 * Assign a mnemonic character to this <code>AbstractAction</code> to generate a {@link Integer}, which is the {@link
	 * java.awt.event.KeyEvent#getKeyCode()}
	 *
	 * @param	mnemonic	mnemonic character
	 */
	public final void setMnemonic(String mnemonic) {
		// Null or blank input leaves any earlier mnemonic untouched. Otherwise the first character
		// after trimming is used, so " save" stores 's' as 115.
		if (null != mnemonic && !mnemonic.trim().isEmpty()) {
			putValue(Action.MNEMONIC_KEY, (int)mnemonic.trim().charAt(0));
		}
	}

	/**
	 * Assign a key code as mnemonic to this <code>AbstractAction</code>.
	 *
	 * @param	mnemonic	mnemonic key code
	 */
	public final void setMnemonic(int mnemonic) {
		putValue(Action.MNEMONIC_KEY, mnemonic);
	}
	
	public final int getMnemonic() {
		Integer integer = Integer.class.cast(	getValue(Action.MNEMONIC_KEY));
		// When no mnemonic is set, this returns VK_0 (48) instead of failing on the null.
		if (null == integer) {
			return KeyEvent.VK_0;
		}
		return integer.intValue();
	}
	
	public final void setActionCommand(Object actionCommand) {
		putValue(Action.ACTION_COMMAND_KEY, actionCommand);
	}
	
	public final Object getActionCommand() {
		return getValue(Action.ACTION_COMMAND_KEY);
	}

	public final void setAccelerator(KeyStroke keyStroke) {
		putValue(Action.ACCELERATOR_KEY, keyStroke);
	}
	
	public final KeyStroke getAccelerator() {
		return KeyStroke.class.cast(getValue(Action.ACCELERATOR_KEY));
	}

	/**
	 * Assign a large icon to this <code>AbstractAction</code>. This is typically used for a button icon.
	 *
	 * @param	icon	(unselected) button icon
	 */

	public final void setLargeIcon(Icon icon) {
		putValue(Action.LARGE_ICON_KEY, icon);
	}
	
	public final Icon getLargeIcon() {
		return Icon.class.cast(getValue(Action.LARGE_ICON_KEY));
	}

	/**
	 * Assign a small icon to this <code>AbstractAction</code>.
	 *
	 * @param	icon	small icon
	 */
	public final void setSmallIcon(Icon icon) {
		putValue(Action.SMALL_ICON, icon);
	}
	
	public final Icon getSmallIcon() {
		return Icon.class.cast(getValue(Action.SMALL_ICON));
	}
    
	/**
	 * Assign a short description (typically a single word) to this <code>AbstractAction</code>.
	 * If there is no longDescription assigned yet, this value will be taken
	 *
	 * @param	shortDescription	short description
	 */
	public final void setShortDescription(String shortDescription) {
		// Each setter writes its own key before it checks the other, so the mutual fill stops
		// after one step. setShortDescription("x") sets the long description to "x", and that call
		// then finds the short one present. A null argument is stored but fills nothing.
		putValue(Action.SHORT_DESCRIPTION, shortDescription);
		if (null != shortDescription && null == getLongDescription()) {
			setLongDescription(shortDescription);
		}
	}
	
	public final String getShortDescription() {
		return String.class.cast(getValue(Action.SHORT_DESCRIPTION));
	}

	/**
	 * Assign a longer description (typically a single sentence) to this <code>AbstractAction</code>. If there is no
	 * shortDescription assigned yet, this value will be taken
	 *
	 * @param	longDescription	long description
	 */
	public final void setLongDescription(String longDescription) {
		putValue(Action.LONG_DESCRIPTION, longDescription);
		if (null != longDescription && null == getShortDescription()) {
			setShortDescription(longDescription);
		}
	}
	
	public final String getLongDescription() {
		return String.class.cast(getValue(Action.LONG_DESCRIPTION));
	}
	
	/**
	 * Hook for subclasses that derive their enabled state; true by default.
	 */
	public boolean shouldBeEnabled() {
		return true;
	}

}
