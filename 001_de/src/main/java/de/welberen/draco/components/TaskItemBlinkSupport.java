/*
 * Makes one task pane item, taken from the given map by panel name, blink while the
 * TaskItemBlinkProvider instances in a lookup result ask for it. On each change of the result,
 * resultChanged asks every provider and starts or stops a Repainter thread. The thread alternates
 * the item's foreground between red and its original colour once per second, and interrupting it
 * restores the original colour.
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
    
    /**
     * Lookup result whose instances are asked each time the result changes.
     */
    private Lookup.Result<TaskItemBlinkProvider> blinkLookupResult;
    private final Map<String, Component> taskPaneItems;
    private final String panelName;
    /**
     * The running blink thread, or null while the item is not blinking; at most one is kept.
     */
    private Repainter repainter;
    
    public TaskItemBlinkSupport(final Lookup.Result<TaskItemBlinkProvider> blinkLookupResult, 
                                final Map<String, Component> taskPaneItems, 
                                final String panelName) {
        this.blinkLookupResult = blinkLookupResult;
        this.taskPaneItems = taskPaneItems;
        this.panelName = panelName;
    }

    @Override
    public void resultChanged(LookupEvent le) {
        if (!blinkLookupResult.allInstances().isEmpty()) {
            boolean currentEnabled = true;
            // Providers are asked in turn and each answer overrides the previous one, so the last
            // provider decides: with answers true then false, blinking is started and then stopped
            // again.
            for (final TaskItemBlinkProvider blinkProvider : blinkLookupResult.allInstances()){
                currentEnabled = blinkProvider.isEnabled(panelName);
                if (currentEnabled) {
                    if (repainter != null) {
                        repainter.interrupt();
                    }
                    // start a repainter thread which will change the text color in a specific intervall.
                    // use the foreground color as the non-blinking state.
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
            // With no providers left in the result, any blinking stops.
            if (repainter != null) {
                repainter.interrupt();
                repainter = null;
            }
        }
    }

    // toggles the component's foreground between red and its default color every second
    private final static class Repainter extends Thread {

        private Component component;
        private Color defaultForeground;
        /**
         * Whether the next toggle paints red; it starts false, so the first pass posts the default
         * colour and red follows a second later.
         */
        private boolean active = false;
        
        public Repainter(final Component component) {
            super();
            this.component = component;
            this.defaultForeground = component.getForeground();
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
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
                        // Sleeping in finally paces every pass to one second.
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // A thrown InterruptedException clears the interrupt flag; calling
                        // interrupt again sets it so the loop ends, and the override below
                        // restores the colour once more.
                        interrupt();
                    }
                }
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            if (SwingUtilities.isEventDispatchThread()) {
                component.setForeground(defaultForeground);
            } else {
                SwingUtilities.invokeLater(() -> component.setForeground(defaultForeground));
            }
        }
        
    }

}
