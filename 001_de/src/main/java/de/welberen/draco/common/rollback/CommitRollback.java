package de.welberen.draco.common.rollback;

/**
 * A class managing commit rollback operations for internal (gui) changes on
 * dedicated objects. Every change that can be rolled back can as well be
 * changed internally at any time and be rolled back in the same way. Changes
 * may not be persistent internally, can always be reverted to the last known
 * state of the object. Normally after calling the commit(...)-method the
 * internal changed state gets the new object state assigned to it's own.
 * <p>
 * All rollback methods, getter and setter methods should be marked with a flag
 * for being synchronized to prevent waisting of CPU time and offering thread
 * safe implementations.
 *
 * @see DefaultCommitRollback
 */
public interface CommitRollback {

    /**
     * Commits all internal object changes.
     * <p>
     * Committing all objects that have been changes implies the provided
     * <code>ChangedListener</code> to be informed about changes, if this object
     * has been changed.
     */
    public abstract void commit();

    /**
     * Commits the modifications of the object to the <code>Threshold</code>
     * level provided.
     * <p>
     * Committing all objects that have been changes implies the provided
     * <code>ChangedListener</code> to be informed about changes of the provided
     * threshold, if this object has been changed.
     *
     * <p>
     * @param threshold the level for which changes have been made
     * @see Threshold
     */
    public abstract void commit(final Threshold threshold);

    /**
     * Commits a property of the object by dropping all internal changes for the
     * specified property regardless of the threshold.
     * <p>
     * Committing property changes causes a potentially attached
     * <code>ChangedListener</code> to get informed about the change, if no more
     * rollback operations according to the changes are available.
     * <p>
     * Committing a property's change implies that every change value will be
     * dropped and the state received by <code>isPropertyChanged(...)</code>
     * will switch to
     * <code>false</code> if not nested rollback operations on the property are
     * available.
     *
     * <p>
     * @param property the property to be committed
     * @param indizes  the index array of the array cell to be committed (if
     *                 available); the interpretation is example dependent
     */
    public abstract void commitProperty(final String property, final int... indizes);

    /**
     * Commits a property of the object with a certain threshold.
     * <p>
     * Committing property changes causes a potentially attached
     * <code>ChangedListener</code> to get informed about the change for the
     * current threshold, if no more rollback operations according to the
     * changes are available.
     * <p>
     * Committing a property's change implies that every changed value will be
     * dropped and the state received by <code>isPropertyChanged(...)</code>
     * will switch to <code>false</code> if not nested rollback operations on
     * the property are available.
     *
     * <p>
     * @param threshold the level for which changes have been made
     * @param property  the property to be committed
     * @param indizes   the index array of the array cell to be committed (if
     *                  available); the interpretation is example dependent
     * @see Threshold
     */
    public abstract void commitProperty(final Threshold threshold, final String property, final int... indizes);

    /**
     * Rolls back all internal object changes.
     * <p>
     * Rolling all objects that have been changes implies the provided
     * <code>ChangedListener</code> to be informed about the changes, if this
     * object has been changed.
     */
    public abstract void rollback();

    /**
     * Rolls back the modifications of the object to the <code>Threshold</code>
     * level provided.
     * <p>
     * Rolling all objects that have been changes implies the provided
     * <code>ChangedListener</code> to be informed about the changes of the
     * provided threshold, if this object has been changed.
     *
     * <p>
     * @param threshold the level for which changes have been made
     * @see Threshold
     */
    public abstract void rollback(final Threshold threshold);

    /**
     * Rolls back a property of the object.
     * <p>
     * Rolling back a property is an operation that is allowed to be nested
     * inside other rollback operations on the same property but with different
     * thresholds.
     * <p>
     * Rolling back a property is allowed to change other properties aswell.
     * <p>
     * Rolling back properties may not cause the <code>ChangedListener</code> to
     * be fired for every threshold modified, except the modification of the
     * rollback property stack causes changes of the the overall object state.
     *
     * <p>
     * @param property the property to be rolled back
     * @param indizes  the index array of the array cell to be rolled back (if
     *                 available); the interpretation is example dependent
     */
    public abstract void rollbackProperty(final String property, final int... indizes);

