/*
 * Builds a form for the network settings of one IP module port (DHCP, address, netmask, gateway,
 * MAC), with that port's channel table below it. A listener on the config data model refreshes the
 * form only for indexed events about this module's port at portIdx, and runs the refresh on the
 * event dispatch thread. Values the user edits reach Updater, which writes them into the port data
 * on the request processor under the local-changes threshold. updateForm disables and clears every
 * field when the module or port is missing; otherwise it enables fields by config mode and DHCP
 * state. The model listener is removed only once setRemovable(true) has been called.
 */
package de.welberen.draco.tera.ip.gateway;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.components.interfaces.FormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModulePortData;

import java.awt.BorderLayout;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class IpIoBoardPortFormPanel extends AbstractDefinitionFormPanel<IpModuleConfigData> {

    /**
     * These keys name the form components and are also the model properties the listener watches,
     * so they must match the names checked in Updater.
     */
    private static final Collection<String> PROPERTIES = Arrays.asList(new String[]{
        "IpModulePortData.dhcp",  // NOI18N
        "IpModulePortData.ip",  // NOI18N
        "IpModulePortData.netmask",  // NOI18N
        "IpModulePortData.gateway",  // NOI18N
        "IpModulePortData.mac", // NOI18N		
    });
    private final int portIdx;
    private final IpIoBoardPortChannelPanel portChannelPanel;
    /**
     * While false, removeNotify does nothing, so the panel can be taken out and added back with
     * its listener and children intact.
     */
    private boolean removable;
    private PropertyChangeListener listener;

    public IpIoBoardPortFormPanel(final TeraConfigDataModel model, final ObjectReference<IpModuleConfigData> objectReference, final LookupModifiable lm, final int portIdx) {
        super(NbBundle.getBundle(IpModulePortData.class), model, objectReference, lm);
        this.portIdx = portIdx;
        // Formular nur aktualisieren, wenn
        // auf dem betrachteten Port die Änderungen erfolgt sind.
        model.addPropertyChangeListener(PROPERTIES, listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only IndexedPropertyChangeEvent carries the object id that tells which port
                // changed; plain events are ignored.
                if (null == getObject() || !(evt instanceof IndexedPropertyChangeEvent)) {
                    return;
                }
                final IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) evt;
                final int oid = ipce.getIndex();
                // The upper bits of the index hold the parent module's OId: an index of 0x00030002
                // gives parentOId 3, which must equal this form's module OId.
                final int parentOId = oid >> 16;
                if (getObject().getOId() != parentOId) {
                    return;
                }

                // The whole index must also equal this port's OId. The size check avoids an index
                // error when the module has fewer ports than portIdx.
                if (getObject().getPorts().size() > portIdx && oid == getObject().getPorts().get(portIdx).getOId()) {
                    if (SwingUtilities.isEventDispatchThread()) {
                        updateForm();
                    } else {
                        SwingUtilities.invokeLater(() -> updateForm());
                    }
                }
            }
        });

        setAutoValidate(true);

        // The channel table for the same port fills the centre; initForm places the network
        // settings above it in NORTH.
        portChannelPanel = new IpIoBoardPortChannelPanel(getLookupModifiable(), getObjectReference(), null, portIdx);
        
        add(portChannelPanel, BorderLayout.CENTER);
    
        // Value changes from the form components go to Updater, which writes them into the port
        // data.
        addDataChangeListener(new Updater(getLookupModifiable(), getObjectReference(), portIdx));
    }

    @Override
    protected void initForm() {
        
        // Labels are 120 pixels wide, or 155 when getLocale() returns Locale.FRENCH.
        final int labelWidth = 120 + ((getLocale() == Locale.FRENCH) ? 35 : 0);
         final int tfWidth = 153;        
        
        final JPanel panel = new JPanel(new VerticalLayout());
        
        final ComponentPanel<CheckBox> cpChkDhcp;
        final ComponentPanel<IPTextField> cpIpTfAddress, cpIpTfNetmask, cpIpTfGateway;
        final ComponentPanel<TextField> cpTfMacAddress;

        panel.add(ComponentFactory.createTitledSeparator(Bundle.IpIoBoardPortFormPanel_networksettings_title(), false));
        
        // Each component is registered under its property key; that key links it to the setEnabled
        // and update calls in updateForm and to the property names Updater checks.
        cpChkDhcp = ComponentFactory.createCkbComponent(getBundle(), "IpModulePortData.dhcp", labelWidth);
        cpChkDhcp.setInfoVisible(false);
        cpChkDhcp.setToolTipEnabled(true);
        addComponent(cpChkDhcp, false);
        panel.add(cpChkDhcp);

        cpIpTfAddress = ComponentFactory.createIpTfComponent(getBundle(), "IpModulePortData.ip", labelWidth);
        cpIpTfAddress.setInfoVisible(false);
        cpIpTfAddress.setToolTipEnabled(true);
        addComponent(cpIpTfAddress, false);
        panel.add(cpIpTfAddress);

        cpIpTfNetmask = ComponentFactory.createIpTfComponent(getBundle(), "IpModulePortData.netmask", labelWidth);
        cpIpTfNetmask.setInfoVisible(false);
        cpIpTfNetmask.setToolTipEnabled(true);
        addComponent(cpIpTfNetmask, false);
        panel.add(cpIpTfNetmask);

        cpIpTfGateway = ComponentFactory.createIpTfComponent(getBundle(), "IpModulePortData.gateway", labelWidth);
        cpIpTfGateway.setInfoVisible(false);
        cpIpTfGateway.setToolTipEnabled(true);
        addComponent(cpIpTfGateway, false);
        panel.add(cpIpTfGateway);

        // The MAC field only displays a value: updateForm always disables it and Updater has no
        // MAC branch.
        cpTfMacAddress = ComponentFactory.createTfComponent(getBundle(), "IpModulePortData.mac", labelWidth, tfWidth);
        cpTfMacAddress.setInfoVisible(false);
        cpTfMacAddress.setToolTipEnabled(true);
        addComponent(cpTfMacAddress, false);
        panel.add(cpTfMacAddress);        
        
        // --- CHANNEL PANEL ---
        final JPanel channelTitlePanel = ComponentFactory.createTitledSeparator(Bundle.IpIoBoardPortFormPanel_channel_title());
        channelTitlePanel.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
        panel.add(channelTitlePanel);
        
        add(panel, BorderLayout.NORTH);
        
        // The gateway counts as invalid when its text is a deactivated address according to
        // IpUtil. The boolean argument is ignored, and the error message is always enabled.
        setFormPanelValidator("IpModulePortData.gateway", new FormPanel.Validator() {
            @Override
            public boolean isErrorMessageEnabled() {
                return true;
            }

            @Override
            public boolean isValid(boolean value) {
                return !IpUtil.isDeactivated(((IPTextField)cpIpTfGateway.getComponent()).getText());
            }

            @Override
            public String getErrorMessage() {
                return Bundle.IpIoBoardPortFormPanel_gateway_error();
            }
        });

    }

    @Override
    protected void updateForm() {

        final IpModuleConfigData ipModuleConfigData = getObject();
        
        // With no module, or with portIdx beyond the port list, every field is disabled and reset
        // to false, four zero bytes or an empty string.
        if (null == ipModuleConfigData || ipModuleConfigData.getPorts().size() <= portIdx) {
            setEnabled("IpModulePortData.dhcp",    false);
            setEnabled("IpModulePortData.ip",      false);
            setEnabled("IpModulePortData.netmask", false);
            setEnabled("IpModulePortData.gateway", false);
            setEnabled("IpModulePortData.mac", false);

            update("IpModulePortData.dhcp",    Boolean.valueOf(false));            
            update("IpModulePortData.ip",      new byte[]{0,0,0,0});
            update("IpModulePortData.netmask", new byte[]{0,0,0,0});
            update("IpModulePortData.gateway", new byte[]{0,0,0,0});
            update("IpModulePortData.mac", "");            
        } else {
            // Fields are filled only when the model is a SwitchDataModel; otherwise they keep
            // their previous state, but the channel panel is still refreshed.
            if (getModel() instanceof SwitchDataModel) {
                final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
                // Config mode needs the feature to be in the lookup and enabled, and the panel not
                // to be force-disabled.
                final boolean isConfigModeEnabled = (configModeFeature!=null) && configModeFeature.isEnabled() && !isForceDisabled();

                final IpModulePortData portData = ipModuleConfigData.getPorts().get(portIdx);
                final boolean isDhcpEnabled = portData.isDhcp();

                setEnabled("IpModulePortData.dhcp",    isConfigModeEnabled);
                // Address, netmask and gateway can be edited only while DHCP is off for this port.
                setEnabled("IpModulePortData.ip",      isConfigModeEnabled && !isDhcpEnabled);
                setEnabled("IpModulePortData.netmask", isConfigModeEnabled && !isDhcpEnabled);
                setEnabled("IpModulePortData.gateway", isConfigModeEnabled && !isDhcpEnabled);     
                setEnabled("IpModulePortData.mac", false);

                update("IpModulePortData.dhcp",    portData.isDhcp());            
                update("IpModulePortData.ip",      portData.getAddress());
                update("IpModulePortData.netmask", portData.getNetmask());
                update("IpModulePortData.gateway", portData.getGateway());
                update("IpModulePortData.mac",     portData.getMacAddress());
            }
        }
        
        // The channel panel is refreshed in every branch, including the empty one.
        portChannelPanel.updateComponent();
    }

    public void setRemovable(final boolean removable) {
        this.removable = removable;
    }
    
    @Override
    public void removeNotify() {
        // When not removable, neither super.removeNotify nor removeAll is called. Otherwise the
        // listener is detached from the model before the panel is torn down.
        if (removable) {
            if( getModel() != null ) {
                getModel().removePropertyChangeListener(PROPERTIES, listener);
                listener = null;
            }
            super.removeNotify();
            removeAll();
        }
    }

    /**
     * Static listener that holds only the lookup, the object reference and the port index, so it
     * does not refer to the panel itself.
     */
    private static final class Updater implements PropertyChangeListener {

        private final ObjectReference<IpModuleConfigData> objectReference;
        private final LookupModifiable lm;
        private final int portIdx;

        Updater(final LookupModifiable lm, final ObjectReference<IpModuleConfigData> objectReference, final int portIdx) {
            this.lm = lm;
            this.objectReference = objectReference;
            this.portIdx = portIdx;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // InputComponent.modified events are skipped; they match none of the port properties
            // handled in update.
            if (evt.getPropertyName().equals("InputComponent.modified")) {
                return;
            }

            // Port data is written only on the request processor thread; calls from other threads
            // are posted there, and calls already on it run directly.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                TeraRequestProcessor.getDefault(lm).post(new Runnable() {
                    @Override
                    public void run() {
                        update(evt);
                    }
                });
            } else {
                update(evt);
            }
        }

        private void update(final PropertyChangeEvent evt) {
            if (null == objectReference.getObject()) {
                return;
            }
            // The port is switched to the local-changes threshold while its setter runs.
            // Afterwards it receives the threshold read from the module before the change.
            final Threshold oldThreshold = objectReference.getObject().getThreshold();
            final IpModulePortData portData = objectReference.getObject().getPorts().get(portIdx);
            portData.setThreshold(IpModuleConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                     
            if ("IpModulePortData.dhcp".equals(evt.getPropertyName())) {  // NOI18N
                // DHCP becomes true only for Boolean.TRUE; null or any other value stores false.
                portData.setDhcp(Boolean.TRUE.equals(evt.getNewValue()));
            } else if ("IpModulePortData.ip".equals(evt.getPropertyName())) {  // NOI18N
                // The new byte array from the event is passed straight to the port data; a value
                // of another type fails at the cast.
                portData.setAddress((byte[])evt.getNewValue());
            } else if ("IpModulePortData.netmask".equals(evt.getPropertyName())) {  // NOI18N
                portData.setNetmask((byte[])evt.getNewValue());
            } else if ("IpModulePortData.gateway".equals(evt.getPropertyName())) {  // NOI18N
                portData.setGateway((byte[])evt.getNewValue());
            }
            
            portData.setThreshold(oldThreshold);
        }
    }
    
}
