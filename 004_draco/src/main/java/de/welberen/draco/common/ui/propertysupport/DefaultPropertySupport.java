/*
 * Holds one String property for a NetBeans node, using the name as both property name and display
 * name, and shows it with DefaultPropertyEditor. The constructor flags it readable but not
 * writable.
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
            // A non-String argument throws ClassCastException, which is logged and leaves the old
            // value in place.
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
