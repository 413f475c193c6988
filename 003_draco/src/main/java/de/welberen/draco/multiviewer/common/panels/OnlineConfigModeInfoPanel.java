/*
 * White label showing the bundle text announcing that online configuration mode is active.
 */
package de.welberen.draco.multiviewer.common.panels;

import java.awt.Color;

import javax.swing.JLabel;

public class OnlineConfigModeInfoPanel extends JLabel {

    public OnlineConfigModeInfoPanel() {
        setText(Bundle.OnlineConfigModeInfoPanel_mode_active());
        setForeground(Color.WHITE);
    }
}
