package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.ReportFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Provides a common report-action that can be registered on the a window.
 * <p>
 * The action is only enabled if the window has a corresponding lookup entry.
 */
public final class ReportAction extends AbstractConvenienceAction implements
        LookupListener {

  public static final String ID = "action.report";

  private final Lookup.Result<ReportFeature> lookupResult;
  private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;

  public ReportAction() {
    super(Bundle.action_report());
    setActionCommand(ID);
    setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_report.png", false));
    setShortDescription(Bundle.action_report_tooltip());

    lookupResult = WindowManager.getInstance().getLookup().lookupResult(ReportFeature.class);
    lookupResult.addLookupListener(this);
    serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
    // Unlike export and import, the report listener is registered before the service-mode one.
    serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));
    // Report presence is evaluated here, and the service mode is applied on top of it.
    resultChanged(null);
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    // Every ReportFeature creates a report; there is no readiness check as in export or import.
    for (ReportFeature reportCookie : lookupResult.allInstances()) {
      reportCookie.createReport();
    }
  }

  @Override
  public final void resultChanged(LookupEvent le) {
    // Enabled as soon as one ReportFeature is present, without asking whether it can report.
    boolean isEnabled = !lookupResult.allInstances().isEmpty();
    for (ServiceModeFeature serviceModeFeature : serviceModeLookupResult.allInstances()) {
      isEnabled = isEnabled && !serviceModeFeature.isServiceMode();
    }
    setEnabled(isEnabled);
  }

}
