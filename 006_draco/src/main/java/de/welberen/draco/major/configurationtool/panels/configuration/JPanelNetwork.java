/*
 * Shows the network settings, a DHCP checkbox and three IP fields for address, netmask and
 * gateway, and keeps them in step with the shared MajorConfigDataModel. initComponent looks up the
 * model and subscribes two listeners, one copying model changes into the form by key and one
 * switching the address fields on or off as DHCP changes, then builds the form, registers the
 * panel for edits and calls reload. reload loads the current NetworkData and sets the enabled
 * state from the model type and the DHCP flag. propertyChange writes each edit back, parsing the
 * DHCP flag from text and passing the IP values on as byte arrays.
 */
package de.welberen.draco.major.configurationtool.panels.configuration;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.configurationtool.panels.AbstractMajorTaskPanePanel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.datacontainer.NetworkData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JScrollPane;

final class JPanelNetwork extends AbstractMajorTaskPanePanel implements PropertyChangeListener {

    public final static String NAME = "SYSTEM_NETWORK";

    /**
     * Both fields stay null until initComponent runs, which is why reload checks them first.
     */
    private DefaultFormPanel form;
    private MajorConfigDataModel model;

    public JPanelNetwork(final LookupModifiable lookupModifiable) {
        super(NAME, "SysConfigData.NetworkData.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        form = new DefaultFormPanel();
        // Used without a null check, so a MajorConfigDataModel must already be in the lookup.
        model = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class);
        // Model-to-form direction for all four keys; Dhcp changes reach both this listener and the
        // enable-state listener below.
        model.addPropertyChangeListener(Arrays.asList(
                "SysConfigData.NetworkData.Dhcp",
                "SysConfigData.NetworkData.Address",
                "SysConfigData.NetworkData.Gateway",
                "SysConfigData.NetworkData.Netmask"), new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent pce) {
                        form.update(pce.getPropertyName(), pce.getNewValue());
                    }
                });
        // Keeps the three address fields editable only while DHCP is off, and never for a
        // SwitchDataModel. A null or non-Boolean value counts as off, so the fields are enabled.
        model.addPropertyChangeListener("SysConfigData.NetworkData.Dhcp", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                final boolean enabled = !(model instanceof SwitchDataModel) && !Boolean.TRUE.equals(pce.getNewValue());
                form.setEnabled("SysConfigData.NetworkData.Address", enabled);
                form.setEnabled("SysConfigData.NetworkData.Netmask", enabled);
                form.setEnabled("SysConfigData.NetworkData.Gateway", enabled);
            }
        });

        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.NetworkData.Dhcp"));
        form.addComponent(ComponentFactory.createSeparator());
        // IP values travel between form and model as byte arrays, as the casts in propertyChange
        // show.
        form.addComponent(ComponentFactory.createIpTfComponent(getBundle(), "SysConfigData.NetworkData.Address"));
        form.addComponent(ComponentFactory.createIpTfComponent(getBundle(), "SysConfigData.NetworkData.Netmask"));
        form.addComponent(ComponentFactory.createIpTfComponent(getBundle(), "SysConfigData.NetworkData.Gateway"));

        // Form-to-model direction: user edits reach this panel's propertyChange.
        form.addDataChangeListener(this);
        setContentContainer(new JScrollPane(form));
        reload();
    }

    @Override
    public void reload() {
        if (model == null || form == null) {
            return;
        }
        // The DHCP flag is loaded first; the enabled state below is taken from the model, not from
        // the form.
        form.update("SysConfigData.NetworkData.Dhcp", model.getConfigData().getSysConfigData().getNetworkData().isDhcp());

        // For a SwitchDataModel every field, including the DHCP checkbox, is disabled.
        if (model instanceof SwitchDataModel) {
            form.setEnabled("SysConfigData.NetworkData.Dhcp", false);
            form.setEnabled("SysConfigData.NetworkData.Address", false);
            form.setEnabled("SysConfigData.NetworkData.Netmask", false);
            form.setEnabled("SysConfigData.NetworkData.Gateway", false);
        } else {
            // Example: dhcp true disables address, netmask and gateway; dhcp false enables them;
            // the DHCP checkbox itself is left as it is.
            final boolean dhcp = model.getConfigData().getSysConfigData().getNetworkData().isDhcp();
            form.setEnabled("SysConfigData.NetworkData.Address", !dhcp);
            form.setEnabled("SysConfigData.NetworkData.Netmask", !dhcp);
            form.setEnabled("SysConfigData.NetworkData.Gateway", !dhcp);
        }

        // The address values are loaded even when their fields are disabled.
        form.update("SysConfigData.NetworkData.Address", model.getConfigData().getSysConfigData().getNetworkData().getAddress());
        form.update("SysConfigData.NetworkData.Gateway", model.getConfigData().getSysConfigData().getNetworkData().getGateway());
        form.update("SysConfigData.NetworkData.Netmask", model.getConfigData().getSysConfigData().getNetworkData().getNetmask());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        final NetworkData networkData = model.getConfigData().getSysConfigData().getNetworkData();

        final String name = evt.getPropertyName();
        if ("SysConfigData.NetworkData.Dhcp".equals(name)) {
            // Boolean.valueOf on the text is true only for "true" in any letter case, so
            // Boolean.TRUE becomes true and any other value becomes false.
            networkData.setDhcp(Boolean.valueOf(evt.getNewValue().toString()));
        } else if ("SysConfigData.NetworkData.Address".equals(name)) {
            // The cast requires the IP field to deliver a byte array; any other type throws
            // ClassCastException, and the array is passed to the setter as is.
            networkData.setAddress((byte[]) evt.getNewValue());
        } else if ("SysConfigData.NetworkData.Gateway".equals(name)) {
            networkData.setGateway((byte[]) evt.getNewValue());
        } else if ("SysConfigData.NetworkData.Netmask".equals(name)) {
            networkData.setNetmask((byte[]) evt.getNewValue());
        }
    }
}// JPanelNetwork
