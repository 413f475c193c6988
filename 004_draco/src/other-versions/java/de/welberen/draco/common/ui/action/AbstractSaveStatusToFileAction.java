package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.ui.window.WindowManager;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Action to save the status of a component. It is enabled while a {@link SaveStatusFeature} is available
 * in the window manager's lookup.
 * <p>
 */
public abstract class AbstractSaveStatusToFileAction extends AbstractConvenienceAction implements LookupListener {

  public static final String ID = "action.savestatustofile";

  /**
   * Held in a field because the listener only keeps firing while the result is strongly
   * referenced.
   */
  private final Lookup.Result<SaveStatusFeature> saveLookupResult;

  /**
   * Instantiates a new save status to file action.
   */
  public AbstractSaveStatusToFileAction() {
    super(Bundle.action_savestatustofile());
    this.saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveStatusFeature.class);
    this.saveLookupResult.addLookupListener(this);

    setActionCommand(ID);
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/save-status.png", false));
    setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/save-status.png", false));
    setShortDescription(Bundle.action_savestatustofile_tooltip());
    // This sets the initial state, because the listener fires only on later changes.
    resultChanged(null);
  }

  @Override
  public final void resultChanged(final LookupEvent ev) {
    setEnabled(shouldBeEnabled());
  }

  @Override
  public boolean shouldBeEnabled() {
    // The action is enabled while at least one SaveStatusFeature is in the window manager's
    // lookup.
    return !saveLookupResult.allInstances().isEmpty();
  }
}
