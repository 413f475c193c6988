package de.welberen.draco.common.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

/**
 * Provides a common download-action that can be registered on the a window.
 */
public abstract class AbstractDownloadAction extends AbstractConvenienceAction {
  public static final String ID = "action.download";

  public AbstractDownloadAction() {
    super(Bundle.action_download());
    setActionCommand(ID);
    // F6 with no modifier triggers the action; unlike connect or new, no mnemonic is set.
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_download.png", false));
  }
}
