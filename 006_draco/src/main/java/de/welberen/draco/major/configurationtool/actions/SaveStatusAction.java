/*
 * Calls save on every SaveStatusFeature currently in the global lookup; when none is present, the
 * action does nothing.
 */
package de.welberen.draco.major.configurationtool.actions;

import de.welberen.draco.common.action.AbstractSaveStatusToFileAction;
import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupListener;

public final class SaveStatusAction extends AbstractSaveStatusToFileAction implements LookupListener {

    /**
     * Queried afresh on each invocation, so features added or removed after construction are
     * reflected.
     */
    private final Lookup.Result<SaveStatusFeature> saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveStatusFeature.class);

    @Override
    public void actionPerformed(ActionEvent e) {
        for (SaveStatusFeature saveFeature : saveLookupResult.allInstances()) {
            saveFeature.save();
        }
    }
}
