/*
 * Builds the options strip of a custom view: a titled separator followed by two check boxes. One
 * box turns periodic reloading of the parent view on and off, and the other shows or hides its
 * details. Turning on auto reload creates a single-thread scheduler that runs UpdateTask at once
 * and then every 30 seconds. Each run posts a job to the TeraRequestProcessor for the lookup, and
 * that job reloads the parent only while it is showing. addNotify and removeNotify restart and
 * stop the scheduler, and restore and drop the parent reference, as the panel enters and leaves
 * the component hierarchy.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;

final class JPanelOption extends JPanel {

    /**
     * Period between automatic reloads; the first reload runs with no delay as soon as the box is
     * checked.
     */
    private static final int RELOAD_TIME_IN_SECONDS = 30;
    
    private JCheckBox chkDetails;
    private ScheduledExecutorService updateService;
    private JPanelCustomView parentPanel;
    /**
     * Kept so that addNotify can restore parentPanel after removeNotify has set it to null.
     */
    private final JPanelCustomView initialParentPanel;
    private LookupModifiable lm;

    public JPanelOption(JPanelCustomView parentPanel, LookupModifiable lm) {
        super(new VerticalLayout());
        this.parentPanel = parentPanel;
        this.initialParentPanel = parentPanel;
        this.lm = lm;
        initComponents();
    }

    private void initComponents() {
        JPanel p = ComponentFactory.createTitledSeparator(
                Bundle.JPanelOption_title(), UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor"), UIManager.getColor("titleBackground"), false);
        add(p);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        setBackground(Color.WHITE);
        createAutomaticReloadComponent();
        createDetailsComponent();
    }

    private void createAutomaticReloadComponent() {
        JCheckBox chkAutoUpdate = new JCheckBox(Bundle.JPanelOption_auto()) {
            @Override
            public void updateUI() {
                super.updateUI();
                // Applies controlFont again after each look-and-feel change, so the box keeps that
                // font when super.updateUI reinstalls its defaults.
                setFont(UIManager.getFont("controlFont"));
            }
        };
        chkAutoUpdate.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
                if (isSelected) {
                    // Each selection creates a fresh executor, because a shut-down executor takes
                    // no new tasks. Deselecting shuts it down and sets the field to null, so
                    // addNotify will not restart it.
                    updateService = Executors.newSingleThreadScheduledExecutor();
                    updateService.scheduleAtFixedRate(new UpdateTask(), 0, RELOAD_TIME_IN_SECONDS, TimeUnit.SECONDS);
                }
                else if (updateService != null) {
                    updateService.shutdown();
                    updateService = null;
                }
            }
        });
        chkAutoUpdate.setBorder(BorderFactory.createEmptyBorder(4, 3, 0, 0));
        add(chkAutoUpdate);
    }

    private void createDetailsComponent() {
        chkDetails = new JCheckBox(Bundle.JPanelOption_details()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("controlFont"));
            }
        };
        chkDetails.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Passes the checked state straight on as the parent view's details flag.
                JPanelOption.this.parentPanel.setDetailsVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        chkDetails.setBorder(BorderFactory.createEmptyBorder(4, 3, 0, 0));
        add(chkDetails);
    }

    private final class UpdateTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the scheduler thread and only hands the work to the request processor; the
            // isShowing check is made there, so a view that is not on screen is not reloaded.
            TeraRequestProcessor.getDefault(JPanelOption.this.lm).post(() -> {
                if (JPanelOption.this.parentPanel.isShowing()) {
                    JPanelOption.this.parentPanel.reload();
                }
            });
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        parentPanel = initialParentPanel;
        // The field is set but shut down only when removeNotify stopped a running auto reload. A
        // null field means auto reload is off, so nothing restarts.
        if (updateService != null && updateService.isShutdown()) {
            updateService = Executors.newSingleThreadScheduledExecutor();
            updateService.scheduleAtFixedRate(new UpdateTask(), 0, RELOAD_TIME_IN_SECONDS, TimeUnit.SECONDS);
        }
    }

    @Override
    public void removeNotify() {
        // When the panel leaves the component hierarchy, its scheduler thread is stopped and the
        // reference to the parent view is released; addNotify restarts and sets both again.
        super.removeNotify();
        if (updateService != null) {
            updateService.shutdown();
        }
        parentPanel = null;
    }

}
