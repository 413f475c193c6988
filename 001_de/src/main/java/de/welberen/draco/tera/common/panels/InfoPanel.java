package de.welberen.draco.tera.common.panels;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public final class InfoPanel extends JPanel {

    /**
     * Fonts and colours are re-read from UIManager on every look-and-feel update. The fixed
     * foreground set in the constructor only lasts until then.
     */
    private JLabel infoLabel = new JLabel() {
        @Override
        public void updateUI() {
            super.updateUI();
            setFont(UIManager.getFont("PanelFontInfo"));   //NOI18N
            setForeground(UIManager.getColor("PanelFontColorInfo"));   //NOI18N
        }
    };

    private InfoPanel(final String text, final int alignment) {
        // The text is wrapped in html so the label renders markup and wraps lines. The text is not
        // escaped, so any markup in it is interpreted.
        infoLabel.setText("<html>" + text + "</html>");
        infoLabel.setHorizontalAlignment(alignment);
        infoLabel.setForeground(new Color(0, 83, 135));
        add(infoLabel);
    }

    public static InfoPanel createInfoPanel(final String text) {
        return createInfoPanel(text, JLabel.CENTER);
    }

    public static InfoPanel createInfoPanel(final String text, final int alignment) {
        return new InfoPanel(text, alignment);
    }
}
