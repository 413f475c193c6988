/*
 * Shows a modal OK/Cancel question dialog with a message above a single column of mutually
 * exclusive radio buttons, one per option string. An optional extension panel can add its own
 * radio button to the same group. Each option string is kept in a map to its button, so the
 * selected button can be turned back into its string. On OK the selected option's string is
 * returned; on Cancel, a closed dialog or no selection the result is null.
 */
package de.welberen.draco.multiviewer.tool.panels;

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
     * Same dialog without an extension panel; delegates with a null custom panel.
     */
    public static String getOption(String title, String message, String[] options, String defaultOption) {
        return getOption(title, message, options, defaultOption, null);
    }

    public static String getOption(final String title, final String message, final String[] options, String defaultOption, OptionExtensionPanel customPanel) {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // GridLayout with zero rows and one column stacks the buttons vertically, adding a row per
        // option, with 5 px gaps.
        JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 5, 5));
        ButtonGroup bg = new ButtonGroup();

        // Keyed by option text, so a duplicate option string replaces the earlier button in the
        // map, and that earlier button can never be returned.
        Map<String, AbstractButton> buttons = new HashMap<>();
        
        JLabel messageLabel = new JLabel(message);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 20, 0));

        panel.add(messageLabel, BorderLayout.NORTH);
        panel.add(buttonPanel, BorderLayout.CENTER);
        
        if (options != null) {
            for (String option : options) {
                // String.valueOf turns a null array entry into the label "null", while the map key
                // stays null.
                JRadioButton button = new JRadioButton(String.valueOf(option));
                bg.add(button);
                buttonPanel.add(button);
                buttons.put(option, button);
            }
        }

        if (null != customPanel) {
            panel.add(customPanel, BorderLayout.SOUTH);
            bg.add(customPanel.getRadioButton());
            // The extension panel's option joins the same button group, so it excludes the normal
            // options; if its text equals an option, it replaces that option's map entry.
            buttons.put(customPanel.getOption(), customPanel.getRadioButton());
        }

        AbstractButton defaultButton = buttons.get(defaultOption);
        if (null != defaultButton) {
            // An extension button that is already selected wins over the default, so the default
            // is only preselected when the custom choice is off.
            if (customPanel == null || !customPanel.getRadioButton().isSelected()) {
                defaultButton.setSelected(true);
            }
        }
        
        int response = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), 
                panel, 
                title, 
                JOptionPane.OK_CANCEL_OPTION, 
                JOptionPane.QUESTION_MESSAGE);

        // The button group allows at most one selected button, so the first selected entry found
        // is the answer; if none is selected, execution falls through to null.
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
