/*
 * Edits which consoles get full, video-only or no access to one CPU, the one held by the panel's
 * object reference, using three tables. Each static table model builds its rows from the active
 * consoles and from each console's video-access and no-access CPU sets. Full access means the CPU
 * is in neither set. Changes arrive in two ways, through an action on the selected rows of a view
 * or through a drop of console object ids. Both paths post the same work on the
 * TeraRequestProcessor taken from the lookup lm: set the two flags of each console under a
 * temporary threshold, mark the CPU as internally changed, then call updateComponent.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.common.panels.assignment.AbstractAccessAssignmentPanel;
import de.welberen.draco.tera.common.panels.assignment.AbstractKVMAssignmentTableModel;
import de.welberen.draco.tera.common.panels.assignment.DataTransferHandler;
import de.welberen.draco.tera.common.panels.assignment.OidDataFlavor;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * The CPU is the object being assigned and consoles are the listed items; ConsoleData.class goes
 * to the base constructor with the model and the CPU reference.
 */
public class ConAccessPanel extends AbstractAccessAssignmentPanel<CpuData, ConsoleData> {

    /**
     * Lookup from which every action and transfer handler below gets its TeraRequestProcessor; the
     * base constructor does not receive it, so the panel keeps it.
     */
    private final LookupModifiable lm;

    public ConAccessPanel(final LookupModifiable lm,
            final TeraConfigDataModel cdm,
            final ObjectReference<CpuData> cpuDataItem) {

        super(cdm, cpuDataItem, ConsoleData.class);
        this.lm = lm;
    }

