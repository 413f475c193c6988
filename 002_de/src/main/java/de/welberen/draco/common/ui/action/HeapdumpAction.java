/*
 * Menu action, bound to Ctrl+Shift+H, that asks the default HeapdumpUtility to write a heap dump
 * to a file whose name comes from the current time.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.management.vm.heap.HeapdumpUtility;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.openide.util.actions.Presenter;

public final class HeapdumpAction extends AbstractConvenienceAction implements Presenter.Menu {

    private static final System.Logger LOG = System.getLogger(HeapdumpAction.class.getName());

    public final static String ID = "action.dumpHeap";

    public HeapdumpAction() {
        super(Bundle.action_dumpHeap());
        setActionCommand(ID);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            // The name is heapdump_ plus System.currentTimeMillis() plus .hprof, for example
            // heapdump_12345.hprof, so dumps taken in different milliseconds get distinct names.
            HeapdumpUtility.getDefault().dumpHeap("heapdump_" + System.currentTimeMillis() + ".hprof", true);
        } catch (IOException ioe) {
            // An IOException is logged at ERROR level with its message and is not passed on to the
            // caller.
            LOG.log(System.Logger.Level.ERROR, ioe.getMessage(), ioe);
        }
    }

    @Override
    public JMenuItem getMenuPresenter() {
        return new JMenuItem(this);
    }
}
