/*
 * Wizard step with one checkbox between a description label and a warning label. storeSettings
 * writes the checkbox selection into the WizardDescriptor as a Boolean keyed by this class's name.
 * The plugin adds this step only in Mode.ALL and only when its company check passes.
 */
package de.welberen.draco.tera.common.savestatus;

import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.CheckBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;

public class ExtenderSettingsWizardPanel extends AbstractWizardPanel.Active<Component> {
    
    private JCheckBox chkSettings;
    
    @Override
    public String getName() {
        return Bundle.ExtenderSettingsWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new VerticalLayout(20));
        panel.setName(ExtenderSettingsWizardPanel.class.getCanonicalName());
             
        chkSettings = new CheckBox();
        // Each checkbox change is forwarded as the panel's change event, so listeners on the panel
        // hear of it.
        chkSettings.addChangeListener(evt -> fireChangeEvent());
        
        final JLabel lblDescription = new JLabel(Bundle.ExtenderSettingsWizardPanel_desc());
        panel.add(lblDescription);
        panel.add(createCheckBoxPanel(Bundle.ExtenderSettingsWizardPanel_settings_text(), chkSettings));
        final JLabel lblWarning = new JLabel(Bundle.ExtenderSettingsWizardPanel_warning(), UIManager.getLookAndFeelDefaults().getIcon("OptionPane.warningIcon"), JLabel.LEFT);
        panel.add(lblWarning);

        return panel;
    }
    
    /**
     * Same row layout as in AnonymousWizardPanel: a 200 pixel wide label, a 20 pixel gap, then the
     * checkbox, so that rows line up.
     */
    private JPanel createCheckBoxPanel(final String text, final JCheckBox checkbox) {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
        final JLabel lbl = new JLabel(text);
        panel.add(lbl);
        lbl.setPreferredSize(new Dimension(200, lbl.getPreferredSize().height));
        panel.add(checkbox);
        return panel;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Relies on createComponent having assigned chkSettings before this runs.
        data.putProperty(ExtenderSettingsWizardPanel.class.getName(), chkSettings.isSelected());
    }
}
