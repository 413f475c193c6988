/*
 * Contract for a runnable syslog server: configured by initialize, run on a stored thread, stopped
 * by shutdown.
 */
package de.welberen.draco.syslog.server;

public interface SyslogServer extends Runnable {

    public void initialize(SyslogServerConfig config);

    public SyslogServerConfig getConfig();

    public void run();

    public Thread getThread();

    public void setThread(Thread thread);

    public void shutdown();
}
