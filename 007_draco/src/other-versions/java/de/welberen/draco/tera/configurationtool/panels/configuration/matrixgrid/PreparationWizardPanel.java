/*
 * The first wizard step, a checklist of four numbered preparation steps, each with a checkbox.
 * Each checkbox fires a change event when toggled, so the wizard re-checks isValid and allows
 * moving on only after all four are checked.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.CheckBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.util.NbBundle;

public final class PreparationWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * Each box is created in createComponent; isValid reads all four, so it depends on the
     * component having been built.
     */
    private JCheckBox chkFirmware;
    private JCheckBox chkLicense;
    private JCheckBox chkGrid;
    private JCheckBox chkSave;

    @Override
    public String getName() {
        return NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        JPanel panel = new JPanel(new VerticalLayout(4));

        chkFirmware = new CheckBox();
        // Every box uses the same listener pattern, so any tick or untick updates whether Next is
        // enabled.
        chkFirmware.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fireChangeEvent();
            }
        });
        chkLicense = new CheckBox();
        chkLicense.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fireChangeEvent();
            }
        });
        chkGrid = new CheckBox();
        chkGrid.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fireChangeEvent();
            }
        });
        chkSave = new CheckBox();
        chkSave.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fireChangeEvent();
            }
        });

        panel.add(new JLabel(NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.info")));
        panel.add(new JLabel(NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.info.title")));
        panel.add(createCheckBoxPanel("1", NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.info.step1"), chkFirmware));
        panel.add(createCheckBoxPanel("2", NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.info.step2"), chkLicense));
        panel.add(createCheckBoxPanel("3", NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.info.step3"), chkGrid));
        panel.add(createCheckBoxPanel("4", NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.info.step4"), chkSave));

        panel.setMinimumSize(new Dimension(750, 450));
        panel.setPreferredSize(new Dimension(750, 450));

        return panel;
    }

    @Override
    public boolean isValid() {
        // Unchecking any one box turns Next off again.
        return chkFirmware.isSelected() && chkLicense.isSelected() && chkGrid.isSelected() && chkSave.isSelected();
    }

    /**
     * Builds one numbered row with the step text followed by its checkbox.
     */
    private JPanel createCheckBoxPanel(String id, String text, JCheckBox checkbox) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        OrderedListLabel lbl = new OrderedListLabel(id, text);
        panel.add(lbl);
        // A fixed label width of 400 keeps the checkboxes lined up in one column, while the label
        // keeps its own preferred height.
        lbl.setPreferredSize(new Dimension(400, lbl.getPreferredSize().height));
        panel.add(checkbox);
        return panel;
    }
}
