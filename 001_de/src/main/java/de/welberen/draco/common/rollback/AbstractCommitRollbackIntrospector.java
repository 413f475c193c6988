/*
 * Base introspector bound to one CommitRollback. Subclasses supply the changed dependents and the
 * local changes. This class turns each dependent into its own introspector through
 * CommitRollbackIntrospectorFactory, which lets a dump walk nested dependents recursively.
 */
package de.welberen.draco.common.rollback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 *
 * @param <T> type of the supporting CommitRollback
 * @see DefaultCommitRollback
 */
public abstract class AbstractCommitRollbackIntrospector<T extends CommitRollback> implements CommitRollbackIntrospector {

    private final T commitRollback;

    public AbstractCommitRollbackIntrospector(final T commitRollback) {
        this.commitRollback = commitRollback;
    }

    public final T getCommitRollback() {
        return commitRollback;
    }

    @Override
    public final Collection<CommitRollbackIntrospector> getDependentIntrospectors() {
        final Collection<CommitRollback> changedDependents = getChangedDependents();
        // A null or empty result from the subclass becomes an immutable empty list, so callers can
        // iterate without a null check.
        if (null == changedDependents || changedDependents.isEmpty()) {
            return Collections.emptyList();
        }

        final Collection<CommitRollbackIntrospector> introspectors = new ArrayList<>(changedDependents.size());
        for (CommitRollback cr : changedDependents) {
            final CommitRollbackIntrospector cri = CommitRollbackIntrospectorFactory.createIntrospector(cr);
            // Dependents that no registered factory supports yield null and are left out of the
            // tree.
            if (null != cri) {
                introspectors.add(cri);
            }
        }
        return introspectors;
    }

    protected abstract Collection<CommitRollback> getChangedDependents();

    @Override
    public String getIdentification() {
        // String.valueOf gives "null" for a null commitRollback instead of throwing.
        return String.valueOf(commitRollback);
    }
}
