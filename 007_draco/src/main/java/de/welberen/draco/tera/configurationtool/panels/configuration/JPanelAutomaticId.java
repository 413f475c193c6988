/*
 * Shows the automatic ID settings of the model's AutoIdData in a form and writes edits back: one
 * auto-config flag and four numeric IDs. initComponent builds the form and makes this panel the
 * form's data change listener, then calls updateImpl to fill the form from the model.
 * propertyChange writes each edited value under a temporary threshold and commits it at once only
 * when online config mode is off. Apply and cancel buttons exist only for a TeraSwitchDataModel.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.text.document.NumberRangeDocument;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.datamodel.datacontainer.AutoIdData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JScrollPane;

import org.openide.util.NbBundle;

/**
 * Implementierung eines Panels zum setzen der automatischen ID Zuweisung.
 */
final class JPanelAutomaticId extends AbstractConfigPanel implements PropertyChangeListener {

  public static final String NAME = "SYSTEM_AUTOID";
  /**
   * Created in initComponent before super.initComponent() runs, so any override reached from that
   * super call sees a non-null form.
   */
  private DefaultFormPanel form;

  public JPanelAutomaticId(final LookupModifiable lookupModifiable) {
    super(NAME, "SystemConfigData.AutoIdData.Title", lookupModifiable);
  }

