/*
 * Base bean node for the firmware tree. It wraps a BaseNodeData bean, formats dates through one
 * shared formatter, and gates its preferred action on a system property.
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

    private final static String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * One formatter shared by every node; its pattern gives a four-digit year, a two-digit month
     * and a two-digit day joined by hyphens.
     */
    private static SimpleDateFormat df;
    static {
        df = new SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD);
    }

    public BaseNode(T bean) throws IntrospectionException {
        super(bean);
    }

    public BaseNode(T bean, Children children, Lookup lookup) throws IntrospectionException {
        super(bean, children, lookup);
    }

    protected String format(Date date) {
        return df.format(date);
    }

    /* the preferred action on the node is only offered with developer access
     */
    @Override
    public Action getPreferredAction() {
        // Any value of the property, even an empty one, enables the inherited action; when the
        // property is unset, returning null means no preferred action.
        if (System.getProperty("developerAccess") != null) {
            return super.getPreferredAction();
        } else {
            return null;
        }
    }
}
