/*
 * Contract for a runnable server: it is initialized with a ServerConfig, runs on a thread stored
 * via setThread, and stops through shutdown. It also offers restart, a running check and
 * property-change listeners.
 */
package de.welberen.draco.common.server;

import java.beans.PropertyChangeListener;

public interface Server extends Runnable {
  
  public void addPropertyChangeListener(PropertyChangeListener listener);
  
  public void removePropertyChangeListener(PropertyChangeListener listener);
  
  public void initialize(ServerConfig config);
  
  public ServerConfig getConfig();

  @Override
  public void run();
  
  public Thread getThread();
  
  public void setThread(Thread thread);
  
  public void shutdown();
  
  public boolean isRunning();
  
  public void restart();
}
