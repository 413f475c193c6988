/*
 * Wraps a table renderer and colours its cells by firmware update state in one of two modes.
 * Without an adapter, a plain table cell whose value is a FirmwareTableData gets its background
 * from Utils.stateToColor. With an adapter, the row's node is located from its first TreeNode
 * column and handed to the adapter, whose result becomes the rendered component. In that mode,
 * selection colours are applied afterwards and column 0 is always shown disabled.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.firmware.renderer.Utils;
import de.welberen.draco.firmware.renderer.adapter.CellRendererAdapter;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;
import de.welberen.draco.tera.firmware.renderer.adapter.DefaultCellRendererAdapter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeNode;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

public class StatusTableCellRenderer implements TableCellRenderer {

    private TableCellRenderer renderer;
    private CellRendererAdapter adapter;

    /**
     * For plain tables whose rows are {@link FirmwareTableData}: the cell text comes from an alternating-row
     * renderer (its field is chosen with setObjectTransformer), and the cell is coloured by the row's state.
     */
    public StatusTableCellRenderer() {
        this(new AlternatingRowTableCellRenderer(), null);
    }

    /**
     * This constructor supplies a DefaultCellRendererAdapter, so it selects the node-based mode
     * rather than the plain-table mode.
     */
    public StatusTableCellRenderer(final TableCellRenderer renderer) {
        this(renderer, new DefaultCellRendererAdapter());
    }

    public StatusTableCellRenderer(final TableCellRenderer renderer, final CellRendererAdapter adapter) {
        this.renderer = renderer;
        this.adapter = adapter;
    }

    /**
     * Sets the transformer of the wrapped renderer, if it is an alternating-row renderer.
     */
    public void setObjectTransformer(final ObjectTransformer objectTransformer) {
        // Any other kind of wrapped renderer ignores the transformer without an error.
        if (renderer instanceof AlternatingRowTableCellRenderer) {
            ((AlternatingRowTableCellRenderer) renderer).setObjectTransformer(objectTransformer);
        }
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

        Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Without an adapter (plain table) the row's own state colours the unselected cell.
        if (adapter == null) {
            // The wrapped renderer's current background is passed to stateToColor together with
            // the state. A cell whose state is null, or that is selected, keeps the wrapped
            // renderer's colours.
            if (!isSelected && value instanceof FirmwareTableData && ((FirmwareTableData) value).getState() != null) {
                comp.setBackground(Utils.stateToColor(((FirmwareTableData) value).getState(), comp.getBackground()));
            }
            return comp;
        }


        final int cols = table.getColumnCount();
        Node node = null;
        Object object;
        // The first TreeNode found from the left decides the node. If no column holds one, node
        // stays null.
        for (int col = 0; col < cols; col++) {
            object = table.getValueAt(row, col);
            if (object instanceof TreeNode) {
                node = Visualizer.findNode(object);
                break;
            }
        } // for
        
        // Unlike the other renderers, the adapter is called even when node is null, and the
        // component it returns replaces the wrapped renderer's component.
        comp = adapter.format(table, node, comp, isSelected, row, column);

        // This runs after the adapter, so the selection colours override whatever the adapter set.
        if (isSelected) {
            comp.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            comp.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
        }
        
        // Column 0 is disabled whether or not the row is selected, which gives it the
        // look-and-feel's disabled appearance.
        if (column == 0) {
            comp.setEnabled(false);
        }
        
        return comp;
    }
}
