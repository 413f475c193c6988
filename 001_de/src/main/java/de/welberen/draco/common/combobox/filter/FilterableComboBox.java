package de.welberen.draco.common.combobox.filter;

import de.welberen.draco.common.combobox.AdaptableComboBox;
import de.welberen.draco.common.list.renderer.ValueTransformerListCellRenderer;
import de.welberen.draco.common.transform.ObjectTransformer;

import java.util.Collection;

/**
 * An editable combo box that filters its list while typing, using a
 * {@code FilterComboBoxEditor} and a {@code FilterComboBoxModel}.
 * Values are displayed through the given {@code ObjectTransformer}.
 */
public class FilterableComboBox extends AdaptableComboBox {

    /**
     * Kept so that each model made by setDataCollection uses the same transformer as the editor
     * and renderer.
     */
    private final ObjectTransformer transformer;

    public FilterableComboBox(ObjectTransformer transformer) {
        this.transformer = transformer;

        ValueTransformerListCellRenderer renderer = new ValueTransformerListCellRenderer();
        renderer.setObjectTransformer(transformer);

        // Must come before the editor is built, because FilterComboBoxEditor wraps the current
        // editor and casts its component to a text component.
        this.setEditable(true);
        setEditor(new FilterComboBoxEditor(this, transformer));
        setRenderer(renderer);
        // The preferred width is fixed by 21 "M" characters, so it does not depend on item
        // lengths.
        setPrototypeDisplayValue("MMMMMMMMMMMMMMMMMMMMM");
    }

    public void setDataCollection(Collection<? extends Object> collection) {
        // The editor and validator look up the model through the combo box at event time, so they
        // work with the new model.
        setModel(new FilterComboBoxModel(collection, transformer));
    }

}
