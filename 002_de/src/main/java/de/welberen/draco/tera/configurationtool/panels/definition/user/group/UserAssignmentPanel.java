/*
 * Lets the user put users and groups into the currently selected user group and take them out
 * again, using two tables: one lists candidates that may join and the other lists members. Both
 * tables get lazily created models that rebuild their rows from the configuration's active users
 * and groups whenever a watched UserData property changes. Button actions and drag-and-drop drops
 * all go through addUser and removeUser, which set or clear a user's group data. The selected
 * group's threshold is switched to the UI-local-changes level around each batch, and its
 * internal-change flag is raised afterwards. Listeners on the models and on the available
 * selection enable the add and remove buttons only when there is something to move and the group
 * is not AD-synced.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.user.group;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.renderer.IconCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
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
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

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
 * Both type parameters are UserData: the edited object is the group that users receive as group
 * data, and every table row is a user or a group.
 */
public class UserAssignmentPanel extends AbstractAssignmentPanel<UserData, UserData> {

    /**
     * Used only by the two transfer handlers to log a drop whose data could not be read.
     */
    private static final Logger LOG = Logger.getLogger(UserAssignmentPanel.class.getName());

    /**
     * Created on the first call to getAvailableTableModel and destroyed in removeNotify; the
     * listener installed on the assigned model also reads it.
     */
    private UserAvailableTableModel availableTableModel;
    /**
     * Created on the first call to getAssignedTableModel and destroyed in removeNotify.
     */
    private UserAssignedTableModel assignedTableModel;

    /**
     * Drag-and-drop handlers are installed only on views whose component is a JTable. A drop onto
     * the assigned table assigns the dragged users, and a drop onto the available table unassigns
     * them.
     */
    public UserAssignmentPanel(TeraConfigDataModel configDataModel, ObjectReference<UserData> objectReference) {
        super(configDataModel, objectReference, UserData.class, false, false);
        
        if (getViewAvailable() != null && getViewAvailable().getComponent() instanceof JTable) {
            JTable table = (JTable) getViewAvailable().getComponent();
            table.setTransferHandler(new UserAssignmentPanel.AvailableTransferHandler());
        }
        
        if (getViewAssigned() != null && getViewAssigned().getComponent() instanceof JTable) {
            JTable table = (JTable) getViewAssigned().getComponent();
            table.setTransferHandler(new UserAssignmentPanel.AssignTransferHandler());
        }        
    }

