/*
 * Stores a server's mutable settings, each starting from its ServerConstants default: character
 * set, shutdown wait, daemon-thread flag and thread priority. It also keeps the ordered list of
 * event handlers that AbstractServer.handleEvent walks for every event.
 */
package de.welberen.draco.common.server;

import de.welberen.draco.common.server.event.ServerEventHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractServerConfig implements ServerConfig {
  
  private String charSet = ServerConstants.CHAR_SET_DEFAULT;
  
  /**
   * Milliseconds; the default is 500.
   */
  private long shutdownWait = ServerConstants.SERVER_SHUTDOWN_WAIT_DEFAULT;
  
  private boolean useDaemonThread = ServerConstants.USE_DAEMON_THREAD_DEFAULT;
  
  private int threadPriority = ServerConstants.THREAD_PRIORITY_DEFAULT;
  
  /**
   * Handlers are called in insertion order, and duplicates are kept. getEventHandlers returns this
   * list itself, so edits made through it change the configuration.
   */
  private List eventHandlers = new ArrayList();
  
  @Override
  public String getCharSet() {
    return charSet;
  }
  
  @Override
  public void setCharSet(String charSet) {
    this.charSet = charSet;
  }

  @Override
  public long getShutdownWait() {
    return shutdownWait;
  }

  @Override
  public void setShutdownWait(long shutdownWait) {
    this.shutdownWait = shutdownWait;
  }


  @Override
  public List<ServerEventHandler> getEventHandlers() {
    return eventHandlers;
  }
  
  @Override
  public void addEventHandler(ServerEventHandler eventHandler) {
    eventHandlers.add(eventHandler);
  }
  
  @Override
  public void removeEventHandler(ServerEventHandler eventHandler) {
    // Removes only the first equal entry.
    eventHandlers.remove(eventHandler);
  }
  
  @Override
  public void removeAllEventHandlers() {
    eventHandlers.clear();
  }

  @Override
  public boolean isUseDaemonThread() {
    return useDaemonThread;
  }
  
  @Override
  public void setUseDaemonThread(boolean useDaemonThread) {
    this.useDaemonThread = useDaemonThread;
  }
  
  @Override
  public int getThreadPriority() {
    return threadPriority;
  }
  
  @Override
  public void setThreadPriority(int threadPriority) {
    this.threadPriority = threadPriority;
  }

}
