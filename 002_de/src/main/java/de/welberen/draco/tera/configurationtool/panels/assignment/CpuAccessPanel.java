/*
 * Shows three tables listing the CPUs that the selected user or console has full, video-only or no
 * access to, and lets those rights be changed by button actions or by drag and drop. The base
 * assignment panel calls the factory methods here to get a table model, a transfer handler and an
 * action for each access level, plus renderers and a name transformer. Each table model rebuilds
 * its rows from the selected object whenever the config model fires a matching access property
 * change. The full and video models also merge in rights inherited through the user's group chain.
 * Actions and drop handlers post their edits to the request processor, switch the object's
 * threshold to the UI local-changes value around the edits, restore it, then call updateComponent.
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
import de.welberen.draco.tera.datamodel.datacontainer.AccessControlObject;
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.TransferHandler;

/**
 * The type bound lets one panel edit both users and consoles, because the models and handlers only
 * call access-control and base-object methods on the edited object. Rows are DataWrapper instances
 * holding a CPU and, for inherited rows, the name of the group that granted it.
 */
public final class CpuAccessPanel<T extends AccessControlObject & BaseObject> extends AbstractAccessAssignmentPanel<T, DataWrapper> {

    public CpuAccessPanel(LookupModifiable lm, TeraConfigDataModel configDataModel, ObjectReference<T> objectReference) {
        // Passes DataWrapper.class up as the row class for the base panel's views.
        super(lm, configDataModel, objectReference, DataWrapper.class);
    }

    @Override
    protected AbstractKVMAssignmentTableModel createFullAccessTableModel() {
        // Each table model gets this panel, for its config model, and the shared object reference
        // that supplies the selected item.
        return new FullAccessDataTableModel<>(this, getObjectReference());
    }

    @Override
    protected AbstractKVMAssignmentTableModel createVideoAccessTableModel() {
        return new VideoAccessDataTableModel<>(this, getObjectReference());
    }

    @Override
    protected AbstractKVMAssignmentTableModel createNoAccessTableModel() {
        return new NoAccessDataTableModel<>(this, getObjectReference());
    }

    @Override
    protected DataTransferHandler createFullAccessTransferHandler() {
        // Created with this.new as inner instances, so the handlers can reach the panel's lookup,
        // model and updateComponent directly as well as through the panel argument.
        return this.new FullAccessTransferHandler(this);
    }

    @Override
    protected DataTransferHandler createVideoAccessTransferHandler() {
        return this.new VideoAccessTransferHandler(this);
    }

    @Override
    protected DataTransferHandler createNoAccessTransferHandler() {
        return this.new NoAccessTransferHandler(this);
    }

    @Override
    protected FullAccessAction createFullAccessAction(AssignmentPanel.View<DataWrapper> view) {
        // Each action is bound to the view it acts on, and that view's selection supplies the CPUs
        // to move.
        return new FullAccessActionImpl<>(this, view);
    }

    @Override
    protected VideoAccessAction createVideoAccessAction(AssignmentPanel.View<DataWrapper> view) {
        return new VideoAccessActionImpl<>(this, view);
    }

    @Override
    protected NoAccessAction createNoAccessAction(AssignmentPanel.View<DataWrapper> view) {
        return new NoAccessActionImpl<>(this, view);
    }

    @Override
    protected AlternatingRowTableCellRenderer createFullAccessRowTableCellRenderer() {
        // The flag is true for the full-access table and false for the video table. No renderer is
        // built here for the no-access table, whose rows never carry a group name.
        return new InheritanceRowTableCellRenderer(true);
    }

    @Override
    protected AlternatingRowTableCellRenderer createVideoAccessRowTableCellRenderer() {
        return new InheritanceRowTableCellRenderer(false);
    }

    @Override
    protected ObjectTransformer getNameTransformer() {
        // Returns a shared instance instead of creating a new transformer on each call.
        return InheritedNameTransformer.INSTANCE;
    }

