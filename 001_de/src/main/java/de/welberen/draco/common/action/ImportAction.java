/*
 * Action that runs import on the ImportFeatures in the window manager's lookup. It is enabled only
 * when some feature reports canImport and no ServiceModeFeature reports service mode. A
 * DisableInServiceMode listener also reacts to service-mode property changes, and changes to the
 * import features rerun resultChanged.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.ImportFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;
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
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/import.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/import.png", false));
        setShortDescription(Bundle.action_import_tooltip());

        // This must be assigned before the resultChanged call below, because that method reads it.
        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(ImportFeature.class);
        lookupResult.addLookupListener(this);
        resultChanged(null);
    }

    @Override
    public synchronized void resultChanged(LookupEvent le) {
        boolean isEnabled = false;
        for (ImportFeature importFeature : lookupResult.allInstances()) {
            // Any single true answer enables the action. With no features, the flag stays false.
            isEnabled = isEnabled || importFeature.canImport();
        }
        setEnabled(isEnabled && !DisableInServiceMode.isServiceMode(serviceModeLookupResult));
    }

    @Override
    public synchronized void actionPerformed(ActionEvent ae) {
        for (ImportFeature importFeature : lookupResult.allInstances()) {
            // canImport is asked again when the action fires rather than trusting the cached
            // enabled flag. Every ready feature imports, one after another.
            if (importFeature.canImport()) {
                importFeature.performImport();
            }
        }
    }

}
