/*
 * Makes a component's foreground blink between red and its starting colour while any
 * TabBlinkProvider in the watched result reports itself enabled. resultChanged starts one
 * Repainter thread when a provider is enabled and stops it otherwise, and an action event also
 * stops it. Stopping interrupts the thread, which puts the starting colour back.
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
  private Repainter repainter;
  
  public TabBlinkSupport(Lookup.Result<TabBlinkProvider> lookupResultTest, Component component) {
    super();
    this.lookupResultTest = lookupResultTest;
    this.component = component;
  }

  @Override
  public void resultChanged(LookupEvent le) {
    // Returns at the first enabled provider. With no providers, or none enabled, blinking stops.
    if (!lookupResultTest.allInstances().isEmpty()) {
      boolean enabled = true;
      for (TabBlinkProvider blinkProvider : lookupResultTest.allInstances()) {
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
    // Only one Repainter exists at a time, so enabling again while one runs does nothing.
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
    
    private final Component component;
    private final Color defaultForeground;
    private boolean active;
    
    Repainter(final Component component) {
      this.active = false;
      this.component = component;
      // Captured when the thread is created, so the colour in effect when blinking starts is the
      // one restored.
      this.defaultForeground = component.getForeground();
    }

    @Override
    public void run() {
      while (!this.isInterrupted()) {
        try {
          // The colour flips once a second; the first pass sets the default colour and the next
          // sets red.
          component.setForeground(active ? Color.RED : defaultForeground);
          active = !active;
        }
        finally {
          try {
            sleep(1000);
          }
          catch (InterruptedException ex) {
            // sleep clears the interrupt flag when it throws, so the flag is set again here to end
            // the while loop.
            this.interrupt();
          }
        }
      }
    }

    @Override
    public void interrupt() {
      super.interrupt();
      // Puts the captured colour back as soon as the thread is asked to stop, on the caller's
      // thread.
      component.setForeground(defaultForeground);
    }
  }
}
