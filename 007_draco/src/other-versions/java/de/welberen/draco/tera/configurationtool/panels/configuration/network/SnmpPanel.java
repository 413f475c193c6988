/*
 * Builds the SNMP section of the network configuration form and keeps it in step with a
 * TeraConfigDataModel in both directions. Model property events are passed to the Swing event
 * thread to refresh widgets. Edits made in the widgets come back as data-change events, which are
 * moved to the TeraRequestProcessor thread and written into NetworkData or SnmpData under a
 * UI-local threshold. They are then committed unless online config mode is on. One tab per SNMP
 * server shares a layout built by createSnmpTab, and the listeners registered in initComponent are
 * detached again in removeNotify.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.network;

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
 * Form panel holding the global SNMP checkbox and agent port, plus a tabbed pane with one
 * trap-server tab, or two when the config version allows it. Each tab is backed by its own
 * DefaultFormPanel, which is addressed by property-key strings.
 */
public class SnmpPanel extends DefaultFormPanel {

    /**
     * Set in the constructor and nulled by removeNotify, so a null value marks a detached panel
     * and makes update() return at once.
     */
    private TeraConfigDataModel model;
    /**
     * Per-tab key registry for server 1; the panel returned by createSnmpTab is what goes into the
     * tab, while this form is only used for update, setEnabled and data-change events by key.
     */
    private DefaultFormPanel snmpTabForm1;
    /**
     * Stays null when the config version is below the limit tested in initComponent, so every use
     * of it is guarded by a null check.
     */
    private DefaultFormPanel snmpTabForm2;
    /**
     * Model listeners are kept in fields only so that removeNotify can unregister the same
     * instances it registered.
     */
    private PropertyChangeListener updateListener;
    private PropertyChangeListener enableListener;
    private PropertyChangeListener snmpForm1ChangeListener;
    private PropertyChangeListener snmpForm2ChangeListener;
    /**
     * Slot i holds the model listener for tab i, filled by createSnmpTab; slot 1 stays null when
     * there is no second tab, which removeNotify tolerates.
     */
    private final PropertyChangeListener[] formUpdateListeners = new PropertyChangeListener[2];

    /**
     * Builds the complete component tree and all listeners at once, so the model must already hold
     * config data and meta data when the panel is created.
     */
    public SnmpPanel(final TeraConfigDataModel model) {
        this.model = model;
        initComponent();
    }

    /**
     * Registers the model listeners first, then adds the components in display order: separator,
     * SNMP checkbox, agent port, separator, and the tabbed pane. Finally it hooks the panel's own
     * data-change listener, which only handles the NetworkBits.Snmp checkbox.
     */
    private void initComponent() {
        // update the DataModel, if values are changed externaly
        model.addPropertyChangeListener(Arrays.asList("SystemConfigData.NetworkData.NetworkBits.Snmp"),
                updateListener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        // Only indexed events are used; a plain PropertyChangeEvent with the same
                        // name is ignored here.
                        if (evt instanceof IndexedPropertyChangeEvent) {
                            // Model events can arrive on any thread, so the widget refresh either
                            // runs directly on the event thread or is queued there with
                            // invokeLater.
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

        // en- or disable Subpanel depend on active "Trap"-Checkbox
        model.addPropertyChangeListener("SystemConfigData.SnmpData.SnmpBits.Trap",
                enableListener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent pce) {
                        // are we currently in online config-mode?
                        final boolean isConfigModeEnabled = (model instanceof SwitchDataModel)
                                && ((SwitchDataModel) model).isOnlineConfigModeEnabled();

                        // True when the model is not a SwitchDataModel at all, or when it is one
                        // with online config mode on. Offline, a Trap change therefore leaves the
                        // enablement untouched.
                        if (!(model instanceof SwitchDataModel)
                                || isConfigModeEnabled) {
                            // Passing true does not enable every field: setSnmpTabFormEnabled
                            // re-reads each server's trap flag, so toggling Trap on makes that
                            // tab's remaining fields editable, except Port.
                            setSnmpTabFormEnabled(true);
                        }
                    }
                });

        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group4")));

        // Die Checkbox für das umschalten des SNMP Optionsdialogs
        addComponent(ComponentFactory.createCkbComponent(
                getBundle(),
                "SystemConfigData.NetworkData.NetworkBits.Snmp"));

        // Agent Port
        final ComponentPanel<TextField> cptPort;
        // The agent port field is created editable, but update() disables it and always fills it
        // with 161, so the model value never reaches this field.
        addComponent(cptPort = ComponentFactory.createTfComponent(getBundle(),
                "SystemConfigData.NetworkData.SnmpAgentPort",
                -1,
                152));
        // The document restricts typed input to whole numbers from 0 to 65535, the range of a port
        // number.
        cptPort.getComponent().setDocument(new NumberRangeDocument(0, 65535));
        cptPort.setInfoVisible(false);

        // Das Formular aufbauen
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

        // Snmp Options
        addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Group5")));
        final JTabbedPane pane = new JTabbedPane();

        // SNMP Server 1
        snmpTabForm1 = new DefaultFormPanel();
        // Tab index 0 is wired to SnmpData, and createSnmpTab only forwards model events whose
        // index is 0 to this tab.
        pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.SnmpServer1"),
                createSnmpTab(snmpTabForm1, 0));
        // Edits in tab 1 are written into the SnmpData object fetched here at construction time.
        snmpTabForm1.addDataChangeListener(
                snmpForm1ChangeListener = new SnmpDataChangeListener(systemConfigData.getSnmpData()));

