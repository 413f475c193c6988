/*
 * Shows a checkbox next to a filterable combobox of BaseObject items. The combobox preselects its
 * first entry and is enabled only while the checkbox is ticked. setCollection reloads the entries
 * and keeps the earlier choice when it is still present. Callers read the chosen item and the
 * checkbox state separately.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.combobox.filter.FilterableComboBox;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

public class DefinitionOptionPanel<T extends BaseObject> extends JPanel {
    
    private final FilterableComboBox combobox;
    private final JCheckBox checkBox;

    public DefinitionOptionPanel(Collection<T> collection, ObjectTransformer transformer) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 5));
        
        combobox = new FilterableComboBox(transformer);
        combobox.setDataCollection(collection);
        // Skipped for an empty collection, where selecting index 0 would fail.
        if (combobox.getItemCount() > 0) {
            // Auswahl soll erstes item sein...
            combobox.setSelectedIndex(0);
        }
        // ... und gegraut
        combobox.setEnabled(false);
        
        checkBox = new JCheckBox(NbBundle.getMessage(DefinitionOptionPanel.class, "DefinitionOptionPanel.template.text"));
        // Ties the enabled state to the checkbox on every click, so unticking greys out the list
        // again without changing its selection.
        checkBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // je nach checkBox wird die combobox aktiviert oder deaktiviert
                combobox.setEnabled(((JCheckBox)e.getSource()).isSelected());
            }
        });
        
        add(checkBox);
        add(combobox);
    }
    
    /**
     * Saves the selection before reloading; if the saved item is gone, the first entry is used, or
     * nothing when the new collection is empty.
     */
    public void setCollection(Collection<T> collection) {
        final Object selection = combobox.getSelectedItem();
        combobox.setDataCollection(collection);
        combobox.setSelectedItem(selection);
        if (combobox.getSelectedIndex() == -1 && combobox.getItemCount() > 0) {
            combobox.setSelectedIndex(0);
        }
    }
    
    /**
     * Also answers while the combobox is disabled; pair it with isTemplateMode.
     */
    public Object getSelectedItem() {
        return combobox.getSelectedItem();
    }
    
    public boolean isTemplateMode() {
        return checkBox.isSelected();
    }
}
