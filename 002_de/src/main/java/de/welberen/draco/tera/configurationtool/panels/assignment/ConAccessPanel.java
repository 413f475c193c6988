/*
 * Shows, for one CPU object, which active consoles have full access, video access or no access to
 * it, and lets the user move consoles between those three lists with actions or by drag and drop.
 * Each list has its own table model, which rebuilds its rows when the data model fires the console
 * access properties it listens to. The full and video lists also climb the CPU's group chain, so
 * entries granted at a group level show up as inherited. Every change sets the two access flags on
 * each chosen console, marks the CPU as internally changed and refreshes the panel, all inside a
 * task posted to TeraRequestProcessor.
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
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.TransferHandler;

/**
 * Binds the generic three-list access panel to CpuData objects with DataWrapper rows by supplying
 * the table models, transfer handlers, renderers and actions that the base class asks for through
 * these factory methods.
 */
public class ConAccessPanel extends AbstractAccessAssignmentPanel<CpuData, DataWrapper> {

    /**
     * DataWrapper.class is handed to the base class as the row type of the three lists.
     */
    public ConAccessPanel(final LookupModifiable lm, final TeraConfigDataModel configDataModel, final ObjectReference<CpuData> objectReference) {
        super(lm, configDataModel, objectReference, DataWrapper.class);
    }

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
     * The full and video lists get the inheritance-aware renderer, with a different flag for each;
     * they are the only lists whose rows can carry a group name.
     */
    @Override
    protected AlternatingRowTableCellRenderer createFullAccessRowTableCellRenderer() {
        return new InheritanceRowTableCellRenderer(true);
    }

    @Override
    protected AlternatingRowTableCellRenderer createVideoAccessRowTableCellRenderer() {
        return new InheritanceRowTableCellRenderer(false);
    }

    @Override
    protected ObjectTransformer getNameTransformer() {
        // A single shared transformer instance is returned rather than a new one per call.
        return InheritedNameTransformer.INSTANCE;
    }

    @Override
    protected FullAccessAction createFullAccessAction(final AssignmentPanel.View<DataWrapper> view) {
        return new FullAccessActionImpl<>(getLookupModifiable(), view, getObjectReference());
    }

    @Override
    protected VideoAccessAction createVideoAccessAction(final AssignmentPanel.View<DataWrapper> view) {
        return new VideoAccessActionImpl<>(getLookupModifiable(), view, getObjectReference());
    }

    @Override
    protected NoAccessAction createNoAccessAction(final AssignmentPanel.View<DataWrapper> view) {
        return new NoAccessActionImpl<>(getLookupModifiable(), view, getObjectReference());
    }

    /**
     * Lists consoles that have neither the no-access nor the video-access flag for the selected
     * CPU, merged with the same list from each group above it.
     */
    private static final class FullAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, DataWrapper<ConsoleData>> {

        /**
         * Held so destroy can unregister from the same model after the base class has been torn
         * down.
         */
        private TeraConfigDataModel model;
        /**
         * Kept so that destroy removes exactly this listener instance; a fresh listener would not
         * match the registered one.
         */
        private PropertyChangeListener listener;

