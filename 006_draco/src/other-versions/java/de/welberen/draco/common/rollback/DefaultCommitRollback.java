/*
 * Records the old values of changed properties so that a subclass can later commit them or roll
 * them back, per threshold level and per property name plus index path. Setters report changes
 * through addToRollBack, which keeps one PropertyObject per property in rollbackStorage; rollback
 * hands each stored old value to the rollbackImpl hook and then commits. Dependent objects are
 * watched through one shared listener, and changedObjects holds each dependent that reports itself
 * changed, plus this object while its own storage is non-empty. State changes end in fireChanged,
 * so a parent that subscribed through initCommitRollback sees them. Public methods lock on the
 * instance, and both collections start as shared immutable empty ones that are swapped for mutable
 * ones on first insert and back once emptied.
 */
package de.welberen.draco.common.rollback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

public class DefaultCommitRollback implements CommitRollback {

    private final static Logger LOG = Logger.getLogger(DefaultCommitRollback.class.getName());
    /**
     * Keys and values are the same PropertyObject, so get(newPO) finds the stored instance for a
     * name and index path; it is the immutable empty map while nothing is recorded, so writers
     * check isEmpty and replace it before putting.
     */
    private Map<PropertyObject, PropertyObject> rollbackStorage = Collections.emptyMap();
    /**
     * Created by the first addChangedListener and dropped when the last listener is removed, so
     * null means nobody listens.
     */
    private EventListenerList eventListenerList = null;
    /**
     * Built lazily by getChangedListener and reused, so the same instance can be removed and
     * re-added on each dependent.
     */
    private ChangedListener depChangedListener = null;
    /**
     * Dependents that currently report a change, plus this object while rollbackStorage is
     * non-empty; an immutable empty list until the first add.
     */
    private Collection<CommitRollback> changedObjects = Collections.emptyList();

    /**
     * Subscribes the shared listener to each non-null dependent; until this runs, changes made
     * inside dependents never reach changedObjects, so isChanged and commit of this object do not
     * see them.
     */
    protected final void initCommitRollback() {
        synchronized (this) {
            final Collection<? extends CommitRollback> dependentCommitRollbacks = getDependentCommitRollbacks();
            if (!dependentCommitRollbacks.isEmpty()) {
                final ChangedListener cl = getChangedListener();
                for (final CommitRollback commitRollback : dependentCommitRollbacks) {
                    if (null != commitRollback) {
                        // he, mit dem löschen, dann neu adden stellen wir ganz sicher das wir nur einen listener
                        // adden - einmal muss aber noch reichen!!
                        commitRollback.removeChangedListener(cl);
                        commitRollback.addChangedListener(cl);
                    }
                }
            }
        }
    }

    /**
     * Returns the single listener instance; it moves the reporting dependent into or out of
     * changedObjects according to its current isChanged() and then fires this object's own event,
     * so a change travels up a chain of nested objects.
     */
    private ChangedListener getChangedListener() {
        synchronized (this) {
            if (null == depChangedListener) {
                depChangedListener = new ChangedListener() {

                    public void handleChanged(final ChangedEvent changedEvent) {
                        final CommitRollback commitRollback = changedEvent.getCommitRollback();
                        if (commitRollback.isChanged()) {
                            addChangedCR(commitRollback);
                        } else {
                            removeChangedCR(commitRollback);
                        }
                        fireChanged();
                    }
                };
            }
            return depChangedListener;
        }
    }

    /**
     * Swaps the immutable empty list for a HashSet before the first add, since adding to the empty
     * list would throw; the set also keeps a dependent that reports twice from being stored twice.
     */
    private void addChangedCR(final CommitRollback commitRollback) {
        synchronized (this) {
            if (null == commitRollback) {
                return;
            }
            if (changedObjects.isEmpty()) {
                changedObjects = new HashSet<CommitRollback>();
            }
            changedObjects.add(commitRollback);
        }
    }

