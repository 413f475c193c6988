/*
 * Pairs a checkbox with a filterable combo box of collection items, so that a choice from the list
 * can be switched on or off. The combo box is usable only while the checkbox is ticked.
 * isTemplateMode reports the tick and getSelectedItem the current entry. setCollection replaces
 * the items and tries to preserve the user's choice.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.combobox.filter.FilterableComboBox;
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

    public DefinitionChoiceExtensionPanel(final Collection<T> collection, final ObjectTransformer transformer) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 5));

        combobox = new FilterableComboBox(transformer);
        combobox.setDataCollection(collection);
        // Only select index 0 when there is something to select. An empty collection leaves the
        // selection unset.
        if (combobox.getItemCount() > 0) {
            combobox.setSelectedIndex(0);
        }
        // Disabled initially because the checkbox starts unticked. The action listener then
        // mirrors the tick onto the enabled state.
        combobox.setEnabled(false);

        checkBox = new JCheckBox(NbBundle.getMessage(DefinitionChoiceExtensionPanel.class, "DefinitionChoiceExtensionPanel.template.text"));
        checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                combobox.setEnabled(((JCheckBox)e.getSource()).isSelected());
            }
        });

        add(checkBox);
        add(combobox);
    }

    public void setCollection(final Collection<T> collection) {
        final Object lastSelectedItem = combobox.getSelectedItem();
        combobox.setDataCollection(collection);
        combobox.setSelectedItem(lastSelectedItem);
        // Falls back to the first entry when the earlier item is missing from the new data, which
        // leaves index -1. An empty collection stays unselected.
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
