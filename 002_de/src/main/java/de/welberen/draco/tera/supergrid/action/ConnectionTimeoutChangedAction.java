/*
 * Schedules automatic disconnects when a timeout cell in a connection table is edited.
 * actionPerformed reads the edited row's ConsoleCpuWrapper and the new value in minutes.
 * setDisconnectTimerTask then keeps at most one pending DisconnectTimerTask per connection
 * identifier in taskMap: it cancels any earlier task before scheduling a new one on the single
 * shared Timer.
 */
package de.welberen.draco.tera.supergrid.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.TableCellListener;
import de.welberen.draco.tera.supergrid.DisconnectTimerTask;
import de.welberen.draco.tera.supergrid.gridswitch.ConsoleCpuWrapper;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import javax.swing.AbstractAction;

public class ConnectionTimeoutChangedAction extends AbstractAction {

    private final LookupModifiable lm;
    private final Map<Long, DisconnectTimerTask> taskMap;
    private final Timer timer;

    public ConnectionTimeoutChangedAction(final LookupModifiable lm) {
        this.lm = lm;
        timer = new Timer();
        taskMap = new HashMap<>();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final TableCellListener tcl = (TableCellListener) e.getSource();
        // The edited value must be a non-null Integer; any other value throws here when it is cast
        // or unboxed.
        final int timerValue = Integer.class.cast(tcl.getNewValue());
        final Object obj = tcl.getTable().getValueAt(tcl.getRow(), -1);
        if (obj instanceof ConsoleCpuWrapper) {
            setDisconnectTimerTask(((ConsoleCpuWrapper) obj).getIdentifier(), timerValue);
        }
    }

    /**
     * Cancelling the old task and purging the timer first means that repeated edits of one row
     * never leave two timers racing for the same identifier.
     */
    public final void setDisconnectTimerTask(final long identifier, final int value) {
        if (taskMap.containsKey(identifier)) {
            final DisconnectTimerTask task = taskMap.remove(identifier);
            task.cancel();
            timer.purge();
        }
        // Zero or a negative value only clears the existing timer, which leaves the connection
        // with no automatic disconnect.
        if (value > 0) {
            final DisconnectTimerTask task = new DisconnectTimerTask(lm, identifier, taskMap);
            // The value is in minutes, so 5 gives 5 * 1000 * 60 = 300000 ms; the long literals
            // keep the product from overflowing int.
            timer.schedule(task, value * 1000L * 60L);
            taskMap.put(identifier, task);
        }
    }

}
