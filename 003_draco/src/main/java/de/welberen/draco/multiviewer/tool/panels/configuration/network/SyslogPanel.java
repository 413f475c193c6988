/*
 * Builds a configuration form for two syslog targets, slot 0 and slot 1, each in its own
 * DefaultFormPanel with an enable checkbox, address, port and five level checkboxes. Model changes
 * arrive as indexed property change events whose index picks the slot, and the per-slot field
 * listeners pass them to the form on the Swing event thread. User edits go out through one
 * SyslogDataChangeListener per form, which writes to SyslogData or SyslogData2 on the request
 * processor thread and commits unless online config mode is on. update() refreshes both forms in
 * full, and removeNotify() detaches the listeners and clears the model, after which update() does
 * nothing.
 */
package de.welberen.draco.multiviewer.tool.panels.configuration.network;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.datacontainer.NetworkData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SyslogData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class SyslogPanel extends DefaultFormPanel {

  /**
   * Form for slot 0, backed by getSyslogData(); syslogForm2 is slot 1, backed by getSyslogData2().
   */
  private DefaultFormPanel syslogForm1;
  private DefaultFormPanel syslogForm2;
  private MultiviewerConfigDataModel model;
  /**
   * Set only while update() pushes model values into the forms, so the Debug checkbox listener can
   * tell a programmatic selection from a user click and skip the warning dialog.
   */
  private boolean updatingFromDataModel = false;
  /**
   * Kept so removeNotify can detach it from the model.
   */
  private PropertyChangeListener enableListener;
  /**
   * Model listeners from createSyslogPanel, stored at their slot index, 0 or 1, so removeNotify
   * can detach each one.
   */
  private final PropertyChangeListener[] formUpdateListeners = new PropertyChangeListener[2];
  private PropertyChangeListener form1ChangeListener;
  private PropertyChangeListener form2ChangeListener;
  /**
   * Lookup used to find the MultiviewerRequestProcessor that runs model writes.
   */
  private final LookupModifiable lm;

  public SyslogPanel(final LookupModifiable lm, final MultiviewerConfigDataModel model) {
    this.lm = lm;
    this.model = model;
    initComponent();
  }

  /**
   * Registers the enable listener, then builds slot 0 and slot 1 in that order; the index passed
   * to createSyslogPanel must match the index the model uses in its events, and the data object
   * given to each SyslogDataChangeListener must belong to the same slot.
   */
  private void initComponent() {
    model.addPropertyChangeListener("SystemConfigData.SyslogData.Syslog.Enabled", enableListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(final PropertyChangeEvent evt) {
        // False for any model that is not a SwitchDataModel, so the check below lets non-switch
        // models through and lets switch models through only in online config mode.
        final boolean isConfigModeEnabled = SyslogPanel.this.model instanceof SwitchDataModel && ((SwitchDataModel) SyslogPanel.this.model).isOnlineConfigModeEnabled();

        if (!(SyslogPanel.this.model instanceof SwitchDataModel) || isConfigModeEnabled) {
          if (evt instanceof IndexedPropertyChangeEvent) {
            // Index 0 refers to slot 0; the enabled state is read back from the model rather than
            // taken from the event value.
            if (0 == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
            final boolean enabled = SyslogPanel.this.model.getConfigData().getSystemConfigData().getSyslogData().isEnabled();
            setSyslogFormEnabled(syslogForm1, enabled);
            //update selected form
            syslogForm1.update("SystemConfigData.SyslogData.Syslog.Enabled", enabled);
          } else if (1 == IndexedPropertyChangeEvent.class.cast(evt).getIndex() && syslogForm2 != null) {
              // Index 1 refers to slot 1; events for it are ignored while the second form does not
              // exist.
              final boolean enabled = SyslogPanel.this.model.getConfigData().getSystemConfigData().getSyslogData2().isEnabled();
              setSyslogFormEnabled(syslogForm2, enabled);
              //update selected form
              syslogForm2.update("SystemConfigData.SyslogData.Syslog.Enabled", enabled);
            }
          }
        }
      }
    });
    final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
    syslogForm1 = new DefaultFormPanel();
    addComponent(createSyslogPanel(syslogForm1, 0));
    // Each form's user edits go to its own SyslogData object, captured here once.
    syslogForm1.addDataChangeListener(form1ChangeListener = new SyslogDataChangeListener(systemConfigData.getSyslogData()));

    syslogForm2 = new DefaultFormPanel();
    addComponent(createSyslogPanel(syslogForm2, 1));
    syslogForm2.addDataChangeListener(form2ChangeListener = new SyslogDataChangeListener(systemConfigData.getSyslogData2()));
  }

  /**
   * Builds the widgets for one slot, registers them on formPanel under their property keys, and
   * subscribes formPanel to model events for that slot. Returns only the visible panel; the caller
   * adds it and attaches the data listener.
   */
  private JPanel createSyslogPanel(final DefaultFormPanel formPanel, final int index) {
    model.addPropertyChangeListener(Arrays.asList(
        "SystemConfigData.NetworkData.NetworkBits.Syslog",
        "SystemConfigData.SyslogData.Address",
        "SystemConfigData.SyslogData.Port",
        "SystemConfigData.SyslogData.SysLevel",
        "SystemConfigData.SyslogData.SysLevel.Debug",
        "SystemConfigData.SyslogData.SysLevel.Info",
        "SystemConfigData.SyslogData.SysLevel.Notice",
        "SystemConfigData.SyslogData.SysLevel.Warning",
        "SystemConfigData.SyslogData.SysLevel.Error"),
        formUpdateListeners[index] = new PropertyChangeListener() {
          @Override
          public void propertyChange(final PropertyChangeEvent evt) {
            // The same keys are sent for both slots, so the event index must equal this slot's
            // index; plain events without an index are ignored.
            if (evt instanceof IndexedPropertyChangeEvent && index == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
              // On the event thread the form is updated at once; from any other thread the update
              // is queued with invokeLater so Swing components are only touched on the event
              // thread.
              if (SwingUtilities.isEventDispatchThread()) {
                formPanel.update(evt.getPropertyName(), evt.getNewValue());
                return;
              }
              SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  formPanel.update(evt.getPropertyName(), evt.getNewValue());
                }
              });
            }
          }
        });

    final JPanel syslogPanel = new JPanel(new VerticalLayout(4));

    // Titles count from 1, so slot 0 is shown as group 1.
    final JPanel separator = ComponentFactory.createTitledSeparator(
            Bundle.SyslogPanel_Group3(index + 1));
    syslogPanel.add(separator);

    final ComponentPanel<CheckBox> cpChk =ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.Syslog.Enabled");
    syslogPanel.add(cpChk);
    // Each addComponent binds the widget to its key, so the later update and setEnabled calls by
    // key reach it.
    formPanel.addComponent(cpChk, false);

    final ComponentPanel<IPTextField> cpITf = ComponentFactory.createIpTfComponent(getBundle(), "SystemConfigData.SyslogData.Address");
    syslogPanel.add(cpITf);
    formPanel.addComponent(cpITf, false);

    final ComponentPanel<TextField> cptPort = ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.SyslogData.Port",
        -1, 152);
    syslogPanel.add(cptPort);
    formPanel.addComponent(cptPort, false);
    // Replaces the field's document with one bounded by 0 and 65535, the 16-bit port range.
    cptPort.getComponent().setDocument(new NumberRangeDocument(0, 65535));
    cptPort.setInfoVisible(false);

    // Extra width added to the Debug entry's size argument only when getLocale() returns the
    // Locale.FRENCH constant; a second gap is set for Warning below.
    int gap = getLocale() == Locale.FRENCH ? 20 : 0;
    final JPanel syslogLevelPanel = new JPanel(new HorizontalLayout());
    syslogLevelPanel.add(ComponentFactory.createLabel(getBundle(), "SystemConfigData.SyslogData.SysLevel"), 0);
    ComponentPanel<CheckBox> cp;
    syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Debug", 47 + gap));
    formPanel.addComponent(cp, false);
    cp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    cp.setInfoVisible(false);
    cp.getComponent().addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Only selection raises the warning; clearing Debug does nothing.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          // Selections made by update() are skipped, so refreshing the form from the model does
          // not pop the dialog.
          if (updatingFromDataModel) {
            return;
          }
          // The dialog is queued rather than shown inside the item event, so the checkbox finishes
          // its state change first.
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                  Bundle.SyslogPanel_Debug_message(),
                  Bundle.SyslogPanel_Debug_title(),
                  OptionPane.WARNING_MESSAGE);
            }
          });
        }
      }
    });
    syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Info", 30));
    formPanel.addComponent(cp, false);
    cp.setInfoVisible(false);
    syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Notice", 45));
    formPanel.addComponent(cp, false);
    cp.setInfoVisible(false);

    // The French gap for the Warning entry is 30 instead of 20.
    gap = getLocale() == Locale.FRENCH ? 30 : 0;
    syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Warning", 58 + gap));
    formPanel.addComponent(cp, false);
    cp.setInfoVisible(false);
    syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Error", 38));
    formPanel.addComponent(cp, false);
    cp.setInfoVisible(false);
    syslogPanel.add(syslogLevelPanel);

    return syslogPanel;
  }

  /**
   * Returns a new SaveResourceBundle wrapper on each call, around the NetBeans bundle looked up
   * for SyslogData's package; every label key in this panel is resolved through it.
   */
  private ResourceBundle getBundle() {
    return new SaveResourceBundle(NbBundle.getBundle(SyslogData.class));
  }

  /**
   * Detaches the two form data listeners, then the two form update listeners and the enable
   * listener from the model, nulling each reference so a second call finds nothing to remove.
   * Clearing model makes later update() calls return at once.
   */
  @Override
  public void removeNotify() {
    if (form1ChangeListener != null) {
      syslogForm1.removeDataChangeListener(form1ChangeListener);
      form1ChangeListener = null;
    }
    if (form2ChangeListener != null) {
      syslogForm2.removeDataChangeListener(form2ChangeListener);
      form2ChangeListener = null;
    }
    if (model != null) {
      if (formUpdateListeners[0] != null) {
        model.removePropertyChangeListener(formUpdateListeners[0]);
        formUpdateListeners[0] = null;
      }
      if (formUpdateListeners[1] != null) {
        model.removePropertyChangeListener(formUpdateListeners[1]);
        formUpdateListeners[1] = null;
      }
      model.removePropertyChangeListener(enableListener);
      enableListener = null;
      model = null;
    }
    super.removeNotify();
  }

  /**
   * Pushes every field of both slots from the model into the forms. Enabled states are applied
   * first; field values follow with updatingFromDataModel set so the Debug warning stays quiet,
   * and the flag is cleared at the end.
   */
  @Override
  public void update() {
    if (model == null) {
      return;
    }
    SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
    setSyslogFormEnabled(syslogForm1, systemConfigData.getSyslogData().isEnabled());
    setSyslogFormEnabled(syslogForm2, systemConfigData.getSyslogData2().isEnabled());
    updatingFromDataModel = true;
    syslogForm1.update("SystemConfigData.SyslogData.Address", systemConfigData.getSyslogData().getAddress());
    syslogForm1.update("SystemConfigData.SyslogData.Syslog.Enabled", systemConfigData.getSyslogData().isEnabled());
    syslogForm1.update("SystemConfigData.SyslogData.Port", systemConfigData.getSyslogData().getPort());
    syslogForm1.update("SystemConfigData.SyslogData.SysLevel.Debug", systemConfigData.getSyslogData().isSysLevelDebug());
    syslogForm1.update("SystemConfigData.SyslogData.SysLevel.Info", systemConfigData.getSyslogData().isSysLevelInfo());
    syslogForm1.update("SystemConfigData.SyslogData.SysLevel.Notice", systemConfigData.getSyslogData().isSysLevelNotice());
    syslogForm1.update("SystemConfigData.SyslogData.SysLevel.Warning", systemConfigData.getSyslogData().isSysLevelWarning());
    syslogForm1.update("SystemConfigData.SyslogData.SysLevel.Error", systemConfigData.getSyslogData().isSysLevelError());

    if (syslogForm2 != null) {
      syslogForm2.update("SystemConfigData.SyslogData.Syslog.Enabled", systemConfigData.getSyslogData2().isEnabled());
      syslogForm2.update("SystemConfigData.SyslogData.Address", systemConfigData.getSyslogData2().getAddress());
      syslogForm2.update("SystemConfigData.SyslogData.Port", systemConfigData.getSyslogData2().getPort());
      syslogForm2.update("SystemConfigData.SyslogData.SysLevel.Debug", systemConfigData.getSyslogData2().isSysLevelDebug());
      syslogForm2.update("SystemConfigData.SyslogData.SysLevel.Info", systemConfigData.getSyslogData2().isSysLevelInfo());
      syslogForm2.update("SystemConfigData.SyslogData.SysLevel.Notice", systemConfigData.getSyslogData2().isSysLevelNotice());
      syslogForm2.update("SystemConfigData.SyslogData.SysLevel.Warning", systemConfigData.getSyslogData2().isSysLevelWarning());
      syslogForm2.update("SystemConfigData.SyslogData.SysLevel.Error", systemConfigData.getSyslogData2().isSysLevelError());
    }
    updatingFromDataModel = false;
  }

  /**
   * Enables or disables one slot's widgets. For a MultiviewerSwitchDataModel the enable checkbox
   * follows online config mode and every other widget needs both config mode and enabled, so
   * enabled true with config mode off disables them all. For any other model the enable checkbox
   * stays usable and the rest follow enabled.
   */
  private void setSyslogFormEnabled(DefaultFormPanel formPanel, boolean enabled) {
    if (model instanceof MultiviewerSwitchDataModel) {
      final boolean isConfigModeEnabled = ((MultiviewerSwitchDataModel) model).isOnlineConfigModeEnabled();
      formPanel.setEnabled("SystemConfigData.SyslogData.Syslog.Enabled", isConfigModeEnabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.Address", enabled && isConfigModeEnabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.Port", enabled && isConfigModeEnabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel", enabled && isConfigModeEnabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Debug", enabled && isConfigModeEnabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Info", enabled && isConfigModeEnabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Notice", enabled && isConfigModeEnabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Warning", enabled && isConfigModeEnabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Error", enabled && isConfigModeEnabled);
    } else {
      formPanel.setEnabled("SystemConfigData.SyslogData.Syslog.Enabled", true);
      formPanel.setEnabled("SystemConfigData.SyslogData.Address", enabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.Port", enabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Debug", enabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Info", enabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Notice", enabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Warning", enabled);
      formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Error", enabled);
    }
  }

  /**
   * Receives user edits from one form, writes them to the SyslogData given at construction, then
   * commits the system config.
   */
  private final class SyslogDataChangeListener implements PropertyChangeListener {
    private final SyslogData syslogData;
    /**
     * Copied from the outer field when the listener is created, so it still holds the model after
     * removeNotify sets the outer field to null.
     */
    private final MultiviewerConfigDataModel model = SyslogPanel.this.model;

    SyslogDataChangeListener(final SyslogData syslogData) {
      this.syslogData = syslogData;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
      // Model writes run on the request processor thread; events from elsewhere, such as the Swing
      // thread, are posted to it, and events already on that thread run at once.
      if (!MultiviewerRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
        MultiviewerRequestProcessor.getDefault(lm).post(new Runnable() {
          @Override
          public void run() {
            update(evt);
          }
        });
      } else {
        update(evt);
      }
    }

    /**
     * Maps the property key to one setter on syslogData and decides whether to commit.
     */
    private void update(final PropertyChangeEvent evt) {
      SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
      final NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset1();
      final String name = evt.getPropertyName();
      // For a model that is not a SwitchDataModel this is false, so changes there are committed
      // whenever a setter ran.
      final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();
      final boolean commit;

      // Preset 1 and syslogData are both switched to THRESHOLD_UI_LOCAL_CHANGES while the setters
      // run, and their previous thresholds are put back afterwards whichever branch is taken.
      final Threshold oldThreshold = networkDataPreset.getThreshold();
      networkDataPreset.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

      final Threshold oldSyslogDataThreshold = syslogData.getThreshold();
      syslogData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

      if ("SystemConfigData.SyslogData.Syslog.Enabled".equals(name)) {
        // Any value other than Boolean.TRUE, including null, counts as disabled.
        syslogData.setEnabled(Boolean.TRUE.equals(evt.getNewValue()));
        // The syslog flag on network preset 1 stays set while either slot is enabled.
        if (model instanceof MultiviewerConfigDataModel) {
          // Example: turning slot 0 off while slot 1 is on leaves the preset flag true; it becomes
          // false only when both are off.
          networkDataPreset.setSyslog(systemConfigData.getSyslogData().isEnabled() || systemConfigData.getSyslogData2().isEnabled());
        }
        commit = true;
      } else if ("SystemConfigData.SyslogData.Address".equals(name)) {
        // The address value must be a byte array; the cast fails for anything else.
        syslogData.setAddress((byte[]) evt.getNewValue());
        commit = true;
      } else if ("SystemConfigData.SyslogData.Port".equals(name) && !"".equals(evt.getNewValue())) {
        // An empty port field skips this branch and leaves commit false, so clearing the field
        // writes no port.
        syslogData.setPort(getInteger(evt.getNewValue()));
        commit = true;
      } else if ("SystemConfigData.SyslogData.SysLevel.Debug".equals(name)) {
        syslogData.setSysLevelDebug(Boolean.TRUE.equals(evt.getNewValue()));
        commit = true;
      } else if ("SystemConfigData.SyslogData.SysLevel.Info".equals(name)) {
        syslogData.setSysLevelInfo(Boolean.TRUE.equals(evt.getNewValue()));
        commit = true;
      } else if ("SystemConfigData.SyslogData.SysLevel.Notice".equals(name)) {
        syslogData.setSysLevelNotice(Boolean.TRUE.equals(evt.getNewValue()));
        commit = true;
      } else if ("SystemConfigData.SyslogData.SysLevel.Warning".equals(name)) {
        syslogData.setSysLevelWarning(Boolean.TRUE.equals(evt.getNewValue()));
        commit = true;
      } else if ("SystemConfigData.SyslogData.SysLevel.Error".equals(name)) {
        syslogData.setSysLevelError(Boolean.TRUE.equals(evt.getNewValue()));
        commit = true;
      } else {
        // Unknown keys change nothing and commit nothing.
        commit = false;
      }

      networkDataPreset.setThreshold(oldThreshold);
      syslogData.setThreshold(oldSyslogDataThreshold);

      // With online config mode on nothing is committed here; otherwise the system config is
      // committed with the same UI threshold. Example: ticking Info on slot 1 with config mode off
      // sets the Info level on SyslogData2 and then commits.
      if (commit && !isConfigModeEnabled) {
        model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
      }
    }
  }
  /**
   * The conventional syslog port number.
   */
  public static final int SYSLOG_PORT_DEFAULT = 514;
}
