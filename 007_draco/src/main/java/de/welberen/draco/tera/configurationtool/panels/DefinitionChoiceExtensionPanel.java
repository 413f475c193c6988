/*
 * Shows a checkbox next to a filterable combo box of definitions. The combo box can be used only
 * while the checkbox is ticked. Callers read the chosen item together with isTemplateMode to learn
 * whether the user asked for a template. setCollection can replace the items later and keeps the
 * current choice where it still exists.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.combobox.FilterableComboBox;
import de.welberen.draco.common.transform.ObjectTransformer;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

public class DefinitionChoiceExtensionPanel<T> extends JPanel {

    private final FilterableComboBox combobox;
    private final JCheckBox checkBox;

    public DefinitionChoiceExtensionPanel(Collection<T> collection,
            ObjectTransformer transformer) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 5));
        combobox = new FilterableComboBox(transformer);
        combobox.setDataCollection(collection);
        // Preselects the first entry so an item is already chosen when the user enables the box;
        // an empty collection leaves nothing selected.
        if (combobox.getItemCount() > 0) {
            combobox.setSelectedIndex(0);
        }
        // Starts disabled because the checkbox starts unticked.
        combobox.setEnabled(false);

        checkBox = new JCheckBox(NbBundle.getMessage(
                DefinitionChoiceExtensionPanel.class,
                "DefinitionChoiceExtensionPanel.template.text"));
        checkBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Ties the combo box's enabled state to the checkbox on every click.
                DefinitionChoiceExtensionPanel.this.combobox.setEnabled(((JCheckBox) e.getSource()).isSelected());
            }
        });
        add(checkBox);
        add(combobox);
    }

    public void setCollection(Collection<T> collection) {
        Object lastSelectedItem = combobox.getSelectedItem();
        combobox.setDataCollection(collection);
        // Restores the previous choice after reloading; if that item is not in the new collection
        // the index is -1 and the first entry is taken, e.g. B selected and new items [C, D] gives
        // C.
        combobox.setSelectedItem(lastSelectedItem);
        if (combobox.getSelectedIndex() == -1 && combobox.getItemCount() > 0) {
            combobox.setSelectedIndex(0);
        }
    }

    public Object getSelectedItem() {
        return combobox.getSelectedItem();
    }

    public boolean isTemplateMode() {
        return checkBox.isSelected();
    }

}
