/*
 * Handles every PDU delivered by the Snmp session it is registered with in JPanelSnmp.initModel.
 * Each PDU is parsed once into SnmpData, and that same object goes to the shared table model, a
 * log-file handler owned by this responder, and the shared error message handler.
 */
package de.welberen.draco.snmp;

import de.welberen.draco.snmp.data.SnmpData;
import de.welberen.draco.snmp.log.LogFileHandler;
import de.welberen.draco.snmp.parser.CommandResponderEventParser;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;

final class SnmpCommandResponder implements CommandResponder {

    private static final System.Logger LOG = System.getLogger(SnmpCommandResponder.class.getName());
    private static final boolean DEBUG = false;

    private final SnmpTableModel tableModel;
    private final LogFileHandler logFileEventHandler;
    private final ErrorMessageEventHandler errorMessageEventHandler;

    SnmpCommandResponder(final SnmpTableModel tableModel, final ErrorMessageEventHandler errorMessageEventHandler) {
        this.tableModel = tableModel;
        logFileEventHandler = new LogFileHandler();
        this.errorMessageEventHandler = errorMessageEventHandler;
    }

    /**
     * Runs on the dispatcher's pool threads, so two PDUs may be handled at once. Each PDU reaches
     * the table, then the log, then the error handler.
     */
    @Override
    public void processPdu(CommandResponderEvent respEvnt) {
        final SnmpData snmpData = CommandResponderEventParser.parse(respEvnt);
        tableModel.addMessage(snmpData);
        logFileEventHandler.addMessage(snmpData);
        errorMessageEventHandler.addMessage(snmpData);
    }
}
