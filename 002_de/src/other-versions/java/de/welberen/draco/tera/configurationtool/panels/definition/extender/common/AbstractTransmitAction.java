/*
 * Asks the user to confirm a firmware transmission to the named extender, then gets an update
 * panel from the subclass, hands it the new dialog, starts the update and shows the dialog. If the
 * subclass returns no panel, an error message is shown instead. actionPerformed makes sure this
 * dialog work runs on the Swing event dispatch thread.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.dialog.FramelessDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.ComponentFactory;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle.Messages;

public abstract class AbstractTransmitAction extends AbstractConvenienceAction {

    /**
     * Extender name, filled into the description, the confirmation question, the dialog title and
     * the error text.
     */
    private final String name;

    @Messages ({
        "AbstractTransmitAction.name=Transmit firmware",
        "# {0} - extender name",
        "AbstractTransmitAction.description=Transmit firmware of {0}",
        "# {0} - extender name",
        "AbstractTransmitAction.dlg_title=Transmit firmware to {0}",
        "# {0} - extender name",
        "AbstractTransmitAction.transmit_question=Do you really want to transmit firmware to {0}?",
        "# {0} - extender name",
        "AbstractTransmitAction.error_message=Unable to transmit firmware to {0} (Panel is null)."
    })
    public AbstractTransmitAction(String name) {
        super(Bundle.AbstractTransmitAction_name());
        setShortDescription(Bundle.AbstractTransmitAction_description(name));
        this.name = name;
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/extender-transmit.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/extender-transmit.png", false));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Swing dialogs must be created on the event dispatch thread, so a call from any other
        // thread is queued with invokeLater and actionPerformed returns before the confirmation
        // appears.
        if (SwingUtilities.isEventDispatchThread()) {
            transmit();
        } else {
            SwingUtilities.invokeLater(() -> {
                transmit();
            });
        }
    }

    /**
     * Supplies the panel that does the transmission; a null result leads to the error message
     * instead of a dialog.
     */
    protected abstract AbstractUpdatePanel getUpdatePanel();

    private void transmit() {
        final int state = OptionPane.showConfirmDialog(
                WindowManager.getInstance().getMainFrame(),
                Bundle.AbstractTransmitAction_transmit_question(name),
                Bundle.AbstractTransmitAction_name(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Any answer other than Yes, including closing the confirmation, ends the action without
        // doing anything.
        if (state == JOptionPane.YES_OPTION) {
            final AbstractUpdatePanel updatePanel = getUpdatePanel();
            if (updatePanel != null) {
                FramelessDialog dlg = FramelessDialog.create(ComponentFactory.createTitledSeparator(Bundle.AbstractTransmitAction_dlg_title(name)), updatePanel, BaseDialog.Option.CLOSE);
                // The panel gets the dialog before it is shown, so it can disable the dialog's
                // Close button while its background thread transmits and enable it again
                // afterwards.
                updatePanel.startUpdate(dlg);
                dlg.setVisible(true);
            } else {
                showMessage(Bundle.AbstractTransmitAction_error_message(name), Bundle.AbstractTransmitAction_dlg_title(name));
            }
        }
    }

    /**
     * Error messages are placed over the application's main frame, like the confirmation.
     */
    private void showMessage(String message, String title) {
        OptionPane.showMessageDialog(
               WindowManager.getInstance().getMainFrame(), message, title,
               JOptionPane.ERROR_MESSAGE);
       }
    }
