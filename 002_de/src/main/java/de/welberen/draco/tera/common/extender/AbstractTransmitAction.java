/*
 * Base Swing action that sends data to a named item after a Yes/No warning. It opens a frameless
 * dialog around the subclass's AbstractUpdatePanel and starts that panel's update. actionPerformed
 * moves the work onto the event dispatch thread, and transmit asks for confirmation and fetches
 * the panel. It then either starts the panel inside the dialog or shows an error dialog when there
 * is no panel.
 */
package de.welberen.draco.tera.common.extender;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.dialog.FramelessDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.ComponentFactory;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class AbstractTransmitAction extends AbstractConvenienceAction {

    private final String name;

    public AbstractTransmitAction(String name) {
        super(Bundle.AbstractTransmitAction_name());
        setShortDescription(Bundle.AbstractTransmitAction_description(name));
        this.name = name;
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/extender-transmit.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/extender-transmit.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dialogs are built on the event dispatch thread; a call from any other thread is queued
        // there with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            transmit();
        } else {
            SwingUtilities.invokeLater(() -> transmit());
        }
    }

    /**
     * Returning null makes transmit show an error dialog instead of starting an update.
     */
    protected abstract AbstractUpdatePanel getUpdatePanel();

    private void transmit() {
        final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.AbstractTransmitAction_transmit_question(name),
                Bundle.AbstractTransmitAction_name(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        if (state == JOptionPane.YES_OPTION) {
            AbstractUpdatePanel updatePanel = getUpdatePanel();
            if (updatePanel != null) {
                FramelessDialog dlg = FramelessDialog.create(
                        ComponentFactory.createTitledSeparator(Bundle.AbstractTransmitAction_dlg_title(name)),
                        updatePanel,
                        BaseDialog.Option.CLOSE);
                // The dialog is handed to the panel before it is shown, so the panel can disable
                // the dialog's Close button while the update runs. startUpdate does the work on
                // its own thread, so this call returns at once.
                updatePanel.startUpdate(dlg);
                dlg.setVisible(true);
            } else {
                showMessage(Bundle.AbstractTransmitAction_error_message(name), Bundle.AbstractTransmitAction_dlg_title(name));
            }
        }
    }

    private void showMessage(String message, String title) {
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                message,
                title,
                JOptionPane.ERROR_MESSAGE
        );
    }
}
