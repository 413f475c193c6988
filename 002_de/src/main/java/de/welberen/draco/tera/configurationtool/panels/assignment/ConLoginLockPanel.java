/*
 * A Swing panel for locking or allowing one user's login on each active console, using two tables:
 * allowed consoles on one side and locked consoles on the other. Each add or remove action calls
 * setLoginLock on the object from getObject(), after switching its threshold to
 * THRESHOLD_UI_LOCAL_CHANGES, and restores the old threshold afterwards. Each of the two table
 * models, created lazily by its getter, listens on the config data model for login-lock and
 * console ID, name and status changes and rebuilds its rows. Listeners on those models enable or
 * disable the buttons, and removeNotify destroys both models so their property listeners are
 * removed.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.awt.event.ActionEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.NbBundle;

/**
 * The owning object is a UserData and the listed items are ConsoleData. The allowed side is every
 * active console minus the user's login-lock set.
 */
public class ConLoginLockPanel extends AbstractAssignmentPanel<UserData, ConsoleData> {

    /**
     * Both models are built on the first call to their getter and are released in removeNotify.
     */
    private AssignmentDataTableModel<ConsoleData> availableTableModel;
    private AssignmentDataTableModel<ConsoleData> assignedTableModel;

    public ConLoginLockPanel(TeraConfigDataModel configDataModel, ObjectReference<UserData> objectReference, Class<? extends ConsoleData> clazz) {
        super(configDataModel, objectReference, clazz, false, false);
    }

    @Override
    protected String getAssignmentLabel() {
        return NbBundle.getMessage(ConLoginLockPanel.class, "ConLoginLockPanel.locked.login");
    }

    @Override
    protected String getAvailableLabel() {
        return NbBundle.getMessage(ConLoginLockPanel.class, "ConLoginLockPanel.allowed.login");
    }

    @Override
    protected String getInfoLabel() {
        return null;
    }
    
    @Override
    public void removeNotify() {
        // The models are destroyed after the superclass teardown so that their listeners on the
        // config data model are removed and no longer refresh a detached panel.
        super.removeNotify();
        availableTableModel.destroy();
        assignedTableModel.destroy();
    }
    
    @Override
    protected void performActionRemoveAll(final ActionEvent ae) {
        // Every row object is read into a list before any lock changes, because each setLoginLock
        // call can fire "UserData.LoginLock" and make LockedTableModel rebuild the rows this loop
        // would otherwise still be reading. Column -1 is passed; the getValueAtImpl overrides
        // below ignore the column index and return the ConsoleData of the row.
        int rows = ((JTable)getViewAssigned().getComponent()).getRowCount();
        List<ConsoleData> newAssigned = new ArrayList<>();
        for (int row=0; row<rows; row++) {
            newAssigned.add((ConsoleData) ((JTable)getViewAssigned().getComponent()).getValueAt(row, -1));
        }
        
        // The threshold is saved, switched to THRESHOLD_UI_LOCAL_CHANGES for the batch of lock
        // changes, and then put back to its earlier value.
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        for (ConsoleData consoleData : newAssigned) {
            getObject().setLoginLock(consoleData, false);
        }
        getObject().setThreshold(oldThreshold);
    }
    
    @Override
    protected void performActionRemoveSelected(final ActionEvent ae) {
        // Only the consoles selected in the locked view are unlocked, under the same threshold
        // switch as the other actions.
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        for (ConsoleData consoleData : getViewAssigned().getSelectedItems()) {
            getObject().setLoginLock(consoleData, false);
        }
        getObject().setThreshold(oldThreshold);
    }
    
    @Override
    protected void performActionAddSelected(final ActionEvent ae) {
        // The consoles selected in the allowed view get a login lock for the current user.
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        for (ConsoleData consoleData : getViewAvailable().getSelectedItems()) {
            getObject().setLoginLock(consoleData, true);
        }
        getObject().setThreshold(oldThreshold);
    }
    
