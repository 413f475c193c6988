/*
 * Provides the fixed-size base component for port tiles in the matrix view. Every instance is
 * pinned to TOTAL_SIZE in all four size settings and wears a SelectionBorder that subclasses
 * decorate through getSelectionBorder. markAsCurrent toggles that border and
 * setBackgroundColorEnabled switches background painting, and both fire property changes so
 * listeners can react.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.border.SelectionBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The base class for all port types of the switch for display purposes.
 */
public class PortPanel extends JComponent {

    public static final Color DEFAULT_BACKGROUND_COLOR = new Color(195, 195, 195);
    public static final String PROPERTY_MARK_AS_CURRENT = "PortPanel.markAsCurrent";
    public static final String PROPERTY_BACKGROUND_COLOR_ENABLED = "PortPanel.backgroundColorEnabled";
    /**
     * The size of the port panel without the border size.
     */
    protected static final int PANEL_SIZE = 26;
    /**
     * The size of the border.
     */
    protected static final int BORDER_SIZE = 2;
    /**
     * The complete size of the port panel with border.
     */
    public static final int TOTAL_SIZE = 32;
    /**
     * Kept in step with the selection border's active state by markAsCurrent.
     */
    private boolean markAsCurrent = false;
    private final SelectionBorder selectionBorder;
    private boolean portBackgroundColorEnabled = true;

    public PortPanel() {
        this(true);
    }

    public PortPanel(boolean portBackgroundColorEnabled) {
        super();
        // All four sizes are set, so layouts that honour minimum, maximum or preferred size all
        // keep the tile at 32 by 32.
        setMinimumSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
        setMaximumSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
        setPreferredSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
        setSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
        this.portBackgroundColorEnabled = portBackgroundColorEnabled;
        selectionBorder = new SelectionBorder(this);
        setBorder(selectionBorder);
    }

    public SelectionBorder getSelectionBorder() {
        return selectionBorder;
    }

    public void markAsCurrent(boolean markAsCurrent) {
        boolean oldValue = this.markAsCurrent;
        this.markAsCurrent = markAsCurrent;
        selectionBorder.setActive(markAsCurrent);
        // firePropertyChange sends nothing when old and new values are equal, so repeating the
        // same flag notifies no one.
        firePropertyChange(PROPERTY_MARK_AS_CURRENT, oldValue, markAsCurrent);
    }

    public boolean isMarkAsCurrent() {
        return markAsCurrent;
    }

    public boolean isBackgroundColorEnabled() {
        return portBackgroundColorEnabled;
    }

    public void setBackgroundColorEnabled(boolean portBackgroundColorEnabled) {
        final boolean oldValue = this.portBackgroundColorEnabled;
        this.portBackgroundColorEnabled = portBackgroundColorEnabled;
        firePropertyChange(PROPERTY_BACKGROUND_COLOR_ENABLED, oldValue, this.portBackgroundColorEnabled);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // With background painting off, nothing is painted here, not even the super call, so
        // whatever lies beneath shows through. Swing paints the border and children in separate
        // steps.
        if (!isBackgroundColorEnabled()) {
            return;
        }
        super.paintComponent(g);
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

}
