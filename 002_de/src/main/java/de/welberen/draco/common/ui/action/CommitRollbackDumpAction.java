/*
 * Menu action that dumps a CommitRollback from the window manager's lookup with
 * CommitRollbackIntrospectorDumper. It is enabled while the lookup holds at least one instance.
 */
package de.welberen.draco.common.ui.action;

import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.CommitRollbackIntrospectorDumper;
import de.welberen.draco.common.window.WindowManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.actions.Presenter;

public final class CommitRollbackDumpAction extends AbstractConvenienceAction
        implements Presenter.Menu, LookupListener {

    public static final String ID = "action.dumpCommitRollback";
    
    private final Lookup.Result<CommitRollback> lookupResult;

    public CommitRollbackDumpAction() {
        super(Bundle.action_dumpCommitRollback());
        lookupResult = WindowManager.getInstance().getLookup().lookupResult(CommitRollback.class);
        // The result is queried right after this, because a NetBeans lookup result may not deliver
        // change events until it has been computed once.
        lookupResult.addLookupListener(this);
        // Queries the result once after registering the listener.
        lookupResult.allInstances().size();
        
        setActionCommand(ID);
        resultChanged(null);
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Dumps only the first instance. next() throws NoSuchElementException on an empty lookup,
        // which the disabled state normally prevents.
        CommitRollbackIntrospectorDumper.dump(lookupResult.allInstances().iterator().next());
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // We are active as long as the lookup holds at least one element.
        setEnabled(!lookupResult.allInstances().isEmpty());
    }

    @Override
    public JMenuItem getMenuPresenter() {
        // A JMenuItem built from the action takes its name and enabled state and follows later
        // property changes; each call makes a new item.
        return new JMenuItem(this);
    }
}
