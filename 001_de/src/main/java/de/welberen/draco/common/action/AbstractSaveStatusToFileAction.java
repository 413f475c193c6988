/*
 * Base for save-status actions whose enabled state follows the window manager's lookup. The
 * constructor subscribes to SaveStatusFeature instances there, and every lookup change recomputes
 * enablement through shouldBeEnabled(), which subclasses may override.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.window.WindowManager;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public abstract class AbstractSaveStatusToFileAction extends AbstractConvenienceAction implements LookupListener {
    public final static String ID = "action.savestatustofile";

    /**
     * Queried by shouldBeEnabled on every lookup change, so it is kept for the action's whole
     * lifetime.
     */
    private final Lookup.Result<SaveStatusFeature> saveLookupResult;

    public AbstractSaveStatusToFileAction() {
        super(Bundle.action_savestatustofile());
        saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveStatusFeature.class);
        saveLookupResult.addLookupListener(this);

        setActionCommand(ID); // ActionMap key
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/save-status.png", false)); //NOI18N
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/save-status.png", false)); //NOI18N
        // The tooltip replaces the label as short description; the long description keeps the
        // label, because setShortDescription fills the long one only while it is still null.
        setShortDescription(Bundle.action_savestatustofile_tooltip());

        // Called once with null so the enabled state matches the lookup before any event arrives;
        // an override of shouldBeEnabled thus runs before the subclass's own fields are
        // initialized.
        resultChanged(null);
    }

    /**
     * Listen to changes in the lookup here to enable or disable this action.
     *
     * @param	le	lookup event.
     */
    @Override
    public final void resultChanged(LookupEvent le) {
        setEnabled(shouldBeEnabled());
    }

    @Override
    public boolean shouldBeEnabled() {
        // Enabled while at least one SaveStatusFeature is present; zero instances disables the
        // action.
        return !saveLookupResult.allInstances().isEmpty();
    }
}
