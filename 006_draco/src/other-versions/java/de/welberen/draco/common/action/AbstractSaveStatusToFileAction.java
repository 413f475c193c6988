/*
 * Base for the save-status-to-file action, enabled exactly while the window manager's lookup holds
 * at least one SaveStatusFeature; it listens to that lookup result and re-evaluates on each
 * change.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.window.WindowManager;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Provides a common save-status-to-file action that can be registered on the a window.
 */
public abstract class AbstractSaveStatusToFileAction extends AbstractConvenienceAction implements
        LookupListener {

  public static final String ID = "action.savestatustofile";

  /**
   * Initialized before the constructor body runs, so the listener can be attached there.
   */
  private final Lookup.Result<SaveStatusFeature> saveLookupResult = WindowManager.getInstance()
          .getLookup().lookupResult(SaveStatusFeature.class);

  public AbstractSaveStatusToFileAction() {
    super(Bundle.action_savestatustofile());
    saveLookupResult.addLookupListener(this);
    setActionCommand(ID);
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_zip_config.png", false));
    setShortDescription(Bundle.action_savestatustofile_tooltip());

    // Sets the initial enabled state, since the listener only reports later changes.
    resultChanged(null);
  }

  @Override
  public final void resultChanged(LookupEvent le) {
    // Final, so the update path is fixed; subclasses change the rule by overriding shouldBeEnabled
    // instead.
    setEnabled(shouldBeEnabled());
  }

  @Override
  public boolean shouldBeEnabled() {
    return !saveLookupResult.allInstances().isEmpty();
  }

}