    /**
     * Puts the shared empty list back once the last entry is gone, mirroring the lazy creation in
     * addChangedCR.
     */
    private void removeChangedCR(final CommitRollback commitRollback) {
        synchronized (this) {
            if (null == commitRollback) {
                return;
            }
            changedObjects.remove(commitRollback);
            if (changedObjects.isEmpty()) {
                changedObjects = Collections.emptyList();
            }
        }
    }

    public final void commit() {
        synchronized (this) {
            commit(Threshold.ALL);
        }
    }

    /**
     * Commits at the given level, first for this object's own properties and then for every other
     * changed dependent.
     */
    public final void commit(final Threshold threshold) {
        synchronized (this) {
            for (final Iterator<PropertyObject> iterator = rollbackStorage.keySet().iterator(); iterator.hasNext();) {
                final PropertyObject propertyObject = iterator.next();
                // A property committed above the lowest level keeps its old value one level down,
                // so it is removed only when no value at any level is left.
                if (propertyObject.isChanged(threshold)) {
                    propertyObject.commit(threshold);
                    if (!propertyObject.isChanged()) {
                        iterator.remove();
                    }
                }
            }
            // With nothing recorded, this object is no longer changed by itself, so it leaves
            // changedObjects.
            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
                removeChangedCR(this);
            }
            // Committing a dependent makes it fire, and the shared listener then edits
            // changedObjects, so the loop runs over a copy; this object is taken out because its
            // own part is done and committing it again would recurse.
            final Collection<CommitRollback> others = new HashSet<CommitRollback>(changedObjects);
            others.remove(this);
            for (final CommitRollback o : others) {
                o.commit(threshold);
            }
            fireChanged();
        }
    }

    public final void commitProperty(final String propertyName, final int... indizes) {
        synchronized (this) {
            commitProperty(Threshold.ALL, propertyName, indizes);
        }
    }

    /**
     * Commits only the entry whose name and index array both match; PropertyObject equality rests
     * on exactly these two, so at most one entry can match. Unlike commit, dependents are left
     * untouched.
     */
    public final void commitProperty(final Threshold threshold, final String propertyName, final int... indizes) {
        synchronized (this) {
            for (final PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (propertyObject.getProperty().equals(propertyName)
                    && Arrays.equals(propertyObject.getIndizes(), indizes)) {
                    if (propertyObject.isChanged(threshold)) {
                        propertyObject.commit(threshold);
                        if (!propertyObject.isChanged()) {
                            rollbackStorage.remove(propertyObject);
                        }
                        // Leaving the loop right after the removal keeps the key-set iteration
                        // from continuing over a map that has just changed.
                        break;
                    }
                }
            }
            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
                removeChangedCR(this);
            }
            fireChanged();
        }
    }

    public final void rollback() {
        synchronized (this) {
            rollback(Threshold.ALL);
        }
    }

    /**
     * Hands each old value recorded at or above the threshold to rollbackImpl, rolls back every
     * dependent, and then commits so the records are discarded. Example: a property changed from
     * "a" to "b" to "c" at this level has "a" stored, so rollbackImpl receives "a".
     */
    public final void rollback(final Threshold threshold) {
        synchronized (this) {
            // Works on a copy of the keys because rollbackImpl may lead to addToRollBack adding or
            // removing entries while the loop runs.
            final List<PropertyObject> list = new ArrayList<PropertyObject>(rollbackStorage.keySet());
            for (final PropertyObject propertyObject : list) {
                if (propertyObject.isChanged(threshold)) {
                    rollbackImpl(propertyObject.getProperty(), propertyObject.getIndizes(), propertyObject.getValue(threshold), threshold);
                }
            }
            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
            }
            // Dependents come from getDependentCommitRollbacks, not from changedObjects, so each
            // non-null one is rolled back even if it was never seen as changed.
            for (final CommitRollback o : getDependentCommitRollbacks()) {
                if (null != o) {
                    o.rollback(threshold);
                }
            }
            // The final commit discards the records whose values rollbackImpl has just restored
            // and commits the changed dependents too.
            commit(threshold);
        }
    }

    public final void rollbackProperty(final String propertyName, final int... indizes) {
        synchronized (this) {
            rollbackProperty(Threshold.ALL, propertyName, indizes);
        }
    }

    /**
     * Restores one property, then commits that same property so its record is cleared; the break
     * stops at the first match before any change made by rollbackImpl could be iterated over.
     */
    public final void rollbackProperty(final Threshold threshold, final String propertyName, final int... indizes) {
        synchronized (this) {
            for (final PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (propertyObject.getProperty().equals(propertyName)
                    && Arrays.equals(propertyObject.getIndizes(), indizes)) {
                    if (propertyObject.isChanged(threshold)) {
                        rollbackImpl(propertyObject.getProperty(), propertyObject.getIndizes(), propertyObject.getValue(threshold), threshold);
                        break;
                    }
                }
            }
            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
            }
            commitProperty(threshold, propertyName, indizes);
        }
    }

    /**
     * Hook for subclasses; the default has no dependents, so initCommitRollback subscribes nothing
     * and rollback calls nothing further. The result must not be null, since both callers iterate
     * it directly.
     */
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        return Collections.<CommitRollback>emptyList();
    }

    public final boolean isChanged() {
        synchronized (this) {
            return isChanged(Threshold.ALL);
        }
    }

    /**
     * For the ALL level a non-empty changedObjects is enough, because this object is in it while
     * it has records and dependents are in it after reporting a change; other levels check each
     * entry.
     */
    public final boolean isChanged(final Threshold threshold) {
        synchronized (this) {
            if (Threshold.ALL.getThreshold() == threshold.getThreshold() && !changedObjects.isEmpty()) {
                return true;
            } else {
                for (final PropertyObject propertyObject : rollbackStorage.keySet()) {
                    if (propertyObject.isChanged(threshold)) {
                        return true;
                    }
                }
                for (final CommitRollback commitRollback : changedObjects) {
                    // This object is skipped because it is often in changedObjects itself, and
                    // asking it again would recurse without end.
                    if (!commitRollback.equals(this)) {
                        if (commitRollback.isChanged(threshold)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }

    /**
     * An overload, not Object.equals: true when a recorded property, or another changed dependent,
     * holds a value at exactly this level, whereas isChanged also counts higher levels.
     */
    public boolean equals(final Threshold threshold) {
        synchronized (this) {
            for (final PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (propertyObject.equals(threshold)) {
                    return true;
                }
            }
            for (final CommitRollback commitRollback : changedObjects) {
                if (!commitRollback.equals(this)) {
                    if (commitRollback.equals(threshold)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public final boolean isPropertyChanged(final String propertyName, final int... indizes) {
        synchronized (this) {
            return isPropertyChanged(Threshold.ALL, propertyName, indizes);
        }
    }

    /**
     * Linear search for the entry with the same name and index array; an unrecorded property
     * counts as unchanged. Example: after a change to "x" at indices [0], asking for "x" with [1]
     * returns false.
     */
    public final boolean isPropertyChanged(final Threshold threshold, final String propertyName, final int... indizes) {
        synchronized (this) {
            for (final PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (propertyObject.getProperty().equals(propertyName)
                    && Arrays.equals(propertyObject.getIndizes(), indizes)) {
                    return propertyObject.isChanged(threshold);
                }
            }
            return false;
        }
    }

    /**
     * Like isPropertyChanged, but the level must match exactly, through
     * PropertyObject.equals(Threshold).
     */
    public final boolean propertyEquals(final Threshold threshold, final String propertyName, final int... indizes) {
        synchronized (this) {
            for (final PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (propertyObject.getProperty().equals(propertyName)
                    && Arrays.equals(propertyObject.getIndizes(), indizes)) {
                    return propertyObject.equals(threshold);
                }
            }
            return false;
        }
    }

    /**
     * Subclasses override this to write the old value back; the default only logs at CONFIG, so
     * rollback on the base class clears the records without restoring any value.
     */
    protected void rollbackImpl(final String propertyName, final int[] indizes, final Object value, final Threshold treshold) {
        LOG.log(Level.CONFIG, "Ingnoring rollback of {0}", propertyName + Arrays.toString(indizes) + " to the value of " + value);
    }

    /**
     * Each listener is called inside its own try, so a failing one is logged and the rest are
     * still told; no event is built when nobody listens.
     */
    private void fireChanged() {
        synchronized (this) {
            if (null != eventListenerList) {
                ChangedEvent changedEvent = new ChangedEvent(this);
                for (final ChangedListener changedListener : eventListenerList.getListeners(ChangedListener.class)) {
                    try {
                        changedListener.handleChanged(changedEvent);
                    } catch (final Throwable t) {
                        LOG.log(Level.SEVERE, "Error notifying of changed state.", t);
                    }
                }
            }
        }
    }

    public final void addChangedListener(final ChangedListener changeListener) {
        synchronized (this) {
            if (null == eventListenerList) {
                eventListenerList = new EventListenerList();
            }
            eventListenerList.remove(ChangedListener.class, changeListener); // remove to make sure this listener isn't registered twice.
            eventListenerList.add(ChangedListener.class, changeListener);
        }
    }

    public final void removeChangedListener(final ChangedListener changeListener) {
        synchronized (this) {
            if (null == eventListenerList) {
                return;
            }
            eventListenerList.remove(ChangedListener.class, changeListener);
            // Dropping the empty list lets fireChanged skip building an event.
            if (0 == eventListenerList.getListenerCount()) {
                eventListenerList = null;
            }
        }
    }

    /**
     * Called when a property changes from oldValue to newValue; keeps the oldest old value per
     * level and forgets the change when a later value returns to it. Example at one level: "a" to
     * "b" stores "a"; "b" to "c" keeps "a" since addValue never overwrites; "c" to "a" matches the
     * stored "a", so values at this level and above are removed, and the entry goes if nothing at
     * or above UI_ALL remains.
     */
    protected final void addToRollBack(final Threshold threshold, final String propertyName, final Object oldValue, final Object newValue, final int... indizes) {
        synchronized (this) {
            // Equal values, including deeply equal arrays, record nothing and fire nothing.
            if (objectsEqual(oldValue, newValue)) {
                return;
            }
            // The new PropertyObject only serves as a lookup key; when one is stored for this name
            // and index path, that instance is reused so its earlier values survive.
            PropertyObject newPO = new PropertyObject(propertyName, indizes);
            final PropertyObject oldPO = rollbackStorage.get(newPO);
            if (null == oldPO) {
                if (rollbackStorage.isEmpty()) {
                    rollbackStorage = new HashMap<PropertyObject, PropertyObject>();
                }
                rollbackStorage.put(newPO, newPO);
            } else {
                newPO = oldPO;
            }
            //   newValue gleich weg
            if (!newPO.isChanged(threshold) || !objectsEqual(newPO.getValue(threshold), newValue)) {
                newPO.addValue(threshold, oldValue);
            } else {
                newPO.removeValues(threshold);
                if (!newPO.isChanged(Threshold.UI_ALL)) {
                    rollbackStorage.remove(newPO);
                }
            }
            // This object joins changedObjects while it has records and leaves it once they are
            // gone, which isChanged(ALL) relies on.
            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
                removeChangedCR(this);
            } else {
                addChangedCR(this);
            }
            fireChanged();
        }
    }

    /**
     * Null-safe comparison; arrays are wrapped in one-element Object arrays so deepEquals compares
     * their contents, including primitive and nested arrays, e.g. two separate int[]{1, 2} count
     * as equal where equals would compare identity.
     */
    private boolean objectsEqual(final Object left, final Object right) {
        if (null == left) {
            return null == right;
        } else if (left.getClass().isArray()) {
            return Arrays.deepEquals(new Object[]{left}, new Object[]{right});
        } else {
            return left.equals(right);
        }
    }

    /**
     * Snapshot copies for package callers, so changes they make do not reach the live collections;
     * the TreeSet orders entries by PropertyObject.compareTo.
     */
    final Collection<CommitRollback> getChangedObjects() {
        return new HashSet<CommitRollback>(changedObjects);
    }

    final Collection<PropertyObject> getRollbackStorage() {
        return new TreeSet<PropertyObject>(rollbackStorage.keySet());
    }

}
