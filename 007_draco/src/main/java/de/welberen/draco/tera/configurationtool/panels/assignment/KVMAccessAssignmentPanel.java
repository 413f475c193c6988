/*
 * Lets the user sort active CPUs into three access levels (full, video only and none) for the
 * object the panel works on. Three table models build their lists from the object's video-access
 * and no-access CPU lists. Three actions move the selected rows, and three transfer handlers move
 * dropped CPU oids. All six writers set both flags through setNoAccess and setVideoAccess, with
 * the object's threshold switched to THRESHOLD_UI_LOCAL_CHANGES for the writes and then restored.
 * The create overrides hand each piece this panel, and the models also get the object reference.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.AccessControlObject;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * T must be both an access-control object and a base object, while the assigned items are always
 * CpuData.
 */
public final class KVMAccessAssignmentPanel<T extends AccessControlObject & BaseObject> 
                            extends AbstractAccessAssignmentPanel<T, CpuData> {

    public KVMAccessAssignmentPanel(final TeraConfigDataModel configDataModel, final ObjectReference<T> objectReference) {
        // CpuData.class fixes the item type the base panel handles.
        super(configDataModel, objectReference, CpuData.class);
    }

    @Override
    protected AbstractKVMAssignmentTableModel createFullAccessTableModel() {
        // The table models use this panel only to read its data model; the reference passed with
        // it decides whose lists they show.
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
        // Each handler is built with this panel, so its panel field and
        // KVMAccessAssignmentPanel.this point at the same object.
        return new FullAccessTransferHandler(this);
    }

    @Override
    protected DataTransferHandler createVideoAccessTransferHandler() {
        return new VideoAccessTransferHandler(this);
    }

    @Override
    protected DataTransferHandler createNoAccessTransferHandler() {
        return new NoAccessTransferHandler(this);
    }

    @Override
    protected AbstractAccessAssignmentPanel.FullAccessAction createFullAccessAction(final AssignmentPanel.View<CpuData> view) {
        // Actions are bound to one view and act on that view's selected rows.
        return new FullAccessActionImpl(this, view);
    }

    @Override
    protected AbstractAccessAssignmentPanel.VideoAccessAction createVideoAccessAction(final AssignmentPanel.View<CpuData> view) {
        return new VideoAccessActionImpl(this, view);
    }

    @Override
    protected AbstractAccessAssignmentPanel.NoAccessAction createNoAccessAction(AssignmentPanel.View<CpuData> view) {
        return new NoAccessActionImpl(this, view);
    }
    
    /**
     * Full access is derived, not stored: every active CPU that is in neither the video-access nor
     * the no-access list, e.g. active {A, B, C, D}, video {B}, none {C} gives {A, D}.
     */
    private static final class FullAccessDataTableModel<T extends AccessControlObject & BaseObject> extends AbstractKVMAssignmentTableModel<T, CpuData> {

        public FullAccessDataTableModel(final KVMAccessAssignmentPanel<? extends T> panel, final ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected List<CpuData> getDataCollection() {
            final AccessControlObject item = (AccessControlObject) getSelectedItem();

            // With no selected item each model shows an empty list rather than failing.
            if (null == item) {
                return Collections.emptyList();
            }

            // Copied into a new list so removeAll leaves the manager's list untouched.
            final List<CpuData> fullAccessCpus = new ArrayList<CpuData>(getConfigData().getConfigDataManager().getActiveCpus());

            fullAccessCpus.removeAll(item.getVideoAccessCpuDatas());
            fullAccessCpus.removeAll(item.getNoAccessCpuDatas());

            return fullAccessCpus;
        }
    }

    /**
     * Lists the object's video-access CPUs, minus any also marked no access, so a CPU with both
     * flags shows only in the no-access table.
     */
    private static final class VideoAccessDataTableModel<T extends AccessControlObject & BaseObject> extends AbstractKVMAssignmentTableModel<T, CpuData> {

        public VideoAccessDataTableModel(KVMAccessAssignmentPanel panel, ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
        }

        @Override
        protected List<CpuData> getDataCollection() {
            final AccessControlObject item = (AccessControlObject) getSelectedItem();

            if (null == item) {
                return Collections.emptyList();
            }

            // Copy taken from the object's own list, so removeAll does not alter it.
            final List<CpuData> videoAccessCpus = new ArrayList<CpuData>(item.getVideoAccessCpuDatas());

            videoAccessCpus.removeAll(item.getNoAccessCpuDatas());

            return videoAccessCpus;
        }
    }

    /**
     * Lists the object's no-access CPUs that are still among the active CPUs.
     */
    private static final class NoAccessDataTableModel<T extends AccessControlObject & BaseObject> extends AbstractKVMAssignmentTableModel<T, CpuData> {

        public NoAccessDataTableModel(KVMAccessAssignmentPanel panel, ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
        }

        @Override
        protected List<CpuData> getDataCollection() {
            final AccessControlObject item = (AccessControlObject) getSelectedItem();

            if (null == item) {
                return Collections.emptyList();
            }

            // Despite its name this holds every active CPU, not only the full-access ones.
            final List<CpuData> fullAccessCpus = new ArrayList<CpuData>(getConfigData().getConfigDataManager().getActiveCpus());
            final List<CpuData> noAccessData = new ArrayList<CpuData>(item.getNoAccessCpuDatas());

            // Keeps only no-access CPUs that are still active, e.g. none {C, X} with active {A, B,
            // C} gives {C}.
            noAccessData.retainAll(fullAccessCpus);

            return noAccessData;
        }
    }

    /**
     * Gives the selected CPUs full access by clearing both the no-access and the video-access
     * flag.
     */
    private static final class FullAccessActionImpl<T extends AccessControlObject & BaseObject> extends AbstractAccessAssignmentPanel.FullAccessAction {

        /**
         * View whose selected rows are changed and whose selection is moved afterwards.
         */
        private AssignmentPanel.View<CpuData> view;
        /**
         * Panel that supplies the object being edited.
         */
        private KVMAccessAssignmentPanel<T> panel;

        public FullAccessActionImpl(final KVMAccessAssignmentPanel<T> panel, final AssignmentPanel.View<CpuData> view) {
            this.panel = panel;
            this.view = view;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Lowest selected row, saved before the writes so a nearby row can be selected
            // afterwards.
            final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
            final T data = panel.getObject();
            final Threshold oldThreshold = data.getThreshold();

            // Writes run under the UI-local threshold, and the previous threshold is put back once
            // the loop ends.
            data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            for (final CpuData cpuData : view.getSelectedItems()) {
                data.setNoAccess(cpuData, false);
                data.setVideoAccess(cpuData, false);
            }

            data.setThreshold(oldThreshold);
            // Selects the row above the old first selection, e.g. 3 gives 2, while 0 or an empty
            // selection (-1) gives 0.
            view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
        }

        @Override
        public boolean isEnabled() {
            // Enabled only while the view's component is enabled and at least one row is selected.
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }
    }

    /**
     * Moves the selected CPUs to video access: no access is cleared and video access is set.
     */
    private static final class VideoAccessActionImpl<T extends AccessControlObject & BaseObject> extends AbstractAccessAssignmentPanel.VideoAccessAction {

        private AssignmentPanel.View<CpuData> view;
        private KVMAccessAssignmentPanel<T> panel;

        public VideoAccessActionImpl(final KVMAccessAssignmentPanel<T> panel, final AssignmentPanel.View<CpuData> view) {
            this.panel = panel;
            this.view = view;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Same selection and threshold handling as the full-access action.
            final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
            final T data = panel.getObject();
            final Threshold oldThreshold = data.getThreshold();

            data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            for (final CpuData cpuData : view.getSelectedItems()) {
                data.setNoAccess(cpuData, false);
                data.setVideoAccess(cpuData, true);
            }

            data.setThreshold(oldThreshold);
            view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
        }

        @Override
        public boolean isEnabled() {
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }

    }

    /**
     * Moves the selected CPUs to no access: video access is cleared and no access is set.
     */
    private static final class NoAccessActionImpl<T extends AccessControlObject & BaseObject> extends AbstractAccessAssignmentPanel.NoAccessAction {

        private AssignmentPanel.View<CpuData> view;
        private KVMAccessAssignmentPanel<T> panel;

        public NoAccessActionImpl(final KVMAccessAssignmentPanel<T> panel, final AssignmentPanel.View<CpuData> view) {
            this.panel = panel;
            this.view = view;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Same selection and threshold handling as the full-access action.
            final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
            final T data = panel.getObject();
            final Threshold oldThreshold = data.getThreshold();

            data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            for (final CpuData cpuData : view.getSelectedItems()) {
                data.setVideoAccess(cpuData, false);
                data.setNoAccess(cpuData, true);
            }

            data.setThreshold(oldThreshold);
            view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
        }

        @Override
        public boolean isEnabled() {
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }
    }

    /**
     * Inner class, so subclasses reach the outer panel's model and type T. The drop sequence is
     * fixed here and subclasses supply only updateAccessRights.
     */
    private abstract class AbstractAccessTransferHandler extends DataTransferHandler {

        private KVMAccessAssignmentPanel<T> panel;

        public AbstractAccessTransferHandler(final KVMAccessAssignmentPanel<T> panel) {
            this.panel = panel;
        }

        @Override
        public final boolean importData(final TransferHandler.TransferSupport support) {
            // Rejected drops return false before any data is read.
            if (!canImport(support)) {
                return false;
            }

            final Transferable tansferable = support.getTransferable();
            final int[] oids;

            // Any failure reading the oids, including the int[] cast, ends the drop with false and
            // nothing changed.
            try {
                oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
            } catch (final Exception e) {
                return false;
            }

            final T data = panel.getObject();
            // The old threshold is read, and the UI-local one set, via the outer panel's object,
            // which is the same object as data.
            final Threshold oldThreshold = KVMAccessAssignmentPanel.this.getObject().getThreshold();
            KVMAccessAssignmentPanel.this.getObject().setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
            updateAccessRights(data, oids);
            data.setThreshold(oldThreshold);
            // Reports success once every oid has been applied.
            return true;
        }

        /**
         * Sets both access flags for each dropped oid on data.
         */
        protected abstract void updateAccessRights(final T data, final int[] oids);
    }

    private final class FullAccessTransferHandler extends AbstractAccessTransferHandler {

        public FullAccessTransferHandler(KVMAccessAssignmentPanel<T> panel) {
            super(panel);
        }

        @Override
        protected void updateAccessRights(final T data, final int[] oids) {
            for (final int oid : oids) {
                // Each dropped oid is resolved to its CpuData through the configuration data
                // manager.
                final CpuData cpuData = KVMAccessAssignmentPanel.this.getModel().getConfigDataManager().getCpuData(oid);
                // Clearing both flags is what places a CPU in the full-access list.
                data.setNoAccess(cpuData, false);
                data.setVideoAccess(cpuData, false);
            }
        }

    }

    private final class VideoAccessTransferHandler extends AbstractAccessTransferHandler {

        public VideoAccessTransferHandler(KVMAccessAssignmentPanel<T> panel) {
            super(panel);
        }

        @Override
        protected void updateAccessRights(final T data, final int[] oids) {
            for (final int oid : oids) {
                final CpuData cpuData = KVMAccessAssignmentPanel.this.getModel().getConfigDataManager().getCpuData(oid);
                // No access is cleared so the CPU leaves the no-access list, which would otherwise
                // hide it from the video list.
                data.setNoAccess(cpuData, false);
                data.setVideoAccess(cpuData, true);
            }
        }

    }

    private final class NoAccessTransferHandler extends AbstractAccessTransferHandler {

        public NoAccessTransferHandler(KVMAccessAssignmentPanel<T> panel) {
            super(panel);
        }

        @Override
        protected void updateAccessRights(final T data, final int[] oids) {
            for (final int oid : oids) {
                final CpuData cpuData = KVMAccessAssignmentPanel.this.getModel().getConfigDataManager().getCpuData(oid);
                // Video access is cleared so the CPU is listed only under no access.
                data.setVideoAccess(cpuData, false);
                data.setNoAccess(cpuData, true);
            }
        }

    }

}
