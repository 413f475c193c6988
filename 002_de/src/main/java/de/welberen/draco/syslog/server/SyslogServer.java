/*
 * A Runnable syslog server is initialized with a config and runs on a thread stored via setThread.
 * It stops through shutdown and restarts through restart.
 */
package de.welberen.draco.syslog.server;

/**
 * Interface for implementing an application handling syslog messages.
 */
public interface SyslogServer extends Runnable {
    
    void initialize(final SyslogServerConfig config);
    
    SyslogServerConfig getConfig();
    
    @Override
    void run();
    
    Thread getThread();
    
    void setThread(final Thread thread);
    
    void shutdown();
    
    boolean isRunning();
    
    void restart();
    
}
