/*
 * Provides the options block of the custom view with two check boxes. The auto-reload box creates
 * a single-thread scheduler that fires UpdateTask every ten seconds. The task posts the reload to
 * TeraRequestProcessor and skips it while the parent panel is not visible. The details box
 * forwards its state to JPanelCustomView.setDetailsVisible, which reaches every current
 * ScreenView. addNotify and removeNotify pause and resume the scheduler as the panel enters and
 * leaves the component hierarchy, while the box stays checked.
 */
package de.welberen.draco.tera.common.customview;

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
     * With the initial delay of 0 used below, reloads run at 0, 10, 20 seconds and so on after the
     * box is checked.
     */
    private static final int RELOAD_TIME_IN_SECONDS = 10;

    private JCheckBox chkDetails;
    private ScheduledExecutorService updateService;
    /**
     * The parent panel receives both the reloads and the details toggles.
     */
    private JPanelCustomView parentPanel;

    public JPanelOption(JPanelCustomView parentPanel, LookupModifiable lm) {
        super(new VerticalLayout());
        this.parentPanel = parentPanel;
        initComponents();
    }

    private void initComponents() {
        JPanel p = ComponentFactory.createTitledSeparator(Bundle.JPanelOption_title(), UIManager.getFont("controlFont"), 
            UIManager.getColor("TitledBorder.titleColor"), UIManager.getColor("TaskPane.panelBackground"), false);
        add(p);
        setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
        setBackground(Color.WHITE);

        // automatic reload check box
        createAutomaticReloadComponent();

        createDetailsComponent();
    }

    private void createAutomaticReloadComponent() {
        // Reapplies the control font after every look-and-feel update, because updateUI would
        // otherwise reset the font to the default.
        final JCheckBox chkAutoUpdate = new JCheckBox(Bundle.JPanelOption_auto()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("controlFont"));
            }
        };
        chkAutoUpdate.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Checking the box always creates a new executor. Unchecking shuts the current one
                // down and clears the field, which also stops addNotify from restarting it.
                boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
                if (isSelected) {
                    updateService = Executors.newSingleThreadScheduledExecutor();
                    updateService.scheduleAtFixedRate(new UpdateTask(), 0, RELOAD_TIME_IN_SECONDS, TimeUnit.SECONDS);
                } else {
                    updateService.shutdown();
                    updateService = null;
                }
            }
        });
        chkAutoUpdate.setBorder(BorderFactory.createEmptyBorder(4, 3, 0, 0));

        add(chkAutoUpdate);
    }

    private void createDetailsComponent() {

        // Uses the same updateUI override as the auto-reload box, so both boxes keep the control
        // font.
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
                // The checkbox state maps directly to detail visibility for every ScreenView
                // currently shown.
                parentPanel.setDetailsVisible(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        chkDetails.setBorder(BorderFactory.createEmptyBorder(4, 3, 0, 0));
        add(chkDetails);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Restarts only when auto reload is still on but removeNotify shut the executor down. A
        // shut-down executor cannot be reused, so a new one is created with the same schedule.
        if (updateService != null && updateService.isShutdown()) {
            updateService = Executors.newSingleThreadScheduledExecutor();
            updateService.scheduleAtFixedRate(new UpdateTask(), 0, RELOAD_TIME_IN_SECONDS, TimeUnit.SECONDS);
        }
    }

    /**
     * Stops the scheduler when the panel leaves the component hierarchy, so no further reloads are
     * triggered for a removed view. addNotify starts it again.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();

        if (updateService != null) {
            updateService.shutdown();
        }
    }

    /**
     * Extends TimerTask but is only scheduled as a Runnable on the executor. Each tick hands the
     * work to TeraRequestProcessor, so the scheduler thread itself never runs a reload.
     */
    private final class UpdateTask extends TimerTask {
        @Override
        public void run() {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // Visibility is checked when the posted job runs, so a hidden panel skips that
                    // reload while the schedule keeps ticking.
                    if (parentPanel.isVisible()) {
                        parentPanel.reload();
                    }
                }
            };

            TeraRequestProcessor.getDefault().post(run);
        }    
    }
}
