/*
 * Only setValue is overridden, so colours and selection handling stay with the base renderer. The
 * value alone decides whether the cell shows just an icon or just text.
 */
package de.welberen.draco.common.ui.table.renderer;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Alternating row renderer that shows an {@link Icon} value (after the object transformer, if
 * one is set) centered and without text. Other values are shown as text.
 */
public class IconCellRenderer extends AlternatingRowTableCellRenderer {

    public IconCellRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    protected void setValue(final Object value) {
        if (value instanceof Icon) {
            setIcon((Icon) value);
            setText("");
        } else {
            // The one renderer component paints every cell, so an icon left over from an earlier
            // cell has to be cleared before text is shown.
            setIcon(null);
            super.setValue(value);
        }
    }
}
