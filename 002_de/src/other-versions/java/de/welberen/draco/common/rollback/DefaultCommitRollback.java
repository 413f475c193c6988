package de.welberen.draco.common.rollback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.event.EventListenerList;

/**
 * Standard {@link CommitRollback} Implementierung.
 *
 * Diese zeichnet die Aenderungen auf, die ueber
 * {@link #addToRollBack(Threshold, java.lang.String, java.lang.Object, java.lang.Object, int...) addToRollBack}
 * gemeldet werden.
 *
 * Um ein Rollback tatsaechlich durchzufuehren, sollte man hier die Methode
 * {@link #rollbackImpl(java.lang.String, int[], java.lang.Object, Threshold) rollbackImpl}
 * ueberschreiben; die Standard-Implementierung loggt nur.
 *
 * Wird von dieser Implementation ein Rollback initiiert, so wird
 * {@link #rollbackImpl(java.lang.String, int[], java.lang.Object, Threshold) rollbackImpl}
 * nur fuer Eigenschaften aufgerufen, die sich bezueglich des Thresholds
 * geaendert haben.
 *
 * Diese Implementation ruft beim {@link #commit() commit} auch bei den
 * veraenderten dependenten {@link CommitRollback CommitRollbacks} die Methode
 * commit auf.
 *
 * Zudem registriert sich die Klasse mit {@link #initCommitRollback()} auf
 * Aenderungen dieser CommitRollbacks und benachrichtigt ab diesem Zeitpunkt
 * die Listeners dieser Bean auch.
 *
 */
public class DefaultCommitRollback implements CommitRollback {

    /**
     * Der Logger für diese Klasse.
     */
    private static final System.Logger LOG = System.getLogger(DefaultCommitRollback.class.getName());

    /**
     * Gespeicherte Eigenschaften fuer das Undo.
     */
    private Map<PropertyObject, PropertyObject> rollbackStorage = Collections.emptyMap();
    /**
     * Hier registrieren sich ChangeListener, die ueber Aenderungen am Zustand
     * dieses CommitRollbacks benachrichtigt werden wollen.
     */
    private EventListenerList eventListenerList = null;
    /**
     * Interner ChangedListener zum Registrieren am CommitRollback. Alle
     * Callbacks des CR werden zunaechst hierhin und von hier an die Public-
     * Listeners dieser CRs weitergereicht. Zur spaeteren Identifikation wird
     * das feld mit der Initialisierung belegt.
     */
    private ChangedListener depChangedListener = null;
    /**
     * Dependenten, veraenderten COs
     */
    private Collection<CommitRollback> changedObjects = Collections.emptyList();

    /**
     * So diese Methode nicht am Konstruktorende gerufen wird, so muss sie
     * manuell aufgerufen werden. Sie registriert die deep-verketteten inneren
     * CR-Listeners. Im Standardfall ist die Methode nur einmal im Konstruktor
     * zu rufen.
     */
    protected final void initCommitRollback() {
        // Removing before adding keeps one registration per dependant when this is called more
        // than once. Null dependants are skipped.
        synchronized (this) {
            final Collection<? extends CommitRollback> dependentCommitRollbacks =
                    getDependentCommitRollbacks();
            if (!dependentCommitRollbacks.isEmpty()) {
                final ChangedListener cl = getChangedListener();
                for (CommitRollback commitRollback : dependentCommitRollbacks) {
                    if (null != commitRollback) {
                        commitRollback.removeChangedListener(cl);
                        commitRollback.addChangedListener(cl);
                    }
                }
            }
        }
    }

    protected ChangedListener getChangedListener() {
        synchronized (this) {
            // One listener instance is created and reused, so removeChangedListener in
            // initCommitRollback finds the instance added before.
            if (null == this.depChangedListener) {
                this.depChangedListener = new ChangedListener() {
                    @Override
                    public void handleChanged(ChangedEvent changedEvent) {
                        CommitRollback commitRollback = changedEvent.getCommitRollback();
                        if (commitRollback.isChanged()) {
                            // changedObjects tracks which dependants are currently changed. This
                            // object is notified after the set is updated.
                            addChangedCR(commitRollback);
                        } else {
                            removeChangedCR(commitRollback);
                        }
                        //Ggf. changed-handler informieren
                        fireChanged();
                    }
                };
            }
            return this.depChangedListener;
        }
    }

