/*
 * Shows two tables for one console: active users who have a login lock on it, and active users who
 * do not. The add and remove actions set or clear each chosen user's login lock for that console.
 * Each inner table model rebuilds its list from the config data manager's active users when a
 * login-lock or console ID, name or status property event arrives. Each model registers its
 * listener when built and drops it in destroy, which removeNotify calls. Table listeners set the
 * enabled state of the allow and deny buttons from row counts and lock data.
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.NbBundle;

/**
 * The panel edits a ConsoleData object, and the entries it lists and moves are UserData items.
 */
public class UserLoginLockPanel extends AbstractAssignmentPanel<ConsoleData, UserData> {

    /**
     * Both table models are created on first use by their getters and destroyed in removeNotify.
     */
    private AssignmentDataTableModel<UserData> availableTableModel;
    private AssignmentDataTableModel<UserData> assignedTableModel;

    public UserLoginLockPanel(final TeraConfigDataModel configDataModel, ObjectReference<ConsoleData> objectReference, final Class<? extends UserData> clazz) {
        super(configDataModel, objectReference, clazz, false, false);
    }

    /**
     * The assigned side lists users whose login is locked on the console; the available side lists
     * users whose login is allowed.
     */
    @Override
    protected String getAssignmentLabel() {
        return NbBundle.getMessage(UserLoginLockPanel.class, "UserLoginLockPanel.locked.login"); //NOI18N
    }

    @Override
    protected String getAvailableLabel() {
        return NbBundle.getMessage(UserLoginLockPanel.class, "UserLoginLockPanel.allowed.login"); //NOI18N
    }

    @Override
    protected String getInfoLabel() {
        return null;
    }

    @Override
    public void removeNotify() {
        // The superclass runs first, then both models are destroyed so their property listeners
        // come off the config data model.
        super.removeNotify();
        availableTableModel.destroy();
        assignedTableModel.destroy();
    }

