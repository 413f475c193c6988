/*
 * Renders list cells by passing each value through an optional ObjectTransformer before
 * DefaultListCellRenderer formats it. A transformer that is also ObjectTransformer.Prepared first
 * receives the list and row index for the current cell. Unlike the combo box variant, it leaves
 * the list's enabled state alone.
 */
package de.welberen.draco.common.list.renderer;

import de.welberen.draco.common.transform.ObjectTransformer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ValueTransformerListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 3846231985689432L;
    
    private transient ObjectTransformer objectTransformer = null;

    /**
     * Create a new instance.
     */
    public ValueTransformerListCellRenderer() {
    }

    /**
     * Create a new instance.
     * @param objectTransformer {@code ObjectTransformer} for the
     *   rendered data.
     */
    public ValueTransformerListCellRenderer(final ObjectTransformer objectTransformer) {
        this.objectTransformer = objectTransformer;
    }

    public final void setObjectTransformer(final ObjectTransformer objectTransformer) {
        this.objectTransformer = objectTransformer;
    }

    @Override
    public Component getListCellRendererComponent(final JList list, 
            final Object value, final int index, final boolean isSelected,
            final boolean cellHasFocus) {
        // prepare runs before transform for every cell, so a prepared transformer can base the
        // text on the row being painted.
        if (objectTransformer instanceof ObjectTransformer.Prepared) {
            ObjectTransformer.Prepared.class.cast(objectTransformer).prepare(new ListRendererInformation(list, index));
        }
        return super.getListCellRendererComponent(list, null == objectTransformer ? value : objectTransformer.transform(value), index, isSelected, cellHasFocus);
    }

}
