/*
 * Makes a component blink by toggling its foreground between red and its original color once a
 * second on a background thread. Lookup changes start or stop the blinking according to the
 * providers' isEnabled flags, and any action event stops it.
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

    private Lookup.Result<TabBlinkProvider> lookupResultTest;
    private final Component component;
    /**
     * Null while not blinking; at most one blinking thread exists per instance.
     */
    private Repainter repainter;

    public TabBlinkSupport(final Lookup.Result<TabBlinkProvider> lookupResultTest, final Component component) {
        this.lookupResultTest = lookupResultTest;
        this.component = component;
    }

    @Override
    public void resultChanged(LookupEvent le) {
        if (!lookupResultTest.allInstances().isEmpty()) {
            boolean enabled = true;
            // Each provider is applied in turn, so the last one decides: for an enabled then a
            // disabled provider, the thread is started and then stopped. An empty result leaves
            // the current state unchanged.
            for (TabBlinkProvider blinkProvider : lookupResultTest.allInstances()) {
                enabled = blinkProvider.isEnabled();
                if (enabled) {
                    if (repainter == null) {
                        repainter = new Repainter(component);
                        repainter.start();
                    }
                } else if (repainter != null) {
                    repainter.interrupt();
                    repainter = null;
                }
            }
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (repainter != null) {
            repainter.interrupt();
            repainter = null;
        }
    }

    private static final class Repainter extends Thread {

        private Component component;
        private Color defaultForeground;
        private boolean active = false;

        public Repainter(final Component component) {
            this.component = component;
            this.defaultForeground = component.getForeground();
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                    // The first pass sets the original color and the next one red, since active
                    // starts false.
                    component.setForeground(active ? Color.RED : defaultForeground);
                    active = !active;
                } finally {
                }
                try {
                    sleep(1000);
                } catch (InterruptedException ex) {
                    // Catching the exception clears the interrupt flag, so it is set again to end
                    // the loop; the override also restores the color.
                    interrupt();
                }
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            // Restores the color captured at construction whenever the thread is interrupted.
            component.setForeground(defaultForeground);
        }
    }
}
