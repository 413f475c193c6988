/*
 * Fixed 32×32 Swing component that paints its background colour over its whole area and carries a
 * SelectionBorder. markAsCurrent switches the border's active state and fires a property change;
 * the background-colour flag is only stored and announced to listeners.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.border.SelectionBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class PortPanel extends JComponent {

  public static final Color DEFAULT_BACKGROUND_COLOR = new Color(195, 195, 195);
  public static final String PROPERTY_MARK_AS_CURRENT = "PortPanel.markAsCurrent";
  public static final String PROPERTY_BACKGROUND_COLOR_ENABLED = "PortPanel.backgroundColorEnabled";
  protected static final int PANEL_SIZE = 26;
  protected static final int BORDER_SIZE = 2;
  public static final int TOTAL_SIZE = 32;
  private boolean markAsCurrent = false;
  private final SelectionBorder selectionBorder;
  private boolean portBackgroundColorEnabled = true;

  public PortPanel() {
    // All four sizes are set alike so layout managers cannot stretch or shrink the panel.
    setMinimumSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
    setMaximumSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
    setPreferredSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));
    setSize(new Dimension(TOTAL_SIZE, TOTAL_SIZE));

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
    // Swing fires a boolean property change only when the old and new values differ, so repeated
    // calls with the same value notify no one.
    firePropertyChange(PROPERTY_MARK_AS_CURRENT, oldValue, markAsCurrent);
  }

  public boolean isMarkAsCurrent() {
    return markAsCurrent;
  }

  public boolean isBackgroundColorEnabled() {
    return portBackgroundColorEnabled;
  }

  public void setBackgroundColorEnabled(boolean enabled) {
    boolean oldValue = portBackgroundColorEnabled;
    portBackgroundColorEnabled = enabled;
    firePropertyChange(PROPERTY_BACKGROUND_COLOR_ENABLED, oldValue, portBackgroundColorEnabled);
  }

  @Override
  protected void paintComponent(Graphics g) {
    // The fill covers the whole bounds, including the border area; the border is painted
    // afterwards by Swing.
    super.paintComponent(g);

    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
  }
}
