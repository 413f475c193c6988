/*
 * Renders table cells in alternating colours: even view rows use the primary foreground and
 * background, odd rows use the alternate pair. Each background also has a variant for cells the
 * table model reports as not editable. A cell value can first pass through an ObjectTransformer,
 * and a Prepared transformer is first told the table, row and column. Colours come from UIManager
 * at construction and can be replaced with the setters. Horizontal alignment is chosen once, from
 * the first rendered column's class, unless it is set explicitly.
 */
package de.welberen.draco.common.ui.table.renderer;

import de.welberen.draco.common.transform.ObjectTransformer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This base class helps a custom table cell rendering implementation
 * to draw the background and foreground colors in alternating style.
 */
public class AlternatingRowTableCellRenderer extends DefaultTableCellRenderer {

    /**
     * UIManager keys are read once when the class loads, and UIManager returns null if the look
     * and feel lacks a key.
     */
    public static final Color BACKGROUND_DISABLED = UIManager.getColor("Table.background2");
    public static final Color BACKGROUND_ALTERNATE_DISABLED = UIManager.getColor("Table.stripingBackground2");
    private static final long serialVersionUID = 32641239469L;

    private transient Color foregroundColor;
    private transient Color foregroundColorAlternate;
    private transient Color backgroundColor;
    private transient Color backgroundColorDisabled;
    private transient Color backgroundColorAlternate;
    private transient Color backgroundColorAlternateDisabled;
    /**
     * Null means no special colour. When it is set, cells that are not editable stay enabled and
     * are drawn with this foreground.
     */
    private transient Color uneditableColor = null;
    /**
     * Null until the first render picks an alignment or setHorizontalAlignment stores one. After
     * that it is reused for every column this instance renders.
     */
    private transient Integer hAlignment = null;

    private transient ObjectTransformer objectTransformer = null;
    private transient boolean selectionEnabled = true;
    
    public AlternatingRowTableCellRenderer() {
        super();
        setForegroundColor(UIManager.getColor("Table.foreground"));
        setForegroundColorAlternate(UIManager.getColor("Table.foreground"));
        setBackgroundColor(UIManager.getColor("Table.background"));
        setBackgroundColorAlternate(UIManager.getColor("Table.stripingBackground"));
        setBackgroundColorDisabled(UIManager.getColor("Table.background"));
        setBackgroundColorAlternateDisabled(UIManager.getColor("Table.stripingBackground"));
    }
    
    public AlternatingRowTableCellRenderer(final boolean selectionEnabled) {
        this();
        this.selectionEnabled = selectionEnabled;
    }
    
    public final void setObjectTransformer(final ObjectTransformer objectTransformer) {
        this.objectTransformer = objectTransformer;
    }
    
    public final ObjectTransformer getObjectTransformer() {
        return objectTransformer;
    }

    public final void setUneditableColor(final Color uneditableColor) {
        this.uneditableColor = uneditableColor;
    }
    
    public void setSelectionEnabled(final boolean enabled) {
        selectionEnabled = enabled;
    }
    
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // With selection disabled, selected cells are painted as if unselected.
        isSelected = selectionEnabled ? isSelected : false;
        // The finally block applies the colours after DefaultTableCellRenderer has set its own, so
        // they take precedence. It also runs when transform throws, though the exception still
        // propagates.
        try {
            if (objectTransformer instanceof ObjectTransformer.Prepared) {
                ObjectTransformer.Prepared.class.cast(objectTransformer).prepare(new TableRendererInformation(table, row, column));
            }
            return super.getTableCellRendererComponent(table, null == objectTransformer ? value : objectTransformer.transform(value), isSelected, hasFocus, row, column);
        } finally {
            // View indices are converted to model indices, so sorting or moved columns still query
            // the right model cell.
            final boolean editable = table.getModel().isCellEditable(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
            if (!isSelected) {
                // Parity uses the view row, so stripes stay regular after sorting: row 0 takes the
                // primary colours and row 1 the alternate ones.
                if (0 == (row % 2)) {
                    setBackground(editable ? backgroundColor : backgroundColorDisabled);
                    setForeground(foregroundColor);
                } else {
                    setBackground(editable ? backgroundColorAlternate : backgroundColorAlternateDisabled);
                    setForeground(foregroundColorAlternate);
                }
            } else {
                // A selected cell keeps the selection background set by the superclass; only its
                // foreground is taken from UIManager.
                setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
            }

            // If the first cell rendered is in an Integer column, the value becomes RIGHT. A later
            // String column rendered by the same instance is then right-aligned too.
            if (null == hAlignment) {
                if (Number.class.isAssignableFrom(table.getModel().getColumnClass(table.convertColumnIndexToModel(column)))) {
                    hAlignment = SwingConstants.RIGHT;
                } else {
                    hAlignment = SwingConstants.LEFT;
                }
            }
            super.setHorizontalAlignment(hAlignment);
            // A cell is drawn disabled only when it is not editable, no uneditableColor is set and
            // it is not selected.
            setEnabled(editable || null != uneditableColor || isSelected);
            
            // Runs last, so for non-editable cells it overrides both the row colours and the
            // selection foreground.
            if (null != uneditableColor && !editable) {
                setForeground(uneditableColor);
            }
        }
    }

    public final Color getBackgroundColor() {
        return backgroundColor;
    }

    public final void setBackgroundColor(final Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final Color getBackgroundColorDisabled() {
        return backgroundColorDisabled;
    }

    public final void setBackgroundColorDisabled(final Color backgroundColorDisabled) {
        this.backgroundColorDisabled = backgroundColorDisabled;
    }

    public final Color getBackgroundColorAlternate() {
        return backgroundColorAlternate;
    }

    public final void setBackgroundColorAlternate(final Color backgroundColorAlternate) {
        this.backgroundColorAlternate = backgroundColorAlternate;
    }

    public final Color getBackgroundColorAlternateDisabled() {
        return backgroundColorAlternateDisabled;
    }

    public final void setBackgroundColorAlternateDisabled(final Color backgroundColorAlternateDisabled) {
        this.backgroundColorAlternateDisabled = backgroundColorAlternateDisabled;
    }

    public final Color getForegroundColor() {
        return foregroundColor;
    }

    public final void setForegroundColor(final Color foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public final Color getForegroundColorAlternate() {
        return foregroundColorAlternate;
    }

    public final void setForegroundColorAlternate(final Color foregroundColorAlternate) {
        this.foregroundColorAlternate = foregroundColorAlternate;
    }

    @Override
    public void setHorizontalAlignment(int alignment) {
        super.setHorizontalAlignment(alignment);
        hAlignment = alignment;
    }


}
