/*
 * Two-table editor that assigns active users to the layout held by an object reference. The
 * available model lists active users the layout does not yet hold, and the assigned model lists
 * the layout's own users; both rebuild whenever the config data model reports a user name, user
 * status or layout-user change. The add and remove actions change the layout's user set under a
 * temporary UI-local threshold and then put the old threshold back. Both models are created lazily
 * by their getters, keep the action buttons in step through table listeners, and are destroyed in
 * removeNotify.
 */
package de.welberen.draco.tera.control.web.userassignment;

import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;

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

/**
 * Panel to assign users to a layout.
 */
public class UserAssignmentPanel extends AbstractAssignmentPanel<LayoutData, UserData> {

    /**
     * Created on first request by the getter and reset to null in removeNotify, so a later request
     * builds a fresh model with fresh listeners.
     */
    private AssignmentDataTableModel<UserData> availableTableModel;
    private AssignmentDataTableModel<UserData> assignedTableModel;

    public UserAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<LayoutData> objectReference) {
        super(configDataModel, objectReference, UserData.class, false, false);
    }

    @Override
    protected String getAssignmentLabel() {
        return Bundle.UserAssignmentPanel_assigned();
    }

    @Override
    protected String getAvailableLabel() {
        return Bundle.UserAssignmentPanel_available();
    }

    @Override
    protected AssignmentDataTableModel<UserData> getAvailableTableModel() {
        if (availableTableModel == null) {
            availableTableModel = new AvailableTableModel(getConfigDataModel(), getObjectReference());
            // Keeps the "allow all" button enabled only while rows remain; this listener only ever
            // disables the "allow selected" button, never enables it.
            availableTableModel.addTableModelListener(new TableModelListener() {

                @Override
                public void tableChanged(final TableModelEvent e) {
                    // With no layout selected the buttons are left as they are.
                    if (getObject() == null) {
                        return;
                    }

                    if (availableTableModel.getRowCount() <= 0) {
                        getAllowSelectedAllButton().setEnabled(false);
                    }

                    getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0);
                }
            });
        }

        return availableTableModel;
    }

    @Override
    protected AssignmentDataTableModel<UserData> getAssignedTableModel() {
        if (assignedTableModel == null) {
            assignedTableModel = new AssignedTableModel(getConfigDataModel(), getObjectReference());
            assignedTableModel.addTableModelListener(new TableModelListener() {

                @Override
                public void tableChanged(final TableModelEvent e) {
                    if (getObject() == null) {
                        return;
                    }
                    // A change in the assigned list also changes what is available, so the "allow
                    // all" button is re-evaluated here too.
                    getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0);
                    // The deny buttons are enabled only if at least one active user belongs to the
                    // layout; for example, layout users {A, B} with active users {B} enables them,
                    // while active users {C} disables them.
                    boolean enabled = false;
                    Collection<UserData> users = getConfigDataModel().getConfigDataManager().getActiveUsers();
                    for(UserData userData : users) {
                        if(getObject().getUserDatas().contains(userData)) {
                            enabled = true;
                            break;
                        }
                    }
                    getDenySelectedAllButton().setEnabled(enabled);
                    getDenyAllButton().setEnabled(enabled);
                }
            });
        }

        return assignedTableModel;
    }

    /**
     * Releases the models' property listeners when the panel leaves its container, and nulls the
     * fields so the getters rebuild them if it is shown again.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        availableTableModel.destroy();
        assignedTableModel.destroy();
        availableTableModel = null;
        assignedTableModel = null;
    }


    @Override
    protected void performActionRemoveSelected(final java.awt.event.ActionEvent ae) {
        // Each removal runs under THRESHOLD_UI_LOCAL_CHANGES, and the layout's previous threshold
        // is restored once all selected users are removed.
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        for(UserData userData : getViewAssigned().getSelectedItems()) {
            getObject().removeUserData(userData);
        }
        getObject().setThreshold(oldThreshold);
    }
    
    @Override
    protected void performActionRemoveAll(final java.awt.event.ActionEvent ae) {
        // All rows are copied into a list before any removal, so the loop does not depend on table
        // rows that a refresh triggered by the removals could change.
        final int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();
        final List<UserData> newAssigned = new ArrayList<>();

        for (int row = 0; row < rows; ++row) {
            // Column -1 still yields the row's UserData because the models' getValueAtImpl ignores
            // the column index and returns the whole row object.
            newAssigned.add((UserData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1));
        }
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        for(UserData userData : newAssigned) {
            getObject().removeUserData(userData);
        }
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionAddSelected(ActionEvent ae) {
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        for(UserData userData : getViewAvailable().getSelectedItems()) {
            getObject().addUserData(userData);
        }
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionAddAll(ActionEvent ae) {
        // Same snapshot-then-change pattern as performActionRemoveAll, applied to the available
        // table and adding each user to the layout.
        final int rows = ((JTable) getViewAvailable().getComponent()).getRowCount();
        final List<UserData> newAvailable = new ArrayList<>();

        for (int row = 0; row < rows; ++row) {
            newAvailable.add((UserData) ((JTable) getViewAvailable().getComponent()).getValueAt(row, -1));
        }
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
        for(UserData userData : newAvailable) {
            getObject().addUserData(userData);
        }
        getObject().setThreshold(oldThreshold);
    }

    /**
     * Rows are the active users not yet assigned to the selected layout.
     */
    private final class AvailableTableModel extends AssignmentDataTableModel<UserData> {

        private ConfigData configData;
        private ObjectReference<LayoutData> objectReference;
        private PropertyChangeListener listener;

        AvailableTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<LayoutData> objectReference) {
            this.configData = configDataModel.getConfigData();
            this.objectReference = objectReference;
            // The listener is kept in a field so destroy can unregister the same instance under
            // the same three property names.
            configDataModel.addPropertyChangeListener(Arrays.asList("UserData.Name", "UserData.Status", "LayoutData.User"), listener = new PropertyChangeListener() {

                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    // Without a selected layout the current rows are kept rather than being
                    // rebuilt as an empty list.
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
            if (getConfigDataModel() != null) {
                getConfigDataModel().removePropertyChangeListener(Arrays.asList("UserData.Name", "UserData.Status", "LayoutData.User"), listener);
                listener = null;
            }
            this.configData = null;
            this.objectReference = null;
        }

        private LayoutData getSelectedItem() {
            return objectReference.getObject();
        }

        @Override
        protected Object getValueAtImpl(final List<UserData> dataCollection, final int rowIDX, final int columnIDX) {
            // A row index past the end of the list yields null instead of throwing.
            return (rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null);
        }
        
        private List<UserData> getDataCollection() {
            // Without a selected layout the table is empty.
            if (getSelectedItem() == null) {
                return Collections.<UserData>emptyList();
            }
            // Starts from all active users and drops each one the layout already holds; for
            // example, active {A, B, C} and layout users {B, D} give {A, C}.
            final List<UserData> availables = new ArrayList<>();
            availables.addAll(configData.getConfigDataManager().getActiveUsers());
            Collection<UserData> users = configData.getConfigDataManager().getActiveUsers();
            for(UserData userData : users) {
                if(getSelectedItem().getUserDatas().contains(userData)) {
                    availables.remove(userData);
                }
            }
            return availables;
        }
        
        @Override
        public void update() {
            this.setDataCollection(getDataCollection());
        }
    }
    
    /**
     * Rows are the selected layout's own users, whether or not they are active.
     */
    private final class AssignedTableModel extends AssignmentDataTableModel<UserData> {
        private ObjectReference<LayoutData> objectReference;
        private PropertyChangeListener listener;
        AssignedTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<LayoutData> objectReference) {
            this.objectReference = objectReference;
            configDataModel.addPropertyChangeListener(Arrays.asList("UserData.Name", "UserData.Status", "LayoutData.User"), listener = new PropertyChangeListener() {

                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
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
            if (getConfigDataModel() != null) {
                getConfigDataModel().removePropertyChangeListener(Arrays.asList("UserData.Name", "UserData.Status", "LayoutData.User"), listener);
                listener = null;
            }
            this.objectReference = null;
        }

        private LayoutData getSelectedItem() {
            return objectReference.getObject();
        }

        @Override
        protected Object getValueAtImpl(final List<UserData> dataCollection, final int rowIDX, final int columnIDX) {
            return (rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null);
        }
        
        /**
         * Without a selected layout the table is empty.
         */
        private List<UserData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.<UserData>emptyList();
            }
            // The layout's user collection is copied, so the table's rows are a separate list from
            // the layout's own collection.
            return new ArrayList<UserData>(getSelectedItem().getUserDatas());
        }
        
        @Override
        public void update() {
            this.setDataCollection(getDataCollection());
        }
        
    }
}
