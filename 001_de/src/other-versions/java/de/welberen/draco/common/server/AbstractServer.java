/*
 * Base server that keeps its configuration, worker thread and a shutdown flag, and hands each
 * event to every configured handler. The flag starts true, and shutdown only sets it, so stopping
 * depends on whatever loop reads isShutdown.
 */
package de.welberen.draco.common.server;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractServer implements Server {
  
  private static final Logger LOG = Logger.getLogger(AbstractServer.class.getName());

  private AbstractServerConfig syslogServerConfig;
  private Thread thread;
  /**
   * volatile so that a change made on one thread is seen by the server thread reading it.
   */
  private volatile boolean shutdown = true;
  
  public AbstractServer() {
  }
    
  @Override
  public void initialize(ServerConfig config) throws RuntimeException {
    // Casts, so a config that is not an AbstractServerConfig fails with ClassCastException.
    syslogServerConfig = (AbstractServerConfig) config;
  }
  
  @Override
  public ServerConfig getConfig() {
    return syslogServerConfig;
  }
  
  public void setShutdown(boolean shutdown) {
    this.shutdown = shutdown;
  }

  public boolean isShutdown() {
    return shutdown;
  }

  @Override
  public void shutdown() {
    setShutdown(true); // cause the server to stop
  }
  
  @Override
  public Thread getThread() {
    return thread;
  }

  @Override
  public void setThread(Thread thread) {
    this.thread = thread;
  }

  protected static void handleEvent(Server server, ServerEvent event) {
    List eventHandlers = server.getConfig().getEventHandlers();
    for (int i = 0; i < eventHandlers.size(); i++) {
      ServerEventHandler eventHandler = (ServerEventHandler) eventHandlers.get(i);
      // A failing handler is logged at WARNING, and the remaining handlers still run.
      try {
        eventHandler.event(event);
      } catch (Exception ex) {
        LOG.log(Level.WARNING, null, ex);
      }
    }
  }
}
