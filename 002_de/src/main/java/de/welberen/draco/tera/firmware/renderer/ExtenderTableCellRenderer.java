/*
 * A StatusTreeTableCellRenderer that styles cells with ExtenderCellRendererAdapter unless another
 * adapter is passed; all rendering comes from the superclass.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.firmware.renderer.adapter.CellRendererAdapter;
import de.welberen.draco.tera.firmware.renderer.adapter.ExtenderCellRendererAdapter;

import javax.swing.table.TableCellRenderer;

public class ExtenderTableCellRenderer extends StatusTreeTableCellRenderer {
    public ExtenderTableCellRenderer(TableCellRenderer renderer) {
        this(renderer, new ExtenderCellRendererAdapter());
    }

    public ExtenderTableCellRenderer(TableCellRenderer renderer, CellRendererAdapter adapter) {
        super(renderer, adapter);
    }
}
