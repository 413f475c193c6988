/*
 * Base for open actions that presets the localized label, the command ID, mnemonic O, the Ctrl+O
 * accelerator and the open icon.
 */
package de.welberen.draco.common.action;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Provides a common open-action that can be registered on the a window.
 */
public abstract class AbstractOpenAction extends AbstractConvenienceAction {
  public static final String ID = "action.open";

  public AbstractOpenAction() {
    // Reads the key directly through NbBundle; since this class shares the package, it resolves
    // the same bundle and key that Bundle.action_open wraps.
    super(NbBundle.getMessage(AbstractOpenAction.class, "action.open"));
    setActionCommand(ID);
    setMnemonic(KeyEvent.VK_O);
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_open.png", false));
  }
}
