package de.welberen.draco.tera.common.panels;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * 
 * Panel to signal the online modification mode in each panel
 */
public class OnlineConfigModeInfoPanel extends JLabel {

    /**
     * Fixed orange text marking that online configuration mode is active.
     */
    public OnlineConfigModeInfoPanel() {
        super();
        setText("Online Configuration Mode activated");
        setForeground(new Color(255, 127, 39));
    }
}
