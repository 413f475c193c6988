/*
 * Asks the user to pick one of several named options in a modal OK/Cancel dialog. It returns the
 * chosen name, or null when the dialog is cancelled or no button is selected. Each option becomes
 * a radio button in one group and is stored in a map from option text to button. An optional
 * DefinitionOptionExtension adds its own radio button to the same group under its getOption key
 * and shows its combo box below the options. The dialog is shown while the dialog queue lock is
 * held.
 */
package de.welberen.draco.tera.configurationtool.panels;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.window.WindowManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;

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
     * Same dialog without an extension panel.
     */
    public static String getOption(final String title, final String message, final String[] options, final String defaultOption) {
        return getOption(title, message, options, defaultOption, null);
    }

    public static String getOption(final String title, final String message, final String[] options, final String defaultOption, final DefinitionOptionExtension customPanel) {
        // The JPanel
        final JPanel panel = new JPanel(new BorderLayout(0, 0));
        final JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 5, 5));

        final ButtonGroup bg = new ButtonGroup();
        // Keyed by option text, so a duplicate overwrites the earlier entry; with options [A, A]
        // only the second A's button is in the map, and picking the first one returns null.
        final Map<String, AbstractButton> buttons = new HashMap<>();

        // The label
        final JLabel messageLabel = new JLabel(message);
        // A margin of 10 px to the north and 20 px to the south
        messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 20, 0));
        panel.add(messageLabel, BorderLayout.NORTH);
        panel.add(buttonPanel, BorderLayout.CENTER);

        // Iterate over the options
        for (String option : options) {
            final JRadioButton button = new JRadioButton(String.valueOf(option));
            bg.add(button);
            buttonPanel.add(button);
            buttons.put(option, button);
        }
        if (null != customPanel) {
            panel.add(customPanel, BorderLayout.SOUTH);
            bg.add(customPanel.getRadioButton());
            // If one of the options equals the extension's key, the extension's button replaces it
            // in the map.
            buttons.put(customPanel.getOption(), customPanel.getRadioButton());
        }

        // The default
        final AbstractButton defaultButton = buttons.get(defaultOption);
        // The default is skipped when the extension's button is already selected, so a reused
        // extension panel keeps its choice; a default that matches no key leaves every button
        // unselected.
        if (null != defaultButton
                && (customPanel == null || !customPanel.getRadioButton().isSelected())) {
            defaultButton.setSelected(true);
        }

        // Lock the dialog queue
        final Lock lock = DialogQueue.getInstance().getLock();
        lock.lock();
        final int response;
        try {
            response = JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        } finally {
            lock.unlock();
        }

        // 0 means ok button pressed
        if (0 == response) {
            // A button group lets at most one button be selected, so the unordered iteration of
            // the HashMap still yields a single answer.
            for (Map.Entry<String, AbstractButton> entry : buttons.entrySet()) {
                if (entry.getValue().isSelected()) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
}
