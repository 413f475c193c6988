/*
 * Saves status to file through every SaveStatusFeature in the window manager's lookup, setting
 * each to Mode.ALL before saving. The constructor ties the action's enabled state to the
 * service-mode lookup through DisableInServiceMode. An atomic flag stops overlapping invocations
 * from running the save loop at the same time.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.feature.SaveStatusFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.ui.action.AbstractSaveStatusToFileAction;
import de.welberen.draco.common.ui.action.DisableInServiceMode;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import org.openide.util.Lookup;

public final class SaveStatusAction extends AbstractSaveStatusToFileAction {

    private final Lookup.Result<SaveStatusFeature> saveLookupResult;
    private final Lookup.Result<ServiceModeFeature> serviceModeLookupResult;
    /**
     * getAndSet returns the previous value, so only the caller that flips the flag from false to
     * true runs the saves.
     */
    private final AtomicBoolean lock = new AtomicBoolean(false);


    public SaveStatusAction() {

        saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveStatusFeature.class);
        serviceModeLookupResult = WindowManager.getInstance().getLookup().lookupResult(ServiceModeFeature.class);
        // react on service mode, if status changes, enable or disable action
        serviceModeLookupResult.addLookupListener(new DisableInServiceMode(this, serviceModeLookupResult));
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if (!lock.getAndSet(true)) {
            for (SaveStatusFeature saveFeature : saveLookupResult.allInstances()) {
                saveFeature.setMode(SaveStatusFeature.Mode.ALL);
                saveFeature.save();
            }
            // The flag is released only after every feature has saved; a click arriving meanwhile
            // sees true and does nothing.
            lock.getAndSet(false);
        }
    }
}