    /**
     * The three table-model factories follow, one per access level, and each is bound to this
     * panel's model and CPU reference.
     */
    @Override
    protected AbstractKVMAssignmentTableModel createFullAccessTableModel() {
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

    /**
     * Each handler is an inner instance, so its drop reaches this panel's CPU reference, model, lm
     * and updateComponent.
     */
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

    /**
     * Each action gets the view whose selected consoles it changes, plus lm and the CPU reference
     * it writes to.
     */
    @Override
    protected FullAccessAction createFullAccessAction(AssignmentPanel.View<ConsoleData> view) {
        return new FullAccessActionImpl<>(lm, view, getObjectReference());
    }

    @Override
    protected VideoAccessAction createVideoAccessAction(AssignmentPanel.View<ConsoleData> view) {
        return new VideoAccessActionImpl<>(lm, view, getObjectReference());
    }

    @Override
    protected NoAccessAction createNoAccessAction(AssignmentPanel.View<ConsoleData> view) {
        return new NoAccessActionImpl<>(lm, view, getObjectReference());
    }

    /**
     * Lists the active consoles that have full access to the selected CPU, meaning the consoles
     * that name it in neither restriction set.
     */
    private static final class FullAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, ConsoleData> {

        public FullAccessDataTableModel(final ConAccessPanel panel, final ObjectReference<T> serverObjectRef) {
            super(panel.getModel(), serverObjectRef);
        }

        @Override
        protected List<ConsoleData> getDataCollection() {
            final T selectedObject = getSelectedItem();
            // With no CPU selected the table stays empty instead of listing every console.
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            // Entries are removed from a new ArrayList, so the manager's active-console collection
            // is never changed.
            final List<ConsoleData> fullAccessConsoles = new ArrayList<>(getConfigData().getConfigDataManager().getActiveConsoles());
            final Iterator<ConsoleData> iter = fullAccessConsoles.iterator();
            while (iter.hasNext()) {
                final ConsoleData console = iter.next();
                // With consoles A, B and C, where B lists the CPU as video access and C as no
                // access, only A remains here.
                if (console.getNoAccessCpuDatas().contains((CpuData) selectedObject)) {
                    iter.remove();
                } else if (console.getVideoAccessCpuDatas().contains((CpuData) selectedObject)) {
                    iter.remove();
                }
            }

            return fullAccessConsoles;
        }
    }

    /**
     * Lists active consoles whose video-access set contains the selected CPU; in the A, B, C
     * example only B stays.
     */
    private static final class VideoAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, ConsoleData> {

        public VideoAccessDataTableModel(final ConAccessPanel panel, final ObjectReference<T> serverObjectRef) {
            super(panel.getModel(), serverObjectRef);
        }

        @Override
        protected List<ConsoleData> getDataCollection() {
            final T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            final List<ConsoleData> videoAccessConsoles = new ArrayList<>(getConfigData().getConfigDataManager().getActiveConsoles());
            final Iterator<ConsoleData> iter = videoAccessConsoles.iterator();
            while (iter.hasNext()) {
                final ConsoleData console = iter.next();
                // A console that lists the CPU in both sets stays here and also in the no-access
                // table, but never in the full-access table.
                if (!console.getVideoAccessCpuDatas().contains((CpuData) selectedObject)) {
                    iter.remove();
                }
            }

            return videoAccessConsoles;
        }
    }

    /**
     * Lists active consoles whose no-access set contains the selected CPU; in the A, B, C example
     * only C stays.
     */
    private static final class NoAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, ConsoleData> {

        public NoAccessDataTableModel(final ConAccessPanel panel, final ObjectReference<T> serverObjectRef) {
            super(panel.getModel(), serverObjectRef);
        }

        @Override
        protected List<ConsoleData> getDataCollection() {
            final T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            final List<ConsoleData> noAccessConsoles = new ArrayList<>(getConfigData().getConfigDataManager().getActiveConsoles());
            final Iterator<ConsoleData> iter = noAccessConsoles.iterator();
            while (iter.hasNext()) {
                final ConsoleData console = iter.next();
                if (!console.getNoAccessCpuDatas().contains((CpuData) selectedObject)) {
                    iter.remove();
                }
            }

            return noAccessConsoles;
        }

    }

    /**
     * Turns a drop of console object ids onto one of the tables into an access change for the
     * panel's CPU; subclasses decide only which flags to set.
     */
    private abstract class AbstractAccessTransferHandler extends DataTransferHandler {

        public AbstractAccessTransferHandler() {
            super();
        }

        @Override
        public final boolean importData(TransferHandler.TransferSupport support) {
            // Returns false, with nothing changed, when canImport rejects the transfer.
            if (!canImport(support)) {
                return false;
            }
            final Transferable tansferable = support.getTransferable();
            final int[] oids;
            try {
                // Data that cannot be read as an int array of ids under OidDataFlavor makes the
                // drop fail and return false.
                oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
            } catch (Exception e) {
                return false;
            }

            // The target CPU comes from the panel's reference at drop time, not from the table
            // that was dropped on.
            CpuData data = (CpuData) getObjectReference().getObject();

            // The subclass posts the real update, so true is returned once the work is handed to
            // the request processor and before that work has run.
            updateAccessRights(data, oids);

            return true;
        }

        /**
         * Receives the CPU and the dropped console ids; each override sets the video and no-access
         * flags for its own access level.
         */
        protected abstract void updateAccessRights(final CpuData data, final int[] oids);

    }

    /**
     * Grants full access by clearing both restriction flags on every selected console.
     */
    private final class FullAccessActionImpl<T extends CpuData> extends FullAccessAction {

        private final LookupModifiable lm;
        private final AssignmentPanel.View<ConsoleData> view;
        private final ObjectReference<T> objectReference;

        public FullAccessActionImpl(final LookupModifiable lm, final AssignmentPanel.View<ConsoleData> view, final ObjectReference<T> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // The edits run as one posted task on the processor from lm, not in the caller of
            // actionPerformed.
            TeraRequestProcessor.getDefault(lm).post(() -> {
                final T data = objectReference.getObject();
                for (ConsoleData consoleData : view.getSelectedItems()) {
                    // Each console is edited under THRESHOLD_UI_LOCAL_CHANGES, and its previous
                    // threshold is restored afterwards so later changes use it again.
                    final Threshold oldThreshold = consoleData.getThreshold();
                    consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    consoleData.setVideoAccess(data, false);
                    consoleData.setNoAccess(data, false);
                    consoleData.setThreshold(oldThreshold);
                }

                // The CPU is flagged as internally changed under the same temporary threshold, and
                // its own threshold is then restored.
                final Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);

                // Moves the selection one row up from the first selected row: a selection starting
                // at row 3 selects row 2. Row 0, or an empty selection that reports -1, selects
                // row 0.
                final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
                view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);

                // Refreshes the panel once, after all consoles and the CPU have been updated.
                updateComponent();
            });
        }

