/*
 * Builds an editable combo box whose editor, cell renderer and filtering model share one
 * ObjectTransformer, so typed text, list rows and matching all use the same string form of each
 * value.
 */
package de.welberen.draco.common.combobox;

import de.welberen.draco.common.combobox.filter.FilterComboBoxEditor;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.list.renderer.ValueTransformerListCellRenderer;
import de.welberen.draco.common.transform.ObjectTransformer;

import java.util.Collection;

public class FilterableComboBox extends AdaptableComboBox {

    private ObjectTransformer transformer;

    public FilterableComboBox(ObjectTransformer transformer) {
        this.transformer = transformer;
        ValueTransformerListCellRenderer renderer = new ValueTransformerListCellRenderer();
        renderer.setObjectTransformer(transformer);

        setEditable(true);
        // The filter editor is built from this combo before setEditor runs, so it wraps the
        // default editor and reuses its text field.
        setEditor(new FilterComboBoxEditor(this, transformer));
        setRenderer(renderer);
        setPrototypeDisplayValue("MMMMMMMMMMMMMMMMMMMMM");  // show atleast 21 chars
    }

    public void setDataCollection(Collection<? extends Object> collection) {
        setModel(new FilterComboBoxModel(collection, transformer));
    }
}
