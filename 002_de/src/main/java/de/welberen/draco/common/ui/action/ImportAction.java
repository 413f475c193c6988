/*
 * Menu and toolbar action that imports through the ImportFeature objects in the WindowManager
 * lookup. ImportFeature changes call resultChanged on this action, and ServiceModeFeature changes
 * are handled by a DisableInServiceMode listener built with this action. Enablement requires at
 * least one feature answering canImport with true, outside service mode. A click re-checks each
 * feature and imports through every one that is ready.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.ImportFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class ImportAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.import";

    private final Lookup.Result<ImportFeature> lookupResult;
    private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;

    public ImportAction() {
        super(Bundle.action_import());
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/import.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/import.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/import.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/import.png"));
        setShortDescription(Bundle.action_import_tooltip());
        // Must be assigned before resultChanged(null) runs below, because resultChanged reads it
        // to check service mode.
        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(ImportFeature.class);
        lookupResult.addLookupListener(this);
        // Sets the initial enabled state, since the listener reacts only to later lookup changes.
        resultChanged(null);
    }

    @Override
    public synchronized void resultChanged(LookupEvent le) {
        boolean isEnabled = false;
        for (ImportFeature importFeature : lookupResult.allInstances()) {
            // After the first true answer, the short-circuit OR skips canImport on the remaining
            // features. With no features the flag stays false and the action is disabled.
            isEnabled = isEnabled || importFeature.canImport();
        }
        setEnabled(isEnabled && !DisableInServiceMode.isServiceMode(serviceModeLookupResult));
    }

    @Override
    public synchronized void actionPerformed(ActionEvent ae) {
        // A feature that stopped being ready since the last lookup change is skipped here. Both
        // synchronized methods lock this action.
        for (ImportFeature importFeature : lookupResult.allInstances()) {
            if (importFeature.canImport()) {
                importFeature.performImport();
            }
        }
    }

}
