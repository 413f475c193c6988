/*
 * Shows one IpExtenderConfigData, taken from an ObjectReference, in a Swing form and writes the
 * user's edits back into it. initForm builds the fields. Each field is keyed by a property name,
 * and update() uses the same name to enable and fill it. An Updater registered as data-change
 * listener turns each edit event into a setter call on the referenced object. Those writes run on
 * a single-thread RequestProcessor, with the object's threshold switched to the UI-local-changes
 * value for the duration. Whether a lookup is passed in decides the kind of destination-port
 * widget and whether a select-destination action exists.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.AbstractFormPanel;
import de.welberen.draco.components.ComboBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.tera.datamodel.datacontainer.extconfig.IpExtenderConfigData;
import de.welberen.draco.tera.ip.Ports;

import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class IpExtenderFinderFormPanel extends AbstractFormPanel {

  private static final System.Logger LOG = System.getLogger(IpExtenderFinderFormPanel.class.getName());

  /**
   * Throughput 1, so posted model writes run one after another in posting order; being static, it
   * is shared by every panel of this class.
   */
  private static final RequestProcessor RP = new RequestProcessor(IpExtenderFinderFormPanel.class.getName(), 1);
  
  /**
   * MAC address prefix checked in update(): only objects whose MAC address starts with it get
   * editable hostname, DHCP and IP fields and the hostname label from the data-class bundle.
   */
  private static final String IHSE_MAC_ADDRESS = "00:21:5F";

  /**
   * May be null: then the destination port is a Ports combo box and no select-destination action
   * is created; it is also passed to DeleteDestinationAction as is.
   */
  private final LookupModifiable lm;
  private final ObjectReference<IpExtenderConfigData> objectReference;
  
  /**
   * Kept so update() can swap its label text depending on the MAC prefix.
   */
  private ComponentPanel<TextField> cptHostname;
  private JPanel panelDestination;

  /**
   * Null when no lookup was given, so every use in update() checks it first; the delete action is
   * always created.
   */
  private SelectDestinationAction selectDestinationAction;
  private DeleteDestinationAction deleteDestinationAction;

  public IpExtenderFinderFormPanel(LookupModifiable lm, ObjectReference<IpExtenderConfigData> objectReference) {
    this.lm = lm;
    this.objectReference = objectReference;
    initForm();
  }

  /**
   * Called from the constructor, so lm and objectReference must already be assigned. Each key
   * serves as the resource key for the label, the name setEnabled/update use, and the property
   * name Updater receives.
   */
  protected void initForm() {
    addComponent(ComponentFactory.createTfComponent(getBundle(),
            "IpExtenderConfigData.Id", 150, 221));
    addComponent(cptHostname = ComponentFactory.createTfComponent(getBundle(),
            "IpExtenderConfigData.Hostname", 150, 221));
    addComponent(ComponentFactory.createCkbComponent(getBundle(),
            "IpExtenderConfigData.Status.0.Dhcp", 150));
    addComponent(ComponentFactory.createIpTfComponent(getBundle(), 
            "IpExtenderConfigData.IpAddress1", 150));
    addComponent(ComponentFactory.createTfComponent(getBundle(),
            "IpExtenderConfigData.Port1", 150, 221));
    addComponent(ComponentFactory.createTfComponent(getBundle(),
            "IpExtenderConfigData.MacAddress1", 150, 221));
    
    // create subpanel for destination address & port and select destination button
    panelDestination = new JPanel(new HorizontalLayout(0));
    ComponentPanel<IPTextField> cpDestAddress;
    // Destination fields use the local bundle. They sit in the horizontal subpanel but are also
    // registered through addComponent(comp, false), so update() can reach them by key.
    panelDestination.add(cpDestAddress = ComponentFactory.createIpTfComponent(getLocalBundle(),
            "IpExtenderConfigData.DestIpAddress1", 150));
    cpDestAddress.setEnabled(false);
    cpDestAddress.setInfoVisible(false);
    addComponent(cpDestAddress, false);
    if (lm != null) {
      // with a lookup the destination port is shown as text, otherwise as a combo box
      ComponentPanel<TextField> cpDestPort;
      panelDestination.add(cpDestPort = ComponentFactory.createTfComponent(getLocalBundle(),
              "IpExtenderConfigData.DestPort1", 5, 100));
      cpDestPort.setBorder(BorderFactory.createEmptyBorder());
      cpDestPort.setEnabled(false);
      cpDestPort.setInfoVisible(false);
      addComponent(cpDestPort, false);
    } else {
      ComponentPanel<ComboBox<Ports>> cpDestPort;
      panelDestination.add(cpDestPort = ComponentFactory.createComboBoxComponent(getLocalBundle(),
              "IpExtenderConfigData.DestPort1", Ports.getBasicValues(), 5, 120));
      cpDestPort.setBorder(BorderFactory.createEmptyBorder());
      cpDestPort.setEnabled(false);
      cpDestPort.setInfoVisible(false);
      addComponent(cpDestPort, false);
    }
    addComponent(panelDestination);
    
    if (lm != null) {
      // SELECT DESTINATION button is only available when a lookup is given
      JButton btnSelectDest = new JButton(selectDestinationAction = new SelectDestinationAction(lm));
      // Clears the text the button takes from its action.
      btnSelectDest.setText("");
      panelDestination.add(btnSelectDest);
      // Starts disabled; update() enables it only once an object is present and no restart is
      // active.
      selectDestinationAction.setEnabled(false);
    }
    // DELETE DESTINATION button is always available
    JButton btnDeleteDest = new JButton(deleteDestinationAction = new DeleteDestinationAction(lm));
    btnDeleteDest.setText("");
    panelDestination.add(btnDeleteDest);
    deleteDestinationAction.setEnabled(false);
    addComponent(panelDestination);
  
    // The listener receives form edits and writes them into whatever object the reference holds at
    // that moment.
    addDataChangeListener(new Updater(objectReference));
  }
  
  private IpExtenderConfigData getObject() {
    return objectReference.getObject();
  }
  
  /**
   * A new SaveResourceBundle is built on each call. The data-class bundle supplies the main field
   * labels, and the local bundle supplies the destination labels and the alternate hostname label.
   */
  private ResourceBundle getBundle() {
    return new SaveResourceBundle(NbBundle.getBundle(IpExtenderConfigData.class));
  }

  private ResourceBundle getLocalBundle() {
    return new SaveResourceBundle(NbBundle.getBundle(IpExtenderFinderFormPanel.class));
  }

  protected LayoutManager createFormLayoutManager() {
    return new VerticalLayout(4);
  }

  @Override
  public void addComponent(ComponentPanel comp) {
    comp.setInfoVisible(false);
    comp.setToolTipEnabled(true);
    comp.setEnabled(false);
    super.addComponent(comp);
  }

  @Override
  protected JPanel createContentPanel() {
    final JPanel panel = new JPanel(createFormLayoutManager());
      
    // 10 pixels of padding above and below, none at the sides.
    panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
    
    return panel;
  }
  
  @Override
  public void update() {

    // With no object, every field is disabled, both actions lose their data, and the fields are
    // reset to blank, false, a zero address or port 0.
    if (null == getObject()) {
      setEnabled("IpExtenderConfigData.Id", false);
      setEnabled("IpExtenderConfigData.Hostname", false);
      setEnabled("IpExtenderConfigData.Status.0.Dhcp", false);
      setEnabled("IpExtenderConfigData.IpAddress1", false);
      setEnabled("IpExtenderConfigData.Port1", false);
      setEnabled("IpExtenderConfigData.MacAddress1", false);
      setEnabled("IpExtenderConfigData.DestIpAddress1", false);
      setEnabled("IpExtenderConfigData.DestPort1", false);
      if (selectDestinationAction != null) {
        selectDestinationAction.setEnabled(false);
        selectDestinationAction.setIpExtenderConfigData(null);
      }
      deleteDestinationAction.setEnabled(false);
      deleteDestinationAction.setIpExtenderConfigData(null);

      update("IpExtenderConfigData.Id", "");
      update("IpExtenderConfigData.Hostname", "");
      update("IpExtenderConfigData.Status.0.Dhcp", false);
      // A four-byte array filled with zeros clears the IP fields.
      update("IpExtenderConfigData.IpAddress1", new byte[4]);
      update("IpExtenderConfigData.Port1", 0);
      update("IpExtenderConfigData.MacAddress1", "");
      update("IpExtenderConfigData.DestIpAddress1", new byte[4]);
      // The reset value must match the widget type: a string for the text field, the Ports
      // constant P0 for the combo box.
      if (lm != null) {
        update("IpExtenderConfigData.DestPort1", "0");
      } else {
        update("IpExtenderConfigData.DestPort1", Ports.P0);
      }
      
    } else {
      // Example: restart inactive and MAC "00:21:5F:…" gives true, so hostname and DHCP become
      // editable; any other MAC prefix, or an active restart, leaves them read-only.
      final boolean enabled = !getObject().isStatusRestartActive() && getObject().getMacAddress1().startsWith(IHSE_MAC_ADDRESS);

      if (getObject().getMacAddress1().startsWith(IHSE_MAC_ADDRESS)) {
        cptHostname.getLabel().setText(getBundle().getString("IpExtenderConfigData.Hostname"));
      } else {
        cptHostname.getLabel().setText(getLocalBundle().getString("IpExtenderConfigData.Hostname"));
      }
      
      setEnabled("IpExtenderConfigData.Id", false);
      setEnabled("IpExtenderConfigData.Hostname", enabled);
      setEnabled("IpExtenderConfigData.Status.0.Dhcp", enabled);
      // The static IP address is editable only when editing is allowed and DHCP is off, which is
      // why a DHCP change triggers a fresh update().
      setEnabled("IpExtenderConfigData.IpAddress1", enabled && !getObject().isDhcp());
      setEnabled("IpExtenderConfigData.Port1", false);
      setEnabled("IpExtenderConfigData.MacAddress1", false);
      // Destination address and port are editable directly only when there is no select action (no
      // lookup); otherwise they change through the action.
      setEnabled("IpExtenderConfigData.DestIpAddress1", selectDestinationAction == null);
      setEnabled("IpExtenderConfigData.DestPort1", selectDestinationAction == null);
      // The destination actions depend only on the restart status, not on the MAC prefix.
      final boolean enabled2 = !getObject().isStatusRestartActive();
      if (selectDestinationAction != null) {
        selectDestinationAction.setEnabled(enabled2);
        selectDestinationAction.setIpExtenderConfigData(getObject());
      }
      deleteDestinationAction.setEnabled(enabled2);
      deleteDestinationAction.setIpExtenderConfigData(getObject());

      // An id of 0 shows the dynamic-id text from Bundle instead of a number.
      update("IpExtenderConfigData.Id", getObject().getId() == 0 ? Bundle.IpExtenderFinderTableModel_dynamic_id() : getObject().getId());
      update("IpExtenderConfigData.Hostname", getObject().getHostname());
      update("IpExtenderConfigData.Status.0.Dhcp", getObject().isDhcp());
      update("IpExtenderConfigData.IpAddress1", getObject().getIpAddress1());
      // shows the port minus 100 and the port itself
      update("IpExtenderConfigData.Port1", String.format("%s / %s", getObject().getPort1()-100, getObject().getPort1()));
      update("IpExtenderConfigData.MacAddress1", getObject().getMacAddress1());
      update("IpExtenderConfigData.DestIpAddress1", getObject().getDestIpAddress1());
      if (lm != null) {
        // The text field gets the matching Ports constant's name, and the combo box gets the
        // constant itself.
        update("IpExtenderConfigData.DestPort1", Ports.valueOf(getObject().getDestPort1()).getName());
      } else {
        update("IpExtenderConfigData.DestPort1", Ports.valueOf(getObject().getDestPort1()));
      }
    }
  }


  /**
   * Maps form change events, by property name, to setters on the referenced object.
   */
  private final class Updater implements PropertyChangeListener {

    private final ObjectReference<IpExtenderConfigData> objectReference;

    Updater(ObjectReference<IpExtenderConfigData> objectReference) {
      this.objectReference = objectReference;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

      // EVENT can be ignored in this Implementation
      if ("InputComponent.modified".equals(evt.getPropertyName())) {
        return;
      }
      
      // Model writes run one at a time on this panel's RequestProcessor thread: events from other
      // threads are posted there, events already on it run at once.
      if (!RP.isRequestProcessorThread()) {
        RP.post(new Runnable() {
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
     * If the reference holds no object the event is dropped. Id and MAC address events, and any
     * unknown names, match no branch and leave the object unchanged.
     */
    private void update(PropertyChangeEvent evt) {
      if (null != objectReference.getObject()) {
        IpExtenderConfigData data = objectReference.getObject();

        Threshold oldThreshold = data.getThreshold();
        // The object's own threshold is saved and replaced for the write, then put back
        // afterwards, so the setters run under THRESHOLD_UI_LOCAL_CHANGES.
        data.setThreshold(IpExtenderConfigData.THRESHOLD_UI_LOCAL_CHANGES);

        if ("IpExtenderConfigData.Hostname".equals(evt.getPropertyName())) {
          data.setHostname(String.valueOf(evt.getNewValue()));
        } else if ("IpExtenderConfigData.Status.0.Dhcp".equals(evt.getPropertyName())) {
          data.setDhcp(Boolean.class.cast(evt.getNewValue()));
          // Runs on the RequestProcessor thread, so the panel refresh is posted to the Swing event
          // thread; it re-evaluates whether the IP address field is editable under the new DHCP
          // setting.
          SwingUtilities.invokeLater(() -> IpExtenderFinderFormPanel.this.update());
        } else if ("IpExtenderConfigData.IpAddress1".equals(evt.getPropertyName())) {
          data.setIpAddress1(byte[].class.cast(evt.getNewValue()));
        } else if ("IpExtenderConfigData.Port1".equals(evt.getPropertyName())) {
          data.setPort1(Integer.parseInt(evt.getNewValue().toString()));
         } else if ("IpExtenderConfigData.DestIpAddress1".equals(evt.getPropertyName())) {
          data.setDestIpAddress1(byte[].class.cast(evt.getNewValue()));
        } else if ("IpExtenderConfigData.DestPort1".equals(evt.getPropertyName())) {
          // The combo box delivers a Ports value, whose video port is stored; the text field
          // delivers text that is parsed as an int.
          if (evt.getNewValue() instanceof Ports) {
            data.setDestPort1(Ports.class.cast(evt.getNewValue()).getVideoPort());
          } else {
            data.setDestPort1(Integer.parseInt(evt.getNewValue().toString()));
          }
        } 
        
        data.setThreshold(oldThreshold);
      }
    }
  }
}
