/*
 * Exposes one String as a NetBeans node property. The value is kept in a field, read by getValue
 * and replaced by setValue, and each getPropertyEditor call creates a new DefaultPropertyEditor.
 */
package de.welberen.draco.common.ui.propertysupport;

import java.beans.PropertyEditor;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.nodes.PropertySupport;

public class DefaultPropertySupport extends PropertySupport {

    private static final Logger LOG = Logger.getLogger(DefaultPropertySupport.class.getName());
    private String value;

    public DefaultPropertySupport(String name, String value) {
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
            // A non-String argument fails this cast. The exception is logged and the previous
            // value stays in place.
            value = (String) val;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, null, e);
        }
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        return new DefaultPropertyEditor();
    }

}
