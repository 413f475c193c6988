/*
 * Presents a wizard step with a named description label, one labelled check box and a warning
 * label, and hands the check box state to the wizard data. Each state change of the box calls
 * fireChangeEvent. storeSettings puts the selection under the class's binary name, which is the
 * key a reader of the wizard data must use.
 */
package de.welberen.draco.tera.common.savestatus;

import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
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

    /**
     * Created in createComponent; storeSettings dereferences it, so the component must exist
     * before settings are stored.
     */
    private JCheckBox chkSettings;

    public ExtenderSettingsWizardPanel() {
    }

    @Override
    public String getName() {
        return Bundle.ExtenderSettingsWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        JPanel panel = new JPanel(new VerticalLayout(20));
        panel.setName(ExtenderSettingsWizardPanel.class.getCanonicalName());

        chkSettings = new CheckBox();
        chkSettings.addChangeListener(e -> fireChangeEvent());
        
        JLabel lblDescription = new JLabel(Bundle.ExtenderSettingsWizardPanel_desc());
        lblDescription.setName("ExtenderSettingsWizardPanel.desc");
        panel.add(lblDescription);
        
        panel.add(createCheckBoxPanel(Bundle.ExtenderSettingsWizardPanel_settings_text(), chkSettings));
        
        JLabel lblWarning = new JLabel(Bundle.ExtenderSettingsWizardPanel_warning(), UIManager.getLookAndFeelDefaults().getIcon("OptionPane.warningIcon"), JLabel.LEFT);
        lblWarning.setName("ExtenderSettingsWizardPanel.warning");
        panel.add(lblWarning);

        return panel;
    }

    private JPanel createCheckBoxPanel(String text, JCheckBox checkbox) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
        JLabel lbl = new JLabel(text);
        panel.add(lbl);
        // Width pinned at 200 pixels and height taken from the label's own preferred size, which
        // keeps the check box at a fixed horizontal position.
        lbl.setPreferredSize(new Dimension(200, lbl.getPreferredSize().height));
        panel.add(checkbox);
        return panel;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        data.putProperty(ExtenderSettingsWizardPanel.class.getName(), chkSettings.isSelected());
    }
}
