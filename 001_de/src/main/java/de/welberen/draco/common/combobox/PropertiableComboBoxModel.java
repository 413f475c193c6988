/*
 * Default combo box model that can also carry named properties through PropertyFeature; the items
 * behave as in DefaultComboBoxModel.
 */
package de.welberen.draco.common.combobox;

import de.welberen.draco.common.feature.PropertyFeature;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

public class PropertiableComboBoxModel extends DefaultComboBoxModel implements PropertyFeature {

    /**
     * Starts as the shared empty map and is replaced by a HashMap on the first non-null put, so
     * models without properties allocate nothing.
     */
    private Map<String, Object> props = Collections.emptyMap();

    public PropertiableComboBoxModel(Collection<? extends Object> items) {
        // A null collection gives an empty model instead of failing.
        super(null == items ? new Object[0] : items.toArray());
    }

    public PropertiableComboBoxModel(Object[] items) {
        super(items);
    }

    public PropertiableComboBoxModel() {
    }

    @Override
    public void putValue(String key, Object value) {
        // Null values are ignored, so they neither store nor remove a key.
        if (null != value) {
            if (props.isEmpty()) {
                props = new HashMap<>();
            }
            props.put(key, value);
        }
    }

    @Override
    public Object getValue(String key) {
        return props.get(key);
    }

    @Override
    public <T> T getValue(String key, Class<? extends T> dataClass) {
        Object value = props.get(key);
        return null != value && dataClass.isInstance(value) ? dataClass.cast(value) : null;
    }

}
