/*
 * Base for actions that create something new: sets a bundle name, the ID command, mnemonic N,
 * Ctrl+N as accelerator and the new-empty icons in both sizes.
 */
package de.welberen.draco.common.ui.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

/**
 * Action to create a new component.
 * <p>
 */
public abstract class AbstractNewAction extends AbstractConvenienceAction {

    public static final String ID = "action.new";

  /**
   * Instantiates a new new action.
   */
  public AbstractNewAction() {
    super(Bundle.action_new());
    setActionCommand(ID);
    setMnemonic(KeyEvent.VK_N);
    // Accelerator and mnemonic are independent: Ctrl+N fires the action from anywhere, while N is
    // only the menu mnemonic.
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK));
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/new-empty.png", false));
    setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/new-empty.png", false));
  }
}
