package de.welberen.draco.common.server;

import java.io.Serializable;

/**
 * The thread priority default of -1 lies outside Thread's range of 1 to 10, so Thread.setPriority
 * would reject it unchanged. The shutdown wait of 500 ms is half a second.
 */
public interface ServerConstants extends Serializable {
  /**
   * Default for whether to use a daemon thread.
   */
  public static final boolean USE_DAEMON_THREAD_DEFAULT = true;
  /**
   * Default for the thread priority.
   */
  public static final int THREAD_PRIORITY_DEFAULT = -1;
  /**
   * Default for the character set text parts are handled with.
   */
  public static final String CHAR_SET_DEFAULT = "UTF-8";
  /**
   * Time to wait for the server shutdown in milliseconds: 1000 = 1 second.
   */
  public static final long SERVER_SHUTDOWN_WAIT_DEFAULT = 500L;

}
