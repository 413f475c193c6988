/*
 * Base for configuration data objects. Each carries shared property-change support, its
 * ConfigDataManager, an object id and a qualified name. Every property change is recorded in the
 * commit/rollback history inherited from DefaultCommitRollback, tagged with the object's current
 * threshold, and then announced to listeners. On rollback, rollbackImpl uses that threshold to
 * decide whether a recorded change is replayed, and subclasses perform the replay in
 * rollbackImplImpl. Equality and hashing use runtime class, oid and fqn; ordering uses class
 * simple name, then oid.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.object.ObjectUtility;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractData extends DefaultCommitRollback implements BaseObject, Serializable, Comparable<AbstractData> {
    //------------------------------------------------------------------------------
    //  Static Fields
    //------------------------------------------------------------------------------

    public static final Threshold THRESHOLD_UI_LOCAL_CHANGES = Threshold.ONE;
    /**
     * Threshold every new object starts with; THRESHOLD_UI_LOCAL_CHANGES (ONE) is the one
     * isPropertyChangedByUI checks for.
     */
    public static final Threshold THRESHOLD_LOCAL_CHANGES = Threshold.FIVE;

    private static final Logger LOG = Logger.getLogger(AbstractData.class.getName());
    //------------------------------------------------------------------------------
    //  Fields
    //------------------------------------------------------------------------------
    private final CustomPropertyChangeSupport pcs;
    private final ConfigDataManager configDataManager;
    private final int oid;
    private final String fqn;
    /**
     * Tag attached to each change recorded by firePropertyChange; other objects may swap it
     * temporarily and restore it.
     */
    private Threshold threshold;
    //------------------------------------------------------------------------------
    //  Constructors
    //------------------------------------------------------------------------------
    public AbstractData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        this.pcs = pcs;
        this.configDataManager = configDataManager;
        this.oid = oid;
        this.fqn = fqn;

        threshold = THRESHOLD_LOCAL_CHANGES;
    }
    //------------------------------------------------------------------------------
    //  Public Methods
    //------------------------------------------------------------------------------

    protected CustomPropertyChangeSupport getPropertyChangeSupport() {
        return pcs;
    }

    public final ConfigDataManager getConfigDataManager() {
        return configDataManager;
    }

    protected final String getFqn() {
        return fqn;
    }

    @Override
    public final int getOId() {
        return oid;
    }

    public void setThreshold(final Threshold threshold) {
        this.threshold = threshold;
    }

    public Threshold getThreshold() {
        return threshold;
    }

    protected final void firePropertyChange(final String propertyName,
            final Object oldValue, final Object newValue, final int... indizes) {
        if (LOG.isLoggable(Level.FINER)) {
            LOG.log(Level.FINER,
                    "setting value.\n\tpropertyName={0}\n\toldValue={1}\n\tnewValue={2}",
                    new Object[]{propertyName, ObjectUtility.formatValue(oldValue),
                        ObjectUtility.formatValue(newValue)
                    });
        }
        // With no indexes the change is announced as indexed by the object id alone.
        if (null == indizes || 0 == indizes.length) {
            addToRollBack(threshold, propertyName, oldValue, newValue);
            pcs.fireIndexedPropertyChange(propertyName, getOId(), oldValue, newValue);
        } else {
            // The id is put in front of the caller's indexes: oid 4 with indizes {2, 7} fires with
            // {4, 2, 7}, while the rollback record keeps only {2, 7}.
            final int[] idx = new int[indizes.length + 1];
            idx[0] = getOId();
            System.arraycopy(indizes, 0, idx, 1, indizes.length);
            addToRollBack(threshold, propertyName, oldValue, newValue, indizes);
            pcs.fireMultiIndexedPropertyChange(propertyName, idx, oldValue, newValue);
        }
    }

    /**
     * default initialization, should be overwritten
     */
    public void initDefaults() {
    }
    //------------------------------------------------------------------------------
    //  Protected Methods
    //------------------------------------------------------------------------------

    protected static int[] createArrayInt(final int size) {
        final int[] array = new int[size];

        Arrays.fill(array, 0);

        return array;
    }

    /**
     * A change recorded under the given threshold is replayed with that threshold set on this
     * object, so the setters called during replay record their changes under the same tag. The
     * object's own threshold is restored afterwards. With Threshold.ALL the change is replayed
     * under the current threshold.
     */
    @Override
    protected final void rollbackImpl(final String propertyName, final int[] indizes, final Object value, final Threshold threshold) {
        Threshold oldThreshold = null;
        final boolean localChange = propertyEquals(threshold, propertyName, indizes);

        if (localChange) {
            oldThreshold = getThreshold();
            setThreshold(threshold);
        }

        if (localChange || Threshold.ALL == threshold) {
            rollbackImplImpl(propertyName, indizes, value);

            if (oldThreshold != null) {
                setThreshold(oldThreshold);
            }
        }
    }

    /**
     * Default replay only logs and changes nothing; subclasses override it to call their setters
     * for the properties they support.
     */
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        LOG.log(Level.CONFIG, "Ingnoring rollback of {0}", propertyName + Arrays.toString(indizes) + " to the value of " + value);
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same runtime class, so objects of different subclasses are never
        // equal even with the same oid and fqn.
        if (null == obj || !getClass().equals(obj.getClass())) {
            return false;
        }
        final AbstractData other = AbstractData.class.cast(obj);
        return oid == other.oid && fqn.equals(other.fqn);
    }

    /**
     * True only when the property was recorded under the UI threshold and is still reported as
     * changed at Threshold.ALL.
     */
    public boolean isPropertyChangedByUI(final String propertyName) {
        return propertyEquals(THRESHOLD_UI_LOCAL_CHANGES, propertyName)
                && isPropertyChanged(Threshold.ALL, propertyName);
    }

    public boolean isPropertyChangedByUI(final String propertyName, final int... indizes) {
        return propertyEquals(THRESHOLD_UI_LOCAL_CHANGES, propertyName, indizes)
                && isPropertyChanged(Threshold.ALL, propertyName, indizes);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Combines the same three parts equals compares, so equal objects get equal hashes.
        hash = 19 * hash + getClass().hashCode();
        hash = 19 * hash + oid;
        hash = 19 * hash + fqn.hashCode();
        return hash;
    }

    @Override
    public int compareTo(AbstractData o) {
        if (null == o) {
            // Null is ordered after every object.
            return -1;
        }
        if (getClass().equals(o.getClass())) {
            // Same class sorts by id, e.g. oid 3 against oid 10 gives -7.
            return getOId() - o.getOId();
        }
        // Different classes sort by simple class name, regardless of id.
        return getClass().getSimpleName().compareTo(o.getClass().getSimpleName());
    }

    @Override
    public String toString() {
        // The identity hash tells apart separate instances that share oid and fqn.
        return getClass().getSimpleName() + "{oid=" + oid + ", fqn=" + fqn + "}@" + Integer.toHexString(System.identityHashCode(this));
    }
}
