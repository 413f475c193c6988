/*
 * Wizard step with one checkbox between a description label and a warning label that carries the
 * look-and-feel warning icon. Every state change of the checkbox is passed on through
 * fireChangeEvent. storeSettings writes the checkbox state into the WizardDescriptor as a Boolean
 * keyed by this class's name.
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;

public class AnonymousWizardPanel extends AbstractWizardPanel.Active<Component> {
    
    private JCheckBox chkAnonymize;
    
    @Override
    public String getName() {
        return Bundle.AnonymousWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        // VerticalLayout stacks the description, the checkbox row and the warning with 20 pixels
        // between them.
        final JPanel panel = new JPanel(new VerticalLayout(20));
        panel.setName(AnonymousWizardPanel.class.getCanonicalName());
             
        chkAnonymize = new CheckBox();
        chkAnonymize.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                fireChangeEvent();
            }
        });
        
        final JLabel lblDescription = new JLabel(Bundle.AnonymousWizardPanel_desc());
        panel.add(lblDescription);
        panel.add(createCheckBoxPanel(Bundle.AnonymousWizardPanel_text(), chkAnonymize));
        final JLabel lblWarning = new JLabel(Bundle.AnonymousWizardPanel_warning(), UIManager.getLookAndFeelDefaults().getIcon("OptionPane.warningIcon"), JLabel.LEFT);
        panel.add(lblWarning);

        return panel;
    }
    
    /**
     * Builds a left-aligned row of label, 20 pixel gap and checkbox. The label's width is fixed at
     * 200 pixels while it keeps its own preferred height, so the checkbox starts at the same x
     * position for any text shorter than that.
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
        // createComponent must have run first, because chkAnonymize is only assigned there.
        data.putProperty(AnonymousWizardPanel.class.getName(), chkAnonymize.isSelected());
    }
}
