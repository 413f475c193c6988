/*
 * Base for actions that read something named by the constructor argument, only after a yes/no
 * warning confirmation. actionPerformed ensures that readImpl runs on the TeraRequestProcessor
 * thread, posting it there when called from any other thread. readImpl shows the confirmation and
 * calls the subclass's read only when the answer is yes. Subclasses implement read and can report
 * failures through showMessage.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.openide.util.ImageUtilities;

public abstract class AbstractReadAction extends AbstractConvenienceAction {

    private final String name;

    public AbstractReadAction(final String name) {
        super(Bundle.AbstractReadAction_name());
        this.name = name;
        setShortDescription(Bundle.AbstractReadAction_description(name));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/extender-read.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/28x28/resources/extender-read.png", false));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both branches end with readImpl running on the request processor's thread. Only the
        // posted branch returns to the caller before the confirmation appears.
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

    private void readImpl() {
        final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.AbstractReadAction_read_question(name), Bundle.AbstractReadAction_name(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (state == JOptionPane.YES_OPTION) {
            read();
        }
    }

    protected abstract void read();

    /**
     * The message type is fixed to ERROR_MESSAGE. The title and message are shown as given, over
     * the main frame.
     */
    protected void showMessage(final String message, final String title) {
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
    }

}
