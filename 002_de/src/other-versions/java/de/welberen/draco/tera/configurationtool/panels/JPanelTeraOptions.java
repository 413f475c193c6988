/*
 * Provides an options panel that adds tool-specific settings to the JPanelOptions base dialog.
 * addComponents builds two directory rows on the settings panel and eight checkbox rows on the
 * misc panel. The constructor wires the two browse buttons, then adds the syslog and SNMP
 * sub-panels as extra tabs. loadOptions fills the controls from "default." system properties.
 * apply writes the control states under both the "default." and "current." prefixes, applies the
 * sub-panels and then the base class, and queues a restart notice. getProperties lists every key
 * handled here, plus the keys of both sub-panels.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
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
import javax.swing.SwingUtilities;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.openide.util.NbBundle;

/**
 * Tool options. Directory and flag settings are stored as system properties under a "default."
 * prefix and mirrored under "current." on apply. Syslog and SNMP settings get their own tabs.
 */
public class JPanelTeraOptions extends JPanelOptions {

    /**
     * Private key suffixes for the two directories. They are used with a "default." or "current."
     * prefix in loadOptions and apply, and bare in getProperties.
     */
    private static final String IMPEXP = "impexp.dir";
    private static final String DTP = "dtp.dir";

    /**
     * Public key suffixes for the flags, so other classes can build the same property names. Each
     * one appears in getProperties, loadOptions and both blocks of apply. A new key has to be
     * added in all four places.
     */
    public static final String DF = "df";
    public static final String NAMEADOPTION = "name.adoption";
    public static final String VIEW_SUPERGRID = "view.supergrid";
    public static final String BACKPLANE_FAN_FIRMWARE = "backplaneFanFirmware";
    public static final String FIRMWARE_STATUS_COLOR ="firmwareStatusColor";
    public static final String SEQONC = "seqonc"; // Sequential Update on Compact System
    public static final String UPDSUB576 = "updsub576"; // Allow update on 576 sub system
    public static final String DATAMODEL_EVENTS_ENABLED = "datamodelEventsEnabled";

    /**
     * These components are created in addComponents, not here. Giving them an initializer such as
     * "= null" would run after the superclass constructor and wipe what addComponents built.
     */
    private JTextField tfImportExportDir;
    private JButton btnImportExportDir;
    private JTextField tfPresetsDir;
    private JButton btnPresetsDir;
    
    private JCheckBox chkDeviceFinder;
    private JCheckBox chkNameAdoption;
    private JCheckBox chkFirmwareStatusColor;
    private JCheckBox chkAllowBackplaneFanFirmware;
    private JCheckBox chkAllowSequentialUpdateOnCompact;
    private JCheckBox chkAllowUpdateOn576Sub;
    private JCheckBox chkAllowDatamodelEvents;
    private JCheckBox chkSuperGridView;
    
    /**
     * Final, and assigned only in the constructor body, which runs after the superclass
     * constructor. addComponents therefore cannot use them, and getProperties returns them only
     * after construction has finished.
     */
    private final JPanelSyslogOption syslogPanel;
    private final JPanelSnmpOption snmpPanel;
    
