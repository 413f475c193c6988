/*
 * Shows a preset in a property sheet as two read-only sets, both built from one
 * SwitchMacroNodeData bean. The first holds the stored SwitchMacroData values: preset name,
 * device, configuration and last change. The second holds the device and configuration names
 * currently in use. createProperties fills the sheet with these two sets, and each value is held
 * as a plain string by SwitchMacroProperties.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.propertysupport.DefaultPropertyEditor;
import de.welberen.draco.tera.datamodel.datacontainer.SwitchMacroData;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyEditor;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;

/**
 * bean node for SwitchMacroNodeData
 */
public class PresetDataNode extends BeanNode <SwitchMacroNodeData> {

    /**
     * One instance is shared by every node. It formats a time as year, month and day followed by
     * 24-hour time, in the local time zone.
     */
    private static DateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    public PresetDataNode (SwitchMacroNodeData bean) throws IntrospectionException {
        super(bean);
    }

    @Override
    protected void createProperties(SwitchMacroNodeData presetNodeData, BeanInfo info) {
        Sheet sets = getSheet();
        SwitchMacroData switchMacroData = presetNodeData.getSwitchMacroData();
        sets.put(createMacroProperties(switchMacroData));
        sets.put(createCurrentConfigProperties (presetNodeData));
    }

    private Sheet.Set createCurrentConfigProperties (SwitchMacroNodeData switchMacroNodeData) {
        ArrayList<Node.Property> p = new ArrayList<>();
        // These use the same labels as the preset set, so the saved and current device and
        // configuration names appear side by side.
        p.add(new SwitchMacroProperties(Bundle.PresetDataNode_devicename(), switchMacroNodeData.getCurrentDeviceName()));
        p.add(new SwitchMacroProperties(Bundle.PresetDataNode_configname(), switchMacroNodeData.getCurrentConfigName()));
        Property[] property = new Property[p.size()];
        p.toArray(property);

        Sheet.Set propertySet = Sheet.createPropertiesSet();
        // Set names act as keys in the sheet, so the two different names keep both sets.
        propertySet.setName("CurrentConfigProperties");
        propertySet.setDisplayName(Bundle.PresetDataNode_currentConfigProperties_name());
        propertySet.setShortDescription(Bundle.PresetDataNode_currentConfigProperties_name());
        propertySet.put(property);
        return propertySet;
    }
    private Sheet.Set createMacroProperties(SwitchMacroData switchMacroData) {
        ArrayList<Node.Property> p = new ArrayList<>();
        // The stored file name must not be null. The directory is dropped and the extension
        // removed as in PresetButton.save, so a path ending in "Studio." plus the extension shows
        // as "Studio".
        String fileName = new File (switchMacroData.getFileName()).getName();
        int index = fileName.indexOf("." + TeraExtension.DTP.getExtension());
        if (index > 0) fileName = fileName.substring(0, index);
        p.add(new SwitchMacroProperties(Bundle.PresetDataNode_macroname(), fileName));
        p.add(new SwitchMacroProperties(Bundle.PresetDataNode_devicename(), switchMacroData.getDeviceName()));
        p.add(new SwitchMacroProperties(Bundle.PresetDataNode_configname(), switchMacroData.getConfigName()));
        // lastModified is taken as milliseconds since the epoch, so 0 shows as the epoch start in
        // local time.
        Date date = new Date(switchMacroData.getLastModified());
        p.add(new SwitchMacroProperties(Bundle.PresetDataNode_lastmodified(), df.format(date)));
        Property[] property = new Property[p.size()];
        p.toArray(property);

        Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("PresetProperties");
        propertySet.setDisplayName(Bundle.PresetDataNode_macroProperties_name());
        propertySet.setShortDescription(Bundle.PresetDataNode_macroProperties_name());
        propertySet.put(property);
        return propertySet;

    }

    /**
     * generic switch macro property with String as named type
     */
    private static final class SwitchMacroProperties extends PropertySupport {

        private String value;

        public SwitchMacroProperties(String name, String value) {
            // The name also serves as the display name. Readable is true and writable is false, so
            // the sheet shows the value read-only.
            super(name, String.class, name, "", true, false);
            this.value = value;
        }

        @Override
        public Object getValue() throws IllegalAccessException, InvocationTargetException {
            return value;
        }

        @Override
        public void setValue(Object val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            try {
                // A value that is not a String fails the cast, and the old value is kept.
                this.value = (String) val;
            } catch (Exception e) {
                // ignore values that are not strings
            }
        }

        @Override
        public PropertyEditor getPropertyEditor() {
            // A new editor is created on every call.
            return new DefaultPropertyEditor();
        }
    }
}
