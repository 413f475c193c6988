/*
 * Header bar showing a title on the left and an optional info text with icon on the right, over a
 * fill in the "nimbusSelectionBackground" colour. The fill is installed as the SwingX background
 * painter and drawn again in paintComponent, and both labels reapply their font whenever the look
 * and feel is updated.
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
import javax.swing.UIManager;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.plaf.LookAndFeelAddons;
import org.jdesktop.swingx.plaf.PainterUIResource;
import org.jdesktop.swingx.plaf.TitledPanelAddon;

public class TitledPanel extends JXPanel {

    static {
        // Registers the SwingX TitledPanel look-and-feel addon once, when the class is loaded.
        LookAndFeelAddons.contribute(new TitledPanelAddon());
    }
    
    private final JLabel lblCaption;
    private final JLabel lblInfo;
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // After the default painting, the painter fills the full width and height again.
        painter.paint((Graphics2D) g, this, getWidth(), getHeight());
    }
    /**
     * A gradient between two equal colours is a uniform fill, and the true flag stretches it to
     * the component size; this field initialiser runs before the constructor body, so the painter
     * is ready when setBackgroundPainter is called.
     */
    private final transient Painter<JXPanel> painter = new PainterUIResource<JXPanel>(new MattePainter(
   					new GradientPaint(0, 0, UIManager.getColor("nimbusSelectionBackground"), 0, 1, UIManager.getColor("nimbusSelectionBackground")), true));

    
    public TitledPanel(final String title) {
        super();
        setBackgroundPainter(painter);
        setBorder(BorderFactory.createEmptyBorder());
        setLayout(new BorderLayout());
        setOpaque(false);

        lblCaption = createAndConfigureCaption(title);
        lblCaption.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        add(lblCaption, BorderLayout.WEST);

        // add an empty info label
        lblInfo = createAndConfigureInfo("");
        lblInfo.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        add(lblInfo, BorderLayout.EAST);
    
    }
    
    public void setTitle(final String title) {
        lblCaption.setText(title);
    }

    public void setInfo(final String info) {
        // Clears the icon and keeps the info label's current text colour.
        setInfo(null, info, lblInfo.getForeground());
    }

    public void setInfo(final Icon icon, final String info, final Color textColor) {
        lblInfo.setIcon(icon);
        lblInfo.setText(info);
        lblInfo.setForeground(textColor);
    }
    
    private JLabel createAndConfigureCaption(final String title) {
    
        final JLabel newCaption = new JLabel(title) {

            @Override
            public void updateUI() {
                // updateUI resets UI-default properties, so the white foreground and the title
                // font are applied again after each look-and-feel change.
                super.updateUI();
                setForeground(Color.WHITE);
                setFont(UIManager.getFont("PanelTitleFontNormal"));
            }
        };
        setForeground(Color.WHITE);
    
        newCaption.setFont(UIManager.getFont("PanelTitleFontNormal"));
        return newCaption;
    }

    private JLabel createAndConfigureInfo(final String info) {
        // The info label is right-aligned and starts empty.
        final JLabel newInfo = new JLabel(info, null, JLabel.RIGHT) {

            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("PanelTitleFontNormal"));
            }
        };
        newInfo.setFont(UIManager.getFont("PanelTitleFontNormal"));
        return newInfo;
    }
    
}
