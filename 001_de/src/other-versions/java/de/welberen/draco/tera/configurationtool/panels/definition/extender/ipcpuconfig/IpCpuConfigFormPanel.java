/*
 * Shows and edits the IP CPU network settings of one extender: host name, DHCP, addresses, time
 * zone and keyboard layout, with toolbar actions beside them. Changes in the switch model arrive
 * as indexed property events; only events whose index matches the shown extender's oId are copied
 * into the form, on the Swing event thread. Edits in the form go the other way through Updater,
 * which runs on the TeraRequestProcessor thread and writes into the extender's IpCpuConfigData.
 * updateComponent rebuilds visibility, enabled state and hint panels from scratch, and it is
 * called on show, on state changes and on DHCP changes.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpuconfig;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.object.view.ObjectView;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.configurationtool.panels.definition.extender.common.InfoPanel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpCpuConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * A panel to present the config based CPUs settings of a given extender.
 */
public class IpCpuConfigFormPanel extends JPanel implements ObjectView<ExtenderData> {

  /**
   * Supplies the lookup and object reference at construction and is handed to the assign-to wizard
   * action.
   */
  private final AbstractDefinitionAssignment<ExtenderData> parent;
  private final ObjectReference<ExtenderData> objectReference;
  private final LookupModifiable lm;
  private final TeraSwitchDataModel model;
  /**
   * Folded into the config-mode check in updateComponent, so changing it only shows after the next
   * refresh.
   */
  private boolean forceDisabled = false;
  /**
   * Built in createFormPanel during initComponent; the listeners and updateComponent address its
   * fields by property-name keys.
   */
  private DefaultFormPanel form;
  /**
   * Top hint area beside the toolbar, switched between read, transmit and reset states by
   * updateComponent and reevaluate.
   */
  private InfoPanel infoPanel1;
  /**
   * Bottom hint area that reports the support state of the extender.
   */
  private InfoPanel infoPanel2;

  /**
   * Gates removeNotify; false until setRemovable(true) is called.
   */
  private boolean removable;
  /**
   * Kept so updateComponent can copy the action's enabled state onto its button.
   */
  private Action actionAssignTo;
  private JButton btnBrowse;
  private JButton btnSaveAs;
  private JButton btnRead;
  private JButton btnTransmit;
  private JButton btnReset;
  private JButton btnAssignTo;
  /**
   * Exists only when the developerAccess system property is set; stays null otherwise, so each use
   * checks for null first.
   */
  private JTextArea taRawData;

