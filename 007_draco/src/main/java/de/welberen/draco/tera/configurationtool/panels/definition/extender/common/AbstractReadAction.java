/*
 * Base action that asks the user to confirm a read and, on yes, calls the subclass's read(). Both
 * the prompt and the read run on the Tera request processor thread, and a call from any other
 * thread is posted there.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.openide.util.ImageUtilities;

public abstract class AbstractReadAction extends AbstractConvenienceAction {

    private final String name;

    public AbstractReadAction(String name) {
        super(Bundle.AbstractReadAction_name());
        this.name = name;
        setShortDescription(Bundle.AbstractReadAction_description(name));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_read.png", false));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!TeraRequestProcessor.getDefault().isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    readImpl();
                }
            });
        } else {
            readImpl();
        }

    }

    /**
     * Any answer other than yes, including closing the dialog, skips the read.
     */
    private void readImpl() {
        final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.AbstractReadAction_read_question(name),
                Bundle.AbstractReadAction_name(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        if (state == JOptionPane.YES_OPTION) {
            read();
        }
    }

    /**
     * Called only after the user confirmed, on the request processor thread.
     */
    protected abstract void read();

    /**
     * Lets subclasses report failures as an error dialog over the main frame.
     */
    protected void showMessage(String message, String title) {
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
    }

}
