/*
 * Plain white label carrying a fixed, non-localized notice that remote configuration mode is on.
 */
package de.welberen.draco.tera.common.panels;

import java.awt.Color;

import javax.swing.JLabel;

public class OnlineConfigModeInfoPanel extends JLabel {

    public OnlineConfigModeInfoPanel() {
        this.setText("Remote Configuration Mode activated");
        this.setForeground(Color.WHITE);
    }

}
