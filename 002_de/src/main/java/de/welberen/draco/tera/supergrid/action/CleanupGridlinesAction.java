/*
 * Menu action that removes obsolete gridlines from the supergrid without blocking the UI thread.
 * Each invocation posts one task to the request processor obtained for the shared lookup. The task
 * puts an indeterminate status-bar item into that lookup, runs the gridline cleanup, takes the
 * item back out and then adds a temporary completion message.
 */
package de.welberen.draco.tera.supergrid.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.supergrid.gridswitch.SuperGridSwitchUtilities;

import java.awt.event.ActionEvent;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class CleanupGridlinesAction extends AbstractConvenienceAction {

    public static final String ID = "action.gridlines";

    private final LookupModifiable lm;

    @NbBundle.Messages({
        "CleanupGridlinesAction.title=Delete obsolete Gridlines"
    })
    public CleanupGridlinesAction(final LookupModifiable lm) {
        super(Bundle.CleanupGridlinesAction_title());
        this.lm = lm;
        // The command string is set to the public ID constant, so the action can be matched by
        // that same value.
        setActionCommand(ID);
    }

    @NbBundle.Messages({
        "CleanupGridlinesAction.clean=Cleaning up supergrid",
        "CleanupGridlinesAction.cleaned=Finished cleaning up supergrid"
    })
    @Override
    public void actionPerformed(final ActionEvent e) {
        final RequestProcessor tp = TeraRequestProcessor.getDefault(lm);
        tp.post(() -> {
            StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.CleanupGridlinesAction_clean());
            lm.addLookupItem(componentProvider);
            SuperGridSwitchUtilities.cleanupGridlines(lm);
            // The progress item is removed before the finished message is added, so the lookup
            // never holds both items at the same time.
            lm.removeLookupItem(componentProvider);
            lm.addLookupItem(StatusBar.createTemporary(Bundle.CleanupGridlinesAction_cleaned(), lm));
        });

    }

}
