/*
 * Builds and shows a modal OK/Cancel question dialog that offers a set of labelled options as
 * mutually exclusive radio buttons, optionally followed by a custom panel that adds its own radio
 * button. It returns the option string whose button is selected on OK. It returns null on cancel,
 * on close, or when no button is selected.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.panel.OptionExtensionPanel;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class DefinitionOptionHelper {
    
    private DefinitionOptionHelper() {
        
    }
    
    public static String getOption(String title, String headline, String[] options, String defaultOption) {
        return getOption(title, headline, options, defaultOption, null);
    }
    
    public static String getOption(String title, String headline, String[] options, String defaultOption, OptionExtensionPanel customPanel) {
        final JPanel panel = new JPanel(new BorderLayout(0,0));
        // One column of rows with 5-pixel gaps, so each option gets its own row.
        final JPanel buttonPanel = new JPanel(new GridLayout(0,1,5,5));
        
        final ButtonGroup bg = new ButtonGroup();
        // Maps each option string to its button, and is used to preselect the default and to turn
        // the selected button back into a string. A repeated option overwrites its earlier entry,
        // so the earlier button can no longer be returned.
        final Map<String, AbstractButton> buttons = new HashMap<>();
        
        final JLabel messageLabel = new JLabel(headline);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 20, 0));
        panel.add(messageLabel, BorderLayout.NORTH);
        panel.add(buttonPanel, BorderLayout.CENTER);
        
        if (options != null) {
            for (String option : options) {
                final JRadioButton button = new JRadioButton(String.valueOf(option));
                bg.add(button);
                buttonPanel.add(button);
                buttons.put(option, button);
            }
        }
        
        if (null != customPanel) {
            panel.add(customPanel, BorderLayout.SOUTH);
            // The custom panel's radio button joins the same group, so it excludes the plain
            // options. Its option key is added last and wins over an equal plain option.
            bg.add(customPanel.getRadioButton());
            buttons.put(customPanel.getOption(), customPanel.getRadioButton());
        }
        
        final AbstractButton defaultButton = buttons.get(defaultOption);
        // The default is applied only if the custom radio is not already selected. Example:
        // options {"A","B"}, default "B", no custom panel: B starts selected, and if the user
        // picks A and presses OK, "A" is returned.
        if (null != defaultButton && (customPanel == null || !customPanel.getRadioButton().isSelected())) {
            defaultButton.setSelected(true);
        }
        
        final int response = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            
        if (JOptionPane.OK_OPTION == response) {
            // The button group allows at most one selected button, so the map's arbitrary
            // iteration order cannot change the result.
            for (final Map.Entry<String, AbstractButton> entry : buttons.entrySet()) {
                if (entry.getValue().isSelected()) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
}