    @Override
    protected void performActionAddAll(final ActionEvent ae) {
        // The allowed rows are read into a list first, as in performActionRemoveAll, since locking
        // a console removes it from this table on the next rebuild.
        int rows = ((JTable)getViewAvailable().getComponent()).getRowCount();
        List<ConsoleData> newAvailable = new ArrayList<>();
        for (int row=0; row<rows; row++) {
            newAvailable.add((ConsoleData) ((JTable)getViewAvailable().getComponent()).getValueAt(row, -1));
        }
        
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        for (ConsoleData consoleData : newAvailable) {
            getObject().setLoginLock(consoleData, true);
        }
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected AssignmentDataTableModel<ConsoleData> getAvailableTableModel() {
        // The listener attached here keeps the allow buttons in step with the row count on every
        // table change.
        if (availableTableModel == null) {
            availableTableModel = new AvailableTableModel(getConfigDataModel(), getObjectReference());
            availableTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(final TableModelEvent e) {
                    if (getObject() != null) {
                        // With 0 rows, both allow buttons are disabled. With, say, 3 rows, only
                        // the allow-all button is enabled, and the selected-items button keeps its
                        // state.
                        if(availableTableModel.getRowCount() <= 0) {
                            getAllowSelectedAllButton().setEnabled(false);
                        }
                        getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0);
                    }
                }
            });
        }
        return availableTableModel;
    }
    
    @Override
    protected AssignmentDataTableModel<ConsoleData> getAssignedTableModel() {
        if (assignedTableModel == null) {
            // A lock change moves consoles between the two lists, so this listener also refreshes
            // the allow-all button from availableTableModel.
            assignedTableModel = new LockedTableModel(getConfigDataModel(), getObjectReference());
            assignedTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(final TableModelEvent e) {
                    if (getObject() != null) {
                        getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0);
                        // The deny buttons follow the user's login-lock set itself rather than
                        // this table's row count.
                        if(getObject().getLoginLockConsoleDatas().isEmpty()) {
                            getDenySelectedAllButton().setEnabled(false);
                        }
                        getDenyAllButton().setEnabled(!getObject().getLoginLockConsoleDatas().isEmpty());
                    }
                }
            });
        }
        return assignedTableModel;
    }

    /**
     * Lists the active consoles that are not in the current user's login-lock set.
     */
    private final class AvailableTableModel extends AssignmentDataTableModel<ConsoleData> {

        private ConfigData configData;
        private ObjectReference<UserData> objectReference;
        private PropertyChangeListener listener;

        AvailableTableModel(TeraConfigDataModel configDataModel, ObjectReference<UserData> objectReference) {
            this.configData = configDataModel.getConfigData();
            this.objectReference = objectReference;
            // One listener instance is kept in a field so that destroy can unregister exactly it
            // under the same four property names.
            configDataModel.addPropertyChangeListener(
                    Arrays.asList(new String[]{
                        "UserData.LoginLock", 
                        "ConsoleData.ID",
                        "ConsoleData.Name", 
                        "ConsoleData.Status"}), listener = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            // ignore if no user data is selected :
                            if (null == getSelectedItem()) {return;}
                            
                            // An indexed LoginLock event refreshes the table only when its index
                            // equals the current user's OId: for example, index 5 with OId 5
                            // rebuilds, while OId 7 ignores it. Console ID, name and status events
                            // always rebuild.
                            if ("UserData.LoginLock".equals(evt.getPropertyName()) 
                                    && (evt instanceof IndexedPropertyChangeEvent)) {
                                IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) evt;
                                if (ipce.getIndex() == getSelectedItem().getOId()) {
                                    setDataCollection(getDataCollection());
                                }
                            } else {
                                setDataCollection(getDataCollection());
                            }
                        }
                    });
        }

        @Override
        public void destroy() {
            super.destroy();
            // Unregistering uses the same four property names as the registration in the
            // constructor; the listener is then dropped.
            if (getConfigDataModel() != null) {
                getConfigDataModel().removePropertyChangeListener(Arrays.asList(new String[]{
                    "UserData.LoginLock",
                    "ConsoleData.ID",
                    "ConsoleData.Name",
                    "ConsoleData.Status"}
                ), listener);
                listener = null;
            }
            // Clearing the references means the model can no longer compute rows after destroy.
            configData = null;
            objectReference = null;
        }

        private UserData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * With no user, the result is an empty list. Otherwise active consoles A, B and C with B
         * locked give A and C, since removeAll drops every element equal to a locked console.
         */
        private List<ConsoleData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }
            
            final List<ConsoleData> availables = new ArrayList<>();
            availables.addAll(configData.getConfigDataManager().getActiveConsoles());
            availables.removeAll(getSelectedItem().getLoginLockConsoleDatas());

            return availables;
        }

        @Override
        protected Object getValueAtImpl(final List<ConsoleData> dataCollection, final int rowIDX, final int columnIDX) {
            // A row index at or past the list size yields null instead of throwing, and the column
            // index is not used, so every column returns the whole ConsoleData.
            return (rowIDX < dataCollection.size()) ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            // A full rebuild from the current user and the active consoles.
            setDataCollection(getDataCollection());
        }
    }
    
    /**
     * Lists the consoles in the current user's login-lock set, refreshed by the same property
     * events as AvailableTableModel.
     */
    private final class LockedTableModel extends AssignmentDataTableModel<ConsoleData> {

        private ObjectReference<UserData> objectReference;
        private PropertyChangeListener listener;

        LockedTableModel(TeraConfigDataModel configDataModel, ObjectReference<UserData> objectReference) {
            this.objectReference = objectReference;
            configDataModel.addPropertyChangeListener(
                    Arrays.asList(new String[]{
                        "UserData.LoginLock", 
                        "ConsoleData.ID",
                        "ConsoleData.Name", 
                        "ConsoleData.Status"}), listener = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            // ignore if no user data is selected :
                            if (null == getSelectedItem()) {return;}
                            
                            // The same filter as AvailableTableModel: indexed LoginLock events
                            // count only when they concern the current user's OId, and the console
                            // property events always rebuild.
                            if ("UserData.LoginLock".equals(evt.getPropertyName()) 
                                    && (evt instanceof IndexedPropertyChangeEvent)) {
                                IndexedPropertyChangeEvent ipce = (IndexedPropertyChangeEvent) evt;
                                if (ipce.getIndex() == getSelectedItem().getOId()) {
                                    setDataCollection(getDataCollection());
                                }
                            } else {
                                setDataCollection(getDataCollection());
                            }
                        }
                    });
        }

        @Override
        public void destroy() {
            super.destroy();
            // The listener is removed only when getConfigDataModel returns a model, and the four
            // names must match those used at registration.
            if (getConfigDataModel() != null) {
                getConfigDataModel().removePropertyChangeListener(Arrays.asList(new String[]{
                    "UserData.LoginLock",
                    "ConsoleData.ID",
                    "ConsoleData.Name",
                    "ConsoleData.Status"}
                ), listener);
                listener = null;
            }
            objectReference = null;
        }

        private UserData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * With no user, the table is empty. Otherwise the lock set is copied into a new list, so
         * the table holds its own list rather than the collection returned by
         * getLoginLockConsoleDatas.
         */
        private List<ConsoleData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }
            
            final List<ConsoleData> locked = new ArrayList<>();
            locked.addAll(getSelectedItem().getLoginLockConsoleDatas());

            return locked;
        }

        @Override
        protected Object getValueAtImpl(final List<ConsoleData> dataCollection, final int rowIDX, final int columnIDX) {
            // As in AvailableTableModel, an out-of-range row gives null and the column is ignored.
            return (rowIDX < dataCollection.size()) ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }
    }
    
}
