/*
 * Shows an RS232 port as a grey tile with a centred RS232 icon, built on the base port panel.
 */
package de.welberen.draco.tera.common.matrix.ports;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

/**
 * This is the base class representation of a rs232 port panel.
 */
public class Rs232PortPanel extends PortPanel {
    private static final Color DEFAULT_BORDER_COLOR = new Color(152, 152, 152);
    /**
     * Loaded once for the class and shared by all panels.
     */
    private static final ImageIcon RS232_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_rs232.png", false);
    private JLabel iconlabel = new JLabel();

    public Rs232PortPanel() {
        super();
        setLayout(new BorderLayout());
        // Gives the selection border a two-layer delegate: a 1-pixel outer edge in the
        // look-and-feel colour cardpanelBackground around a 2-pixel grey inner edge.
        getSelectionBorder().setDelegate(
                BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("cardpanelBackground")),
                BorderFactory.createMatteBorder(2, 2, 2, 2, DEFAULT_BORDER_COLOR)
                ));
        setBackground(DEFAULT_BACKGROUND_COLOR);
        iconlabel.setIcon(RS232_ICON);
        iconlabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(iconlabel, BorderLayout.CENTER);
    }
}
