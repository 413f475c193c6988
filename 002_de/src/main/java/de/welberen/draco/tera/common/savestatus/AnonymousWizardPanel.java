/*
 * Builds one wizard step with a description label, a labelled check box and a warning label, and
 * saves the check box state into the wizard data. Toggling the box fires the panel's change event.
 * storeSettings then stores the boolean under this class's binary name as the key.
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;

public class AnonymousWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * Assigned only in createComponent, so storeSettings relies on the component having been
     * created first.
     */
    private JCheckBox chkAnonymize;

    public AnonymousWizardPanel() {
    }

    @Override
    public String getName() {
        return Bundle.AnonymousWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        JPanel panel = new JPanel(new VerticalLayout(20));
        panel.setName(AnonymousWizardPanel.class.getCanonicalName());

        chkAnonymize = new CheckBox();
        chkAnonymize.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fireChangeEvent();
            }
        });
        panel.add(new JLabel(Bundle.AnonymousWizardPanel_desc()));
        panel.add(createCheckBoxPanel(Bundle.AnonymousWizardPanel_text(), chkAnonymize));

        // UIDefaults.getIcon yields null when the key holds no icon, and the label then shows its
        // text only.
        JLabel lblWarning = new JLabel(Bundle.AnonymousWizardPanel_warning(), UIManager.getLookAndFeelDefaults().getIcon("OptionPane.warningIcon"), JLabel.LEFT);
        lblWarning.setName("AnonymousWizardPanel_warning");
        panel.add(lblWarning);

        return panel;
    }

    private JPanel createCheckBoxPanel(String text, JCheckBox checkbox) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
        JLabel lbl = new JLabel(text);
        panel.add(lbl);
        // Fixes the label width at 200 pixels while keeping its natural height, so the check box
        // starts at the same offset whatever the text length.
        lbl.setPreferredSize(new Dimension(200, lbl.getPreferredSize().height));
        panel.add(checkbox);
        return panel;
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        data.putProperty(AnonymousWizardPanel.class.getName(), chkAnonymize.isSelected());
    }
}