    @Override
    public void removeNotify() {
        // Neither field is null-checked here, so both models must already have been created
        // through their getters.
        super.removeNotify();
        
        // Destroy models explicitly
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

    @Override
    protected int getButtonPanelGridHeight() {
        return 1;
    }

    @Override
    protected int getViewAssignedGridHeight() {
        return 1;
    }

    @Override
    protected String getInfoLabel() {
        return null;
    }

    /**
     * Sets the user's group data to the selected group. The user's own threshold is switched to
     * the UI-local-changes level only for the setter and then restored, so the user keeps its
     * previous threshold. A null user is ignored.
     */
    private void addUser(UserData userData) {
        if (userData != null) {
            Threshold userOldThreshold = userData.getThreshold();
            userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
            userData.setGroupData(getObject());
            userData.setThreshold(userOldThreshold);
        }
    }

    /**
     * Counterpart of addUser with the same threshold handling. Clearing the group data takes the
     * user out of whatever group it was in, not only the selected one.
     */
    private void removeUser(UserData userData) {
        if (userData != null) {
            Threshold userOldThreshold = userData.getThreshold();
            userData.setThreshold(UserData.THRESHOLD_UI_LOCAL_CHANGES);
            userData.setGroupData(null);
            userData.setThreshold(userOldThreshold);
        }
    }
    
    @Override
    protected void performActionAddAll(ActionEvent ae) {
        // Every row of the available table is copied into a list before any group data changes, so
        // the assignments below cannot alter which rows get read.
        int rows = ((JTable) getViewAvailable().getComponent()).getRowCount();
        List<UserData> newAssigned = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            // getValueAtImpl ignores the column and returns the row's UserData, so column -1
            // yields the row object itself.
            newAssigned.add((UserData) ((JTable) getViewAvailable().getComponent()).getValueAt(row, -1));
        }

        // The group's threshold is swapped for the whole batch and restored at the end, with
        // setInternalChange(true) set just before the restore. Every add and remove path in this
        // class uses the same bracket.
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        for (UserData userData : newAssigned) {
            addUser(userData);
        }

        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);

    }

    @Override
    protected void performActionRemoveAll(ActionEvent ae) {
        int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();
      
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        // Rows are read from the live assigned table while users are removed, so the loop runs
        // from the last row down. If a removal shrinks the table, the rows still to be visited
        // keep their indices: with 3 rows it reads rows 2, 1, then 0.
        for (int row = rows - 1; row >= 0; row--) {
            UserData userData = (UserData) ((JTable) getViewAssigned().getComponent()).getValueAt(row, -1);
            removeUser(userData);
        }

        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionAddSelected(ActionEvent ae) {
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        // Only the rows selected in the available view are assigned. With an empty selection no
        // user changes, but the internal-change flag is still set.
        for (UserData userData : getViewAvailable().getSelectedItems()) {
            addUser(userData);
        }

        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);

    }

    @Override
    protected void performActionRemoveSelected(ActionEvent ae) {
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        // Only the rows selected in the assigned view are unassigned. Each one loses its group
        // data entirely.
        for (UserData userData : getViewAssigned().getSelectedItems()) {
            removeUser(userData);
        }

        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected AssignmentDataTableModel<UserData> getAvailableTableModel() {
        if (null == availableTableModel) {
            availableTableModel = new UserAvailableTableModel(getConfigDataModel(), getObjectReference());
            availableTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    // Button state is recomputed on every change of this model. With zero rows,
                    // add-selected is switched off; only the selection listener switches it back
                    // on. Add-all needs at least one row and a group that is not AD-synced: 4 rows
                    // with a non-synced group enables it, and 4 rows with an AD-synced group
                    // disables it.
                    if (getObject() != null) {
                        if (availableTableModel.getRowCount() <= 0) {
                            getAllowSelectedAllButton().setEnabled(false);
                        }

                        getAllowAllButton().setEnabled(
                                availableTableModel.getRowCount() > 0 &&
                                !getObject().isStatusAdSync());
                    }
                }
            });
        }
        return availableTableModel;
    }

    @Override
    protected AssignmentDataTableModel<UserData> getAssignedTableModel() {
        if (null == assignedTableModel) {
            assignedTableModel = new UserAssignedTableModel(getConfigDataModel(), getObjectReference());
            assignedTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() != null) {
                        getAllowAllButton().setEnabled(
                                availableTableModel.getRowCount() > 0 &&
                                !getObject().isStatusAdSync());
                        // Emptiness comes from the config data, not from the assigned table. The
                        // group counts as empty unless some active user that is not a group has it
                        // as direct group data, so member groups and links through getGroupData2
                        // do not count here.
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
                        // Remove-all needs at least one direct user member and a group that is not
                        // AD-synced. Remove-selected is only switched off here, never on.
                        getDenyAllButton().setEnabled(!isEmpty && !getObject().isStatusAdSync());
                    }
                }
            });
        }
        return assignedTableModel;
    }

    @Override
    protected TableColumnModel getAvailableColumnModel() {
        // Builds three columns, each bound to the model by index: an icon column fixed at 40
        // pixels, an ID column whose transformer is built with the argument 5, and a name column.
        DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        IconCellRenderer iconRenderer = new IconCellRenderer();
        iconRenderer.setObjectTransformer(IconTransformer.INSTANCE);
        TableColumn iconColumn = CommonTableUtility.createColumn(getAvailableTableModel(), 0, iconRenderer);
        iconColumn.setMinWidth(40);
        iconColumn.setMaxWidth(40);
        columnModel.addColumn(iconColumn);

        AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 1, idRenderer));

        AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 2, nameRenderer));

        return columnModel;
    }

    @Override
    protected TableColumnModel getAssignedColumnModel() {
        // Builds the same three columns, bound by index in the same way as
        // getAvailableColumnModel.
        DefaultTableColumnModel columnModel = new DefaultTableColumnModel();

        IconCellRenderer iconRenderer = new IconCellRenderer();
        iconRenderer.setObjectTransformer(IconTransformer.INSTANCE);
        TableColumn iconColumn = CommonTableUtility.createColumn(getAvailableTableModel(), 0, iconRenderer);
        iconColumn.setMinWidth(40);
        iconColumn.setMaxWidth(40);
        columnModel.addColumn(iconColumn);

        AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IDable.IdObjectTransformer(5));
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 1, idRenderer));

        AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        columnModel.addColumn(CommonTableUtility.createColumn(getAvailableTableModel(), 2, nameRenderer));

        return columnModel;
    }

    /**
     * Enables add-selected exactly while the available view has a selection. The selection model
     * is captured once at construction, so the available view must already exist when the base
     * class creates this listener.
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
     * Lists the users and groups that could join the selected group. Rows are replaced as a whole
     * by getDataCollection on update or on a watched property change.
     */
    private static final class UserAvailableTableModel extends AssignmentDataTableModel<UserData> {

        private static final String[] COLUMN_NAMES = new String[]{
            "UserAvailableTableModel.column.icon.text",
            "UserAvailableTableModel.column.id.text",
            "UserAvailableTableModel.column.name.text",};
        /**
         * Cleared by destroy; only getDataCollection reads it.
         */
        private ConfigData configData;
        /**
         * Shared reference to the selected group, so the model follows the current selection
         * without being recreated; destroy sets it to null.
         */
        private ObjectReference<UserData> objectReference;

        public UserAvailableTableModel(TeraConfigDataModel configDataModel, ObjectReference<UserData> objectReference) {
            this.configData = configDataModel.getConfigData();
            this.objectReference = objectReference;
            
            // Listens for changes of ID, name, group, group status and status of any UserData,
            // because each of these can change who is eligible.
            configDataModel.addPropertyChangeListener(Arrays.asList(
                    new String[] {
                        "UserData.ID",
                        "UserData.Name",
                        "UserData.Group",
                        "UserData.Status.Group",
                        "UserData.Status"
                    }), 
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            // Events are ignored after destroy or while no group is selected;
                            // otherwise the whole list is rebuilt.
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

        /**
         * Throws a NullPointerException once destroy has cleared the reference, which is why
         * callers check the reference before calling this.
         */
        private UserData getSelectedItem() {
            return objectReference.getObject();
        }
        
        private List<UserData> getDataCollection() {
            List<UserData> availableUsersAndGroups = new ArrayList<>();

            // Without a selected group the result is an immutable empty list.
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            // Collects every group that is the parent of some active group. Those parents are
            // excluded below, so a group that already contains another group cannot be placed
            // under the selected one.
            List<UserData> usedGroups = new ArrayList<>();

            for (UserData group : configData.getConfigDataManager().getActiveUserGroups()) {
                if (group.getGroupData() != null) {
                    usedGroups.add(group.getGroupData());
                }
            }

            for (UserData user : configData.getConfigDataManager().getActiveUsersAndGroups()) {
                // A candidate must match the selected group's AD-sync and LDAP flags, belong to no
                // group yet, not be a parent collected above, and not be the selected group
                // itself, compared by OId. For example, an unassigned user with the same flags is
                // listed, while a user already in any group, even another one, is not.
                if (equalsGroup(getSelectedItem(), user)
                    && user.getGroupData() == null 
                    && !usedGroups.contains(user) 
                    && getSelectedItem().getOId() != user.getOId()) {

                    availableUsersAndGroups.add(user);
                }

            }

            return availableUsersAndGroups;
        }

        // Only users and groups with the same AD-Sync and LDAP status can be assigned
        private boolean equalsGroup(UserData selectedItem, UserData user) {
            // Each pair of clauses is an equivalence: the first two hold only when both AD-sync
            // flags are equal, and the last two only when both LDAP rights are equal. If the
            // selected group is AD-synced and the user is not, the second clause fails and the
            // user is rejected.
            return (selectedItem.isStatusAdSync() || !user.isStatusAdSync()) &&
                    (!selectedItem.isStatusAdSync() || user.isStatusAdSync()) &&
                    (selectedItem.hasRightLDAP() || !user.hasRightLDAP()) &&
                    (!selectedItem.hasRightLDAP() || user.hasRightLDAP());
        }

        @Override
        public String getColumnName(int columnIDX) {
            // The header text is looked up in the bundle under the key at that index; an index
            // outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return NbBundle.getMessage(UserAvailableTableModel.class, COLUMN_NAMES[columnIDX]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(List<UserData> dataCollection, int rowIDX, int columnIDX) {
            // The column is ignored: every cell of a row holds the same UserData, and each
            // column's renderer picks the icon, ID or name from it. A row index at or past the
            // list size yields null instead of throwing.
            return rowIDX < dataCollection.size() ? dataCollection.get(rowIDX) : null;
        }

        @Override
        public void update() {
            // Rebuilds all rows from the current config data.
            setDataCollection(getDataCollection());
        }
    }

    /**
     * Lists the members of the selected group, both direct ones and those linked through
     * getGroupData2. It shares the refresh rules and lifecycle of the available model.
     */
    private static final class UserAssignedTableModel extends AssignmentDataTableModel<UserData> {

        private static final String[] COLUMN_NAMES = new String[]{
            "UserAssignedTableModel.column.icon.text",
            "UserAssignedTableModel.column.id.text",
            "UserAssignedTableModel.column.name.text",};
        private ObjectReference<UserData> objectReference;
        private TeraConfigDataModel model;

        public UserAssignedTableModel(TeraConfigDataModel configDataModel, ObjectReference<UserData> objectReference) {
            this.model = configDataModel;
            this.objectReference = objectReference;

            configDataModel.addPropertyChangeListener(Arrays.asList(
                    new String[] {
                        "UserData.ID",
                        "UserData.Name",
                        "UserData.Group",
                        "UserData.Status.Group",
                        "UserData.Status"
                    }), 
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            // objectReference must be tested first because getSelectedItem
                            // dereferences it; events after destroy or without a selection change
                            // nothing.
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
            // Clearing both references makes the property listener return early from then on.
            model = null;
            objectReference = null;
        }

        private UserData getSelectedItem() {
            return objectReference.getObject();
        }        
        
        private List<UserData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            List<UserData> assignedUser = new ArrayList<>();

            // A user is listed when the selected group is its direct group data, or else when the
            // selected group appears in its getGroupData2 list.
            for (UserData user : model.getConfigDataManager().getActiveUsersAndGroups()) {
                if (getSelectedItem().equals(user.getGroupData())) {
                    assignedUser.add(user);
                } else {
                    // getGroupData2 is iterated directly, so it must return a list and not null
                    // for every user that fails the direct check.
                    for (UserData groupData : user.getGroupData2()) {
                        if (groupData.equals(getSelectedItem())) {
                            assignedUser.add(user);
                        }
                    }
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
     * Maps a UserData cell to the group icon or the user icon, depending on its group status; any
     * other value passes through unchanged. Both icons are loaded once when the class initialises
     * and are shared through the single INSTANCE.
     */
    private static final class IconTransformer implements ObjectTransformer {
        
        private final static ImageIcon USER_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/panels/definition/user/group/resources/user.png", false);
        private final static ImageIcon GROUP_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/configurationtool/panels/definition/user/group/resources/group.png", false);
        
        public final static IconTransformer INSTANCE = new IconTransformer();
        @Override
        public Object transform(Object value) {
            if (value instanceof UserData) {
                if (UserData.class.cast(value).isStatusGroup()) {
                    return GROUP_ICON;
                } else {
                    return USER_ICON;
                }
            } else {
                return value;    
            }
        }
    }

    /**
     * Handles drops onto the assigned table: each dragged OID is resolved to a UserData and made a
     * member of the selected group.
     */
    private final class AssignTransferHandler extends DataTransferHandler {

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            // cancelDnD runs on every exit path: here for a refused drop, and in the finally block
            // otherwise.
            if (!canImport(support)) {
                cancelDnD(support);
                return false;
            }

            //get the transferable that contains the actual data
            Transferable tansferable = support.getTransferable();
            boolean success = false;
            try {
                // Only this call can throw the caught exceptions, and it runs before the threshold
                // is changed. A failed read therefore leaves the group untouched, and the method
                // logs and returns false.
                int[] oids = (int[])tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);

                Threshold oldThreshold = getObject().getThreshold();
                getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                // first detach all group ids
                for (int oid : oids) {
                    UserData userData = getConfigDataModel().getConfigDataManager().getUserData(oid);
                    removeUser(userData);
                }                
                
                // Attaching starts only after every OID has been detached. An OID that resolves to
                // null is skipped by addUser just as it was by removeUser.
                for (int oid : oids) {
                    UserData userData = getConfigDataModel().getConfigDataManager().getUserData(oid);
                    addUser(userData);
                }

                getObject().setInternalChange(true);
                getObject().setThreshold(oldThreshold);

                // Reached only when both loops and the threshold restore have finished.
                success = true;
            } catch (UnsupportedFlavorException | IOException e) {
                LOG.log(Level.WARNING, null, e);
            } finally {
                cancelDnD(support);
            }

            return success;
        }
    }

    /**
     * Handles drops onto the available table: each dragged OID is resolved and its group data
     * cleared, which unassigns it from whatever group it was in.
     */
    private final class AvailableTransferHandler extends DataTransferHandler {

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            if (!canImport(support)) {
                cancelDnD(support);
                return false;
            }

            //get the transferable that contains the actual data
            Transferable tansferable = support.getTransferable();
            boolean success = false;
            try {
                // Read before the threshold changes, so an unsupported flavor or an I/O failure
                // returns false with nothing modified.
                int[] oids = (int[])tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);

                Threshold oldThreshold = getObject().getThreshold();
                getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                for (int oid : oids) {
                    UserData userData = getConfigDataModel().getConfigDataManager().getUserData(oid);
                    removeUser(userData);
                }

                getObject().setInternalChange(true);
                getObject().setThreshold(oldThreshold);

                success = true;
            } catch (UnsupportedFlavorException | IOException e) {
                LOG.log(Level.WARNING, null, e);
            } finally {
                cancelDnD(support);
            }

            return success;
        }
    }
}
