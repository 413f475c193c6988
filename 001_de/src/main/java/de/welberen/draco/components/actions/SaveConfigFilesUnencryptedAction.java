/*
 * Menu action that, when fired from a check box menu item, stores the item's selected state as
 * "true" or "false" in the system property ConfigFilesUnencrypted.
 */
package de.welberen.draco.components.actions;

import de.welberen.draco.common.action.AbstractConvenienceAction;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

public class SaveConfigFilesUnencryptedAction extends AbstractConvenienceAction {

    /**
     * action ID for saving config files unencrypted
     */
    public static final String ID = "action.saveConfigFilesUnencryptedAction";       // NOI18N

    public SaveConfigFilesUnencryptedAction() {
        super(Bundle.action_saveConfigFilesUnencryptedAction());
        setActionCommand(ID);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events from any other kind of source leave the property unchanged.
        if(e.getSource() instanceof JCheckBoxMenuItem) {
            System.setProperty(
                    "ConfigFilesUnencrypted",
                    String.valueOf(((JCheckBoxMenuItem) e.getSource()).isSelected()));
        }
    }
}
