package de.welberen.draco.common.ui.action;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Convenience class for most needed properties for actions.
 * <p>
 */
public abstract class AbstractConvenienceAction extends AbstractAction {

  /**
   * Instantiates a new abstract convenience action.
   */
  public AbstractConvenienceAction() {
    super();
  }

  /**
   * Instantiates a new abstract convenience action.
   *
   * @param name the name
   * @param icon the icon
   */
  public AbstractConvenienceAction(String name, Icon icon) {
    // The name becomes the short description, which in turn fills the long description while that
    // is unset.
    super(name, icon);
    this.setShortDescription(name);
  }

  /**
   * Instantiates a new abstract convenience action.
   *
   * @param name the name
   */
  public AbstractConvenienceAction(String name) {
    super(name);
    this.setShortDescription(name);
  }

  /**
   * Should be overridden by child classes.
   * <p>
   * A specific action may be enabled if its preconditions are met.
   * Per default a specific action is always enabled.
   *
   * @return true
   */
  public boolean shouldBeEnabled() {
    // Subclasses override this with their own precondition.
    return true;
  }

  /**
   * Sets the name.
   *
   * @param name the new name
   *
   * @see #NAME
   */
  public final void setName(final String name) {
    putValue(NAME, name);
    // The short description is filled only when none exists, so a tooltip set earlier survives a
    // rename.
    if (null == this.getShortDescription()) {
      setShortDescription(name);
    }
  }

  /**
   * Gets the name.
   *
   * @return the name
   *
   * @see #NAME
   */
  public final String getName() {
    // This throws ClassCastException if NAME holds something other than a String.
    return (String) String.class.cast(getValue(NAME));
  }

  /**
   * Sets the mnemonic.
   *
   * @param mnemonic the new mnemonic
   *
   * @see #MNEMONIC_KEY
   */
  public final void setMnemonic(String mnemonic) {
    // Only the first non-blank character counts. A null or blank argument leaves the stored
    // mnemonic unchanged.
    if (null != mnemonic && !mnemonic.trim().isEmpty()) {
      putValue(MNEMONIC_KEY, (int) mnemonic.trim().charAt(0));
    }
  }

  /**
   * Sets the mnemonic.
   *
   * @param mnemonic the new mnemonic
   *
   * @see #MNEMONIC_KEY
   */
  public final void setMnemonic(final int mnemonic) {
    putValue(MNEMONIC_KEY, (int) mnemonic);
  }

  /**
   * Gets the mnemonic.
   *
   * @return the mnemonic
   *
   * @see #MNEMONIC_KEY
   */
  public final int getMnemonic() {
    Integer integer = (Integer) Integer.class.cast(getValue(MNEMONIC_KEY));
    if (null == integer) {
      // This is returned when no mnemonic is stored. Callers cannot tell it apart from a stored
      // 0x30.
      return 0x30;
    }
    else {
      return integer.intValue();
    }
  }

  /**
   * Sets the action command.
   *
   * @param actionCommand the new action command
   *
   * @see #ACTION_COMMAND_KEY
   */
  public final void setActionCommand(final Object actionCommand) {
    putValue(ACTION_COMMAND_KEY, actionCommand);
  }

  /**
   * Gets the action command.
   *
   * @return the action command
   *
   * @see #ACTION_COMMAND_KEY
   */
  public final Object getActionCommand() {
    return getValue(ACTION_COMMAND_KEY);
  }

  /**
   * Sets the accelerator.
   *
   * @param keyStroke the new accelerator
   *
   * @see #ACCELERATOR_KEY
   */
  public final void setAccelerator(final KeyStroke keyStroke) {
    putValue(ACCELERATOR_KEY, keyStroke);
  }

  /**
   * Gets the accelerator.
   *
   * @return the accelerator
   *
   * @see #ACCELERATOR_KEY
   */
  public final KeyStroke getAccelerator() {
    return (KeyStroke) KeyStroke.class.cast(getValue(ACCELERATOR_KEY));
  }

  /**
   * Sets the large icon.
   *
   * @param icon the new large icon
   *
   * @see #LARGE_ICON_KEY
   */
  public final void setLargeIcon(final Icon icon) {
    putValue(LARGE_ICON_KEY, icon);
  }

  /**
   * Gets the large icon.
   *
   * @return the large icon
   *
   * @see #LARGE_ICON_KEY
   */
  public final Icon getLargeIcon() {
    return (Icon) Icon.class.cast(getValue(LARGE_ICON_KEY));
  }

  /**
   * Sets the small icon.
   *
   * @param icon the new small icon
   *
   * @see #SMALL_ICON
   */
  public final void setSmallIcon(final Icon icon) {
    putValue(SMALL_ICON, icon);
  }

  /**
   * Gets the small icon.
   *
   * @return the small icon
   *
   * @see #SMALL_ICON
   */
  public final Icon getSmallIcon() {
    return (Icon) Icon.class.cast(getValue(SMALL_ICON));
  }

  /**
   * Sets the short description. This description seems to be used as tooltip.
   *
   * @param shortDescription the new short description
   *
   * @see #SHORT_DESCRIPTION
   */
  public final void setShortDescription(final String shortDescription) {
    // The short and long descriptions fill each other only while the other is null. The mutual
    // calls stop after one round: setShortDescription("A") sets the long one to "A", which then
    // finds the short one already set.
    putValue(SHORT_DESCRIPTION, shortDescription);
    if (null != shortDescription && null == this.getLongDescription()) {
      setLongDescription(shortDescription);
    }
  }

  /**
   * Gets the short description.
   *
   * @return the short description
   *
   * @see #SHORT_DESCRIPTION
   */
  public final String getShortDescription() {
    return (String) String.class.cast(getValue(SHORT_DESCRIPTION));
  }

  /**
   * Sets the long description. This description seems to be used as help text.
   *
   * @param longDescription the new long description
   *
   * @see #LONG_DESCRIPTION
   */
  public final void setLongDescription(final String longDescription) {
    putValue(LONG_DESCRIPTION, longDescription);
    // This mirrors setShortDescription.
    if (null != longDescription && null == this.getShortDescription()) {
      setShortDescription(longDescription);
    }
  }

  /**
   * Gets the long description.
   *
   * @return the long description
   *
   * @see #LONG_DESCRIPTION
   */
  public final String getLongDescription() {
    return (String) String.class.cast(getValue(LONG_DESCRIPTION));
  }
}
