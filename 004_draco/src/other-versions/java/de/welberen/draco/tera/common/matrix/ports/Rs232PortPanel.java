/*
 * Shows a port as a single RS232 icon centred in the panel, framed by a two-layer border that is
 * set as the delegate of the selection border inherited from PortPanel.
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

public class Rs232PortPanel extends PortPanel {

    private final static Color DEFAULT_BORDER_COLOR = new Color(152, 152, 152);

    /**
     * Loaded once and shared by all panels; the false argument tells ImageUtilities not to look
     * for a localized variant of the resource.
     */
    private static final ImageIcon RS232_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/icon_rs232.png", false);

    private JLabel iconlabel = new JLabel();

    public Rs232PortPanel() {
        super();
        setLayout(new BorderLayout());

        // The outer 1-pixel matte in the look-and-feel colour "cardpanelBackground" acts as a gap,
        // and the inner 2-pixel matte draws the gray frame inside it.
        getSelectionBorder().setDelegate(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("cardpanelBackground")),
                                                                                BorderFactory.createMatteBorder(2, 2, 2, 2, DEFAULT_BORDER_COLOR)));
        setBackground(DEFAULT_BACKGROUND_COLOR);

        iconlabel.setIcon(RS232_ICON);
        iconlabel.setHorizontalAlignment(SwingConstants.CENTER);
        // In the CENTER of a BorderLayout the label fills the whole panel, and the centred
        // alignment keeps the icon in the middle at any size.
        add(iconlabel, BorderLayout.CENTER);
    }
}
