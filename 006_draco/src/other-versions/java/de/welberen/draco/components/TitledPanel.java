/*
 * Header bar with a caption on the left and an info label, with an optional icon, on the right.
 * Both sit over a vertical gradient built from the look and feel's task-pane title colours. The
 * static block registers TitledPanelAddon with LookAndFeelAddons once, before the first panel is
 * built. Both labels reapply the "PanelTitleFontNormal" font in updateUI, so a look-and-feel
 * change does not reset them to the default label font.
 */
package de.welberen.draco.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.plaf.LookAndFeelAddons;
import org.jdesktop.swingx.plaf.PainterUIResource;
import org.jdesktop.swingx.plaf.TitledPanelAddon;

@SuppressWarnings("serial")
public class TitledPanel extends JXPanel {

    private JLabel lblCaption;
    private JLabel lblInfo;
    /**
     * The gradient is defined from y 0 to y 1; MattePainter's true flag stretches it over the
     * painted size, so it spans the panel's full height.
     */
    private transient Painter<JXPanel> painter = new PainterUIResource<>(new MattePainter(new GradientPaint(0, 0, UIManager.getColor("TaskPane.titleBackgroundGradientStart"), 0, 1, UIManager.getColor("TaskPane.titleBackgroundGradientEnd")), true));

    static {
        LookAndFeelAddons.contribute(new TitledPanelAddon());
    }

    public TitledPanel(final String title) {
        setBackgroundPainter(painter);
        setBorder(BorderFactory.createEmptyBorder());
        setLayout(new BorderLayout());
        // Non-opaque, so the default opaque background fill is skipped and the gradient painter
        // determines the look.
        setOpaque(false);
        lblCaption = createAndConfigureCaption(title);
        lblCaption.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        add(lblCaption, BorderLayout.WEST);

        lblInfo = createAndConfigureInfo("");
        lblInfo.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        add(lblInfo, BorderLayout.EAST);
    }

    public void setTitle(final String title) {
        lblCaption.setText(title);
    }

    public void setInfo(final String info) {
        // Clears any icon and keeps the current text colour.
        setInfo(null, info, lblInfo.getForeground());
    }

    public void setInfo(final Icon icon, final String info, final Color textColor) {
        lblInfo.setIcon(icon);
        lblInfo.setText(info);
        lblInfo.setForeground(textColor);
    }

    private JLabel createAndConfigureCaption(final String title) {
        JLabel newCaption = new JLabel(title) {
            @Override
            public void updateUI() {
                super.updateUI();
                // super.updateUI installs the look-and-feel font, so the title font must be set
                // again afterwards.
                setFont(UIManager.getFont("PanelTitleFontNormal"));
            }
        };
        newCaption.setFont(UIManager.getFont("PanelTitleFontNormal"));
        return newCaption;
    }

    private JLabel createAndConfigureInfo(final String info) {
        JLabel newInfo = new JLabel(info, null, SwingConstants.RIGHT) {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelTitleFontNormal"));
            }
        };
        newInfo.setFont(UIManager.getFont("PanelTitleFontNormal"));
        return newInfo;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // paintComponent runs before the children are painted, so the gradient drawn here lies
        // beneath the two labels.
        painter.paint((Graphics2D) g, this, getWidth(), getHeight());
    }

}
