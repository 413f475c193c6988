/*
 * Wraps a BaseNodeData bean, or a subclass of it, in a NetBeans BeanNode, so the bean's properties
 * show as node properties. It adds a shared date formatter for subclasses and a preferred action
 * that depends on a system property.
 */
package de.welberen.draco.firmware.nodes;

import java.beans.IntrospectionException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Action;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Children;
import org.openide.util.Lookup;

public class BaseNode<T extends BaseNodeData> extends BeanNode<T> {

    private static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * Shared by every node; the pattern gives a four-digit year, a two-digit month and a two-digit
     * day, joined by hyphens.
     */
    private static final SimpleDateFormat DF = new SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD);

    public BaseNode(T bean) throws IntrospectionException {
        super(bean);
    }

    public BaseNode(T bean, Children children, Lookup lookup) throws IntrospectionException {
        super(bean, children, lookup);
    }

    protected String format(Date date) {
        return DF.format(date);
    }

    @Override
    public Action getPreferredAction() {
        // the preferred action is only offered with developer access
        String dev = System.getProperty("developerAccess");
        // Only whether the property is set matters, not its value; when it is absent, returning
        // null leaves the node without a default action.
        if (dev != null) {
            return super.getPreferredAction();
        } else {
            return null;
        }
    }
}
