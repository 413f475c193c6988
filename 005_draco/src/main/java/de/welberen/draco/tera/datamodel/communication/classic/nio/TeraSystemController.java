/*
 * Declares the configuration and system-data operations that TeraController inherits, itself
 * building on BasicTeraController. Many calls come in get/set pairs over Iterables of data
 * containers (CPU, console, extender, user, remote, function key), return void and take the
 * objects to read or write as arguments. Port, module, matrix and LAN data have only a get here.
 * Every method declares the same four checked exceptions. Only six calls return a value: time,
 * resource info, the encoding flag, the license-key result, access data and feature data.
 */
package de.welberen.draco.tera.datamodel.communication.classic.nio;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.AuthenticationData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FeatureData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.LanData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;
import de.welberen.draco.tera.datamodel.datacontainer.ResourceInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.time.LocalDateTime;

/**
 * Adds configuration, system and per-entity data calls to those declared by BasicTeraController.
 */
public interface TeraSystemController extends BasicTeraController {
  
  /**
   * This method and the next two take no arguments and return void, so any data they fetch comes
   * back through no return value.
   */
  void getConfigMetaData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void getConfigData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void getSystemData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * Takes no argument, unlike the Iterable-based setters below.
   */
  void setSystemData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  /**
   * Taking an Iterable rather than a Collection lets callers pass any iterable source of
   * containers.
   */
  void getPortData(Iterable<PortData> portData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  void getCpuData(Iterable<CpuData> cpuData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  void setCpuData(Iterable<CpuData> cpuData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  void getConsoleData(Iterable<ConsoleData> consoleData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  void setConsoleData(Iterable<ConsoleData> consoleData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void getExtenderData(Iterable<ExtenderData> extenderDataList) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setExtenderData(Iterable<ExtenderData> extenderDataList) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void getUserData(Iterable<UserData> userData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setUserData(Iterable<UserData> userData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void getRemoteData(Iterable<RemoteData> remoteData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setRemoteData(Iterable<RemoteData> remoteData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * The final modifier on an interface parameter does not bind implementations. It only documents
   * intent here.
   */
  void getModuleData(final Iterable<ModuleData> moduleDataList) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * LocalDateTime carries no time zone or offset, so getTime and setTime exchange a zone-less
   * local time.
   */
  LocalDateTime getTime() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setTime(LocalDateTime time) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  /**
   * activateConfig and saveConfig both select their target by an int partition number with no
   * range stated in the signature.
   */
  void activateConfig(int partition) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;  

  void saveConfig(int partition) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void getMatData(Iterable<MatrixData> matData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void getGridData() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * This call and isEncodingEnabled both take mode_0_current as a plain int.
   */
  ResourceInfoData getResourceInfo(int mode_0_current) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  boolean isEncodingEnabled(int mode_0_current) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void getFunctionKeyData(Iterable<FunctionKeyData> functionKeyData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setFunctionKeyData(Iterable<FunctionKeyData> functionKeyData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void getLicense() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * Returns a boxed Integer result for the submitted key string.
   */
  Integer setLicenseKey(String licKey) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * The password is passed as a byte array while the username is a String. onlyTeralib is a
   * boolean flag passed with them.
   */
  AuthenticationData getAccess(String username, byte[] password, boolean onlyTeralib) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void getLanData(Iterable<LanData> lanData) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  FeatureData getFeature() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

}