        FullAccessDataTableModel(final ConAccessPanel panel, final ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
            this.model = panel.getModel();
            // Listens to both restricting properties because a change to either one can add a
            // console to the full-access list or take one out of it.
            model.addPropertyChangeListener(Arrays.asList("ConsoleData.VideoAccess", "ConsoleData.NoAccess"), (listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // With no CPU selected there are no rows to rebuild, so the event is dropped.
                    if (null == getSelectedItem()) {
                        return;
                    }
                    // Only plain property events trigger a rebuild; events of the multi-indexed
                    // kind are passed over here.
                    if (!(evt instanceof MultiIndexedPropertyChangeEvent)) {
                        setDataCollection(getDataCollection());
                    }
                }
            }));
        }

        @Override
        public void destroy() {
            // The property list must match the one used at registration, or the listener stays
            // attached to the model after this table is gone.
            model.removePropertyChangeListener(Arrays.asList("ConsoleData.VideoAccess", "ConsoleData.NoAccess"), listener);
            listener = null;
            model = null;
            super.destroy();
        }

        /**
         * Returns an empty list when nothing is selected; otherwise the values of the merged id
         * map, in HashMap order, which is not a defined order.
         */
        @Override
        protected List<DataWrapper<ConsoleData>> getDataCollection() {
            final T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            // The selected item is cast to CpuData, so a selection of any other BaseObject type
            // fails here with a ClassCastException.
            final Map<Integer, DataWrapper<ConsoleData>> fullAccessDdwMap = findAllAccess((CpuData)selectedObject, true);
            return new ArrayList<>(fullAccessDdwMap.values());
        }

        /**
         * Recursive on the group chain: first is true only for the selected CPU itself, and a null
         * CPU (the end of the chain) yields an empty map that stops the recursion.
         */
        private Map<Integer, DataWrapper<ConsoleData>> findAllAccess(final CpuData cpuData, final boolean first) {
            if (cpuData != null) {
                // The active consoles are copied into a new list so that iter.remove below trims
                // only this copy.
                final List<ConsoleData> activeConsoles = new ArrayList<>(getConfigData().getConfigDataManager().getActiveConsoles());

                Iterator<ConsoleData> iter = activeConsoles.iterator();
                while (iter.hasNext()) {
                    ConsoleData console = iter.next();
                    // A console counts as full access at this level only when neither restriction
                    // is set for this CPU or group.
                    if (console.isNoAccess(cpuData) || console.isVideoAccess(cpuData)) {
                        iter.remove();
                    }
                }

                // entries found on a group are tagged with the group's name
                final Map<Integer, DataWrapper<ConsoleData>> fullAccessDdwMap = new HashMap<>();
                for (final ConsoleData consoleData : activeConsoles) {
                    fullAccessDdwMap.put(consoleData.getId(), new DataWrapper<>(consoleData, first ? null : cpuData.getName()));
                }

                // Example: console 5 has full access on both the CPU and its group G, and console
                // 7 only on G. The CPU level puts 5 with a null name, and G's map then adds only
                // 7, tagged "G", because putIfAbsent keeps the entry from the nearer level.
                // putIfAbsent looks only at this level's map, so a console dropped by a
                // restriction here can still come back from a group.
                final Map<Integer, DataWrapper<ConsoleData>> inheritedDdws = findAllAccess(cpuData.getGroupData(), false);
                for (final Map.Entry<Integer, DataWrapper<ConsoleData>> entry : inheritedDdws.entrySet()) {
                    fullAccessDdwMap.putIfAbsent(entry.getKey(), entry.getValue());
                }

                return fullAccessDdwMap;
            }
            return Collections.emptyMap();
        }
    }

    /**
     * Same walk as the full-access model, but it keeps only consoles with the video-access flag
     * set for each level.
     */
    private static final class VideoAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, DataWrapper<ConsoleData>> {

        private TeraConfigDataModel model;
        private PropertyChangeListener listener;

        VideoAccessDataTableModel(final ConAccessPanel panel, final ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
            this.model = panel.getModel();
            // Registers for the video-access property only, since the no-access flag does not
            // decide membership in this list.
            model.addPropertyChangeListener(Arrays.asList("ConsoleData.VideoAccess"), (listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (null == getSelectedItem()) {
                        return;
                    }
                    if (!(evt instanceof MultiIndexedPropertyChangeEvent)) {
                        setDataCollection(getDataCollection());
                    }
                }
            }));
        }

        @Override
        public void destroy() {
            // Unregisters with the same single-property list that the constructor used.
            model.removePropertyChangeListener(Arrays.asList("ConsoleData.VideoAccess"), listener);
            listener = null;
            model = null;
            super.destroy();
        }

        @Override
        protected List<DataWrapper<ConsoleData>> getDataCollection() {
            final T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            final Map<Integer, DataWrapper<ConsoleData>> fullAccessDdwMap = findAllAccess((CpuData)selectedObject, true);
            return new ArrayList<>(fullAccessDdwMap.values());
        }

        /**
         * The map keeps its full-access name, but here it collects video-access entries; nearer
         * levels still win over groups through putIfAbsent.
         */
        private Map<Integer, DataWrapper<ConsoleData>> findAllAccess(final CpuData cpuData, final boolean first) {
            if (cpuData != null) {
                final List<ConsoleData> activeConsoles = new ArrayList<>(getConfigData().getConfigDataManager().getActiveConsoles());

                Iterator<ConsoleData> iter = activeConsoles.iterator();
                while (iter.hasNext()) {
                    ConsoleData console = iter.next();
                    // Consoles without the video-access flag for this CPU or group are dropped
                    // from the copy.
                    if (!console.isVideoAccess(cpuData)) {
                        iter.remove();
                    }
                }

                final Map<Integer, DataWrapper<ConsoleData>> fullAccessDdwMap = new HashMap<>();
                for (final ConsoleData consoleData : activeConsoles) {
                    fullAccessDdwMap.put(consoleData.getId(), new DataWrapper<>(consoleData, first ? null : cpuData.getName()));
                }

                final Map<Integer, DataWrapper<ConsoleData>> inheritedDdws = findAllAccess(cpuData.getGroupData(), false);
                for (final Map.Entry<Integer, DataWrapper<ConsoleData>> entry : inheritedDdws.entrySet()) {
                    fullAccessDdwMap.putIfAbsent(entry.getKey(), entry.getValue());
                }

                return fullAccessDdwMap;
            }
            return Collections.emptyMap();
        }
    }

    /**
     * Lists only the consoles marked as no access on the selected CPU itself; groups are not
     * consulted, so no row ever carries a group name.
     */
    private static final class NoAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, DataWrapper<ConsoleData>> {

        private TeraConfigDataModel model;
        private PropertyChangeListener listener;

        NoAccessDataTableModel(final ConAccessPanel panel, final ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
            this.model = panel.getModel();
            // Listens to the no-access property only, which is the one flag this list depends on.
            model.addPropertyChangeListener(Arrays.asList("ConsoleData.NoAccess"), (listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (null == getSelectedItem()) {
                        return;
                    }
                    if (!(evt instanceof MultiIndexedPropertyChangeEvent)) {
                        setDataCollection(getDataCollection());
                    }
                }
            }));
        }

        @Override
        public void destroy() {
            model.removePropertyChangeListener(Arrays.asList("ConsoleData.NoAccess"), listener);
            listener = null;
            model = null;
            super.destroy();
        }

        @Override
        protected List<DataWrapper<ConsoleData>> getDataCollection() {
            final T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.emptyList();
            }

            // Copied first so that the consoles can be filtered in place without changing the
            // manager's own collection.
            List<ConsoleData> activeConsoles = new ArrayList<>(getConfigData().getConfigDataManager().getActiveConsoles());

            Iterator<ConsoleData> iter = activeConsoles.iterator();
            while (iter.hasNext()) {
                ConsoleData console = iter.next();
                if (!console.isNoAccess((CpuData)selectedObject)) {
                    iter.remove();
                }
            }

            // Keying by console id means that if the same id appears twice in the active list,
            // only the last one becomes a row.
            final Map<Integer, DataWrapper<ConsoleData>> noAccessDdwMap = new HashMap<>();
            for (final ConsoleData consoleData : activeConsoles) {
                // The one-argument wrapper is used because rows in this list are never inherited.
                noAccessDdwMap.put(consoleData.getId(), new DataWrapper<>(consoleData));
            }
            return new ArrayList<>(noAccessDdwMap.values());
        }
    }

    /**
     * Grants full access by clearing both restrictions on each selected console for the CPU that
     * the panel currently references.
     */
    private final class FullAccessActionImpl<T extends CpuData> extends FullAccessAction {

        private final LookupModifiable lm;
        private final AssignmentPanel.View<DataWrapper> view;
        private final ObjectReference<T> objectReference;

        FullAccessActionImpl(final LookupModifiable lm, final AssignmentPanel.View<DataWrapper> view, final ObjectReference<T> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
            this.view = view;
        }

        /**
         * The CPU is read from the reference inside the posted task, so it is whatever object is
         * referenced when the task runs, not when the button was pressed.
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                final T data = objectReference.getObject();
                for (final DataWrapper<ConsoleData> ddw : view.getSelectedItems()) {
                    final ConsoleData consoleData = ddw.getData();
                    // Each console's own threshold is saved, replaced by the UI-local-changes
                    // threshold for the two setters, then put back, so the console leaves the loop
                    // with the threshold it came in with.
                    final Threshold oldThreshold = consoleData.getThreshold();
                    consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    consoleData.setVideoAccess(data, false);
                    consoleData.setNoAccess(data, false);
                    consoleData.setThreshold(oldThreshold);
                }
                // After the consoles, the CPU gets the same threshold swap around
                // setInternalChange(true), so the change is recorded on the CPU as well.
                final Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);
                // Moves the selection up one row: a minimum selected index of 3 selects row 2,
                // while 0 or -1 (the latter meaning an empty selection) selects row 0.
                final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
                view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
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
     * Sets the video-access flag and clears the no-access flag on each selected console; apart
     * from those two values it follows the same steps as the full-access action.
     */
    private final class VideoAccessActionImpl<T extends CpuData> extends VideoAccessAction {

        private final LookupModifiable lm;
        private final AssignmentPanel.View<DataWrapper> view;
        private final ObjectReference<T> objectReference;

        VideoAccessActionImpl(final LookupModifiable lm, final AssignmentPanel.View<DataWrapper> view, final ObjectReference<T> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
            this.view = view;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                final T data = objectReference.getObject();
                for (final DataWrapper<ConsoleData> ddw : view.getSelectedItems()) {
                    final ConsoleData consoleData = ddw.getData();
                    final Threshold oldThreshold = consoleData.getThreshold();
                    consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    // Video access and no access are always written together so that a console
                    // never carries both flags for this CPU after this action.
                    consoleData.setVideoAccess(data, true);
                    consoleData.setNoAccess(data, false);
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
     * Sets no access and clears video access on each selected console, with the same threshold
     * handling, CPU marking and row reselection as the other two actions.
     */
    private final class NoAccessActionImpl<T extends CpuData> extends NoAccessAction {

        private final LookupModifiable lm;
        private final AssignmentPanel.View<DataWrapper> view;
        private final ObjectReference<T> objectReference;

        NoAccessActionImpl(final LookupModifiable lm, final AssignmentPanel.View<DataWrapper> view, final ObjectReference<T> objectReference) {
            this.lm = lm;
            this.objectReference = objectReference;
            this.view = view;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                final T data = objectReference.getObject();
                for (final DataWrapper<ConsoleData> ddw : view.getSelectedItems()) {
                    final ConsoleData consoleData = ddw.getData();
                    final Threshold oldThreshold = consoleData.getThreshold();
                    consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    consoleData.setVideoAccess(data, false);
                    // Video access is cleared before no access is set, and the threshold is
                    // restored only after both writes.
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
     * Shared drop logic for the three lists: importData is final, so subclasses only choose which
     * flags the dropped console ids receive.
     */
    private abstract class AbstractAccessTransferHandler extends DataTransferHandler {
        @Override
        public final boolean importData(final TransferHandler.TransferSupport support) {
            // A drop that canImport rejects is refused before the transferable is read.
            if (!canImport(support)) {
                return false;
            }

            final Transferable tansferable = support.getTransferable();
            final int[] oids;
            // Any failure while reading the flavor, including a payload that is not an int array,
            // makes the drop fail instead of throwing.
            try {
                oids = (int[])tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
            } catch (Exception e) {
                return false;
            }

            // The target CPU is the panel's current reference, read at drop time and then handed
            // to the subclass.
            final CpuData data = getObjectReference().getObject();
            updateAccessRights(data, oids);

            // Returns true once updateAccessRights has been called; the flags themselves change
            // inside the task that method posts.
            return true;
        }

        protected abstract void updateAccessRights(final CpuData data, final int[] oids);
    }

    /**
     * Dropping console ids on the full-access list clears both restrictions for the CPU.
     */
    private final class FullAccessTransferHandler extends AbstractAccessTransferHandler {

        @Override
        protected void updateAccessRights(final CpuData data, final int[] oids) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                for (final int oid : oids) {
                    // Each dropped id is resolved through the config data manager; the result is
                    // used directly.
                    final ConsoleData consoleData = getModel().getConfigDataManager().getConsoleData(oid);
                    final Threshold oldThreshold = consoleData.getThreshold();
                    consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    consoleData.setVideoAccess(data, false);
                    consoleData.setNoAccess(data, false);
                    consoleData.setThreshold(oldThreshold);
                }
                final Threshold oldThreshold = data.getThreshold();
                data.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                data.setInternalChange(true);
                data.setThreshold(oldThreshold);
                // Unlike the actions, the drop handlers do not move the row selection; they only
                // refresh the component.
                updateComponent();
            });

        }
    }

    /**
     * Dropping console ids on the video-access list sets video access and clears no access for the
     * CPU.
     */
    private final class VideoAccessTransferHandler extends AbstractAccessTransferHandler {

        @Override
        protected void updateAccessRights(final CpuData data, final int[] oids) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                for (final int oid : oids) {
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
     * Dropping console ids on the no-access list sets no access and clears video access for the
     * CPU, with the same threshold swap and CPU marking as the other handlers.
     */
    private final class NoAccessTransferHandler extends AbstractAccessTransferHandler {

        @Override
        protected void updateAccessRights(final CpuData data, final int[] oids) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                for (final int oid : oids) {
                    final ConsoleData consoleData = getModel().getConfigDataManager().getConsoleData(oid);
                    final Threshold oldThreshold = consoleData.getThreshold();
                    consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    consoleData.setVideoAccess(data, false);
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
