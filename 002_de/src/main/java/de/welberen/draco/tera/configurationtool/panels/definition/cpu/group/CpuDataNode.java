/*
 * Shows one CpuData bean as a tree-table node and picks a group or CPU icon for it. Its children
 * are built lazily at first, then rebuilt whenever the bean reports a group being added or
 * removed. The node listens to the bean from the constructor until cleanAfterDestroyed, so the
 * bean refers to it only while the node is alive. Its property sheet lists each typed bean
 * property, all of them read-only.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.group;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.tera.common.panels.treetable.TreeTableBeanNode;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.lookup.Lookups;

public class CpuDataNode extends TreeTableBeanNode<CpuData> implements PropertyChangeListener {
    
    private final LookupModifiable lm;
    
    public CpuDataNode(LookupModifiable lm, CpuData bean) throws IntrospectionException {
        // The bean also goes into the node's lookup, which is where JPanelCpuGroups' quick filter
        // reads it back.
        super(lm, bean, Children.createLazy(new CpuDataCallable(lm, bean)), Lookups.singleton(bean));
        this.lm = lm;
        if (bean.isGroup()) {
            // getIconString gets one path for the default theme and one for the dark theme, so
            // both icons must exist under both resource folders.
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/defaultui/group.png","de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/darkui/group.png"));
        } else {
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/defaultui/cpu.png","de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/darkui/cpu.png"));
        }
        // The listener is registered only after super has finished; cleanAfterDestroyed removes it
        // before the base cleanup runs.
        bean.addExtendedPropertyChangeListener(this);
    }

    @Override
    protected void cleanAfterDestroyed() {
        getBean().removeExtendedPropertyChangeListener(this);
        super.cleanAfterDestroyed();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the two group events rebuild the children; every other bean property change is
        // ignored here.
        if ("CpuData.AddGroup".equals(evt.getPropertyName()) || "CpuData.RemoveGroup".equals(evt.getPropertyName())) {
            if (getBean().hasGroupChildren()) {
                // A new factory replaces the lazy children, and the true flag builds them in the
                // background; a bean with no group children becomes a leaf and loses its expand
                // handle.
                setChildren(Children.create(new CpuDataChildFactory(lm, getBean()),true));
            } else {
                setChildren(Children.LEAF);
            }
        }
    }
    
    @Override
    public boolean canRename() {
        return false;
    }

    @Override
    protected void createProperties(CpuData bean, BeanInfo info) {
        // All computed properties go into one default properties set on the node's sheet.
        List<Node.Property> properties = computeProperties(bean, info);
        Sheet sets = getSheet();
        Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(Node.Property[]::new));
        sets.put(pset);
    }
    
    private List<Node.Property> computeProperties(CpuData bean, BeanInfo info) {
        List<Node.Property> properties = new ArrayList<>();
        for (PropertyDescriptor p : info.getPropertyDescriptors()) {
            // The java.beans rules give a null type for an indexed property that has no plain
            // getter or setter.
            if (p.getPropertyType() == null) {
                continue; // property type is not supported
            }
            
            PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {
                @Override
                public boolean canWrite() {
                    // Writing is refused even when the bean has a setter, so the sheet only
                    // displays values.
                    return false;
                }
            };
            
            properties.add(refProp);
        }
        return properties;
    }

}
