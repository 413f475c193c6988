/*
 * Builds a tabbed network configuration panel with a general tab (DHCP, address, netmask, gateway,
 * two service flags and internal log levels), a syslog tab and an SNMP tab, and keeps it in step
 * with the model in both directions. Each create method registers model property-change listeners
 * that push model values and enable states into its form, and registers this panel as the form's
 * data-change listener so user edits come back through propertyChange. propertyChange writes the
 * edit into NetworkData, SyslogData, SnmpData or SystemConfigData under a temporary threshold, and
 * commits unless online config mode is on. updateImpl recomputes every enabled state from the
 * preset flags, online config mode and license data, then reloads all values. initComponent must
 * assign all three form fields before updateImpl or createButtonPanel can do any work, and a
 * license lookup listener adds the optional tabs later if a license shows up after construction.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration;

import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.CheckBox;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.IPTextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SnmpData;
import de.welberen.draco.tera.datamodel.datacontainer.SyslogData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.GridBagLayout;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.jdesktop.swingx.HorizontalLayout;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

/**
 * Acts as the single sink for user edits: each of the three forms is given this instance through
 * addDataChangeListener, so any edit in any tab ends up in propertyChange, which tells them apart
 * only by the property name carried in the event.
 */
final class JPanelNetwork extends AbstractConfigPanel implements PropertyChangeListener {

    /**
     * Panel identifier handed to the superclass constructor together with the bundle key of the
     * panel title.
     */
    public static final String NAME = "SYSTEM_NETWORK";
    /**
     * Assigned in initComponent from createGeneralPanel; updateImpl does nothing while this or
     * either of the other two form fields is still null, and createButtonPanel passes all three
     * forms to the button panel.
     */
    private DefaultFormPanel generalForm;
    /**
     * Assigned in initComponent before any tab decision, so the form exists even when no syslog
     * license is present and the lookup listener can later add it as a tab without rebuilding it.
     */
    private DefaultFormPanel syslogForm;
    private DefaultFormPanel snmpForm;
    /**
     * Kept in a field so the lookup result, and the listener attached to it in initComponent, stay
     * referenced for as long as the panel exists.
     */
    private Lookup.Result<LicenseFeatureProvider> lrLicense;
    /**
     * Together with syslogTabAdded, guarantees each optional tab is added to the tabbed pane at
     * most once; neither flag is ever reset, so a tab stays visible even if the license later goes
     * away.
     */
    private boolean snmpTabAdded = false;
    private boolean syslogTabAdded = false;

