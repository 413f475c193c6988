/*
 * One menu entry per language, labelled with the language's display name and given its action
 * command by the caller. Choosing it stores the enum constant's name in the default.language
 * system property and shows an information message.
 */
package de.welberen.draco.conappgui.action;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.miscpanels.JPanelOptions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * The menu of the languages
 */
public class LanguageAction extends AbstractConvenienceAction {

    public static final String ID_EN = "action.language.en";
    public static final String ID_FR = "action.language.fr";
    public static final String ID_ZH = "action.language.zh";
    public static final String ID_JA = "action.language.ja";

    private final JPanelOptions.LanguageSet languageSet;

    public LanguageAction(final String id, final JPanelOptions.LanguageSet languageSet) {
        super(languageSet.getDisplayName());
        setActionCommand(id);
        setShortDescription(this.getName());
        this.languageSet = languageSet;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the property is written here; nothing in this method applies the language to the
        // running interface.
        System.setProperty("default.language", languageSet.name());
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), Bundle.LanguageAction_message(), Bundle.LanguageAction_title(), JOptionPane.INFORMATION_MESSAGE);
    }
}
