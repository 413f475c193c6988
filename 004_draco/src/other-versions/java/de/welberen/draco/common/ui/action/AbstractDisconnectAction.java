package de.welberen.draco.common.ui.action;

import java.awt.event.KeyEvent;

import org.openide.util.ImageUtilities;

/**
 * Action to disconnect from a device.
 * <p>
 */
public abstract class AbstractDisconnectAction extends AbstractConvenienceAction {

  public static final String ID = "action.disconnect";
  /**
   * This is the key under which the auto-close flag is kept among the action's values.
   */
  public static final String AUTOCLOSE = "AbstractDisconnectAction.autoclose";

  /**
   * Instantiates a new disconnect action.
   */
  public AbstractDisconnectAction() {
    super(Bundle.action_disconnect());
    setActionCommand(ID);
    setMnemonic(KeyEvent.VK_D);
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/disconnect.png", false));
    setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/disconnect.png", false));
    // Auto close is on by default.
    setAutoCloseEnabled(true);
  }

  /**
   * This works like {@link javax.swing.Action#setEnabled(boolean)} but for a separate state property.
   * @param enable flag to enable
   */
  public void setAutoCloseEnabled(boolean enable) {
    putValue(AUTOCLOSE, enable);
  }

  /**
   * This works like {@link javax.swing.Action#isEnabled()} but for a separate state property.
   * @return true if enabled
   */
  public boolean isAutoCloseEnabled() {
    final Object value = getValue(AUTOCLOSE);
    // A missing value means false. Any stored value is parsed from its text, so only "true",
    // ignoring case, enables it.
    return value == null ? false : (boolean) Boolean.valueOf(value.toString());
  }

  /**
   * Disconnects if auto close is enabled.
   */
  public void close() {
    // When the flag is off, close does nothing.
    if (isAutoCloseEnabled())
      closeImpl();
  }

  /**
   * Disconnects. This method is called from close().
   */
  protected abstract void closeImpl();
}
