/*
 * Exposes system validation as a UI action: it watches the window manager's lookup for
 * SystemValidationFeature instances, stays enabled only while at least one is present, and on
 * invocation calls validate on every instance found.
 */
package de.welberen.draco.tera.common.systemvalidation;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.feature.SystemValidationFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.util.Collection;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class SystemValidationAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.validation";

    private final Lookup.Result<SystemValidationFeature> lookupResult;

    public SystemValidationAction() {
        super(Bundle.SystemValidationAction_validation());
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_accept.png", false));
        setShortDescription(Bundle.SystemValidationAction_validation_tooltip());
        this.lookupResult = WindowManager.getInstance().getLookup().lookupResult(SystemValidationFeature.class);
        lookupResult.addLookupListener(this);
        // Called once by hand so the enabled state matches the lookup before any change event
        // arrives; the event argument is unused.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent ev) {
        // Instances are read at click time, so features added after construction are included.
        final Collection<? extends SystemValidationFeature> features = lookupResult.allInstances();
        for (SystemValidationFeature cookie : features) {
            cookie.validate();
        }
    }

    @Override
    public final void resultChanged(final LookupEvent le) {
        setEnabled(!lookupResult.allInstances().isEmpty());
    }
}
