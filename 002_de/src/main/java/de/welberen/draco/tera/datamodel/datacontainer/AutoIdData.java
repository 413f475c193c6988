/*
 * Holds four automatic id values for one system in a small array, plus an auto-config switch
 * stored as a bit of the SystemConfigData force bits. Every array write goes through setAutoId,
 * which fires PROPERTY_AUTO_ID with the slot as index. The named setters for real and virtual CPU
 * and console ids wrap setAutoId and then fire a second, unindexed event under their own name.
 * Rollback acts only on the indexed event.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;

import java.util.Arrays;

/**
 * Zugriff auf die Autozuordnungsdaten für genau ein System und seine abhängigen
 * Module.
 */
public final class AutoIdData
extends AbstractData {
  
  public static final String PROPERTY_BASE                      = "SystemConfigData.AutoIdData.";

  public static final String FIELD_AUTO_ID                      =   "AutoId";
  public static final String PROPERTY_AUTO_ID                   =   PROPERTY_BASE + FIELD_AUTO_ID;
  public static final String PROPERTY_FORCE_BITS_AUTO_CONFIG    =   PROPERTY_BASE + "ForceBits.AutoConfig";
  public static final String PROPERTY_AUTO_ID_REAL_CPU_ID       =   PROPERTY_AUTO_ID + ".RealCpuId";
  public static final String PROPERTY_AUTO_ID_VIRTUAL_CPU_ID    =   PROPERTY_AUTO_ID + ".VirtualCpuId";
  public static final String PROPERTY_AUTO_ID_REAL_CON_ID       =   PROPERTY_AUTO_ID + ".RealConId";
  public static final String PROPERTY_AUTO_ID_VIRTUAL_CON_ID    =   PROPERTY_AUTO_ID + ".VirtualConId";


  /**
   * Referenz auf die SystemConfigData
   */
  private final SystemConfigData systemConfigData;
  /**
   * Slots 0 to 3 hold the real CPU, virtual CPU, real console and virtual console id, as the named
   * accessors use them; all are 0 until initDefaults runs.
   */
  private final int[] autoId = createArrayInt(4);

  /**
   * Legt die Autozuordnungsdaten an.
   */
  public AutoIdData(CustomPropertyChangeSupport propertyChangeSupport, ConfigDataManager configDataManager, String fqn, SystemConfigData systemConfigData) {
    super(propertyChangeSupport, configDataManager, -1, fqn);
    this.systemConfigData = systemConfigData;
    initCommitRollback();
  }

  /**
   * Setzt die Standardwerte.
   */
  @Override
  public void initDefaults() {
    setAutoConfig(true);
    setAutoId(0, 1001);
    setAutoId(1, 2001);
    setAutoId(2, 3001);
    setAutoId(3, 4001);
  }
  
  /**
   * @return the autoConfig
   */
  public boolean isAutoConfig() {
    return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.AUTOCONFIG);
  }

  /**
   * @param autoConfig the autoConfig to set
   */
  public void setAutoConfig(boolean autoConfig) {
    // Same threshold swap as in AccessData: systemConfigData writes the AUTOCONFIG bit under this
    // object's threshold and then gets its own threshold back.
    final Threshold oldThreshold = systemConfigData.getThreshold();
    systemConfigData.setThreshold(getThreshold());
    systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), autoConfig, TeraConstants.System.ForceBits.AUTOCONFIG));
    systemConfigData.setThreshold(oldThreshold);
  }

  public int[] getAutoIdArray() {
    // Returns a copy, so callers cannot change the ids without setAutoId and its events.
    return Arrays.copyOf(autoId, autoId.length);
  }

  public int getAutoId(int idx) {
    return autoId[idx];
  }

  public void setAutoId(int idx, int autoId) {
    // Reading the old value also checks idx: anything outside 0 to 3 throws
    // ArrayIndexOutOfBoundsException before anything changes.
    final int oldValue = this.autoId[idx];
    this.autoId[idx] = autoId;
    // Notification gets the indices [-1, idx] with the oid first, and rollback logs idx alone;
    // after the defaults, setAutoId(2, 3500) fires [-1, 2] with 3001 → 3500.
    firePropertyChange(PROPERTY_AUTO_ID, oldValue, this.autoId[idx], idx);
  }

  public int getRealCpuId() {
    return getAutoId(0);
  }

  public void setRealCpuId(int autoId) {
    // Two events follow: the indexed PROPERTY_AUTO_ID from setAutoId, then
    // PROPERTY_AUTO_ID_REAL_CPU_ID with the same old and new value.
    final int oldValue = getAutoId(0);
    setAutoId(0, autoId);
    firePropertyChange(PROPERTY_AUTO_ID_REAL_CPU_ID, oldValue, autoId);
  }
  
  public int getVirtualCpuId() {
    return getAutoId(1);
  }

  public void setVirtualCpuId(int autoId) {
    final int oldValue = getAutoId(1);
    setAutoId(1, autoId);
    firePropertyChange(PROPERTY_AUTO_ID_VIRTUAL_CPU_ID, oldValue, autoId);
  }
  
  public int getRealConId() {
    return getAutoId(2);
  }

  public void setRealConId(int autoId) {
    final int oldValue = getAutoId(2);
    setAutoId(2, autoId);
    firePropertyChange(PROPERTY_AUTO_ID_REAL_CON_ID, oldValue, autoId);
  }
  
  public int getVirtualConId() {
    return getAutoId(3);
  }

  public void setVirtualConId(int autoId) {
    final int oldValue = getAutoId(3);
    setAutoId(3, autoId);
    firePropertyChange(PROPERTY_AUTO_ID_VIRTUAL_CON_ID, oldValue, autoId);
  }

  @Override
  protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
    if (PROPERTY_AUTO_ID.equals(propertyName)) {
      // The slot comes from the first logged index; the named per-slot events carry no index and
      // are ignored, so each slot is restored only through its indexed entry.
      setAutoId(indizes[0], Integer.class.cast(value));
    }
  }

}
