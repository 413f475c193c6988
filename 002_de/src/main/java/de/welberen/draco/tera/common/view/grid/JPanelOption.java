/*
 * Option block for the grid view, holding a titled separator and one auto-reload check box.
 * Ticking the box starts a single-thread scheduler that posts a quiet reload of the parent grid
 * view to the request processor, once at once and then every 30 seconds; the reload happens only
 * while that view is showing. Unticking shuts the scheduler down and drops it. removeNotify shuts
 * it down but keeps the reference, and addNotify then starts a fresh one, so the timer runs only
 * while the panel is displayed.
 */
package de.welberen.draco.tera.common.view.grid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;

import java.awt.event.ItemEvent;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Options which can be set in the grid view.
 */
final class JPanelOption extends JPanel {

    /**
     * Period between automatic reloads; the first reload runs with no delay.
     */
    private static final int RELOAD_TIME_IN_SECONDS = 30;

    public static final String PROPERTY_RELOAD = "JPanelOption.reload";

    /**
     * Set while auto reload is ticked. After removeNotify it stays set but is shut down, and that
     * is how addNotify knows to restart it.
     */
    private ScheduledExecutorService updateService;
    private JPanelGridView parentPanel;
    private LookupModifiable lm;

    JPanelOption(final JPanelGridView parentPanel, final LookupModifiable lm) {
        super(new VerticalLayout());
        this.parentPanel = parentPanel;
        this.lm = lm;
        initComponents();
    }

    private void initComponents() {
        JPanel p = ComponentFactory.createTitledSeparator(Bundle.JPanelOption_title(), UIManager.getFont("controlFont"), UIManager.getColor("titleForeground"), UIManager.getColor("titleBackground"), false);
        add(p);

        setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        setBackground(UIManager.getColor("TaskPane.panelBackground"));

        createAutomaticReloadComponent();
    }

    private void createAutomaticReloadComponent() {
        // updateUI is overridden so the foreground colour and font are applied again whenever the
        // look and feel changes.
        JCheckBox chkAutoUpdate = new JCheckBox(Bundle.JPanelOption_auto()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setForeground(UIManager.getColor("buttonPanelForeground"));
                setFont(UIManager.getFont("controlFont"));
            }
        };

        chkAutoUpdate.addItemListener((e) -> {
            final boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;

            if (isSelected) {
                updateService = Executors.newSingleThreadScheduledExecutor();
                updateService.scheduleAtFixedRate(new UpdateTask(), 0, RELOAD_TIME_IN_SECONDS, TimeUnit.SECONDS);
            } else {
                updateService.shutdown();
                updateService = null;
            }
            // Fired after the scheduler has changed; the old value is always the opposite of the
            // new state.
            firePropertyChange(PROPERTY_RELOAD, !isSelected, isSelected);
        });

        chkAutoUpdate.setBorder(BorderFactory.createEmptyBorder(4, 3, 0, 0));
        add(chkAutoUpdate);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (updateService != null && updateService.isShutdown()) {
            // A new executor is created because an executor that has been shut down cannot accept
            // new schedules.
            updateService = Executors.newSingleThreadScheduledExecutor();
            updateService.scheduleAtFixedRate(new UpdateTask(), 0, RELOAD_TIME_IN_SECONDS, TimeUnit.SECONDS);
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (updateService != null) {
            updateService.shutdown();
        }
    }

    private final class UpdateTask extends TimerTask {

        @Override
        public void run() {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                // The check runs when each task runs, so a hidden view is skipped without stopping
                // the schedule.
                if (parentPanel.isShowing()) {
                    parentPanel.reload(false);
                }
            });
        }
    }

}
