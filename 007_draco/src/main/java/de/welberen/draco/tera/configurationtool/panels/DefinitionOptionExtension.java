/*
 * Radio-button form of the template chooser, built to join the button group of
 * DefinitionOptionHelper's dialog. The helper adds the button from getRadioButton to its group and
 * keys it by getOption, so picking it makes the dialog return "Template". The filterable combo box
 * is enabled only while that button is selected, and getSelectedItem gives the chosen definition.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.combobox.FilterableComboBox;
import de.welberen.draco.common.transform.ObjectTransformer;

import java.awt.FlowLayout;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

public class DefinitionOptionExtension<T> extends JPanel {

    private final FilterableComboBox combobox;
    private final JRadioButton rbTemplate;

    public DefinitionOptionExtension(Collection<T> collection,
            ObjectTransformer transformer) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 5));
        combobox = new FilterableComboBox(transformer);
        combobox.setDataCollection(collection);
        if (combobox.getItemCount() > 0) {
            combobox.setSelectedIndex(0);
        }
        combobox.setEnabled(false);

        rbTemplate = new JRadioButton(NbBundle.getMessage(
                DefinitionChoiceExtensionPanel.class,
                "DefinitionOptionExtension.template.text"));
        // A change listener rather than an action listener, so the combo box is also disabled when
        // another radio button in the shared group takes the selection away.
        rbTemplate.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                DefinitionOptionExtension.this.combobox.setEnabled(((JRadioButton) e.getSource()).isSelected());
            }
        });
        add(rbTemplate);
        add(combobox);
    }

    public void setCollection(Collection<T> collection) {
        Object lastSelectedItem = combobox.getSelectedItem();
        combobox.setDataCollection(collection);
        combobox.setSelectedItem(lastSelectedItem);
        // Same reselection rule as the checkbox panel: keep the previous item if the new
        // collection has it, otherwise fall back to the first entry.
        if (combobox.getSelectedIndex() == -1 && combobox.getItemCount() > 0) {
            combobox.setSelectedIndex(0);
        }
    }

    public Object getSelectedItem() {
        return combobox.getSelectedItem();
    }

    public boolean isTemplateMode() {
        return rbTemplate.isSelected();
    }

    public JRadioButton getRadioButton() {
        return rbTemplate;
    }

    /**
     * DefinitionOptionHelper returns this string when this panel's radio button is the selected
     * one.
     */
    public String getOption() {
        return "Template";
    }
}
