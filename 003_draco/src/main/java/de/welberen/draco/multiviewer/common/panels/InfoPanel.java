package de.welberen.draco.multiviewer.common.panels;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public final class InfoPanel extends JPanel {

    /**
     * Font and colour are re-read from the look and feel on every UI update, including the one in
     * JLabel's constructor.
     */
    private final JLabel infoLabel = new JLabel() {
        @Override
        public void updateUI() {
            super.updateUI();

            setFont(UIManager.getFont("PanelFontInfo"));
            setForeground(UIManager.getColor("PanelFontColorInfo"));
        }
    };

    private InfoPanel(final String text, final int alignment) {
        // Wrapping in html lets the label wrap lines and render markup in text as HTML.
        infoLabel.setText("<html>" + text + "</html>");
        infoLabel.setHorizontalAlignment(alignment);

        // Overrides the look-and-feel colour set in updateUI until the next UI update replaces it.
        infoLabel.setForeground(new Color(0x00, 0x53, 0x87));
        add(infoLabel);
    }

    /**
     * Creates a panel used to inform the user about the purpose and usage of the current location or action.
     * The text is centered.
     *
     * @param text the info text.
     * @return the created info panel.
     */
    public static InfoPanel createInfoPanel(final String text) {
        return createInfoPanel(text, JLabel.CENTER);
    }

    /**
     * Creates a panel used to inform the user about the purpose and usage of the current location or action.
     * The alignment is taken from the parameter {@code alignment}.
     *
     * @param text the info text.
     * @param alignment the alignment of the info-text.
     * @return the created info panel.
     */
    public static InfoPanel createInfoPanel(final String text, final int alignment) {
        return new InfoPanel(text, alignment);
    }

}
