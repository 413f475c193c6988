/*
 * Declares the device-level commands of a controller, on top of the configuration and system calls
 * it inherits. These cover connection listeners, module actions (save, shutdown, factory reset,
 * restart, service, update and diagnosis modes), reads of directories, serials, drive, extender
 * and MAC data, and CPU/console block transfers. Every method except the two listener methods
 * declares the same four checked exceptions, so each call is handled for connection,
 * configuration, busy and unexpected-response failures alike.
 */
package de.welberen.draco.tera.datamodel.communication.classic.nio;

import de.welberen.draco.datamodel.communication.ConnectionListener;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.communication.exception.UnexpectedResponseException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DriveInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderInfoData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.util.Collection;
import java.util.Map;

/**
 * Extends TeraSystemController, so an implementation must also provide every configuration and
 * system-data method declared there.
 */
public interface TeraController extends TeraSystemController {

  /**
   * Unlike the WriteController listener methods, these take no timeout and declare no checked
   * exceptions.
   */
  void addConnectionListener(ConnectionListener listener);

  void removeConnectionListener(ConnectionListener listener);

  /**
   * The wait limit is an int here, while WriteController takes long timeouts.
   */
  void retBusy(int timeout) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  void setSave() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setShutdown(int module) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setFactoryReset(int module) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * resetCode_0_0_reboot is passed through as a plain int, with no range enforced by the
   * signature.
   */
  void setRestart(int module, int resetCode_0_0_reboot) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setIODiagnosis(int module, boolean start) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setFastUpdate(int module, boolean start) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setOsUpdate(int module, boolean start) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * Two setServiceMode overloads exist, and the one below also takes resetCode_0_0_reboot. Callers
   * choose by argument count.
   */
  void setServiceMode(int module, boolean on_off) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setServiceMode(int module, int resetCode_0_0_reboot, boolean start) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void restartWebCtl() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * The on/off switch is an int here but a boolean in setServiceMode, so the two are not
   * interchangeable.
   */
  void setUpdateMode(int module, int on_off) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * Returns the listing of one directory on one module as FileData entries.
   */
  Collection<FileData> getDirectory(int module, String dir) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * Returns a boxed Integer rather than an int.
   */
  Integer getSerial(int module, int serialNumber, int modid) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * This call and the next return raw byte arrays, so any decoding is left to the caller.
   */
  byte[] getIOUpdateStatus(int moduleID_deviceID_anyId, int moduleType) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  byte[] getIoModuleConfigData(int moduleID_deviceID_anyId, int moduleType) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setReset(int cpuID, int keyCode, int cpuRef) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  /**
   * Takes whole data containers rather than IDs, unlike setLocate below.
   */
  void setUserConsoleLogin(ConsoleData consoleData_vconRef, UserData userData_userRef) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  void setLocate(int cpuId, int consoleID, boolean on_off) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  DriveInfoData getDriveInfo(int mode_0_latest) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  ExtenderInfoData getExtenderInfo(int extend_id, int extend_sub, int valid) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  String getMacAddress() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  String getMacAddress2() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * The OSD content travels as a raw byte buffer together with an int switch.
   */
  void setOsd(int activate_deactivate, byte[] sm_buffer) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * The map runs from CPU to console here and from console to CPU in setCpuConsoleBlock, so keys
   * and values must not be swapped between the two.
   */
  void setCpuBlock(Map<CpuData, ConsoleData> cpuRepresentation) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setCpuConsoleBlock(Map<ConsoleData, CpuData> vconRepresentation) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void getCpuConsoleMatrix() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  /**
   * The block methods are varargs, so callers may pass an array or any number of containers,
   * including none.
   */
  void getVirtualConsoleBlock(ConsoleData... vconRepresentation) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setVirtualConsoleBlock(ConsoleData... vconRepresentation) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void getRealCpuBlock(CpuData... cpuRepresentation) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setRealCpuBlock(CpuData... cpuRepresentation) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;

  void setCpuConsoleInt(int mode, CpuData cpu, ConsoleData vcon, int action) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  /**
   * Takes the timestamp as a long and returns nothing, so no status value comes back from this
   * call itself.
   */
  void getStatus(long timestamp) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  /**
   * client and message_id are plain ints sent alongside the text.
   */
  void setMessage(int client, String message, int message_id) throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
  void setRedundancyReset() throws DeviceConnectionException, ConfigException, BusyException, UnexpectedResponseException;
  
}
