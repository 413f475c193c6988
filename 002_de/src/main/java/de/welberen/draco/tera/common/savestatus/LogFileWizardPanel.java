/*
 * Shows a wizard step with a named description label and one labelled check box, without a warning
 * label. It writes the check box state to the wizard data under this class's binary name, and
 * every state change of the box triggers fireChangeEvent.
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

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;

public class LogFileWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * Only set in createComponent, which therefore has to run before storeSettings reads it.
     */
    private JCheckBox chkSettings;

    public LogFileWizardPanel() {
    }

    @Override
    public String getName() {
        return Bundle.LogFileWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        JPanel panel = new JPanel(new VerticalLayout(20));
        panel.setName(LogFileWizardPanel.class.getCanonicalName());

        chkSettings = new CheckBox();
        chkSettings.addChangeListener(e -> fireChangeEvent());
        
        JLabel lblDescription = new JLabel(Bundle.LogFileWizardPanel_desc());
        lblDescription.setName("LogFileWizardPanel.desc");
        panel.add(lblDescription);
        
        panel.add(createCheckBoxPanel(Bundle.LogFileWizardPanel_settings_text(), chkSettings));

        return panel;
    }

    private JPanel createCheckBoxPanel(String text, JCheckBox checkbox) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
        JLabel lbl = new JLabel(text);
        panel.add(lbl);
        // Label width is fixed at 200 pixels, so the check box sits at a constant horizontal
        // offset.
        lbl.setPreferredSize(new Dimension(200, lbl.getPreferredSize().height));
        panel.add(checkbox);
        return panel;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        data.putProperty(LogFileWizardPanel.class.getName(), chkSettings.isSelected());
    }
}
