/*
 * Table model for the user overview. Its rows come from the config data manager, asked for users
 * with the ACTIVE and NEW status flags. A listener on the "UserData.Name" and "UserData.Status"
 * properties, registered in the constructor, refreshes the table on the Swing event thread. Status
 * transitions that can add a user to the list cause a full reload. Indexed events for users that
 * stay listed update only their row, and anything else reloads. The model is held through a weak
 * reference, and destroy unregisters the listener.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user;

import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

public final class UserDataTableModel extends AbstractOverViewTableModel {

    /**
     * Weak, so this table does not keep the config model alive; every use checks for or accepts a
     * cleared reference.
     */
    private WeakReference<TeraConfigDataModel> refModel;
    private static final Collection<String> USER_PROPERTIES = Arrays.asList("UserData.Name", "UserData.Status");
    private PropertyChangeListener userListener;

    public UserDataTableModel(final TeraConfigDataModel configDataModel) {
        refModel = new WeakReference<>(configDataModel);
        configDataModel.addPropertyChangeListener(USER_PROPERTIES,
                userListener = new PropertyChangeListener() {

                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        // Changes are handled later on the event dispatch thread, where Swing
                        // table events must be fired.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                final TeraConfigDataModel model = UserDataTableModel.this.refModel.get();
                                // The model has been collected or destroy cleared it, so there is
                                // nothing to refresh.
                                if (model == null) {
                                    return;
                                }
                                boolean updateFromScratch = false;
                                if ("UserData.Status".equals(evt.getPropertyName())) {
                                    // The NEW bit was gained. For example, an old status of 0 and
                                    // a new status with NEW set means a new row, so the table
                                    // reloads.
                                    if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.User.Status.NEW)
                                            && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.User.Status.NEW)) {
                                        updateFromScratch = true;
                                    } else if (Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.User.Status.ACTIVE)
                                            && !Utilities.areBitsSet((Integer) evt.getNewValue(), TeraConstants.User.Status.NEW)
                                            && !Utilities.areBitsSet((Integer) evt.getOldValue(), TeraConstants.User.Status.ACTIVE)) {
                                        updateFromScratch = true;
                                    } else if ((Integer) evt.getNewValue() == 0) {
                                        // all states lost, reload
                                        updateFromScratch = true;
                                    }
                                }
                                // Events without an index cannot be tied to one user, so they
                                // reload the whole table.
                                if (updateFromScratch || !(evt instanceof IndexedPropertyChangeEvent)) {
                                    UserDataTableModel.this.fireTableDataChanged();
                                } else {
                                    final IndexedPropertyChangeEvent ievt = ((IndexedPropertyChangeEvent) evt);
                                    final UserData userData = model.getConfigDataManager().getUserData(ievt.getIndex());
                                    // The user was deleted or has neither NEW nor ACTIVE, so its
                                    // row disappears and the table reloads.
                                    if (userData == null
                                            || userData.isStatusDelete()
                                            || (!userData.isStatusNew() && !userData.isStatusActive())) {
                                        UserDataTableModel.this.fireTableDataChanged();
                                    } else {
                                        // Only a row that is currently listed is updated; a user
                                        // not found in the rows fires nothing.
                                        int index = UserDataTableModel.this.getRows().indexOf(userData);
                                        if (index >= 0) {
                                            UserDataTableModel.this.fireTableRowsUpdated(index, index);
                                        }
                                    }
                                }
                            }
                        });

                    }
                });
        // Initial notification so any attached view loads the current rows.
        this.fireTableDataChanged();
    }

    @Override
    protected Collection getDataCollection() {
        // Fetches the users fresh from the model on each call, passing the ACTIVE and NEW status
        // flags.
        return refModel.get().getConfigDataManager().getUsers(TeraConstants.User.Status.ACTIVE, TeraConstants.User.Status.NEW);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregisters with the same property list and listener instance used at registration, then
        // clears the weak reference.
        final TeraConfigDataModel model = refModel.get();
        if (null != model) {
            model.removePropertyChangeListener(USER_PROPERTIES, userListener);
        }
        refModel.clear();
    }

}
