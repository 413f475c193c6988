/*
 * Shows which users and groups may reach one CPU, split into full access, video access and no
 * access tables. Each table model filters the active users and groups against the CPU in the
 * shared object reference and registers a property change listener on the config data model, which
 * its destroy method removes again. Button actions and drag and drop handlers set a user's video
 * access and no access flags for that CPU as tasks posted to a request processor. They then flag
 * the CPU as internally changed and refresh the panel. Full access is never stored as its own
 * flag: it means both flags are false.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.beans.MultiIndexedPropertyChangeEvent;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.panel.assign.AssignmentPanel;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.common.panels.assignment.AbstractAccessAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractKVMAssignmentTableModel;
import de.welberen.draco.tera.configurationtool.panels.assignment.DataTransferHandler;
import de.welberen.draco.tera.configurationtool.panels.assignment.OidDataFlavor;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Supplies the base panel with three table models, three drop handlers, three actions, two
 * renderers and a name transformer. All of them are bound to the same CPU object reference, so the
 * three tables always describe one CPU.
 */
public class UserAccessPanel extends AbstractAccessAssignmentPanel<CpuData, DataWrapper> {

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    public UserAccessPanel(LookupModifiable lm, TeraConfigDataModel model, ObjectReference<CpuData> objectReference) {
        // The wrapper class and the CPU reference go to the base constructor; every factory method
        // below reads the reference back through getObjectReference.
        super(lm, model, objectReference, DataWrapper.class);

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Abstract Implementation">
    @Override
    protected AbstractKVMAssignmentTableModel createFullAccessTableModel() {
        // Each model gets this panel only to reach its config data model, plus the shared
        // reference that supplies the selected CPU.
        return new FullAccessDataTableModel(this, getObjectReference());
    }

    @Override
    protected AbstractKVMAssignmentTableModel createVideoAccessTableModel() {
        return new VideoAccessDataTableModel(this, getObjectReference());
    }

    @Override
    protected AbstractKVMAssignmentTableModel createNoAccessTableModel() {
        return new NoAccessDataTableModel(this, getObjectReference());
    }

    @Override
    protected DataTransferHandler createFullAccessTransferHandler() {
        return new FullAccessTransferHandler();
    }

    @Override
    protected DataTransferHandler createVideoAccessTransferHandler() {
        return new VideoAccessTransferHandler();
    }

    @Override
    protected DataTransferHandler createNoAccessTransferHandler() {
        return new NoAccessTransferHandler();
    }

    @Override
    protected FullAccessAction createFullAccessAction(AssignmentPanel.View<DataWrapper> view) {
        return new FullAccessActionImpl(getLookupModifiable(), view, getObjectReference());
    }

    @Override
    protected VideoAccessAction createVideoAccessAction(AssignmentPanel.View<DataWrapper> view) {
        return new VideoAccessActionImpl(getLookupModifiable(), view, getObjectReference());
    }

    @Override
    protected NoAccessAction createNoAccessAction(AssignmentPanel.View<DataWrapper> view) {
        return new NoAccessActionImpl(getLookupModifiable(), view, getObjectReference());
    }

    @Override
    protected AlternatingRowTableCellRenderer createFullAccessRowTableCellRenderer() {
        // The flag tells the two renderers apart: true for the full access table, false for the
        // video access table.
        return new InheritanceRowTableCellRenderer(true);
    }

    @Override
    protected AlternatingRowTableCellRenderer createVideoAccessRowTableCellRenderer() {
        return new InheritanceRowTableCellRenderer(false);
    }

    @Override
    protected ObjectTransformer getNameTransformer() {
        return InheritedNameTransformer.INSTANCE;
    }

    // <editor-fold defaultstate="collapsed" desc="Table Model Implementation">
    private static final class FullAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, DataWrapper<UserData>> {

        /**
         * Kept so destroy removes the listener from the same model it was added to.
         */
        private TeraConfigDataModel model;
        /**
         * Holds the exact listener instance, because removal needs that instance and not an equal
         * one.
         */
        private PropertyChangeListener listener;

        FullAccessDataTableModel(UserAccessPanel panel, ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
            this.model = panel.getModel();
            // Full access depends on both flags, so a change to either one can move a user into or
            // out of this table.
            this.model.addPropertyChangeListener(Arrays.asList("UserData.VideoAccess", "UserData.NoAccess"), listener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // With no CPU selected the row list would be empty anyway, so no rebuild is
                    // done.
                    if (null == getSelectedItem()) {
                        return;
                    }
                    // Only events that are not MultiIndexedPropertyChangeEvent instances trigger a
                    // rebuild. Each such event recomputes the whole row list from current data
                    // rather than patching single rows.
                    if (!(evt instanceof MultiIndexedPropertyChangeEvent)) {
                        setDataCollection(getDataCollection());
                    }
                }
            });
        }

