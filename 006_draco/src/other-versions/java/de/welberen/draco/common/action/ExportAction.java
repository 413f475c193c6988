package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.ExportFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Provides a common export-action that can be registered on the a window.
 * <p>
 * The action is only enabled if the window has a corresponding lookup entry.
 */
public final class ExportAction extends AbstractConvenienceAction implements
        LookupListener {

  public static final String ID = "action.export";

  private final Lookup.Result<ExportFeature> lookupResult;
  private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;

  public ExportAction() {
    super(Bundle.action_export());
    setActionCommand(ID);
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_export.png", false));
    setShortDescription(Bundle.action_export_tooltip());

    serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
    // The listener is held only by the result it is added to; the result itself stays referenced
    // through the field.
    serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));
    
    lookupResult = WindowManager.getInstance().getLookup().lookupResult(ExportFeature.class);
    lookupResult.addLookupListener(this);
    // The export features are evaluated here, and the service mode is applied on top of them.
    resultChanged(null);
  }

  /**
   * Enabled when any ExportFeature can export and service mode does not disable it; with none
   * present it stays disabled. Runs again on every change of the export result.
   */
  @Override
  public synchronized void resultChanged(LookupEvent le) {
    boolean isEnabled = false;
    for (ExportFeature exportFeature : lookupResult.allInstances()) {
      isEnabled = isEnabled || exportFeature.canExport();
    }
    for (ServiceModeFeature serviceModeFeature : serviceModeLookupResult.allInstances()) {
      isEnabled = isEnabled && !serviceModeFeature.isServiceMode();
    }
    setEnabled(isEnabled);
  }

  @Override
  public synchronized void actionPerformed(ActionEvent ae) {
    // Every feature that can export at this moment performs its export, not just the first.
    for (ExportFeature exportFeature : lookupResult.allInstances()) {
      if (exportFeature.canExport()) {
        exportFeature.performExport();
      }
    }
  }
}