    /**
     * Only forwards the panel name, the title bundle key and the lookup to the superclass; forms,
     * tabs and listeners are built in initComponent.
     */
    public JPanelNetwork(LookupModifiable lookupModifiable) {
        super(NAME, "SystemConfigData.NetworkData.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        // Local pane is captured by the lookup listener below, which appends tabs to it after
        // initComponent has returned.
        final JTabbedPane pane = new JTabbedPane();
        // The common tab is always added first and unconditionally; the assignment inside the call
        // stores the form in generalForm at the same time.
        pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "SystemConfigData.NetworkData.Tab.Common"), generalForm = createGeneralPanel());
        // Both flags default to true so that a model which is not a TeraSwitchDataModel gets every
        // tab, since the license check below only applies to that model type.
        boolean hasLicenseSnmp = true;
        boolean hasLicenseSyslog = true;
        // Both optional forms are created before the license check, so updateImpl's null guard
        // passes and the forms can be shown later; creating them also registers their model
        // listeners even when their tab is hidden.
        syslogForm = createSyslogPanel(); 
        snmpForm = createSnmpPanel();
        // For a TeraSwitchDataModel the optional tabs depend on license data. Example: SNMP
        // licensed but syslog not gives tabs Common and Snmp; if the syslog license appears later
        // the listener appends Syslog after Snmp, so tab order depends on when licenses arrive.
        if (getModel() instanceof TeraSwitchDataModel) {
            hasLicenseSnmp = ((TeraSwitchDataModel)getModel()).getLicenseData().hasLicenseSnmp();
            hasLicenseSyslog = ((TeraSwitchDataModel)getModel()).getLicenseData().hasLicenseSyslog();
            if (hasLicenseSyslog) {
                pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "SystemConfigData.NetworkData.Tab.Syslog"), syslogForm); 
                syslogTabAdded = true;
            }
            if (hasLicenseSnmp) {
                pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "SystemConfigData.NetworkData.Tab.Snmp"), snmpForm);
                snmpTabAdded = true;
            }
        } else {
            pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "SystemConfigData.NetworkData.Tab.Syslog"), syslogForm); 
            syslogTabAdded = true;
            pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "SystemConfigData.NetworkData.Tab.Snmp"), snmpForm);
            snmpTabAdded = true;
        }
        // Watches LicenseFeatureProvider instances in the panel's lookup; the listener ignores the
        // event contents and re-reads the license flags from the model each time the result
        // changes.
        lrLicense = getLookupModifiable().getLookup().lookupResult(LicenseFeatureProvider.class);
        lrLicense.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                // Only adds missing tabs and never removes one; a model that is not a
                // TeraSwitchDataModel already has both tabs, so the listener has nothing to do for
                // it.
                if (getModel() instanceof TeraSwitchDataModel) {
                    boolean hasLicenseSyslog = ((TeraSwitchDataModel)getModel()).getLicenseData().hasLicenseSyslog();
                    // Checks syslogTabAdded so repeated lookup changes with the license still
                    // present do not add a second Syslog tab.
                    if (hasLicenseSyslog && !syslogTabAdded) {
                        pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "SystemConfigData.NetworkData.Tab.Syslog"), syslogForm);
                        syslogTabAdded = true;
                    }
                    boolean hasLicenseSnmp = ((TeraSwitchDataModel)getModel()).getLicenseData().hasLicenseSnmp();
                    if (hasLicenseSnmp && !snmpTabAdded) {
                        pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "SystemConfigData.NetworkData.Tab.Snmp"), snmpForm);
                        snmpTabAdded = true;
                    }
                }
            }
        });
        // Superclass initialisation runs only after all three forms and the tab set exist, then
        // the tabbed pane is wrapped in a scroll pane as the content; updateImpl comes last so the
        // freshly built forms show the model's current values and enable states.
        super.initComponent();
        setContentContainer(new JScrollPane(pane));
        updateImpl();
    }

    @Override
    public void updateImpl() {
        // Guards calls that arrive before initComponent has assigned all three forms or while no
        // model is attached; in that case nothing is touched.
        if (getModel() == null || generalForm == null || syslogForm == null || snmpForm == null) {
            return;
        }
        // The three preset flags are read once and reused by both branches; DHCP on greys out the
        // manual address fields, while syslog or SNMP off greys out their detail fields.
        boolean isDhcp = getModel().getConfigData().getSystemConfigData().getNetworkDataPreset().isDhcp();
        boolean isSyslog = getModel().getConfigData().getSystemConfigData().getNetworkDataPreset().isSyslog();
        boolean isSnmp = getModel().getConfigData().getSystemConfigData().getNetworkDataPreset().isSNMP();
        // In the TeraSwitchDataModel branch every control also needs online config mode, and the
        // syslog and SNMP controls additionally need their license. Example: config mode on, DHCP
        // true, syslog licensed and enabled gives DHCP checkbox enabled, address, netmask and
        // gateway disabled, all syslog fields enabled.
        if (getModel() instanceof TeraSwitchDataModel) {
            boolean isConfigModeEnabled = ((TeraSwitchDataModel) getModel()).isOnlineConfigModeEnabled();
            boolean hasLicenseSnmp = ((TeraSwitchDataModel) getModel()).getLicenseData().hasLicenseSnmp();
            boolean hasLicenseSyslog = ((TeraSwitchDataModel) getModel()).getLicenseData().hasLicenseSyslog();
            generalForm.setEnabled("SystemConfigData.NetworkData.NetworkBits.Dhcp", isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.NetworkData.Address", !isDhcp && isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.NetworkData.Netmask", !isDhcp && isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.NetworkData.Gateway", !isDhcp && isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.NetworkData.NetworkBits.Draco", isConfigModeEnabled);
            generalForm.setEnabled("SystemConfigData.NetworkData.NetworkBits.Ftp", isConfigModeEnabled);
            generalForm.setEnabled("SystemData.InternalLogLevel.Debug", isConfigModeEnabled);
            generalForm.setEnabled("SystemData.InternalLogLevel.Info", isConfigModeEnabled);
            generalForm.setEnabled("SystemData.InternalLogLevel.Notice", isConfigModeEnabled);
            generalForm.setEnabled("SystemData.InternalLogLevel.Warning", isConfigModeEnabled);
            generalForm.setEnabled("SystemData.InternalLogLevel.Error", isConfigModeEnabled);
            // The syslog on/off checkbox itself only needs config mode and the license; the
            // address and level checkboxes below also need isSyslog, so turning syslog off leaves
            // just the checkbox usable.
            syslogForm.setEnabled("SystemConfigData.NetworkData.NetworkBits.Syslog", isConfigModeEnabled && hasLicenseSyslog);
            syslogForm.setEnabled("SystemConfigData.SyslogData.Address", isSyslog && isConfigModeEnabled && hasLicenseSyslog);
            syslogForm.setEnabled("SystemConfigData.SyslogData.SysLevel", isSyslog && isConfigModeEnabled && hasLicenseSyslog);
            syslogForm.setEnabled("SystemConfigData.SyslogData.SysLevel.Debug", isSyslog && isConfigModeEnabled && hasLicenseSyslog);
            syslogForm.setEnabled("SystemConfigData.SyslogData.SysLevel.Info", isSyslog && isConfigModeEnabled && hasLicenseSyslog);
            syslogForm.setEnabled("SystemConfigData.SyslogData.SysLevel.Notice", isSyslog && isConfigModeEnabled && hasLicenseSyslog);
            syslogForm.setEnabled("SystemConfigData.SyslogData.SysLevel.Warning", isSyslog && isConfigModeEnabled && hasLicenseSyslog);
            syslogForm.setEnabled("SystemConfigData.SyslogData.SysLevel.Error", isSyslog && isConfigModeEnabled && hasLicenseSyslog);
            // Same pattern as syslog: the SNMP flag checkbox needs config mode and the SNMP
            // license, and every SNMP detail control below additionally requires isSNMP from the
            // network preset.
            snmpForm.setEnabled("SystemConfigData.NetworkData.NetworkBits.Snmp", isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.Address", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.Trap", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.Status", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.Temperature", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertBoard", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveBoard", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.InvalidBoard", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertExtender", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveExtener", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray1", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray2", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply3", isSnmp && isConfigModeEnabled && hasLicenseSnmp);
        } else {
            generalForm.setEnabled("SystemConfigData.NetworkData.NetworkBits.Dhcp", true);
            generalForm.setEnabled("SystemConfigData.NetworkData.Address", !isDhcp);
            generalForm.setEnabled("SystemConfigData.NetworkData.Netmask", !isDhcp);
            generalForm.setEnabled("SystemConfigData.NetworkData.Gateway", !isDhcp);
            generalForm.setEnabled("SystemConfigData.NetworkData.NetworkBits.Draco", true);
            generalForm.setEnabled("SystemConfigData.NetworkData.NetworkBits.Ftp", true);
            generalForm.setEnabled("SystemData.InternalLogLevel.Debug", true);
            generalForm.setEnabled("SystemData.InternalLogLevel.Info", true);
            generalForm.setEnabled("SystemData.InternalLogLevel.Notice", true);
            generalForm.setEnabled("SystemData.InternalLogLevel.Warning", true);
            generalForm.setEnabled("SystemData.InternalLogLevel.Error", true);
            syslogForm.setEnabled("SystemConfigData.NetworkData.NetworkBits.Syslog", true);
            syslogForm.setEnabled("SystemConfigData.SyslogData.Address", isSyslog);
            syslogForm.setEnabled("SystemConfigData.SyslogData.SysLevel.Debug", isSyslog);
            syslogForm.setEnabled("SystemConfigData.SyslogData.SysLevel.Info", isSyslog);
            syslogForm.setEnabled("SystemConfigData.SyslogData.SysLevel.Notice", isSyslog);
            syslogForm.setEnabled("SystemConfigData.SyslogData.SysLevel.Warning", isSyslog);
            syslogForm.setEnabled("SystemConfigData.SyslogData.SysLevel.Error", isSyslog);
            snmpForm.setEnabled("SystemConfigData.NetworkData.NetworkBits.Snmp", true);
            snmpForm.setEnabled("SystemConfigData.SnmpData.Address", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.Trap", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.Status", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.Temperature", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertBoard", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveBoard", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.InvalidBoard", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertExtender", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveExtener", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray1", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray2", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", isSnmp);
            snmpForm.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply3", isSnmp);
        }
        // Values are pushed into the forms after the enable pass; addresses come from the network
        // preset, syslog data and SNMP data, and the log level flags straight from
        // SystemConfigData.
        SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
        // Reuses the isDhcp value read at the start, so the checkbox and the enable state computed
        // above come from the same read of the preset.
        generalForm.update("SystemConfigData.NetworkData.NetworkBits.Dhcp", isDhcp);
        generalForm.update("SystemConfigData.NetworkData.Address", systemConfigData.getNetworkDataPreset().getAddress());
        generalForm.update("SystemConfigData.NetworkData.Gateway", systemConfigData.getNetworkDataPreset().getGateway());
        generalForm.update("SystemConfigData.NetworkData.Netmask", systemConfigData.getNetworkDataPreset().getNetmask());
        generalForm.update("SystemConfigData.NetworkData.NetworkBits.Draco", systemConfigData.getNetworkDataPreset().isDraco());
        generalForm.update("SystemConfigData.NetworkData.NetworkBits.Ftp", systemConfigData.getNetworkDataPreset().isFTP());
        generalForm.update("SystemData.InternalLogLevel.Debug", systemConfigData.isInternalLogLevelDebug());
        generalForm.update("SystemData.InternalLogLevel.Info", systemConfigData.isInternalLogLevelInfo());
        generalForm.update("SystemData.InternalLogLevel.Notice", systemConfigData.isInternalLogLevelNotice());
        generalForm.update("SystemData.InternalLogLevel.Warning", systemConfigData.isInternalLogLevelWarning());
        generalForm.update("SystemData.InternalLogLevel.Error", systemConfigData.isInternalLogLevelError());
        syslogForm.update("SystemConfigData.NetworkData.NetworkBits.Syslog", systemConfigData.getNetworkDataPreset().isSyslog());
        syslogForm.update("SystemConfigData.SyslogData.Address", systemConfigData.getSyslogData().getAddress());
        syslogForm.update("SystemConfigData.SyslogData.SysLevel.Debug", systemConfigData.getSyslogData().isSysLevelDebug());
        syslogForm.update("SystemConfigData.SyslogData.SysLevel.Info", systemConfigData.getSyslogData().isSysLevelInfo());
        syslogForm.update("SystemConfigData.SyslogData.SysLevel.Notice", systemConfigData.getSyslogData().isSysLevelNotice());
        syslogForm.update("SystemConfigData.SyslogData.SysLevel.Warning", systemConfigData.getSyslogData().isSysLevelWarning());
        syslogForm.update("SystemConfigData.SyslogData.SysLevel.Error", systemConfigData.getSyslogData().isSysLevelError());
        snmpForm.update("SystemConfigData.NetworkData.NetworkBits.Snmp", systemConfigData.getNetworkDataPreset().isSNMP());
        snmpForm.update("SystemConfigData.SnmpData.Address", systemConfigData.getSnmpData().getAddress());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.Trap", systemConfigData.getSnmpData().isTrapEnabled());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.Status", systemConfigData.getSnmpData().isStatusEnabled());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.Temperature", systemConfigData.getSnmpData().isTemperatureEnabled());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.InsertBoard", systemConfigData.getSnmpData().isInsertBoardEnabled());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.RemoveBoard", systemConfigData.getSnmpData().isRemoveBoardEnabled());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.InvalidBoard", systemConfigData.getSnmpData().isInvalidBoardEnabled());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.InsertExtender", systemConfigData.getSnmpData().isInsertExtenderEnabled());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.RemoveExtener", systemConfigData.getSnmpData().isRemoveExtenderEnabled());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", systemConfigData.getSnmpData().isSwitchCommandEnabled());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.FanTray1", systemConfigData.getSnmpData().isFanTray1Enabled());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.FanTray2", systemConfigData.getSnmpData().isFanTray2Enabled());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", systemConfigData.getSnmpData().isPowerSupply1Enabled());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", systemConfigData.getSnmpData().isPowerSupply2Enabled());
        snmpForm.update("SystemConfigData.SnmpData.SnmpBits.PowerSupply3", systemConfigData.getSnmpData().isPowerSupply3Enabled());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // All four data objects are fetched afresh on every call, so edits go to whatever system
        // configuration the model holds at that moment.
        SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
        NetworkData networkData = systemConfigData.getNetworkDataPreset();
        SyslogData syslogData = systemConfigData.getSyslogData();
        SnmpData snmpData = systemConfigData.getSnmpData();
        String name = evt.getPropertyName();
        // Stays true for every recognised property name; only the final else clears it, so an
        // unknown name changes nothing and triggers no commit.
        boolean update = true;
        // Online config mode is only read from SwitchDataModel instances; for any other model it
        // counts as off, so every recognised edit is committed immediately.
        boolean isConfigModeEnabled = (getModel() instanceof SwitchDataModel) && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
        // Each of the four objects has its current threshold saved and replaced by
        // THRESHOLD_UI_LOCAL_CHANGES, so the setter below records its change at that threshold;
        // the saved thresholds are put back once the setter has run.
        final Threshold oldThreshold = networkData.getThreshold();
        networkData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        final Threshold oldSyslogDataThreshold = syslogData.getThreshold();
        syslogData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        final Threshold oldSnmpDataThreshold = snmpData.getThreshold();
        snmpData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        final Threshold oldSystemConfigDataThreshold = systemConfigData.getThreshold();
        systemConfigData.setThreshold(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        if ("SystemConfigData.NetworkData.NetworkBits.Dhcp".equals(name)) {
            // Boolean.TRUE.equals turns a null or non-Boolean new value into false instead of
            // failing, so the flag is set only when the form sends exactly Boolean.TRUE.
            networkData.setDhcp(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.NetworkData.Address".equals(name)) {
            // IP address fields deliver their value as a byte array; a new value of any other
            // non-null type makes this cast throw ClassCastException.
            networkData.setAddress((byte[]) evt.getNewValue());
        } else if ("SystemConfigData.NetworkData.Gateway".equals(name)) {
            networkData.setGateway((byte[]) evt.getNewValue());
        } else if ("SystemConfigData.NetworkData.Netmask".equals(name)) {
            networkData.setNetmask((byte[]) evt.getNewValue());
        } else if ("SystemConfigData.NetworkData.NetworkBits.Draco".equals(name)) {
            networkData.setDraco(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.NetworkData.NetworkBits.Ftp".equals(name)) {
            networkData.setFTP(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.NetworkData.NetworkBits.Snmp".equals(name)) {
            networkData.setSNMP(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.NetworkData.NetworkBits.Syslog".equals(name)) {
            networkData.setSyslog(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SyslogData.Address".equals(name)) {
            syslogData.setAddress((byte[]) evt.getNewValue());
        } else if ("SystemConfigData.SyslogData.SysLevel.Debug".equals(name)) {
            syslogData.setSysLevelDebug(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SyslogData.SysLevel.Info".equals(name)) {
            syslogData.setSysLevelInfo(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SyslogData.SysLevel.Notice".equals(name)) {
            syslogData.setSysLevelNotice(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SyslogData.SysLevel.Warning".equals(name)) {
            syslogData.setSysLevelWarning(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SyslogData.SysLevel.Error".equals(name)) {
            syslogData.setSysLevelError(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.Address".equals(name)) {
            snmpData.setAddress((byte[]) evt.getNewValue());
        } else if ("SystemConfigData.SnmpData.SnmpBits.Trap".equals(name)) {
            snmpData.setTrapEnabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.SnmpBits.Status".equals(name)) {
            snmpData.setStatusEnabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.SnmpBits.Temperature".equals(name)) {
            snmpData.setTemperatureEnabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.SnmpBits.InsertBoard".equals(name)) {
            snmpData.setInsertBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.SnmpBits.RemoveBoard".equals(name)) {
            snmpData.setRemoveBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.SnmpBits.InvalidBoard".equals(name)) {
            snmpData.setInvalidBoardEnabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.SnmpBits.InsertExtender".equals(name)) {
            snmpData.setInsertExtenderEnabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.SnmpBits.RemoveExtener".equals(name)) {
            snmpData.setRemoveExtenderEnabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.SnmpBits.SwitchCommand".equals(name)) {
            snmpData.setSwitchCommandEnabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.SnmpBits.FanTray1".equals(name)) {
            snmpData.setFanTray1Enabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.SnmpBits.FanTray2".equals(name)) {
            snmpData.setFanTray2Enabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply1".equals(name)) {
            snmpData.setPowerSupply1Enabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply2".equals(name)) {
            snmpData.setPowerSupply2Enabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemConfigData.SnmpData.SnmpBits.PowerSupply3".equals(name)) {
            snmpData.setPowerSupply3Enabled(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemData.InternalLogLevel.Debug".equals(name)) {
            // The internal log level flags live directly on SystemConfigData rather than on the
            // network preset, which is why that object's threshold is switched as well.
            systemConfigData.setInternalLogLevelDebug(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemData.InternalLogLevel.Info".equals(name)) {
            systemConfigData.setInternalLogLevelInfo(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemData.InternalLogLevel.Notice".equals(name)) {
            systemConfigData.setInternalLogLevelNotice(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemData.InternalLogLevel.Warning".equals(name)) {
            systemConfigData.setInternalLogLevelWarning(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("SystemData.InternalLogLevel.Error".equals(name)) {
            systemConfigData.setInternalLogLevelError(Boolean.TRUE.equals(evt.getNewValue()));
        } else {
            // Any other property name, such as the label keys used for the level rows, falls
            // through here and leaves all four objects unchanged.
            update = false;
        }
        // Restores the thresholds saved before the setter, so later writers to these objects use
        // their own threshold again instead of the UI-local one.
        networkData.setThreshold(oldThreshold);
        syslogData.setThreshold(oldSyslogDataThreshold);
        snmpData.setThreshold(oldSnmpDataThreshold);
        systemConfigData.setThreshold(oldSystemConfigDataThreshold);
        // Commits only recognised edits and only when online config mode is off; in online config
        // mode the change stays uncommitted after this method returns.
        if (update && !isConfigModeEnabled) {
            // Commits at THRESHOLD_UI_LOCAL_CHANGES, the same threshold the setter ran under, and
            // calls it on the SystemConfigData fetched again from the model.
            getModel().getConfigData().getSystemConfigData().commit(NetworkData.THRESHOLD_UI_LOCAL_CHANGES);
        }
    }

    /**
     * Builds the general tab form: registers a model-to-form value listener and a DHCP enable
     * listener, lays out the network and log level controls, and finally makes this panel the
     * form's data-change listener.
     */
    private DefaultFormPanel createGeneralPanel() {
        final DefaultFormPanel formPanel = new DefaultFormPanel();
        // Pushes model changes for the listed keys into this form; the list also holds the syslog
        // flag and the SNMP address, whose controls sit on the other forms.
        getModel().addPropertyChangeListener(
                Arrays.asList(
                        "SystemConfigData.NetworkData.NetworkBits.Dhcp",
                        "SystemConfigData.NetworkData.NetworkBits.Syslog",
                        "SystemConfigData.NetworkData.Address",
                        "SystemConfigData.NetworkData.Gateway",
                        "SystemConfigData.NetworkData.Netmask",
                        "SystemConfigData.NetworkData.NetworkBits.Draco",
                        "SystemConfigData.NetworkData.NetworkBits.Ftp",
                        "SystemData.InternalLogLevel",
                        "SystemData.InternalLogLevel.Debug",
                        "SystemData.InternalLogLevel.Info",
                        "SystemData.InternalLogLevel.Notice",
                        "SystemData.InternalLogLevel.Warning",
                        "SystemData.InternalLogLevel.Error",
                        "SystemConfigData.SnmpData.Address"
                ), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // Indexed events are applied only for index 0 and any other index is ignored.
                // Example: an indexed change with index 1 for the address leaves the field as it
                // is, while a plain event is always applied.
                if (pce instanceof IndexedPropertyChangeEvent) {
                    IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) pce;
                    if (ipce.getIndex() == 0) {
                        formPanel.update(pce.getPropertyName(), pce.getNewValue());
                    }
                } else {
                    formPanel.update(pce.getPropertyName(), pce.getNewValue());
                }
            }
        });
        // Keeps address, netmask and gateway enabled only while DHCP is off; for a SwitchDataModel
        // this runs only in online config mode, so outside it the enable state set by updateImpl
        // is left alone.
        getModel().addPropertyChangeListener("SystemConfigData.NetworkData.NetworkBits.Dhcp", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                boolean isConfigModeEnabled = (getModel() instanceof SwitchDataModel) && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
                if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                    // Negated check: a null or non-Boolean new value counts as DHCP off, which
                    // enables the three manual address fields.
                    formPanel.setEnabled("SystemConfigData.NetworkData.Address", !Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.NetworkData.Netmask", !Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.NetworkData.Gateway", !Boolean.TRUE.equals(pce.getNewValue()));
                }
            }
        });
        // Layout order in the form is the network group (DHCP, address, netmask, gateway), then
        // the service flag group, then the log level group.
        formPanel.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "SystemConfigData.NetworkData.Group1")));
        formPanel.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.NetworkData.NetworkBits.Dhcp"));
        formPanel.addComponent(ComponentFactory.createIpTfComponent(getBundle(), "SystemConfigData.NetworkData.Address"));
        formPanel.addComponent(ComponentFactory.createIpTfComponent(getBundle(), "SystemConfigData.NetworkData.Netmask"));
        formPanel.addComponent(ComponentFactory.createIpTfComponent(getBundle(), "SystemConfigData.NetworkData.Gateway"));
        formPanel.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "SystemConfigData.NetworkData.Group2"), true));
        formPanel.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.NetworkData.NetworkBits.Draco"));
        formPanel.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.NetworkData.NetworkBits.Ftp"));
        formPanel.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "SystemConfigData.NetworkData.Group5"), true));
        // The log level checkboxes share one horizontal row headed by a label at index 0; each
        // checkbox is also registered with the form individually, so update and setEnabled can
        // reach it by key, and the row itself is added to the form once at the end.
        JPanel traceLevelPanel = new JPanel(new HorizontalLayout());
        traceLevelPanel.add(ComponentFactory.createLabel(getBundle(), "SystemData.InternalLogLevel"), 0);
        ComponentPanel<CheckBox> cp;
        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemData.InternalLogLevel.Debug", 47));
        formPanel.addComponent(cp, false);
        // Only the first checkbox of the row gets an empty border; on every checkbox of the row
        // the info part is hidden.
        cp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cp.setInfoVisible(false);
        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemData.InternalLogLevel.Info", 30));
        formPanel.addComponent(cp, false);
        cp.setInfoVisible(false);
        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemData.InternalLogLevel.Notice", 45));
        formPanel.addComponent(cp, false);
        cp.setInfoVisible(false);
        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemData.InternalLogLevel.Warning", 58));
        formPanel.addComponent(cp, false);
        cp.setInfoVisible(false);
        traceLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemData.InternalLogLevel.Error", 38));
        formPanel.addComponent(cp, false);
        cp.setInfoVisible(false);
        formPanel.addComponent(traceLevelPanel);
        // From here on every user edit in this form is delivered to propertyChange of this panel.
        formPanel.addDataChangeListener(this);
        return formPanel;
    }

    /**
     * Builds the syslog tab form the same way as the general one: a model-to-form value listener,
     * an enable listener on the syslog flag, the flag checkbox, the server address and a row of
     * level checkboxes.
     */
    private DefaultFormPanel createSyslogPanel() {
        final DefaultFormPanel formPanel = new DefaultFormPanel();
        // Unlike the other two create methods, the value listener writes to the syslogForm field
        // instead of the local formPanel; that field refers to this form only after initComponent
        // stores the return value.
        getModel().addPropertyChangeListener(
                Arrays.asList(
                "SystemConfigData.NetworkData.NetworkBits.Syslog",
                "SystemConfigData.SyslogData.Address",
                "SystemConfigData.SyslogData.Status",
                "SystemConfigData.SyslogData.SysLevel",
                "SystemConfigData.SyslogData.SysLevel.Debug",
                "SystemConfigData.SyslogData.SysLevel.Info",
                "SystemConfigData.SyslogData.SysLevel.Notice",
                "SystemConfigData.SyslogData.SysLevel.Warning",
                "SystemConfigData.SyslogData.SysLevel.Error"
        ), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                syslogForm.update(pce.getPropertyName(), pce.getNewValue());
            }
        });
        // Enables the syslog address and level checkboxes exactly when the syslog flag becomes
        // TRUE, the opposite of the DHCP logic; for a SwitchDataModel this only runs in online
        // config mode.
        getModel().addPropertyChangeListener("SystemConfigData.NetworkData.NetworkBits.Syslog", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                boolean isConfigModeEnabled = (getModel() instanceof SwitchDataModel) && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
                if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                    formPanel.setEnabled("SystemConfigData.SyslogData.Address", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Debug", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Info", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Notice", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Warning", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SyslogData.SysLevel.Error", Boolean.TRUE.equals(pce.getNewValue()));
                }
            }
        });
        formPanel.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "SystemConfigData.NetworkData.Group3")));
        formPanel.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.NetworkData.NetworkBits.Syslog"));
        formPanel.addComponent(ComponentFactory.createIpTfComponent(getBundle(), "SystemConfigData.SyslogData.Address"));
        // Level checkboxes share one horizontal row with a leading label, registered with the form
        // individually as in the general tab, and the row is added to the form after the last
        // checkbox.
        JPanel syslogLevelPanel = new JPanel(new HorizontalLayout());
        syslogLevelPanel.add(ComponentFactory.createLabel(getBundle(), "SystemConfigData.SyslogData.SysLevel"), 0);
        ComponentPanel<CheckBox> cp;
        syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Debug", 47));
        formPanel.addComponent(cp, false);
        // As in the general tab, only the first level checkbox gets an empty border, and the info
        // part is hidden on all five.
        cp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cp.setInfoVisible(false);
        syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Info", 30));
        formPanel.addComponent(cp, false);
        cp.setInfoVisible(false);
        syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Notice", 45));
        formPanel.addComponent(cp, false);
        cp.setInfoVisible(false);
        syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Warning", 58));
        formPanel.addComponent(cp, false);
        cp.setInfoVisible(false);
        syslogLevelPanel.add(cp = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SyslogData.SysLevel.Error", 38));
        formPanel.addComponent(cp, false);
        cp.setInfoVisible(false);
        formPanel.addComponent(syslogLevelPanel);
        // Routes user edits in the syslog form to propertyChange of this panel.
        formPanel.addDataChangeListener(this);
        return formPanel;
    }

    /**
     * Builds the SNMP tab form: a model-to-form value listener, an enable listener on the SNMP
     * flag, the flag checkbox and a nested tabbed pane with one server tab holding the address and
     * fifteen event checkboxes.
     */
    private DefaultFormPanel createSnmpPanel() {
        final DefaultFormPanel formPanel = new DefaultFormPanel();
        // Every key in this list has a control on this form, so each model change shows up
        // directly in the matching field or checkbox.
        getModel().addPropertyChangeListener(
                Arrays.asList(
                "SystemConfigData.NetworkData.NetworkBits.Snmp",
                "SystemConfigData.SnmpData.Address",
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
        ), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                formPanel.update(pce.getPropertyName(), pce.getNewValue());
            }
        });
        // Enables the SNMP address and all fifteen event checkboxes exactly when the SNMP flag
        // becomes TRUE; for a SwitchDataModel this only happens in online config mode.
        getModel().addPropertyChangeListener("SystemConfigData.NetworkData.NetworkBits.Snmp", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                boolean isConfigModeEnabled = (getModel() instanceof SwitchDataModel) && ((SwitchDataModel) getModel()).isOnlineConfigModeEnabled();
                if (!(getModel() instanceof SwitchDataModel) || isConfigModeEnabled) {
                    formPanel.setEnabled("SystemConfigData.SnmpData.Address", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.Trap", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.Status", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.Temperature", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertBoard", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveBoard", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.InvalidBoard", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.InsertExtender", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.RemoveExtener", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.SwitchCommand", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray1", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.FanTray2", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply1", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply2", Boolean.TRUE.equals(pce.getNewValue()));
                    formPanel.setEnabled("SystemConfigData.SnmpData.SnmpBits.PowerSupply3", Boolean.TRUE.equals(pce.getNewValue()));
                }
            }
        });
        formPanel.addComponent(ComponentFactory.createTitledSeparator(NbBundle.getMessage(JPanelNetwork.class, "SystemConfigData.NetworkData.Group4")));
        formPanel.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.NetworkData.NetworkBits.Snmp"));
        // The nested pane has a single server tab; its grid panel gets a top-only empty border of
        // 5.
        JTabbedPane pane = new JTabbedPane();
        JPanel server1Panel = new JPanel(new GridBagLayout());
        server1Panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "SystemConfigData.NetworkData.Tab.SnmpServer1"), server1Panel);
        ComponentPanel<IPTextField> cpITf;
        // Grid arguments place the address and the first seven checkboxes with first argument 0
        // and second argument 0 to 7, a spacer of 60 with first argument 1, and the other eight
        // checkboxes with first argument 2 and second argument 1 to 7.
        server1Panel.add(cpITf = ComponentFactory.createIpTfComponent(getBundle(), "SystemConfigData.SnmpData.Address"), ComponentFactory.createFormGridBagConstraint(0, 0, 0.0));
        // SNMP controls have tooltips enabled; on the checkboxes the info part is hidden, so the
        // tooltip carries the description.
        cpITf.setToolTipEnabled(true);
        // Registered with the form by key even though its visual parent is the server grid panel,
        // so updates and enable changes addressed to the form reach it.
        formPanel.addComponent(cpITf, false);
        ComponentPanel<CheckBox> cpChk;
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.Trap"), ComponentFactory.createFormGridBagConstraint(0, 1, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.Status"), ComponentFactory.createFormGridBagConstraint(0, 2, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.Temperature"), ComponentFactory.createFormGridBagConstraint(0, 3, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.InsertBoard"), ComponentFactory.createFormGridBagConstraint(0, 4, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.RemoveBoard"), ComponentFactory.createFormGridBagConstraint(0, 5, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.InvalidBoard"), ComponentFactory.createFormGridBagConstraint(0, 6, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.InsertExtender"), ComponentFactory.createFormGridBagConstraint(0, 7, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        server1Panel.add(ComponentFactory.createSpacer(60), ComponentFactory.createFormGridBagConstraint(1, 0, 0.0));
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.RemoveExtener"), ComponentFactory.createFormGridBagConstraint(2, 1, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        // Only this checkbox is given 1.0 as the third grid argument; every other cell in the
        // server grid gets 0.0.
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.SwitchCommand"), ComponentFactory.createFormGridBagConstraint(2, 2, 1.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.FanTray1"), ComponentFactory.createFormGridBagConstraint(2, 3, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.FanTray2"), ComponentFactory.createFormGridBagConstraint(2, 4, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply1"), ComponentFactory.createFormGridBagConstraint(2, 5, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply2"), ComponentFactory.createFormGridBagConstraint(2, 6, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        server1Panel.add(cpChk = ComponentFactory.createCkbComponent(getBundle(), "SystemConfigData.SnmpData.SnmpBits.PowerSupply3"), ComponentFactory.createFormGridBagConstraint(2, 7, 0.0));
        cpChk.setToolTipEnabled(true);
        cpChk.setInfoVisible(false);
        formPanel.addComponent(cpChk, false);
        // The nested pane is added to the form as one component after all its controls have been
        // registered individually.
        formPanel.addComponent(pane);
        formPanel.addDataChangeListener(this);
        return formPanel;
    }

    @Override
    protected SystemButtonPanel createButtonPanel() {
        if (getModel() instanceof TeraSwitchDataModel) {
            SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
            // The button panel gets the system configuration, its network preset, the lookup and
            // all three forms.
            SystemButtonPanel<NetworkData> buttonPanel = new SystemButtonPanel<>(systemConfigData, systemConfigData.getNetworkDataPreset(), getLookupModifiable(), generalForm, syslogForm, snmpForm);
            buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
            // The cancel listener gets the model and only the general form, while the button panel
            // itself gets all three.
            buttonPanel.addCancelButtonActionListener(new CancelActionListener(getModel(), generalForm));
            return buttonPanel;
        }
        return null;
    }
}
