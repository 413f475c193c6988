package de.welberen.draco.common.ui.action;

import org.openide.util.NbBundle;

/**
 * Action to show options dialog for this component.
 * <p>
 */
public abstract class AbstractOptionsAction extends AbstractConvenienceAction {

  public static final String ID = "action.options";

  /**
   * Constructor to create an options action.
   */
  public AbstractOptionsAction() {
    super(NbBundle.getMessage(AbstractOptionsAction.class, "action.options"));
    setActionCommand(ID);
    // The superclass constructor already set the name as the short description, so this repeats
    // the same value.
    setShortDescription(getName());
  }

}
