/*
 * Asks the user to pick one value from an array through a modal OK/Cancel question dialog of radio
 * buttons, parented on the main frame obtained from WindowManager; the shorter overload simply
 * passes no extra panel. Each option becomes a radio button labelled with String.valueOf(option),
 * and a map from option to button lets the selected button be turned back into its option after
 * the dialog closes. The result is the chosen option, or null on cancel, on closing the dialog, or
 * when no button is selected.
 */
package de.welberen.draco.common.dialog;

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

public final class UserChoiceHelper {

    private UserChoiceHelper() {
        // intentionally left empty – just to prevent instantiation
    }

    public static <T> T getOption(final String title, final String message, final T[] options, final T defaultOption) {
        return getOption(title, message, options, defaultOption, null);
    }

    public static <T> T getOption(final String title, final String message, final T[] options, final T defaultOption, final JPanel customPanel) {
        final JPanel panel = new JPanel(new BorderLayout(10, 0));
        final JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 5, 5));
        final ButtonGroup bg = new ButtonGroup();
        // Keyed by option, so options that are equal under equals/hashCode share one entry: the
        // later button replaces the earlier one here, and choosing the earlier button's radio then
        // yields null.
        final Map<T, AbstractButton> buttons = new HashMap<>();
        final JLabel messageLabel = new JLabel(message);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 20, 0));
        panel.add(messageLabel, BorderLayout.NORTH);
        panel.add(buttonPanel, BorderLayout.CENTER);
        for (T option : options) {
            final JRadioButton button = new JRadioButton(String.valueOf(option));
            bg.add(button);
            buttonPanel.add(button);
            buttons.put(option, button);
        }
        // A defaultOption that is null or not among the options finds no button and leaves every
        // radio unselected, so pressing OK without a pick returns null.
        final AbstractButton defaultButton = buttons.get(defaultOption);
        if (null != defaultButton) {
            defaultButton.setSelected(true);
        }
        if (null != customPanel) {
            panel.add(customPanel, BorderLayout.SOUTH);
        }
        final int response = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                panel,
                title,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (JOptionPane.OK_OPTION == response) {
            // Map iteration order does not matter, because the ButtonGroup lets at most one button
            // be selected.
            for (Map.Entry<T, AbstractButton> entry : buttons.entrySet()) {
                if (entry.getValue().isSelected()) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

}