        @Override
        public void destroy() {
            // Must name the same two properties as the constructor, otherwise the listener stays
            // registered and keeps this model reachable from the data model.
            model.removePropertyChangeListener(Arrays.asList("UserData.VideoAccess", "UserData.NoAccess"), listener);
            listener = null;
            model = null;
            // Fields are cleared before the base cleanup runs; after destroy this model must not
            // receive events or be reused.
            super.destroy();
        }

        @Override
        protected List<DataWrapper<UserData>> getDataCollection() {
            T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            // The cast assumes the selected object is a CpuData; any other BaseObject would throw
            // ClassCastException here.
            CpuData cpuData = (CpuData) selectedObject;
            // The active users and groups are copied into a new list, so removing entries below
            // leaves the manager's list untouched.
            List<UserData> fullAccessUsers = new ArrayList<>(getConfigData().getConfigDataManager().getActiveUsersAndGroups());
            Iterator<UserData> iter = fullAccessUsers.iterator();
            while (iter.hasNext()) {
                UserData user = iter.next();
                // A user stays only when both flags are false for this CPU. For example, video
                // access true and no access false removes the user, and both false keeps the user.
                if (!user.isNoAccess(cpuData) && !user.isVideoAccess(cpuData)) {
                    continue;
                }
                iter.remove();
            }
            List<DataWrapper<UserData>> fullAccessDws = new ArrayList<>();
            for (UserData userData : fullAccessUsers) {
                // Raw DataWrapper construction; each row wraps exactly one UserData.
                fullAccessDws.add(new DataWrapper(userData));
            }
            return fullAccessDws;
        }
    }

    private static final class VideoAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, DataWrapper<UserData>> {

        private TeraConfigDataModel model;
        private PropertyChangeListener listener;

        VideoAccessDataTableModel(UserAccessPanel panel, ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
            this.model = panel.getModel();
            // Only the video access property is watched, so this table rebuilds only on such
            // events.
            this.model.addPropertyChangeListener("UserData.VideoAccess", listener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (null == getSelectedItem()) {
                        return;
                    }
                    if (!(evt instanceof MultiIndexedPropertyChangeEvent)) {
                        setDataCollection(getDataCollection());
                    }
                }
            });
        }

        @Override
        public void destroy() {
            model.removePropertyChangeListener("UserData.VideoAccess", listener);
            listener = null;
            model = null;
            super.destroy();
        }

        @Override
        protected List<DataWrapper<UserData>> getDataCollection() {
            T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            CpuData cpuData = (CpuData) selectedObject;
            List<UserData> videoAccessUsers = new ArrayList<>(getConfigData().getConfigDataManager().getActiveUsersAndGroups());
            Iterator<UserData> iter = videoAccessUsers.iterator();
            while (iter.hasNext()) {
                UserData user = iter.next();
                // Keeps users whose video access flag is set for this CPU, whatever their no
                // access flag says.
                if (!user.isVideoAccess(cpuData)) {
                    iter.remove();
                }
            }
            List<DataWrapper<UserData>> videoAccessDws = new ArrayList<>();
            for (UserData userData : videoAccessUsers) {
                videoAccessDws.add(new DataWrapper(userData));
            }
            return videoAccessDws;
        }
    }

    private static final class NoAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, DataWrapper<UserData>> {

        private TeraConfigDataModel model;
        private PropertyChangeListener listener;

        NoAccessDataTableModel(UserAccessPanel panel, ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
            this.model = panel.getModel();
            // Only the no access property is watched.
            this.model.addPropertyChangeListener("UserData.NoAccess", listener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (null == getSelectedItem()) {
                        return;
                    }
                    if (!(evt instanceof MultiIndexedPropertyChangeEvent)) {
                        setDataCollection(getDataCollection());
                    }
                }
            });
        }

        @Override
        public void destroy() {
            model.removePropertyChangeListener("UserData.NoAccess", listener);
            listener = null;
            model = null;
            super.destroy();
        }

        @Override
        protected List<DataWrapper<UserData>> getDataCollection() {
            T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            List<UserData> noAccessUsers = new ArrayList<>(getConfigData().getConfigDataManager().getActiveUsersAndGroups());
            Iterator<UserData> iter = noAccessUsers.iterator();
            while (iter.hasNext()) {
                UserData user = iter.next();
                // Keeps users whose no access flag is set for this CPU; the cast runs once per
                // user and fails for a non-CPU selection.
                if (!user.isNoAccess((CpuData) selectedObject)) {
                    iter.remove();
                }
            }
            List<DataWrapper<UserData>> noAccessDws = new ArrayList<>();
            for (UserData userData : noAccessUsers) {
                noAccessDws.add(new DataWrapper(userData));
            }
            return noAccessDws;
        }
    }
    // </editor-fold>

    private final class FullAccessActionImpl<T extends CpuData> extends FullAccessAction {

        /**
         * Used to find the request processor that runs the change.
         */
        private final LookupModifiable lm;
        /**
         * The table whose selected rows are the users to change and whose selection is moved
         * afterwards.
         */
        private final AssignmentPanel.View<DataWrapper> view;
        private final ObjectReference<T> objectReference;

        FullAccessActionImpl(LookupModifiable lm, AssignmentPanel.View<DataWrapper> view, ObjectReference<T> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The update runs as a task posted to the request processor found through the lookup,
            // not inline in actionPerformed.
            TeraRequestProcessor.getDefault(lm).post(() -> {
                // The CPU is read when the task runs, so it is whatever the reference holds then.
                T data = objectReference.getObject();
                for (DataWrapper<UserData> dw : view.getSelectedItems()) {
                    UserData userData = dw.getData();
                    // Each write runs under THRESHOLD_UI_LOCAL_CHANGES, and the old threshold is
                    // restored afterwards so later writes to this user use it again.
                    Threshold oldThreshold = userData.getThreshold();
                    userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    // Clearing both flags is what grants full access.
                    userData.setVideoAccess(data, false);
                    userData.setNoAccess(data, false);
                    userData.setThreshold(oldThreshold);
                }
                // Moves the selection one row above the first selected row. For example, with rows
                // 3 and 5 selected the minimum is 3 and row 2 is chosen. A minimum of 0, or -1 for
                // an empty selection, gives row 0.
                int rowIndex = view.getSelectionModel().getMinSelectionIndex();
                view.selectRow((rowIndex > 0) ? rowIndex - 1 : 0);
                // After the users, the CPU itself is marked as internally changed under the same
                // threshold swap. In this action the row selection moves before that step; the
                // other two actions mark the CPU first.
                Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);
                // Refreshes the panel once, after all flag writes for this click.
                UserAccessPanel.this.updateComponent();
            });
        }

        @Override
        public boolean isEnabled() {
            // Enabled only while the view component is enabled and at least one row is selected.
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }
    }

    private final class VideoAccessActionImpl<T extends CpuData> extends VideoAccessAction {

        private final LookupModifiable lm;
        private final AssignmentPanel.View<DataWrapper> view;
        private final ObjectReference<T> objectReference;

        VideoAccessActionImpl(LookupModifiable lm, AssignmentPanel.View<DataWrapper> view, ObjectReference<T> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                T data = objectReference.getObject();
                for (DataWrapper<UserData> dw : view.getSelectedItems()) {
                    UserData userData = dw.getData();
                    Threshold oldThreshold = userData.getThreshold();
                    userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    // Video access is set and no access cleared, which keeps the two flags
                    // exclusive for this user and CPU.
                    userData.setVideoAccess(data, true);
                    userData.setNoAccess(data, false);
                    userData.setThreshold(oldThreshold);
                }
                // Marks the CPU as internally changed under the UI local changes threshold, then
                // restores its previous threshold.
                Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);
                // Same selection rule as the full access action: the row above the first selected
                // one, or row 0.
                int rowIndex = view.getSelectionModel().getMinSelectionIndex();
                view.selectRow((rowIndex > 0) ? rowIndex - 1 : 0);
                UserAccessPanel.this.updateComponent();
            });
        }

        @Override
        public boolean isEnabled() {
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }
    }

    private final class NoAccessActionImpl<T extends CpuData> extends NoAccessAction {

        private final LookupModifiable lm;
        private final AssignmentPanel.View<DataWrapper> view;
        private final ObjectReference<T> objectReference;

        NoAccessActionImpl(LookupModifiable lm, AssignmentPanel.View<DataWrapper> view, ObjectReference<T> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                T data = objectReference.getObject();
                for (DataWrapper<UserData> dw : view.getSelectedItems()) {
                    UserData userData = dw.getData();
                    Threshold oldThreshold = userData.getThreshold();
                    userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    userData.setVideoAccess(data, false);
                    // No access is set and video access cleared, so the user drops out of both
                    // other tables.
                    userData.setNoAccess(data, true);
                    userData.setThreshold(oldThreshold);
                }
                // Same CPU change marking as the other actions, done once after all selected
                // users.
                Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);
                int rowIndex = view.getSelectionModel().getMinSelectionIndex();
                view.selectRow((rowIndex > 0) ? rowIndex - 1 : 0);
                UserAccessPanel.this.updateComponent();
            });
        }

        @Override
        public boolean isEnabled() {
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }
    }

    private abstract class AbstractAccessTransferHandler extends DataTransferHandler {

        /**
         * Final, so subclasses only decide which flags to write for the dropped ids.
         */
        @Override
        public final boolean importData(TransferHandler.TransferSupport support) {
            // Imports are rejected when DataTransferHandler's canImport refuses the transfer.
            if (!canImport(support)) {
                return false;
            }
            Transferable tansferable = support.getTransferable();
            int[] oids = null;
            try {
                // The payload must be an int array of object ids under OidDataFlavor. Any failure
                // while reading it, including a wrong type in the cast, returns false and changes
                // nothing.
                oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
            } catch (Exception e) {
                return false;
            }
            // The CPU is read here on the drop, before the task is posted, and passed on to the
            // subclass.
            CpuData data = UserAccessPanel.this.getObjectReference().getObject();
            updateAccessRights(data, oids);
            // Returns true as soon as the task is posted; the flag writes run later, so true does
            // not mean they have been applied yet.
            return true;
        }

        /**
         * Gets the CPU and the dropped ids; implementations post their own task and refresh the
         * panel.
         */
        protected abstract void updateAccessRights(CpuData data, int[] oids);
    }

    final class FullAccessTransferHandler extends AbstractAccessTransferHandler {

        FullAccessTransferHandler() {
            super();
        }

        @Override
        protected void updateAccessRights(CpuData data, int[] oids) {
            TeraRequestProcessor.getDefault(UserAccessPanel.this.getLookupModifiable()).post(() -> {
                for (int oid : oids) {
                    // Each dropped id is resolved to its UserData through the config data manager
                    // of this panel's model.
                    UserData userData = UserAccessPanel.this.getModel().getConfigDataManager().getUserData(oid);
                    Threshold oldThreshold = userData.getThreshold();
                    userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    // Same writes as the full access action, but for dropped ids instead of
                    // selected rows, and the table selection is left unchanged.
                    userData.setVideoAccess(data, false);
                    userData.setNoAccess(data, false);
                    userData.setThreshold(oldThreshold);
                }
                // After all ids are written, the CPU is marked as internally changed once under
                // the UI local changes threshold.
                Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);
                UserAccessPanel.this.updateComponent();
            });
        }
    }

    private final class VideoAccessTransferHandler extends AbstractAccessTransferHandler {

        private VideoAccessTransferHandler() {
            super();
        }

        @Override
        protected void updateAccessRights(CpuData data, int[] oids) {
            TeraRequestProcessor.getDefault(UserAccessPanel.this.getLookupModifiable()).post(() -> {
                for (int oid : oids) {
                    UserData userData = UserAccessPanel.this.getModel().getConfigDataManager().getUserData(oid);
                    Threshold oldThreshold = userData.getThreshold();
                    userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    // Grants video access and clears no access for each dropped user or group.
                    userData.setVideoAccess(data, true);
                    userData.setNoAccess(data, false);
                    userData.setThreshold(oldThreshold);
                }
                Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);
                UserAccessPanel.this.updateComponent();
            });
        }
    }

    private final class NoAccessTransferHandler extends AbstractAccessTransferHandler {

        private NoAccessTransferHandler() {
            super();
        }

        @Override
        protected void updateAccessRights(CpuData data, int[] oids) {
            TeraRequestProcessor.getDefault(UserAccessPanel.this.getLookupModifiable()).post(() -> {
                for (int oid : oids) {
                    UserData userData = UserAccessPanel.this.getModel().getConfigDataManager().getUserData(oid);
                    Threshold oldThreshold = userData.getThreshold();
                    userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    userData.setVideoAccess(data, false);
                    // Sets no access and clears video access for each dropped user or group.
                    userData.setNoAccess(data, true);
                    userData.setThreshold(oldThreshold);
                }
                Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);
                UserAccessPanel.this.updateComponent();
            });
        }
    }
    // </editor-fold>
}
