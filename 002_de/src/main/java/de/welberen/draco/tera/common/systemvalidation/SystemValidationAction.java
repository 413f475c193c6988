/*
 * Offers an action that runs every SystemValidationFeature currently registered in the window
 * manager's lookup. It listens to that lookup result, so its enabled state follows whether any
 * such feature exists. When invoked, it calls validate on each instance present at that moment.
 */
package de.welberen.draco.tera.common.systemvalidation;

import de.welberen.draco.common.feature.SystemValidationFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class SystemValidationAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.validation";

    private final Lookup.Result<SystemValidationFeature> lookupResult;

    public SystemValidationAction() {
        super(Bundle.SystemValidationAction_validation());
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/system-check.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/system-check.png"));
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/28x28/system-check.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/system-check.png"));
        setShortDescription(Bundle.SystemValidationAction_validation_tooltip());
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(SystemValidationFeature.class);
        lookupResult.addLookupListener(this);
        // Listeners fire only on later changes, so this call sets the initial enabled state.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent ev) {
        // Instances are read fresh on each invocation, so features registered after construction
        // are included.
        for (final SystemValidationFeature cookie : lookupResult.allInstances()) {
            cookie.validate();
        }
    }

    /**
     * This method is final because the constructor calls it, and an override would run before the
     * subclass finished constructing.
     */
    @Override
    public final void resultChanged(final LookupEvent le) {
        setEnabled(!lookupResult.allInstances().isEmpty());
    }
    
}
