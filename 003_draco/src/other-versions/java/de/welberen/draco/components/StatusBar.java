/*
 * Builds a Swing status bar that mirrors a NetBeans Lookup: each time the lookup's contents
 * change, the four areas are cleared and refilled from the ComponentProvider instances then found
 * in it. LEFT and RIGHT each show a single provider, where a later creation time replaces an
 * earlier one, while CENTER and CENTER_LEFT show every provider side by side in flow panels.
 * Static factories build providers, and several schedule tasks on one shared timer thread that
 * later update a label or remove the provider from a LookupModifiable. Refilling always happens on
 * the event dispatch thread while holding the lookup result's lock.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.panel.ProgressPanel;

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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.plaf.PainterUIResource;
import org.jdesktop.swingx.plaf.basic.BasicStatusBarUI;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

/**
 * Status bar with a left (fill), a center left, a center and a right area, filled from the
 * {@link ComponentProvider}s found in the lookup.
 */
public final class StatusBar extends JXStatusBar implements LookupListener {

    /**
     * Set to GMT below so that formatting a millisecond count gives elapsed time rather than a
     * wall-clock time, e.g. 1000 * 75 = 75000 ms formats as 00:01:15.
     */
    private final static SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");
    private transient Painter<JXStatusBar> painter;
    private final static Timer TIMER;
    static {
        FORMAT_TIME.setTimeZone(TimeZone.getTimeZone("GMT"));
        // One timer thread serves every countdown, count-up and temporary provider, so their run
        // methods execute one after another and off the event dispatch thread.
        TIMER = new Timer("StatusBar-Timer");
    }

    /**
     * Kept in a field so the listener stays registered, and also used as the lock while the panels
     * are rebuilt.
     */
    private final Lookup.Result<Object> lookupResult;
    /**
     * A single space rather than empty text gives the label a text line's height, so the left area
     * keeps its height when no LEFT provider exists.
     */
    private final JLabel emptyLabel = new JLabel(" ");
    private final JPanel compLeft;
    private final JPanel compCenterLeft;
    private final JPanel compCenter;
    private final JPanel compRight;
    private final Lookup lkp;

    public StatusBar(Lookup.Provider lkpProvider) {
        // A null provider falls back to Lookup.EMPTY, so the bar then shows only the empty label.
        this(null == lkpProvider ? Lookup.EMPTY : lkpProvider.getLookup());
    }

    public StatusBar(Lookup lkp) {
        super();

        this.lkp = lkp;

        // Listens for Object.class, so a change to any lookup content triggers a rebuild, not only
        // a change of providers.
        this.lookupResult = lkp.lookupResult(Object.class);
        this.lookupResult.addLookupListener(this);
        // Both gradient ends use the same UI color, so the painter fills the bar with a solid
        // color.
        this.painter = new PainterUIResource<>(new MattePainter(new GradientPaint(0, 0, UIManager.getColor("StatusBarBackground"), 0, 1, UIManager.getColor("StatusBarBackground")), true));

        // initialize left area
        compLeft = new JPanel(new BorderLayout());
        compLeft.setOpaque(false);
        compLeft.add(emptyLabel, BorderLayout.CENTER);
        // FILL lets the left area take whatever width the three fixed-width areas leave.
        add(compLeft, new Constraint(Constraint.ResizeBehavior.FILL));
        // add separator
        add(new javax.swing.JSeparator(JSeparator.VERTICAL));
        // initialize center left area
        compCenterLeft = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        compCenterLeft.setOpaque(false);
        Constraint c1 = new Constraint();
        // Fixed widths of 100, 67 and 220 pixels for the other areas do not grow with the window;
        // only the left area absorbs resizing.
        c1.setFixedWidth(100);
        add(compCenterLeft, c1);
        // add separator
        add(new javax.swing.JSeparator(JSeparator.VERTICAL));
        // initialize center area
        compCenter = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        compCenter.setOpaque(false);
        Constraint c2 = new Constraint();
        c2.setFixedWidth(67);
        add(compCenter, c2);
        // add separator
        add(new javax.swing.JSeparator(JSeparator.VERTICAL));
        // initialize right area
        compRight = new JPanel(new BorderLayout());
        compRight.setOpaque(false);
        Constraint c3 = new Constraint();
        putClientProperty(BasicStatusBarUI.AUTO_ADD_SEPARATOR, false);
        c3.setFixedWidth(220);
        add(compRight, c3);

        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setPreferredSize(new Dimension(400, 22));
        // Fills the bar once at construction, so providers already in the lookup show without
        // waiting for a change event.
        resultChanged(null);
        putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        this.painter.paint((Graphics2D) g, this, getWidth(), getHeight());
    }