        // SNMP Server 2
        if (model.getConfigMetaData().getVersion() >= 196609) {
            // The second server tab exists only for config versions at or above this value. It is
            // wired to SnmpData2 and listens for model events with index 1.
            snmpTabForm2 = new DefaultFormPanel();
            pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.SnmpServer2"),
                    createSnmpTab(snmpTabForm2, 1));
            snmpTabForm2.addDataChangeListener(
                    snmpForm2ChangeListener = new SnmpDataChangeListener(systemConfigData.getSnmpData2()));
        }

        // Add panel with tabs
        addComponent(pane);

        // Handles edits to the global SNMP checkbox of this panel itself; the tab forms have their
        // own SnmpDataChangeListener instances.
        addDataChangeListener(new PropertyChangeListener() {
            // Copies the model reference when the listener is created, so it still works after
            // removeNotify nulls the outer field.
            private final TeraConfigDataModel model = SnmpPanel.this.model;

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {

                // Model writes are done on the TeraRequestProcessor thread: they run directly when
                // already there, otherwise they are posted to it.
                if (TeraRequestProcessor.getDefault().isRequestProcessorThread()) {
                    update(evt);
                } else {
                    TeraRequestProcessor.getDefault().post(new Runnable() {
                        @Override
                        public void run() {
                            update(evt);
                        }
                    });
                }

            }

            // Only the NetworkBits.Snmp key is acted on; any other property name leaves isDirty
            // false, and nothing is committed.
            private void update(final PropertyChangeEvent evt) {
                // get ConfigData

                final NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset();
                // get event information
                final String name = evt.getPropertyName();
                boolean isDirty = false;
                // are we currently in online config-mode?
                final boolean isConfigModeEnabled = (model instanceof SwitchDataModel)
                        && ((SwitchDataModel) model).isOnlineConfigModeEnabled();

                // The preset's threshold is swapped to THRESHOLD_UI_LOCAL_CHANGES just for the
                // setter call, and the earlier one is put back straight after.
                final Threshold oldThreshold = networkDataPreset.getThreshold();
                networkDataPreset.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

                if ("SystemConfigData.NetworkData.NetworkBits.Snmp".equals(name)) {
                    // Boolean.TRUE.equals maps a null or non-Boolean new value to false instead of
                    // throwing.
                    networkDataPreset.setSNMP(Boolean.TRUE.equals(evt.getNewValue()));
                    isDirty = true;
                }

                // Restored whether or not a setter ran, so the preset leaves this method with the
                // threshold it came in with.
                networkDataPreset.setThreshold(oldThreshold);

                // Example: with a plain TeraConfigDataModel, ticking the box sets SNMP and commits
                // at once; in online config mode the change is only recorded, not committed here.
                if (isDirty && !isConfigModeEnabled) {
                    // if we are not in config-mode commit changes to preset
                    model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
                }

            }
        });
    }

    /**
     * Builds one server tab in a grid. Column 0 holds rows 0 to 9, from Trap down to Remove
     * Extender; column 1 is a spacer; and column 2 holds rows 3 to 8, the device-event boxes. Each
     * widget is placed in serverPanel and also registered with formPanel, so that keyed
     * update/setEnabled calls and data-change events reach it.
     */
    private JPanel createSnmpTab(final DefaultFormPanel formPanel, final int index) {

        // Each call registers a new listener for the whole key list. Tab 0 and tab 1 thus listen
        // to the same names and are told apart only by the event index.
        model.addPropertyChangeListener(
                Arrays.asList(
                        "SystemConfigData.SnmpData.Address",
                        "SystemConfigData.SnmpData.Port",
                        "SystemConfigData.SnmpData.SnmpBits.Trap",
                        "SystemConfigData.SnmpData.SnmpBits.Status",
                        "SystemConfigData.SnmpData.SnmpBits.Temperature",
                        "SystemConfigData.SnmpData.SnmpBits.InsertBoard",
                        "SystemConfigData.SnmpData.SnmpBits.RemoveBoard",
                        "SystemConfigData.SnmpData.SnmpBits.InvalidBoard",
                        "SystemConfigData.SnmpData.SnmpBits.InsertExtender",
                        "SystemConfigData.SnmpData.SnmpBits.RemoveExtener",
                        "SystemConfigData.SnmpData.SnmpBits.SwitchCommand",
                        "SystemConfigData.SnmpData.SnmpBits.FanTray1",
                        "SystemConfigData.SnmpData.SnmpBits.FanTray2",
                        "SystemConfigData.SnmpData.SnmpBits.PowerSupply1",
                        "SystemConfigData.SnmpData.SnmpBits.PowerSupply2",
                        "SystemConfigData.SnmpData.SnmpBits.PowerSupply3"
                ),
                formUpdateListeners[index] = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        // Example: an indexed Address event with index 1 refreshes only the second
                        // tab, while index 0 goes to the first. Non-indexed events are dropped.
                        if (evt instanceof IndexedPropertyChangeEvent
                                && index == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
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

        // Snmp Version
        final boolean isSnmp = model.getConfigMetaData().isSnmpVersion();

        // Panel mit den ganzen Componenten befüllen und zuweisen
        final JPanel serverPanel = new JPanel(new GridBagLayout());
        // A top inset of 5 pixels separates the grid from the tab header.
        serverPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        // Trap Enabled
        ComponentPanel<CheckBox> cpChk;
        // The Trap checkbox at column 0, row 0 drives enablement: setSnmpTabFormEnabled makes
        // every other field in the tab depend on the stored trap flag.
        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.Trap"),
                ComponentFactory.createFormGridBagConstraint(0, 0, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        // Registration under the same key string is what lets
        // update("SystemConfigData.SnmpData.SnmpBits.Trap", ...) and setEnabled on formPanel find
        // this checkbox.
        formPanel.addComponent(cpChk, false);
        // Adresse
        final ComponentPanel<IPTextField> cpITf;
        serverPanel.add(cpITf = ComponentFactory.createIpTfComponent(getBundle(), "SystemConfigData.SnmpData.Address"),
                ComponentFactory.createFormGridBagConstraint(0, 1, 0.0));
        cpITf.setToolTipEnabled(true);
        formPanel.addComponent(cpITf, false);
        // Port
        final ComponentPanel<TextField> cptPort;
        serverPanel.add(cptPort = ComponentFactory.createTfComponent(getBundle(),
                "SystemConfigData.SnmpData.Port", -1, 152),
                ComponentFactory.createFormGridBagConstraint(0, 2, 0.0));
        // Same 0 to 65535 limit as the agent port; setSnmpTabFormEnabled disables this field and
        // update() fills it with 162.
        cptPort.getComponent().setDocument(new NumberRangeDocument(0, 65535));
        cptPort.setInfoVisible(false);
        formPanel.addComponent(cptPort, false);
        // Status
        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.Status"),
                ComponentFactory.createFormGridBagConstraint(0, 3, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        // Tempereture
        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.Temperature"),
                ComponentFactory.createFormGridBagConstraint(0, 4, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        // Insert Board
        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(isSnmp ? NbBundle.getBundle(JPanelNetwork.class) : getBundle(), "SystemConfigData.SnmpData.SnmpBits.InsertBoard"),
                ComponentFactory.createFormGridBagConstraint(0, 5, 0.0));
        // When isSnmp is true, the three board checkboxes take their texts from the JPanelNetwork
        // bundle instead of the SnmpData bundle; the other checkboxes always use getBundle().
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        // Remove Board
        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(isSnmp ? NbBundle.getBundle(JPanelNetwork.class) : getBundle(), "SystemConfigData.SnmpData.SnmpBits.RemoveBoard"),
                ComponentFactory.createFormGridBagConstraint(0, 6, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        // Invalid Board
        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(isSnmp ? NbBundle.getBundle(JPanelNetwork.class) : getBundle(), "SystemConfigData.SnmpData.SnmpBits.InvalidBoard"),
                ComponentFactory.createFormGridBagConstraint(0, 7, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        // Insert Extender
        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.InsertExtender"),
                ComponentFactory.createFormGridBagConstraint(0, 8, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        // Remove Extender
        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.RemoveExtener"),
                ComponentFactory.createFormGridBagConstraint(0, 9, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        // Spacer
        serverPanel.add(ComponentFactory.createSpacer(60), ComponentFactory.createFormGridBagConstraint(1, 0, 0.0));

        // Switch Command and both fan-tray boxes are only built when isSnmp is false. The update
        // and enable calls for those keys still go to formPanel, since update() and
        // setSnmpTabFormEnabled do not check isSnmp.
        if (!isSnmp) {
            // Command on Switch performed
            serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.SwitchCommand"),
                    ComponentFactory.createFormGridBagConstraint(2, 3, 1.0));
            cpChk.setToolTipEnabled(true);
            cpChk.setInfoVisible(false);
            formPanel.addComponent(cpChk, false);
            // Fan Tray 1
            serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.FanTray1"),
                    ComponentFactory.createFormGridBagConstraint(2, 4, 0.0));
            cpChk.setToolTipEnabled(true);
            cpChk.setInfoVisible(false);
            formPanel.addComponent(cpChk, false);
            // Fan Tray 2
            serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.FanTray2"),
                    ComponentFactory.createFormGridBagConstraint(2, 5, 0.0));
            cpChk.setToolTipEnabled(true);
            cpChk.setInfoVisible(false);
            formPanel.addComponent(cpChk, false);
        }
        // Power Supply
        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply1"),
                ComponentFactory.createFormGridBagConstraint(2, 6, 1.0));
        // Power Supply 1 carries the 1.0 argument, like Switch Command does in the other layout;
        // when isSnmp is true it is the first entry of column 2.
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        // Power Supply 2
        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply2"),
                ComponentFactory.createFormGridBagConstraint(2, 7, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);

        // Power Supply 3 at row 8 is built only when isSnmp is false, so with isSnmp column 2
        // holds just the two power-supply boxes.
        if (!isSnmp) {
            // Power Supply 3
            serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply3"),
                    ComponentFactory.createFormGridBagConstraint(2, 8, 0.0));
            cpChk.setToolTipEnabled(true);
            cpChk.setInfoVisible(false);
            formPanel.addComponent(cpChk, false);
        }

        // The grid panel, not formPanel, becomes the tab content.
        return serverPanel;
    }

    /**
     * Returns a new SaveResourceBundle around the SnmpData bundle on every call; callers do not
     * share one instance.
     */
    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SnmpData.class));
    }

    /**
     * Is called automatically, if the framework removes this panel from
     * component tree.
     *
     */
    @Override
    public void removeNotify() {

        // childs
        if (snmpForm1ChangeListener != null) {
            // Tab-form listeners go first; they are nulled so a second removeNotify skips them.
            snmpTabForm1.removeDataChangeListener(snmpForm1ChangeListener);
            snmpForm1ChangeListener = null;
        }
        if (snmpForm2ChangeListener != null) {
            snmpTabForm2.removeDataChangeListener(snmpForm2ChangeListener);
            snmpForm2ChangeListener = null;
        }

        // parent
        if (model != null) {
            // Removes every per-tab model listener that was registered, skipping slot 1 when no
            // second tab was built.
            for (int i = 0; i < formUpdateListeners.length; i++) {
                if (formUpdateListeners[i] != null) {
                    model.removePropertyChangeListener(formUpdateListeners[i]);
                    formUpdateListeners[i] = null;
                }
            }
            // These two listeners were created only in initComponent, and nothing in this class
            // registers them again, so a panel removed once stays detached.
            model.removePropertyChangeListener(enableListener);
            model.removePropertyChangeListener(updateListener);
            enableListener = null;
            updateListener = null;
            // Nulling the model makes later update() calls no-ops and stops this block from
            // running again.
            model = null;
        }

        // The superclass is notified last, after all of this class's own listeners are gone.
        super.removeNotify();
    }

    @Override
    public void update() {
        // A detached panel has no model to read, so the refresh is skipped completely.
        if (model == null) {
            return;
        }

        // get configuration data
        final SystemConfigData systemConfigData = this.model.getConfigData().getSystemConfigData();

        // Disable / Enable GUI for online config
        if (model instanceof TeraSwitchDataModel) {
            // Enablement for a TeraSwitchDataModel needs both online config mode and the SNMP
            // license. Example: online mode without a license disables the SNMP checkbox and both
            // tabs.
            final boolean isConfigModeEnabled = ((TeraSwitchDataModel) model).isOnlineConfigModeEnabled();
            final boolean hasLicenseSnmp = ((TeraSwitchDataModel) model).getLicenseData().hasLicenseSnmp();

            // Every other model type gets all controls enabled, with per-field trap checks still
            // done in setSnmpTabFormEnabled.
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Snmp", isConfigModeEnabled && hasLicenseSnmp);
            setSnmpTabFormEnabled(isConfigModeEnabled && hasLicenseSnmp);
        } else {
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Snmp", true);
            setSnmpTabFormEnabled(true);
        }
        // The agent port is always read-only, whatever branch was taken above.
        setEnabled("SystemConfigData.NetworkData.SnmpAgentPort", false);

        // The global checkbox is filled from the network preset, the same object the panel's
        // data-change listener writes to.
        update("SystemConfigData.NetworkData.NetworkBits.Snmp",
                systemConfigData.getNetworkDataPreset().isSNMP());
        // A fixed 161 is shown rather than a value from the model.
        update("SystemConfigData.NetworkData.SnmpAgentPort", 161);
        // Tab 1 values all come from SnmpData, matching the object its SnmpDataChangeListener
        // writes to.
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.Trap", systemConfigData.getSnmpData().isTrapEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.Address", systemConfigData.getSnmpData().getAddress());
        if (model.getConfigMetaData().getVersion() >= 196609) {
            // Both branches show the fixed port 162, so the model's port value is not displayed.
            snmpTabForm1.update("SystemConfigData.SnmpData.Port", 162);
        } else {
            snmpTabForm1.update("SystemConfigData.SnmpData.Port", 162);
        }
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

        // Tab 2 gets the same keys from SnmpData2, with the port again fixed at 162.
        if (snmpTabForm2 != null) {
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.Trap", systemConfigData.getSnmpData2().isTrapEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.Address", systemConfigData.getSnmpData2().getAddress());
            snmpTabForm2.update("SystemConfigData.SnmpData.Port", 162);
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
        }
    }

    /**
     * Sets the Snmp Components enabled.
     *
     */
    private void setSnmpTabFormEnabled(final boolean enabled) {
        // Reads config data through model, so it needs a live model; update() and the enable
        // listener are the only callers.
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        // The trap flag is read from the stored data, not from the checkbox, so fields follow what
        // has already been written to the model.
        final boolean trapsEnabled = systemConfigData.getSnmpData().isTrapEnabled();

        // The Trap checkbox follows only the outer flag, so it stays usable even while traps are
        // off, which lets them be switched back on.
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.Trap", enabled);
        // Example: enabled true with traps off leaves only the Trap checkbox usable; with traps
        // on, every field except Port becomes usable.
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.Address", enabled && trapsEnabled);
        if (model.getConfigMetaData().getVersion() >= 196609) {
            // Port is disabled in both version branches and never takes the enabled flag.
            snmpTabForm1.setEnabled("SystemConfigData.SnmpData.Port", false);
        } else {
            snmpTabForm1.setEnabled("SystemConfigData.SnmpData.Port", false);
        }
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

        if (snmpTabForm2 != null) {
            // Server 2 uses its own trap flag, so each tab can be active while the other is greyed
            // out.
            final boolean trapsEnabled2 = systemConfigData.getSnmpData2().isTrapEnabled();

            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.Trap", enabled);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.Address", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.Port", false);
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
        }
    }

    /**
     * Writes edits from one tab form into the SnmpData object given at construction, using the
     * same thread hop, threshold swap and commit rule as the panel's own data-change listener.
     */
    private final class SnmpDataChangeListener implements PropertyChangeListener {

        private final SnmpData snmpData;
        /**
         * Captured when the listener is built, so it stays usable after removeNotify nulls
         * SnmpPanel.this.model.
         */
        private final TeraConfigDataModel model = SnmpPanel.this.model;

        public SnmpDataChangeListener(final SnmpData snmpData) {
            this.snmpData = snmpData;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Runs on the TeraRequestProcessor thread, posting there when the event came from
            // another thread.
            if (TeraRequestProcessor.getDefault().isRequestProcessorThread()) {
                update(evt);
            } else {
                TeraRequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        update(evt);
                    }
                });
            }
        }

        /**
         * Maps each known key to its setter; an unknown key leaves isDirty false, so nothing is
         * committed.
         */
        private void update(final PropertyChangeEvent evt) {
            // get event information
            final String name = evt.getPropertyName();
            boolean isDirty = false;
            // are we currently in online config-mode?
            final boolean isConfigModeEnabled = (model instanceof SwitchDataModel)
                    && ((SwitchDataModel) model).isOnlineConfigModeEnabled();

            // The setters run under THRESHOLD_UI_LOCAL_CHANGES, and the earlier threshold is
            // restored right after the chain.
            final Threshold oldSnmpDataThreshold = this.snmpData.getThreshold();
            this.snmpData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

            if ("SystemConfigData.SnmpData.SnmpBits.Trap".equals(name)) {
                this.snmpData.setTrapEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.Address".equals(name)) {
                // The new Address value is cast straight to byte[], so the IP field must deliver
                // its value as a byte array.
                this.snmpData.setAddress((byte[]) evt.getNewValue());
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.Port".equals(name) && !"".equals(evt.getNewValue())) {
                this.snmpData.setPort(getInteger(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.Status".equals(name)) {
                this.snmpData.setStatusEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.Temperature".equals(name)) {
                this.snmpData.setTemperatureEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.InsertBoard".equals(name)) {
                this.snmpData.setInsertBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.RemoveBoard".equals(name)) {
                this.snmpData.setRemoveBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.InvalidBoard".equals(name)) {
                this.snmpData.setInvalidBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.InsertExtender".equals(name)) {
                this.snmpData.setInsertExtenderEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.RemoveExtener".equals(name)) {
                this.snmpData.setRemoveExtenderEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.SwitchCommand".equals(name)) {
                this.snmpData.setSwitchCommandEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.FanTray1".equals(name)) {
                this.snmpData.setFanTray1Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.FanTray2".equals(name)) {
                this.snmpData.setFanTray2Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply1".equals(name)) {
                this.snmpData.setPowerSupply1Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply2".equals(name)) {
                this.snmpData.setPowerSupply2Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply3".equals(name)) {
                this.snmpData.setPowerSupply3Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                isDirty = true;
            }

            // Restored on every path through the chain, including when no branch matched.
            this.snmpData.setThreshold(oldSnmpDataThreshold);

            // The commit goes through SystemConfigData as a whole, not through this SnmpData
            // object, and is skipped in online config mode, so there the edit stays only in the
            // data object.
            if (isDirty && !isConfigModeEnabled) {
                // if we are not in config-mode commit changes to preset
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }
        }
    }
}
