/*
 * Builds the network settings form of a multiviewer configuration and keeps it in sync with the
 * config data model in both directions. When edited, the two change listeners write values into
 * the first network preset and the system config data on the request-processor thread, then commit
 * them unless online config mode is on. update() pulls model values back into the fields and sets
 * which fields can be edited, driven by the model's property-change events on the network bits.
 * removeNotify detaches the form listener and drops the model, after which update() does nothing.
 */
package de.welberen.draco.multiviewer.tool.panels.configuration.network;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.datacontainer.NetworkData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

/**
 * The form is split in two: the outer panel holds multicast, the network-bit checkboxes and the
 * log-level names, while a separate nested form holds the DHCP, address, netmask, gateway and MAC
 * fields of one interface.
 */
public class GeneralPanel extends DefaultFormPanel  {

    private static final Logger LOG = Logger.getLogger(GeneralPanel.class.getName());
    /**
     * Inner form that tracks the interface fields by property name; its components are laid out in
     * the panel returned by createNetworkInterfacePanel.
     */
    private DefaultFormPanel networkInterfaceForm;

    /**
     * Not final because removeNotify clears it; update() checks it for null.
     */
    private MultiviewerConfigDataModel model;
    private PropertyChangeListener enableListener;
    /**
     * Listener attached to networkInterfaceForm, kept so removeNotify can detach it.
     */
    private PropertyChangeListener formChangeListener;

    private final LookupModifiable lm;

    /**
     * Builds every component in the constructor, so the model must already hold config data and
     * metadata at this point.
     */
    public GeneralPanel(LookupModifiable lm, MultiviewerConfigDataModel model) {
        this.lm = lm;
        this.model = model;
        initComponent();
    }

