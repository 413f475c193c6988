/*
 * Swing action that asks the user to confirm reading the extender's settings and, on Yes, calls
 * the subclass's read(). The confirmation and the read both run on the request processor chosen by
 * the lookup: the work is posted there when triggered from another thread, or run directly when
 * already on it. Subclasses implement read() and may use showMessage for error dialogs.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.common;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * {0} is filled with the extender name given to the constructor.
 */
@NbBundle.Messages({
    "AbstractReadAction.name=Read",
    "AbstractReadAction.description={0} the settings from the extender",
    "AbstractReadAction.read.question={0} the settings from the extender? Changes that were not transmitted are lost."
})
public abstract class AbstractReadAction extends AbstractConvenienceAction {
    /*
     * name of the extender
     */

    private final String name;
    // Selects which request processor actionPerformed uses; also exposed to subclasses.
    private final LookupModifiable lm;

    public AbstractReadAction(final LookupModifiable lm, final String name) {
        super(Bundle.AbstractReadAction_name());
        this.lm = lm;
        this.name = name;
        setShortDescription(Bundle.AbstractReadAction_description(name));
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/extender-read.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/_28x28/extender-read.png", false));
    }

    protected LookupModifiable getLookupModifiable() {
        return lm;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Checking the thread first avoids posting a second task from within the processor's own
        // thread.
        if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                readImpl();
            });
        } else {
            readImpl();
        }
    }

    private void readImpl() {
        // Any answer other than Yes, including closing the dialog, skips the read.
        final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), Bundle.AbstractReadAction_read_question(name), Bundle.AbstractReadAction_name(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (state == JOptionPane.YES_OPTION) {
            read();
        }
    }

    // Called only after the user confirms, on the request processor thread.
    protected abstract void read();

    // Always shows the error icon, parented to the main frame.
    protected void showMessage(final String message, final String title) {
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
    }

}
