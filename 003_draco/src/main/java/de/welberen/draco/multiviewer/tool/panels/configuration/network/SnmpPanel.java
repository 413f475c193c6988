/*
 * Builds the SNMP settings form of the multiviewer network configuration: an agent section (SNMP
 * switch, agent port, SNMPv3 user, read-only community) and a tabbed pair of trap-receiver forms,
 * the first bound to SnmpData and the second to SnmpData2. Model changes reach the form through
 * property listeners that run the refresh on the Swing event thread. User edits go the other way
 * through data-change listeners on the MultiviewerRequestProcessor thread, which write the model
 * under a local-changes threshold and commit unless online config mode is on. update() refills
 * every field from the model and recomputes which fields are enabled. removeNotify detaches the
 * listeners and clears the model, after which update() returns at once.
 */
package de.welberen.draco.multiviewer.tool.panels.configuration.network;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.text.document.LengthLimitationDocument;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.datacontainer.NetworkData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SnmpData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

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
 * Field enabling follows two inputs. The model type and its online config mode gate the whole
 * form. The SNMP bit of NetworkDataPreset1 gates the community field. The Trap bit of each
 * SnmpData gates the rest of its tab.
 */
public class SnmpPanel extends DefaultFormPanel {
    /**
     * Key for the SNMPv3 user row. Its label comes from the JPanelNetwork bundle rather than the
     * SnmpData bundle, and the same key is used for update and setEnabled.
     */
    private static final String PROPERTY_SNMP_V3_USER = "SnmpPanel.Snmpv3";
    /**
     * Set to null in removeNotify. update() checks for that and does nothing afterwards.
     */
    private MultiviewerConfigDataModel model;
    private DefaultFormPanel snmpTabForm1;
    private DefaultFormPanel snmpTabForm2;
    /**
     * The listener fields keep the exact instances registered on the model or forms so that
     * removeNotify can remove them again.
     */
    private PropertyChangeListener updateListener;
    private PropertyChangeListener enableListener;
    private PropertyChangeListener snmpForm1ChangeListener;
    private PropertyChangeListener snmpForm2ChangeListener;
    /**
     * Slot 0 holds the model listener for the first trap tab and slot 1 the listener for the
     * second, matching the index passed to createSnmpTab.
     */
    private final PropertyChangeListener[] formUpdateListeners = new PropertyChangeListener[2];
    private final LookupModifiable lm;

    /**
     * Every listener is registered and every component built here, through initComponent. The
     * caller still has to invoke update() to fill the fields with model values.
     */
    public SnmpPanel(LookupModifiable lm, MultiviewerConfigDataModel model) {
        super();
        this.lm = lm;
        this.model = model;
        initComponent();
    }

