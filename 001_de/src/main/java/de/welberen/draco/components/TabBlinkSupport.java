/*
 * Blinks a component's foreground between red and its original color on a background thread while
 * at least one TabBlinkProvider in the watched lookup result reports enabled. resultChanged starts
 * or stops the single Repainter thread, and any action event stops it.
 */
package de.welberen.draco.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class TabBlinkSupport implements LookupListener, ActionListener {

    private Lookup.Result<TabBlinkProvider> blinkLookupResult;
    private final Component component;
    private Repainter repainter;

    public TabBlinkSupport(final Lookup.Result<TabBlinkProvider> blinkLookupResult, final Component component) {
        this.blinkLookupResult = blinkLookupResult;
        this.component = component;
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // The first enabled provider starts blinking; an empty result, or one with no enabled
        // provider, stops it.
        if (!blinkLookupResult.allInstances().isEmpty()) {
            boolean enabled = true;
            for (TabBlinkProvider blinkProvider : blinkLookupResult.allInstances()) {
                enabled = blinkProvider.isEnabled();
                if (enabled) {
                    enable();
                    return;
                }
            }
        }
        disable();
    }

    private void enable() {
        // At most one Repainter runs; disable clears the field so the next enable creates a fresh
        // thread.
        if (repainter == null) {
            repainter = new Repainter(component);
            repainter.start();
        }
    }

    private void disable() {
        if (repainter != null) {
            repainter.interrupt();
            repainter = null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        disable();
    }

    private static final class Repainter extends Thread {

        private Component component;
        private Color defaultForeground;
        private boolean active = false;

        public Repainter(Component component) {
            this.component = component;
            this.defaultForeground = component.getForeground();
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                    // active starts false, so the sequence is the original color, then red a
                    // second later, then the original color again, toggling each second.
                    component.setForeground(active ? Color.RED : defaultForeground);
                    active = !active;
                } finally {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // Catching the exception clears the interrupt flag, so it is set again
                        // here to end the loop; this also runs the override below.
                        interrupt();
                    }
                }
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            // Restores the color captured at construction, whichever color was showing when the
            // thread stopped.
            component.setForeground(defaultForeground);
        }
    }

}
