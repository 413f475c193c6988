/*
 * Base Swing action that reads data for a named item after an optional Yes/No warning, and always
 * runs the read on the lookup's TeraRequestProcessor thread rather than on the caller's thread.
 * actionPerformed hands off to readImpl, which asks for confirmation when hasReadInterrupt says so
 * and then calls the subclass's read. Subclasses also get the lookup and a helper for error
 * dialogs.
 */
package de.welberen.draco.tera.common.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public abstract class AbstractReadAction extends AbstractConvenienceAction {

    /**
     * Used in the tooltip and the confirmation question; the action title itself is fixed.
     */
    private final String name;
    private final LookupModifiable lm;

    public AbstractReadAction(LookupModifiable lm, String name) {
        super(Bundle.AbstractReadAction_name());
        this.lm = lm;
        this.name = name;
        setShortDescription(Bundle.AbstractReadAction_description(name));
        setSmallIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/extender-read.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/extender-read.png"));
    }
    
    protected LookupModifiable getLookupModifiable() {
        return lm;
    }    

    /**
     * Subclasses return false to run read without the confirmation dialog.
     */
    protected boolean hasReadInterrupt() {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A call from any other thread, such as the event thread, is posted to the processor so
        // the read never runs on the caller; a call already on the processor thread runs inline.
        if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault(lm).post(() -> readImpl());
        } else {
            readImpl();
        }
    }
    
    private void readImpl() {
        if (hasReadInterrupt()) {
            final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                    Bundle.AbstractReadAction_read_question(name),
                    Bundle.AbstractReadAction_name(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (state == JOptionPane.YES_OPTION) {
                read();
            }
        } else {
            read();
        }
    }

    protected abstract void read();

    protected void showMessage(String message, String title) {
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(),
                message,
                title,
                JOptionPane.ERROR_MESSAGE
        );
    }
}
