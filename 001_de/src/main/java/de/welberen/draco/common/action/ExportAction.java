/*
 * Action that runs export on the ExportFeatures in the window manager's lookup. It is enabled when
 * at least one feature reports canExport and no ServiceModeFeature reports service mode. A
 * DisableInServiceMode listener also updates it when a service-mode property changes, and changes
 * to the export features rerun resultChanged.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.ExportFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class ExportAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.export";
    private final Lookup.Result<ExportFeature> lookupResult;
    private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;

    public ExportAction() {
        super(Bundle.action_export());
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/export.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/export.png", false));
        setShortDescription(Bundle.action_export_tooltip());

        // The service-mode result is set up before the first resultChanged call, because that call
        // reads it.
        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(ExportFeature.class);
        lookupResult.addLookupListener(this);
        resultChanged(null);
    }

    @Override
    public synchronized void resultChanged(LookupEvent le) {
        boolean isEnabled = false;
        for (ExportFeature exportFeature : lookupResult.allInstances()) {
            // Example: features answering false, true, false leave isEnabled true. An empty result
            // leaves it false.
            isEnabled = isEnabled || exportFeature.canExport();
        }
        setEnabled(isEnabled && !DisableInServiceMode.isServiceMode(serviceModeLookupResult));
    }

    @Override
    public synchronized void actionPerformed(ActionEvent ae) {
        for (ExportFeature exportFeature : lookupResult.allInstances()) {
            // canExport is asked again here because a feature's state may differ from when the
            // enabled flag was computed. Each ready feature exports in turn.
            if (exportFeature.canExport()) {
                exportFeature.performExport();
            }
        }
    }

}
