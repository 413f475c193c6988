/*
 * Wraps the Swing Action property map of AbstractAction in typed getters and setters, so
 * subclasses configure themselves with plain calls in their constructors. Every setter goes
 * through putValue, which fires a property change that bound buttons and menu items follow.
 * Setting a name fills an empty short description, and each description fills the other while that
 * one is still empty.
 */
package de.welberen.draco.common.ui.action;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class AbstractConvenienceAction extends AbstractAction {

    public AbstractConvenienceAction(String name, Icon icon) {
        super(name, icon);
        setShortDescription(name);
    }

    public AbstractConvenienceAction(String name) {
        super(name);
        setShortDescription(name);
    }
    
    public AbstractConvenienceAction() {
        // NOP.
    }
    
    public final void setName(String name) {
        putValue(Action.NAME, name);
        if (null == getShortDescription()) {
            setShortDescription(name);
        }
    }
    
    public final String getName() {
        // String.class.cast returns null for an unset name and throws ClassCastException if a
        // non-String was stored under NAME; the other typed getters behave the same way.
        return String.class.cast(getValue(Action.NAME));
    }

    public final void setMnemonic(final String mnemonic) {
        // A null mnemonic stores 0. A blank string returns without touching the current value.
        // Otherwise the first non-blank character is stored as its char code, so " ok" stores 111.
        if (null == mnemonic || mnemonic.trim().isEmpty()) {
            if (mnemonic == null) {
                putValue(Action.MNEMONIC_KEY, 0);
            }
            return;
        }
        putValue(Action.MNEMONIC_KEY, (int) mnemonic.trim().charAt(0));
    }
    
    public final void setMnemonic(final int mnemonic) {
        putValue(Action.MNEMONIC_KEY, mnemonic);
    }
    
    public final int getMnemonic() {
        Integer integer = Integer.class.cast(getValue(Action.MNEMONIC_KEY));
        // With no mnemonic stored, this returns KeyEvent.VK_0 rather than 0.
        if (null == integer) {
            return KeyEvent.VK_0;
        }
        return integer;
    }
    
    public final void setActionCommand(final Object actionCommand) {
        putValue(Action.ACTION_COMMAND_KEY, actionCommand);
    }
    
    public final Object getActionCommand() {
        return getValue(Action.ACTION_COMMAND_KEY);
    }
    
    public final void setAccelerator(final KeyStroke keyStroke) {
        putValue(Action.ACCELERATOR_KEY, keyStroke);
    }
    
    public final KeyStroke getAccelerator() {
        return KeyStroke.class.cast(getValue(Action.ACCELERATOR_KEY));
    }

    public final void setLargeIcon(final Icon icon) {
        putValue(Action.LARGE_ICON_KEY, icon);
    }

    public final Icon getLargeIcon() {
        return Icon.class.cast(getValue(Action.LARGE_ICON_KEY));
    }

    public final void setSmallIcon(final Icon icon) {
        putValue(Action.SMALL_ICON, icon);
    }
    
    public final Icon getSmallIcon() {
        return Icon.class.cast(getValue(Action.SMALL_ICON));
    }
    
    public final void setShortDescription(final String shortDescription) {
        putValue(Action.SHORT_DESCRIPTION, shortDescription);
        // The mirroring cannot loop, because the short description is already non-null when
        // setLongDescription makes its own check. For example, on a fresh action
        // setShortDescription("Tip") stores "Tip" under both keys, and a later call replaces only
        // the short one.
        if (null != shortDescription && null == getLongDescription()) {
            setLongDescription(shortDescription);
        }
    }

    public final String getShortDescription() {
        return String.class.cast(getValue(Action.SHORT_DESCRIPTION));
    }

    public final void setLongDescription(final String longDescription) {
        putValue(Action.LONG_DESCRIPTION, longDescription);
        if (null != longDescription && null == getShortDescription()) {
            setShortDescription(longDescription);
        }
    }

    public final String getLongDescription() {
        return String.class.cast(getValue(Action.LONG_DESCRIPTION));
    }
    
    /**
     * Only returns true here; subclasses that compute their own enabled state override it.
     */
    public boolean shouldBeEnabled() {
        return true;
    }
}
