/*
 * Scrollable overview panel listing the slave matrix symbols as nine SymbolWidgets in a wrapping,
 * baseline-aligned flow inside a scroll pane. A custom viewport paints the caption behind the
 * transparent widget panel. The caption is drawn in viewport coordinates, so it stays at the top
 * left of the visible area while the widgets scroll over it.
 */
package de.welberen.draco.tera.common.matrix.overview;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.layout.WrapLayout;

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

    private static final Color FONT_COLOR = new Color(225, 225, 255);

    SlavePanel(LookupModifiable lookupModifiable) {
        super(new BorderLayout());

        final ImageIcon icon1 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx288.png", false);
        final ImageIcon icon2 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx160.png", false);
        final ImageIcon icon3 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx080.png", false);
        final ImageIcon icon4 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx048.png", false);
        final ImageIcon icon5 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx048c.png", false);
        final ImageIcon icon6 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx048c.png", false);
        final ImageIcon icon7 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx048.png", false);
        final ImageIcon icon8 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx048c.png", false);
        final ImageIcon icon9 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx288.png", false);

        final WrapLayout layout = new WrapLayout(FlowLayout.CENTER, 100, 50);
        // Baseline alignment uses SymbolWidget's baseline of 0, so the widgets in a row line up
        // along their top edges.
        layout.setAlignOnBaseline(true);
        final JPanel slavePanel = new JPanel(layout);
        slavePanel.setBorder(BorderFactory.createEmptyBorder(0, 70, 0, 0));
        // The panel is not opaque, so the viewport's background and caption show through between
        // the widgets.
        slavePanel.setOpaque(false);
        // Gives the panel an initial width of 500 before it is first laid out in the viewport.
        slavePanel.setSize(500, 1);

        JViewport viewPort = new JViewport() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                final Font font = getFont().deriveFont(36f);
                g2.setFont(font);
                g2.setColor(FONT_COLOR);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.drawString(Bundle.JPanelOverview_Slave(), 20, 50);
            }
        };
        // super.paintComponent fills this white background before the caption is drawn, so the
        // text sits on white.
        viewPort.setBackground(Color.WHITE);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewport(viewPort);
        // setViewport must come before setViewportView. In the reverse order, the panel would go
        // into the default viewport, which is then replaced, and the panel would not be shown.
        scrollPane.setViewportView(slavePanel);
        scrollPane.setOpaque(true);
        scrollPane.setBorder(null);

        // The widgets are added after the scroll pane is assembled, and the order of the add calls
        // below is their order in the flow.
        add(scrollPane, BorderLayout.CENTER);
        slavePanel.add(new SymbolWidget("Tera288", icon1));
        slavePanel.add(new SymbolWidget("Tera160", icon2));
        slavePanel.add(new SymbolWidget("Tera080", icon3));
        slavePanel.add(new SymbolWidget("Tera048", icon4));
        slavePanel.add(new SymbolWidget("Tera048c", icon5));
        slavePanel.add(new SymbolWidget("Tera048c", icon6));
        slavePanel.add(new SymbolWidget("Tera048", icon7));
        slavePanel.add(new SymbolWidget("Tera048c", icon8));
        slavePanel.add(new SymbolWidget("Tera288", icon9));
    }
}
