/*
 * Shows a saved preset next to the active configuration as a property sheet node. Instead of the
 * bean's introspected properties, createProperties fills the sheet with two read-only sets of
 * string rows. One set holds the preset's name, device, configuration and last modified time, and
 * the other holds the current device and configuration names. Each row is a SwitchMacroProperties
 * holding a fixed string.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets;

import de.welberen.draco.common.ui.propertysupport.DefaultPropertyEditor;
import de.welberen.draco.tera.configurationtool.panels.control.SwitchMacroNodeData;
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
import java.util.List;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;

/**
 * The bean passed in supplies both the preset's SwitchMacroData and the current device and
 * configuration names.
 */
public class PresetDataNode extends BeanNode<SwitchMacroNodeData> {

	/**
	 * Formats the last modified time as year.month.day hours:minutes:seconds in 24-hour time, for
	 * example 2020.01.31 14:05:09.
	 */
	private static final DateFormat DF = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	
	public PresetDataNode(SwitchMacroNodeData bean) throws IntrospectionException {
		super(bean);
	}
	
	@Override
	protected void createProperties(SwitchMacroNodeData presetNodeData, BeanInfo info) {
		// add the macro and the current configuration property sets
        final Sheet sets = getSheet();
        
        final SwitchMacroData switchMacroData = presetNodeData.getSwitchMacroData();
		sets.put(createMacroProperties(switchMacroData));
		sets.put(createCurrentConfigProperties(presetNodeData));
	}

	/**
	 * Holds only the device and configuration names of the running configuration, so the user can
	 * compare them with the preset's values.
	 */
	private Sheet.Set createCurrentConfigProperties(SwitchMacroNodeData switchMacroNodeData) {
        final List<Node.Property> p = new ArrayList<>();
        p.add(new SwitchMacroProperties(Bundle.PresetDataNode_devicename(), switchMacroNodeData.getCurrentDeviceName()));
        p.add(new SwitchMacroProperties(Bundle.PresetDataNode_configname(), switchMacroNodeData.getCurrentConfigName()));
        Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);
        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("CurrentConfigProperties");
        propertySet.setDisplayName(Bundle.PresetDataNode_currentConfigProperties_name());
        propertySet.setShortDescription(Bundle.PresetDataNode_currentConfigProperties_name());
        propertySet.put(property);
        
        return propertySet;
	}
	
	private Sheet.Set createMacroProperties(SwitchMacroData switchMacroData) {
		final List<Node.Property> p = new ArrayList<>();
		// Keeps only the file name without the directory, then strips the first DTP extension. For
		// example, /home/u/Studio.<ext> is shown as Studio. A file name that starts with the
		// extension is shown in full.
		String fileName = new File(switchMacroData.getFileName()).getName();
		int index = fileName.indexOf("." + TeraExtension.DTP.getExtension());
        if (index > 0) {
            fileName = fileName.substring(0, index);
        }
		p.add(new SwitchMacroProperties(Bundle.PresetDataNode_macroname(), fileName));
		p.add(new SwitchMacroProperties(Bundle.PresetDataNode_devicename(), switchMacroData.getDeviceName()));
		p.add(new SwitchMacroProperties(Bundle.PresetDataNode_configname(), switchMacroData.getConfigName()));
		// The stored milliseconds are shown in the JVM's default time zone through DF.
		final Date date = new Date(switchMacroData.getLastModified());
		p.add(new SwitchMacroProperties(Bundle.PresetDataNode_lastmodified(), DF.format(date)));
		Node.Property[] property = new Node.Property[p.size()];
        p.toArray(property);

        final Sheet.Set propertySet = Sheet.createPropertiesSet();
        propertySet.setName("PresetProperties");
        propertySet.setDisplayName(Bundle.PresetDataNode_macroProperties_name());
        propertySet.setShortDescription(Bundle.PresetDataNode_macroProperties_name());
        propertySet.put(property);

        return propertySet;
	}
	
	/**
	 * A read-only string row: the constructor passes canRead true and canWrite false, and uses the
	 * label as both name and display name with an empty description.
	 */
	private static final class SwitchMacroProperties extends PropertySupport<String> {

        private String value;

        SwitchMacroProperties(String name, String value) {
            super(name, String.class, name, "", true, false);
            this.value = value;
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            return value;
        }

        @Override
        public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Updates only the row's value and not the macro data it came from.
            this.value = val;
        }

        @Override
        public PropertyEditor getPropertyEditor() {
            // Returns a new editor on each call instead of sharing one between rows.
            return new DefaultPropertyEditor();
        }
    }
}
