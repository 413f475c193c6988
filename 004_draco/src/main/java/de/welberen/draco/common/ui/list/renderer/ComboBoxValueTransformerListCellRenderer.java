package de.welberen.draco.common.ui.list.renderer;

import de.welberen.draco.common.transform.ObjectTransformer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Like {@link ValueTransformerListCellRenderer} but the rendered list follows the enabled state of the combo box.
 */
public class ComboBoxValueTransformerListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 3846231985689432L;
    
    
    /**
     * Transient fields are not serialized, so they are null after deserialization.
     */
    private transient ObjectTransformer objectTransformer = null;
    private transient JComboBox comboBox;

    
    /**
     * Without a transformer, values are rendered as given.
     */
    public ComboBoxValueTransformerListCellRenderer(JComboBox comboBox) {
        this.comboBox=comboBox;
    }
    
    /**
     * Creates a cell renderer with the given transformer.
     *
     * @param comboBox the combo box whose enabled state is used
     * @param objectTransformer the given transformer
     */
    public ComboBoxValueTransformerListCellRenderer(JComboBox comboBox, ObjectTransformer objectTransformer) {
        this.objectTransformer = objectTransformer;
        this.comboBox=comboBox;
    }

    /**
     * Sets the object transformer.
     *
     * @param objectTransformer the object transformer
     */
    public final void setObjectTransformer(final ObjectTransformer objectTransformer) {
        this.objectTransformer = objectTransformer;
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index, 
                                                  final boolean isSelected, final boolean cellHasFocus) {

        
        // instanceof is false for null. A Prepared transformer gets the list and row index before
        // every transform, so its output may depend on the row. The index is -1 when the combo box
        // renders its selected value outside the popup.
        if (objectTransformer instanceof ObjectTransformer.Prepared) {
            ObjectTransformer.Prepared.class.cast(objectTransformer).prepare(new ListRendererInformation(list, index));
        }
        
        // disable in non-enabled combo box
        list.setEnabled(comboBox.isEnabled());
        
        // The list is switched to the combo box's enabled state before the cell is built. A null
        // transformer passes the value through unchanged.
        return super.getListCellRendererComponent(list, null == objectTransformer ? value : objectTransformer.transform(value), index, isSelected, cellHasFocus);
    }
}