    /**
     * Lists the CPUs the selected object may fully use. Admin or super users get every active CPU
     * and group; anyone else gets their own full-access CPUs merged with those inherited from
     * their group chain.
     */
    private static final class FullAccessDataTableModel<T extends AccessControlObject & BaseObject> extends AbstractKVMAssignmentTableModel<T, DataWrapper<CpuData>> {

        private TeraConfigDataModel model;
        private PropertyChangeListener listener;

        FullAccessDataTableModel(CpuAccessPanel<? extends T> panel, ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
            model = panel.getModel();
            // No full-access property is in this list, because a CPU enters or leaves full access
            // only by clearing or setting its video and no-access flags. Those events are
            // therefore what must trigger a reload, and the names must match the list removed in
            // destroy.
            model.addPropertyChangeListener(Arrays.asList(
                    "UserData.VideoAccess",
                    "UserData.NoAccess",
                    "ConsoleData.VideoAccess",
                    "ConsoleData.NoAccess"
            ), listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Returns early when nothing is selected, because the prefix check below reads
                    // the selected item's class name. With a UserData selected,
                    // "UserData.NoAccess" passes, while "ConsoleData.NoAccess" fails because it
                    // does not start with "UserData".
                    if (null == getSelectedItem()) {
                        return;
                    }

                    // only react to changes of the same kind of object as the selected one
                    if ((!evt.getPropertyName().startsWith("UserData.")
                            || evt.getPropertyName().startsWith(getSelectedItem().getClass().getSimpleName()))

                            && (!evt.getPropertyName().startsWith("ConsoleData.")
                            || evt.getPropertyName().startsWith(getSelectedItem().getClass().getSimpleName()))) {
                        // Multi-indexed events are ignored here, so only plain property changes
                        // rebuild the rows from getDataCollection.
                        if (!(evt instanceof MultiIndexedPropertyChangeEvent)) {
                            setDataCollection(getDataCollection());
                        }
                    }
                }
            });
        }

        @Override
        public void destroy() {
            // Unregisters with the same four names used at construction, then drops both
            // references before the base class cleans up.
            model.removePropertyChangeListener(
                    Arrays.asList(
                            "UserData.VideoAccess",
                            "UserData.NoAccess",
                            "ConsoleData.VideoAccess",
                            "ConsoleData.NoAccess"), listener);
            listener = null;
            model = null;

            super.destroy();
        }

        @Override
        protected List<DataWrapper<CpuData>> getDataCollection() {
            T selectedObject = getSelectedItem();

            // With no selection, the method returns an immutable empty list rather than null.
            if (null == selectedObject) {
                return Collections.emptyList();
            }

            // for admin users we just show all cpus in the system
            Collection<CpuData> activeCpusAndGroups = new ArrayList<>(getConfigData().getConfigDataManager().getActiveCpusAndGroups());

            // Admin or super users short-circuit here, so every active CPU is listed without a
            // group name and no inheritance lookup runs.
            if (selectedObject instanceof UserData) {
                UserData user = UserData.class.cast(selectedObject);
                if (user.hasRightAdmin() || user.hasRightSuper()) {
                    List<DataWrapper<CpuData>> fullAccessDws = new ArrayList<>();
                    for (CpuData cpuData : activeCpusAndGroups) {
                        fullAccessDws.add(new DataWrapper<>(cpuData));
                    }
                    return fullAccessDws;
                }
            }

            // On the non-admin path, direct rights are keyed by CPU id first, so the putIfAbsent
            // merge below lets a direct grant win over an inherited one.
            activeCpusAndGroups = selectedObject.getFullAccessCpuDatas();

            Map<Integer, DataWrapper<CpuData>> fullAccessDwMap = new HashMap<>();
            for (CpuData cpuData : activeCpusAndGroups) {
                fullAccessDwMap.put(cpuData.getId(), new DataWrapper<>(cpuData));
            }

            if (selectedObject instanceof UserData) {
                // For example, say the user holds CPU 5 directly, its group G1 holds 5 and 7, and
                // G1's group G2 holds 7 and 9. The result is 5 with no group name, 7 labelled G1
                // and 9 labelled G2.
                Map<Integer, DataWrapper<CpuData>> inheritedDws = findInheritedAccess(((UserData) selectedObject).getGroupData());
                for (Map.Entry<Integer, DataWrapper<CpuData>> entry : inheritedDws.entrySet()) {
                    fullAccessDwMap.putIfAbsent(entry.getKey(), entry.getValue());
                }
            }

            // Row order follows HashMap iteration over the CPU ids, not the order of the config
            // data.
            return new ArrayList<>(fullAccessDwMap.values());
        }

        /**
         * Recurses up the group chain. Each level adds its own full-access CPUs labelled with its
         * name and keeps them over entries from higher groups. A null group ends the walk with an
         * empty map.
         */
        private Map<Integer, DataWrapper<CpuData>> findInheritedAccess(UserData userData) {
            if (userData != null) {
                Map<Integer, DataWrapper<CpuData>> fullAccessDwMap = new HashMap<>();
                Collection<CpuData> activeCpusAndGroups = userData.getFullAccessCpuDatas();
                for (CpuData cpuData : activeCpusAndGroups) {
                    fullAccessDwMap.put(cpuData.getId(), new DataWrapper<>(cpuData, userData.getName()));
                }
                Map<Integer, DataWrapper<CpuData>> inheritedDws = findInheritedAccess(userData.getGroupData());
                for (Map.Entry<Integer, DataWrapper<CpuData>> entry : inheritedDws.entrySet()) {
                    fullAccessDwMap.putIfAbsent(entry.getKey(), entry.getValue());
                }
                return fullAccessDwMap;
            }
            return Collections.emptyMap();
        }
    }

    /**
     * Lists the video-only CPUs of the selected object plus those inherited through its groups.
     * The list is empty for admin and super users, whose CPUs all appear in the full-access table.
     */
    private static final class VideoAccessDataTableModel<T extends AccessControlObject & BaseObject> extends AbstractKVMAssignmentTableModel<T, DataWrapper<CpuData>> {

        private TeraConfigDataModel model;
        private PropertyChangeListener listener;

        VideoAccessDataTableModel(CpuAccessPanel panel, ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
            model = panel.getModel();
            // Only video-access changes of users and consoles are watched, and destroy removes the
            // same two names.
            model.addPropertyChangeListener(Arrays.asList("UserData.VideoAccess",
                            "ConsoleData.VideoAccess"),
                    listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Uses the same selection check and class-prefix filter as the full-access
                    // model.
                    if (null == getSelectedItem()) {
                        return;
                    }

                    if ((!evt.getPropertyName().startsWith("UserData.")
                            || evt.getPropertyName().startsWith(getSelectedItem().getClass().getSimpleName()))

                            && (!evt.getPropertyName().startsWith("ConsoleData.")
                            || evt.getPropertyName().startsWith(getSelectedItem().getClass().getSimpleName()))) {

                        if (!(evt instanceof MultiIndexedPropertyChangeEvent)) {
                            setDataCollection(getDataCollection());
                        }
                    }
                }
            });
        }

        @Override
        public void destroy() {
            model.removePropertyChangeListener(Arrays.asList("UserData.VideoAccess",
                    "ConsoleData.VideoAccess"), listener);
            listener = null;
            model = null;

            super.destroy();
        }

        @Override
        protected List<DataWrapper<CpuData>> getDataCollection() {
            T selectedObject = getSelectedItem();

            if (null == selectedObject) {
                return Collections.emptyList();
            }

            // Admin and super users get an empty list here, while the full-access model lists
            // every active CPU for them.
            if (selectedObject instanceof UserData) {
                UserData user = UserData.class.cast(selectedObject);
                if (user.hasRightAdmin() || user.hasRightSuper()) {
                    return Collections.emptyList();
                }
            }
            // The CPUs are copied into a new list before iterating. Entries are then keyed by CPU
            // id, so inherited ones only fill ids that are not granted directly.
            List<CpuData> videoAccessCpus = new ArrayList<>(selectedObject.getVideoAccessCpuDatas());
            Map<Integer, DataWrapper<CpuData>> videoAccessDwMap = new HashMap<>();
            for (CpuData cpuData : videoAccessCpus) {
                videoAccessDwMap.put(cpuData.getId(), new DataWrapper<>(cpuData));
            }
            if (selectedObject instanceof UserData) {
                Map<Integer, DataWrapper<CpuData>> inheritedDdwMap = findInheritedAccess(((UserData) selectedObject).getGroupData());
                for (Map.Entry<Integer, DataWrapper<CpuData>> entry : inheritedDdwMap.entrySet()) {
                    videoAccessDwMap.putIfAbsent(entry.getKey(), entry.getValue());
                }
            }
            return new ArrayList<>(videoAccessDwMap.values());
        }

        /**
         * Mirrors the full-access lookup but reads each group's video-access CPUs. A group's own
         * entries beat those of its parent group, and a null group returns an empty map.
         */
        private Map<Integer, DataWrapper<CpuData>> findInheritedAccess(UserData userData) {
            if (userData != null) {
                List<CpuData> activeCpusAndGroups = new ArrayList<>(userData.getVideoAccessCpuDatas());
                Map<Integer, DataWrapper<CpuData>> videoAccessDwMap = new HashMap<>();
                for (CpuData cpuData : activeCpusAndGroups) {
                    videoAccessDwMap.put(cpuData.getId(), new DataWrapper<>(cpuData, userData.getName()));
                }
                Map<Integer, DataWrapper<CpuData>> inheritedDwMap = findInheritedAccess(userData.getGroupData());
                for (Map.Entry<Integer, DataWrapper<CpuData>> entry : inheritedDwMap.entrySet()) {
                    videoAccessDwMap.putIfAbsent(entry.getKey(), entry.getValue());
                }
                return videoAccessDwMap;
            }
            return Collections.emptyMap();
        }
    }

    /**
     * Shows only the CPUs the selected object itself denies. Unlike the other two tables, no group
     * inheritance is merged in, so no row has a group name.
     */
    private static final class NoAccessDataTableModel<T extends AccessControlObject & BaseObject> extends AbstractKVMAssignmentTableModel<T, DataWrapper<CpuData>> {

        private TeraConfigDataModel model;
        private PropertyChangeListener listener;

        NoAccessDataTableModel(CpuAccessPanel panel, ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
            model = panel.getModel();
            // Only no-access changes of users and consoles are watched, and destroy removes the
            // same two names.
            model.addPropertyChangeListener(Arrays.asList("UserData.NoAccess",
                    "ConsoleData.NoAccess"), listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (null == getSelectedItem()) {
                        return;
                    }

                    if ((!evt.getPropertyName().startsWith("UserData.")
                            || evt.getPropertyName().startsWith(getSelectedItem().getClass().getSimpleName()))

                            && (!evt.getPropertyName().startsWith("ConsoleData.")
                            || evt.getPropertyName().startsWith(getSelectedItem().getClass().getSimpleName()))) {

                        if (!(evt instanceof MultiIndexedPropertyChangeEvent)) {
                            setDataCollection(getDataCollection());
                        }
                    }
                }
            });
        }

        @Override
        public void destroy() {
            model.removePropertyChangeListener(Arrays.asList("UserData.NoAccess",
                    "ConsoleData.NoAccess"), listener);
            listener = null;
            model = null;

            super.destroy();
        }

        @Override
        protected List<DataWrapper<CpuData>> getDataCollection() {
            T selectedObject = getSelectedItem();

            if (null == selectedObject) {
                return Collections.emptyList();
            }

            if (selectedObject instanceof UserData) {
                UserData user = UserData.class.cast(selectedObject);
                // Admin and super users show an empty no-access list.
                if (user.hasRightAdmin() || user.hasRightSuper()) {
                    return Collections.emptyList();
                }
            }
            // Rows keep the order returned by getNoAccessCpuDatas. They are not keyed by id as in
            // the other models.
            List<CpuData> noAccessCpuAndGroups = new ArrayList<>(selectedObject.getNoAccessCpuDatas());
            List<DataWrapper<CpuData>> noAccessDws = new ArrayList<>();
            for (CpuData cpuData : noAccessCpuAndGroups) {
                noAccessDws.add(new DataWrapper<>(cpuData));
            }
            return noAccessDws;
        }
    }

    /**
     * Moves the CPUs selected in the given view to full access by clearing both their no-access
     * and video-access flags on the edited object.
     */
    private final class FullAccessActionImpl<T extends AccessControlObject & BaseObject> extends FullAccessAction {

        private final AssignmentPanel.View<DataWrapper> view;
        private final CpuAccessPanel<T> panel;

        FullAccessActionImpl(CpuAccessPanel<T> panel, AssignmentPanel.View<DataWrapper> view) {
            this.panel = panel;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The work is posted to the request processor for this panel's lookup instead of
            // running inside actionPerformed, so the selection index and items are read when the
            // task runs.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
                T data = this.panel.getObject();
                // The old threshold is saved and restored after the loop, so only these edits run
                // under the UI local-changes threshold.
                Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                for (DataWrapper<CpuData> dw : view.getSelectedItems()) {
                    CpuData cpuData = dw.getData();
                    data.setNoAccess(cpuData, false);
                    data.setVideoAccess(cpuData, false);
                }
                data.setThreshold(oldThreshold);
                // Selects the row above the first selected one. For example, a minimum selected
                // index of 3 selects row 2, and an index of 0 or below selects row 0.
                view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
                // updateComponent runs only after the threshold has been restored.
                updateComponent();
            });
        }

        @Override
        public boolean isEnabled() {
            // Enabled only while the view's component is enabled and at least one row is selected.
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }

    }

    /**
     * For each selected CPU, clears no-access before setting video access, so the last call leaves
     * only the video flag set.
     */
    private final class VideoAccessActionImpl<T extends AccessControlObject & BaseObject> extends VideoAccessAction {

        private final AssignmentPanel.View<DataWrapper> view;
        private final CpuAccessPanel<T> panel;

        VideoAccessActionImpl(CpuAccessPanel<T> panel, AssignmentPanel.View<DataWrapper> view) {
            this.panel = panel;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
                T data = this.panel.getObject();
                Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                for (DataWrapper<CpuData> ddw : view.getSelectedItems()) {
                    CpuData cpuData = ddw.getData();
                    data.setNoAccess(cpuData, false);
                    data.setVideoAccess(cpuData, true);
                }
                data.setThreshold(oldThreshold);
                view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
                updateComponent();
            });
        }

        @Override
        public boolean isEnabled() {
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }

    }

    /**
     * For each selected CPU, clears video access before setting no-access, so these calls leave
     * only the no-access flag set.
     */
    private final class NoAccessActionImpl<T extends AccessControlObject & BaseObject> extends NoAccessAction {

        private final AssignmentPanel.View<DataWrapper> view;
        private final CpuAccessPanel<T> panel;

        NoAccessActionImpl(CpuAccessPanel<T> panel, AssignmentPanel.View<DataWrapper> view) {
            this.panel = panel;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
                T data = this.panel.getObject();
                Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                for (DataWrapper<CpuData> ddw : view.getSelectedItems()) {
                    CpuData cpuData = ddw.getData();
                    data.setVideoAccess(cpuData, false);
                    data.setNoAccess(cpuData, true);
                }
                data.setThreshold(oldThreshold);
                view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
                updateComponent();
            });
        }

        @Override
        public boolean isEnabled() {
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }
    }

    /**
     * Base for the drop targets of the three tables. It reads the dropped CPU ids and passes them,
     * with the panel's current object, to updateAccessRights.
     */
    private abstract class AbstractAccessTransferHandler extends DataTransferHandler {

        private final System.Logger LOG = System.getLogger(AbstractAccessTransferHandler.class.getName());
        /**
         * The panel given at construction; each drop edits its current object.
         */
        private final CpuAccessPanel<T> panel;

        AbstractAccessTransferHandler(CpuAccessPanel<T> panel) {
            this.panel = panel;
        }

        @Override
        public final boolean importData(TransferHandler.TransferSupport support) {
            // A refused drop still ends the drag through cancelDnD before returning false.
            if (!canImport(support)) {
                cancelDnD(support);
                return false;
            }
            final Transferable transferable = support.getTransferable();
            boolean success = false;
            try {
                // The transfer data is read as an int array of CPU object ids under the OID
                // flavor.
                int[] oids = (int[]) transferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
                updateAccessRights(this.panel.getObject(), oids);
                // Success only means the ids were handed off, because subclasses post the real
                // edit to the request processor and it runs later.
                success = true;
            } catch (UnsupportedFlavorException | IOException e) {
                // Flavor or I/O failures are logged as warnings and reported as a failed import.
                LOG.log(System.Logger.Level.WARNING, "", e);
            } finally {
                // The finally block makes cancelDnD run on both success and failure.
                cancelDnD(support);
            }
            return success;
        }

        /**
         * Implementations resolve each id to a CpuData and set the access flags for their own
         * table.
         */
        protected abstract void updateAccessRights(T data, int[] oids);
    }

    private final class FullAccessTransferHandler extends AbstractAccessTransferHandler {

        FullAccessTransferHandler(CpuAccessPanel<T> panel) {
            super(panel);
        }

        @Override
        protected void updateAccessRights(T data, int[] oids) {
            // Does the same edit as the full-access action, but for dropped ids: both the
            // no-access and video-access flags are cleared.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                for (int oid : oids) {
                    // Each id is looked up in the config data manager when the posted task runs,
                    // not when the drop happens.
                    CpuData cpuData = getModel().getConfigDataManager().getCpuData(oid);
                    data.setNoAccess(cpuData, false);
                    data.setVideoAccess(cpuData, false);
                }
                data.setThreshold(oldThreshold);
                // Unlike the actions, a drop does not reselect a row; only updateComponent
                // follows.
                updateComponent();
            });
        }
    }

    private final class VideoAccessTransferHandler extends AbstractAccessTransferHandler {

        VideoAccessTransferHandler(CpuAccessPanel<T> panel) {
            super(panel);
        }

        @Override
        protected void updateAccessRights(T data, int[] oids) {
            // Same threshold save and restore as the actions, with no-access cleared before video
            // access is set for each dropped CPU.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                for (int oid : oids) {
                    CpuData cpuData = getModel().getConfigDataManager().getCpuData(oid);
                    data.setNoAccess(cpuData, false);
                    data.setVideoAccess(cpuData, true);
                }
                data.setThreshold(oldThreshold);
                updateComponent();
            });
        }
    }

    private final class NoAccessTransferHandler extends AbstractAccessTransferHandler {

        NoAccessTransferHandler(CpuAccessPanel<T> panel) {
            super(panel);
        }

        @Override
        protected void updateAccessRights(T data, int[] oids) {
            // Clears video access before setting no-access for each dropped CPU, matching the
            // no-access action.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                for (int oid : oids) {
                    CpuData cpuData = getModel().getConfigDataManager().getCpuData(oid);
                    data.setVideoAccess(cpuData, false);
                    data.setNoAccess(cpuData, true);
                }
                data.setThreshold(oldThreshold);
                updateComponent();
            });
        }
    }
}
