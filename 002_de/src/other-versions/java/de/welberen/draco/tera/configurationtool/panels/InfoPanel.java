/*
 * Builds a panel holding one HTML label for informational text; callers use the static factories,
 * which default to centered alignment.
 */
package de.welberen.draco.tera.configurationtool.panels;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class InfoPanel extends JPanel {

    JLabel infoLabel;

    private InfoPanel(String text, int align) {
        // updateUI reapplies the font and color from the UIManager keys on each look-and-feel
        // change, so the fixed color set below lasts only until the next update.
        infoLabel = new JLabel() {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelFontInfo"));
                setForeground(UIManager.getColor("PanelFontColorInfo"));
            }
        };
        infoLabel.setText("<html>" + text + "</html>");
        infoLabel.setHorizontalAlignment(align);
        infoLabel.setForeground(new Color(0, 83, 135));
        this.add(infoLabel);
    }

    public static InfoPanel createInfoPanel(String text) {
        return createInfoPanel(text, SwingConstants.CENTER);
    }

    public static InfoPanel createInfoPanel(String text, int align) {
        return new InfoPanel(text, align);
    }
}
