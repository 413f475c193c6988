/*
 * Offers the reverse of the favorites assignment: one active console or user is chosen, and its
 * favorites are copied into the object being edited. Console and User are the only subclasses the
 * private constructor allows. Each filters its candidates and copies slots 0 to 7 in apply. The
 * title, the reference, the class and the id length all go to AbstractCopyFromAction.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.tera.datamodel.datacontainer.AccessControlObject;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.io.Serializable;
import java.util.Collection;

import javax.swing.JPanel;

import org.openide.util.NbBundle;

public abstract class CopyFavoritesFromAction<T extends DataObject & AccessControlObject & CommitRollback & Serializable>
        extends AbstractCopyFromAction<T> {
    /**
     * idLength is passed on unchanged, and both subclasses pass 5.
     */
    private CopyFavoritesFromAction(final JPanel parent, final ObjectReference<T> objectReference, final Class<? extends T> dataClass, final int idLength) {
        super(parent, 
            NbBundle.getMessage(CopyFavoritesFromAction.class, "CopyFavoritesFromAction.action.copyFrom.text"), 
            objectReference, 
            dataClass,
            idLength
        );
    }

    public static final class Console extends CopyFavoritesFromAction<ConsoleData> {
        public Console(final JPanel parent, final ObjectReference<ConsoleData> objectReference) {
            super(parent, objectReference, ConsoleData.class, 5);
        }
        
        @Override
        protected Collection<ConsoleData> getAvailables() {
            Collection<ConsoleData> activeConsoles = getObjectReference().getObject().getConfigDataManager().getActiveConsoles();
            // The edited console is removed from the active consoles so it cannot be chosen as its
            // own source.
            activeConsoles.remove(getObjectReference().getObject());
            return activeConsoles;
        }
        
        /**
         * A null selection leaves the edited console untouched. Otherwise each of slots 0 to 7
         * takes the chosen console's value at the same index.
         */
        @Override
        protected void apply(final ConsoleData objApply) {
            if (null != objApply) {
                final ConsoleData consoleData = getObjectReference().getObject();
                for (int i = 0; i < 8; ++i) {
                    consoleData.setFavorite(i, objApply.getFavorite(i));
                }
            }
        }
    }
    
    /**
     * User variant with the same candidate filtering and slot copy over UserData.
     */
    public static final class User extends CopyFavoritesFromAction<UserData> {
        public User(final JPanel parent, final ObjectReference<UserData> objectReference) {
            super(parent, objectReference, UserData.class, 5);
        }
        
        @Override
        protected Collection<UserData> getAvailables() {
            Collection<UserData> activeUsers = getObjectReference().getObject().getConfigDataManager().getActiveUsers();
            // The edited user is excluded, so it is never offered as its own source.
            activeUsers.remove(getObjectReference().getObject());
            return activeUsers;
        }
        
        @Override
        protected void apply(final UserData objApply) {
            // Null means no source was chosen, so nothing is copied.
            if (null != objApply) {
                final UserData userData = getObjectReference().getObject();
                for (int i = 0; i < 8; ++i) {
                    userData.setFavorite(i, objApply.getFavorite(i));
                }
            }
        }
    }
}
