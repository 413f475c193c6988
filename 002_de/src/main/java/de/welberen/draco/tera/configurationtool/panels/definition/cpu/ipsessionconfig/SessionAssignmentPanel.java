/*
 * Lets the user attach CPUs to the RemoteData held by the object reference, or detach them, using
 * the add and remove buttons or drag and drop between two tables. The available model lists active
 * CPUs that have no session configuration and are either sessions or remote CPUs without sessions.
 * The assigned model lists active CPUs whose session configuration equals the referenced object.
 * Every action sets THRESHOLD_UI_LOCAL_CHANGES on the RemoteData and on each CpuData, changes the
 * CPU's session configuration, then marks the object with setInternalChange(true) and restores the
 * previous thresholds. Both models rebuild on CPU property events until removeNotify destroys
 * them.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.ipsessionconfig;

import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.common.panels.assignment.AbstractAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AssignmentDataTableModel;
import de.welberen.draco.tera.configurationtool.panels.assignment.DataTransferHandler;
import de.welberen.draco.tera.configurationtool.panels.assignment.OidDataFlavor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;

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

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.NbBundle;

public class SessionAssignmentPanel extends AbstractAssignmentPanel<RemoteData, CpuData> {
    private static final System.Logger LOG = System.getLogger(SessionAssignmentPanel.class.getName());
    /**
     * Both models are created lazily by their getters and destroyed in removeNotify.
     */
    private SessionAvailableTableModel availableTableModel;
    private SessionAssignedTableModel assignedTableModel;

    /**
     * Dropping onto the assigned table assigns the dragged CPUs and dropping onto the available
     * table unassigns them; a handler is installed only when the view's component is a JTable.
     */
    public SessionAssignmentPanel(TeraConfigDataModel configDataModel, ObjectReference<RemoteData> objectReference) {
        super(configDataModel, objectReference, CpuData.class, false, false);

        if (getViewAvailable() != null && getViewAvailable().getComponent() instanceof JTable) {
            JTable table = (JTable) getViewAvailable().getComponent();
            table.setTransferHandler(new AvailableTransferHandler());
        }

        if (getViewAssigned() != null && getViewAssigned().getComponent() instanceof JTable) {
            JTable table = (JTable) getViewAssigned().getComponent();
            table.setTransferHandler(new AssignTransferHandler());
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        // Destroying the models clears their object references, so their property listeners return
        // early from then on instead of rebuilding rows.
        assignedTableModel.destroy();
        availableTableModel.destroy();
    }

    @NbBundle.Messages("SessionAssignmentPanel.labelAssigned.text=Assigned to this Configuration")
    @Override
    protected String getAssignmentLabel() {
        return Bundle.SessionAssignmentPanel_labelAssigned_text();
    }

    @NbBundle.Messages("SessionAssignmentPanel.labelAvailable.text=Available Sessions to Assign")
    @Override
    protected String getAvailableLabel() {
        return Bundle.SessionAssignmentPanel_labelAvailable_text();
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
     * Points the CPU's session configuration at the referenced RemoteData. The CPU's own threshold
     * is switched to local UI changes only for the duration of the setter and is then restored. A
     * null CPU, as getCpuData or getValueAt may return, is skipped.
     */
    private void addCpu(CpuData cpuData) {
        if (cpuData != null) {
            Threshold cpuOldThreshold = cpuData.getThreshold();
            cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
            cpuData.setSessionConfigData(getObject());
            cpuData.setThreshold(cpuOldThreshold);
        }
    }

    /**
     * Clears the CPU's session configuration under the same temporary threshold as addCpu,
     * whichever RemoteData it pointed to.
     */
    private void removeCpu(CpuData cpuData) {
        if (cpuData != null) {
            Threshold cpuOldThreshold = cpuData.getThreshold();
            cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
            cpuData.setSessionConfigData(null);
            cpuData.setThreshold(cpuOldThreshold);
        }
    }

    @Override
    protected void performActionAddAll(ActionEvent ae) {
        // Row indices here are view indices of the available JTable, and column -1 is passed
        // straight through to the model.
        int rows = ((JTable) getViewAvailable().getComponent()).getRowCount();

        // the table models return the row's CpuData regardless of the column
        List<CpuData> newAssigned = new ArrayList<>();
        for (int i = 0; i < rows; ++i) {
            newAssigned.add((CpuData) ((JTable) getViewAvailable().getComponent()).getValueAt(i, -1));
        }

        // The RemoteData's threshold stays raised for the whole batch and is restored only after
        // setInternalChange(true).
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        for (CpuData cpuData : newAssigned) {
            addCpu(cpuData);
        }

        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveAll(ActionEvent ae) {
        int rows = ((JTable) getViewAssigned().getComponent()).getRowCount();

        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        // Rows are walked from last to first, so if the assigned table shrinks as each CPU is
        // removed, the lower indices still point at rows not yet handled: with 3 rows, rows 2, 1
        // and 0 are read in that order.
        for (int i = rows - 1; i >= 0; --i) {
            CpuData cpuData = (CpuData) ((JTable) getViewAssigned().getComponent()).getValueAt(i, -1);
            removeCpu(cpuData);
        }

        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionAddSelected(ActionEvent ae) {
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        // With no selection the loop does nothing, but the object is still marked with
        // setInternalChange(true).
        for (CpuData cpuData : getViewAvailable().getSelectedItems()) {
            addCpu(cpuData);
        }

        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected void performActionRemoveSelected(ActionEvent ae) {
        Threshold oldThreshold = getObject().getThreshold();
        getObject().setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);

        for (CpuData cpuData : getViewAssigned().getSelectedItems()) {
            removeCpu(cpuData);
        }

        getObject().setInternalChange(true);
        getObject().setThreshold(oldThreshold);
    }

    @Override
    protected AssignmentDataTableModel<CpuData> getAvailableTableModel() {
        // The listener disables "add selected" when the table is empty and enables "add all" only
        // while it has rows. With 0 rows both are disabled; with 2 rows "add all" is enabled and
        // "add selected" keeps whatever the selection listener last set.
        if (null == availableTableModel) {
            availableTableModel = new SessionAvailableTableModel(getConfigDataModel(), getObjectReference());
            availableTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    if (getObject() != null) {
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
    protected AssignmentDataTableModel<CpuData> getAssignedTableModel() {
        if (null == assignedTableModel) {
            assignedTableModel = new SessionAssignedTableModel(getConfigDataModel(), getObjectReference());
            assignedTableModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    // Instead of the table's row count, this scans the active CPUs for one whose
                    // session configuration equals the object, and enables both remove buttons
                    // only if it finds one.
                    if (getObject() != null) {
                        boolean available = false;
                        for (CpuData cpuData : getObject().getConfigDataManager().getActiveCpus()) {
                            if (getObject().equals(cpuData.getSessionConfigData())) {
                                available = true;
                                break;
                            }
                        }

                        getDenySelectedAllButton().setEnabled(available);
                        getDenyAllButton().setEnabled(available);
                    }
                }
            });
        }
        return assignedTableModel;
    }

    /**
     * Lists the CPUs that can still be assigned; it holds the config data so it can read the
     * active CPUs.
     */
    private static final class SessionAvailableTableModel extends AssignmentDataTableModel<CpuData> {
        private static final String[] COLUMN_NAMES = {
            "SessionAvailableTableModel.column.icon.text",
            "SessionAvailableTableModel.column.id.text",
            "SessionAvailableTableModel.column.name.text",
        };
        private ConfigData configData;
        private ObjectReference<RemoteData> objectReference;

        SessionAvailableTableModel(TeraConfigDataModel configDataModel, ObjectReference<RemoteData> objectReference) {
            this.configData = configDataModel.getConfigData();
            this.objectReference = objectReference;

            // The table is rebuilt when a CPU's ID, name, SPort, session config or status changes.
            // Events that arrive while no object is selected, or after destroy, are ignored.
            configDataModel.addPropertyChangeListener(Arrays.asList("CpuData.ID", "CpuData.Name", "CpuData.SPort", "CpuData.SessionConfig", "CpuData.Status"), new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // The objectReference check comes first, so getSelectedItem is never called on
                    // a destroyed model.
                    if (null == SessionAvailableTableModel.this.objectReference || null == getSelectedItem()) {
                        return;
                    }
                    setDataCollection(getDataCollection());
                }
            });
        }

        @Override
        public void destroy() {
            super.destroy();

            this.configData = null;
            this.objectReference = null;
        }

        private RemoteData getSelectedItem() {
            return objectReference.getObject();
        }

        /**
         * A CPU qualifies if it is a session, or remote with no sessions, and is not yet attached
         * to any session configuration. A remote CPU with sessions, or any CPU already assigned
         * elsewhere, is left out. The order follows the active-CPU list.
         */
        private List<CpuData> getDataCollection() {
            List<CpuData> availableCpus = new ArrayList<>();

            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            for (CpuData cpuData : configData.getConfigDataManager().getActiveCpus()) {
                if ((cpuData.isSession() || (cpuData.isRemote() && !cpuData.hasSessions()))
                     && (cpuData.getSessionConfigData() == null)) {
                    availableCpus.add(cpuData);
                }
            }

            return availableCpus;
        }

        @Override
        public String getColumnName(int column) {
            // Column names are message keys looked up in the bundle of this model's package; an
            // index outside the three keys throws.
            return NbBundle.getMessage(SessionAvailableTableModel.class, COLUMN_NAMES[column]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(List<CpuData> dataCollection, int rowIndex, int columnIndex) {
            // Every column yields the whole CpuData, which the add and remove actions rely on when
            // they read column -1. A row past the end yields null, which addCpu and removeCpu
            // ignore.
            return rowIndex < dataCollection.size() ? dataCollection.get(rowIndex) : null;
        }

        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }
    }

    /**
     * Enables "add selected" exactly when the available view has a selection. The selection model
     * is taken when the listener is built, so the available view must already exist then.
     */
    private final class AvailableSelectionEnabledListener implements ListSelectionListener {
        private final ListSelectionModel selectionModel = getViewAvailable().getSelectionModel();

        @Override
        public void valueChanged(ListSelectionEvent e) {
            getAllowSelectedAllButton().setEnabled(!selectionModel.isSelectionEmpty());
        }
    }

    /**
     * Lists the active CPUs whose session configuration equals the referenced RemoteData, using
     * the data model's config data manager.
     */
    private static final class SessionAssignedTableModel extends AssignmentDataTableModel<CpuData> {
        private static final String[] COLUMN_NAMES = {
            "SessionAssignedTableModel.column.icon.text",
            "SessionAssignedTableModel.column.id.text",
            "SessionAssignedTableModel.column.name.text",
        };
        private ObjectReference<RemoteData> objectReference;
        private TeraConfigDataModel model;

        SessionAssignedTableModel(TeraConfigDataModel configDataModel, ObjectReference<RemoteData> objectReference) {
            this.model = configDataModel;
            this.objectReference = objectReference;

            // Listens to the same CPU properties as the available model, so both tables rebuild on
            // the same events.
            configDataModel.addPropertyChangeListener(Arrays.asList("CpuData.ID", "CpuData.Name", "CpuData.SPort", "CpuData.SessionConfig", "CpuData.Status"), new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (null == SessionAssignedTableModel.this.objectReference || null == getSelectedItem()) {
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

        private RemoteData getSelectedItem() {
            return objectReference.getObject();
        }

        private List<CpuData> getDataCollection() {
            if (getSelectedItem() == null) {
                return Collections.emptyList();
            }

            List<CpuData> assignedSessions = new ArrayList<>();

            for (CpuData cpuData : model.getConfigDataManager().getActiveCpus()) {
                // equals is called on the selected RemoteData, so CPUs with a null session
                // configuration never match.
                if (getSelectedItem().equals(cpuData.getSessionConfigData())) {
                    assignedSessions.add(cpuData);
                }
            }

            return assignedSessions;
        }

        @Override
        public String getColumnName(int column) {
            return NbBundle.getMessage(SessionAssignedTableModel.class, COLUMN_NAMES[column]);
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        protected Object getValueAtImpl(List<CpuData> dataCollection, int rowIndex, int columnIndex) {
            // As in the available model, every column returns the row's CpuData, and an index past
            // the end returns null.
            return rowIndex < dataCollection.size() ? dataCollection.get(rowIndex) : null;
        }

        @Override
        public void update() {
            setDataCollection(getDataCollection());
        }
    }

    /**
     * Handles drops onto the assigned table by assigning each dropped CPU to the referenced
     * RemoteData.
     */
    private final class AssignTransferHandler extends DataTransferHandler {
        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            // A rejected import still ends the drag and drop state before reporting failure.
            if (!canImport(support)) {
                cancelDnD(support);
                return false;
            }

            Transferable tansferable = support.getTransferable();
            boolean success = false;

            try {
                // The transfer carries CPU object IDs; an ID that getCpuData cannot resolve gives
                // null and is skipped by removeCpu and addCpu.
                int[] oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);

                Threshold oldThreshold = getObject().getThreshold();
                getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                // All dropped CPUs are first detached and only then attached to this object, so
                // each one goes through a null session configuration before ending up assigned
                // here, whatever it pointed to before.
                for (int oid : oids) {
                    CpuData cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
                    removeCpu(cpuData);
                }

                for (int oid : oids) {
                    CpuData cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
                    addCpu(cpuData);
                }

                getObject().setInternalChange(true);
                getObject().setThreshold(oldThreshold);

                success = true;
            } catch (UnsupportedFlavorException | IOException e) {
                LOG.log(System.Logger.Level.WARNING, "", e);
            } finally {
                // The drag and drop state is ended whether the import succeeded or failed.
                cancelDnD(support);
            }

            return success;
        }
    }

    /**
     * Handles drops onto the available table: each dropped CPU loses its session configuration,
     * even if it pointed to a RemoteData other than this one.
     */
    private final class AvailableTransferHandler extends DataTransferHandler {
        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            if (!canImport(support)) {
                cancelDnD(support);
                return false;
            }

            Transferable tansferable = support.getTransferable();
            boolean success = false;

            try {
                int[] oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);

                Threshold oldThreshold = getObject().getThreshold();
                getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);

                for (int oid : oids) {
                    CpuData cpuData = getConfigDataModel().getConfigDataManager().getCpuData(oid);
                    removeCpu(cpuData);
                }

                // The object is marked and its threshold restored only after every dropped CPU has
                // been detached.
                getObject().setInternalChange(true);
                getObject().setThreshold(oldThreshold);

                success = true;
            } catch (UnsupportedFlavorException | IOException e) {
                LOG.log(System.Logger.Level.WARNING, "", e);
            } finally {
                cancelDnD(support);
            }

            return success;
        }
    }
}