    public JPanelTeraOptions() {
        // The buttons are never assigned in this class's constructor. They are non-null here only
        // because addComponents has already run from the superclass constructor.
        btnImportExportDir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The field's current text is passed to getDirectory, and whatever it returns
                // replaces that text.
                tfImportExportDir.setText(getDirectory(tfImportExportDir.getText()));
            }
        });
        
        btnPresetsDir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tfPresetsDir.setText(getDirectory(tfPresetsDir.getText()));
            }
        });
        
        // Loaded before being added, so the tab shows stored values when it is first opened.
        syslogPanel = new JPanelSyslogOption();
        syslogPanel.loadOptions();
        getTabbedPane().add(syslogPanel);
        // getTabCount()-1 is the index of the tab just added; for example, 3 tabs after the add
        // gives index 2.
        addTabbedComponent(null, NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.syslog"), getTabbedPane().getTabCount()-1);

        // Same pattern as the syslog tab. Because each index is read right after its add, the SNMP
        // tab's index is one past the syslog tab's.
        snmpPanel = new JPanelSnmpOption();
        snmpPanel.loadOptions();
        getTabbedPane().add(snmpPanel);
        addTabbedComponent(null, NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.snmp"), getTabbedPane().getTabCount()-1);
        
        // 620 px wide covers the widest row. The directory fields end at x 575, where the browse
        // buttons start.
        setPreferredSize(new Dimension (620, 370));
    }
    
    @Override
    protected void loadOptions() {
        // The base class loads its own keys first. The fields below then overwrite only the
        // controls this class owns.
        super.loadOptions();
        
        // An unset property gives null, which JTextField.setText shows as an empty field.
        tfImportExportDir.setText(System.getProperty("default." + IMPEXP));
        tfPresetsDir.setText(System.getProperty("default." + DTP));
        // Boolean.parseBoolean(null) is false, so a flag that was never saved starts unchecked.
        chkDeviceFinder.setSelected(Boolean.parseBoolean(System.getProperty("default." + DF)));
        chkNameAdoption.setSelected(Boolean.parseBoolean(System.getProperty("default." + NAMEADOPTION)));
        chkFirmwareStatusColor.setSelected(Boolean.parseBoolean(System.getProperty("default." + FIRMWARE_STATUS_COLOR)));
        chkSuperGridView.setSelected(Boolean.parseBoolean(System.getProperty("default." + VIEW_SUPERGRID)));
        chkAllowBackplaneFanFirmware.setSelected(Boolean.parseBoolean(System.getProperty("default." + BACKPLANE_FAN_FIRMWARE)));
        chkAllowSequentialUpdateOnCompact.setSelected(Boolean.parseBoolean(System.getProperty("default." + SEQONC)));
        chkAllowUpdateOn576Sub.setSelected(Boolean.parseBoolean(System.getProperty("default." + UPDSUB576)));
        // Unlike the other flags, datamodel events default to on when the property has never been
        // set. Any stored value other than "true" (ignoring case) turns them off.
        boolean datamodelEventsEnabled = true;
        // The null check separates a key that was never stored from one stored as "false". Only
        // the second case turns the checkbox off.
        if (System.getProperty("default." + DATAMODEL_EVENTS_ENABLED) != null) {
            datamodelEventsEnabled = Boolean.parseBoolean(System.getProperty("default." + DATAMODEL_EVENTS_ENABLED));
        }

        chkAllowDatamodelEvents.setSelected(datamodelEventsEnabled);
    }

    /**
     * Each row adds a named label and then its control. Directory rows go on the settings panel
     * and flag rows on the misc panel. Every field assigned here is read later by loadOptions,
     * apply and the constructor's listeners.
     */
    @Override
    public void addComponents() {
        JLabel lblImportExportDir = new JLabel();
        lblImportExportDir.setName("JPanelTeraOptions.impexp");
        lblImportExportDir.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.impexp"));
        // An AbsoluteConstraints width or height of -1 means the component's preferred size.
        getSettingsPanel().add(lblImportExportDir, new AbsoluteConstraints(10, 188, 220, -1));

        tfImportExportDir = new JTextField();
        // x 225 plus width 350 gives 575, the x of the browse button, so the field and button
        // touch with no gap.
        getSettingsPanel().add(tfImportExportDir, new AbsoluteConstraints(225, 185, 350, -1));

        btnImportExportDir = new JButton();
        btnImportExportDir.setText("... "); // NOI18N
        getSettingsPanel().add(btnImportExportDir, new AbsoluteConstraints(575, 185, -1, -1));

        JLabel lblPresetsDir = new JLabel();
        lblPresetsDir.setName("JPanelTeraOptions.presets");
        lblPresetsDir.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.presets"));
        // Label y is 226 against 218 for its field. The import/export row uses 188 against 185, so
        // the two rows align their labels differently.
        getSettingsPanel().add(lblPresetsDir, new AbsoluteConstraints(10, 226, 210, -1));

        tfPresetsDir = new JTextField();
        // 33 px below the import/export field at y 185.
        getSettingsPanel().add(tfPresetsDir, new AbsoluteConstraints(225, 218, 350, -1));

        btnPresetsDir = new JButton();
        btnPresetsDir.setText("... "); // NOI18N
        getSettingsPanel().add(btnPresetsDir, new AbsoluteConstraints(575, 218, -1, -1));
        
        JLabel lblDeviceFinder = new JLabel();
        lblDeviceFinder.setName("JPanelTeraOptions.devicefinder");
        lblDeviceFinder.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.devicefinder"));
        // Misc rows step 30 px from y=18 (18, 48, ..., 198). The datamodel-events row sits at 240
        // rather than at the next step, 228, so inserting a row means shifting the ones below by
        // hand.
        getMiscPanel().add(lblDeviceFinder, new AbsoluteConstraints(10, 18, 440, -1));

        chkDeviceFinder = new JCheckBox();
        chkDeviceFinder.setBorder(null);
        chkDeviceFinder.setName("chkDeviceFinder");
        // The label spans x 10 to 450 (10 plus 440), leaving a 10 px gap before the checkbox at
        // 460. Every misc row uses the same x values.
        getMiscPanel().add(chkDeviceFinder, new AbsoluteConstraints(460, 18, 63, -1));

        JLabel lblNameAdoption = new JLabel();
        lblNameAdoption.setName("JPanelTeraOptions.nameAdoption");
        lblNameAdoption.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.nameAdoption"));
        getMiscPanel().add(lblNameAdoption, new AbsoluteConstraints(10, 48, 440, -1));
        
        // Row two of the misc panel, at 48. It follows the 30 px step from the device-finder row
        // at 18.
        chkNameAdoption = new JCheckBox();
        chkNameAdoption.setBorder(null);
        chkNameAdoption.setName("chkNameAdoption");
        getMiscPanel().add(chkNameAdoption, new AbsoluteConstraints(460, 48, 63, -1));
        
        JLabel lblFirmwareStatusColor = new JLabel();
        lblFirmwareStatusColor.setName("JPanelTeraOptions.firmwareStatusColor");
        lblFirmwareStatusColor.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.firmwareStatusColor"));
        getMiscPanel().add(lblFirmwareStatusColor, new AbsoluteConstraints(10, 78, 440, -1));
        
        chkFirmwareStatusColor = new JCheckBox();
        chkFirmwareStatusColor.setBorder(null);
        chkFirmwareStatusColor.setName("chkFirmwareStatusColor");
        getMiscPanel().add(chkFirmwareStatusColor, new AbsoluteConstraints(460, 78, 63, -1));
        
        JLabel lblSuperGridView = new JLabel();
        lblSuperGridView.setName("JPanelTeraOptions.supergridview");
        lblSuperGridView.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.supergridview"));
        getMiscPanel().add(lblSuperGridView, new AbsoluteConstraints(10, 108, 440, -1));
        
        chkSuperGridView = new JCheckBox();
        chkSuperGridView.setBorder(null);
        chkSuperGridView.setName("chkSuperGridView");
        getMiscPanel().add(chkSuperGridView, new AbsoluteConstraints(460, 108, 63, -1));
        
        JLabel lblAllowBackplaneFanFirmware = new JLabel();
        lblAllowBackplaneFanFirmware.setName("JPanelTeraOptions.allowBackplaneFanFirmware");
        lblAllowBackplaneFanFirmware.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.allowBackplaneFanFirmware"));
        getMiscPanel().add(lblAllowBackplaneFanFirmware, new AbsoluteConstraints(10, 138, 440, -1));
        
        chkAllowBackplaneFanFirmware = new JCheckBox();
        chkAllowBackplaneFanFirmware.setBorder(null);
        chkAllowBackplaneFanFirmware.setName("chkAllowBackplaneFanFirmware");
        getMiscPanel().add(chkAllowBackplaneFanFirmware, new AbsoluteConstraints(460, 138, 63, -1));
        
        JLabel lblAllowSequentialUpdateOnCompact = new JLabel();
        lblAllowSequentialUpdateOnCompact.setName("JPanelTeraOptions.allowSequentialUpdateOnCompact");
        lblAllowSequentialUpdateOnCompact.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.allowSequentialUpdateOnCompact"));
        getMiscPanel().add(lblAllowSequentialUpdateOnCompact, new AbsoluteConstraints(10, 168, 440, -1));
        
        chkAllowSequentialUpdateOnCompact = new JCheckBox();
        chkAllowSequentialUpdateOnCompact.setBorder(null);
        chkAllowSequentialUpdateOnCompact.setName("chkAllowSequentialUpdateOnCompact");
        getMiscPanel().add(chkAllowSequentialUpdateOnCompact, new AbsoluteConstraints(460, 168, 63, -1));
        
        JLabel lblAllowUpdateOn576Sub = new JLabel();
        lblAllowUpdateOn576Sub.setName("JPanelTeraOptions.allowUpdateOn576Sub");
        lblAllowUpdateOn576Sub.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.allowUpdateOn576Sub"));
        getMiscPanel().add(lblAllowUpdateOn576Sub, new AbsoluteConstraints(10, 198, 440, -1));
        
        chkAllowUpdateOn576Sub = new JCheckBox();
        chkAllowUpdateOn576Sub.setBorder(null);
        chkAllowUpdateOn576Sub.setName("chkAllowUpdateOn576Sub");
        getMiscPanel().add(chkAllowUpdateOn576Sub, new AbsoluteConstraints(460, 198, 63, -1));

        JLabel lblAllowDatamodelEvents = new JLabel();
        lblAllowDatamodelEvents.setName("JPanelTeraOptions.allowDatamodelEvents");
        lblAllowDatamodelEvents.setText(NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.allowDatamodelEvents"));
        // Same y as the checkbox below. The two must stay equal if the row is moved.
        getMiscPanel().add(lblAllowDatamodelEvents, new AbsoluteConstraints(10, 240, 440, -1));

        chkAllowDatamodelEvents = new JCheckBox();
        chkAllowDatamodelEvents.setBorder(null);
        chkAllowDatamodelEvents.setName("chkAllowDatamodelEvents");
        getMiscPanel().add(chkAllowDatamodelEvents, new AbsoluteConstraints(460, 240, 63, -1));
    }
    
    /**
     * A new list is built on every call. Callers can modify it without touching the base key list
     * or the sub-panels' lists.
     */
    @Override
    protected List<String> getProperties() {
        // Arrays.asList returns a fixed-size list, so it is copied before the sub-panel keys are
        // appended. Calling addAll on it directly would throw UnsupportedOperationException.
        final List<String> baseList = Arrays.asList("hostname", "user", "sys.dir", "upd.dir", "dfw.dir", IMPEXP, DTP, "fontsize", "toolbarbuttontext", DF, NAMEADOPTION, FIRMWARE_STATUS_COLOR, VIEW_SUPERGRID, BACKPLANE_FAN_FIRMWARE, SEQONC, UPDSUB576, DATAMODEL_EVENTS_ENABLED);
        final List<String> list = new ArrayList<>(baseList);
        // The sub-panel keys are appended after the base keys in syslog-then-SNMP order.
        // Duplicates across the lists are kept.
        list.addAll(syslogPanel.getProperties());
        list.addAll(snmpPanel.getProperties());
        return list;
    }
    
    @Override
    public void apply() {
        // Every value is written under both prefixes. "default." is what loadOptions reads back
        // into this dialog, so both blocks must cover the same keys.
        System.setProperty("default." + IMPEXP, tfImportExportDir.getText());
        System.setProperty("default." + DTP, tfPresetsDir.getText());
        // Boolean.toString writes "true" or "false". loadOptions reads these back with
        // Boolean.parseBoolean, so a saved state round-trips exactly.
        System.setProperty("default." + DF, Boolean.toString(chkDeviceFinder.isSelected()));
        System.setProperty("default." + NAMEADOPTION, Boolean.toString(chkNameAdoption.isSelected()));
        System.setProperty("default." + FIRMWARE_STATUS_COLOR, Boolean.toString(chkFirmwareStatusColor.isSelected()));
        System.setProperty("default." + VIEW_SUPERGRID, Boolean.toString(chkSuperGridView.isSelected()));
        System.setProperty("default." + BACKPLANE_FAN_FIRMWARE, Boolean.toString(chkAllowBackplaneFanFirmware.isSelected()));
        System.setProperty("default." + SEQONC, Boolean.toString(chkAllowSequentialUpdateOnCompact.isSelected()));
        System.setProperty("default." + UPDSUB576, Boolean.toString(chkAllowUpdateOn576Sub.isSelected()));
        // Stored even when checked. After the first apply the property exists, so loadOptions
        // reads it instead of falling back to its default of on.
        System.setProperty("default." + DATAMODEL_EVENTS_ENABLED, Boolean.toString(chkAllowDatamodelEvents.isSelected()));

        // This block writes the same control states again. It does not copy the "default."
        // properties, so both prefixes hold identical values after apply.
        System.setProperty("current." + IMPEXP, tfImportExportDir.getText());
        System.setProperty("current." + DTP, tfPresetsDir.getText());
        System.setProperty("current." + DF, Boolean.toString(chkDeviceFinder.isSelected()));
        System.setProperty("current." + NAMEADOPTION, Boolean.toString(chkNameAdoption.isSelected()));
        System.setProperty("current." + FIRMWARE_STATUS_COLOR, Boolean.toString(chkFirmwareStatusColor.isSelected()));
        System.setProperty("current." + VIEW_SUPERGRID, Boolean.toString(chkSuperGridView.isSelected()));
        System.setProperty("current." + BACKPLANE_FAN_FIRMWARE, Boolean.toString(chkAllowBackplaneFanFirmware.isSelected()));
        System.setProperty("current." + SEQONC, Boolean.toString(chkAllowSequentialUpdateOnCompact.isSelected()));
        System.setProperty("current." + UPDSUB576, Boolean.toString(chkAllowUpdateOn576Sub.isSelected()));
        System.setProperty("current." + DATAMODEL_EVENTS_ENABLED, Boolean.toString(chkAllowDatamodelEvents.isSelected()));

        // The sub-panels apply before super.apply, so their values are already set when the base
        // class runs its own apply.
        syslogPanel.apply();
        snmpPanel.apply();
        
        // The base class applies last, after this class's properties and both sub-panels have been
        // written.
        super.apply();

        // invokeLater queues the notice behind the current event, so the dialog opens only after
        // apply has returned.
        SwingUtilities.invokeLater(() -> OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.restart.message"),
                NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.restart.title"),
                JOptionPane.INFORMATION_MESSAGE));
    }
}
