/*
 * Action that calls upload(false) on every UploadFeature in the window manager's lookup. It is
 * enabled only while at least one such feature is present. It builds on AbstractUploadAction and
 * listens to the lookup to keep the flag current.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.feature.UploadFeature;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class UploadAction extends AbstractUploadAction implements LookupListener {

    private final Lookup.Result<UploadFeature> lookupResult = WindowManager.getInstance().getLookup().lookupResult(UploadFeature.class);

    public UploadAction() {
        lookupResult.addLookupListener(this);
        setShortDescription(Bundle.action_upload_tooltip());
        // The initial flag is set here, since the listener reports only later changes.
        resultChanged(null);
    }
    
    @Override
    public void actionPerformed(ActionEvent ev) {
        for (UploadFeature uploadCookie : lookupResult.allInstances()) {
            uploadCookie.upload(false);
        }
    }

    @Override
    public final void resultChanged(LookupEvent le) {
        setEnabled(!lookupResult.allInstances().isEmpty());
    }
    
}
