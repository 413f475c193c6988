package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.object.ObjectUtility;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.datacontainer.feature.BasicFeature;

import java.io.Serializable;
import java.lang.System.Logger.Level;
import java.util.Arrays;

/**
 * Unter dieser Basisklasse fallen alle Daten wie CPU, Konsole, ...
 * @see CpuData
 */
public abstract class AbstractData
extends DefaultCommitRollback
implements BaseObject, Serializable, Comparable<AbstractData>, BasicFeature {

  /**
   * Treshhold für UI Änderungen (1).
   */
  public static final Threshold THRESHOLD_UI_LOCAL_CHANGES = Threshold.ONE;
  /**
   * Treshhold für lokale Änderungen (5).
   */
  public static final Threshold THRESHOLD_LOCAL_CHANGES = Threshold.FIVE;

  private static final System.Logger LOG = System.getLogger(AbstractData.class.getName());
  /**
   * Referenz auf unseren kompletten Baum für Benachrichtigungen.
   */
  private CustomPropertyChangeSupport pcs;
  /**
   * Referenz auf unseren Manager für den unterliegenden Baum.
   * Es wird nicht erwartet, dass sich die Referenz jemals ändert!
   */
  private final ConfigDataManager configDataManager;
  /**
   * Object-Id. Bei Systemdaten, die nur einmalig vorhanden sind, ist die
   * Object-Id immer gleich -1 da dort die Id irrelevant ist.
   */
  private final int oid;
  /**
   * Fully Qualified Name.
   */
  private final String fqn;

  /**
   * Schwellwert festlegen ab wann Änderungen dauerhaft sind.
   */
  private Threshold threshold;

  /**
   * Legt unser Element für den internen Baum an.
   * @param pcs Benachrichtungssupport
   * @param configDataManager Baummanager
   * @param oid ObjektId, bei Systemdaten ist die Id -1
   * @param fqn {@code Fully Qualified Name}
   */
  public AbstractData(
      CustomPropertyChangeSupport pcs,
      ConfigDataManager configDataManager,
      int oid,
      String fqn) {
    this.pcs = pcs;
    this.configDataManager = configDataManager;
    this.oid = oid;
    this.fqn = fqn;
    // Changes start out under THRESHOLD_LOCAL_CHANGES until setThreshold is called.
    this.threshold = THRESHOLD_LOCAL_CHANGES;
  }
  
  /**
   * @return the propertyChangeSupport
   */
  protected CustomPropertyChangeSupport getPropertyChangeSupport() {
    return pcs;
  }

  /**
   * pcs must not be null when a setter fires, because firePropertyChange uses it without a check.
   */
  public void setPropertyChangeSupport(CustomPropertyChangeSupport pcs) {
    this.pcs = pcs;
  }
  
  /**
   * @return the configDataManager
   */
  @Override
  public final ConfigDataManager getConfigDataManager() {
    return configDataManager;
  }
  
  /**
   * @return the fqn
   */
  protected final String getFqn() {
    return fqn;
  }
  @Override
  public final int getOId() {
    return oid;
  }
  
  @Override
  public void setThreshold(Threshold threshold) {
    this.threshold = threshold;
  }
    
  @Override
  public Threshold getThreshold() {
    return threshold;
  }
  
  protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue, int... indizes) {
    if (LOG.isLoggable(Level.DEBUG)) {
      LOG.log(Level.DEBUG, "setting value.\n\tpropertyName={0}\n\toldValue={1}\n\tnewValue={2}", propertyName, ObjectUtility.formatValue(oldValue), ObjectUtility.formatValue(newValue));
    }
    // A null or empty index list both mean a plain property, and the oid is sent as its single
    // index.
    if (null == indizes || 0 == indizes.length) {
      // The change is recorded for rollback before listeners hear of it, under the threshold
      // current at this moment.
      addToRollBack(threshold, propertyName, oldValue, newValue);
      pcs.fireIndexedPropertyChange(propertyName, getOId(), oldValue, newValue);
    } else {
      // Die getOId() wird den Indizes für die Benachrichtigung vorangestellt.
      int[] idx = new int[indizes.length + 1];
      // Listeners get the oid in front of the indices, so oid 7 with indices {2, 5} becomes {7, 2,
      // 5}.
      idx[0] = getOId();
      System.arraycopy(indizes, 0, idx, 1, indizes.length);
      // The rollback record keeps the indices without the oid, which is why rollbackImplImpl reads
      // indizes[0] as the element's own index.
      addToRollBack(threshold, propertyName, oldValue, newValue, indizes);
      pcs.fireMultiIndexedPropertyChange(propertyName, idx, oldValue, newValue);
    }
  }

  /**
   * Setzt die Standardwerte.
   */
  public void initDefaults() {
    // Nothing to do.
  }

  /**
   * @param size size of int array
   * @return the default array of int values
   */
  protected static int[] createArrayInt(int size) {
    int[] array = new int[size];
    Arrays.fill(array, 0);
    return array;
  }

  /**
   * Rollback auf einen bestehenden PropertyChange
   */
  @Override
  protected final void rollbackImpl(String propertyName, int[] indizes, Object value, Threshold threshold) {
    // When propertyEquals matches the recorded change, the threshold is switched to the rollback
    // threshold, so the setters run by rollbackImplImpl record under it. The old threshold is
    // restored afterwards. Threshold.ALL rolls back without switching.
    Threshold oldThreshold = null;
    boolean localChange = propertyEquals(threshold, propertyName, indizes);
    
    if (localChange) {
      oldThreshold = getThreshold();
      setThreshold(threshold);
    }
    
    if (localChange || Threshold.ALL == threshold) {
      rollbackImplImpl(propertyName, indizes, value);
      
      // oldThreshold is set only in the localChange branch, so the restore happens only there.
      if (oldThreshold != null) {
        setThreshold(oldThreshold);
      }
    }
  }
  
  /**
   * Rollback auf einen bestehenden PropertyChange.
   * Standardmäßig wird der Rollback nur protokolliert und ignoriert.
   */
  protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
    LOG.log(Level.DEBUG, "Ingnoring rollback of {0}", (propertyName + Arrays.toString(indizes) + " to the value of " + value));
  }

  @Override
  public boolean equals(Object obj) {
    // Comparing exact classes means objects of two different subclasses are never equal, even with
    // the same oid and fqn.
    if (null == obj || !getClass().equals(obj.getClass())) {
      return false;
    }
    
    AbstractData other = AbstractData.class.cast(obj);
    // fqn must not be null here or in hashCode.
    return oid == other.oid && fqn.equals(other.fqn);
  }
  
  /**
   * Ermittelt ob eine gegebene Property auf GUI Ebene geändert worden ist.
   * @param propertyName Name der Property
   * @return {@code true} wenn die Property geändert worden ist, ansonsten {@code false}.
   */
  public boolean isPropertyChangedByUI(String propertyName) {
    // True only when propertyEquals matches at the UI threshold and isPropertyChanged also reports
    // a change at Threshold.ALL.
    return propertyEquals(THRESHOLD_UI_LOCAL_CHANGES, propertyName) && isPropertyChanged(Threshold.ALL, propertyName);
  }

  /**
   * Ermittelt ob eine gegebene Property auf GUI Ebene geändert worden ist.
   * @param propertyName Name der Property
   * @param indizes Indizes der Property
   * @return {@code true} wenn die Property geändert worden ist, ansonsten {@code false}.
   */
  public boolean isPropertyChangedByUI(String propertyName, int... indizes) {
    return propertyEquals(THRESHOLD_UI_LOCAL_CHANGES, propertyName, indizes) && isPropertyChanged(Threshold.ALL, propertyName, indizes);
  }
  
  @Override
  public int hashCode() {
    int hash = 7;
    // The class is mixed into the hash, which keeps hashCode in line with the exact-class check in
    // equals.
    hash = 19 * hash + getClass().hashCode();
    hash = 19 * hash + oid;
    hash = 19 * hash + fqn.hashCode();
    return hash;
  }

  @Override
  public int compareTo(AbstractData o) {
    // A null argument sorts after every object.
    if (null == o) {
      return -1;
    }
    if (getClass().equals(o.getClass())) {
      // Within one class, objects order by oid, so oid 3 against oid 5 gives -2. Objects of
      // different classes order by simple class name.
      return getOId() - o.getOId();
    }
    return getClass().getSimpleName().compareTo(o.getClass().getSimpleName());
  }

  @Override
  public String toString() {
    // The identity hash tells apart instances that are equal by oid and fqn.
    return getClass().getSimpleName()
         + "{oid=" + oid
         + ", fqn=" + fqn
         + "}@" + Integer.toHexString(System.identityHashCode(this));
  }

}
