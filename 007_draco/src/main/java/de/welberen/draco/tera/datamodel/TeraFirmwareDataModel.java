/*
 * A TeraConfigDataModel that meets FirmwareDataModel without talking to a device. By default it
 * holds 65 module entries with defaults and a ReadableFirmwareData bound to this model's change
 * support. It always reports itself connected and never IO capable. Version queries return null
 * and restart, reset and service-mode calls do nothing, while several firmware update, directory
 * and time operations throw UnsupportedOperationException.
 */
package de.welberen.draco.tera.datamodel;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.collection.ArrayIterable;
import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.FirmwareUpdateMessageData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.util.Collection;
import java.util.Date;

public class TeraFirmwareDataModel extends TeraConfigDataModel implements FirmwareDataModel {

  /**
   * The field initializer calls the overridable createSwitchModuleData during construction. A
   * subclass override therefore runs before that subclass's own fields are initialized and must
   * not rely on them.
   */
  private final SwitchModuleData switchModuleData = createSwitchModuleData();
  private final ReadableFirmwareData firmwareData;

  public TeraFirmwareDataModel() {
      // Uses the change support inherited from the superclass, so firmware data events go out
      // through this model's listeners.
      firmwareData = new ReadableFirmwareData(this, getChangeSupport());
  }

  /**
   * Hook for subclasses; the default gives the local StatusSwitchModuleData.
   */
  protected SwitchModuleData createSwitchModuleData() {
    return new StatusSwitchModuleData();
  }

  @Override
  public SwitchModuleData getSwitchModuleData() {
    return switchModuleData;
  }

  @Override
  public ReadableFirmwareData getFirmwareData() {
    return firmwareData;
  }

  @Override
  public boolean isIOCapable() {
    return false;
  }

  @Override
  public String getVersion(byte level1, byte level2, byte level3) throws ConfigException {
    return null;
  }

  @Override
  public String getVersion(byte level1, byte level2, byte level3, boolean preferCache) throws ConfigException {
    return null;
  }

  @Override
  public void restart() throws ConfigException {
  }

  @Override
  public void restartIOCard(int module) throws ConfigException {
  }

  @Override
  public void reset(byte level1, byte level2, byte level3) throws ConfigException {
  }

  @Override
  public void setServiceMode(int id, boolean serviceMode) throws ConfigException {
  }

  @Override
  public boolean isConnected() {
    return true;
  }
  
  /**
   * Module data that holds its entries in memory only. Reload, port requests, commit and rollback
   * do nothing, and every change query answers false, so it never reports pending changes.
   */
  private static final class StatusSwitchModuleData implements SwitchModuleData {

    private final ModuleData[] moduleDatas;
    /**
     * One change support instance shared by every module entry.
     */
    private CustomPropertyChangeSupport pcs;


    public StatusSwitchModuleData() {
      pcs = new CustomPropertyChangeSupport(this);

      // Indices 0 to 64; each entry is built with the shared pcs, null and its own index, then
      // given its defaults.
      moduleDatas = new ModuleData[65];
      for (int i = 0; i < moduleDatas.length; i++) {
        moduleDatas[i] = new ModuleData(pcs, null, i);
        moduleDatas[i].initDefaults();
      }
    }

    @Override
    public void initDefaults() {
    }

    @Override
    public ModuleData getModuleData(final int idx) {
      // No range check here: an index outside 0 to 64 throws ArrayIndexOutOfBoundsException.
      return moduleDatas[idx];
    }

    @Override
    public void reloadModules() throws ConfigException {
    }

    @Override
    public void reloadModules(final Iterable<ModuleData> moduleDatas) throws ConfigException {
    }

    @Override
    public void reloadModules(final Iterable<ModuleData> requestedDatas, final Iterable<ModuleData> allDatas) throws ConfigException {
    }

    @Override
    public void requestPorts() throws ConfigException {
    }

    @Override
    public void requestPorts(final int... oids) throws ConfigException {
    }

    @Override
    public void requestPorts(final int from, final int to) throws ConfigException {
    }

    @Override
    public void requestPorts(final Iterable<PortData> portDatas) throws ConfigException {
    }

    @Override
    public Iterable<ModuleData> getModuleDatas() {
      // Exposes the entries through an ArrayIterable over the internal array.
      return new ArrayIterable<>(moduleDatas);
    }

    @Override
    public void commit() {
    }

    @Override
    public void commit(final Threshold threshold) {
    }
    
    @Override
    public void commitProperty(final String propertyName, final int... indizes) {
    }

    @Override
    public void commitProperty(final Threshold threshold, final String propertyName, final int... indizes) {
    }

    @Override
    public void rollback() {
    }

    @Override
    public void rollback(final Threshold threshold) {
    }

    @Override
    public void rollbackProperty(final String propertyName, final int... indizes) {
    }

    @Override
    public void rollbackProperty(final Threshold threshold, final String propertyName, final int... indizes) {
    }

    @Override
    public boolean isChanged() {
      return false;
    }

    @Override
    public boolean isChanged(final Threshold threshold) {
      return false;
    }

    /**
     * Answers false for every threshold, the same as the change queries around it.
     */
    @Override
    public boolean equals(final Threshold t) {
      return false;
    }
    
    @Override
    public boolean isPropertyChanged(final String propertyName, final int... indizes) {
      return false;
    }

    @Override
    public boolean isPropertyChanged(final Threshold threshold, final String propertyName, final int... indizes) {
      return false;
    }

    @Override
    public void addChangedListener(final ChangedListener changeListener) {
    }

    @Override
    public void removeChangedListener(final ChangedListener changeListener) {
    }

    @Override
    public boolean propertyEquals(Threshold t, String string, int... ints) {
        return false;
    }

  }

  @Override
  public void addFirmwareUpdateProtocolMessage(FirmwareUpdateMessageData message) {
      throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void addExtenderFirmwareUpdateProtocolMessage(FirmwareUpdateMessageData message) {
      throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean resetExtenderFirmwareToFactoryDefaults(byte level1, byte level2) {
      throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean resetMatrixFirmwareToFactoryDefaults() {
      throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public String getIOBoardExtenderFileVersion(byte level1, String name) throws ConfigException {
      // Returns null, unlike the neighbouring firmware operations, which throw
      // UnsupportedOperationException.
      return null;
  }

  @Override
  public Collection<FileData> getDirectory(byte level1) throws ConfigException {
      throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public Date getTime() throws ConfigException {
      throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void sendUpdateIoFlash() throws ConfigException, BusyException {
      throw new UnsupportedOperationException("Not supported yet.");
  }
}
