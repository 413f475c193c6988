/*
 * Toolbar action that starts an upload on every UploadFeature in the window manager's lookup. The
 * action is enabled only while at least one such feature is present. The constructor subscribes to
 * the lookup result, sets the icons and tooltip, and then calls resultChanged once, so the initial
 * state matches the lookup. When triggered, the action calls upload(false) on each UploadFeature
 * found.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.feature.UploadFeature;
import de.welberen.draco.common.ui.action.AbstractUploadAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.Window;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

@ActionRegistration(
        displayName = "#action.upload",
        lazy = true)
@ActionReferences(value = {
    @ActionReference(path = Window.TOOLBAR, position = 9800),
})
public final class UploadAction extends AbstractUploadAction implements LookupListener {

    // Initialised at declaration, so the constructor can register this action as a listener before
    // any other setup.
    private final transient Lookup.Result<UploadFeature> lookupResult = WindowManager.getInstance().getLookup().lookupResult(UploadFeature.class);

    public UploadAction() {
        lookupResult.addLookupListener(this);
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/multiviewer/tool/actions/resources/defaultui/16x16/upload.png", "de/welberen/draco/multiviewer/tool/actions/resources/darkui/18x18/upload.png"));
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/multiviewer/tool/actions/resources/defaultui/28x28/upload.png", "de/welberen/draco/multiviewer/tool/actions/resources/darkui/24x24/upload.png"));
        setShortDescription(Bundle.action_upload_tooltip());
        // A null event is enough because resultChanged only re-reads the lookup result.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent ev) {
        // Every present UploadFeature receives the same upload(false) call in turn; with none, the
        // action does nothing.
        for (final UploadFeature uploadCookie : lookupResult.allInstances()) {
            uploadCookie.upload(false);
        }
    }

    @Override
    public void resultChanged(final LookupEvent le) {
        // Example: while a panel providing an UploadFeature is in the lookup the button is
        // enabled; once that feature leaves the lookup the button is disabled.
        setEnabled(!lookupResult.allInstances().isEmpty());
    }

}
