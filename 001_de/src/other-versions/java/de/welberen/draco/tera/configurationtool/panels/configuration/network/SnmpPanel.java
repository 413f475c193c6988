/*
 * Builds the SNMP section of a network configuration form and keeps it in two-way sync with a
 * TeraConfigDataModel. The section holds a global SNMP switch, a read-only agent port and SNMPv3
 * user, and one or two tabs of trap-receiver settings. Indexed property events from the model are
 * moved onto the Swing event thread and written into the matching form. Edits in the forms are
 * moved onto the TeraRequestProcessor thread, written into NetworkData or SnmpData under a
 * local-changes threshold, and committed unless online config mode is on. update() pulls the whole
 * state from the model and recomputes which fields are enabled; removeNotify() detaches the
 * listeners held in fields and drops the model, after which update() does nothing.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.network;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.text.document.NumberRangeDocument;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SnmpData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.GridBagLayout;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * Form panel whose own components carry the network-level SNMP fields, while the per-receiver trap
 * fields live in the nested tab forms.
 */
public class SnmpPanel extends DefaultFormPanel {

    /**
     * Key for the SNMPv3 user field; its label comes from the JPanelNetwork bundle rather than the
     * SnmpData bundle used by most other fields.
     */
    private static final String PROPERTY_SNMP_V3_USER = "JPanelNetwork.Snmpv3";
    
    /**
     * Not final because removeNotify() sets it to null; update() and the removeNotify() guard test
     * for that null.
     */
    private TeraConfigDataModel model;
    
    /**
     * Tab form for the first trap receiver, fed from getSnmpData(); the second is fed from
     * getSnmpData2() and stays null when the config version is below 0x3_0001, so every use of it
     * is null-checked.
     */
    private DefaultFormPanel snmpTabForm1;
    private DefaultFormPanel snmpTabForm2;
    
    /**
     * Kept in fields only so removeNotify() can pass the same instances back to
     * removePropertyChangeListener and removeDataChangeListener.
     */
    private PropertyChangeListener updateListener;
    private PropertyChangeListener enableListener;
    private PropertyChangeListener snmpForm1ChangeListener;
    private PropertyChangeListener snmpForm2ChangeListener;
    
    /**
     * Model listeners for the two tabs, stored at the tab index passed to createSnmpTab (0 or 1);
     * slot 1 stays null when only one tab is built.
     */
    private final PropertyChangeListener[] formUpdateListeners = new PropertyChangeListener[2];
    
    /**
     * Used to look up the TeraRequestProcessor that form edits are posted to.
     */
    private final LookupModifiable lm;
                   
    /**
     * All components and listeners are created here through initComponent(), so the model must
     * already hold config data and metadata when the panel is constructed.
     */
    public SnmpPanel(LookupModifiable lm, TeraConfigDataModel model) {
        this.lm = lm;
        this.model = model;
        initComponent();
    }
    
