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

/**
 * This class offers a default implementation for realizing a {@link
 * CommitRollback}.
 * <p>
 * <b>Note:</b> All operations of this default implementation synchronize on
 * the object itself. Still, when calling a sequence of getter and setter
 * methods on an object, no assumptions may be made that the object hasn't
 * been changed by another thread in the mean time.
 *
 * @see CommitRollback
 */
public class DefaultCommitRollback implements CommitRollback {

    private static final Logger LOG = Logger.getLogger(DefaultCommitRollback.class.getName());
    /**
     * Each PropertyObject, meaning a property name plus its indices, maps to itself, so get()
     * returns the stored instance that holds the values. When empty this is the immutable empty
     * map, and it must be replaced by a HashMap before any put.
     */
    private Map<PropertyObject, PropertyObject> rollbackStorage = Collections.emptyMap();
    /**
     * Created on the first addChangedListener and dropped again when the last listener is removed.
     * Null means there is nobody to notify.
     */
    private EventListenerList eventListenerList = null;
    /**
     * One listener instance is shared by all dependents and created on first use.
     */
    private ChangedListener depChangedListener = null;
    /**
     * Holds the CommitRollbacks currently changed, including this object itself while it has own
     * property changes. It is the immutable empty list when empty and a HashSet otherwise, so
     * additions must go through addChangedCR.
     */
    private Collection<CommitRollback> changedObjects = Collections.emptyList();

    /**
     * Inits the commit rollback system over dependent commit rollbacks by
     * registering the <code>ChangedListener</code> at every dependent.
     */
    protected final void initCommitRollback() {
        synchronized (this) {

            // Only direct dependents are registered here. Deeper levels pass their changes up
            // through each dependent's own listener.
            final Collection<? extends CommitRollback> dependentCommitRollbacks = getDependentCommitRollbacks();
            if (dependentCommitRollbacks.isEmpty()) {
                return;
            }

            final ChangedListener cl = getChangedListener();
            for (CommitRollback commitRollback : dependentCommitRollbacks) {
                if (null != commitRollback) {
                    // Removing first keeps repeated calls of initCommitRollback from registering
                    // the listener twice. Null dependents are skipped.
                    commitRollback.removeChangedListener(cl);
                    commitRollback.addChangedListener(cl);
                }
            }
        }
    }

