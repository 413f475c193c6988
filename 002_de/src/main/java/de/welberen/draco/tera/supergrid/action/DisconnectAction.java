/*
 * Disconnects the connection listed in one row of the connection table without blocking the UI
 * thread. The row index arrives as the event's action command. The posted task fetches that row's
 * ConsoleCpuWrapper from the ConnectionTableModel in the lookup and calls gridDisconnect with the
 * wrapper's grid source name, grid target name and console data, showing an indeterminate status
 * item while the call runs.
 */
package de.welberen.draco.tera.supergrid.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.supergrid.ConnectionTableModel;
import de.welberen.draco.tera.supergrid.gridswitch.ConsoleCpuWrapper;
import de.welberen.draco.tera.supergrid.gridswitch.SuperGridSwitchUtilities;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class DisconnectAction extends AbstractConvenienceAction {

    public static final String ID = "action.disconnect";

    private final LookupModifiable lm;

    public DisconnectAction(final LookupModifiable lm) {
        this.lm = lm;
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/delete_cross.png", false));
    }

    @NbBundle.Messages({
        "DisconnectAction.disconnect=Disconnecting connection",
    })
    @Override
    public void actionPerformed(final ActionEvent e) {
        final RequestProcessor tp = TeraRequestProcessor.getDefault(lm);
        tp.post(() -> {
            // The action command must hold the row number as decimal text, for example "2" for the
            // third row; anything else throws NumberFormatException inside the task.
            final int row = Integer.parseInt(e.getActionCommand());
            final ConnectionTableModel tableModel = lm.getLookup().lookup(ConnectionTableModel.class);
            // Column index -1 is used to fetch the row's object, and only a ConsoleCpuWrapper
            // leads to a disconnect; any other value makes the task do nothing.
            final Object obj = tableModel.getValueAt(row, -1);
            if (obj instanceof ConsoleCpuWrapper) {
                final StatusBar.ComponentProvider componentProvider = StatusBar.createIndeterminate(Bundle.DisconnectAction_disconnect());
                lm.addLookupItem(componentProvider);
                // Table editing is locked while the disconnect runs. The finally block unlocks it
                // and removes the status item even if gridDisconnect throws.
                tableModel.setEditable(false);
                try {
                    final ConsoleCpuWrapper ccw = (ConsoleCpuWrapper) obj;
                    ccw.setDeletable(true);
                    SuperGridSwitchUtilities.gridDisconnect(lm, ccw.getGridSourceName(), ccw.getGridTargetName(), ccw.getConsoleData());
                } finally {
                    tableModel.setEditable(true);
                    lm.removeLookupItem(componentProvider);
                }
            }
        });
    }

}
