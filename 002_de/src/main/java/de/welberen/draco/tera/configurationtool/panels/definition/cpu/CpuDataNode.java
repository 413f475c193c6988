/*
 * Tree-table node for one CPU. It shows an icon for the CPU's kind, creates its children lazily,
 * and presents every bean property read-only in a single property set. It listens to the CPU for
 * switch-CPU additions and removals and then swaps its children between a child factory keyed on
 * this CPU and a leaf.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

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

    public CpuDataNode(final LookupModifiable lm, final CpuData bean) throws IntrospectionException {
        // The CPU bean is also put in the node's lookup, and the children are created lazily by
        // CpuDataCallable.
        super(lm, bean, Children.createLazy(new CpuDataCallable(lm, bean)), Lookups.singleton(bean));
        this.lm = lm;
        // The icon checks run in order remote, session, virtual, plain, so a CPU that is both
        // remote and a session gets the remote icon; each call passes a light and a dark theme
        // path.
        if (bean.isRemote()) {
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/defaultui/ipcpu.png", "de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/darkui/ipcpu.png")); //NOI18N
        } else if (bean.isSession()) {
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/defaultui/session.png", "de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/darkui/session.png")); //NOI18N
        } else if (bean.isVirtual()) {
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/defaultui/vcpu.png", "de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/darkui/vcpu.png")); //NOI18N
        } else {
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/defaultui/cpu.png", "de/welberen/draco/tera/configurationtool/panels/definition/cpu/resources/darkui/cpu.png")); //NOI18N
        }
        // The listener added here is removed in cleanAfterDestroyed, and the two calls must stay
        // paired.
        bean.addExtendedPropertyChangeListener(this);
    }

    @Override
    protected void cleanAfterDestroyed() {
        getBean().removeExtendedPropertyChangeListener(this);
        super.cleanAfterDestroyed();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // After a switch CPU is added or removed, the children are rebuilt: a CPU with sessions
        // gets a factory keyed on itself, created asynchronously, and any other CPU becomes a
        // leaf.
        if ("CpuData.AddSwitchCpu".equals(evt.getPropertyName()) || "CpuData.RemoveSwitchCpu".equals(evt.getPropertyName())) {
            if (getBean().hasSessions()) {
                setChildren(Children.create(new CpuDataChildFactory(lm, getBean()), true));
            } else {
                setChildren(Children.LEAF);
            }
        }
    }

    @Override
    public boolean canRename() {
        // CPU nodes cannot be renamed from the tree.
        return false;
    }

    @Override
    protected void createProperties(final CpuData bean, final BeanInfo info) {
        final List<Node.Property> properties = computeProperties(bean, info);
        // All properties go into the one standard properties set on the node's sheet.
        final Sheet sets = getSheet();
        final Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(Node.Property[]::new));
        sets.put(pset);
    }

    private List<Node.Property> computeProperties(final CpuData bean, final BeanInfo info) {
        final List<Node.Property> properties = new ArrayList<>();
        for (PropertyDescriptor p : info.getPropertyDescriptors()) {
            // java.beans reports a null type for an indexed property without plain accessors, and
            // such descriptors are skipped.
            if (p.getPropertyType() != null) {
                final PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {
                    @Override
                    public boolean canWrite() {
                        return false;
                    }
                };
                properties.add(refProp);
            }
        }
        return properties;
    }
}
