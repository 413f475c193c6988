/*
 * Introspector for DefaultCommitRollback that reads that class's package-private snapshots of
 * stored property changes and changed objects. The nested factory is registered as a service, so
 * CommitRollbackIntrospectorFactory.createIntrospector finds it by lookup.
 */
package de.welberen.draco.common.rollback;

import java.util.Collection;
import org.openide.util.lookup.ServiceProvider;

/**
 * Introspector objects for class <code>DefaultCommitRollback</code>.
 */
public class DefaultCommitRollbackIntrospector extends AbstractCommitRollbackIntrospector<DefaultCommitRollback> {

    public DefaultCommitRollbackIntrospector(final DefaultCommitRollback dcr) {
        super(dcr);
    }

    @Override
    protected Collection<CommitRollback> getChangedDependents() {
        final Collection<CommitRollback> dcrCOs = getCommitRollback().getChangedObjects();
        // A DefaultCommitRollback adds itself to its changed objects when it has local changes. It
        // is removed here so it is neither listed nor recursed into as its own dependant.
        // getChangedObjects returns a new HashSet, so this leaves the original untouched.
        dcrCOs.remove(getCommitRollback()); // der state ist bereits Teil des eigenen this's
        return dcrCOs;
    }

    @Override
    public Collection<PropertyObject> getLocalChanges() {
        // Returns a TreeSet copy, so the dump lists properties in PropertyObject's ordering.
        return getCommitRollback().getRollbackStorage();
    }

    @ServiceProvider(service = CommitRollbackIntrospectorFactory.class)
    public static final class DCRIFactory extends CommitRollbackIntrospectorFactory {

        @Override
        public Class<? extends CommitRollback> getFactoringClass() {
            // The factory matches with isAssignableFrom, so subclasses of DefaultCommitRollback
            // are handled by this factory too.
            return DefaultCommitRollback.class;
        }

        @Override
        protected CommitRollbackIntrospector createCommitRollbackIntrospector(final CommitRollback commitRollback) {
            return new DefaultCommitRollbackIntrospector(DefaultCommitRollback.class.cast(commitRollback));
        }
    }
}
