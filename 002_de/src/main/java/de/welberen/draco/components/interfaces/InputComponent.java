/*
 * Contract for named components holding a value, plus property names for value, change and
 * modification notifications.
 */
package de.welberen.draco.components.interfaces;

public interface InputComponent {

    private static Object initPropertyValue() {
        return "InputComponent.value";
    }

    static final Object PROPERTY_VALUE = initPropertyValue();

    static final String PROPERTY_CHANGED = "InputComponent.changed";
    static final String PROPERTY_MODIFIED = "InputComponent.modified";

    void setValue(Object value);

    Object getValue();

    String getName();

}
