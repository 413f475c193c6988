/*
 * Wraps a given panel in a SwingX collapsible pane that slides to the right, with a clickable
 * label strip on the west edge that toggles it. The mouse handler swaps the label icon and flips
 * the pane's collapsed state, so the icon always matches the state the pane is moving into.
 */
package de.welberen.draco.tera.common.matrix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXCollapsiblePane;
import org.openide.util.ImageUtilities;

public class CollapsiblePanel extends JPanel {

  private static final ImageIcon EXPAND_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/icon_left.png", false);
  private static final ImageIcon COLLAPSE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/icon_right.png", false);

  private final JLabel lbl = new JLabel();
  private final JXCollapsiblePane collapsiblePane = new JXCollapsiblePane(JXCollapsiblePane.Direction.RIGHT);

  public CollapsiblePanel(final JPanel component) {
      super(new BorderLayout());
      lbl.setOpaque(true);

      final Color bgColor = UIManager.getColor("control");
      // Rebuilds the theme color from its red, green and blue parts, so the label gets a plain
      // opaque Color instead of the object UIManager returned; any alpha of the theme color is
      // dropped.
      lbl.setBackground(new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue()));
      // The starting icon is the one shown while the pane is expanded.
      lbl.setIcon(COLLAPSE_ICON);
      lbl.addMouseListener(new MouseAdapter() {

          @Override
          public void mouseReleased(MouseEvent e) {
              // The state is read before it is flipped on the last line: if the pane is collapsed
              // now, it is about to open, so the collapse icon is shown, and the other way round.
              if (collapsiblePane.isCollapsed()) {
                  lbl.setIcon(COLLAPSE_ICON);
              }
              else {
                  lbl.setIcon(EXPAND_ICON);
              }
              collapsiblePane.setCollapsed(!collapsiblePane.isCollapsed());
          }
      });
      collapsiblePane.add(component);
      add(lbl, BorderLayout.WEST);
      add(collapsiblePane, BorderLayout.CENTER);
  }

}
