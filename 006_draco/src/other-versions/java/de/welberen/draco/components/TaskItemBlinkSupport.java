/*
 * Makes one task-pane item's foreground blink red whenever the registered TaskItemBlinkProvider
 * instances enable blinking for this panel name. resultChanged asks each provider in the lookup
 * result. When blinking is enabled, it interrupts any running Repainter thread and starts a new
 * one on the map entry for the panel name. When blinking is disabled, or no provider exists, it
 * interrupts and drops the thread, which restores the item's colour. The repainter field is the
 * only state kept between events.
 */
package de.welberen.draco.components;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Blink-Provider for TaskPane-items
 * @see TaskItemBlinkProvider
 * @see LookupListener
 */
public class TaskItemBlinkSupport implements LookupListener {
    
    private Lookup.Result<TaskItemBlinkProvider> blinkLookupResult;
    private final Map<String, Component> taskPaneItems;
    private final String panelName;
    private Repainter repainter;
    
    
    /**
     * Constructor of TaskItemBlinkSupport
     * @param lookupResultTest Value-Lookup for TaskItemBlinkObject
     * @param taskPaneItems TaskPane-item
     * @param panelName name of panel
     */
    public TaskItemBlinkSupport(final Lookup.Result<TaskItemBlinkProvider> lookupResultTest, final Map<String, Component> taskPaneItems, final String panelName) {
        this.blinkLookupResult = lookupResultTest;
        this.taskPaneItems = taskPaneItems;
        this.panelName = panelName;
    }
    
    /**
     * Listener to decide if the TaskItem changed and must blink
     * @param le lookup-event
     */
    @Override
    public void resultChanged(final LookupEvent le) {
        // Providers are checked in order and each one acts immediately, so the last one decides
        // the outcome: an enabled provider after a disabled one starts blinking again, and a later
        // disabled one stops it.
        if(!(blinkLookupResult.allInstances().isEmpty())) {
            boolean enabled = true;
            for(final TaskItemBlinkProvider blinkProvider : blinkLookupResult.allInstances()) {
                enabled = blinkProvider.isEnabled(panelName);
                if(enabled) {
                    if(repainter != null) {
                        this.repainter.interrupt();
                    }
                    // The new Repainter reads the component's current foreground in its
                    // constructor as the colour to restore, so taskPaneItems must hold a component
                    // under panelName; a null entry fails here.
                    this.repainter = new Repainter(taskPaneItems.get(panelName));
                    this.repainter.start();
                }
                else {
                    if(repainter != null) {
                        this.repainter.interrupt();
                        this.repainter = null;
                    }
                }
            }
        }
        else {
            if(repainter != null) {
                this.repainter.interrupt();
                this.repainter = null;
            }
        }
    }    
    
    /**
     * Thread that switches the component's foreground between red and the colour captured at
     * construction, once per second, until it is interrupted.
     */
    private static final class Repainter extends Thread {
        
        private Component component;
        private Color defaultForeground;
        /**
         * Starts false, so the first pass paints the default colour and red follows one second
         * later; after that the colours alternate each second.
         */
        private boolean active = false;
        
        public Repainter(Component component) {
            this.component = component;
            this.defaultForeground = component.getForeground();
        }
        
        @Override
        public void run() {
            while(! isInterrupted()) {
                final Color foreground = active ? Color.RED : defaultForeground;
                // Swing is changed on the event thread only. A toggle still queued when the thread is
                // interrupted is dropped, so it cannot paint over the restored colour.
                SwingUtilities.invokeLater(() -> {
                    if (!isInterrupted()) {
                        component.setForeground(foreground);
                    }
                });
                active = ! active;
                try {
                    Thread.sleep(1000L);
                }
                catch(InterruptedException ex) {
                    interrupt();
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
