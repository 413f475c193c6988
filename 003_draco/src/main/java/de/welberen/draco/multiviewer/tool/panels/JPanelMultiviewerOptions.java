/*
 * Options dialog panel that extends the shared options panel with a device-finder checkbox in its
 * misc area and adds tabs for syslog and SNMP settings. The property key list combines this
 * panel's own keys with both sub-panels' keys, for use by the superclass. On apply, the checkbox
 * state goes into system properties, then the sub-panels apply, then the superclass applies, and
 * finally the user is told a restart is needed.
 */
package de.welberen.draco.multiviewer.tool.panels;

import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.miscpanels.JPanelOptions;
import de.welberen.draco.snmp.options.JPanelSnmpOption;
import de.welberen.draco.syslog.panel.options.JPanelSyslogOption;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;

public class JPanelMultiviewerOptions extends JPanelOptions {

    private static final String IMPEXP = "impexp.dir";
    private static final String DTP = "dtp.dir";
    /**
     * Suffix of the system properties "default.df" and "current.df", and also listed among the
     * persisted keys.
     */
    public static final String DF = "df";
    
    private JCheckBox chkDeviceFinder;
    private final JPanelSyslogOption syslogPanel = new JPanelSyslogOption();
    private final JPanelSnmpOption snmpPanel;

    public JPanelMultiviewerOptions() {
        // Options are loaded before the panel becomes a tab, so it shows the stored values when
        // first displayed.
        syslogPanel.loadOptions();
        getTabbedPane().add(syslogPanel);
        // Right after add, the new tab is the last one, so getTabCount() - 1 is its index; the
        // same pattern is used for the SNMP tab below.
        addTabbedComponent(null, Bundle.JPanelMultiviewerOptions_syslog(), getTabbedPane().getTabCount() - 1);
        
        snmpPanel = new JPanelSnmpOption();
        snmpPanel.loadOptions();
        getTabbedPane().add(snmpPanel);
        addTabbedComponent(null, Bundle.JPanelMultiviewerOptions_snmp(), getTabbedPane().getTabCount() - 1);

        setPreferredSize(new Dimension(620, 370));
    }

    @Override
    protected void loadOptions() {
        super.loadOptions();
        // Boolean.valueOf(String) yields false for null or any text other than "true"
        // (case-insensitive), so an unset property unchecks the box. This requires addComponents
        // to have already created chkDeviceFinder.
        chkDeviceFinder.setSelected(Boolean.valueOf((System.getProperty("default." + DF))));
    }

    @Override
    public void addComponents() {
        JLabel lblDeviceFinder = new JLabel();
        
        lblDeviceFinder.setText(Bundle.JPanelMultiviewerOptions_devicefinder());
        // AbsoluteConstraints takes x, y, width and height, with -1 meaning the preferred height;
        // the 250 px label ends at x 260, where the checkbox starts.
        getMiscPanel().add(lblDeviceFinder, new AbsoluteConstraints(10, 20, 250, -1));
        
        chkDeviceFinder = new JCheckBox();
        chkDeviceFinder.setBorder(null);
        chkDeviceFinder.setName("chkDeviceFinder");
        getMiscPanel().add(chkDeviceFinder, new AbsoluteConstraints(260, 20, 63, -1));
    }

    @Override
    protected List<String> getProperties() {
        final List<String> baseList = Arrays.asList("hostname", "user", "sys.dir", "upd.dir", "dfw.dir", IMPEXP, DTP, "fontsize", "toolbarbuttontext", DF);
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before the
        // sub-panel keys are appended; addAll on the original would throw.
        final List<String> list = new ArrayList<>(baseList);
        list.addAll(syslogPanel.getProperties());
        list.addAll(snmpPanel.getProperties());
        return list;
    }

    @Override
    public void apply() {
        // Both the default and the current value receive the same checkbox state.
        System.setProperty("default." + DF, Boolean.toString(chkDeviceFinder.isSelected()));
        System.setProperty("current." + DF, Boolean.toString(chkDeviceFinder.isSelected()));
        
        syslogPanel.apply();
        snmpPanel.apply();

        // The superclass applies after the syslog and SNMP panels have stored their own values.
        super.apply();
        
        OptionPane.showMessageDialog(
                WindowManager.getInstance().getMainFrame(),
                Bundle.JPanelMultiviewerOptions_restart_message(),
                Bundle.JPanelMultiviewerOptions_restart_title(),
                OptionPane.INFORMATION_MESSAGE);
    }

}
