/*
 * Menu action that mirrors a checkbox's selected state into the JVM-wide system property
 * ConfigFilesUnencrypted as "true" or "false".
 */
package de.welberen.draco.components.actions;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

public class SaveConfigFilesUnencryptedAction extends AbstractConvenienceAction {

    public final static String ID = "action.saveConfigFilesUnencryptedAction";

    public SaveConfigFilesUnencryptedAction() {
        super("Save Config Files Unencrypted");
        setActionCommand(ID);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Events from any other source are ignored and leave the property unchanged.
        if (e.getSource() instanceof JCheckBoxMenuItem) {
            System.setProperty("ConfigFilesUnencrypted", String.valueOf(((JCheckBoxMenuItem) e.getSource()).isSelected()));
        }
    }
}
