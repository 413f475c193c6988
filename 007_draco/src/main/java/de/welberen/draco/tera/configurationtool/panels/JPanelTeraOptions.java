/*
 * Extends the generic options dialog with Tera settings: an import/export directory, a presets
 * directory, a device-finder switch and a syslog tab. The values live in JVM system properties.
 * loadOptions fills the fields from the default.* keys. apply writes each field under both the
 * default.* and current.* keys, lets the syslog panel and the base class apply their settings,
 * then tells the user to restart. getProperties names every key, including the syslog ones, for
 * the base class to handle. The components are created in addComponents, which must have run
 * before the constructor body wires up the listeners.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.miscpanels.JPanelOptions;
import de.welberen.draco.syslog.panel.options.JPanelSyslogOption;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.openide.util.NbBundle;

/**
 * Panel zur Anzeige und Bearbeitung der Optionen der Configtoolanwendung.
 *
 */
public class JPanelTeraOptions extends JPanelOptions {

    /**
     * Keys are held without a prefix; the property names are built by prefixing default. or
     * current., e.g. default.impexp.dir.
     */
    private static final String IMPEXP = "impexp.dir";
    private static final String DTP = "dtp.dir";
    /**
     * Public, so other classes can build the same default.df and current.df property names.
     */
    public static final String DF = "df";
    /**
     * These component fields have no initializers, so values that addComponents assigns during the
     * super constructor are not reset afterwards.
     */
    private JTextField tfImportExportDir;
    private JButton btnImportExportDir;
    private JTextField tfPresetsDir;
    private JButton btnPresetsDir;
    private JCheckBox chkDeviceFinder;
    /**
     * Final and assigned only after super() returns, so any method that uses it, such as
     * getProperties, must not run before the constructor reaches that assignment.
     */
    private final JPanelSyslogOption syslogPanel;

