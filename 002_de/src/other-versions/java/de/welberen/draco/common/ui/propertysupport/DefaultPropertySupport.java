/*
 * Holds a single String value under a fixed name and exposes it as a read-only node property with
 * its own editor.
 */
package de.welberen.draco.common.ui.propertysupport;

import java.beans.PropertyEditor;

import org.openide.nodes.PropertySupport;

/**
 * Used for generic configuration where you know the property and there name
 * only.
 */
public class DefaultPropertySupport extends PropertySupport {
    private static final System.Logger LOG = System.getLogger(DefaultPropertySupport.class.getName());

    private String value;

    public DefaultPropertySupport(String name, String value) {
        // The name doubles as display name; the two flags mark the property readable but not
        // writable.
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
            value = (String) val;
        } catch (Exception e) {
            LOG.log(System.Logger.Level.ERROR, "", e);
        }
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        return new DefaultPropertyEditor();
    }

}