    /**
     * Returns the <code>ChangedListener</code> for the changed states of the
     * nested CommitRollbacks (the dependents).
     *
     * @return the listener, created on first call
     */
    protected ChangedListener getChangedListener() {
        synchronized (this) {
            if (null == depChangedListener) {
                depChangedListener = new ChangedListener() {
                    @Override
                    public void handleChanged(ChangedEvent changedEvent) {
                        // Keeps changedObjects in step with the dependent's state, then passes the
                        // change on to this object's listeners, so notifications travel up a chain
                        // of dependents.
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
     * Adds a <code>CommitRollback</code> to the list of changed rollbacks (if
     * not already assigned).
     *
     * @param commitRollback
     */
    private void addChangedCR(final CommitRollback commitRollback) {
        synchronized (this) {
            if (null == commitRollback) {
                return;
            }

            // Swaps the shared empty list for a HashSet before the first add. Set semantics make
            // repeated adds of the same object harmless.
            if (changedObjects.isEmpty()) {
                changedObjects = new HashSet<CommitRollback>();
            }
            changedObjects.add(commitRollback);
        }
    }

    private void removeChangedCR(final CommitRollback commitRollback) {
        synchronized (this) {
            if (null == commitRollback) {
                return;
            }

            changedObjects.remove(commitRollback);
            // Returning to the shared empty list keeps the representation that addChangedCR checks
            // for.
            if (changedObjects.isEmpty()) {
                changedObjects = Collections.emptyList();
            }
        }
    }

    @Override
    public final void commit() {
        synchronized (this) {
            commit(Threshold.ALL);
        }
    }

    @Override
    public final void commit(final Threshold threshold) {
        synchronized (this) {

            // Only entries changed at the threshold are committed. An entry is dropped from the
            // map only once it reports no change at all, so a commit at one threshold leaves
            // values of other thresholds in place.
            for (Iterator<PropertyObject> iterator = rollbackStorage.keySet().iterator(); iterator.hasNext();) {
                PropertyObject propertyObject = iterator.next();
                if (propertyObject.isChanged(threshold)) {
                    propertyObject.commit(threshold);
                    if (!propertyObject.isChanged()) {
                        iterator.remove();
                    }
                }
            }

            // With no own changes left, this object leaves changedObjects; changed dependents may
            // still be listed.
            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
                removeChangedCR(this);
            }

            // und nun auch für die abhängigen commits
            final Collection<CommitRollback> others = new HashSet<CommitRollback>(changedObjects);
            others.remove(this);
            for (CommitRollback dependant : others) {
                dependant.commit(threshold);
            }

            // Fired even when nothing was committed.
            fireChanged();
        }
    }

    @Override
    public final void commitProperty(final String property, final int... indizes) {
        synchronized (this) {
            commitProperty(Threshold.ALL, property, indizes);
        }
    }

    @Override
    public final void commitProperty(final Threshold threshold, final String property, final int... indizes) {
        synchronized (this) {

            // Only the first entry matching name, indices and threshold is committed. The break
            // right after the removal ends the iteration over the modified key set. Dependents are
            // not touched here.
            for (PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (!propertyObject.getProperty().equals(property) || !Arrays.equals(propertyObject.getIndizes(), indizes)
                        || !propertyObject.isChanged(threshold)) {
                    continue;
                }

                propertyObject.commit(threshold);
                if (!propertyObject.isChanged()) {
                    rollbackStorage.remove(propertyObject);
                }
                break;
            }

            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
                removeChangedCR(this);
            }

            fireChanged();
        }
    }

    @Override
    public final void rollback() {
        synchronized (this) {
            rollback(Threshold.ALL);
        }
    }

    @Override
    public final void rollback(final Threshold threshold) {
        synchronized (this) {
            // fähigkeit des iterator.remove ausschliessen
            final List<PropertyObject> propertyObjectList = new ArrayList<PropertyObject>(rollbackStorage.keySet());
            for (PropertyObject propertyObject : propertyObjectList) {
                if (propertyObject.isChanged(threshold)) {
                    // The value passed is the one stored for this threshold. A subclass writing it
                    // back through a setter that calls addToRollBack removes that threshold's
                    // entry again.
                    rollbackImpl(propertyObject.getProperty(), propertyObject.getIndizes(), propertyObject.getValue(threshold), threshold);
                }
            }
            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
            }

            // Abhängige zurückrollen, dann das Commit ausführen
            for (CommitRollback dependant : getDependentCommitRollbacks()) {
                // All dependents are rolled back, not only the changed ones. The commit afterwards
                // drops whatever values remain at the threshold, for example when rollbackImpl
                // only logs. Dependents not yet created are skipped, as in initCommitRollback.
                if (null != dependant) {
                    dependant.rollback(threshold);
                }
            }
            commit(threshold);
        }
    }

    @Override
    public final void rollbackProperty(final String property, final int... indizes) {
        synchronized (this) {
            rollbackProperty(Threshold.ALL, property, indizes);
        }
    }

    @Override
    public final void rollbackProperty(final Threshold threshold, final String property, final int... indizes) {
        synchronized (this) {
            // Same matching as commitProperty. The break ends the iteration before
            // rollbackStorage, possibly changed by rollbackImpl, is traversed further.
            for (PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (propertyObject.getProperty().equals(property) && Arrays.equals(propertyObject.getIndizes(), indizes)
                        && propertyObject.isChanged(threshold)) {
                    rollbackImpl(propertyObject.getProperty(), propertyObject.getIndizes(), propertyObject.getValue(threshold), threshold);
                    break;
                }
            }

            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
            }
            // Drops any values left for this property at the threshold and fires the change.
            commitProperty(threshold, property, indizes);
        }
    }

    /**
     * Gets all dependent commit rollbacks in order to commit and rollback
     * aswell. All <code>CommitRollback</code>s in the list will be rolled back
     * and commited and receive the <code>ChangedListener</code> of the parent
     * object.
     * <p>
     * By default this method returns an empty list since no dependencies are
     * evident without any implementation catching up these commit rollbacks as
     * being realized as CommitRollback itself.
     *
     * @return the (direct) dependent commit rollbacks
     */
    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        // While this returns an empty collection, initCommitRollback does nothing and rollback
        // reaches no dependents.
        return Collections.emptyList();
    }

