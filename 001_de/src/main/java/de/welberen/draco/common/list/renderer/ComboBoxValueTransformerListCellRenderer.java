/*
 * Renders combo box list entries through an optional ObjectTransformer. On each cell request, a
 * transformer that is also ObjectTransformer.Prepared first gets the list and row index. The
 * transformed value then goes to DefaultListCellRenderer, and the list's enabled state is copied
 * from the combo box. Without a transformer the raw value is shown.
 */
package de.welberen.draco.common.list.renderer;

import de.welberen.draco.common.transform.ObjectTransformer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class ComboBoxValueTransformerListCellRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = 3846231985689432L;

    /**
     * Transient, so neither the transformer nor the combo box is written when the renderer is
     * serialized.
     */
    private transient ObjectTransformer objectTransformer = null;
    private transient JComboBox comboBox;

    public ComboBoxValueTransformerListCellRenderer(final JComboBox comboBox) {
        this.comboBox = comboBox;
    }
    /**
     * Create a new instance.
     *
     * @param objectTransformer {@code ObjectTransformer} for the
     *                          rendered data.
     */
    public ComboBoxValueTransformerListCellRenderer(final JComboBox comboBox, final ObjectTransformer objectTransformer) {
        this.objectTransformer = objectTransformer;
        this.comboBox = comboBox;
    }

    public final void setObjectTransformer(final ObjectTransformer objectTransformer) {
        this.objectTransformer = objectTransformer;
    }

    @Override
    public Component getListCellRendererComponent(final JList list,
            final Object value, final int index, final boolean isSelected,
            final boolean cellHasFocus) {
        if (objectTransformer instanceof ObjectTransformer.Prepared) {
            ObjectTransformer.Prepared.class.cast(objectTransformer).prepare(new ListRendererInformation(list, index));
        }
        // the list follows the enabled state of the combo box
        list.setEnabled(comboBox.isEnabled());
        // The label text comes from the transformed value; a null transformer shows value
        // unchanged.
        return super.getListCellRendererComponent(list, null == objectTransformer ? value : objectTransformer.transform(value), index, isSelected, cellHasFocus);
    }

}
