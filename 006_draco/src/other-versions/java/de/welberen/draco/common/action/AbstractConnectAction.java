/*
 * Base for connect actions that presets the localized label, the command ID, mnemonic C and the
 * connected icon, leaving the behaviour to subclasses.
 */
package de.welberen.draco.common.action;

import java.awt.event.KeyEvent;

import org.openide.util.ImageUtilities;

public abstract class AbstractConnectAction extends AbstractConvenienceAction {
  public static final String ID = "action.connect";

  public AbstractConnectAction() {
    super(Bundle.action_connect());
    setActionCommand(ID);
    setMnemonic(KeyEvent.VK_C);
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_connected.png", false));
  }
}
