package de.welberen.draco.components;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.interfaces.InputComponent;

/**
 * A JComboBox descendant with {@link InputComponent} support.
 */
public class TableComboBox extends de.welberen.draco.common.combobox.table.TableComboBox implements InputComponent {

    /**
     * Every selection change marks the field as touched.
     */
    public TableComboBox(ObjectTransformer transformer) {
        super(transformer);
        addItemListener(InputComponentFunctionality.FieldTouchedItemListener.getInstance());
    }

    @Override
    public void setValue(Object obj) {
        // The programmatic value is stored under PROPERTY_VALUE before it is selected.
        putClientProperty(PROPERTY_VALUE, obj);
        setSelectedItem(obj);
    }

    @Override
    public Object getValue() {
        return getSelectedItem();
    }

    /**
     * Reports the editor component's focus rather than the combo box's own.
     */
    @Override
    public boolean hasFocus() {
        // for editable components, the editor component (wrapped in a container) should be basically focused.
        return getEditor().getEditorComponent().hasFocus();
    }
}
