/*
 * A PortPanel that draws an RS-232 icon centred on the default grey background. Its border is a
 * two-layer matte line placed as the delegate of the inherited selection border.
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
    private static final Color DEFAULT_BORDER_COLOR = new Color(152, 152, 152);
    
    /**
     * The icon is loaded once per class from the classpath resource and shared by all panels.
     */
    private static final ImageIcon RS232_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/rs232.png", false);
 
    private JLabel iconlabel = new JLabel();
    
    /**
     * Erzeugt ein Panel mit den groesse TOTAL_SIZE fuer maximale, minimale und
     * die bevorzugte Groesse. Autoresize ist deaktiviert. Das Panel besitzt
     * einen SelectionBorder.
     */
    public Rs232PortPanel() {
        super();
        // BorderLayout lets the icon label fill the centre. The delegate border that follows draws
        // an outer 1-pixel line in the UIManager colour "cardpanelBackground" and an inner 1-pixel
        // grey line.
        setLayout(new BorderLayout());
        // border
        getSelectionBorder().setDelegate(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("cardpanelBackground")), BorderFactory.createMatteBorder(1, 1, 1, 1, DEFAULT_BORDER_COLOR)));
        // background
        setBackground(PortPanel.DEFAULT_BACKGROUND_COLOR);
        
        iconlabel.setIcon(RS232_ICON);
        iconlabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(iconlabel, BorderLayout.CENTER);
        
    }
    
}
