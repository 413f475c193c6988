/*
 * Makes one task pane component blink while the TaskItemBlinkProvider instances in a lookup result
 * enable blinking for this panel name. The caller must register this object as a listener on the
 * result; each change then starts, replaces or stops a single Repainter thread. That thread flips
 * the component's foreground between red and its original colour once a second on the event
 * thread. Interrupting it puts the original colour back.
 */
package de.welberen.draco.components;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class TaskItemBlinkSupport implements LookupListener {
    
    private Lookup.Result<TaskItemBlinkProvider> blinkLookupResult;
    /**
     * Maps panel names to their components; only the entry for panelName is ever made to blink.
     */
    private final Map<String, Component> taskPaneItems;
    private final String panelName;
    /**
     * Holds at most one running thread; null while nothing blinks.
     */
    private Repainter repainter;
    
    public TaskItemBlinkSupport(Lookup.Result<TaskItemBlinkProvider> lookupResultTest, Map<String, Component> taskPaneItems, String panelName) {
        this.blinkLookupResult = lookupResultTest;
        this.taskPaneItems = taskPaneItems;
        this.panelName = panelName;

    }

    @Override
    public void resultChanged(LookupEvent le) {
        if (!blinkLookupResult.allInstances().isEmpty()) {
            boolean enabled = true;
            // Every provider acts in turn, so the last one decides. With providers answering
            // [true, false], a repainter is started and then stopped again.
            for (TaskItemBlinkProvider blinkProvider : blinkLookupResult.allInstances()) {
                enabled = blinkProvider.isEnabled(panelName);
                if (enabled) {
                    // stop a running repainter before replacing it
                    if (repainter != null) {
                        repainter.interrupt();
                    }
                    // The map must hold a component for panelName. A null entry makes the
                    // Repainter constructor fail on getForeground.
                    repainter = new Repainter(taskPaneItems.get(panelName));
                    repainter.start();
                } else {
                    if (repainter != null) {
                        repainter.interrupt();
                        repainter = null;
                    }
                }
            }
        } else {
            if (repainter != null) {
                repainter.interrupt();
                repainter = null;
            }
        }
    }

    private final static class Repainter extends Thread {

        private final Component component;
        /**
         * Captured at construction so interrupt can restore it after any number of red phases.
         */
        private final Color defaultForeground;

        /**
         * Touched only by the repainter thread; it selects the colour for the next toggle.
         */
        private boolean active = false;

        Repainter(final Component component) {
            this.component = component;
            this.defaultForeground = component.getForeground();
        }

        @Override
        public void run() {
            while (!this.isInterrupted()) {
                try {
                    final Color foreground = active ? Color.RED : defaultForeground;
                    // Swing is changed on the event thread only. A toggle still queued when the thread is
                    // interrupted is dropped, so it cannot paint over the restored colour.
                    SwingUtilities.invokeLater(() -> {
                        if (!isInterrupted()) {
                            component.setForeground(foreground);
                        }
                    });
                    active = !active;
                } finally {
                    try {
                        // Sleeping in finally spaces the toggles one second apart. Catching
                        // InterruptedException clears the interrupt flag, so interrupt() is called
                        // again to set it for the loop check.
                        sleep(1000);
                    } catch (InterruptedException ex) {
                        interrupt();
                    }
                }
            }
        }

        /**
         * Also restores the original foreground, on the event thread.
         */
        @Override
        public void interrupt() {
            // The flag is set before the restore is queued. Any toggle still queued sees
            // isInterrupted and skips itself, so the last colour applied is the default.
            super.interrupt();

            // When called on the event thread, for example from a lookup event delivered there,
            // the colour is restored at once.
            if (SwingUtilities.isEventDispatchThread()) {
                component.setForeground(defaultForeground);
            } else {
                SwingUtilities.invokeLater(() -> component.setForeground(defaultForeground));
            }
        }
    }
    
}
