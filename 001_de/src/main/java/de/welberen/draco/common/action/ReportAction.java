/*
 * Action that asks every ReportFeature in the window manager's lookup to create a report. It is
 * enabled while at least one ReportFeature is present and no ServiceModeFeature reports service
 * mode. Unlike export or import, it does not ask the features whether they are ready. A
 * DisableInServiceMode listener on the service-mode result also updates the flag when a property
 * changes.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.ReportFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;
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
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/report.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/report.png", false));
        setShortDescription(Bundle.action_report_tooltip());

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(ReportFeature.class);
        lookupResult.addLookupListener(this);

        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        // This field must be assigned before the resultChanged call below, because that method
        // reads it.
        serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));

        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        for (ReportFeature reportCookie : lookupResult.allInstances()) {
            // Every feature creates a report, with no per-feature readiness check.
            reportCookie.createReport();
        }
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        // Zero features disables the action; one or more enables it unless service mode is on.
        boolean isEnabled = !lookupResult.allInstances().isEmpty();
        setEnabled(isEnabled && !DisableInServiceMode.isServiceMode(serviceModeLookupResult));
    }
}