    private void addChangedCR(CommitRollback commitRollback) {
        synchronized (this) {
            if (null == commitRollback) {
                return;
            }
            // Empty collections are the shared immutable ones and are swapped for a HashSet before
            // the first add. The same applies to rollbackStorage.
            if (changedObjects.isEmpty()) {
                changedObjects = new HashSet<>();
            }
            changedObjects.add(commitRollback);
        }
    }

    private void removeChangedCR(CommitRollback commitRollback) {
        synchronized (this) {
            if (null == commitRollback) {
                return;
            }
            changedObjects.remove(commitRollback);
            // Returns to the shared empty list, so the isEmpty checks stay the only test for "no
            // changes".
            if (changedObjects.isEmpty()) {
                changedObjects = Collections.<CommitRollback>emptyList();
            }
        }
    }

    /**
     * Standardimplementation mit dem {@link Threshold Threshold.ALL}.
     */
    @Override
    public final void commit() {
        synchronized (this) {
            commit(Threshold.ALL);
        }
    }

    @Override
    public final void commit(Threshold threshold) {
        synchronized (this) {
            // The iterator's remove is used so entries can be dropped while walking the map. An
            // entry leaves only once it has no change at any threshold.
            for (Iterator<PropertyObject> iterator = rollbackStorage.keySet().iterator(); iterator.hasNext();) {
                final PropertyObject propertyObject = iterator.next();
                if (propertyObject.isChanged(threshold)) {
                    propertyObject.commit(threshold);
                    if (!propertyObject.isChanged()) {
                        iterator.remove();
                    }
                }
            }

            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
                // changedObjects holds this object itself while it has local changes. It is taken
                // out here when none remain.
                removeChangedCR(this);
            }

            // A copy is iterated because a dependant's commit fires back into handleChanged, which
            // changes changedObjects. This object is excluded so it does not commit itself again.
            final Collection<CommitRollback> others = new HashSet<>(changedObjects);
            others.remove(this);
            for (CommitRollback dependant : others) {
                dependant.commit(threshold);
            }

            fireChanged();
        }
    }

    /**
     * Standardimplementation mit dem {@link Threshold Threshold.ALL}.
     */
    @Override
    public final void commitProperty(String propertyName, int... indizes) {
        synchronized (this) {
            commitProperty(Threshold.ALL, propertyName, indizes);
        }
    }

    @Override
    public final void commitProperty(Threshold threshold, String propertyName, int... indizes) {
        synchronized (this) {
            // Removing during the for-each is followed at once by break, so the iteration never
            // goes on after the change. Only the first match is handled.
            for (PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (propertyObject.getProperty().equals(propertyName)
                        && Arrays.equals(propertyObject.getIndizes(), indizes)
                        && propertyObject.isChanged(threshold)) {
                    propertyObject.commit(threshold);
                    if (!propertyObject.isChanged()) {
                        rollbackStorage.remove(propertyObject);
                    }
                    break;
                }
            }

            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
                removeChangedCR(this);
            }
            fireChanged();
        }
    }

    /**
     * Standardimplementation mit dem {@link Threshold Threshold.ALL}.
     */
    @Override
    public final void rollback() {
        synchronized (this) {
            rollback(Threshold.ALL);
        }
    }

    @Override
    public final void rollback(Threshold threshold) {
        synchronized (this) {
            // A copy is iterated because an overriding rollbackImpl may set the property again and
            // so call addToRollBack, which changes rollbackStorage.
            for (PropertyObject propertyObject : new ArrayList<>(rollbackStorage.keySet())) {
                if (propertyObject.isChanged(threshold)) {
                    rollbackImpl(propertyObject.getProperty(), propertyObject.getIndizes(), propertyObject.getValue(threshold), threshold);
                }
            }
            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
            }

            final Collection<? extends CommitRollback> dependentCommitRollbacks =
                    getDependentCommitRollbacks();
            // All dependants are rolled back, not only the ones recorded as changed.
            for (CommitRollback dependant : dependentCommitRollbacks) {
                if (dependant != null) {
                    dependant.rollback(threshold);
                }
            }
            // After the old values are restored, the records are discarded by committing at the
            // same threshold.
            commit(threshold);
        }
    }

    /**
     * Standardimplementation mit dem {@link Threshold Threshold.ALL}.
     */
    @Override
    public final void rollbackProperty(String propertyName, int... indizes) {
        synchronized (this) {
            rollbackProperty(Threshold.ALL, propertyName, indizes);
        }
    }

    @Override
    public final void rollbackProperty(Threshold threshold, String propertyName, int... indizes) {
        synchronized (this) {
            for (PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (propertyObject.getProperty().equals(propertyName) && Arrays.equals(propertyObject.getIndizes(), indizes) && propertyObject.isChanged(threshold)) {
                    // Passes the value recorded for this threshold, i.e. the one to restore. Only
                    // the first matching record is used.
                    rollbackImpl(propertyObject.getProperty(), propertyObject.getIndizes(), propertyObject.getValue(threshold), threshold);
                    break;
                }
            }

            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
            }

            // Discards the record of the property just restored.
            commitProperty(threshold, propertyName, indizes);
        }
    }

    protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
        return Collections.emptyList();
    }

    /**
     * Standardimplementation mit dem {@link Threshold Threshold.ALL}.
     */
    @Override
    public final boolean isChanged() {
        synchronized (this) {
            return isChanged(Threshold.ALL);
        }
    }

    @Override
    public final boolean isChanged(Threshold threshold) {
        synchronized (this) {
            // At ALL, any entry in changedObjects, this object included, already means changed.
            if (Threshold.ALL.getThreshold() == threshold.getThreshold()) {
                if (!changedObjects.isEmpty()) {
                    return true;
                }
            }
            for (PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (propertyObject.isChanged(threshold)) {
                    return true;
                }
            }
            // This object appears in changedObjects itself. It is skipped to avoid calling its own
            // isChanged again.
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
    public boolean equals(Threshold threshold) {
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

    /**
     * Standardimplementation mit dem {@link Threshold Threshold.ALL}.
     */
    @Override
    public final boolean isPropertyChanged(String propertyName, int... indizes) {
        synchronized (this) {
            return isPropertyChanged(Threshold.ALL, propertyName, indizes);
        }
    }

    @Override
    public final boolean isPropertyChanged(Threshold threshold, String propertyName, int... indizes) {
        synchronized (this) {
            for (PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (propertyObject.getProperty().equals(propertyName) && Arrays.equals(propertyObject.getIndizes(), indizes)) {
                    return propertyObject.isChanged(threshold);
                }
            }

            // A property never recorded, or already committed, counts as unchanged.
            return false;
        }
    }

    @Override
    public final boolean propertyEquals(Threshold threshold, String propertyName, int... indizes) {
        synchronized (this) {
            for (PropertyObject propertyObject : rollbackStorage.keySet()) {
                if (propertyObject.getProperty().equals(propertyName) && Arrays.equals(propertyObject.getIndizes(), indizes)) {
                    return propertyObject.equals(threshold);
                }
            }
            return false;
        }
    }

    /**
     * Standard Implementation loggt unter DEBUG die Eigenschaft und ihren
     * zuzuweisenden Wert.
     *
     * Wird von {@link #rollback() } aufgerufen.
     *
     * @param propertyName Die betroffene Eigenschaft
     * @param indizes Die Array-Indizes der Eigenschaft
     * @param value der zuzuweisende Wert - kann <code>null</code> sein.
     * @param treshold Der Threshold des Rollbacks
     */
    protected void rollbackImpl(String propertyName, int[] indizes, Object value, Threshold treshold) {
        // The default only logs. Subclasses must override this to actually restore values.
        LOG.log(System.Logger.Level.DEBUG, "Ingnoring rollback of {0}", propertyName + Arrays.toString(indizes) + " to the value of " + value);
    }

    private void fireChanged() {
        synchronized (this) {
            if (null != eventListenerList) {
                final ChangedEvent changedEvent = new ChangedEvent(this);
                // Listeners run while this object's lock is held. A failing listener is logged,
                // and the others are still notified.
                for (ChangedListener changedListener : eventListenerList.getListeners(ChangedListener.class)) {
                    try {
                        changedListener.handleChanged(changedEvent);
                    } catch (Throwable throwable) {
                        LOG.log(System.Logger.Level.ERROR, "Error notifying of changed state.", throwable);
                    }
                }
            }
        }
    }

    @Override
    public final void addChangedListener(ChangedListener changeListener) {
        synchronized (this) {
            if (null == eventListenerList) {
                eventListenerList = new EventListenerList();
            }
            // Removing first means a listener is held once, however often it is added.
            eventListenerList.remove(ChangedListener.class, changeListener);
            eventListenerList.add(ChangedListener.class, changeListener);
        }
    }

    @Override
    public final void removeChangedListener(ChangedListener changeListener) {
        synchronized (this) {
            if (null == eventListenerList) {
                return;
            }
            eventListenerList.remove(ChangedListener.class, changeListener);
            if (0 == eventListenerList.getListenerCount()) {
                // The list is dropped once empty, so fireChanged then does nothing.
                eventListenerList = null;
            }
        }
    }

    protected final void addToRollBack(Threshold threshold, String propertyName, Object oldValue, Object newValue, int... indizes) {
        synchronized (this) {
            // A set to the same value records nothing and fires no event.
            if (objectsEqual(oldValue, newValue)) {
                return;
            }

            PropertyObject newPO = new PropertyObject(propertyName, indizes);
            final PropertyObject oldPO = rollbackStorage.get(newPO);
            if (null == oldPO) {
                if (rollbackStorage.isEmpty()) {
                    rollbackStorage = new HashMap<>();
                }
                rollbackStorage.put(newPO, newPO);
            } else {
                newPO = oldPO;
            }

            // Setting the value back to the one recorded for this threshold cancels the change
            // instead of stacking another entry.
            if (newPO.isChanged(threshold) && objectsEqual(newPO.getValue(threshold), newValue)) {
                // wir wollen einfach die alten Werte wieder herstellen
                newPO.removeValues(threshold);
                // Wenn keine Aenderung mehr vorliegt, gibts nichts mehr zu tun -> aus HashMap entfernen
                if (!newPO.isChanged(Threshold.UI_ALL)) {
                    rollbackStorage.remove(newPO);
                }
            } else {
                newPO.addValue(threshold, oldValue);
            }

            // Keeps this object's own entry in changedObjects in step with whether it has local
            // changes.
            if (rollbackStorage.isEmpty()) {
                rollbackStorage = Collections.emptyMap();
                removeChangedCR(this);
            } else {
                addChangedCR(this);
            }

            fireChanged();
        }
    }

    private boolean objectsEqual(Object left, Object right) {
        if (null == left) {
            return null == right;
        }
        // Arrays compare by content, nested ones included. For example, two separate int[]{1, 2}
        // count as equal.
        if (left.getClass().isArray()) {
            return Arrays.deepEquals(new Object[]{left}, new Object[]{right});
        }
        return left.equals(right);
    }

    /**
     * Einziger Zugriff auf die ChangedObjects fuer den entsprechenden
     * Introspector
     *
     * @see DefaultCommitRollbackIntrospector#getChangedDependents() ChangedDependents
     * @return Alle dependenten CommitRollbacks mit lokalen Aenderungen.
     */
    final Collection<CommitRollback> getChangedObjects() {
        // This is a copy, so callers can change it freely. It may contain this object itself.
        return new HashSet<>(changedObjects);
    }

    /**
     * Einziger Zugriff auf den rollbackstorage fuer den entsprechenden
     * Introspector.
     *
     * @see DefaultCommitRollbackIntrospector#getLocalChanges() Changes
     * @return Alle lokalen, noch nicht committeten Aenderungen als Properties
     *       in einfacher Listenform
     */
    final Collection<PropertyObject> getRollbackStorage() {
        // This is a sorted copy in PropertyObject's natural ordering. It gives the dump a stable
        // order and cannot change the storage.
        return new TreeSet<>(rollbackStorage.keySet());
    }
}
