/*
 * Action that asks each ReportFeature in the WindowManager lookup to create a report.
 * ReportFeature changes call resultChanged on this action. ServiceModeFeature changes go to a
 * DisableInServiceMode listener that holds this action. At click time no feature is asked whether
 * it is ready, so every feature present in the lookup is called.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.ReportFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class ReportAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.report";

    private final Lookup.Result<ReportFeature> lookupResult;
    private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;

    public ReportAction() {
        super(Bundle.action_report());
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/report.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/report.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/report.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/report.png"));
        setShortDescription(Bundle.action_report_tooltip());

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(ReportFeature.class);
        lookupResult.addLookupListener(this);
        // The service-mode result is assigned before resultChanged(null) below, which reads it. By
        // that call both listeners are registered.
        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));
        // Sets the initial enabled state, since the listeners react only to later lookup changes.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        for (ReportFeature reportCookie : lookupResult.allInstances()) {
            // No readiness check: two features in the lookup produce two createReport calls, one
            // after the other.
            reportCookie.createReport();
        }
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // The action is enabled simply because a ReportFeature is present; this enablement asks no
        // feature for its state. An empty lookup or service mode disables it.
        boolean isEnabled = !lookupResult.allInstances().isEmpty();
        // Example: one ReportFeature with service mode off gives enabled. The same feature with
        // service mode on gives disabled.
        setEnabled(isEnabled && !DisableInServiceMode.isServiceMode(serviceModeLookupResult));
    }

}
