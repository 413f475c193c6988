/*
 * A menu and toolbar action that runs every SystemValidationFeature found in the window manager's
 * global lookup, and is enabled only while at least one such feature is registered.
 */
package de.welberen.draco.tera.common.systemvalidation;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.SystemValidationFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class SystemValidationAction extends AbstractConvenienceAction implements LookupListener {

    public final static String ID = "action.validation";
    
    /**
     * A live lookup result: the listener attached in the constructor fires whenever features
     * appear or vanish.
     */
    private final Lookup.Result<SystemValidationFeature> lookupResult =
        WindowManager.getInstance().getLookup().lookupResult(SystemValidationFeature.class);

    public SystemValidationAction() {
        super(Bundle.SystemValidationAction_validation());
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/system-check.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/system-check.png", false));
        setShortDescription(Bundle.SystemValidationAction_validation_tooltip());
        lookupResult.addLookupListener(this);
        // Called once with null so that the enabled state matches the lookup at construction,
        // before any change event arrives.
        resultChanged(null);
    }
    
    @Override
    public void actionPerformed(ActionEvent ev) {
        // Validates each registered feature in turn; if none are registered, the loop does
        // nothing.
        for (SystemValidationFeature cookie : lookupResult.allInstances()) {
            cookie.validate();
        }
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        setEnabled(!lookupResult.allInstances().isEmpty());
    }
        
}