    /**
     * Registers the model listeners, lays out the network-level fields and the trap-receiver tabs,
     * and attaches the listeners that push form edits back into the model.
     */
    private void initComponent() {
        // Only indexed events for the global SNMP switch are handled; they are applied to this
        // panel's own components, not to the tab forms.
        model.addPropertyChangeListener(Arrays.asList(
                "SystemConfigData.NetworkData.NetworkBits.Snmp"
        ), updateListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Plain PropertyChangeEvents for this name are ignored, so only indexed
                // notifications refresh the checkbox.
                if (evt instanceof IndexedPropertyChangeEvent) {
                    // Swing components must be touched on the event thread, so events from any
                    // other thread are re-posted there with invokeLater, keeping the same name and
                    // value.
                    if (SwingUtilities.isEventDispatchThread()) {                        
                        update(evt.getPropertyName(), evt.getNewValue());
                    } else {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                update(evt.getPropertyName(), evt.getNewValue());
                            }
                        });
                    }
                }
            }
        });
        // Fires on any Trap change; setSnmpTabFormEnabled re-reads both trap bits, which is how
        // ticking or clearing Trap switches the dependent fields of that tab on or off.
        model.addPropertyChangeListener("SystemConfigData.SnmpData.SnmpBits.Trap", enableListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // Enables the tabs when the model is not a SwitchDataModel, or when it is one with
                // online config mode on; in any other case the listener does nothing. Unlike
                // update(), it does not check the SNMP license.
                final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel)model).isOnlineConfigModeEnabled();
                if (!(model instanceof SwitchDataModel) || isConfigModeEnabled) {
                    setSnmpTabFormEnabled(true);
                }
            }
        });
        
        
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group4")));
        // The global SNMP checkbox; its edits reach the data-change listener added at the end of
        // this method, which writes them into the first network data preset.
        addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.NetworkData.NetworkBits.Snmp"));
        
        ComponentPanel<TextField> cptSnmpPort;
        // Agent port field; update() always disables it and fills it with 161, so it only shows a
        // value.
        addComponent(cptSnmpPort=ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.NetworkData.SnmpAgentPort", -1, 152));
        // Limits typing to numbers from 0 to 65535, the range of a TCP/UDP port.
        cptSnmpPort.getComponent().setDocument(new NumberRangeDocument(0, 65535));
        cptSnmpPort.setInfoVisible(false);
        // Shows the SNMPv3 user name that update() finds among the user data; like the agent port,
        // it is always disabled.
        addComponent(ComponentFactory.createTfComponent(NbBundle.getBundle(JPanelNetwork.class), PROPERTY_SNMP_V3_USER, -1, 152));
        
        // Captured as a final local so the anonymous data-change listener below can read it; it is
        // fetched once, so that listener keeps using this SystemConfigData instance.
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group5")));
        // Each tab is a separate DefaultFormPanel whose components are registered with
        // addComponent(cp, false) in createSnmpTab, so edits there reach only that tab's
        // SnmpDataChangeListener.
        final JTabbedPane pane = new JTabbedPane();
        snmpTabForm1 = new DefaultFormPanel();
        // Tab index 0 ties this form to model events whose IndexedPropertyChangeEvent index is 0.
        pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.SnmpServer1"), createSnmpTab(snmpTabForm1, 0));
        // Edits in the first tab are written into getSnmpData().
        snmpTabForm1.addDataChangeListener(snmpForm1ChangeListener=new SnmpDataChangeListener(systemConfigData.getSnmpData()));

        // A second receiver tab, with index 1 and bound to getSnmpData2(), is built only when the
        // config metadata version is at least 0x3_0001.
        if (model.getConfigMetaData().getVersion() >= 0x3_0001) {
            snmpTabForm2 = new DefaultFormPanel();
            pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.SnmpServer2"), createSnmpTab(snmpTabForm2, 1));
            snmpTabForm2.addDataChangeListener(snmpForm2ChangeListener=new SnmpDataChangeListener(systemConfigData.getSnmpData2()));
        }
        addComponent(pane);
        
        // Handles edits to this panel's own components; only the global SNMP checkbox is acted on,
        // and any other name leaves the data untouched and commits nothing.
        addDataChangeListener(new PropertyChangeListener() {
            // Copies the model reference so this listener keeps a model even after removeNotify()
            // clears the outer field; this listener is not detached there.
            private final TeraConfigDataModel model = SnmpPanel.this.model;

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Model writes run on the TeraRequestProcessor thread: from any other thread the
                // work is posted there, and on that thread it runs inline.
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

            // Writes the SNMP flag into the first network data preset and commits it when not in
            // online config mode.
            private void update(final PropertyChangeEvent evt) {
                final NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset1();
                final String name = evt.getPropertyName();
                final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel)model).isOnlineConfigModeEnabled();

                // The old threshold is saved so it can be put back after the setter; the setter
                // runs under THRESHOLD_UI_LOCAL_CHANGES, the same threshold later passed to
                // commit().
                final Threshold oldThreshold = networkDataPreset.getThreshold();
                networkDataPreset.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
                boolean commit = false;
                // For example, ticking the box gives Boolean.TRUE, so setSNMP(true) and commit
                // becomes true; a null or non-Boolean value sets false.
                if ("SystemConfigData.NetworkData.NetworkBits.Snmp".equals(name)) {
                    networkDataPreset.setSNMP(Boolean.TRUE.equals(evt.getNewValue()));
                    commit = true;
                }
                // Restored even when the name did not match, so the preset never keeps the
                // local-changes threshold beyond this call.
                networkDataPreset.setThreshold(oldThreshold);

                // In online config mode commit() is skipped here, and the change stays recorded
                // under THRESHOLD_UI_LOCAL_CHANGES.
                if (commit && !isConfigModeEnabled) {
                    model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
                }
            }
        });
    }
    
    /**
     * Registers a model listener for one receiver tab and returns a grid panel holding its trap
     * checkboxes, address and port. Each component is added both to the returned panel, for
     * layout, and to formPanel, so formPanel can update it and send its edits to the tab's data
     * listener.
     */
    private JPanel createSnmpTab(final DefaultFormPanel formPanel, final int index) {
        // The listener is stored at formUpdateListeners[index]; index may only be 0 or 1 because
        // that array has two slots.
        model.addPropertyChangeListener(Arrays.asList(
                "SystemConfigData.SnmpData.Address", "SystemConfigData.SnmpData.Port",
                "SystemConfigData.SnmpData.SnmpBits.Trap", "SystemConfigData.SnmpData.SnmpBits.SelectAll",
                "SystemConfigData.SnmpData.SnmpBits.Status", "SystemConfigData.SnmpData.SnmpBits.Temperature",
                "SystemConfigData.SnmpData.SnmpBits.InsertBoard", "SystemConfigData.SnmpData.SnmpBits.RemoveBoard",
                "SystemConfigData.SnmpData.SnmpBits.InvalidBoard", "SystemConfigData.SnmpData.SnmpBits.InsertExtender",
                "SystemConfigData.SnmpData.SnmpBits.RemoveExtener", "SystemConfigData.SnmpData.SnmpBits.SwitchCommand",
                "SystemConfigData.SnmpData.SnmpBits.FanTray1", "SystemConfigData.SnmpData.SnmpBits.FanTray2",
                "SystemConfigData.SnmpData.SnmpBits.PowerSupply1", "SystemConfigData.SnmpData.SnmpBits.PowerSupply2",
                "SystemConfigData.SnmpData.SnmpBits.PowerSupply3", "SystemConfigData.SnmpData.SnmpBits.PowerSupply4"
        ), formUpdateListeners[index] = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // One listener per tab is attached to the same names, so the event index picks the
                // tab: an event with index 1 updates only the second tab, and plain events are
                // ignored.
                if (evt instanceof IndexedPropertyChangeEvent && index == ((IndexedPropertyChangeEvent)IndexedPropertyChangeEvent.class.cast(evt)).getIndex()) {
                    // Same event-thread rule as the global listener: off-thread events are
                    // re-posted with invokeLater.
                    if (SwingUtilities.isEventDispatchThread()) {                        
                        formPanel.update(evt.getPropertyName(), evt.getNewValue());
                    } else {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                formPanel.update(evt.getPropertyName(), evt.getNewValue());
                            }
                        });
                    }
                }
            }
        });
        
        // When isSnmpVersion() is true, the SwitchCommand, FanTray1/2 and PowerSupply3/4
        // checkboxes are not created, and three board labels come from the JPanelNetwork bundle.
        final boolean isSnmp = model.getConfigMetaData().isSnmpVersion();
        ComponentPanel<CheckBox> cpChk;
        // Column 0 holds Trap, Address, Port, SelectAll and the first seven event bits in rows 0
        // to 10; column 1 is a spacer; column 2 holds the remaining bits from row 4 down.
        final JPanel serverPanel = new JPanel(new GridBagLayout());
        serverPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        serverPanel.add(cpChk=ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.Trap"), ComponentFactory.createFormGridBagConstraint(0, 0, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        // The second argument false is passed for every tab component, unlike addComponent(cp)
        // used for the network-level fields.
        formPanel.addComponent(cpChk, false);

        ComponentPanel<IPTextField> cpITf;
        serverPanel.add(cpITf=ComponentFactory.createIpTfComponent(getBundle(), "SystemConfigData.SnmpData.Address"), ComponentFactory.createFormGridBagConstraint(0, 1, 0.0));
        cpITf.setToolTipEnabled(true);
        formPanel.addComponent(cpITf, false);
        
        ComponentPanel<TextField> cptPort;
        serverPanel.add(cptPort=ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.SnmpData.Port", -1, 152), ComponentFactory.createFormGridBagConstraint(0, 2, 0.0));
        cptPort.getComponent().setDocument(new NumberRangeDocument(0, 65535));
        cptPort.setInfoVisible(false);
        formPanel.addComponent(cptPort, false);

        // SelectAll is not stored on its own: SnmpDataChangeListener copies it into every visible
        // bit and validateTraps() recomputes it from them.
        serverPanel.add(cpChk=ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.SelectAll"), ComponentFactory.createFormGridBagConstraint(0, 3, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        serverPanel.add(cpChk=ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.Status"), ComponentFactory.createFormGridBagConstraint(0, 4, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        serverPanel.add(cpChk=ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.Temperature"), ComponentFactory.createFormGridBagConstraint(0, 5, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        // Only the label bundle depends on isSnmp; the property key and the SnmpData bit behind it
        // stay the same.
        serverPanel.add(cpChk=ComponentFactory.createCkbComponent(isSnmp ? NbBundle.getBundle(JPanelNetwork.class) : getBundle(), "SystemConfigData.SnmpData.SnmpBits.InsertBoard"), ComponentFactory.createFormGridBagConstraint(0, 6, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        serverPanel.add(cpChk=ComponentFactory.createCkbComponent(isSnmp ? NbBundle.getBundle(JPanelNetwork.class) : getBundle(), "SystemConfigData.SnmpData.SnmpBits.RemoveBoard"), ComponentFactory.createFormGridBagConstraint(0, 7, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        serverPanel.add(cpChk=ComponentFactory.createCkbComponent(isSnmp ? NbBundle.getBundle(JPanelNetwork.class) : getBundle(), "SystemConfigData.SnmpData.SnmpBits.InvalidBoard"), ComponentFactory.createFormGridBagConstraint(0, 8, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        serverPanel.add(cpChk=ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.InsertExtender"), ComponentFactory.createFormGridBagConstraint(0, 9, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        serverPanel.add(cpChk=ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.RemoveExtener"), ComponentFactory.createFormGridBagConstraint(0, 10, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);

        // Width-60 spacer in column 1 that separates the two checkbox columns.
        serverPanel.add(ComponentFactory.createSpacer(60), ComponentFactory.createFormGridBagConstraint(1, 0, 0.0));
        // These three checkboxes are built only when the metadata is not of the SNMP version;
        // validateTraps() ignores their bits in that case.
        if (!isSnmp) {
            serverPanel.add(cpChk=ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.SwitchCommand"), ComponentFactory.createFormGridBagConstraint(2, 4, 1.0));
            cpChk.setToolTipEnabled(true);
            cpChk.setInfoVisible(false);
            formPanel.addComponent(cpChk, false);
            serverPanel.add(cpChk=ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.FanTray1"), ComponentFactory.createFormGridBagConstraint(2, 5, 0.0));
            cpChk.setToolTipEnabled(true);
            cpChk.setInfoVisible(false);
            formPanel.addComponent(cpChk, false);
            serverPanel.add(cpChk=ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.FanTray2"), ComponentFactory.createFormGridBagConstraint(2, 6, 0.0));
            cpChk.setToolTipEnabled(true);
            cpChk.setInfoVisible(false);
            formPanel.addComponent(cpChk, false);
        }
        // Always built, at row 7 of column 2, whether or not the checkboxes above it exist.
        serverPanel.add(cpChk=ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply1"), ComponentFactory.createFormGridBagConstraint(2, 7, 1.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        serverPanel.add(cpChk=ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply2"), ComponentFactory.createFormGridBagConstraint(2, 8, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        // Same rule as the block above: PowerSupply3 and PowerSupply4 exist only when
        // isSnmpVersion() is false.
        if (!isSnmp) {
            serverPanel.add(cpChk=ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply3"), ComponentFactory.createFormGridBagConstraint(2, 9, 0.0));
            cpChk.setToolTipEnabled(true);
            cpChk.setInfoVisible(false);
            formPanel.addComponent(cpChk, false);
            serverPanel.add(cpChk=ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply4"), ComponentFactory.createFormGridBagConstraint(2, 10, 0.0));
            cpChk.setToolTipEnabled(true);
            cpChk.setInfoVisible(false);
            formPanel.addComponent(cpChk, false);
        }
        // The caller adds this panel as a tab; formPanel itself is never placed in the layout and
        // only keeps the component registrations.
        return serverPanel;
    }
    
    /**
     * Each call wraps the SnmpData NbBundle in a new SaveResourceBundle, so every component
     * factory call above gets its own instance.
     */
    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SnmpData.class));
    }

    /**
     * Tears the panel down when Swing removes it: detaches the tab data listeners and the model
     * listeners held in fields, then clears the model so later update() calls return early.
     */
    @Override
    public void removeNotify() {
        // The null checks let a second call pass harmlessly; snmpForm2ChangeListener is non-null
        // only when the second tab exists.
        if (snmpForm1ChangeListener != null) {
            snmpTabForm1.removeDataChangeListener(snmpForm1ChangeListener);
            snmpForm1ChangeListener = null;
        }
        if (snmpForm2ChangeListener != null) {
            snmpTabForm2.removeDataChangeListener(snmpForm2ChangeListener);
            snmpForm2ChangeListener = null;
        }
        
        // Guarding on model also makes the whole block a one-time step, because model is set to
        // null at the end of it.
        if (model != null) {
            if (formUpdateListeners[0] != null) {
                model.removePropertyChangeListener(formUpdateListeners[0]);
                formUpdateListeners[0] = null;
            }
            if (formUpdateListeners[1] != null) {
                model.removePropertyChangeListener(formUpdateListeners[1]);
                formUpdateListeners[1] = null;
            }
            
            // These two are removed unguarded; a second pass never reaches here because model is
            // null by then.
            model.removePropertyChangeListener(enableListener);
            model.removePropertyChangeListener(updateListener);
            enableListener = null;
            updateListener = null;
            model = null;
        }
        // Called last, after all listeners are gone, so nothing from the model reaches the panel
        // while Swing finishes removing it.
        super.removeNotify();
    }

    /**
     * Reloads every field from the model and resets enablement: the network fields first, then the
     * first tab, then the second tab if it exists.
     */
    @Override
    public void update() {
        // Set to null by removeNotify(), after which this method does nothing.
        if (model == null) {
            return;
        }
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

        // For a TeraSwitchDataModel, editing needs both online config mode and an SNMP license;
        // for example, with config mode on but no license, the SNMP checkbox and both tabs are
        // disabled.
        if (model instanceof TeraSwitchDataModel) {
            final boolean isConfigModeEnabled = ((TeraSwitchDataModel) model).isOnlineConfigModeEnabled();
            final boolean hasLicenseSnmp = ((TeraSwitchDataModel) model).getLicenseData().hasLicenseSnmp();
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Snmp", isConfigModeEnabled && hasLicenseSnmp);
            setSnmpTabFormEnabled(isConfigModeEnabled && hasLicenseSnmp);
        } else {
            // Any other model kind allows editing without those checks.
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Snmp", true);
            setSnmpTabFormEnabled(true);
        }
        // The agent port and SNMPv3 user are display-only in every case.
        setEnabled("SystemConfigData.NetworkData.SnmpAgentPort", false);
        setEnabled(PROPERTY_SNMP_V3_USER, false);
        
        // The global switch mirrors the first network data preset, the same preset the data-change
        // listener writes to.
        update("SystemConfigData.NetworkData.NetworkBits.Snmp", systemConfigData.getNetworkDataPreset1().isSNMP());
        // Fixed at 161, the standard SNMP agent port, not read from the model.
        update("SystemConfigData.NetworkData.SnmpAgentPort", 161);
        
        // Falls back to the "not configured" text when no user holds the SNMP right; otherwise the
        // name of the first such user in list order is shown.
        String userName = NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.notconfigured");
        if (model != null) {
            // The loop stops at the first match, so one name is shown even when several users have
            // the right.
            for (UserData ud : model.getConfigData().getUserDatas()) {
                if (ud.hasRightSNMP()) {
                    userName = ud.getName();
                    break;
                }
            }
        }
        update(PROPERTY_SNMP_V3_USER, userName);

        // Values are pushed for all bits, including those whose checkboxes createSnmpTab did not
        // build.
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.Trap", systemConfigData.getSnmpData().isTrapEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.Address", systemConfigData.getSnmpData().getAddress());
        // Below version 0x3_0005 the trap port is not read from the data and 162, the standard
        // SNMP trap port, is shown instead; setSnmpTabFormEnabled also locks the field there.
        if (model.getConfigMetaData().getVersion() >= 0x3_0005) {
            snmpTabForm1.update("SystemConfigData.SnmpData.Port", systemConfigData.getSnmpData().getPort());
        } else {
            snmpTabForm1.update("SystemConfigData.SnmpData.Port", 162);
        }
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.SelectAll", systemConfigData.getSnmpData().isSelectAllEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.Status", systemConfigData.getSnmpData().isStatusEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.Temperature", systemConfigData.getSnmpData().isTemperatureEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.InsertBoard", systemConfigData.getSnmpData().isInsertBoardEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.RemoveBoard", systemConfigData.getSnmpData().isRemoveBoardEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.InvalidBoard", systemConfigData.getSnmpData().isInvalidBoardEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.InsertExtender", systemConfigData.getSnmpData().isInsertExtenderEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.RemoveExtener", systemConfigData.getSnmpData().isRemoveExtenderEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", systemConfigData.getSnmpData().isSwitchCommandEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.FanTray1", systemConfigData.getSnmpData().isFanTray1Enabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.FanTray2", systemConfigData.getSnmpData().isFanTray2Enabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", systemConfigData.getSnmpData().isPowerSupply1Enabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", systemConfigData.getSnmpData().isPowerSupply2Enabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply3", systemConfigData.getSnmpData().isPowerSupply3Enabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply4", systemConfigData.getSnmpData().isPowerSupply4Enabled());
        
        // The second tab mirrors getSnmpData2() with the same rules as the first.
        if (snmpTabForm2 != null) {
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.Trap", systemConfigData.getSnmpData2().isTrapEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.Address", systemConfigData.getSnmpData2().getAddress());
            if (model.getConfigMetaData().getVersion() >= 0x3_0005) {
                snmpTabForm2.update("SystemConfigData.SnmpData.Port", systemConfigData.getSnmpData2().getPort());
            } else {
                snmpTabForm2.update("SystemConfigData.SnmpData.Port", 162);
            }
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.SelectAll", systemConfigData.getSnmpData2().isSelectAllEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.Status", systemConfigData.getSnmpData2().isStatusEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.Temperature", systemConfigData.getSnmpData2().isTemperatureEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.InsertBoard", systemConfigData.getSnmpData2().isInsertBoardEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.RemoveBoard", systemConfigData.getSnmpData2().isRemoveBoardEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.InvalidBoard", systemConfigData.getSnmpData2().isInvalidBoardEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.InsertExtender", systemConfigData.getSnmpData2().isInsertExtenderEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.RemoveExtener", systemConfigData.getSnmpData2().isRemoveExtenderEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", systemConfigData.getSnmpData2().isSwitchCommandEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.FanTray1", systemConfigData.getSnmpData2().isFanTray1Enabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.FanTray2", systemConfigData.getSnmpData2().isFanTray2Enabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", systemConfigData.getSnmpData2().isPowerSupply1Enabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", systemConfigData.getSnmpData2().isPowerSupply2Enabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply3", systemConfigData.getSnmpData2().isPowerSupply3Enabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply4", systemConfigData.getSnmpData2().isPowerSupply4Enabled());
        }
    }
    
    /**
     * Sets the enabled state of every tab field: Trap follows the enabled flag, and each other
     * field needs enabled and that tab's trap bit. For example, enabled true with the first trap
     * bit false leaves only the first Trap box editable.
     */
    private void setSnmpTabFormEnabled(final boolean enabled) {
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

        // Read from the model, not from the checkbox, so the result reflects the data at call
        // time.
        final boolean trapsEnabled = systemConfigData.getSnmpData().isTrapEnabled();
        // Trap is never blocked by its own bit, which keeps it reachable to switch the other
        // fields back on.
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.Trap", enabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.Address", enabled && trapsEnabled);
        // Below version 0x3_0005 the port is locked whatever the other flags are.
        if (model.getConfigMetaData().getVersion() >= 0x3_0005) {
            snmpTabForm1.setEnabled("SystemConfigData.SnmpData.Port", enabled && trapsEnabled);
        } else {
            snmpTabForm1.setEnabled("SystemConfigData.SnmpData.Port", false);
        }
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.SelectAll", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.Status", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.Temperature", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertBoard", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveBoard", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.InvalidBoard", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertExtender", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveExtener", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray1", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray2", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply3", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply4", enabled && trapsEnabled);
        
        // The second tab uses its own trap bit from getSnmpData2(), so the two tabs are enabled
        // independently.
        if (snmpTabForm2 != null) {
            final boolean trapsEnabled2 = systemConfigData.getSnmpData2().isTrapEnabled();
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.Trap", enabled);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.Address", enabled && trapsEnabled2);
            if (model.getConfigMetaData().getVersion() >= 0x3_0005) {
                snmpTabForm2.setEnabled("SystemConfigData.SnmpData.Port", enabled && trapsEnabled2);
            } else {
                snmpTabForm2.setEnabled("SystemConfigData.SnmpData.Port", false);
            }
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.SelectAll", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.Status", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.Temperature", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertBoard", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveBoard", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.InvalidBoard", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertExtender", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveExtener", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray1", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray2", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply3", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply4", enabled && trapsEnabled2);
        }
    }
    
    /**
     * Writes edits from one tab form into the SnmpData instance it was built with, keeps SelectAll
     * consistent with the single bits, and commits.
     */
    private final class SnmpDataChangeListener implements PropertyChangeListener {
        private final SnmpData snmpData;
        /**
         * Copies the model at construction so the listener still has it after removeNotify()
         * clears the outer field.
         */
        private final TeraConfigDataModel model = SnmpPanel.this.model;

        /**
         * Each tab gets its own instance: getSnmpData() for the first, getSnmpData2() for the
         * second.
         */
        public SnmpDataChangeListener(final SnmpData snmpData) {
            this.snmpData = snmpData;
        }
        
        /**
         * Same thread rule as the panel's data listener: writes run on the TeraRequestProcessor
         * thread, posted there when called from elsewhere.
         */
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {

            // Posting keeps the event-thread handler short while the data setters and commit run
            // on the processor thread.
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

        /**
         * Applies one edit by property name, then recomputes SelectAll, restores the threshold and
         * commits when a known name matched and online config mode is off.
         */
        private void update(final PropertyChangeEvent evt) {
            final String name = evt.getPropertyName();
            final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel)model).isOnlineConfigModeEnabled();

            // All setters, and the SelectAll set in validateTraps(), run under
            // THRESHOLD_UI_LOCAL_CHANGES; the previous threshold is put back afterwards.
            final Threshold oldSnmpDataThreshold = snmpData.getThreshold();
            snmpData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            boolean commit = false;
            // Checkbox values become booleans through Boolean.TRUE.equals, so null or non-Boolean
            // values count as false.
            if ("SystemConfigData.SnmpData.SnmpBits.Trap".equals(name)) {
                snmpData.setTrapEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.Address".equals(name)) {
                // The address value must be a byte array; any other type throws ClassCastException
                // here.
                snmpData.setAddress((byte[])evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.SnmpData.Port".equals(name) && !"".equals(evt.getNewValue())) {
                snmpData.setPort(getInteger(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.SelectAll".equals(name)) {
                boolean isSnmp = model.getConfigMetaData().isSnmpVersion();
                snmpData.setSelectAllEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                snmpData.setStatusEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                snmpData.setTemperatureEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                snmpData.setInsertBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                snmpData.setRemoveBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                snmpData.setInvalidBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                snmpData.setInsertExtenderEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                snmpData.setRemoveExtenderEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                // These bits are set only when their checkboxes exist, matching the layout rule in
                // createSnmpTab.
                if (!isSnmp) {
                    snmpData.setSwitchCommandEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                    snmpData.setFanTray1Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                    snmpData.setFanTray2Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                    snmpData.setPowerSupply3Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                    snmpData.setPowerSupply4Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                }
                // PowerSupply1 and PowerSupply2 are set in both variants, because their checkboxes
                // are always built.
                snmpData.setPowerSupply1Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                snmpData.setPowerSupply2Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.Status".equals(name)) {
                snmpData.setStatusEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.Temperature".equals(name)) {
                snmpData.setTemperatureEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.InsertBoard".equals(name)) {
                snmpData.setInsertBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.RemoveBoard".equals(name)) {
                snmpData.setRemoveBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.InvalidBoard".equals(name)) {
                snmpData.setInvalidBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.InsertExtender".equals(name)) {
                snmpData.setInsertExtenderEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.RemoveExtener".equals(name)) {
                snmpData.setRemoveExtenderEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.SwitchCommand".equals(name)) {
                snmpData.setSwitchCommandEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.FanTray1".equals(name)) {
                snmpData.setFanTray1Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.FanTray2".equals(name)) {
                snmpData.setFanTray2Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply1".equals(name)) {
                snmpData.setPowerSupply1Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply2".equals(name)) {
                snmpData.setPowerSupply2Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply3".equals(name)) {
                snmpData.setPowerSupply3Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply4".equals(name)) {
                snmpData.setPowerSupply4Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            }
            // Runs for every event, matched or not, and always overwrites SelectAll with the value
            // derived from the bits.
            validateTraps();
            // Restored before the commit, so commit() receives the threshold by argument rather
            // than through the object's current state.
            snmpData.setThreshold(oldSnmpDataThreshold);

            // In online config mode the changes stay recorded under the local-changes threshold
            // and are not committed here.
            if (commit && !isConfigModeEnabled) {
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }
        
        /**
         * Sets SelectAll to true only when every bit whose checkbox is shown is set, so it reads
         * as "all" without being stored on its own.
         */
        private void validateTraps() {
            final boolean isSnmp = model.getConfigMetaData().isSnmpVersion();
            // With isSnmp true, each (isSnmp || bit) term is true, so the hidden bits are ignored:
            // all shown bits on and FanTray1 off gives true. With isSnmp false, FanTray1 off gives
            // false.
            final boolean enabled = (snmpData.isStatusEnabled() && snmpData.isTemperatureEnabled()
                    && snmpData.isInsertBoardEnabled() && snmpData.isRemoveBoardEnabled()
                    && snmpData.isInvalidBoardEnabled() && snmpData.isInsertExtenderEnabled()
                    && snmpData.isRemoveExtenderEnabled() && (isSnmp || snmpData.isSwitchCommandEnabled())
                    && (isSnmp || snmpData.isFanTray1Enabled()) && (isSnmp || snmpData.isFanTray2Enabled())
                    && snmpData.isPowerSupply1Enabled() && snmpData.isPowerSupply2Enabled()
                    && (isSnmp || snmpData.isPowerSupply3Enabled()) && (isSnmp || snmpData.isPowerSupply4Enabled()));
            // Written under the local-changes threshold set by the caller, so it is committed
            // together with the edit.
            snmpData.setSelectAllEnabled(enabled);
        }
    }
}
