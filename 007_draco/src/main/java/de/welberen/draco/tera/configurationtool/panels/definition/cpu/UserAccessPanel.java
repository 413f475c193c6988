/*
 * Lets the user split the active users into three access levels for the CPU held by a shared
 * object reference: full access, video access and no access. Each level is wired through a factory
 * method to its own table model, drag-and-drop handler and button action, and all of them read the
 * CPU from the same reference when they run. The table models derive their lists from each user's
 * video-access and no-access CPU sets, and full access is whatever is in neither set. Actions and
 * transfer handlers write those two sets with a fixed pair of flags, at most one of them true, so
 * a user edited here lands in one level only.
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
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Panel zum Zuordnen von CPUs und Benutzern.
 * 
 */
public class UserAccessPanel extends AbstractAccessAssignmentPanel<CpuData, UserData> { 

    /**
     * Passes UserData.class as the type assigned to the CPU; the CPU reference itself is kept by
     * the base class and read back through getObjectReference.
     */
    public UserAccessPanel(TeraConfigDataModel configDataModel, ObjectReference<CpuData> objectReference) {
        super(configDataModel,objectReference,UserData.class);
    }

    @Override
    protected AbstractKVMAssignmentTableModel createFullAccessTableModel() {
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
        return new FullAccessTransferHandler(getObjectReference());
    }

    @Override
    protected DataTransferHandler createVideoAccessTransferHandler() {
        return new VideoAccessTransferHandler(getObjectReference());
    }
    
    @Override
    protected DataTransferHandler createNoAccessTransferHandler() {
        return new NoAccessTransferHandler(getObjectReference());
    }
    
    @Override
    protected FullAccessAction createFullAccessAction(AssignmentPanel.View view) {
        return new FullAccessActionImpl(view, getObjectReference());
    }
    
    @Override
    protected VideoAccessAction createVideoAccessAction(AssignmentPanel.View view) {
        return new VideoAccessActionImpl(view, getObjectReference());
    }
    
    @Override
    protected NoAccessAction createNoAccessAction(AssignmentPanel.View view) {
        return new NoAccessActionImpl(view, getObjectReference());
    }
    
    /**
     * Lists the users with full access: every active user except those whose no-access or
     * video-access set contains the selected CPU. The selected item is cast to CpuData, so the
     * reference must hold a CPU.
     */
    private final static class FullAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, UserData> {
        public FullAccessDataTableModel(final UserAccessPanel panel, final ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
        }
        
        @Override
        protected final List<UserData> getDataCollection() {
            // No selected CPU yields an empty table rather than a list of all users.
            final T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            // Copying into a new list lets the iterator remove entries without touching the
            // collection returned by the config data manager. Example: active users A, B and C,
            // with A in video access and B in no access for this CPU, leave only C here.
            final List<UserData> fullAccessUsers = new ArrayList<UserData>(getConfigData().getConfigDataManager().getActiveUsers());
            final Iterator<UserData> iter = fullAccessUsers.iterator();
            while (iter.hasNext()) {
                final UserData user = iter.next();
                if (user.getNoAccessCpuDatas().contains((CpuData)selectedObject) || user.getVideoAccessCpuDatas().contains((CpuData)selectedObject)) {
                    iter.remove();
                }
            }
            return fullAccessUsers;
        }
    }
    
    /**
     * Lists only the active users whose video-access set contains the selected CPU; in the example
     * above that is A alone.
     */
    private final static class VideoAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, UserData> {
        public VideoAccessDataTableModel(final UserAccessPanel panel, final ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
        }
        
        @Override
        protected final List<UserData> getDataCollection() {
            final T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            final List<UserData> videoAccessUsers = new ArrayList<UserData>(getConfigData().getConfigDataManager().getActiveUsers());
            final Iterator<UserData> iter = videoAccessUsers.iterator();
            while (iter.hasNext()) {
                final UserData user = iter.next();
                if (!user.getVideoAccessCpuDatas().contains((CpuData)selectedObject)) {
                    iter.remove();
                }
            }
            return videoAccessUsers;
        }
    }
    