    @Override
    protected void performActionRemoveAll(final ActionEvent ae) {
        // clone the data to avoid a concurrent modification exception
        final int rows = ((javax.swing.JTable) getViewAssigned().getComponent()).getRowCount();

        final List<UserData> newAssigned = new ArrayList<UserData>();
        for (int row = 0; row < rows; row++) {
            newAssigned.add((UserData) ((javax.swing.JTable) getViewAssigned().getComponent()).getValueAt(row, -1));
        }

        // The console's current threshold is saved so it can be restored after the loop; the lock
        // changes are made at THRESHOLD_UI_LOCAL_CHANGES.
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

        for (UserData userData : newAssigned) {
            userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            userData.setLoginLock(getObject(), false);
            // Each user is reset to the console's saved threshold, not to the user's own earlier
            // value.
            userData.setThreshold(oldThreshold);
            // This marks the console as internally changed once for each user whose lock is
            // cleared.
            getObject().setInternalChange(true);
        }

        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveSelected(final ActionEvent ae) {
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        // The selected items come straight from the assigned view, and each one has its lock on
        // this console cleared.
        for (UserData userData : getViewAssigned().getSelectedItems()) {
            userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            userData.setLoginLock(getObject(), false);
            userData.setThreshold(oldThreshold);
            getObject().setInternalChange(true);
        }
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionAddSelected(final ActionEvent ae) {
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        for (UserData userData : getViewAvailable().getSelectedItems()) {
            userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            // Passing true locks the user's login on this console, so the next model refresh moves
            // the user to the locked table.
            userData.setLoginLock(getObject(), true);
            userData.setThreshold(oldThreshold);
            getObject().setInternalChange(true);
        }
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionAddAll(final ActionEvent ae) {
        // clone the data to avoid a concurrent modification exception
        final int rows = ((JTable) getViewAvailable().getComponent()).getRowCount();

        final List<UserData> newAvailable = new ArrayList<UserData>();
        for (int row = 0; row < rows; row++) {
            newAvailable.add((UserData) ((JTable) getViewAvailable().getComponent()).getValueAt(row, -1));
        }

        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        for (UserData userData : newAvailable) {
            userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            userData.setLoginLock(getObject(), true);
            userData.setThreshold(oldThreshold);
            getObject().setInternalChange(true);
        }
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected AssignmentDataTableModel<UserData> getAvailableTableModel() {
        // The model is built on the first call, and its row-change listener is attached once.
        if (availableTableModel == null) {
            availableTableModel = new AvailableTableModel(getConfigDataModel(), getObjectReference());
            availableTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() != null) {
                        // With 0 rows, allow-selected is disabled and allow-all is disabled too;
                        // with 3 rows, allow-all is enabled and allow-selected is left as it was.
                        if (availableTableModel.getRowCount() <= 0) {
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
    protected AssignmentDataTableModel<UserData> getAssignedTableModel() {
        if (assignedTableModel == null) {
            assignedTableModel = new LockedTableModel(getConfigDataModel(), getObjectReference());

            assignedTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    // The model is gone once the panel was removed; the tables are then emptied.
                    if (getObject() != null && getConfigDataModel() != null) {
                        getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0);
                        boolean enabled = false;
                        // The deny buttons are enabled only if at least one active user has this
                        // console in its login-lock set; this is checked in the data manager, not
                        // in the table rows.
                        Collection<UserData> users = getConfigDataModel().getConfigDataManager().getActiveUsers();
                        for (UserData userData : users) {
                            if (userData.getLoginLockConsoleDatas().contains(getObject())) {
                                enabled = true;
                                break;
                            }
                        }
                        getDenySelectedAllButton().setEnabled(enabled);
                        getDenyAllButton().setEnabled(enabled);
                    }
                }
            });
        }
        return assignedTableModel;
    }

    /**
     * Lists the active users that do not have the referenced console in their login-lock set.
     */
    private final class AvailableTableModel extends AssignmentDataTableModel<UserData> {

        private ConfigData configData;
        private ObjectReference<ConsoleData> objectReference;
        private PropertyChangeListener listener;

        AvailableTableModel(TeraConfigDataModel configDataModel, ObjectReference<ConsoleData> objectReference) {
            super();
            this.configData = configDataModel.getConfigData();
            this.objectReference = objectReference;
            configDataModel.addPropertyChangeListener(Arrays.asList(
                    "UserData.LoginLock",
                    "ConsoleData.ID",
                    "ConsoleData.Name",
                    "ConsoleData.Status"
            ), listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Events are ignored while the reference holds no console, so the table keeps
                    // its last list.
                    if (null == getSelectedItem()) {
                        return;
                    }
                    setDataCollection(getDataCollection());
                }
            });
        }

        @Override
        public void destroy() {
            super.destroy();
            // The listener is removed with the same four property names it was registered under,
            // but only while the panel still has a config data model.
            if (UserLoginLockPanel.this.getConfigDataModel() != null) {
                UserLoginLockPanel.this.getConfigDataModel().removePropertyChangeListener(Arrays.asList(
                    "UserData.LoginLock",
                    "ConsoleData.ID",
                    "ConsoleData.Name",
                    "ConsoleData.Status"
                ), listener);
                listener = null;
            }
            configData = null;
            objectReference = null;
        }

        private ConsoleData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * Starts from all active users and removes each one that locks the selected console; for
         * example, with users A, B and C, where only B locks it, the result is [A, C].
         */
        private List<UserData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            List<UserData> availables = new ArrayList<UserData>();
            // get all
            availables.addAll(configData.getConfigDataManager().getActiveUsers());
            // remove locked
            Collection<UserData> users = configData.getConfigDataManager().getActiveUsers();
            for (UserData userData : users) {
                if (userData.getLoginLockConsoleDatas().contains(getSelectedItem())) {
                    availables.remove(userData);
                }
            }

            return availables;
        }

        @Override
        protected Object getValueAtImpl(List<UserData> dataCollection, int rowIDX, int columnIDX) {
            // The column is ignored, and a row index past the end gives null.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }
    }

    /**
     * Lists the active users whose login-lock set contains the referenced console, which is the
     * complement of AvailableTableModel's list.
     */
    private final class LockedTableModel extends AssignmentDataTableModel<UserData> {

        private ConfigData configData;
        private ObjectReference<ConsoleData> objectReference;
        private PropertyChangeListener listener;

        LockedTableModel(TeraConfigDataModel configDataModel, ObjectReference<ConsoleData> objectReference) {
            super();
            this.configData = configDataModel.getConfigData();
            this.objectReference = objectReference;
            configDataModel.addPropertyChangeListener(Arrays.asList(
                    "UserData.LoginLock",
                    "ConsoleData.ID",
                    "ConsoleData.Name",
                    "ConsoleData.Status"
            ), listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (null == getSelectedItem()) {
                        return;
                    }
                    setDataCollection(getDataCollection());
                }
            });
        }

        @Override
        public void destroy() {
            // Unregistration runs before the fields are cleared and before the base destroy, using
            // the property list given at registration.
            if (UserLoginLockPanel.this.getConfigDataModel() != null) {
                UserLoginLockPanel.this.getConfigDataModel().removePropertyChangeListener(Arrays.asList(
                    "UserData.LoginLock",
                    "ConsoleData.ID",
                    "ConsoleData.Name",
                    "ConsoleData.Status"
                ), listener);
                listener = null;
            }
            configData = null;
            objectReference = null;
            super.destroy();
        }

        private ConsoleData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * With active users A, B and C, where only B locks the console, this returns [B]; it
         * returns an empty list when no console is referenced.
         */
        private List<UserData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            List<UserData> locked = new ArrayList<UserData>();
            Collection<UserData> users = configData.getConfigDataManager().getActiveUsers();
            for (UserData userData : users) {
                if (userData.getLoginLockConsoleDatas().contains(getSelectedItem())) {
                    locked.add(userData);
                }
            }
            return locked;
        }

        @Override
        protected Object getValueAtImpl(List<UserData> dataCollection, int rowIDX, int columnIDX) {
            // The column is ignored, and a row index past the end gives null, the same as in the
            // available model.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }
    }

}
