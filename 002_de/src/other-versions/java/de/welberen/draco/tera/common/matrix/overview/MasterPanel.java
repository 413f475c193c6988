/*
 * Overview panel showing one symbol widget for the master matrix under a large painted caption.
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

    MasterPanel(LookupModifiable lookupModifiable) {
        // The gaps are 100 horizontally and 25 vertically. The empty left border of 70 narrows the
        // area the centred row is placed in, which moves the row right, away from the caption.
        super(new FlowLayout(FlowLayout.CENTER, 100, 25));
        setBorder(BorderFactory.createEmptyBorder(0, 70, 0, 0));
        setBackground(UIManager.getColor("background"));

        final ImageIcon icon4 = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/matrix/resources/symbol_matx288.png", false);
        add(new SymbolWidget("Tera288_Master", icon4));
        setPreferredSize(new Dimension(200, 210));
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The caption is drawn after the background but before the children paint. A widget
        // overlapping it would therefore cover the text at baseline y=50.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        final Font font = getFont().deriveFont(36f);
        g2.setFont(font);
        g2.setColor(new Color(255, 128, 0).brighter());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.drawString(Bundle.JPanelOverview_Master(), 20, 50);
    }
}
