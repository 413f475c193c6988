/*
 * Holds the grid view's option controls: a spinner that reads and writes the connection timeout
 * system property, and a checkbox that turns on periodic reloading of the parent view. While the
 * box is checked, a single-thread scheduler runs a task every 30 seconds that posts a reload to
 * the request processor. The scheduler field is shared by the checkbox listener and the notify
 * methods: removeNotify shuts it down but keeps the reference, and addNotify takes that non-null,
 * shut-down state as the signal to start a fresh scheduler.
 */
package de.welberen.draco.tera.supergrid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.Label;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;

final class JPanelOption extends JPanel {
    
    /**
     * Period between automatic reloads; the first reload runs at once because the initial delay is
     * zero.
     */
    private static final int RELOAD_TIME_IN_SECONDS = 30;
    /**
     * Name of the property-change event this panel fires when automatic reloading is switched on
     * or off; the new value is the checkbox state.
     */
    public static final String PROPERTY_RELOAD = "JPanelOption.reload";

    private ScheduledExecutorService updateService;
    private JPanelSuperGridView parentPanel;
    private final LookupModifiable lm;

    JPanelOption(final JPanelSuperGridView view, final LookupModifiable lm) {
        super(new VerticalLayout());
        this.parentPanel = view;
        this.lm = lm;
        
        initComponents();
    }
    
    private void initComponents() {
        final JPanel p = ComponentFactory.createTitledSeparator(Bundle.JPanelOption_title(),
                UIManager.getFont("controlFont"), 
                UIManager.getColor("titleForeground"),
                UIManager.getColor("titleBackground"),
                false);
        add(p);

        setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        setBackground(UIManager.getColor("TaskPane.panelBackground"));
                
        createConnectionTimeoutComponent();
        createAutomaticReloadComponent();
    }
    
    private void createAutomaticReloadComponent() {
        final JCheckBox chkAutoUpdate = new JCheckBox(Bundle.JPanelOption_auto()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setForeground(UIManager.getColor("buttonPanelForeground"));
                setFont(UIManager.getFont("controlFont"));
            }
        };
        
        chkAutoUpdate.addItemListener(e -> {
            final boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
            if (isSelected) {
                // A fresh executor is built on each selection because a shut-down executor cannot
                // accept new schedules.
                updateService = Executors.newSingleThreadScheduledExecutor();
                updateService.scheduleAtFixedRate(new UpdateTask(), 0, RELOAD_TIME_IN_SECONDS, TimeUnit.SECONDS);
            } else {
                updateService.shutdown();
                // Clearing the field tells addNotify that reloading was switched off, so it is not
                // restarted when the panel is shown again.
                updateService = null;
            }
            // Old and new values are always opposite, so listeners are notified on every toggle.
            firePropertyChange(PROPERTY_RELOAD, !isSelected, isSelected);
        });
        chkAutoUpdate.setBorder(BorderFactory.createEmptyBorder(4, 49, 0, 0));
        add(chkAutoUpdate);
    }

    private void createConnectionTimeoutComponent() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // An absent, zero or negative property leaves the spinner at 0; for example "45" starts it
        // at 45 and "-3" at 0.
        int connectionTimeout = 0;
        final String key = System.getProperty("default.supergrid.connection.timeout");
        if (key != null) {
            final int value = Integer.parseInt(key);
            if (value > 0) {
                connectionTimeout = value;
            }
        }
        final SpinnerNumberModel model = new SpinnerNumberModel(connectionTimeout, 0, 999, 1);
        final JSpinner spConnectionTimeout = new JSpinner(model);
        spConnectionTimeout.addChangeListener(e -> {
           // Every spinner change is written back to the system property, so later reads in this
           // JVM, including a new panel's starting value, see it.
           System.setProperty("default.supergrid.connection.timeout", String.valueOf(model.getNumber().intValue()));
        });
        panel.add(spConnectionTimeout);
        
        final Label label = new Label(Bundle.JPanelOption_connectionTimeout()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setForeground(UIManager.getColor("buttonPanelForeground"));
                setFont(UIManager.getFont("controlFont"));
            }
        };
        panel.add(label);
        add(panel);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Only a scheduler that removeNotify shut down while the box stayed checked is restarted;
        // a null field means reloading is off.
        if (updateService != null && updateService.isShutdown()) {
            updateService = Executors.newSingleThreadScheduledExecutor();
            updateService.scheduleAtFixedRate(new UpdateTask(), 0, RELOAD_TIME_IN_SECONDS, TimeUnit.SECONDS);
        }
    }

    @Override
    public void removeNotify() {
        // Stops automatic reloading while the panel is removed; addNotify starts it again.
        super.removeNotify();
        if (updateService != null) {
            updateService.shutdown();
        }
    }
    
    private final class UpdateTask extends TimerTask {

        @Override
        public void run() {
            // The reload is handed to the request processor instead of running on the scheduler
            // thread, and it is skipped while the parent view is not showing.
            TeraRequestProcessor.getDefault(lm).post(() -> {
                if (parentPanel.isShowing()) {
                    parentPanel.reload(false);
                }
            });
        }
    }
}
