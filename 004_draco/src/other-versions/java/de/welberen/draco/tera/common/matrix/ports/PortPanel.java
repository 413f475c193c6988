/*
 * Provides a base tile for a matrix port: a component fixed at 32 by 32 pixels whose selection
 * border shows when it is marked as current. The tile fills its own background only while
 * background coloring is enabled. Changes to either flag fire a property change. Subclasses set
 * the border's delegate and choose the background color that this class paints.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.ui.border.SelectionBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class PortPanel extends JComponent {

    public static final Color DEFAULT_BACKGROUND_COLOR = new Color(195, 195, 195);
    public static final String PROPERTY_MARK_AS_CURRENT = "PortPanel.markAsCurrent";
    public final static String PROPERTY_BACKGROUND_COLOR_ENABLED = "PortPanel.backgroundColorEnabled";
    protected static final int PANEL_SIZE = 26;
    protected static final int BORDER_SIZE = 2;
    public static final int TOTAL_SIZE = 32;
    private boolean markAsCurrent = false;
    private final SelectionBorder selectionBorder;
    private boolean portBackgroundColorEnabled = true;
    
    public PortPanel() {
        this(true);
    }

    public PortPanel(boolean backgroundColorEnabled) {
        super();
        // define new size
        setMinimumSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
        setMaximumSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
        setPreferredSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
        // setSize as well as the size hints, so the tile has its size even before a layout manager
        // places it.
        setSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
        
        portBackgroundColorEnabled = backgroundColorEnabled;
        // The border holds a reference to this component, and markAsCurrent switches it on or off.
        selectionBorder = new SelectionBorder(this);
        setBorder(selectionBorder);
    }

    public SelectionBorder getSelectionBorder() {
        return selectionBorder;
    }

    /**
     * Updates the border before firing, so listeners see the new border state; the property event
     * fires only when the value actually changes.
     */
    public void markAsCurrent(boolean markAsCurrent) {
        final boolean oldValue = this.markAsCurrent;
        this.markAsCurrent = markAsCurrent;
        selectionBorder.setActive(markAsCurrent);
        firePropertyChange(PROPERTY_MARK_AS_CURRENT, oldValue, markAsCurrent);
    }

    public boolean isMarkAsCurrent() {
        return markAsCurrent;
    }
    
    public boolean isBackgroundColorEnabled() {
        return portBackgroundColorEnabled;
    }
    
    /**
     * Only fires the change; callers repaint to make it visible.
     */
    public void setBackgroundColorEnabled(boolean enabled) {
        final boolean oldValue = portBackgroundColorEnabled;
        portBackgroundColorEnabled = enabled;
        firePropertyChange(PROPERTY_BACKGROUND_COLOR_ENABLED, oldValue, portBackgroundColorEnabled);
    }

    /**
     * With coloring disabled nothing is filled, not even by super.paintComponent, and only the
     * border is drawn.
     */
    @Override
    protected void paintComponent(Graphics g) {
        if (isBackgroundColorEnabled()) {
            super.paintComponent(g);
            g.setColor(this.getBackground());
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
    }
   
   
}