    /**
     * Lists only the active users whose no-access set contains the selected CPU, which is B in the
     * example above.
     */
    private final static class NoAccessDataTableModel<T extends BaseObject> extends AbstractKVMAssignmentTableModel<T, UserData> {
        public NoAccessDataTableModel(final UserAccessPanel panel, final ObjectReference<T> objectReference) {
            super(panel.getModel(), objectReference);
        }
        
        @Override
        protected final List<UserData> getDataCollection() {
            final T selectedObject = getSelectedItem();
            if (null == selectedObject) {
                return Collections.emptyList();
            }
            final List<UserData> noAccessUsers = new ArrayList<UserData>(getConfigData().getConfigDataManager().getActiveUsers());
            final Iterator<UserData> iter = noAccessUsers.iterator();
            while (iter.hasNext()) {
                final UserData user = iter.next();
                if (!user.getNoAccessCpuDatas().contains((CpuData)selectedObject)) {
                    iter.remove();
                }
            }
            return noAccessUsers;
        }
    }
    
    /**
     * Gives the users selected in the view full access to the referenced CPU by clearing both its
     * video-access and no-access flags.
     */
    private static final class FullAccessActionImpl<T extends CpuData> extends FullAccessAction {

        private AssignmentPanel.View<UserData> view;
        private ObjectReference<T> objectReference;
        
        public FullAccessActionImpl(AssignmentPanel.View<UserData> view, ObjectReference<T> objectReference) {
            this.objectReference = objectReference;
            this.view = view;
        }
        
