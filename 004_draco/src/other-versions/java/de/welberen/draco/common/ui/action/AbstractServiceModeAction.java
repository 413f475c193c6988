package de.welberen.draco.common.ui.action;

import org.openide.util.ImageUtilities;
import org.openide.util.LookupListener;

/**
 * Action to toggle service mode for this component.
 * <p>
 */
public abstract class AbstractServiceModeAction extends AbstractConvenienceAction implements LookupListener {

  public static final String ID = "action.service";

  /**
   * Client update mode is off and verbose is on by default. These are plain fields, not action
   * values, so changing them fires no property change.
   */
  private boolean clientUpdateMode = false;
  private boolean verbose = true;

  /**
   * Instantiates a new service mode action.
   */
  public AbstractServiceModeAction() {
    super(Bundle.action_service());
    setActionCommand(ID);
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/service-mode.png", false));
    setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/service-mode.png", false));
    setShortDescription(Bundle.action_service_tooltip());
  }

  /**
   * Switch to client update mode.
   *
   * @param clientUpdateMode the client update mode
   */
  public void setClientUpdateMode(boolean clientUpdateMode) {
    this.clientUpdateMode = clientUpdateMode;
  }

  /**
   * Checks if is client update mode.
   *
   * @return true, if is client update mode
   */
  public boolean isClientUpdateMode() {
    return clientUpdateMode;
  }

  /**
   * Sets the verbose.
   *
   * @param verbose the new verbose
   */
  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  /**
   * Checks if is verbose.
   *
   * @return true, if is verbose
   */
  public boolean isVerbose() {
    return verbose;
  }
}
