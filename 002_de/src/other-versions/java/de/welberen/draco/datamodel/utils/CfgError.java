/*
 * Integer error codes carried by ConfigException. IO is the only positive code. EOF equals -1, the
 * end-of-stream value of InputStream.read, and CfgReader and StreamReader also use it as a switch
 * label beside byte values.
 */
package de.welberen.draco.datamodel.utils;

public interface CfgError {

  public final static int IO = 1;
  public final static int EOF = -1;
  public final static int ENUM = -2;
  
  public final static int NOT_FOUND = -3;
  public final static int NO_CONNECTION = -4;
  public final static int NO_OPEN = -5;
  public final static int NO_SAVE = -6;
  public final static int CONNECTION_ERROR = -7;
  public final static int DATE_ERROR = -8;
  public final static int TIMEOUT = -9;
  public final static int CONNECT_CLOSE_ERROR = -11;
  public final static int USER_ERROR=-12;
  public final static int RESTART_ERROR=-13;
  public final static int NOT_SUPPORTED_FIRMWARE_VERSION=-14;
  public final static int NEWER_VERSION=-15;
  public final static int NOT_SUPPORTED=-16;
  public final static int BUSY=-17;
  
  public final static int OPEN_CLOSE_ERROR = -101;
  
  public final static int UNKNOWN_ERROR = -666;

}
