/*
 * Status bar that builds its content from ComponentProvider objects found in a Lookup. The left
 * slot shows the newest left provider, the center slot lists every center provider, and the right
 * slot shows the newest right provider. Each lookup change rebuilds all three slots on the event
 * dispatch thread. Static factories create providers for labels, progress indicators and timed
 * messages. Timed providers use a shared Timer to update their label each second or to remove the
 * provider from a LookupModifiable once time runs out.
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

    public enum Position {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Formatting milliseconds in GMT turns a count of seconds into a clock-style duration: 75
     * seconds become 75000 ms and print as 00:01:15. Shared by both timer tasks.
     */
    private static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");
    static {
        FORMAT_TIME.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private transient Painter<JXStatusBar> painter;
    /**
     * One timer thread runs the scheduled tasks of every StatusBar provider.
     */
    private static final Timer TIMER = new Timer("StatusBar-Timer");

    private final Lookup.Result<Object> lookupResult;

    /**
     * A single space keeps the left slot from collapsing when no left provider exists; it is put
     * back whenever a rebuild leaves the left panel empty.
     */
    private final JLabel emptyLabel = new JLabel(" ");
    private final JPanel compLeft;
    private final JPanel compCenter;
    private final JPanel compRight;
    private final Lookup lkp;
    
    public StatusBar(final Lookup.Provider lkpProvider) {
        this(null == lkpProvider ? Lookup.EMPTY : lkpProvider.getLookup());
    }

    public StatusBar(final Lookup lkp) {
        this.lkp = lkp;
        // Listening to all objects means any addition or removal in the lookup triggers a rebuild,
        // not only changes to providers.
        lookupResult = lkp.lookupResult(Object.class);
        lookupResult.addLookupListener(this);

        // Vertical gradient between the two task pane title colors from the look and feel, painted
        // over the default background in paintComponent.
        painter = new PainterUIResource<JXStatusBar>(
                new MattePainter(new GradientPaint(0.0f, 0.0f,
                UIManager.getColor("TaskPane.titleBackgroundGradientStart"),
                0.0f, 1.0f, UIManager.getColor("TaskPane.titleBackgroundGradientEnd")), true));

        compLeft = new JPanel(new BorderLayout());
        compLeft.setOpaque(false);
        compLeft.add(emptyLabel, BorderLayout.CENTER);
        // FILL lets the left slot take all width left over by the two fixed-width slots.
        add(compLeft, new Constraint(Constraint.ResizeBehavior.FILL));

        add(new JSeparator(JSeparator.VERTICAL));

        compCenter = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        compCenter.setOpaque(false);
        final Constraint c1 = new Constraint();
        c1.setFixedWidth(67);
        add(compCenter, c1);

        add(new JSeparator(JSeparator.VERTICAL));

        compRight = new JPanel(new BorderLayout());
        compRight.setOpaque(false);
        final Constraint c2 = new Constraint();
        // Separators are added explicitly between the slots, so automatic ones are turned off.
        putClientProperty(BasicStatusBarUI.AUTO_ADD_SEPARATOR, false);
        c2.setFixedWidth(220);
        add(compRight, c2);        

        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setPreferredSize(new Dimension(300, 22));

        // Fills the slots with whatever providers the lookup already holds.
        resultChanged(null);
        
        putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        painter.paint((Graphics2D) g, this, getWidth(), getHeight());
    }

    @Override
    public void resultChanged(LookupEvent le) {
        final Runnable runnable = new Runnable() {
            // The provider snapshot is taken when resultChanged is called, on the caller's thread,
            // and the slots are filled from it later on the event dispatch thread.
            private final List<ComponentProvider> componentProviders = new ArrayList<>(lkp.lookupAll(ComponentProvider.class));

            @Override
            public void run() {
                // Synchronizing on the lookup result keeps two rebuilds from interleaving their
                // removeAll and add calls.
                synchronized (lookupResult) {
                    compLeft.removeAll();
                    compRight.removeAll();
                    compCenter.removeAll();

                    final Map<Position, ComponentProvider> providerMap = new EnumMap<>(Position.class);
                    final List<ComponentProvider> centeredComponentProvider = new ArrayList<>();
                    for (ComponentProvider componentProvider : componentProviders) {
                        if (componentProvider.getPosition() == Position.CENTER) {
                            centeredComponentProvider.add(componentProvider);
                        } else {
                            // only the newest provider per left/right position is shown
                            if (providerMap.containsKey(componentProvider.getPosition())) {
                                final ComponentProvider cp = providerMap.get(componentProvider.getPosition());
                                // Strict comparison keeps the earlier provider on a tie: two RIGHT
                                // providers created in the same millisecond leave the first one
                                // found in the lookup.
                                if (cp.getCreationTime() < componentProvider.getCreationTime()) {
                                    providerMap.put(componentProvider.getPosition(), componentProvider);
                                }

                            } else {
                                providerMap.put(componentProvider.getPosition(), componentProvider);
                            }
                        }
                    }

                    // EnumMap keys already come in declaration order; sorting keeps LEFT before
                    // RIGHT. Since each position goes to its own panel, the loop below places at
                    // most one component per side.
                    final List<Position> singlePositionProviders = new ArrayList<>(providerMap.keySet());
                    Collections.sort(singlePositionProviders);
                    for (Position pos : singlePositionProviders) {
                        final ComponentProvider componentProvider = providerMap.get(pos);
                        if (pos == Position.RIGHT) {
                            compRight.add(componentProvider.getComponent(), BorderLayout.EAST);
                        } else if (pos == Position.LEFT) {
                            compLeft.add(componentProvider.getComponent(), BorderLayout.CENTER);
                        }
                    }

                    for (ComponentProvider provider : centeredComponentProvider) {
                        compCenter.add(provider.getComponent());
                    }
                    
                    if (0 == compLeft.getComponentCount()) {
                        compLeft.add(emptyLabel, BorderLayout.CENTER);
                    }

                    // Components were swapped after layout, so the bar must be laid out and
                    // painted again.
                    revalidate();
                    repaint();
                }
            }
        };
        // Already on the event dispatch thread, the rebuild runs at once; otherwise it is queued
        // so the Swing components are touched only there.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
        
    }

    public static ComponentProvider createFilled(final JComponent component) {
        // FILL constraint with LEFT position, so the component lands in the left slot and, being
        // newest, replaces any older left provider.
        return new ComponentProvider(component, new Constraint(Constraint.ResizeBehavior.FILL), Position.LEFT);
    }

    public static ComponentProvider createIndeterminate(final String text) {
        // The html and bold prefix makes the label text render in bold.
        final ProgressPanel progressComponentPanel = new ProgressPanel("<html><b>" + text);
        progressComponentPanel.setIndeterminate(true);
        return createFilled(progressComponentPanel);
    }

    public static ComponentProvider createCountDown(final LookupModifiable lm, final int seconds) {
        final JLabel updateLabel = new JLabel("");
        final ComponentProvider provider = new ComponentProvider(updateLabel, Position.RIGHT);
        // The first tick runs immediately and then every second. With seconds 3 the label shows
        // 00:00:03, 00:00:02 and 00:00:01, and the fourth tick, three seconds in, removes the
        // provider from lm.
        TIMER.schedule(new CountDownTimerTask(lm, provider, updateLabel, seconds), 0, 1000);
        return provider;
    }

    public static ComponentProvider createCountUp(final LookupModifiable lm, final int maxSeconds) {
        final JLabel updateLabel = new JLabel("");
        final ComponentProvider provider = new ComponentProvider(updateLabel, Position.RIGHT);
        // Counts from zero: with maxSeconds 2 the label shows 00:00:00 and 00:00:01, and the third
        // tick removes the provider.
        TIMER.schedule(new CountUpTimerTask(lm, provider, updateLabel, maxSeconds), 0, 1000);
        return provider;
    }

    public static ComponentProvider createPermanent(final String text) {
        return createFilled(new JLabel("<html><b>" + text));
    }

    public static ComponentProvider createTemporary(final String text, final LookupModifiable lm) {
        // Defaults to five seconds before removal.
        return createTemporary(text, lm, 5000);
    }

    public static ComponentProvider createTemporary(final String text, final LookupModifiable lm, final int millis) {
        final ComponentProvider provider = StatusBar.createFilled(new JLabel("<html><b>" + text));
        // A single run removes the provider from lm after millis; this method does not add it to
        // lm.
        TIMER.schedule(new LMRemoveTimerTask(lm, provider), millis);
        return provider;
    }

    public static ComponentProvider createReloading() {
        return createIndeterminate(NbBundle.getMessage(StatusBar.class, "StatusBar.reloading")); // NOI18N
    }

    public static ComponentProvider createReloadSuccessful(final LookupModifiable lm) {
        return createTemporary(NbBundle.getMessage(StatusBar.class, "StatusBar.reload.successful"), lm, 2000); // NOI18N
    }

    public static ComponentProvider createReloadFailed(final LookupModifiable lm) {
        return createTemporary(NbBundle.getMessage(StatusBar.class, "StatusBar.reload.failed"), lm, 2000); // NOI18N
    }

    /**
     * Wraps one status bar component with its slot position and creation time; the creation time
     * decides which provider wins when several share the left or right slot.
     */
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
            // Marked with the same client property the status bar sets on itself.
            this.component.putClientProperty("ComponentUtility.Ignore", true);
        }

        public ComponentProvider(final JComponent component, final Position position) {
            this(component, null, position);
        }

        public ComponentProvider(final JComponent component, final Constraint constraint) {
            this(component, constraint, (Position) null);
        }

        public ComponentProvider(final JComponent component) {
            this(component, (Constraint) null, (Position) null);
        }

        public JComponent getComponent() {
            return component;
        }

        public Constraint getConstraint() {
            return constraint;
        }

        public Position getPosition() {
            // A provider built without a position goes to the right slot.
            if (null == position) {
                return Position.RIGHT;
            }
            return position;
        }

        public long getCreationTime() {
            return creationTime;
        }

        @Override
        public int compareTo(final ComponentProvider o) {
            // Any non-null provider compares equal to any other; only null gives -1.
            if (null == o) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Removes one object from a LookupModifiable once, when the timer fires.
     */
    private static class LMRemoveTimerTask extends TimerTask {

        private final LookupModifiable lm;
        private final Object obj;

        public LMRemoveTimerTask(final LookupModifiable lm, final Object obj) {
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
        private JLabel label;

        public CountDownTimerTask(final LookupModifiable lm, final Object obj, final JLabel label, final int seconds) {
            this.lm = lm;
            this.obj = obj;
            this.label = label;
            this.seconds = seconds;
        }

        @Override
        public void run() {
            // Zero ends the countdown: the provider is removed and the task cancelled so the timer
            // stops calling it.
            if (seconds == 0) {
                lm.removeLookupItem(obj);
                cancel();
            } else {
                // The remaining seconds are converted to milliseconds and shown as HH:mm:ss before
                // being decremented, so the first text shows the full start value.
                label.setText(NbBundle.getMessage(StatusBar.class, "StatusBar.CountDownTimerTask.Message", FORMAT_TIME.format(1000 * seconds)));
                seconds--;
            }
        }
    }

    private static class CountUpTimerTask extends TimerTask {

        private final LookupModifiable lm;
        private final Object obj;
        private int seconds;
        private int maxSeconds;
        private JLabel label;

        public CountUpTimerTask(final LookupModifiable lm, final Object obj, final JLabel label, final int maxSeconds) {
            this.lm = lm;
            this.obj = obj;
            this.seconds = 0;
            this.label = label;
            this.maxSeconds = maxSeconds;
        }

        @Override
        public void run() {
            // Equality is the only stop condition; counting from zero, the label shows 0 through
            // maxSeconds minus 1 before removal.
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
