package de.welberen.draco.common.action;

import org.openide.util.ImageUtilities;
import org.openide.util.LookupListener;

/**
 * Subclasses must supply resultChanged for LookupListener; this class only holds the service-mode
 * options and sets the label, icon and tooltip.
 */
public abstract class AbstractServiceModeAction extends AbstractConvenienceAction implements
        LookupListener {

  public static final String ID = "action.service";

  /**
   * Off by default: client update mode is not switched on unless set.
   */
  private boolean clientUpdateMode = false;

  /**
   * On by default: the generated text is reported unless turned off.
   */
  private boolean verbose = true;

  public AbstractServiceModeAction() {
    super(Bundle.action_service());
    setActionCommand(ID);
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_service.png", false));
    setShortDescription(Bundle.action_service_tooltip());
  }

  /**
   * Stellt ein, ob der Client-Updatemodus eingeschaltet wird, wenn der
   * Service-Modus aktiv wird.
   *
   * @param clientUpdateMode
   */
  public void setClientUpdateMode(boolean clientUpdateMode) {
    this.clientUpdateMode = clientUpdateMode;
  }

  /**
   * Liefert die Einstellung von setClientUpdateMode.
   *
   * @return
   */
  public boolean isClientUpdateMode() {
    return clientUpdateMode;
  }

  /**
   * Stellt ein, ob der von der Servicemode-Aktion erzeugte Text gemeldet werden
   * soll.
   * 
   * @param verbose true: Text erscheint im AnswerPort
   */
  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  /**
   * Liefert die Einstellung von setVerbose
   * 
   * @return true: Text erscheint im AnswerPort
   */
  public boolean isVerbose() {
    return verbose;
  }

}
