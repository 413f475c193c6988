/*
 * Extends the generic options panel with settings for import/export and preset directories and
 * four boolean flags, and adds syslog and SNMP option tabs. Every setting is held as a JVM system
 * property. loadOptions reads the "default."-prefixed keys into the widgets. apply writes each
 * value under both the "default." and "current." prefixes, then lets the sub-panels and the
 * superclass apply, and finally tells the user to restart. getProperties lists the base keys and
 * the sub-panels' keys together.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.miscpanels.JPanelOptions;
import de.welberen.draco.snmp.options.JPanelSnmpOption;
import de.welberen.draco.syslog.panel.options.JPanelSyslogOption;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

public class JPanelTeraOptions extends JPanelOptions {

    /**
     * Key suffixes. loadOptions and apply prepend "default." to them, and apply also prepends
     * "current.". The public ones can be read by other code under the same prefixes.
     */
    private static final String IMPEXP = "impexp.dir";
    private static final String DTP = "dtp.dir";
    public static final String DF = "df";
    public static final String NAMEADOPTION = "name.adoption";
    public static final String SEQONC = "seqonc";
    public static final String UPDSUB576 = "updsub576";
    
    private JTextField tfImportExportDir;
    private JButton btnImportExportDir;
    private JTextField tfPresetsDir;
    private JButton btnPresetsDir;
    private JCheckBox chkDeviceFinder;
    private JCheckBox chkNameAdoption;
    private JCheckBox chkAllowSequentialUpdateOnCompact;
    private JCheckBox chkAllowUpdateOn576Sub;
    private final JPanelSyslogOption syslogPanel;
    private final JPanelSnmpOption snmpPanel;
    
    public JPanelTeraOptions() {
        // Each "..." button opens a directory chooser seeded with the field's current text and
        // writes the result back into the field.
        btnImportExportDir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                tfImportExportDir.setText(getDirectory(tfImportExportDir.getText()));
            }
        });
        btnPresetsDir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                tfPresetsDir.setText(getDirectory(tfPresetsDir.getText()));
            }
        });
        // Each sub-panel loads its own stored options before it is added as a tab.
        syslogPanel = new JPanelSyslogOption();
        syslogPanel.loadOptions();
        getTabbedPane().add(syslogPanel);
        // The tab just added sits at index getTabCount() - 1, which is where its localized title
        // component goes.
        addTabbedComponent(null, NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.syslog"), getTabbedPane().getTabCount() - 1);
        snmpPanel = new JPanelSnmpOption();
        snmpPanel.loadOptions();
        getTabbedPane().add(snmpPanel);
        addTabbedComponent(null, NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.snmp"), getTabbedPane().getTabCount() - 1);
        // Fixed preferred size for the options dialog: 570 by 370 pixels.
        setPreferredSize(new Dimension(570, 370));
    }

    @Override
    protected void loadOptions() {
        super.loadOptions();
        // A missing property gives a null text here. For the checkboxes, Boolean.valueOf(null)
        // yields false, so an unset flag shows as unticked.
        tfImportExportDir.setText(System.getProperty("default." + IMPEXP));
        tfPresetsDir.setText(System.getProperty("default." + DTP));
        chkDeviceFinder.setSelected(Boolean.valueOf(System.getProperty("default." + DF)));
        chkNameAdoption.setSelected(Boolean.valueOf(System.getProperty("default." + NAMEADOPTION)));
        chkAllowSequentialUpdateOnCompact.setSelected(Boolean.valueOf(System.getProperty("default." + SEQONC)));
        chkAllowUpdateOn576Sub.setSelected(Boolean.valueOf(System.getProperty("default." + UPDSUB576)));
    }
    
    @Override
    public void addComponents() {
        final JLabel lblImportExportDir = new javax.swing.JLabel();
        lblImportExportDir.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.impexp")); // NOI18N
        // Absolute layout: labels sit at x=10 with width 160, inputs at x=177. Rows are spaced
        // about 33 pixels apart in the settings panel.
        getSettingsPanel().add(lblImportExportDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 188, 160, -1));
        tfImportExportDir = new javax.swing.JTextField();
        getSettingsPanel().add(tfImportExportDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 185, 350, -1));
        btnImportExportDir = new javax.swing.JButton();
        btnImportExportDir.setText("... "); // NOI18N
        // The button starts at x=526, right where the 350-pixel text field at x=177 ends (x=527),
        // so the two sit flush.
        getSettingsPanel().add(btnImportExportDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(526, 184, -1, -1));
        final JLabel lblPresetsDir = new javax.swing.JLabel();
        lblPresetsDir.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.presets")); // NOI18N
        getSettingsPanel().add(lblPresetsDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 221, 160, -1));
        tfPresetsDir = new javax.swing.JTextField();
        getSettingsPanel().add(tfPresetsDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 218, 350, -1));
        btnPresetsDir = new javax.swing.JButton();
        btnPresetsDir.setText("... "); // NOI18N
        getSettingsPanel().add(btnPresetsDir, new org.netbeans.lib.awtextra.AbsoluteConstraints(526, 217, -1, -1));
        final JLabel lblDeviceFinder = new javax.swing.JLabel();
        lblDeviceFinder.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.devicefinder")); // NOI18N
        // The flags go into the misc panel. Label and checkbox share a y value so each pair lines
        // up.
        getMiscPanel().add(lblDeviceFinder, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 76, 160, -1));
        chkDeviceFinder = new javax.swing.JCheckBox();
        chkDeviceFinder.setBorder(null);
        chkDeviceFinder.setName("chkDeviceFinder"); // NOI18N
        getMiscPanel().add(chkDeviceFinder, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 76, 63, -1));
        final JLabel lblNameAdoption = new javax.swing.JLabel();
        lblNameAdoption.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.nameAdoption")); // NOI18N
        getMiscPanel().add(lblNameAdoption, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 104, 160, -1));
        chkNameAdoption = new javax.swing.JCheckBox();
        chkNameAdoption.setBorder(null);
        chkNameAdoption.setName("chkNameAdoption"); // NOI18N
        getMiscPanel().add(chkNameAdoption, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 104, 63, -1));
        final JLabel lblAllowSequentialUpdateOnCompact = new javax.swing.JLabel();
        lblAllowSequentialUpdateOnCompact.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.allowSequentialUpdateOnCompact")); // NOI18N
        // This label is given a fixed height of 40 and the next one 70, presumably so longer texts
        // can wrap. The next row starts at y=275, just below this one at 230+40.
        getMiscPanel().add(lblAllowSequentialUpdateOnCompact, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 230, 160, 40));
        chkAllowSequentialUpdateOnCompact = new javax.swing.JCheckBox();
        chkAllowSequentialUpdateOnCompact.setBorder(null);
        chkAllowSequentialUpdateOnCompact.setName("chkAllowSequentialUpdateOnCompact"); // NOI18N
        getMiscPanel().add(chkAllowSequentialUpdateOnCompact, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 230, 63, -1));
        final JLabel lblAllowUpdateOn576Sub = new javax.swing.JLabel();
        lblAllowUpdateOn576Sub.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.allowUpdateOn576Sub")); // NOI18N
        getMiscPanel().add(lblAllowUpdateOn576Sub, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 275, 160, 70));
        chkAllowUpdateOn576Sub = new javax.swing.JCheckBox();
        chkAllowUpdateOn576Sub.setBorder(null);
        chkAllowUpdateOn576Sub.setName("chkAllowUpdateOn576Sub"); // NOI18N
        getMiscPanel().add(chkAllowUpdateOn576Sub, new org.netbeans.lib.awtextra.AbsoluteConstraints(177, 275, 63, -1));
    }

    @Override
    protected List<String> getProperties() {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before the
        // sub-panel keys are appended. addAll on the fixed list would throw
        // UnsupportedOperationException.
        final List<String> baseList = Arrays.asList("hostname", "user", "sys.dir", "upd.dir",
                "dfw.dir", IMPEXP, DTP, "fontsize", "toolbarbuttontext", "charset", DF, NAMEADOPTION,
                SEQONC, UPDSUB576);
        final List<String> list = new ArrayList<>(baseList);
        list.addAll(syslogPanel.getProperties());
        list.addAll(snmpPanel.getProperties());
        return list;
    }

    @Override
    public void apply() {
        // Writes the "default." keys, which loadOptions reads back. The matching "current." keys
        // below receive the same values.
        System.setProperty("default." + IMPEXP, tfImportExportDir.getText());
        System.setProperty("default." + DTP, tfPresetsDir.getText());
        System.setProperty("default." + DF, Boolean.toString(chkDeviceFinder.isSelected()));
        System.setProperty("default." + NAMEADOPTION, Boolean.toString(chkNameAdoption.isSelected()));
        System.setProperty("default." + SEQONC, Boolean.toString(chkAllowSequentialUpdateOnCompact.isSelected()));
        System.setProperty("default." + UPDSUB576, Boolean.toString(chkAllowUpdateOn576Sub.isSelected()));
        System.setProperty("current." + IMPEXP, tfImportExportDir.getText());
        System.setProperty("current." + DTP, tfPresetsDir.getText());
        System.setProperty("current." + DF, Boolean.toString(chkDeviceFinder.isSelected()));
        System.setProperty("current." + NAMEADOPTION, Boolean.toString(chkNameAdoption.isSelected()));
        System.setProperty("current." + SEQONC, Boolean.toString(chkAllowSequentialUpdateOnCompact.isSelected()));
        System.setProperty("current." + UPDSUB576, Boolean.toString(chkAllowUpdateOn576Sub.isSelected()));
        // Sub-panels apply before the superclass apply, so their properties are set by the time it
        // runs.
        syslogPanel.apply();
        snmpPanel.apply();
        super.apply();
        // Shown after every apply, whether or not anything changed.
        OptionPane.showMessageDialog(
            WindowManager.getInstance().getMainFrame(),
            NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.restart.message"),
            NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.restart.title"),
            JOptionPane.INFORMATION_MESSAGE);
    }
}
