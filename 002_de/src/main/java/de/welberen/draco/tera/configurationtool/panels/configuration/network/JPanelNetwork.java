/*
 * Builds the network configuration page as a tabbed pane of form panels. A general tab is always
 * added. A second-interface tab is added when the config version is at least V0400 and the model
 * is not a switch model or runs on a Linux CPU. Syslog and SNMP tabs are unconditional, or
 * licence-gated for switch models, and an LDAP tab appears unless the metadata marks an SNMP
 * version. Model property listeners and a licence lookup listener add, remove or refresh tabs
 * afterwards, and removeNotify detaches them.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.network;

import de.welberen.draco.common.feature.LicenseFeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.designer.DefaultScrollPane;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.AbstractConfigPanel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;

public final class JPanelNetwork extends AbstractConfigPanel {

    private static final System.Logger LOG = System.getLogger(JPanelNetwork.class.getName());

    public static final String NAME = "SYSTEM_NETWORK";

    private DefaultFormPanel generalForm;
    private DefaultFormPanel networkInterface2Form;
    private DefaultFormPanel syslogForm;
    private DefaultFormPanel snmpForm;
    private DefaultFormPanel ldapForm;
    private Lookup.Result<LicenseFeatureProvider> lrLicense;
    /**
     * These flags record whether each optional form currently sits in the pane, so the listeners
     * never insert the same tab twice.
     */
    private boolean snmpTabAdded = false;
    private boolean syslogTabAdded = false;
    private boolean networkInterface2TabAdded = false;
    private JTabbedPane pane;
    /**
     * Kept in a field so removeNotify can detach exactly this listener from the model.
     */
    private PropertyChangeListener gridBitListener;
    private LookupListener lookupListener;

    public JPanelNetwork(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelNetwork.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        // Registered before the pane exists, so the handler runs later on the event thread and
        // checks pane for null. Turning dual on inserts the second-interface tab right after
        // General; turning it off removes it and clears the flag so a later true can reinsert it.
        getModel().addPropertyChangeListener("SystemConfigData.NetworkData.NetworkBits.Dual", evt -> {
            SwingUtilities.invokeLater(() -> {
                if (pane != null) {
                    // true or false depending on if the selection is made or not
                    final boolean isDualInterfaceEnabled = Boolean.class.cast(evt.getNewValue());

                    if (isDualInterfaceEnabled) {
                        if (!networkInterface2TabAdded) {
                            pane.insertTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.NetworkInterface2"),
                                    null, networkInterface2Form, null, 1);  // insert the tab at position 1. The position 0 is the "General" tab
                            networkInterface2TabAdded = true;
                        }
                    } else {
                        pane.remove(networkInterface2Form);
                        networkInterface2TabAdded = false;
                    }
                }
            });
        });
        pane = new JTabbedPane();

        generalForm = new GeneralPanel(getLookupModifiable(), getModel());
        // One listener filters by property name: a Grid change refreshes the second-interface
        // form, if it exists, and a Grid2 change refreshes the general form.
        getModel().addPropertyChangeListener(gridBitListener = evt -> {
            if ("SystemConfigData.NetworkData.NetworkBits.Grid".equals(evt.getPropertyName())
                    && networkInterface2Form != null) {
                networkInterface2Form.update();
            }
            
            if("SystemConfigData.NetworkData.NetworkBits.Grid2".equals(evt.getPropertyName())) {
                generalForm.update();
            }
        });
        pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.Common"), generalForm);

        // For example, a V0400 non-switch model gets the form, while a V0400 switch model with a
        // non-Linux module 0 does not. isLinuxCpu is false for non-switch models, so the
        // instanceof test carries that case.
        if (Version.greaterOrEquals(getModel().getConfigMetaData().getVersion(), Version.V0400)
                && (isLinuxCpu() || !(getModel() instanceof TeraSwitchDataModel))) {
            networkInterface2Form = new NetworkInterface2Panel(getLookupModifiable(), getModel());

            // Add the Network Interface 2 tab on start up if dual interface is enabled
            if (getModel().getConfigData().getSystemConfigData().getNetworkDataPreset1().isDualInterface()) {
                pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.NetworkInterface2"), networkInterface2Form);
                networkInterface2TabAdded = true;
            }
        }

        // Switch models show syslog and SNMP only when licensed; forms without a licence stay null
        // here and may be created later by the licence listener.
        if (getModel() instanceof TeraSwitchDataModel) {
            boolean hasLicenseSnmp = ((TeraSwitchDataModel) getModel()).getLicenseData().hasLicenseSnmp();
            boolean hasLicenseSyslog = ((TeraSwitchDataModel) getModel()).getLicenseData().hasLicenseSyslog();

            if (hasLicenseSyslog) {
                syslogForm = new SyslogPanel(getLookupModifiable(), getModel());
                pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.Syslog"), syslogForm);
                syslogTabAdded = true;
            }
            if (hasLicenseSnmp) {
                snmpForm = new SnmpPanel(getLookupModifiable(), getModel());
                pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.Snmp"), snmpForm);
                snmpTabAdded = true;
            }
        } else {
            // no licence dependence
            syslogForm = new SyslogPanel(getLookupModifiable(), getModel());
            pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.Syslog"), syslogForm);
            syslogTabAdded = true;
            snmpForm = new SnmpPanel(getLookupModifiable(), getModel());
            pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.Snmp"), snmpForm);
            snmpTabAdded = true;
        }

        //LDAP nicht neu für snmp-Versionen
        if (!getModel().getConfigMetaData().isSnmpVersion()) {
            ldapForm = new LdapPanel(getLookupModifiable(), getModel());
            pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.Ldap"), ldapForm);
        }

        // When the licence providers in the lookup change, missing syslog or SNMP tabs are
        // appended, creating each form only on first need. Tabs are only ever added here and go to
        // the end, possibly after LDAP, so their order can differ from start-up.
        lrLicense = getLookupModifiable().getLookup().lookupResult(LicenseFeatureProvider.class);
        lrLicense.addLookupListener(lookupListener = new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                if (getModel() instanceof TeraSwitchDataModel) {
                    boolean hasLicenseSyslog = ((TeraSwitchDataModel) getModel()).getLicenseData().hasLicenseSyslog();
                    if (hasLicenseSyslog && !syslogTabAdded) {
                        if (syslogForm == null) {
                            syslogForm = new SyslogPanel(getLookupModifiable(), getModel());
                        }
                        pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.Syslog"), syslogForm);
                        syslogTabAdded = true;
                    }
                    boolean hasLicenseSnmp = ((TeraSwitchDataModel) getModel()).getLicenseData().hasLicenseSnmp();
                    if (hasLicenseSnmp && !snmpTabAdded) {
                        if (snmpForm == null) {
                            snmpForm = new SnmpPanel(getLookupModifiable(), getModel());
                        }
                        pane.addTab(NbBundle.getMessage(JPanelNetwork.class, "JPanelNetwork.Tab.Snmp"), snmpForm);
                        snmpTabAdded = true;
                    }
                }
            }
        });

        // All tabs are built first; then the base class initialises, the pane is wrapped in a
        // scroll pane as the content, and updateImpl loads the model values into the forms.
        super.initComponent();
        setContentContainer(new DefaultScrollPane(pane));
        updateImpl();
    }

    @Override
    public void removeNotify() {
        // The listener is null only if initComponent never ran.
        if (lrLicense != null) {
            lrLicense.removeLookupListener(lookupListener);
        }
        if (getModel() != null) {
            getModel().removePropertyChangeListener(gridBitListener);
        }

        // A second-interface form that is not in the pane is outside the Swing hierarchy and gets
        // no removeNotify from it, so it is called directly here.
        if (!networkInterface2TabAdded && networkInterface2Form != null) {
            networkInterface2Form.removeNotify();
        }

        super.removeNotify();
    }

    @Override
    public void updateImpl() {
        // Returns early until initComponent has built the general form; each optional form is then
        // null-checked because its tab may never have been created.
        if (getModel() == null || generalForm == null) {
            return;
        }

        if (generalForm != null) {
            generalForm.update();
        }

        if (networkInterface2Form != null) {
            networkInterface2Form.update();
        }

        if (snmpForm != null) {
            snmpForm.update();
        }

        if (syslogForm != null) {
            syslogForm.update();
        }

        if (ldapForm != null) {
            ldapForm.update();
        }
    }

    @Override
    protected SystemButtonPanel createButtonPanel() {
        // Only switch models get a button panel; for any other model this returns null.
        if (getModel() instanceof TeraSwitchDataModel) {
            final SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
            // Collects only the forms that exist when this runs, in the order general, interface
            // 2, syslog, SNMP, LDAP; the same set goes to the button panel and to the cancel
            // listener.
            final List<DefaultFormPanel> formPanels = new ArrayList<>();
            if (generalForm != null) {
                formPanels.add(generalForm);
            }

            if (networkInterface2Form != null) {
                formPanels.add(networkInterface2Form);
            }

            if (syslogForm != null) {
                formPanels.add(syslogForm);
            }

            if (snmpForm != null) {
                formPanels.add(snmpForm);
            }

            if (ldapForm != null) {
                formPanels.add(ldapForm);
            }

            // The button panel works on the system config data and its preset 1 network data.
            final SystemButtonPanel<NetworkData> buttonPanel = new SystemButtonPanel<>(systemConfigData,
                    systemConfigData.getNetworkDataPreset1(),
                    getLookupModifiable(),
                    formPanels.toArray(DefaultFormPanel[]::new));
            buttonPanel.addApplyButtonActionListener(new AbstractConfigPanel.ApplyActionListener());
            buttonPanel.addCancelButtonActionListener(new AbstractConfigPanel.CancelActionListener(getLookupModifiable(), formPanels.toArray(DefaultFormPanel[]::new)));
            return buttonPanel;
        }
        return null;
    }

    private boolean isLinuxCpu() {
        boolean isLinux = false;
        if (getModel() instanceof TeraSwitchDataModel) {
            // The CPU type is judged solely from module 0's firmware string.
            final String firmwareString = ((TeraSwitchDataModel) getModel()).getSwitchModuleData().getModuleData(0).getFirmwareString();
            isLinux = ModuleData.isLinux(firmwareString);
        }
        return isLinux;
    }

}
