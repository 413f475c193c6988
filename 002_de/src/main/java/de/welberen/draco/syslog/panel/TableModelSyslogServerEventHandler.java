package de.welberen.draco.syslog.panel;

import de.welberen.draco.syslog.server.event.SyslogServerEvent;
import de.welberen.draco.syslog.server.event.SyslogServerEventHandler;

/**
 * Forwards each event to the model, which moves it onto the EDT and buffers it while paused.
 */
public class TableModelSyslogServerEventHandler implements SyslogServerEventHandler {

    private de.welberen.draco.syslog.panel.SyslogTableModel tableModel = null;

    public TableModelSyslogServerEventHandler(final de.welberen.draco.syslog.panel.SyslogTableModel tableModel) {
        this.tableModel = tableModel;
    }

    @Override
    public void event(final SyslogServerEvent event) {
        tableModel.addMessage(event);
    }
}