        /**
         * Enabled only while the view's component is enabled and at least one row is selected.
         */
        @Override
        public boolean isEnabled() {
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }

    }

    /**
     * Restricts the selected consoles to video access by setting the video flag and clearing the
     * no-access flag; otherwise it matches FullAccessActionImpl.
     */
    private final class VideoAccessActionImpl<T extends CpuData> extends VideoAccessAction {

        private final LookupModifiable lm;
        private final AssignmentPanel.View<ConsoleData> view;
        private final ObjectReference<T> objectReference;

        public VideoAccessActionImpl(final LookupModifiable lm, final AssignmentPanel.View<ConsoleData> view, final ObjectReference<T> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            TeraRequestProcessor.getDefault(lm).post(() -> {

                final T data = objectReference.getObject();
                for (ConsoleData consoleData : view.getSelectedItems()) {
                    final Threshold oldThreshold = consoleData.getThreshold();
                    consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    // Video true and no-access false puts the console into only the video table
                    // for this CPU.
                    consoleData.setVideoAccess(data, true);
                    consoleData.setNoAccess(data, false);
                    consoleData.setThreshold(oldThreshold);
                }

                final Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);

                // Same row step as the full-access action: a first selected row of 3 becomes row
                // 2, and 0 or -1 becomes row 0.
                final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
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
     * Denies access to the selected consoles by clearing the video flag and setting the no-access
     * flag; otherwise it matches the other two actions.
     */
    private final class NoAccessActionImpl<T extends CpuData> extends NoAccessAction {

        private final LookupModifiable lm;
        private final AssignmentPanel.View<ConsoleData> view;
        private final ObjectReference<T> objectReference;

        public NoAccessActionImpl(final LookupModifiable lm, final AssignmentPanel.View<ConsoleData> view, final ObjectReference<T> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            TeraRequestProcessor.getDefault(lm).post(() -> {

                final T data = objectReference.getObject();
                for (ConsoleData consoleData : view.getSelectedItems()) {
                    final Threshold oldThreshold = consoleData.getThreshold();
                    consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    consoleData.setVideoAccess(data, false);
                    // No-access true with video false leaves the console in the no-access table
                    // only.
                    consoleData.setNoAccess(data, true);
                    consoleData.setThreshold(oldThreshold);
                }

                final Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);

                final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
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
     * Drop target for the full-access table; it clears both restriction flags on each dropped
     * console.
     */
    private final class FullAccessTransferHandler extends AbstractAccessTransferHandler {

        @Override
        protected void updateAccessRights(final CpuData data, final int[] oids) {

            TeraRequestProcessor.getDefault(lm).post(() -> {

                for (int oid : oids) {
                    // Each dropped id is looked up in the current model's config data manager when
                    // the posted task runs.
                    final ConsoleData consoleData = getModel().getConfigDataManager().getConsoleData(oid);
                    final Threshold oldThreshold = consoleData.getThreshold();
                    consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    consoleData.setVideoAccess(data, false);
                    consoleData.setNoAccess(data, false);
                    consoleData.setThreshold(oldThreshold);
                }

                // After all dropped consoles are done, the CPU is marked as internally changed
                // under the temporary threshold, and its old threshold is then restored.
                final Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);

                // Unlike the actions, a drop does not change the row selection; it only refreshes
                // the panel.
                updateComponent();
            });
        }
    }

    /**
     * Drop target for the video-access table; each dropped console gets video true and no-access
     * false for the CPU.
     */
    private final class VideoAccessTransferHandler extends AbstractAccessTransferHandler {

        @Override
        protected void updateAccessRights(final CpuData data, final int[] oids) {

            TeraRequestProcessor.getDefault(lm).post(() -> {

                for (int oid : oids) {
                    final ConsoleData consoleData = getModel().getConfigDataManager().getConsoleData(oid);
                    final Threshold oldThreshold = consoleData.getThreshold();
                    consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    consoleData.setVideoAccess(data, true);
                    consoleData.setNoAccess(data, false);
                    consoleData.setThreshold(oldThreshold);
                }

                final Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);

                updateComponent();
            });
        }
    }

    /**
     * Drop target for the no-access table; each dropped console gets video false and no-access
     * true for the CPU.
     */
    private final class NoAccessTransferHandler extends AbstractAccessTransferHandler {

        @Override
        protected void updateAccessRights(final CpuData data, final int[] oids) {

            TeraRequestProcessor.getDefault(lm).post(() -> {

                for (int oid : oids) {
                    final ConsoleData consoleData = getModel().getConfigDataManager().getConsoleData(oid);
                    final Threshold oldThreshold = consoleData.getThreshold();
                    consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    consoleData.setVideoAccess(data, false);
                    // Both flags are always set together, so a console dropped here also leaves
                    // the video table.
                    consoleData.setNoAccess(data, true);
                    consoleData.setThreshold(oldThreshold);
                }

                final Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);

                updateComponent();
            });
        }

    }

}