    @Override
    public final boolean isChanged() {
        synchronized (this) {
            return isChanged(Threshold.ALL);
        }
    }

    @Override
    public final boolean isChanged(final Threshold threshold) {
        synchronized (this) {
            /*
             * direct check on ALL: any changed object registered here means
             * this CommitRollback is changed.
             */
            if (Threshold.ALL.getThreshold() == threshold.getThreshold() && !changedObjects.isEmpty()) {
                return true;
            }

            for (PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (propertyObject.isChanged(threshold)) {
                    return true;
                }
            }

            // This object is skipped to avoid asking itself again; its own entries were checked
            // above.
            for (CommitRollback commitRollback : changedObjects) {
                if (commitRollback.equals(this)) {
                    continue;
                }
                if (commitRollback.isChanged(threshold)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public boolean equals(final Threshold threshold) {
        // Returns true as soon as one own PropertyObject or one changed dependent matches the
        // threshold.
        synchronized (this) {
            for (PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (propertyObject.equals(threshold)) {
                    return true;
                }
            }

            for (CommitRollback commitRollback : changedObjects) {
                if (commitRollback.equals(this)) {
                    continue;
                }
                if (commitRollback.equals(threshold)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final boolean isPropertyChanged(final String property, final int... indizes) {
        synchronized (this) {
            return isPropertyChanged(Threshold.ALL, property, indizes);
        }
    }

    @Override
    public final boolean isPropertyChanged(final Threshold threshold, final String property, final int... indizes) {
        synchronized (this) {
            // Name and indices must both match, with indices compared by content. Called without
            // indices, the varargs array is empty and only matches entries whose indices are also
            // empty.
            for (PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (!propertyObject.getProperty().equals(property) || !Arrays.equals(propertyObject.getIndizes(), indizes)) {
                    continue;
                }
                // The first match decides, since keys in rollbackStorage are unique.
                return propertyObject.isChanged(threshold);
            }
            return false;
        }
    }

    @Override
    public final boolean propertyEquals(final Threshold threshold, final String property, final int... indizes) {
        synchronized (this) {
            for (PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (!propertyObject.getProperty().equals(property) || !Arrays.equals(propertyObject.getIndizes(), indizes)) {
                    continue;
                }
                return propertyObject.equals(threshold);
            }
            return false;
        }
    }

    /**
     * Restores a property to the given value. Descendants should override
     * this; the default implementation only logs the ignored rollback.
     *
     * @param property
     * @param indizes
     * @param value
     * @param threshold
     */
    protected void rollbackImpl(final String property, final int[] indizes, final Object value, final Threshold threshold) {
        // The default keeps the value unchanged and only logs at CONFIG.
        LOG.log(Level.CONFIG, "Ingnoring rollback of {0}", property + Arrays.toString(indizes) + " to the value of " + value);
    }

    private void fireChanged() {
        synchronized (this) {
            if (null != eventListenerList) {
                final ChangedEvent changedEvent = new ChangedEvent(this);
                // Listeners run while this lock is held. A listener that throws is logged and does
                // not stop the remaining ones.
                for (ChangedListener changedListener : eventListenerList.getListeners(ChangedListener.class)) {
                    try {
                        changedListener.handleChanged(changedEvent);
                    } catch (Throwable throwable) {
                        LOG.log(Level.SEVERE, "Error notifying of changed state.", throwable);
                    }
                }
            }
        }
    }

    @Override
    public final void addChangedListener(final ChangedListener changedListener) {
        synchronized (this) {
            if (null == eventListenerList) {
                eventListenerList = new EventListenerList();
            }
            // Removing first keeps a listener from being registered twice.
            eventListenerList.remove(ChangedListener.class, changedListener);
            eventListenerList.add(ChangedListener.class, changedListener);
        }
    }

    @Override
    public final void removeChangedListener(final ChangedListener changedListener) {
        synchronized (this) {
            if (null == eventListenerList) {
                return;
            }
            eventListenerList.remove(ChangedListener.class, changedListener);
            // With no listeners left the list is dropped, so fireChanged skips creating an event.
            if (0 == eventListenerList.getListenerCount()) {
                eventListenerList = null;
            }
        }
    }

    /**
     * Adds a rollback entry for a property.
     * <p>
     * Note to descendants: This must be called within every single object
     * mutating property method, in order to write every state change to the
     * rollback stack.
     * <p>
     * If the new value equals the value stored for the provided threshold, the
     * stored values of that threshold are removed; otherwise the old value is
     * added.
     *
     * <p>
     * @param threshold
     * @param property
     * @param oldValue
     * @param newValue
     * @param indizes
     */
    protected final void addToRollBack(final Threshold threshold, final String property, final Object oldValue, final Object newValue, final int... indizes) {
        synchronized (this) {
            // Setting an equal value is a no-op: no entry is created and no event is fired. Arrays
            // are compared deeply.
            if (objectsEqual(oldValue, newValue)) {
                return;
            }

            // The fresh PropertyObject serves only as a lookup key when an entry already exists.
            // The stored entry is kept so its values persist.
            PropertyObject newPO = new PropertyObject(property, indizes);
            final PropertyObject oldPO = rollbackStorage.get(newPO);
            if (null == oldPO) {
                if (rollbackStorage.isEmpty()) {
                    rollbackStorage = new HashMap<PropertyObject, PropertyObject>();
                }
                rollbackStorage.put(newPO, newPO);
            } else {
                newPO = oldPO;
            }

            /*
             * Entfernen oder hinzufügen
             */
            if (newPO.isChanged(threshold) && objectsEqual(newPO.getValue(threshold), newValue)) {
                newPO.removeValues(threshold);
                if (!newPO.isChanged(Threshold.UI_ALL)) {
                    rollbackStorage.remove(newPO);
                }
            } else {
                newPO.addValue(threshold, oldValue);
            }

            // update the own changed state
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
     * Null equals only null. Wrapping both sides in one-element Object arrays lets
     * Arrays.deepEquals compare primitive arrays by content, so int[]{1, 2} equals another
     * int[]{1, 2}.
     */
    private boolean objectsEqual(final Object left, final Object right) {
        if (null == left) {
            return null == right ? true : false;
        }
        if (left.getClass().isArray()) {
            return Arrays.deepEquals(new Object[]{left}, new Object[]{right});
        }
        return left.equals(right);
    }

    /*
     * for DefaultCommitRollbackIntrospector only
     */
    final Collection<CommitRollback> getChangedObjects() {
        // Returns a copy, so callers may modify it without touching this object's state.
        return new HashSet<CommitRollback>(changedObjects);
    }

    final Collection<PropertyObject> getRollbackStorage() {
        // A sorted copy in the natural order of PropertyObject.
        return new TreeSet<PropertyObject>(rollbackStorage.keySet());
    }
}
