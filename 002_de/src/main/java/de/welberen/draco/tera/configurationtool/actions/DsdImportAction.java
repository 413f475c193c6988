/*
 * Triggers an import through each DsdImportFeature in the window lookup that reports it can
 * import, and keeps the action enabled only while at least one of them can. Two listeners are
 * attached: this action on the DsdImportFeature result, and a DisableInServiceMode instance on the
 * ServiceModeFeature result that is given this action and that result.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.DisableInServiceMode;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.configurationtool.actions.utils.DsdImportFeature;

import java.awt.event.ActionEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

@SuppressWarnings("serial")
public class DsdImportAction extends AbstractConvenienceAction implements LookupListener {
    
    public static final String ID = "action.dsdimport"; // NOI18N
    
    private final Lookup.Result<DsdImportFeature> lookupResult;
    private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;
    
    public DsdImportAction() {
        super(NbBundle.getMessage(DsdImportAction.class, "action.dsdimport")); // NOI18N
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/import.png", "de/welberen/draco/common/ui/resources/darkui/18x18/import.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/import.png", "de/welberen/draco/common/ui/resources/darkui/24x24/import.png"));
        setShortDescription(NbBundle.getMessage(DsdImportAction.class, "action.dsdimport.tooltip")); // NOI18N
        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(DsdImportFeature.class);
        lookupResult.addLookupListener(this);
        
        // Computes the initial state from the DsdImportFeature result only; the service-mode
        // listener is not called here.
        resultChanged(null);
    }
    
    @Override
    public void resultChanged(LookupEvent le) {
        boolean isEnabled = false;
        for (DsdImportFeature dsdImportFeature : lookupResult.allInstances()) {
            // Short-circuit OR: once one feature can import, canImport is not called on the rest;
            // with no features the action stays disabled.
            isEnabled = isEnabled || dsdImportFeature.canImport();
        }
        setEnabled(isEnabled);
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        for (DsdImportFeature dsdImportFeature : lookupResult.allInstances()) {
            // canImport is checked again at click time, and every capable feature imports, so two
            // capable features mean two imports in sequence.
            if (dsdImportFeature.canImport()) {
                dsdImportFeature.performImport();
            }
        }
        
    }
    
}
