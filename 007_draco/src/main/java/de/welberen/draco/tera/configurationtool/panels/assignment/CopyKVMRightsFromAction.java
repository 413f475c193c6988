/*
 * Offers an action that copies the CPU access lists of one chosen active console or user into the
 * console or user being edited, the reverse of the KVM-rights assignment. The private constructor
 * admits only the nested Console and User classes. Each one filters its candidates in
 * getAvailables and, in apply, overwrites the edited object's video-access and no-access CPU
 * lists. The title, the reference, the class and the id length are all forwarded to
 * AbstractCopyFromAction.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.tera.datamodel.datacontainer.AccessControlObject;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.io.Serializable;
import java.util.Collection;

import javax.swing.JPanel;

import org.openide.util.NbBundle;

/**
 * Extension of {@link AbstractCopyFromAction} by providing basic implementations for console-AC and user-AC
 */
public abstract class CopyKVMRightsFromAction<T extends DataObject & AccessControlObject & CommitRollback & Serializable>
        extends AbstractCopyFromAction<T> {

    // constructor ============================================================
    private CopyKVMRightsFromAction(final JPanel parent, final ObjectReference<T> objectReference, final Class<? extends T> dataClass, final int idLength) {
        // The title is looked up through the package resource bundle, and idLength goes to the
        // base class unchanged.
        super(parent, 
            NbBundle.getMessage(AssignKVMRightsToAction.class, "CopyKVMRightsFromAction.action.copyKvmRightsFrom.text"), 
            objectReference, 
            dataClass, 
            idLength
        );
    }

    // inner classes : subclasses for different types =========================
    public static final class Console extends CopyKVMRightsFromAction<ConsoleData> {
        // constructor ============================================================
        public Console(final JPanel parent, final ObjectReference<ConsoleData> objectReference) {
            // Both subclasses pass the same id length of 5.
            super(parent, objectReference, ConsoleData.class, 5);
        }
        
        // overrides/implements : AbstractCopyFromAction =============================
        @Override
        protected Collection<ConsoleData> getAvailables() {
            Collection<ConsoleData> activeConsoles = getObjectReference().getObject().getConfigDataManager().getActiveConsoles();
            // The edited console is excluded so it is not offered as its own source.
            activeConsoles.remove(getObjectReference().getObject());
            return activeConsoles;
        }
        
        /**
         * On null, nothing changes. Otherwise both CPU lists of the edited console are replaced
         * with the chosen console's lists, the video-access list first.
         */
        @Override
        protected void apply(final ConsoleData objApply) {
            if (null != objApply) {
                final ConsoleData consoleData = getObjectReference().getObject();
                consoleData.setVideoAccessCpus(objApply.getVideoAccessCpuDatas());
                consoleData.setNoAccessCpus(objApply.getNoAccessCpuDatas());
            }
        }
    }
    
    /**
     * User variant with the same filtering and copy over UserData.
     */
    public static final class User extends CopyKVMRightsFromAction<UserData> {
        public User(final JPanel parent, final ObjectReference<UserData> objectReference) {
            super(parent, objectReference, UserData.class, 5);
        }
        
        @Override
        protected Collection<UserData> getAvailables() {
            Collection<UserData> activeUsers = getObjectReference().getObject().getConfigDataManager().getActiveUsers();
            // Removing the edited user keeps it out of the source list.
            activeUsers.remove(getObjectReference().getObject());
            return activeUsers;
        }
        
        @Override
        protected void apply(final UserData objApply) {
            // Null means no source was chosen, so the edited user is left as it is.
            if (null != objApply) {
                final UserData userData = getObjectReference().getObject();
                // Both lists are read from the source before either setter runs on the edited
                // user.
                final Collection<CpuData> videoAccessCpuData = objApply.getVideoAccessCpuDatas();
                final Collection<CpuData> noAccessCpuData = objApply.getNoAccessCpuDatas();
                userData.setVideoAccessCpus(videoAccessCpuData);
                userData.setNoAccessCpus(noAccessCpuData);
            }
        }
    }

}
