/*
 * Opens a modeless, non-resizable dialog holding one EmergencyUpdatePanel, titled with the
 * action's localized name. The dialog is built on the first invocation and kept, so later
 * invocations only show it again and the panel keeps its host, file and messages.
 */
package de.welberen.draco.tera.firmware.snmp;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import org.openide.util.NbBundle;

/**
 * Emergency update action which opens the emergency update dialog.
 */
public class EmergencyUpdateAction extends AbstractConvenienceAction {

        /**
         * Id of this action.
         */
        public static final String ID = "action.emergencyupdate";

        /**
         * Null until the first actionPerformed, then reused for every later call.
         */
        private BaseDialog dlg = null;

        public EmergencyUpdateAction() {
            super(NbBundle.getMessage(EmergencyUpdateAction.class, ID));
            // register self description
            setActionCommand(ID);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (dlg != null) {
                dlg.setVisible(true);
            } else {
                final EmergencyUpdatePanel emergencyUpdatePanel = new EmergencyUpdatePanel();
                // MODELESS keeps the rest of the application usable while an update runs on the
                // panel's background thread.
                dlg = BaseDialog.create(NbBundle.getMessage(EmergencyUpdateAction.class, ID), Dialog.ModalityType.MODELESS, emergencyUpdatePanel, BaseDialog.Option.CLOSE);
                dlg.setResizable(false);
                dlg.pack();
                dlg.setVisible(true);
            }
        }

}
