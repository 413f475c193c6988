/*
 * A one-line status strip made of two labels, switched between five fixed messages and an empty
 * state. Read and transmit put a bold prefix in the first label, aligned right, and an icon plus
 * message in the second. Warning, not supported and not connected put icon and text in the first
 * label only, aligned left, and blank the second. Each show method sets every icon, text and
 * alignment it relies on, so the methods may be called in any order. The constructor's name is
 * inserted into the read, warning and not-supported texts.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class InfoPanel extends JPanel {

    private static final ImageIcon READ_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/extender-read.png", "de/welberen/draco/common/ui/resources/darkui/18x18/extender-read.png");
    private static final ImageIcon TRANSMIT_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/extender-transmit.png", "de/welberen/draco/common/ui/resources/darkui/18x18/extender-transmit.png");
    private static final ImageIcon WARNING_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/32x32/warning.png", "de/welberen/draco/common/ui/resources/darkui/36x36/warning.png");
    private static final ImageIcon NOT_SUPPORTED_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/32x32/error.png", "de/welberen/draco/common/ui/resources/darkui/36x36/error.png");
    private final String name;
    private final JLabel lblInfo1;
    private final JLabel lblInfo2;

    /**
     * orientation is handed to FlowLayout as its alignment, for example FlowLayout.LEFT or
     * FlowLayout.RIGHT.
     */
    public InfoPanel(String name, int orientation) {
        super(new FlowLayout(orientation));
        this.name = name;
        setOpaque(true);
        // The colour comes from a theme key; if the look and feel does not define it, the
        // background colour is null.
        setBackground(UIManager.getColor("CustomToolBarBackground"));
        setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));

        // The font is set again in updateUI, so it follows a look-and-feel switch instead of
        // reverting to the default label font.
        lblInfo1 = new JLabel() {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelFontInfo"));
            }

        };
        lblInfo1.setHorizontalAlignment(JLabel.RIGHT);
        add(lblInfo1);
        lblInfo2 = new JLabel() {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelFontInfo"));
            }

        };
        lblInfo2.setHorizontalAlignment(JLabel.LEFT);
        add(lblInfo2);
        // The preferred size is fixed at 100 by 30 whatever the texts and icons are; the layout
        // manager decides how much of that is used.
        setPreferredSize(new Dimension(100, 30));
    }

    /**
     * Clears icons and texts but leaves alignment as the last show method set it.
     */
    public void reset() {
        lblInfo1.setIcon(null);
        lblInfo1.setText("");
        lblInfo2.setIcon(null);
        lblInfo2.setText("");
    }

    public void showReadInfo() {
        lblInfo1.setHorizontalAlignment(JLabel.RIGHT);
        lblInfo1.setIcon(null);
        // Prefixing html with an opening bold tag makes the whole message bold; the tags do not
        // need to be closed for the label to render them.
        lblInfo1.setText("<html><b>" + Bundle.InfoPanel_info_prefix());
        lblInfo2.setIcon(READ_ICON);
        lblInfo2.setText("<html><b>" + Bundle.InfoPanel_info_read(name));
    }

    public void showTransmitInfo() {
        lblInfo1.setHorizontalAlignment(JLabel.RIGHT);
        lblInfo1.setIcon(null);
        lblInfo1.setText("<html><b>" + Bundle.InfoPanel_info_prefix());
        lblInfo2.setIcon(TRANSMIT_ICON);
        lblInfo2.setText("<html><b>" + Bundle.InfoPanel_info_transmit());
    }

    /**
     * Both warning-style messages use a large icon in the first label and move its text to the
     * left.
     */
    public void showWarningInfo() {
        lblInfo1.setHorizontalAlignment(JLabel.LEFT);
        lblInfo1.setIcon(WARNING_ICON);
        lblInfo1.setText("<html><b>" + Bundle.InfoPanel_info_default(name));
        lblInfo2.setIcon(null);
        lblInfo2.setText("");
    }

    public void showNotSupportedInfo() {
        lblInfo1.setHorizontalAlignment(JLabel.LEFT);
        lblInfo1.setIcon(NOT_SUPPORTED_ICON);
        lblInfo1.setText("<html><b>" + Bundle.InfoPanel_info_notsupported(name));
        lblInfo2.setIcon(null);
        lblInfo2.setText("");
    }

    /**
     * Reuses the not-supported icon. The text carries no name, because its bundle message takes no
     * arguments.
     */
    public void showNotConnectedInfo() {
        lblInfo1.setHorizontalAlignment(JLabel.LEFT);
        lblInfo1.setIcon(NOT_SUPPORTED_ICON);
        lblInfo1.setText("<html><b>" + Bundle.InfoPanel_info_notconnected());
        lblInfo2.setIcon(null);
        lblInfo2.setText("");
    }

}
