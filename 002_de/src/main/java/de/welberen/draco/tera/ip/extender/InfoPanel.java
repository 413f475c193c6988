/*
 * A two-label status strip showing the read, transmit, warning, not-supported or not-connected
 * state of a named extender. Each `show` method sets alignment, icon and text so that both labels
 * are overwritten, fully replacing whatever state was shown before; `reset` blanks both labels.
 * Texts come from `Bundle`, prefixed with "<html><b>" so they render bold.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class InfoPanel extends JPanel {

    /**
     * Each icon is loaded with a default-theme path and a dark-theme path; the warning and error
     * icons come in a larger size than the read and transmit icons.
     */
    private static final ImageIcon READ_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/extender-read.png", "de/welberen/draco/common/ui/resources/darkui/18x18/extender-read.png");
    private static final ImageIcon TRANSMIT_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/extender-transmit.png", "de/welberen/draco/common/ui/resources/darkui/18x18/extender-transmit.png");
    private static final ImageIcon WARNING_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/32x32/warning.png", "de/welberen/draco/common/ui/resources/darkui/36x36/warning.png");
    private static final ImageIcon NOT_SUPPORTED_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/32x32/error.png", "de/welberen/draco/common/ui/resources/darkui/36x36/error.png");
    /**
     * `name` is inserted into the read, warning and not-supported texts, but not into the transmit
     * or not-connected texts.
     */
    private final String name;

    private final JLabel lblInfo1;
    private final JLabel lblInfo2;

    public InfoPanel(final String name, final int orientation) {
        // `orientation` is passed to `FlowLayout` as its alignment, so callers give a `FlowLayout`
        // constant such as `FlowLayout.LEFT`.
        super(new FlowLayout(orientation));
        this.name = name;
        setOpaque(true);
        // `setOpaque(true)` above is what makes this custom toolbar background actually get
        // painted.
        setBackground(UIManager.getColor("CustomToolBarBackground"));
        setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
        // `JLabel`'s constructor calls `updateUI`, so the `PanelFontInfo` font is applied at
        // creation and again after each look-and-feel switch.
        lblInfo1 = new JLabel() {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelFontInfo"));
            }
        };
        // In read/transmit mode this label holds the right-aligned prefix beside the left-aligned
        // message in `lblInfo2`.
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
        // The preferred height of 30 leaves room for the 32/36-pixel warning icons within the
        // 2-pixel vertical borders only approximately; the width of 100 is a hint to the layout.
        setPreferredSize(new Dimension(100, 30));
    }

    public void reset() {
        lblInfo1.setIcon(null);
        lblInfo1.setText("");

        lblInfo2.setIcon(null);
        lblInfo2.setText("");
    }

    public void showReadInfo() {
        // The alignment is set back to RIGHT because the warning, not-supported and not-connected
        // states switch this label to LEFT.
        lblInfo1.setHorizontalAlignment(JLabel.RIGHT);
        lblInfo1.setIcon(null);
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

    public void showWarningInfo() {
        // The message moves into the first label together with its icon, and the second label is
        // cleared so no read or transmit text is left over.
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

    public void showNotConnectedInfo() {
        lblInfo1.setHorizontalAlignment(JLabel.LEFT);
        // The not-connected state reuses the error icon of the not-supported state but shows a
        // text without the panel name.
        lblInfo1.setIcon(NOT_SUPPORTED_ICON);
        lblInfo1.setText("<html><b>" + Bundle.InfoPanel_info_notconnected());

        lblInfo2.setIcon(null);
        lblInfo2.setText("");
    }
}
