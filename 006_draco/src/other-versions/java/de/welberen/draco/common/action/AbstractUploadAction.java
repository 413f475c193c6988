package de.welberen.draco.common.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

/**
 * Provides a common upload-action that can be registered on the a window.
 */
public abstract class AbstractUploadAction extends AbstractConvenienceAction {

  public static final String ID = "action.upload";

  public AbstractUploadAction() {
    super(Bundle.action_upload());
    setActionCommand(ID);
    // F7 with no modifier, next to download's F6; no mnemonic is set.
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_upload.png", false));
  }

}
