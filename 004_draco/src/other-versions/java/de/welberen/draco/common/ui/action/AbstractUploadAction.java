/*
 * Base for upload actions: takes a bundle name, the ID command, F7 as accelerator, and small and
 * 28x28 upload icons.
 */
package de.welberen.draco.common.ui.action;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

/**
 * Action to upload something.
 * <p>
 */
public abstract class AbstractUploadAction extends AbstractConvenienceAction {

  public static final String ID = "action.upload";

  /**
   * Instantiates a new upload action.
   */
  public AbstractUploadAction() {
    super(Bundle.action_upload());
    setActionCommand(ID);
    // F7 with no modifier, next to the F6 of the download action.
    setAccelerator(KeyStroke.getKeyStroke("F7"));
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/upload.png", false));
    setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/upload.png", false));
  }
}
