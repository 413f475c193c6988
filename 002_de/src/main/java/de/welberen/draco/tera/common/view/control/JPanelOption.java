/*
 * Builds a small options panel for a JPanelCustomView, with two check boxes under a titled
 * separator: one turns on periodic reloading of the parent view, the other toggles its detail
 * display. Automatic reload uses a single-thread scheduled executor that fires an UpdateTask every
 * 30 seconds, starting at once. The task hands the reload to TeraRequestProcessor. The executor is
 * shared by the check box listener, addNotify and removeNotify: removeNotify shuts it down but
 * keeps the reference, and addNotify recreates it only while that reference exists, so reloading
 * resumes only if it was switched on.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;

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
  private static final int RELOAD_TIME_IN_SECONDS = 30;
  private JCheckBox chkDetails;
  private ScheduledExecutorService updateService;
  private JPanelCustomView parentPanel;
  /**
   * Keeps the constructor's parent so addNotify can restore parentPanel after removeNotify has
   * cleared it.
   */
  private final JPanelCustomView initialParentPanel;
  private LookupModifiable lm;

  JPanelOption(JPanelCustomView parentPanel, LookupModifiable lm) {
    super(new VerticalLayout());
    this.parentPanel = parentPanel;
    this.initialParentPanel = parentPanel;
    this.lm = lm;
    initComponents();
  }

  private void initComponents() {
    JPanel p = ComponentFactory.createTitledSeparator(Bundle.JPanelOption_title(), UIManager.getFont("controlFont"), UIManager.getColor("titleForeground"), UIManager.getColor("titleBackground"), false);
    add(p);
    setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    setBackground(UIManager.getColor("TaskPane.panelBackground"));
    createAutomaticReloadComponent();
    createDetailsComponent();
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
    chkAutoUpdate.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
        if (isSelected) {
          // Each selection builds a fresh executor because a shut-down executor cannot take new
          // schedules; the initial delay of 0 reloads immediately.
          updateService = Executors.newSingleThreadScheduledExecutor();
          updateService.scheduleAtFixedRate(new UpdateTask(), 0, RELOAD_TIME_IN_SECONDS, TimeUnit.SECONDS);
        } else if (updateService != null) {
          // Deselecting both shuts down and clears the reference, so a later addNotify will not
          // restart reloading.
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
        setForeground(UIManager.getColor("buttonPanelForeground"));
        setFont(UIManager.getFont("controlFont"));
      }
    };
    chkDetails.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Forwards the new selection state straight to the parent view on every change.
        parentPanel.setDetailsVisible(e.getStateChange() == ItemEvent.SELECTED);
      }
    });
    chkDetails.setBorder(BorderFactory.createEmptyBorder(4, 3, 0, 0));
    add(chkDetails);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    parentPanel = initialParentPanel;
    // A non-null but shut-down executor means reloading was on when the panel was removed, so a
    // new one replaces it and reloads at once.
    if (updateService != null && updateService.isShutdown()) {
      updateService = Executors.newSingleThreadScheduledExecutor();
      updateService.scheduleAtFixedRate(new UpdateTask(), 0, RELOAD_TIME_IN_SECONDS, TimeUnit.SECONDS);
    }
  }

  @Override
  public void removeNotify() {
    super.removeNotify();
    // Pauses periodic reloading while the panel is out of its component hierarchy, and drops the
    // parent reference. addNotify sets both again.
    if (updateService != null) {
      updateService.shutdown();
    }
    parentPanel = null;
  }

  private final class UpdateTask extends TimerTask {
    @Override
    public void run() {
      TeraRequestProcessor.getDefault(lm).post(() -> {
        // Runs on the request processor and reloads only while the parent is actually showing, so
        // views that are hidden skip the work.
        if (parentPanel.isShowing()) {
          parentPanel.reload();
        }
      });
    }
  }
}
