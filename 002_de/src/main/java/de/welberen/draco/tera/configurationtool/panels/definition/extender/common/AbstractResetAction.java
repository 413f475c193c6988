/*
 * Asks the user on the main frame to confirm a reset, then opens a frameless dialog that hosts an
 * update panel supplied by a subclass and starts that panel's update. The action may fire on any
 * thread, but the prompt and the dialog are always built on the Swing event thread. If the
 * subclass returns no panel, an error message box appears instead. The name given to the
 * constructor goes into the tooltip, the question, the dialog title and the error text.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.dialog.FramelessDialog;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.tera.common.extender.AbstractUpdatePanel;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class AbstractResetAction extends AbstractConvenienceAction {

    private final String name;

    /**
     * The name only fills message placeholders; the action label itself always comes from a fixed
     * bundle key.
     */
    public AbstractResetAction(String name) {
        super(Bundle.AbstractResetAction_name());
        this.name = name;
        setShortDescription(Bundle.AbstractResetAction_dlg_title(name));
        setSmallIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/16x16/reset.png", "de/welberen/draco/common/ui/resources/darkui/18x18/reset.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Swing dialogs must be created on the event thread, so a call from elsewhere is queued
        // there and returns at once.
        if (SwingUtilities.isEventDispatchThread()) {
            reset();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            });
        }
    }

    /**
     * May return null; reset then reports an error instead of opening a dialog.
     */
    protected abstract AbstractUpdatePanel getUpdatePanel();

    private void reset() {
        // Only YES_OPTION continues; answering no or closing the prompt returns without asking the
        // subclass for a panel.
        int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.AbstractResetAction_reset_question(name), Bundle.AbstractResetAction_name(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (state == JOptionPane.YES_OPTION) {
            final AbstractUpdatePanel updatePanel = getUpdatePanel();
            if (updatePanel != null) {
                FramelessDialog dlg = FramelessDialog.create(ComponentFactory.createTitledSeparator(Bundle.AbstractResetAction_dlg_title(name)), updatePanel, BaseDialog.Option.CLOSE);
                // The panel receives the dialog before it is shown, so the update is already
                // started when the dialog becomes visible.
                updatePanel.startUpdate(dlg);
                dlg.setVisible(true);
            } else {
                showMessage(Bundle.AbstractResetAction_error_message(name), Bundle.AbstractResetAction_dlg_title(name));
            }
        }
    }

    private void showMessage(String message, String title) {
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
    }

}