    public JPanelTeraOptions() {

        super();

        // add listeners
        btnImportExportDir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Replaces the field text with whatever getDirectory returns for the current text;
                // the presets button below does the same for its own field.
                tfImportExportDir.setText(getDirectory(tfImportExportDir.getText()));
            }
        });

        btnPresetsDir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                tfPresetsDir.setText(getDirectory(tfPresetsDir.getText()));
            }
        });

        syslogPanel = new JPanelSyslogOption();
        // Syslog options are loaded here, not in loadOptions, before the panel becomes a tab.
        syslogPanel.loadOptions();
        getTabbedPane().add(syslogPanel);

        // Titles the tab just appended; after the add it sits at the last index, tabCount - 1,
        // e.g. index 2 when there are 3 tabs.
        addTabbedComponent(null, NbBundle.getMessage(
                JPanelTeraOptions.class, "JPanelTeraOptions.syslog"),
                getTabbedPane().getTabCount() - 1);

        // Fixed preferred size that fits the absolute positions used in addComponents.
        setPreferredSize(new Dimension(570, 310));
    }

    @Override
    protected void loadOptions() {

        super.loadOptions();

        // Only the default.* properties are read back; a missing property leaves the field empty.
        tfImportExportDir.setText(System.getProperty("default." + IMPEXP));
        tfPresetsDir.setText(System.getProperty("default." + DTP));
        // Boolean.valueOf gives false for a missing property or any value other than "true" in any
        // case, so the box then starts unticked.
        chkDeviceFinder.setSelected(Boolean.valueOf(System.getProperty("default." + DF)));
    }

    @Override
    public void addComponents() {

        // gui things
        org.netbeans.lib.awtextra.AbsoluteConstraints absoluteContraints;

        JLabel lblImportExportDir = new JLabel();
        lblImportExportDir.setText(
                NbBundle.getMessage(
                JPanelTeraOptions.class, "JPanelTeraOptions.impexp"));
        // Settings rows put the label at x 10, the field at x 177 with width 350 and the browse
        // button at x 526; a width or height of -1 keeps the component's preferred size.
        absoluteContraints = new AbsoluteConstraints(10, 188, 160, -1);
        getSettingsPanel().add(lblImportExportDir, absoluteContraints);

        tfImportExportDir = new JTextField();
        absoluteContraints = new AbsoluteConstraints(177, 185, 350, -1);
        getSettingsPanel().add(tfImportExportDir, absoluteContraints);

        btnImportExportDir = new JButton();
        btnImportExportDir.setText("... ");
        absoluteContraints = new AbsoluteConstraints(526, 184, -1, -1);
        getSettingsPanel().add(btnImportExportDir, absoluteContraints);

        JLabel lblPresetsDir = new JLabel();
        lblPresetsDir.setText(
                NbBundle.getMessage(
                JPanelTeraOptions.class, "JPanelTeraOptions.presets"));
        // The presets row sits 33 pixels below the import/export row.
        absoluteContraints = new AbsoluteConstraints(10, 221, 160, -1);
        getSettingsPanel().add(lblPresetsDir, absoluteContraints);

        tfPresetsDir = new JTextField();
        absoluteContraints = new AbsoluteConstraints(177, 218, 350, -1);
        getSettingsPanel().add(tfPresetsDir, absoluteContraints);

        btnPresetsDir = new JButton();
        btnPresetsDir.setText("... ");
        absoluteContraints = new AbsoluteConstraints(526, 217, -1, -1);
        getSettingsPanel().add(btnPresetsDir, absoluteContraints);

        JLabel lblDeviceFinder = new JLabel();
        lblDeviceFinder.setText(NbBundle.getMessage(
                JPanelTeraOptions.class, "JPanelTeraOptions.devicefinder"));
        // The device-finder row goes on the misc panel, not on the settings panel.
        absoluteContraints = new AbsoluteConstraints(10, 76, 160, -1);
        getMiscPanel().add(lblDeviceFinder, absoluteContraints);

        chkDeviceFinder = new JCheckBox();
        chkDeviceFinder.setBorder(null);
        chkDeviceFinder.setName("chkDeviceFinder");
        absoluteContraints = new AbsoluteConstraints(177, 76, 63, -1);
        getMiscPanel().add(chkDeviceFinder, absoluteContraints);
    }

    @Override
    protected List<String> getProperties() {

        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before the
        // syslog keys are appended.
        List<String> baseList = Arrays.asList(
                new String[]{"hostname", "user", "sys.dir", "upd.dir", "dfw.dir", IMPEXP, DTP,
                    "fontsize", "toolbarbuttontext", "charset", DF});
        List<String> list = new ArrayList<>(baseList);
        list.addAll(syslogPanel.getProperties());

        return list;
    }

    /**
     * Diese Methode sorgt dafuer, dass die aktuellen Einstellungen in der
     * Oberflaeche uebernommen werden sollen.
     */
    @Override
    public void apply() {

        // Each setting is written under both prefixes, while loadOptions reads back only the
        // default.* keys.
        System.setProperty("default." + IMPEXP, tfImportExportDir.getText());
        System.setProperty("default." + DTP, tfPresetsDir.getText());
        System.setProperty("default." + DF, Boolean.toString(chkDeviceFinder.isSelected()));

        System.setProperty("current." + IMPEXP, tfImportExportDir.getText());
        System.setProperty("current." + DTP, tfPresetsDir.getText());
        System.setProperty("current." + DF, Boolean.toString(chkDeviceFinder.isSelected()));

        // Syslog and base-class settings are applied after the Tera ones, so the restart message
        // comes only after everything is stored.
        syslogPanel.apply();

        super.apply();

        DialogQueue dq = DialogQueue.getInstance();
        Lock lock = dq.getLock();
        // Held while the modal message is shown so it runs in turn with other users of the dialog
        // queue lock; finally releases it on any exit.
        lock.lock();

        try {
            JOptionPane.showMessageDialog(
                    WindowManager.getInstance().getMainFrame(),
                    NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.restart.message"),
                    NbBundle.getMessage(JPanelTeraOptions.class, "JPanelTeraOptions.restart.title"),
                    JOptionPane.INFORMATION_MESSAGE);

        } finally {
            lock.unlock();
        }
    }
}
