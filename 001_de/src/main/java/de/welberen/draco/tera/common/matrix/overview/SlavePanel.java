/*
 * Builds the lower part of the overview. A fixed list of slave symbol widgets is laid out by a
 * WrapLayout inside a transparent panel. That panel sits in a scroll pane whose custom viewport
 * paints a white background and the localized slave heading. Because the inner panel is not
 * opaque, the viewport's painting shows behind the widgets. The icons come from fixed resource
 * paths, and the widget list does not depend on the lookup argument.
 */
package de.welberen.draco.tera.common.matrix.overview;

import de.welberen.draco.common.layout.WrapLayout;
import de.welberen.draco.common.lookup.LookupModifiable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.openide.util.ImageUtilities;

final class SlavePanel extends JPanel {

    /**
     * Pale blue-white colour used only by the viewport's heading painter.
     */
    private final static Color FONT_COLOR = new Color(225, 225, 255);

    public SlavePanel(final LookupModifiable lookupModifiable) {
        super(new BorderLayout());
        // Each icon is loaded separately even where paths repeat; the false argument asks
        // ImageUtilities for the plain resource, without localized variants.
        ImageIcon slave1 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx288.png", false);
        ImageIcon slave2 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx160.png", false);
        ImageIcon slave3 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx080.png", false);
        ImageIcon slave4 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx048.png", false);
        ImageIcon slave5 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx048c.png", false);
        ImageIcon slave6 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx048c.png", false);
        ImageIcon slave7 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx048.png", false);
        ImageIcon slave8 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx048c.png", false);
        ImageIcon slave9 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx288.png", false);

        // WrapLayout starts a new row when the panel width runs out. Baseline alignment calls
        // SymbolWidget.getBaseline, which returns 0, so widgets in one row line up at their top
        // edges.
        final WrapLayout layout = new WrapLayout(FlowLayout.CENTER, 100, 50);
        layout.setAlignOnBaseline(true);
        final JPanel panel = new JPanel(layout);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 70, 0 ,0));
        
        panel.setOpaque(false);
        panel.setSize(500, 1);

        // paintComponent runs before the viewport paints its child. The heading is therefore drawn
        // under the transparent widget panel, not over the widgets.
        final JViewport viewPort = new JViewport() {
            @Override
            protected void paintComponent(final Graphics g) {
                super.paintComponent(g);

                final Graphics2D g2 = (Graphics2D) g;

                final Font font = getFont().deriveFont(36f);
                g2.setFont(font);
                g2.setColor(FONT_COLOR);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                g2.drawString(Bundle.JPanelOverview_Slave(), 20, 50);
            }
        };
        // White is the fill behind both the heading and the transparent widget panel.
        viewPort.setBackground(Color.WHITE);
        final JScrollPane pane = new JScrollPane();
        // setViewport must come before setViewportView. In the other order, the panel would go
        // into the default viewport, which this call then replaces.
        pane.setViewport(viewPort);
        pane.setViewportView(panel);
        pane.setOpaque(true);
        // With no border, the scroll area runs edge to edge inside the overview.
        pane.setBorder(null);
        add(pane, BorderLayout.CENTER);
        
        // The order of these adds is the left-to-right, then top-to-bottom order that the wrap
        // layout shows.
        panel.add(new SymbolWidget("Tera288", slave1));
        panel.add(new SymbolWidget("Tera160", slave2));
        panel.add(new SymbolWidget("Tera080", slave3));
        panel.add(new SymbolWidget("Tera048", slave4));
        panel.add(new SymbolWidget("Tera048c", slave5));
        panel.add(new SymbolWidget("Tera048c", slave6));
        panel.add(new SymbolWidget("Tera048", slave7));
        panel.add(new SymbolWidget("Tera048c", slave8));
        panel.add(new SymbolWidget("Tera288", slave9));
    }
}
