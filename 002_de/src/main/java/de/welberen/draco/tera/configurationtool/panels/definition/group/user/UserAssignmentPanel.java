/*
 * Two-table assignment view that moves users into and out of the group held by the object
 * reference. The available table lists users and groups that may join the group, and the assigned
 * table lists those whose group data is the selected group; both models rebuild their lists when
 * the config data model reports a change to one of the listed user properties. The four button
 * actions and both drop handlers change membership through addUser and removeUser, which set or
 * clear a user's group data. Around each edit the group's threshold is lowered to the local-UI
 * level and restored only after the group is flagged as internally changed.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.group.user;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.IconCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.configurationtool.panels.assignment.DataTransferHandler;
import de.welberen.draco.tera.configurationtool.panels.assignment.OidDataFlavor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Both type parameters are UserData: the edited object is a group, and the rows are active users
 * or groups.
 */
public class UserAssignmentPanel extends AbstractAssignmentPanel<UserData, UserData> {

    /**
     * Created lazily by the getters below; the assigned model's listener also reads the available
     * model's row count.
     */
    private UserAvailableTableModel availableTableModel;
    private UserAssignedTableModel assignedTableModel;
    
    /**
     * The two false flags go to the base class as they stand. When the views are JTables their
     * transfer handlers are replaced, so a drop on the available table unassigns users and a drop
     * on the assigned table assigns them.
     */
    public UserAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<UserData> objectReference) {
        super(configDataModel, objectReference, UserData.class, false, false);
        
        if (getViewAvailable() != null) {
            if (getViewAvailable().getComponent() instanceof JTable) {
                final JTable table = (JTable) getViewAvailable().getComponent();
                table.setTransferHandler(new AvailableTransferHandler());
            }
        }
        if (getViewAssigned() != null) {
            if (getViewAssigned().getComponent() instanceof JTable) {
                final JTable table = (JTable) getViewAssigned().getComponent();
                table.setTransferHandler(new AssignTransferHandler());
            }
        }
    }

    @Override
    public void removeNotify() {
        // Both models are destroyed after the base class's removeNotify, and destroy also clears
        // each model's references to the config data and the object reference.
        super.removeNotify();
        
        assignedTableModel.destroy();
        availableTableModel.destroy();
    }
    
    @Override
    protected String getAssignmentLabel() {
        return NbBundle.getMessage(UserAssignmentPanel.class, "UserAssignmentPanel.labelAssigned.text");
    }
    
    @Override
    protected String getAvailableLabel() {
        return NbBundle.getMessage(UserAssignmentPanel.class, "UserAssignmentPanel.labelAvailable.text");
    }
    
    @Override
    protected ListSelectionListener createAvailableSelectionEnabledListener() {
        return new AvailableSelectionEnabledListener();
    }
    
    @Override
    protected boolean isAssignedRowHeaderVisible() {
        return true;
    }

    /**
     * Layout hooks for the base class: one grid row for the button panel and one for the assigned
     * view.
     */
    @Override
    protected int getButtonPanelGridHeight() {
        return 1;
    }
    
    @Override
    protected int getViewAssignedGridHeight() {
        return 1;
    }
    
    /**
     * Null is ignored. Example: a group with OId 4 stores 5 on its members. The user's threshold
     * is lowered only for the setGroupData call and is then put back.
     */
    private void addUser(UserData userData) {
        if (userData != null) {
            final Threshold userrOldThreshold = userData.getThreshold();
            userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
            // Setting the group data is what makes the user show up in the assigned list, since
            // UserAssignedTableModel keeps every user whose group data equals the selected group.
            userData.setGroupData(getObject());
            userData.setThreshold(userrOldThreshold);
        }
    }
    
    private void removeUser(UserData userData) {
        if (userData != null) {
            final Threshold userrOldThreshold = userData.getThreshold();
            userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
            // A null group data is one of the conditions UserAvailableTableModel needs before it
            // lists the user as available again.
            userData.setGroupData(null);
            userData.setThreshold(userrOldThreshold);
        }
    }
    
    @Override
    protected void performActionAddAll(final ActionEvent ae) {
        // Every row of the available table is read into a list before anything changes, so the add
        // loop does not read a table whose rows may change as users are assigned. Column -1 is
        // passed because getValueAtImpl ignores the column and returns the row's UserData.
        int rows = ((JTable) getViewAvailable().getComponent()).getRowCount();
        final List<UserData> newAssigned = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            newAssigned.add((UserData) ((JTable) getViewAvailable().getComponent()).getValueAt(row, -1));
        }
        
        final Threshold oldThreshold = getObject().getThreshold();
        // The group's threshold stays lowered until setInternalChange(true) has been called, and
        // then the saved value is put back.
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        for (UserData userData : newAssigned) {
            addUser(userData);
        }
        
        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }
    
    @Override
    protected void performActionRemoveAll(final ActionEvent ae) {
        int rows = ((JTable)getViewAssigned().getComponent()).getRowCount();
        
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        
        // Rows are walked from the last to the first, so indices not yet read stay valid if the
        // table shrinks as each user is removed.
        for (int row = rows-1; row >= 0 ; row--) {
            UserData userData = (UserData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1);
            removeUser(userData);
        }

        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }
    
    @Override
    protected void performActionAddSelected(final ActionEvent ae) {
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        // Each selected item goes through addUser, which skips null.
        for (UserData userData : getViewAvailable().getSelectedItems()) {
            addUser(userData);
        }

        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }
    
    @Override
    protected void performActionRemoveSelected(final ActionEvent ae) {
        final Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
        
        for (UserData userData : getViewAssigned().getSelectedItems()) {
            removeUser(userData);
        }
        
        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }
    
    @Override
    protected AssignmentDataTableModel<UserData> getAvailableTableModel() {
        // Created once and cached. The listener disables the add-selected button when the table
        // has no rows and keeps add-all enabled only when rows exist and the group's
        // isStatusAdSync is false. For example, 0 rows disables both buttons, and 3 rows with
        // isStatusAdSync true disables add-all and leaves add-selected alone. Add-selected is
        // re-enabled only by AvailableSelectionEnabledListener.
        if (null == availableTableModel) {
            availableTableModel = new UserAvailableTableModel(getConfigDataModel(), getObjectReference());
            availableTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() != null) {
                        if (availableTableModel.getRowCount() <= 0) {
                            getAllowSelectedAllButton().setEnabled(false);
                        }
                        getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0 && !getObject().isStatusAdSync());
                    }
                }
            });
        }
        return availableTableModel;
    }
    
    @Override
    protected AssignmentDataTableModel<UserData> getAssignedTableModel() {
        // The listener also refreshes the add-all button from the available model's row count.
        if (null == assignedTableModel) {
            assignedTableModel = new UserAssignedTableModel(getConfigDataModel(), getObjectReference());
            assignedTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() != null) {
                        getAllowAllButton().setEnabled(availableTableModel.getRowCount() > 0 && !getObject().isStatusAdSync());
                        
                        // Emptiness is worked out by scanning all active users and groups, not
                        // from this model's row count, and only non-group members count. A group
                        // that holds only subgroups is therefore treated as empty, and both remove
                        // buttons end up disabled.
                        boolean isEmpty = true;
                        for (UserData user : getConfigDataModel().getConfigDataManager().getActiveUsersAndGroups()) {
                            if (!user.isStatusGroup() && getObject().equals(user.getGroupData())) {
                                isEmpty = false;
                                break;
                            }
                        }

                        if (isEmpty) {
                            getDenySelectedAllButton().setEnabled(false);
                        }
                        
                        getDenyAllButton().setEnabled(!isEmpty && !getObject().isStatusAdSync());
                    }
                }
            });
        }
        return assignedTableModel;
    }

    @Override
    protected TableColumnModel getAvailableColumnModel() {
        // Three columns: a fixed 40-pixel icon column, the ID formatted by IdObjectTransformer
        // with 5, and the name. Every cell holds the row's UserData, and each renderer's
        // transformer picks what to show.
        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
        final IconCellRenderer iconRenderer = new IconCellRenderer();
        iconRenderer.setObjectTransformer(IconTransformer.INSTANCE);
        TableColumn iconColumn = CommonTableUtility.createColumn(getAvailableTableModel(), 0, iconRenderer);
        iconColumn.setMinWidth(40);
        iconColumn.setMaxWidth(40);
        columnModel.addColumn(iconColumn);
        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 1, idRenderer));
        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 2, nameRenderer));
        
        return columnModel;
    }

    @Override
    protected TableColumnModel getAssignedColumnModel() {
        // Same icon, ID and name layout as the available columns.
        final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
        final IconCellRenderer iconRenderer = new IconCellRenderer();
        iconRenderer.setObjectTransformer(IconTransformer.INSTANCE);
        TableColumn iconColumn = CommonTableUtility.createColumn(getAvailableTableModel(), 0, iconRenderer);
        iconColumn.setMinWidth(40);
        iconColumn.setMaxWidth(40);
        columnModel.addColumn(iconColumn);
        final AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 1, idRenderer));
        final AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 2, nameRenderer));
        
        return columnModel;
    }
    
    /**
     * Lists the candidate members for the selected group; the list is rebuilt by update and by the
     * property listener.
     */
    private static final class UserAvailableTableModel extends AssignmentDataTableModel<UserData> {
        private static final String[] COLUMN_NAMES = {"UserAvailableTableModel.column.icon.text", "UserAvailableTableModel.column.id.text", "UserAvailableTableModel.column.name.text"};

        private ConfigData configData;
        private ObjectReference<UserData> objectReference;

        public UserAvailableTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<UserData> objectReference) {
            super();
            this.configData = configDataModel.getConfigData();
            this.objectReference = objectReference;
            // The listener returns early once destroy has cleared the reference or while no group
            // is selected, so a destroyed model is never rebuilt.
            configDataModel.addPropertyChangeListener(
                    Arrays.asList(new String[]{ "UserData.ID", "UserData.Name", "UserData.Group", "UserData.Status.Group", "UserData.Status" }),
                    new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (null == UserAvailableTableModel.this.objectReference || null == getSelectedItem()) {
                        return;
                    }
                    setDataCollection(getDataCollection());
                }
            });
        }

        @Override
        public void destroy() {
            super.destroy();
            configData = null;
            objectReference = null;
        }
        
        private UserData getSelectedItem() {
            return objectReference.getObject();
        }

        private List<UserData> getDataCollection() {
            final List<UserData> availableUsersAndGroups = new ArrayList<>();
            
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }
            
            // Holds OId + 1 of every group that is the parent of an active user group; the same +
            // 1 is added on the user side below, so the two values can be compared directly.
            List<Integer> usedGroupOIDs = new ArrayList<>();
            for (UserData group : configData.getConfigDataManager().getActiveUserGroups()) {
                if (group.getGroupData() != null) usedGroupOIDs.add(group.getGroupData().getOId() + 1);
            }
            
            for (UserData user : configData.getConfigDataManager().getActiveUsersAndGroups()) {
                // A user is available only if its isStatusAdSync and hasRightLDAP match the
                // selected group, it has no group at all, it is not the parent of a group, and it
                // is not the selected group itself. Example: group A with OId 7 is parent of group
                // B, so 8 is stored, and A is skipped because its 7 + 1 is 8. Users already in
                // this group also drop out because their group data is set.
                if (equalsGroup(getSelectedItem(), user) &&
                                user.getGroupData() == null &&
                                !usedGroupOIDs.contains(user.getOId()+1) &&
                                getSelectedItem().getOId() != user.getOId()) {
                    availableUsersAndGroups.add(user);
                }
            }
                        
            return availableUsersAndGroups;
        }

        private boolean equalsGroup(UserData selectedItem, UserData user) {
            // Each pair of implications forms an equality, so this is true exactly when
            // isStatusAdSync and hasRightLDAP each have the same value on both objects. Example: a
            // synced group and an unsynced user fail the first pair.
            return ((selectedItem.isStatusAdSync() || !user.isStatusAdSync()) &&
                        (!selectedItem.isStatusAdSync() || user.isStatusAdSync())) &&
                        ((selectedItem.hasRightLDAP() || !user.hasRightLDAP()) &&
                        (!selectedItem.hasRightLDAP() || user.hasRightLDAP()));
        }
        
        @Override
        public String getColumnName(int columnIDX) {
            return NbBundle.getMessage(UserAvailableTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(List<UserData> dataCollection, int rowIDX, int columnIDX) {
            // Column index unused: every cell is the whole UserData, and the column's renderer
            // turns it into icon, ID or name. Rows past the end give null.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }
    }

    /**
     * Lists every active user or group whose group data equals the selected group, subgroups
     * included.
     */
    private static final class UserAssignedTableModel extends AssignmentDataTableModel<UserData> {
        private static final String[] COLUMN_NAMES = {"UserAssignedTableModel.column.icon.text", "UserAssignedTableModel.column.id.text", "UserAssignedTableModel.column.name.text"};
        
        private ObjectReference<UserData> objectReference;
        private TeraConfigDataModel model;

        public UserAssignedTableModel(final TeraConfigDataModel configDataModel, final ObjectReference<UserData> objectReference) {
            super();
            this.model = configDataModel;
            this.objectReference = objectReference;
            configDataModel.addPropertyChangeListener(
                    Arrays.asList(new String[]{ "UserData.ID", "UserData.Name", "UserData.Group", "UserData.Status.Group", "UserData.Status" }),
                     new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Same early return as the available model: nothing is rebuilt after destroy
                    // or while no group is selected.
                    if (null == UserAssignedTableModel.this.objectReference || null == getSelectedItem()) {
                        return;
                    }
                    setDataCollection(getDataCollection());
                }
            });
        }
        
        @Override
        public void destroy() {
            super.destroy();
            this.model = null;
            this.objectReference = null;
        }
        
        private UserData getSelectedItem() {
            return objectReference.getObject();
        }
    
        private List<UserData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }
            
            final List<UserData> assignedUser = new ArrayList<>();
            for (UserData user : model.getConfigDataManager().getActiveUsersAndGroups()) {
                // The call runs on the selected group, so users without a group pass null to
                // equals.
                if (getSelectedItem().equals(user.getGroupData())) {
                    assignedUser.add(user);
                }
            }

            return assignedUser;
        }

        @Override
        public String getColumnName(int columnIDX) {
            return NbBundle.getMessage(UserAssignedTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(List<UserData> dataCollection, int rowIDX, int columnIDX) {
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }
    }
    
    /**
     * Maps a UserData to the group icon when isStatusGroup is true and to the user icon otherwise;
     * any other value is returned unchanged. Both icons are loaded once, when the class is
     * initialised.
     */
    private static final class IconTransformer implements ObjectTransformer {
        private static final ImageIcon USER_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/panels/definition/group/user/resources/user.png", false);
        private static final ImageIcon GROUP_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/panels/definition/group/user/resources/group.png", false);

        public static final IconTransformer INSTANCE = new IconTransformer();
        
        @Override
        public Object transform(Object value) {
            if (value instanceof UserData) {
                if (UserData.class.cast(value).isStatusGroup()) {
                    return GROUP_ICON;
                } else {
                    return USER_ICON;
                }
            }
            return value;
        }
    }
    
    /**
     * Enables the add-selected button whenever the available view has a selection. The selection
     * model is captured in the constructor, so the available view must exist before this listener
     * is created.
     */
    private final class AvailableSelectionEnabledListener implements ListSelectionListener {

        private final ListSelectionModel selectionModel;
        
        public AvailableSelectionEnabledListener() {
            selectionModel = getViewAvailable().getSelectionModel();
        }
        
        @Override
        public void valueChanged(ListSelectionEvent e) {
            getAllowSelectedAllButton().setEnabled(!selectionModel.isSelectionEmpty());
        }
    }
    
    /**
     * A drop on the available table carries an array of user OIds, and each resolved user is
     * removed from its group. If the OIds cannot be read, false is returned before the group's
     * threshold is touched. OIds that resolve to no user reach removeUser as null and are skipped.
     */
    private final class AvailableTransferHandler extends DataTransferHandler {
        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            if (!canImport(support)) {
                return false;
            }
            
            final Transferable tansferable = support.getTransferable();

            final int[] oids;
            try {
                oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
            } catch (Exception e) {
                return false;
            }
            
            final Threshold oldThreshold = getObject().getThreshold();
            getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            
            for (int oid : oids) {
                final UserData userData = getConfigDataModel().getConfigDataManager().getUserData(oid);
                removeUser(userData);
            }

            getObject().setInternalChange(true);
            getObject().setThreshold(oldThreshold);

            return true;
        }
    }
    
    /**
     * A drop on the assigned table runs two passes over the dropped OIds: the first clears each
     * user's group data, and the second sets it to this group. An unreadable transfer returns
     * false with nothing changed.
     */
    private final class AssignTransferHandler extends DataTransferHandler {

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            if (!canImport(support)) {
                return false;
            }
            
            final Transferable tansferable = support.getTransferable();

            final int[] oids;
            try {
                oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
            } catch (Exception e) {
                return false;
            }
            
            final Threshold oldThreshold = getObject().getThreshold();
            getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            
            for (int oid : oids) {
                final UserData userData = getConfigDataModel().getConfigDataManager().getUserData(oid);
                removeUser(userData);
            }
            
            for (int oid : oids) {
                final UserData userData = getConfigDataModel().getConfigDataManager().getUserData(oid);
                addUser(userData);
            }

            getObject().setInternalChange(true);
            getObject().setThreshold(oldThreshold);
            
            return true;
        }
    }
    
}
