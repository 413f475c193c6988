/*
 * Menu action, bound to Ctrl+T, that writes the current thread dump to a timestamped .tdump file
 * through ThreaddumpUtility and offers itself as a menu item.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.management.vm.thread.ThreaddumpUtility;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.openide.util.actions.Presenter;

public final class ThreaddumpAction extends AbstractConvenienceAction implements Presenter.Menu {

    private static final Logger LOG = Logger.getLogger(ThreaddumpAction.class.getName());
    
    public static final String ID = "action.dumpThreads";
    
    public ThreaddumpAction() {
        super(Bundle.action_dumpThreads());
        setActionCommand(ID);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK));
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            // A relative name, so the file lands in the process's working directory; the
            // millisecond timestamp keeps successive dumps apart.
            final String filename = "threaddump_" + System.currentTimeMillis()+ ".tdump";
            ThreaddumpUtility.getDefault().dumpThreads(filename);
        } catch (IOException ioe) {
            // A failed dump is only logged; nothing is shown to the user.
            LOG.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    @Override
    public JMenuItem getMenuPresenter() {
        // Each call returns a fresh item built from this action, so choosing it runs
        // actionPerformed.
        return new JMenuItem(this);
    }

}
