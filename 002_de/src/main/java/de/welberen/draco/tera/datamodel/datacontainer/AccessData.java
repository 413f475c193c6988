/*
 * Holds the access settings of one system: two timeouts kept in this object, and a set of switches
 * stored as bits of the SystemConfigData force bits. The timeout setters go through
 * firePropertyChange, which logs the old and new value for rollback under this object's threshold
 * and notifies listeners with the object id -1 as index. Each switch setter reads the whole
 * force-bits value of systemConfigData and writes it back with one bit changed. For that single
 * write it lends systemConfigData this object's threshold. Switch changes fire no event from this
 * object, and rollback here restores only the two timeouts.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;

/**
 * Zugriff auf die Zugriffsdaten für genau ein System und seine abhängigen
 * Module.
 */
public final class AccessData
extends AbstractData {
  
  /**
   * Prefix of every property name below; PROPERTY_TIMEOUT_DISPLAY, for example, becomes
   * SystemConfigData.AccessData.TimeoutDisplay.
   */
  public static final String PROPERTY_BASE                      = "SystemConfigData.AccessData.";

  public static final String FIELD_TIMEOUT_DISPLAY              =   "TimeoutDisplay";
  public static final String PROPERTY_TIMEOUT_DISPLAY           =   PROPERTY_BASE + FIELD_TIMEOUT_DISPLAY;
  public static final String FIELD_TIMEOUT_LOGOUT               =   "TimeoutLogout";
  public static final String PROPERTY_TIMEOUT_LOGOUT            =   PROPERTY_BASE + FIELD_TIMEOUT_LOGOUT;

  /**
   * Names for the individual force-bit switches under a ForceBits sub-prefix; the switch setters
   * in this class write through systemConfigData and pass none of these names to
   * firePropertyChange themselves.
   */
  public static final String PROPERTY_FORCE_BITS_LOGIN          =   PROPERTY_BASE + "ForceBits.Login";
  public static final String PROPERTY_FORCE_BITS_USERLOCK       =   PROPERTY_BASE + "ForceBits.UserLock";
  public static final String PROPERTY_FORCE_BITS_CONLOCK        =   PROPERTY_BASE + "ForceBits.ConLock";
  public static final String PROPERTY_FORCE_BITS_CPUDISCONNECT  =   PROPERTY_BASE + "ForceBits.CpuDisconnct";
  public static final String PROPERTY_FORCE_BITS_CONACCESS      =   PROPERTY_BASE + "ForceBits.ConAccess";
  public static final String PROPERTY_FORCE_BITS_USERACCESS     =   PROPERTY_BASE + "ForceBits.UserAccess";
  public static final String PROPERTY_FORCE_BITS_USERCONOR      =   PROPERTY_BASE + "ForceBits.UserConOr";
  public static final String PROPERTY_FORCE_BITS_USERCONAND     =   PROPERTY_BASE + "ForceBits.UserConAnd";
  public static final String PROPERTY_FORCE_BITS_KEEPCPU        =   PROPERTY_BASE + "ForceBits.KeepCpu";
  public static final String PROPERTY_FORCE_BITS_SHOWCPU        =   PROPERTY_BASE + "ForceBits.ShowCpu";


  /**
   * Referenz auf die SystemConfigData
   */
  private final SystemConfigData systemConfigData;
  /**
   * Unlike the switches, both timeouts are kept locally; they start at 0 until initDefaults or a
   * setter runs, and setters check no range.
   */
  private int timeoutDisplay;
  private int timeoutLogout;

  /**
   * Legt die Zugriffsdaten an.
   */
  public AccessData(CustomPropertyChangeSupport propertyChangeSupport, ConfigDataManager configDataManager, String fqn, SystemConfigData systemConfigData) {
    // Oid -1 marks a single per-system entry; equals and hashCode use only class, oid and fqn, so
    // two AccessData objects are equal exactly when their fqn strings match.
    super(propertyChangeSupport, configDataManager, -1, fqn);
    this.systemConfigData = systemConfigData;
    initCommitRollback();
  }

  /**
   * Setzt die Standardwerte.
   */
  @Override
  public void initDefaults() {
    // Each call goes through firePropertyChange, so the defaults are logged for rollback and
    // announced like any edit, under whatever threshold is set at that moment.
    setTimeoutDisplay(0);
    setTimeoutLogout(0);
  }
  
  /**
   * @return the timeoutLogout
   */
  public int getTimeoutLogout() {
    return timeoutLogout;
  }

  /**
   * @param timeoutLogout the timeoutLogout to set
   */
  public void setTimeoutLogout(int timeoutLogout) {
    // The old value is captured before assignment so the rollback log and event get the pair;
    // changing 0 to 300 fires PROPERTY_TIMEOUT_LOGOUT with 0 → 300 and index -1.
    final int oldValue = this.timeoutLogout;
    this.timeoutLogout = timeoutLogout;
    firePropertyChange(PROPERTY_TIMEOUT_LOGOUT, oldValue, timeoutLogout);
  }
  
  /**
   * @return the timeoutDisplay
   */
  public int getTimeoutDisplay() {
    return timeoutDisplay;
  }

  /**
   * @param timeoutDisplay the timeoutDisplay to set
   */
  public void setTimeoutDisplay(int timeoutDisplay) {
    // Same pattern as setTimeoutLogout, under PROPERTY_TIMEOUT_DISPLAY.
    final int oldValue = this.timeoutDisplay;
    this.timeoutDisplay = timeoutDisplay;
    firePropertyChange(PROPERTY_TIMEOUT_DISPLAY, oldValue, timeoutDisplay);
  }
  
  /**
   * @return the ConLock
   */
  public boolean isConLock() {
    // Reads the CONLOCK mask straight from systemConfigData's force bits; no copy is kept here, so
    // changes made directly on systemConfigData show up at once.
    return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.CONLOCK);
  }

  /**
   * @param conLock the ConLock to set
   */
  public void setConLock(boolean conLock) {
    // The switch is written as a whole new force-bits value on systemConfigData. For that one
    // write, systemConfigData takes this object's threshold, which is 5 by default or 1 once set
    // to THRESHOLD_UI_LOCAL_CHANGES. Utilities.setBits leaves the other force bits as they were.
    final Threshold oldThreshold = systemConfigData.getThreshold();
    systemConfigData.setThreshold(getThreshold());
    systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), conLock, TeraConstants.System.ForceBits.CONLOCK));
    // Without this restore, later writes made directly on systemConfigData would keep this
    // object's threshold instead of their own.
    systemConfigData.setThreshold(oldThreshold);
  }
  
  /**
   * @return the UserLock
   */
  public boolean isUserLock() {
    return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.USERLOCK);
  }

  /**
   * @param userLock the UserLock to set
   */
  public void setUserLock(boolean userLock) {
    // Same threshold swap as setConLock, for the USERLOCK mask.
    final Threshold oldThreshold = systemConfigData.getThreshold();
    systemConfigData.setThreshold(getThreshold());
    systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), userLock, TeraConstants.System.ForceBits.USERLOCK));
    systemConfigData.setThreshold(oldThreshold);
  }

  /**
   * @return the login
   */
  public boolean isLogin() {
    return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.LOGIN);
  }

  /**
   * @param login the login to set
   */
  public void setLogin(boolean login) {
    // Same threshold swap as setConLock, for the LOGIN mask.
    final Threshold oldThreshold = systemConfigData.getThreshold();
    systemConfigData.setThreshold(getThreshold());
    systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), login, TeraConstants.System.ForceBits.LOGIN));
    systemConfigData.setThreshold(oldThreshold);
  }

  /**
   * @return the conAccess
   */
  public boolean isConAccess() {
    return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.CONACCESS);
  }

  /**
   * @param conAccess the conAccess to set
   */
  public void setConAccess(boolean conAccess) {
    final Threshold oldThreshold = systemConfigData.getThreshold();
    systemConfigData.setThreshold(getThreshold());
    systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), conAccess, TeraConstants.System.ForceBits.CONACCESS));
    systemConfigData.setThreshold(oldThreshold);
  }

  /**
   * @return the userAccess
   */
  public boolean isUserAccess() {
    return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.USERACCESS);
  }

  /**
   * @param userAccess the userAccess to set
   */
  public void setUserAccess(boolean userAccess) {
    final Threshold oldThreshold = systemConfigData.getThreshold();
    systemConfigData.setThreshold(getThreshold());
    systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), userAccess, TeraConstants.System.ForceBits.USERACCESS));
    systemConfigData.setThreshold(oldThreshold);
  }

  /**
   * @return the cpuDisconnect
   */
  public boolean isCpuDisconnect() {
    return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.CPUDISCONNECT);
  }

  /**
   * @param cpuDisconnect the cpuDisconnect to set
   */
  public void setCpuDisconnect(boolean cpuDisconnect) {
    final Threshold oldThreshold = systemConfigData.getThreshold();
    systemConfigData.setThreshold(getThreshold());
    // Same threshold swap as setConLock, for the CPUDISCONNECT mask; every switch setter here
    // follows this read, modify and restore order.
    systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), cpuDisconnect, TeraConstants.System.ForceBits.CPUDISCONNECT));
    systemConfigData.setThreshold(oldThreshold);
  }

  /**
   * @return the userConOr
   */
  public boolean isUserConOr() {
    return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.USERCONOR);
  }

  /**
   * @param userConOr the userConOr to set
   */
  public void setUserConOr(boolean userConOr) {
    final Threshold oldThreshold = systemConfigData.getThreshold();
    systemConfigData.setThreshold(getThreshold());
    systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), userConOr, TeraConstants.System.ForceBits.USERCONOR));
    systemConfigData.setThreshold(oldThreshold);
  }

  /**
   * @return the UserConAnd
   */
  public boolean isUserConAnd() {
    return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.USERCONAND);
  }

  /**
   * @param userConAnd the UserConAnd to set
   */
  public void setUserConAnd(boolean userConAnd) {
    final Threshold oldThreshold = systemConfigData.getThreshold();
    systemConfigData.setThreshold(getThreshold());
    systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), userConAnd, TeraConstants.System.ForceBits.USERCONAND));
    systemConfigData.setThreshold(oldThreshold);
  }

  /**
   * @return the KeepCpu
   */
  public boolean isKeepCpu() {
    return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.KEEPCPU);
  }

  /**
   * @param keepCpu the KeepCpu to set
   */
  public void setKeepCpu(boolean keepCpu) {
    final Threshold oldThreshold = systemConfigData.getThreshold();
    systemConfigData.setThreshold(getThreshold());
    systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), keepCpu, TeraConstants.System.ForceBits.KEEPCPU));
    systemConfigData.setThreshold(oldThreshold);
  }

  /**
   * @return the ShowCpu
   */
  public boolean isShowCpu() {
    return Utilities.areBitsSet(systemConfigData.getForceBits(), TeraConstants.System.ForceBits.SHOWCPU);
  }

  /**
   * @param showCpu the ShowCpu to set
   */
  public void setShowCpu(boolean showCpu) {
    final Threshold oldThreshold = systemConfigData.getThreshold();
    systemConfigData.setThreshold(getThreshold());
    systemConfigData.setForceBits(Utilities.setBits(systemConfigData.getForceBits(), showCpu, TeraConstants.System.ForceBits.SHOWCPU));
    systemConfigData.setThreshold(oldThreshold);
  }

  @Override
  protected void rollbackImplImpl(String propertyName, int[] indizes, Object value) {
    // Only the two timeouts are restored; any other name, including the ForceBits ones, is
    // ignored. Before calling this, AbstractData.rollbackImpl has set this object's threshold to
    // the rolled-back level, so the setter logs the restore at that level.
    if (PROPERTY_TIMEOUT_DISPLAY.equals(propertyName)) {
      // Integer.class.cast followed by unboxing needs the Integer the int setters boxed; a null
      // value would throw NullPointerException when it is unboxed.
      setTimeoutDisplay(Integer.class.cast(value));
    } else if (PROPERTY_TIMEOUT_LOGOUT.equals(propertyName)) {
      setTimeoutLogout(Integer.class.cast(value));
    }
  }

}
