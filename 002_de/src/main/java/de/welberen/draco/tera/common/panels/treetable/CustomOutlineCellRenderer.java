/*
 * A Swing cell renderer that turns every cell value into a string before the
 * DefaultTableCellRenderer label shows it. For a NetBeans Node.Property it reads the property's
 * value; if that read fails, the failure is logged at FINE and the cell stays empty. Unselected
 * rows then get striped backgrounds from UIManager according to row parity.
 */
package de.welberen.draco.tera.common.panels.treetable;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import org.openide.nodes.Node;

/**
 * Renders the property cells of a tree table as plain, read-only text (the value of the property, with the
 * same text as tooltip) on alternating row colours.
 */
public class CustomOutlineCellRenderer extends DefaultTableCellRenderer {

    private static final Logger LOG = Logger.getLogger(CustomOutlineCellRenderer.class.getName());

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        String text = "";
        // Node.Property is handled first; otherwise the property object's own toString would be
        // shown instead of its value.
        if (value instanceof Node.Property) {
            try {
                final Object propertyValue = ((Node.Property<?>) value).getValue();
                text = propertyValue == null ? "" : String.valueOf(propertyValue);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                LOG.log(Level.FINE, null, ex);
            }
        } else if (value != null) {
            text = String.valueOf(value);
        }
        final Component component = super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
        // An empty text sets a null tooltip, which turns the tooltip off for that cell instead of
        // showing an empty box.
        setToolTipText(text.isEmpty() ? null : text);
        // Selected rows keep the selection colours that the superclass call applied.
        if (!isSelected) {
            // Rows 0, 2, 4 get the primary colour.
            final Color background = UIManager.getColor(0 == (row % 2) ? "Table.background" : "Table.stripingBackground");
            // UIManager returns null when the look and feel defines no colour for the key. In that
            // case the background from the superclass stays.
            if (background != null) {
                component.setBackground(background);
            }
        }
        return component;
    }
}
