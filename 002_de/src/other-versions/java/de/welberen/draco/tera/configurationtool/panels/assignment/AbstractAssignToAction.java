/*
 * Swing action that opens a modal OK/Cancel dialog in which the user picks objects for the
 * referenced object, then passes the choice to the subclass. Subclasses supply the candidate
 * objects, the assignment panel shown in the dialog, and what to do with the assigned objects. The
 * action is enabled only while the parent panel is enabled, an object is referenced, that object
 * reports no changes at the local-changes threshold, and there is at least one candidate.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class AbstractAssignToAction<T extends DataObject & CommitRollback & Serializable> extends AbstractConvenienceAction {
    
    private final ObjectReference<T> objectReference;
    private JPanel parent;

    public AbstractAssignToAction(JPanel parent, String name, ObjectReference<T> objectReference) {
        super(name);
        this.objectReference = objectReference;
        this.parent = parent;
    }
    
    protected final ObjectReference<T> getObjectReference() {
        return objectReference;
    }
    
    @Override
    public final boolean isEnabled() {
        // Candidates are fetched afresh on every enabled check, so getAvailables should be cheap.
        return parent.isEnabled() && (null != objectReference.getObject())
                && !objectReference.getObject().isChanged(AbstractData.THRESHOLD_LOCAL_CHANGES)
                && (!getAvailables().isEmpty());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        Lock lock = DialogQueue.getInstance().getLock();
        // Starts at -1, the value JOptionPane uses for a closed dialog, so nothing is applied
        // unless the dialog sets OK.
        AtomicInteger state = new AtomicInteger(-1);
        
        // Candidates are reloaded into the panel model before each showing, so the list reflects
        // the current data.
        getAssignmentPanel().getModel().setAllObjects(getAvailables());

        // The dialog queue lock is held only while the modal dialog is open, and the finally block
        // releases it even if showing the dialog throws.
        lock.lock();
        try {
            state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                    getAssignmentPanel(), getName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE));
        } finally {
            lock.unlock();
        }

        if (JOptionPane.OK_OPTION == state.get()) {
            // The assigned objects are read from the same panel model after the dialog closes, so
            // they reflect the user's edits.
            apply(getAssignmentPanel().getModel().getAssignedObjects());
        }
    }
    
    protected abstract Collection<T> getAvailables();
    
    protected abstract void apply(Collection<T> objects);
    
    protected abstract AssignmentPanel<T> getAssignmentPanel();

    /**
     * Table model whose every cell returns the row's whole object, ignoring the column; update
     * does nothing because there is no derived state.
     */
    public static class ADTM<T> extends AssignmentDataTableModel<T> {
    
        @Override
        protected Object getValueAtImpl(List<T> dataCollection, int rowIDX, int columnIDX) {
            return dataCollection.get(rowIDX);
        }

        @Override
        public void update() {
            // nothing to update
        }
    }
}