        @Override
        public void actionPerformed(final ActionEvent e) {
            // The CPU is read from the reference at click time, so the action follows whichever
            // CPU the panel currently shows.
            final T data = objectReference.getObject();
            
            for (UserData userData : view.getSelectedItems()) {
                // Both setters run with the user's threshold set to THRESHOLD_UI_LOCAL_CHANGES;
                // the previous threshold is put back afterwards so the temporary value is not left
                // on the user.
                Threshold oldThreshold = userData.getThreshold();
                userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                userData.setVideoAccess(data, false);
                userData.setNoAccess(data, false);
                userData.setThreshold(oldThreshold);
            }
            // Moves the selection to the row above the first selected one, or to row 0. A first
            // selected row of 3 selects row 2, and 0 or a negative index selects row 0.
            final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
            view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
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
     * Same flow as the full-access action, but it sets video access on and no access off.
     */
    private static final class VideoAccessActionImpl<T extends CpuData> extends VideoAccessAction {

        private AssignmentPanel.View<UserData> view;
        private ObjectReference<T> objectReference;
        
        public VideoAccessActionImpl(AssignmentPanel.View<UserData> view, ObjectReference<T> objectReference) {
            this.objectReference = objectReference;
            this.view = view;
        }
        
        @Override
        public void actionPerformed(final ActionEvent e) {
            final T data = objectReference.getObject();

            for (UserData userData : view.getSelectedItems()) {
                Threshold oldThreshold = userData.getThreshold();
                userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                userData.setVideoAccess(data, true);
                userData.setNoAccess(data, false);
                userData.setThreshold(oldThreshold);
            }
            final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
            view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
        }
        
        @Override
        public boolean isEnabled() {
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }
    }
    
    /**
     * Same flow again, with video access off and no access on.
     */
    private static final class NoAccessActionImpl<T extends CpuData> extends NoAccessAction {

        private AssignmentPanel.View<UserData> view;
        private ObjectReference<T> objectReference;

        public NoAccessActionImpl(AssignmentPanel.View<UserData> view, ObjectReference<T> objectReference) {
            this.objectReference = objectReference;
            this.view = view;
        }
        
        @Override
        public void actionPerformed(final ActionEvent e) {
            final T data = objectReference.getObject();
            for (UserData userData : view.getSelectedItems()) {
                Threshold oldThreshold = userData.getThreshold();
                userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                userData.setVideoAccess(data, false);
                userData.setNoAccess(data, true);
                userData.setThreshold(oldThreshold);
            }
            final int rowIndex = view.getSelectionModel().getMinSelectionIndex();
            view.selectRow(rowIndex > 0 ? rowIndex - 1 : 0);
        }
        
        @Override
        public boolean isEnabled() {
            return view.getComponent().isEnabled() && !view.getSelectionModel().isSelectionEmpty();
        }
    }
    
    /**
     * Shared drop logic for the three access tables: it reads the dropped object ids and hands
     * them, together with the current CPU, to the subclass.
     */
    private static abstract class AbstractAccessTransferHandler<T extends CpuData> extends DataTransferHandler {
        private ObjectReference<T> objectReference;
        public AbstractAccessTransferHandler(final ObjectReference<T> objectReference) {
            this.objectReference = objectReference;
        }
        
        @Override
        public final boolean importData(final TransferHandler.TransferSupport support) {
            // A transfer the handler cannot import is refused before anything is read.
            if (!canImport(support)) {
                return false;
            }
            final Transferable tansferable = support.getTransferable();
            final int[] oids;
            // Any failure while reading or casting the id array returns false and changes no user.
            try {
                oids = (int[])tansferable.getTransferData(OidDataFlavor.OIDDATAFLAVOR);
            } catch (Exception e) {
                return false;
            }
            final T data = objectReference.getObject();
            updateAccessRights(data, oids);
            return true;
        }
        
        /**
         * Called only after the ids were read; each subclass decides which access flags the
         * dropped users receive.
         */
        protected abstract void updateAccessRights(T data, int[] oids);
    }
    
    /**
     * Drop into the full-access table, which clears both flags on each dropped user. As an inner
     * class it reaches the panel's model to resolve each id to its UserData.
     */
    final class FullAccessTransferHandler<T extends CpuData> extends AbstractAccessTransferHandler<T> {
        public FullAccessTransferHandler(final ObjectReference<T> objectReference) {
            super(objectReference);
        }
        
        @Override
        protected void updateAccessRights(final T data, final int[] oids) {
            for (int oid : oids) {
                // Each id is looked up in the config data manager of the panel's model, and the
                // threshold is swapped around the two setters as in the actions.
                UserData userData = getModel().getConfigDataManager().getUserData(oid);
                Threshold oldThreshold = userData.getThreshold();
                userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                userData.setVideoAccess(data, false);
                userData.setNoAccess(data, false);
                userData.setThreshold(oldThreshold);
            }
        }
    }
    
    /**
     * Drop into the video-access table: video access on, no access off.
     */
    private final class VideoAccessTransferHandler<T extends CpuData> extends AbstractAccessTransferHandler<T> {
        public VideoAccessTransferHandler(final ObjectReference<T> objectReference) {
            super(objectReference);
        }
        
        @Override
        protected void updateAccessRights(final T data, final int[] oids) {
            for (int oid : oids) {
                UserData userData = getModel().getConfigDataManager().getUserData(oid);
                Threshold oldThreshold = userData.getThreshold();
                userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                userData.setVideoAccess(data, true);
                userData.setNoAccess(data, false);
                userData.setThreshold(oldThreshold);
            }
        }
    }
    
    /**
     * Drop into the no-access table: video access off, no access on.
     */
    private final class NoAccessTransferHandler<T extends CpuData> extends AbstractAccessTransferHandler<T> {
        public NoAccessTransferHandler(final ObjectReference<T> objectReference) {
            super(objectReference);
        }
        
        @Override
        protected void updateAccessRights(final T data, final int[] oids) {
            for (int oid : oids) {
                UserData userData = getModel().getConfigDataManager().getUserData(oid);
                Threshold oldThreshold = userData.getThreshold();
                userData.setThreshold(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                userData.setVideoAccess(data, false);
                userData.setNoAccess(data, true);
                userData.setThreshold(oldThreshold);
            }
        }
    }
}