  @Override
  protected void initComponent() {
    // Must stay ahead of super.initComponent(), because the listener below and every later step
    // dereference form.
    form = new DefaultFormPanel();
    super.initComponent();
    // Model changes to these two property names are forwarded as name and new value to
    // form.update, keeping the form in step with changes made outside this panel.
    getModel().addPropertyChangeListener(Arrays.asList(
        new String[]{"SystemConfigData.AutoIdData.ForceBits.AutoConfig",
          "SystemConfigData.AutoIdData.AutoId"}),
      new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          form.update(evt.getPropertyName(), evt.getNewValue());
        }
      });
    form.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelAccess.class, "SystemConfigData.AutoIdData.Group1")));
    form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.AutoIdData.ForceBits.AutoConfig"));
    ComponentPanel<TextField> cp;
    form.addComponent(cp = ComponentFactory.createNfComponent(getBundle(), "SystemConfigData.AutoIdData.AutoId.RealCpuId", 80));
    // Each numeric ID field gets its document replaced by a NumberRangeDocument built with 32000,
    // instead of the document the factory created.
    cp.getComponent().setDocument(new NumberRangeDocument(32000));
    form.addComponent(cp = ComponentFactory.createNfComponent(getBundle(), "SystemConfigData.AutoIdData.AutoId.VirtualCpuId", 80));
    cp.getComponent().setDocument(new NumberRangeDocument(32000));
    form.addComponent(cp = ComponentFactory.createNfComponent(getBundle(), "SystemConfigData.AutoIdData.AutoId.RealConId", 80));
    cp.getComponent().setDocument(new NumberRangeDocument(32000));
    form.addComponent(cp = ComponentFactory.createNfComponent(getBundle(), "SystemConfigData.AutoIdData.AutoId.VirtualConId", 80));
    cp.getComponent().setDocument(new NumberRangeDocument(32000));
    // From here on, form edits arrive in propertyChange.
    form.addDataChangeListener(this);
    setContentContainer(new JScrollPane(form));
    // Loads the current model values, so the panel does not open with empty fields.
    updateImpl();
  }

  @Override
  public void updateImpl() {
    // Without a model there is nothing to show, and the form keeps its built state.
    if (getModel() == null) {
      return;
    }

    // Only a SwitchDataModel knows an online config mode; for other models the fields keep
    // whatever enabled state they already have.
    if (getModel() instanceof SwitchDataModel) {
      boolean isConfigModeEnabled = ((SwitchDataModel)getModel()).isOnlineConfigModeEnabled();
      form.setEnabled("SystemConfigData.AutoIdData.ForceBits.AutoConfig", isConfigModeEnabled);
      form.setEnabled("SystemConfigData.AutoIdData.AutoId.RealCpuId", isConfigModeEnabled);
      form.setEnabled("SystemConfigData.AutoIdData.AutoId.VirtualCpuId", isConfigModeEnabled);
      form.setEnabled("SystemConfigData.AutoIdData.AutoId.RealConId", isConfigModeEnabled);
      form.setEnabled("SystemConfigData.AutoIdData.AutoId.VirtualConId", isConfigModeEnabled);
    }

    form.update("SystemConfigData.AutoIdData.ForceBits.AutoConfig", getModel().getConfigData().getSystemConfigData().getAutoIdData().isAutoConfig());
    form.update("SystemConfigData.AutoIdData.AutoId.RealCpuId", getModel().getConfigData().getSystemConfigData().getAutoIdData().getRealCpuId());
    form.update("SystemConfigData.AutoIdData.AutoId.VirtualCpuId", getModel().getConfigData().getSystemConfigData().getAutoIdData().getVirtualCpuId());
    form.update("SystemConfigData.AutoIdData.AutoId.RealConId", getModel().getConfigData().getSystemConfigData().getAutoIdData().getRealConId());
    form.update("SystemConfigData.AutoIdData.AutoId.VirtualConId", getModel().getConfigData().getSystemConfigData().getAutoIdData().getVirtualConId());
  }

    /**
   * {@inheritDoc}
   */
  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    // The threshold is swapped to THRESHOLD_UI_LOCAL_CHANGES for the single write below, and the
    // old one is restored afterwards whatever branch ran.
    AutoIdData autoIdData = getModel().getConfigData().getSystemConfigData().getAutoIdData();
    String name = evt.getPropertyName();

    boolean changed = false;
    // Models that are not a SwitchDataModel count as mode off, so their edits are always
    // committed.
    boolean isConfigModeEnabled = getModel() instanceof SwitchDataModel ? ((SwitchDataModel)getModel()).isOnlineConfigModeEnabled() : false;
    Threshold oldThreshold = autoIdData.getThreshold();
    autoIdData.setThreshold(AutoIdData.THRESHOLD_UI_LOCAL_CHANGES);

    if ("SystemConfigData.AutoIdData.ForceBits.AutoConfig".equals(name)) {
        // Boolean.TRUE.equals turns a null or non-Boolean value into false instead of throwing.
        autoIdData.setAutoConfig(Boolean.TRUE.equals(evt.getNewValue()));
        changed = true;
    } else if ("SystemConfigData.AutoIdData.AutoId.RealCpuId".equals(name)) {
      String value = evt.getNewValue().toString();
      // A cleared field gives an empty string and is skipped with changed left false. A value of
      // "123" calls setRealCpuId(123) and sets changed. Non-digit text would make Integer.valueOf
      // throw NumberFormatException.
      if (value.length() > 0) {
        autoIdData.setRealCpuId(Integer.valueOf(value));
        changed = true;
      }
    } else if ("SystemConfigData.AutoIdData.AutoId.VirtualCpuId".equals(name)) {
      String value = evt.getNewValue().toString();
      if (value.length() > 0) {
        autoIdData.setVirtualCpuId(Integer.valueOf(value));
        changed = true;
      }
    } else if ("SystemConfigData.AutoIdData.AutoId.RealConId".equals(name)) {
      String value = evt.getNewValue().toString();
      if (value.length() > 0) {
        autoIdData.setRealConId(Integer.valueOf(value));
        changed = true;
      }
    } else if ("SystemConfigData.AutoIdData.AutoId.VirtualConId".equals(name)) {
      String value = evt.getNewValue().toString();
      if (value.length() > 0) {
        autoIdData.setVirtualConId(Integer.valueOf(value));
        changed = true;
      }
    }
    autoIdData.setThreshold(oldThreshold);
    // With online config mode on, the change is left uncommitted at this threshold; otherwise the
    // system config commits it at once. Property names not matched above never commit.
    if (changed && !isConfigModeEnabled) {
        getModel().getConfigData().getSystemConfigData().commit(AutoIdData.THRESHOLD_UI_LOCAL_CHANGES);
      }
    }
  
  @Override
  protected SystemButtonPanel createButtonPanel() {
    // Every other model gets no button panel and receives null.
    if (getModel() instanceof TeraSwitchDataModel) {
      SystemConfigData parentData = getModel().getConfigData().getSystemConfigData();
      SystemButtonPanel<AutoIdData> buttonPanel = new SystemButtonPanel<>(parentData, parentData.getAutoIdData(), getLookupModifiable(), form);
      buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
      buttonPanel.addCancelButtonActionListener(new CancelActionListener(getLookupModifiable(), form));
      return buttonPanel;
    }

    return null;
  }
  
}
