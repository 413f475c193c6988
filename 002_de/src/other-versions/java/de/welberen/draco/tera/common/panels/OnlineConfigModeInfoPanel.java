/*
 * Label showing the localized notice that online configuration mode is active, in white text, with
 * its component name set to the bundle key.
 */
package de.welberen.draco.tera.common.panels;

import java.awt.Color;

import javax.swing.JLabel;

import org.openide.util.NbBundle;

public class OnlineConfigModeInfoPanel extends JLabel {
    
    public OnlineConfigModeInfoPanel() {
        setText(NbBundle.getMessage(OnlineConfigModeInfoPanel.class, "OnlineConfigModeInfoPanel.mode.active"));
        setName("OnlineConfigModeInfoPanel.mode.active");
        setForeground(Color.WHITE);
    }
}
