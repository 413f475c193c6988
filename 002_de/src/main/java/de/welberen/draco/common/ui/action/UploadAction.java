/*
 * Action that calls upload(false) on each UploadFeature in the WindowManager lookup, and is
 * enabled while at least one such feature is present. This class sets only the tooltip itself,
 * with no name, icon or readiness check.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.feature.UploadFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class UploadAction extends AbstractUploadAction implements LookupListener {

    private final Lookup.Result<UploadFeature> lookupResult;

    public UploadAction() {
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(UploadFeature.class);
        lookupResult.addLookupListener(this);
        setShortDescription(Bundle.action_upload_tooltip());
        // Sets the starting enabled state from the current lookup content.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        for (UploadFeature uploadCookie : lookupResult.allInstances()) {
            uploadCookie.upload(false);
        }
    }

    @Override
    public void resultChanged(LookupEvent le) {
        setEnabled(!lookupResult.allInstances().isEmpty());
    }


}
