/*
 * Menu and toolbar action that hands the click to the ExportFeature objects found in the
 * WindowManager lookup. Two lookup results are watched. ExportFeature changes call resultChanged
 * on this action, while ServiceModeFeature changes go to a separate DisableInServiceMode listener
 * that holds this action. The action is enabled only when at least one feature answers canExport
 * with true and DisableInServiceMode does not report service mode.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.ExportFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Actionlistener, der eigenständig nach ExportFeature sucht und diese ausführt.
 *
 */
public final class ExportAction extends AbstractConvenienceAction implements LookupListener {

    public final static String ID = "action.export";

    private final Lookup.Result<ExportFeature> lookupResult;
    private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;

    public ExportAction() {
        super(Bundle.action_export());
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/export.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/export.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/export.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/export.png"));
        setShortDescription(Bundle.action_export_tooltip());
        // Assigned before the resultChanged(null) call below, because that method passes this
        // field to DisableInServiceMode.isServiceMode.
        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(ExportFeature.class);
        lookupResult.addLookupListener(this);
        // Sets the starting enabled state from the current lookup content, since the listener is
        // called on later changes and not on registration.
        resultChanged(null);
    }

    @Override
    public synchronized void resultChanged(LookupEvent le) {
        boolean isEnabled = false;
        for (ExportFeature exportFeature : lookupResult.allInstances()) {
            // The OR short-circuits, so once one feature answers true the later ones are not
            // asked. An empty lookup leaves false. Example: answers false, then true, give true.
            isEnabled = isEnabled || exportFeature.canExport();
        }
        setEnabled(isEnabled && !DisableInServiceMode.isServiceMode(serviceModeLookupResult));
    }

    @Override
    public synchronized void actionPerformed(ActionEvent ae) {
        // canExport is asked again at click time, and every ready feature runs its own export, so
        // two ready features export twice. This method shares the object's monitor with
        // resultChanged.
        for (ExportFeature exportFeature : lookupResult.allInstances()) {
            if (exportFeature.canExport()) {
                exportFeature.performExport();
            }
        }
    }
}
