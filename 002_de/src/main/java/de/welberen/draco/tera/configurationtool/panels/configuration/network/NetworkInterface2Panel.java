/*
 * Builds a Swing form for the "2"-suffixed network settings: two identical interface sub-forms
 * (DHCP, address, netmask, gateway, and on switch models a read-only MAC) followed by shared Api2,
 * Ssl2, Grid2 and Maintenance2 checkboxes. update() copies preset and current values from the
 * configuration model into the widgets and works out which fields are enabled from the DHCP flags
 * and, on switch models, the online config mode. User edits travel the other way through
 * NetworkInterfaceDataChangeListener, which writes them into the matching NetworkData preset on
 * the request processor thread. A model listener on the enable properties re-runs update(), and
 * removeNotify detaches the listeners and clears the model, after which update() does nothing.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.network;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ItemEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public class NetworkInterface2Panel extends DefaultFormPanel {
    /**
     * Property keys watched by the enable listener; registration and removal both use this same
     * collection.
     */
    private static final Collection<String> ENABLE_LISTENER_PROPERTIES = Arrays.asList(new String[]{
                "SystemConfigData.NetworkData.NetworkBits.Dhcp2",
                "SystemConfigData.NetworkData.NetworkBits.Api2",
                "SystemConfigData.NetworkData.NetworkBits.Ssl2",
                "SystemConfigData.NetworkData.NetworkBits.Grid2",
                "SystemConfigData.NetworkData.NetworkBits.Maintenance2"});
    
    private TeraConfigDataModel model;
    private DefaultFormPanel networkInterfaceForm1;
    private DefaultFormPanel networkInterfaceForm2;
    private PropertyChangeListener form1ChangeListener;
    private PropertyChangeListener form2ChangeListener;
    private PropertyChangeListener enableListener;
    private final LookupModifiable lm;

    /**
     * Raised only while update() pushes model values into the widgets, so the Api2 item listener
     * can tell a programmatic refresh from a user deselecting the box.
     */
    private boolean updatingFromDataModel = false;

    
    public NetworkInterface2Panel(LookupModifiable lm, TeraConfigDataModel model) {
        this.lm = lm;
        this.model = model;
        initComponent();
    }

    private void initComponent() {
        // Refreshes only when the model is not a SwitchDataModel or is in online config mode, and
        // only for indexed events whose index is 0 or 2; plain PropertyChangeEvents and other
        // indices are ignored.
        model.addPropertyChangeListener(ENABLE_LISTENER_PROPERTIES, enableListener = evt -> {
        boolean isConfigModeEnabled = (model instanceof SwitchDataModel && ((SwitchDataModel)model).isOnlineConfigModeEnabled());
        // nur bei config-modus automatisch (mit de)-aktivieren, fuer offline die logik wie bei snmp-versionen
        if ((!(model instanceof SwitchDataModel) || isConfigModeEnabled) &&
            (evt instanceof IndexedPropertyChangeEvent) &&
            ((0 == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) ||
             (2 == IndexedPropertyChangeEvent.class.cast(evt).getIndex())))  {
            update();
        }
        });

        // Device label for the Group2 separator title, taken from the SNMP key or the Matrix key
        // depending on the metadata.
        final String device = NbBundle.getMessage(JPanelNetwork.class, model.getConfigMetaData().isSnmpVersion() ? "JPanelNetwork.Snmp" : "JPanelNetwork.Matrix");
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

        networkInterfaceForm1 = new DefaultFormPanel();
        addComponent(createNetworkInterfacePanel(networkInterfaceForm1, 0));
        // The first sub-form's edits are written into preset 1 and the second's into preset 2;
        // each listener keeps its own NetworkData target.
        networkInterfaceForm1.addDataChangeListener(form1ChangeListener = new NetworkInterfaceDataChangeListener((systemConfigData.getNetworkDataPreset1())));

        networkInterfaceForm2 = new DefaultFormPanel();
        addComponent(createNetworkInterfacePanel(networkInterfaceForm2, 1));
        networkInterfaceForm2.addDataChangeListener(form2ChangeListener = new NetworkInterfaceDataChangeListener((systemConfigData.getNetworkDataPreset2())));

        // separator:
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group2", device), false));
        
        {
            ComponentPanel<CheckBox> cpApi;
            // The shared checkboxes are added to this panel, not to a sub-form, so their changes
            // reach the listener registered on this panel at the end of initComponent.
            addComponent(cpApi = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Api2"));
            cpApi.getComponent().addItemListener(e -> {
                // Only a deselection is checked. The warning shows on a switch model when preset 1
                // has isApi() false, and invokeLater opens it after the item event has finished.
                if (e.getStateChange() == ItemEvent.SELECTED)
                    return;
                if (updatingFromDataModel)
                    return;
                // bit switched off from user -> check dependency
                if (model instanceof TeraSwitchDataModel && !model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isApi()) {
                    SwingUtilities.invokeLater(() -> OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                            NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Api.message"),
                            NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Api.title"),
                            OptionPane.WARNING_MESSAGE));
                }
            });
        }
        addComponent(ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Ssl2"));
        addComponent(ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Grid2"));
        // The Maintenance2 checkbox exists only when the configuration version is V0400 or later.
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0400))
            addComponent(ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Maintenance2"));
        
        // This panel's own checkboxes share form1ChangeListener, so Api2, Ssl2, Grid2 and
        // Maintenance2 edits are written into preset 1. This matches update(), which reads these
        // four flags from preset 1.
        addDataChangeListener(form1ChangeListener);
    }

    /**
     * Each widget goes both into the returned layout panel and into formPanel, so the form can
     * enable and update it later by its property key. The index is zero-based: in Matrix mode
     * index 1 gives the title number 2. In SNMP mode the index is not used, so both sub-forms get
     * the same title.
     */
    private JPanel createNetworkInterfacePanel(final DefaultFormPanel formPanel, int index) {
        JPanel networkInterfacePanel = new JPanel(new VerticalLayout(4));
        if (model.getConfigMetaData().isSnmpVersion()) {
            // separator:
            JPanel separator = ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group1b",
                    NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Snmp")));
            networkInterfacePanel.add(separator);
        } else {
            // separator:
            JPanel separator = ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group1a",
                    Integer.valueOf(index + 1), NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Matrix")));
            networkInterfacePanel.add(separator);
        }

        // dhcp
        ComponentPanel<CheckBox> cpChk;
        networkInterfacePanel.add(cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Dhcp2"));
        formPanel.addComponent(cpChk, false);

        ComponentPanel<IPTextField> cpITf;
        networkInterfacePanel.add(cpITf = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Address2"));
        formPanel.addComponent(cpITf, false);
        networkInterfacePanel.add(cpITf = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Netmask2"));
        formPanel.addComponent(cpITf, false);
        networkInterfacePanel.add(cpITf = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Gateway2"));
        formPanel.addComponent(cpITf, false);
        
        if (model instanceof TeraSwitchDataModel) {
            ComponentPanel<TextField> cpTf;
            // MAC field only on TeraSwitchDataModel; it is added to the form so update() can fill
            // it, then disabled so it stays display-only.
            networkInterfacePanel.add(cpTf = ComponentFactory.createTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.MacAddress2", -1, 152));
            cpTf.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
            cpTf.setInfoVisible(false);

            formPanel.addComponent(cpTf, false);
            formPanel.setEnabled("SystemConfigData.NetworkData.MacAddress2", false);
        }
        
        return networkInterfacePanel;
    }

    /**
     * Builds a new SaveResourceBundle around the NetworkData bundle on every call; each component
     * factory call gets its own instance.
     */
    private ResourceBundle getNetworkDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(NetworkData.class));
    }
    
    @Override
    public void removeNotify() {
        // Each listener is removed and nulled only if still set, so a repeated removeNotify skips
        // those removals; model is null afterwards, so later update() calls return at once.
        super.removeNotify();

        if (form1ChangeListener != null) {
            networkInterfaceForm1.removeDataChangeListener(form1ChangeListener);
            form1ChangeListener = null;
        }
        if (form2ChangeListener != null) {
            networkInterfaceForm2.removeDataChangeListener(form2ChangeListener);
            form2ChangeListener = null;
        }
        
        if (model != null) {
            model.removePropertyChangeListener(ENABLE_LISTENER_PROPERTIES, enableListener);
            enableListener = null;
            model = null;
        }
        model = null;
    }
    
    @Override
    public void update() {
        // Returns without touching the widgets once removeNotify has cleared the model.
        if (model == null)
            return;

        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

        // configured
        NetworkData networkDataPreset1 = systemConfigData.getNetworkDataPreset1();
        final boolean isDhcp = networkDataPreset1.isDhcp2();

        // Set before any enabling or value writes so the Api2 item listener ignores the
        // deselections this refresh may cause; reset only after the last checkbox update.
        updatingFromDataModel = true;
        // A true DHCP flag disables the address, netmask and gateway fields of that sub-form,
        // since those values then come from the current data.
        setNetworkInterfaceFormEnabled(networkInterfaceForm1, isDhcp);
        setNetworkInterfaceFormEnabled(networkInterfaceForm2, systemConfigData.getNetworkDataPreset2().isDhcp2());

        if (model instanceof TeraSwitchDataModel) {
            final boolean isConfigModeEnabled = ((TeraSwitchDataModel)model).isOnlineConfigModeEnabled();
            // Grid2 stays disabled while preset 1 has the Grid flag set; for example, with Grid on
            // and online config mode on, Grid2 is still disabled. On switch models every shared
            // checkbox is also disabled when online config mode is off.
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Grid2",        isConfigModeEnabled && !isGrid1Enabled(model));
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Api2",         isConfigModeEnabled);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ssl2",         isConfigModeEnabled && GeneralPanel.isSSLEnablingAllowed((TeraSwitchDataModel)model));
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Maintenance2", isConfigModeEnabled);

        } else {
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Grid2",        !isGrid1Enabled(model));
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Api2",         true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ssl2",         true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Maintenance2", true);
        }

        // With DHCP on, the fields show the current data (networkDataCurrent1); with DHCP off,
        // they show the configured preset values the user can edit.
        NetworkData networkDataCurrent1 = systemConfigData.getNetworkDataCurrent1();

        networkInterfaceForm1.update("SystemConfigData.NetworkData.NetworkBits.Dhcp2", isDhcp);
        networkInterfaceForm1.update("SystemConfigData.NetworkData.Address2", isDhcp ? networkDataCurrent1.getAddress2() : networkDataPreset1.getAddress2());
        networkInterfaceForm1.update("SystemConfigData.NetworkData.Netmask2", isDhcp ? networkDataCurrent1.getNetmask2() : networkDataPreset1.getNetmask2());
        networkInterfaceForm1.update("SystemConfigData.NetworkData.Gateway2", isDhcp ? networkDataCurrent1.getGateway2() : networkDataPreset1.getGateway2());
        // A null MAC is shown as an empty string.
        networkInterfaceForm1.update("SystemConfigData.NetworkData.MacAddress2", networkDataCurrent1.getMacAddress2() == null ? "" : networkDataCurrent1.getMacAddress2());

        NetworkData networkDataPreset2 = systemConfigData.getNetworkDataPreset2();
        NetworkData networkDataCurrent2 = systemConfigData.getNetworkDataCurrent2();
        final boolean isDhcpB = networkDataPreset2.isDhcp2();

        networkInterfaceForm2.update("SystemConfigData.NetworkData.NetworkBits.Dhcp2", isDhcpB);
        networkInterfaceForm2.update("SystemConfigData.NetworkData.Address2",          isDhcpB ? networkDataCurrent2.getAddress2() : networkDataPreset2.getAddress2());
        networkInterfaceForm2.update("SystemConfigData.NetworkData.Netmask2",          isDhcpB ? networkDataCurrent2.getNetmask2() : networkDataPreset2.getNetmask2());
        networkInterfaceForm2.update("SystemConfigData.NetworkData.Gateway2",          isDhcpB ? networkDataCurrent2.getGateway2() : networkDataPreset2.getGateway2());
        networkInterfaceForm2.update("SystemConfigData.NetworkData.MacAddress2",       networkDataCurrent2.getMacAddress2() == null ? "" : networkDataCurrent2.getMacAddress2());

        // The shared flags are read from preset 1 only; preset 2's copies of these bits are not
        // shown.
        update("SystemConfigData.NetworkData.NetworkBits.Grid2",        systemConfigData.getNetworkDataPreset1().isGrid2());
        update("SystemConfigData.NetworkData.NetworkBits.Api2",         systemConfigData.getNetworkDataPreset1().isApi2());
        update("SystemConfigData.NetworkData.NetworkBits.Ssl2",         systemConfigData.getNetworkDataPreset1().isSSL2());
        update("SystemConfigData.NetworkData.NetworkBits.Maintenance2", systemConfigData.getNetworkDataPreset1().isMaintenance2());
        updatingFromDataModel = false;
    }
    
    private boolean isGrid1Enabled(final TeraConfigDataModel model) {
        return model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isGrid();
    }
    
    /**
     * Here enabled means DHCP is on, so it locks the address fields. On a switch model with online
     * config mode off, every one of these fields, the DHCP box included, is disabled. Other models
     * always keep the DHCP box editable and lock the address fields only while DHCP is on.
     */
    private void setNetworkInterfaceFormEnabled(final DefaultFormPanel formPanel, final boolean enabled) {
        if (model instanceof TeraSwitchDataModel) {
            final boolean isConfigModeEnabled = ((TeraSwitchDataModel)model).isOnlineConfigModeEnabled();
            formPanel.setEnabled("SystemConfigData.NetworkData.NetworkBits.Dhcp2", isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Address2",          !enabled && isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Netmask2",          !enabled && isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Gateway2",          !enabled && isConfigModeEnabled);
        } else {
            formPanel.setEnabled("SystemConfigData.NetworkData.NetworkBits.Dhcp2", true);
            formPanel.setEnabled("SystemConfigData.NetworkData.Address2",          !enabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Netmask2",          !enabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Gateway2",          !enabled);
        }
    }

    /**
     * Copies a form's property changes into one NetworkData. The model field is filled when the
     * instance is built, so removeNotify nulling the outer model does not affect a listener that
     * is already running.
     */
    private final class NetworkInterfaceDataChangeListener implements PropertyChangeListener {
        private final NetworkData networkData;
        private final TeraConfigDataModel model = NetworkInterface2Panel.this.model;

        NetworkInterfaceDataChangeListener(final NetworkData networkData) {
            this.networkData = networkData;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // The write-back always runs on the TeraRequestProcessor thread: it is posted there
            // when called from another thread and run directly when already on it.
            if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread())
                TeraRequestProcessor.getDefault(lm).post(() -> update(evt));
            else
                update(evt);
        }

        private void update(final PropertyChangeEvent evt) {
            final String name = evt.getPropertyName();
            final boolean isConfigModeEnabled = (model instanceof SwitchDataModel) && ((SwitchDataModel)model).isOnlineConfigModeEnabled();

            // The setters run under THRESHOLD_UI_LOCAL_CHANGES, and the previous threshold is
            // restored afterwards whichever branch was taken. An unknown property name leaves
            // commit false and changes nothing.
            final Threshold oldThreshold = networkData.getThreshold();
            networkData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            boolean commit = false;

            if ("SystemConfigData.NetworkData.NetworkBits.Dhcp2".equals(name)) {
                // Boolean.TRUE.equals treats a null or non-Boolean new value as false.
                networkData.setDhcp2(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.NetworkData.Address2".equals(name)) {
                // The IP fields are expected to deliver byte arrays; any other value type raises a
                // ClassCastException here.
                networkData.setAddress2((byte[])evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.NetworkData.Netmask2".equals(name)) {
                networkData.setNetmask2((byte[])evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.NetworkData.Gateway2".equals(name)) {
                networkData.setGateway2((byte[])evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.NetworkData.NetworkBits.Grid2".equals(name)) {
                networkData.setGrid2(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.NetworkData.NetworkBits.Api2".equals(name)) {
                networkData.setApi2(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.NetworkData.NetworkBits.Ssl2".equals(name)) {
                networkData.setSSL2(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.NetworkData.NetworkBits.Maintenance2".equals(name)) {
                networkData.setMaintenance2(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            }

            networkData.setThreshold(oldThreshold);

            // The commit at the local-changes threshold happens only outside online config mode;
            // in online config mode the values are set but not committed here.
            if (commit && !isConfigModeEnabled) {
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }
    }

}
