/*
 * Edits a table cell with an AdaptableComboBox and keeps the superclass's selection restoring and
 * combo handlers. When a ModelProvider is set, each edit first swaps in the model that the
 * provider returns for that table, value, row and column, so different cells can offer different
 * choices.
 */
package de.welberen.draco.common.table.editor;

import de.welberen.draco.common.combobox.AdaptableComboBox;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;

public class ComboBoxTableCellEditor extends SelectionResistantCellEditor {
    
    private static final long serialVersionUID = 4872542398429L;
    
    public interface ModelProvider {
        public ComboBoxModel getModel(JTable table, Object value, int row, int column);
    }
    
    private transient ModelProvider modelProvider = null;

    public ComboBoxTableCellEditor() {
        super(new AdaptableComboBox());
    }

    public void setModelProvider(ModelProvider modelProvider) {
        this.modelProvider = modelProvider;
    }
    
    @Override
    public final AdaptableComboBox getComponent() {
        return AdaptableComboBox.class.cast(super.getComponent());
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if(null != modelProvider) {
            // The model is replaced before super loads the value, so the value is selected among
            // the new items; with no provider the previous model stays.
            getComponent().setModel(modelProvider.getModel(table, value, row, column));
        }
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
}