    @Override
    public void resultChanged(LookupEvent le) {
        Runnable runnable = new Runnable() {

            // Snapshot taken when resultChanged is called, so a run posted with invokeLater shows
            // the lookup as it was at the event, not as it is when the run starts.
            private final List<ComponentProvider> componentProviders = new ArrayList<>(lkp.lookupAll(ComponentProvider.class));

            @Override
            public void run() {
                synchronized (lookupResult) {
                    // Every area is emptied first, so a provider that has left the lookup
                    // disappears; this also removes the empty label, which is re-added below if
                    // needed.
                    compLeft.removeAll();
                    compRight.removeAll();
                    compCenter.removeAll();
                    compCenterLeft.removeAll();

                    Map<Position,ComponentProvider> providerMap = new EnumMap<>(Position.class);
                    List<ComponentProvider> centeredComponentProvider = new ArrayList<>();
                    List<ComponentProvider> centeredLeftComponentProvider = new ArrayList<>();

                    for (ComponentProvider componentProvider : componentProviders) {
                        if (componentProvider.getPosition() == Position.CENTER) {
                            centeredComponentProvider.add(componentProvider);
                            continue;
                        }
                        if (componentProvider.getPosition() == Position.CENTER_LEFT) {
                            centeredLeftComponentProvider.add(componentProvider);
                            continue;
                        }
                        // Only LEFT or RIGHT reach this point. Example: LEFT providers created at
                        // 1500 and 1000 in either order leave the 1500 one; with equal times the
                        // first one seen stays.
                        if (providerMap.containsKey(componentProvider.getPosition())) {
                            // newer provider replaces older
                            ComponentProvider cp = providerMap.get(componentProvider.getPosition());
                            if (cp.getCreationTime() < componentProvider.getCreationTime()) {
                                providerMap.put(componentProvider.getPosition(), componentProvider);
                            }
                        } else {
                            providerMap.put(componentProvider.getPosition(), componentProvider);
                        }
                    }

                    List<Position> singlePositionProviders = new ArrayList<>(providerMap.keySet());
                    // Sorts by declaration order of Position, so LEFT is handled before RIGHT.
                    Collections.sort(singlePositionProviders);

                    for (Position pos : singlePositionProviders) {
                        ComponentProvider componentProvider = providerMap.get(pos);
                        if (pos == Position.RIGHT) {
                            compRight.add(componentProvider.getComponent(), BorderLayout.EAST);
                        } else if (pos == Position.LEFT) {
                            compLeft.add(componentProvider.getComponent(), BorderLayout.CENTER);
                        }
                    }

                    // Center providers appear in lookup order, all of them, without replacement.
                    for (ComponentProvider provider : centeredComponentProvider) {
                        compCenter.add(provider.getComponent());
                    }
                    for (ComponentProvider provider : centeredLeftComponentProvider) {
                        compCenterLeft.add(provider.getComponent());
                    }

                    // Restores the placeholder only when no LEFT provider was added.
                    if (0 == compLeft.getComponentCount()) {
                        compLeft.add(emptyLabel, BorderLayout.CENTER);
                    }

                    StatusBar.this.revalidate();
                    StatusBar.this.repaint();
                }
            }
        };
        // Calls from other threads, such as timer tasks that remove items, are handed to the event
        // dispatch thread; on that thread the rebuild runs at once.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public static ComponentProvider createFilled(JComponent component) {
        return new ComponentProvider(component, new Constraint(Constraint.ResizeBehavior.FILL), Position.LEFT);
    }

    public static ComponentProvider createIndeterminate(String text) {
        // The html and bold prefix makes Swing render the text in bold.
        ProgressPanel progressComponentPanel = new ProgressPanel("<html><b>" + text);
        progressComponentPanel.setIndeterminate(true);
        return createFilled(progressComponentPanel);
    }

    /**
     * The task runs at once and then every second. With seconds = 3 the label shows 00:00:03,
     * 00:00:02, 00:00:01, and the fourth run, three seconds after the first, removes the provider
     * from lm and cancels itself.
     */
    public static ComponentProvider createCountDown(LookupModifiable lm, int seconds) {
        javax.swing.JLabel updateLabel = new javax.swing.JLabel("");
        ComponentProvider provider = new ComponentProvider(updateLabel, Position.RIGHT);
        TIMER.schedule(new CountDownTimerTask(lm, provider, updateLabel, seconds), 0L, 1000L);
        return provider;
    }

    /**
     * With maxSeconds = 2 the label shows 00:00:00 then 00:00:01, and the run two seconds after
     * the start removes the provider and cancels the task.
     */
    public static ComponentProvider createCountUp(LookupModifiable lm, int maxSeconds) {
        javax.swing.JLabel updateLabel = new javax.swing.JLabel("");
        ComponentProvider provider = new ComponentProvider(updateLabel, Position.RIGHT);
        TIMER.schedule(new CountUpTimerTask(lm, provider, updateLabel, maxSeconds), 0L, 1000L);
        return provider;
    }

