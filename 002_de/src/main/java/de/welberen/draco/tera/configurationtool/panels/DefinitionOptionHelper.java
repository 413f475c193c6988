/*
 * Asks the user to pick one of several text options in a modal OK/Cancel dialog over the main
 * window, and returns the chosen text or null. Each option becomes a radio button in one button
 * group and is stored in a map from option text to button. An optional extension panel adds its
 * own radio button to the same group under its own option key. After the dialog closes, the map is
 * searched for the selected button to find the answer.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.panel.OptionExtensionPanel;
import de.welberen.draco.common.ui.swing.OptionPane;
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

    /**
     * Shows the dialog with no extension panel, so only the listed options can be chosen.
     */
    public static String getOption(String title, String message, String[] options, String defaultOption) {
        return getOption(title, message, options, defaultOption, null);
    }

    public static String getOption(String title, String message, String[] options, String defaultOption, OptionExtensionPanel customPanel) {
        final JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Zero rows means one column that grows by one row per added button.
        final JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 5, 5));
        final ButtonGroup bg = new ButtonGroup();
        // Keyed by option text, so a repeated text replaces the earlier button; picking that
        // earlier button then ends in a null result.
        final Map<String, AbstractButton> buttons = new HashMap<>();
        
        final JLabel messageLabel = new JLabel(message);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 20, 0));
        panel.add(messageLabel, BorderLayout.NORTH);
        panel.add(buttonPanel, BorderLayout.CENTER);
        
        if (options != null) {
            for (String option : options) {
                // String.valueOf shows a null entry as the text "null", while its map key stays
                // null.
                final JRadioButton button = new JRadioButton(String.valueOf(option));
                bg.add(button);
                buttonPanel.add(button);
                buttons.put(option, button);
            }
        }
        
        if (null != customPanel) {
            panel.add(customPanel, BorderLayout.SOUTH);
            bg.add(customPanel.getRadioButton());
            // If the extension option equals a listed option, it replaces that entry in the map.
            buttons.put(customPanel.getOption(), customPanel.getRadioButton());
        }
        
        AbstractButton defaultButton = buttons.get(defaultOption);
        // The default is skipped when the extension panel's button is already selected, so a
        // preselection made there wins.
        if (null != defaultButton && (customPanel == null || !customPanel.getRadioButton().isSelected())) {
            defaultButton.setSelected(true);
        }
        
        int response = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Cancel or closing the dialog returns null, as does OK with nothing selected, e.g. when
        // defaultOption matched no key.
        if (JOptionPane.OK_OPTION == response) {
            for (Map.Entry<String, AbstractButton> entry : buttons.entrySet()) {
                if (entry.getValue().isSelected()) {
                    return entry.getKey();
                }
            }
        }
        
        return null;
    }
}
