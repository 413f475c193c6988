/*
 * Base for actions that transmit something named by the constructor argument, after a yes/no
 * warning confirmation. actionPerformed runs transmit on the Swing event dispatch thread, either
 * directly or through invokeLater. On yes, transmit asks the subclass for an AbstractUpdatePanel,
 * wraps it in a frameless dialog with a Close option, starts the update and shows the dialog. If
 * the subclass returns null, an error message is shown instead.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.dialog.FramelessDialog;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.ComponentFactory;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public abstract class AbstractTransmitAction extends AbstractConvenienceAction {

    private final String name;

    public AbstractTransmitAction(final String name) {
        super(Bundle.AbstractTransmitAction_name());
        setShortDescription(Bundle.AbstractTransmitAction_description(name));
        this.name = name;
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/extender-transmit.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/extender-transmit.png", false));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Unlike the read action, the confirmation here is shown on the event dispatch thread. A
        // call from any other thread returns before the dialog appears.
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

    protected abstract AbstractUpdatePanel getUpdatePanel();

    private void transmit() {
        final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.AbstractTransmitAction_transmit_question(name), Bundle.AbstractTransmitAction_name(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (state == JOptionPane.YES_OPTION) {
            // getUpdatePanel is called only after a yes. Declining never touches the subclass.
            final AbstractUpdatePanel updatePanel = getUpdatePanel();
            if (updatePanel != null) {
                final FramelessDialog dlg = FramelessDialog.create(ComponentFactory.createTitledSeparator(Bundle.AbstractTransmitAction_dlg_title(name)), updatePanel, BaseDialog.Option.CLOSE);
                // startUpdate receives the dialog before it is made visible, so the panel can
                // refer to it from the very start of the update.
                updatePanel.startUpdate(dlg);
                dlg.setVisible(true);
            } else {
                // A null panel is reported as an error. The message reuses the title that the
                // update dialog would have carried.
                showMessage(Bundle.AbstractTransmitAction_error_message(name), Bundle.AbstractTransmitAction_dlg_title(name));
            }
        }
    }

    private void showMessage(final String message, final String title) {
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
    }

}
