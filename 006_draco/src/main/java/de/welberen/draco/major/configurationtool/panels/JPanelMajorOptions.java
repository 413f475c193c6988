package de.welberen.draco.major.configurationtool.panels;

import de.welberen.draco.components.miscpanels.JPanelOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.openide.util.NbBundle;

public class JPanelMajorOptions extends JPanelOptions {
    
    private static final String DMX = "dmx.dir";  // NOI18N
    
    private JTextField tfDmxDir;
    private JButton btnDmxDir;
    
    /**
     * btnDmxDir must already exist when this body runs, so addComponents has to be called before
     * it.
     */
    public JPanelMajorOptions() {
        btnDmxDir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tfDmxDir.setText(getDirectory(tfDmxDir.getText()));
            }
        });
    }
    
    @Override
    protected void loadOptions() {
        super.loadOptions();
        // Reads the "default.dmx.dir" system property. apply writes the same key back.
        tfDmxDir.setText(System.getProperty("default." + DMX)); // NOI18N
    }
    
    @Override
    public void addComponents() {
        JLabel lblImportExportDir = new JLabel();
        lblImportExportDir.setText(NbBundle.getMessage(JPanelMajorOptions.class, "JPanelMajorOptions.matrix"));
        getSettingsPanel().add(lblImportExportDir, new AbsoluteConstraints(10, 188, 160, 
                -1));
        tfDmxDir = new JTextField();
        getSettingsPanel().add(tfDmxDir, new AbsoluteConstraints(177, 185, 234, -1));
        btnDmxDir = new JButton();
        btnDmxDir.setText("... ");
        getSettingsPanel().add(btnDmxDir, new AbsoluteConstraints(410, 184, -1, -1));
    }
    
    @Override
    protected List<String> getProperties() {
        // Adds DMX ("dmx.dir") to the keys handled with hostname, user and the other directories.
        return Arrays.asList(new String[]{"hostname", "user", "sys.dir", "upd.dir", "dfw.dir", DMX, "fontsize"}); // NOI18N
    }
    
    @Override
    public void apply() {
        // Set before super.apply, so the property already holds the new directory when the base
        // apply runs.
        System.setProperty("default." + DMX, tfDmxDir.getText());  // NOI18N
        super.apply();
    }
    
}
