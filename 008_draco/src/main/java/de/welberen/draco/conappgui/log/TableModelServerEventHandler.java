/*
 * Forwards each LogEvent's parsed MessageData into the table model passed at construction; any
 * other event type is ignored.
 */
package de.welberen.draco.conappgui.log;

import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.common.ui.panel.message.MessageTableModel;

public final class TableModelServerEventHandler implements ServerEventHandler {

    private MessageTableModel tableModel = null;

    public TableModelServerEventHandler(MessageTableModel tableModel) {
        this.tableModel = tableModel;
    }

    @Override
    public void event(final ServerEvent event) {
        // Because of the instanceof check, other ServerEvent subclasses dispatched to this handler
        // pass through untouched.
        if (event instanceof LogEvent) {
            tableModel.addMessage(((LogEvent) event).getData());
        }
    }
}
