/*
 * Shows the first step of the matrix grid wizard: an info text and four numbered preparation
 * steps, each with a confirmation checkbox. The step counts as valid only when all four boxes are
 * checked. Every checkbox fires the panel's change event on any state change, so listeners can
 * read isValid again after each click. The checkboxes are created in createComponent, which
 * therefore has to run before isValid is called.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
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
     * Created in createComponent and read by isValid; null until the component is built.
     */
    private JCheckBox chkFirmware;
    private JCheckBox chkLicense;
    private JCheckBox chkGrid;
    private JCheckBox chkSave;

    /**
     * Human readable name/title of the panel.
     * @return Name of this panel
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.name");
    }

    @Override
    protected Component createComponent() {

        final JPanel panel = new JPanel(new VerticalLayout(4));
        panel.setName(PreparationWizardPanel.class.getCanonicalName());

        chkFirmware = new CheckBox();
        // The same kind of listener is attached to each box, so a change to any of them updates
        // validity.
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

        JLabel lblInfo = new JLabel(NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.info"));
        lblInfo.setName("PreparationWizardPanel.info");
        panel.add(lblInfo);

        JLabel lblTitle = new JLabel(NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.info.title"));
        lblTitle.setName("PreparationWizardPanel.info.title");
        panel.add(lblTitle);


        // The ids are the numbers shown by the ordered-list label, one row per step, in the same
        // order as the step bundle keys.
        panel.add(createCheckBoxPanel("1", NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.info.step1"), chkFirmware));
        panel.add(createCheckBoxPanel("2", NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.info.step2"), chkLicense));
        panel.add(createCheckBoxPanel("3", NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.info.step3"), chkGrid));
        panel.add(createCheckBoxPanel("4", NbBundle.getMessage(PreparationWizardPanel.class, "PreparationWizardPanel.info.step4"), chkSave));

        // Equal minimum and preferred sizes keep the layout from shrinking the panel below 750 by
        // 450.
        panel.setMinimumSize(new Dimension(750, 450));
        panel.setPreferredSize(new Dimension(750, 450));

        return panel;
    }

    @Override
    public boolean isValid() {
        // Stops at the first unchecked box, so with three of the four boxes checked the result is
        // false.
        return chkFirmware.isSelected() && chkLicense.isSelected() && chkGrid.isSelected() && chkSave.isSelected();
    }

    private JPanel createCheckBoxPanel(String id, String text, JCheckBox checkbox) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        OrderedListLabel lbl = new OrderedListLabel(id, text);
        panel.add(lbl);
        // Fixing the label width at 400 while keeping its own height puts every checkbox at the
        // same horizontal position across rows.
        lbl.setPreferredSize(new Dimension(400, lbl.getPreferredSize().height));
        panel.add(checkbox);
        return panel;
    }
}
