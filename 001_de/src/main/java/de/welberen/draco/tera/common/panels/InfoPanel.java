/*
 * Shows one read-only message as a colored HTML label inside a panel. Each static factory fills
 * defaults and passes them on: centered alignment, DEFAULT_COLOR and no icon. All of them end in
 * the private constructor through the five-argument factory.
 */
package de.welberen.draco.tera.common.panels;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public final class InfoPanel extends JPanel {

    private static final Color DEFAULT_COLOR = new Color(0, 83, 135);

    /**
     * updateUI runs during JLabel construction and on each look-and-feel change and resets font
     * and foreground from UIManager. The constructor's color is set afterwards, so it lasts only
     * until the next look-and-feel update.
     */
    private JLabel infoLabel = new JLabel() {
        @Override
        public void updateUI() {
            super.updateUI();
            setFont(UIManager.getFont("PanelFontInfo"));   //NOI18N
            setForeground(UIManager.getColor("PanelFontColorInfo"));   //NOI18N
        }
    };

    private InfoPanel(final String text, final Icon icon, final int alignment, final Color color) {
        // The html wrapper makes the label render markup contained in text.
        infoLabel.setText("<html>" + text + "</html>");
        infoLabel.setIcon(icon);
        infoLabel.setHorizontalAlignment(alignment);
        infoLabel.setForeground(color);
        add(infoLabel);
    }

    public static InfoPanel createInfoPanel(final String text) {
        return createInfoPanel(text, JLabel.CENTER);
    }

    public static InfoPanel createInfoPanel(final String text, final int alignment) {
        return createInfoPanel(text, alignment, DEFAULT_COLOR);
    }

    public static InfoPanel createInfoPanel(final String text, final Color color) {
        return createInfoPanel(text, JLabel.CENTER, color);
    }

    public static InfoPanel createInfoPanel(final String text, final int alignment, final Color color) {
        return createInfoPanel(text, null, alignment, color);
    }

    /**
     * The icon is shown left of the text; null shows none.
     */
    public static InfoPanel createInfoPanel(final String text, final Icon icon, final int alignment, final Color color) {
        return new InfoPanel(text, icon, alignment, color);
    }
}
