/*
 * Tree node for one UserData bean, shown with a group or user icon, each with a default and a dark
 * theme variant. Its children start lazily through UserDataCallable. They are replaced whenever
 * the bean reports a group being added or removed: a UserDataChildFactory for this bean if it has
 * group children, otherwise a leaf. The node listens to the bean from construction until
 * cleanAfterDestroyed detaches it. Its property sheet shows every non-indexed bean property
 * read-only.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user.group;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.tera.common.panels.treetable.TreeTableBeanNode;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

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

public class UserDataNode extends TreeTableBeanNode<UserData> implements PropertyChangeListener {
    
    /**
     * Kept so that propertyChange can build replacement child factories with the same lookup.
     */
    private final LookupModifiable lm;
    
    public UserDataNode(LookupModifiable lm, UserData bean) throws IntrospectionException {
        // The bean is the only object in this node's lookup.
        super(lm, bean, Children.createLazy(new UserDataCallable(lm, bean)), Lookups.singleton(bean));
        this.lm = lm;
        if (bean.isStatusGroup()) {
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/tera/configurationtool/panels/definition/user/group/resources/defaultui/group.png", "de/welberen/draco/tera/configurationtool/panels/definition/user/group/resources/darkui/group.png"));
        } else {
            setIconBaseWithExtension(ImageIconLoader.getIconString("de/welberen/draco/tera/configurationtool/panels/definition/user/group/resources/defaultui/user.png", "de/welberen/draco/tera/configurationtool/panels/definition/user/group/resources/darkui/user.png"));
        }
        // Paired with the removal in cleanAfterDestroyed; the bean keeps this node as a listener
        // until then.
        bean.addExtendedPropertyChangeListener(this);
    }

    @Override
    protected void cleanAfterDestroyed() {
        // Detaching before the superclass cleanup stops the bean from calling into a destroyed
        // node.
        getBean().removeExtendedPropertyChangeListener(this);
        super.cleanAfterDestroyed();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only group additions and removals change the children; every other bean event is ignored
        // here.
        if ("UserData.AddGroup".equals(evt.getPropertyName()) || "UserData.RemoveGroup".equals(evt.getPropertyName())) {
            if (getBean().hasGroupChildren()) {
                // The second argument makes the new factory compute its keys asynchronously.
                setChildren(Children.create(new UserDataChildFactory(lm, getBean()), true));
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
    protected void createProperties(final UserData bean, BeanInfo info) {
        // All computed properties go into a single default properties set on the node's sheet.
        List<Node.Property> properties = computeProperties(bean, info);
        Sheet sets = getSheet();
        Sheet.Set pset = Sheet.createPropertiesSet();
        pset.put(properties.toArray(Node.Property[]::new));
        sets.put(pset);
    }

    private List<Node.Property> computeProperties(final UserData bean, BeanInfo info) {
        List<Node.Property> properties = new ArrayList<>();
        for (PropertyDescriptor p : info.getPropertyDescriptors()) {
            // java.beans reports a null type for an indexed property that has no non-indexed
            // accessor.
            if (p.getPropertyType() == null) {
                // skip indexed properties
                continue;
            }
            // Overriding canWrite makes every property read-only in the sheet, even one that has a
            // setter.
            PropertySupport.Reflection refProp = new PropertySupport.Reflection(bean, p.getPropertyType(), p.getReadMethod(), p.getWriteMethod()) {

                @Override
                public boolean canWrite() {
                    return false;
                }
            };
            properties.add(refProp);
        }
        return properties;
    }

}
