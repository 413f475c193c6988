/*
 * Base action for sending data to a device. After a yes in the confirmation dialog it asks the
 * subclass for an update panel, wraps the panel in a frameless dialog with a close option, starts
 * the update and then shows the dialog. All of this runs on the Swing event dispatch thread,
 * reached through invokeLater when called from another thread.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.dialog.FramelessDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.ComponentFactory;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public abstract class AbstractTransmitAction extends AbstractConvenienceAction {

    private final String name;

    public AbstractTransmitAction(String name) {
        super(Bundle.AbstractTransmitAction_name());
        setShortDescription(Bundle.AbstractTransmitAction_description(name));
        this.name = name;
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_write.png", false));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Builds the confirmation and update dialogs only on the event dispatch thread, as Swing
        // components require.
        if (SwingUtilities.isEventDispatchThread()) {
            transmit();
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    transmit();
                }

            });
        }
    }

    /**
     * May return null, in which case an error message is shown instead of the update dialog.
     */
    protected abstract AbstractUpdatePanel getUpdatePanel();

    private void transmit() {

        final int state = OptionPane.showConfirmDialog(de.welberen.draco.common.window.WindowManager.getInstance().getMainFrame(), Bundle.AbstractTransmitAction_transmit_question(name),
                Bundle.AbstractTransmitAction_name(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        if (state == JOptionPane.YES_OPTION) {
            // open update dialog
            final AbstractUpdatePanel updatePanel = getUpdatePanel();

            if (updatePanel != null) {
                final FramelessDialog dlg = FramelessDialog.create(ComponentFactory.createTitledSeparator(Bundle.AbstractTransmitAction_dlg_title(name)), updatePanel,
                        BaseDialog.Option.CLOSE);
                // startUpdate receives the dialog and is called before setVisible, so the update
                // is already started when the dialog appears.
                updatePanel.startUpdate(dlg);
                dlg.setVisible(true);
            } else {
                showMessage(Bundle.AbstractTransmitAction_error_message(name), Bundle.AbstractTransmitAction_dlg_title(name));
            }
        }
    }

    private void showMessage(String message, String title) {
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
    }
}
