/*
 * Shows a stored switch macro as a NetBeans bean node whose property sheet holds two sets of
 * read-only text values, filled from a SwitchMacroNodeData bean. The first set describes the macro
 * file: its name without the extension, its device, its configuration and its last-modified time.
 * The second set shows the device and configuration that are currently in use. Each value is
 * wrapped in SwitchMacroProperties, which holds a fixed string and shows it through
 * DefaultPropertyEditor.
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

public class SwitchMacroDataNode extends BeanNode<SwitchMacroNodeData> {

    /**
     * One formatter shared by all nodes for the last-modified value: year, month and day, then a
     * 24-hour time with seconds.
     */
    private static DateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    public SwitchMacroDataNode(SwitchMacroNodeData bean) throws IntrospectionException {
        super(bean);
    }

    @Override
    protected void createProperties(SwitchMacroNodeData presetNodeData, BeanInfo info) {
        // basic information
        Sheet sets = getSheet();
        // super is not called and info is ignored, so no introspected bean properties appear; only
        // the two sets below do, with the macro set first.
        SwitchMacroData switchMacroData = presetNodeData.getSwitchMacroData();
        sets.put(createMacroProperties(switchMacroData));
        sets.put(createCurrentConfigProperties(presetNodeData));
    }

    private Sheet.Set createCurrentConfigProperties(SwitchMacroNodeData switchMacroNodeData) {

        ArrayList<Node.Property> p = new ArrayList<Node.Property>();
        // Both values are taken from the node data as they are, without null checks.
        p.add(new SwitchMacroProperties(Bundle.SwitchMacroDataNode_devicename(), switchMacroNodeData.getCurrentDeviceName()));
        p.add(new SwitchMacroProperties(Bundle.SwitchMacroDataNode_configname(), switchMacroNodeData.getCurrentConfigName()));

        Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("CurrentConfigProperties");
        propertySet.setDisplayName(Bundle.SwitchMacroDataNode_currentConfigProperties_name());
        propertySet.setShortDescription(Bundle.SwitchMacroDataNode_currentConfigProperties_name());
        propertySet.put(property);
        return propertySet;
    }

    private Sheet.Set createMacroProperties(SwitchMacroData switchMacroData) {

        ArrayList<Node.Property> p = new ArrayList<Node.Property>();
        // Keeps only the last path element, then cuts at the first occurrence of "." plus the DTP
        // extension; e.g. a path ending in /presets/foo.<ext> gives foo, and foo.<ext>.bak also
        // gives foo.
        String fileName = new File(switchMacroData.getFileName()).getName();
        int index = fileName.indexOf("." + TeraExtension.DTP.getExtension());
        // A missing suffix (-1) leaves the name unchanged, and so does a name that starts with the
        // suffix (index 0).
        if (index > 0) {
            fileName = fileName.substring(0, index);
        }
        p.add(new SwitchMacroProperties(Bundle.SwitchMacroDataNode_macroname(), fileName));
        p.add(new SwitchMacroProperties(Bundle.SwitchMacroDataNode_devicename(), switchMacroData.getDeviceName()));
        p.add(new SwitchMacroProperties(Bundle.SwitchMacroDataNode_configname(), switchMacroData.getConfigName()));

        // The value is taken as milliseconds since the epoch, as java.util.Date expects.
        final Date date = new Date(switchMacroData.getLastModified());
        p.add(new SwitchMacroProperties(Bundle.SwitchMacroDataNode_lastmodified(), df.format(date)));

        Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("SwitchMacroProperties");
        propertySet.setDisplayName(Bundle.SwitchMacroDataNode_macroProperties_name());
        propertySet.setShortDescription(Bundle.SwitchMacroDataNode_macroProperties_name());
        propertySet.put(property);
        return propertySet;
    }

    /**
     * With these PropertySupport arguments the name is also the display name, the short
     * description is empty, readable is true and writable is false.
     */
    private static final class SwitchMacroProperties extends PropertySupport {

        private String value;

        public SwitchMacroProperties(String name, String value) {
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
                value = (String) val;
            } catch (Exception e) {
            }
        }

        @Override
        public PropertyEditor getPropertyEditor() {
            // A new editor instance is returned on each call.
            return new DefaultPropertyEditor();
        }
    }
}
