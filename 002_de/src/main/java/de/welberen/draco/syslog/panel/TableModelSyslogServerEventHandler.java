/*
 * Feeds server events into a syslog table model: the model passed to the constructor receives each
 * incoming event that is a syslog event.
 */
package de.welberen.draco.syslog.panel;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.syslog.server.event.SyslogServerEvent;

public class TableModelSyslogServerEventHandler implements ServerEventHandler {

    private de.welberen.draco.syslog.panel.SyslogTableModel tableModel = null;

    public TableModelSyslogServerEventHandler(final de.welberen.draco.syslog.panel.SyslogTableModel tableModel) {
        this.tableModel = tableModel;
    }

    @Override
    public void event(final ServerEvent event) {
        // Events of any other type are dropped silently, and this check is what makes the cast
        // below succeed.
        if (event instanceof SyslogServerEvent) {
            tableModel.addMessage((SyslogServerEvent) event);
        }
    }
}
