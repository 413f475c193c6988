/*
 * Shows a one-row header strip with a white caption on the left and an optional right-aligned info
 * label (icon, text, colour) on the right, over a matte fill in the look-and-feel accent colour.
 * The constructor installs the painter, the border layout and both labels, and after that setTitle
 * and setInfo change only label content. Both labels re-apply their title font in updateUI, so
 * switching the look and feel keeps the header styling.
 */
package de.welberen.draco.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.plaf.LookAndFeelAddons;
import org.jdesktop.swingx.plaf.PainterUIResource;
import org.jdesktop.swingx.plaf.TitledPanelAddon;

/**
 * A panel with a caption on the left and an info label on the right, painted with the accent color.
 */
public class TitledPanel extends JXPanel {

  static {
    // Registers the TitledPanel addon defaults once, when the class loads and before any instance
    // is built.
    LookAndFeelAddons.contribute(new TitledPanelAddon());
  }
  
  private final JLabel lblCaption;
  private final JLabel lblInfo;
  /**
   * The accent colour is read once per instance, at construction. Wrapping the painter in
   * PainterUIResource marks it as a look-and-feel default rather than an application-set value.
   */
  private final transient Painter<JXPanel> painter = new PainterUIResource<>(new MattePainter(UIManager.getColor("Component.accentColor")));

  public TitledPanel(final String title) {
    super();
    
    setBackgroundPainter(painter);
    setBorder(BorderFactory.createEmptyBorder());
    setLayout(new BorderLayout());
    // Non-opaque, so the painter's fill shows instead of the default background.
    setOpaque(false);
    
    lblCaption = createAndConfigureCaption(title);
    lblCaption.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
    add(lblCaption, BorderLayout.WEST);

    // Starts with empty text, so the east slot shows nothing until setInfo is called.
    lblInfo = createAndConfigureInfo("");
    lblInfo.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
    add(lblInfo, BorderLayout.EAST);
  }
  
  public void setTitle(final String title) {
    lblCaption.setText(title);
  }
  
  public void setInfo(final String info) {
    // Clears any icon and keeps the current text colour. For example, after setInfo(icon, "x",
    // Color.RED), a call to setInfo("y") shows "y" in red with no icon.
    setInfo(null, info, lblInfo.getForeground());
  }

  public void setInfo(final Icon icon, final String info, final Color textColor) {
    lblInfo.setIcon(icon);
    lblInfo.setText(info);
    lblInfo.setForeground(textColor);
  }
  
  private JLabel createAndConfigureCaption(final String title) {
    final JLabel newCaption = new JLabel(title) {

        @Override
        public void updateUI() {
            super.updateUI();

            // super.updateUI() resets the colour and font from the look and feel, so the white
            // foreground and title font must be applied again afterwards.
            setForeground(Color.WHITE);
            setFont(UIManager.getFont("PanelTitleFontNormal"));
        }
    };
    setForeground(Color.WHITE);
    newCaption.setFont(UIManager.getFont("PanelTitleFontNormal"));
    
    return newCaption;
  }
  
  private JLabel createAndConfigureInfo(final String info) {
    final JLabel newInfo = new JLabel(info, null, SwingConstants.RIGHT) {

        @Override
        public void updateUI() {
            super.updateUI();

            setFont(UIManager.getFont("PanelTitleFontNormal"));
        }
    };
    newInfo.setFont(UIManager.getFont("PanelTitleFontNormal"));
        
    return newInfo;
  }

  @Override
  protected void paintComponent(final Graphics g) {
    super.paintComponent(g);
    // Paints the matte fill over the full panel bounds after the superclass has painted.
    painter.paint((Graphics2D) g, this, getWidth(), getHeight());
  }
}
