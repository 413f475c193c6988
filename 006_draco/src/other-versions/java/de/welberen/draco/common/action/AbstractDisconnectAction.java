/*
 * Base for disconnect actions that presets the label, command ID, mnemonic D and icon, and runs
 * closeImpl from close only while an auto-close flag is set; the constructor sets that flag, which
 * is stored in the action's value map.
 */
package de.welberen.draco.common.action;

import java.awt.event.KeyEvent;

import org.openide.util.ImageUtilities;

public abstract class AbstractDisconnectAction extends AbstractConvenienceAction {
  public static final String ID = "action.disconnect";
  public static final String AUTOCLOSE = "AbstractDisconnectAction.autoclose";

  public AbstractDisconnectAction() {
    super(Bundle.action_disconnect());
    setActionCommand(ID);
    setMnemonic(KeyEvent.VK_D);
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_disconnected.png", false));
    setAutoCloseEnabled(true);
  }

  public void setAutoCloseEnabled(boolean enable) {
    putValue(AUTOCLOSE, enable);
  }

  public boolean isAutoCloseEnabled() {
    final Object value = getValue(AUTOCLOSE);
    // A missing value reads as false; otherwise the value's text is parsed, so Boolean.TRUE or the
    // string "true" in any case enables it.
    return value != null && Boolean.valueOf(value.toString());
  }

  public void close() {
    if (isAutoCloseEnabled()) {
      closeImpl();
    }
  }

  protected abstract void closeImpl();

}