    /**
     * Rolls back a property of the object.
     * <p>
     * Rolling back a property is an operation that is allowed to be nested
     * inside other rollback operations on the same property but with different
     * thresholds.
     * <p>
     * Rolling back a property is allowed to change other properties aswell.
     * <p>
     * Rolling back properties may not cause the <code>ChangedListener</code> to
     * be fired for every threshold modified, except the modification of the
     * rollback property stack causes changes of the the overall object state.
     *
     * <p>
     * @param property  the property to be rolled back
     * @param threshold the level for which changes have been made
     * @param indizes   the index array of the array cell to be rolled back (if
     *                  available); the interpretation is example dependent
     */
    public abstract void rollbackProperty(final Threshold threshold, final String property, final int... indizes);

    /**
     * Denotes that this object is currently changed (for its commit level).
     * <p>
     * Committing and rolling back properties or the object itself may not
     * trigger the provided <code>ChangedListener</code>.
     *
     * @return <code>true</code> of this object has been changed since the last
     *         commit(...) operation or <code>false</code> if all changes have
     *         been already committed (hence the threshold is the active commit
     *         threshold)
     * @see #commit()
     */
    public abstract boolean isChanged();

    /**
     * Denotes that this object is currently changed in comparance with the
     * provided threshold.
     * <p>
     * Committing and rolling back properties may not trigger the provided
     * <code>ChangedListener</code>.
     *
     * @param threshold the threshold to test against
     * @return <code>true</code> of this object has been changed since the last
     *         commit(...) operation or <code>false</code> if all changes have
     *         been already committed (hence the provided threshold is the
     *         active commit threshold)
     * @see #commit(de.welberen.draco.common.rollback.Threshold)
     * @see Threshold
     */
    public abstract boolean isChanged(final Threshold threshold);

    /**
     * Denotes that this object is equal to the threshold provided by means of
     * the internal <code>PropertyObjects</code> active on that threshold.
     *
     * @param threshold the threshold to test against
     * @return <code>true</code> of this object is identical to the provided
     *         commitLevel or <code>false</code> if at least one rollback
     *         <code>PropertyObject</code> has got a change aktive on that
     *         level.
     *
     * @see PropertyObject#equals(de.welberen.draco.common.rollback.Threshold)
     */
    public boolean equals(final Threshold threshold);

    /**
     * Denotes that the value <code>property</code> is currently changed.
     * Committing or rolling back a property may not cause the provided
     * <code>ChangedListener</code> to be fired for the corresponding threshold.
     *
     * @param property
     * @param indizes  the index array of the array cell to be requested (if
     *                 available); the interpretation is example dependent
     * @return <code>true</code> if that particular property has changes on any
     *         threshold, <code>false</code> otherwise
     */
    public abstract boolean isPropertyChanged(final String property, final int... indizes);

    /**
     * Denotes that the value property is currently changed, while beeing
     * compared to the provided threshold. Committing or rolling back a property
     * may not cause the provided <code>ChangedListener</code> to be fired for
     * the corresponding
     * <code>Treshold</code>, even if the threshold provided is the active one.
     *
     * <p>
     * @param property
     * @param threshold the threshold to be tested against
     * @param indizes   the index array of the array cell to be requested (if
     *                  available); the interpretation is example dependent
     * @return <code>true</code> if that particular property has changes on the
     *         provided threshold, <code>false</code> otherwise
     */
    public abstract boolean isPropertyChanged(final Threshold threshold, final String property, final int... indizes);

    /**
     * Denotes that a property equals the provided threshold by means of its
     * rollback <code>PropertyObject</code>.
     * <p>
     * This method may not cause the provided <code>ChangedListener</code> to be
     * notified.
     *
     * <p>
     * @param threshold the threshold to test against
     * @param property  name of the property to query
     * @param indizes   the index array of the array cell to be requested (if
     *                  available); the interpretation is example dependent
     * @return <code>true</code> if the property has a rollback entry that
     *         equals the provided threshold, <code>false</code> otherwise
     */
    public abstract boolean propertyEquals(final Threshold threshold, final String property, final int... indizes);

    /**
     * Adds a change listener to this object.
     *
     * @param changeListener new changeListener
     */
    public void addChangedListener(final ChangedListener changeListener);

    /**
     * Removes a change listener from this object.
     *
     * @param changeListener change listener to remove
     */
    public void removeChangedListener(final ChangedListener changeListener);
}
