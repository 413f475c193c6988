/*
 * One menu entry per theme, labelled with the theme's name and given its action command by the
 * caller. Choosing it stores the enum constant's name in the default.theme system property and
 * shows an information message.
 */
package de.welberen.draco.conappgui.action;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.miscpanels.JPanelOptions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * The menu of the themes
 */
public class ThemeAction extends AbstractConvenienceAction {

    public static final String ID_DEFAULT = "action.theme.default";
    public static final String ID_GRAY = "action.theme.gray";
    public static final String ID_ULTRADARK = "action.theme.ultradark";

    private final JPanelOptions.ThemeSet theme;

    public ThemeAction(final String id, final JPanelOptions.ThemeSet theme) {
        super(theme.getName());
        setActionCommand(id);
        setShortDescription(this.getName());
        this.theme = theme;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the property is written here; nothing in this method restyles the open windows.
        System.setProperty("default.theme", theme.name());
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.ThemeAction_message(), Bundle.ThemeAction_title(), JOptionPane.INFORMATION_MESSAGE);
    }
}
