/*
 * Swing table model listing the users and groups whose status matches ACTIVE or NEW. It holds the
 * config data model weakly and listens to it for name and status changes, redoing the table on the
 * event thread. Status changes into NEW, into ACTIVE without NEW, or to zero rebuild the whole
 * table. Other indexed events update a single row, or rebuild the table when the record no longer
 * belongs in the list. destroy removes the listener and clears the reference.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.group.user;

import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

public final class UserGroupsTableModel extends AbstractOverViewTableModel {

    /**
     * Weak, so the table model does not keep the data model alive; each use checks get() first.
     */
    private WeakReference<TeraConfigDataModel> refModel;
    private static final Collection<String> USER_PROPERTIES = Arrays.asList(new String[]{"UserData.Name", "UserData.Status"});
    private PropertyChangeListener userListener;

    public UserGroupsTableModel(TeraConfigDataModel configDataModel) {
        this.refModel = new WeakReference<TeraConfigDataModel>(configDataModel);

        // The listener is kept in a field so that destroy can unregister the same instance.
        configDataModel.addPropertyChangeListener(USER_PROPERTIES, userListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Table events are fired on the Swing event thread. The model is looked up again
                // there because it may have been collected in the meantime.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        final TeraConfigDataModel model = refModel.get();
                        if (model == null) {
                            return;
                        }
                        boolean updateFromScratch = false;
                        if ("UserData.Status".equals(evt.getPropertyName())) {
                            // Example: old status ACTIVE, new status ACTIVE plus NEW: the NEW bit
                            // was just set, so the table is rebuilt.
                            if (Utilities.areBitsSet(((Integer) evt.getNewValue()).intValue(), TeraConstants.User.Status.NEW)
                                    && !Utilities.areBitsSet(((Integer) evt.getOldValue()).intValue(), TeraConstants.User.Status.NEW)) {
                                updateFromScratch = true;
                            } else if (Utilities.areBitsSet(((Integer) evt.getNewValue()).intValue(), TeraConstants.User.Status.ACTIVE)
                                    && !Utilities.areBitsSet(((Integer) evt.getNewValue()).intValue(), TeraConstants.User.Status.NEW)
                                    && !Utilities.areBitsSet(((Integer) evt.getOldValue()).intValue(), TeraConstants.User.Status.ACTIVE)) {
                                updateFromScratch = true;
                            } else if (((Integer) evt.getNewValue()).intValue() == 0) {
                                updateFromScratch = true;
                            }
                        }
                        // Name changes and other status changes use the event index to find the
                        // record.
                        if (!updateFromScratch && (evt instanceof IndexedPropertyChangeEvent)) {
                            final IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent) evt;
                            final UserData userData = model.getConfigDataManager().getUserData(ievt.getIndex());
                            // A missing or deleted record, or one that is neither new nor active,
                            // may still be a row, so the whole table is refreshed.
                            if (userData == null || userData.isStatusDelete() || (!userData.isStatusNew() && !userData.isStatusActive())) {
                                fireTableDataChanged();
                            } else {
                                final int index = getRows().indexOf(userData);
                                // A record that is not currently a row (indexOf gives -1) needs no
                                // row event.
                                if (index >= 0) {
                                    fireTableRowsUpdated(index, index);
                                }
                            }
                        } else {
                            // Non-indexed events and the status changes flagged above rebuild the
                            // table.
                            fireTableDataChanged();
                        }
                    }
                });
            }
        });
        // The first fire loads the rows right after construction.
        fireTableDataChanged();
    }

    @Override
    protected Collection getDataCollection() {
        // Rows come from getUserGroups, which is given the ACTIVE and NEW status constants.
        return refModel.get().getConfigDataManager().getUserGroups(TeraConstants.User.Status.ACTIVE, TeraConstants.User.Status.NEW);
    }

    @Override
    public void destroy() {
        super.destroy();
        final TeraConfigDataModel model = refModel.get();
        if (null != model) {
            // The listener is removed with the same property list it was added with; if the model
            // is already gone, there is nothing to remove from.
            model.removePropertyChangeListener(USER_PROPERTIES, userListener);
        }
        refModel.clear();
    }
}
