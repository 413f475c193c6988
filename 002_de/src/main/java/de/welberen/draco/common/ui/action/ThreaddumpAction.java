/*
 * Menu action, bound to Ctrl+T, that asks the default ThreaddumpUtility to write a thread dump to
 * a file named from the current time.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.management.vm.thread.ThreaddumpUtility;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.openide.util.actions.Presenter;

public final class ThreaddumpAction extends AbstractConvenienceAction implements Presenter.Menu {

    private static final System.Logger LOG = System.getLogger(ThreaddumpAction.class.getName());

    public final static String ID = "action.dumpThreads";

    public ThreaddumpAction() {
        super(Bundle.action_dumpThreads());
        setActionCommand(ID);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK));
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            // The file name is threaddump_ plus System.currentTimeMillis() plus .tdump, for
            // example threaddump_12345.tdump.
            ThreaddumpUtility.getDefault().dumpThreads("threaddump_" + System.currentTimeMillis() + ".tdump");
        } catch (IOException ioe) {
            // An IOException is logged at ERROR level and does not reach the caller.
            LOG.log(System.Logger.Level.ERROR, ioe.getMessage(), ioe);
        }
    }

    @Override
    public JMenuItem getMenuPresenter() {
        return new JMenuItem(this);
    }
}