  /**
   * Takes the lookup and object reference from the parent, finds the switch model in that lookup,
   * and subscribes to it before building the components. Without a model no listeners are added
   * and the panel only refreshes when shown.
   */
  public IpCpuConfigFormPanel(final AbstractDefinitionAssignment<ExtenderData> parent) {
    super(new BorderLayout());
    this.parent = parent;
    this.lm = parent.getLookupModifiable();
    this.objectReference = parent.getObjectReference();
    this.model = lm.getLookup().lookup(TeraSwitchDataModel.class);
    if (model != null) {
      // Receives every model change; plain events and events for other extenders (index not equal
      // to this oId) are dropped.
      model.addPropertyChangeListener(new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent pce) {
          if (null != objectReference.getObject()) {
            if (pce instanceof IndexedPropertyChangeEvent) {
              final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
              if (ipce.getIndex() == objectReference.getObject().getOId()) {
                // form.update touches Swing components, so calls from other threads are moved onto
                // the event thread with invokeLater.
                if (SwingUtilities.isEventDispatchThread()) {
                  form.update(ipce.getPropertyName(), ipce.getNewValue());
                  // A state change can switch the status between set and not set, which decides
                  // field visibility and button states, so a full refresh follows.
                  if ("IpCpuConfigData.State".equals(ipce.getPropertyName())) {
                    updateComponent();
                  }
                }
                else {
                  SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                      form.update(ipce.getPropertyName(), ipce.getNewValue());
                      if ("IpCpuConfigData.State".equals(ipce.getPropertyName())) {
                        updateComponent();
                      }
                    }
                  });
                }
              }
            }
          }
        }
      });
      // A DHCP change alters which address fields are editable, hence the refresh; this listener
      // does not compare the event index, so any extender's DHCP change triggers it.
      model.addPropertyChangeListener("IpCpuConfigData.Dhcp", new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
        // When the model is a SwitchDataModel, refreshes happen only while online config mode is
        // on; other models always refresh.
        final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();
        if(!(model instanceof SwitchDataModel) || isConfigModeEnabled)
          if (evt instanceof IndexedPropertyChangeEvent) {
            updateComponent();
          }
        }
      });
    }
    initComponent();
    // updateComponent returns early while the panel is hidden, so showing it catches up on what
    // was skipped.
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentShown(final ComponentEvent e) {
        updateComponent();
      }
    });
  }

  /**
   * Toolbar and top hint panel go north, the scrollable form in the centre, and a white hint panel
   * of preferred height 50 south.
   */
  private void initComponent() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(createToolBar(), BorderLayout.WEST);
    panel.add(infoPanel1 = new InfoPanel(Bundle.IpCpuConfigFormPanel_name(),
        2), BorderLayout.CENTER);
    add(panel, BorderLayout.NORTH);
    final JScrollPane scrollPane = new JScrollPane(createFormPanel());
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    add(scrollPane, BorderLayout.CENTER);
    add(infoPanel2 = new InfoPanel(Bundle.IpCpuConfigFormPanel_name(), 0),
        BorderLayout.SOUTH);
    infoPanel2.setBackground(Color.WHITE);
    infoPanel2.setPreferredSize(new Dimension(100, 50));
  }

  /**
   * Builds nine form components keyed by the IpCpuConfigData property names; those same keys drive
   * form.update, setVisible, setEnabled and the dispatch in Updater, so a renamed key must change
   * in every place.
   */
  @SuppressWarnings("unchecked")
  private JPanel createFormPanel() {
    JPanel mainPanel = new JPanel(new BorderLayout());
    form = new DefaultFormPanel() {
      @Override
      protected JPanel createContentPanel() {
        ContentPanel contentPanel = new ContentPanel();
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new VerticalLayout(0));
        return contentPanel;
      }
    };
    // Collected only so the loop below can apply the common start settings to each component.
    final List<ComponentPanel> components = new ArrayList<>();
    ComponentPanel<TextField> cpHostName;
    form.addComponent(cpHostName=ComponentFactory.createTfComponent(NbBundle.getBundle(IpCpuConfigData.class),
            "IpCpuConfigData.Hostname", 140, 152));
    components.add(cpHostName);
    ComponentPanel cp;
    form.addComponent(cp=ComponentFactory.createCkbComponent(NbBundle.getBundle(IpCpuConfigData.class),
            "IpCpuConfigData.Dhcp", 140));
    components.add(cp);
    form.addComponent(cp=ComponentFactory.createIpTfComponent(NbBundle.getBundle(IpCpuConfigData.class),
            "IpCpuConfigData.IpAddress", 140));
    components.add(cp);
    form.addComponent(cp=ComponentFactory.createIpTfComponent(NbBundle.getBundle(IpCpuConfigData.class),
            "IpCpuConfigData.SubNetmask", 140));
    components.add(cp);
    form.addComponent(cp=ComponentFactory.createIpTfComponent(NbBundle.getBundle(IpCpuConfigData.class),
            "IpCpuConfigData.Gateway", 140));
    components.add(cp);
    form.addComponent(cp=ComponentFactory.createIpTfComponent(NbBundle.getBundle(IpCpuConfigData.class),
            "IpCpuConfigData.DnsServer", 140));
    components.add(cp);
    form.addComponent(cp=ComponentFactory.createIpTfComponent(NbBundle.getBundle(IpCpuConfigData.class),
            "IpCpuConfigData.NtpServer", 140));
    components.add(cp);
    ComponentPanel<ComboBox> cpc;
    form.addComponent(cpc=ComponentFactory.createComboBoxComponent(NbBundle.getBundle(IpCpuConfigData.class),
            "IpCpuConfigData.TimeZone", 140, 450));
    components.add(cpc);
    // Entries are the enum constants and the renderer shows their Nameable name; Updater turns the
    // selection back with valueOf(toString()), so toString of the selected value must give the
    // constant name.
    cpc.getComponent().setModel(new DefaultComboBoxModel<>(TeraConstants.TimeZone.values()));
    ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(cpc.getComponent());
    renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
    cpc.getComponent().setRenderer(renderer);    
    form.addComponent(cpc=ComponentFactory.createComboBoxComponent(NbBundle.getBundle(IpCpuConfigData.class),
            "IpCpuConfigData.KeyboardLayout", 140, 182));
    components.add(cpc);
    cpc.getComponent().setModel(new DefaultComboBoxModel<>(TeraConstants.ExtendedKeyboard.values()));
    renderer = new ComboBoxValueTransformerListCellRenderer(cpc.getComponent());
    renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
    cpc.getComponent().setRenderer(renderer);
    // Each component starts with its info hidden, its tooltip on and itself disabled;
    // updateComponent enables them only when config mode allows.
    for (ComponentPanel componentPanel : components) {
      componentPanel.setInfoVisible(false);
      componentPanel.setToolTipEnabled(true);
      componentPanel.setEnabled(false);
    }
    
    // Routes every data change in the form to the config data through Updater.
    form.addDataChangeListener(new Updater());
    // A host name passes while it is non-null and has no space: "cpu-1" passes, "cpu 1" fails, and
    // an empty text passes.
    form.setFormPanelValidator("IpCpuConfigData.Hostname", new FormPanel.Validator() {
      @Override
      public boolean isErrorMessageEnabled() {
        return true;
      }
      
      @Override
      public boolean isValid(boolean onDataChange) {
        final String name = ((TextField) cpHostName.getComponent()).getText();
        return name != null && !name.contains(" ");
      }

      @Override
      public String getErrorMessage() {
        return Bundle.IpCpuConfigFormPanel_validator_blank();
      }
    });
    mainPanel.add(form, BorderLayout.CENTER);
    // Only the presence of the property counts, not its value; the raw-data view is then added to
    // the right of the form.
    if(System.getProperty("developerAccess")!=null){
      taRawData = new JTextArea();
      taRawData.setPreferredSize(new Dimension(200, 100));
      mainPanel.add(taRawData, BorderLayout.EAST);
    }
    return mainPanel;
  }

  /**
   * Creates the five data actions on the shared lookup and object reference plus the assign-to
   * wizard on the parent, grouped by separators.
   */
  private JToolBar createToolBar() {
    final JToolBar toolbar = new JToolBar();
    toolbar.setFloatable(false);
    toolbar.setOpaque(true);
    toolbar.setBackground(Color.WHITE);
    btnBrowse = toolbar.add(new BrowseAction(lm, objectReference));
    btnSaveAs = toolbar.add(new SaveAsAction(lm, objectReference));
    toolbar.addSeparator();
    btnRead = toolbar.add(new ReadAction(lm, objectReference));
    btnTransmit = toolbar.add(new TransmitAction(lm, objectReference));
    toolbar.addSeparator();
    btnReset = toolbar.add(new ResetAction(lm, objectReference));
    toolbar.addSeparator();
    btnAssignTo = toolbar.add(actionAssignTo = new IpCpuConfigAssignToWizardAction(parent));
    // Toolbar buttons hide action text by default; this loop shows the text and applies the
    // PanelFontInfo font to each button.
    for (Component component : toolbar.getComponents()) {
      if (component instanceof JButton) {
        ((JButton) component).setHideActionText(false);
        ((JButton) component).setFont(UIManager.getFont("PanelFontInfo"));
      }
    }
    return toolbar;
  }

  public void setRemovable(final boolean removable) {
    this.removable = removable;
  }

  /**
   * super.removeNotify runs only when removable is true; otherwise the panel keeps its native
   * resources when taken out of its container.
   */
  @Override
  public void removeNotify() {
    if (removable) {
      super.removeNotify();
    }
  }

  @Override
  public ObjectReference<ExtenderData> getObjectReference() {
    return objectReference;
  }

  LookupModifiable getLookupModifiable(){
    return lm;
  }
  
  public TeraSwitchDataModel getModel() {
    return model;
  }

  @Override
  public Component getComponent() {
    return this;
  }


  /**
   * First hides all fields and disables all buttons except assign-to, then re-enables only what
   * the current extender, support state and config mode allow, so no state is carried over from an
   * earlier call.
   */
  @Override
  public void updateComponent() {
    // Skipped while invisible; the componentShown listener performs the refresh later.
    if (!isVisible()) {
      return;
    }
    if(taRawData!=null){
      taRawData.setText("");
      taRawData.setEditable(false);
    }
    form.setVisible("IpCpuConfigData.Hostname", false);
    form.setVisible("IpCpuConfigData.Dhcp", false);
    form.setVisible("IpCpuConfigData.IpAddress", false);
    form.setVisible("IpCpuConfigData.SubNetmask", false);
    form.setVisible("IpCpuConfigData.Gateway", false);
    form.setVisible("IpCpuConfigData.DnsServer", false);
    form.setVisible("IpCpuConfigData.NtpServer", false);
    form.setVisible("IpCpuConfigData.TimeZone", false);
    form.setVisible("IpCpuConfigData.KeyboardLayout", false);
    
    // Assign-to mirrors its action rather than the config-mode rules used for the other buttons.
    btnAssignTo.setEnabled(actionAssignTo.isEnabled());
    btnRead.setEnabled(false);
    btnTransmit.setEnabled(false);
    btnBrowse.setEnabled(false);
    btnSaveAs.setEnabled(false);
    btnReset.setEnabled(false);
    if (null != getObjectReference().getObject()) {
      IpCpuConfigUtilities.Support configSupported = IpCpuConfigUtilities.getSupportState(getModel(), getObjectReference().getObject());
      if (configSupported == IpCpuConfigUtilities.Support.SUPPORTED) {
        ConfigModeFeature configModeFeature = lm.getLookup().lookup(ConfigModeFeature.class);
        // Needs the ConfigModeFeature in the lookup, enabled, and the panel not force-disabled; a
        // missing feature counts as disabled.
        boolean isConfigModeEnabled = configModeFeature != null && configModeFeature.isEnabled() && !isForceDisabled();
        // With a demo model Read, Transmit and Reset stay off while Browse and Save As follow
        // config mode; Transmit and Save As also need the status to be set.
        btnRead.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
        btnTransmit.setEnabled(!objectReference.getObject().getIpCpuConfigData().isStatusNotSet() && isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
        btnBrowse.setEnabled(isConfigModeEnabled);
        btnSaveAs.setEnabled(!objectReference.getObject().getIpCpuConfigData().isStatusNotSet() && isConfigModeEnabled);
        btnReset.setEnabled(isConfigModeEnabled && !(getModel() instanceof DemoSwitchDataModel));
        if(taRawData!=null){
          taRawData.setText(getObjectReference().getObject().getIpCpuConfigData().getRawData());
        }
        // If the status is not set, the fields stay hidden and the top panel shows the read hint
        // instead.
        if (!objectReference.getObject().getIpCpuConfigData().isStatusNotSet()) {
          ExtenderData extenderData = getObjectReference().getObject();
        // Address, netmask and gateway are editable only without DHCP; for example with config
        // mode on and DHCP on they are shown but disabled, while DNS and NTP stay editable.
        final boolean isDhcp = extenderData.getIpCpuConfigData().isDhcp();
          form.setVisible("IpCpuConfigData.Hostname", true);
          form.setEnabled("IpCpuConfigData.Hostname", isConfigModeEnabled);
          form.update("IpCpuConfigData.Hostname", getObjectReference().getObject().getIpCpuConfigData().getHostname());

          form.setVisible("IpCpuConfigData.Dhcp", true);
          form.setEnabled("IpCpuConfigData.Dhcp", isConfigModeEnabled);
          form.update("IpCpuConfigData.Dhcp", getObjectReference().getObject().getIpCpuConfigData().isDhcp());
          
          form.setVisible("IpCpuConfigData.IpAddress", true);
          form.setEnabled("IpCpuConfigData.IpAddress", isConfigModeEnabled && !isDhcp);
          form.update("IpCpuConfigData.IpAddress", getObjectReference().getObject().getIpCpuConfigData().getIpAddress());

          form.setVisible("IpCpuConfigData.SubNetmask", true);
          form.setEnabled("IpCpuConfigData.SubNetmask", isConfigModeEnabled && !isDhcp);
          form.update("IpCpuConfigData.SubNetmask", getObjectReference().getObject().getIpCpuConfigData().getSubnetmask());

          form.setVisible("IpCpuConfigData.Gateway", true);
          form.setEnabled("IpCpuConfigData.Gateway", isConfigModeEnabled && !isDhcp);
          form.update("IpCpuConfigData.Gateway", getObjectReference().getObject().getIpCpuConfigData().getGateway());

          form.setVisible("IpCpuConfigData.DnsServer", true);
          form.setEnabled("IpCpuConfigData.DnsServer", isConfigModeEnabled);
          form.update("IpCpuConfigData.DnsServer", getObjectReference().getObject().getIpCpuConfigData().getDnsServer());

          form.setVisible("IpCpuConfigData.NtpServer", true);
          form.setEnabled("IpCpuConfigData.NtpServer", isConfigModeEnabled);
          form.update("IpCpuConfigData.NtpServer", getObjectReference().getObject().getIpCpuConfigData().getNtpServer());

          form.setVisible("IpCpuConfigData.TimeZone", true);
          form.setEnabled("IpCpuConfigData.TimeZone", isConfigModeEnabled);
          form.update("IpCpuConfigData.TimeZone", getObjectReference().getObject().getIpCpuConfigData().getTimeZone());

          form.setVisible("IpCpuConfigData.KeyboardLayout", true);
          form.setEnabled("IpCpuConfigData.KeyboardLayout", isConfigModeEnabled);
          form.update("IpCpuConfigData.KeyboardLayout", getObjectReference().getObject().getIpCpuConfigData().getKeyboardLayout());

          // The dataChanged flag set by reevaluate decides whether the transmit hint stays after a
          // refresh.
          if (extenderData.getIpCpuConfigData().isDataChanged()) {
            infoPanel1.showTransmitInfo(); 
          }
          else {
            infoPanel1.reset();
          }
        }
        else {
          infoPanel1.showReadInfo();
        }
      }
      else {
        infoPanel1.reset();
      }
      // Any support state other than SUPPORTED or NOT_SUPPORTED is shown as not connected.
      switch (configSupported) {
        case SUPPORTED:
          infoPanel2.showWarningInfo();
          break;
        case NOT_SUPPORTED:
          infoPanel2.showNotSupportedInfo();
          break;
        default:
          infoPanel2.showNotConnectedInfo();
          break;
      }
    }
    else {
      // Without an extender only the top hint is reset; the bottom hint keeps its last message.
      infoPanel1.reset();
    }
  }

  @Override
  public void setForceDisabled(boolean forceDisabled) {
    this.forceDisabled = forceDisabled;
  }

  @Override
  public boolean isForceDisabled() {
    return forceDisabled;
  }

  /**
   * Writes form edits into the extender's IpCpuConfigData, always on the TeraRequestProcessor
   * thread.
   */
  private final class Updater implements PropertyChangeListener {
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
      // Modification notices carry no value to store, so they are ignored here.
      if (evt.getPropertyName().equals("InputComponent.modified")) {
        return;
      }
      // Posts the write to the request processor when called from another thread, so writes to the
      // config data run on that processor's thread.
      if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
        TeraRequestProcessor.getDefault(lm).post(new Runnable() {
          @Override
          public void run() {
            update(evt);
          }
        });
      }
      else {
        update(evt);
      }
    }
    
    /**
     * Sets the UI-local-changes threshold around the setter call and restores the previous one
     * afterwards; an unknown property name writes nothing but still runs reevaluate.
     */
    private void update(PropertyChangeEvent evt) {
      if (null != objectReference.getObject()) {
        IpCpuConfigData configData = objectReference.getObject().getIpCpuConfigData();
        Threshold oldThreshold = configData.getThreshold();
        configData.setThreshold(ConfigData.THRESHOLD_UI_LOCAL_CHANGES);
        if ("IpCpuConfigData.Hostname".equals(evt.getPropertyName())) {
            configData.setHostname(String.valueOf(evt.getNewValue()));
        }
        else if ("IpCpuConfigData.Dhcp".equals(evt.getPropertyName())) {
            // Boolean.TRUE.equals maps null or any non-Boolean value to false.
            configData.setDhcp(Boolean.TRUE.equals(evt.getNewValue()));
        }
        else if ("IpCpuConfigData.IpAddress".equals(evt.getPropertyName())) {
            // The IP field must deliver a byte array; the same cast holds for the netmask,
            // gateway, DNS and NTP fields below.
            configData.setIpAddress((byte[]) evt.getNewValue());
        }
        else if ("IpCpuConfigData.SubNetmask".equals(evt.getPropertyName())) {
            configData.setSubnetmask((byte[]) evt.getNewValue());
        }
        else if ("IpCpuConfigData.Gateway".equals(evt.getPropertyName())) {
            configData.setGateway((byte[]) evt.getNewValue());
        }
        else if ("IpCpuConfigData.DnsServer".equals(evt.getPropertyName())) {
            configData.setDnsServer((byte[]) evt.getNewValue());
        }
        else if ("IpCpuConfigData.NtpServer".equals(evt.getPropertyName())) {
            configData.setNtpServer((byte[]) evt.getNewValue());
        }
        else if ("IpCpuConfigData.TimeZone".equals(evt.getPropertyName())) {
            // valueOf throws IllegalArgumentException if toString does not give a constant name,
            // and a null new value fails at toString.
            configData.setTimeZone(TeraConstants.TimeZone.valueOf(evt.getNewValue().toString()));
        }
        else if ("IpCpuConfigData.KeyboardLayout".equals(evt.getPropertyName())) {
            configData.setKeyboardLayout(TeraConstants.ExtendedKeyboard.valueOf(evt.getNewValue().toString()));
        }
        // Restored before reevaluate so the check there and later writes use the previous
        // threshold again.
        configData.setThreshold(oldThreshold);
        reevaluate();
      }
    }
  }
  
  /**
   * Locks on the panel; when the check holds it sets dataChanged and shows the transmit hint, and
   * it never clears the flag, which updateComponent later reads. It assumes an extender is
   * present, which Updater.update has checked.
   */
  private void reevaluate() {
    synchronized (this) {
      boolean changed = false;
      IpCpuConfigData configData = getObjectReference().getObject().getIpCpuConfigData();
      if (configData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
        changed = true;
      }
      
      if (changed) {
        configData.setDataChanged(true);
        infoPanel1.showTransmitInfo();
      }
    }
  }

  /**
   * Runs the same check as reevaluate, but only for modification notices, and locks on this
   * listener rather than on the panel.
   */
  private final class ModificationListener implements PropertyChangeListener {

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
      synchronized (this) {
        if ("InputComponent.modified".equals(evt.getPropertyName())) {
          boolean changed = false;
          IpCpuConfigData configData = getObjectReference().getObject().getIpCpuConfigData();
          if (configData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
            changed = true;
          }
          
          if (changed) {
            configData.setDataChanged(true);
            infoPanel1.showTransmitInfo();
          }
        }
      }
    }
  }
}
