/*
 * Builds the network configuration page as a scrolled tab pane holding general, syslog and SNMP
 * forms. Each form is created against the same lookup and model and tagged with a help ID.
 * initComponent creates the forms before handing off to the base class, then refreshes them
 * through updateImpl, which pushes model data into every form that exists. For switch data models,
 * createButtonPanel wires the existing forms to apply and cancel handling on the first network
 * preset.
 */
package de.welberen.draco.multiviewer.tool.panels.configuration.network;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.designer.DefaultScrollPane;
import de.welberen.draco.multiviewer.datamodel.datacontainer.NetworkData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.panels.SystemButtonPanel;
import de.welberen.draco.multiviewer.tool.panels.configuration.AbstractConfigPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

public final class JPanelNetwork extends AbstractConfigPanel {
    
    public static final String NAME = "SYSTEM_NETWORK";
    
    /**
     * Help IDs are passed to setHelpID on the matching form; the three tabs use distinct values.
     */
    private static final String GENERAL_FORM_HELP_ID = "02";
    private static final String SYSLOG_FORM_HELP_ID = "03";
    private static final String SNMP_FORM_HELP_ID = "04";
    
    private DefaultFormPanel generalForm;
    private DefaultFormPanel syslogForm;
    private DefaultFormPanel snmpForm;
    private DefaultFormPanel ldapForm;
    
    public JPanelNetwork(LookupModifiable lookupModifiable) {
        super(NAME, Bundle.JPanelNetwork_Title(), lookupModifiable);
    }
    
    @Override
    protected void initComponent() {
        final JTabbedPane pane = new JTabbedPane();
        generalForm = new GeneralPanel(getLookupModifiable(), getModel());
        generalForm.setHelpID(GENERAL_FORM_HELP_ID);
        pane.addTab(Bundle.JPanelNetwork_Tab_Common(), generalForm);
        syslogForm = new SyslogPanel(getLookupModifiable(), getModel());
        syslogForm.setHelpID(SYSLOG_FORM_HELP_ID);
        pane.addTab(Bundle.JPanelNetwork_Tab_Syslog(), syslogForm);
        snmpForm = new SnmpPanel(getLookupModifiable(), getModel());
        snmpForm.setHelpID(SNMP_FORM_HELP_ID);
        pane.addTab(Bundle.JPanelNetwork_Tab_Snmp(), snmpForm);
        
        // The forms are assigned to their fields before the base initialisation runs. The
        // updateImpl call at the end fills them from the model once the content container is set.
        super.initComponent();
        setContentContainer(new DefaultScrollPane(pane));

        updateImpl();
    }
    
    @Override
    public void removeNotify() {
        super.removeNotify();
    }
    
    @Override
    public void updateImpl() {
        // Before initComponent has run, generalForm is still null. Calls arriving that early, or
        // with no model, therefore do nothing instead of touching absent forms.
        if (getModel() == null || generalForm == null)
            return;
        if (generalForm != null)
            generalForm.update();
        if (snmpForm != null)
            snmpForm.update();
        if (syslogForm != null)
            syslogForm.update();

        if (ldapForm != null)
            ldapForm.update();
    }
    
    @Override
    protected SystemButtonPanel createButtonPanel() {
        // Apply and cancel buttons exist only for a MultiviewerSwitchDataModel; any other model
        // gets null, meaning no button panel. Forms are collected in tab order, skipping null
        // fields. The same order backs both the button panel and the cancel listener.
        if (getModel() instanceof MultiviewerSwitchDataModel) {
            final SystemConfigData systemConfigData = getModel().getConfigData().getSystemConfigData();
            final List<DefaultFormPanel> formPanels = new ArrayList<>();
            if (generalForm != null) formPanels.add(generalForm);
            if (syslogForm != null) formPanels.add(syslogForm);
            if (snmpForm != null) formPanels.add(snmpForm);
            if (ldapForm != null) formPanels.add(ldapForm);
            final SystemButtonPanel<NetworkData> buttonPanel = new SystemButtonPanel<>(systemConfigData, systemConfigData.getNetworkDataPreset1(), getLookupModifiable(), formPanels.toArray(new DefaultFormPanel[formPanels.size()]));
            buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
            buttonPanel.addCancelButtonActionListener(new CancelActionListener(getLookupModifiable(), formPanels.toArray(new DefaultFormPanel[formPanels.size()])));
            return buttonPanel;
        }
        else {
            return null;
        }
    }

}