    public static ComponentProvider createPermanent(String text) {
        return createFilled(new javax.swing.JLabel("<html><b>" + text));
    }

    public static ComponentProvider createTemporary(String text, LookupModifiable lm) {
        // Defaults to 5000 ms.
        return createTemporary(text, lm, 5000);
    }

    public static ComponentProvider createTemporary(String text, LookupModifiable lm, int millis) {
        ComponentProvider provider = createFilled(new javax.swing.JLabel("<html><b>" + text));
        // A one-shot task removes the provider from lm after millis milliseconds; the text sits in
        // the left area until then.
        TIMER.schedule(new LMRemoveTimerTask(lm, provider), millis);
        return provider;
    }

    public static ComponentProvider createReloading() {
        return createIndeterminate(NbBundle.getMessage(StatusBar.class, "StatusBar.reloading"));
    }

    public static ComponentProvider createReloadSuccessful(LookupModifiable lm) {
        // Success and failure messages stay two seconds, shorter than the default five.
        return createTemporary(NbBundle.getMessage(StatusBar.class, "StatusBar.reload.successful"), lm, 2000);
    }

    public static ComponentProvider createReloadFailed(LookupModifiable lm) {
        return createTemporary(NbBundle.getMessage(StatusBar.class, "StatusBar.reload.failed"), lm, 2000);
    }

    public ComponentUI getUI_2() {
        return super.getUI();
    }

    public static final class ComponentProvider implements Comparable<ComponentProvider> {

        private final JComponent component;

        private final JXStatusBar.Constraint constraint;

        private final Position position;

        private final long creationTime;

        /**
         * The creation time comes from the wall clock and decides which LEFT or RIGHT provider
         * wins; constraint and position may be null.
         */
        public ComponentProvider(JComponent component, Constraint constraint, Position position) {
            this.constraint = constraint;
            this.component = component;
            this.position = position;
            this.creationTime = System.currentTimeMillis();
            // Marks the wrapped component the same way the constructor marks the status bar
            // itself.
            this.component.putClientProperty("ComponentUtility.Ignore", true);
        }

        public ComponentProvider(JComponent component, Position position) {
            this(component, null, position);
        }

        public ComponentProvider(JComponent component, Constraint constraint) {
            this(component, constraint, null);
        }

        public ComponentProvider(JComponent component) {
            this(component, null, null);
        }

        public JComponent getComponent() {
            return component;
        }

        public Constraint getConstraint() {
            return constraint;
        }

        public Position getPosition() {
            // A provider built without a position is treated as RIGHT, so it lands in the right
            // area.
            if (null == position) {
                return Position.RIGHT;
            } else {
                return position;
            }
        }

        public long getCreationTime() {
            return creationTime;
        }

        @Override
        public int compareTo(ComponentProvider o) {
            if (null == o) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    public enum Position {

        /**
         * Declaration order matters, since the rebuild sorts positions by it.
         */
        LEFT, CENTER_LEFT, CENTER, RIGHT,

    }

    /**
     * Holds the provider and removes it from lm on its single scheduled run.
     */
    private static class LMRemoveTimerTask extends TimerTask {

        private final LookupModifiable lm;
        private final Object obj;

        LMRemoveTimerTask(LookupModifiable lm, Object obj) {
            this.lm = lm;
            this.obj = obj;
        }

        @Override
        public void run() {
            lm.removeLookupItem(obj);
        }

    }

    private static class CountDownTimerTask extends TimerTask {

        private final LookupModifiable lm;
        private final Object obj;
        private int seconds;
        private final JLabel label;

        CountDownTimerTask(LookupModifiable lm, Object obj, JLabel label, int seconds) {
            this.lm = lm;
            this.obj = obj;
            this.label = label;
            this.seconds = seconds;
        }

        @Override
        public void run() {
            // Removal happens on the run after the label has shown 1 second, which makes the
            // visible count last as many runs as seconds.
            if (seconds == 0) {
                lm.removeLookupItem(obj);
                cancel();
            } else {
                label.setText(NbBundle.getMessage(StatusBar.class, "StatusBar.CountDownTimerTask.Message", FORMAT_TIME.format(1000 * seconds)));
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

        CountUpTimerTask(LookupModifiable lm, Object obj, JLabel label, int maxSeconds) {
            this.lm = lm;
            this.obj = obj;
            this.seconds = 0;
            this.label = label;
            this.maxSeconds = maxSeconds;
        }

        @Override
        public void run() {
            // Stops once seconds reaches maxSeconds, so the last value shown is maxSeconds minus
            // one.
            if (seconds == maxSeconds) {
                lm.removeLookupItem(obj);
                cancel();
            } else {
                label.setText(NbBundle.getMessage(StatusBar.class, "StatusBar.CountUpTimerTask.Message", FORMAT_TIME.format(1000 * seconds)));
                seconds++;
            }
        }

    }

}
