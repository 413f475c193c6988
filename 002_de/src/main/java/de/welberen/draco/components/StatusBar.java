/*
 * Swing status bar with four slots (a filling left slot, fixed center-left and center slots, and a
 * fixed right slot) whose contents come from ComponentProvider objects found in a Lookup. Any
 * change in that lookup calls resultChanged, which rebuilds every slot on the event thread. Center
 * and center-left show all their providers, while left and right show only the newest one. Static
 * factory methods build providers for labels, progress panels and timed messages. The timed ones
 * schedule tasks on one shared Timer, and those tasks later remove the provider from a
 * LookupModifiable; when that lookup feeds this bar, the removal triggers a rebuild.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.ProgressPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.plaf.PainterUIResource;
import org.jdesktop.swingx.plaf.basic.BasicStatusBarUI;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public final class StatusBar extends JXStatusBar implements LookupListener {

  /**
   * Slot a provider goes to. A provider built without a position is treated as RIGHT by
   * getPosition.
   */
  public enum Position {LEFT, CENTER_LEFT, CENTER, RIGHT}
  /**
   * Shared by the count-up and count-down tasks to render a number of seconds, passed as
   * milliseconds, as HH:mm:ss.
   */
  private static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");
  private transient Painter<JXStatusBar> painter;
  /**
   * Single background thread shared by all status bars; it runs every scheduled removal and every
   * one-second tick.
   */
  private static final Timer TIMER;
  /**
   * Result over all objects, so any lookup change triggers a rebuild, not only changes to
   * ComponentProviders. It is also the lock that serializes rebuilds.
   */
  private final Lookup.Result<Object> lookupResult;
  /**
   * Placeholder that is put back into the left slot whenever no LEFT provider is present.
   */
  private final JLabel emptyLabel = new JLabel(" ");
  private final JPanel compLeft;
  private final JPanel compCenterLeft;
  private final JPanel compCenter;
  private final JPanel compRight;
  private final Lookup lkp;

  static {
    // GMT makes the epoch-based format read as a duration, so 90 seconds passed as 90000 ms prints
    // 00:01:30. Durations of 24 hours or more wrap, because HH runs from 00 to 23.
    FORMAT_TIME.setTimeZone(TimeZone.getTimeZone("GMT"));
    TIMER = new Timer("StatusBar-Timer");
  }

  public StatusBar(Lookup.Provider lkpProvider) {
    // A null provider gives an empty lookup, so the bar only ever shows the placeholder.
    this(null == lkpProvider ? Lookup.EMPTY : lkpProvider.getLookup());
  }

  public StatusBar(Lookup lkp) {
    super();
    this.lkp = lkp;
    // listen to any lookup change; the ComponentProvider instances are collected in resultChanged
    lookupResult = lkp.lookupResult(Object.class);
    lookupResult.addLookupListener(this);

    // The gradient has the same colour at both ends, so it paints a solid StatusBarBackground
    // fill.
    painter = new PainterUIResource<>(new MattePainter(new GradientPaint(0, 0,
        UIManager.getColor("StatusBarBackground"),
        0, 1, UIManager.getColor("StatusBarBackground")),
        true));

    compLeft = new JPanel(new BorderLayout());
    compLeft.setOpaque(false);
    compLeft.add(emptyLabel, BorderLayout.CENTER);
    // The left slot takes all the width that the three fixed slots leave.
    add(compLeft, new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FILL));

    add(new JSeparator(SwingConstants.VERTICAL));

    compCenterLeft = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    compCenterLeft.setOpaque(false);
    final JXStatusBar.Constraint c1 = new JXStatusBar.Constraint();
    // Fixed widths are 100 px here, 80 px for center and 220 px for right.
    c1.setFixedWidth(100);
    add(compCenterLeft, c1);

    add(new JSeparator(SwingConstants.VERTICAL));

    compCenter = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    compCenter.setOpaque(false);
    final JXStatusBar.Constraint c2 = new JXStatusBar.Constraint();
    c2.setFixedWidth(80);
    add(compCenter, c2);

    add(new JSeparator(SwingConstants.VERTICAL));

    compRight = new JPanel(new BorderLayout());
    compRight.setOpaque(false);
    final JXStatusBar.Constraint c3 = new JXStatusBar.Constraint();
    // Automatic separators are turned off; the dividers between slots are the JSeparators added
    // here by hand.
    this.putClientProperty(BasicStatusBarUI.AUTO_ADD_SEPARATOR, false);
    c3.setFixedWidth(220);
    add(compRight, c3);

    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    setPreferredSize(new Dimension(400, 22));

    // Fills the slots from providers already in the lookup, since the listener only reacts to
    // later changes.
    resultChanged(null);

    putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
  }
  
  @Override
  protected void paintComponent(final Graphics g) {
    super.paintComponent(g);       
    // Drawn after the default painting, so the matte fill covers the bar's whole width and height.
    painter.paint((Graphics2D) g, this, getWidth(), getHeight());
  }

  @Override
  public void resultChanged(LookupEvent le) {
    final Runnable runnable = new Runnable() {

      // The provider list is captured when the listener fires, on the calling thread. A run queued
      // for later uses this snapshot even if the lookup changes again before it runs.
      private final List<ComponentProvider> componentProviders = new ArrayList<>(lkp.lookupAll(ComponentProvider.class));

      @Override
      public void run() {
        // Locking on lookupResult keeps two rebuilds from interleaving their removeAll and add
        // calls.
        synchronized (lookupResult) {
          // Remove all elements.
          compLeft.removeAll();
          compRight.removeAll();
          compCenter.removeAll();
          compCenterLeft.removeAll();

          final Map<Position, ComponentProvider> providerMap = new EnumMap<>(Position.class);
          final List<ComponentProvider> centeredComponentProvider = new ArrayList<>();
          final List<ComponentProvider> centeredLeftComponentProvider = new ArrayList<>();

          // CENTER and CENTER_LEFT keep every provider in lookup order; LEFT and RIGHT keep one
          // provider each.
          for (ComponentProvider componentProvider : componentProviders) {
            if (componentProvider.getPosition() == Position.CENTER) {
              centeredComponentProvider.add(componentProvider);
              continue;
            }
            if (componentProvider.getPosition() == Position.CENTER_LEFT) {
              centeredLeftComponentProvider.add(componentProvider);
              continue;
            }
            if (providerMap.containsKey(componentProvider.getPosition())) {
              final ComponentProvider cp = providerMap.get(componentProvider.getPosition());
              // Only a strictly newer creationTime replaces the kept provider. LEFT providers
              // created at 1000 and 1500 leave the 1500 one, and equal times keep whichever came
              // first in the lookup.
              if (cp.getCreationTime() < componentProvider.getCreationTime()) {
                providerMap.put(componentProvider.getPosition(), componentProvider);
              }
              continue;
            }
            providerMap.put(componentProvider.getPosition(), componentProvider);
          }

          final List<Position> singlePositionProviders = new ArrayList<>(providerMap.keySet());
          Collections.sort(singlePositionProviders);

          for (final Position pos : singlePositionProviders) {
            final ComponentProvider componentProvider = providerMap.get(pos);
            if (pos == Position.RIGHT) {
              compRight.add(componentProvider.getComponent(), BorderLayout.EAST);
            }
            else if (pos == Position.LEFT) {
              compLeft.add(componentProvider.getComponent(), BorderLayout.CENTER);
            }
          }

          for (final ComponentProvider provider : centeredComponentProvider) {
            compCenter.add(provider.getComponent());
          }

          for (final ComponentProvider provider : centeredLeftComponentProvider) {
            compCenterLeft.add(provider.getComponent());
          }

          // The placeholder was removed with everything else above; it is re-added so the fill
          // slot is never left without a component.
          if (0 == compLeft.getComponentCount()) {
            compLeft.add(emptyLabel, BorderLayout.CENTER);
          }
          revalidate();
          repaint();

        }
      }
    };
    // Runs at once when already on the event thread, otherwise it is queued there, so the rebuild
    // always touches Swing on that thread.
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  /**
   * Goes to the left slot and fills the remaining width; a newer LEFT provider replaces it on
   * screen.
   */
  public static ComponentProvider createFilled(final JComponent component) {
    return new ComponentProvider(component, new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FILL), Position.LEFT);
  }

  public static ComponentProvider createIndeterminate(final String text) {
    // The <html><b> prefix renders the text bold.
    final ProgressPanel progressComponentPanel = new ProgressPanel("<html><b>" + text);
    progressComponentPanel.setIndeterminate(true);
    return createFilled(progressComponentPanel);
  }

  /**
   * Shows a remaining-time label in the right slot and removes the provider from lm once the count
   * reaches zero.
   */
  public static ComponentProvider createCountDown(final LookupModifiable lm, final int seconds) {
    final JLabel updateLabel = new JLabel("");
    final ComponentProvider provider = new ComponentProvider(updateLabel, Position.RIGHT);
    // Delay 0 and period 1000 ms, so the first tick runs immediately and later ticks follow once a
    // second.
    TIMER.schedule(new CountDownTimerTask(lm, provider, updateLabel, seconds), 0, 1000);
    return provider;
  }

  /**
   * Shows elapsed time in the right slot and removes the provider from lm once maxSeconds is
   * reached.
   */
  public static ComponentProvider createCountUp(final LookupModifiable lm, final int maxSeconds) {
    final JLabel updateLabel = new JLabel("");
    final ComponentProvider provider = new ComponentProvider(updateLabel, Position.RIGHT);
    TIMER.schedule(new CountUpTimerTask(lm, provider, updateLabel, maxSeconds), 0, 1000);
    return provider;
  }

  public static ComponentProvider createPermanent(final String text) {
    return createFilled(new JLabel("<html><b>" + text));
  }

  /**
   * Uses a default lifetime of 5000 ms.
   */
  public static ComponentProvider createTemporary(final String text, final LookupModifiable lm) {
    return createTemporary(text, lm, 5000);
  }

  public static ComponentProvider createTemporary(final String text, final LookupModifiable lm, final int millis) {
    final ComponentProvider provider = createFilled(new JLabel("<html><b>" + text));
    // One-shot removal after millis ms. Until then the message shows unless a newer LEFT provider
    // hides it.
    TIMER.schedule(new LMRemoveTimerTask(lm, provider), millis);
    return provider;
  }

  public static ComponentProvider createReloading() {
    return createIndeterminate(NbBundle.getMessage(StatusBar.class, "StatusBar.reloading"));
  }

  public static ComponentProvider createReloadSuccessful(final LookupModifiable lm) {
    return createTemporary(NbBundle.getMessage(StatusBar.class, "StatusBar.reload.successful"), lm, 2000);
  }

  public static ComponentProvider createReloadFailed(final LookupModifiable lm) {
    return createTemporary(NbBundle.getMessage(StatusBar.class, "StatusBar.reload.failed"), lm, 2000);
  }

  /**
   * Pairs a component with its slot and its creation time, which picks the winner when several
   * providers target LEFT or RIGHT.
   */
  public static final class ComponentProvider implements Comparable<ComponentProvider> {

    private final JComponent component;
    private final JXStatusBar.Constraint constraint;
    private final Position position;
    /**
     * Milliseconds at construction; the latest value wins among LEFT or RIGHT providers.
     */
    private final long creationTime;

    public ComponentProvider(final JComponent component, final JXStatusBar.Constraint constraint, final Position position) {
      this.constraint = constraint;
      this.component = component;
      this.position = position;
      creationTime = System.currentTimeMillis();
      // Same client property the status bar sets on itself.
      this.component.putClientProperty("ComponentUtility.Ignore", true);
    }

    public ComponentProvider(final JComponent component, final Position position) {
      this(component, null, position);
    }

    public ComponentProvider(final JComponent component, final JXStatusBar.Constraint constraint) {
      this(component, constraint, null);
    }

    public ComponentProvider(final JComponent component) {
      this(component, null, null);
    }

    public JComponent getComponent() {
      return component;
    }

    public JXStatusBar.Constraint getConstraint() {
      return constraint;
    }

    public Position getPosition() {
      // A null position falls back to RIGHT.
      if (null == position) {
        return Position.RIGHT;
      }
      return position;
    }

    public long getCreationTime() {
      return creationTime;
    }

    @Override
    public int compareTo(ComponentProvider o) {
      if (null == o) {
        return -1;
      }
      return 0;
    }

  }

  /**
   * One-shot task that takes an object out of a LookupModifiable.
   */
  private static class LMRemoveTimerTask extends TimerTask {

    private final LookupModifiable lm;
    private final Object obj;

    LMRemoveTimerTask(final LookupModifiable lm, final Object obj) {
      this.lm = lm;
      this.obj = obj;
    }

    @Override
    public void run() {
      // Runs on the Timer thread. If lm backs the bar's lookup, resultChanged sees the change and
      // queues the rebuild onto the event thread.
      lm.removeLookupItem(obj);
    }
  }

  private static class CountDownTimerTask extends TimerTask {

    private final LookupModifiable lm;
    private final Object obj;
    private int seconds;
    private final JLabel label;
    
    CountDownTimerTask(final LookupModifiable lm, final Object obj, JLabel label, final int seconds) {
      this.lm = lm;
      this.obj = obj;
      this.label = label;
      this.seconds = seconds;
    }

    @Override
    public void run() {
      // Zero is checked before display. A start of 3 shows 00:00:03, 00:00:02 and 00:00:01, then
      // removes the provider on the fourth tick, three seconds in; a start of 0 removes it on the
      // first tick.
      if (seconds == 0) {
        lm.removeLookupItem(obj);
        // Stops further ticks of this task only; the shared Timer keeps running other tasks.
        cancel();
      }
      else {
        label.setText(NbBundle.getMessage(StatusBar.class, "StatusBar.CountDownTimerTask.Message", StatusBar.FORMAT_TIME.format(1000 * seconds)));
        seconds--;
      }
    }
  }

  private static class CountUpTimerTask extends TimerTask {

    private final LookupModifiable lm;
    private final Object obj;
    private int seconds;
    private final int maxSeconds;
    private final JLabel label;

    CountUpTimerTask(final LookupModifiable lm, final Object obj, final JLabel label, final int maxSeconds) {
      this.lm = lm;
      this.obj = obj;
      this.seconds = 0;
      this.label = label;
      this.maxSeconds = maxSeconds;
    }

    @Override
    public void run() {
      // With maxSeconds 2 the label shows 00:00:00 and then 00:00:01, and the provider is removed
      // on the third tick, two seconds in. With 0 it is removed on the first tick.
      if (seconds == maxSeconds) {
        lm.removeLookupItem(obj);
        cancel();
      }
      else {
        label.setText(NbBundle.getMessage(StatusBar.class, "StatusBar.CountUpTimerTask.Message", StatusBar.FORMAT_TIME.format(1000 * seconds)));
        seconds++;
      }
    }
  }
}
