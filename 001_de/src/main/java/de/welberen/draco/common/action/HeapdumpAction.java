/*
 * Menu action bound to Ctrl+Shift+H that writes a heap dump through HeapdumpUtility to a file
 * named heapdump_ followed by the current milliseconds and .hprof. The dump runs on the thread
 * that fires the action.
 */
package de.welberen.draco.common.action;

import de.welberen.draco.common.management.vm.heap.HeapdumpUtility;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.openide.util.actions.Presenter;

public final class HeapdumpAction extends AbstractConvenienceAction implements Presenter.Menu {

    private static final Logger LOG = Logger.getLogger(HeapdumpAction.class.getName());
    public static final String ID = "action.dumpHeap";

    public HeapdumpAction() {
        super(Bundle.action_dumpHeap());
        setActionCommand(ID);
        // The masks are distinct bits, so adding them equals OR-ing them: SHIFT_MASK 1 plus
        // CTRL_MASK 2 gives 3.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.SHIFT_MASK + ActionEvent.CTRL_MASK));
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            HeapdumpUtility.getDefault().dumpHeap("heapdump_" + System.currentTimeMillis() + ".hprof", true);
        } catch (IOException ioe) {
            // A failed dump is logged at SEVERE and not rethrown, so the caller sees no exception.
            LOG.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    @Override
    public JMenuItem getMenuPresenter() {
        return new JMenuItem(this);
    }

}
