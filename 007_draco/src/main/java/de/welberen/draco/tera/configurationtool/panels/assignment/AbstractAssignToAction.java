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

/**
 * The Class AbstractAssignToAction
 */
public abstract class AbstractAssignToAction<T extends DataObject & CommitRollback & Serializable> extends AbstractConvenienceAction {

    /** The object reference. */
    private final ObjectReference<T> objectReference;

    /** The parent. */
    private JPanel parent;

    /**
     * Gets the object reference.
     * 
     * @return the object reference
     */
    protected final ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    /**
     * Checks if is enabled.
     *
     * @return true, if is enabled
     */
    @Override
    public final boolean isEnabled() {
        // Enabled only while the parent panel is enabled, an object is referenced, that object has
        // no changes past AbstractData.THRESHOLD_LOCAL_CHANGES, and at least one candidate exists.
        // getAvailables() is evaluated on every check.
        return parent.isEnabled() && null != objectReference.getObject() && !objectReference.getObject().isChanged(AbstractData.THRESHOLD_LOCAL_CHANGES) && !getAvailables().isEmpty();
    }

    /**
     * Instantiates a new action.
     * 
     * @param parent
     *            the parent
     * @param name
     *            the name
     */
    public AbstractAssignToAction(final JPanel parent, final String name, final ObjectReference<T> objectReference) {
        super(name);
        this.objectReference = objectReference;
        this.parent = parent;
    }

    /**
     * Action performed.
     * 
     * @param e
     *            the e
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        final Lock lock = DialogQueue.getInstance().getLock();

        final AtomicInteger state = new AtomicInteger(-1);

        // The candidates are reloaded on each invocation so the dialog reflects the current data.
        // This happens before the dialog lock is taken.
        getAssignmentPanel().getModel().setAllObjects(getAvailables());

        lock.lock();
        try {
            // showConfirmDialog blocks until the dialog closes, so the DialogQueue lock is held
            // for the whole time it is open.
            state.set(JOptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), getAssignmentPanel(), getName(), JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE));
        } finally {
            // Released in finally so an exception from the dialog cannot leave the lock held.
            lock.unlock();
        }

        // Cancel and closing the window (-1, the same as the initial value) leave the data untouched.
        if (JOptionPane.OK_OPTION == state.get()) {
            apply(getAssignmentPanel().getModel().getAssignedObjects());
        }
    }

    /**
     * Gets the availables.
     * 
     * @return the availables
     */
    protected abstract Collection<T> getAvailables();

    /**
     * Apply.
     * 
     * @param assigned
     *            the assigned
     */
    protected abstract void apply(Collection<T> assigned);

    /**
     * Gets the assignment panel.
     * 
     * @return the assignment panel
     */
    protected abstract AssignmentPanel<T> getAssignmentPanel();

    /**
     * The Class ADTM.
     * 
     * @param <T>
     *            the generic type
     */
    public static class ADTM<T> extends AssignmentDataTableModel<T> {

        /**
         * Gets the value at impl.
         * 
         * @param dataCollection
         *            the data collection
         * @param rowIDX
         *            the row id
         * @param columnIDX
         *            the column id
         * @return the value at impl
         */
        @Override
        protected Object getValueAtImpl(final List<T> dataCollection, final int rowIDX, final int columnIDX) {
            // The column index is ignored, so every column yields the row object itself. Rows past
            // the end give null instead of throwing.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        /**
         * Update.
         */
        @Override
        public void update() {
        }
    }
}
