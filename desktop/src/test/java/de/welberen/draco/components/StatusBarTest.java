/*
 * Tests two timed status bar behaviours: a count-down with zero delay must remove its item from
 * the given lookup once and not again, and blinking must change the task item only on the event
 * dispatch thread and leave its foreground as it was once blinking stops.
 */
package de.welberen.draco.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.common.lookup.LookupModifiable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/** The status bar's timed items and the blinking of task pane items. */
class StatusBarTest {

    @Test
    void countDownRemovesItsItemOnceAndStops() throws Exception {
        final AtomicInteger removals = new AtomicInteger();
        // Stub lookup that only counts removeLookupItem calls; the other methods do nothing.
        final LookupModifiable lm = new LookupModifiable() {
            @Override
            public void addLookupItem(Object item) {
            }

            @Override
            public void removeLookupItem(Object item) {
                removals.incrementAndGet();
            }

            @Override
            public void replaceLookupItem(Object item) {
            }

            @Override
            public Lookup getLookup() {
                return Lookup.EMPTY;
            }
        };
        StatusBar.createCountDown(lm, 0);
        // The wait gives a count-down that kept running time to remove again, which would push the
        // count above one.
        Thread.sleep(1500);
        assertEquals(1, removals.get());
    }

    @Test
    void blinkingChangesTheItemOnTheEventThreadAndRestoresItsColour() throws Exception {
        final List<Boolean> onEventThread = new ArrayList<>();
        final JLabel item = new JLabel() {
            @Override
            public void setForeground(Color fg) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
                super.setForeground(fg);
            }
        };
        item.setForeground(Color.BLUE);
        // Drops the entry left by setting blue off the event thread, so only changes made by the
        // blink support are checked.
        onEventThread.clear();
        final boolean[] enabled = {true};
        // Answers the shared flag for every id, so setting it to false turns blinking off for
        // Users.
        final TaskItemBlinkProvider provider = id -> enabled[0];
        final Lookup.Result<TaskItemBlinkProvider> result = Lookups.singleton(provider).lookupResult(TaskItemBlinkProvider.class);
        final TaskItemBlinkSupport support = new TaskItemBlinkSupport(result, Map.of("Users", item), "Users");
        SwingUtilities.invokeAndWait(() -> support.resultChanged(null));
        Thread.sleep(1500);
        enabled[0] = false;
        SwingUtilities.invokeAndWait(() -> support.resultChanged(null));
        Thread.sleep(300);
        // An empty task on the event thread waits until the updates queued before it have run.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(onEventThread.size() >= 2);
        assertTrue(onEventThread.stream().allMatch(b -> b), onEventThread.toString());
        assertEquals(Color.BLUE, item.getForeground());
    }
}
