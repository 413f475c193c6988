/*
 * Status bar with a filling left slot, a fixed-width center slot and a fixed-width right slot,
 * whose contents come from the ComponentProvider objects in a supplied lookup. Each lookup change
 * rebuilds the three slots on the event thread. The left and right slots each show only the newest
 * provider for that position, while the center shows every center provider. Static factories build
 * providers, and some of them schedule tasks on one shared Timer that update a label each second
 * or later remove the provider from a LookupModifiable passed in by the caller.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.ProgressPanel;

import java.awt.BorderLayout;
import java.awt.Color;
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

    public static enum Position {

        LEFT, CENTER, RIGHT;
    }

    private static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");

    private transient Painter<JXStatusBar> painter;
    private static final Timer TIMER;

    static {
        // Formats a duration in milliseconds as HH:mm:ss; GMT keeps a zero offset, so, for
        // example, 90 seconds (90000 ms) prints as 00:01:30.
        FORMAT_TIME.setTimeZone(TimeZone.getTimeZone("GMT"));

        // One timer thread runs every countdown, count-up and removal task in turn, shared by all
        // status bars.
        TIMER = new Timer("StatusBar-Timer");
    }

    private final Lookup.Result<Object> lookupResult;
    private final JLabel emptyLabel = new JLabel(" ");
    private final JPanel compLeft;
    private final JPanel compCenter;
    private final JPanel compRight;
    private final Lookup lkp;

    public StatusBar(final Lookup.Provider lkpProvider) {
        // A null provider yields an empty lookup, so the bar shows only the blank left label.
        this(null == lkpProvider ? Lookup.EMPTY : lkpProvider.getLookup());
    }

    public StatusBar(final Lookup lkp) {
        this.lkp = lkp;
        // Listens to all objects in the lookup, so any addition or removal, not only of a
        // ComponentProvider, triggers a rebuild.
        lookupResult = lkp.lookupResult(Object.class);
        lookupResult.addLookupListener(this);

        painter = new PainterUIResource<>(new MattePainter(new GradientPaint(0, 0, new Color(219, 219, 219), 0, 1, new Color(219, 219, 219)), true));

        compLeft = new JPanel(new BorderLayout());
        compLeft.setOpaque(false);
        compLeft.add(emptyLabel, BorderLayout.CENTER);
        // The left panel fills the remaining width and holds either a provider's component or
        // emptyLabel.
        add(compLeft, new Constraint(Constraint.ResizeBehavior.FILL));
        add(new JSeparator(SwingConstants.VERTICAL));

        compCenter = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        compCenter.setOpaque(false);
        final Constraint c1 = new Constraint();
        // The center is fixed at 67 pixels and the right slot, below, at 220; separators are added
        // explicitly between the three panels.
        c1.setFixedWidth(67);
        add(compCenter, c1);
        add(new JSeparator(SwingConstants.VERTICAL));

        compRight = new JPanel(new BorderLayout());
        compRight.setOpaque(false);
        final Constraint c2 = new Constraint();
        putClientProperty(BasicStatusBarUI.AUTO_ADD_SEPARATOR, false);
        c2.setFixedWidth(220);
        add(compRight, c2);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setPreferredSize(new Dimension(300, 22));

        //trigger the first result change
        resultChanged(null);
        putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Both gradient colors are the same gray, so this fills the bar flatly over the default
        // background before child components are painted.
        painter.paint((Graphics2D) g, StatusBar.this, getWidth(), getHeight());
    }

    @Override
    public void resultChanged(final LookupEvent le) {
        final Runnable runnable = new Runnable() {

            // Filled when the Runnable is created, on the notifying thread, so the provider list
            // is the one present at notification time even when run is deferred to the event
            // thread.
            final List<ComponentProvider> componentProviders = new ArrayList<>(lkp.lookupAll(ComponentProvider.class));

            @Override
            public void run() {
                synchronized (StatusBar.this.lookupResult) {
                    compLeft.removeAll();
                    compRight.removeAll();
                    compCenter.removeAll();

                    final Map<Position, ComponentProvider> providerMap = new EnumMap<>(Position.class);
                    final List<ComponentProvider> centeredComponentProvider = new ArrayList<>();
                    for (final ComponentProvider componentProvider : componentProviders) {
                        if (componentProvider.getPosition() == Position.CENTER) {
                            centeredComponentProvider.add(componentProvider);
                        } else {
                            // For LEFT and RIGHT only the provider with the later creation time is
                            // kept; on equal times the one met first in lookup order stays,
                            // because the comparison is strict. A provider created without a
                            // position counts as RIGHT here.
                            if (providerMap.containsKey(componentProvider.getPosition())) {
                                final ComponentProvider cp = providerMap.get(componentProvider.getPosition());
                                if (cp.getCreationTime() < componentProvider.getCreationTime()) {
                                    providerMap.put(componentProvider.getPosition(), componentProvider);
                                }
                            } else {
                                providerMap.put(componentProvider.getPosition(), componentProvider);
                            }
                        }
                    }

                    final List<Position> singlePositionProviders = new ArrayList<>(providerMap.keySet());
                    // Enum order puts LEFT before RIGHT; CENTER never appears in this map.
                    Collections.sort(singlePositionProviders);
                    for (final Position pos : singlePositionProviders) {
                        final ComponentProvider componentProvider = providerMap.get(pos);
                        if (pos == Position.RIGHT) {
                            // The RIGHT component sits at the east edge of the fixed-width right
                            // panel.
                            compRight.add(componentProvider.getComponent(), BorderLayout.EAST);
                        } else if (pos == Position.LEFT) {
                            compLeft.add(componentProvider.getComponent(), BorderLayout.CENTER);
                        }
                    }

                    // Every center provider is added to the flow layout in lookup order.
                    for (final ComponentProvider provider : centeredComponentProvider) {
                        compCenter.add(provider.getComponent());
                    }

                    // no component?
                    if (0 == compLeft.getComponentCount()) {
                        // removeAll above also took out the blank label, so it is put back when no
                        // LEFT provider was placed.
                        compLeft.add(emptyLabel, BorderLayout.CENTER);
                    }

                    revalidate();
                    repaint();
                }

            }

        };

        // Runs at once when already on the event thread, as with a constructor called there;
        // otherwise it is queued with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public static ComponentProvider createFilled(final JComponent component) {
        // Placed on the LEFT, so when shown it displaces any older LEFT provider.
        return new ComponentProvider(component, new Constraint(Constraint.ResizeBehavior.FILL), Position.LEFT);
    }

    public static ComponentProvider createIndeterminate(final String text) {
        // A ProgressPanel that shows the text in bold with an indeterminate bar, placed on the
        // left.
        final ProgressPanel progressComponentPanel = new ProgressPanel("<html><b>" + text);
        progressComponentPanel.setIndeterminate(true);
        return createFilled(progressComponentPanel);
    }

    public static ComponentProvider createCountDown(final LookupModifiable lm, int seconds) {
        final JLabel updateLabel = new JLabel("");
        final ComponentProvider provider = new ComponentProvider(updateLabel, Position.RIGHT);
        // The first tick runs at once, then one tick follows every second on the shared timer.
        TIMER.schedule(new CountDownTimerTask(lm, provider, updateLabel, seconds), 0, 1000);
        return provider;
    }

    public static ComponentProvider createCountUp(final LookupModifiable lm, int maxSeconds) {
        final JLabel updateLabel = new JLabel("");
        final ComponentProvider provider = new ComponentProvider(updateLabel, Position.RIGHT);
        TIMER.schedule(new CountUpTimerTask(lm, provider, updateLabel, maxSeconds), 0, 1000);
        return provider;
    }

    public static ComponentProvider createPermanent(final String message) {
        return createFilled(new JLabel("<html><b>" + message));
    }

    public static ComponentProvider createTemporary(final String message, final LookupModifiable lm) {
        // Defaults to a five-second lifetime.
        return createTemporary(message, lm, 5000);
    }

    public static ComponentProvider createTemporary(final String message, final LookupModifiable lm, final int millis) {
        final ComponentProvider provider = createFilled(new JLabel("<html><b>" + message));
        // One-shot removal after millis; the reload messages pass 2000, so they are removed from
        // lm after two seconds.
        TIMER.schedule(new LMRemoveTimerTask(lm, provider), millis);
        return provider;
    }

    public static ComponentProvider createReloading() {
        return StatusBar.createIndeterminate(NbBundle.getMessage(StatusBar.class, "StatusBar.reloading"));
    }

    public static ComponentProvider createReloadSuccessful(final LookupModifiable lm) {
        return StatusBar.createTemporary(NbBundle.getMessage(StatusBar.class, "StatusBar.reload.successful"), lm, 2000);
    }

    public static ComponentProvider createReloadFailed(final LookupModifiable lm) {
        return StatusBar.createTemporary(NbBundle.getMessage(StatusBar.class, "StatusBar.reload.failed"), lm, 2000);
    }

    public static final class ComponentProvider implements Comparable<ComponentProvider> {

        private final JComponent component;
        private final Constraint constraint;
        private final Position position;
        private final long creationTime;

        public ComponentProvider(final JComponent component, final Constraint constraint, final Position position) {
            this.constraint = constraint;
            this.component = component;
            this.position = position;
            this.creationTime = System.currentTimeMillis();
            // Marks each provider's component with the same client property the bar sets on
            // itself.
            this.component.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        }

        public ComponentProvider(final JComponent component, final Position position) {
            this(component, null, position);
        }

        public ComponentProvider(final JComponent component, final Constraint constraint) {
            this(component, constraint, null);
        }

        public ComponentProvider(final JComponent component) {
            this(component, null, null);
        }

        public JComponent getComponent() {
            return component;
        }

        public Constraint getConstraint() {
            return constraint;
        }

        public Position getPosition() {
            // Providers built with ComponentProvider(component) or ComponentProvider(component,
            // constraint) have no position and fall into the RIGHT slot.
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
        public int compareTo(final ComponentProvider o) {
            if (null == o) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    private static class LMRemoveTimerTask extends TimerTask {

        private final LookupModifiable lm;
        private final Object obj;

        public LMRemoveTimerTask(final LookupModifiable lm, final Object obj) {
            this.lm = lm;
            this.obj = obj;
        }

        @Override
        public void run() {
            // Runs once, after the delay given to schedule, and removes the provider from lm.
            lm.removeLookupItem(obj);
        }
    }

    private static class CountDownTimerTask extends TimerTask {

        private final LookupModifiable lm;
        private final Object obj;
        private int seconds;
        private final JLabel label;

        public CountDownTimerTask(final LookupModifiable lm, final Object obj, final JLabel label, final int seconds) {
            this.lm = lm;
            this.obj = obj;
            this.label = label;
            this.seconds = seconds;
        }

        @Override
        public void run() {
            // With seconds = 3 the label shows 00:00:03, 00:00:02 and 00:00:01 on the first three
            // ticks; on the fourth, three seconds after the start, the provider is removed and the
            // task cancelled, so 00:00:00 is never shown.
            if (seconds == 0) {
                lm.removeLookupItem(obj);
                cancel();
            } else {
                label.setText(NbBundle.getMessage(StatusBar.class, "StatusBar.CountDownTimerTask.Message", FORMAT_TIME.format(1000 * seconds)));
                --seconds;
            }
        }
    }

    private static class CountUpTimerTask extends TimerTask {

        private final LookupModifiable lm;
        private final Object obj;
        private int seconds;
        private final int maxSeconds;
        private final JLabel label;

        public CountUpTimerTask(final LookupModifiable lm, final Object obj, final JLabel label, final int maxSeconds) {
            this.lm = lm;
            this.obj = obj;
            this.seconds = 0;
            this.label = label;
            this.maxSeconds = maxSeconds;
        }

        @Override
        public void run() {
            // With maxSeconds = 3 the label shows 00:00:00, 00:00:01 and 00:00:02; the fourth tick
            // then removes the provider and cancels the task.
            if (seconds == maxSeconds) {
                lm.removeLookupItem(obj);
                cancel();
            } else {
                label.setText(NbBundle.getMessage(StatusBar.class, "StatusBar.CountUpTimerTask.Message", FORMAT_TIME.format(1000 * seconds)));
                ++seconds;
            }
        }
    }

}
