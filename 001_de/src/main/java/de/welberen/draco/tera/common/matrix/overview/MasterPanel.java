/*
 * Draws the top strip of the overview: one master symbol widget centred by a FlowLayout, with the
 * localized master heading painted by hand over the panel background in a large orange font.
 */
package de.welberen.draco.tera.common.matrix.overview;

import de.welberen.draco.common.lookup.LookupModifiable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

final class MasterPanel extends JPanel {

    public MasterPanel(final LookupModifiable lookupModifiable) {
        // Gaps are 100 px between widgets and 25 px vertically; the 70 px left border then shifts
        // the centring area to the right.
        super(new FlowLayout(FlowLayout.CENTER, 100, 25));
        setBorder(BorderFactory.createEmptyBorder(0, 70, 0 ,0));
        setBackground(UIManager.getColor("background"));
        
        final ImageIcon master = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx288.png", false);
        add(new SymbolWidget("Tera288_Master", master));
        // The NORTH slot of the parent's BorderLayout uses the preferred height, so this fixes the
        // strip at 210 px tall.
        setPreferredSize(new Dimension(200, 200 + 10));
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);

        final Graphics2D g2 = (Graphics2D) g;

        final Font font = getFont().deriveFont(36f);
        g2.setFont(font);
        g2.setColor(new Color(255, 128, 0).brighter());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Drawn after super.paintComponent so the text lies on top of the filled background; (20,
        // 50) is the left end of the text baseline.
        g2.drawString(Bundle.JPanelOverview_Master(), 20, 50);
    }
}