    private void initComponent() {
        // Listens for changes of the SNMP switch in the model and mirrors them into this form. It
        // also re-evaluates the enabled state of the agent fields, because the read-only community
        // field depends on that switch.
        model.addPropertyChangeListener(Arrays.asList("SystemConfigData.NetworkData.NetworkBits.Snmp"), updateListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Only indexed events are handled, and plain PropertyChangeEvents for this name
                // are ignored. The form is refreshed directly when already on the event thread,
                // otherwise the same two calls are queued with invokeLater, so Swing components
                // are only touched on the event thread.
                if (evt instanceof IndexedPropertyChangeEvent) {
                    if (SwingUtilities.isEventDispatchThread()) {
                        update(evt.getPropertyName(), evt.getNewValue());
                        setSnmpAgentComponentsEnabled();
                    } else {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                update(evt.getPropertyName(), evt.getNewValue());
                                setSnmpAgentComponentsEnabled();
                            }
                        });
                    }
                }
            }
        });

        // Fires when a Trap bit changes, which decides whether the address, port and event boxes
        // of a tab may be edited. It only ever re-enables the tab forms, and only when the model
        // is not a SwitchDataModel or online config mode is on. setSnmpTabFormEnabled then reads
        // both Trap bits again.
        model.addPropertyChangeListener("SystemConfigData.SnmpData.SnmpBits.Trap", enableListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent pce) {
                boolean isConfigModeEnabled = model instanceof SwitchDataModel
                        && ((SwitchDataModel)model).isOnlineConfigModeEnabled();
                if (!(model instanceof SwitchDataModel) || isConfigModeEnabled) {
                    setSnmpTabFormEnabled(true);
                }
            }
        });


        addComponent(ComponentFactory.createTitledSeparator(Bundle.SnmpPanel_Group4()));

        addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.NetworkData.NetworkBits.Snmp"));

        // The agent port is shown but never editable (setSnmpAgentComponentsEnabled disables it),
        // and update() fills it with MultiviewerConstants.SNMP_AGENT_PORT. The NumberRangeDocument
        // still restricts its text to 0..65535.
        final ComponentPanel<TextField> cptPort = ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.NetworkData.SnmpAgentPort", -1, 152);
        addComponent(cptPort);
        cptPort.getComponent().setDocument(new NumberRangeDocument(0, 65535));
        cptPort.setInfoVisible(false);

        addComponent(ComponentFactory.createTfComponent(NbBundle.getBundle(JPanelNetwork.class), PROPERTY_SNMP_V3_USER, -1, 152));

        // The read-only community row exists only for configurations newer than Version.V0106. Its
        // text is capped at 16 characters by LengthLimitationDocument, and the data-change
        // listener below stores it via setROCommunity.
        if (model.getConfigMetaData().getVersion() > Version.V0106) {
            final ComponentPanel<TextField> cp = ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.SystemData.ROCommunity", -1, 152);
            addComponent(cp);
            cp.getComponent().setDocument(new LengthLimitationDocument(16));
        }

        // Both tab listeners are given their SnmpData object here, once. The first tab writes to
        // getSnmpData() and the second to getSnmpData2().
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        addComponent(ComponentFactory.createTitledSeparator(Bundle.SnmpPanel_Group5()));

        final JTabbedPane pane = new JTabbedPane();
        snmpTabForm1 = new DefaultFormPanel();
        // createSnmpTab must run before the matching addDataChangeListener because it builds the
        // components of the form panel and registers the model listener at the given index.
        pane.addTab(Bundle.SnmpPanel_Tab_SnmpServer1(), createSnmpTab(snmpTabForm1, 0));
        snmpTabForm1.addDataChangeListener(snmpForm1ChangeListener = new SnmpDataChangeListener(systemConfigData.getSnmpData()));
        snmpTabForm2 = new DefaultFormPanel();
        pane.addTab(Bundle.SnmpPanel_Tab_SnmpServer2(), createSnmpTab(snmpTabForm2, 1));
        snmpTabForm2.addDataChangeListener(snmpForm2ChangeListener = new SnmpDataChangeListener(systemConfigData.getSnmpData2()));
        addComponent(pane);

        // Handles edits on the agent section of this panel. Work is moved onto the
        // MultiviewerRequestProcessor thread when the event arrives on any other thread, so model
        // writes and commits run there rather than on the event thread.
        addDataChangeListener(new PropertyChangeListener() {
            // Copies the model reference when the listener is created, so an update already posted
            // to the request processor still has a model after removeNotify sets the outer field
            // to null.
            private final MultiviewerConfigDataModel model = SnmpPanel.this.model;

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (!MultiviewerRequestProcessor.getDefault(SnmpPanel.this.lm).isRequestProcessorThread()) {
                    MultiviewerRequestProcessor.getDefault(SnmpPanel.this.lm).post(new Runnable() {
                        @Override
                        public void run() {
                            update(evt);
                        }
                    });
                } else {
                    update(evt);
                }
            }

            // Applies the edit as a local UI change; it is committed right away unless online config mode is active.
            private void update(final PropertyChangeEvent evt) {
                // Edits go into NetworkDataPreset1, which is also the object
                // setSnmpAgentComponentsEnabled and update() read the SNMP bit from.
                final NetworkData networkDataPreset = systemConfigData.getNetworkDataPreset1();
                final String name = evt.getPropertyName();
                boolean commit = false;
                final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel)model).isOnlineConfigModeEnabled();
                // Both old thresholds are saved so that the setters below run with the
                // UI-local-changes threshold on NetworkData and SystemConfigData. The old values
                // are restored before any commit, whatever branch was taken.
                final Threshold oldThreshold = networkDataPreset.getThreshold();
                final Threshold oldThresholdSystem = systemConfigData.getThreshold();
                networkDataPreset.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
                systemConfigData.setThreshold(SystemConfigData.THRESHOLD_UI_LOCAL_CHANGES);

                // Only the SNMP switch and the read-only community mark the edit for commit. Other
                // property names change nothing, and the commit is skipped.
                if ("SystemConfigData.NetworkData.NetworkBits.Snmp".equals(name)) {
                    // Boolean.TRUE.equals maps null or any non-Boolean new value to false instead
                    // of throwing.
                    networkDataPreset.setSNMP(Boolean.TRUE.equals(evt.getNewValue()));
                    commit = true;
                } else if ("SystemConfigData.SystemData.ROCommunity".equals(name)) {
                    // String.valueOf turns a null new value into the text "null" rather than an
                    // empty string.
                    systemConfigData.setROCommunity(String.valueOf(evt.getNewValue()));
                    commit = true;
                }
                networkDataPreset.setThreshold(oldThreshold);
                systemConfigData.setThreshold(oldThresholdSystem);
                // In online config mode the values stay recorded under the local threshold and are
                // not committed here. Outside it both thresholds are committed on
                // SystemConfigData, one call for each.
                if (commit && !isConfigModeEnabled) {
                    model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
                    model.getConfigData().getSystemConfigData().commit(SystemConfigData.THRESHOLD_UI_LOCAL_CHANGES);
                }
            }
        });
    }


    /**
     * The community field is editable only while SNMP is switched on. For a
     * MultiviewerSwitchDataModel, online config mode must also be on: with SNMP on but config mode
     * off it stays disabled. The agent port and SNMPv3 user rows are always disabled because they
     * only display values.
     */
    private void setSnmpAgentComponentsEnabled() {
        final boolean enabled = model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isSNMP();
        if (model instanceof MultiviewerSwitchDataModel) {
            boolean isConfigModeEnabled = ((MultiviewerSwitchDataModel)model).isOnlineConfigModeEnabled();
            setEnabled("SystemConfigData.SystemData.ROCommunity", enabled && isConfigModeEnabled);
        } else {
            setEnabled("SystemConfigData.SystemData.ROCommunity", enabled);
        }
        setEnabled("SystemConfigData.NetworkData.SnmpAgentPort", false);
        setEnabled(PROPERTY_SNMP_V3_USER, false);
    }

    /**
     * Builds one trap-receiver tab. index 0 or 1 selects which model events the tab reacts to, and
     * formPanel receives every component so that update and setEnabled can address them by
     * property name.
     */
    private JPanel createSnmpTab(final DefaultFormPanel formPanel, final int index) {

        // The property names are the same for both tabs, so the event index is what tells the two
        // receivers apart.
        model.addPropertyChangeListener(Arrays.asList(
                "SystemConfigData.SnmpData.Address",
                "SystemConfigData.SnmpData.Port",
                "SystemConfigData.SnmpData.SnmpBits.Trap",
                "SystemConfigData.SnmpData.SnmpBits.SelectAll",
                "SystemConfigData.SnmpData.SnmpBits.Status",
                "SystemConfigData.SnmpData.SnmpBits.SwitchCommand",
                "SystemConfigData.SnmpData.SnmpBits.InsertOutput",
                "SystemConfigData.SnmpData.SnmpBits.RemoveOutput",
                "SystemConfigData.SnmpData.SnmpBits.VideoInputChanged",
                "SystemConfigData.SnmpData.SnmpBits.EdidChanged",
                "SystemConfigData.SnmpData.SnmpBits.PowerSupply1",
                "SystemConfigData.SnmpData.SnmpBits.PowerSupply2"
        ), formUpdateListeners[index] = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt instanceof IndexedPropertyChangeEvent) {
                    // An event with index 0 only refreshes the first tab and index 1 only the
                    // second. Events for other indexes and non-indexed events leave this tab
                    // untouched.
                    if (index == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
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
            }
        });

        final JPanel serverPanel = new JPanel(new GridBagLayout());
        serverPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        // y is incremented after each row, so the twelve rows take grid rows 0 to 11 in the order
        // added.
        int y = 0;

        ComponentPanel<CheckBox> cpChk;
        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.Trap"), ComponentFactory.createFormGridBagConstraint(0, y++, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        // Components are placed in serverPanel for layout but registered in formPanel with
        // addComponent(..., false), so the tab form can update and enable them by name.
        formPanel.addComponent(cpChk, false);

        ComponentPanel<IPTextField> cpITf;
        serverPanel.add(cpITf = ComponentFactory.createIpTfComponent(getBundle(), "SystemConfigData.SnmpData.Address"), ComponentFactory.createFormGridBagConstraint(0, y++, 0.0));
        cpITf.setToolTipEnabled(true);
        formPanel.addComponent(cpITf, false);

        final ComponentPanel<TextField> cptPort = ComponentFactory.createTfComponent(getBundle(), "SystemConfigData.SnmpData.Port", -1, 152);
        serverPanel.add(cptPort, ComponentFactory.createFormGridBagConstraint(0, y++, 0.0));
        cptPort.getComponent().setDocument(new NumberRangeDocument(0, 65535));
        cptPort.setInfoVisible(false);
        formPanel.addComponent(cptPort, false);

        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.SelectAll"), ComponentFactory.createFormGridBagConstraint(0, y++, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);

        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.Status"), ComponentFactory.createFormGridBagConstraint(0, y++, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);

        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.SwitchCommand"), ComponentFactory.createFormGridBagConstraint(0, y++, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);

        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.InsertOutput"), ComponentFactory.createFormGridBagConstraint(0, y++, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);

        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.RemoveOutput"), ComponentFactory.createFormGridBagConstraint(0, y++, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);

        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.VideoInputChanged"), ComponentFactory.createFormGridBagConstraint(0, y++, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);

        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.EdidChanged"), ComponentFactory.createFormGridBagConstraint(0, y++, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);

        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply1"), ComponentFactory.createFormGridBagConstraint(0, y++, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);

        serverPanel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply2"), ComponentFactory.createFormGridBagConstraint(0, y++, 1.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);

        return serverPanel;
    }

    /**
     * Builds a new SaveResourceBundle around the SnmpData bundle on each call. Labels for all
     * SnmpData and system keys come from that bundle.
     */
    private ResourceBundle getBundle() {
        return new SaveResourceBundle(NbBundle.getBundle(SnmpData.class));
    }

    @Override
    public void removeNotify() {
        if (snmpForm1ChangeListener != null) {
            snmpTabForm1.removeDataChangeListener(snmpForm1ChangeListener);
            snmpForm1ChangeListener = null;
        }
        if (snmpForm2ChangeListener != null) {
            snmpTabForm2.removeDataChangeListener(snmpForm2ChangeListener);
            snmpForm2ChangeListener = null;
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
            // enableListener and updateListener are removed without a null check, which relies on
            // the enclosing model != null check and on both being set in initComponent.
            model.removePropertyChangeListener(enableListener);
            model.removePropertyChangeListener(updateListener);
            enableListener = null;
            updateListener = null;
            model = null;
        }
        super.removeNotify();
    }

    @Override
    public void update() {
        if (model == null) {
            return;
        }
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

        if (model instanceof MultiviewerSwitchDataModel) {
            boolean isConfigModeEnabled = ((MultiviewerSwitchDataModel)model).isOnlineConfigModeEnabled();
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Snmp", isConfigModeEnabled);
            setSnmpTabFormEnabled(isConfigModeEnabled);
        } else {
            setEnabled("SystemConfigData.NetworkData.NetworkBits.Snmp", true);
            setSnmpTabFormEnabled(true);
        }

        // Must follow the block above: the SNMP switch and tabs get the general enabled state,
        // then the community, port and user rows get their own rules.
        setSnmpAgentComponentsEnabled();


        update("SystemConfigData.SystemData.ROCommunity", systemConfigData.getROCommunity());
        update("SystemConfigData.NetworkData.NetworkBits.Snmp", systemConfigData.getNetworkDataPreset1().isSNMP());
        update("SystemConfigData.NetworkData.SnmpAgentPort", MultiviewerConstants.SNMP_AGENT_PORT);
        // Shows the name of the first user in getUserDatas() that has the SNMP right. With no such
        // user, or an empty list, the not-configured label is shown instead.
        String snmpv3UserName = Bundle.SnmpPanel_notconfigured();
        if (model != null) {
            for (final UserData userData : model.getConfigData().getUserDatas()) {
                if (userData.hasRightSNMP()) {
                    snmpv3UserName = userData.getName();
                    break;
                }
            }
        }
        update(PROPERTY_SNMP_V3_USER, snmpv3UserName);

        // Each tab is filled from its own SnmpData object, the first from getSnmpData() and the
        // second from getSnmpData2(). Every property of a tab is pushed, including SelectAll as
        // stored in the model.
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.Trap", systemConfigData.getSnmpData().isTrapEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.Address", systemConfigData.getSnmpData().getAddress());
        snmpTabForm1.update("SystemConfigData.SnmpData.Port", systemConfigData.getSnmpData().getPort());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.SelectAll", systemConfigData.getSnmpData().isSelectAllEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.Status", systemConfigData.getSnmpData().isStatusEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", systemConfigData.getSnmpData().isSwitchCommandEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.InsertOutput", systemConfigData.getSnmpData().isInsertOutputEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.RemoveOutput", systemConfigData.getSnmpData().isRemoveOutputEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.VideoInputChanged", systemConfigData.getSnmpData().isVideoInputChangedEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.EdidChanged", systemConfigData.getSnmpData().isEdidChangedEnabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", systemConfigData.getSnmpData().isPowerSupply1Enabled());
        snmpTabForm1.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", systemConfigData.getSnmpData().isPowerSupply2Enabled());

        if (snmpTabForm2 != null) {
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.Trap", systemConfigData.getSnmpData2().isTrapEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.Address", systemConfigData.getSnmpData2().getAddress());
            snmpTabForm2.update("SystemConfigData.SnmpData.Port", systemConfigData.getSnmpData2().getPort());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.SelectAll", systemConfigData.getSnmpData2().isSelectAllEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.Status", systemConfigData.getSnmpData2().isStatusEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", systemConfigData.getSnmpData2().isSwitchCommandEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.InsertOutput", systemConfigData.getSnmpData2().isInsertOutputEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.RemoveOutput", systemConfigData.getSnmpData2().isRemoveOutputEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.VideoInputChanged", systemConfigData.getSnmpData2().isVideoInputChangedEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.EdidChanged", systemConfigData.getSnmpData2().isEdidChangedEnabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", systemConfigData.getSnmpData2().isPowerSupply1Enabled());
            snmpTabForm2.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", systemConfigData.getSnmpData2().isPowerSupply2Enabled());
        }
    }

    /**
     * enabled switches the Trap box of each tab. Every other field in a tab also needs that tab's
     * own Trap bit from the model. Example: enabled true and SnmpData trap off gives an editable
     * Trap box with address, port and event boxes greyed out.
     */
    private void setSnmpTabFormEnabled(final boolean enabled) {
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        final boolean trapsEnabled = systemConfigData.getSnmpData().isTrapEnabled();
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.Trap", enabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.Address", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.Port", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.SelectAll", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.Status", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertOutput", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveOutput", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.VideoInputChanged", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.EdidChanged", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", enabled && trapsEnabled);
        snmpTabForm1.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", enabled && trapsEnabled);

        if (snmpTabForm2 != null) {
            final boolean trapsEnabled2 = systemConfigData.getSnmpData2().isTrapEnabled();
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.Trap", enabled);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.Address", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.Port", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.SelectAll", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.Status", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertOutput", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveOutput", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.VideoInputChanged", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.EdidChanged", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", enabled && trapsEnabled2);
            snmpTabForm2.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", enabled && trapsEnabled2);
        }
    }

    /**
     * Port values arrive either as text from the field or as an Integer. "161" is parsed to 161
     * and Integer 161 is unboxed to 161. The caller keeps the empty string away because
     * parseInt("") would throw NumberFormatException.
     */
    private static int getIntValue(final Object value) {
        return value instanceof String ? Integer.parseInt(String.valueOf(value)) : ((Integer)value).intValue();
    }

    /**
     * Writes edits from one trap tab into the SnmpData it was created with. It keeps a copy of the
     * model reference for the same reason as the agent listener above.
     */
    private final class SnmpDataChangeListener implements PropertyChangeListener {
        private final SnmpData snmpData;
        private final MultiviewerConfigDataModel model = SnmpPanel.this.model;

        SnmpDataChangeListener(final SnmpData snmpData) {
            this.snmpData = snmpData;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Like the agent listener, it runs the write on the MultiviewerRequestProcessor
            // thread, posting it there if the event came from another thread.
            if (!MultiviewerRequestProcessor.getDefault(SnmpPanel.this.lm).isRequestProcessorThread()) {
                MultiviewerRequestProcessor.getDefault(SnmpPanel.this.lm).post(() -> update(evt));
            } else {
                update(evt);
            }
        }

        private void update(final PropertyChangeEvent evt) {
            final String name = evt.getPropertyName();
            boolean commit = false;
            final boolean isConfigModeEnabled = model instanceof SwitchDataModel && ((SwitchDataModel)model).isOnlineConfigModeEnabled();
            // Only the threshold of this SnmpData is swapped to the local-changes value, and it is
            // restored before validateTraps and the commit.
            final Threshold oldSnmpDataThreshold = snmpData.getThreshold();
            snmpData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);

            if ("SystemConfigData.SnmpData.SnmpBits.Trap".equals(name)) {
                snmpData.setTrapEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.Address".equals(name)) {
                // The address is handed over as the byte array from the IP field without
                // conversion. A value that is not a byte[] would throw ClassCastException here.
                snmpData.setAddress((byte[])evt.getNewValue());
                commit = true;
            } else if ("SystemConfigData.SnmpData.Port".equals(name) && !"".equals(evt.getNewValue())) {
                snmpData.setPort(getIntValue(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.SelectAll".equals(name)) {
                // SelectAll copies its state into all nine event bits through setTrapsEnabled
                // rather than setting one flag.
                setTrapsEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.Status".equals(name)) {
                snmpData.setStatusEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.SwitchCommand".equals(name)) {
                snmpData.setSwitchCommandEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.InsertOutput".equals(name)) {
                snmpData.setInsertOutputEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.RemoveOutput".equals(name)) {
                snmpData.setRemoveOutputEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.VideoInputChanged".equals(name)) {
                snmpData.setVideoInputChangedEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.EdidChanged".equals(name)) {
                snmpData.setEdidChangedEnabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply1".equals(name)) {
                snmpData.setPowerSupply1Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply2".equals(name)) {
                snmpData.setPowerSupply2Enabled(Boolean.TRUE.equals(evt.getNewValue()));
                commit = true;
            }
            // validateTraps runs after the threshold has been restored, for every event including
            // names that matched no branch. Its SelectAll write therefore happens under the
            // restored threshold.
            snmpData.setThreshold(oldSnmpDataThreshold);
            validateTraps();
            // Only NetworkData.THRESHOLD_UI_LOCAL_CHANGES is committed, the same threshold set on
            // snmpData above, and again only outside online config mode.
            if (commit && !isConfigModeEnabled) {
                model.getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
            }

        }

        /**
         * Sets SelectAll and the eight individual event bits to the same value. The Trap bit
         * itself is left unchanged.
         */
        private void setTrapsEnabled(final boolean enabled) {
            snmpData.setSelectAllEnabled(enabled);
            snmpData.setStatusEnabled(enabled);
            snmpData.setSwitchCommandEnabled(enabled);
            snmpData.setInsertOutputEnabled(enabled);
            snmpData.setRemoveOutputEnabled(enabled);
            snmpData.setVideoInputChangedEnabled(enabled);
            snmpData.setEdidChangedEnabled(enabled);
            snmpData.setPowerSupply1Enabled(enabled);
            snmpData.setPowerSupply2Enabled(enabled);
        }

        /**
         * SelectAll is recomputed as the AND of the eight event bits. Example: after SelectAll was
         * ticked all eight are true and it stays true. Unticking Status then makes it false.
         * Ticking Status again with the other seven on turns it true without a SelectAll click.
         */
        private void validateTraps() {
            final boolean enabled = snmpData.isStatusEnabled()
                    && snmpData.isSwitchCommandEnabled()
                    && snmpData.isInsertOutputEnabled()
                    && snmpData.isRemoveOutputEnabled()
                    && snmpData.isVideoInputChangedEnabled()
                    && snmpData.isEdidChangedEnabled()
                    && snmpData.isPowerSupply1Enabled()
                    && snmpData.isPowerSupply2Enabled();
            snmpData.setSelectAllEnabled(enabled);
        }
    }

}
