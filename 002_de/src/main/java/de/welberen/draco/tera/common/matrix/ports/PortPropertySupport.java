/*
 * Exposes a single port name as a String property on a NetBeans node, keeping the value in a
 * field.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.propertysupport.DefaultPropertyEditor;

import java.beans.PropertyEditor;

import org.openide.nodes.PropertySupport;

public class PortPropertySupport extends PropertySupport {

    private String value;
    
    public PortPropertySupport(final String name, final String value) {
        // Registers the property as readable but not writable, with the port name as its display
        // name.
        super(name, String.class, name, "name", true, false);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object val) {
        try {
            // A non-String argument fails the cast, which is caught, leaving the old value; null
            // is stored.
            this.value = (String)val;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        // Each call returns a new editor instance.
        return new DefaultPropertyEditor();
    }
    
}
