/*
 * Keeps a Swing table of users whose status carries the ACTIVE or NEW bit in step with a
 * configuration data model. The constructor registers a listener for name and status changes. Each
 * event is handed to the event dispatch thread, where it triggers either a full table refresh or
 * an update of the one row holding the changed user. The data model is held only through a weak
 * reference, and destroy unregisters the listener and clears that reference.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.user;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;
import de.welberen.draco.multiviewer.datamodel.datacontainer.UserData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

public final class UserDataTableModel extends AbstractOverViewTableModel {

    /**
     * Weak, so this table model does not keep the configuration model alive; queued listener work
     * checks get() before using it.
     */
    private WeakReference<MultiviewerConfigDataModel> refModel;
    /**
     * Only these two property names reach the listener; any other change to a user leaves the
     * table untouched.
     */
    private static final Collection<String> USER_PROPERTIES = Arrays.asList(new String[]{"UserData.Name", "UserData.Status"});
    private PropertyChangeListener userListener;

    public UserDataTableModel(final MultiviewerConfigDataModel configDataModel) {
        refModel = new WeakReference<>(configDataModel);

        configDataModel.addPropertyChangeListener(USER_PROPERTIES, userListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Table events are fired on the event dispatch thread, while the model may report
                // changes from any thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The model may have been collected, or destroy may have cleared the
                        // reference, between posting and running.
                        if (refModel.get() == null) {
                            return;
                        }
                        boolean updateFromScratch = false;

                        // A status change can add or remove a row, so the row set must be rebuilt
                        // rather than one row repainted.
                        if ("UserData.Status".equals(evt.getPropertyName())) {
                            // First case: the NEW bit has just been set, for example an old status
                            // of 0 and a new status with the NEW bit, meaning a user has just
                            // appeared. Second case: the ACTIVE bit has just been set on a user
                            // not marked NEW.
                            if (Utilities.areBitsSet((Integer) evt.getNewValue(), MultiviewerConstants.User.Status.NEW)
                                    && !Utilities.areBitsSet((Integer) evt.getOldValue(), MultiviewerConstants.User.Status.NEW)) {
                                updateFromScratch = true;
                            } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), MultiviewerConstants.User.Status.ACTIVE)
                                    && !Utilities.areBitsSet((Integer) evt.getNewValue(), MultiviewerConstants.User.Status.NEW)
                                    && !Utilities.areBitsSet((Integer) evt.getOldValue(), MultiviewerConstants.User.Status.ACTIVE)) {
                                updateFromScratch = true;
                            } else if (((Integer)evt.getNewValue()) == 0) {
                                updateFromScratch = true;
                            }
                        }

                        // Events without an index cannot be mapped to a user, so they also refresh
                        // everything.
                        if (updateFromScratch || !(evt instanceof IndexedPropertyChangeEvent)) {
                            fireTableDataChanged();
                        } else {
                            final IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                            // The event index selects the user in the data manager; the user's
                            // table row is found separately below.
                            final UserData userData = refModel.get().getConfigDataManager().getUserData(ievt.getIndex());
                            // A missing or deleted user, or one neither new nor active, no longer
                            // belongs in the filtered rows, so the whole table is rebuilt instead
                            // of one row.
                            if (userData == null || userData.isStatusDelete() || (!userData.isStatusNew() && !userData.isStatusActive())) {
                                // full table refresh
                                fireTableDataChanged();
                            } else {
                                // The row position comes from the current row list; a user not
                                // listed there gets no event.
                                final int index = getRows().indexOf(userData);
                                if (index >= 0) {
                                    fireTableRowsUpdated(index, index);
                                }
                            }
                        }
                    }
                });
            }
        });

        // Fills the table once from getDataCollection.
        fireTableDataChanged();
    }

    @Override
    protected Collection getDataCollection() {
        // Returns users matching the ACTIVE or NEW status; relies on the referenced model still
        // being present.
        return refModel.get().getConfigDataManager().getUsers(MultiviewerConstants.User.Status.ACTIVE, MultiviewerConstants.User.Status.NEW);
    }

    @Override
    public void destroy() {
        super.destroy();

        // The listener is removed only while the model still exists; clearing the reference
        // afterwards makes runnables still queued return early.
        final MultiviewerConfigDataModel model = refModel.get();
        if (null != model) {
            model.removePropertyChangeListener(USER_PROPERTIES, userListener);
        }
        refModel.clear();
    }
}
