/*
 * Table model for the user overview, listing users whose status flags are active or new. It
 * listens on the config model for user name and status changes. On the Swing event thread it
 * decides between repainting one row and refreshing the whole table. A refresh from scratch is
 * chosen whenever a change can add or remove rows; otherwise only the affected row is updated.
 */
package de.welberen.draco.tera.configurationtool.panels.user;

import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

public final class UserDataTableModel extends AbstractOverViewTableModel {
    
    /**
     * Config data captured at construction; all row lookups go through its data manager.
     */
    private final ConfigData configData;
    
    public UserDataTableModel(final TeraConfigDataModel configDataModel) {
        super();
        this.configData = configDataModel.getConfigData();
        
        // Only these two property names reach the listener; other user changes do not refresh the
        // table.
        configDataModel.addPropertyChangeListener(Arrays.asList(new String[] {
            "UserData.Name",
            "UserData.Status"
        }),
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        // The decision and the table events run later on the Swing event thread,
                        // whatever thread raised the change.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // A status change forces a full refresh when NEW is newly set,
                                // when ACTIVE is newly set without NEW, or when the status drops
                                // to 0. For example, old 0 and new NEW gives a rebuild, because
                                // the row set changes.
                                boolean updateFromScratch = false;
                                if ("UserData.Status".equals(evt.getPropertyName())) {
                                    if (Utilities.areBitsSet(((Integer)evt.getNewValue()).intValue(), TeraConstants.User.Status.NEW)
                                            && !Utilities.areBitsSet(((Integer)evt.getOldValue()).intValue(), TeraConstants.User.Status.NEW)) {
                                        updateFromScratch = true;
                                    } else if (Utilities.areBitsSet(((Integer)evt.getNewValue()).intValue(), TeraConstants.User.Status.ACTIVE)
                                            && !Utilities.areBitsSet(((Integer)evt.getNewValue()).intValue(), TeraConstants.User.Status.NEW)
                                            && !Utilities.areBitsSet(((Integer)evt.getOldValue()).intValue(), TeraConstants.User.Status.ACTIVE)) {
                                        updateFromScratch = true;
                                    } else if (((Integer)evt.getNewValue()).intValue() == 0) {
                                        updateFromScratch = true;
                                    }
                                }
                                
                                // For an indexed event that does not need a rebuild, the user is
                                // looked up by the event's index. If it still qualifies (not
                                // deleted, and new or active), only its row is updated; if it no
                                // longer qualifies, the whole table refreshes.
                                if (!updateFromScratch && evt instanceof IndexedPropertyChangeEvent) {
                                    IndexedPropertyChangeEvent ievt = (IndexedPropertyChangeEvent)evt;
                                    UserData userData = configData.getConfigDataManager().getUserData(ievt.getIndex());
                                    if (!userData.isStatusDelete() && (userData.isStatusNew() || userData.isStatusActive())) {
                                        // If the user is not among the current rows, indexOf gives
                                        // -1 and no event is fired.
                                        int index = getRows().indexOf(userData);
                                        if (index >= 0) {
                                            fireTableRowsUpdated(index, index);
                                        }
                                    } else {
                                        fireTableDataChanged();
                                    }
                                } else {
                                    fireTableDataChanged();
                                }
                            }
                        });
                    }
                });
        
        // Initial refresh, fired after the listener is in place so later changes are not missed.
        fireTableDataChanged();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected Collection getDataCollection() {
        // Rows come from getUsers with the ACTIVE and NEW status flags, matching the statuses the
        // listener treats as visible.
        return configData.getConfigDataManager().getUsers(TeraConstants.User.Status.ACTIVE, TeraConstants.User.Status.NEW);
    }

}
