/*
 * Base class for configuration data objects that are identified by a numeric oid and a qualified
 * name. Each property change goes through firePropertyChange, which records it for commit/rollback
 * under the object's current threshold and then fires an indexed change event whose first index is
 * the oid. During rollback the base class calls rollbackImpl, which applies a value only when the
 * change matches at the given threshold or the threshold is ALL. Equality, hashing and ordering
 * are based on the runtime class, the oid and the fqn.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.object.ObjectUtility;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractData extends DefaultCommitRollback implements BaseObject, Serializable, Comparable<AbstractData> {

  /**
   * The UI threshold is what isPropertyChangedByUI checks against; new objects start with the
   * local threshold.
   */
  public static final Threshold THRESHOLD_UI_LOCAL_CHANGES = Threshold.ONE;
  public static final Threshold THRESHOLD_LOCAL_CHANGES = Threshold.FIVE;

  private static final Logger LOG = Logger.getLogger(AbstractData.class.getName());

  private final CustomPropertyChangeSupport pcs;
  private final ConfigDataManager configDataManager;
  private final int oid;
  private final String fqn;
  /**
   * Threshold under which firePropertyChange records rollback entries; rollbackImpl changes it for
   * a while.
   */
  private Threshold threshold;

  public AbstractData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
    this.pcs = pcs;
    this.configDataManager = configDataManager;
    this.oid = oid;
    this.fqn = fqn;
    threshold = THRESHOLD_LOCAL_CHANGES;
  }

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

  /**
   * With indices, the event carries the oid followed by the indices, while the rollback entry
   * keeps only the indices. For example, oid 4 and indices {2,7} fire {4,2,7} but record {2,7}.
   * With no indices, the oid itself is used as the event index.
   */
  protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue, int... indizes) {
    if (LOG.isLoggable(Level.FINER)) {
      LOG.log(Level.FINER, "setting value.\n\tpropertyName={0}\n\toldValue={1}\n\tnewValue={2}", new Object[]{propertyName, ObjectUtility.formatValue(oldValue), ObjectUtility.formatValue(newValue)});
    }
    if (null != indizes && 0 != indizes.length) {
      int[] idx = new int[indizes.length + 1];
      idx[0] = getOId();
      System.arraycopy(indizes, 0, idx, 1, indizes.length);
      addToRollBack(threshold, propertyName, oldValue, newValue, indizes);
      pcs.fireMultiIndexedPropertyChange(propertyName, idx, oldValue, newValue);
    } else {
      addToRollBack(threshold, propertyName, oldValue, newValue);
      pcs.fireIndexedPropertyChange(propertyName, getOId(), oldValue, newValue);
    }
  }

  /**
   * Empty hook for subclasses to override.
   */
  public void initDefaults() {

  }

  /**
   * Returns a zero-filled array; a negative size throws NegativeArraySizeException.
   */
  protected static int[] createArrayInt(final int size) {
    final int[] array = new int[size];
    Arrays.fill(array, 0);
    return array;
  }

  @Override
  protected final void rollbackImpl(final String propertyName, final int[] indizes, final Object value, final Threshold threshold) {
    Threshold oldThreshold = null;
    boolean localChange = propertyEquals(threshold, propertyName, indizes);

    if (localChange) {
      oldThreshold = getThreshold();
      setThreshold(threshold);
    }

    if (!localChange && Threshold.ALL != threshold) {
      return;
    }

    rollbackImplImpl(propertyName, indizes, value);

    if (null != oldThreshold) {
      setThreshold(oldThreshold);
    }
  }

  /**
   * The default implementation only logs and leaves the value unchanged; subclasses override it to
   * apply the value.
   */
  protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
    LOG.log(Level.CONFIG, "Ingnoring rollback of {0}", propertyName + Arrays.toString(indizes) + " to the value of " + value);
  }

  @Override
  public boolean equals(final Object obj) {
    if (null == obj || !getClass().equals(obj.getClass())) {
      return false;
    }
    AbstractData other = AbstractData.class.cast(obj);
    return this.oid == other.oid && this.fqn.equals(other.fqn);
  }

  public boolean isPropertyChangedByUI(final String propertyName) {
    // Requires both a match at the UI threshold and a recorded change under ALL.
    return propertyEquals(THRESHOLD_UI_LOCAL_CHANGES, propertyName) && isPropertyChanged(Threshold.ALL, propertyName);
  }

  public boolean isPropertyChangedByUI(final String propertyName, final int... indizes) {
    return propertyEquals(THRESHOLD_UI_LOCAL_CHANGES, propertyName, indizes) && isPropertyChanged(Threshold.ALL, propertyName, indizes);
  }

  @Override
  public int hashCode() {
    int hash = 7;
    // Mixes in the same three fields that equals compares, so equal objects hash equally.
    hash = 19 * hash + this.getClass().hashCode();
    hash = 19 * hash + this.oid;
    hash = 19 * hash + this.fqn.hashCode();
    return hash;
  }

  @Override
  public int compareTo(AbstractData o) {
    // Objects of the same class are ordered by oid; objects of different classes are ordered by
    // simple class name, and a null argument gives -1.
    if (null == o) {
      return -1;
    }
    if (getClass().equals(o.getClass())) {
      return getOId() - o.getOId();
    } else {
      return getClass().getSimpleName().compareTo(o.getClass().getSimpleName());
    }
  }

  @Override
  public String toString() {
    // The identity hash suffix makes two equal objects print differently.
    return getClass().getSimpleName() + "{oid=" + oid + ", fqn=" + fqn + "}@" + Integer.toHexString(System.identityHashCode(this));
  }

}
