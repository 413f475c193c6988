/*
 * Base for an action that lets the user pick objects in a modal assignment dialog and then hands
 * the chosen ones to a subclass. Subclasses supply the candidates, the assignment panel and what
 * apply does with the result; ADTM is a table model that shows whole row objects.
 */
package de.welberen.draco.tera.common.panels.assignment;

import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class AbstractAssignToAction<T extends DataObject & CommitRollback & Serializable> extends AbstractConvenienceAction {

    private final ObjectReference<T> objectReference;
    private final JPanel parent;

    public AbstractAssignToAction(final JPanel parent, final String name, final ObjectReference<T> objectReference) {
        super(name);
        this.objectReference = objectReference;
        this.parent = parent;
    }

    protected final ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    /**
     * Enabled only while the parent panel is enabled, an object is referenced, that object has no
     * changes at the AbstractData.THRESHOLD_LOCAL_CHANGES level, and at least one candidate
     * exists; getAvailables runs on every check.
     */
    @Override
    public final boolean isEnabled() {
        return parent.isEnabled()
                && null != objectReference.getObject()
                && !objectReference.getObject().isChanged(AbstractData.THRESHOLD_LOCAL_CHANGES)
                && !getAvailables().isEmpty();

    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final AtomicInteger state = new AtomicInteger(-1);
        
        // The panel is refilled before each showing, so it lists the current candidates.
        getAssignmentPanel().getModel().setAllObjects(getAvailables());

        state.set(OptionPane.showConfirmDialog(
                WindowManager.getInstance().getMainFrame(),
                getAssignmentPanel(), getName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE));

        // Cancelling or closing the dialog applies nothing.
        if (JOptionPane.OK_OPTION == state.get()) {
            apply(getAssignmentPanel().getModel().getAssignedObjects());
        }
    }

    protected abstract Collection<T> getAvailables();

    protected abstract void apply(Collection<T> view);

    protected abstract AssignmentPanel<T> getAssignmentPanel();

    /**
     * Table model also used by the wizard step's assignment panel for both of its tables.
     */
    public static class ADTM<T> extends AssignmentDataTableModel<T> {

        /**
         * {@inheritDoc }
         */
        @Override
        protected Object getValueAtImpl(final List<T> dataCollection, final int rowIDX, final int columnIDX) {
            // Every column gets the whole row object; a row index past the end yields null instead
            // of throwing.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public void update() {
        }
    }
}
