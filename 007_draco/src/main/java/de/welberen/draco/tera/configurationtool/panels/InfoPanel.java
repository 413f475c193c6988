/*
 * Builds a panel holding one HTML label for informational text; instances come only from the
 * static factories, which default to centered alignment.
 */
package de.welberen.draco.tera.configurationtool.panels;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public final class InfoPanel extends JPanel {

    private JLabel infoLabel = new JLabel() {
        @Override
        public void updateUI() {
            super.updateUI();
            // Reapplies the UIManager font and color on each look-and-feel update; this also runs
            // while the label itself is being constructed.
            setFont(UIManager.getFont("PanelFontInfo"));
            setForeground(UIManager.getColor("PanelFontColorInfo"));
        }
    };

    private InfoPanel(String text, int infoTextAlignment) {

        super();

        // The text is inserted between html tags without escaping, so any markup in it is
        // rendered.
        infoLabel.setText("<html>" + text + "</html>");
        infoLabel.setHorizontalAlignment(infoTextAlignment);
        // This fixed color replaces the UIManager color until the next updateUI call.
        infoLabel.setForeground(new Color(0, 83, 135));
        add(infoLabel);
    }

    public static InfoPanel createInfoPanel(String text) {
        return createInfoPanel(text, SwingConstants.CENTER);
    }

    public static InfoPanel createInfoPanel(String text, int infoTextAlignment) {
        return new InfoPanel(text, infoTextAlignment);
    }

}
