package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.ui.action.AbstractSaveStatusToFileAction;
import de.welberen.draco.common.ui.action.DisableInServiceMode;
import de.welberen.draco.common.ui.window.Window;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

@NbBundle.Messages({
    "SaveStatusAction.savestatus.tooltip=Speichert den aktuellen Status als Datei."
})
@ActionRegistration(
        displayName = "#action.savestatus",
        lazy = true)
@ActionReferences(value = {
    @ActionReference(path = Window.TOOLBAR, position = 9710),
})
public final class SaveStatusAction extends AbstractSaveStatusToFileAction {

    private final transient Lookup.Result<SaveStatusFeature> saveLookupResult;
    private final transient Lookup.Result<ServiceModeFeature> serviceModeLookupResult;

    /**
     * Creates a new instance of SaveStatusAction
     */
    public SaveStatusAction() {
        setShortDescription(Bundle.SaveStatusAction_savestatus_tooltip());
        saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveStatusFeature.class);
        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        for (final SaveStatusFeature saveFeature : saveLookupResult.allInstances()) {
            // The mode is set to ALL before each save, so whatever mode the feature held before
            // does not narrow this save.
            saveFeature.setMode(SaveStatusFeature.Mode.ALL);
            saveFeature.save();
        }
    }
}
