/*
 * Holds a single string value under a name so that a NetBeans node property sheet can show it,
 * read-only, through a default property editor.
 */
package de.welberen.draco.tera.common.snmp;

import de.welberen.draco.common.propertysupport.DefaultPropertyEditor;

import java.beans.PropertyEditor;

import org.openide.nodes.PropertySupport;

public class ExtenderPropertySupport extends PropertySupport {
    
    private String value;
     
    public ExtenderPropertySupport(String name, String value) {
        // Readable but not writable, so the sheet will not offer editing. The name doubles as the
        // display name.
        super(name, String.class, name, "name", true, false);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public void setValue(Object val) {
        try {
            // A non-String argument throws ClassCastException, which is printed, and the previous
            // value is kept.
            this.value = (String) val;
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        // A fresh editor instance is returned on each call.
        return new DefaultPropertyEditor();
    }

}
