package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.ui.border.SelectionBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Panel für den IO-Port.
 */
public class PortPanel extends JComponent {

    public static final Color DEFAULT_BACKGROUND_COLOR = new Color(195, 195, 195);

    public static final String PROPERTY_SELECTED = "PortPanel.selected";
    public static final String PROPERTY_BACKGROUND_COLOR_ENABLED = "PortPanel.backgroundColorEnabled";

    protected static final int PANEL_SIZE = 26;
    protected static final int BORDER_SIZE = 1;
    public static final int TOTAL_SIZE = 32;

    private boolean selected = false;
    private final SelectionBorder selectionBorder;
    private boolean portBackgroundColorEnabled = true;

    /**
     * Erzeugt ein Panel mit den groesse TOTAL_SIZE fuer maximale, minimale und
     * die bevorzugte Groesse. Autoresize ist deaktiviert. Das Panel besitzt
     * einen SelectionBorder.
     */
    public PortPanel() {
        this(true);
    }

    /**
     * Erzeugt ein Panel mit den groesse TOTAL_SIZE fuer maximale, minimale und
     * die bevorzugte Groesse. Autoresize ist deaktiviert. Das Panel besitzt
     * einen SelectionBorder.
     *
     * @param backgroundColorEnabled Gibt an, ob die Hintergrundfarbe gesetzt
     * werden darf.
     */
    public PortPanel(boolean backgroundColorEnabled) {
        // All four sizes are pinned to TOTAL_SIZE (32x32), so layout managers cannot stretch or
        // shrink the panel.
        setMinimumSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
        setMaximumSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
        setPreferredSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
        setSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
        this.portBackgroundColorEnabled = backgroundColorEnabled;
        // The border is kept in a field so that selection can switch it on and off, and subclasses
        // can set its delegate.
        this.selectionBorder = new SelectionBorder(this);
        this.setBorder(selectionBorder);
    }

    public SelectionBorder getSelectionBorder() {
        return selectionBorder;
    }

    /**
     * Setzt den Port in den selektierten Modus.
     *
     * @param selected
     */
    public void setSelected(boolean selected) {
        // The old value is captured first so listeners receive a real old/new pair. Equal values
        // fire no event.
        boolean oldValue = this.selected;
        this.selected = selected;
        selectionBorder.setActive(selected);
        firePropertyChange(PROPERTY_SELECTED, oldValue, selected);
    }

    /**
     * Ist der Port selektiert.
     *
     * @return
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Ist die Hintergrundfarbe des IO-Ports derzeit enabled oder disabled.
     *
     * @return
     */
    public boolean isBackgroundColorEnabled() {
        return portBackgroundColorEnabled;
    }

    /**
     * Setzt die Hintergrundfarbe des IO-Ports.
     *
     * @param enabled
     */
    public void setBackgroundColorEnabled(boolean enabled) {
        boolean oldValue = portBackgroundColorEnabled;
        portBackgroundColorEnabled = enabled;
        firePropertyChange(PROPERTY_BACKGROUND_COLOR_ENABLED, oldValue, this.portBackgroundColorEnabled);
    }

    /**
     * When the background is disabled, nothing is painted at all, not even the UI delegate's
     * painting.
     */
    @Override
    protected void paintComponent(Graphics g) {
        if (isBackgroundColorEnabled()) {
            super.paintComponent(g);

            // Fills the whole component, including the border insets, with the background color.
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

}
