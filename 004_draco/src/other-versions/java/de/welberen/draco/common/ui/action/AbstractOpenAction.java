/*
 * Base for open actions: takes its name from the message key "action.open" through NbBundle, and
 * sets the ID command, mnemonic O, Ctrl+O as accelerator and both icon sizes.
 */
package de.welberen.draco.common.ui.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Action to open something.
 * <p>
 */
public abstract class AbstractOpenAction extends AbstractConvenienceAction {

  public static final String ID = "action.open";

  /**
   * Instantiates a new open action.
   */
  public AbstractOpenAction() {
    // The key is looked up in the resource bundle of this class's package; a missing key makes
    // NbBundle throw MissingResourceException, so construction fails.
    super(NbBundle.getMessage(AbstractOpenAction.class, "action.open"));
    setActionCommand(ID);
    setMnemonic(KeyEvent.VK_O);
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/open.png", false));
    setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/open.png", false));
  }

}
