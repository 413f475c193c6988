/*
 * Base for download actions: takes its name from the bundle, sets the action command ID, F6 as
 * accelerator, and a small and a 28x28 icon through the AbstractConvenienceAction setters.
 */
package de.welberen.draco.common.ui.action;

import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

/**
 * Action to download something.
 * <p>
 */
public abstract class AbstractDownloadAction extends AbstractConvenienceAction {
  
  public static final String ID = "action.download";

    /**
   * Instantiates a new download action.
   */
  public AbstractDownloadAction() {
    super(Bundle.action_download());
    setActionCommand(ID);
    // The text form is parsed into the F6 key with no modifier.
    setAccelerator(KeyStroke.getKeyStroke("F6"));
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/download.png", false));
    setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/download.png", false));
  }
}
