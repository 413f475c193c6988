/*
 * Base for new-item actions that presets the localized label, the command ID, mnemonic N, the
 * Ctrl+N accelerator and the new icon.
 */
package de.welberen.draco.common.action;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

public abstract class AbstractNewAction extends AbstractConvenienceAction {
  /**
   * The same string as the bundle key that supplies the label.
   */
  public static final String ID = "action.new";

  public AbstractNewAction() {
    super(Bundle.action_new());
    setActionCommand(ID);
    setMnemonic(KeyEvent.VK_N);
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_new.png", false));
  }
}
