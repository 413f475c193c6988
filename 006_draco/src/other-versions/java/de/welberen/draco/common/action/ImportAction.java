package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.ImportFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Provides a common import-action that can be registered on the a window.
 * <p>
 * The action is only enabled if the window has a corresponding lookup entry.
 */
public final class ImportAction extends AbstractConvenienceAction implements
        LookupListener {

  public static final String ID = "action.import";

  private final Lookup.Result<ImportFeature> lookupResult;
  private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;

  public ImportAction() {
    super(Bundle.action_import());
    setActionCommand(ID);
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_import.png", false));
    setShortDescription(Bundle.action_import_tooltip());

    serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
    // The listener is held only by the result it is added to; the result itself stays referenced
    // through the field.
    serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));
    
    lookupResult = WindowManager.getInstance().getLookup().lookupResult(ImportFeature.class);
    lookupResult.addLookupListener(this);
    // The import features are evaluated here, and the service mode is applied on top of them.
    resultChanged(null);
  }

  /**
   * Enabled when any ImportFeature can import and service mode does not disable it; with none
   * present it stays disabled. Runs again on every change of the import result.
   */
  @Override
  public synchronized void resultChanged(LookupEvent le) {
    boolean isEnabled = false;
    for (ImportFeature importFeature : lookupResult.allInstances()) {
      isEnabled = isEnabled || importFeature.canImport();
    }
    for (ServiceModeFeature serviceModeFeature : serviceModeLookupResult.allInstances()) {
      isEnabled = isEnabled && !serviceModeFeature.isServiceMode();
    }
    setEnabled(isEnabled);
  }

  @Override
  public synchronized void actionPerformed(ActionEvent ae) {
    // Every feature that can import at this moment performs its import, not just the first.
    for (ImportFeature importFeature : lookupResult.allInstances()) {
      if (importFeature.canImport()) {
        importFeature.performImport();
      }
    }
  }
}
