/*
 * White two-label banner showing status messages about a configuration run: read, transmit,
 * warning, not supported or not connected. The first label holds a prefix or a full message with
 * its icon, the second the operation text and icon. Each show method sets text and icon of both
 * labels, so they can be called in any order, and reset blanks both.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

/**
 * Zeigt geeignete Meldungen ueber den Konfigurations-Vorgang an.
 *
 */
public class InfoPanel extends JPanel {

    /**
     * Icons are loaded once per class from the shared resources; false requests no localized
     * variant.
     */
    private static final ImageIcon READ_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_read.png", false);
    private static final ImageIcon TRANSMIT_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_write.png", false);
    private static final ImageIcon WARNING_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_warning.png", false);
    private static final ImageIcon NOT_SUPPORTED_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_forbidden.png", false);

    private final String name;
    private final JLabel lblInfo1;
    private final JLabel lblInfo2;

    public InfoPanel(final String name, final int orientation) {
        // The orientation argument is used as FlowLayout's alignment, such as FlowLayout.LEFT or
        // FlowLayout.CENTER.
        super(new FlowLayout(orientation));

        this.name = name;

        setOpaque(true);
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));

        // The font is set in updateUI, which JLabel calls during construction and on look-and-feel
        // changes, so PanelFontInfo survives a theme switch.
        lblInfo1 = new JLabel() {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelFontInfo"));
            }
        };
        lblInfo1.setHorizontalAlignment(SwingConstants.RIGHT);
        add(lblInfo1);
        lblInfo2 = new JLabel() {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelFontInfo"));
            }
        };
        lblInfo2.setHorizontalAlignment(SwingConstants.LEFT);
        add(lblInfo2);

        setPreferredSize(new Dimension(100, 30));
    }

    public void reset() {
        lblInfo1.setIcon(null);
        lblInfo1.setText("");
        lblInfo2.setIcon(null);
        lblInfo2.setText("");
    }

    public void showReadInfo() {
        // The alignment is set again here because the warning-style methods switch it to LEFT.
        lblInfo1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblInfo1.setIcon(null);
        lblInfo1.setText("<html><b>" + Bundle.InfoPanel_info_prefix());
        lblInfo2.setIcon(READ_ICON);
        lblInfo2.setText("<html><b>" + Bundle.InfoPanel_info_read(name));
    }

    public void showTransmitInfo() {
        lblInfo1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblInfo1.setIcon(null);
        lblInfo1.setText("<html><b>" + Bundle.InfoPanel_info_prefix());
        lblInfo2.setIcon(TRANSMIT_ICON);
        lblInfo2.setText("<html><b>" + Bundle.InfoPanel_info_transmit());
    }

    public void showWarningInfo() {
        lblInfo1.setHorizontalAlignment(SwingConstants.LEFT);
        // The full message goes in the first label, and the second is cleared so no read or
        // transmit text remains.
        lblInfo1.setIcon(WARNING_ICON);
        lblInfo1.setText("<html><b>" + Bundle.InfoPanel_info_default(name));
        lblInfo2.setIcon(null);
        lblInfo2.setText("");
    }

    public void showNotSupportedInfo() {
        lblInfo1.setHorizontalAlignment(SwingConstants.LEFT);
        lblInfo1.setIcon(NOT_SUPPORTED_ICON);
        lblInfo1.setText("<html><b>" + Bundle.InfoPanel_info_notsupported(name));
        lblInfo2.setIcon(null);
        lblInfo2.setText("");
    }

    public void showNotConnectedInfo() {
        lblInfo1.setHorizontalAlignment(SwingConstants.LEFT);
        // Reuses the not-supported icon, but its text takes no name argument.
        lblInfo1.setIcon(NOT_SUPPORTED_ICON);
        lblInfo1.setText("<html><b>" + Bundle.InfoPanel_info_notconnected());
        lblInfo2.setIcon(null);
        lblInfo2.setText("");
    }
}
