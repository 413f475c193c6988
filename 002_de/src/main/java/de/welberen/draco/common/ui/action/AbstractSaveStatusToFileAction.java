/*
 * Base for saving a status to a file: the action watches the window manager's lookup for
 * SaveStatusFeature instances. It stays enabled only while at least one is present, recomputing
 * this on each lookup change.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public abstract class AbstractSaveStatusToFileAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.savestatustofile";
    
    private final Lookup.Result<SaveStatusFeature> saveLookupResult;

    public AbstractSaveStatusToFileAction() {
        super(Bundle.action_savestatustofile());
        saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveStatusFeature.class);
        saveLookupResult.addLookupListener(this);
        setActionCommand(ID);
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/save-status.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/save-status.png")
        );
        setLargeIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/28x28/save-status.png",
                "de/welberen/draco/common/ui/resources/darkui/24x24/save-status.png")
        );
        // Replaces the short description derived from the name. The long description keeps the
        // name because it was already filled.
        setShortDescription(Bundle.action_savestatustofile_tooltip());
        // Sets the initial enabled state, since the listener reports only later changes. An
        // override of shouldBeEnabled runs here, before the subclass's own fields are initialised.
        resultChanged(null);
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        setEnabled(shouldBeEnabled());
    }

    @Override
    public boolean shouldBeEnabled() {
        return !saveLookupResult.allInstances().isEmpty();
    }
}
