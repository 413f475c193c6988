package de.welberen.draco.common.rollback;

import java.util.Collection;

/**
 *
 * Provides information for an instance of {@link CommitRollback} about its
 * changed state, not only for the current instance but also for dependent
 * {@code CommitRollbacks}.<br/>
 * To be able to dump the so received information of the nested changed of a
 * {@code CommitRollback} one (concrete) {@code CommitRollbackIntrospector}
 * dumps changes as follows:<br/>
 * [Identification]
 * <ul>
 * <li>for every changed property value</li>
 * <li>for every {@code CommitRollback} dependent</li>
 * <ul>
 * <li>dump of the according {@code CommitRollbackIntrospector} elements</li>
 * </ul>
 * </ul>
 */
public interface CommitRollbackIntrospector {

    /**
     * Gets the changed values of {@code this}.
     *
     * @return the changed values of {@code this} order by each property with
     * certain indizes
     */
    public Collection<PropertyObject> getLocalChanges();

    /**
     * Gets all local changed of dependend {@link CommitRollback}s of this
     * {@code CommitRollbackIntrospector}'s supporting {@code CommitRollback}
     * (may be empty if {@code this} hasn't changed or isn't dependent of any
     * changed objects).
     *
     * @return <i>dependants(commitRollback)</i>
     */
    public Collection<CommitRollbackIntrospector> getDependentIntrospectors();

    /**
     * Gets an identifcation of the supporting {@code CommitRollback}.
     * <p>
     * An identification should be given such as an identification is needed for
     * humand readability. This {@code CommitRollbackIntrospector} may not be
     * used to inversely identify {@code CommitRollback}s.
     *
     * @return identification of this Commit Rollback's content
     */
    public String getIdentification();
}
