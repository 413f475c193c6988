/*
 * Offers a "save under a new name" command that is enabled only while the window manager's lookup
 * holds at least one SaveFeature. The constructor subscribes to that lookup result and runs
 * resultChanged once, so the initial enabled state matches the lookup. When triggered, the action
 * calls save(true, true) on every SaveFeature found.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.openide.awt.ActionRegistration;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

@NbBundle.Messages({
    "SaveAsAction.action.saveas=Projekt &sichern unter...",
    "SaveAsAction.action.saveas.tooltip=Öffnet den Dialog zum speichern des aktuellen Projekt unter einem neuen namen.",})
@ActionRegistration(
        displayName = "#SaveAsAction.action.saveas",
        lazy = true)
public final class SaveAsAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.saveas";

    // Live view of the SaveFeature instances in the window manager's lookup; it is read both to
    // decide the enabled state and to find the targets of the action.
    private final transient Lookup.Result<SaveFeature> saveLookupResult = WindowManager.getInstance().getLookup().lookupResult(SaveFeature.class);

    /**
     * Create a new instance of {@link SaveAsAction}.
     */
    public SaveAsAction() {
        super(Bundle.SaveAsAction_action_saveas());
        // Registering before the first resultChanged call means no lookup change can slip between
        // the initial check and the subscription.
        saveLookupResult.addLookupListener(this);
        setActionCommand(ID);
        setMnemonic(KeyEvent.VK_V);
        setShortDescription(this.getName());
        // A null event is passed because resultChanged ignores its argument and only re-reads the
        // lookup result.
        resultChanged(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // If several SaveFeature instances are present, each one is asked to save in turn; with
        // none, nothing happens.
        for (final SaveFeature saveFeature : saveLookupResult.allInstances()) {
            saveFeature.save(true, true);
        }
    }

    @Override
    public void resultChanged(final LookupEvent evt) {
        // Example: one SaveFeature appears, so the action is enabled; it disappears, so the action
        // is disabled.
        setEnabled(!saveLookupResult.allInstances().isEmpty());
    }

}
