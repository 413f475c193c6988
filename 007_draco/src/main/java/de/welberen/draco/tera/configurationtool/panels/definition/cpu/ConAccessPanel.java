/*
 * Shows which active consoles have full, video-only or no access to the CPU held in the object
 * reference, in three tables, and lets the user move consoles between those states. Each table
 * model filters the active consoles by the console's video-access and no-access CPU sets, and full
 * access is whatever is in neither set. Changes arrive two ways: actions on the selected rows of a
 * table, and drops of console oids onto a table. Both paths set the console's video and no-access
 * flags for the CPU as a pair, under the THRESHOLD_UI_LOCAL_CHANGES threshold, and then restore
 * the console's previous threshold.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractAccessAssignmentPanel;
import de.welberen.draco.tera.configurationtool.panels.assignment.AbstractKVMAssignmentTableModel;
import de.welberen.draco.tera.configurationtool.panels.assignment.DataTransferHandler;
import de.welberen.draco.tera.configurationtool.panels.assignment.OidDataFlavor;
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

public class ConAccessPanel extends AbstractAccessAssignmentPanel<CpuData, ConsoleData> {

    public ConAccessPanel(final TeraConfigDataModel model, ObjectReference<CpuData> objectReference) {
        // ConsoleData.class matches the second type parameter, the kind of object listed and
        // reassigned for the CPU.
        super(model, objectReference, ConsoleData.class);
    }
    
    @Override
    protected AbstractKVMAssignmentTableModel createFullAccessTableModel() {
        // All three table models receive this panel's own reference, so each one filters against
        // the same selected CPU.
        return new FullAccessDataTableModel<CpuData>(this, getObjectReference());
    }
    
    @Override
    protected AbstractKVMAssignmentTableModel createVideoAccessTableModel() {
        return new VideoAccessDataTableModel<CpuData>(this, getObjectReference());
    }
    
    @Override
    protected AbstractKVMAssignmentTableModel createNoAccessTableModel() {
        return new NoAccessDataTableModel<CpuData>(this, getObjectReference());
    }
    
    @Override
    protected DataTransferHandler createFullAccessTransferHandler() {
        // The transfer handlers are inner classes because they resolve dropped oids through this
        // panel's model.
        return new FullAccessTransferHandler<CpuData>(getObjectReference());
    }
    
    @Override
    protected DataTransferHandler createVideoAccessTransferHandler() {
        return new VideoAccessTransferHandler<CpuData>(getObjectReference());
    }
    
    @Override
    protected DataTransferHandler createNoAccessTransferHandler()  {
        return new NoAccessTransferHandler<CpuData>(getObjectReference());
    }
    
    @Override
    protected AbstractAccessAssignmentPanel.FullAccessAction createFullAccessAction(AssignmentPanel.View view) {
        // Each action is bound to the view whose selected rows it reassigns.
        return new FullAccessActionImpl<CpuData>(view, getObjectReference());
    }

    @Override
    protected AbstractAccessAssignmentPanel.VideoAccessAction createVideoAccessAction(AssignmentPanel.View view) {
        return new VideoAccessActionImpl<CpuData>(view, getObjectReference());
    }

    @Override
    protected AbstractAccessAssignmentPanel.NoAccessAction createNoAccessAction(AssignmentPanel.View view) {
        return new NoAccessActionImpl<CpuData>(view, getObjectReference());
    }
    
    /*
     * TABLE MODELS
     */
    
    private static final class FullAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, ConsoleData> {

        public FullAccessDataTableModel(final ConAccessPanel panel, final ObjectReference<T> objectReference) {
            // The table models are static nested classes, so they use the panel only to reach its
            // model.
            super(panel.getModel(), objectReference);
        }

        @Override
        protected List<ConsoleData> getDataCollection() {
            final T selectedObject = getSelectedItem();
            // With no CPU selected, the table shows no rows instead of every console.
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            
            // This copies the manager's collection into a new list, so removing through the
            // iterator below never changes the manager's own list.
            final List<ConsoleData> fullAccessConsoles = new ArrayList<>(getConfigData().getConfigDataManager().getActiveConsoles());
            
            // remove all Console where the selected CPU has NoAccess or VideoAccess
            Iterator<ConsoleData> iter = fullAccessConsoles.iterator();
            while (iter.hasNext()) {
                ConsoleData console = iter.next();
                // A console is shown only when the CPU is in neither of its sets. A console whose
                // video set holds the CPU moves to the video table instead. The cast assumes the
                // reference holds a CpuData.
                if (console.getNoAccessCpuDatas().contains((CpuData) selectedObject) ||
                        console.getVideoAccessCpuDatas().contains((CpuData) selectedObject)) {
                    iter.remove();
                }
            }
            
            return fullAccessConsoles;
        }
    }
    
    private static final class VideoAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, ConsoleData> {

        public VideoAccessDataTableModel(final ConAccessPanel panel, final ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
        }

        @Override
        protected List<ConsoleData> getDataCollection() {
            final T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            
            final List<ConsoleData> videoAccessConsoles = new ArrayList<>(getConfigData().getConfigDataManager().getActiveConsoles());
            // remove all Consoles where the selected CPU has not VideoAccess
            Iterator<ConsoleData> iter = videoAccessConsoles.iterator();
            while (iter.hasNext()) {
                ConsoleData console = iter.next();
                // This keeps only consoles whose video-access set contains the CPU. A console that
                // also lists the CPU as no-access would show here and in the no-access table.
                if (!console.getVideoAccessCpuDatas().contains((CpuData) selectedObject)) {
                    iter.remove();
                }
            }
                        
            return videoAccessConsoles;
        }
    }
    
    private static final class NoAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, ConsoleData> {
        
        public NoAccessDataTableModel(final ConAccessPanel panel, final ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
        }

        @Override
        protected List<ConsoleData> getDataCollection() {
            final T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            
            final List<ConsoleData> noAccessConsoles = new ArrayList<>(getConfigData().getConfigDataManager().getActiveConsoles());
            // remove all Consoles where the selected CPU has not NoAccess
            Iterator<ConsoleData> iter = noAccessConsoles.iterator();
            while (iter.hasNext()) {
                ConsoleData console = iter.next();
                // This keeps only consoles whose no-access set contains the CPU.
                if (!console.getNoAccessCpuDatas().contains((CpuData) selectedObject)) {
                    iter.remove();
                }
            }
            
            return noAccessConsoles;
        }
    }
    
    /*
     *  ACTIONS
     */
    
    private static final class FullAccessActionImpl<T extends CpuData> extends AbstractAccessAssignmentPanel.FullAccessAction {
        
        private AssignmentPanel.View<ConsoleData> view;
        private ObjectReference<T> objectReference;
        
        public FullAccessActionImpl(final AssignmentPanel.View<ConsoleData> view, final ObjectReference<T> objectReference) {
            this.objectReference = objectReference;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The CPU is read when the action fires, not when it is built, so it follows the
            // reference's current object.
            T data = objectReference.getObject();
            for (ConsoleData consoleData : view.getSelectedItems()) {
                Threshold oldThreshold = consoleData.getThreshold();
                // Both flag changes run under THRESHOLD_UI_LOCAL_CHANGES. The console's own
                // threshold is put back afterwards, so later changes to it use its own threshold
                // again.
                consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);                
                // Full access means clearing both flags. Both calls are needed because the console
                // may come from either the video table or the no-access table.
                consoleData.setVideoAccess(data, false);
                consoleData.setNoAccess(data, false);
                consoleData.setThreshold(oldThreshold);
            }
            
            // The moved rows drop out of this view's filter. The selection goes to the row above
            // the first selected one, or to row 0. For example, minimum index 3 selects 2, and
            // minimum index 0 selects 0. An empty selection gives -1, which also selects 0.
            int rowIndex = view.getSelectionModel().getMinSelectionIndex();
            view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
        }
        
        @Override
        public boolean isEnabled() {
            // The action is available only while the view's component is enabled and at least one
            // row is selected.
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }
        
    }
    
    private static final class VideoAccessActionImpl<T extends CpuData> extends AbstractAccessAssignmentPanel.VideoAccessAction {
        
        private AssignmentPanel.View<ConsoleData> view;
        private ObjectReference<T> objectReference;
        
        public VideoAccessActionImpl(final AssignmentPanel.View<ConsoleData> view, final ObjectReference<T> objectReference) {
            this.objectReference = objectReference;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            T data = objectReference.getObject();
            for (ConsoleData consoleData : view.getSelectedItems()) {
                Threshold oldThreshold = consoleData.getThreshold();
                consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);                
                // Setting video true while clearing no-access keeps the console out of the
                // no-access table, so it lands only in the video table.
                consoleData.setVideoAccess(data, true);
                consoleData.setNoAccess(data, false);
                consoleData.setThreshold(oldThreshold);
            }
            
            int rowIndex = view.getSelectionModel().getMinSelectionIndex();
            // This uses the same reselection rule as the full-access action, for rows that have
            // left this view.
            view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
        }
        
        @Override
        public boolean isEnabled() {
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }
    }
    
    private static final class NoAccessActionImpl<T extends CpuData> extends AbstractAccessAssignmentPanel.NoAccessAction {
        
        private AssignmentPanel.View<ConsoleData> view;
        private ObjectReference<T> objectReference;
        
        public NoAccessActionImpl(final AssignmentPanel.View<ConsoleData> view, final ObjectReference<T> objectReference) {
            this.objectReference = objectReference;
            this.view = view;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            T data = objectReference.getObject();
            for (ConsoleData consoleData : view.getSelectedItems()) {
                Threshold oldThreshold = consoleData.getThreshold();
                consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);                
                // Clearing video while setting no-access keeps the console out of the video table,
                // so it lands only in the no-access table.
                consoleData.setVideoAccess(data, false);
                consoleData.setNoAccess(data, true);
                consoleData.setThreshold(oldThreshold);
            }
            
            int rowIndex = view.getSelectionModel().getMinSelectionIndex();
            // This uses the same reselection rule as the other actions.
            view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
        }
        
        @Override
        public boolean isEnabled() {
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }
    }
    
    /*
     * TRANSFER HANDLERS
     */
    
    private static abstract class AbstractAccessTransferHandler<T extends CpuData> extends DataTransferHandler {

        private ObjectReference<T> objectReference;
        
        public AbstractAccessTransferHandler(final ObjectReference<T> objectReference) {
            this.objectReference = objectReference;
        }
        
        @Override
        public final boolean importData(TransferHandler.TransferSupport support) {
            // If canImport rejects the transfer, the drop is refused before any data is read.
            if (!canImport(support)) {
                return false;
            }

            Transferable tansferable = support.getTransferable();
            int[] oids;
            try {
                // The transferable carries the dropped consoles as an int array of oids under
                // OidDataFlavor. Any failure while extracting it refuses the drop and changes
                // nothing.
                oids = (int[]) tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
            } catch (Exception e) {
                return false;
            }
            
            // The CPU is read at drop time, so the drop applies to the reference's current object.
            T data = objectReference.getObject();
            updateAccessRights(data, oids);
            
            return true;
        }
        
        /**
         * Gets the dropped console oids and must apply this table's access state for the CPU to
         * each of them.
         */
        protected abstract void updateAccessRights(T data, int[] oids);
    }
    
    final class FullAccessTransferHandler<T extends CpuData> extends AbstractAccessTransferHandler<T> {
        
        public FullAccessTransferHandler(final ObjectReference<T> objectReference) {
            super(objectReference);
        }

        @Override
        protected void updateAccessRights(T data, int[] oids) {
            for (int oid : oids) {
                // Each oid is looked up in the panel's config data manager. The console then gets
                // the same flag pair and threshold handling as FullAccessActionImpl.
                ConsoleData consoleData = ConAccessPanel.this.getModel().getConfigDataManager().getConsoleData(oid);
                final Threshold oldThreshold = consoleData.getThreshold();
                consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                consoleData.setVideoAccess(data, false);
                consoleData.setNoAccess(data, false);
                consoleData.setThreshold(oldThreshold);
            }
        }
    }
    
    private final class VideoAccessTransferHandler<T extends CpuData> extends AbstractAccessTransferHandler<T> {
        
        public VideoAccessTransferHandler(final ObjectReference<T> objectReference) {
            super(objectReference);
        }

        @Override
        protected void updateAccessRights(T data, int[] oids) {
            for (int oid : oids) {
                ConsoleData consoleData = ConAccessPanel.this.getModel().getConfigDataManager().getConsoleData(oid);
                final Threshold oldThreshold = consoleData.getThreshold();
                consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                // Dropped consoles become video-only: the video flag is set and no-access is
                // cleared, as in VideoAccessActionImpl.
                consoleData.setVideoAccess(data, true);
                consoleData.setNoAccess(data, false);
                consoleData.setThreshold(oldThreshold);
            }
        }
    }
    
    private final class NoAccessTransferHandler<T extends CpuData> extends AbstractAccessTransferHandler<T> {
        
        public NoAccessTransferHandler(final ObjectReference<T> objectReference) {
            super(objectReference);
        }

        @Override
        protected void updateAccessRights(T data, int[] oids) {
            for (int oid : oids) {
                ConsoleData consoleData = ConAccessPanel.this.getModel().getConfigDataManager().getConsoleData(oid);
                final Threshold oldThreshold = consoleData.getThreshold();
                consoleData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                // Dropped consoles lose access: no-access is set and video is cleared, as in
                // NoAccessActionImpl.
                consoleData.setVideoAccess(data, false);
                consoleData.setNoAccess(data, true);
                consoleData.setThreshold(oldThreshold);
            }
        }
    }
    
}