    private void initComponent() {
        // update enabled states of input fields
        model.addPropertyChangeListener(Arrays.asList(
                "SystemConfigData.NetworkData.NetworkBits.Dhcp",
                "SystemConfigData.NetworkData.NetworkBits.Api",
                "SystemConfigData.NetworkData.NetworkBits.Ssl",
                "SystemConfigData.NetworkData.NetworkBits.Maintenance"
        ), evt -> {
            // Only a SwitchDataModel can report online config mode; any other model counts as not
            // in that mode.
            boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();

            // Refreshes when the model is not a switch model or is in online config mode, and only
            // for indexed events with index 0; plain PropertyChangeEvents and other indexes are
            // ignored.
            if ((!(model instanceof SwitchDataModel) || isConfigModeEnabled)
                    && (evt instanceof IndexedPropertyChangeEvent && 0 == IndexedPropertyChangeEvent.class.cast(evt).getIndex())) {
                update();
            }
        });

        networkInterfaceForm = new DefaultFormPanel();
        // Index 0 makes the separator read as interface number 1.
        addComponent(createNetworkInterfacePanel(networkInterfaceForm, 0));
        // The listener is bound to preset 1, so edits in the interface form always go to that
        // preset, whatever index the panel was built with.
        networkInterfaceForm.addDataChangeListener(formChangeListener = new NetworkInterfaceDataChangeListener(model.getConfigData().getSystemConfigData().getNetworkDataPreset1()));

        addComponent(ComponentFactory.createTitledSeparator(Bundle.GeneralPanel_Group8(), false));

        ComponentPanel<IPTextField> cpMulticast;
        // Multicast reads its label texts from the SystemConfigData bundle; the other fields use
        // the NetworkData bundle.
        addComponent(cpMulticast = ComponentFactory.createIpTfComponent(getSystemConfigDataBundle(), "SystemConfigData.SystemData.Multicast"));
        cpMulticast.setInfoVisible(true);
        cpMulticast.setInfoEnabled(true);

        addComponent(ComponentFactory.createTitledSeparator(Bundle.GeneralPanel_Group2(), false));

        addComponent(ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Api"));
        addComponent(ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Ssl"));
        // The Maintenance checkbox exists only when the config version is V0107 or later.
        if (model.getConfigMetaData().getVersion() >= Version.V0107) {
            addComponent(ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Maintenance"));
        }

        // Handles edits from the outer form; interface-field edits go to
        // NetworkInterfaceDataChangeListener instead.
        addDataChangeListener(new GeneralDataChangeListener());
    }

    /**
     * index only numbers the separator title; the property names are the same for every index.
     */
    private JPanel createNetworkInterfacePanel(DefaultFormPanel formPanel, int index) {
        JPanel networkInterfacePanel = new JPanel(new VerticalLayout(4));
        JPanel separator = ComponentFactory.createTitledSeparator(Bundle.GeneralPanel_Group1(index+1));
        networkInterfacePanel.add(separator);

        ComponentPanel<CheckBox> cpChk = ComponentFactory.createCkbComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.NetworkBits.Dhcp");
        networkInterfacePanel.add(cpChk);
        // Each component goes into the visible layout and is also registered with formPanel. This
        // lets setEnabled and update find it by its property name, and lets its changes reach
        // formPanel's data-change listeners.
        formPanel.addComponent(cpChk, false);

        ComponentPanel<IPTextField> cpITf = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Address");
        networkInterfacePanel.add(cpITf);
        formPanel.addComponent(cpITf, false);
        cpITf = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Netmask");
        networkInterfacePanel.add(cpITf);
        formPanel.addComponent(cpITf, false);
        cpITf = ComponentFactory.createIpTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.Gateway");
        networkInterfacePanel.add(cpITf);
        formPanel.addComponent(cpITf, false);
        // The MAC address row appears only for a MultiviewerSwitchDataModel and is always
        // read-only here; update() fills it from the current network data.
        if (model instanceof MultiviewerSwitchDataModel) {
        ComponentPanel<TextField> cpTf =
                ComponentFactory.createTfComponent(getNetworkDataBundle(), "SystemConfigData.NetworkData.MacAddress", -1, 152);
        networkInterfacePanel.add(cpTf);
        cpTf.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        cpTf.setInfoVisible(false);
        formPanel.addComponent(cpTf, false);
        formPanel.setEnabled("SystemConfigData.NetworkData.MacAddress", false);
        }

        return networkInterfacePanel;
    }

    /**
     * Each call wraps a new bundle for the data class, so labels come from NetworkData's
     * resources.
     */
    private ResourceBundle getNetworkDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(NetworkData.class));
    }

    private ResourceBundle getSystemConfigDataBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SystemConfigData.class));
    }

    /**
     * Turns outer-form edits into model writes. Each property name is matched to one setter, so a
     * name that matches none changes nothing and commits nothing.
     */
    private final class GeneralDataChangeListener implements PropertyChangeListener {
        /**
         * Copied when the listener is created, so it still points to the model after removeNotify
         * clears the panel's field.
         */
        private final MultiviewerConfigDataModel model = GeneralPanel.this.model;

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Model writes always run on the request-processor thread: off that thread the work is
            // posted, on it the work runs at once.
            if (!MultiviewerRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                MultiviewerRequestProcessor.getDefault(lm).post(() -> update(evt));
            } else {
                update(evt);
            }
        }

        private void update(PropertyChangeEvent evt) {
            SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset1();

            String name = evt.getPropertyName();
            boolean commit = false;

            final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();

            // Both objects are switched to the UI local-changes threshold for the writes and then
            // set back to their previous thresholds. The later commit uses that same threshold.
            final Threshold oldThreshold = networkDataPreset.getThreshold();
            networkDataPreset.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            final Threshold oldSystemConfigDataThreshold = systemConfigData.getThreshold();
            systemConfigData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

            // Checkbox values are stored as Boolean.TRUE.equals(value), so a null or non-Boolean
            // value is stored as false. Address-like values are cast to byte[].
            if ("SystemConfigData.SystemData.Multicast".equals(name)) {
                systemConfigData.setMulticast((byte[]) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.NetworkData.NetworkBits.Dhcp".equals(name)) {
                networkDataPreset.setDhcp(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.NetworkData.NetworkBits.Api".equals(name)) {
                networkDataPreset.setDraco(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.NetworkData.NetworkBits.Ssl".equals(name)) {
                networkDataPreset.setSSL(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.NetworkData.NetworkBits.Maintenance".equals(name)) {
                networkDataPreset.setMaintenance(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.NetworkData.NetworkBits.Snmp".equals(name)) {
                networkDataPreset.setSNMP(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SystemData.InternalLogLevel.Debug".equals(name)) {
                systemConfigData.setInternalLogLevelDebug(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SystemData.InternalLogLevel.Info".equals(name)) {
                systemConfigData.setInternalLogLevelInfo(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SystemData.InternalLogLevel.Notice".equals(name)) {
                systemConfigData.setInternalLogLevelNotice(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SystemData.InternalLogLevel.Warning".equals(name)) {
                systemConfigData.setInternalLogLevelWarning(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SystemData.InternalLogLevel.Error".equals(name)) {
                systemConfigData.setInternalLogLevelError(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            }

            // Restored before the commit, so the commit runs with the thresholds the objects had
            // before this event.
            networkDataPreset.setThreshold(oldThreshold);
            systemConfigData.setThreshold(oldSystemConfigDataThreshold);

            // In online config mode the values are only set here and not committed. With a model
            // that is not a SwitchDataModel, a matched property is always committed.
            if (commit && !isConfigModeEnabled) {
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }
    }

    /**
     * Same pattern as GeneralDataChangeListener, but for DHCP, address, netmask and gateway of one
     * NetworkData. The commit still goes through the whole SystemConfigData.
     */
    private final class NetworkInterfaceDataChangeListener implements PropertyChangeListener {
        private final NetworkData networkData;
        private final MultiviewerConfigDataModel model = GeneralPanel.this.model;

        NetworkInterfaceDataChangeListener(NetworkData networkData) {
            this.networkData = networkData;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Uses the same thread rule as GeneralDataChangeListener: post when off the
            // request-processor thread, otherwise run inline.
            if (!MultiviewerRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
                MultiviewerRequestProcessor.getDefault(lm).post(() -> update(evt));
            } else {
                update(evt);
            }
        }

        private void update(PropertyChangeEvent evt) {
            String name = evt.getPropertyName();
            boolean commit = false;

            final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel) model).isOnlineConfigModeEnabled();

            // Only the interface data's threshold is changed here; SystemConfigData keeps its own
            // threshold during the writes.
            final Threshold oldThreshold = networkData.getThreshold();
            networkData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

            if ("SystemConfigData.NetworkData.NetworkBits.Dhcp".equals(name)) {
                networkData.setDhcp(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.NetworkData.Address".equals(name)) {
                networkData.setAddress((byte[]) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.NetworkData.Netmask".equals(name)) {
                networkData.setNetmask((byte[]) evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.NetworkData.Gateway".equals(name)) {
                networkData.setGateway((byte[]) evt.getNewValue());
                commit = true;
            }

            // Restored before the commit, just as in GeneralDataChangeListener.
            networkData.setThreshold(oldThreshold);

            if (commit && !isConfigModeEnabled) {
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }
    }

    /**
     * Stops the interface form's edits from reaching the model and drops the model reference, so
     * later update() calls end at the null check.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();

        // The null check keeps a second removeNotify from detaching the listener twice.
        if(formChangeListener != null) {
            networkInterfaceForm.removeDataChangeListener(formChangeListener);
            formChangeListener = null;
        }
        if(model != null) {
            model.removePropertyChangeListener(enableListener);
            enableListener = null;
            model = null;
        }

        model = null;
    }

    @Override
    public void update() {
        // Guard for calls made after removeNotify, for example from model listeners that were
        // never removed.
        if (model == null) {
            return;
        }

        SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset1();
        boolean isDhcp = networkDataPreset.isDhcp();
        final NetworkData networkDataCurrent1 = systemConfigData.getNetworkDataCurrent1();

        // Only MultiviewerSwitchDataModel ties field editability to online config mode; for any
        // other model the outer fields are always editable.
        if(model instanceof MultiviewerSwitchDataModel) {
            // A null MAC address is taken to mean the current network data has not been loaded, so
            // it is reloaded once. A failure is only logged, and the fields are filled from
            // whatever data is present.
            if (networkDataCurrent1.getMacAddress() == null) {
                try {
                    ((MultiviewerSwitchDataModel) model).reloadNetworkData();
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                } catch (BusyException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
            final boolean isConfigModeEnabled = ((MultiviewerSwitchDataModel) model).isOnlineConfigModeEnabled();
            setEnabled("SystemConfigData.SystemData.Multicast", isConfigModeEnabled);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Api", isConfigModeEnabled);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ssl", isConfigModeEnabled);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Maintenance", isConfigModeEnabled);

            setEnabled("SystemConfigData.SystemData.InternalLogLevel.Debug", isConfigModeEnabled);
            setEnabled("SystemConfigData.SystemData.InternalLogLevel.Info", isConfigModeEnabled);
            setEnabled("SystemConfigData.SystemData.InternalLogLevel.Notice", isConfigModeEnabled);
            setEnabled("SystemConfigData.SystemData.InternalLogLevel.Warning", isConfigModeEnabled);
            setEnabled("SystemConfigData.SystemData.InternalLogLevel.Error", isConfigModeEnabled);
        } else {
            setEnabled("SystemConfigData.SystemData.Multicast", true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Api", true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Ssl", true);
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Maintenance", true);

            setEnabled("SystemConfigData.SystemData.InternalLogLevel.Debug", true);
            setEnabled("SystemConfigData.SystemData.InternalLogLevel.Info", true);
            setEnabled("SystemConfigData.SystemData.InternalLogLevel.Notice", true);
            setEnabled("SystemConfigData.SystemData.InternalLogLevel.Warning", true);
            setEnabled("SystemConfigData.SystemData.InternalLogLevel.Error", true);
        }

        // DHCP on (isDhcp true) makes address, netmask and gateway read-only and shows the current
        // values. DHCP off makes them editable and shows the preset values.
        setNetworkInterfaceFormEnabled(networkInterfaceForm, isDhcp);
        networkInterfaceForm.update("SystemConfigData.NetworkData.NetworkBits.Dhcp", isDhcp);
        // For example, with DHCP on the address field shows the current interface address rather
        // than the configured preset.
        networkInterfaceForm.update("SystemConfigData.NetworkData.Address", isDhcp ? networkDataCurrent1.getAddress() : networkDataPreset.getAddress());
        networkInterfaceForm.update("SystemConfigData.NetworkData.Netmask", isDhcp ? networkDataCurrent1.getNetmask() : networkDataPreset.getNetmask());
        networkInterfaceForm.update("SystemConfigData.NetworkData.Gateway", isDhcp ? networkDataCurrent1.getGateway() : networkDataPreset.getGateway());
        // A MAC address that is still null after the reload attempt is shown as an empty string.
        networkInterfaceForm.update("SystemConfigData.NetworkData.MacAddress", networkDataCurrent1.getMacAddress() == null ? "" : networkDataCurrent1.getMacAddress());

        // Outer-form values come from preset 1 and SystemConfigData, in the same order the enable
        // states were set above.
        update("SystemConfigData.SystemData.Multicast", systemConfigData.getMulticast());

        update("SystemConfigData.NetworkData.NetworkBits.Api", systemConfigData.getNetworkDataPreset1().isDraco());
        update("SystemConfigData.NetworkData.NetworkBits.Ssl", systemConfigData.getNetworkDataPreset1().isSSL());
        update("SystemConfigData.NetworkData.NetworkBits.Maintenance", systemConfigData.getNetworkDataPreset1().isMaintenance());

        update("SystemConfigData.SystemData.InternalLogLevel.Debug", systemConfigData.isInternalLogLevelDebug());
        update("SystemConfigData.SystemData.InternalLogLevel.Info", systemConfigData.isInternalLogLevelInfo());
        update("SystemConfigData.SystemData.InternalLogLevel.Notice", systemConfigData.isInternalLogLevelNotice());
        update("SystemConfigData.SystemData.InternalLogLevel.Warning", systemConfigData.isInternalLogLevelWarning());
        update("SystemConfigData.SystemData.InternalLogLevel.Error", systemConfigData.isInternalLogLevelError());
    }

    // update enabled status of interface input fields
    private void setNetworkInterfaceFormEnabled(DefaultFormPanel formPanel, boolean enabled) {
        // On a switch model every field also needs online config mode. With mode off, even the
        // DHCP checkbox is read-only.
        if (model instanceof MultiviewerSwitchDataModel) {
            final boolean isConfigModeEnabled = ((MultiviewerSwitchDataModel) model).isOnlineConfigModeEnabled();
            formPanel.setEnabled("SystemConfigData.NetworkData.NetworkBits.Dhcp", isConfigModeEnabled);
            // For example, DHCP off and config mode on gives !false && true, so the address is
            // editable; DHCP on gives false.
            formPanel.setEnabled("SystemConfigData.NetworkData.Address", !enabled && isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Netmask", !enabled && isConfigModeEnabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Gateway", !enabled && isConfigModeEnabled);
        } else {
            formPanel.setEnabled("SystemConfigData.NetworkData.NetworkBits.Dhcp", true);
            formPanel.setEnabled("SystemConfigData.NetworkData.Address", !enabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Netmask", !enabled);
            formPanel.setEnabled("SystemConfigData.NetworkData.Gateway", !enabled);
        }
    }
}
