/*
 * Adapts the shared filterable combo box to InputComponent. Values go in and out as the selected
 * item, each value set is also kept as a client property, and every item change is reported to the
 * shared field-touched listener.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.interfaces.InputComponent;

public class FilterableComboBox extends de.welberen.draco.common.combobox.filter.FilterableComboBox implements InputComponent {

    public FilterableComboBox(ObjectTransformer transformer) {
        super(transformer);
        addItemListener(InputComponentFunctionality.FieldTouchedItemListener.getInstance());
    }

    @Override
    public void setValue(Object obj) {
        putClientProperty(InputComponent.PROPERTY_VALUE, obj);
        setSelectedItem(obj);
    }

    @Override
    public Object getValue() {
        return getSelectedItem();
    }

    @Override
    public boolean hasFocus() {
        // Focus is taken from the editor component, so typing in the editable field counts as the
        // combo having focus.
        return getEditor().getEditorComponent().hasFocus();
    }
}
